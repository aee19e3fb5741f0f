/*
 * Defines a text design whose background and decorator images come from seeded pseudo-random
 * picks. Both pickers are added to seedPool when the object is built, so their choices follow that
 * shared pool. Reading background asks the list picker for one of three particle shapes.
 * randomDecoratorImages turns a pick in 0..2 into one of three drawable pairs. The constructors
 * only set the insets.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Size
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundBrush
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundTriangle

open class TextDesignParticles : TextDesignSunshine {

    /**
     * The getter never reads the backing field, so a value assigned to background is never
     * returned; reads always go to pseudoRandomBackground.
     */
    override var background: TextDesignBackground? = null
        get() = pseudoRandomBackground.get()

    private val backgrounds = listOf<TextDesignParticlesBackground>(
        TextDesignParticlesBackgroundBrush(),
        TextDesignParticlesBackgroundCircle(),
        TextDesignParticlesBackgroundTriangle()
    )

    private val pseudoRandomBackground =
        PseudoListRandom { backgrounds }.alsoAddTo(seedPool)

    /**
     * The range 0..2 matches the three branches of randomDecoratorImages; widening it would let a
     * pick reach the throwing else branch.
     */
    private val pseudoRandomDecoType =
        PseudoRangeRandom { 0..2 }.alsoAddTo(seedPool)

    override val decorationsVisible = false

    companion object {

        @JvmField
        val ID = "imgly_text_design_particles"

        protected val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_wolesbro",
            "imgly_font_wolesbro",
            "imgly_font_montserrat_light"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignParticles> {
            override fun createFromParcel(source: Parcel): TextDesignParticles {
                return TextDesignParticles(source)
            }

            override fun newArray(size: Int): Array<TextDesignParticles?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * Every inset is 0.3 of the relative size, so the text area is inset equally on all four
     * sides.
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        relativeInsets.apply {
            top = 0.3f
            left = 0.3f
            bottom = 0.3f
            right = 0.3f
        }
    }

    /**
     * This constructor does not delegate to the one above, so it sets the same 0.3 insets itself;
     * a change made to one must be made to the other.
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeInsets.apply {
            top = 0.3f
            left = 0.3f
            bottom = 0.3f
            right = 0.3f
        }
    }

    override val decorativeRowsInTheMiddleOnly: Boolean
        get() = true

    @get:Size(2)
    override val randomDecoratorImages: Array<ImageSource>
        get() = when (pseudoRandomDecoType.get()) {
            0 -> arrayOf(
                ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
                ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
            )
            1 -> arrayOf(
                ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
                ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
            )
            2 -> arrayOf(
                ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
                ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
            )
            else -> throw RuntimeException("Random out of range")
        }
}
