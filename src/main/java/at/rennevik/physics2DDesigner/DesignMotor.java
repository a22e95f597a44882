/*
 * Adapts the engine's Spring, built as a motor on one body, to the designer. instantiate copies it
 * as a DesignMotor onto the mapped body, and write stores it in world files. Every drag call goes
 * to its body, so dragging the motor moves the body, and the motor, drawn at the body's position,
 * follows.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.Spring;
import at.rennevik.collision.util.Point2;

/**
 * A motor on a body, placed with tool 13: the engine's Spring, active, which turns its body
 * towards the rotation of its phase with no more than its bound. It is drawn as a turning arrow on
 * the body's centre, and dragging it drags its body.
 */
public final class DesignMotor extends Spring implements DesignElement {

    /**
     * Radius of the drawn arrow, which is also the pick radius, in screen pixels.
     */
    private static final int RADIUS = 8;

    /**
     * @param body the body it turns
     * @param phase the rotation it turns its body towards, 2^24 per radian and second
     * @param bound the largest angular impulse it keeps up
     */
    public DesignMotor(Context2 body, int phase, int bound) {
        super(body, phase, bound);
    }

    private DesignMotor(DesignMotor source, Node[] map) {
        super(source, map);
    }

    @Override
    public Constraint instantiate(Node[] map) {
        // Copies stay DesignMotors, so a copied world keeps motors that the canvas can edit.
        return new DesignMotor(this, map);
    }

    private Context2 getBody() {
        // The cast holds because the body given to the constructor is a Context2.
        return (Context2) getParticle();
    }

    /**
     * Writes the motor to a world file: tag 3 and the record the engine's Spring.read reads, its
     * body as its index in bodies, with no resource.
     */
    void write(DataWriter df, Vector bodies) throws IOException {
        df.write(3);
        df.writeByte(bodies.indexOf(getParticle()));
        df.writeValue(getPhase());
        df.writeValue(getLimit());
        df.writeValue(getBound());
        // Bit 1 marks an active motor and bit 2 a mirrored one: an active, unmirrored motor writes
        // 1, and one that is both writes 3.
        df.writeByte((isActive() ? 1 : 0) | (isMirrored() ? 2 : 0));
        df.writeString("");
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        return g.isNear(getBody().getPosition(), p, RADIUS) ? 2 : -1;
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        Point2 c = getBody().getPosition();
        // RADIUS pixels in model units: at a scale of 1/4096, r = 32768.
        int r = (int) (RADIUS / g.getScale());
        // The arc is filled only when the motor is selected; otherwise only its outline shows.
        if (fill != null && selected) {
            g.setColor(fill);
            g.fillArc(c.x - r, c.y - r, 2 * r, 2 * r, 90, 270);
        }
        if (outline != null) {
            g.setColor(outline);
            g.drawArc(c.x - r, c.y - r, 2 * r, 2 * r, 90, 270);
            // the arrow head at the open end of the arc, turning with the phase's sign
            int d = getPhase() < 0 ? -r / 2 : r / 2;
            // With r = 32768 and a positive phase, d = 16384, so both strokes start at the arc's
            // open end (c.x, c.y - r), go back by 16384 in x, and go 16384 up and down.
            g.drawLine(c.x, c.y - r, c.x - d, c.y - r - r / 2);
            g.drawLine(c.x, c.y - r, c.x - d, c.y - r + r / 2);
        }
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        getBody().startDrag(order, p, snapped);
    }

    @Override
    public boolean isDragging() {
        return getBody().isDragging();
    }

    @Override
    public void dragTo(Point2 p) {
        getBody().dragTo(p);
    }

    @Override
    public boolean endDrag() {
        return getBody().endDrag();
    }

    @Override
    public String toString() {
        return "Motor (" + getBody().describe() + ")";
    }
}
