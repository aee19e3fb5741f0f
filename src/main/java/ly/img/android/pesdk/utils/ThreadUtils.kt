package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {

    /**
     * Lazy, so the main Looper is not touched until the first post.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * The threads are daemons, so queued work never keeps the process alive. The cached pool
     * reuses idle threads and adds threads when needed.
     */
    private val worker = Executors.newCachedThreadPool { Thread(it, "ThreadUtils worker").apply { isDaemon = true } }
    /**
     * Guarded by its own lock. It holds at most one waiting run per id.
     */
    private val pendingRuns = HashMap<String, ReplaceThreadRunnable>()

    @JvmStatic
    fun postToMainThread(runnable: MainThreadRunnable) {
        mainHandler.post(runnable)
    }

    /**
     * Work for the main thread.
     */
    abstract class MainThreadRunnable : Runnable {
        /**
         * Runs now on the main thread, or posts to it from any other thread.
         */
        operator fun invoke() {
            if (Looper.myLooper() == Looper.getMainLooper()) run() else postToMainThread(this)
        }
    }

    /**
     * Work for a worker thread. While a run is waiting, a new one with the same [id] replaces it.
     */
    abstract class ReplaceThreadRunnable(private val id: String) : Runnable {
        operator fun invoke() {
            synchronized(pendingRuns) {
                // When a run with this id was already waiting, this run replaces it. The task
                // already submitted runs the newer one, so no second task is submitted.
                if (pendingRuns.put(id, this) != null) return
            }
            // The run is removed under the lock before it starts, so a run with the same id posted
            // meanwhile is queued anew.
            worker.execute { synchronized(pendingRuns) { pendingRuns.remove(id) }?.run() }
        }
    }
}
