/*
 * Draws a seeded value within whichever IntRange the lambda returns on each get, with both ends
 * inclusive.
 */
package ly.img.android.pesdk.backend.random

import kotlin.ranges.IntRange

class PseudoRangeRandom(var range: () -> IntRange) : SeedRandom {
    val pseudoRandom = PseudoRandom()
    override var seed: Long
        get() = pseudoRandom.seed
        set(value) {
            pseudoRandom.seed = value
        }

    fun get(): Int {
        return pseudoRandom.next(range())
    }
}
