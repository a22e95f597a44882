/*
 * Puts an engine Emitter into the designer. The constructor turns a world point into the body's
 * frame, and getPosition turns the spawn point back into world units for hit tests, painting and
 * dragging. dragTo writes a moved point back in the body's frame. PointDrag holds the drag's state
 * between startDrag and endDrag. copyWith and write carry the emitter into copied worlds and into
 * world files, with the fields in the order Emitter.read expects.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Emitter;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.Point2;

/**
 * A particle emitter placed by tool 18, free or on a body: the engine's Emitter with the engine's
 * defaults, spawning at one point, which on a body is fixed in the body's frame and turns the
 * launch direction with it. It is drawn as a star with its live particles; dragging it moves its
 * point.
 */
public final class DesignEmitter extends Emitter implements DesignElement {

    /**
     * Pick radius and drawn radius in screen pixels.
     */
    private static final int PICK = 5;
    private static final int STAR = 5;

    private final PointDrag drag = new PointDrag();

    /**
     * @param count the number of particles
     * @param x the position in model units
     * @param y the position in model units
     * @param body the body it sits on, or null
     */
    public DesignEmitter(int count, int x, int y, Context2 body) {
        // Spawn start and end are the same point; they are computed by two calls, so a free
        // emitter gets two separate Point2 objects.
        super(count, 0, 0, 0, 0, body, local(body, x, y), local(body, x, y), 0, 0, 0, 0,
                false, 0, 0, 0);
    }

    private DesignEmitter(Emitter source) {
        super(source);
    }

    private static Point2 local(Context2 body, int x, int y) {
        // A free emitter keeps world coordinates; on a body the point is kept in the body's frame,
        // so it moves and turns with the body.
        return body == null ? new Point2(x, y) : body.worldToLocal(new Point2(x, y));
    }

    /**
     * Returns a copy with the copy of its body, for the copies of a DesignWorld.
     */
    @Override
    public Emitter copyWith(Node[] map) {
        // The engine's copy goes through the copy constructor, so the copy is again a
        // DesignEmitter that the canvas can edit.
        return new DesignEmitter(super.copyWith(map));
    }

    /**
     * Writes the emitter to a world file, the record Emitter.read reads: its body as its index in
     * bodies, -1 for a free emitter, and no resource.
     */
    void write(DataWriter df, Vector bodies) throws IOException {
        df.writeByte(bodies.indexOf(getNode()));
        df.writeByte(isRelative() ? 1 : 0);
        df.writeValue(getSpawnStart());
        df.writeValue(getSpawnEnd());
        df.writeValue(getLaunchAngle());
        df.writeValue(getLaunchAngleVariance());
        df.writeValue(getLaunchSpeed());
        df.writeValue(getLaunchSpeedVariance());
        df.writeValue(getSpawnRate());
        df.writeValue(getSpawnRateVariance());
        df.writeValue(getLifetime());
        df.writeValue(getLifetimeVariance());
        df.write(getCount());
        df.writeValue(getElasticity());
        df.writeValue(getForceFactor());
        df.writeValue(getDrag());
        df.writeString("");
    }

    private Point2 getPosition() {
        Node body = getNode();
        return body == null ? new Point2(getSpawnStart()) : body.localToWorld(getSpawnStart());
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        return g.isNear(getPosition(), p, PICK) ? 2 : -1;
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        Point2 c = getPosition();
        // Dividing by the scale keeps the star STAR pixels wide on screen: at a scale of 1/4096, r
        // = 20480 model units.
        int r = (int) (STAR / g.getScale());
        if (fill != null) {
            g.setColor(fill);
            g.fillArc(c.x - r, c.y - r, 2 * r, 2 * r, 0, 360);
            // Live particles are drawn as squares with a half-width of one pixel, and never less
            // than one model unit; they appear only in the fill colour.
            int d = Math.max(1, (int) (1 / g.getScale()));
            for (int i = 0; i < count; i++) {
                if (lifetimes[i] > 0) {
                    g.fillRect(xs[i] - d, ys[i] - d, 2 * d, 2 * d);
                }
            }
        }
        if (outline != null) {
            g.setColor(outline);
            g.drawLine(c.x - r, c.y, c.x + r, c.y);
            g.drawLine(c.x, c.y - r, c.x, c.y + r);
            g.drawLine(c.x - r, c.y - r, c.x + r, c.y + r);
            g.drawLine(c.x - r, c.y + r, c.x + r, c.y - r);
        }
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        // The drag starts from the emitter's world position; order is not used, since getHoverMode
        // only ever gives 2.
        drag.start(snapped, getPosition());
    }

    @Override
    public boolean isDragging() {
        return drag.isDragging();
    }

    /**
     * Moves the point; the copies of a world share their points, so it gets new ones.
     */
    @Override
    public void dragTo(Point2 p) {
        Point2 c = drag.to(p);
        if (c != null) {
            Node body = getNode();
            // The world point from the drag goes back into the body's frame before it is stored.
            setSpawnStart(body == null ? c : body.worldToLocal(c));
            // The end becomes a new copy of the start, so the spawn range stays a single point and
            // the two are never the same object.
            setSpawnEnd(new Point2(getSpawnStart()));
        }
    }

    @Override
    public boolean endDrag() {
        return drag.end();
    }

    @Override
    public String toString() {
        return getNode() == null ? "Emitter" : "Emitter (" + getNode().describe() + ")";
    }
}
