/*
 * Gives the app a Shape type of its own; createCircle is redefined so that it returns this class,
 * which Body.shape and Body.setShape work with.
 */
package at.rennevik.physics2D;

import at.rennevik.collision.util.Point2;

/**
 * The app's shape: a contour with the mass, friction and elasticity setters of
 * {@link at.rennevik.collision.Contour}.
 */
public class Shape extends at.rennevik.collision.Shape {

    public Shape(Point2[] points) {
        super(points);
    }

    /**
     * @param r the radius in pixels
     * @return a circle, centred on the body's position
     */
    public static Shape createCircle(int r) {
        return new Shape(new Point2[] {new Point2(r << 12, 0)});
    }
}
