package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Rect
import android.os.Parcel

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Base class for layouts whose rows are images with the text inside, drawn over the image or cut
 * out of it.
 */
abstract class TextDesignMasked : TextDesign {

  /**
   * When true, all words go into one row, so a layout that makes its rows square (the badge) is
   * square as a whole; when false, each line is a row.
   */
  open val squareLayout: Boolean
    get() = true

  /**
   * Runs after either super constructor, so the parcel path ends with this spacing as well.
   */
  init {
    // A small gap between the row images.
    relativeLineSpacing = 0.02f
  }

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  constructor(parcel: Parcel) : super(parcel)

  /**
   * Only with two or more lines: their words are joined in order into one line. A single line goes
   * to super unchanged.
   */
  override fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> =
      if (squareLayout && inputLines.size > 1) {
        arrayListOf(Words(inputLines.flatten()))
      } else {
        super.modifiedLines(inputLines)
      }

  /**
   * The images a row can be drawn in.
   *
   * @param relativeInsets the content area of the image, as insets relative to the row width
   * @param capInsets the corners, in image pixels, that keep their aspect when the image stretches
   * @param minimumHeightRatio the least height of the row, relative to its width
   * @param sizeToFitContent whether the row's height follows its text instead of the image's aspect
   */
  enum class RowType(
      val image: ImageSource,
      private val relativeInsets: MultiRect,
      val capInsets: Rect?,
      val minimumHeightRatio: Float,
      val sizeToFitContent: Boolean
  ) {
    /**
     * Arguments are: image, left/right inset, top/bottom inset (both relative to the row width),
     * corner caps, minimum height and sizing. At a width of 1000, speechBubble1 has insets of 60
     * and 40 and a minimum height of 200. The entries with caps are the ones that size to their
     * text; the others keep the image's aspect.
     */
    speechBubble1(R.drawable.imgly_text_design_asset_speech_bubble_01, 0.06f, 0.04f, Rect(60, 30, 60, 30), 0.2f, true),
    speechBubble2(R.drawable.imgly_text_design_asset_speech_bubble_02, 0.15f, 0.075f, null, 0f, false),
    speechBubble3(R.drawable.imgly_text_design_asset_speech_bubble_03, 0.05f, 0.05f, Rect(10, 10, 10, 10), 0.2f, true),
    speechBubble4(R.drawable.imgly_text_design_asset_speech_bubble_04, 0.06f, 0.04f, Rect(60, 30, 60, 30), 0.25f, true),
    speechBubble5(R.drawable.imgly_text_design_asset_speech_bubble_05, 0.25f, 0.125f, null, 0f, false),
    /**
     * The badges use the same inset on every side.
     */
    badge1(R.drawable.imgly_text_design_asset_badge_01, 0.15f, 0.15f, null, 0f, false),
    badge2(R.drawable.imgly_text_design_asset_badge_02, 0.25f, 0.25f, null, 0f, false),
    badge3(R.drawable.imgly_text_design_asset_badge_03, 0.08f, 0.08f, null, 0f, false),
    badge4(R.drawable.imgly_text_design_asset_badge_04, 0.08f, 0.08f, null, 0f, false),
    watercolor1(R.drawable.imgly_text_design_asset_watercolor_01, 0.15f, 0.06f, null, 0f, false),
    watercolor2(R.drawable.imgly_text_design_asset_watercolor_02, 0.06f, 0.03f, Rect(60, 24, 60, 24), 0.15f, true),
    watercolor3(R.drawable.imgly_text_design_asset_watercolor_03, 0.15f, 0.06f, null, 0f, false);

    /**
     * @param horizontal the left and right inset, relative to the width
     * @param vertical the top and bottom inset, relative to the width
     */
    constructor(
        imageId: Int,
        horizontal: Float,
        vertical: Float,
        capInsets: Rect?,
        minimumHeightRatio: Float,
        sizeToFitContent: Boolean
    ) : this(
        ImageSource.create(imageId),
        MultiRect.permanent(horizontal, vertical, horizontal, vertical),
        capInsets,
        minimumHeightRatio,
        sizeToFitContent
    )

    /**
     * The insets for a row of the given width, in a new rect.
     */
    fun insets(width: Float): MultiRect = MultiRect.obtain(relativeInsets).scaleSize(width)
  }
}
