/*
 * Defines a text design that uppercases its input and lays out every text row as a single row
 * sheared by the shared shearingAngle. It then frames those rows with two decorative form rows,
 * one above and one below. Each form type is drawn from a picker over all FormType values, and
 * that picker is registered in seedPool.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignRotated : TextDesign {

    private var pseudoRandomRowType = PseudoArrayRandom {
        TextDesignRowForm.FormType.values()
    }.alsoAddTo(seedPool)

    /**
     * Uppercasing is applied after the superclass has modified the text.
     */
    override fun modifiedText(inputText: String): String = super.modifiedText(inputText).toUpperCase()

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        return TextDesignRowSingle(words, width, attributes).apply {
            shearingAngle = TextDesignRotated.shearingAngle
        }
    }

    /**
     * The first form type is drawn before the last. With the same seed, swapping the two calls
     * would swap which form goes on top. Both form rows are 30 units high and are laid out before
     * insertion. For example, three text rows give five rows: form, text, text, text, form.
     */
    override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
        val layoutElements = super.layoutRows(lines, width).toMutableList()
        val formHeight = 30f

        val firstRowType = pseudoRandomRowType.get()
        val lastRowType = pseudoRandomRowType.get()

        val firstRow = TextDesignRowForm(width, formHeight, shearingAngle, firstRowType).apply { layout() }
        val lastRow = TextDesignRowForm(width, formHeight, shearingAngle, lastRowType).apply { layout() }

        layoutElements.add(0, firstRow)
        layoutElements.add(lastRow)
        return layoutElements
    }

    companion object {
        /**
         * This negative angle is used by the text rows and by both form rows, so they slant alike.
         */
        const val shearingAngle = -0.1f

        @JvmField
        val ID = "imgly_text_design_rotated"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_campton_bold"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignRotated> {
            override fun createFromParcel(source: Parcel) = TextDesignRotated(source)
            override fun newArray(size: Int): Array<TextDesignRotated?> = arrayOfNulls(size)
        }
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        relativeLineSpacing = 1 / 120f
        relativeInsets.apply {
            top = 0.1f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }

    /**
     * This constructor does not delegate to the one above, so it repeats the line spacing of 1/120
     * and the insets (0.1 on top, zero elsewhere).
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeLineSpacing = 1 / 120f
        relativeInsets.apply {
            top = 0.1f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }
}
