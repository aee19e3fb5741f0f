/*
 * Common seed property; alsoAddTo adds an instance to a pool and returns it.
 */
package ly.img.android.pesdk.backend.random

interface SeedRandom {
    var seed: Long
}

fun <A : SeedRandom> A.alsoAddTo(pool: HashSet<SeedRandom>): A {
    pool.add(this)
    return this
}
