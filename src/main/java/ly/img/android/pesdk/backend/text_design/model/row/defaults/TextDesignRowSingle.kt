/*
 * Single-line row that lays out only the first joined line of its words as one element spanning
 * textFrame's width. The element's height comes from the font bounds scaled to that width, plus
 * the vertical image insets. Layout also writes size.height, so the row size is only complete
 * after layout has run.
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignRowSingle(
  words: Words,
  width: Float,
  attributes: TextDesignAttributes
) : TextDesignRow(words, width, attributes) {

  /**
   * All zero here; top and bottom add to the row height, and top pushes the text down.
   */
  protected var imageInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

  override fun calculateLayoutElements(): List<TextDesignElement> {
    val wordsResult: List<String> = words.joined(1)
    val text = wordsResult.firstOrNull() ?: ""
    // A missing or empty first line yields no elements and leaves size.height as it was.
    if (text.isEmpty()) {
      return arrayListOf()
    }
    val drawableFont = DrawableFont(attributes.font)

    // scale the bounds of the text to the width of the text frame
    val frameSize = drawableFont.boundsOf(
        text,
        RENDER_FONT_SIZE
    )
    // Example: bounds of 4000×1200 at size 1000 in an 800-wide text frame scale by 800/4000 = 0.2
    // to 800×240.
    frameSize.scaleSize(textFrame.width() / frameSize.width)

    size.height = frameSize.height + imageInsets.top + imageInsets.bottom

    val textElements = arrayOf(
        TextDesignElement(
            text,
            MultiRect.obtain(textFrame).apply {
              // The element spans the full row height, and moving it by imageInsets.top puts the
              // text between the insets.
              this.height = size.height
              offset(0f, imageInsets.top)
            },
            attributes.font,
            fixOffset = true
        )
    )

    return arrayListOf(*textElements)
  }


  companion object {
    const val RENDER_FONT_SIZE = 1000f
  }
}
