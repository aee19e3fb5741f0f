package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.math.MathUtils

import java.lang.ref.WeakReference

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/**
 * Use for add text sticker.
 */
class TextDesignLayerSettings : SpriteLayerSettings {

    /**
     * Rotation of text sticker.
     */
    private var stickerRotationValue by ImglySettings.value(0F)

    /**
     * Position within 0.0 - 1.0. 0.5 means center.
     */
    private var normalizedX by ImglySettings.value(0.5)

    /**
     * Position within 0.0 - 1.0. 0.5 means center.
     */
    private var normalizedY by ImglySettings.value(0.5)

    /**
     * Scaling of the image to the the image. 1.0 means smallest value of width and height will match.
     */
    private var stickerSizeValue by ImglySettings.value(0.75)

    /**
     * This value represented the relative padding to stickerSizeValue.
     *
     *
     * In Editor this value will be transform to pixel size
     */
    var padding by ImglySettings.value(0.1, Event.PADDING)

    /**
     * Is Mirrored horizontal or not
     */
    private var horizontalMirrored by ImglySettings.value(false)

    /**
     * Is raster image black or white inverted
     */
    var isInverted: Boolean
        get() = isTextDesignInverted
        set(value) {
            // The stored flag is written before INVERT is dispatched, so listeners read the new
            // value.
            isTextDesignInverted = value
            dispatchEvent(Event.INVERT)
        }
    private var isTextDesignInverted by ImglySettings.value(false)

    /**
     * Config of sticker
     */
    private var stickerConfigValue by ImglySettings.value(null, TextDesign::class.java, RevertStrategy.CLONE_REVERT)

    /**
     * Impl value for stored colorMatrix.
     *
     *
     * DON'T CHANGE
     */
    private val colorMatrixValue by ImglySettings.value(
            initial = ColorMatrix(),
            clazz = null,
            revertStrategy = RevertStrategy.PRIMITIVE
    )

    /**
     * Tint color for vector sticker
     */
    private var tintColorValue by ImglySettings.value(Color.TRANSPARENT, Event.COLOR_FILTER)

    /**
     * Fill color for vector sticker
     */
    private var inkColorValue by ImglySettings.value(Color.TRANSPARENT, Event.COLOR_FILTER)

    /**
     * Text of the text design
     */
    var text: String by ImglySettings.value("", Event.TEXT)

    /**
     * long value for text design seed for layout
     */
    var seed: Long by ImglySettings.value(System.nanoTime())
        private set

    /**
     * Color of the text design
     */
    var color by ImglySettings.value<Int>(0xFFFFFFFF.toInt(), Event.COLOR)

    fun setSeed(seed: Long?) {
        // A null seed throws a NullPointerException here, before any event is dispatched.
        this.seed = seed!!
        dispatchEvent(Event.SEED)
    }

    /**
     * Indicates if sticker has a position set by [setPosition]
     */
    private var hasInitialPosition by ImglySettings.value(false)
    private var preConcatColorMatrix: ColorMatrix? = null
    private var postConcatColorMatrix: ColorMatrix? = null
    var serializeAspect: Double = -1.0
    private val layerWeakReference = WeakReference<LayerI>(null)

    /**
     * The padding is stored relative to the sticker size. For example, a size of 0.75 and a
     * padding of 0.1 give 0.075 of the image's smaller side. The setter divides by the raw size,
     * so a size of 0 yields Infinity or NaN.
     */
    var paddingRelativeToImageSmallerSide: Double
        get() = padding * stickerSizeValue
        set(value) {
            padding = value / stickerSizeValue
        }

    val relativeWidth: Double
        get() {
            // A negative serializeAspect means no aspect is known, and the full size is used as
            // the width.
            if (serializeAspect < 0) {
                return stickerSizeValue
            }

            // Only aspects below 1 shrink the width. For example, a size of 0.75 and an aspect of
            // 0.5 give 0.375, while an aspect of 2 leaves 0.75.
            return if (serializeAspect < 1) {
                stickerSizeValue * serializeAspect
            } else stickerSizeValue
        }

    override val scaleDownFactor: Float
        get() = 1f

    override val isHorizontalFlipped: Boolean
        get() = horizontalMirrored

    override val tintColor: Int
        get() = tintColorValue

    override val inkColor: Int
        get() = inkColorValue

    /**
     * Always reported as non-default, so this layer is never treated as unchanged.
     */
    override fun hasNonDefaults(): Boolean {
        return true
    }

    override fun layerCanvasMode(): Int? = 12

    val destination: MultiRect
        // Returns a freshly obtained, unfilled rect on every access.
        get() = MultiRect.obtain()


