package ly.img.android.pesdk.backend.model.chunk

/**
 * An object that goes back to its pool when recycled. Objects can be chained, so that recycling
 * the first of a chain recycles every object behind it too.
 */
interface Recyclable {
    /**
     * The next object of the chain, recycled together with this one.
     */
    var nextRecyclable: Recyclable?

    /**
     * Appends [recyclable] behind this object, so it is recycled with it.
     */
    fun setAlsoRecyclable(recyclable: Recyclable) {
        // Replaces any object linked here. That object is then no longer recycled with this one.
        nextRecyclable = recyclable
    }

    /**
     * Returns this object to its pool and recycles the rest of the chain.
     */
    fun recycle()

    /**
     * Recycles the objects chained behind this one and unlinks them.
     */
    fun recycleChain() {
        val next = nextRecyclable
        // Unlinked first, so a reused object carries no old link and the chain is walked only
        // once.
        nextRecyclable = null
        // Each object recycles its own follower, so a chain recurses once per object.
        next?.recycle()
    }
}

/**
 * A small thread safe pool of objects, so hot paths can obtain objects without allocating.
 */
class RecyclerPool<T>(private val create: () -> T) {
    private val pool = ArrayList<T>()

    /**
     * An empty pool creates a new object. create runs outside the lock.
     */
    fun obtain(): T = synchronized(pool) { pool.removeLastOrNull() } ?: create()

    fun release(item: T) {
        // Past MAX_SIZE, released items are dropped and left to the garbage collector.
        synchronized(pool) { if (pool.size < MAX_SIZE) pool.add(item) }
    }

    private companion object {
        const val MAX_SIZE = 1000
    }
}
