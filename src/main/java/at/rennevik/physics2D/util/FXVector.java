/*
 * Holds a mutable fixed-point 2-D vector whose add and mult change it in place. newVector does
 * nothing more than the constructor.
 */
package at.rennevik.physics2D.util;

/**
 * A 2-D vector in fixed point with 12 fraction bits (4096 = 1), as the app holds positions (4096 = 1 pixel)
 * and velocities. It is a value: reading one from a body gives a copy.
 */
public class FXVector {
    public int xFX;
    public int yFX;

    public FXVector(int xFX, int yFX) {
        this.xFX = xFX;
        this.yFX = yFX;
    }

    public static FXVector newVector(int xFX, int yFX) {
        return new FXVector(xFX, yFX);
    }

    public final void add(FXVector v) {
        xFX += v.xFX;
        yFX += v.yFX;
    }

    /**
     * Multiplies by a plain integer.
     */
    public final void mult(int k) {
        xFX *= k;
        yFX *= k;
    }

    /**
     * @return the length, in the vector's own unit
     */
    public final int lengthFX() {
        // The squares are summed as longs because one coordinate of 50000 already squares to 2.5
        // billion, past the int range. The root is cut to an int, so (3, 4) gives 5 and (1, 1)
        // gives 1.
        return (int) Math.sqrt((long) xFX * xFX + (long) yFX * yFX);
    }
}