    /**
     * Constructor to copy a text Sticker object.
     *
     * @param parcel source of parcelable
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // The combined matrix is not taken from the parcel directly; it is rebuilt from the
        // restored tint and ink values. This also clears any pre-concat or post-concat matrices,
        // which are never set at this point.
        updateColorMatrix()
    }

    /**
     * Constructor for text Sticker full parameter.
     *
     */
    constructor(stickerConfig: TextDesign) : super() {
        stickerConfigValue = stickerConfig
    }

    /**
     * Unlike setSeed, this dispatches no SEED event.
     */
    fun newSeed() {
        seed = System.nanoTime()
    }

    /**
     * Returns true if sticker has position
     *
     * @see .setPosition
     */
    fun hasInitialPosition(): Boolean {
        return hasInitialPosition
    }

    override fun setStickerInk(color: Int) {
        inkColorValue = color
        updateColorMatrix()
    }

    override fun setStickerTint(color: Int) {
        tintColorValue = color
        updateColorMatrix()
    }

    override val stickerX: Double
        get() = normalizedX

    override val stickerY: Double
        get() = normalizedY

    /**
     * The clamp applies only when reading. The raw value stored by the setter or by setPosition
     * may still lie outside MIN_STICKER_SCALING..MAX_STICKER_SCALING.
     */
    var stickerSize: Double
        get() = MathUtils.clamp(stickerSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)
        set(value) {
            stickerSizeValue = value
            dispatchEvent(Event.POSITION)
            dispatchEvent(Event.PLACEMENT_INVALID)
        }

