package ly.img.android.pesdk.utils

/**
 * When min exceeds max, clamp always returns max, because coerceAtMost is applied last.
 */
object MathUtils {
    /**
     * The value, but not below [min] and not above [max].
     */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceAtLeast(min).coerceAtMost(max)
}
