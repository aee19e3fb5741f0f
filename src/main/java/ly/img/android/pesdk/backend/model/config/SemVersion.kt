package ly.img.android.pesdk.backend.model.config

/**
 * A semantic version, such as the library version an asset's behaviour belongs to.
 */
data class SemVersion(val major: Int, val minor: Int, val patch: Int)
