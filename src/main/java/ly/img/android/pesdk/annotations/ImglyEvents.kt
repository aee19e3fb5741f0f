package ly.img.android.pesdk.annotations

/**
 * Marks the object that lists the events a settings class dispatches.
 */
@Target(AnnotationTarget.CLASS)
annotation class ImglyEvents
