/*
 * Makes an engine body editable on the designer canvas and writable to a world file. getHoverMode
 * tells which part is under the pointer: 3 for the rotate handle, 17 for the scale handle, 16 for
 * a vertex, 2 for the inside and -1 for nothing. press or startDrag records the start state, each
 * dragTo recomputes position, angle or shape from that state, and endDrag clears the mode and
 * reports whether anything moved. Every change of position or shape is followed by refreshRange.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Node;
import at.rennevik.collision.Shape;
import at.rennevik.collision.util.Point2;

/**
 * A body of a design world: an engine Node with a shape of its own. On the canvas it is moved by
 * dragging its inside, rotated by the handle above it, resized by a vertex and scaled by the
 * handle at its lower right.
 */
public final class Context2 extends Node implements Rigid, DesignElement {

    /**
     * Handle sizes in screen pixels: the pick radius, the drawn size and the distance of the
     * rotate and scale handles beyond the shape's bounding circle.
     */
    private static final int PICK = 5;
    private static final int HANDLE = 4;
    private static final int OFFSET = 16;
    private static final double ANGLE_UNIT = 16777216.0;
    private static final Color VERTEX_COLOR = new Color(60, 60, 60);
    private static final Color ROTATE_COLOR = new Color(0, 150, 0);
    private static final Color SCALE_COLOR = new Color(230, 120, 0);

    /**
     * The mode of the drag in progress (2, 3, 16 or 17), 0 when none.
     */
    private int dragMode = 0;
    /**
     * Index of the pressed vertex; only mode 16 reads it.
     */
    private int dragVertex;
    /**
     * These hold the pointer point at the start of the drag, plus the body's position, angle and
     * shape points at that moment. Every dragTo works from these start values, so rounding does
     * not pile up over many moves.
     */
    private Point2 dragStart;
    private Point2 startPosition;
    private int startAngle;
    private Point2[] startPoints;
    /**
     * The body's number in its design, which its copies keep (the engine's ids are given anew).
     */
    int number;

    /**
     * Creates a body with a copy of a shape.
     * @param x the position in model units
     * @param y the position in model units
     */
    public Context2(int x, int y, Shape shape, boolean dynamic) {
        super(x, y, DesignShape.copyOf(shape), dynamic);
    }

    /**
     * Returns a copy with a copy of the shape, for the copies of a DesignWorld.
     */
    @Override
    public Context2 copy() {
        return new Context2(this);
    }

    private Context2(Context2 source) {
        super(source, DesignShape.copyOf(source.shape));
        number = source.number;
    }

    /**
     * Gives the shape new points, as the vertex editor sets them, and the body's world vertices
     * with them.
     */
    void setPoints(Point2[] points) {
        ((DesignShape) shape).setPoints(points);
        refreshRange();
    }

