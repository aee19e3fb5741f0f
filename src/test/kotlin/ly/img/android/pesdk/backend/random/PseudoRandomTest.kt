/*
 * Pins PseudoRandom to the Park–Miller sequence and checks that its range helpers stay in bounds
 * and cover them. It also checks that the array and boolean wrappers repeat their draws once their
 * shared seed is set again.
 */
package ly.img.android.pesdk.backend.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PseudoRandomTest {

    @Test
    fun followsTheParkMillerSequence() {
        val random = PseudoRandom(1)
        // 16807 × 1 = 16807, and 16807² = 282475249 is still below 2³¹ − 1, so the first wrap
        // comes at the third value.
        assertEquals(listOf(16807, 282475249, 1622650073, 984943658), List(4) { random.next() })
        val reseeded = PseudoRandom(1)
        assertEquals(16807, reseeded.next())
    }

    @Test
    fun rangesAreInclusiveAndCovered() {
        val random = PseudoRandom(42)
        val values = List(2000) { random.next(2, 5) }
        assertEquals(setOf(2, 3, 4, 5), values.toSet())
        assertEquals(setOf(0, 1, 2), List(500) { random.next(0..2) }.toSet())
        assertTrue(List(500) { random.next(3) }.all { it in 0..2 })
        // Zero is excluded and one is included.
        assertTrue(List(500) { random.nextFloat() }.all { it > 0f && it <= 1f })
    }

    @Test
    fun wrappersFollowTheirSharedSeed() {
        val pool = HashSet<SeedRandom>()
        val items = PseudoArrayRandom { arrayOf("a", "b", "c", "d") }.alsoAddTo(pool)
        val flags = PseudoBoolRandom(2, 1).alsoAddTo(pool)
        fun draw(): List<Any> {
            // Setting the seed of every wrapper in the pool before each draw makes both calls
            // return the same 330 values.
            pool.forEach { it.seed = 99 }
            return List(30) { items.get() } + List(300) { flags.get() }
        }
        val first = draw()
        assertEquals(first, draw())
        val trues = first.count { it == true }
        // The accepted window of 170 to 230 is centred on 200 of 300, two trues in three.
        assertTrue("$trues of 300", trues in 170..230)
    }
}
