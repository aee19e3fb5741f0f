package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A font, read from the library's assets at [fontPath]; an empty path is the system font.
 */
class FontAsset(id: String, val fontPath: String) : AbstractAsset(id) {

    /**
     * Loaded on first use and kept. An empty path never reads the assets.
     */
    val typeface: Typeface by lazy {
        if (fontPath.isEmpty()) Typeface.DEFAULT else Typeface.createFromAsset(StateHandler.appContext.assets, fontPath)
    }

    override fun getConfigType(): Class<out AbstractAsset> = FontAsset::class.java
}
