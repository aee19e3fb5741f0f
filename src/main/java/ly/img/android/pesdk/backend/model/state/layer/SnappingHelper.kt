package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Snaps a sprite's center, in screen pixels, to where its bounds touch the crop's padded edges and
 * to the crop's center lines, and its rotation to the given angles, within [snapRangeInDp].
 *
 * A motion runs in a "snap system": [mapXToSnapSystem] (and Y, rotation) at the start of a motion
 * widens every snap point into a band of twice the snap range, and the finger's shift is added to
 * that value. The matching `map…FromSnapSystem` maps it back: inside a band the result is the snap
 * point, so the sprite holds there while the finger moves through the band, and leaves it without a
 * jump. A position that comes within the snap range of a snap point it is approaching is pulled
 * onto it; the shift of the snap system that puts the finger on the band's edge is then given as
 * [appliedOffsetX] and [appliedOffsetY], which the caller adds to its start position. A rotation is
 * pulled the same way while two pointers or a fixed center turn it, without an offset: it stays
 * pulled until it leaves the range.
 *
 * @param paddingLeft the left snap line as a fraction of the crop width from its left edge; the
 * others alike, of the width or height.
 * @param snapToHorizontalCenter snap the center x to the crop's center x.
 * @param snapToVerticalCenter snap the center y to the crop's center y.
 * @param sortedRotationSnapPoints the snap angles in degrees, ascending, within [0, 360].
 */
