package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * A layout of text blocks: each row is a single line, a block of three lines, or text cut out of a
 * banderole. A layout holds at most one banderole row.
 */
open class TextDesignBlocks : TextDesign {

  /**
   * How the text of a row relates to an image: [none] is a row of text only, [masked] is text cut
   * out of a banderole.
   */
  enum class TextMaskType {
    none,
    masked
  }

  private val banderoles: List<TextDesignBanderole>

  /**
   * Whether the current layout holds a banderole row already; reset for every layout.
   */
  protected var hasMaskedText = false
    private set

  // All sources join the seed pool, so the same seed repeats every choice.
  private val pseudoMaskedRowRandom = PseudoBoolRandom(1, 2).alsoAddTo(seedPool)
  /**
   * Read through a lambda because property initializers run before the constructor body assigns
   * banderoles.
   */
  private val pseudoBanderoleRandom = PseudoListRandom { banderoles }.alsoAddTo(seedPool)
  private val pseudoTripleRowRandom = PseudoBoolRandom().alsoAddTo(seedPool)
  private val pseudoOrientationRandom = PseudoArrayRandom { TextDesignRowTriple.Orientation.values() }.alsoAddTo(seedPool)

  /**
   * A layout with the two default fonts and both default banderoles.
   */
  constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS, DEFAULT_BANDEROLES)

  constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole>) :
      super(identifier, fonts) {
    this.banderoles = banderoles
    // Repeated in the parcel constructor, which does not run this one. Keep both alike.
    relativeInsets.set(0.05f, 0.05f, 0.05f, 0.05f)
    relativeLineSpacing = 1 / 30f
  }

  /**
   * Reads the banderoles after the data of [TextDesign], as [writeToParcel] writes them.
   */
  constructor(parcel: Parcel) : super(parcel) {
    // Read after super(parcel) because writeToParcel writes the banderoles after the data of
    // TextDesign. Throws if the list is missing.
    this.banderoles = parcel.createTypedArrayList(TextDesignBanderole.CREATOR)!!
    relativeInsets.set(0.05f, 0.05f, 0.05f, 0.05f)
    relativeLineSpacing = 1 / 30f
  }

  override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
    // Cleared before any row is laid out, so the one-banderole limit counts per layout, not per
    // instance.
    hasMaskedText = false
    return super.generateLayoutData(text, width)
  }

  override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
    // Short-circuits: the masked-row random is drawn only while a banderole row is still possible.
    // With no banderoles, no row is masked and the banderole list is never drawn from.
    val type = if (!hasMaskedText && banderoles.isNotEmpty() && pseudoMaskedRowRandom.get()) {
      TextMaskType.masked
    } else {
      TextMaskType.none
    }
    return layoutRow(words, type, width, attributes)
  }

  /**
   * A [TextMaskType.masked] row takes a random banderole's image, insets and font; a
   * [TextMaskType.none] row of at least three words may become a three-line block.
   */
  protected fun layoutRow(words: Words, type: TextMaskType, width: Float, attributes: TextDesignAttributes): TextDesignRow =
      when (type) {
        TextMaskType.masked -> {
          // Set before the row is built, so later rows of this layout are never masked.
          hasMaskedText = true
          val banderole = pseudoBanderoleRandom.get()
          // Overwrites the font in the caller's attributes with the banderole's font. Throws if no
          // font has that id.
          attributes.font = assetConfig.requireAssetById(banderole.fontId)
          TextDesignRowMasked(
              words, width, attributes, banderole.image, banderole.insets(width),
              backgroundColor = attributes.tintColor
          )
        }
        TextMaskType.none ->
          if (words.size >= TextDesignRowTriple.NUMBER_OF_ROWS && pseudoTripleRowRandom.get()) {
            TextDesignRowTriple(words, width, attributes, pseudoOrientationRandom.get())
          } else {
            TextDesignRowSingle(words, width, attributes)
          }
      }

  /** @suppress */
  override fun writeToParcel(dest: Parcel?, flags: Int) {
    super.writeToParcel(dest, flags)
    // With a null parcel, nothing is written here. The order after super matches the parcel
    // constructor.
    dest?.writeTypedList(banderoles)
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_blocks"

    private val DEFAULT_FONT_IDENTIFIERS = listOf(
        "imgly_font_campton_bold", "imgly_font_ultra"
    )

    private val DEFAULT_BANDEROLES = listOf(TextDesignBanderole.small, TextDesignBanderole.rectangle)

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBlocks> = object : Parcelable.Creator<TextDesignBlocks> {
      override fun createFromParcel(source: Parcel) = TextDesignBlocks(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocks>(size)
    }
  }
}
