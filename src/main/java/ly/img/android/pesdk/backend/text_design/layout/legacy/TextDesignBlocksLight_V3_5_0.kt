/*
 * Legacy variant of the Blocks Light text design, fixed at version 3.5.0, that lays out each line
 * of words as exactly one row and can be rebuilt from a Parcel through its CREATOR.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBlocksLight_V3_5_0 : TextDesignBlocksLight {

  /**
   * Builds rows index by index, so the result has the same size and order as lines; each row gets
   * its own attributes with the font fontForRow picks for that index and line, and layout() runs
   * on it before it is returned.
   */
  override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> =
      List(lines.size) { index ->
        randomLayoutRow(lines[index], index, width, TextDesignAttributes(fontForRow(index, lines[index]))).also { it.layout() }
      }

  override val legacyVersion: SemVersion
    get() = SemVersion(3, 5, 0)

  constructor() : super()
  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // Parcelable looks this field up on the class, so the parcel constructor must keep reading
    // what the superclass wrote.
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight_V3_5_0> {
      override fun createFromParcel(parcel: Parcel) = TextDesignBlocksLight_V3_5_0(parcel)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksLight_V3_5_0>(size)
    }
  }
}
