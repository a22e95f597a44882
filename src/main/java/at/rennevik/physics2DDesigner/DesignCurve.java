package at.rennevik.physics2DDesigner;

import java.awt.Color;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.Point2;

/**
 * A curve between two bodies, made with tool 8: start body and point, then end body and point.
 */
public final class DesignCurve implements Constraint, DesignElement {

    public DesignCurve() {
    }

    public void setStart(Context2 body, Point2 p) {
    }

    public void setEnd(Context2 body, Point2 p) {
    }

    public boolean isComplete() {
        return false;
    }

    public Context2 getStartBody() {
        return null;
    }

    /**
     * Makes the curve's contour from its points.
     */
    public void finish() {
    }

    /**
     * Draws the curve still being made, up to the mouse position.
     */
    public void paintPreview(Painter g, Point2 mouse) {
    }

    @Override
    public Constraint copyWith(Node[] map) {
        return null;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void step() {
    }

    @Override
    public boolean involves(Node n) {
        return false;
    }

    @Override
    public boolean matches(Constraint c) {
        return false;
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        return -1;
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
    }

    @Override
    public void paintHighlight(Painter g, Color fill, Color outline) {
    }

    @Override
    public int press(Painter g, Point2 p, Point2 snapped) {
        return -1;
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
    }

    @Override
    public boolean isDragging() {
        return false;
    }

    @Override
    public void dragTo(Point2 p) {
    }

    @Override
    public boolean endDrag() {
        return false;
    }
}
