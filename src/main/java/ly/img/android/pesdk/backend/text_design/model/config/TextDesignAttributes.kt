package ly.img.android.pesdk.backend.text_design.model.config

import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.ColorInt
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * This class represents various text styling attributes
 */
data class TextDesignAttributes(
    /**
     * This font will be used to render the text
     */
    var font: FontAsset,

    /**
     * This [ColorInt] will be used to tint overlay objects.
     * Default value is: [Color.WHITE]
     */
    @ColorInt
    var tintColor: Int = Color.WHITE,
    /**
     * This [ColorInt] will be used define the color of the text when rendered.
     * Default value is: [TextDesignAttributes.tintColor]
     */
    @ColorInt
    var textColor: Int = tintColor,

    /**
     * Defines the alignment of the text.
     * Default value is: [Paint.Align.LEFT]
     */
    var alignment: Paint.Align = Paint.Align.LEFT,

    /**
     * The spacing between two lines if a text has multiple lines.
     * Default: `1.0f`
     */
    var lineSpacing: Float = 1f

) {
    /**
     * textColor defaults to the tintColor passed to the constructor. Changing tintColor later does
     * not update textColor.
     */
    companion object {

        /**
         * A static attributes that can be used if the attributes does not matter.
         * This will render the text with the system font.
         */
        @JvmField
        val DUMMY = TextDesignAttributes(FontAsset("", ""))
    }
}
