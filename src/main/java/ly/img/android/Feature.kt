package ly.img.android

/**
 * Features of the editor that a licence must include.
 */
enum class Feature {
    /**
     * Text designs. A licence must include this feature for them to be added.
     */
    TEXT_DESIGN
}
