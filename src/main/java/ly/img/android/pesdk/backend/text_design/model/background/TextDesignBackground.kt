package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue

/**
 * Draws the background of a text design around its text area.
 */
interface TextDesignBackground {
    /**
     * @param size the size of the whole design on the canvas
     * @param relativeInsets the insets of the text area, relative to the width
     * @param color the colour to tint the background with
     * @param pseudoRandom the seeded source of every random choice
     */
    fun render(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, color: Int, pseudoRandom: PseudoRandom)
}
