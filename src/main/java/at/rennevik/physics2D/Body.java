/*
 * Adapts the engine's Node to the app. It reads a body record from a world file and converts
 * velocities between the engine's FX per second and the app's unit by a shift of UNIT bits. It
 * also keeps per-body user data and a rotatable switch that zeroes the inverse inertia. setShape
 * and setPositionFX call refreshRange after their change; the flag setters touch only their
 * fields.
 */
package at.rennevik.physics2D;

import at.rennevik.collision.Contour;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;
import at.rennevik.physics2D.util.FXVector;

import java.util.Vector;

/**
 * A body of a {@link World}: an engine node with the app's user data and names.
 * <p>
 * The app's velocities are in 2^7 FX per second (1/32 pixel per second); {@link #applyAcceleration} adds its
 * argument to the velocity in that unit, so that GraphicsWorld.setPlay stops a body by adding its negated
 * {@link #velocityFX()}. At this unit the app's forces (120 to 320 a step), against its damping (204, 5% a
 * step), give top speeds of 70 to 190 pixels a second, 4 to 10 pixels a step: 5 to 13 yards a second at the
 * field's 15 pixels a yard, and the pace of GraphicsWorld.ApplyForces, which moves a route's target one drawn
 * point a step.
 */
public class Body extends Node {
    /**
     * The bits of a body record's flags byte.
     */
    static final int DYNAMIC = 1;
    static final int INTERACTING = 2;
    static final int ROTATABLE = 4;
    static final int GRAVITY = 8;
    static final int ENABLED = 16;

    /**
     * The app's velocity unit, as a shift of the engine's FX per second.
     */
    private static final int UNIT = 7;

    private UserData userData;
    /**
     * True by default, so a body made by the constructor can turn until setRotatable(false); a
     * body read from a file takes the file's bit.
     */
    private boolean rotatable = true;

    /**
     * @param x the position, FX
     * @param y the position, FX
     * @param shape the shape, shared with other bodies
     * @param dynamic whether the body takes impulses and gravity
     */
    public Body(int x, int y, Contour shape, boolean dynamic) {
        super(x, y, shape, dynamic);
    }

    /**
     * Read a body record (the layout {@link World#loadWorld} gives).
     * @param shapes the world's shapes, which the record names by index
     * @param res the user data the record's name is loaded by, or null
     */
    static Body read(DataReader in, Vector shapes, UserData res) {
        // The body is made non-dynamic at the origin, then every field is set from the record in
        // file order: shape index, position, angle, velocity, angular velocity, flags, mask, name.
        Body b = new Body(0, 0, (Contour) shapes.elementAt(in.readShort()), false);
        b.position.set(in.readPoint());
        int angle = in.readInt();
        b.velocity.set(in.readPoint());
        b.rotation = in.readInt();
        // readByte sign-extends, but only the low five bits are tested.
        int flags = in.readByte();
        b.dynamic = (flags & DYNAMIC) != 0;
        b.collidable = (flags & INTERACTING) != 0;
        b.rotatable = (flags & ROTATABLE) != 0;
        b.gravityAffected = (flags & GRAVITY) != 0;
        b.enabled = (flags & ENABLED) != 0;
        b.mask = in.readInt();
        String name = in.readString();
        // Without a user data factory the body keeps no user data and the name is dropped.
        if (res != null) {
            b.userData = res.createNewUserData(name, 1);
        }
        // The angle read earlier goes to setAngle only after all other fields are set.
        b.setAngle(angle);
        return b;
    }

    /**
     * @return a new body with this body's shape, place, motion and flags, a copy of its user data, and no id
     */
    @Override
    public Body copy() {
        return new Body(this);
    }

    private Body(Body source) {
        // The shape is passed on as the same object, so a copy shares its shape with the source
        // until setShape gives it its own.
        super(source, source.shape);
        rotatable = source.rotatable;
        userData = source.userData == null ? null : source.userData.copy();
    }

    /**
     * @return 0 for a body that may not turn
     */
    @Override
    public long inverseInertia() {
        return rotatable ? super.inverseInertia() : 0;
    }

    /**
     * @return the shape when it is an app shape, null for one read from a file
     */
    public final Shape shape() {
        // Only this package's Shape passes; a Contour or CompositeShape read from a file gives
        // null.
        return shape instanceof Shape ? (Shape) shape : null;
    }

    /**
     * Give the body its own copy of a shape with as many points as its present one. The app sets the mass,
     * friction and elasticity of one shape for all its players, so each body keeps the values the shape has
     * when it is set.
     */
    public final void setShape(Shape s) {
        Shape own = new Shape(s.getPoints());
        own.setMass(s.getMass());
        own.setFriction(s.getFriction());
        own.setElasticity(s.getElasticity());
        shape = own;
        refreshRange();
    }

    public final void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public final void setGravityAffected(boolean gravity) {
        gravityAffected = gravity;
    }

    public final void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public final void setInteracting(boolean interacting) {
        collidable = interacting;
    }

    public final UserData getUserData() {
        return userData;
    }

    public final void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * @return a copy of the position, FX
     */
    public final FXVector positionFX() {
        return new FXVector(position.x, position.y);
    }

    /**
     * Move the body to a position, FX, and bound it there.
     */
    public final void setPositionFX(FXVector p) {
        position.set(p.xFX, p.yFX);
        refreshRange();
    }

    /**
     * @return a copy of the velocity, in the app's unit
     */
    public final FXVector velocityFX() {
        // The shift drops the low 7 bits and rounds toward negative infinity: an engine velocity
        // of 200 reports 1, and -200 reports -2.
        return new FXVector(velocity.x >> UNIT, velocity.y >> UNIT);
    }

    /**
     * @param p a point of the body, world FX
     * @return the velocity of that point, in the app's unit
     */
    public final FXVector getVelocity(FXVector p) {
        Point2 v = new Point2();
        // velocityAt takes the point relative to the body's position, so the world point is
        // shifted by the position first; the result is then put in the app's unit.
        velocityAt(new Point2(p.xFX - position.x, p.yFX - position.y), v);
        return new FXVector(v.x >> UNIT, v.y >> UNIT);
    }

    /**
     * Change the velocity by a, in the app's unit.
     */
    public final void applyAcceleration(FXVector a) {
        // Example: an app value of 120 adds 120 << 7 = 15360 FX per second.
        velocity.x += a.xFX << UNIT;
        velocity.y += a.yFX << UNIT;
    }

    /**
     * @return the angle, 2^24 per radian
     */
    public final int rotation2FX() {
        return angle;
    }

    public final int getAABBMinXFX() {
        return minX;
    }

    public final int getAABBMaxXFX() {
        return maxX;
    }

    public final int getAABBMinYFX() {
        return minY;
    }

    public final int getAABBMaxYFX() {
        return maxY;
    }
}
