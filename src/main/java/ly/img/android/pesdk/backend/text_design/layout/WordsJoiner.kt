package ly.img.android.pesdk.backend.text_design.layout

import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Joins the words of a line with single spaces.
 */
internal object WordsJoiner : (Words) -> String {
  /**
   * Words are joined in list order with exactly one space between them and none at the ends; an
   * empty list gives an empty string.
   */
  override fun invoke(words: Words): String = words.joinToString(" ")
}
