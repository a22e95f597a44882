/*
 * Exposes a body's starting velocity as a vector value for the tree.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The velocity a body starts with, in model units per second, edited by VelocityEditor.
 */
public final class Velocity extends VectorValue<Context2> {

    public Velocity(Context2 body) {
        super(body);
    }

    @Override
    public Point2 getVector() {
        // A copy, so changing it leaves the body alone.
        return new Point2(owner.getVelocity());
    }

    @Override
    public void setVector(Point2 v) {
        // Written into the body's own velocity point, in place.
        owner.getVelocity().set(v);
    }

    @Override
    public String toString() {
        return "Velocity";
    }
}
