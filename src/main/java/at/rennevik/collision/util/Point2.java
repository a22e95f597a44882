/*
 * Holds a mutable 2-D vector whose methods change it in place, apart from the products and
 * lengths, which return values. Scaling by a fixed-point factor widens to long and shifts 12 bits.
 * multiply takes a plain integer with no shift, and divide shifts before dividing so that the
 * quotient stays in fixed point.
 */
package at.rennevik.collision.util;

/**
 * A 2-D vector in fixed point with 12 fraction bits (4096 = 1). Products ({@link #dot}, {@link #cross}, the
 * scaling methods) are shifted back by 12 bits.
 */
public class Point2 {
    public int x;
    public int y;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Point2 p) {
        x = p.x;
        y = p.y;
    }

    public final void set(Point2 p) {
        x = p.x;
        y = p.y;
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The same as {@link #set(Point2)}.
     */
    public final void copyFrom(Point2 p) {
        set(p);
    }

    public final void add(Point2 p) {
        x += p.x;
        y += p.y;
    }

    public final void subtract(Point2 p) {
        x -= p.x;
        y -= p.y;
    }

    /**
     * Sets this to a - b.
     */
    public final void setDifference(Point2 a, Point2 b) {
        x = a.x - b.x;
        y = a.y - b.y;
    }

    /**
     * Adds p * s, s in fixed point.
     */
    public final void addScaled(Point2 p, long s) {
        // p.x * s is computed in long because s is long, then truncated back to int.
        x += (int) (p.x * s >> 12);
        y += (int) (p.y * s >> 12);
    }

    /**
     * Sets this to p * s, s in fixed point.
     */
    public final void setScaled(Point2 p, int s) {
        setScaled(p.x, p.y, s);
    }

    public final void setScaled(int x, int y, int s) {
        this.x = (int) ((long) x * s >> 12);
        this.y = (int) ((long) y * s >> 12);
    }

    /**
     * Multiplies by s in fixed point.
     */
    public final void scale(long s) {
        x = (int) (x * s >> 12);
        y = (int) (y * s >> 12);
    }

    /**
     * The same as {@link #scale(long)}.
     */
    public final void multiplyFixed(int s) {
        scale(s);
    }

    /**
     * Multiplies by a plain integer.
     */
    public final void multiply(int k) {
        x *= k;
        y *= k;
    }

    /**
     * Divides by d in fixed point, as normalising by a length does.
     */
    public final void divide(int d) {
        // d = 0 throws ArithmeticException; normalize only calls this with a non-zero length.
        x = (int) (((long) x << 12) / d);
        y = (int) (((long) y << 12) / d);
    }

    public final long dot(Point2 p) {
        return ((long) x * p.x + (long) y * p.y) >> 12;
    }

    /**
     * The cross product taken as y * p.x - x * p.y: {@link #perpendicular()} turns p by a quarter turn, and
     * a.cross(n) is then a's part along n's perpendicular.
     */
    public final long cross(Point2 p) {
        // This is the negative of the usual x * p.y - y * p.x. Example: a = (4096, 0) and n = (0,
        // 4096) give -4096, and n turned a quarter is (-4096, 0), along which a's part is also
        // -4096.
        return ((long) y * p.x - (long) x * p.y) >> 12;
    }

    public final int length() {
        // The square root of the raw sum keeps the result in the components' unit: (12288, 16384),
        // that is (3, 4), gives 20480, that is 5.
        return (int) Math.sqrt((long) x * x + (long) y * y);
    }

    public final long lengthSquared() {
        return ((long) x * x + (long) y * y) >> 12;
    }

    /**
     * @return the squared length in whole units
     */
    public final int lengthSquaredInt() {
        return (int) (((long) x * x + (long) y * y) >> 24);
    }

    /**
     * @return the larger of the absolute components
     */
    public final int magnitude() {
        return Math.max(Math.abs(x), Math.abs(y));
    }

    /**
     * Scales to length 4096; a zero vector stays zero.
     */
    public final void normalize() {
        // Example: (12288, 16384) divided by 20480 becomes (2457, 3276); the truncation leaves it
        // 4095 long, a little under 4096.
        int len = length();
        if (len != 0) {
            divide(len);
        }
    }

    /**
     * Turns by a quarter: (x, y) becomes (-y, x).
     */
    public final void perpendicular() {
        int t = x;
        x = -y;
        y = t;
    }

    /**
     * Each component is clamped separately, so the vector's direction can change.
     */
    public final void clampMax(int m) {
        x = Math.min(x, m);
        y = Math.min(y, m);
    }

    public final void clampMin(int m) {
        x = Math.max(x, m);
        y = Math.max(y, m);
    }

    /**
     * The same as {@link #scale(long)}, by a time in 1/4096 steps.
     */
    public final void advance(long t) {
        scale(t);
    }

    /**
     * @return whether the point lies in the rectangle with corners a and b, in either order
     */
    public final boolean contains(Point2 a, Point2 b) {
        // Edges count as inside.
        return x >= Math.min(a.x, b.x) && x <= Math.max(a.x, b.x) && y >= Math.min(a.y, b.y) && y <= Math.max(a.y, b.y);
    }
}
