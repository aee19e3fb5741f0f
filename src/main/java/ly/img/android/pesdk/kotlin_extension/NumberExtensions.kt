package ly.img.android.pesdk.kotlin_extension

/**
 * The value, but at least [min].
 */
@JvmName("butMinOf")
fun Float.butMin(min: Float) = maxOf(this, min)

/**
 * This shares its JVM name with the Float version; the parameter types keep the two apart for Java
 * callers.
 */
@JvmName("butMinOf")
fun Int.butMin(min: Int) = maxOf(this, min)

/**
 * The value, but at most [max].
 */
fun Int.butMax(max: Int) = minOf(this, max)

/**
 * [value], but at least [min].
 */
fun butMin(value: Float, min: Float) = maxOf(value, min)

fun butMin(value: Int, min: Int) = maxOf(value, min)
