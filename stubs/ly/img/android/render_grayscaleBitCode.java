/*
 * Stand-in for render_grayscaleBitCode, which the RenderScript compiler generates from
 * src/main/rs/render_grayscale.rs. No RenderScript compiler is served to the machines this library
 * is built on, and no RenderScript runtime runs under Robolectric, so no bitcode exists here: both
 * arrays are empty, and ScriptC_render_grayscale only compiles against them.
 */
package ly.img.android;

public class render_grayscaleBitCode {
    private render_grayscaleBitCode() {
    }

    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
