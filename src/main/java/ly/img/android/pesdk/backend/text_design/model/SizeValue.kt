/*
 * Mutable width and height pair whose arithmetic operators work on each dimension separately and
 * always return a new SizeValue, leaving both operands unchanged; equality and hashing compare the
 * two floats directly.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.support.annotation.FloatRange
import android.support.annotation.Size
import ly.img.android.pesdk.backend.model.ImageSize

class SizeValue(
    @FloatRange(from = 0.0)
    var width: Float,
    @FloatRange(from = 0.0)
    var height: Float
) {

  /**
   * True when either side is zero, so a 5 by 0 size counts as zero; the comparison reads ZERO's
   * fields at call time.
   */
  val isZero: Boolean get() = width == ZERO.width || height == ZERO.height

  /**
   * Plain float division, so a zero height gives Infinity, or NaN when width is also zero, rather
   * than an exception.
   */
  fun aspect(): Float = width / height

  /**
   * Reads only indices 0 and 1; a shorter array throws ArrayIndexOutOfBoundsException, and extra
   * elements are ignored.
   */
  constructor(@Size(2) size: FloatArray) : this(size[0], size[1])
  constructor(@Size(2) size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())

  operator fun plus(size: SizeValue) = SizeValue(width + size.width, height + size.height)
  operator fun plus(size: Float) = SizeValue(width + size, height + size)
  operator fun minus(size: Float) = SizeValue(width - size, height - size)
  operator fun minus(size: SizeValue) = SizeValue(width - size.width, height - size.height)
  operator fun times(size: SizeValue) = SizeValue(width * size.width, height * size.height)
  operator fun times(size: Float) = SizeValue(width * size, height * size)
  /**
   * A zero divisor component yields Infinity or NaN for that dimension instead of throwing, for
   * example 4 by 6 divided by 2 by 0 gives 2 by Infinity.
   */
  operator fun div(size: SizeValue) = SizeValue(width / size.width, height / size.height)
  operator fun div(size: Float) = SizeValue(width / size, height / size)

  override fun toString() = "SizeValue{ width=$width, height=$height }"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SizeValue

    if (width != other.width) return false
    if (height != other.height) return false

    return true
  }

  override fun hashCode(): Int {
    var result = width.hashCode()
    result = 31 * result + height.hashCode()
    return result
  }

  companion object {
    @JvmField
    val ZERO = SizeValue(0f, 0f)
  }
}
