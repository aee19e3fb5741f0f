package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Paint

/**
 * The paint that fills the area around an inverted design.
 */
class TextDesignRendererPaint : Paint(ANTI_ALIAS_FLAG) {
    init {
        // Covers the shape fully, with no outline; the flag anti-aliases its edges.
        style = Style.FILL
    }
}
