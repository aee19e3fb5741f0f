/*
 * Turns input text into laid-out rows for a text design. generateLayoutData flattens line breaks
 * and tabs, splits the text into words and picks a line count, then hands out words to lines at
 * random. It merges lines shorter than three characters into a neighbour, then builds and lays out
 * one row per line, with a font for each row. All random sources are kept in seedPool, so one
 * setSeed call reseeds them together. bindStateHandler must run before layout, since fonts load
 * lazily through the asset config taken from the state handler.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.SeedRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * Abstract base class for text designs.
 */
abstract class TextDesign : AbstractAsset, Parcelable {


  /**
   * Relative line spacing of the text design.
   */
  protected var relativeLineSpacing: Float = 0f
    /** @suppress */
    protected set

  /**
   * Background of the text design.
   */
  protected open var background: TextDesignBackground? = null
  /** @suppress */
  protected set

  /**
   * Pool of all random sources, so they can be seeded together.
   */
  protected val seedPool = HashSet<SeedRandom>()

  /**
   * Random source for fonts.
   */
  val pseudoFontRandom: PseudoArrayRandom<FontAsset> = PseudoArrayRandom { fonts }.alsoAddTo(seedPool)
  /**
   * Draws the number of extra lines that calculatedNumberOfLines adds on top of the minimum.
   */
  private val pseudoLineNumberRandom: PseudoRandom = PseudoRandom().alsoAddTo(seedPool)
  /**
   * Picks which line gets each word beyond the first word on every line.
   */
  private val pseudoWordsPerLineRandom: PseudoRandom = PseudoRandom().alsoAddTo(seedPool)

  /**
   * Fonts identifiers of the text design which are loaded from fonts asset source.
   */
  protected var fontIdentifiers: List<String> = emptyList()


  /**
   * Reading this before bindStateHandler throws, so assetConfig and fonts, which depend on it,
   * fail until a handler is bound.
   */
  protected var stateHandler: StateHandler? = null
    get() = field ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")

  /**
   * Insets are fractions of the width, which generateLayoutData multiplies by the full width to
   * shrink the text width.
   */
  protected val relativeInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

  /**
   * Fonts of the text design loaded from fonts asset source.
   */
  protected open val fonts: Array<FontAsset> by lazy(fontsFactory())

  /**
   * Resolves each identifier in list order through the asset config's font source factory. If any
   * font is missing, it fails with an error naming the whole identifier list.
   */
  private fun fontsFactory() = {
    Array(fontIdentifiers.size) {
      assetConfig
          .getAssetFontSourceFactory()
          .create(fontIdentifiers[it])
          .findById(fontIdentifiers[it])
          ?: error("No Asset found with the identifiers: $fontIdentifiers")
    }
  }

