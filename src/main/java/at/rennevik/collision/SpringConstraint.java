package at.rennevik.collision;

import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;

import java.util.Vector;

/**
 * A spring between two nodes, joined at a point in each node's frame. With a positive force it pushes the two
 * points towards its rest length in proportion to the difference, once a step; otherwise it holds them at the rest
 * length.
 * <p>
 * Record, tag 1 in {@link World2#createConstraint} (the designer's Spring.write writes it): {@code short nodeA,
 * point localA, short nodeB, point localB, int restLength, int force} and, for a version above 0x700,
 * {@code string material} (loaded with type 4); the node indices into the loaded nodes, the points two ints x, y in
 * FX in each node's frame, the rest length in FX.
 */
public class SpringConstraint implements Constraint {
    /**
     * These scratch points are shared by every spring, so calls to prepare and computeRest must
     * not overlap.
     */
    private static Point2 scratchA = new Point2();
    private static Point2 scratchB = new Point2();
    private static Point2 scratchC = new Point2();
    private long leverCrossA;
    private long leverCrossB;
    private int length;
    private long inverseMass;
    protected int force = 0;
    protected Material material = null;
    private Point2 offset = new Point2();
    private Point2 gradientA = new Point2();
    private Point2 gradientB = new Point2();
    private int total = 0;
    private Node first;
    private Node second;
    private Point2 startLocal;
    private Point2 endLocal;
    private int restLength;

    private SpringConstraint() {
    }

    public SpringConstraint(Node first, Node second, Point2 startLocal, Point2 endLocal, int rest) {
        this.first = first;
        this.second = second;
        this.startLocal = startLocal;
        this.endLocal = endLocal;
        // A negative rest length is taken from the current anchor distance. Otherwise it is given
        // in whole units and shifted by 12 bits.
        if (rest < 0) computeRest();
        else restLength = rest << 12;
    }

    protected SpringConstraint(SpringConstraint other, Node[] nodes) {
        if (nodes == null) {
            first = other.first;
            second = other.second;
        }
        else {
            // The new nodes are looked up by each old node's index, so the array must use the same
            // indexing. total is not copied and starts at 0.
            first = nodes[other.first.index];
            second = nodes[other.second.index];
        }
        startLocal = new Point2(other.startLocal);
        endLocal = new Point2(other.endLocal);
        restLength = other.restLength;
        force = other.force;
        if (other.material != null) material = other.material.copy();
    }

    public static SpringConstraint read(DataReader reader, Vector nodes, Material material) {
        SpringConstraint spring = new SpringConstraint();
        spring.first = (Node)nodes.elementAt(reader.readShort());
        spring.startLocal = reader.readPoint();
        spring.second = (Node)nodes.elementAt(reader.readShort());
        spring.endLocal = reader.readPoint();
        // Rest length is read as stored, without the shift the constructor applies.
        spring.restLength = reader.readInt();
        spring.force = reader.readInt();

        if (reader.getVersion() > 0x700) {
            String name = reader.readString();
            if (material != null) spring.material = material.load(name, 4);
        }
        return spring;
    }

    @Override
    public Constraint copyWith(Node[] nodes) {
        return new SpringConstraint(this, nodes);
    }

    @Override
    public final void prepare() {
        first.transformToWorld(startLocal, scratchB);
        second.transformToWorld(endLocal, scratchC);
        offset.setDifference(scratchC, scratchB);
        length = offset.length();
        // At zero length there is no direction, so offset, the lever terms and inverseMass keep
        // their previous values.
        if (length != 0) {
            first.getRotation().apply(startLocal, gradientA);
            second.getRotation().apply(endLocal, gradientB);
            offset.divide(length);
            leverCrossA = -offset.cross(gradientA);
            leverCrossB = -offset.cross(gradientB);
            // effective inverse mass along the spring direction
            int firstTerm = (int)(first.getInverseInertia() * (leverCrossA * leverCrossA >> 12) >> 12);
            // If this sum is zero, applyCorrection does nothing.
            inverseMass = (int)(second.getInverseInertia() * (leverCrossB * leverCrossB >> 12) >> 12) + (first.getInverseMass() + firstTerm + second.getInverseMass());
            // Positive force makes the spring apply an impulse here proportional to (restLength -
            // length) / STEP. Such springs skip applyCorrection.
            if (force > 0) {
                int impulse = -(int)(((long)force * (restLength - length) << 12) / World2.STEP >> 12);
                scratchA.copyFrom(offset);
                scratchA.multiplyFixed(impulse);
                first.applyImpulse(scratchA, gradientA);
                scratchA.multiply(-1);
                second.applyImpulse(scratchA, gradientB);
            }
        }
    }

    public final void setForce(int force) {
        this.force = force;
    }

    protected final void setStartLocal(Point2 local) {
        startLocal = first.worldToLocal(local);
    }

    @Override
    public final boolean hasNode(Node node) {
        return first == node || second == node;
    }

    @Override
    public final boolean matches(Constraint c1) {
        // Only nodes and exact anchor coordinates are compared. Rest length and force are ignored.
        return c1 instanceof SpringConstraint && ((SpringConstraint)c1).first.isSame(first) && ((SpringConstraint)c1).second.isSame(second) && ((SpringConstraint)c1).startLocal.x == startLocal.x && ((SpringConstraint)c1).startLocal.y == startLocal.y && ((SpringConstraint)c1).endLocal.x == endLocal.x && ((SpringConstraint)c1).endLocal.y == endLocal.y;
    }

    @Override
    public final void applyCorrection() {
        if (force <= 0) {
            if (inverseMass != 0) {
                // The relative velocity along the spring plus a quarter of the length error (1024
                // >> 12) times STEP is cancelled through inverseMass.
                int correction = -(int)((first.velocity.dot(offset) - (first.rotation * leverCrossA >> 24) - second.velocity.dot(offset) + (second.rotation * leverCrossB >> 24) + ((1024 * (long)(restLength - length) >> 12) * World2.STEP >> 12) << 24) / inverseMass);
                scratchA.copyFrom(offset);
                scratchA.multiplyFixed(correction);
                first.applyImpulse(scratchA, gradientA);
                scratchA.multiply(-1);
                second.applyImpulse(scratchA, gradientB);
                // total keeps the running sum of corrections applied.
                total += correction;
            }
        }
    }

    protected final void setEndLocal(Point2 local) {
        endLocal = second.worldToLocal(local);
    }

    protected final void setFirst(Node node) {
        first = node;
    }

    @Override
    public final int getTotal() {
        return total;
    }

    protected final void setSecond(Node node) {
        second = node;
    }

    protected void computeRest() {
        if (first != null && second != null) {
            first.transformToWorld(startLocal, scratchB);
            second.transformToWorld(endLocal, scratchC);
            Point2 delta = new Point2(scratchC);
            delta.subtract(scratchB);
            restLength = delta.length();
        }
    }

    public final int getForce() {
        return force;
    }

    public final Point2 getStartPosition() {
        return first.localToWorld(startLocal);
    }

    public final Point2 getEndPosition() {
        return second.localToWorld(endLocal);
    }

    public final Point2 getStartLocal() {
        return startLocal;
    }

    public final Point2 getEndLocal() {
        return endLocal;
    }

    public final Node getFirst() {
        return first;
    }

    public final Node getSecond() {
        return second;
    }

    public final int getRestLength() {
        return restLength;
    }

    public final Material getMaterial() {
        return material;
    }
}
