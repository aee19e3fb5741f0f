package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.res.Resources

/**
 * Holds the editor's state models, one per class, and the application whose resources, assets and
 * display metrics the library uses. The host creates it with the application context.
 */
class StateHandler(context: Context) {

    /**
     * Falls back to the given context when it has no application context.
     */
    val context: Context = context.applicationContext ?: context

    val resources: Resources
        get() = context.resources

    private val stateModels = HashMap<Class<*>, Any>()

    init {
        // Every new handler replaces the shared context, so the last one created wins.
        appContext = this.context
    }

    /**
     * The model of the given class, created on first request.
     */
    @Synchronized
    fun <T> getStateModel(modelClass: Class<T>): T = modelClass.cast(
        stateModels.getOrPut(modelClass) {
            // The class needs a constructor without arguments, or reflection throws. A model is
            // bound to this handler only once, when it is created.
            modelClass.getDeclaredConstructor().newInstance()!!.also { (it as? Settings)?.settingsHandler = this }
        }
    )

    companion object {
        /**
         * The application of the last state handler created.
         */
        @JvmStatic
        lateinit var appContext: Context
            private set
    }
}
