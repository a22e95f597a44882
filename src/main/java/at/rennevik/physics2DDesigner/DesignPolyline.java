package at.rennevik.physics2DDesigner;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.Point2;

/**
 * A joint between two bodies, made with tool 7 (connect) or 12 (link): start body, end body, then
 * the anchor point.
 */
public final class DesignPolyline implements Constraint {

    /**
     * @param link true for a link (tool 12), false for a joint (tool 7)
     */
    public DesignPolyline(boolean link) {
    }

    public void setStartBody(Context2 body) {
    }

    public Context2 getStartBody() {
        return null;
    }

    public void setEndBody(Context2 body) {
    }

    public boolean hasEndBody() {
        return false;
    }

    public void addPoint(Point2 p) {
    }

    /**
     * Takes the world's joint defaults.
     */
    public void applyDefaults(Object defaults) {
    }

    /**
     * Draws the joint still being made, up to the mouse position.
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
}
