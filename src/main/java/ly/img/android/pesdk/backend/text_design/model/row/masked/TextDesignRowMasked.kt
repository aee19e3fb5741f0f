/*
 * Renders a text row over a tinted background image, with the text either drawn on top of the
 * image or cut out of it. When unmasked, willRender paints the image before the text and may
 * switch the text color to contrast with the background. When masked or used in an inverted
 * layout, didRender paints the image after the text with SRC_OUT. Text is placed inside the row
 * frame shrunk by the image insets.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.support.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

open class TextDesignRowMasked(words: Words, width: Float,
                               attributes: TextDesignAttributes,
                               protected val image: ImageSource?,
                               imageInsets: MultiRect,
                               protected val capInsets: Rect? = null,
                               @ColorInt var backgroundColor: Int) :
        TextDesignRowSingle(words, width, attributes) {

    init {
        // Copies the given insets into the inherited imageInsets, which textFrame and the masked
        // element offset both read.
        this.imageInsets.set(imageInsets)
    }

    var isUsedInInvertedLayout: Boolean = false
    private var maskedFlag: Boolean = false

    /**
     * Reads true whenever the row is in an inverted layout, whatever the stored flag holds; the
     * setter changes only the stored flag.
     */
    var isMasked: Boolean
        get() = maskedFlag || isUsedInInvertedLayout
        set(masked) {
            maskedFlag = masked
        }


    var autoAdjustTextColor: Boolean = false

    /**
     * This block runs after the property initializers above, so it replaces their false defaults:
     * rows start masked and with automatic text color.
     */
    init {
        isMasked = true
        autoAdjustTextColor = true
    }

    override val textFrame: MultiRect
        get() = MultiRect.obtain(frame).apply {
            top += imageInsets.top
            left += imageInsets.left
            right -= imageInsets.right
            bottom -= imageInsets.bottom
        }


    override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect = MultiRect.obtain(super.textFrame(element, fontSize = fontSize)).apply {
        if (isMasked)
            // When masked, shifts the element frame up by the top inset.
            offset(0f, -imageInsets.top)
    }

    override fun willRender(canvas: Canvas) {
        if (autoAdjustTextColor && !isMasked) {
            // Pure white background gets black text, everything else white text
            if (Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor) == 3 * 255) {
                attributes.textColor = Color.BLACK
            } else {
                attributes.textColor = Color.WHITE
            }
        }

        if (!isMasked && !isUsedInInvertedLayout && image != null) {
            canvas.drawImage(image, frame, Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                setTintColorFilter(backgroundColor)
            }, ImageDrawMode.FIT, capInsets)
        }

    }

    override fun didRender(canvas: Canvas) {
        // The text is drawn by super first, so the SRC_OUT pass below has text pixels on the
        // canvas to cut out.
        super.didRender(canvas)
        if (isMasked || isUsedInInvertedLayout) {
            if (image != null) {
                // SRC_OUT cuts the text out of the drawn background image
                canvas.drawImage(image, frame, Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true
                    setTintColorFilter(backgroundColor)
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                }, ImageDrawMode.FIT, capInsets)
            }
        }
    }
}
