/*
 * Configures a masked speech-bubble design with centered text whose rows use three watercolor row
 * types. rowTypes offers the same three types for every row, ignoring the words, and isMasked is
 * fixed to true, while the rest of the layout comes from TextDesignMaskedSpeechBubble. The
 * no-argument constructor supplies ID and the default fonts, and CREATOR rebuilds the design from
 * a Parcel.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignWatercolor : TextDesignMaskedSpeechBubble {
    override fun rowTypes(words: Words): List<RowType> = possibleRowTypes
    override val isMasked = true
    override fun alignment(): Paint.Align = Paint.Align.CENTER

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    companion object {
        @JvmField
        val ID = "imgly_text_design_watercolor"

        // wolesbro is listed twice, so it makes up two of the three entries.
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignWatercolor> {
            override fun createFromParcel(source: Parcel) = TextDesignWatercolor(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignWatercolor>(size)
        }

        // The same three choices are returned for every row.
        private val possibleRowTypes = listOf(
                TextDesignMasked.RowType.watercolor1,
                TextDesignMasked.RowType.watercolor2,
                TextDesignMasked.RowType.watercolor3
        )
    }
}
