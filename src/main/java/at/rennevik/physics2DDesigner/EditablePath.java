package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * A path whose points tools 10, 11 and 14 remove, insert and append.
 */
public interface EditablePath extends DesignElement {

    void removePointAt(Painter g, Point2 p);

    void appendPoint(Point2 p);

    void insertPoint(Point2 p, Point2 target, short flags);

    void beginPointDrag(Point2 snapped, Point2 target);
}
