package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The velocity a body starts with, in model units per second, edited by VelocityEditor.
 */
public final class Velocity extends Value<Context2> {

    public Velocity(Context2 body) {
        super(body);
    }

    /**
     * Returns a copy of the velocity.
     */
    public Point2 getVelocity() {
        return new Point2(owner.getVelocity());
    }

    public void setVelocity(Point2 v) {
        owner.getVelocity().set(v);
    }

    @Override
    public String toString() {
        return "Velocity";
    }
}
