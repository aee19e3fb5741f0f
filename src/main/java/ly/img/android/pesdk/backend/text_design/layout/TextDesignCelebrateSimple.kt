/*
 * Extends the celebrate layout so that every text gets an image row at the top, taken at random
 * from celebrateTypes. Some short rows are also turned into masked rows. Both constructors set the
 * same state, and both register their two pseudo-random sources with seedPool. layoutRows adds the
 * image, and randomLayoutRow decides per row between the rasa font override, a masked row, and the
 * plain single row inherited from TextDesignCelebrate.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * Base class for all `TextDesignCelebrateSimple` like layouts.
 */
open class TextDesignCelebrateSimple : TextDesignCelebrate {
  constructor() : this(
    ID,
    DEFAULT_FONT_IDENTIFIERS
  )

  constructor(identifier: String, fonts: List<String>) :
      super(identifier, fonts, TextDesignCelebrate.DEFAULT_BANDEROLES) {
    relativeInsets.set(0f, 0f, 0f, 0f)
    celebrateTypes = listOf(
      TextDesignRowSingleImage.celebrate1,
      TextDesignRowSingleImage.celebrate2,
      TextDesignRowSingleImage.celebrate3
    )
    // The lambda refers to the celebrateTypes property, not to the list built just above.
    pseudoTypeRandom = PseudoListRandom { celebrateTypes }.alsoAddTo(seedPool)
    pseudoUseMaskedRandom = PseudoBoolRandom(2, 1).alsoAddTo(seedPool)
  }

  constructor(parcel: Parcel) : super(parcel) {
    relativeInsets.set(0f, 0f, 0f, 0f)
    celebrateTypes = listOf(
      TextDesignRowSingleImage.celebrate1,
      TextDesignRowSingleImage.celebrate2,
      TextDesignRowSingleImage.celebrate3
    )
    pseudoTypeRandom = PseudoListRandom { celebrateTypes }.alsoAddTo(seedPool)
    pseudoUseMaskedRandom = PseudoBoolRandom(2, 1).alsoAddTo(seedPool)
  }

  private val pseudoTypeRandom: PseudoListRandom<ImageSource>
  /**
   * The three celebrate images that the pseudo-random type choice picks from.
   */
  var celebrateTypes: List<ImageSource>
  private val pseudoUseMaskedRandom: PseudoBoolRandom

  override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> {
    containsImage = true
    // The image type is drawn once per layoutRows call, so every layout has exactly one image row.
    val type = pseudoTypeRandom.get()

    // The image row spans the full width and is half as tall: a width of 600 gives a 600 by 300
    // image row.
    val image = TextDesignRowSingleImage(width, width * .5f, type, true).apply {
      layout()
    }

    val result = super.layoutRows(lines, width).toMutableList()
    // Inserting at index 0 puts the image before all the text rows produced by the base class.
    result.add(0, image)

    return result
  }

  override fun randomLayoutRow(
    words: Words,
    index: Int,
    width: Float,
    attributes: TextDesignAttributes
  ): TextDesignRow {
    val characters = words.countNumberOfCharacters()
    val maskedRowCharacterLimit = 13

    if (characters < 4) {
      // Changes the font on the attributes object that was passed in, so the caller's attributes
      // keep rasa for this row.
      attributes.font = assetConfig.requireAssetById("imgly_font_rasa_regular")
    }

    // Drawn on every call, even when the other conditions then rule out a masked row.
    val useMasked = pseudoUseMaskedRandom.get()
    // A masked row needs fewer than 13 characters, no masked text so far, and a true draw. For
    // example, 10 characters with no earlier mask and a true draw give a masked row, while 15
    // characters always fall through to the single row.
    if (characters < maskedRowCharacterLimit && !hasMaskedText && useMasked) {
      return layoutRow(words, TextMaskType.masked, width, attributes)
    }

    return super.randomLayoutRow(words, index, width, attributes)
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_celebrate_simple"
    private val DEFAULT_FONT_IDENTIFIERS = listOf(
      "imgly_font_amberlight", "imgly_font_rasa_regular"
    )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignCelebrateSimple> =
      object : Parcelable.Creator<TextDesignCelebrateSimple> {
        override fun createFromParcel(source: Parcel): TextDesignCelebrateSimple {
          return TextDesignCelebrateSimple(source)
        }

        override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> {
          return arrayOfNulls(size)
        }
      }
  }
}
