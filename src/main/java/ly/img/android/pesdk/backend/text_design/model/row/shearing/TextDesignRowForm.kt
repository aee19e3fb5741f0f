/*
 * Draws a simple filled shape in place of text. The constructor fixes the row's height and shear.
 * The layout step gives a single empty-text element spanning textFrame, and render draws the shape
 * chosen by the row's FormType. All shapes are filled with one lazily built paint and positioned
 * from the row's frame, and each pooled MultiRect is recycled after drawing.
 */
package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * This is a special [TextDesignRow] that layout some simple forms.
 */
class TextDesignRowForm : TextDesignRow {

    /**
     * The type of the form the frame will be filled with in [render]
     */
    protected var type: FormType

    /**
     * The passed height overwrites size.height after the superclass has been set up with empty
     * Words and dummy attributes, and an angle of 0 means no shear.
     */
    constructor(width: Float, height: Float, shearingAngle: Float = 0f, type: FormType) : super(Words(), width, TextDesignAttributes.DUMMY) {
        size.height = height
        this.shearingAngle = shearingAngle

        this.type = type

    }

    override fun calculateLayoutElements(): MutableList<TextDesignElement> {
        // The element's empty string takes up the text frame's space but produces no glyphs.
        return arrayListOf(TextDesignElement("", textFrame, attributes.font))
    }

    /**
     * Being lazy, the paint reads attributes.textColor only on first access, so later changes to
     * that color do not reach it.
     */
    val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            color = attributes.textColor
            style = Paint.Style.FILL
        }
    }


    override fun render(canvas: Canvas) {
        when (type) {
            FormType.rect -> {
                canvas.drawRect(frame, paint)
            }
            FormType.longLine -> {
                // The bar covers the top half of the frame, and a corner radius of half its height
                // makes the ends round, so a 40 px frame gives a 20 px bar with radius 10.
                val lineHeight = frame.height / 2f
                val rect = MultiRect.obtain().apply {
                    top = frame.top
                    left = frame.left
                    right = left + frame.width
                    bottom = top + lineHeight
                }
                canvas.drawRoundRect(rect, rect.height / 2f, rect.height / 2f, paint)
                rect.recycle()
            }
            FormType.longAndShortLine -> {
                // The frame is split into fifths: the long bar covers the second fifth, and the
                // short bar is 0.75 as tall, sits on the frame bottom and spans the middle half of
                // the width, so height 100 gives 20..40 and 85..100.
                val lineHeightBig = frame.height / 5f
                val lineHeightSmall = lineHeightBig * 0.75f
                val rectBig = MultiRect.obtain().apply {
                    top = frame.top + lineHeightBig
                    left = frame.left
                    right = left + frame.width
                    bottom = top + lineHeightBig
                }
                val rectSmall = MultiRect.obtain().apply {
                    top = frame.bottom - lineHeightSmall
                    left = frame.centerX() - frame.width / 4f
                    right = frame.centerX() + frame.width / 4f
                    bottom = top + lineHeightSmall
                }

                canvas.drawRoundRect(rectBig, rectBig.height() / 2, rectBig.height() / 2, paint)
                canvas.drawRoundRect(rectSmall, rectSmall.height() / 2, rectSmall.height() / 2, paint)
                rectBig.recycle()
                rectSmall.recycle()
            }
            FormType.doubleRect, FormType.doubleRectFirstPunctuated, FormType.doubleRectSecondPunctuated -> {
                // The frame is split into thirds: the top and bottom thirds are drawn and the
                // middle third stays empty as a gap.
                val fHeight = frame.height / 3
                val fTop = MultiRect.obtain().apply {
                    top = frame.top
                    left = frame.left
                    right = left + frame.width
                    bottom = top + fHeight
                }
                val fBottom = MultiRect.obtain().apply {
                    top = frame.top + fHeight * 2
                    left = frame.left
                    right = left + frame.width
                    bottom = top + fHeight
                }

                when (type) {
                    FormType.doubleRect -> {
                        canvas.drawRect(fTop, paint)
                        canvas.drawRect(fBottom, paint)
                    }
                    FormType.doubleRectFirstPunctuated -> {
                        fillRectHorizontalPunctuated(fTop, canvas)
                        canvas.drawRect(fBottom, paint)
                    }
                    FormType.doubleRectSecondPunctuated -> {
                        canvas.drawRect(fTop, paint)
                        fillRectHorizontalPunctuated(fBottom, canvas)
                    }
                    else -> {
                        // This branch is not reached, because the outer case admits only the three
                        // double-rect types.
                        throw RuntimeException()
                    }
                }
                fTop.recycle()
                fBottom.recycle()
            }
        }
    }

    private fun fillRectHorizontalPunctuated(fRect: MultiRect, canvas: Canvas) {
        // Each dot's diameter equals the rect height and the centers are four radii apart, which
        // leaves a gap of one diameter between dots. For a rect 10 tall and 100 wide, dots sit at
        // 5, 25, 45, 65 and 85. If the rect is no wider than it is tall, no dot is drawn.
        val radius = fRect.height / 2
        val startX = fRect.left + radius
        val endX = fRect.right - radius
        val cy = fRect.centerY()
        var cX = startX
        while (cX < endX) {
            canvas.drawCircle(cX, cy, radius, paint)
            cX += radius * 4
        }
    }

    /**
     * Types of forms
     */
    enum class FormType {
        rect,
        doubleRect,
        doubleRectFirstPunctuated,
        doubleRectSecondPunctuated,
        longLine,
        longAndShortLine
    }
}
