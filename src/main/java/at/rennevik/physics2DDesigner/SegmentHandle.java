/*
 * Moves a polygon edge of a Diagram. While unsplit, it shifts both end vertices by how far the
 * pointer has moved from the grab point. After a split, it places the inserted vertex at the
 * pointer.
 */
package at.rennevik.physics2DDesigner;

import java.awt.geom.Point2D;

import at.rennevik.collision.util.Point2;

/**
 * The handle of the segment from a vertex to the next. Dragged, it moves the segment with both
 * its vertices; once Diagram.dragSegment has split it, it moves the new vertex.
 */
public class SegmentHandle extends Handle {

    int index;
    /**
     * The vertex Diagram.dragSegment has put into the segment, -1 before.
     */
    int vertex = -1;
    private Point2 grab;
    private Point2 start;
    private Point2 end;

    SegmentHandle(Diagram diagram, int index, Point2D p) {
        super(diagram);
        this.index = index;
        Point2[] points = diagram.getPoints();
        grab = ZoomPanel.displayState.toModel(p);
        start = new Point2(points[index]);
        // The modulo wraps the last segment onto vertex 0: with four vertices, segment 3 ends at
        // points[0].
        end = new Point2(points[(index + 1) % points.length]);
    }

    @Override
    public void moveTo(Point2 p) {
        Point2[] points = diagram.getPoints();
        if (vertex >= 0) {
            points[vertex].set(p);
        } else {
            // Offsets are taken from the positions saved at the grab, not from the last move, so
            // repeated calls do not add up.
            points[index].set(start.x + p.x - grab.x, start.y + p.y - grab.y);
            points[(index + 1) % points.length].set(end.x + p.x - grab.x, end.y + p.y - grab.y);
        }
    }
}
