/*
 * The same two steps both snap points and space the grid. toModel rounds a point and then snaps it
 * to step. paint draws the snap lines first and the main lines over them, leaving out either set
 * whose spacing on screen is too small.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import at.rennevik.collision.util.Point2;

/**
 * The grid shared by all ZoomPanels: a snap step and a wider main step, both in model units
 * (4096 = 1 pixel). Points are snapped to the step, and the grid is drawn under the model.
 */
public final class DisplayState {

    /**
     * Grid lines closer than this many screen pixels are not drawn.
     */
    private static final int MIN_SPACING = 4;
    private static final Color STEP_COLOR = new Color(236, 236, 236);
    private static final Color MAIN_COLOR = new Color(210, 210, 210);

    /**
     * The defaults are 10 << 12 = 40960 units, which is ten pixels at 4096 per pixel, and 100 <<
     * 12 for the main step.
     */
    private int step = 10 << 12;
    private int mainStep = 100 << 12;

    /**
     * Sets the snap step, or the main step when mainStep is true.
     * @param fixed the step in model units
     */
    public void setStep(int fixed, boolean mainStep) {
        if (mainStep) {
            this.mainStep = fixed;
        } else {
            step = fixed;
        }
    }

    /**
     * Returns a new point: p moved to the nearest grid point.
     */
    public Point2 snap(Point2 p) {
        return new Point2(snap(p.x), snap(p.y));
    }

    private int snap(int v) {
        // Rounds half up: with step 40960, 61440 (1.5 steps) snaps to 81920, and -61440 snaps to
        // -40960.
        return (int) (Math.round((double) v / step) * step);
    }

    /**
     * Returns the snapped model point of a point in model units.
     */
    public Point2 toModel(Point2D p) {
        return snap(new Point2((int) Math.round(p.getX()), (int) Math.round(p.getY())));
    }

    /**
     * Draws the grid over the visible area.
     */
    public void paint(Painter g) {
        Rectangle2D area = g.getVisibleArea();
        double scale = g.getScale();
        // The spacing on screen is the step times the scale; a set below 4 pixels, such as 2.5, is
        // skipped while the wider main set may still be drawn.
        if (step * scale >= MIN_SPACING) {
            drawLines(g, area, step, STEP_COLOR);
        }
        if (mainStep * scale >= MIN_SPACING) {
            drawLines(g, area, mainStep, MAIN_COLOR);
        }
    }

    /**
     * The same as paint.
     */
    public void render(Painter g) {
        paint(g);
    }

    private static void drawLines(Painter g, Rectangle2D area, int spacing, Color color) {
        g.setColor(color);
        int x0 = (int) area.getMinX();
        int x1 = (int) area.getMaxX();
        int y0 = (int) area.getMinY();
        int y1 = (int) area.getMaxY();
        // floorDiv starts at the grid line at or before the area's edge, negative edges included:
        // x0 = -50000 with spacing 40960 starts at -81920. The long counter lets x step past x1
        // without wrapping.
        for (long x = Math.floorDiv(x0, spacing) * (long) spacing; x <= x1; x += spacing) {
            g.drawLine((int) x, y0, (int) x, y1);
        }
        for (long y = Math.floorDiv(y0, spacing) * (long) spacing; y <= y1; y += spacing) {
            g.drawLine(x0, (int) y, x1, (int) y);
        }
    }
}
