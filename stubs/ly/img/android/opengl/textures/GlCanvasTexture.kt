/*
 * Stand-in for the editor's GL texture that is drawn through an Android Canvas: no OpenGL runs in
 * this library's builds and tests, so the texture's pixels stay in a Bitmap of the size set.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas

class GlCanvasTexture(width: Int, height: Int) {

    var textureWidth = width
        private set
    var textureHeight = height
        private set

    /**
     * The texture's pixels, made by the first [lockCanvas].
     */
    var bitmap: Bitmap? = null
        private set

    fun setBehave(filter: Int, wrap: Int) {}

    fun setSize(width: Int, height: Int) {
        textureWidth = width
        textureHeight = height
    }

    /**
     * A canvas on the texture's pixels, at the size set.
     */
    fun lockCanvas(): Canvas? {
        val current = bitmap
        if (current == null || current.width != textureWidth || current.height != textureHeight) {
            bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888)
        }
        return Canvas(bitmap!!)
    }

    fun unlock() {}

    /**
     * Whether there are pixels to show; nothing is uploaded.
     */
    fun updateTexture(): Boolean = bitmap != null
}
