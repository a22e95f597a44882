/*
 * Gives EditorCanvas handles on a body's shape. hitTest turns a point into a VertexHandle or
 * SegmentHandle, and moveVertex, dragSegment and removeVertex rebuild the point array and hand it
 * to the body with setPoints. Points are read from the body's shape on each call rather than kept
 * here. setActive marks the handle that draw highlights.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import at.rennevik.collision.util.Point2;

/**
 * What EditorCanvas edits: the shape of a body, in the body's own coordinates (model units), with
 * a handle on each vertex and on each segment between two vertices. Every change goes to the
 * body's shape in the world.
 */
public class Diagram {

    /**
     * Pick distance and drawn size of the handles, in screen pixels.
     */
    private static final int PICK = 5;
    private static final int HANDLE = 3;
    private static final Color LINE_COLOR = new Color(40, 60, 90);
    private static final Color HANDLE_COLOR = new Color(60, 60, 60);
    private static final Color ACTIVE_COLOR = new Color(230, 120, 0);

    private Context2 body;
    private Handle active;

    public Diagram(Context2 body) {
        this.body = body;
    }

    Point2[] getPoints() {
        return body.getShape().getPoints();
    }

    /**
     * Returns the handle at a point, or null: a vertex before a segment.
     */
    public Handle hitTest(Painter g, Point2D p) {
        // Screen pixels are divided by the scale to give model units: at scale 0.5, a pick of 5
        // pixels reaches 10 units.
        double pick = PICK / g.getScale();
        Point2[] points = getPoints();
        // Vertices are tested first, so a click near the end of a segment takes the vertex.
        for (int i = 0; i < points.length; i++) {
            if (p.distance(points[i].x, points[i].y) <= pick) {
                return new VertexHandle(this, i);
            }
        }
        // A one-point shape has no segments; (i + 1) % length closes the outline, so the last
        // segment runs back to point 0.
        for (int i = 0; points.length > 1 && i < points.length; i++) {
            Point2 a = points[i];
            Point2 b = points[(i + 1) % points.length];
            if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.getX(), p.getY()) <= pick) {
                return new SegmentHandle(this, i, p);
            }
        }
        return null;
    }

    /**
     * Moves a copy of a vertex: the first move of a handle puts the copy next to the vertex, and
     * the handle moves the copy from then on.
     */
    public void moveVertex(VertexHandle handle, Point2 p) {
        // For example, with points [A, B, C] and a handle on B, the first move makes [A, B, B',
        // C]; the handle's index becomes 2, and B' moves while B stays.
        if (!handle.copied) {
            insert(handle.index + 1, new Point2(getPoints()[handle.index]));
            handle.index++;
            handle.copied = true;
        }
        handle.moveTo(p);
    }

    public void removeVertex(VertexHandle handle) {
        Point2[] points = getPoints();
        Point2[] rest = new Point2[points.length - 1];
        // Copies the points before and after the index: removing index 1 from [A, B, C] gives [A,
        // C].
        System.arraycopy(points, 0, rest, 0, handle.index);
        System.arraycopy(points, handle.index + 1, rest, handle.index, rest.length - handle.index);
        body.setPoints(rest);
    }

    /**
     * Splits a segment with a new vertex at a point (snapped), which the handle moves from then on.
     */
    public void dragSegment(SegmentHandle handle, Point2D p) {
        // The new vertex goes after the segment's start point, snapped through the shared
        // ZoomPanel.displayState.
        insert(handle.index + 1, ZoomPanel.displayState.toModel(p));
        handle.vertex = handle.index + 1;
    }

    private void insert(int index, Point2 p) {
        Point2[] points = getPoints();
        Point2[] more = new Point2[points.length + 1];
        System.arraycopy(points, 0, more, 0, index);
        more[index] = p;
        // Inserting p at index 2 into [A, B, C] gives [A, B, p, C].
        System.arraycopy(points, index, more, index + 1, points.length - index);
        body.setPoints(more);
    }

    /**
     * Gives the body the points as the handles have moved them.
     */
    public void refresh() {
        // Passes the current array back so that the body's setPoints runs after the handles'
        // moves.
        body.setPoints(getPoints());
    }

    void setActive(Handle handle) {
        active = handle;
    }

    /**
     * Draws the outline (a circle for a one-point shape) and, if asked, the handles; the active
     * vertex stands out.
     */
    public void draw(Painter g, boolean showHandles) {
        Point2[] points = getPoints();
        g.setColor(LINE_COLOR);
        if (points.length == 1) {
            // The radius is points[0].length(), and the circle is centred on the body origin.
            int r = points[0].length();
            g.drawArc(-r, -r, 2 * r, 2 * r, 0, 360);
        }
        for (int i = 0; points.length > 1 && i < points.length; i++) {
            Point2 a = points[i];
            Point2 b = points[(i + 1) % points.length];
            g.drawLine(a.x, a.y, b.x, b.y);
        }
        if (showHandles) {
            // Handles are sized in model units: at scale 0.5, h is 6 and each square is 12 units
            // wide. The int cast makes h zero above scale 3.
            int h = (int) (HANDLE / g.getScale());
            for (int i = 0; i < points.length; i++) {
                // Only a vertex handle is highlighted; an active segment handle marks nothing.
                boolean on = active instanceof VertexHandle && ((VertexHandle) active).index == i;
                g.setColor(on ? ACTIVE_COLOR : HANDLE_COLOR);
                g.fillRect(points[i].x - h, points[i].y - h, 2 * h, 2 * h);
            }
        }
    }
}
