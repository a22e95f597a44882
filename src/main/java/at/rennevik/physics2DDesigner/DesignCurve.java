/*
 * Forwards every call to one designer Spring, so a curve acts as a DesignElement while the Spring
 * does all the work. The curve is filled in order: setStart, then setEnd, then finish once both
 * ends are placed, and isComplete asks the Spring whether both ends are set. getSpring hands out
 * the same instance that the curve paints and drags, so a change made through either one is seen
 * by the other.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

import at.rennevik.collision.util.Point2;

/**
 * A spring being made with tool 8: its start body and point, then its end body and point. These
 * are the designer's Spring's steps under the names DesignCanvas calls, as Element joins
 * DesignCanvas's names to Spring's: setStart and setEnd connect its ends, finish takes the distance
 * between them as its rest length, and paintPreview draws its ends to the mouse. DesignWorld adds
 * the Spring itself; until the next click the canvas selects the curve, which shows its Spring.
 */
public final class DesignCurve implements DesignElement {

    /**
     * Spring here is this package's own class, not the engine's Spring that DesignMotor extends;
     * it is created with the curve and never replaced.
     */
    private final Spring spring = new Spring();

    public DesignCurve() {
    }

    public void setStart(Context2 body, Point2 p) {
        spring.connectFirst(body, p);
    }

    public void setEnd(Context2 body, Point2 p) {
        spring.connectSecond(body, p);
    }

    public boolean isComplete() {
        return spring.isComplete();
    }

    public Context2 getStartBody() {
        // The cast holds as long as the first end was connected through setStart, which only takes
        // a Context2.
        return (Context2) spring.getFirst();
    }

    /**
     * Makes the spring keep the length it has now.
     */
    public void finish() {
        spring.computeRest();
    }

    /**
     * Returns the spring the curve has made.
     */
    Spring getSpring() {
        return spring;
    }

    /**
     * Draws the spring still being made, from its connected end to the mouse position.
     */
    public void paintPreview(Painter g, Point2 mouse) {
        spring.drawAttachments(g, mouse);
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        return spring.getHoverMode(g, p);
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        spring.paint(g, fill, outline, selected);
    }

    @Override
    public void paintHighlight(Painter g, Color fill, Color outline) {
        spring.paintHighlight(g, fill, outline);
    }

    @Override
    public int press(Painter g, Point2 p, Point2 snapped) {
        return spring.press(g, p, snapped);
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        spring.startDrag(order, p, snapped);
    }

    @Override
    public boolean isDragging() {
        return spring.isDragging();
    }

    @Override
    public void dragTo(Point2 p) {
        spring.dragTo(p);
    }

    @Override
    public boolean endDrag() {
        return spring.endDrag();
    }

    @Override
    public String toString() {
        return spring.toString();
    }
}
