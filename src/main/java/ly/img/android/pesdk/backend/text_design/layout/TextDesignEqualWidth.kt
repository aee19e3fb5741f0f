/*
 * Lays out upper-cased text as single rows within 10% relative insets on every side, with a
 * background picked pseudo-randomly on each read. The font choice lets only one row per layout
 * keep the petit formal script font; later rows that would get it are switched to bungee inline.
 * generateLayoutData clears that flag first so the limit applies per layout. Rows set in the
 * script font are turned back to lower case in randomLayoutRow.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * Base class for all `TextDesignEqualWidth` like layouts.
 */
open class TextDesignEqualWidth : TextDesign {
  constructor() : this(
    ID,
    DEFAULT_FONT_IDENTIFIERS
  )

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    relativeLineSpacing = 0.025f
    relativeInsets.top = 0.1f
    relativeInsets.left = 0.1f
    relativeInsets.bottom = 0.1f
    relativeInsets.right = 0.1f
    // Registered with seedPool like the other pseudo-random sources, and chosen from the shared
    // TextDesignEqualWidthBackground.backgrounds.
    pseudoRandomBackgrounds =
        PseudoArrayRandom { TextDesignEqualWidthBackground.backgrounds }.alsoAddTo(seedPool)
  }

  constructor(parcel: Parcel) : super(parcel) {
    relativeLineSpacing = 0.025f
    relativeInsets.top = 0.1f
    relativeInsets.left = 0.1f
    relativeInsets.bottom = 0.1f
    relativeInsets.right = 0.1f
    pseudoRandomBackgrounds =
        PseudoArrayRandom { TextDesignEqualWidthBackground.backgrounds }.alsoAddTo(seedPool)
  }

  private val pseudoRandomBackgrounds: PseudoArrayRandom<TextDesignEqualWidthBackground>
  /**
   * Set when the first row gets the script font, and read by fontForRow for every later row.
   */
  private var alreadyContainsARowWithScriptFont = false

  override var background: TextDesignBackground? = null
    get() = pseudoRandomBackgrounds.get()
    set(value) {
      field = value
    }

  override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
    alreadyContainsARowWithScriptFont = false
    return super.generateLayoutData(text, width)
  }

  override fun modifiedText(inputText: String): String {
    val text = super.modifiedText(inputText)
    // Everything is upper case from here on; only randomLayoutRow makes a lower-case copy, for
    // script-font rows.
    return text.toUpperCase()
  }

  override fun fontForRow(index: Int, words: Words): FontAsset {
    val fontAsset = super.fontForRow(index, words)
    if (fontAsset.id == "imgly_font_petit_formal_script") {
      // With three rows that would all get the script font, row 0 keeps it and rows 1 and 2 get
      // bungee inline.
      if (alreadyContainsARowWithScriptFont) {
        return assetConfig.requireAssetById("imgly_font_bungee_inline")
      }
      alreadyContainsARowWithScriptFont = true
    }

    return fontAsset
  }

  override fun randomLayoutRow(
    words: Words,
    index: Int,
    width: Float,
    attributes: TextDesignAttributes
  ): TextDesignRow {
    // The script font is the only case where the upper-cased words are copied back to lower case.
    val toLowerCase = attributes.font.id == "imgly_font_petit_formal_script"

    return TextDesignRowSingle(
      if (toLowerCase) words.copyInLowerCase() else words,
      width, attributes
    )
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_equal_width"
    private val DEFAULT_FONT_IDENTIFIERS = listOf(
      "imgly_font_ultra", "imgly_font_bungee_inline",
      "imgly_font_petit_formal_script"
    )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignEqualWidth> =
      object : Parcelable.Creator<TextDesignEqualWidth> {
        override fun createFromParcel(source: Parcel): TextDesignEqualWidth {
          return TextDesignEqualWidth(
            source
          )
        }

        override fun newArray(size: Int): Array<TextDesignEqualWidth?> {
          return arrayOfNulls(size)
        }
      }
  }
}
