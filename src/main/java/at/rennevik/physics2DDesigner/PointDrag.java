/*
 * Tracks one point drag. start records where the snapped mouse began and the point's origin, to
 * maps each later mouse point to the point's new place, and end reports and clears the drag.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The drag of an element by one point (an emitter's, a joint's anchor, a rotation box's corner):
 * the point follows the snapped mouse from where it was at the start, and the drag changed the
 * element if the mouse ended elsewhere than it started.
 */
final class PointDrag {

    private Point2 start;
    private Point2 origin;
    private Point2 last;

    /**
     * Starts a drag at a snapped point of the point at origin, unless one is going on.
     */
    void start(Point2 snapped, Point2 origin) {
        if (start == null) {
            start = new Point2(snapped);
            // last begins at start, so a drag with no call to to ends unmoved.
            last = start;
            this.origin = origin;
        }
    }

    boolean isDragging() {
        return start != null;
    }

    /**
     * Returns where the point goes with the mouse at p, or null when no drag is going on.
     */
    Point2 to(Point2 p) {
        if (start == null) {
            return null;
        }
        last = p;
        Point2 c = new Point2(origin);
        // origin + p - start: origin (100,100), start (10,10) and mouse (15,12) give (105,102).
        c.add(p);
        c.subtract(start);
        return c;
    }

    /**
     * Ends the drag.
     * @return true if the mouse ended elsewhere than it started
     */
    boolean end() {
        // With no drag going on, end returns false.
        boolean moved = start != null && (last.x != start.x || last.y != start.y);
        start = null;
        return moved;
    }
}
