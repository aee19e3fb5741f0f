package ly.img.android.pesdk.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

/**
 * Does what the photo editor does when a user adds a text design, under Robolectric as the Android
 * host: `mvn -B -Pexample test -Dtext="..."`. Without a licence for the text design feature the
 * editor adds no text design, and neither does this example.
 */
@RunWith(RobolectricTestRunner::class)
class TextDesignExample {

    @Test
    fun addTextDesign() {
        // Robolectric supplies the application that the state handler is built on.
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        val settings = TextDesignLayerSettings(TextDesignSunshine()).also {
            it.settingsHandler = stateHandler
            // Without -Dtext the text is empty, not null.
            it.text = System.getProperty("text") ?: ""
        }
        println("Text design for the text: ${settings.text}")

        // This is checked before createLayer, as the editor does. Without the licence no layer is
        // created.
        if (!settings.isAllowedWithLicensed) {
            println("The text design feature is not licensed: the editor adds no text design.")
            return
        }
        println("Added layer ${settings.createLayer()}")
    }
}
