/*
 * Lays out a row's words as three text lines: two stacked in one column and the third alone in a
 * neighbouring column. Each line is first measured at a fixed dummy height, the stacked pair is
 * fitted into one height via fitTwoInHeight, and that group is fitted beside the single line
 * across the row width via fitTwoInWidth. The stacked pair is then rescaled to the width the
 * second fit grants, and orientation sets the column offsets. The row's height is overwritten, and
 * each line becomes one TextDesignElement.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignUtils
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowTriple(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    /**
     * This layout will ensure that all words are drawn in left or right column aligned
     * orientation
     *
     */
    var orientation: Orientation = Orientation.left
) : TextDesignRow(words, width, attributes) {

    /**
     * Left puts the stacked column at x 0; right puts the single line at x 0 and the stacked
     * column after it.
     */
    enum class Orientation {
        right,
        left
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        if (words.size <= 0)
            return ArrayList()

        // For right orientation, wordLineMap[0] becomes the single-column line, while
        // wordLineMap[1] and wordLineMap[2] form the stacked pair.
        val wordLineMap = words.joined(NUMBER_OF_ROWS)
        val lines = when (orientation) {
            Orientation.left -> arrayOf(wordLineMap[0], wordLineMap[1], wordLineMap[2])
            Orientation.right -> arrayOf(wordLineMap[1], wordLineMap[2], wordLineMap[0])
        }

        // Select the size of the dummy row. It does not matter which width or height
        // as long as height and width are fixed.
        val unscaledLineBounds = DrawableFont(attributes.font).let { font ->
            lines.map { font.boundsOf(it, DUMMY_ROW_HEIGHT) }.toTypedArray()
        }

        // The available height is 1000 minus the 5% row gap, so 950. The result is read as width
        // and height pairs for the two stacked lines, and index 0 also serves as the group width.
        val verticalGroupSizes = TextDesignUtils.fitTwoInHeight(
            size = DUMMY_ROW_HEIGHT - DUMMY_ROW_HEIGHT * RELATIVE_OFFSET_BETWEEN_ROWS,
            w1 = unscaledLineBounds[0].width, h1 = unscaledLineBounds[0].height,
            w2 = unscaledLineBounds[1].width, h2 = unscaledLineBounds[1].height
        )

        val horizontalGroupSizes = TextDesignUtils.fitTwoInWidth(
            size = size.width - size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS,
            w1 = verticalGroupSizes[0], h1 = DUMMY_ROW_HEIGHT,
            w2 = unscaledLineBounds[2].width, h2 = unscaledLineBounds[2].height
        )

        // For example, if verticalGroupSizes[0] is 500 and horizontalGroupSizes[0] is 250, the
        // factor is 0.5 and every stacked size is halved.
        run {
            // To ensure that the size of the block matches
            val factor = horizontalGroupSizes[0] / verticalGroupSizes[0]
            for (i in verticalGroupSizes.indices) {
                verticalGroupSizes[i] *= factor
            }
        }

        var vgX = 0f // Vertical group x offset
        var hgX = 0f // Horizontal group x offset

        // The column gap is 2% of the row width; for a width of 500, that gap is 10.
        when (orientation) {
            Orientation.left -> {
                vgX = 0f
                hgX = vgX + horizontalGroupSizes[0] + size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            }
            Orientation.right -> {
                hgX = 0f
                vgX = hgX + horizontalGroupSizes[2] + size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            }
        }

        val textAreas = arrayOf(
            MultiRect.obtain().apply {
                left = vgX
                top = 0f
                right = left + verticalGroupSizes[0]
                bottom = top + verticalGroupSizes[1]
            },
            MultiRect.obtain().apply {
                left = vgX
                // The second stacked line starts below the first, plus a gap of 5% of the group
                // height.
                top = verticalGroupSizes[1] + horizontalGroupSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS
                right = left + verticalGroupSizes[2]
                bottom = top + verticalGroupSizes[3]
            },
            MultiRect.obtain().apply {
                left = hgX
                top = 0f
                right = left + horizontalGroupSizes[2]
                bottom = top + horizontalGroupSizes[3]
            }
        )

        // This changes the row's own size as a side effect, so callers read the height only after
        // this method runs.
        size.height = horizontalGroupSizes[1] + horizontalGroupSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS

        return ArrayList<TextDesignElement>(NUMBER_OF_ROWS).apply {
            for (i in 0 until NUMBER_OF_ROWS) add(TextDesignElement(lines[i], textAreas[i], attributes.font, 0f, true))
        }
    }


    companion object {
        @JvmField
        val RELATIVE_OFFSET_BETWEEN_COLUMNS = 0.02f
        @JvmField
        val RELATIVE_OFFSET_BETWEEN_ROWS = 0.05f
        const val NUMBER_OF_ROWS = 3
        // Select the size of the dummy row. It does not matter which width or height as long as height and width are
        // fixed.
        const val DUMMY_ROW_HEIGHT = 1000f
    }
}
