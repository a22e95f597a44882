/*
 * Holds one body's state and does the arithmetic of a step on it. setScale and commit bracket a
 * step's sweep: scale is nonzero, the bounds include the coming motion, and contacts holds last
 * step's pairs for ContactDetector to reuse. integrate moves by the real velocity and settle by
 * the pseudo velocity of position correction; settle, setScale and setAngle call refreshRange to
 * rebuild vertices and bounds. Impulses go through push, which scales by the shape's inverse mass
 * and inertia, both zero unless dynamic, so such a node's motion is never changed by impulses.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.Applier;
import at.rennevik.collision.util.Point2;

/**
 * A body of a world: a shared {@link Contour} placed at a position and angle, moving with a velocity and a
 * rotation. Positions are FX (4096 = 1 pixel), velocities FX per second, angles 2^24 per radian and the
 * rotation 2^24 per radian per second. Only a dynamic node takes impulses and gravity; one that is not
 * dynamic moves only by the velocity it is given.
 */
public class Node {
    /**
     * 2 pi in 2^24 per radian; the angle is kept within plus or minus this.
     */
    private static final int TWO_PI = 105414357;

    /**
     * The id World2.addNode gives, -1 until then.
     */
    protected int index = -1;
    protected Contour shape;
    protected Point2 position = new Point2();
    protected Point2 velocity = new Point2();
    protected int angle = 0;
    /**
     * The angular velocity.
     */
    protected int rotation = 0;
    /**
     * The bounding box: minX and maxX bound x, minY and maxY bound y. During a step's sweep it
     * also covers the step's motion.
     */
    protected int minX;
    protected int maxX;
    protected int minY;
    protected int maxY;
    /**
     * A pair is tested when either node is enabled.
     */
    protected boolean enabled = true;
    /**
     * Whether gravity acts on the node.
     */
    protected boolean gravityAffected = true;
    protected boolean collidable = true;
    /**
     * Nodes whose masks share a bit do not collide.
     */
    protected int mask = 0;
    protected boolean dynamic;
    /**
     * The step's dt from setScale until commit, 0 between steps.
     */
    int scale = 0;
    /**
     * The pairs of the last step, kept for warm starting; commit clears them and World2 adds this step's.
     */
    ContactPair[] contacts = new ContactPair[4];
    int contactCount = 0;
    private Point2 pseudoVelocity = new Point2();
    private int pseudoRotation = 0;
    private Applier transform = new Applier();
    /**
     * Empty at first, so the first refreshRange allocates one point per shape point.
     */
    private Point2[] vertices = new Point2[0];

    /**
     * Create a node.
     * @param x the position, FX
     * @param y the position, FX
     * @param shape the shape, shared with other nodes
     * @param dynamic whether the node takes impulses and gravity
     */
    public Node(int x, int y, Contour shape, boolean dynamic) {
        position.set(x, y);
        this.shape = shape;
        this.dynamic = dynamic;
        refreshRange();
    }

    /**
     * Create a copy of a node with its place, motion and flags, and no id.
     * @param shape the copy's shape
     */
    protected Node(Node source, Contour shape) {
        this(source.position.x, source.position.y, shape, source.dynamic);
        velocity.set(source.velocity);
        rotation = source.rotation;
        enabled = source.enabled;
        gravityAffected = source.gravityAffected;
        collidable = source.collidable;
        mask = source.mask;
        // setAngle comes last because it sets the transform and rebuilds the vertices and bounds
        // that this(...) built at angle 0.
        setAngle(source.angle);
    }

    /**
     * @return a new node with this node's shape, place, motion and flags, and no id
     */
    public Node copy() {
        return new Node(this, shape);
    }

    /**
     * Store the step's dt and bound the node together with its motion over it.
     * @param dt the step, 0 for none
     */
    void setScale(int dt) {
        scale = dt;
        refreshRange();
    }