    /**
     * Returns the point of the body's outline nearest to p, where an emitter placed on the body
     * (tool 18) goes; the centre of a circle gives its marked point.
     */
    public Point2 snapPoint(Point2 p) {
        Point2[] vertices = getVertices();
        // A single vertex means a circle, and p is projected onto that circle round the position.
        // With the body at (0, 0), radius 4096 and p at (8192, 0), f is 0.5 and the point is
        // (4096, 0).
        if (vertices.length == 1) {
            double d = Math.hypot(p.x - position.x, p.y - position.y);
            if (d == 0) {
                return new Point2(vertices[0]);
            }
            double f = shape.getRadius() / d;
            return new Point2(position.x + (int) Math.round((p.x - position.x) * f),
                    position.y + (int) Math.round((p.y - position.y) * f));
        }
        Point2 nearest = null;
        double least = Double.MAX_VALUE;
        // Each edge runs from vertices[j] to vertices[i]; j starts at the last vertex, so the
        // closing edge is included. t is the projection of p onto the edge, clamped to 0..1. The
        // squared length is kept at least 1 so that coincident vertices do not divide by zero.
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            Point2 a = vertices[j];
            double dx = vertices[i].x - a.x;
            double dy = vertices[i].y - a.y;
            double t = Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy)
                    / Math.max(1, dx * dx + dy * dy)));
            Point2 q = new Point2(a.x + (int) Math.round(t * dx), a.y + (int) Math.round(t * dy));
            double d = Math.hypot(q.x - p.x, q.y - p.y);
            if (d < least) {
                nearest = q;
                least = d;
            }
        }
        return nearest;
    }

    /**
     * Moves the body to a position in model units (the model tree's Point).
     */
    public void setPosition(Point2 p) {
        position.set(p);
        // As after every change of shape or position, refreshRange follows so that the body's
        // world vertices match.
        refreshRange();
    }

    /**
     * Writes the body's record to a world file (World.loadWorld gives the layout): its shape is
     * the one at its own index in bodies, where DesignWorld writes the bodies' shapes. Every
     * design body may turn, and none has user data.
     */
    void write(DataWriter df, Vector bodies) throws IOException {
        // The fields follow the order the reader expects, so none may be moved or left out. The
        // first field is the shape's index, written as a short.
        df.write(bodies.indexOf(this));
        df.writeValue(position);
        df.writeValue(angle);
        df.writeValue(velocity);
        df.writeValue(rotation);
        // 1 dynamic, 2 interacting, 4 rotatable, 8 gravity affected, 16 enabled
        df.writeByte((dynamic ? 1 : 0) | (collidable ? 2 : 0) | 4 | (gravityAffected ? 8 : 0)
                | (enabled ? 16 : 0));
        df.writeValue(mask);
        df.writeString("");
    }

    /**
     * Returns the angle, 2^24 per radian.
     */
    public int getAngle() {
        return angle;
    }

    /**
     * Returns the velocity the body starts with, itself and not a copy, as getPosition does.
     */
    public Point2 getVelocity() {
        return velocity;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    @Override
    public String describe() {
        return "Body " + number;
    }

    @Override
    public String toString() {
        return describe();
    }

    /*
     * Returns the world point of the rotate handle (mode 3) or the scale handle (mode 17).
     */
    private Point2 handle(int mode, double scale) {
        // This keeps the handle OFFSET screen pixels beyond the bounding circle at any zoom. At
        // 1/4096 pixel per unit, OFFSET/scale is 65536 units, which is 16 pixels.
        int d = shape.getRadius() + (int) (OFFSET / scale);
        if (mode == 3) {
            return localToWorld(new Point2(0, -d));
        }
        // e = d/√2 puts the scale handle at the same distance d on the diagonal of positive local
        // x and y, so it turns with the body.
        int e = (int) (d / Math.sqrt(2));
        return localToWorld(new Point2(e, e));
    }

    private static boolean isNear(Point2 a, Point2 b, double distance) {
        return Math.hypot(a.x - b.x, a.y - b.y) <= distance;
    }

    /*
     * Returns whether a world point lies inside the shape.
     */
    private boolean contains(Point2 p) {
        Point2 local = worldToLocal(p);
        Point2[] points = shape.getPoints();
        if (points.length == 1) {
            return local.length() <= shape.getRadius();
        }
        // This is an even-odd ray test in local coordinates: each edge that crosses the horizontal
        // line through the point, to the right of the point, flips inside. The crossing test
        // ensures a.y and b.y differ, so the division is never by zero. The cast to double keeps
        // the crossing's x from being cut to an int.
        boolean inside = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            Point2 a = points[i];
            Point2 b = points[j];
            if ((a.y > local.y) != (b.y > local.y) && local.x < (double) (b.x - a.x)
                    * (local.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /*
     * Returns the index of the vertex at a world point, or -1.
     */
    private int vertexAt(Point2 p, double pick) {
        Point2[] vertices = getVertices();
        for (int i = 0; i < vertices.length; i++) {
            if (isNear(vertices[i], p, pick)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        double scale = g.getScale();
        // PICK is in screen pixels and is turned into model units here. Handles are tested before
        // vertices and the inside, so a handle lying over the shape still wins.
        double pick = PICK / scale;
        if (isNear(handle(3, scale), p, pick)) {
            return 3;
        }
        if (isNear(handle(17, scale), p, pick)) {
            return 17;
        }
        if (vertexAt(p, pick) >= 0) {
            return 16;
        }
        return contains(p) ? 2 : -1;
    }

    /**
     * Returns whether the rectangle between two corners holds the body's position.
     */
    boolean isInside(Point2 a, Point2 b) {
        // Only the position is tested, so a body counts as inside when its centre is, wherever its
        // outline lies. The corners may be given in any order.
        return position.x >= Math.min(a.x, b.x) && position.x <= Math.max(a.x, b.x)
                && position.y >= Math.min(a.y, b.y) && position.y <= Math.max(a.y, b.y);
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        Point2[] vertices = getVertices();
        // A circle is drawn round its position, with its outline plus a radius line to its single
        // vertex so that its turn can be seen. A null fill or outline colour skips that part.
        if (vertices.length == 1) {
            int r = shape.getRadius();
            if (fill != null) {
                g.setColor(fill);
                g.fillArc(position.x - r, position.y - r, 2 * r, 2 * r, 0, 360);
            }
            if (outline != null) {
                g.setColor(outline);
                g.drawArc(position.x - r, position.y - r, 2 * r, 2 * r, 0, 360);
                g.drawLine(position.x, position.y, vertices[0].x, vertices[0].y);
            }
        } else {
            int[] xs = new int[vertices.length];
            int[] ys = new int[vertices.length];
            for (int i = 0; i < vertices.length; i++) {
                xs[i] = vertices[i].x;
                ys[i] = vertices[i].y;
            }
            if (fill != null) {
                g.setColor(fill);
                g.fillPolygon(xs, ys, xs.length);
            }
            if (outline != null) {
                g.setColor(outline);
                g.drawPolygon(xs, ys, xs.length);
            }
        }
        if (selected) {
            paintHandles(g);
        }
    }

    private void paintHandles(Painter g) {
        double scale = g.getScale();
        // h is half a handle's drawn size: HANDLE screen pixels turned into model units.
        int h = (int) (HANDLE / scale);
        g.setColor(VERTEX_COLOR);
        Point2[] vertices = getVertices();
        for (int i = 0; i < vertices.length; i++) {
            g.fillRect(vertices[i].x - h, vertices[i].y - h, 2 * h, 2 * h);
        }
        Point2 rotate = handle(3, scale);
        g.setColor(ROTATE_COLOR);
        g.drawLine(position.x, position.y, rotate.x, rotate.y);
        g.fillArc(rotate.x - h, rotate.y - h, 2 * h, 2 * h, 0, 360);
        Point2 resize = handle(17, scale);
        g.setColor(SCALE_COLOR);
        g.fillArc(resize.x - h, resize.y - h, 2 * h, 2 * h, 0, 360);
    }

    /**
     * Draws the body for a spring hanging on it.
     */
    @Override
    public void drawHighlighted(Canvas c, Color col, Color hc, boolean hit) {
        // The cast needs c to be a Painter.
        paint((Painter) c, col, hc, false);
    }

    @Override
    public int press(Painter g, Point2 p, Point2 snapped) {
        int mode = getHoverMode(g, p);
        // Mode 16 is only returned when vertexAt finds a vertex, so dragVertex is a valid index
        // whenever resize reads it. For other modes it may be -1, which is never used. The drag
        // starts from the snapped point, not from p.
        if (mode > 0) {
            dragVertex = vertexAt(p, PICK / g.getScale());
            begin(mode, snapped);
        }
        return mode;
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        // A drag already in progress keeps its own mode; otherwise order is taken as the mode to
        // begin.
        if (dragMode == 0) {
            begin(order, snapped);
        }
    }

    private void begin(int mode, Point2 snapped) {
        dragMode = mode;
        dragStart = new Point2(snapped);
        startPosition = new Point2(position);
        startAngle = angle;
        startPoints = shape.getPoints();
    }

    @Override
    public boolean isDragging() {
        return dragMode != 0;
    }

    @Override
    public void dragTo(Point2 p) {
        switch (dragMode) {
            case 2:
                position.set(startPosition.x + p.x - dragStart.x,
                        startPosition.y + p.y - dragStart.y);
                break;
            case 3:
                // The turn is the angle between the start and current pointer directions, seen
                // from the body's position. It is folded into -π to π and added to the start angle
                // at 2^24 units per radian, so a quarter turn adds about 26353589.
                double turn = Math.atan2(p.y - position.y, p.x - position.x)
                        - Math.atan2(dragStart.y - position.y, dragStart.x - position.x);
                setAngle(startAngle + (int) Math.round(
                        Math.IEEEremainder(turn, 2 * Math.PI) * ANGLE_UNIT));
                break;
            case 16:
                resize(worldToLocal(p));
                break;
            case 17:
                // The factor is the pointer's distance from the position divided by its distance
                // at the start. That start distance is kept at least 1 so a press on the centre
                // does not divide by zero. Starting 10000 units out and dragging to 20000 doubles
                // the shape.
                double d0 = Math.max(1, Math.hypot(dragStart.x - position.x,
                        dragStart.y - position.y));
                double f = Math.hypot(p.x - position.x, p.y - position.y) / d0;
                scale(f, f);
                break;
            default:
                // With no drag in progress, nothing is changed or refreshed.
                return;
        }
        refreshRange();
    }

    /*
     * Stretches the shape along its axes so that the dragged vertex reaches a local point; a
     * circle takes the point's distance as its radius.
     */
    private void resize(Point2 local) {
        if (startPoints.length == 1) {
            // A circle is scaled by the ratio of the pointer's distance to the length of its start
            // point.
            scale(local.length() / (double) startPoints[0].length(), 1);
        } else {
            Point2 v = startPoints[dragVertex];
            // A vertex coordinate of 0 cannot be scaled onto the pointer, so that axis keeps
            // factor 1. For example, vertex (4096, 8192) dragged to local (8192, 8192) gives sx 2
            // and sy 1.
            double sx = v.x == 0 ? 1 : local.x / (double) v.x;
            double sy = v.y == 0 ? 1 : local.y / (double) v.y;
            scale(sx, sy);
        }
    }

    /*
     * Sets the shape to the start points scaled by sx and sy, but not so far down that a point
     * comes nearer than one pixel to an axis it started away from; a circle keeps a whole number
     * of pixels.
     */
    private void scale(double sx, double sy) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (int i = 0; i < startPoints.length; i++) {
            if (startPoints[i].x != 0) {
                minX = Math.min(minX, Math.abs(startPoints[i].x));
            }
            if (startPoints[i].y != 0) {
                minY = Math.min(minY, Math.abs(startPoints[i].y));
            }
        }
        // The bounds make the smallest non-zero coordinate on each axis at least 4096 units, one
        // pixel; with minX 40960, an sx of 0.05 is raised to 0.1. The bounds are positive, so no
        // drag can mirror the shape. If every x is zero, minX keeps its maximum and the bound is
        // near 0.
        sx = Math.max(sx, 4096 / minX);
        sy = Math.max(sy, 4096 / minY);
        Point2[] points = new Point2[startPoints.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2((int) Math.round(startPoints[i].x * sx),
                    (int) Math.round(startPoints[i].y * sy));
        }
        if (points.length == 1) {
            // The circle's x is rounded to a whole multiple of 4096, so 10000 becomes 8192.
            points[0].x = Math.round(points[0].x / 4096f) << 12;
        }
        ((DesignShape) shape).setPoints(points);
    }

    @Override
    public boolean endDrag() {
        if (dragMode == 0) {
            return false;
        }
        dragMode = 0;
        boolean changed = position.x != startPosition.x || position.y != startPosition.y
                || angle != startAngle;
        // The points are compared index by index with the start points; scale keeps their number.
        Point2[] points = shape.getPoints();
        for (int i = 0; i < points.length; i++) {
            changed |= points[i].x != startPoints[i].x || points[i].y != startPoints[i].y;
        }
        return changed;
    }
}
