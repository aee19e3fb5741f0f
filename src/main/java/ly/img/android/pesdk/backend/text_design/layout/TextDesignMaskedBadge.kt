/*
 * Lays out badge-style text designs, one multiline row at a time, each drawn over one of four
 * badge images with centered text, white tint and 0.9 scale. Two pseudo-random sources are created
 * when an instance is built and handed to seedPool through alsoAddTo. randomLayoutRow draws from
 * them once per row: first the badge type, then whether the row is masked. The row's height is
 * then forced to equal its width. Instances come from the default constructor, from an identifier
 * plus font list, or from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A layout for badges with an image background which can get masked.
 */
open class TextDesignMaskedBadge : TextDesignMasked {
  /**
   * The lambda returns possibleRowTypes, so every pick is one of the four badge types in the
   * companion.
   */
  val pseudoRandomRowTypes: PseudoListRandom<RowType> = PseudoListRandom<RowType> { possibleRowTypes }.alsoAddTo(seedPool)

  val pseudoRandomIsMasked: PseudoBoolRandom = PseudoBoolRandom().alsoAddTo(seedPool)

  constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
    // A fresh pick is made for each row, so the rows of one text can land on different badges.
    val rowType = pseudoRandomRowTypes.get()
    // alignment is written into the caller's attributes object itself, so CENTER stays set on it
    // after this call returns.
    return TextDesignRowMultiline(
        words = words,
        contentWidth = width,
        attributes = attributes.also { it.alignment = Paint.Align.CENTER },
        imageSource = rowType.image,
        imageInsets = rowType.insets(width),
        sliceDrawableInsets = rowType.capInsets,
        tintColor = Color.WHITE,
        scale = 0.9f
    ).also {
      // Makes the row square regardless of the height its content asked for; a row 300 wide ends
      // up 300 by 300.
      it.size.height = it.size.width
      // The masked flag is drawn per row, after the row type, so one text can mix masked and
      // unmasked badges.
      it.masked = pseudoRandomIsMasked.get()
    }
  }

  companion object {

    @JvmField
    val ID = "imgly_text_design_masked_badge"

    private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_campton_bold")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMaskedBadge> = object : Parcelable.Creator<TextDesignMaskedBadge> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedBadge(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignMaskedBadge>(size)
    }

    internal val possibleRowTypes =
        listOf(RowType.badge1, RowType.badge2, RowType.badge3, RowType.badge4)
  }

}
