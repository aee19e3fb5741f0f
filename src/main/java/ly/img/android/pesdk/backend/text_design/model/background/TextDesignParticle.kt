package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * The description of a particle.
 */
data class TextDesignParticle(val frame: MultiRect) {
  // The frame inset on every side by 10% of the frame width.
  val contentFrame: MultiRect
    get() {
      // The inset depends only on width, so a tall frame loses the same amount vertically, e.g.
      // width 50 removes 5 per side.
      val relativeInset: Float = frame.width * 0.1f
      // A new pooled rect is returned on every read; the frame itself is left unchanged.
      val contentFrame = MultiRect.obtain(frame)
      contentFrame.top += relativeInset
      contentFrame.left += relativeInset
      contentFrame.right -= relativeInset
      contentFrame.bottom -= relativeInset
      return contentFrame
    }

  /**
   * Checks whether the given [TextDesignParticle] intersects with this one.
   *
   * @param particle The given [TextDesignParticle] this one will be compared to.
   * @return True if the given [TextDesignParticle] intersects with this one, otherwise false.
   */
  internal infix fun intersect(particle: TextDesignParticle): Boolean = frame.intersect(particle.frame)
}
