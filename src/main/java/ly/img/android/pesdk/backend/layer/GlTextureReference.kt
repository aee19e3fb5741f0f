package ly.img.android.pesdk.backend.layer

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import ly.img.android.opengl.textures.GlCanvasTexture

/**
 * Bound property reference to a layer's glTexture; name, signature and owner must match the real
 * getter so reflection and delegates resolve it.
 */
private class GlTextureReference(layer: TextDesignGlLayer) : MutablePropertyReference0(layer) {
    override val name: String get() = "glTexture"
    override fun getSignature(): String = "getGlTexture()Lly/img/android/opengl/textures/GlCanvasTexture;"
    override fun getOwner(): KDeclarationContainer =
            Reflection.getOrCreateKotlinClass(TextDesignGlLayer::class.java)

    /**
     * Reads through the bound receiver, so each reference stays tied to the one layer it was built
     * with.
     */
    override fun get(): Any? = (receiver as TextDesignGlLayer).glTexture
    override fun set(value: Any?) {
        (receiver as TextDesignGlLayer).glTexture = value as GlCanvasTexture
    }
}
