/*
 * Drives SnappingHelper through its public map methods. A horizontal drag is mapped into the snap
 * system and back, and any offset the helper applies is folded into the finger position for the
 * next step. Rotations are mapped in and out around fixed angles. Guides are checked by painting
 * them onto a bitmap and reading one pixel. The helper keeps state between calls inside a test, so
 * the order of the map, reset and draw calls matters.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SnappingHelperTest {
    private val app = RuntimeEnvironment.getApplication().also { StateHandler(it) }
    /**
     * r is ten density-independent pixels in screen pixels, and the drag expectations are written
     * in units of it.
     */
    private val r = 10 * app.resources.displayMetrics.density
    private val helper = SnappingHelper(10f, 0.05f, 0.05f, 0.05f, 0.05f, true, true, floatArrayOf(0f, 90f, 180f, 270f, 360f))
    private val crop = MultiRect.obtain(0f, 0f, 1000f, 800f)
    private val bounds = MultiRect.obtain(350f, 350f, 450f, 450f)

    @Test
    fun positionIsPulledHeldWhileTheFingerMovesThroughAndReleasedWithoutJump() {
        val start = helper.mapXToSnapSystem(400f, crop, bounds)
        helper.reset()
        var folded = 0f
        // Each drag maps the start, plus the offsets folded so far, plus the finger delta;
        // whenever the helper reports an offset it is added to folded, so later drags begin from
        // the snapped place.
        fun drag(dx: Float) = helper.mapXFromSnapSystem(start + folded + dx, crop, bounds)
                .also { if (helper.hasOffset()) folded += helper.appliedOffsetX }

        // A 50 px move comes back as 450, unchanged, so nothing pulls here.
        assertEquals(450f, drag(50f), 1e-3f)
        // Half of r short of 500, the result is pulled onto 500, and the half-r gap becomes the
        // folded offset checked next.
        assertEquals(500f, drag(100f - r / 2), 1e-3f)
        assertEquals(r / 2, folded, 1e-3f)
        // Even r beyond the point, with r/2 already folded in, the position still reads 500, so it
        // is held while the finger passes through.
        assertEquals(500f, drag(100f + r), 1e-3f)
        assertTrue(guideDrawn())
        helper.reset()
        assertFalse(guideDrawn())
        // Leaving the point (within range, but moving away) is not pulled back.
        assertEquals(500f + r / 2, drag(100f + 2 * r), 1e-3f)
        assertFalse(helper.hasOffset())
    }

    private fun guideDrawn(): Boolean {
        val bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        val vector = TransformedVector().apply { setSource(500f, 400f) }
        helper.drawSnappingGuides(Canvas(bitmap), vector, bounds, bounds, crop)
        // Pixel (500, 100) lies on x = 500, the crop's horizontal centre, so any alpha there
        // counts as a drawn guide.
        return Color.alpha(bitmap.getPixel(500, 100)) > 0
    }

    @Test
    fun rotationSnapsOnlyWhenTurnedByTwoPointersOrAFixedCenter() {
        val atZero = helper.mapRotationToSnapSystem(0f, 100f)
        // Turning 3 degrees away from 0 with the flag true stays at 0. Turning back 2 degrees from
        // 3 snaps to 0 only when the flag is true, and gives the plain 1 when it is false.
        assertEquals(0f, helper.mapRotationFromSnapSystem(atZero + 3f, 100f, true), 1e-3f)
        val atThree = helper.mapRotationToSnapSystem(3f, 100f)
        assertEquals(0f, helper.mapRotationFromSnapSystem(atThree - 2f, 100f, true), 1e-3f)
        assertEquals(1f, helper.mapRotationFromSnapSystem(atThree - 2f, 100f, false), 1e-3f)
    }
}
