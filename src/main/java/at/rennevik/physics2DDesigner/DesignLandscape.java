/*
 * Keeps the landscape as two parallel lists, points and flags, and rebuilds the Tracker's limits
 * from them through update after every change. A drag runs begin, which snapshots every point and
 * the drag's start. dragTo then offsets the dragged point, or all points, from that snapshot, and
 * endDrag compares the points with it. insertPoint followed by beginPointDrag places a new point
 * and drags it at once.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Tracker;
import at.rennevik.collision.util.Point2;

/**
 * The landscape of a design world, the path its tools 10, 11 and 14 edit: a line through its
 * points whose segments are the world's limits (the engine's Tracker), which bodies rest on and
 * particles stop at. Each point keeps the flag of the limit that ends at it. On the canvas a point
 * is dragged, the line moves the whole path, and the handle past the last point appends a point.
 */
public final class DesignLandscape extends Tracker implements EditablePath {

    /**
     * Pick radius, drawn size and the distance of the append handle beyond the last point, in
     * screen pixels.
     */
    private static final int PICK = 5;
    private static final int HANDLE = 3;
    private static final int OFFSET = 16;

    /**
     * Always as long as flags; every edit changes both lists at the same index.
     */
    private Vector points = new Vector();
    /**
     * Entry i is the flag of the limit from point i - 1 to point i; entry 0 belongs to no limit.
     */
    private Vector flags = new Vector();
    private Point2 dragStart;
    private Point2[] startPoints;
    /**
     * The point being dragged, or -1 when the whole path is.
     */
    private int dragPoint;
    private boolean inserted;

    /**
     * Returns a copy with copies of the points, for the copies of a DesignWorld.
     */
    @Override
    public DesignLandscape copy() {
        DesignLandscape c = new DesignLandscape();
        for (int i = 0; i < points.size(); i++) {
            // Points are copied because dragTo changes them in place; flags hold Short values,
            // which cannot change, so both lists can share them.
            c.points.add(new Point2(getPoint(i)));
        }
        c.flags.addAll(flags);
        c.update();
        return c;
    }

    /**
     * Writes the landscape to a world file: the count of limits, then one limit per pair of
     * neighbouring points, start, end and the flag of the limit.
     */
    void write(DataWriter df) throws IOException {
        // n points give n - 1 limits; an empty landscape writes 0.
        df.write(Math.max(0, points.size() - 1));
        for (int i = 1; i < points.size(); i++) {
            df.writeValue(getPoint(i - 1));
            df.writeValue(getPoint(i));
            df.writeValue((Short) flags.get(i));
        }
    }

    private Point2 getPoint(int i) {
        return (Point2) points.get(i);
    }

    /*
     * Makes the limits again from the points.
     */
    private void update() {
        clearLimits();
        for (int i = 1; i < points.size(); i++) {
            // The limits get copies, so a later in-place change to a point has no effect on them
            // until update runs again.
            addLimit(new Point2(getPoint(i - 1)), new Point2(getPoint(i)),
                    (Short) flags.get(i));
        }
    }

