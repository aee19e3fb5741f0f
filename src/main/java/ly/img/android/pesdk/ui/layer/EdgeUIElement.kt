package ly.img.android.pesdk.ui.layer

/**
 * A corner thumb of a bounding box: dragging it scales and turns the box around its center.
 */
class EdgeUIElement(id: Int) : UIElement(id)
