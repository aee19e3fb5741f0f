package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer that the editor draws with OpenGL over the image and that takes touch events. The host
 * calls the `on…` methods, [glSetup], [setImageRect] and [onDrawLayer]; it draws a new frame when
 * [isRenderRequested] and draws again when [isIncomplete].
 */
abstract class GlLayer(val stateHandler: StateHandler) : LayerI {

    /**
     * Read once, at construction.
     */
    protected val resources: Resources = stateHandler.resources

    protected val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    /**
     * Screen pixels per dp. Multiply a dp size by it.
     */
    protected val uiDensity: Float
        get() = resources.displayMetrics.density

    /**
     * A getter, so it always returns the show state's current transformation.
     */
    protected val imageToScreenUITransformation: Transformation
        get() = showState.imageToScreenTransformation

    /**
     * Whether the host calls [onDrawUI] for this layer.
     */
    var willDrawUi = false
        /**
         * Changed only through setWillDrawUi.
         */
        private set

    /**
     * Volatile, as render() may set it on any thread while the host reads it.
     */
    @Volatile
    var isRenderRequested = false

    @Volatile
    var isIncomplete = false

    fun setWillDrawUi(willDrawUi: Boolean) {
        this.willDrawUi = willDrawUi
    }

    /**
     * Asks the host for a new frame; callable from any thread.
     */
    fun render() {
        // Only raises the flag. The host draws when it sees it.
        isRenderRequested = true
    }

    /**
     * Tells the host that the frame could not be drawn completely.
     */
    fun flagAsIncomplete() {
        // The host draws again while this is set.
        isIncomplete = true
    }

    open fun onActivated() {}

    open fun onDeactivated() {}

    open fun onWorldTransformationChanged(showState: EditorShowState) {}

    open fun onDrawUI(canvas: Canvas) {}

    open fun onRebound() {}

    open fun onAttachedToUI(stateHandler: StateHandler) {}

    open fun onDetachedFromUI(stateHandler: StateHandler) {}

    abstract fun onMotionEvent(event: TransformedMotionEvent)

    abstract fun doRespondOnClick(event: TransformedMotionEvent): Boolean

    abstract fun isRelativeToCrop(): Boolean

    abstract fun glSetup(): Boolean

    abstract fun onDrawLayer(requested: Requested)

    abstract fun setImageRect(rect: Rect)
}
