package at.rennevik.collision;

import at.rennevik.collision.util.Point2;

/**
 * The landscape of a world: limit segments that nodes and particles meet. It stores its limits; colliding
 * with them comes with a later issue, and until then the step methods do nothing and there is no anchor node.
 */
public class Tracker {
    int count = 0;
    Point2[] starts = new Point2[0];
    Point2[] ends = new Point2[0];
    int[] lengths = new int[0];

    public Tracker() {
    }

    /**
     * @return a tracker with copies of these limits
     */
    public Tracker copy() {
        Tracker t = new Tracker();
        for (int i = 0; i < count; i++) {
            t.addLimit(new Point2(starts[i]), new Point2(ends[i]), lengths[i]);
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
        starts = World2.growPointArray(starts, count);
        ends = World2.growPointArray(ends, count);
        lengths = World2.growIntArray(lengths, count);
        starts[count] = s;
        ends[count] = e;
        lengths[count++] = f;
    }

    /**
     * Start a step's sweep.
     */
    void reset() {
    }

    /**
     * Test a node against the limits.
     */
    void sweep(World2 w, Node n) {
    }

    /**
     * End a step's sweep.
     */
    void finish() {
    }

    /**
     * Test an emitter's particles against the limits.
     */
    void process(Emitter em) {
    }

    /**
     * @return the node that stands for the landscape in contacts, or null
     */
    Node getAnchor() {
        return null;
    }

    /**
     * Write the two end points of the limit a pair touches into out, as new points.
     */
    void fillContactPoints(Point2[] out, ContactPair p) {
    }
}
