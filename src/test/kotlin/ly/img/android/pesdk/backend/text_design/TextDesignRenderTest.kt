/*
 * Renders designs, backgrounds and rows into bitmaps and checks their pixels. It compares plain
 * and inverted text, expects failure when no layout exists, and places particles outside the
 * insets. It also checks that text stretches to its frame and that an image row's frames sit where
 * expected. Pixels are compared as exact colours or by alpha.
 */
package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextAccurateInFrame
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage.ImagePosition
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.backend.text_design.type.Words

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignRenderTest {

    private fun render(inverted: Boolean) = TextDesignEqualWidthFat().rendered("Hello", 3, 400, Color.BLUE, inverted)

    @Test
    fun textIsDrawnInTheColour_invertedTheColourSurroundsTheCutOutText() {
        val plain = render(false).pixels()
        val inverted = render(true).pixels()
        // Exactly blue pixels count as text and exactly transparent ones as surroundings;
        // anti-aliased edge pixels fall in neither set and go unchecked.
        val text = plain.indices.filter { plain[it] == Color.BLUE }
        val around = plain.indices.filter { plain[it] == Color.TRANSPARENT }
        // Each set must cover more than a tenth of the bitmap, so the checks below test real
        // areas.
        assertTrue(text.size > plain.size / 10 && around.size > plain.size / 10)
        // When inverted, the text positions are cleared and the surroundings filled with blue.
        assertTrue(text.all { Color.alpha(inverted[it]) == 0 })
        assertTrue(around.all { inverted[it] == Color.BLUE })
    }

    @Test
    fun drawingOrMeasuringWithoutLayoutFails() {
        val renderer = TextDesignRenderer(stateHandler())
        // No createLayout has been called on this renderer.
        assertThrows(RuntimeException::class.java) { renderer.calculateAspect() }
        assertThrows(RuntimeException::class.java) {
            renderer.drawToCanvas(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), 10f, Color.RED, false)
        }
    }

    @Test
    fun particlesAreScatteredOutsideTheTextArea() {
        stateHandler()
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Read as fractions of the 300 px size, these insets leave the square from 90 to 210 on
        // both axes, which the asserts below expect to stay clear.
        val insets = MultiRect.obtain(0.3f, 0.3f, 0.3f, 0.3f)
        TextDesignParticlesBackgroundCircle().render(Canvas(bitmap), SizeValue(300f, 300f), insets, Color.RED, PseudoRandom(9))
        val pixels = bitmap.pixels()
        fun painted(x: Int, y: Int) = Color.alpha(pixels[y * 300 + x]) > 0
        // Nothing may be painted in the central 120 × 120 block.
        assertTrue((90 until 210).all { x -> (90 until 210).none { y -> painted(x, y) } })
        // More than 30 columns must have paint in the top 90 px band, so particles are actually
        // drawn outside.
        assertTrue((0 until 300).count { x -> (0 until 90).any { y -> painted(x, y) } } > 30)
    }

    @Test
    fun aParticleBackgroundWithoutImagesFails() {
        val error = assertThrows(RuntimeException::class.java) {
            TextDesignParticlesBackground(emptyList()).render(
                Canvas(), SizeValue(10f, 10f), MultiRect.obtain(), Color.RED, PseudoRandom(1)
            )
        }
        // The message is compared exactly.
        assertEquals("Images are empty!", error.message)
    }

    @Test
    fun textFillsItsFrameWhateverThePaintSize() {
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { textSize = 40f; typeface = Typeface.DEFAULT }
        // The frame is 400 × 100, while the paint is set to textSize 40.
        Canvas(bitmap).drawTextAccurateInFrame("HELLO", paint, MultiRect.obtain(0f, 0f, 400f, 100f), fixOffset = true)
        val pixels = bitmap.pixels()
        val columns = (0 until 400).filter { x -> (0 until 200).any { y -> Color.alpha(pixels[y * 400 + x]) > 0 } }
        // The ink must run from within 10 px of the left edge to within 10 px of the right edge,
        // whatever size textSize 40 alone would give.
        assertTrue(columns.first() < 10 && columns.last() > 390)
    }

    @Test
    fun aSingleRightImageSitsRightOfItsText_anEmptyImageRowDrawsNothing() {
        val attributes = TextDesignSunshine().laidOut("HELLO", 1).rows.first { it.words.isNotEmpty() }.attributes
        fun row(text: String) = object : TextDesignRowImage(Words().apply { splitIntoWords(text) }, 400f, attributes,
                ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03), imagePosition = ImagePosition.right) {
            // An anonymous subclass adds frames, the frame of each element in order.
            val frames get() = elements.map { it.frame }
        }
        // With ImagePosition.right the first element is the text and the second the image.
        val (text, image) = row("HELLO").frames
        // The image ends exactly at the 400 px content width.
        assertEquals(400f, image.right, 0.01f)
        assertTrue(image.left < image.right && text.right <= image.left)
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        // A row with no words must leave the whole bitmap transparent.
        row("").render(Canvas(bitmap))
        assertTrue(bitmap.pixels().all { it == Color.TRANSPARENT })
    }
}
