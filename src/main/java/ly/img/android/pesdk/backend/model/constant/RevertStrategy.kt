package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value is kept in a saved state: [PRIMITIVE] keeps the value itself, for values
 * that are replaced and not changed in place; [CLONE_REVERT] keeps a parcel copy of a Parcelable,
 * so later changes to the object do not reach the saved state.
 */
enum class RevertStrategy {
    PRIMITIVE,
    /**
     * Values that are not Parcelable are kept as with PRIMITIVE.
     */
    CLONE_REVERT
}
