/*
 * A variant of the equal-width layout that uses only the ultra font and no insets. It overrides
 * background with a plain property that starts as null, so the pseudo-random backgrounds of
 * TextDesignEqualWidth are not used unless a background is assigned.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground

/**
 * Base class for all `TextDesignEqualWidthFat()` like layouts.
 */
open class TextDesignEqualWidthFat : TextDesignEqualWidth {
  constructor() : this(
    ID,
    DEFAULT_FONT_IDENTIFIERS
  )

  constructor(identifier: String, fonts: List<String>) :
      super(identifier, fonts) {
    // Replaces the 10% insets set by the TextDesignEqualWidth constructor, which runs first.
    relativeInsets.set(0f, 0f, 0f, 0f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    relativeInsets.set(0f, 0f, 0f, 0f)
  }

  /**
   * A plain stored property, so it returns what was last assigned rather than a pseudo-random
   * background.
   */
  override var background: TextDesignBackground? = null

  companion object {
    @JvmField
    val ID = "imgly_text_design_equal_width_fat"
    private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_ultra")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignEqualWidthFat> =
      object : Parcelable.Creator<TextDesignEqualWidthFat> {
        override fun createFromParcel(source: Parcel): TextDesignEqualWidthFat {
          return TextDesignEqualWidthFat(source)
        }

        override fun newArray(size: Int): Array<TextDesignEqualWidthFat?> {
          return arrayOfNulls(size)
        }
      }
  }
}
