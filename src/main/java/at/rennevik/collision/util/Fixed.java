/*
 * Static helpers for 12-bit fixed point; the multiplications widen to long before shifting, so the
 * product of two ints cannot overflow.
 */
package at.rennevik.collision.util;

/**
 * Fixed-point arithmetic with 12 fraction bits (4096 = 1); angles are 2^24 per radian.
 */
public final class Fixed {

    private Fixed() {
    }

    /**
     * @return a * b in fixed point
     */
    public static int mul(int a, int b) {
        // Example: 2.5 * 2 is 10240 * 8192 >> 12 = 20480, that is 5; the shift rounds toward
        // negative infinity.
        return (int) ((long) a * b >> 12);
    }

    /**
     * The same as {@link #mul(int, int)}.
     */
    public static int multiply(int a, int b) {
        return mul(a, b);
    }

    /**
     * The product a * b, as {@link #mul(int, int)}; World2.measure projects a position on gravity with it.
     */
    public static int diff(int a, int b) {
        return mul(a, b);
    }

    /**
     * @return v in fixed point
     */
    public static int toFixed(int v) {
        return v << 12;
    }
}
