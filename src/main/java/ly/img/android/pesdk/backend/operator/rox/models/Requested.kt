package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * What the host asks a layer to draw: the image-to-output [transformation], the output [region]
 * and whether it is the preview or the final export.
 */
class Requested(val transformation: Transformation, val region: MultiRect, val isPreviewMode: Boolean)
