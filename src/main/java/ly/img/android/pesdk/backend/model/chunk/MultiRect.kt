package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * A pooled, parcelable [RectF]. Rects from [obtain] go back to the pool with [recycle]; a
 * [permanent] rect is never pooled.
 */
class MultiRect private constructor(private val isPooled: Boolean) : RectF(), Recyclable {

    /**
     * The next object of a RecyclerMark chain. Recycling this rect recycles it too.
     */
    override var nextRecyclable: Recyclable? = null
    /**
     * Keeps a rect from going back to the pool twice. obtain clears it.
     */
    private var isRecycled = false

    val width: Float
        get() = width()

    /**
     * Setting the height moves the bottom edge and keeps the top.
     */
    var height: Float
        get() = height()
        set(value) {
            // E.g. top 10 and height 5 give bottom 15.
            bottom = top + value
        }

    fun setTop(top: Float) {
        this.top = top
    }

    fun setLeft(left: Float) {
        this.left = left
    }

    fun setBottom(bottom: Float) {
        this.bottom = bottom
    }

    fun setRight(right: Float) {
        this.right = right
    }

    /**
     * Multiplies every edge by [factor], in place.
     */
    fun scaleSize(factor: Float): MultiRect = scaleSize(factor, factor)

    /**
     * Edges scale about the origin, so the rect moves as well as resizes: (10, 10, 20, 20) by 2
     * gives (20, 20, 40, 40).
     */
    fun scaleSize(factorX: Float, factorY: Float): MultiRect {
        left *= factorX
        right *= factorX
        top *= factorY
        bottom *= factorY
        return this
    }

    /**
     * Grows the rect by [margin] on every side; a negative margin shrinks it.
     */
    fun addMargin(margin: Float): MultiRect {
        // E.g. margin 2 turns (0, 0, 10, 10) into (-2, -2, 12, 12).
        left -= margin
        top -= margin
        right += margin
        bottom += margin
        return this
    }

    override fun recycle() {
        // The chain behind this rect is recycled even when the rect itself is permanent.
        recycleChain()
        if (isPooled && !isRecycled) {
            isRecycled = true
            // Emptied first, so a reused rect never carries old edges.
            setEmpty()
            pool.release(this)
        }
    }

    companion object {
        private val pool = RecyclerPool { MultiRect(true) }

        /**
         * Clears the flag so the rect can be recycled again.
         */
        @JvmStatic
        fun obtain(): MultiRect = pool.obtain().also { it.isRecycled = false }

        @JvmStatic
        fun obtain(source: RectF): MultiRect = obtain().apply { set(source) }

        @JvmStatic
        fun obtain(left: Float, top: Float, right: Float, bottom: Float): MultiRect =
            obtain().apply { set(left, top, right, bottom) }

        /**
         * Obtains a rect and appends it to the recycler's chain.
         */
        @JvmStatic
        fun obtainIn(recycler: RecyclerMark): MultiRect = obtain().also {
            // Linked behind the current last, so recycling the mark recycles this rect too.
            recycler.last.setAlsoRecyclable(it)
            recycler.last = it
        }

        @JvmStatic
        fun obtainEmpty(): MultiRect = obtain()

        @JvmStatic
        fun permanent(left: Float, top: Float, right: Float, bottom: Float): MultiRect =
            MultiRect(false).apply { set(left, top, right, bottom) }

        /**
         * A rect with the aspect of [width] x [height], as large as fits into
         * [areaWidth] x [areaHeight] and centred in it. A size without area gives an empty rect
         * at the centre.
         */
        @JvmStatic
        fun generateCenteredRect(width: Int, height: Int, areaWidth: Float, areaHeight: Float): MultiRect {
            // E.g. 400 x 200 into 100 x 100: scale 0.25, giving (0, 25, 100, 75). A zero size
            // gives scale 0, so the rect collapses to the centre.
            val scale = if (width > 0 && height > 0) minOf(areaWidth / width, areaHeight / height) else 0f
            val halfWidth = width * scale / 2f
            val halfHeight = height * scale / 2f
            return obtain(
                areaWidth / 2f - halfWidth, areaHeight / 2f - halfHeight,
                areaWidth / 2f + halfWidth, areaHeight / 2f + halfHeight
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiRect> {
            // Rects read from a parcel are not pooled, so recycle releases only their chain.
            override fun createFromParcel(source: Parcel) = MultiRect(false).apply { readFromParcel(source) }
            override fun newArray(size: Int) = arrayOfNulls<MultiRect>(size)
        }
    }
}
