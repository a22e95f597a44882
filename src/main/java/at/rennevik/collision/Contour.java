package at.rennevik.collision;

import at.rennevik.collision.util.Applier;
import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Fixed;
import at.rennevik.collision.util.Point2;

import java.util.Vector;

/**
 * Point arrays longer than 12 entries are not stored, which leaves points null and the contour
 * unset up.
 */
public class Contour {
    private int maxLength;
    private int minSpan;
    int[] pairIndices;
    int radius;
    int maxSpan;
    int pairCount = 0;
    long area = 0;
    protected int elasticity = 0;
    protected int friction = 1024;
    int mass = 4096;
    long inverseMass = 0x1000000;
    long inertia = 4096;
    long inverseInertia = 0x1000000;
    int index = -1;
    protected Material material = null;
    protected Point2 centroid = new Point2();
    protected Point2[] points;

    protected Contour() {
    }

    public Contour(Point2[] pts) {
        if (pts.length <= 12) {
            points = pts;
            updateBounds();
            setMass(4096);
        }
    }

    /**
     * The read order must follow the stream format. Version 0x200 or lower carries one extra
     * leading short, 0x500 and up adds mass, and above 0x600 adds a material name.
     */
    public static Contour read(DataReader reader, Material material) {
        int flags = reader.getVersion();
        if (flags <= 0x200) reader.readShort();
        int count = reader.readShort();
        Point2[] cs = new Point2[count];
        for (int i = 0; i < count; i++) cs[i] = reader.readPoint();
        Contour contour = new Contour(cs);
        contour.elasticity = reader.readInt();
        contour.friction = reader.readInt();
        if (flags >= 0x500) contour.setMass(reader.readInt());

        if (reader.getVersion() > 0x600) {
            String name = reader.readString();
            if (material != null) contour.material = material.load(name, 2);
        }
        return contour;
    }

    /**
     * Each output is applier(point) plus source. If cs is shorter than points, nothing is written.
     */
    protected final void propagate(Point2 source, Applier applier, Point2[] cs) {
        if (cs.length < points.length) return;
        for (int i = 0; i < points.length; i++) {
            applier.apply(points[i], cs[i]);
            cs[i].add(source);
        }
    }

    // Collects one edge per direction; edges parallel to an already collected one are skipped.
    void buildPairs() {
        // A single point has no edges, so it gets an empty pair list.
        if (points.length == 1) {
            pairIndices = new int[0];
            pairCount = 0;
            return;
        }
        // Edge pairs are stored as (i, j), with j the vertex before i. Unused slots are set to -1,
        // and loops stop at the first -1. pairCount counts ints, which is twice the number of
        // edges.
        pairIndices = new int[points.length << 1];
        Vector vector = new Vector();
        int j = points.length - 1;
        for (int i = 0; i < points.length; j = i++) {
            Point2 pt = new Point2(points[i]);
            pt.subtract(points[j]);
            pt.normalize();
            boolean ok = true;
            int k = 0;
            while (k < vector.size()) {
                // An absolute dot product above 0xff8 counts as parallel or antiparallel. With two
                // points both edges are antiparallel, so only one is kept.
                if (Math.abs(pt.dot((Point2) vector.elementAt(k))) > 0xff8) {
                    ok = false;
                    break;
                }
                k++;
            }
            if (ok) {
                pairIndices[vector.size() << 1] = i;
                pairIndices[(vector.size() << 1) + 1] = j;
                vector.addElement(pt);
            }
        }
        pairCount = vector.size() << 1;
        for (int idx = vector.size() << 1; idx < pairIndices.length; idx++) pairIndices[idx] = -1;
    }

    public final void setFriction(int friction) {
        this.friction = friction;
    }

