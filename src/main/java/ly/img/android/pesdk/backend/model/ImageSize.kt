package ly.img.android.pesdk.backend.model

/**
 * The size of an image in pixels.
 */
data class ImageSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Immutable, so one shared instance serves every caller.
         */
        @JvmField
        val ZERO = ImageSize(0, 0)
    }
}
