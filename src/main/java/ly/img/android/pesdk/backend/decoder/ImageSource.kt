package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * An image from a drawable resource of the library. Nothing is decoded until the image is drawn or
 * measured; then the resources of the [StateHandler]'s application are used.
 */
class ImageSource private constructor(@DrawableRes val resourceId: Int) : KParcelable {

    /**
     * The bitmap is decoded once, on first use, and kept. A resource that cannot be decoded throws
     * instead of giving null.
     */
    val bitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(StateHandler.appContext.resources, resourceId)
            ?: throw IllegalStateException("Drawable resource $resourceId can not be decoded")
    }

    /**
     * Reading the size decodes the bitmap if it is not decoded yet.
     */
    val size: ImageSize
        get() = ImageSize(bitmap.width, bitmap.height)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the id is written. Reading it back goes through create, so it gives the shared
        // source and no bitmap is parcelled.
        dest.writeInt(resourceId)
    }

    companion object {
        /**
         * Guarded by its own lock. Entries are never removed, so each source and its decoded
         * bitmap stay for the life of the class.
         */
        private val sources = HashMap<Int, ImageSource>()

        /**
         * The source of a drawable resource; the same resource always gives the same source.
         */
        @JvmStatic
        fun create(@DrawableRes resourceId: Int): ImageSource =
            synchronized(sources) { sources.getOrPut(resourceId) { ImageSource(resourceId) } }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel) = create(source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }
    }
}
