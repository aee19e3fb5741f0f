package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/**
 * Particles of brush strokes.
 */
class TextDesignParticlesBackgroundBrush :
    TextDesignParticlesBackground(listOf(ImageSource.create(R.drawable.imgly_text_design_particle_brush)))

/**
 * Particles of circles.
 */
class TextDesignParticlesBackgroundCircle :
    TextDesignParticlesBackground(listOf(ImageSource.create(R.drawable.imgly_text_design_particle_circle)))

/**
 * Particles of triangles.
 */
class TextDesignParticlesBackgroundTriangle :
    TextDesignParticlesBackground(listOf(ImageSource.create(R.drawable.imgly_text_design_particle_triangle)))
