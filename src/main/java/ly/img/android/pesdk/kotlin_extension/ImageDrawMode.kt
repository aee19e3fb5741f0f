package ly.img.android.pesdk.kotlin_extension

/**
 * How an image is put into a rect: [FIT] stretches the image to fill the whole rect; [CENTER] shows
 * the whole image, keeping its aspect, centred inside the rect.
 */
enum class ImageDrawMode {
    /**
     * FIT can change the image's aspect to fill the rect; nothing of the rect stays uncovered.
     */
    FIT,
    /**
     * When the aspects differ, bands of the rect beside or above the image stay uncovered.
     */
    CENTER
}
