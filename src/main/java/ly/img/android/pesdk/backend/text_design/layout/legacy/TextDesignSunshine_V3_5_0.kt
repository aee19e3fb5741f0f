/*
 * Legacy variant of the Sunshine text design, fixed at version 3.5.0, that overrides the
 * superclass insets and form height with fixed values in both the plain and the parcel
 * constructor.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

open class TextDesignSunshine_V3_5_0 : TextDesignSunshine {

  /**
   * These assignments run after super(), so they replace whatever the superclass constructor set:
   * no top or bottom inset, and 0.3 on each side.
   */
  constructor() : super() {
    relativeInsets.apply {
      top = 0.0f
      left = 0.3f
      bottom = 0.0f
      right = 0.3f
    }

    relativeFormHeight = RELATIVE_FORM_HEIGHT
  }

  /**
   * Repeats the same overrides after restoring from a parcel, so a restored instance matches a
   * freshly built one whatever the parcel held for these fields.
   */
  constructor(parcel: Parcel) : super(parcel) {
    relativeInsets.apply {
      top = 0.0f
      left = 0.3f
      bottom = 0.0f
      right = 0.3f
    }

    relativeFormHeight = RELATIVE_FORM_HEIGHT
  }

  override val legacyVersion: SemVersion
    get() = SemVersion(3, 5, 0)

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignSunshine_V3_5_0> {
      override fun createFromParcel(parcel: Parcel) = TextDesignSunshine_V3_5_0(parcel)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignSunshine_V3_5_0>(size)
    }

    private const val RELATIVE_FORM_HEIGHT = 0.025f

  }
}
