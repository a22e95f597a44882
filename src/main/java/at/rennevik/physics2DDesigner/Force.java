/*
 * Exposes the world's gravity as a vector value: getVector hands out a new Point2 built from it,
 * and setVector writes the edited vector into the point that getGravity returns.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The gravity of a design world, the force on every body that moves under it, in model units per
 * second squared; edited by ForceEditor.
 */
public final class Force extends VectorValue<DesignWorld> {

    public Force(DesignWorld world) {
        super(world);
    }

    @Override
    public Point2 getVector() {
        return new Point2(owner.getGravity());
    }

    @Override
    public void setVector(Point2 g) {
        owner.getGravity().set(g);
    }

    @Override
    public String toString() {
        return "Gravity";
    }
}
