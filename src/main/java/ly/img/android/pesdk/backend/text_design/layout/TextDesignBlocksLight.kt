/*
 * Groups the input lines into rows of the light block design, front to back. A run of three lines,
 * each at most MAX_BLOCK_LINE_CHARACTERS long, becomes one triple row with the default
 * orientation; any other line goes alone to the inherited randomLayoutRow, which may make it a
 * banderole row or a random triple.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A lighter [TextDesignBlocks]: three short lines in a row are gathered into one three-line block,
 * so a layout may have fewer rows than lines.
 */
open class TextDesignBlocksLight : TextDesignBlocks {

  constructor() : super(ID, DEFAULT_FONT_IDENTIFIERS, DEFAULT_BANDEROLES)

  /**
   * The banderoles come from the parcel, not from DEFAULT_BANDEROLES.
   */
  constructor(parcel: Parcel) : super(parcel)

  override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
    val rows = ArrayList<TextDesignRow>()
    var lineIndex = 0
    while (lineIndex < lines.size) {
      val group = lines.subList(lineIndex, minOf(lineIndex + BLOCK_LINES, lines.size))
      // With lines of 4, 9 and 10 characters the group is a block; with 4, 9 and 11 only the first
      // line is laid out, and the window moves on by one. Fewer than three remaining lines never
      // form a block.
      val isBlock = group.size == BLOCK_LINES && group.all { it.countNumberOfCharacters() <= MAX_BLOCK_LINE_CHARACTERS }
      val words = if (isBlock) Words(group.flatten()) else group.first()
      // The font index counts rows, not lines, so a block uses one index for all three of its
      // lines.
      val attributes = TextDesignAttributes(fontForRow(rows.size, words))
      val row = if (isBlock) {
        TextDesignRowTriple(words, width, attributes)
      } else {
        randomLayoutRow(words, rows.size, width, attributes)
      }
      rows += row.also { it.layout() }
      lineIndex += if (isBlock) BLOCK_LINES else 1
    }
    return rows
  }

  companion object {
    @JvmField
    val ID = "imgly_text_design_blocks_light"

    private val DEFAULT_FONT_IDENTIFIERS = listOf(
        "imgly_font_montserrat_light", "imgly_font_panton_light_caps"
    )

    private val DEFAULT_BANDEROLES = listOf(TextDesignBanderole.small)

    private const val BLOCK_LINES = TextDesignRowTriple.NUMBER_OF_ROWS
    private const val MAX_BLOCK_LINE_CHARACTERS = 10

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBlocksLight> = object : Parcelable.Creator<TextDesignBlocksLight> {
      override fun createFromParcel(source: Parcel) = TextDesignBlocksLight(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksLight>(size)
    }
  }
}
