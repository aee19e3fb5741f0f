package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The transformation of the image: its flip and its crop, which is the whole image.
 */
class TransformSettings : ImglySettings() {

    /**
     * Every set dispatches HORIZONTAL_FLIP, even when the value is unchanged.
     */
    var isHorizontalFlipped by value(false, Event.HORIZONTAL_FLIP)

    /**
     * The crop, mapped through [transformation].
     */
    fun obtainFitRect(transformation: Transformation): MultiRect = MultiRect.obtain().also {
        // The crop is the whole image, so this is the mapped image rect. The caller owns the
        // pooled rect and recycles it.
        it.set(getSettingsModel(EditorShowState::class.java).imageRect)
        transformation.mapRect(it)
    }

    object Event {
        const val HORIZONTAL_FLIP = "TransformSettings.HORIZONTAL_FLIP"
    }
}
