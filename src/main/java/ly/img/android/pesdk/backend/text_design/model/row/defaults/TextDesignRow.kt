/*
 * Abstract row of a text design: a subclass turns its words into positioned elements in
 * calculateLayoutElements. The elements getter runs that lazily, and layout() runs it on demand.
 * render then draws each element's text into its frame with the row's alignment and color. size
 * starts at the given width with height 0, and subclasses set the height during layout. willRender
 * and didRender are empty hooks that subclasses may override.
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextAccurateInFrame
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

abstract class TextDesignRow(
  val words: Words,
  val width: Float,
  var attributes: TextDesignAttributes
) {

  var size: SizeValue = SizeValue(width, 0f)
  /**
   * Lazily filled: any read that finds the list empty runs calculateLayoutElements, so an empty
   * result is recomputed on every read.
   */
  protected var elements: List<TextDesignElement> = listOf()
    get() {
      if (field.isEmpty()) {
        field = calculateLayoutElements()
      }
      return field
    }

  var shearingAngle = 0f

  protected abstract fun calculateLayoutElements(): List<TextDesignElement>
  /**
   * Built fresh on each access from size, so a height set during layout shows up on the next read.
   */
  protected open val frame: MultiRect get() = MultiRect.obtain(0f, 0f, size.width, size.height)
  protected open val textFrame: MultiRect get() = MultiRect.obtain(frame)

  /**
   * Forces a new layout even when elements are already cached, for example after the words, width
   * or attributes change.
   */
  fun layout() {
    elements = calculateLayoutElements()
  }

  open fun willRender(canvas: Canvas) {

  }

  open fun render(canvas: Canvas) {
    for (element in elements) {
      // The save/restore pair keeps canvas state changed while drawing one element from carrying
      // over to the next.
      canvas.save()


      val text = element.text
      val drawableFont = DrawableFont(element.font)

      val textPaint = TextPaint()
      textPaint.typeface = drawableFont.font
      textPaint.isAntiAlias = true
      textPaint.isFilterBitmap = true
      textPaint.textAlign = Paint.Align.LEFT
      textPaint.textAlign = attributes.alignment
      // Every element shares the fixed RENDER_FONT_SIZE, whatever the size of its frame.
      textPaint.textSize = RENDER_FONT_SIZE
      textPaint.color = attributes.textColor

      canvas.drawTextAccurateInFrame(
          text, textPaint,
          textFrame(element, RENDER_FONT_SIZE),
          element.fixOffset
      )
      canvas.restore()
    }
  }

  open fun didRender(canvas: Canvas) {

  }

  /**
   * Returns a copy of the element frame, so callers may change it without touching the element.
   */
  open fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
    return MultiRect.obtain(element.frame)
  }


  companion object {
    const val RENDER_FONT_SIZE = 1000f
  }
}
