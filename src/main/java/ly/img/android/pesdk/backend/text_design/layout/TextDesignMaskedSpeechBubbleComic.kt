/*
 * Builds comic-style speech-bubble text designs in a single font, reusing the parent's row
 * building unchanged. The only difference is which bubble images a row may get, which depends on
 * how many characters its words contain.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A layout for comic speech bubbles with an image background which can get masked.
 */
open class TextDesignMaskedSpeechBubbleComic : TextDesignMaskedSpeechBubble {

  constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /**
   * The threshold is strict: a row of 14 characters may get speechBubble2, speechBubble4 or
   * speechBubble5, while 15 or more only allows speechBubble2 or speechBubble4.
   */
  override fun rowTypes(words: Words) =
      if (words.countNumberOfCharacters() < 15)
        possibleRowTypesForMax14Chars
      else
        possibleRowTypesForMin15Chars

  companion object {
    @JvmField
    val ID = "imgly_text_design_masked_speech_bubble_comic"

    private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_gagalin_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> = object : Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubbleComic(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignMaskedSpeechBubbleComic>(size)
    }

    private val possibleRowTypesForMin15Chars =
        listOf(RowType.speechBubble2, RowType.speechBubble4)

    private val possibleRowTypesForMax14Chars =
        listOf(RowType.speechBubble2, RowType.speechBubble4, RowType.speechBubble5)
  }

}
