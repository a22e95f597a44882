/*
 * Holds a limited or fixed relative angle between two nodes with an accumulated impulse. prepare
 * runs once per world step: it measures the wrapped relative angle, picks the limit that applies,
 * and works out sign, bias and the summed inverse inertia. step then runs for each iteration,
 * adding to total and turning both nodes by the change. prepare must come before the first step,
 * since step reads those fields and total is reset there. copyWith and matches let a copied world
 * rebuild the constraint and recognise it.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.DataReader;

import java.util.Vector;

/**
 * Keeps the angle of one node relative to another within a range: first's angle minus second's, taken within plus
 * or minus pi, a missing node counting as the world at angle 0. Every iteration stops the relative turning where it
 * would pass a limit within the step, and turns back a quarter of any overshoot per step, as {@link SpringConstraint}
 * does its length error; a range of one angle holds the angle fixed.
 * <p>
 * Record, tag 2 in {@link World2#createConstraint}: {@code short nodeA, short nodeB, int min, int max}; the node
 * indices into the loaded nodes, -1 for the world; the angles 2^24 per radian, within plus or minus pi.
 */
public class RotationConstraint implements Constraint {
    private static final int PI = 52707179;
    private static final int TWO_PI = 105414357;
    protected Node first;
    protected Node second;
    protected int min;
    protected int max;
    /**
     * 1 at the lower limit (or for a range of one angle), -1 at the upper.
     */
    private int sign;
    /**
     * The sum of the inverse inertias, 24 fraction bits.
     */
    private long inverseInertia;
    /**
     * Set by prepare from the gap. step adds it to the signed relative rotation, so a positive
     * bias lets the nodes close that much gap and a negative one drives them back.
     */
    private long bias;
    /**
     * The accumulated impulse of this step's iterations, reset to 0 by prepare; for a range it is
     * kept at or above 0.
     */
    private int total;

    /**
     * @param first a node, or null for the world
     * @param second the node it turns against, or null for the world
     * @param min the least angle of first relative to second
     * @param max the greatest
     */
    public RotationConstraint(Node first, Node second, int min, int max) {
        this.first = first;
        this.second = second;
        this.min = min;
        this.max = max;
    }

    public static Constraint read(DataReader in, Vector nodes, Material mat) {
        int a = in.readShort();
        int b = in.readShort();
        // The two ints are read min then max, because Java evaluates arguments left to right; any
        // negative index gives null, the world.
        return new RotationConstraint(a < 0 ? null : (Node) nodes.elementAt(a), b < 0 ? null : (Node) nodes.elementAt(b), in.readInt(), in.readInt());
    }

    private static Node remap(Node n, Node[] map) {
        // Without a map the same nodes are kept; with one, a node's index picks its counterpart.
        return n == null || map == null ? n : map[n.index];
    }

    @Override
    public Constraint copyWith(Node[] map) {
        return new RotationConstraint(remap(first, map), remap(second, map), min, max);
    }

    @Override
    public final void prepare() {
        // Java's % keeps the sign of the dividend, so a lies strictly between -TWO_PI and TWO_PI
        // here, and one correction brings it into -PI to PI.
        int a = ((first == null ? 0 : first.angle) - (second == null ? 0 : second.angle)) % TWO_PI;
        if (a > PI) {
            a -= TWO_PI;
        } else if (a < -PI) {
            a += TWO_PI;
        }
        // The limit passed, or else the one the relative turning heads for; sign turns the angle so that the
        // gap to that limit is positive inside the range.
        int limit = a > max || a >= min && relativeRotation() > 0 ? max : min;
        sign = limit == max && min != max ? -1 : 1;
        // With limit max and a = 150, sign -1 gives gap -50: past the limit.
        long gap = sign * ((long) a - limit);
        // Inside the range the node may close the gap within the step, no faster; past the limit, or off a
        // range of one angle, it turns back a quarter of the error per step.
        bias = (gap < 0 || min == max ? 1024 * gap >> 12 : gap) * World2.STEP >> 12;
        inverseInertia = (first == null ? 0 : first.getInverseInertia()) + (second == null ? 0 : second.getInverseInertia());
        total = 0;
    }

    private long relativeRotation() {
        return (first == null ? 0 : first.rotation) - (long) (second == null ? 0 : second.rotation);
    }

    @Override
    public final void step() {
        // Zero when both sides are the world or cannot turn; step then does nothing, which also
        // keeps it from dividing by zero.
        if (inverseInertia != 0) {
            int old = total;
            // The shift lies outside the sum: (sign * rotation + bias) is shifted 12 bits and then
            // divided by the inverse inertia of 24 fraction bits.
            total -= (int) ((sign * relativeRotation() + bias << 12) / inverseInertia);
            // A limit only pushes the angle back into the range.
            if (min != max) {
                // Example: old 30 and a new total of -20 clamp to 0, so the change applied is -30.
                total = Math.max(total, 0);
            }
            // Only this iteration's change of total is applied, with opposite signs to the two
            // nodes; a missing node takes no part.
            int j = sign * (total - old);
            if (first != null) {
                first.rotate(-j);
            }
            if (second != null) {
                second.rotate(j);
            }
        }
    }

    @Override
    public final boolean involves(Node n) {
        return first == n || second == n;
    }

    @Override
    public final boolean matches(Constraint c) {
        // Nodes are compared with isSame rather than by identity, so a constraint of a copied
        // world can match its source's; null matches only null.
        return c instanceof RotationConstraint && same(((RotationConstraint) c).first, first) && same(((RotationConstraint) c).second, second)
                && ((RotationConstraint) c).min == min && ((RotationConstraint) c).max == max;
    }

    private static boolean same(Node a, Node b) {
        return a == null ? b == null : a.isSame(b);
    }

    /**
     * @return the angular impulse applied in the last step
     */
    @Override
    public final int getTotal() {
        return total;
    }
}
