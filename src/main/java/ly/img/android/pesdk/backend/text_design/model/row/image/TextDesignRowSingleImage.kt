/*
 * Draws a single tinted image in place of text inside a text design row. The row is built with no
 * words and dummy attributes, and its height is forced to the given value. Layout yields one
 * element with empty text that covers the text frame, so the layout treats the image as one
 * element. At render time the image fills the text frame, tinted with the current text color.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * drawingModeAspectFit picks the draw mode in render: true draws with CENTER, false with FIT.
 */
open class TextDesignRowSingleImage(width: Float, height: Float, image: ImageSource = TextDesignRowSingleImage.decorative1, protected var drawingModeAspectFit: Boolean = false) :
        TextDesignRow(Words(), width, TextDesignAttributes.DUMMY) {

    protected var image: ImageSource = image

    /**
     * Preset drawable-backed image sources; decorative1 is the constructor default.
     */
    companion object {
        @JvmField
        val decorative1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_01)
        @JvmField
        val decorative2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_02)
        @JvmField
        val decorative3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_05)
        @JvmField
        val decorative4: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_06)
        @JvmField
        val celebrate1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_03)
        @JvmField
        val celebrate2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_04)
        @JvmField
        val celebrate3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_05)
    }

    init {
        // Sets the height passed in, since the superclass constructor takes only a width.
        size.height = height
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // The result is an ArrayList holding one element with empty text, a rect obtained from
        // textFrame and the attributes' font.
        return ArrayList(listOf(
                TextDesignElement("", MultiRect.obtain(textFrame), attributes.font)
        ))
    }

    override fun render(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // The tint comes from attributes.textColor, so the image takes whatever color is set for
        // the row's text.
        paint.setTintColorFilter(attributes.textColor)

        canvas.drawImage(image, textFrame, paint,
                if (drawingModeAspectFit) ImageDrawMode.CENTER else ImageDrawMode.FIT)
    }
}
