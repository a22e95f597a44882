/*
 * Exposes a body's position as a vector value: getVector builds a new Point2 from it, and
 * setVector goes through the body's setPosition.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The position of a body, edited by PointEditor.
 */
public final class Point extends VectorValue<Context2> {

    public Point(Context2 body) {
        super(body);
    }

    @Override
    public Point2 getVector() {
        return new Point2(owner.getPosition());
    }

    @Override
    public void setVector(Point2 p) {
        owner.setPosition(p);
    }

    @Override
    public String toString() {
        return "Position";
    }
}
