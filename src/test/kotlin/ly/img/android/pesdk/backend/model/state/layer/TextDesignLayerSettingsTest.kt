/*
 * Exercises TextDesignLayerSettings built on an equal-width-fat design. Every event the settings
 * dispatch is recorded in order through a callback. Each test drives setters, save and revert, or
 * a parcel round trip, then reads back both the values and the recorded events. The colour matrix
 * is checked by applying it to a colour by hand. JUnit makes a fresh instance per test, so events
 * start empty each time.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings.Event
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.parcelled

@RunWith(RobolectricTestRunner::class)
class TextDesignLayerSettingsTest {

    /**
     * Event names in dispatch order; some tests compare the whole list, so order and duplicates
     * both count.
     */
    private val events = ArrayList<String>()
    private val settings = TextDesignLayerSettings(TextDesignEqualWidthFat()).also {
        it.addCallback(object : EventListenerInterface {
            override fun onStateChangeEvent(event: String) {
                events += event
            }
        })
    }

    /** The colour the matrix makes of [color], as RGBA values. */
    private fun ColorMatrix.applied(color: Int): FloatArray {
        val m = array
        val input = floatArrayOf(Color.red(color).toFloat(), Color.green(color).toFloat(), Color.blue(color).toFloat(), Color.alpha(color).toFloat(), 1f)
        // The matrix array is 4×5, row-major: each output channel is its row's dot product with
        // (R, G, B, A, 1), the fifth column acting as an offset.
        return FloatArray(4) { row -> (0..4).sumOf { (m[row * 5 + it] * input[it]).toDouble() }.toFloat() }
    }

    @Test
    fun movedResizedRotatedAndFlippedSettingsReadBack() {
        settings.setPosition(0.2, 0.7, 30f, 0.5)
        settings.stickerSize = 3.0
        settings.setStickerRotation(45f)
        settings.flipHorizontal()
        // A size of 3.0 is expected to read back as MAX_STICKER_SCALING.
        assertEquals(listOf(0.2, 0.7, TextDesignLayerSettings.MAX_STICKER_SCALING), listOf(settings.stickerX, settings.stickerY, settings.stickerSize))
        assertEquals(45f, settings.stickerRotation)
        assertTrue(settings.isHorizontalFlipped && settings.hasInitialPosition())
        settings.flipVertical()
        // After the horizontal flip at 45°, a vertical flip is expected to give 225° (45 + 180)
        // and clear the horizontal flag.
        assertEquals(225f, settings.stickerRotation)
        assertFalse(settings.isHorizontalFlipped)
        assertTrue(events.containsAll(listOf(Event.POSITION, Event.PLACEMENT_INVALID, Event.FLIP_HORIZONTAL, Event.FLIP_VERTICAL)))
    }

    @Test
    fun inkColoursTheGrey_tintReplacesTheColourAndWins() {
        settings.setStickerInk(0xFF00FF00.toInt())
        // Green ink turns white into pure green at full alpha.
        assertArrayEquals(floatArrayOf(0f, 255f, 0f, 255f), settings.colorMatrix.applied(Color.WHITE), 0.5f)
        settings.setStickerTint(0x80FF0000.toInt())
        // The tint replaces the colour with red whatever the input RGB. The input alpha of 200 is
        // scaled by 128/255 to about 100.
        assertArrayEquals(floatArrayOf(255f, 0f, 0f, 100f), settings.colorMatrix.applied(Color.argb(200, 10, 20, 30)), 0.5f)
        assertTrue(Event.COLOR_FILTER in events)
    }

    @Test
    fun setSeedDispatchesSeed_newSeedDoesNot_textDispatchesText() {
        settings.setSeed(5L)
        assertEquals(5L, settings.seed)
        // setSeed dispatches SEED and nothing else.
        assertEquals(listOf(Event.SEED), events)
        settings.newSeed()
        // newSeed changes the seed but, as the next list shows, adds no event.
        assertNotEquals(5L, settings.seed)
        settings.text = "Hello"
        assertEquals(listOf(Event.SEED, Event.TEXT), events)
    }

    @Test
    fun revertRestoresTheSavedValues() {
        settings.text = "Saved"
        settings.saveState()
        settings.text = "Changed"
        settings.color = Color.RED
        settings.setPosition(0.1, 0.1, 10f, 1.0)
        settings.stickerConfig = TextDesignRotated()
        settings.revertState()
        assertEquals("Saved", settings.text)
        assertEquals(Color.WHITE, settings.color)
        // 0.5 is the x the settings had before any position was set.
        assertEquals(0.5, settings.stickerX, 0.0)
        assertEquals(TextDesignEqualWidthFat::class.java, settings.stickerConfig.javaClass)
        // COLOR_FILTER events are left out when looking for the last event, which must be
        // STATE_REVERTED.
        assertEquals(Event.STATE_REVERTED, events.last { it != Event.COLOR_FILTER })
    }

    @Test
    fun aParcelRoundTripKeepsTheSettings() {
        settings.text = "Parcel"
        settings.setSeed(77L)
        settings.color = Color.CYAN
        settings.setPosition(0.3, 0.6, 90f, 0.4)
        // The settings are written into an Android Parcel and read back as a separate instance.
        val copy = parcelled(settings)
        assertEquals(listOf("Parcel", 77L, Color.CYAN), listOf(copy.text, copy.seed, copy.color))
        assertEquals(listOf(0.3, 0.6, 0.4), listOf(copy.stickerX, copy.stickerY, copy.stickerSize))
        assertEquals(90f, copy.stickerRotation)
        assertEquals(TextDesignEqualWidthFat::class.java, copy.stickerConfig.javaClass)
    }

    @Test
    fun textDesignIsNotLicensed() {
        assertFalse(settings.isAllowedWithLicensed)
    }
}
