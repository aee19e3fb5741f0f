/*
 * Renders a text design as an OpenGL textured quad over the image and turns touch gestures into
 * changes of its position, size, rotation and padding, which it writes back to
 * TextDesignLayerSettings. Rendering has two stages: loadBitmapCache picks a pixel budget, then
 * LoadPictureCacheTask lays out the text and draws it into glTexture, either on the calling thread
 * or through its ReplaceThreadRunnable. onDrawLayer then maps that texture through
 * obtainSpriteMatrix and the requested transformation. Volatile flags such as isCacheLoading,
 * needLayouting and isInitialTextureRendered are shared between the drawing side and the task, and
 * drawing waits until a texture exists. Pooled MultiRect, TransformedVector and Transformation
 * objects are returned with recycle, often chained through a RecyclerMark.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES10
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.JvmField
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgramTextDesignColorCut
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.ScaleBackgroundBoundingBoxUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.orthogonalDistanceTo

/**
 * This class renders a text design and handles its editing.
 *
 * - Controlling size, angle, position and padding by touch
 *
 * - Also shows the bounding box and the snapping guides
 */
@SuppressLint("ViewConstructor")
class TextDesignGlLayer(stateHandler: StateHandler, private val settings: TextDesignLayerSettings)
    : GlLayer(stateHandler), EventListenerInterface {

    /**
     * Id handed to LoadPictureCacheTask; the identity hash code ties it to this layer instance.
     */
    private val renderTaskID = "StickerRenderer" + System.identityHashCode(this)
    /**
     * Used to paint the ui
     */
    private val uiPaint = Paint()

    /**
     * Scale factor applied to the cache pixel size
     */
    private val memoryScaleDown = 1F

    /**
     * The width of the screen
     */
    private var screenWidth = 0

    /**
     * The height of the screen
     */
    private var screenHeight = 0

    /**
     * The pixel size of the current cache, -1 if there is none
     */
    private var cachePixelSize: Long = -1

    /**
     * Pixel budget that the next LoadPictureCacheTask renders with; loadBitmapCache sets it
     * together with cachePixelSize, and renderTexture reads it on whichever thread runs the task.
     */
    private var loadCachePixelSize: Long = -1

    /**
     * The max size in pixel of the cache
     */
    private val maxCachePixelSize = Long.MAX_VALUE

    /**
     * The rect of the image
     */
    private val imageRect = Rect()

    /**
     * The size of the rendered sprite texture (width, height)
     */
    private var spriteWidth = 0
    private var spriteHeight = 0

    /**
     * Display metrics of the resources; init copies the screen size in pixels from them.
     */
    private val dm = resources.displayMetrics

    /**
     * If the text layout has to be rebuilt
     */
    @Volatile
    private var needLayouting: Boolean = false

    /**
     * Set when a refresh is requested while the cache is loading
     */
    @Volatile
    internal var wantRefresh: Boolean = false

    /**
     * An Task is rendering the cache
     */
    @Volatile
    private var isCacheLoading: Boolean = false

    /**
     * When the last rendered picture is ready
     */
    @Volatile
    private var isInitialTextureRendered: Boolean = false

    /**
     * Set at the start of a gesture when a padding thumb or an edge element is touched; move
     * events then reapply fixedCenterPointX/Y so the text scales and rotates about its own center.
     */
    private var startMotionWithFixedCenterPoint: Boolean = false
    /**
     * True for a gesture that began on the padding thumb; its move events change only the padding,
     * never the position.
     */
    private var isPaddingAdjustmentMotion = false

    /**
     * The position at the start of the motion.
     */
    private var startPos = TransformedVector()
    /**
     * Working vector rebuilt on every move from startPos plus the gesture difference; its relative
     * values are what get written to settings.
     */
    private var formatPos = TransformedVector()
    /**
     * At the start of a padding gesture, holds the thumb's screen point and, as its destination
     * radius, the distance from the text center to the thumb.
     */
    private var startPadding = TransformedVector()

    /**
     * This task will render a new cache in a background thread
     */
    private val loadPictureCacheTask = LoadPictureCacheTask()

    /**
     * Helps to calculate the snapping points of the sticker
     */
    private val snappingHelper = SnappingHelper(
            SNAP_RANGE_IN_DP,
            SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT, SNAP_PADDING_BOTTOM,
            SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER,
            SORTED_ROTATION_SNAP_POINTS)

    /**
     * Used to obtain the crop fit rect
     */
    private val transformSettings = settings.getSettingsModel(TransformSettings::class.java)

    /**
     * The GL objects below are created in glSetup; being lateinit, they must not be used before it
     * runs.
     */
    private lateinit var glClearScissor: GlClearScissor
    private lateinit var glLayerRect: GlLayerRect
    /**
     * Quad for the colored background behind inverted text, shaped by the padded rect.
     */
    private lateinit var glInvertCutRect: GlLayerRect
    /**
     * Texture the task draws the text into; loadBitmapCache checks isInitialized before reading
     * its size.
     */
    internal lateinit var glTexture: GlCanvasTexture

    /**
     * Draws the text texture with the settings' color matrix and the outside line.
     */
    private lateinit var glProgramSticker: GlProgramStickerDraw

    /**
     * Fills the inverted background with the text color, cut out where the text lies.
     */
    private lateinit var glProgramInvertCut: GlProgramTextDesignColorCut

    /**
     * Bounding box with padding thumbs; updateUIElements syncs it from settings before each UI
     * draw and each hit test.
     */
    private val boundingBoxUIElement = ScaleBackgroundBoundingBoxUIElement(R.drawable.imgly_icon_text_design_padding_thumb)
    /**
     * Divisor between the stored padding and the thumb distance; it is 2 until setImageRect
     * recomputes it.
     */
    private var paddingThumbShorteningFactor = 2f

    /**
     * Holds the text layout; createLayout is called only from renderTexture.
     */
    private val textDesignRenderer = TextDesignRenderer(stateHandler)

    /**
     * Invoked from onPostExecute after each cache render.
     */
    private val setImageDimensionTask = SetImageDimensionsTask(this)

    /**
     * Screen point (the text center at gesture start) that move events pin with
     * setFixedCenterPoint.
     */
    private var fixedCenterPointX = 0f
    private var fixedCenterPointY = 0f

    /**
     * Runs after the property initializers above, so settings, snappingHelper and the task already
     * exist when init() calls render.
     */
    init {
        setWillDrawUi(true)
        init()
    }

    /**
     * Initializes the paint and the screen size and schedules the initial positioning.
     */
    private fun init() {
        uiPaint.alpha = 0xFF
        uiPaint.isFilterBitmap = true
        uiPaint.isAntiAlias = true

        // Screen size in pixels; loadBitmapCache never requests more cache pixels than width times
        // height.
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        // Posted rather than called, so it runs later on the main thread; setImageDimensions
        // returns early until imageRect has a width and a texture exists, and onPostExecute
        // invokes setImageDimensionTask after each render.
        ThreadUtils.postToMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                setImageDimensions()
            }
        })
        render()
    }

    @MainThread
    override fun onActivated() {
        super.onActivated()
        render()
    }

    @MainThread
    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Calculate the default scale and position.
     */
    @AnyThread
    internal fun setImageDimensions() {
        // Without an image size or a rendered texture the sprite size is unknown, so placement
        // waits for a later call.
        if (imageRect.width() == 0)
            return
        if (!isInitialTextureRendered)
            return

        // Only a text design without a stored position is placed, so existing placements survive
        // re-renders.
        if (!settings.hasInitialPosition()) {
            val spriteVector = obtainSpriteVector(imageToScreenUITransformation)

            val visibleArea = showState.getVisibleImageRegion(
                    imageToScreenUITransformation, MultiRect.obtain())

            val centerX = visibleArea.centerX()
            val centerY = visibleArea.centerY()
            val width = visibleArea.width()
            val height = visibleArea.height()

            // Centers the text in the visible region with a radius of 0.75 of its shorter side and
            // no rotation; for a 1000 x 800 visible region the radius is 600 screen pixels.
            spriteVector.setDestination(centerX, centerY, min(width, height) * 0.75f, 0f)
            visibleArea.recycle()

            // Converts the screen placement back to image-relative values, so it does not depend
            // on the current zoom.
            settings.setPosition(
                    spriteVector.relativeSourcePositionX,
                    spriteVector.relativeSourcePositionY,
                    spriteVector.sourceRotation,
                    spriteVector.relativeSourceRadiusShortSide)
            spriteVector.recycle()

            // On an image that is already flipped horizontally, the text is mirrored the same way.
            // onFlipImage handles later horizontal flips.
            if (stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped) {
                settings.flipHorizontal()
            }
        }
        render()
    }

    /**
     * Toggles the text flip only when it differs from the image flip, so repeated HORIZONTAL_FLIP
     * events keep both in step instead of flipping twice.
     */
    fun onFlipImage(transformSettings: TransformSettings) {
        if (settings.isHorizontalFlipped != transformSettings.isHorizontalFlipped) {
            settings.flipHorizontal()
        }
    }

    /**
     * Stores the size of the rendered texture and updates the stored aspect.
     */
    private fun setSourceSize(w: Int, h: Int) {
        // Called from renderTexture while the texture canvas is locked, on whichever thread runs
        // the task.
        spriteWidth = w
        spriteHeight = h

        val aspect = textDesignRenderer.calculateAspect()
        // For width-constrained designs that are narrower than tall, stickerSize is divided by the
        // aspect; with aspect 0.5, a size of 0.2 becomes 0.4.
        if (settings.hasStickerConstraintWidth() && aspect < 1) {
            settings.stickerSize /= aspect
        }

        settings.serializeAspect = aspect.toDouble()

        render()
    }

    /**
     * Updates the bounding box ui element to the current settings
     */
    private fun updateUIElements() {
        // Builds a screen-space vector from the relative settings, so the box follows the text at
        // the current zoom.
        val spriteVector = TransformedVector.obtain()
        spriteVector.updateTransformation(imageToScreenUITransformation,
                imageRect.width(), imageRect.height())
        spriteVector.setRelativeSource(settings.stickerX, settings.stickerY, settings.stickerSize, settings.stickerRotation)

        boundingBoxUIElement.setWorldTransformation(imageToScreenUITransformation)
        boundingBoxUIElement.setPos(spriteVector.sourcePositionX,
                spriteVector.sourcePositionY)
        boundingBoxUIElement.rotation = spriteVector.sourceRotation
        // Padding thumbs are enabled only for inverted text, the case in which onDrawLayer draws
        // the padded background.
        boundingBoxUIElement.setEnableBackgroundAdjustThumbs(settings.isInverted)
        // Thumb distance is the padding divided by paddingThumbShorteningFactor; onMotionEvent
        // multiplies by the same factor when it writes padding back.
        boundingBoxUIElement.setRelativeBackgroundSize(settings.padding.toFloat() / paddingThumbShorteningFactor)
        if (settings.isInverted){
            boundingBoxUIElement.makeContrastTo(settings.color)
        } else {
            boundingBoxUIElement.resetContrast()
        }
        // The box takes the size of the sprite rect without padding.
        val destinationRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        boundingBoxUIElement.setSize(destinationRect.width(), destinationRect.height())
        destinationRect.recycle()

        spriteVector.recycle()
    }

    /**
     * Draws the ui elements.
     * This draws the snapping guides and the bounding box
     */
    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Guides and box are drawn only in edit mode.
        if (settings.isInEditMode) {
            // Each pooled object below is chained after recycler.last, so the single recycle call
            // releases all of them, including the visible region obtained inside the call.
            val recycler = RecyclerMark.obtain()

            // Axis-aligned bounds (false) and rotated bounds (true) are both passed to
            // drawSnappingGuides.
            val imageBounds = obtainSpriteScreenBounds(false)
            recycler.last.setAlsoRecyclable(imageBounds)
            recycler.last = imageBounds

            val vector = obtainSpriteVector(imageToScreenUITransformation)
            recycler.last.setAlsoRecyclable(vector)
            recycler.last = vector

            val targetRect = obtainSpriteScreenBounds(true)
            recycler.last.setAlsoRecyclable(targetRect)
            recycler.last = targetRect

            snappingHelper.drawSnappingGuides(canvas, vector, imageBounds, targetRect,
                    showState.getVisibleImageRegion(imageToScreenUITransformation,
                            MultiRect.obtainIn(recycler))
            )
            recycler.recycle()

            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }
    }

    /**
     * Return the vector those corresponds to current sticker settings to a given transformation.
     *
     * @param transformation
     * the transformation of the vector destination
     *
     * @return the corresponded vector of the sticker
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        // The returned pooled vector belongs to the caller, which must recycle it.
        val stickerVector = TransformedVector.obtain()
        stickerVector.updateTransformation(transformation, imageRect.width(), imageRect.height())
        stickerVector.setRelativeSource(settings.stickerX, settings.stickerY,
                settings.stickerSize, settings.stickerRotation)

        return stickerVector
    }

    /**
     * Returns a pooled rect built by generateCenteredRect from the sprite pixel size and the
     * source radius, moved to be centered on the origin; position, flip and rotation come from
     * obtainSpriteMatrix, not from the rect. The caller recycles it.
     */
    @AnyThread
    protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        val spriteVector = obtainSpriteVector(transformation)

        val rect = MultiRect.generateCenteredRect(spriteWidth, spriteHeight,
                spriteVector.sourceRadius, spriteVector.sourceRadius)

        // center
        rect.offset(-rect.centerX(), -rect.centerY())
        spriteVector.recycle()

        return rect
    }

    /**
     * Same as obtainSpriteDestinationRect, but grown on every side by padding times source radius;
     * padding 0.1 with radius 500 adds 50 per side. It feeds the inverted background and the
     * preview cache size.
     */
    protected fun obtainSpriteBackgroundDestinationRect(transformation: Transformation): MultiRect {
        val spriteVector = obtainSpriteVector(transformation)

        val rect = MultiRect.generateCenteredRect(spriteWidth, spriteHeight,
                spriteVector.sourceRadius, spriteVector.sourceRadius)

        // center
        rect.offset(-rect.centerX(), -rect.centerY())

        rect.addMargin((settings.padding * spriteVector.sourceRadius).toFloat())

        spriteVector.recycle()

        return rect
    }
    /**
     * Return a rect that represents the current bounding box of the sprite
     *
     * @param withRotation
     * if `true` the rect will have the same rotation of the manipulated
     * sticker.
     *
     * @return the screen space bounds of the sticker
     */
    @AnyThread
    protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        // Maps the origin-centered rect to screen space by translating to the text center,
        // mirroring about that center when flipped, then rotating about it; with withRotation
        // false the rotation step is left out.
        val spriteVector = obtainSpriteVector(imageToScreenUITransformation)

        val rect = MultiRect.generateCenteredRect(spriteWidth, spriteHeight,
                spriteVector.destinationRadius, spriteVector.destinationRadius)

        // center
        rect.offset(-rect.centerX(), -rect.centerY())

        val transformation = Transformation.obtain()
        transformation.postTranslate(
                spriteVector.destinationPositionX,
                spriteVector.destinationPositionY
        )
        if (settings.isHorizontalFlipped) {
            transformation.postScale(-1f, 1f, spriteVector.destinationPositionX, spriteVector.destinationPositionY)
        }
        if (withRotation) {
            transformation.postRotate(
                    spriteVector.destinationRotation,
                    spriteVector.destinationPositionX,
                    spriteVector.destinationPositionY)
        }

        transformation.mapRect(rect)
        transformation.recycle()

        spriteVector.recycle()

        return rect
    }

    /**
     * Image-space matrix of the text: translate to its position, mirror about it when flipped,
     * rotate about it. onDrawLayer appends the output transformation, and isInBitmap inverts it
     * for hit tests.
     */
    @AnyThread
    protected fun obtainSpriteMatrix(): Transformation {
        val spriteVector = obtainSpriteVector(null)
        val transformation = Transformation.obtain()
        transformation.postTranslate(
                spriteVector.sourcePositionX,
                spriteVector.sourcePositionY
        )
        if (settings.isHorizontalFlipped) {
            transformation.postScale(-1f, 1f, spriteVector.sourcePositionX, spriteVector.sourcePositionY)
        }
        transformation.postRotate(
                spriteVector.sourceRotation,
                spriteVector.sourcePositionX,
                spriteVector.sourcePositionY)

        spriteVector.recycle()

        return transformation
    }

    /**
     * Clearing the cache state forces the next loadBitmapCache to render: cachePixelSize -1 skips
     * the size-change check, and isCacheLoading false lets a load start.
     */
    override fun onRebound() {
        super.onRebound()
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1
        render()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Registers with both models so onStateChangeEvent also receives TransformSettings flips;
        // onDetachedFromUI removes the same two callbacks.
        settings.addCallback(this)
        transformSettings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
        transformSettings.removeCallback(this)
    }

    /**
     * Update the sticker settings: position, rotation, size and padding by a given motion event.
     *
     *
     * Also handle the checkpoint, release and move events.
     *
     * @param event
     * a UI motion event that describes the motion which was processed
     */
    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
        // Every pooled object of this call hangs on this mark and is freed by the single recycle
        // before render.
        val recycler = RecyclerMark.obtain()

        if (settings.isInEditMode) {
            // Refreshes the box so getTouchedElement below tests current thumb positions.
            updateUIElements()

            // The three reusable vectors get the current transformation on each event, since zoom
            // or pan may have changed between events.
            startPos.updateTransformation(
                    imageToScreenUITransformation, imageRect.width(), imageRect.height())
            formatPos.updateTransformation(
                    imageToScreenUITransformation, imageRect.width(), imageRect.height())
            startPadding.updateTransformation(
                    imageToScreenUITransformation, imageRect.width(), imageRect.height())

            val imageBounds = obtainSpriteScreenBounds()
            recycler.last.setAlsoRecyclable(imageBounds)
            recycler.last = imageBounds

            val cropRegion = showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtainIn(recycler))


            // A checkpoint starts or restarts a gesture; state captured here is the base that
            // later moves are applied to.
            if (event.isCheckpoint) {
                startPos.setRelativeSource(settings.stickerX, settings.stickerY,
                        settings.stickerSize, settings.stickerRotation)

                val element = boundingBoxUIElement.getTouchedElement(event.screenEvent.getPosition(0))
                // On the padding thumb, startPadding gets the thumb's screen point and a radius
                // equal to the scaled padding plus the text radius.
                if (element != null && element.id == ScaleBackgroundBoundingBoxUIElement.ELEMENT_ADJUST_BACKGROUND) {
                    isPaddingAdjustmentMotion = true
                    startMotionWithFixedCenterPoint = true
                    val translateVector = boundingBoxUIElement.obtainLocalToWorldTransformedVector()
                    translateVector.setSource(element.worldX, element.worldY)
                    startPadding.setDestination(
                            translateVector.destinationPositionX,
                            translateVector.destinationPositionY)
                    translateVector.recycle()
                    startPadding.setRelativeSourceRadiusShortSide(
                            settings.paddingRelativeToImageSmallerSide / paddingThumbShorteningFactor
                    )
                    startPadding.destinationRadius += startPos.destinationRadius
                } else {
                    isPaddingAdjustmentMotion = false
                    // An edge element also pins the center; a touch anywhere else allows free
                    // moves.
                    startMotionWithFixedCenterPoint = element is EdgeUIElement
                }

                if (startMotionWithFixedCenterPoint) {
                    fixedCenterPointX = startPos.destinationPositionX
                    fixedCenterPointY = startPos.destinationPositionY
                    event.screenEvent.setFixedCenterPoint(fixedCenterPointX, fixedCenterPointY)
                }

                // The difference at the checkpoint supplies the pointer distance used by rotation
                // snapping.
                val diff = event.screenEvent.obtainTransformDifference()
                recycler.last.setAlsoRecyclable(diff)
                recycler.last = diff
                val pointDistance = diff.distance

                // Snap point from last step
                startPos.setDestination(
                        snappingHelper.mapXToSnapSystem(
                                startPos.destinationPositionX, cropRegion, imageBounds),
                        snappingHelper.mapYToSnapSystem(
                                startPos.destinationPositionY, cropRegion, imageBounds),
                        rotation = snappingHelper.mapRotationToSnapSystem(
                                startPos.destinationRotation, pointDistance)
                )

                // Cleared after the start point is mapped, so nothing from the previous gesture
                // segment carries over.
                snappingHelper.reset()
            } else if (event.isRelease) {
                snappingHelper.reset()
            } else {
                // Reapplied on every move so the pinned center holds for the whole gesture.
                if (startMotionWithFixedCenterPoint) {
                    event.screenEvent.setFixedCenterPoint(fixedCenterPointX, fixedCenterPointY)
                }

                if(isPaddingAdjustmentMotion) {
                    val diff = event.screenEvent.obtainTransformDifference()

                    // New thumb distance is the start distance, plus the pointer travel measured
                    // by orthogonalDistanceTo against the thumb point, minus the text radius,
                    // bounded by butMin with 0; start 150, travel 20 and text radius 100 give 70.
                    formatPos.destinationRadius = butMin(startPadding.destinationRadius
                            + diff.orthogonalDistanceTo(startPadding.destinationPositionX, startPadding.destinationPositionY)
                            - startPos.destinationRadius, 0f
                    )
                    // Multiplying by the shortening factor undoes the division at the checkpoint;
                    // with factor 3, a thumb radius of 0.05 stores padding 0.15.
                    settings.paddingRelativeToImageSmallerSide =
                            formatPos.relativeSourceRadiusShortSide * paddingThumbShorteningFactor
                    diff.recycle()
                } else {
                    // Restarts from the snapped start on each move, so the total gesture
                    // difference is applied once rather than accumulated.
                    formatPos.setDestination(
                            startPos.destinationPositionX,
                            startPos.destinationPositionY,
                            startPos.destinationRadius,
                            startPos.destinationRotation)

                    val diff = event.screenEvent.obtainTransformDifference()
                    recycler.last.setAlsoRecyclable(diff)
                    recycler.last = diff

                    // Snap point from base to offset
                    formatPos.setDestinationPositionOffset(diff.xDiff, diff.yDiff)
                    // Pinch scale multiplies the radius: 200 at scale 1.5 gives 300.
                    formatPos.destinationRadius *= diff.scale

                    // The last flag is true for multi-touch or center-pinned gestures, the cases
                    // in which rotation is being changed.
                    formatPos.destinationRotation = snappingHelper.mapRotationFromSnapSystem(
                            formatPos.destinationRotation + diff.angleDiff, diff.distance,
                            event.pointerCount > 1 || startMotionWithFixedCenterPoint
                    )

                    // Snap point from offset to full target
                    formatPos.setDestinationPosition(
                            snappingHelper.mapXFromSnapSystem(
                                    formatPos.destinationPositionX, cropRegion, imageBounds),
                            snappingHelper.mapYFromSnapSystem(
                                    formatPos.destinationPositionY, cropRegion, imageBounds))

                    // Clip to borders
                    formatPos.setDestinationPosition(
                            MathUtils.clamp(formatPos.destinationPositionX,
                                    cropRegion.left, cropRegion.right), MathUtils.clamp(formatPos.destinationPositionY,
                            cropRegion.top, cropRegion.bottom))

                    // Writes the snapped and clipped result back as image-relative values.
                    settings.setPosition(
                            formatPos.relativeSourcePositionX,
                            formatPos.relativeSourcePositionY,
                            formatPos.sourceRotation,
                            formatPos.relativeSourceRadiusShortSide)

                    // When snapping shifted the position, the same shift is added to startPos, so
                    // later moves continue from the snapped point.
                    if (snappingHelper.hasOffset()) {
                        startPos.setDestinationPositionOffset(
                                snappingHelper.appliedOffsetX,
                                snappingHelper.appliedOffsetY)
                    }
                }
            }
        }
        recycler.recycle()

        // Redraws after every event, including events received outside edit mode.
        render()
    }

    /**
     * Return true if the MotionEvent hits the text design.
     */
    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        // A click counts only when isInBitmap finds the touch on the text.
        return isInBitmap(event)
    }

    /**
     * The layer is not positioned relative to the crop.
     *
     * @return always false
     */
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Returns checks, if the motionEvent is in the bitmap
     *
     * @param event the motion event to check
     * @return true if the position is in the bitmap else otherwise
     */
    protected fun isInBitmap(event: TransformedMotionEvent): Boolean {
        // Maps the touch point into the text's local space with the inverse sprite matrix and
        // tests it against the origin-centered rect enlarged by 10 times uiDensity on each side,
        // so rotated or flipped text is tested in its own frame.
        val desRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        desRect.addMargin(10 * uiDensity)
        val point = event.getPosition(0)

        val stickerUiMatrix = obtainSpriteMatrix()
        val inverted = stickerUiMatrix.obtainInverted()
        inverted.mapPoints(point)
        inverted.recycle()

        val contains = desRect.contains(point[0], point[1])
        desRect.recycle()
        return contains
    }

    /**
     * Creates all GL objects, then renders the first cache synchronously and returns the result of
     * refresh.
     */
    override fun glSetup(): Boolean {
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()
        // A 1 x 1 placeholder; renderTexture resizes it to the cache size.
        glTexture = GlCanvasTexture(1, 1)
        // Linear filtering and edge clamping for the scaled sprite.
        glTexture.setBehave(GLES10.GL_LINEAR, GLES10.GL_CLAMP_TO_EDGE)

        glProgramSticker = GlProgramStickerDraw()
        glProgramSticker.setUseDynamicInput(true)

        glProgramInvertCut = GlProgramTextDesignColorCut()

        glClearScissor = GlClearScissor()

        return refresh(true)
    }

    override fun onDrawLayer(requested: Requested) {
        val recycler = RecyclerMark.obtain()

        // Until a texture exists, the frame is flagged incomplete and nothing is drawn.
        if (!isInitialTextureRendered) {
            flagAsIncomplete()
        } else {
            // The sprite matrix followed by the requested transformation maps the origin-centered
            // rects to output coordinates.
            val stickerGlMatrix = obtainSpriteMatrix()
            stickerGlMatrix.postConcat(requested.transformation)

            val region = requested.region

            val cropRect = transformSettings.obtainFitRect(requested.transformation)
            recycler.last.setAlsoRecyclable(cropRect)
            recycler.last = cropRect

            // Sprite rect shrunk by 1 on each side; it serves as the cut-out of the inverted
            // background.
            val cutOutRect = obtainSpriteDestinationRect(requested.transformation).addMargin(-1f)
            recycler.last.setAlsoRecyclable(cutOutRect)
            recycler.last = cutOutRect

            val paddingRect = obtainSpriteBackgroundDestinationRect(requested.transformation)
            recycler.last.setAlsoRecyclable(paddingRect)
            recycler.last = paddingRect

            val destinationRect = obtainSpriteDestinationRect(requested.transformation)
            recycler.last.setAlsoRecyclable(destinationRect)
            recycler.last = destinationRect
            glLayerRect.setShape(destinationRect, stickerGlMatrix, requested.region)
            glLayerRect.setBackgroundTexture(destinationRect, stickerGlMatrix, cropRect)

            glInvertCutRect.setShape(paddingRect, stickerGlMatrix, requested.region)
            glInvertCutRect.setBackgroundTexture(paddingRect, null, cutOutRect)

            // Crop center and size as fractions of the region for the outside-line uniforms; a
            // 500-wide crop centered at 400 in a 1000-wide region gives rangeX 0.4 and rangeW 0.5.
            val rangeX = cropRect.centerX() / region.width()
            val rangeY = cropRect.centerY() / region.height()
            val rangeW = cropRect.width() / region.width()
            val rangeH = cropRect.height() / region.height()
            val lineAspect = region.width().toFloat() / region.height().toFloat()

            // For inverted text, the padded rect is filled with the text color, scissored to the
            // crop and cut out where the text goes, before the text itself is drawn.
            if (settings.isInverted){
                glClearScissor.set(cropRect, region).enable()
                val color = settings.color
                glInvertCutRect.enable(glProgramInvertCut)
                // Channels are scaled from 0..255 to 0..1; a red value of 51 becomes 0.2.
                glProgramInvertCut.setUniformBackground_color(
                        Color.red(color).toFloat()/255f,
                        Color.green(color).toFloat()/255f,
                        Color.blue(color).toFloat()/255f,
                        Color.alpha(color).toFloat()/255f)
                glInvertCutRect.draw()
                glInvertCutRect.disable()

                glClearScissor.disable()
            }

            // Outside preview, the cache is rendered synchronously at the output pixel size before
            // the texture upload below.
            if (!requested.isPreviewMode) {
                val sizeRect = obtainSpriteDestinationRect(requested.transformation)
                loadBitmapCache((sizeRect.width() * sizeRect.height()).roundToLong(), true)
                sizeRect.recycle()
            }


            // If the upload fails, the frame is flagged incomplete and isInitialTextureRendered is
            // reset, so later frames skip drawing until a new texture is rendered.
            if (!glTexture.updateTexture()) {
                flagAsIncomplete()
                isInitialTextureRendered = false
            } else {
                glLayerRect.enable(glProgramSticker)
                glProgramSticker.setUniformImage(glTexture)
                glProgramSticker.setAndroidColorMatrix(settings.colorMatrix)
                glProgramSticker.setUniformOutsideLineColor(OUTSIDE_COLOR_RGBA)
                glProgramSticker.setUniformOutsideLineAspect(lineAspect)
                glProgramSticker.setUniformOutsideRangeRect(rangeX, rangeY, rangeW, rangeH)
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }

        recycler.recycle()

        // Preview frames request a new cache asynchronously for the padded on-screen size after
        // drawing.
        if (requested.isPreviewMode) {
            loadBitmapCache()
        }
    }

    /**
     * The factor uses integer division before conversion: 1000 x 600 gives 2000 / 600 = 3, and a
     * square image gives 2.
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        paddingThumbShorteningFactor =
                (2 * max(imageRect.width(), imageRect.height()) / min(imageRect.width(), imageRect.height())).toFloat()
    }

    /*
     * CONTAINS THE RENDER LOGIC
     */
    @AnyThread
    protected fun loadBitmapCache(sync: Boolean = false): Boolean {
        // Skips while a load runs or while the image has no size; otherwise it sizes the cache
        // from the padded on-screen rect and returns true, even if the size check in the overload
        // then decides not to render.
        if (!isCacheLoading && imageRect.width() > 0 && imageRect.height() > 0) {
            val sizeRect = obtainSpriteBackgroundDestinationRect(imageToScreenUITransformation)
            loadBitmapCache((sizeRect.width() * sizeRect.height()).roundToLong(), sync)
            sizeRect.recycle()
            return true
        }
        return false
    }

    /**
     * This will render a new preview with the [loadPictureCacheTask].
     *
     * @param pixelSize the rendered size of the bitmap in screen space
     * @param sync if `true` the task runs on the calling thread
     */
    @AnyThread
    protected fun loadBitmapCache(pixelSize: Long, sync: Boolean = false) {
        // Clamps the budget to at least CACHE_THRESHOLD and at most the screen's pixel count and
        // maxCachePixelSize.
        var pixelSize = pixelSize
        if (pixelSize < CACHE_THRESHOLD) {
            pixelSize = CACHE_THRESHOLD.toLong()
        }
        if (pixelSize > screenHeight * screenWidth) {
            pixelSize = (screenHeight * screenWidth).toLong()
        }
        if (pixelSize > maxCachePixelSize) {
            pixelSize = maxCachePixelSize
        }
        var cacheThreshold = 0
        // Tolerance is the area of a one-pixel border around the current texture, at least
        // CACHE_THRESHOLD; a 300 x 200 texture gives 2*300+2*200+4 = 1004, which is raised to
        // 16384.
        if (!isCacheLoading && this::glTexture.isInitialized) {
            cacheThreshold = (glTexture.textureWidth + 2) * (glTexture.textureHeight + 2) -
                    glTexture.textureWidth * glTexture.textureHeight

            if (cacheThreshold < CACHE_THRESHOLD) {
                cacheThreshold = CACHE_THRESHOLD
            }

            // Re-renders only when no cache exists or the budget changed by at least the
            // tolerance, so small zoom steps keep the current texture.
            if (this.cachePixelSize >= 0 && abs(pixelSize - cachePixelSize) < cacheThreshold) {
                return
            }
        } else {
            // Returns without rendering while a load is running or before glSetup has created the
            // texture.
            return
        }

        // Set before starting so concurrent callers return early; onPostExecute clears it.
        isCacheLoading = true
        loadCachePixelSize = pixelSize
        cachePixelSize = loadCachePixelSize

        // Render on the calling thread or in the background
        if (sync) {
            loadPictureCacheTask.run()
        } else {
            loadPictureCacheTask()
        }
    }

    /**
     * Draws the text design at fullRange's top-left, using fullRange's width as the layout width,
     * and restores the canvas state afterwards.
     */
    @WorkerThread
    fun drawStickerSlice(canvas: Canvas, region: RectF, fullRange: RectF) {
        canvas.save()
        canvas.translate(fullRange.left, fullRange.top)
        textDesignRenderer.drawToCanvas(canvas, fullRange.width(), settings.color, settings.isInverted)
        canvas.restore()
    }
    /**
     * Handel events of the setting model.
     */
    override fun onStateChangeEvent(event: String) {
        // Geometry and filter events only redraw, since the texture stays valid; color, invert,
        // config, seed and text events need a new layout and texture through refresh.
        when (event) {
            TextDesignLayerSettings.Event.EDIT_MODE -> render()
            TextDesignLayerSettings.Event.POSITION -> render()
            TextDesignLayerSettings.Event.STATE_REVERTED -> {
                refresh()
                render()
            }
            TextDesignLayerSettings.Event.PADDING -> render()
            TextDesignLayerSettings.Event.COLOR_FILTER,
            TextDesignLayerSettings.Event.PLACEMENT_INVALID -> render()
            TextDesignLayerSettings.Event.COLOR, TextDesignLayerSettings.Event.INVERT,
            TextDesignLayerSettings.Event.CONFIG, TextDesignLayerSettings.Event.SEED,
            TextDesignLayerSettings.Event.TEXT -> refresh()
            // Horizontal flips come from the TransformSettings callback registered in
            // onAttachedToUI.
            TransformSettings.Event.HORIZONTAL_FLIP -> onFlipImage(transformSettings)
            else -> {
            }
        }
    }

    /**
     * Resets the bitmap cache and update them with the current size, rotation, and position attributes
     *
     * @param sync
     * if `false` and the cache is loading, the refresh is only marked as wanted
     */
    internal fun refresh(sync: Boolean = true): Boolean {
        // An asynchronous refresh during a running load only sets wantRefresh and returns false;
        // otherwise the layout is marked stale, cachePixelSize -1 bypasses the size tolerance, and
        // a synchronous load runs whose result is returned.
        if (isCacheLoading && !sync) {
            wantRefresh = true
            return false
        } else {
            needLayouting = true
            cachePixelSize = -1
            return loadBitmapCache(true)
        }
    }

    /**
     * Renders the cache; run holds both this object's monitor and lock, so renders of one task
     * never overlap, and it copies settings.text and stickerConfig into fields before rendering.
     */
    private inner class LoadPictureCacheTask : ThreadUtils.ReplaceThreadRunnable(renderTaskID) {

        private val lock = ReentrantLock()

        private lateinit var text: String
        private lateinit var textDesign: TextDesign


        @WorkerThread
        @Synchronized
        override fun run() {
            // Exceptions are printed and not rethrown; the finally block clears the loading flag
            // and triggers the follow-up work in every case.
            try {
                lock.lock()


                text = settings.text
                textDesign = settings.stickerConfig

                renderTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                onPostExecute()
                lock.unlock()
            }
        }

        /**
         * Renders the text design into the gl texture with the current cache pixel size.
         */
        private fun renderTexture() {
            // Budget in pixels, scaled by memoryScaleDown.
            val scaledPixelSize = round(loadCachePixelSize * memoryScaleDown).toDouble()

            // The layout is rebuilt only after refresh has marked it stale or when none exists
            // yet.
            if (needLayouting || !textDesignRenderer.hasLayout) {
                textDesignRenderer.createLayout(textDesign, text, settings.seed)
                needLayouting = false
            }

            val aspect = textDesignRenderer.calculateAspect()

            // Width and height are chosen so their product is about the budget at the text's
            // aspect: 40000 pixels at aspect 2 gives width round(sqrt(80000)) = 283 and height
            // round(141.5) = 142.
            var textureWidth = sqrt(scaledPixelSize * aspect).roundToInt()
            textureWidth = butMin(textureWidth, 1)
            var textureHeight = (textureWidth / aspect).roundToInt()

            // A side over MAXIMUM_TEXTURE_SIZE is capped and the other side recomputed from the
            // aspect; aspect 10 with width 3162 becomes 2048 x 205.
            if (textureWidth > MAXIMUM_TEXTURE_SIZE) {
                textureWidth = MAXIMUM_TEXTURE_SIZE
                textureHeight = (textureWidth / aspect).roundToInt()
            }
            if (textureHeight > MAXIMUM_TEXTURE_SIZE) {
                textureHeight = MAXIMUM_TEXTURE_SIZE
                textureWidth = (textureHeight * aspect).roundToInt()
            }

            // Sizes below 1 flag the frame incomplete and return without marking a texture as
            // rendered.
            if (textureWidth < 1 || textureHeight < 1) {
                flagAsIncomplete()
                return
            }

            glTexture.setSize(textureWidth, textureHeight)


            // If lockCanvas returns null, isComplete is false; otherwise the canvas is cleared to
            // transparent, setSourceSize records the size and the text is drawn, with unlock in
            // finally.
            val isComplete = glTexture.lockCanvas()?.let {
                try {
                    it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    setSourceSize(textureWidth, textureHeight)
                    textDesignRenderer.drawToCanvas(it, textureWidth.toFloat(), settings.color, settings.isInverted)
                } finally {
                    glTexture.unlock()
                }
                true
            } ?: false

            if (!isComplete) {
                flagAsIncomplete()
            }

            // From here on onDrawLayer draws the texture and setImageDimensions may place the
            // text.
            isInitialTextureRendered = true
        }

        /**
         * Should been called after the load task is finished.
         */
        internal fun onPostExecute() {
            // Clears the loading flag, invokes setImageDimensionTask now that the sprite size is
            // known, and redraws.
            isCacheLoading = false
            setImageDimensionTask()

            render()
        }

    }

    /**
     * The snapping vars below are mutable and are read when each layer builds its snappingHelper,
     * so changes apply only to layers created afterwards; SORTED_ROTATION_SNAP_POINTS refers to
     * the 45-degree array itself.
     */
    companion object {
        /**
         * Opaque dark gray, 24 of 255 per channel, passed to the sticker program as the outside
         * line color.
         */
        @JvmField
        val OUTSIDE_COLOR_RGBA = floatArrayOf(24 / 255F, 24 / 255F, 24 / 255F, 1F)

        /**
         * Upper bound in pixels for each texture side.
         */
        private const val MAXIMUM_TEXTURE_SIZE = 2048

        /**
         * 16384 pixels: the minimum cache pixel count and the minimum budget change that triggers
         * a re-render.
         */
        private const val CACHE_THRESHOLD = 128 * 128

        /**
         * Offset of the padding thumb in dp
         */
        @JvmField
        var PADDING_THUMB_OFFSET_IN_DP = 5f

        /**
         * The epsilon of the Snapping in dp (density pixel)
         */
        @JvmField
        var SNAP_RANGE_IN_DP = 10f

        /**
         * Snapping to the padding of the crop rect on top edge
         */
        @JvmStatic
        var SNAP_PADDING_TOP = 0.05f

        /**
         * Snapping to the padding of the crop rect on left edge
         */
        @JvmStatic
        var SNAP_PADDING_LEFT = 0.05f

        /**
         * Snapping to the padding of the crop rect on right edge
         */
        @JvmStatic
        var SNAP_PADDING_RIGHT = 0.05f

        /**
         * Snapping to the padding of the crop rect on bottom edge
         */
        @JvmStatic
        var SNAP_PADDING_BOTTOM = 0.05f

        /**
         * Allow snapping in vertical center direction
         */
        @JvmStatic
        var SNAP_TO_VERTICAL_CENTER = true

        /**
         * Allow snapping in horizontal center direction
         */
        @JvmStatic
        var SNAP_TO_HORIZONTAL_CENTER = true

        /**
         * The rotation snap points will be used as in 90 degree step
         */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)

        /**
         * The rotation snap points will be used as an 45 degree step
         */
        @JvmStatic
        var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * The rotation snap points that are used
         */
        @JvmStatic
        var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45

    }
}
