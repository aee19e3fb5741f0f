/*
 * Lays out text with several designs through laidOut and compares the results by signature. The
 * tests cover repeatability per seed, merging of short lines, line counts, font choice for short
 * rows, failure on a missing font, and parcel round trips of designs and banderoles.
 */
package ly.img.android.pesdk.backend.text_design

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignLayoutTest {

    private val designs = listOf(
        TextDesignEqualWidth(), TextDesignEqualWidthFat(), TextDesignSunshine(),
        TextDesignSunshine_V3_5_0(), TextDesignParticles(), TextDesignRotated()
    )

    @Test
    fun sameTextAndSeedGiveTheSameLayout_anotherSeedAnother() {
        for (design in designs) {
            val first = design.laidOut(SAMPLE_TEXT, 7).signature()
            assertTrue(first.size > 1)
            assertEquals(design.id, first, design.laidOut(SAMPLE_TEXT, 7).signature())
            // With seed 7 fixed, at least one seed from 8 to 12 must give a different signature,
            // since a single other seed could happen to coincide.
            assertTrue(design.id, (8L..12L).any { design.laidOut(SAMPLE_TEXT, it).signature() != first })
        }
    }

    @Test
    fun shortLinesAreMergedIntoTheirShorterNeighbour() {
        for (seed in 1L..20L) {
            val lines = TextDesignEqualWidthFat().laidOut("a bb ccc dddd e ff ggggg h", seed).lines
            assertTrue(lines.all { it.countNumberOfCharacters() >= 3 })
            // The words come out upper-cased and in order, so merging only regroups them into
            // lines.
            assertEquals("A BB CCC DDDD E FF GGGGG H", lines.joinToString(" ") { it.joined(" ") })
        }
    }

    @Test
    fun lineCountFollowsTheWordCount() {
        // Under four words: exactly ceil(sqrt(n)) lines; from four on, up to 40% more, never more
        // lines than words.
        assertEquals(2, TextDesignEqualWidthFat().laidOut("one two three", 3).lines.size)
        // Nine words give ceil(√9) = 3 lines, and 40% more is at most 4.2. So only 3 or 4 are
        // allowed, and both must occur across the 30 seeds.
        val counts = (1L..30L).map { TextDesignEqualWidthFat().laidOut("aaa bbb ccc ddd eee fff ggg hhh iii", it).lines.size }
        assertEquals(setOf(3, 4), counts.toSet())
        // A single word gives one line for every seed.
        assertEquals(listOf(1), (1L..5L).map { TextDesignEqualWidthFat().laidOut("word", it).lines.size }.distinct())
    }

    @Test
    fun shortSunshineRowsLeaveOutTheFontsInvalidForTheirLength() {
        // Picks the one row that carries words; the other rows hold none.
        fun fontOf(text: String) = TextDesignSunshine().laidOut(text, 1).rows.single { it.words.isNotEmpty() }.attributes.font.id
        assertEquals("imgly_font_permanent_marker", fontOf("abc"))
        // Three letters get the marker font, while four letters must not get this light font.
        assertNotEquals("imgly_font_montserrat_light", fontOf("abcd"))
    }

    @Test(expected = IllegalStateException::class)
    fun aFontIdWithoutFontFails() {
        // A font id with no matching font makes the layout throw IllegalStateException.
        TextDesignEqualWidth("imgly_text_design_equal_width", listOf("imgly_font_missing")).laidOut(SAMPLE_TEXT, 1)
    }

    @Test
    fun designsAndBanderolesSurviveAParcelRoundTrip() {
        val design = parcelled(TextDesignSunshine_V3_5_0())
        assertEquals(TextDesignSunshine_V3_5_0::class.java, design.javaClass)
        // The parcelled copy must lay out exactly like a fresh instance with the same text and
        // seed.
        assertEquals(TextDesignSunshine_V3_5_0().laidOut(SAMPLE_TEXT, 5).signature(), design.laidOut(SAMPLE_TEXT, 5).signature())
        val banderole = parcelled(TextDesignBanderole.celebrate1)
        assertEquals(TextDesignBanderole.celebrate1, banderole)
        assertNotEquals(TextDesignBanderole.small, banderole)
    }
}
