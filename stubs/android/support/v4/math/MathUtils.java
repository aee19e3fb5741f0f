/*
 * Stand-in for android.support.v4.math.MathUtils of the Android support library, which is served
 * only inside an .aar that Maven can not put on a classpath. Only the member this library calls.
 */
package android.support.v4.math;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * The value, but not below min and not above max.
     */
    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
