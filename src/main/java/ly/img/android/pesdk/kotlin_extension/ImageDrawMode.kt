package ly.img.android.pesdk.kotlin_extension

/**
 * How an image is put into a rect: [FIT] shows the whole image, keeping its aspect, centred inside
 * the rect; [CENTER] fills the whole rect, keeping the aspect and cutting off what lies outside.
 */
enum class ImageDrawMode {
    FIT,
    CENTER
}
