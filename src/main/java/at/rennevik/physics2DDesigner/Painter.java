/*
 * Wraps a Graphics2D for the designer's drawing. setTransform concatenates the view and unit
 * transforms and resets the stroke after each one, so lines stay one screen pixel wide. getScale,
 * isNear and getVisibleArea convert between screen pixels and the current coordinates. The drawing
 * methods pass straight to the graphics and use whatever color was set last.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import at.rennevik.collision.util.Point2;

/**
 * Draws on a Graphics2D. Under the view and unit transforms the coordinates are model units
 * (4096 = 1 pixel); lines stay one screen pixel wide at any zoom. Hit tests read the scale from it.
 */
public final class Painter implements Canvas {

    private static final Color SELECTION_FILL = new Color(80, 120, 255, 40);
    private static final Color SELECTION_LINE = new Color(80, 120, 255);

    private Graphics2D graphics;

    public Painter(Graphics2D graphics) {
        this.graphics = graphics;
        // A null graphics skips the stroke setup; every other method needs a graphics.
        if (graphics != null) {
            updateStroke();
        }
    }

    /*
     * Makes lines one screen pixel wide under the current transform.
     */
    private void updateStroke() {
        // Example: at zoom 2 with 4096 model units per pixel, the scale is 1/2048, so the stroke
        // is 2048 model units wide, one screen pixel.
        graphics.setStroke(new BasicStroke((float) (1 / getScale())));
    }

    /**
     * Concatenates a transform to the current one, as Graphics2D.transform does.
     */
    public void setTransform(AffineTransform transform) {
        graphics.transform(transform);
        updateStroke();
    }

    @Override
    public double getScale() {
        // The determinant of a uniform scale s is s squared, so its root gives s; with unequal
        // axes it is their geometric mean, and abs drops the sign of a flip.
        return Math.sqrt(Math.abs(graphics.getTransform().getDeterminant()));
    }

    /**
     * Returns whether two points lie within a number of screen pixels of each other.
     */
    public boolean isNear(Point2 a, Point2 b, int pixels) {
        // Example: 5 pixels at scale 1/2048 allow a distance of 10240 model units.
        return Math.hypot(a.x - b.x, a.y - b.y) <= pixels / getScale();
    }

    /**
     * Returns the part of the drawing surface that is visible, in the current coordinates.
     */
    public Rectangle2D getVisibleArea() {
        Rectangle2D device = graphics.getDeviceConfiguration().getBounds();
        try {
            // The device bounds are mapped back through the inverse; under rotation the bounding
            // box is larger than the visible area.
            return graphics.getTransform().createInverse().createTransformedShape(device)
                    .getBounds2D();
        } catch (NoninvertibleTransformException ex) {
            // A singular transform, such as a zero scale, falls back to the device bounds in
            // device coordinates.
            return device;
        }
    }

    @Override
    public void setColor(Color c) {
        graphics.setColor(c);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillPolygon(int[] xs, int[] ys, int count) {
        graphics.fillPolygon(xs, ys, count);
    }

    public void drawPolygon(int[] xs, int[] ys, int count) {
        graphics.drawPolygon(xs, ys, count);
    }

    public void drawString(String text, int x, int y) {
        graphics.drawString(text, x, y);
    }

    public void drawImage(BufferedImage image, int x, int y, ImageObserver observer) {
        graphics.drawImage(image, x, y, observer);
    }

    /**
     * Draws the rectangle of an area selection.
     */
    public void drawSelectionRect(int x, int y, int width, int height) {
        graphics.setColor(SELECTION_FILL);
        graphics.fillRect(x, y, width, height);
        // The line color stays set afterwards, so later drawing must set its own color.
        graphics.setColor(SELECTION_LINE);
        graphics.drawRect(x, y, width, height);
    }
}