    void updateInertia() {
        area = 0;
        inertia = 0;
        if (points.length == 1) {
            // 52707178 is pi in 8.24 fixed point
            area = 52707178L * Fixed.multiply(radius, radius) >> 24;
            inertia = (int)(((long)(mass / 2) * radius * radius >> 24));
        }
        else if (points.length > 2) {
            for (int i = 0; i < points.length; i++) {
                Point2 a = points[i];
                Point2 b = points[i + 1 >= points.length ? 0 : i + 1];
                long det = b.cross(a);
                // This is the shoelace sum, and its sign depends on the winding order.
                area += det / 2;
                long x1 = a.x;
                long y1 = a.y;
                long x2 = b.x;
                long y2 = b.y;
                long mx = (int)((x1 * x2 + x1 * x1 + x2 * x2) / 12 >> 12);
                int my = (int)((y1 * y2 + y1 * y1 + y2 * y2) / 12 >> 12);
                inertia += det * (mx + my) >> 12;
            }
            // Dividing by area turns the summed second moment into a per-area value. Two-point
            // contours skip this branch and keep an area of 0; points whose area sums to 0 get
            // their inertia of 0 too.
            inertia = area == 0 ? 0 : (inertia << 12) / area;
            inertia = inertia * mass >> 12;
        }
        if (area > 0) {
            long cx = 0;
            long cy = 0;
            int j = points.length - 1;
            for (int i = 0; i < points.length; j = i, i++) {
                long d = points[i].cross(points[j]);
                cx += (points[i].x + points[j].x) * d >> 12;
                cy += d * (points[i].y + points[j].y) >> 12;
            }
            cx = (cx << 12) / (6 * area);
            cy = (cy << 12) / (6 * area);
            centroid.set((int) cx, (int) cy);
        }
        else {
            centroid.set(0, 0);
        }
        // This adds the offset of the centroid from the origin (parallel-axis term).
        inertia += ((long)mass * centroid.lengthSquared() >> 12);
        // A zero inertia maps to Integer.MAX_VALUE instead of dividing. For example, inertia 4096
        // gives 0x1000000000 / 4096 = 0x1000000, the default.
        if (inertia == 0) inverseInertia = Integer.MAX_VALUE;
        else inverseInertia = 0x1000000000L / inertia;
    }

    public final void setElasticity(int elasticity) {
        this.elasticity = elasticity;
    }

    protected final void updateBounds() {
        // buildPairs must run before the span loop. radius must be set before updateInertia,
        // because the single-point case reads it.
        buildPairs();
        maxLength = 0;
        for (int i = 0; i < points.length; i++) {
            Point2 c1 = points[i];
            if (c1.lengthSquaredInt() > maxLength * maxLength) maxLength = c1.length() >> 12;
        }
        radius = maxLength << 12;
        updateInertia();
        // Spans start at the diameter 2 * radius. maxSpan can only grow and minSpan can only
        // shrink.
        minSpan = maxSpan = radius << 1;
        // project all points onto each collected edge direction to find the extents
        for (int i = 0; i < pairIndices.length && pairIndices[i] >= 0; i += 2) {
            Point2 c1 = new Point2(points[pairIndices[i]]);
            c1.subtract(points[pairIndices[i + 1]]);
            c1.normalize();
            long lo = points[0].cross(c1);
            long hi = lo;
            for (int j = 1; j < points.length; j++) {
                long value = points[j].cross(c1);
                if (value < lo) lo = value;
                else if (value > hi) hi = value;
            }
            if (maxSpan < hi - lo) maxSpan = (int)(hi - lo);
            if (minSpan > hi - lo) minSpan = (int)(hi - lo);
        }
    }

    public final void setMass(int mass) {
        // With zero area the mass is not stored and inertia gets fixed values. The
        // constructor relies on updateBounds having set area first.
        if (area == 0) {
            inertia = 0x1000001L;
            inverseMass = 0;
            inverseInertia = 0;
        }
        else {
            this.mass = mass;
            // For example, mass 4096 gives 0x1000000000 / 4096 = 0x1000000, matching the
            // default inverseMass.
            inverseMass = 0x1000000000L / mass;
            updateInertia();
        }
    }

    public void centerPoints() {
        long cx = 0;
        long cy = 0;
        // Fewer than 3 points, or points of no area, are left unchanged.
        if (points.length < 3 || area == 0) return;
        int j = points.length - 1;
        for (int i = 0; i < points.length; j = i++) {
            long d = points[i].cross(points[j]);
            cx += (points[i].x + points[j].x) * d >> 12;
            cy += d * (points[i].y + points[j].y) >> 12;
        }
        // This uses the area from the last updateInertia, so area must match the current points.
        cx = (cx << 12) / (6 * area);
        cy = (cy << 12) / (6 * area);
        for (int i = 0; i < points.length; i++)
            points[i].subtract(new Point2((int) cx, (int) cy));
        // Moving the points changes the bounds, inertia and centroid, so they are recomputed.
        updateBounds();
    }

    public final Point2[] getPoints() {
        return points;
    }

    public final int getMaxLengthSquared() {
        return maxLength * maxLength;
    }

    public final int getRadius() {
        return radius;
    }

    public final int getFriction() {
        return friction;
    }

    public final int getElasticity() {
        return elasticity;
    }

    public final int getMass() {
        return mass;
    }

    public final int getIndex() {
        return index;
    }

    public final Material getMaterial() {
        return material;
    }
}
