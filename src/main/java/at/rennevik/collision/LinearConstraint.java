/*
 * Solves a pin joint on velocities. prepare turns each stored local anchor into a lever in world
 * orientation, builds and inverts the 2x2 effective mass of the two anchor points, and sets a bias
 * from their current separation. Each step then applies the impulse that cancels the anchors'
 * relative velocity plus that bias, equal and opposite on the two nodes. prepare must run before
 * step, which reads the levers, the matrix, the bias and solvable, and total sums from there.
 * Copies are rebuilt on the mapped nodes from the local anchors alone.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.Applier;
import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;

import java.util.Vector;

/**
 * A pin joint: two nodes held together at an anchor, about which each may turn. Each node keeps the anchor in its
 * own frame; every iteration cancels the two points' relative velocity plus a quarter of their distance per step,
 * as {@link SpringConstraint} does its length error.
 * <p>
 * Record, tag 0 in {@link World2#createConstraint}: {@code short nodeA, short nodeB, point anchor}; the node indices
 * into the loaded nodes, the anchor a world point (two ints x, y in FX) where the nodes stand as loaded.
 */
public class LinearConstraint implements Constraint {
    /**
     * Scratch points shared by every joint: calls to step must not overlap.
     */
    private static Point2 velocityA = new Point2();
    private static Point2 velocityB = new Point2();
    private static Point2 impulse = new Point2();
    private Node first;
    private Node second;
    private Point2 localA;
    private Point2 localB;
    private Point2 leverA = new Point2();
    private Point2 leverB = new Point2();
    private Point2 bias = new Point2();
    /**
     * The inverse of the effective mass of the two points, 24 fraction bits; not solvable when neither node moves.
     */
    private Applier mass = new Applier(24);
    /**
     * Set only by prepare; step does nothing while it is false.
     */
    private boolean solvable = false;
    /**
     * Impulse summed over the steps since prepare cleared it.
     */
    private Point2 total = new Point2();

    /**
     * @param first a node
     * @param second the other node
     * @param anchor the world point where the two are joined
     */
    public LinearConstraint(Node first, Node second, Point2 anchor) {
        this.first = first;
        this.second = second;
        // Each node keeps the anchor in its own frame, so the anchor follows it as it moves and
        // turns.
        localA = first.worldToLocal(anchor);
        localB = second.worldToLocal(anchor);
    }

    private LinearConstraint(LinearConstraint c, Node[] map) {
        // map is indexed by the old node ids; a null map keeps the same nodes. Levers, mass and
        // bias stay empty until prepare runs.
        first = map == null ? c.first : map[c.first.index];
        second = map == null ? c.second : map[c.second.index];
        localA = new Point2(c.localA);
        localB = new Point2(c.localB);
    }

    public static Constraint read(DataReader in, Vector nodes, Material mat) {
        Node a = (Node) nodes.elementAt(in.readShort());
        Node b = (Node) nodes.elementAt(in.readShort());
        return new LinearConstraint(a, b, in.readPoint());
    }

    @Override
    public Constraint copyWith(Node[] map) {
        return new LinearConstraint(this, map);
    }

    @Override
    public final void prepare() {
        first.getRotation().apply(localA, leverA);
        second.getRotation().apply(localB, leverB);
        // Summed inverse masses with 24 fraction bits; a node that is not dynamic adds 0.
        long m = first.getInverseMass() + second.getInverseMass();
        long iA = first.getInverseInertia();
        long iB = second.getInverseInertia();
        // K = m + iA [yA^2, -xA yA; -xA yA, xA^2] + iB [the same with B's lever]
        mass.m00 = m + (iA * ((long) leverA.y * leverA.y >> 12) + iB * ((long) leverB.y * leverB.y >> 12) >> 12);
        mass.m11 = m + (iA * ((long) leverA.x * leverA.x >> 12) + iB * ((long) leverB.x * leverB.x >> 12) >> 12);
        mass.m01 = -(iA * ((long) leverA.x * leverA.y >> 12) + iB * ((long) leverB.x * leverB.y >> 12) >> 12);
        mass.m10 = mass.m01;
        // Example: both nodes static gives an all-zero matrix, so the determinant is 0 and the
        // joint is skipped.
        solvable = (mass.m00 * mass.m11 - mass.m01 * mass.m10) >> 24 != 0;
        if (solvable) {
            mass.invert();
        }
        // bias is A's anchor point minus B's in world space, i.e. how far the pin has come apart.
        bias.set(first.position);
        bias.add(leverA);
        bias.subtract(second.position);
        bias.subtract(leverB);
        // 1024/4096 is the quarter of the distance that each iteration corrects.
        bias.scale(1024 * World2.STEP >> 12);
        total.set(0, 0);
    }

    @Override
    public final void step() {
        if (solvable) {
            first.velocityAt(leverA, velocityA);
            second.velocityAt(leverB, velocityB);
            // The anchors' relative velocity is read afresh on each step, so repeated steps refine
            // the impulses already applied.
            velocityA.subtract(velocityB);
            velocityA.add(bias);
            mass.transform(velocityA, impulse);
            // Negated, so the impulse opposes the relative velocity and the drift.
            impulse.multiply(-1);
            first.applyImpulse(impulse, leverA);
            second.applyReverseImpulse(impulse, leverB);
            total.add(impulse);
        }
    }

    @Override
    public final boolean involves(Node n) {
        return first == n || second == n;
    }

    @Override
    public final boolean matches(Constraint c) {
        // Nodes are compared by id, and the local anchors must match exactly.
        return c instanceof LinearConstraint && ((LinearConstraint) c).first.isSame(first) && ((LinearConstraint) c).second.isSame(second)
                && ((LinearConstraint) c).localA.x == localA.x && ((LinearConstraint) c).localA.y == localA.y
                && ((LinearConstraint) c).localB.x == localB.x && ((LinearConstraint) c).localB.y == localB.y;
    }

    /**
     * @return the size of the impulse applied in the last step
     */
    @Override
    public final int getTotal() {
        return total.length();
    }
}
