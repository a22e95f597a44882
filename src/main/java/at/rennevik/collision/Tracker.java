/*
 * Holds the landscape's limit segments in parallel arrays and brings them into a step through one
 * shared anchor node. reset opens a step's sweep, sweep is called for each node to turn nearby
 * limits into contact pairs with the anchor, and finish closes the sweep, so the calls must come
 * in that order. During sweep the anchor's two vertices are overwritten with each limit's ends in
 * turn; a pair therefore records the limit index, and fillContactPoints reads the ends back from
 * the arrays. process separately stops emitter particles whose path crosses a limit.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.Point2;

/**
 * The landscape of a world: limit segments that nodes rest on and particles stop at. A limit is a line between its
 * two ends, solid from either side.
 * <p>
 * In contacts one node, the anchor, stands for the whole landscape. It does not move and its material is neutral
 * (friction and elasticity 4096), so that the other node's material decides. A pair with the anchor holds the index
 * of its limit as the anchor's part, and {@link #fillContactPoints} gives that limit's ends.
 * <p>
 * A limit in a world file (the loader reads it and passes it to {@link #addLimit}): {@code point start, point end,
 * int flag}, points as two ints x, y in FX. The flag is kept and copied with the limit; the engine does not read it.
 */
public class Tracker {
    /**
     * The number of live limits; the arrays may be longer, and entries past count are unused.
     */
    int count = 0;
    Point2[] starts = new Point2[0];
    Point2[] ends = new Point2[0];
    int[] flags = new int[0];
    private Node anchor;

    public Tracker() {
        // Two points, so that the anchor has a vertex for each end of a limit.
        Contour c = new Contour(new Point2[] {new Point2(), new Point2(0x1000, 0)});
        c.setElasticity(4096);
        c.setFriction(4096);
        // Made non-dynamic, so the landscape's node takes no impulses.
        anchor = new Node(0, 0, c, false);
    }

    /**
     * @return a tracker with copies of these limits
     */
    public Tracker copy() {
        // The new tracker has its own anchor, and the points are copied, so the two worlds share
        // no limit point.
        Tracker t = new Tracker();
        for (int i = 0; i < count; i++) {
            t.addLimit(new Point2(starts[i]), new Point2(ends[i]), flags[i]);
        }
        return t;
    }

    /**
     * Append a limit segment.
     * @param s the start
     * @param e the end
     * @param f the limit's flag
     */
    public final void addLimit(Point2 s, Point2 e, int f) {
        // All three arrays are grown with the present count before the store at that index,
        // keeping the three in step.
        starts = World2.growPointArray(starts, count);
        ends = World2.growPointArray(ends, count);
        flags = World2.growIntArray(flags, count);
        starts[count] = s;
        ends[count] = e;
        flags[count++] = f;
    }

    /**
     * Remove every limit.
     */
    public final void clearLimits() {
        // The arrays keep their old points; later adds overwrite them from index 0.
        count = 0;
    }

    /**
     * Start a step's sweep: the anchor drops the last step's pairs and, like the swept nodes, takes the step, so
     * that a node's pair with a limit is reused.
     */
    void reset() {
        anchor.commit();
        // Between reset and finish the anchor's scale is World2.SCALE; finish sets it back to 0.
        anchor.scale = World2.SCALE;
    }

    /**
     * Add to w's pairs the contacts of a dynamic, collidable node with the limits its bounds reach.
     */
    void sweep(World2 w, Node n) {
        if (!n.dynamic || !n.collidable) {
            return;
        }
        Point2[] v = anchor.getVertices();
        for (int k = 0; k < count; k++) {
            Point2 s = starts[k];
            Point2 e = ends[k];
            // A limit whose bounding box, widened by ContactDetector.SLOP on every side, misses
            // the node's bounds is skipped.
            if (Math.max(s.x, e.x) + ContactDetector.SLOP < n.minX || Math.min(s.x, e.x) - ContactDetector.SLOP > n.maxX
                    || Math.max(s.y, e.y) + ContactDetector.SLOP < n.minY || Math.min(s.y, e.y) - ContactDetector.SLOP > n.maxY) {
                continue;
            }
            // The anchor takes the limit's ends as its vertices for the detection.
            v[0].set(s);
            v[1].set(e);
            // Each part of the node's shape is tested against the anchor with k as the anchor's
            // part index, which fillContactPoints later uses to find the limit.
            for (int i = 0; i < ContactDetector.partCount(n.shape); i++) {
                ContactPair c = ContactDetector.detectParts(n, i, anchor, k);
                if (c != null) {
                    // The pair array is grown to hold index pairCount before the append.
                    w.pairs = World2.growPairArray(w.pairs, w.pairCount);
                    w.pairs[w.pairCount++] = c;
                }
            }
        }
    }

    /**
     * End a step's sweep.
     */
    void finish() {
        anchor.scale = 0;
    }

    /**
     * Stop the particles that cross a limit in their last move or in the one the emitter's update is about to
     * make (the two are one line, from the previous place through the present one): each goes back to the
     * previous place, at rest.
     */
    void process(Emitter em) {
        for (int i = 0; i < em.count; i++) {
            // Only live particles, with lifetime above 0, are tested.
            if (em.lifetimes[i] > 0) {
                for (int k = 0; k < count; k++) {
                    // The end point prev + 2 * (present - prev) extends the last move by the same
                    // again: prev (0, 0) and present (10, 0) test the line to (20, 0).
                    if (crosses(k, em.prevXs[i], em.prevYs[i], 2 * em.xs[i] - em.prevXs[i], 2 * em.ys[i] - em.prevYs[i])) {
                        em.xs[i] = em.prevXs[i];
                        em.ys[i] = em.prevYs[i];
                        // One crossing is enough; setting the present place to the previous one
                        // leaves a zero difference between them.
                        break;
                    }
                }
            }
        }
    }

    // Whether the move from (px, py) to (x, y) meets limit k: with r the move, q the limit and w from the move's
    // start to the limit's, the move meets it at t = (w x q) / (r x q) and the limit at u = (w x r) / (r x q).
    private boolean crosses(int k, int px, int py, int x, int y) {
        long rx = x - px;
        long ry = y - py;
        long qx = ends[k].x - starts[k].x;
        long qy = ends[k].y - starts[k].y;
        long wx = starts[k].x - px;
        long wy = starts[k].y - py;
        // t and u are kept as numerators over d instead of being divided. After the signs are
        // flipped so that d is positive, t and u between 0 and d mean both parameters lie in [0,
        // 1], ends included.
        long d = rx * qy - ry * qx;
        long t = wx * qy - wy * qx;
        long u = wx * ry - wy * rx;
        if (d < 0) {
            d = -d;
            t = -t;
            u = -u;
        }
        // d = 0 means the move and the limit are parallel or one has no length, and that never
        // counts. Example: move (0, 0) to (20, 0), limit (10, -5) to (10, 5): d = 200, t = 100, u
        // = 100, a crossing halfway along both.
        return d != 0 && t >= 0 && t <= d && u >= 0 && u <= d;
    }

    /**
     * @return the node that stands for the landscape in contacts
     */
    Node getAnchor() {
        return anchor;
    }

    /**
     * Write the two end points of the limit a pair touches into out, as new points.
     */
    void fillContactPoints(Point2[] out, ContactPair p) {
        // The limit index sits on whichever side of the pair holds the anchor; the new points keep
        // changes to out from reaching the limits.
        int k = p.bodyA == anchor ? p.indexA : p.indexB;
        out[0] = new Point2(starts[k]);
        out[1] = new Point2(ends[k]);
    }
}
