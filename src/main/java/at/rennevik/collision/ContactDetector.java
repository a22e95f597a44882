/*
 * Tests nodes for contact and fills a ContactPair with one normal and up to two points with their
 * depths. detect tries every pair of parts, and detectParts picks the circle, circle-polygon or
 * polygon test by each part's point count. Each test leaves its answer in the static scratch
 * fields normal, points, depths, count and pointsOfB, which detectParts then loads into a new or
 * reused pair. The polygon tests rest on faceSeparation, which turns each face normal away from
 * the polygon's vertex average, so convex contours work in either winding. Every helper also
 * shares face and centre, so calls must follow one another strictly.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.Point2;

/**
 * Finds the contacts between nodes. A contour of one point is a circle of its radius around the node's
 * position; any other contour is a convex polygon, its vertices in either winding. A composite shape is
 * tested part by part, a plain shape being part 0.
 * <p>
 * The normal of a pair points from B towards A, and the phase of a contact point is its depth (positive) or
 * its gap (negative). Nodes apart by less than they close in one step (plus {@link #SLOP}) are reported too,
 * so that the solver stops them at contact.
 */
public final class ContactDetector {
    /**
     * The gap up to which nodes that do not approach are still reported, 1 pixel.
     */
    static final int SLOP = 0x1000;
    /**
     * A face of A is the reference face only when it separates more than B's by this.
     */
    private static final int FACE_BIAS = 64;

    /**
     * Scratch space: no two calls may run at once.
     */
    private static Point2 normal = new Point2();
    private static Point2 normalA = new Point2();
    private static Point2 normalB = new Point2();
    private static Point2 centre = new Point2();
    private static Point2 tmpN = new Point2();
    private static Point2 tmpD = new Point2();
    private static Point2 tmpE = new Point2();
    /**
     * Two slots, because a polygon contact keeps at most two points; points[0] is also the single
     * point of the circle tests.
     */
    private static Point2[] points = {new Point2(), new Point2()};
    private static int[] depths = new int[2];
    /**
     * faceSeparation returns the separation and passes the index of its best face out through
     * face[0].
     */
    private static int[] face = new int[1];
    /**
     * Holds the point that maxSeparation tests as a polygon of one vertex, and keeps it after the
     * call.
     */
    private static Point2[] one = new Point2[1];
    /**
     * How many entries of points and depths the last test filled: 1, or 2 only for polygon pairs.
     */
    private static int count;
    /**
     * True when the found points are B's, false when they are A's.
     */
    private static boolean pointsOfB;

    private ContactDetector() {
    }

