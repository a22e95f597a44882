/*
 * Converts whole numbers to fixed point with 12 fraction bits, passing the work to Fixed.toFixed.
 */
package at.rennevik.physics2D.util;

import at.rennevik.collision.util.Fixed;

/**
 * Fixed-point helpers with 12 fraction bits (4096 = 1).
 */
public final class FXUtil {

    private FXUtil() {
    }

    /**
     * @return v in fixed point
     */
    public static int toFX(int v) {
        return Fixed.toFixed(v);
    }
}
