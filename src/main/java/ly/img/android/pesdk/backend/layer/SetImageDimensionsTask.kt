/*
 * Runs on the main thread to apply the layer's image dimensions, then performs one pending refresh
 * if one was requested.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.utils.ThreadUtils

internal class SetImageDimensionsTask(val layer: TextDesignGlLayer) : ThreadUtils.MainThreadRunnable() {
    override fun run() {
        layer.setImageDimensions()
        if (layer.wantRefresh) {
            layer.wantRefresh = false
            layer.refresh()
        }
    }
}
