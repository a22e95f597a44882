package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The position of a body, edited by PointEditor.
 */
public final class Point extends Value<Context2> {

    public Point(Context2 body) {
        super(body);
    }

    /**
     * Returns a copy of the position in model units.
     */
    public Point2 getLocation() {
        return new Point2(owner.getPosition());
    }

    public void setLocation(Point2 p) {
        owner.setPosition(p);
    }

    @Override
    public String toString() {
        return "Position";
    }
}