    /**
     * Sets a specific position for the sticker. If the position will be set the default position
     * will not be used. After set the position in this way the sticker will have this position
     * even after a new zoom. If you call a new setPosition the currently set position will be
     * overwritten.
     *
     * @param stickerX        Sticker X Position relative inside the image view. 0.5 means in the
     * center. 0.0 means at the left edge.
     * 1.0 means at the right edge.
     * @param stickerY        Sticker Y Position relative inside the image view. 0.5 means in the
     * center. 0.0 means at the top edge.
     * 1.0 means at the bottom edge.
     * @param stickerAngle    Sticker rotation.
     * @param stickerSize     Sticker scale. 1.0 means fit to the smallest value of width and height
     * of the image.
     * @return this for chaining
     */
    override fun setPosition(stickerX: Double, stickerY: Double, stickerAngle: Float, stickerSize: Double): TextDesignLayerSettings {
        // Marks the position as explicit, so hasInitialPosition reports true from now on.
        this.normalizedX = stickerX
        this.normalizedY = stickerY
        this.stickerSizeValue = stickerSize
        this.stickerRotationValue = stickerAngle
        hasInitialPosition = true
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * Config of text design sticker
     */
    var stickerConfig: TextDesign
        get() = stickerConfigValue!!
        set(value) {
            stickerConfigValue = value
            dispatchEvent(Event.CONFIG)
        }

    override val layerToolId: String
        get() = "imgly_tool_text_design_options"

    override val stickerRotation: Float
        get() = stickerRotationValue

    /**
     * Sets the sticker rotation.
     *
     * @param stickerRotation Sticker rotation.
     * @return this for chaining
     */
    override fun setStickerRotation(stickerRotation: Float): TextDesignLayerSettings {
        stickerRotationValue = stickerRotation
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * color matrix for transform vector graphic color or raster image in grayscale
     */
    override val colorMatrix: ColorMatrix
        get() = colorMatrixValue

    @Deprecated("")
    override fun setColorMatrix(filter: ColorMatrix): TextDesignLayerSettings {
        setPreConcatColorMatrix(filter)
        return this
    }

    /**
     * Stores the matrix only. It takes effect on the next updateColorMatrix call, for example
     * after a tint or ink change, or a revert.
     */
    fun setPreConcatColorMatrix(preConcatColorMatrix: ColorMatrix?) {
        this.preConcatColorMatrix = preConcatColorMatrix
    }

    fun setPostConcatColorMatrix(postConcatColorMatrix: ColorMatrix?) {
        this.postConcatColorMatrix = postConcatColorMatrix
    }

    override fun createLayer(): LayerI {
        return TextDesignGlLayer(settingsHandler!!, this)
    }

    override val isSingleton: Boolean
        get() = false

    override val isAllowedWithLicensed: Boolean
        get() = hasFeature(Feature.TEXT_DESIGN)

    protected fun updateColorMatrix() {

        // Cleared before every rebuild, so tint, ink and the extra matrices never pile up across
        // calls to updateColorMatrix.
        colorMatrixValue.reset()

        // Tint takes precedence: when both tint and ink are set, only the tint branch runs and the
        // ink color is ignored.
        if (tintColor != Color.TRANSPARENT) {
            val r = Color.red(tintColor).toFloat()
            val g = Color.green(tintColor).toFloat()
            val b = Color.blue(tintColor).toFloat()

            val a = Color.alpha(tintColor) / 255f

            //Transform the matrix into luminance
            val tintColorMatrix = ColorMatrix()
            // The saturation of 0 removes color first. Because tintFactor then replaces RGB with
            // constants, only the alpha of the source shape survives.
            tintColorMatrix.setSaturation(0f)

            // The color columns are zero, so every pixel's RGB becomes the constant tint channels
            // (0..255 offsets), and alpha is scaled by the tint alpha. For example, tint
            // 0x80FF0000 gives RGB (255, 0, 0) and source alpha times about 0.5.
            val tintFactor: ColorMatrix = ColorMatrix(floatArrayOf(
                    0.0f, 0.0f, 0.0f, 0.0f, r,
                    0.0f, 0.0f, 0.0f, 0.0f, g,
                    0.0f, 0.0f, 0.0f, 0.0f, b,
                    0.0f, 0.0f, 0.0f, a, 0.0f)
            )

            tintColorMatrix.postConcat(tintFactor)
            colorMatrixValue.postConcat(tintColorMatrix)
        } else if (inkColor != Color.TRANSPARENT) {

            val inkColorMatrix = ColorMatrix()
            // The desaturation is applied directly to colorMatrixValue. inkColorMatrix stays the
            // identity, so concatenating it changes nothing.
            colorMatrixValue.setSaturation(0f)

            // Each gray channel is multiplied by the ink channel in the 0..1 range. For example,
            // ink 0xFF00FF00 keeps only green, so a white pixel becomes pure green.
            val inkFactor: ColorMatrix = ColorMatrix(floatArrayOf(
                    Color.red(inkColor) / 255f, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, Color.green(inkColor) / 255f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, Color.blue(inkColor) / 255f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, Color.alpha(inkColor) / 255f, 0.0f)
            )

            colorMatrixValue.postConcat(inkColorMatrix)
            colorMatrixValue.postConcat(inkFactor)
        }

        // Despite its name, the pre-concat matrix is post-concatenated, right after the tint or
        // ink step and before the post-concat matrix. Swapping these two calls changes the result.
        preConcatColorMatrix?.let {
            colorMatrixValue.postConcat(it)
        }
        postConcatColorMatrix?.let {
            colorMatrixValue.postConcat(it)
        }

        dispatchEvent(Event.COLOR_FILTER)
    }

    override fun flipVertical(): TextDesignLayerSettings {
        // A vertical flip is expressed as a 180 degree rotation plus a horizontal mirror. For
        // example, a rotation of 270 becomes 90, and the mirror flag toggles.
        stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !isHorizontalFlipped
        dispatchEvent(Event.FLIP_VERTICAL)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    override fun flipHorizontal(): TextDesignLayerSettings {
        horizontalMirrored = !isHorizontalFlipped
        dispatchEvent(Event.FLIP_HORIZONTAL)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    override fun revertState() {
        super.revertState()
        // After a revert, the tint and ink values may differ, so the derived matrix is rebuilt to
        // match them.
        updateColorMatrix()
    }

    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        updateColorMatrix()
    }

    /**
     * True only while serializeAspect is still negative, the default being -1.
     */
    fun hasStickerConstraintWidth(): Boolean {
        return serializeAspect < 0
    }

    @ImglyEvents
    object Event {

        private const val CLASS = "TextDesignLayerSettings"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
        const val CONFIG = "$CLASS.CONFIG"
        const val TEXT = "$CLASS.TEXT"
        const val SEED = "$CLASS.SEED"
        const val COLOR = "$CLASS.COLOR"
        const val INVERT = "$CLASS.INVERT"
        const val PADDING = "$CLASS.PADDING"
        const val POSITION = "$CLASS.POSITION"
        const val EDIT_MODE = "$CLASS.EDIT_MODE"
        const val COLOR_FILTER = "$CLASS.COLOR_FILTER"
        const val FLIP_VERTICAL = "$CLASS.FLIP_VERTICAL"
        const val FLIP_HORIZONTAL = "$CLASS.FLIP_HORIZONTAL"
        const val PLACEMENT_INVALID = "$CLASS.PLACEMENT_INVALID"
    }

    companion object {

        /**
         * These fields are mutable and shared by all instances. Changing them affects the clamp in
         * every stickerSize getter.
         */
        @JvmField
        var MIN_STICKER_SCALING = 0.05

        @JvmField
        var MAX_STICKER_SCALING = 2.5

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignLayerSettings> = object : Parcelable.Creator<TextDesignLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextDesignLayerSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<TextDesignLayerSettings>(size)
        }
    }

}
