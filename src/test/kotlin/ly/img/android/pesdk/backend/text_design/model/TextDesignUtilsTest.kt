package ly.img.android.pesdk.backend.text_design.model

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class TextDesignUtilsTest {

    /**
     * Arguments are the space to fill, then width and height of each box; results are width and
     * height of the first box, then of the second.
     */
    @Test
    fun twoBoxesFillTheWidthAtOneHeight_orTheHeightAtOneWidth() {
        // 2:1 and 1:1 side by side in 300 wide: height 100, widths 200 and 100.
        assertArrayEquals(floatArrayOf(200f, 100f, 100f, 100f), TextDesignUtils.fitTwoInWidth(300f, 4f, 2f, 5f, 5f), 1e-3f)
        // 1:2 and 1:1 stacked in 300 high: width 100, heights 200 and 100.
        assertArrayEquals(floatArrayOf(100f, 200f, 100f, 100f), TextDesignUtils.fitTwoInHeight(300f, 2f, 4f, 5f, 5f), 1e-3f)
        // A box without height takes no width.
        assertArrayEquals(floatArrayOf(0f, 50f, 300f, 50f), TextDesignUtils.fitTwoInWidth(300f, 0f, 0f, 6f, 1f), 1e-3f)
    }
}
