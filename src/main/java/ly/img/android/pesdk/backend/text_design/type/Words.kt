/*
 * Holds words as a list of strings, filled by splitting text on spaces or by an index-based init
 * function. It rebuilds text either as one string with a chosen separator or as a given number of
 * lines. Lower- and upper-case copies are built through the sized init constructor.
 */
package ly.img.android.pesdk.backend.text_design.type

import android.support.annotation.IntRange

import ly.img.android.pesdk.kotlin_extension.butMax

class Words: ArrayList<String> {

    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: Collection<String>) : super(c)

    constructor(size: Int, init: (index: Int) -> String) : super(size) {
        for (i in 0 until size) {
            this.add(init(i))
        }
    }

    fun splitIntoWords(text: String) {
        // Splitting on single spaces yields empty strings for repeated, leading or trailing
        // spaces, so the filter drops them: "a  b" adds ["a", "b"]. The words are appended to any
        // already held.
        addAll(text.split(" ").filter { it != " " && it != "" })
    }

    fun countNumberOfCharacters() = this.fold(0, { sum, w -> sum + w.length })

    /**
     * An empty list gives ""; the separator only goes between words.
     */
    fun joined(separator: String): String = this.foldIndexed("", { index, sum, w ->
        if (index == 0) w else  sum + separator + w
    })

    // Spreads the words over the given number of lines; the first lines take one extra word each while the remainder lasts.
    fun joined(@IntRange(from = 1) numberOfLines: Int = 1): List<String> {
        val result = ArrayList<String>(numberOfLines)

        val numberOfWords = size
        val wordsPerLine = numberOfWords / numberOfLines
        // For 5 words on 2 lines, wordsPerLine is 2 and extraWords is 1, so the lines hold 3 and 2
        // words. With fewer words than lines, the later lines come out as empty strings.
        val extraWords = numberOfWords % numberOfLines

        var lineStartPos = 0
        for (i in 0 until numberOfLines) {
            val wordsThisLine = if (i < extraWords) {
                wordsPerLine + 1
            } else {
                wordsPerLine
            }

            val lineEndPos = (lineStartPos + wordsThisLine).butMax(numberOfWords)

            var line = ""

            for (j in lineStartPos until lineEndPos) {
                line += if (j == lineStartPos) get(j) else " " + get(j)
            }
            lineStartPos = lineEndPos

            result.add(line)
        }
        return result
    }

    fun copyInLowerCase() = Words(size) { this[it].toLowerCase() }
    fun copyInUpperCase() = Words(size) { this[it].toUpperCase() }
}
