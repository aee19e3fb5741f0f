/*
 * Defines the "celebrate" text design, in which every row is a single line of text set in fonts
 * taken from the font list in turn. generateLayoutData resets the per-layout state before
 * delegating to TextDesignBlocks. The base layout then asks this class for fonts, line counts and
 * rows. Each row is made by createSingleRow, which switches some fonts to lower case. The Parcel
 * constructor and CREATOR let the layout be rebuilt from a Parcel.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * Base class for all `TextDesignCelebrate` like layouts.
 */
open class TextDesignCelebrate : TextDesignBlocks {
  constructor() : this(
    ID,
    DEFAULT_FONT_IDENTIFIERS,
    DEFAULT_BANDEROLES
  )

  constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole>) :
      super(identifier, fonts, banderoles) {
    // All four relative insets are cleared, so the text reaches the edges of the given width.
    relativeInsets.set(0f, 0f, 0f, 0f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    relativeInsets.set(0f, 0f, 0f, 0f)
  }

  /**
   * Reset to false at the start of every layout; TextDesignCelebrateSimple.layoutRows sets it to
   * true when it adds its image row.
   */
  var containsImage = false

  override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
    containsImage = false
    // About 0.0333, so the line gap is a third of 0.1.
    relativeLineSpacing = 0.1f / 3.0f
    return super.generateLayoutData(text, width)
  }

  override fun fontForRow(index: Int, words: Words): FontAsset {
    // Cycles through the fonts by row index, so with the two default fonts rows 0, 1 and 2 get
    // handycheera, rasa and handycheera again. The font list must not be empty, or the modulo
    // divides by zero.
    return fonts[index % fonts.size]
  }

  override fun minimumNumberOfLines(words: Words): Int {
    // Scales the base minimum down to 70% and truncates: a base of 5 gives 3.5, which becomes 3,
    // and then passes through butMin(1).
    return (super.minimumNumberOfLines(words) * 0.7f).toInt().butMin(1)
  }

  override fun maximumNumberOfLines(words: Words): Int {
    // Allows one line per five characters using integer division: 23 characters give 4, and 4
    // characters give 0 before butMin(1).
    return (words.countNumberOfCharacters() / 5).butMin(1)
  }

  override fun randomLayoutRow(
    words: Words,
    index: Int,
    width: Float,
    attributes: TextDesignAttributes
  ): TextDesignRow {
    return createSingleRow(words, width, attributes)
  }

  private fun createSingleRow(words: Words, width: Float, attributes: TextDesignAttributes): TextDesignRow {
    var characterizedWords = words
    // Only these two fonts get a lower-case copy of the words; with any other font the words keep
    // their original case.
    when (attributes.font.id) {
      "imgly_font_handycheera_regular" -> characterizedWords = words.copyInLowerCase()
      "imgly_font_amberlight" -> characterizedWords = words.copyInLowerCase()
    }

    return TextDesignRowSingle(characterizedWords, width, attributes)
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_celebrate"
    private val DEFAULT_FONT_IDENTIFIERS = listOf(
      "imgly_font_handycheera_regular", "imgly_font_rasa_regular"
    )

    /**
     * Protected so that TextDesignCelebrateSimple can pass the same banderoles to this class.
     */
    @JvmStatic
    protected val DEFAULT_BANDEROLES = listOf(TextDesignBanderole.celebrate1, TextDesignBanderole.celebrate2)

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignCelebrate> = object : Parcelable.Creator<TextDesignCelebrate> {
      override fun createFromParcel(source: Parcel): TextDesignCelebrate {
        return TextDesignCelebrate(source)
      }

      override fun newArray(size: Int): Array<TextDesignCelebrate?> {
        return arrayOfNulls(size)
      }
    }
  }
}
