/*
 * Lays out text upper-cased, except rows in wolesbro which are lowered again, as a stack of rows
 * framed by one random image row above and one below, with at most one text row flanked by side
 * decorations. generateLayoutData clears the one-decoration flag and modifiedLines stores the line
 * count. randomLayoutRow reads both while building each text row, and layoutRows wraps the rows
 * the superclass returns with the two framing rows. Each row's font is picked by row index from a
 * list narrowed by the row's character count, and every random choice comes from generators added
 * to seedPool.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Size
import kotlin.jvm.JvmField
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignSunshine : TextDesign {

    /**
     * Number of lines from the latest modifiedLines call; randomLayoutRow uses it to recognise the
     * last row's index.
     */
    private var lineCount = 0

    /**
     * Subclasses may override these: with decorationsVisible false, layoutRows adds no framing
     * image rows, and with decorativeRowsInTheMiddleOnly true, the first and last text rows never
     * get side decorations.
     */
    protected open val decorationsVisible: Boolean = true
    protected open val decorativeRowsInTheMiddleOnly = false

    // Rows with only a few characters leave out the fonts listed as invalid for their length.
    override fun fontForRow(index: Int, words: Words): FontAsset {
        val count = words.countNumberOfCharacters()
        // Counts from 0 to 3 take the else branch and drop two fonts; exactly 4 drops only
        // montserrat_light; 5 or more, or a negative count, keeps the whole list.
        val fonts = if (0 > count || 3 < count) {
            if (count == 4)
                fonts.filter { !INVALID_FONTS_IF_LESS_THEN_5_CHARS.contains(it.id) }
            else
                fonts.asList()
        } else {
            fonts.filter { !INVALID_FONTS_IF_LESS_THEN_4_CHARS.contains(it.id) }
        }
        // Cycles through the narrowed list by row index: with the default fonts and a 4-character
        // row, the list is permanent_marker, wolesbro, wolesbro, so index 5 gives 5 % 3 = 2, which
        // is wolesbro.
        return fonts[index % fonts.size]
    }

    override fun modifiedText(inputText: String) = super.modifiedText(inputText).toUpperCase()

    /**
     * Lines pass through unchanged; only their count is kept.
     */
    override fun modifiedLines(inputLines: ArrayList<Words>) = inputLines.also {
        lineCount = it.size
    }

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // Cleared on each call so that every layout gets at most one decorated text row; otherwise
        // the flag left by an earlier layout would keep all rows plain.
        decorativeRowCreated = false
        return super.generateLayoutData(text, width)
    }

    override fun randomLayoutRow(words: Words,
                                 index: Int,
                                 width: Float,
                                 attributes: TextDesignAttributes): TextDesignRow {
        // Case follows the row's chosen font: permanent_marker rows stay upper-case, and wolesbro
        // rows are lowered.
        val modifiedWords = when (attributes.font.id) {
            "imgly_font_permanent_marker" -> words.copyInUpperCase()
            "imgly_font_wolesbro" -> words.copyInLowerCase()
            else -> words
        }

        // With 3 lines only index 1 may be decorated; with a single line, index 0 is both first
        // and last, so it never is.
        val noDecorations = decorativeRowsInTheMiddleOnly && (index == 0 || index == lineCount - 1)

        // The boolean is drawn first, so one value is consumed for every row, even when the flag
        // or noDecorations already forces a plain row; a true draw also gives a plain row.
        return if (pseudoRandomUseImageRow.get() || decorativeRowCreated || noDecorations) {
            TextDesignRowSingle(modifiedWords, width, attributes)
        } else {
            decorativeRowCreated = true

            // The getter draws a new left and right pair on each read.
            val (leftDeco, rightDeco) = randomDecoratorImages
            TextDesignRowImage(modifiedWords, width, attributes, leftDeco, rightDeco)
        }
    }

    private var decorativeRowCreated = false

    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // Rows are inserted into this list in place, so the superclass result must be a mutable
        // list.
        val layoutElements = super.layoutRows(lines, width) as MutableList<TextDesignRow>

        if (!decorationsVisible) {
            return layoutElements
        }
        // Top and bottom are drawn separately, top first, so both may show the same image.
        val firstRowType = pseudoRandomRowType.get()
        val lastRowType = pseudoRandomRowType.get()

        // Height scales with width: at width 320 and the default 1/16 ratio, each framing row is
        // 20 high.
        val firstRow = TextDesignRowSingleImage(
                width,
                relativeFormHeight * width,
                firstRowType
        ).apply {
            layout()
        }
        val lastRow = TextDesignRowSingleImage(
                width,
                relativeFormHeight * width,
                lastRowType
        ).apply {
            layout()
        }

        // Index 0 puts one image row above every text row, and += appends the other after them.
        layoutElements.add(0, firstRow)
        layoutElements += lastRow

        return layoutElements
    }

    /**
     * Always two images, left then right; the range 0..1 drawn below means the default generator
     * never reaches the else branch.
     */
    @get:Size(2)
    protected open val randomDecoratorImages: Array<ImageSource>

        get() = when (pseudoRandomLineDecorativeType.get()) {
            0 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04)
            )
            1 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08)
            )
            else -> throw RuntimeException("RandomOutOfRange")
        }

    companion object {
        @JvmField
        val ID = "imgly_text_design_sunshine"

        /**
         * wolesbro is listed twice, so index cycling picks it for two of every four rows, at
         * indices 1 and 2.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light"
        )
        private val INVALID_FONTS_IF_LESS_THEN_5_CHARS = listOf("imgly_font_montserrat_light")
        private val INVALID_FONTS_IF_LESS_THEN_4_CHARS = listOf("imgly_font_montserrat_light", "imgly_font_wolesbro")

        /**
         * Candidate images for the top and bottom framing rows.
         */
        internal val DECORATIVES = listOf(TextDesignRowSingleImage.decorative1,
                TextDesignRowSingleImage.decorative2,
                TextDesignRowSingleImage.decorative3,
                TextDesignRowSingleImage.decorative4
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
            override fun createFromParcel(source: Parcel) = TextDesignSunshine(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignSunshine>(size)
        }

        /**
         * Framing row height as a fraction of layout width.
         */
        private const val RELATIVE_FORM_HEIGHT = 1 / 16.0f
    }

    init {
        // Init blocks run in every constructor here, the parcel one included, so restored designs
        // also get this spacing and zero insets.
        relativeLineSpacing = 1 / 30f
    }

    init {
        relativeInsets.apply {
            setTop(0f)
            setLeft(0f)
            setBottom(0f)
            setRight(0f)
        }
    }

    protected var relativeFormHeight = RELATIVE_FORM_HEIGHT

    /**
     * Their draws decide plain versus decorated text rows, the framing images and the side
     * decoration pairs.
     */
    val pseudoRandomUseImageRow = PseudoBoolRandom().alsoAddTo(seedPool)
    private val pseudoRandomRowType = PseudoListRandom<ImageSource> { DECORATIVES }.alsoAddTo(seedPool)
    private val pseudoRandomLineDecorativeType =
            PseudoRangeRandom { 0..1 }.alsoAddTo(seedPool)


    /**
     * The default design uses ID and the default font list; the parcel constructor backs CREATOR.
     */
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)


}
