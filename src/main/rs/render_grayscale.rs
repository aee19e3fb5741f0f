/*
 * Greyscale kernel wrapped by ScriptC_render_grayscale: every output pixel is the luminance of the
 * input pixel at the same position, fully opaque.
 */
#pragma version(1)
#pragma rs java_package_name(ly.img.android)
#pragma rs_fp_relaxed

rs_allocation rsAllocationInput;

uchar4 RS_KERNEL rgbaToGrayscaleWithoutAlpha(uint32_t x, uint32_t y) {
    float4 pixel = rsUnpackColor8888(rsGetElementAt_uchar4(rsAllocationInput, x, y));
    float luminance = dot(pixel.rgb, (float3) {0.299f, 0.587f, 0.114f});
    return rsPackColorTo8888(luminance, luminance, luminance, 1.0f);
}
