package ly.img.android.pesdk.backend.random

/**
 * Seeded random booleans: true comes [trueWeight] times for every [falseWeight] times false.
 */
class PseudoBoolRandom(private val trueWeight: Int = 1, private val falseWeight: Int = 1) : SeedRandom {
    val pseudoRandom = PseudoRandom()

    override var seed: Long
        get() = pseudoRandom.seed
        set(value) {
            pseudoRandom.seed = value
        }

    /**
     * Draws from trueWeight + falseWeight outcomes. With (1, 2) that is 3 outcomes, and only a
     * draw below 1 gives true.
     */
    fun get(): Boolean = pseudoRandom.next(trueWeight + falseWeight) < trueWeight
}