class SnappingHelper(
        snapRangeInDp: Float,
        private val paddingLeft: Float,
        private val paddingTop: Float,
        private val paddingRight: Float,
        private val paddingBottom: Float,
        private val snapToHorizontalCenter: Boolean,
        private val snapToVerticalCenter: Boolean,
        sortedRotationSnapPoints: FloatArray
) {
    /**
     * Read once, at construction.
     */
    private val density = StateHandler.appContext.resources.displayMetrics.density
    /**
     * In screen pixels: e.g. 10 dp at density 2 gives 20 px.
     */
    private val snapRange = snapRangeInDp * density

    /**
     * At most three x points: padded start, padded end and center. Duplicates are not added, so
     * three always suffice.
     */
    private val xAxis = SnapAxis(3)
    private val yAxis = SnapAxis(3)
    /**
     * Rotation points are added once and never cleared. Rotations are normalized to [0, 360)
     * before mapping in, e.g. -30 becomes 330.
     */
    private val rotationAxis = SnapAxis(sortedRotationSnapPoints.size).apply {
        sortedRotationSnapPoints.forEach { add(it, GUIDE_ANGLE) }
    }

    private val guidePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // A guide line one dp wide.
        strokeWidth = density
        isAntiAlias = true
    }

    /**
     * The shift of the snap system along x asked for by the last [mapXFromSnapSystem], 0 if none.
     */
    var appliedOffsetX = 0f
        private set

    /**
     * The shift of the snap system along y asked for by the last [mapYFromSnapSystem], 0 if none.
     */
    var appliedOffsetY = 0f
        private set

    /**
     * True if the last mapping from the snap system asked for a shift of it.
     */
    fun hasOffset(): Boolean = appliedOffsetX != 0f || appliedOffsetY != 0f

    /**
     * Forgets the offsets and what is snapped, so no guides are drawn until the next snap.
     */
    fun reset() {
        appliedOffsetX = 0f
        appliedOffsetY = 0f
        // Points and last unsnapped values are kept. Only what is snapped and pulled is released.
        xAxis.release()
        yAxis.release()
        rotationAxis.release()
    }

    /**
     * Maps the center x of a sprite with the screen [bounds] inside [crop] into the snap system.
     */
    fun mapXToSnapSystem(x: Float, crop: MultiRect, bounds: MultiRect): Float =
            setXPoints(crop, bounds).toSnap(x, snapRange)

    /**
     * Maps the center y of a sprite with the screen [bounds] inside [crop] into the snap system.
     */
    fun mapYToSnapSystem(y: Float, crop: MultiRect, bounds: MultiRect): Float =
            setYPoints(crop, bounds).toSnap(y, snapRange)

    /**
     * Maps the center x from the snap system to the screen, snapped; see [appliedOffsetX].
     */
    fun mapXFromSnapSystem(x: Float, crop: MultiRect, bounds: MultiRect): Float {
        val axis = setXPoints(crop, bounds)
        // fromSnap sets the offset on every call, 0 when nothing was pulled, so this always
        // replaces the last one.
        return axis.fromSnap(x, snapRange, pull = true, fold = true).also { appliedOffsetX = axis.offset }
    }

    /**
     * Maps the center y from the snap system to the screen, snapped; see [appliedOffsetY].
     */
    fun mapYFromSnapSystem(y: Float, crop: MultiRect, bounds: MultiRect): Float {
        val axis = setYPoints(crop, bounds)
        return axis.fromSnap(y, snapRange, pull = true, fold = true).also { appliedOffsetY = axis.offset }
    }

    /**
     * Maps a rotation in degrees into the snap system, its bands as wide as the snap range is at
     * [pointDistance] pixels from the center of the turn (none at 0).
     */
    fun mapRotationToSnapSystem(rotation: Float, pointDistance: Float): Float =
            rotationAxis.toSnap(((rotation % 360f) + 360f) % 360f, rangeAngle(pointDistance))

    /**
     * Maps a rotation from the snap system back to degrees. It is pulled onto a snap angle within
     * the snap range at [pointDistance] only if [multiTouchOrFixedCenter], as only then the user
     * turns it.
     */
    fun mapRotationFromSnapSystem(rotation: Float, pointDistance: Float, multiTouchOrFixedCenter: Boolean): Float =
            rotationAxis.fromSnap(rotation, rangeAngle(pointDistance), multiTouchOrFixedCenter, fold = false)

    /**
     * Draws the lines snapped to: the crop's center lines or the padded edge touched by the
     * sprite's screen bounds [targetRect] across the [visibleRegion], and for a snapped rotation
     * a line through the sprite [vector]'s center along its angle, as long as the diagonal of its
     * unrotated [imageBounds].
     */
    fun drawSnappingGuides(canvas: Canvas, vector: TransformedVector, imageBounds: MultiRect,
                           targetRect: MultiRect, visibleRegion: MultiRect) {
        val centerX = vector.destinationPositionX
        val centerY = vector.destinationPositionY
        xAxis.snappedGuide()?.let {
            // An edge guide is drawn along the sprite's touching edge, not through its center.
            val x = when (it) {
                GUIDE_START -> targetRect.left
                GUIDE_END -> targetRect.right
                else -> centerX
            }
            canvas.drawLine(x, visibleRegion.top, x, visibleRegion.bottom, guidePaint)
        }
        yAxis.snappedGuide()?.let {
            val y = when (it) {
                GUIDE_START -> targetRect.top
                GUIDE_END -> targetRect.bottom
                else -> centerY
            }
            canvas.drawLine(visibleRegion.left, y, visibleRegion.right, y, guidePaint)
        }
        if (rotationAxis.snappedGuide() != null) {
            val radians = Math.toRadians(vector.destinationRotation.toDouble())
            // Half the diagonal: e.g. 300 x 400 bounds give a 500 px line.
            val half = hypot(imageBounds.width(), imageBounds.height()) / 2f
            val dx = (cos(radians) * half).toFloat()
            val dy = (sin(radians) * half).toFloat()
            canvas.drawLine(centerX - dx, centerY - dy, centerX + dx, centerY + dy, guidePaint)
        }
    }

    /**
     * The angle that moves a point at pointDistance by the snap range: e.g. a 20 px range at 20 px
     * distance gives 45 degrees. A distance of 0 gives no bands and no pull.
     */
    private fun rangeAngle(pointDistance: Float): Float =
            if (pointDistance > 0f) Math.toDegrees(atan2(snapRange, pointDistance).toDouble()).toFloat() else 0f

    private fun setXPoints(crop: MultiRect, bounds: MultiRect) = xAxis.apply {
        // Rebuilt on every mapping, as the crop and the sprite's bounds change during a motion.
        clear()
        // Points are centers. The sprite's edge touches a padded line when its center is half its
        // width inside it. E.g. crop 0..1000, padding 0.1 and width 200 give start 200, end 800
        // and center 500.
        val half = bounds.width() / 2f
        add(crop.left + crop.width() * paddingLeft + half, GUIDE_START)
        add(crop.right - crop.width() * paddingRight - half, GUIDE_END)
        if (snapToHorizontalCenter) add(crop.centerX(), GUIDE_CENTER)
    }

    private fun setYPoints(crop: MultiRect, bounds: MultiRect) = yAxis.apply {
        clear()
        // As for x, with heights.
        val half = bounds.height() / 2f
        add(crop.top + crop.height() * paddingTop + half, GUIDE_START)
        add(crop.bottom - crop.height() * paddingBottom - half, GUIDE_END)
        if (snapToVerticalCenter) add(crop.centerY(), GUIDE_CENTER)
    }

    /**
     * One snapped value: its snap points, each widened into a band of twice [band] in the snap
     * system, and what the last mapping snapped to.
     */
    private class SnapAxis(capacity: Int) {
        /**
         * Fixed size. add does not check it, so an axis holds no more distinct points than its
         * capacity.
         */
        private val points = FloatArray(capacity)
        private val guides = IntArray(capacity)
        private var count = 0
        /**
         * Half the width of every band, set by the last toSnap. fromSnap uses it, so a mapping out
         * must follow a mapping in.
         */
        private var band = 0f

        /** The unsnapped value of the last mapping, to tell if the value approaches a point. */
        private var lastFree = Float.NaN
        /**
         * Index snapped to or pulled onto, -1 if none. Only snappedGuide reads it.
         */
        private var snapped = -1
        /**
         * Keeps a non-folding rotation on its point while it stays in range.
         */
        private var pulled = -1

        /** The shift of the snap system that the last [fromSnap] asks for. */
        var offset = 0f
            private set

        fun clear() {
            // Only the count is reset. snapped may then point past it, which snappedGuide treats
            // as none.
            count = 0
        }

        /** Adds a snap point, unless it is one already. */
        fun add(point: Float, guide: Int) {
            // Points within EPSILON count as one, e.g. start and end when the sprite fills the
            // padded crop. The guide added first is kept.
            for (i in 0 until count) if (abs(points[i] - point) < EPSILON) return
            points[count] = point
            guides[count] = guide
            count++
        }

        fun release() {
            snapped = -1
            pulled = -1
        }

        fun snappedGuide(): Int? = if (snapped >= 0 && snapped < count) guides[snapped] else null

        /** The width of the bands of the points below [value]. */
        private fun shiftBelow(value: Float): Float {
            var below = 0
            // A point equal to value is not below it. Order does not matter: every lower point
            // adds one full band.
            for (i in 0 until count) if (points[i] < value - EPSILON) below++
            return 2f * band * below
        }

        /** A value on a snap point lands in the middle of its band. */
        fun toSnap(value: Float, band: Float): Float {
            this.band = band
            lastFree = value
            for (i in 0 until count) {
                // A value on a point maps to the middle of its band, so a small move either way
                // stays snapped. E.g. with points 100 and 200 and band 10, 100 maps to 110 (band
                // 100..120), 200 to 230 (band 220..240) and 150 to 170.
                if (abs(value - points[i]) < EPSILON) return points[i] + shiftBelow(points[i]) + band
            }
            return value + shiftBelow(value)
        }

        fun fromSnap(value: Float, range: Float, pull: Boolean, fold: Boolean): Float {
            // Reset on every call, so an offset is asked for only once.
            offset = 0f
            var free = value
            for (i in 0 until count) {
                val start = points[i] + shiftBelow(points[i])
                // Inside a band the value holds on the point and any pull ends. E.g. with the
                // bands above, 225 gives 200.
                if (value >= start && value <= start + 2f * band) {
                    snapped = i
                    pulled = -1
                    lastFree = points[i]
                    return points[i]
                }
                // Bands passed are taken out to get the unsnapped value: 290 gives 290 - 20 - 20 =
                // 250.
                if (value > start + 2f * band) free -= 2f * band
            }

            var best = -1
            // Only points closer than the range qualify. The nearest wins.
            var bestDistance = range
            if (pull) {
                for (i in 0 until count) {
                    val distance = abs(free - points[i])
                    // While lastFree is NaN, before any toSnap, this is false, so nothing is
                    // pulled.
                    val approaching = distance < abs(lastFree - points[i])
                    // A folding axis pulls only while the value approaches a point. A non-folding
                    // one also keeps the point it holds until the value leaves the range.
                    if (distance < bestDistance && (approaching || (!fold && pulled == i))) {
                        best = i
                        bestDistance = distance
                    }
                }
            }
            // With no point in range the snap is cleared and its guide is no longer drawn.
            snapped = best
            pulled = best
            if (best < 0) {
                lastFree = free
                return free
            }
            val point = points[best]
            if (fold) {
                // Shifting the snap system by this puts the finger on the edge of the band it
                // approaches, so it holds there next.
                offset = point - free
                // E.g. free 195 pulled onto 200 gives offset 5. With lastFree on the point, the
                // next mapping never approaches it, so it is not pulled straight back.
                lastFree = point
            } else {
                // A rotation keeps its unsnapped value, so leaving the range frees it.
                lastFree = free
            }
            return point
        }
    }

    private companion object {
        /**
         * In the units of the value: screen pixels or degrees.
         */
        const val EPSILON = 0.01f
        const val GUIDE_START = 0
        const val GUIDE_END = 1
        const val GUIDE_CENTER = 2
        /**
         * Only rotation points carry this. Drawing checks just whether a rotation is snapped.
         */
        const val GUIDE_ANGLE = 3
    }
}
