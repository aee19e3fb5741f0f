package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.annotation.DrawableRes
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector

/**
 * The bounding box of a sprite with a corner thumb ([EdgeUIElement]) at each corner and, when
 * enabled, a thumb that adjusts the sprite's background padding.
 *
 * The box lives in world coordinates (image pixels): its center, size and rotation are set in
 * them and [setWorldTransformation] maps them to the screen, where it is drawn and touched.
 * The padding thumb sits on the box's local downward axis, below the bottom edge by the relative
 * background size times the box's longer side, so dragging it along that axis by some pixels moves
 * it by as many.
 *
 * @param backgroundThumbRes the image of the padding thumb.
 */
class ScaleBackgroundBoundingBoxUIElement(@DrawableRes backgroundThumbRes: Int) {

    private val density = StateHandler.appContext.resources.displayMetrics.density
    private val backgroundThumbImage = ImageSource.create(backgroundThumbRes)
    /**
     * This is a private instance that set fills, so the box never holds the caller's
     * transformation itself.
     */
    private val worldTransformation = Transformation.obtain()

    private var centerX = 0f
    private var centerY = 0f
    private var width = 0f
    private var height = 0f
    private var backgroundThumbEnabled = false
    private var backgroundSize = 0f
    private var lineColor = DEFAULT_COLOR

    /**
     * The rotation of the box in degrees, clockwise in world coordinates.
     */
    var rotation = 0f

    /**
     * The corners share the id ELEMENT_EDGE, so an id cannot tell them apart. updateElements keeps
     * them clockwise from the top left, and draw traces the outline in that order.
     */
    private val edges: Array<UIElement> = Array(4) { EdgeUIElement(ELEMENT_EDGE) }
    private val backgroundThumb = UIElement(ELEMENT_ADJUST_BACKGROUND)

    private val paint = Paint().apply { isAntiAlias = true }
    private val bitmapPaint = Paint().apply { isFilterBitmap = true }
    private val path = Path()
    /**
     * toScreen refills and returns this array, so read each result before the next call to
     * toScreen.
     */
    private val point = FloatArray(2)
    private val thumbRect = RectF()

    /**
     * Sets the transformation from world coordinates to the screen.
     */
    fun setWorldTransformation(transformation: Transformation) {
        worldTransformation.set(transformation)
    }

    /**
     * Sets the center of the box in world coordinates.
     */
    fun setPos(x: Float, y: Float) {
        centerX = x
        centerY = y
    }

    /**
     * Sets the size of the unrotated box in world coordinates.
     */
    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    /**
     * Shows the padding thumb, or hides it (then it cannot be touched either).
     */
    fun setEnableBackgroundAdjustThumbs(enable: Boolean) {
        backgroundThumbEnabled = enable
    }

    /**
     * Sets the distance of the padding thumb beyond the bottom edge, relative to the longer side.
     */
    fun setRelativeBackgroundSize(size: Float) {
        backgroundSize = size
    }

