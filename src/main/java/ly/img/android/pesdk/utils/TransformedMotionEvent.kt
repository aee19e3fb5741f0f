package ly.img.android.pesdk.utils

import android.graphics.Matrix
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.RecyclerPool
import ly.img.android.pesdk.backend.model.chunk.Transformation
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * A touch event in image space (image pixels), with its twin in screen space as [screenEvent].
 *
 * The host keeps one instance and passes every [MotionEvent] of the view to [update]. A pointer
 * going down or up makes a checkpoint: the positions of the pointers that stay down become the
 * start of the motion, and [obtainTransformDifference] measures the motion since then. The last
 * pointer going up (or a cancel) is the release.
 */
class TransformedMotionEvent private constructor(private val isScreenSpace: Boolean) {

    /**
     * A new image space event with its screen space twin.
     */
    constructor() : this(false)

    /**
     * The same event in screen space; the screen event is its own screen event.
     */
    val screenEvent: TransformedMotionEvent = if (isScreenSpace) this else TransformedMotionEvent(true)

    /**
     * True when a pointer went down or up with this event, so the motion starts again from here.
     */
    var isCheckpoint = false
        private set

    /**
     * True when the last pointer went up or the gesture was cancelled.
     */
    var isRelease = false
        private set

    /**
     * The number of pointers that are down after this event; a pointer going up with a checkpoint
     * is not counted, the last one going up with the release still is.
     */
    var pointerCount = 0
        private set

    private var positions = FloatArray(0)
    private var startPositions = FloatArray(0)
    private var startPointerCount = 0
    private var hasFixedCenterPoint = false
    private var fixedCenterPointX = 0f
    private var fixedCenterPointY = 0f
    /**
     * Refilled on every update by inverting imageToScreen, because event coordinates are in view
     * pixels.
     */
    private val screenToImage = Matrix()

    /**
     * Takes the next event of the view, for this event and its screen twin. [imageToScreen] maps
     * image pixels to the view's pixels, the space of [event]. The fixed center point is cleared.
     */
    fun update(event: MotionEvent, imageToScreen: Transformation) {
        if (isScreenSpace) {
            read(event, null)
        } else {
            imageToScreen.invert(screenToImage)
            read(event, screenToImage)
            // The twin reads the same raw event unmapped, so both spaces share the same
            // checkpoints and pointer order.
            screenEvent.read(event, null)
        }
    }

    private fun read(event: MotionEvent, map: Matrix?) {
        val action = event.actionMasked
        isRelease = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
        isCheckpoint = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_POINTER_UP
        // On ACTION_POINTER_UP the leaving pointer is still in the event. Skipping it makes the
        // new start hold only the pointers that remain. For example, with 3 pointers where index 1
        // lifts, the positions hold indices 0 and 2.
        val skipped = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1

        pointerCount = if (skipped >= 0) event.pointerCount - 1 else event.pointerCount
        // The array only grows, so only the first pointerCount pairs are valid.
        if (positions.size < pointerCount * 2) positions = FloatArray(pointerCount * 2)
        var i = 0
        for (index in 0 until event.pointerCount) {
            if (index == skipped) continue
            positions[i * 2] = event.getX(index)
            positions[i * 2 + 1] = event.getY(index)
            i++
        }
        map?.mapPoints(positions, 0, positions, 0, pointerCount)

        if (isCheckpoint) {
            // This is a copy, because positions is overwritten by the next event.
            startPositions = positions.copyOf()
            startPointerCount = pointerCount
        }
        // The fixed center lasts for one event only, so callers set it again after every update.
        hasFixedCenterPoint = false
    }

    /**
     * The position of the pointer at [index] in this event's space, as a new array {x, y}.
     */
    fun getPosition(index: Int): FloatArray = floatArrayOf(positions[index * 2], positions[index * 2 + 1])

    /**
     * Makes the difference of this event pivot on ([x], [y]), given in this event's space: then
     * the first pointer alone scales and turns around that point and nothing moves. It holds until
     * the next event arrives.
     */
    fun setFixedCenterPoint(x: Float, y: Float) {
        hasFixedCenterPoint = true
        fixedCenterPointX = x
        fixedCenterPointY = y
    }

