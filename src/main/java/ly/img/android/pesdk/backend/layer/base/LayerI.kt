package ly.img.android.pesdk.backend.layer.base

/**
 * A layer of the editor, made by its layer settings.
 */
interface LayerI
