package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.support.annotation.ColorInt
import android.support.annotation.WorkerThread

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked

/**
 * This [TextDesignRenderer] renders a [TextDesign] to a [Canvas].
 * The renderer creates a layout that can be rendered
 * multiple times with different colors.
 */
class TextDesignRenderer(private val stateHandler: StateHandler) {

    /**
     * When a layout is created you will find here the data that are use to render the design.
     */
    private var layoutData: TextDesignLayoutData? = null

    /**
     * The used [seed]
     */
    private var seed: Long = 0

    /**
     * Whether a layout was created
     */
    val hasLayout: Boolean
        get() = layoutData != null

    /**
     * The paint used to fill the inverted area.
     */
    val paint: Paint by lazy {
        TextDesignRendererPaint()
    }

    /**
     * This will create the final text design layout.
     * The result will set as [layoutData]
     *
     * The created layout can be rendered by the [drawToCanvas]-method.
     *
     * @param layout this layout will be used to create text design layout data from the [text].
     * @param text the user input.
     * @param seed the used pseudo random seed to generate the final layout.
     */
    fun createLayout(layout: TextDesign, text: String, seed: Long) {
        // The same seed is kept so the background is drawn with an identical random sequence each
        // time.
        this.seed = seed
        layout.bindStateHandler(stateHandler)
        layout.setSeed(seed)
        // Layout is always computed at the fixed reference width; drawing scales it to the
        // requested width.
        layoutData = layout.generateLayoutData(text, REFERENCE_WIDTH)
    }

    /**
     * Draw the generated design to the [canvas]
     *
     * @param canvas to where the design should be drawn.
     * @param destinationWidth in pixel of the [canvas].
     * @param color that should be used for the text color.
     * @param isInverted draw the design cut out of an area filled with [color]
     */
    @WorkerThread
    fun drawToCanvas(canvas: Canvas, destinationWidth: Float, @ColorInt color: Int, isInverted: Boolean) {
        val layoutData = layoutData ?: throw RuntimeException("generate layout first")
        // Rows are laid out in reference units, so one scale factor maps them onto the
        // destination; e.g. 500 px gives 0.5.
        val scale = destinationWidth / REFERENCE_WIDTH
        val aspect = calculateAspect()
        val destinationWidth = Math.round(destinationWidth).toFloat()
        // Height follows the layout aspect ratio; a zero-height layout yields an infinite aspect
        // here.
        val destinationHeight = Math.round(destinationWidth / aspect).toFloat()

        val insets = MultiRect.obtain().apply {
            top = layoutData.relativeInsets.top
            left = layoutData.relativeInsets.left
            bottom = layoutData.relativeInsets.bottom
            right = layoutData.relativeInsets.right
        }.scaleSize(REFERENCE_WIDTH)
        val interLineSpace = layoutData.relativeLineSpacing * REFERENCE_WIDTH
        var cY = insets.top

        canvas.save()
        try {
            //draw background in correct size
            layoutData.background?.render(
                canvas,
                SizeValue(destinationWidth, destinationHeight),
                layoutData.relativeInsets,
                if (isInverted) Color.WHITE else color,
                PseudoRandom(seed))

            canvas.scale(scale, scale)
            val matrix = Transformation.obtain()


            layoutData.rows.forEach {
                canvas.save()
                matrix.reset()
                // Each row is offset by the left inset and the running vertical position, then
                // skewed by its shearing angle around that origin.
                matrix.postTranslate(insets.left, cY)
                matrix.preSkew(0f, it.shearingAngle)
                canvas.concat(matrix)

                // Inverted mode draws everything white so that the later SRC_OUT pass can cut it
                // out of the colour fill.
                it.attributes.textColor = if (isInverted) Color.WHITE else color
                it.attributes.tintColor = if (isInverted) Color.WHITE else color

                if (it is TextDesignRowMasked) {
                    it.backgroundColor = if (isInverted) Color.WHITE else color
                    it.isUsedInInvertedLayout = isInverted
                }
                it.willRender(canvas)
                it.render(canvas)
                it.didRender(canvas)
                canvas.restore()

                // Rows stack downward, separated by the line spacing scaled to reference units.
                cY += it.size.height + interLineSpace
            }
            matrix.recycle()
        } finally {
            canvas.restore()
        }

        if (isInverted) {
            // One pixel beyond every edge so rounding leaves no uncovered border.
            val tempRect = MultiRect.obtain(-1f, -1f, destinationWidth + 1f, destinationHeight + 1f)

            // SRC_OUT keeps the colour only where nothing was drawn, turning the design into a
            // hole in a solid area.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            paint.color = color
            canvas.drawRect(tempRect, paint)
            tempRect.recycle()
        }

    }

    /**
     * Calculates the [layoutData.size] aspect ratio.
     *
     * @return returns the aspect ratio of this [TextDesignRenderer].
     */
    @WorkerThread
    fun calculateAspect(): Float {
        val layoutSize = layoutData?.size ?: throw RuntimeException("generate layout first")
        return layoutSize.width / layoutSize.height
    }

    companion object {
        /**
         * The layout will be generated for the [REFERENCE_WIDTH] of 1000 px.
         */
        const val REFERENCE_WIDTH = 1000f
    }

}
