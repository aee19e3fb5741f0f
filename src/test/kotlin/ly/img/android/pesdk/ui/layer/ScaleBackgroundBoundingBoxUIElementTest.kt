/*
 * Builds one bounding-box element with a world transformation, position, size, 90° rotation and a
 * relative background size. It checks hit testing and drawing at the screen points noted on the
 * box. The thumb-enabled flag and the contrast state change between steps, so the order inside
 * each test matters.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScaleBackgroundBoundingBoxUIElementTest {
    /**
     * A StateHandler is created for the application before the box is built.
     */
    private val app = RuntimeEnvironment.getApplication().also { StateHandler(it) }

    // Screen: center (200, 150), corners (175|225, 100|200), padding thumb at (150, 150).
    private val box = ScaleBackgroundBoundingBoxUIElement(R.drawable.imgly_icon_text_design_padding_thumb).apply {
        setWorldTransformation(Transformation.obtain().apply { setScale(0.5f, 0.5f) })
        setPos(400f, 300f)
        setSize(200f, 100f)
        rotation = 90f
        setRelativeBackgroundSize(0.25f)
    }

    @Test
    fun touchFindsTheEnabledPaddingThumbAndCornersButNothingFarAway() {
        // With the thumbs disabled, the thumb's position hits nothing.
        assertNull(box.getTouchedElement(floatArrayOf(150f, 150f)))
        box.setEnableBackgroundAdjustThumbs(true)
        // A point a few pixels off the thumb's centre still hits it.
        val thumb = box.getTouchedElement(floatArrayOf(152f, 148f))!!
        assertEquals(ScaleBackgroundBoundingBoxUIElement.ELEMENT_ADJUST_BACKGROUND, thumb.id)
        // Maps the thumb's world position through the local-to-world vector; it is expected at
        // screen point (150, 150).
        box.obtainLocalToWorldTransformedVector().apply { setSource(thumb.worldX, thumb.worldY) }.run {
            assertArrayEquals(floatArrayOf(150f, 150f), floatArrayOf(destinationPositionX, destinationPositionY), 1e-3f)
        }
        // A point near the corner at (225, 100) hits an edge element.
        assertTrue(box.getTouchedElement(floatArrayOf(225f, 103f)) is EdgeUIElement)
        assertNull(box.getTouchedElement(floatArrayOf(300f, 300f)))
    }

    @Test
    fun drawsTheBoxContrastingTheBackgroundAndThePaddingThumb() {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        box.makeContrastTo(Color.YELLOW)
        box.draw(Canvas(bitmap))
        // Contrasting against yellow draws the box's right side at x 225 in black.
        assertEquals(Color.BLACK, bitmap.getPixel(225, 150))
        box.resetContrast()
        box.setEnableBackgroundAdjustThumbs(true)
        box.draw(Canvas(bitmap))
        // After resetting the contrast, the same side is drawn in white.
        assertEquals(Color.WHITE, bitmap.getPixel(225, 150))
        val thumb = BitmapFactory.decodeResource(app.resources, R.drawable.imgly_icon_text_design_padding_thumb)
        // The drawable's pixel at (24, 24) must appear at the thumb position (150, 150).
        assertEquals(thumb.getPixel(24, 24), bitmap.getPixel(150, 150))
    }
}
