package sports.math;

/** Small numeric helpers. */
public class MathUtil {

    /** Rounds toward negative infinity, unlike an (int) cast. */
    public static int floorToInt(float v) {
        return (int) Math.floor(v);
    }
}
