/*
 * Holds a 2x2 fixed-point matrix whose shift, the number of fraction bits, is set by the
 * constructor or copied by set; setRotation, invert and transform all scale by that same shift.
 */
package at.rennevik.collision.util;

/**
 * A 2x2 matrix with fixed-point entries of {@link #shift} fraction bits. Node transforms are rotations with
 * 12 bits; ContactPair keeps effective masses with 24.
 */
public class Applier {
    public long m00;
    public long m01;
    public long m10;
    public long m11;
    private int shift;

    /**
     * Create an identity with 12 fraction bits.
     */
    public Applier() {
        this(12);
    }

    /**
     * Create an identity.
     * @param shift the fraction bits of the entries
     */
    public Applier(int shift) {
        this.shift = shift;
        // 1 << shift is 1.0 in this format, so the diagonal makes an identity.
        m00 = m11 = 1L << shift;
    }

    public Applier(Applier a) {
        set(a);
    }

    public final void set(Applier a) {
        m00 = a.m00;
        m01 = a.m01;
        m10 = a.m10;
        m11 = a.m11;
        shift = a.shift;
    }

    /**
     * Make this a rotation.
     * @param angle 2^24 per radian
     */
    public final void setRotation(int angle) {
        double r = angle / 16777216.0;
        // (x, y) maps to (x cos - y sin, x sin + y cos); angle 0 gives the identity.
        m00 = m11 = Math.round(Math.cos(r) * (1L << shift));
        m10 = Math.round(Math.sin(r) * (1L << shift));
        m01 = -m10;
    }

    /**
     * Replace this matrix by its inverse; it must not be singular.
     */
    public final void invert() {
        // det keeps shift fraction bits. For a rotation it is about 1 << shift, and the inverse is
        // then the transpose.
        long det = (m00 * m11 - m01 * m10) >> shift;
        long a = (m11 << shift) / det;
        long d = (m00 << shift) / det;
        m01 = -(m01 << shift) / det;
        m10 = -(m10 << shift) / det;
        m00 = a;
        m11 = d;
    }

    /**
     * out = this * in; in and out may be the same object.
     */
    public final void transform(Point2 in, Point2 out) {
        transform(in.x, in.y, out);
    }

    public final void transform(int x, int y, Point2 out) {
        // Both results are computed from the x and y arguments before out is written, which is why
        // in and out may be one object.
        out.x = (int) ((m00 * x + m01 * y) >> shift);
        out.y = (int) ((m10 * x + m11 * y) >> shift);
    }

    /**
     * The same as {@link #transform(Point2, Point2)}.
     */
    public final void apply(Point2 in, Point2 out) {
        transform(in.x, in.y, out);
    }
}
