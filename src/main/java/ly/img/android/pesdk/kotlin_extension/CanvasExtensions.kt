package ly.img.android.pesdk.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Draws [image] into [drawRect] as [drawMode] says. With [capInsets] (in image pixels) the image is
 * drawn as nine slices that fill the rect: the corners keep their aspect, scaled as the fitted
 * image would be, and the edges and the centre stretch.
 */
fun Canvas.drawImage(
    image: ImageSource,
    drawRect: RectF,
    smartMatrixPaint: Paint?,
    drawMode: ImageDrawMode,
    capInsets: Rect? = null
) {
    val bitmap = image.bitmap

    if (capInsets != null) {
        // The scale of the whole image fitted into the rect. A 200x100 bitmap in a 400x100 rect
        // gives min(2, 1) = 1, so the caps keep their pixel size.
        val fitScale = minOf(drawRect.width() / bitmap.width, drawRect.height() / bitmap.height)
        // Four cuts bound the three columns and, below, the three rows of slices.
        val sourceX = intArrayOf(0, capInsets.left, bitmap.width - capInsets.right, bitmap.width)
        val sourceY = intArrayOf(0, capInsets.top, bitmap.height - capInsets.bottom, bitmap.height)
        val targetX = floatArrayOf(
            drawRect.left, drawRect.left + capInsets.left * fitScale,
            drawRect.right - capInsets.right * fitScale, drawRect.right
        )
        val targetY = floatArrayOf(
            drawRect.top, drawRect.top + capInsets.top * fitScale,
            drawRect.bottom - capInsets.bottom * fitScale, drawRect.bottom
        )
        // Without anti-aliasing, slices that share an edge cover its pixels exactly once: no seams.
        val slicePaint = Paint(smartMatrixPaint ?: Paint()).apply { isAntiAlias = false }
        for (column in 0..2) for (row in 0..2) {
            drawBitmap(
                bitmap,
                Rect(sourceX[column], sourceY[row], sourceX[column + 1], sourceY[row + 1]),
                RectF(targetX[column], targetY[row], targetX[column + 1], targetY[row + 1]),
                slicePaint
            )
        }
        // With cap insets, drawMode is ignored.
        return
    }

    if (drawMode == ImageDrawMode.FIT) {
        // FIT draws the whole bitmap onto all of drawRect.
        drawBitmap(bitmap, null, drawRect, smartMatrixPaint)
        return
    }
    val fitted = MultiRect.generateCenteredRect(bitmap.width, bitmap.height, drawRect.width(), drawRect.height())
    // The rect is computed from the origin, so it is moved onto drawRect.
    fitted.offset(drawRect.left, drawRect.top)
    drawBitmap(bitmap, null, fitted, smartMatrixPaint)
    // Returned to its pool after the draw.
    fitted.recycle()
}

/**
 * Paints every drawn pixel in [color], keeping the pixel's coverage.
 */
fun Paint.setTintColorFilter(color: Int) {
    // SRC_IN keeps each pixel's alpha and replaces its colour.
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
