package at.rennevik.physics2DDesigner;

import java.awt.Color;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.Point2;

/**
 * A motor on a body, placed with tool 13.
 */
public final class DesignMotor implements Constraint, DesignElement {

    /**
     * @param body the body it turns
     * @param phase the motor's phase
     * @param bound the motor's bound
     */
    public DesignMotor(Context2 body, int phase, int bound) {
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
