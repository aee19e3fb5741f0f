package ly.img.android.pesdk.backend.text_design.model

/**
 * Size maths of the text design rows.
 */
object TextDesignUtils {

    /**
     * Scales two boxes to one common height so that, side by side, they fill the width [size].
     * A box without height takes no width.
     *
     * @return the new sizes `[w1, h1, w2, h2]`
     */
    fun fitTwoInWidth(size: Float, w1: Float, h1: Float, w2: Float, h2: Float): FloatArray {
        // Sizes 100, 20x10 and 30x30 give aspects 2 and 1, so the height is 100 / 3 ≈ 33.3 and the
        // widths are 66.7 and 33.3. If neither box has height, the divisor is 0.
        val height = size / (aspect(w1, h1) + aspect(w2, h2))
        return floatArrayOf(aspect(w1, h1) * height, height, aspect(w2, h2) * height, height)
    }

    /**
     * Scales two boxes to one common width so that, stacked, they fill the height [size].
     * A box without width takes no height.
     *
     * @return the new sizes `[w1, h1, w2, h2]`
     */
    fun fitTwoInHeight(size: Float, w1: Float, h1: Float, w2: Float, h2: Float): FloatArray {
        // The mirror of fitTwoInWidth. Sizes 100, 10x20 and 30x30 give a width of 33.3 and heights
        // of 66.7 and 33.3.
        val width = size / (aspect(h1, w1) + aspect(h2, w2))
        return floatArrayOf(width, aspect(h1, w1) * width, width, aspect(h2, w2) * width)
    }

    /**
     * A zero divisor gives 0 rather than infinity or NaN, so such a box adds nothing to the sum.
     */
    private fun aspect(a: Float, b: Float) = if (b == 0f) 0f else a / b
}
