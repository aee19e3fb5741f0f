package ly.img.android.pesdk.utils

import android.graphics.Matrix
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.RecyclerPool
import ly.img.android.pesdk.backend.model.chunk.Transformation
import kotlin.math.atan2
import kotlin.math.min

/**
 * A position with a radius and a rotation, held in the source space (image pixels) and read or
 * written in the destination space, which the transformation maps the source to (such as the
 * screen). Relative source values are fractions of the image size, the radius of its shorter side.
 */
class TransformedVector : Recyclable {

    override var nextRecyclable: Recyclable? = null

    /**
     * updateTransformation keeps this matrix and inverted in step, and every destination setter
     * maps through inverted.
     */
    private val transformation = Matrix()
    private val inverted = Matrix()
    /**
     * mapped refills and returns this array, so each destination getter maps again.
     */
    private val point = FloatArray(2)
    private var imageWidth = 0
    private var imageHeight = 0

    var sourcePositionX = 0f
        private set
    var sourcePositionY = 0f
        private set
    var sourceRadius = 0f
        private set
    var sourceRotation = 0f
        private set

    /**
     * The rotation in degrees that the transformation adds.
     */
    private val transformationRotation: Float
        get() {
            // For a pure rotation by θ, MSKEW_Y is sin θ and MSCALE_X is cos θ. For example, 90
            // degrees gives 1 and 0, so 90. A uniform scale does not change the result.
            val values = FloatArray(9)
            transformation.getValues(values)
            return Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
        }

    /**
     * With an image size of 0, as after recycle, these divisions give NaN or infinity.
     */
    val relativeSourcePositionX: Double
        get() = sourcePositionX.toDouble() / imageWidth

    val relativeSourcePositionY: Double
        get() = sourcePositionY.toDouble() / imageHeight

    val relativeSourceRadiusShortSide: Double
        get() = sourceRadius.toDouble() / min(imageWidth, imageHeight)

    val destinationPositionX: Float
        get() = mapped(transformation, sourcePositionX, sourcePositionY)[0]

    val destinationPositionY: Float
        get() = mapped(transformation, sourcePositionX, sourcePositionY)[1]

    /**
     * mapRadius gives the mean radius of the mapped circle. For example, a 0.5 scale halves it.
     */
    var destinationRadius: Float
        get() = transformation.mapRadius(sourceRadius)
        set(value) {
            sourceRadius = inverted.mapRadius(value)
        }

    var destinationRotation: Float
        get() = sourceRotation + transformationRotation
        set(value) {
            sourceRotation = value - transformationRotation
        }

    /**
     * Sets the transformation from the source to the destination (null for none) and the size of
     * the image that relative values refer to. The source values stay.
     */
    fun updateTransformation(transformation: Transformation?, imageWidth: Int, imageHeight: Int) {
        // A null transformation resets the matrix to identity.
        this.transformation.set(transformation)
        // If the matrix is not invertible, invert returns false and inverted keeps its earlier
        // contents.
        this.transformation.invert(inverted)
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
    }

    fun setSource(x: Float, y: Float) {
        sourcePositionX = x
        sourcePositionY = y
    }

    /**
     * For example, on 1000 x 800, the values (0.25, 0.5, 0.75) give the source (250, 400) with
     * radius 600.
     */
    fun setRelativeSource(x: Double, y: Double, size: Double, rotation: Float) {
        sourcePositionX = (x * imageWidth).toFloat()
        sourcePositionY = (y * imageHeight).toFloat()
        setRelativeSourceRadiusShortSide(size)
        sourceRotation = rotation
    }

    fun setRelativeSourceRadiusShortSide(radius: Double) {
        sourceRadius = (radius * min(imageWidth, imageHeight)).toFloat()
    }

    /**
     * The defaults are read at the call, before the position changes, so the current radius and
     * rotation stay.
     */
    fun setDestination(x: Float, y: Float, radius: Float = destinationRadius, rotation: Float = destinationRotation) {
        setDestinationPosition(x, y)
        destinationRadius = radius
        destinationRotation = rotation
    }

    fun setDestinationPosition(x: Float, y: Float) {
        val source = mapped(inverted, x, y)
        setSource(source[0], source[1])
    }

    /**
     * The offset is added in destination space, then mapped back to the source.
     */
    fun setDestinationPositionOffset(dx: Float, dy: Float) {
        setDestinationPosition(destinationPositionX + dx, destinationPositionY + dy)
    }

    private fun mapped(matrix: Matrix, x: Float, y: Float): FloatArray {
        point[0] = x
        point[1] = y
        matrix.mapPoints(point)
        return point
    }

    /**
     * The fields reset before the instance returns to the pool, so the next obtain starts from
     * zero.
     */
    override fun recycle() {
        recycleChain()
        transformation.reset()
        inverted.reset()
        imageWidth = 0
        imageHeight = 0
        setSource(0f, 0f)
        sourceRadius = 0f
        sourceRotation = 0f
        pool.release(this)
    }

    companion object {
        private val pool = RecyclerPool { TransformedVector() }

        @JvmStatic
        fun obtain(): TransformedVector = pool.obtain()
    }
}
