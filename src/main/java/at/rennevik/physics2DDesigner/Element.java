/*
 * Adapts constraints such as Spring to DesignElement. The abstract methods keep their own names,
 * and each default method forwards one DesignElement call to its counterpart, so an implementor
 * writes only the methods declared here. The Painter that DesignElement passes is itself a Canvas,
 * so it goes straight through.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.Point2;

/**
 * The element contract under the names Spring implements; the default methods join each
 * DesignElement name to its name here.
 */
public interface Element extends DesignElement {

    Color getColor();

    void setColor(Color col);

    int hitTest(Canvas c, Point2 p);

    int tryAttach(Canvas c, Point2 p, Point2 p2);

    Constraint copyWith(Node[] nodes);

    void advance(float time);

    void write(DataWriter df, Vector objects) throws IOException;

    void draw(Canvas c, Color col, Color hc);

    void drawHighlighted(Canvas c, Color col, Color hc, boolean hit);

    void addListener(SpringListener l);

    void removeListener(SpringListener l);

    Point2 step(Point2 p);

    /**
     * Area test: whether the rectangle between two corners holds the element.
     */
    boolean isHit(Canvas c, Point2 p, Point2 test);

    boolean isAttached();

    void computeRest();

    boolean consumeChanged();

    @Override
    default int getHoverMode(Painter g, Point2 p) {
        return hitTest(g, p);
    }

    @Override
    default void paint(Painter g, Color fill, Color outline, boolean selected) {
        // The selected flag becomes the hit flag of drawHighlighted; the highlight variant below
        // uses plain draw.
        drawHighlighted(g, fill, outline, selected);
    }

    @Override
    default void paintHighlight(Painter g, Color fill, Color outline) {
        draw(g, fill, outline);
    }

    @Override
    default int press(Painter g, Point2 p, Point2 snapped) {
        return tryAttach(g, p, snapped);
    }

    @Override
    default boolean isDragging() {
        return isAttached();
    }

    @Override
    default void dragTo(Point2 p) {
        // The point that step returns is dropped; dragTo only moves the element.
        step(p);
    }

    @Override
    default boolean endDrag() {
        // Whether the drag changed anything is whatever consumeChanged reports.
        return consumeChanged();
    }
}
