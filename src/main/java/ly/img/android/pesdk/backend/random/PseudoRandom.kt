/*
 * Produces a repeatable pseudo-random sequence: each next call derives a new value from the seed
 * and stores it back as the seed, so equal seeds give equal sequences. The ranged, boolean and
 * pick helpers reduce that raw value by modulo.
 */
package ly.img.android.pesdk.backend.random

import android.support.annotation.IntRange

/**
 * This Random implementation can be seeded. It uses the Park-Miller algorithm with Schrage's
 * technique without integer overflows.
 */
class PseudoRandom @JvmOverloads constructor(override var seed: Long = System.nanoTime()) : SeedRandom {
    fun nextFloat(): Float {
        return next().toFloat() / MAX
    }


    fun next(): Int {
        // Schrage's split: with seed = hi * 127773 + lo, 16807 * lo - 2836 * hi gives 16807 * seed
        // modulo Int.MAX_VALUE without overflowing Int.
        val hi = (seed.toInt() / SEED_DIVIDER)
        val lo = (seed.toInt() % SEED_DIVIDER)
        var nr = (SEED_LOW_MULTIPLY * lo - SEED_HIGH_MULTIPLY * hi)
        if (nr <= 0) nr += Int.MAX_VALUE
        if (nr == -1) nr = Int.MAX_VALUE - 1
        seed = nr.toLong()
        return nr
    }

    fun next(@IntRange(from = 1) range: Int): Int {
        return next() % range
    }


    fun nextBool(): Boolean {
        return next() % 2 == 0
    }

    fun next(range: kotlin.ranges.IntRange): Int {
        return next(range.first, range.last)
    }

    /**
     * Both bounds are inclusive: from 3, to 5 gives next(3) + 3, a value from 3 to 5.
     */
    fun next(from: Int = 0, @IntRange(from = 1) to: Int): Int {
        return next(to - from + 1) + from
    }

    /**
     * takes a seeded random from List based on current seed
     */
    fun <T> pickNext(from: Array<T>) = from[next(from.size)]
    fun <T> pickNext(from: List<T>) = from[next(from.size)]

    companion object {
        const val MAX = Int.MAX_VALUE
        const val SEED_DIVIDER = 127773
        const val SEED_LOW_MULTIPLY = 16807
        const val SEED_HIGH_MULTIPLY = 2836
    }

}