    private static double distance(Point2 a, Point2 b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /*
     * Returns the distance of p from the segment a..b.
     */
    private static double distance(Point2 p, Point2 a, Point2 b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        // t is where p projects onto the segment, clamped to 0..1 so that the nearest point stays
        // on the segment; a zero-length segment uses a. Example: a = (0,0), b = (10,0) and p =
        // (15,3) give t = min(1, 150 / 100) = 1 and a distance of hypot(5, 3), about 5.83.
        double t = dx == 0 && dy == 0 ? 0
                : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy)
                        / (dx * dx + dy * dy)));
        return Math.hypot(a.x + t * dx - p.x, a.y + t * dy - p.y);
    }

    private int pointAt(Point2 p, double pick) {
        // The search starts from the last point, so where two points overlap the later one wins.
        for (int i = points.size() - 1; i >= 0; i--) {
            if (distance(getPoint(i), p) <= pick) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Returns the append handle: beyond the last point, along the last segment or to the right.
     */
    private Point2 handle(double scale) {
        Point2 last = getPoint(points.size() - 1);
        double dx = 1;
        double dy = 0;
        if (points.size() > 1) {
            Point2 before = getPoint(points.size() - 2);
            // This is at least 1, so two equal last points do not divide by zero; the direction is
            // then (0, 0) and the handle sits on the last point.
            double d = Math.max(1, distance(last, before));
            dx = (last.x - before.x) / d;
            dy = (last.y - before.y) / d;
        }
        return new Point2(last.x + (int) (dx * OFFSET / scale),
                last.y + (int) (dy * OFFSET / scale));
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        if (points.isEmpty()) {
            return -1;
        }
        double pick = PICK / g.getScale();
        // The handle is tested before the line, so where both are near, the handle wins and gives
        // 14.
        if (distance(handle(g.getScale()), p) <= pick) {
            return 14;
        }
        for (int i = 0; i < points.size(); i++) {
            Point2 a = getPoint(i);
            // For the last point, b is a again, which makes a zero-length segment, so a path of
            // one point is hit near that point.
            Point2 b = getPoint(Math.min(i + 1, points.size() - 1));
            if (distance(p, a, b) <= pick) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        double scale = g.getScale();
        int h = (int) (HANDLE / scale);
        g.setColor(outline != null ? outline : fill);
        for (int i = 0; i < points.size(); i++) {
            Point2 a = getPoint(i);
            if (i > 0) {
                g.drawLine(getPoint(i - 1).x, getPoint(i - 1).y, a.x, a.y);
            }
            g.fillRect(a.x - h, a.y - h, 2 * h, 2 * h);
        }
        if (selected && !points.isEmpty()) {
            Point2 a = handle(scale);
            g.drawArc(a.x - h, a.y - h, 2 * h, 2 * h, 0, 360);
        }
    }

    /**
     * A point is dragged alone, the line drags the whole path; the append handle starts no drag.
     */
    @Override
    public int press(Painter g, Point2 p, Point2 snapped) {
        int mode = getHoverMode(g, p);
        if (mode == 2) {
            // Near a point, pointAt gives its index and only that point is dragged; on the line
            // between points it gives -1 and the whole path moves.
            begin(snapped, pointAt(p, PICK / g.getScale()));
        }
        return mode;
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        if (dragStart == null) {
            begin(snapped, -1);
        }
    }

    private void begin(Point2 snapped, int point) {
        dragStart = new Point2(snapped);
        dragPoint = point;
        startPoints = new Point2[points.size()];
        for (int i = 0; i < startPoints.length; i++) {
            startPoints[i] = new Point2(getPoint(i));
        }
    }

    @Override
    public boolean isDragging() {
        return dragStart != null;
    }

    @Override
    public void dragTo(Point2 p) {
        if (dragStart == null) {
            return;
        }
        for (int i = 0; i < startPoints.length; i++) {
            if (dragPoint < 0 || dragPoint == i) {
                getPoint(i).set(startPoints[i].x + p.x - dragStart.x,
                        startPoints[i].y + p.y - dragStart.y);
            }
        }
        update();
    }

    /**
     * Ends the drag; a point inserted before it counts as a change.
     */
    @Override
    public boolean endDrag() {
        if (dragStart == null) {
            return false;
        }
        boolean changed = inserted;
        for (int i = 0; i < startPoints.length; i++) {
            changed |= getPoint(i).x != startPoints[i].x || getPoint(i).y != startPoints[i].y;
        }
        dragStart = null;
        inserted = false;
        return changed;
    }

    @Override
    public void removePointAt(Painter g, Point2 p) {
        // Removing point i also drops flag i, so the joined limit from point i - 1 to the old
        // point i + 1 keeps that point's flag.
        int i = pointAt(p, PICK / g.getScale());
        if (i >= 0) {
            points.remove(i);
            flags.remove(i);
            update();
        }
    }

    /**
     * Appends a point, whose limit takes the flag of the last one.
     */
    @Override
    public void appendPoint(Point2 p) {
        // The first point gets flag 0, which is used only once a point is inserted before it.
        flags.add(flags.isEmpty() ? (short) 0 : flags.lastElement());
        points.add(new Point2(p));
        update();
    }

    /**
     * Inserts a point where it lengthens the path least: between two points, or before the first
     * or after the last.
     * @param p where the point goes
     * @param target the point to insert, which beginPointDrag then drags
     * @param flag the flag of the limit that ends at the point
     */
    @Override
    public void insertPoint(Point2 p, Point2 target, short flag) {
        int n = points.size();
        int best = n;
        // The cost of each place is the extra length it adds. Appending costs the distance from
        // the last point, prepending the distance to the first, and a place between points i - 1
        // and i costs the detour over p. On a tie the end wins. Example: for points (0,0) and
        // (10,0) with p = (5,1), the middle costs 5.10 + 5.10 - 10 = 0.20, so the point goes to
        // index 1. With no points, it goes to index 0.
        double least = n == 0 ? 0 : distance(p, getPoint(n - 1));
        if (n > 0 && distance(p, getPoint(0)) < least) {
            best = 0;
            least = distance(p, getPoint(0));
        }
        for (int i = 1; i < n; i++) {
            double d = distance(getPoint(i - 1), p) + distance(p, getPoint(i))
                    - distance(getPoint(i - 1), getPoint(i));
            if (d < least) {
                best = i;
                least = d;
            }
        }
        // target itself is stored, not p, so beginPointDrag finds it with indexOf and the drag
        // moves it.
        points.insertElementAt(target, best);
        flags.insertElementAt(flag, best);
        update();
    }

    /**
     * Starts dragging a point that insertPoint inserted.
     */
    @Override
    public void beginPointDrag(Point2 snapped, Point2 target) {
        begin(snapped, points.indexOf(target));
        inserted = true;
    }

    @Override
    public String toString() {
        return "Landscape";
    }
}
