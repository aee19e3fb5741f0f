package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * How the editor shows the image; the host sets the image's size, the image-to-screen
 * transformation and the part of the screen that shows the image.
 */
class EditorShowState : ImglySettings() {

    /**
     * The image, in image pixels.
     */
    val imageRect = Rect()

    /**
     * Maps image pixels to screen pixels.
     */
    val imageToScreenTransformation: Transformation = Transformation.obtain()

    /**
     * The screen area that shows the image; empty when the whole screen does.
     */
    val stage = Rect()

    /**
     * The visible part of the image, mapped through [transformation], written into [region].
     */
    fun getVisibleImageRegion(transformation: Transformation, region: MultiRect): MultiRect {
        region.set(imageRect)
        transformation.mapRect(region)
        // An empty stage means the whole screen shows the image, so nothing is clipped. A region
        // outside the stage is emptied, as intersect leaves it unchanged when there is no overlap.
        if (!stage.isEmpty && !region.intersect(stage.left.toFloat(), stage.top.toFloat(), stage.right.toFloat(), stage.bottom.toFloat())) {
            region.setEmpty()
        }
        // This is region itself, not a new rect.
        return region
    }
}
