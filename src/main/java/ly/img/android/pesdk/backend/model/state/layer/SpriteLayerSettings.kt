package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.ColorMatrix
import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of a layer that shows a sprite, such as a sticker or a text design, placed on the image
 * and edited by touch.
 */
abstract class SpriteLayerSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Whether the user is editing this layer; set by the editor, dispatches `EDIT_MODE`.
     */
    var isInEditMode = false
        set(value) {
            // Stored before the event, so listeners read the new value. The event is sent even
            // when the value is unchanged.
            field = value
            // Named by the runtime class, e.g. TextDesignLayerSettings.EDIT_MODE, so each subclass
            // has its own event.
            dispatchEvent("${javaClass.simpleName}.EDIT_MODE")
        }

    abstract val scaleDownFactor: Float
    abstract val isHorizontalFlipped: Boolean
    abstract val tintColor: Int
    abstract val inkColor: Int
    abstract val stickerX: Double
    abstract val stickerY: Double
    abstract val stickerRotation: Float
    abstract val colorMatrix: ColorMatrix
    abstract val layerToolId: String
    abstract val isSingleton: Boolean
    /**
     * The example checks this before createLayer and adds no layer when it is false.
     */
    abstract val isAllowedWithLicensed: Boolean

    abstract fun hasNonDefaults(): Boolean
    abstract fun layerCanvasMode(): Int?
    abstract fun setStickerInk(color: Int)
    abstract fun setStickerTint(color: Int)
    abstract fun setPosition(stickerX: Double, stickerY: Double, stickerAngle: Float, stickerSize: Double): SpriteLayerSettings
    abstract fun setStickerRotation(stickerRotation: Float): SpriteLayerSettings
    abstract fun setColorMatrix(filter: ColorMatrix): SpriteLayerSettings
    abstract fun flipVertical(): SpriteLayerSettings
    abstract fun flipHorizontal(): SpriteLayerSettings
    abstract fun createLayer(): LayerI
}
