/*
 * Picks a pseudo-random element from the list the lambda returns on each get; an empty list
 * throws.
 */
package ly.img.android.pesdk.backend.random

class PseudoListRandom<T>(var list: () -> List<T>) : SeedRandom {
    val pseudoRandom = PseudoRandom()
    override var seed: Long
        get() = pseudoRandom.seed
        set(value) {
            pseudoRandom.seed = value
        }

    fun get(): T = pseudoRandom.pickNext(list())
}
