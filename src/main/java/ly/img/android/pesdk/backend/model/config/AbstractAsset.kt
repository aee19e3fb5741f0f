package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * Base of the assets of the editor, such as fonts and text designs, each known by its id.
 */
abstract class AbstractAsset : Parcelable {

    val id: String

    /**
     * The library version whose behaviour this asset keeps, or null for the current one.
     */
    open val legacyVersion: SemVersion?
        get() = null

    constructor(identifier: String) {
        id = identifier
    }

    constructor(parcel: Parcel) {
        // Throws when the parcel holds no id, so id is never null.
        id = parcel.readString()!!
    }

    abstract fun getConfigType(): Class<out AbstractAsset>

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // Nothing is written to a null parcel.
        dest?.writeString(id)
    }

    override fun describeContents() = 0
}