    /**
     * The motion since the last checkpoint, in this event's space. Recycle it after use.
     *
     * - With a fixed center point: the first pointer's scale and turn around that point; no shift.
     * - With two or more pointers: the shift of the pointers' centroid, and the scale and turn of
     *   the line from the first to the second pointer.
     * - With one pointer: its shift.
     */
    fun obtainTransformDifference(): TransformDiff {
        val diff = TransformDiff.obtain()
        // Every pointer change is a checkpoint, so the counts usually match. The minimum keeps the
        // reads inside both arrays.
        val count = minOf(pointerCount, startPointerCount)
        // With no pointers the diff stays neutral: scale 1, and everything else 0.
        if (count == 0) return diff

        var startX = 0f
        var startY = 0f
        var x = 0f
        var y = 0f
        for (i in 0 until count) {
            // This builds the centroid one term at a time. For example, start points (0, 0) and
            // (100, 0) give (50, 0).
            startX += startPositions[i * 2] / count
            startY += startPositions[i * 2 + 1] / count
            x += positions[i * 2] / count
            y += positions[i * 2 + 1] / count
        }
        diff.dragX = x - startX
        diff.dragY = y - startY
        diff.centerX = startX
        diff.centerY = startY

        // Around a fixed center, the pair is the center and the first pointer. xDiff and yDiff
        // stay 0, while dragX and dragY still record the centroid shift.
        if (hasFixedCenterPoint) {
            diff.centerX = fixedCenterPointX
            diff.centerY = fixedCenterPointY
            diff.setTurn(fixedCenterPointX, fixedCenterPointY, startPositions[0], startPositions[1],
                    fixedCenterPointX, fixedCenterPointY, positions[0], positions[1])
        } else {
            diff.xDiff = diff.dragX
            diff.yDiff = diff.dragY
            // With a single pointer the diff keeps scale 1, angle 0 and distance 0.
            if (count > 1) {
                diff.setTurn(startPositions[0], startPositions[1], startPositions[2], startPositions[3],
                        positions[0], positions[1], positions[2], positions[3])
            }
        }
        return diff
    }

    /**
     * The difference between two states of a touch motion, see [obtainTransformDifference].
     */
    class TransformDiff private constructor() : Recyclable {

        override var nextRecyclable: Recyclable? = null

        /**
         * The shift along x, 0 around a fixed center point.
         */
        var xDiff = 0f
            internal set

        /**
         * The shift along y, 0 around a fixed center point.
         */
        var yDiff = 0f
            internal set

        /**
         * The factor by which the distance between the two points grew.
         */
        var scale = 1f
            internal set

        /**
         * The turn in degrees, clockwise on the screen, in (-180, 180].
         */
        var angleDiff = 0f
            internal set

        /**
         * The distance between the two points now: the first two pointers, or the first pointer
         * and the fixed center point; 0 with a single pointer and no fixed center point.
         */
        var distance = 0f
            internal set

        /**
         * The centroid shift, also around a fixed center point.
         */
        internal var dragX = 0f
        internal var dragY = 0f

        /**
         * The fixed center point, or else the start centroid.
         */
        internal var centerX = 0f
        internal var centerY = 0f

        /**
         * This measures the line from a to b at the start (suffix 0) against the line now.
         */
        internal fun setTurn(ax0: Float, ay0: Float, bx0: Float, by0: Float, ax: Float, ay: Float, bx: Float, by: Float) {
            val startDistance = hypot(bx0 - ax0, by0 - ay0)
            distance = hypot(bx - ax, by - ay)
            // A zero start length, such as two pointers on one spot or the first pointer on the
            // fixed center, gives scale 1 instead of a division by zero.
            scale = if (startDistance > 0f) distance / startDistance else 1f
            var angle = Math.toDegrees(
                    atan2(by - ay, bx - ax).toDouble() - atan2(by0 - ay0, bx0 - ax0).toDouble()).toFloat()
            // This brings the angle into (-180, 180]. For example, 170 degrees to -170 degrees
            // gives -340, which becomes +20.
            if (angle > 180f) angle -= 360f
            if (angle <= -180f) angle += 360f
            angleDiff = angle
        }

        override fun recycle() {
            // Fields return to the values a new instance starts with, so pooled diffs come back
            // neutral.
            recycleChain()
            xDiff = 0f
            yDiff = 0f
            scale = 1f
            angleDiff = 0f
            distance = 0f
            dragX = 0f
            dragY = 0f
            centerX = 0f
            centerY = 0f
            pool.release(this)
        }

        companion object {
            private val pool = RecyclerPool { TransformDiff() }

            internal fun obtain(): TransformDiff = pool.obtain()
        }
    }
}

/**
 * The length of the drag along the axis from the fixed center point (or else the start centroid)
 * toward ([x], [y]): positive away from the center, negative toward it, 0 when ([x], [y]) is the
 * center itself.
 */
fun TransformedMotionEvent.TransformDiff.orthogonalDistanceTo(x: Float, y: Float): Float {
    val length = hypot(x - centerX, y - centerY)
    if (length == 0f) return 0f
    // This projects the drag onto the unit vector toward (x, y). For example, center (0, 0), point
    // (0, 10) and drag (3, 4) give 4.
    return (dragX * (x - centerX) + dragY * (y - centerY)) / length
}
