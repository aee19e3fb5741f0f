/*
 * Picks a seeded pseudo-random element from whichever array the lambda returns on each get call.
 */
package ly.img.android.pesdk.backend.random

class PseudoArrayRandom<T>(var list: () -> Array<T>) : SeedRandom {
    val pseudoRandom = PseudoRandom()

    override var seed: Long
        get() = pseudoRandom.seed
        set(value) {
            pseudoRandom.seed = value
        }

    fun get(): T {
        return pseudoRandom.pickNext(list())
    }
}
