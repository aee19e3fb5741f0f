package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcel
import android.os.Parcelable
import org.robolectric.RuntimeEnvironment
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer

const val SAMPLE_TEXT = "Every seed lays these words out in its own way"

/**
 * Each call builds a new handler bound to the test application.
 */
fun stateHandler() = StateHandler(RuntimeEnvironment.getApplication())

/**
 * Lays the design out as TextDesignRenderer.createLayout does.
 */
fun TextDesign.laidOut(text: String, seed: Long): TextDesignLayoutData {
    // The handler is bound before the seed and layout, as the renderer does.
    bindStateHandler(stateHandler())
    setSeed(seed)
    return generateLayoutData(text, TextDesignRenderer.REFERENCE_WIDTH)
}

/**
 * Draws the design [width] px wide in [color] onto a clear bitmap (cut-outs need one), as
 * TextDesignRenderer draws it for the layer.
 */
fun TextDesign.rendered(text: String, seed: Long, width: Int, color: Int, inverted: Boolean = false): Bitmap {
    val renderer = TextDesignRenderer(stateHandler())
    renderer.createLayout(this, text, seed)
    // Height is width over aspect, rounded: 400 wide at aspect 2.5 gives 160 high.
    val bitmap = Bitmap.createBitmap(width, Math.round(width / renderer.calculateAspect()), Bitmap.Config.ARGB_8888)
    renderer.drawToCanvas(Canvas(bitmap), width.toFloat(), color, inverted)
    return bitmap
}

/**
 * Row-major: the pixel (x, y) is at index y * width + x.
 */
fun Bitmap.pixels() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

/**
 * What a layout consists of: each row's kind, words, font, alignment, size and masking, and the
 * background.
 */
fun TextDesignLayoutData.signature() = rows.map {
    // isMasked is null for rows that are not masked rows, so such rows still compare equal.
    listOf(it.javaClass.simpleName, it.words, it.attributes.font.id, it.attributes.alignment, it.size, (it as? TextDesignRowMasked)?.isMasked)
} + listOf(background)

fun <T : Parcelable> parcelled(value: T): T {
    val parcel = Parcel.obtain()
    parcel.writeParcelable(value, 0)
    // The parcel must be rewound before reading what was just written.
    parcel.setDataPosition(0)
    // The value's own class loader lets the read find its class.
    @Suppress("DEPRECATION")
    return parcel.readParcelable<T>(value.javaClass.classLoader)!!.also { parcel.recycle() }
}
