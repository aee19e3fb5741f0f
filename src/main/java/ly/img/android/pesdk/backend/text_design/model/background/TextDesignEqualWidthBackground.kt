/*
 * Draws a decorative background by tinting up to four optional images and placing each in a strip
 * along one edge of the layout box, each strip's depth being that edge's inset times a fill rate.
 * The relative insets are first scaled to pixels by the box width, matching how the layout size
 * adds insets, and one reused scratch rectangle is reset to the full area before each strip is cut
 * from it.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import kotlin.LazyThreadSafetyMode

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * Background that draws up to four images along the top, left, right and bottom insets.
 */
class TextDesignEqualWidthBackground(
  val topImage: ImageSource? = null,
  val leftImage: ImageSource? = null,
  val rightImage: ImageSource? = null,
  val bottomImage: ImageSource? = null,
  val topImageFillRate: Float = 1f,
  val leftImageFillRate: Float = 1f,
  val rightImageFillRate: Float = 1f,
  val bottomImageFillRate: Float = 1f
) : TextDesignBackground {

  /**
   * Created on first render and not synchronized, so a single instance should not be rendered from
   * several threads at once.
   */
  private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }

  override fun render(
    canvas: Canvas,
    size: SizeValue,
    relativeInsets: MultiRect,
    color: Int,
    pseudoRandom: PseudoRandom
  ) {
    val convertedRelativeInsets: MultiRect = MultiRect.obtain(relativeInsets).scaleSize(size.width)
    val drawArea: MultiRect = MultiRect.obtain(0f, 0f, size.width, size.height)

    // Set once before any image is drawn, so all four images share the same tint color.
    paint.setTintColorFilter(color)

    // Shared by all four draws; each draw first resets it to the full area, so the edge changed
    // for one image never carries over into the next.
    val drawRectDummy: MultiRect = MultiRect.obtain()
    // The top strip keeps the full width and ends at inset times rate below the top: a converted
    // top inset of 20 with a rate of 0.8 gives a strip from 0 to 16.
    topImage?.let { canvas.drawImage(it, drawRectDummy.apply { set(drawArea)
      bottom = drawArea.top + convertedRelativeInsets.top * topImageFillRate }, paint, ImageDrawMode.CENTER) }
    leftImage?.let { canvas.drawImage(it, drawRectDummy.apply { set(drawArea)
      right = drawArea.left + convertedRelativeInsets.left * leftImageFillRate }, paint, ImageDrawMode.CENTER) }
    // The right strip is measured inward from the right edge: width 200, converted inset 30 and
    // rate 0.6 give a strip from 182 to 200.
    rightImage?.let { canvas.drawImage(it, drawRectDummy.apply { set(drawArea)
      left = drawArea.right - convertedRelativeInsets.right * rightImageFillRate }, paint, ImageDrawMode.CENTER) }
    bottomImage?.let { canvas.drawImage(it, drawRectDummy.apply { set(drawArea)
      top = drawArea.bottom - convertedRelativeInsets.bottom * bottomImageFillRate }, paint, ImageDrawMode.CENTER) }

    // All three rectangles taken with obtain are handed back here and must not be used after this
    // point.
    drawArea.recycle()
    convertedRelativeInsets.recycle()
    drawRectDummy.recycle()
  }

  /**
   * Presets that leave an image out skip that edge entirely, so its default fill rate of 1 is
   * never used.
   */
  companion object {
    /**
     * Four predefined backgrounds.
     */
    val backgrounds = arrayOf(
      TextDesignEqualWidthBackground(
        topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_1),
        leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
        rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_3),
        topImageFillRate = 0.8f, leftImageFillRate = 0.6f, rightImageFillRate = 0.6f, bottomImageFillRate = 0.8f
      ),
      TextDesignEqualWidthBackground(
        leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
        rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_2),
        leftImageFillRate = 0.6f, rightImageFillRate = 0.6f, bottomImageFillRate = 0.6f
      ),
      TextDesignEqualWidthBackground(
        topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_1),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_2),
        topImageFillRate = 0.6f, bottomImageFillRate = 0.6f
      ),
      TextDesignEqualWidthBackground(
        topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_1),
        leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
        rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_2),
        topImageFillRate = 0.1f, leftImageFillRate = 0.6f, rightImageFillRate = 0.6f, bottomImageFillRate = 0.6f
      )
    )
  }
}
