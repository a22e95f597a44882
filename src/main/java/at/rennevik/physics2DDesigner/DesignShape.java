/*
 * Subclasses the engine's Shape so the designer can build shapes, copy them deeply, write them and
 * replace their points. Box and circle come from the engine and go through copyOf, while the
 * triangle is built here. setPoints lets a resize change one body's shape.
 */
package at.rennevik.physics2DDesigner;

import java.io.IOException;

import at.rennevik.collision.Contour;
import at.rennevik.collision.Shape;
import at.rennevik.collision.util.Point2;

/**
 * A shape of the designer: the shapes of the palette, from which tool 4 places bodies, and the
 * shape of each body. Every body gets a copy of its shape, so resizing one body changes neither
 * the palette nor the other bodies.
 */
public final class DesignShape extends Shape {

    private DesignShape(Point2[] points) {
        super(points);
    }

    /**
     * @param width the width in pixels
     * @param height the height in pixels
     */
    public static DesignShape createBox(int width, int height) {
        return copyOf(Shape.createBox(width, height));
    }

    /**
     * @param r the radius in pixels
     */
    public static DesignShape createCircle(int r) {
        return copyOf(Shape.createCircle(r));
    }

    /**
     * An equilateral triangle pointing up.
     * @param r the distance of the corners from the centre in pixels
     */
    public static DesignShape createTriangle(int r) {
        // In model units, at 4096 per pixel, y is r / 2 pixels and the top corner is r pixels up,
        // with x = sqrt(3) * y. So each corner lies r pixels from the centre, which is also the
        // triangle's centroid. Example: r = 10 gives y = 20480, x = 35472 and a top corner at (0,
        // -40960).
        int y = r << 11;
        int x = (int) Math.round(Math.sqrt(3) * y);
        return new DesignShape(new Point2[] {new Point2(0, -(r << 12)), new Point2(x, y),
                new Point2(-x, y)});
    }

    /**
     * Returns a new DesignShape with copies of a shape's points, mass, friction, elasticity and
     * material.
     */
    public static DesignShape copyOf(Contour shape) {
        Point2[] points = new Point2[shape.getPoints().length];
        for (int i = 0; i < points.length; i++) {
            // Each point is copied, so the copy shares no Point2 with the source.
            points[i] = new Point2(shape.getPoints()[i]);
        }
        DesignShape copy = new DesignShape(points);
        copy.setElasticity(shape.getElasticity());
        copy.setFriction(shape.getFriction());
        copy.setMass(shape.getMass());
        if (shape.getMaterial() != null) {
            copy.material = shape.getMaterial().copy();
        }
        return copy;
    }

    /**
     * Writes the shape to a world file: tag 0 and the record Contour.read reads (points,
     * elasticity, friction, mass and the material's name).
     */
    void write(DataWriter df) throws IOException {
        df.write(0);
        df.write(points.length);
        for (int i = 0; i < points.length; i++) {
            df.writeValue(points[i]);
        }
        df.writeValue(getElasticity());
        df.writeValue(getFriction());
        df.writeValue(getMass());
        Material.write(df, null);
    }

    /**
     * Replaces the points, keeping the mass.
     */
    void setPoints(Point2[] points) {
        // The array is stored as given, so the caller must not change it afterwards.
        this.points = points;
        updateBounds();
        // Runs after updateBounds, so that setMass works from the new points.
        setMass(getMass());
    }
}
