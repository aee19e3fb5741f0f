/*
 * Stand-in for the editor's OpenGL drawing objects: no OpenGL runs in this library's builds and
 * tests, so these take what the layer sets and draw nothing.
 */
package ly.img.android.opengl.canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * Stand-in for a GL shader program.
 */
abstract class GlProgram

/**
 * Stand-in for a textured rectangle drawn with a program.
 */
class GlLayerRect {
    fun setShape(rect: MultiRect, matrix: Transformation, region: MultiRect) {}
    fun setBackgroundTexture(rect: MultiRect, matrix: Transformation?, crop: MultiRect) {}
    fun enable(program: GlProgram) {}
    fun draw() {}
    fun disable() {}
}

/**
 * Stand-in for a scissor box that limits drawing to the crop.
 */
class GlClearScissor {
    fun set(crop: MultiRect, region: MultiRect): GlClearScissor = this
    fun enable() {}
    fun disable() {}
}
