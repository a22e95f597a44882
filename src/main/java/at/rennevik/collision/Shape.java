/*
 * Builds contours from pixel sizes by shifting them 12 bits into fixed point, so that 1 pixel is
 * 4096. A box's half-extents come from a shift of 11: w = 10 gives x = 20480, that is 5 pixels
 * either side of the centre.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.Point2;

/**
 * A {@link Contour} made from sizes in pixels: a circle or a box.
 */
public class Shape extends Contour {

    public Shape(Point2[] points) {
        super(points);
    }

    /**
     * A circle is one point whose length is the radius; it is centred on the node's position.
     * @param r the radius in pixels
     * @return a circle
     */
    public static Shape createCircle(int r) {
        // r << 12 puts the radius in fixed point; 3 pixels give the point (12288, 0).
        return new Shape(new Point2[] {new Point2(r << 12, 0)});
    }

    /**
     * A box centred on the node's position, its corners in the order that gives the contour a positive area.
     * @param w the width in pixels
     * @param h the height in pixels
     * @return a box
     */
    public static Shape createBox(int w, int h) {
        int x = w << 11;
        int y = h << 11;
        return new Shape(new Point2[] {new Point2(-x, -y), new Point2(x, -y), new Point2(x, y), new Point2(-x, y)});
    }
}
