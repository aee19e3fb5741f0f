package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A masked row that spreads its words over several lines inside the content area of its image: the
 * row's frame less the image insets and the padding. All lines share one font size; the widest line
 * fills the text block and the others are aligned as the attributes say.
 *
 * The row measures itself when it is created, so a caller may still change its size (a badge makes
 * it square); layout then fits the text block into whatever size the row has.
 */
class TextDesignRowMultiline(
    words: Words,
    contentWidth: Float,
    attributes: TextDesignAttributes,
    imageSource: ImageSource?,
    imageInsets: MultiRect,
    sliceDrawableInsets: Rect? = null,
    @ColorInt tintColor: Int,
    /**
     * Space between the content area and the text on every side, relative to the row width.
     */
    private val padding: Float = DEFAULT_RELATIVE_PADDING,
    /**
     * Share of the content area, after the padding, that the text block fills.
     */
    private val scale: Float = 1f,
    /**
     * The least height of the row in layout units; callers pass a ratio already multiplied by the
     * width.
     */
    minimumHeightRatio: Float = 0f,
    /**
     * Whether the row's height follows its text; otherwise it follows the image's aspect (a row
     * without an image always follows its text).
     */
    sizeToFitContent: Boolean = false,
    autoAdjustTextColor: Boolean = true
) : TextDesignRowMasked(words, contentWidth, attributes, imageSource, imageInsets, sliceDrawableInsets, tintColor) {

    /**
     * The masked flag of [TextDesignRowMasked] under the name the layouts use. Its setter gets its
     * own JVM name, since `isMasked`'s setter is `setMasked` already.
     */
    var masked: Boolean
        get() = isMasked
        @JvmName("setMaskedFlag")
        set(value) {
            isMasked = value
        }

    /**
     * The words split into lines, measured at [TextDesignRow.RENDER_FONT_SIZE]; null without words.
     */
    private val block: TextBlock?

    init {
        // A property of TextDesignRowMasked, so it is set from the constructor argument here.
        this.autoAdjustTextColor = autoAdjustTextColor

        // Width 1000, padding 0.02 and side insets of 60 give 20 of padding and an areaWidth of
        // 1000 - 120 - 40 = 840.
        val absolutePadding = padding * contentWidth
        val areaWidth = contentWidth - imageInsets.left - imageInsets.right - 2 * absolutePadding
        // The image's height at the row width, keeping its aspect: a 500x250 image gives 500 at
        // width 1000. Null when there is no image or no size.
        val imageHeight = imageSource?.size?.let { contentWidth * it.height / it.width }

        // The number of lines whose block comes closest to the shape of the image's content area.
        // Without an image, or with an area that has no height, a default shape is aimed at.
        val targetAspect = imageHeight
            ?.let { areaWidth / (it - imageInsets.top - imageInsets.bottom - 2 * absolutePadding) }
            ?.takeIf { it > 0f } ?: DEFAULT_TEXT_ASPECT
        val font = DrawableFont(attributes.font)
        // Tries every line count from 1 to the number of words. The log ratio treats a block twice
        // too wide like one twice too tall. With no words the range is empty and the block is
        // null.
        block = (1..words.size)
            .map { TextBlock(words.joined(it), font, attributes.lineSpacing) }
            .minByOrNull { Math.abs(Math.log((it.width / it.height / targetAspect).toDouble())) }

        // The height of the block once it is scaled to the area width; 0 without words.
        val textHeight = block?.let { it.height * areaWidth / it.width } ?: 0f
        // minimumHeightRatio is a floor in layout units, not a ratio, here.
        size.height = maxOf(
            if (sizeToFitContent || imageHeight == null) {
                // Text height 200, insets 40 and 40, and padding 20 give a height of 320.
                textHeight + imageInsets.top + imageInsets.bottom + 2 * absolutePadding
            } else {
                imageHeight
            },
            minimumHeightRatio
        )
    }

    /**
     * One element per line. The block is scaled to fit the content area, times [scale], and centred
     * in it.
     */
    override fun calculateLayoutElements(): List<TextDesignElement> {
        // A row without words draws no text.
        val block = block ?: return arrayListOf()
        // The padding is taken from the current width, which a caller may have changed since
        // measuring.
        val area = textFrame.addMargin(-padding * size.width)
        // The tighter of the two factors keeps the block's aspect. An 840x300 area and an 800x200
        // block give min(1.05, 1.5) = 1.05.
        val fit = minOf(area.width / block.width, area.height / block.height) * scale
        val left = area.centerX() - block.width * fit / 2f
        val top = area.centerY() - block.height * fit / 2f
        // Returned to its pool once its centre has been read.
        area.recycle()

        return block.lines.mapIndexed { index, line ->
            val bounds = block.bounds[index]
            val lineLeft = when (attributes.alignment) {
                Paint.Align.LEFT -> left
                Paint.Align.CENTER -> left + (block.width - bounds.width) * fit / 2f
                Paint.Align.RIGHT -> left + (block.width - bounds.width) * fit
            }
            // Lines share one baseline pitch, so each line's glyph top sits below the block's
            // highest ascent by its own ascent.
            val lineTop = top + (index * block.pitch + block.ascent + bounds.top) * fit
            TextDesignElement(
                line,
                MultiRect.obtain(lineLeft, lineTop, lineLeft + bounds.width * fit, lineTop + bounds.height * fit),
                attributes.font,
                fixOffset = true
            )
        }
    }

    /**
     * The element frames are in row coordinates already, so masking moves nothing.
     */
    override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect = MultiRect.obtain(element.frame)

    private class TextBlock(val lines: List<String>, font: DrawableFont, lineSpacing: Float) {
        // Measured at RENDER_FONT_SIZE. fit turns these units into row units.
        val bounds = lines.map { font.boundsOf(it, TextDesignRow.RENDER_FONT_SIZE) }
        // Positive: the distance from the baseline to the highest glyph top of all lines.
        val ascent = -bounds.minOf { it.top }
        private val lineHeight = ascent + bounds.maxOf { it.bottom }
        // With lineHeight 100 and lineSpacing 1, the pitch is 120.
        val pitch = lineHeight * (lineSpacing + RELATIVE_LINE_GAP)
        val width = bounds.maxOf { it.width }
        // Three lines with lineHeight 100 and pitch 120 make a block 120 * 2 + 100 = 340 high.
        val height = pitch * (lines.size - 1) + lineHeight
    }

    companion object {
        const val DEFAULT_RELATIVE_PADDING = 0.02f
        // Width to height of the text block of a row without an image.
        const val DEFAULT_TEXT_ASPECT = 3f
        // Gap between two lines, relative to the line height, before the line spacing applies.
        const val RELATIVE_LINE_GAP = 0.2f
    }
}
