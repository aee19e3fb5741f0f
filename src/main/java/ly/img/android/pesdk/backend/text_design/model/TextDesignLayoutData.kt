package ly.img.android.pesdk.backend.text_design.model

import android.graphics.RectF

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A data collection for a built layout. It contains the text, relative insets, relative line spacing,
 * all the rows, the background and the width.
 */
class TextDesignLayoutData(
  internal val text: String,
  internal val lines: ArrayList<Words>,
  internal val relativeInsets: MultiRect,
  internal var relativeLineSpacing: Float,
  internal val rows: List<TextDesignRow>,
  internal var background: TextDesignBackground?,
  private val width: Float
) {

  /**
   * The size of the bounding box of the rows inside this [TextDesignLayoutData].
   */
  internal val size: SizeValue
    get() {
      // Spacing falls only between rows, so n rows get n - 1 gaps; the relative value is scaled by
      // the layout width like the insets.
      val verticalSpacing = (rows.size - 1) * relativeLineSpacing * width
      // Total row height plus gaps; an empty row list yields a negative spacing term here.
      val height = rows.fold(0f, { acc, row -> acc + row.size.height }) + verticalSpacing
      val absoluteInsets = RectF(
        relativeInsets.left * width, relativeInsets.top * width,
        relativeInsets.right * width, relativeInsets.bottom * width
      )
      // Width is returned as given, so left and right insets are not added; only top and bottom
      // insets enlarge the height.
      return SizeValue(width, height + (absoluteInsets.top + absoluteInsets.bottom))
    }
}
