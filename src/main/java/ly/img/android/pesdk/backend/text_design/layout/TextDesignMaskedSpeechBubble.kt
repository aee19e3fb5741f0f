/*
 * Lays out speech-bubble text designs, one multiline row at a time, each drawn over a bubble image
 * chosen pseudo-randomly from the list that rowTypes returns. Before building the row it writes
 * the alignment and a 0.9 line spacing into the shared attributes. It then sizes the row from the
 * row type's insets, minimum height ratio and fit-to-content setting, turns on automatic text
 * color, and sets the masked flag from isMasked. The open members rowTypes, alignment and isMasked
 * let subclasses change the bubble choice, the text alignment or the masking without rewriting
 * randomLayoutRow.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A layout for speech bubbles with an image background which can get masked.
 */
open class TextDesignMaskedSpeechBubble : TextDesignMasked {

  private val pseudoRandomIsMasked = PseudoBoolRandom().alsoAddTo(seedPool)
  /**
   * Each read draws a new value from pseudoRandomIsMasked rather than caching one; an override can
   * return a fixed value instead.
   */
  open val isMasked: Boolean get() = pseudoRandomIsMasked.get()

  /**
   * Unlike a list-bound random, this source takes its candidate list on each call, which lets
   * rowTypes depend on the words of the row.
   */
  private val pseudoRandomRowType = PseudoRandom().alsoAddTo(seedPool)

  /**
   * The default ignores the words and always offers speechBubble1 and speechBubble3.
   */
  open fun rowTypes(words: Words): List<RowType> = possibleRowTypes

  constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  override val squareLayout
    get() = false

  open fun alignment() = Paint.Align.LEFT

  /**
   * Both attribute writes mutate the caller's object and happen before the row is built, so the
   * row sees the new alignment and line spacing.
   */
  override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
    val rowType = pseudoRandomRowType.pickNext(rowTypes(words))
    attributes.alignment = alignment()
    attributes.lineSpacing = 0.9f

    return TextDesignRowMultiline(
        words = words,
        contentWidth = width,
        attributes = attributes,
        imageSource = rowType.image,
        imageInsets = rowType.insets(width),
        sliceDrawableInsets = rowType.capInsets,
        tintColor = Color.WHITE,
        scale = 1.0f,
        minimumHeightRatio = rowType.minimumHeightRatio * width,
        sizeToFitContent = rowType.sizeToFitContent,
        autoAdjustTextColor = true
    ).also {
      // Going through isMasked, not the random source directly, lets subclass overrides decide
      // masking.
      it.masked = this.isMasked
    }
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_masked_speech_bubble"

    private val DEFAULT_FONT_IDENTIFIERS = listOf(
        "imgly_font_panton_black_caps",
        "imgly_font_panton_light_caps",
        "imgly_font_panton_black_italic_caps",
        "imgly_font_panton_light_italic_caps")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMaskedSpeechBubble> = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubble(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignMaskedSpeechBubble>(size)
    }

    private val possibleRowTypes =
        listOf(RowType.speechBubble1, RowType.speechBubble3)
  }

}
