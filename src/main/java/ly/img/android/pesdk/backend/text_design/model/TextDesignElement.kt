package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * The description of a visual element of a text design.
 */
data class TextDesignElement(
  /**
   * The string to be displayed.
   */
  val text: String,
  /**
   * The frame of the element.
   */
  val frame: MultiRect,
  /**
   * The font to be used to render the text of the element.
   */
  val font: FontAsset,

  /**
   * Scale multiplier to scale this text.
   */
  var scale: Float = 1f,

  /**
   * Whether the offset of this element is fixed.
   */
  val fixOffset: Boolean = false
)
