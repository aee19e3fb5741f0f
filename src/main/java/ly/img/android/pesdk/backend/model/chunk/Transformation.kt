package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix

/**
 * A pooled [Matrix].
 */
class Transformation private constructor() : Matrix() {

    /**
     * A new transformation that undoes this one.
     */
    fun obtainInverted(): Transformation = obtain().also { invert(it) }

    fun recycle() {
        // Back to identity, so a transformation from obtain never carries an old mapping.
        reset()
        pool.release(this)
    }

    companion object {
        private val pool = RecyclerPool { Transformation() }

        @JvmStatic
        fun obtain(): Transformation = pool.obtain()
    }
}
