/*
 * Wraps one lazily created java.util.Random per thread for integers, floats and directions, and
 * computes Halton sequence values without any random input.
 */
package sports.random;

import sports.math.Direction;

public class Random {

    private static ThreadLocal<java.util.Random> internalRandom = new ThreadLocal<>();

    private static java.util.Random get() {
        java.util.Random result = internalRandom.get();
        if (result == null) {
            result = new java.util.Random();
            internalRandom.set(result);
        }
        return result;
    }

    public static int rand(int range) {
        // Gives a value from 0 up to range minus 1; java.util.Random throws if range is not
        // positive.
        return get().nextInt(range);
    }

    public static Direction randDir() {
        int index = Random.rand(Direction.values().length);
        return Direction.values()[index];
    }

    public static float randf() {
        return get().nextFloat();
    }

    /**
     * Reverses the base-b digits of index across the point: index 3 in base 2 is 11, which gives
     * 0.5 + 0.25 = 0.75. Index 0 gives 0, and results stay in the range from 0 up to but not
     * including 1.
     */
    public static float halton(int index, int base) {
        float result = 0f;
        float f = 1f / base;
        int i = index;
        while(i > 0) {
            result += f * (i % base);
            i = (int)Math.floor((float)i / base);
            f /= (float)base;
        }
        return result;
    }
}
