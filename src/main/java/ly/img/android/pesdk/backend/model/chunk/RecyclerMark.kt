package ly.img.android.pesdk.backend.model.chunk

/**
 * The head of a chain of [Recyclable] objects: each object obtained is appended to [last], and
 * [recycle] returns the whole chain to its pools at once.
 */
class RecyclerMark private constructor() : Recyclable {
    override var nextRecyclable: Recyclable? = null

    /**
     * The last object of the chain; the mark itself while the chain is empty.
     */
    var last: Recyclable = this

    override fun recycle() {
        // The chain goes back to its pools before the mark does.
        recycleChain()
        // The chain is empty again: the next object obtained is linked to the mark itself.
        last = this
        pool.release(this)
    }

    companion object {
        private val pool = RecyclerPool { RecyclerMark() }

        @JvmStatic
        fun obtain(): RecyclerMark = pool.obtain()
    }
}
