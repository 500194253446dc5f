package unnamed;

/**
 * Trigonometry in degrees, in floats, for the track cells and vectors.
 */
public final class MathUtil
{
    public static float sin(final float degrees) {
        return (float)Math.sin(Math.toRadians(degrees));
    }
    
    public static float cos(final float degrees) {
        return (float)Math.cos(Math.toRadians(degrees));
    }
    
    public static float tan(final float degrees) {
        return (float)Math.tan(Math.toRadians(degrees));
    }
}