    /**
     * Recompute the world vertices (as many as the shape has points) and the bounding box. A one-point contour
     * (also a part) is a circle around the position.
     */
    protected final void refreshRange() {
        // New points are allocated only when the point count changes; otherwise the existing ones
        // are refilled.
        if (vertices.length != shape.points.length) {
            vertices = new Point2[shape.points.length];
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = new Point2();
            }
        }
        shape.propagate(position, transform, vertices);
        int x0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int y0 = Integer.MAX_VALUE;
        int y1 = Integer.MIN_VALUE;
        int parts = ContactDetector.partCount(shape);
        for (int i = 0; i < parts; i++) {
            Contour c = ContactDetector.part(shape, i);
            int o = ContactDetector.offset(shape, i);
            boolean circle = c.points.length == 1;
            int r = circle ? c.radius : 0;
            for (int k = 0; k < c.points.length; k++) {
                // A circle part is bounded by the node's position plus and minus its radius, not
                // by its own vertex.
                Point2 p = circle ? position : vertices[o + k];
                x0 = Math.min(x0, p.x - r);
                x1 = Math.max(x1, p.x + r);
                y0 = Math.min(y0, p.y - r);
                y1 = Math.max(y1, p.y + r);
            }
        }
        // Motion over the step, with scale as dt in FX (4096 = one second). Example: velocity.x =
        // -8192 and scale = 2048 give dx = -4096, so minX drops one pixel and maxX stays.
        int dx = (int) ((long) velocity.x * scale >> 12);
        int dy = (int) ((long) velocity.y * scale >> 12);
        minX = x0 + Math.min(dx, 0);
        maxX = x1 + Math.max(dx, 0);
        minY = y0 + Math.min(dy, 0);
        maxY = y1 + Math.max(dy, 0);
    }

    /**
     * Accelerate a dynamic node by gravity over one step.
     * @param gravity FX per second squared
     */
    void applyGravity(Point2 gravity) {
        if (dynamic) {
            // Only a dynamic node gains velocity from gravity.
            velocity.addScaled(gravity, World2.SCALE);
        }
    }

    /**
     * End the step's sweep: the contact list of the last step is dropped, World2 then adds this step's.
     */
    void commit() {
        for (int i = 0; i < contactCount; i++) {
            // Slots are nulled so that dropped pairs are no longer referenced.
            contacts[i] = null;
        }
        contactCount = 0;
        // With scale 0, detectParts stops reusing this node's pairs.
        scale = 0;
    }

    void addContact(ContactPair p) {
        contacts = World2.growPairArray(contacts, contactCount);
        contacts[contactCount++] = p;
    }

    /**
     * Move by the velocity and rotation over dt.
     */
    void integrate(int dt) {
        move(velocity, rotation, dt);
    }

    /**
     * Damp the motion: velocity by linearFactor, rotation by angularFactor (4096 keeps it).
     */
    void damp(int linearFactor, int angularFactor) {
        velocity.scale(linearFactor);
        // Example: angularFactor 2048 halves the rotation, and 4096 leaves it unchanged.
        rotation = (int) ((long) rotation * angularFactor >> 12);
    }

    /**
     * Move by the pseudo velocity of the position correction over dt, clear it and refresh the vertices and
     * bounds.
     */
    void settle(int dt) {
        move(pseudoVelocity, pseudoRotation, dt);
        pseudoVelocity.set(0, 0);
        pseudoRotation = 0;
        refreshRange();
    }

    // Moves by v and w over dt, rounded to the nearest unit so that a rest of -1 does not creep.
    private void move(Point2 v, int w, int dt) {
        // Example: v.x = -1 and dt = 1 give (-1 + 2048) >> 12 = 0, where a plain shift gives -1 on
        // every call.
        position.x += (int) ((long) v.x * dt + 0x800 >> 12);
        position.y += (int) ((long) v.y * dt + 0x800 >> 12);
        // Java's % keeps the sign, so the angle stays strictly between -TWO_PI and TWO_PI.
        angle = (int) ((angle + ((long) w * dt + 0x800 >> 12)) % TWO_PI);
        transform.setRotation(angle);
    }

    /**
     * @return the node itself, whose {@link #getSize()} World2.measure reads
     */
    public final Node getBox() {
        return this;
    }

    /**
     * @return the larger side of the bounding box
     */
    public final int getSize() {
        return Math.max(maxX - minX, maxY - minY);
    }

    public final Point2 getPosition() {
        return position;
    }

    /**
     * Turn the node to an angle and refresh its vertices and bounds.
     */
    public final void setAngle(int a) {
        angle = a;
        transform.setRotation(a);
        refreshRange();
    }

    /**
     * @return the rotation by the node's angle
     */
    public final Applier getTransform() {
        return transform;
    }

    /**
     * The same as {@link #getTransform()}.
     */
    public final Applier getRotation() {
        return getTransform();
    }

    /**
     * Apply an angular impulse against the rotation.
     */
    public final void rotate(int angImpulse) {
        // Subtracted, so a positive impulse lowers the rotation; nothing changes unless the node
        // is dynamic.
        rotation -= (int) ((long) angImpulse * inverseInertia() >> 12);
    }

    public final void applyImpulse(Point2 j) {
        long m = inverseMass();
        // The inverse mass has 24 fraction bits, hence the shift by 24.
        velocity.x += (int) (j.x * m >> 24);
        velocity.y += (int) (j.y * m >> 24);
    }

    /**
     * Apply impulse j at a lever arm from the position.
     */
    public final void applyImpulse(Point2 j, Point2 lever) {
        rotation += push(velocity, j, lever, 1);
    }

    public final void applyReverseImpulse(Point2 j, Point2 lever) {
        rotation += push(velocity, j, lever, -1);
    }

    public final void applyPseudoImpulse(Point2 j, Point2 lever) {
        pseudoRotation += push(pseudoVelocity, j, lever, 1);
    }

    public final void applyReversePseudoImpulse(Point2 j, Point2 lever) {
        pseudoRotation += push(pseudoVelocity, j, lever, -1);
    }

    // Adds sign * j / mass to v and returns the change of the rotation.
    private int push(Point2 v, Point2 j, Point2 lever, int sign) {
        // sign -1 applies the equal and opposite impulse that a constraint gives its second node.
        long m = inverseMass() * sign;
        v.x += (int) (j.x * m >> 24);
        v.y += (int) (j.y * m >> 24);
        // The torque, lever × j, scaled by the inverse inertia; it is returned so that each caller
        // adds it to the real or the pseudo rotation.
        return (int) ((((long) lever.x * j.y - (long) lever.y * j.x) >> 12) * inverseInertia() * sign >> 12);
    }

    /**
     * out = the velocity of the point at a lever arm from the position.
     */
    public final void velocityAt(Point2 lever, Point2 out) {
        pointVelocity(velocity, rotation, lever, out);
    }

    public final void pseudoVelocityAt(Point2 lever, Point2 out) {
        pointVelocity(pseudoVelocity, pseudoRotation, lever, out);
    }

    private static void pointVelocity(Point2 v, int w, Point2 lever, Point2 out) {
        // v + w × lever. x is held in a local and out.y is written first, so out may be v itself
        // or lever itself.
        int x = v.x - (int) ((long) w * lever.y >> 24);
        out.y = v.y + (int) ((long) w * lever.x >> 24);
        out.x = x;
    }

    /**
     * @return the inverse mass with 24 fraction bits, 0 unless dynamic
     */
    public long inverseMass() {
        return dynamic ? shape.inverseMass : 0;
    }

    /**
     * @return the inverse moment of inertia with 24 fraction bits, 0 unless dynamic
     */
    public long inverseInertia() {
        return dynamic ? shape.inverseInertia : 0;
    }

    public final long getInverseMass() {
        return inverseMass();
    }

    public final long getInverseInertia() {
        return inverseInertia();
    }

    /**
     * @return whether n has this node's id
     */
    public final boolean matches(Node n) {
        // Nodes never added both have id -1 and therefore match.
        return n != null && n.index == index;
    }

    public final boolean isSame(Node n) {
        return matches(n);
    }

    /**
     * out = the world point of a point in the node's frame.
     */
    public final void transformToWorld(Point2 local, Point2 out) {
        transform.transform(local, out);
        // Rotate first, then translate; worldToLocal undoes these in the reverse order.
        out.add(position);
    }

    /**
     * @return a new point: the world point of a point in the node's frame
     */
    public final Point2 localToWorld(Point2 local) {
        Point2 p = new Point2();
        transformToWorld(local, p);
        return p;
    }

    /**
     * @return a new point: a world point in the node's frame
     */
    public final Point2 worldToLocal(Point2 p) {
        Point2 d = new Point2(p);
        d.subtract(position);
        Applier inverse = new Applier(transform);
        inverse.invert();
        // The inverse is built from the transform, so the node's own transform is left unchanged.
        inverse.transform(d, d);
        return d;
    }

    /**
     * @return the world vertices, updated at the start of each step and after it
     */
    public final Point2[] getVertices() {
        // The same array that refreshRange refills in place, so callers see its later values.
        return vertices;
    }

    /**
     * Add bits to the node's mask: nodes whose masks share a bit do not collide.
     */
    public final void addMask(int bits) {
        // Bits are only ever added here, never cleared.
        mask |= bits;
    }

    /**
     * @return the node's id, -1 until it is added to a world; copies of a world are mapped by it
     */
    public final int getIndex() {
        return index;
    }

    /**
     * @return the shape
     */
    public final Contour getShape() {
        return shape;
    }

    /**
     * @return display text
     */
    public String describe() {
        return "Node " + index;
    }
}
