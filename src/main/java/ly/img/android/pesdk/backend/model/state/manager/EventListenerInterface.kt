package ly.img.android.pesdk.backend.model.state.manager

/**
 * Receives the events a settings model dispatches, named `"<SettingsClass>.<EVENT>"`.
 */
interface EventListenerInterface {
    /**
     * The event is the full name, e.g. TransformSettings.HORIZONTAL_FLIP.
     */
    fun onStateChangeEvent(event: String)
}
