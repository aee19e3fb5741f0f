package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.os.Looper
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.stateHandler

/**
 * Does the editor's part for a text design layer: a 1000 x 800 image shown at half size on the
 * screen (or the part of it in [stage]), flipped if [imageFlipped], the settings and their layer,
 * set up for GL. The licence gate is asked first and says no; the layer is what the editor would
 * show behind it.
 */
class EditorHost(text: String = "Hello", stage: Rect = Rect(), imageFlipped: Boolean = false) {
    /**
     * The flip is set before the settings exist, so the design is added to an image that was
     * already flipped.
     */
    val stateHandler = stateHandler().apply { getStateModel(TransformSettings::class.java).isHorizontalFlipped = imageFlipped }
    val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java).apply {
        imageRect.set(0, 0, 1000, 800)
        // At half size, the 1000 x 800 image covers 500 x 400 on the screen.
        imageToScreenTransformation.setScale(0.5f, 0.5f)
        // The default empty Rect means no stage.
        this.stage.set(stage)
    }
    val settings = TextDesignLayerSettings(TextDesignEqualWidthFat()).also {
        it.settingsHandler = stateHandler
        it.text = text
        // This checks that the licence gate says no before the layer is built.
        assertFalse(it.isAllowedWithLicensed)
    }
    val layer = settings.createLayer() as TextDesignGlLayer

    init {
        layer.setImageRect(Rect(0, 0, 1000, 800))
        layer.onAttachedToUI(stateHandler)
        layer.glSetup()
        // This runs work posted to the main thread, so the layer has settled before any test reads
        // it.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
