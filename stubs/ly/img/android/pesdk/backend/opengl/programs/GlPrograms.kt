/*
 * Stand-ins for the editor's GL shader programs of the text design layer: no OpenGL runs in this
 * library's builds and tests, so they take their uniforms and draw nothing.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlCanvasTexture

/**
 * Stand-in for the program that draws a sprite texture with a colour matrix.
 */
class GlProgramStickerDraw : GlProgram() {
    fun setUseDynamicInput(useDynamicInput: Boolean) {}
    fun setUniformImage(texture: GlCanvasTexture) {}
    fun setAndroidColorMatrix(colorMatrix: ColorMatrix) {}
    fun setUniformOutsideLineColor(color: FloatArray) {}
    fun setUniformOutsideLineAspect(aspect: Float) {}
    fun setUniformOutsideRangeRect(x: Float, y: Float, width: Float, height: Float) {}
}

/**
 * Stand-in for the program that fills the inverted design's area with a colour.
 */
class GlProgramTextDesignColorCut : GlProgram() {
    fun setUniformBackground_color(red: Float, green: Float, blue: Float, alpha: Float) {}
}
