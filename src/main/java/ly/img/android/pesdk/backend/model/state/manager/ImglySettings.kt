package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Base of the settings models whose values are declared with [value].
 */
abstract class ImglySettings : Settings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * A settings value: setting it dispatches its events; it is saved and reverted with the model
     * and, unless its class is null, written to the model's parcel.
     */
    class Value<T> internal constructor(
        initial: T,
        private val clazz: Class<out T>?,
        private val revertStrategy: RevertStrategy,
        private val events: Array<out String>
    ) {
        // Volatile, so a value set on one thread is seen by readers on others.
        @Volatile
        internal var value: T = initial
        internal val isParcelled: Boolean
            get() = clazz != null

        operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>): Value<T> {
            // Parcel values are taken in the order the delegates are declared, one per parcelled
            // value, so reordering declarations changes what each one reads.
            if (isParcelled) {
                // Without parcel values the initial value stays.
                thisRef.parcelValues?.let {
                    @Suppress("UNCHECKED_CAST")
                    value = it.removeFirst() as T
                }
            }
            // Registered so the value is saved and restored with the model.
            thisRef.values.add(this)
            return this
        }

        operator fun getValue(thisRef: ImglySettings, property: KProperty<*>): T = value

        operator fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: T) {
            // Stored before the events, so listeners read the new value. Every set dispatches,
            // even of an equal value.
            this.value = value
            events.forEach { thisRef.dispatchEvent(it) }
        }

        // A CLONE_REVERT Parcelable is copied, so later changes in place do not reach the saved
        // state.
        internal fun saved(): Any? = copied(value)

        internal fun restore(saved: Any?) {
            // Copied again, so the same saved state can be restored more than once.
            @Suppress("UNCHECKED_CAST")
            value = copied(saved) as T
        }

        private fun copied(value: Any?): Any? {
            // PRIMITIVE values and values that are not Parcelable are returned as they are.
            if (revertStrategy != RevertStrategy.CLONE_REVERT || value !is Parcelable) return value
            val parcel = Parcel.obtain()
            try {
                parcel.writeParcelable(value, 0)
                parcel.setDataPosition(0)
                // Read back from the start of the same parcel, with the class loader of clazz.
                @Suppress("DEPRECATION")
                return parcel.readParcelable(clazz?.classLoader)
            } finally {
                // In finally, so the parcel is released even when reading throws.
                parcel.recycle()
            }
        }
    }

    companion object {
        /**
         * A value that starts at [initial] and dispatches [events] when set.
         */
        fun <T> value(initial: T, vararg events: String): Value<T> {
            // A null initial gives the class of Any, so every value made here is parcelled.
            @Suppress("UNCHECKED_CAST")
            val clazz = (initial ?: Any()).javaClass as Class<out T>
            return Value(initial, clazz, RevertStrategy.PRIMITIVE, events)
        }

        /**
         * A value of [clazz] (null keeps it out of the parcel) that is saved as [revertStrategy]
         * says and dispatches [events] when set.
         */
        fun <T> value(initial: T, clazz: Class<out T>?, revertStrategy: RevertStrategy, vararg events: String): Value<T> =
            Value(initial, clazz, revertStrategy, events)
    }
}