    /**
     * Draws the box in black or white, whichever stands out against [color].
     */
    fun makeContrastTo(color: Int) {
        // These are luma weights on 0..255 channels, and 127.5 is the midpoint. For example,
        // yellow (255, 255, 0) gives 225.9, so the lines turn black. Alpha is ignored.
        val luminance = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)
        lineColor = if (luminance > 127.5f) Color.BLACK else Color.WHITE
    }

    /**
     * Draws the box in its default color again.
     */
    fun resetContrast() {
        lineColor = DEFAULT_COLOR
    }

    /**
     * A vector whose transformation maps world coordinates to the screen; its relative values do
     * not apply. Recycle it after use.
     */
    fun obtainLocalToWorldTransformedVector(): TransformedVector =
            TransformedVector.obtain().also { it.updateTransformation(worldTransformation, 0, 0) }

    /**
     * The thumb nearest to [screenPoint] {x, y} within the touch radius, or null.
     */
    fun getTouchedElement(screenPoint: FloatArray): UIElement? {
        // Thumb positions are rebuilt from the current center, size and rotation on every call, so
        // the setters need no separate refresh.
        updateElements()
        var touched: UIElement? = null
        // The limit shrinks to each hit's distance, so the nearest thumb wins. With <=, a tie goes
        // to the later element, which is the padding thumb. At density 3 the radius is 72 px.
        var touchedDistance = TOUCH_RADIUS_IN_DP * density
        // When the padding thumb is disabled it is never hit-tested, so it is never returned.
        val elements = if (backgroundThumbEnabled) edges + backgroundThumb else edges
        for (element in elements) {
            val screen = toScreen(element)
            val distance = hypot(screen[0] - screenPoint[0], screen[1] - screenPoint[1])
            if (distance <= touchedDistance) {
                touched = element
                touchedDistance = distance
            }
        }
        return touched
    }

    /**
     * Draws the box, its corner thumbs and, if enabled, the padding thumb onto the screen [canvas].
     */
    fun draw(canvas: Canvas) {
        updateElements()
        paint.color = lineColor
        paint.style = Paint.Style.STROKE
        // Sizes are given in dp. For example, 2 dp at density 3 is a 6 px stroke.
        paint.strokeWidth = LINE_WIDTH_IN_DP * density
        path.reset()
        // The path follows the corner order, and close() joins the last corner back to the first.
        edges.forEachIndexed { i, edge ->
            val screen = toScreen(edge)
            if (i == 0) path.moveTo(screen[0], screen[1]) else path.lineTo(screen[0], screen[1])
        }
        path.close()
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.FILL
        for (edge in edges) {
            val screen = toScreen(edge)
            canvas.drawCircle(screen[0], screen[1], EDGE_RADIUS_IN_DP * density, paint)
        }

        if (backgroundThumbEnabled) {
            val screen = toScreen(backgroundThumb)
            // The bitmap is scaled into a square 24 dp wide centred on the thumb, whatever its own
            // size.
            val half = THUMB_SIZE_IN_DP * density / 2f
            thumbRect.set(screen[0] - half, screen[1] - half, screen[0] + half, screen[1] + half)
            canvas.drawBitmap(backgroundThumbImage.bitmap, null, thumbRect, bitmapPaint)
        }
    }

    /**
     * Places the thumbs in world coordinates: corners clockwise from the top left.
     */
    private fun updateElements() {
        // Because y points down, a positive angle turns the box clockwise. At 90 degrees, the
        // local point (w/2, -h/2) lands at (centerX + h/2, centerY + w/2).
        val radians = Math.toRadians(rotation.toDouble())
        val cos = cos(radians).toFloat()
        val sin = sin(radians).toFloat()
        fun place(element: UIElement, x: Float, y: Float) {
            element.worldX = centerX + x * cos - y * sin
            element.worldY = centerY + x * sin + y * cos
        }
        val halfWidth = width / 2f
        val halfHeight = height / 2f
        place(edges[0], -halfWidth, -halfHeight)
        place(edges[1], halfWidth, -halfHeight)
        place(edges[2], halfWidth, halfHeight)
        place(edges[3], -halfWidth, halfHeight)
        // For example, a 300 x 100 box with relative size 0.1 puts the thumb 50 + 30 = 80 below
        // the center along the local y axis.
        place(backgroundThumb, 0f, halfHeight + backgroundSize * max(width, height))
    }

    private fun toScreen(element: UIElement): FloatArray {
        point[0] = element.worldX
        point[1] = element.worldY
        worldTransformation.mapPoints(point)
        return point
    }

    companion object {
        /**
         * The [UIElement.id] of the padding thumb.
         */
        const val ELEMENT_ADJUST_BACKGROUND = 1

        private const val ELEMENT_EDGE = 0
        private const val DEFAULT_COLOR = Color.WHITE
        private const val LINE_WIDTH_IN_DP = 2f
        private const val EDGE_RADIUS_IN_DP = 6f
        private const val THUMB_SIZE_IN_DP = 24f
        private const val TOUCH_RADIUS_IN_DP = 24f
    }
}
