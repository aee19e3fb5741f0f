package ly.img.android.pesdk.ui.layer

/**
 * A thumb of an on-screen UI element, placed in world coordinates (image pixels).
 *
 * @param id tells the thumbs of an element apart, see its companion constants.
 */
open class UIElement(val id: Int) {

    /**
     * The x of the thumb's center in world coordinates.
     */
    var worldX = 0f
        /**
         * Only this module places thumbs; other code can only read their positions.
         */
        internal set

    /**
     * The y of the thumb's center in world coordinates.
     */
    var worldY = 0f
        internal set
}
