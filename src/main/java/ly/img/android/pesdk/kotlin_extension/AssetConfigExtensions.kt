package ly.img.android.pesdk.kotlin_extension

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig

/**
 * The font with the given id; fails when there is none.
 */
fun AssetConfig.requireAssetById(id: String): FontAsset =
    getAssetFontSourceFactory().create(id).findById(id) ?: error("No Asset found with the identifier: $id")
