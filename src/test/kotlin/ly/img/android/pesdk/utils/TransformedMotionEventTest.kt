/*
 * Feeds synthetic MotionEvents into TransformedMotionEvent with an image-to-screen transformation
 * that scales by 2, then shifts x by 10. It reads the differences since the last checkpoint both
 * in screen space, through screenEvent, and in image space, through the event itself. Down and
 * pointer-up events set checkpoints, moves do not, and an up event marks a release. A fixed centre
 * set on the screen event pivots the measured turn.
 */
package ly.img.android.pesdk.utils

import android.view.MotionEvent
import android.view.MotionEvent.*
import ly.img.android.pesdk.backend.model.chunk.Transformation
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransformedMotionEventTest {
    private val imageToScreen = Transformation.obtain().apply { setScale(2f, 2f); postTranslate(10f, 0f) }
    private val event = TransformedMotionEvent()
    private val screen = event.screenEvent

    private fun feed(action: Int, vararg xy: Float) {
        // xy holds one x, y pair per pointer, and the pointer ids run from 0.
        val n = xy.size / 2
        val properties = Array(n) { PointerProperties().apply { id = it } }
        val coords = Array(n) { PointerCoords().apply { x = xy[it * 2]; y = xy[it * 2 + 1] } }
        event.update(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0), imageToScreen)
    }

    private fun assertDiff(e: TransformedMotionEvent, vararg expected: Float) {
        val d = e.obtainTransformDifference()
        // The order is xDiff, yDiff, scale, angleDiff, distance.
        assertArrayEquals(expected, floatArrayOf(d.xDiff, d.yDiff, d.scale, d.angleDiff, d.distance), 1e-3f)
        d.recycle()
    }

    @Test
    fun pinchAndDragMeasureFromTheLastCheckpointInBothSpaces() {
        feed(ACTION_DOWN, 100f, 100f)
        assertTrue(event.isCheckpoint)
        // Pointer index 1 goes down, encoded into the action with ACTION_POINTER_INDEX_SHIFT.
        feed(ACTION_POINTER_DOWN or (1 shl ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 200f, 100f)
        assertTrue(event.isCheckpoint)
        feed(ACTION_MOVE, 150f, 50f, 150f, 250f)
        assertFalse(event.isCheckpoint || event.isRelease)
        // (100,100) and (200,100) move to (150,50) and (150,250). The centre moves from (150,100)
        // to (150,150), a y shift of 50. The span grows from 100 to 200, a scale of 2, and turns
        // from horizontal to vertical, 90°. The new span is 200.
        assertDiff(screen, 0f, 50f, 2f, 90f, 200f)
        // In image space, lengths are halved to 25 and 100, while scale and angle stay the same.
        assertDiff(event, 0f, 25f, 2f, 90f, 100f)
        // (150 − 10) / 2 = 70 and 50 / 2 = 25.
        assertArrayEquals(floatArrayOf(70f, 25f), event.getPosition(0), 1e-3f)
        // The lifted pointer is left out; the one still down starts a new drag.
        feed(ACTION_POINTER_UP or (1 shl ACTION_POINTER_INDEX_SHIFT), 150f, 50f, 150f, 250f)
        assertTrue(event.isCheckpoint && event.pointerCount == 1)
        feed(ACTION_MOVE, 160f, 80f)
        // The move from (150, 50) to (160, 80) gives 10 and 30.
        assertDiff(screen, 10f, 30f, 1f, 0f, 0f)
        feed(ACTION_UP, 160f, 80f)
        assertTrue(event.isRelease && !event.isCheckpoint)
    }

    @Test
    fun fixedCenterPivotsTheDragAndGivesItsLengthAlongAnAxis() {
        feed(ACTION_DOWN, 100f, 200f)
        feed(ACTION_MOVE, 200f, 100f)
        screen.setFixedCenterPoint(100f, 100f)
        // About the fixed centre (100, 100), the move from (100, 200) to (200, 100) turns −90°,
        // and the distance is expected to be 100.
        assertDiff(screen, 0f, 0f, 1f, -90f, 100f)
        feed(ACTION_MOVE, 130f, 280f)
        screen.setFixedCenterPoint(100f, 100f)
        val diff = screen.obtainTransformDifference()
        assertEquals(80f, diff.orthogonalDistanceTo(100f, 200f), 1e-3f)
        // Reversing the axis direction flips the sign of the same length.
        assertEquals(-80f, diff.orthogonalDistanceTo(100f, 0f), 1e-3f)
        // A new event forgets the fixed center.
        feed(ACTION_MOVE, 130f, 280f)
        // With the fixed centre gone, the move measures from the down point: 130 − 100 = 30 and
        // 280 − 200 = 80.
        assertDiff(screen, 30f, 80f, 1f, 0f, 0f)
    }
}
