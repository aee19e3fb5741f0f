package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArrayList
import ly.img.android.Feature

/**
 * Base of the editor's state models: their values (see [ImglySettings.value]), the listeners of
 * their events, saving and reverting the values, and writing them to a parcel.
 */
abstract class Settings : Parcelable {

    /**
     * The state handler this model belongs to: the StateHandler binds the models it hands out,
     * the host binds the layer settings it creates.
     */
    var settingsHandler: StateHandler? = null

    /**
     * A listener may add or remove listeners while dispatchEvent runs: iteration walks a snapshot,
     * so that throws nothing. addIfAbsent keeps each listener at most once.
     */
    private val callbacks = CopyOnWriteArrayList<EventListenerInterface>()
    internal val values = ArrayList<ImglySettings.Value<*>>()

    /**
     * Values read from a parcel, taken in declaration order by the values as they are created.
     */
    internal val parcelValues: ArrayDeque<Any?>?
    private var savedState: SaveState? = null

    constructor() {
        parcelValues = null
    }

    constructor(parcel: Parcel) {
        // Holds only the parcelled values, in the order writeToParcel wrote them, so the values
        // must be declared in the same order when reading.
        @Suppress("DEPRECATION")
        parcelValues = ArrayDeque(parcel.readArrayList(javaClass.classLoader)!!)
    }

    fun addCallback(listener: EventListenerInterface) {
        callbacks.addIfAbsent(listener)
    }

    fun removeCallback(listener: EventListenerInterface) {
        callbacks.remove(listener)
    }

    fun dispatchEvent(event: String) {
        callbacks.forEach { it.onStateChangeEvent(event) }
    }

    /**
     * Throws while no state handler is bound to this model.
     */
    fun <T> getSettingsModel(modelClass: Class<T>): T = settingsHandler!!.getStateModel(modelClass)

    /**
     * No licence ships with this library, so no licensed feature is available.
     */
    protected fun hasFeature(feature: Feature): Boolean = false

    /**
     * Saves the current values; [revertState] brings them back.
     */
    fun saveState(): SaveState = SaveState(values.map { it.saved() }).also { savedState = it }

    /**
     * Reverts to the last saved state, if there is one.
     */
    open fun revertState() {
        // Does nothing before the first saveState.
        savedState?.let { revertState(it) }
    }

    open fun revertState(saveState: SaveState) {
        // Values and saved entries are paired by index, so the state must come from a model with
        // the same values; a shorter list throws.
        values.forEachIndexed { index, value -> value.restore(saveState.values[index]) }
        dispatchEvent("${javaClass.simpleName}.STATE_REVERTED")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Values that are not parcelled are left out, so the parcel constructor finds only these,
        // in declaration order.
        dest.writeList(values.filter { it.isParcelled }.map { it.value })
    }

    override fun describeContents() = 0

    /**
     * The values of a settings model at one moment.
     */
    class SaveState internal constructor(internal val values: List<Any?>)
}
