/*
 * Splits a string on spaces, then checks the word list, the letter count and the ways the words
 * are joined into lines or one string.
 */
package ly.img.android.pesdk.backend.text_design.type

import org.junit.Assert.assertEquals
import org.junit.Test

class WordsTest {

    @Test
    fun splitsOnSpacesAndJoinsIntoLines() {
        val words = Words().apply { splitIntoWords("one  two three four five six seven ") }
        // Double and trailing spaces produce no empty words.
        assertEquals(listOf("one", "two", "three", "four", "five", "six", "seven"), words)
        // 3+3+5+4+4+3+5 = 27 letters; spaces are not counted.
        assertEquals(27, words.countNumberOfCharacters())
        assertEquals(listOf("one two three", "four five", "six seven"), words.joined(3))
        // Asking for 9 lines from 7 words pads the list with two empty strings.
        assertEquals(listOf("one", "two", "three", "four", "five", "six", "seven", "", ""), words.joined(9))
        assertEquals("one-two-three-four-five-six-seven", words.joined("-"))
    }
}
