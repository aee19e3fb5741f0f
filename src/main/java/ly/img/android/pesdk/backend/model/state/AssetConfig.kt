package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The assets of the editor. Fonts ship with the library as `assets/fonts/<id>.ttf`.
 */
class AssetConfig {

    fun getAssetFontSourceFactory(): FontSourceFactory = FontSourceFactory

    object FontSourceFactory {
        /**
         * Id "a" gives the path fonts/a.ttf.
         */
        fun create(id: String) = FontSource("$FONT_FOLDER/$id.ttf")
    }

    /**
     * The font file at [path] in the library's assets.
     */
    class FontSource(private val path: String) {
        /**
         * The font with the given id, or null when the file does not exist. A font found is kept,
         * so its typeface is read once.
         */
        fun findById(id: String): FontAsset? = synchronized(foundFonts) {
            // Cached by id across all sources, so the first font found for an id is returned
            // whatever the path.
            foundFonts[id] ?: run {
                // A folder that cannot be listed gives null and caches nothing, so the next call
                // looks again.
                val fonts = StateHandler.appContext.assets.list(FONT_FOLDER) ?: return null
                // Only the file name is compared with the folder's entries. A missing font is not
                // cached.
                if (path.substringAfterLast('/') in fonts) FontAsset(id, path).also { foundFonts[id] = it } else null
            }
        }
    }

    private companion object {
        const val FONT_FOLDER = "fonts"
        val foundFonts = HashMap<String, FontAsset>()
    }
}