  /**
   * The NONE mode adds no locking, so the first access is not synchronized across threads.
   */
  protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
    stateHandler!!.getStateModel(AssetConfig::class.java)
  }

  /** @suppress */
  constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
    this.fontIdentifiers = fontIdentifiers
  }

  /** @suppress */
  constructor(parcel: Parcel) : super(parcel) {
    // Reads the identifiers after the superclass data, in the same order writeToParcel writes
    // them.
    this.fontIdentifiers = parcel.createStringArrayList()!!
  }

  override fun getConfigType(): Class<out AbstractAsset> = TextDesign::class.java

  /**
   * Every registered source gets the same seed.
   */
  fun setSeed(seed: Long) = seedPool.forEach { it.seed = seed }

  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  /**
   * The default ignores the row index and words and draws a random entry from fonts.
   */
  protected open fun fontForRow(index: Int, words: Words): FontAsset {
    return pseudoFontRandom.get()
  }

  /**
   * Line breaks and tabs become spaces because line breaking is decided later by the layout.
   */
  protected open fun modifiedText(inputText: String): String {
    return inputText
        .replace('\n', ' ')
        .replace('\t', ' ')
  }

  /**
   * Example: 10 words gives a square root of about 3.16, which rounds up to 4 lines; 0 words gives
   * 0.
   */
  protected open fun minimumNumberOfLines(words: Words): Int {
    val sqrtOfWordSize = Math.sqrt(words.size.toDouble())
    val roundUpToNextHigherIntNumber = Math.ceil(sqrtOfWordSize)
    return roundUpToNextHigherIntNumber.toInt()
  }

  protected open fun maximumNumberOfLines(words: Words): Int = words.size

  /**
   * Example: with 10 words the minimum is 4, and 4 × 0.4 = 1.6 truncates to 1, so 0..1 extra lines
   * are drawn, giving 4 or 5 lines capped at 10. With fewer than 4 words the minimum is used
   * unchanged.
   */
  private fun calculatedNumberOfLines(words: Words): Int {
    val min = minimumNumberOfLines(words)
    return (
        when {
          words.size >= MIN_LINE_COUNT_OF_RANDOM -> min +
              pseudoLineNumberRandom.next(0..(min * RANDOM_ADDITIONAL_LINE_PERCENTAGE).butMin(1f).toInt())
          else -> min
        }
        ).butMax(maximumNumberOfLines(words))
  }

  /**
   * Every line starts with one word, and each remaining word raises a randomly chosen line's
   * count. For example, 3 lines and 7 words leave 4 extra increments.
   */
  private fun randomizedNumberOfWordsPerLine(numberOfLines: Int, numberOfWords: Int): IntArray {
    if (numberOfLines == 0 && numberOfWords > 0) {
      throw IllegalArgumentException("zero lines by more then zero words")
    }
    val lineWordCount = IntArray(numberOfLines) { 1 }
    // fill all other Words
    (numberOfLines until numberOfWords).forEach {
      lineWordCount[pseudoWordsPerLineRandom.next(numberOfLines)]++
    }
    return lineWordCount
  }

  /**
   * Cuts consecutive sublists using the counts in order, with the end index capped at words.size.
   */
  private fun textLines(words: Words, numberOfWordsPerLine: IntArray): ArrayList<Words> {
    val output = ArrayList<Words>()
    numberOfWordsPerLine.fold(0) { currentWordIndex, numberOfWords ->
      val sublist = words.subList(currentWordIndex, (currentWordIndex + numberOfWords).butMax(words.size))
      output.add(Words(sublist))
      currentWordIndex + numberOfWords
    }
    return output
  }

  private fun textLines(text: String): ArrayList<Words> {
    val words = Words().apply { splitIntoWords(text) }
    val numberOfLines = calculatedNumberOfLines(words)
    val numberOfWordsPerLine = randomizedNumberOfWordsPerLine(numberOfLines, words.size)

    return textLines(words, numberOfWordsPerLine)
  }

  /**
   * Repeatedly merges the first line under 3 characters into its shorter neighbour. A missing
   * neighbour counts as Int.MAX_VALUE, so edge lines merge inward, and ties go to the following
   * line. Example: lines of 2, 5 and 8 characters merge the first into the second, giving 7 and 8.
   * The loop stops when no short line remains or only one line is left.
   */
  protected open fun validTextLines(text: String): ArrayList<Words> {
    val output = textLines(text)

    do {
      var indexOfLineWithLessThan3Chars = output.indexOfFirst { it.countNumberOfCharacters() < 3 }
      if (indexOfLineWithLessThan3Chars > -1) {
        val lineBefore = output.getOrNull(indexOfLineWithLessThan3Chars - 1)
        val lineAfter = output.getOrNull(indexOfLineWithLessThan3Chars + 1)

        val charCountOfLineBefore = lineBefore?.countNumberOfCharacters() ?: Int.MAX_VALUE
        val charCountOfLineAfter = lineAfter?.countNumberOfCharacters() ?: Int.MAX_VALUE

        if (charCountOfLineBefore < charCountOfLineAfter) {
          lineBefore?.addAll(output.removeAt(indexOfLineWithLessThan3Chars))
        } else {
          lineAfter?.addAll(0, output.removeAt(indexOfLineWithLessThan3Chars))
        }
      }
    } while (indexOfLineWithLessThan3Chars > -1 && output.size > 1)

    return output
  }

  protected open fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
    return inputLines
  }

  /** @supress */
  open fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
    val modifiedText = modifiedText(text)
    val lines = modifiedLines(validTextLines(modifiedText))

    // Example: a width of 100 with left and right insets of 0.1 gives 80. Rows use this width,
    // while the layout data keeps the full width.
    val textWidth = width -
        width * relativeInsets.left -
        width * relativeInsets.right

    val rows = layoutRows(lines, textWidth)

    return TextDesignLayoutData(
        modifiedText,
        lines,
        relativeInsets,
        relativeLineSpacing,
        rows,
        background,
        width)
  }

  /**
   * Rows are built in index order, so font draws follow line order, and each row is laid out
   * before it is returned.
   */
  protected open fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
    return MutableList(lines.size) {
      val rangedRow = randomLayoutRow(lines[it], it, width, TextDesignAttributes(
          fontForRow(it, lines[it])
      ))
      rangedRow.layout()
      rangedRow
    }
  }

  protected open fun randomLayoutRow(
      words: Words,
      index: Int,
      width: Float,
      attributes: TextDesignAttributes): TextDesignRow = TextDesignRowSingle(words, width, attributes)

  /** @suppress */
  override fun writeToParcel(dest: Parcel?, flags: Int) {
    super.writeToParcel(dest, flags)
    // Written after the superclass data, matching the read order of the Parcel constructor.
    dest?.writeStringList(fontIdentifiers)
  }

  companion object {
    /**
     * The fraction of the minimum line count used as the upper bound for extra random lines.
     */
    const val RANDOM_ADDITIONAL_LINE_PERCENTAGE = 0.4f
    const val MIN_LINE_COUNT_OF_RANDOM = 4
  }
}
