/*
 * Lays out uppercase multiline text with no background image, one row at a time. The input text is
 * first uppercased on top of whatever the parent's modifiedText does. Each row then gets a
 * pseudo-random left, center or right alignment, taken from a source created with the instance and
 * handed to seedPool. Rows are built with no image, empty insets, zero padding and fit-to-content
 * sizing. After construction, automatic text color and masking are both turned off.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A layout for uppercase multiline text without a background image.
 */
open class TextDesignMultiline : TextDesignMasked {

  /**
   * The parent's modification runs first and the uppercasing is applied to its result.
   */
  override fun modifiedText(inputText: String) = super.modifiedText(inputText).toUpperCase()

  constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  override val squareLayout
    get() = false

  /**
   * The lambda supplies VALID_ALIGNMENTS, so each pick is one of LEFT, CENTER or RIGHT.
   */
  private val pseudoRandomAlignment = PseudoArrayRandom { VALID_ALIGNMENTS }.alsoAddTo(seedPool)

  override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
    // A new alignment is written into the caller's attributes on each row, so consecutive rows can
    // be aligned differently.
    attributes.alignment = pseudoRandomAlignment.get()
    return TextDesignRowMultiline(
        words = words,
        contentWidth = width,
        attributes = attributes,
        imageSource = null,
        imageInsets = MultiRect.obtainEmpty(),
        tintColor = Color.WHITE,
        padding = 0f,
        sizeToFitContent = true
    ).also {
      // These flags are set after construction, overriding whatever the constructor's defaults
      // are, so this layout never masks its rows or recolors its text.
      it.autoAdjustTextColor = false
      it.masked = false
    }
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_multiline"

    private val DEFAULT_FONT_IDENTIFIERS = listOf(
        "imgly_font_abril_fatface_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMultiline> = object : Parcelable.Creator<TextDesignMultiline> {
      override fun createFromParcel(source: Parcel) = TextDesignMultiline(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignMultiline>(size)
    }

    private val VALID_ALIGNMENTS = arrayOf(Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT)
  }

}
