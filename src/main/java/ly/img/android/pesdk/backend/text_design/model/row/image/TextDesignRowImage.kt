/*
 * Single-line row with one or two images beside the text. getImageSize fits the images and the
 * text into the row width, and textFrame narrows the text area by one image width on each image
 * side. calculateLayoutElements appends image elements after the text element: index 0 is the
 * text, 1 is the left image (or the single image moved right), and 2 is the right image when
 * rightImage is set. render relies on that order, drawing the text first and then each image
 * tinted with the text color and fitted into its frame.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextAccurateInFrame
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignUtils
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

open class TextDesignRowImage(
  words: Words,
  width: Float,
  attributes: TextDesignAttributes,
  var leftImage: ImageSource? = null,
  var rightImage: ImageSource? = null,
  var imagePosition: ImagePosition = ImagePosition.left
) : TextDesignRowSingle(words, width, attributes) {


  fun getImageSize(): SizeValue {
    // Only leftImage is measured, and the right image is laid out with the same size; a null
    // leftImage counts as zero size.
    val imageSize = leftImage?.size ?: ImageSize.ZERO
    // Without text the raw image size is returned, unscaled.
    val text = words.joined(1).firstOrNull() ?: return SizeValue(imageSize)
    val font = DrawableFont(attributes.font)
    val textBounds = font.boundsOf(text, RENDER_FONT_SIZE)
    // Counts one image even when leftImage is null, and two when rightImage is set.
    val numberOfImages = if (rightImage != null) 2 else 1

    // fit the images and the text together into the frame width
    val (imageWidth, imageHeight) = TextDesignUtils.fitTwoInWidth(
        frame.width, imageSize.width * numberOfImages.toFloat(),
        imageSize.height.toFloat(),
        textBounds.width, textBounds.height)

    // The fitted width covers every image side by side, so dividing gives each image's width; for
    // example, 300 for two images gives 150 each.
    return SizeValue(imageWidth / numberOfImages, imageHeight)
  }

  /**
   * Shrinks the text frame by one image width on the side(s) where images sit.
   */
  override val textFrame: MultiRect get() {
    val textFrame = MultiRect.obtain(super.textFrame)
    val imageSize = getImageSize()
    // With one image, only the side named by imagePosition shrinks; with two, both do. Example:
    // width 800 and image width 100 with two images leave text from 100 to 700.
    if (rightImage == null) {
      if (imagePosition == ImagePosition.left) {
        textFrame.left += imageSize.width
      } else {
        textFrame.right -= imageSize.width
      }
    } else {
      textFrame.left += imageSize.width
      textFrame.right -= imageSize.width
    }

    return textFrame
  }

  override fun calculateLayoutElements(): List<TextDesignElement> {
    val elements = super.calculateLayoutElements().toMutableList()
    // Like a single row, an empty first line yields no elements.
    if (elements.isEmpty()) return elements
    // The first image rect starts at the frame's top-left corner and takes the fitted image size.
    val leftImageRect = MultiRect.obtain().apply {
      top = frame.top
      left = frame.left
      right = left + getImageSize().width
      bottom = top + getImageSize().height
    }

    if (rightImage == null && imagePosition == ImagePosition.right) {
      // Move left icon to right for right view
      leftImageRect.offset(textFrame.width, 0f)
    }

    // render draws an image into this element's frame and never draws its text.
    elements.add(TextDesignElement(
        "stickerClock",
        leftImageRect,
        attributes.font)
    )

    if (rightImage != null) {
      // The right image is placed relative to the text element.
      elements.first().let {
        // The right rect copies the left one and is shifted right by the text element's width
        // minus one image width; render later moves it again.
        val rightImageRect = MultiRect.obtain(leftImageRect).also { rect ->
          rect.offset(it.frame.width - rect.width, rect.top)
        }
        elements.add(TextDesignElement(
            "stickerClock",
            rightImageRect,
            attributes.font)
        )
      }
    }

    return elements
  }

  override fun render(canvas: Canvas) {
    // An empty first line has no elements and draws nothing.
    val textElement = elements.firstOrNull() ?: return
    // Index 1 always exists here, because calculateLayoutElements adds an image element whenever
    // it adds a text element.
    val imageElement = elements[1]

    canvas.save()

    val text = textElement.text
    val drawableFont = DrawableFont(textElement.font)

    val textPaint = TextPaint()
    textPaint.typeface = drawableFont.font
    textPaint.isAntiAlias = true
    textPaint.isFilterBitmap = true
    textPaint.textAlign = Paint.Align.LEFT
    textPaint.textAlign = attributes.alignment
    textPaint.textSize = RENDER_FONT_SIZE
    textPaint.color = attributes.textColor

    canvas.drawTextAccurateInFrame(
        text,
        textPaint,
        textFrame(textElement, RENDER_FONT_SIZE),
        true
    )
    canvas.restore()

    val bitmapPaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      setTintColorFilter(attributes.textColor)
    }
    leftImage?.let { layerImage ->
      val frame = MultiRect.obtain(imageElement.frame)
      canvas.drawImage(
          layerImage,
          drawRect = frame,
          smartMatrixPaint = bitmapPaint,
          drawMode = ImageDrawMode.FIT
      )
      frame.recycle()
    }

    if (elements.size > 2) {
      val rightImageElement = elements[2]
      val rightImageFrame = rightImageElement.frame

      // This moves the stored frame itself so its left edge meets the text element's right edge;
      // offsetTo sets an absolute position, so repeated renders land in the same place.
      rightImageFrame.offsetTo(
          elements[0].frame.right,
          rightImageFrame.top
      )

      rightImage?.let {
        val frame = MultiRect.obtain(rightImageFrame)
        canvas.drawImage(
            it,
            drawRect = frame,
            smartMatrixPaint = bitmapPaint,
            drawMode = ImageDrawMode.FIT
        )
        frame.recycle()
      }
    }

  }

  /**
   * Only consulted when rightImage is null.
   */
  enum class ImagePosition {
    left, right
  }
}
