/*
 * Defines what DesignCanvas needs from any element: a hit test that returns a mode, painting in
 * given colours, and a drag. A drag runs press (or startDrag), then dragTo for each mouse move,
 * then endDrag. The defaults chain these: paintHighlight is paint with selected set, and press
 * asks getHoverMode, then starts the drag of the mode it names.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

import at.rennevik.collision.util.Point2;

/**
 * An element of a design world as DesignCanvas handles it: hit test, painting and the drag
 * protocol press, startDrag, dragTo and endDrag. Points are in model units (4096 = 1 pixel).
 */
public interface DesignElement extends Item {

    /**
     * Returns the interaction mode at a point: 2 move, 3 rotate, 16 resize, 17 scale, 14 append a
     * point, or a negative value where the element is not hit.
     */
    int getHoverMode(Painter g, Point2 p);

    /**
     * Paints the element; a null colour leaves that part out.
     * @param selected true for a selected element: a body shows its handles, a spring its bodies
     */
    void paint(Painter g, Color fill, Color outline, boolean selected);

    /**
     * Paints the element as the primary selection or the hover target: by default, as a selected
     * element.
     */
    default void paintHighlight(Painter g, Color fill, Color outline) {
        paint(g, fill, outline, true);
    }

    /**
     * Starts the drag of the part at p (a handle or the whole element): by default, a drag of the
     * mode getHoverMode gives there.
     * @return the mode of the drag, as getHoverMode gives it; 2 asks DesignCanvas to move every
     *     selected element
     */
    default int press(Painter g, Point2 p, Point2 snapped) {
        int mode = getHoverMode(g, p);
        // A zero or negative mode starts nothing; for -1 the caller gets -1 back and no drag
        // begins.
        if (mode > 0) {
            startDrag(mode, p, snapped);
        }
        return mode;
    }

    /**
     * Starts a drag of the given order, unless the element is being dragged already.
     */
    void startDrag(int order, Point2 p, Point2 snapped);

    /**
     * True from startDrag until endDrag.
     */
    boolean isDragging();

    /**
     * Drags the element to a snapped point.
     */
    void dragTo(Point2 p);

    /**
     * Ends the drag.
     * @return true if the drag changed the element
     */
    boolean endDrag();
}
