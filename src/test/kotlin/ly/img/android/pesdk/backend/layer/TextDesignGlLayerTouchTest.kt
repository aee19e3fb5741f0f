/*
 * Drives the text design layer with made-up touches and checks the sticker settings it writes
 * back. Each helper builds a MotionEvent in screen pixels and passes it to one shared
 * TransformedMotionEvent, together with the host's image-to-screen transformation, so the event
 * also gets its image-space values. The event then goes to the layer. Gestures are sent as down,
 * moves, then up or a second pointer down, because each checkpoint resets the start that later
 * moves are measured from.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT
import android.view.MotionEvent.ACTION_UP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * Touches on the screen, where the 1000 x 800 image shows at half size and the design starts
 * centred at (250, 200), 300 px wide.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignGlLayerTouchTest {

    /**
     * Each test starts in edit mode; the drawing test turns it off and on again to compare.
     */
    private val host = EditorHost().also { it.settings.isInEditMode = true }
    private val settings = host.settings
    private val event = TransformedMotionEvent()

    /**
     * xy holds x, y pairs, so n pointers take 2n floats and each pointer's id is its index. At
     * half size, screen point (250, 200) maps to image point (500, 400).
     */
    private fun touch(action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val properties = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[it * 2]; y = xy[it * 2 + 1] } }
        event.update(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0), host.showState.imageToScreenTransformation)
        host.layer.onMotionEvent(event)
    }

    /**
     * The up repeats the last point, so the release adds no motion of its own.
     */
    private fun drag(vararg path: Float) {
        touch(ACTION_DOWN, path[0], path[1])
        for (i in 2 until path.size step 2) touch(ACTION_MOVE, path[i], path[i + 1])
        touch(ACTION_UP, path[path.size - 2], path[path.size - 1])
    }

    /**
     * The pointer down has index 1 in its action bits and carries both pointers, so it is a
     * checkpoint and the pinch is measured from both start points. No up follows, so the gesture
     * stays open.
     */
    private fun twoFingers(from: FloatArray, to: FloatArray) {
        touch(ACTION_DOWN, from[0], from[1])
        touch(ACTION_POINTER_DOWN or (1 shl ACTION_POINTER_INDEX_SHIFT), *from)
        touch(ACTION_MOVE, *to)
    }

    @Test
    fun aOneFingerDragMovesTheDesign() {
        drag(250f, 200f, 270f, 220f, 300f, 240f)
        // 50 and 40 px on the screen are 100 and 80 image px, less the hold at the centre line.
        assertEquals(0.6, settings.stickerX, 0.021)
        assertEquals(0.6, settings.stickerY, 0.026)
    }

    @Test
    fun aTwoFingerPinchScalesAndTurnsTheDesign() {
        // The line between the fingers grows from 100 px to about 200 px (173.2 by 100), turning
        // by 30 degrees. The size doubles from 0.75 to 1.5, and the centroid stays at (250, 200).
        twoFingers(floatArrayOf(200f, 200f, 300f, 200f), floatArrayOf(163.4f, 150f, 336.6f, 250f))
        assertEquals(1.5, settings.stickerSize, 0.01)
        // Turned by 30 degrees, less the hold at the 0 degree snap angle.
        assertTrue(settings.stickerRotation in 23f..30f)
        assertEquals(0.5, settings.stickerX, 0.001)
    }

    @Test
    fun nearTheCentreThePositionSnapsOntoIt_aSmallRotationSnapsTo0() {
        // x 0.3 is image x 300, which is screen x 150. The drag of 96 screen px is 192 image px,
        // giving 0.492, which snaps to 0.5.
        settings.setPosition(0.3, 0.5, 0f, 0.5)
        drag(150f, 200f, 200f, 200f, 246f, 200f)
        assertEquals(0.5, settings.stickerX, 0.0)
        settings.setStickerRotation(10f)
        // The fingers turn by atan2(-14, 100), about -8 degrees, which leaves about 2 degrees that
        // snap to 0.
        twoFingers(floatArrayOf(200f, 200f, 300f, 200f), floatArrayOf(200f, 207f, 300f, 193f))
        assertEquals(0f, settings.stickerRotation % 360f, 0f)
    }

    @Test
    fun draggingThePaddingThumbOutwardRaisesThePadding() {
        settings.isInverted = true
        val texture = host.layer.glTexture
        // The thumb sits below the box by padding / 2 of its 300 px width.
        val thumbY = 200f + 150f * texture.textureHeight / texture.textureWidth + 0.05f * 300f
        drag(250f, thumbY, 250f, thumbY + 20f, 250f, thumbY + 40f)
        assertTrue(settings.padding > 0.3)
    }

    @Test
    fun aTapOnTheTextIsAHit_farAwayIsNot() {
        touch(ACTION_DOWN, 260f, 200f)
        assertTrue(host.layer.doRespondOnClick(event))
        touch(ACTION_DOWN, 20f, 380f)
        assertFalse(host.layer.doRespondOnClick(event))
    }

    @Test
    fun inEditModeTheBoundingBoxIsDrawn() {
        val bitmap = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888)
        settings.isInEditMode = false
        host.layer.onDrawUI(Canvas(bitmap))
        // With edit mode off, nothing is drawn, so the bitmap still equals a blank one.
        assertTrue(bitmap.sameAs(Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888)))
        settings.isInEditMode = true
        host.layer.onDrawUI(Canvas(bitmap))
        // x 100 and x 400 are the box's side edges, each 150 px from the centre at 250.
        assertTrue(bitmap.getPixel(100, 200) != 0 || bitmap.getPixel(400, 200) != 0)
    }
}
