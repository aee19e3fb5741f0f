package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorInt
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * This [TextDesignBackground] will create randomly scattered particles. The particles
 * will be created relative to the rectangle they will be drawn on to, in all up to the given [maxParticleCount]
 *
 *
 * @param images                A list of images extracted from the resources
 * @param relativeParticleRadius The radius of each particle relative to the size of the background [0..1]
 * @param maxParticleCount      The maximum number of particles to draw
 */
open class TextDesignParticlesBackground(
    private val images: List<ImageSource>,
    private val relativeParticleRadius: Float = 0.04f,
    private val maxParticleCount: Int = 50
) : TextDesignBackground {

    /**
     * Creates a maximum amount of particles defined by [maxParticleCount].
     * Particles do not overlap each other or the text area; at most [MAX_TRIES] placements are tried.
     *
     * @param canvas         the required canvas to draw on to
     * @param size           of the given canvas
     * @param relativeInsets the relative insets of the text area, particles are placed outside of it, the values are between 0 and 1
     * @param color          the given text tint color
     * @param pseudoRandom   the random generator for all calculation that should be random
     */
    override fun render(
        canvas: Canvas,
        size: SizeValue,
        relativeInsets: MultiRect,
        @ColorInt color: Int,
        pseudoRandom: PseudoRandom
    ) {
        // Picking an image per particle needs a non-empty list, so an empty list fails before any
        // work is done.
        if (images.isEmpty()) throw RuntimeException("Images are empty!")

        // Positions live in an integer grid of PRECISION + 1 steps per axis and are scaled back to
        // pixels only when drawn.
        val range = 0..PRECISION

        // Area covered by the text, in the 0..PRECISION space
        val intRect = MultiRect.obtain(0f, 0f, PRECISION.toFloat(), PRECISION.toFloat())

        // calc the relative rect to the size bounds
        intRect.top += (relativeInsets.top * PRECISION * size.aspect()).roundToInt()
        // Left and right insets are scaled by PRECISION alone, while top and bottom also use the
        // aspect, so the rectangle is in grid units with vertical values stretched by
        // size.aspect().
        intRect.left += (relativeInsets.left * PRECISION).roundToInt()
        intRect.right -= (relativeInsets.right * PRECISION).roundToInt()
        intRect.bottom -= (relativeInsets.bottom * PRECISION * size.aspect()).roundToInt()

        // Start generating particles
        val particlesToDraw = ArrayList<TextDesignParticle>()
        // Particles rejected for a collision do not count, so fewer than maxParticleCount may be
        // placed once MAX_TRIES runs out.
        var generatedParticles = 0
        var tries = 0

        // The post-increment caps the loop at MAX_TRIES passes, whether or not a particle is
        // accepted.
        while (generatedParticles < maxParticleCount && tries++ < MAX_TRIES) {
            // All particle size values are relative to the 0..PRECISION
            val shR = (relativeParticleRadius * PRECISION).roundToInt()
            // The vertical half-size gets the same aspect stretch as the text rect. With radius
            // 0.04 and aspect 2, shR = 40 and toR = 80.
            val toR = (relativeParticleRadius * PRECISION * size.aspect()).roundToInt()

            // calculate the bounds the particle may be placed
            val fromX = shR
            // Keeping the center at least one half-size from each edge keeps the particle inside
            // 0..PRECISION. If the radius exceeds half of PRECISION, this range becomes empty.
            val toX = range.endInclusive - shR
            val fromY = toR
            val toY = range.endInclusive - toR

            // with this value we can generate the center of any particles
            val pX = pseudoRandom.next(fromX..toX)
            val pY = pseudoRandom.next(fromY..toY)

            // Rejected candidates are never recycled, and only contentFrame is recycled after
            // drawing.
            val newParticle = MultiRect.obtain((pX - shR).toFloat(), (pY - toR).toFloat(), (pX + shR).toFloat(), (pY + toR).toFloat())

            // Check if the particle to create does not cross the text area
            val noCollision = !newParticle.intersect(intRect)

            // Check if the particle to create does not collide with any other particle
            val noOtherCollision = hasNoCollision(particlesToDraw, newParticle)
            // A candidate is kept only if it misses the text rect and every particle already
            // accepted, so the check costs O(n) per try.
            if (noCollision && noOtherCollision) {
                particlesToDraw.add(TextDesignParticle(newParticle))
                generatedParticles++
            }
        }

        // Start drawing
        paint.setTintColorFilter(color)
        canvas.save()
        for (particle in particlesToDraw) {
            // Image choice and alpha are drawn from pseudoRandom in a fixed order, so the same
            // seed gives the same picks.
            val img = pseudoRandom.pickNext(images)
            // Alpha of 140..230 out of 255 keeps every particle partly see-through.
            paint.alpha = pseudoRandom.next(140..230)
            val contentFrame = particle
                .contentFrame
                .scaleSize(
                    size.width / PRECISION,
                    size.height / PRECISION
                )

            // FIT stretches the image to fill contentFrame.
            canvas.drawImage(img, contentFrame, paint, ImageDrawMode.FIT)
            // Each contentFrame is recycled once it is drawn, so a particle's contentFrame must
            // not be used after this loop.
            contentFrame.recycle()
        }
        // This pairs with save() above. The paint's tint filter and alpha stay set on the shared
        // paint afterwards.
        canvas.restore()

    }

    /**
     * Checks if the given collidingParticle collides with any other particle
     *
     * @param particlesToDraw the ArrayList of [TextDesignParticle]s that are already generated
     * @param collidingParticle the currently generated [TextDesignParticle]
     * @return `true` if the given particle does not collide with others, `false` if it would overlap with others.
     */
    private fun hasNoCollision(particlesToDraw: List<TextDesignParticle>, collidingParticle: MultiRect): Boolean {
        for (particle in particlesToDraw) {
            // Returns on the first overlap found. An empty list means no collision.
            if (collidingParticle.intersect(particle.frame)) {
                return false
            }
        }
        return true
    }

    /**
     * A single paint is created lazily, without synchronisation, and reused across render calls,
     * so concurrent renders would share its state.
     */
    val paint: Paint by lazy (LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }

    companion object {

        /**
         * The maximum precision of the background, can turned down to increase rendering performance.
         * This value does not affect the rendered bitmap size and is only used to compute the particle positions
         */
        const val PRECISION = 1000

        /**
         * The maximum amount of tries to generate all particles. In the current implementation
         * colliding particles will be discarded, to ensure enough particles, the max try count is important.
         */
        const val MAX_TRIES = 1000
    }
}
