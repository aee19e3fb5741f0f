package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * A typeface that can measure text.
 */
class DrawableFont(typeface: Typeface?) {

    constructor(font: FontAsset) : this(font.typeface)

    /**
     * A missing typeface falls back to Typeface.DEFAULT.
     */
    val font: Typeface = typeface ?: Typeface.DEFAULT

    /**
     * The bounds of [text] drawn at the origin at [size] with [textAlign]: the top is negative,
     * above the baseline.
     */
    fun boundsOf(text: String, size: Float, textAlign: Paint.Align = Paint.Align.LEFT): MultiRect {
        // A new paint for each call, so calls share no state.
        val paint = Paint().also {
            it.typeface = font
            it.textSize = size
        }
        val bounds = Rect()
        // The tight integer bounds of the drawn glyphs, which may differ from the advance width.
        paint.getTextBounds(text, 0, text.length, bounds)
        val alignOffset = when (textAlign) {
            Paint.Align.LEFT -> 0f
            // Shifts by the advance width, as drawText does for this alignment. Text 80 wide moves
            // 40 to the left.
            Paint.Align.CENTER -> -paint.measureText(text) / 2f
            Paint.Align.RIGHT -> -paint.measureText(text)
        }
        // A pooled rect; the caller owns it.
        return MultiRect.obtain(
            bounds.left + alignOffset, bounds.top.toFloat(),
            bounds.right + alignOffset, bounds.bottom.toFloat()
        )
    }
}
