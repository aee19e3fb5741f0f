package ly.img.android.pesdk.backend.text_design.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

// Font size used to measure the text bounds
private const val RENDER_FONT_SIZE = 1000f

/**
 * Draws text in a multi rect
 * first translate to position then scale
 */
fun Canvas.drawTextAccurateInFrame(
        text: String,
        paint: Paint,
        frame: MultiRect,
        fixOffset: Boolean = false
) = this.run {
    save()
    //set typeface
    val drawableFont = DrawableFont(paint.typeface)
    val textAlign = paint.textAlign
    // Bounds are measured and the text is drawn at a fixed size, so scaling by frame width over
    // bounds width fits the text to the frame at any paint size.
    val textBounds = drawableFont.boundsOf(text, size = RENDER_FONT_SIZE, textAlign = textAlign)
    val scale = frame.width / textBounds.width

    // Translate before scaling so the frame offset stays in unscaled canvas units.
    translate(frame.left, frame.top) // pre scale => post scale
    scale(scale, scale)
    if (fixOffset) {
        // Applied after scaling, so the glyph bounds offset is shifted out in text units.
        translate(-textBounds.left, -textBounds.top)
    }
    drawText(text, 0f, 0f, Paint(paint).also { it.textSize = RENDER_FONT_SIZE })
    restore()
}
