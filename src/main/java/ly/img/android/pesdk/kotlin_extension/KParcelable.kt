package ly.img.android.pesdk.kotlin_extension

import android.os.Parcelable

/**
 * A [Parcelable] without file descriptors, so only writeToParcel and a CREATOR are left to write.
 */
interface KParcelable : Parcelable {
    /**
     * 0 is the empty bitmask: no special contents such as a file descriptor go into the parcel.
     */
    override fun describeContents() = 0
}
