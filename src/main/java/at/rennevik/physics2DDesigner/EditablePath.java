/*
 * Declares the point edits of a path: removing the point under the mouse, inserting a point and
 * then dragging it from where the mouse snapped, and appending a point at the end.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * A path whose points tools 10, 11 and 14 remove, insert and append; DesignLandscape is it.
 */
public interface EditablePath extends DesignElement {

    /**
     * Removes the point at p, if there is one.
     */
    void removePointAt(Painter g, Point2 p);

    void appendPoint(Point2 p);

    /**
     * Inserts target, a point at p, into the path.
     * @param flags the flags of the point
     */
    void insertPoint(Point2 p, Point2 target, short flags);

    /**
     * Starts dragging an inserted point from a snapped point.
     */
    void beginPointDrag(Point2 snapped, Point2 target);
}
