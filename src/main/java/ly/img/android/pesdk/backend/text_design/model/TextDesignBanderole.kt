/*
 * Parcelable description of a banner background: an image, the id of the font drawn on it and
 * insets stored relative to a width, with ready-made presets in the companion.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.kotlin_extension.KParcelable

data class TextDesignBanderole(
    internal val image: ImageSource,
    internal val fontId: String,
    private val relativeInsets: MultiRect
) : KParcelable {

  /**
   * Reads the three fields in the same order writeToParcel writes them; a null image, font id or
   * insets throws through !! instead of building a partial object.
   */
  constructor(p: Parcel) : this(
      p.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
      p.readString()!!,
      p.readParcelable<MultiRect>(MultiRect::class.java.classLoader)!!
  )

  /**
   * Write order must stay in step with the parcel constructor above, since the fields are read
   * back by position.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(image, 0)
    dest.writeString(fontId)
    dest.writeParcelable(relativeInsets, 0)
  }

  /**
   * Works on a rect obtained from relativeInsets rather than on the stored rect itself, and turns
   * the relative values into absolute ones with scaleSize(width).
   */
  fun insets(width: Float): MultiRect =
      MultiRect.obtain(relativeInsets).scaleSize(width)

  companion object {
    @Suppress("unused") // read via reflection
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
      override fun createFromParcel(p: Parcel) = TextDesignBanderole(p)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBanderole?>(size)
    }

    // Narrow vertical insets of 0.05 and wider side insets of 0.2.
    @JvmField
    val small = TextDesignBanderole(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_banderole_small),
        fontId = "imgly_font_campton_bold",
        relativeInsets = MultiRect.obtain().apply {
          top = 0.05f
          left = 0.2f
          bottom = 0.05f
          right = 0.2f
        }
    )

    // Uses the same 0.05 inset on every side, unlike the other presets.
    @JvmField
    val rectangle = TextDesignBanderole(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
        fontId = "imgly_font_campton_bold",
        relativeInsets = MultiRect.obtain().apply {
          top = 0.05f
          left = 0.05f
          bottom = 0.05f
          right = 0.05f
        }
    )

    // This preset and celebrate2 share the same font and insets and differ only in their image.
    @JvmField
    val celebrate1 = TextDesignBanderole(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
        fontId = "imgly_font_rasa_500",
        relativeInsets = MultiRect.obtain().apply {
          top = 0.05f
          left = 0.2f
          bottom = 0.05f
          right = 0.2f
        }
    )

    @JvmField
    val celebrate2 = TextDesignBanderole(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
        fontId = "imgly_font_rasa_500",
        relativeInsets = MultiRect.obtain().apply {
          top = 0.05f
          left = 0.2f
          bottom = 0.05f
          right = 0.2f
        }
    )

  }
}
