package ly.img.android.pesdk.backend.layer

import android.graphics.Color
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.pixels

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignGlLayerTest {

    @Test
    fun glSetupRendersTheDesignAndPlacesItInTheVisibleRegion() {
        val host = EditorHost(stage = Rect(0, 0, 250, 400))
        // More than 100 white pixels shows that the text was rendered into the texture.
        assertTrue(host.layer.glTexture.bitmap!!.pixels().count { it == Color.WHITE } > 100)
        // Visible on screen: x 0..250 of 0..500, y 0..400: its centre is image point (250, 400);
        // 75% of its shorter side (250) is 187.5 screen px, 375 image px, of the 800 px short side.
        val settings = host.settings
        // 250 / 1000 = 0.25 and 400 / 800 = 0.5.
        assertEquals(listOf(0.25, 0.5, 375.0 / 800), listOf(settings.stickerX, settings.stickerY, settings.stickerSize))
        assertEquals(0f, settings.stickerRotation)
    }

    @Test
    fun colourAndTextEventsRenderTheTextureAgain() {
        val host = EditorHost()
        host.settings.color = Color.GREEN
        val green = host.layer.glTexture.bitmap!!.pixels()
        assertTrue(green.count { it == Color.GREEN } > 100 && Color.WHITE !in green)
        host.settings.text = "Another text"
        // A new text must change the texture pixels.
        assertFalse(green.contentEquals(host.layer.glTexture.bitmap!!.pixels()))
    }

    @Test
    fun anExportDrawRendersAtTheExportSize() {
        val host = EditorHost()
        val texture = host.layer.glTexture
        val previewWidth = texture.textureWidth
        // This uses an identity transformation over the whole image region, as an export would,
        // not the half-size preview.
        host.layer.onDrawLayer(Requested(Transformation.obtain(), MultiRect.obtain(0f, 0f, 1000f, 800f), false))
        // At export the design is 0.75 of the image's 800 px short side wide.
        assertTrue(previewWidth < 400)
        // 0.75 of 800 is 600, within 1 px.
        assertEquals(600f, texture.textureWidth.toFloat(), 1f)
    }

    @Test
    fun anImageFlipFlipsTheDesign() {
        val host = EditorHost()
        host.stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped = true
        assertTrue(host.settings.isHorizontalFlipped)
        // Added to an image flipped before, the design is mirrored too, not turned upside down.
        val onFlippedImage = EditorHost(imageFlipped = true).settings
        assertTrue(onFlippedImage.isHorizontalFlipped)
        assertEquals(0f, onFlippedImage.stickerRotation)
    }
}
