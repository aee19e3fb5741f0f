/*
 * Checks the block, celebrate, masked, watercolor and multiline designs. Layouts must repeat for
 * the same seed and survive parcelling. The badge must be square and speech bubbles one row per
 * line. Rendered pixels must show whether text is cut out of its image or drawn over it. The file
 * also checks where the celebrate image and its masked rows go, legacy versus current line
 * gathering, and how a multiline row's height is chosen.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.laidOut
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.parcelled
import ly.img.android.pesdk.backend.text_design.rendered
import ly.img.android.pesdk.backend.text_design.signature
import ly.img.android.pesdk.backend.text_design.stateHandler
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.backend.text_design.type.Words
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignBlocksAndMaskedTest {

    /**
     * A shared StateHandler for the renderer built in the badge test.
     */
    private val stateHandler = stateHandler()

    @Test
    fun sameTextAndSeedGiveTheSameRowsAgainAndAfterAParcelRoundTrip() {
        val text = "Hello world this is a text design sample"
        listOf(
            TextDesignBlocks(), TextDesignBlocksLight(), TextDesignBlocksLight_V3_5_0(), TextDesignCelebrate(),
            TextDesignCelebrateSimple(), TextDesignMaskedBadge(), TextDesignMaskedSpeechBubble(),
            TextDesignMaskedSpeechBubbleComic(), TextDesignWatercolor(), TextDesignMultiline()
        ).forEach { design ->
            val rows = design.laidOut(text, 7L).signature()
            assertTrue(rows.isNotEmpty())
            // A second layout with the same seed must match the first.
            assertEquals(design.id, rows, design.laidOut(text, 7L).signature())
            // So must a parcelled copy of the design.
            assertEquals(design.id, rows, parcelled(design).laidOut(text, 7L).signature())
        }
    }

    @Test
    fun aBadgeIsOneSquareWhileSpeechBubblesKeepOneRowPerLine() {
        val text = "Hello world this is a text design sample"
        val renderer = TextDesignRenderer(stateHandler)
        renderer.createLayout(TextDesignMaskedBadge(), text, 3L)
        // An aspect of 1 means the badge layout is square.
        assertEquals(1f, renderer.calculateAspect(), 1e-4f)

        val bubbles = TextDesignMaskedSpeechBubble().laidOut(text, 3L)
        assertTrue(bubbles.lines.size > 1)
        // Speech bubbles expect exactly one row per line.
        assertEquals(bubbles.lines.size, bubbles.rows.size)
    }

    // Renders "HELLO" 400 px wide in red and counts, in the middle of the only row, the pixels left
    // clear and those drawn white.
    private fun clearAndWhiteInTheMiddle(design: TextDesign, seed: Long): Pair<Int, Int> {
        val bitmap = design.rendered("HELLO", seed, 400, Color.RED)
        // Samples x from 120 to 280 and the middle fifth of the height, an area inside the single
        // row of HELLO.
        val middle = (120 until 280).flatMap { x ->
            (bitmap.height * 2 / 5 until bitmap.height * 3 / 5).map { bitmap.getPixel(x, it) }
        }
        // Returns (clear, white): clear counts pixels with zero alpha, and white counts pixels
        // that are exactly white.
        return middle.count { Color.alpha(it) == 0 } to middle.count { it == Color.WHITE }
    }

    private fun assertCutOut(design: TextDesign, seed: Long, masked: Boolean) {
        val (clear, white) = clearAndWhiteInTheMiddle(design, seed)
        // Masked rows expect some clear pixels and no white ones; unmasked rows expect the
        // reverse.
        assertTrue("${design.id} masked=$masked clear=$clear white=$white",
            if (masked) clear > 0 && white == 0 else white > 0 && clear == 0)
    }

    @Test
    fun maskedRowsCutTheTextOutOfTheirImageAndOthersDrawItOverTheImage() {
        for (design in listOf<() -> TextDesign>(::TextDesignMaskedSpeechBubble, ::TextDesignMaskedBadge)) {
            val flags = (1L..8L).map { seed ->
                val flag = (design().laidOut("HELLO", seed).rows.single() as TextDesignRowMultiline).masked
                assertCutOut(design(), seed, flag)
                flag
            }
            // Seeds 1 to 8 must yield both masked and unmasked rows, so both branches are
            // exercised.
            assertEquals(setOf(true, false), flags.toSet())
        }

        // Keeps only the seeds for which Blocks lays HELLO out as one masked row.
        val seeds = (1L..20L).filter { seed ->
            TextDesignBlocks().laidOut("HELLO", seed).rows.single() is TextDesignRowMasked
        }
        for (seed in seeds) {
            assertCutOut(TextDesignBlocks(), seed, true)
            // The banderole fills the whole row, which spans 20 to 380 px inside the 5 % insets.
            val bitmap = TextDesignBlocks().rendered("HELLO", seed, 400, Color.RED)
            // x 24 and x 375 lie just inside that span at mid height, so red at both shows the
            // banderole reaching each end.
            for (x in listOf(24, 375)) assertEquals("seed $seed x $x", Color.RED, bitmap.getPixel(x, bitmap.height / 2))
        }
    }

    @Test
    fun celebrateSimpleStartsWithItsImageAndMasksAtMostOneRowPerLayout() {
        val design = TextDesignCelebrateSimple()
        val maskedRows = (1L..12L).map { seed ->
            val rows = design.laidOut("We are so glad you came to our big day", seed).rows
            assertTrue(rows.first() is TextDesignRowSingleImage)
            rows.count { it is TextDesignRowMasked }
        }
        // No layout may have more than one masked row, and more than one of the 12 seeds must have
        // exactly one.
        assertTrue(maskedRows.toString(), maskedRows.all { it <= 1 } && maskedRows.count { it == 1 } > 1)
    }

    @Test
    fun blocksLight350LaysOutOneRowPerLineWhereBlocksLightGathersShortLines() {
        val text = "I am so happy for you all my dear friends"
        (1L..8L).forEach { seed ->
            val old = TextDesignBlocksLight_V3_5_0().laidOut(text, seed)
            // The legacy version gives exactly one row per line for every seed from 1 to 8.
            assertEquals(old.lines.size, old.rows.size)
        }
        // The current version must gather lines into fewer rows for at least one seed.
        assertTrue((1L..8L).any { seed ->
            TextDesignBlocksLight().laidOut(text, seed).let { it.rows.size < it.lines.size }
        })
    }

    @Test
    fun multilineRowHeightFollowsItsImageItsTextOrItsMinimum() {
        // Builds a row 1000 wide and returns its height. A null type means no image, empty image
        // insets and no slice insets.
        fun height(words: String, type: TextDesignMasked.RowType?, sizeToFit: Boolean, minimum: Float = 0f) =
            TextDesignRowMultiline(
                words = Words().apply { splitIntoWords(words) },
                contentWidth = 1000f,
                attributes = TextDesignAttributes.DUMMY.copy(),
                imageSource = type?.image,
                imageInsets = type?.insets(1000f) ?: MultiRect.obtainEmpty(),
                sliceDrawableInsets = type?.capInsets,
                tintColor = -1,
                minimumHeightRatio = minimum,
                sizeToFitContent = sizeToFit
            ).size.height

        val bubble = TextDesignMasked.RowType.speechBubble2
        // Without sizing to content, the speech bubble row is 500 high for short and long text
        // alike.
        assertEquals(500f, height("HELLO", bubble, false), 1e-3f)
        assertEquals(500f, height("HELLO WORLD THIS IS A LONG TEXT", bubble, false), 1e-3f)
        // With sizing to content, longer text gives a taller row.
        assertTrue(height("HELLO", bubble, true) < height("HELLO WORLD THIS IS A LONG TEXT", bubble, true))
        // With no image, the height follows the text.
        assertTrue(height("HELLO", null, false) < height("HELLO WORLD THIS IS A LONG TEXT", null, false))
        // A minimum of 900 is expected to win over the short text's height.
        assertEquals(900f, height("HELLO", bubble, true, minimum = 900f), 1e-3f)
    }
}