    /**
     * @return the first contact of two nodes, over all their parts, or null
     */
    public static ContactPair detect(Node a, Node b) {
        // The first touching pair of parts wins, i over a's and j over b's, so two nodes give at
        // most one contact even when several parts touch.
        for (int i = 0; i < partCount(a.shape); i++) {
            for (int j = 0; j < partCount(b.shape); j++) {
                ContactPair c = detectParts(a, i, b, j);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * During a step's sweep the pair the two parts held last step is reused, keeping its impulses and bounce
     * for warm starting; outside a step the pair is new and the solver's pairs are left alone.
     * @return the contact of part ia of a with part ib of b, or null
     */
    public static ContactPair detectParts(Node a, int ia, Node b, int ib) {
        // A scale of 0 on either node means no step's sweep is under way, so lastPair is skipped
        // and a new pair is built without disturbing the pairs in contacts.
        ContactPair p = a.scale != 0 && b.scale != 0 ? lastPair(a, ia, b, ib) : null;
        if (p != null && p.bodyA != a) {
            // The pair keeps its orientation, so that its impulses keep their meaning.
            Node n = a;
            a = b;
            b = n;
            int i = ia;
            ia = ib;
            ib = i;
        }
        Contour sa = part(a.shape, ia);
        Contour sb = part(b.shape, ib);
        boolean found;
        // One point means a circle. For a circle on b, circlePolygon still gets the original a and
        // b, so the normal can be turned to point from b towards a.
        if (sa.points.length == 1 && sb.points.length == 1) {
            found = circles(a, sa, b, sb);
        } else if (sa.points.length == 1) {
            found = circlePolygon(a, sa, b, offset(b.shape, ib), sb, a, b);
        } else if (sb.points.length == 1) {
            found = circlePolygon(b, sb, a, offset(a.shape, ia), sa, a, b);
        } else {
            found = polygons(a, offset(a.shape, ia), sa, b, offset(b.shape, ib), sb);
        }
        if (!found) {
            return null;
        }
        if (p == null) {
            p = new ContactPair(normal, a, ia, b, ib);
        } else {
            p.reinit(normal, a, ia, b, ib);
            p.reset();
        }
        p.setPhaseA(points[0], depths[0], pointsOfB);
        // Only count entries are valid, so a second phase is set only for a two-point polygon
        // contact.
        if (count > 1) {
            p.setPhaseB(points[1], depths[1], pointsOfB);
        }
        return p;
    }

    /**
     * @return how far the point (x, y) lies inside n, as the vector from n's surface to the point, or null
     */
    public static Point2 detectPoint(Node n, int x, int y) {
        Point2 p = new Point2(x, y);
        for (int i = 0; i < partCount(n.shape); i++) {
            Contour c = part(n.shape, i);
            if (c.points.length == 1) {
                Point2 d = new Point2(p);
                d.subtract(n.position);
                int len = d.length();
                if (len < c.radius) {
                    d.normalize();
                    // A point exactly at the centre has no direction, so (0, 0x1000) is used and
                    // the result points straight along -y with the full radius.
                    if (len == 0) {
                        d.set(0, 0x1000);
                    }
                    // len - radius is negative, so the unit vector turns to point inward. Example:
                    // radius 32768 and a point 8192 to the right of the position give (4096, 0)
                    // scaled by -24576, i.e. (-24576, 0), 6 pixels.
                    d.scale(len - c.radius);
                    return d;
                }
            } else {
                // s is negative only when the point is inside every face of the part; normalA is
                // then the outward normal of the face it is least deep behind.
                long s = maxSeparation(n.getVertices(), offset(n.shape, i), c.points.length, p, normalA);
                if (s < 0) {
                    normalA.scale(s);
                    // normalA is scratch that the next call overwrites, so the result is a new
                    // point.
                    return new Point2(normalA);
                }
            }
        }
        return null;
    }

    static int partCount(Contour s) {
        return s instanceof CompositeShape ? ((CompositeShape) s).getPartCount() : 1;
    }

    static Contour part(Contour s, int i) {
        return s instanceof CompositeShape ? ((CompositeShape) s).getPart(i) : s;
    }

    /**
     * @return where part i's vertices start among the shape's
     */
    static int offset(Contour s, int i) {
        return s instanceof CompositeShape ? ((CompositeShape) s).partOffsets[i] : 0;
    }

    private static ContactPair lastPair(Node a, int ia, Node b, int ib) {
        // Only a's list is searched, and a pair is matched in either order with its part indices
        // swapped to match.
        for (int i = 0; i < a.contactCount; i++) {
            ContactPair p = a.contacts[i];
            if ((p.bodyA == a && p.bodyB == b && p.indexA == ia && p.indexB == ib) || (p.bodyA == b && p.bodyB == a && p.indexA == ib && p.indexB == ia)) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return the largest gap, along the normal, that a and b may close in one step
     */
    private static int reach(Node a, Node b, Point2 n) {
        // Relative velocity of a to b along the normal, negated so that approach is positive.
        // Example: normal (4096, 0), a moving at (-8192, 0) and b at rest give -(−8192·4096 >> 12)
        // = 8192 FX per second of closing.
        long closing = -(((long) (a.velocity.x - b.velocity.x) * n.x + (long) (a.velocity.y - b.velocity.y) * n.y) >> 12);
        // A turning node's points move up to its rotation times its radius faster.
        closing += ((long) Math.abs(a.rotation) * a.shape.radius + (long) Math.abs(b.rotation) * b.shape.radius) >> 24;
        // The closing speed becomes a distance over one step. A pair that is separating (closing
        // at most 0) still gets SLOP.
        return SLOP + (closing > 0 ? (int) (closing * World2.SCALE >> 12) : 0);
    }

    private static boolean circles(Node a, Contour sa, Node b, Contour sb) {
        // a minus b, so the normal points from B towards A.
        normal.setDifference(a.position, b.position);
        int dist = normal.length();
        normal.normalize();
        if (dist == 0) {
            // Coincident centres have no direction, so -y is chosen to keep the normal a unit
            // vector.
            normal.set(0, -0x1000);
        }
        // Example: two radii of 16384 with centres 28672 apart give depth 4096, one pixel of
        // overlap. At 36864 apart the depth is -4096, and the pair is still reported because the
        // reach is at least SLOP.
        int depth = sa.radius + sb.radius - dist;
        if (-depth > reach(a, b, normal)) {
            return false;
        }
        points[0].set(b.position);
        // The contact point lies on B's surface where it faces A.
        points[0].addScaled(normal, sb.radius);
        depths[0] = depth;
        count = 1;
        pointsOfB = true;
        return true;
    }

    private static boolean circlePolygon(Node circle, Contour sc, Node poly, int op, Contour sp, Node a, Node b) {
        Point2[] v = poly.getVertices();
        int n = sp.points.length;
        Point2 c = circle.position;
        Point2 q = points[0];
        // normal is first the direction from the polygon to the circle
        long s = maxSeparation(v, op, n, c, normal);
        int depth;
        if (s <= 0) {
            // The centre is inside: the closest face pushes it out.
            q.set(c);
            // -s is the centre's depth behind the face, so q moves out onto the face; depth
            // becomes the radius plus that depth.
            q.addScaled(normal, -s);
            depth = (int) (sc.radius - s);
        } else {
            Point2 p1 = v[op + face[0]];
            Point2 p2 = v[op + (face[0] + 1) % n];
            tmpE.setDifference(p2, p1);
            tmpD.setDifference(c, p1);
            // q is the point of the face segment closest to the centre: t is clamped to [0, len2]
            // and p1 is advanced by t/len2 of the edge. Example: t = len2/2 puts q at the
            // midpoint.
            long t = tmpD.dot(tmpE);
            long len2 = tmpE.dot(tmpE);
            if (t <= 0) {
                q.set(p1);
            } else if (t >= len2) {
                q.set(p2);
            } else {
                q.set(p1);
                q.x += (int) (tmpE.x * t / len2);
                q.y += (int) (tmpE.y * t / len2);
            }
            tmpD.setDifference(c, q);
            int dist = tmpD.length();
            // With the centre exactly on the face, dist is 0 and the face's outward normal from
            // maxSeparation is kept.
            if (dist != 0) {
                normal.set(tmpD);
                normal.normalize();
            }
            depth = sc.radius - dist;
        }
        // The polygon's outward normal points towards the circle, so it points from B to A only
        // when the circle is a.
        if (circle == b) {
            normal.multiply(-1);
        }
        if (-depth > reach(a, b, normal)) {
            return false;
        }
        depths[0] = depth;
        count = 1;
        // points[0] lies on the polygon's surface, so the points are B's exactly when the polygon
        // is b.
        pointsOfB = poly == b;
        return true;
    }

    private static boolean polygons(Node a, int oa, Contour sa, Node b, int ob, Contour sb) {
        Point2[] va = a.getVertices();
        Point2[] vb = b.getVertices();
        int na = sa.points.length;
        int nb = sb.points.length;
        // sepA tests B's vertices against A's faces and sepB the reverse; each leaves its face in
        // face[0], which is read before the next call.
        long sepA = faceSeparation(va, oa, na, vb, ob, nb, normalA);
        int faceA = face[0];
        long sepB = faceSeparation(vb, ob, nb, va, oa, na, normalB);
        int faceB = face[0];
        // The reference face holds the contact points' depths; the incident face gives the points.
        boolean refA = sepA > sepB + FACE_BIAS;
        Point2[] vr = refA ? va : vb;
        int or = refA ? oa : ob;
        int nr = refA ? na : nb;
        int f = refA ? faceA : faceB;
        Point2[] vi = refA ? vb : va;
        int oi = refA ? ob : oa;
        int ni = refA ? nb : na;
        Point2 refNormal = refA ? normalA : normalB;
        normal.set(refNormal);
        if (refA) {
            // The reference polygon's outward normal points away from it, so it points from A to B
            // when A is the reference and is turned around.
            normal.multiply(-1);
        }
        int reach = reach(a, b, normal);
        if ((refA ? sepA : sepB) > reach) {
            return false;
        }
        Point2 r1 = vr[or + f];
        Point2 r2 = vr[or + (f + 1) % nr];
        // faceNormal orients normals by centre, and the last faceSeparation left B's average
        // there, so the incident polygon's average is computed first.
        polygonCentre(vi, oi, ni);
        long least = Long.MAX_VALUE;
        int inc = 0;
        // The incident face is the face whose outward normal most opposes the reference normal
        // (least dot product); faces of no length are skipped.
        for (int i = 0; i < ni; i++) {
            if (faceNormal(vi[oi + i], vi[oi + (i + 1) % ni], tmpE) && tmpE.dot(refNormal) < least) {
                least = tmpE.dot(refNormal);
                inc = i;
            }
        }
        Point2 c0 = points[0];
        Point2 c1 = points[1];
        c0.set(vi[oi + inc]);
        c1.set(vi[oi + (inc + 1) % ni]);
        // The incident face is cut to the part beside the reference face.
        tmpN.setDifference(r2, r1);
        tmpN.normalize();
        // The first clip removes the part before r1 along the face and the second the part past
        // r2. If either removes everything, there is no contact.
        if (!clip(c0, c1, -along(c0, r1), -along(c1, r1)) || !clip(c0, c1, along(c0, r2), along(c1, r2))) {
            return false;
        }
        count = 0;
        for (int k = 0; k < 2; k++) {
            tmpD.setDifference(points[k], r1);
            long s = tmpD.dot(refNormal);
            // s is the point's distance outside the reference face. Points up to reach outside are
            // kept as negative depths, and kept points are packed to the front of points.
            if (s <= reach) {
                points[count].set(points[k]);
                depths[count++] = (int) -s;
            }
        }
        tmpD.setDifference(c0, c1);
        // Points closer than 16 FX merge into one, keeping the deeper depth.
        if (count == 2 && tmpD.magnitude() < 16) {
            // Two points in one place make one.
            count = 1;
            if (depths[1] > depths[0]) {
                c0.set(c1);
                depths[0] = depths[1];
            }
        }
        // The incident points belong to B exactly when A holds the reference face.
        pointsOfB = refA;
        return count > 0;
    }

    // The distance of p past r along the reference face, tmpN.
    private static long along(Point2 p, Point2 r) {
        // Example: a point two pixels past r along the unit tmpN gives 8192·4096 >> 12 = 8192.
        return ((long) (p.x - r.x) * tmpN.x + (long) (p.y - r.y) * tmpN.y) >> 12;
    }

    /**
     * Cut the segment p0-p1 to where d is not positive, d0 and d1 being d at its ends.
     * @return false when nothing is left
     */
    private static boolean clip(Point2 p0, Point2 p1, long d0, long d1) {
        if (d0 > 0 && d1 > 0) {
            return false;
        }
        if (d0 > 0) {
            // The positive end moves to where d crosses zero. Example: d0 = 4096, d1 = -4096, p0 =
            // (0, 0) and p1 = (8192, 0) move p0 to (4096, 0).
            p0.x += (int) ((p1.x - p0.x) * d0 / (d0 - d1));
            p0.y += (int) ((p1.y - p0.y) * d0 / (d0 - d1));
        } else if (d1 > 0) {
            p1.x += (int) ((p0.x - p1.x) * d1 / (d1 - d0));
            p1.y += (int) ((p0.y - p1.y) * d1 / (d1 - d0));
        }
        return true;
    }

    /**
     * @return the distance of p outside the polygon's face it lies furthest outside of, negative inside;
     * that face's outward normal goes to out and its index to face[0]
     */
    private static long maxSeparation(Point2[] v, int o, int n, Point2 p, Point2 out) {
        one[0] = p;
        return faceSeparation(v, o, n, one, 0, 1, out);
    }

    /**
     * Separating axes: for each face of polygon p, the least distance of polygon q's vertices outside it.
     * @return the largest of these, negative when q overlaps p; the face's outward normal goes to out and
     * its index to face[0]
     */
    private static long faceSeparation(Point2[] vp, int op, int np, Point2[] vq, int oq, int nq, Point2 out) {
        polygonCentre(vp, op, np);
        // If every face of p has no length, the result stays Long.MIN_VALUE and neither out nor
        // face[0] is written.
        long best = Long.MIN_VALUE;
        for (int i = 0; i < np; i++) {
            Point2 p1 = vp[op + i];
            if (faceNormal(p1, vp[op + (i + 1) % np], tmpE)) {
                long s = Long.MAX_VALUE;
                for (int j = 0; j < nq; j++) {
                    tmpD.setDifference(vq[oq + j], p1);
                    // The deepest vertex of q decides each face's separation.
                    s = Math.min(s, tmpD.dot(tmpE));
                }
                // Strictly greater, so the first of several equal faces is kept.
                if (s > best) {
                    best = s;
                    face[0] = i;
                    out.set(tmpE);
                }
            }
        }
        return best;
    }

    private static void polygonCentre(Point2[] v, int o, int n) {
        long x = 0;
        long y = 0;
        for (int i = 0; i < n; i++) {
            x += v[o + i].x;
            y += v[o + i].y;
        }
        // A truncated integer average of the vertices, used only to tell inside from outside.
        centre.set((int) (x / n), (int) (y / n));
    }

    /**
     * out = the unit normal of the face p1-p2 pointing away from {@link #centre}.
     * @return false for a face of no length
     */
    private static boolean faceNormal(Point2 p1, Point2 p2, Point2 out) {
        out.setDifference(p2, p1);
        if (out.x == 0 && out.y == 0) {
            return false;
        }
        out.perpendicular();
        out.normalize();
        // The normal is flipped when it points towards centre. For a convex polygon this makes
        // every face normal outward whichever way the vertices wind.
        if ((((long) (p1.x - centre.x) * out.x + (long) (p1.y - centre.y) * out.y)) < 0) {
            out.multiply(-1);
        }
        return true;
    }
}
