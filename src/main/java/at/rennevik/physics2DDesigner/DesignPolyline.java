/*
 * Builds a joint or a link in three calls: setStartBody, setEndBody, then addPoint. Only addPoint
 * creates the engine constraint in joint, and prepare, step, involves, matches, getTotal, write
 * and copyWith all use it, so none of them works before addPoint. The anchor is kept in a body's
 * frame and turned into a world point for every hit test, painting and write. Dragging the anchor
 * through PointDrag calls addPoint again at each step, so the bodies are joined afresh at the new
 * point.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.LinearConstraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.SpringConstraint;
import at.rennevik.collision.util.Point2;

/**
 * A joint between two bodies, made with tool 7 (connect) or 12 (link): start body, end body, then
 * the anchor point. A joint pins the two bodies together at the anchor, about which each may turn
 * (the engine's LinearConstraint). A link is a rod from the start body's centre to the anchor,
 * which is fixed on the end body, and keeps its length (the engine's SpringConstraint without
 * force). It is drawn as the line from the start body's centre through the anchor to the end
 * body's centre; dragging the anchor joins the bodies again there.
 */
public final class DesignPolyline implements Constraint, DesignElement {

    /**
     * Pick radius and drawn radius of the anchor in screen pixels.
     */
    private static final int PICK = 5;
    private static final int PIN = 4;

    /**
     * Fixed at construction; it decides the anchor's frame, the engine class and the record that
     * is written.
     */
    private final boolean link;
    private Context2 start;
    private Context2 end;
    /**
     * The anchor in the frame of the body that holds it: the start body for a joint, the end body
     * for a link.
     */
    private Point2 anchor;
    private Constraint joint;
    private final PointDrag drag = new PointDrag();

    /**
     * @param link true for a link (tool 12), false for a joint (tool 7)
     */
    public DesignPolyline(boolean link) {
        this.link = link;
    }

    public void setStartBody(Context2 body) {
        start = body;
    }

    public Context2 getStartBody() {
        return start;
    }

    public void setEndBody(Context2 body) {
        end = body;
    }

    public boolean hasEndBody() {
        return end != null;
    }

    /**
     * Adds the anchor, a world point, and joins the bodies there.
     */
    public void addPoint(Point2 p) {
        if (link) {
            anchor = end.worldToLocal(p);
            // The start end is the start body's own origin, its centre; the end gets a copy of
            // anchor, so the field and the constraint do not share a point.
            joint = new SpringConstraint(start, end, new Point2(), new Point2(anchor), -1);
        } else {
            // A joint keeps its anchor in the start body's frame, while the engine constraint is
            // given the world point.
            anchor = start.worldToLocal(p);
            joint = new LinearConstraint(start, end, p);
        }
    }

    /**
     * Takes the world's joint defaults: puts both bodies into the collision group of bodies
     * joined where they overlap, so that the two do not push each other apart.
     */
    public void applyDefaults(int group) {
        start.addMask(group);
        end.addMask(group);
    }

    private Point2 getAnchor() {
        // Turned back into world units each time, so the drawn anchor follows the body that holds
        // it.
        return (link ? end : start).localToWorld(anchor);
    }

    /**
     * Draws the joint still being made, from its bodies to the mouse position.
     */
    public void paintPreview(Painter g, Point2 mouse) {
        g.setColor(Color.red);
        // setStartBody must come first; the end body's line appears only once setEndBody has been
        // called.
        g.drawLine(start.getPosition().x, start.getPosition().y, mouse.x, mouse.y);
        if (end != null) {
            g.drawLine(end.getPosition().x, end.getPosition().y, mouse.x, mouse.y);
        }
    }

    /**
     * Writes the joint to a world file, its bodies as their indices in bodies: a joint as tag 0
     * (LinearConstraint.read) with the anchor as a world point, a link as tag 1
     * (SpringConstraint.read) with its spring's own fields.
     */
    void write(DataWriter df, Vector bodies) throws IOException {
        if (link) {
            // In link mode, addPoint always makes a SpringConstraint, so the cast holds once
            // addPoint has run.
            SpringConstraint spring = (SpringConstraint) joint;
            df.write(1);
            df.write(bodies.indexOf(start));
            df.writeValue(spring.getStartLocal());
            df.write(bodies.indexOf(end));
            df.writeValue(spring.getEndLocal());
            df.writeValue(spring.getRestLength());
            df.writeValue(spring.getForce());
            Material.write(df, null);
        } else {
            df.write(0);
            df.write(bodies.indexOf(start));
            df.write(bodies.indexOf(end));
            // The world point, the same kind of point that LinearConstraint was built with in
            // addPoint.
            df.writeValue(getAnchor());
        }
    }

    @Override
    public Constraint copyWith(Node[] map) {
        DesignPolyline c = new DesignPolyline(link);
        // Bodies are looked up by index in the copied world's map; joint is copied with the same
        // map, so it holds the copied bodies too.
        c.start = (Context2) map[start.getIndex()];
        c.end = (Context2) map[end.getIndex()];
        c.anchor = new Point2(anchor);
        c.joint = joint.copyWith(map);
        return c;
    }

    @Override
    public void prepare() {
        joint.prepare();
    }

    @Override
    public void step() {
        joint.step();
    }

    @Override
    public boolean involves(Node n) {
        return joint.involves(n);
    }

    @Override
    public boolean matches(Constraint c) {
        // Only another DesignPolyline can match, and then only when the two joints match.
        return c instanceof DesignPolyline && joint.matches(((DesignPolyline) c).joint);
    }

    @Override
    public int getTotal() {
        return joint.getTotal();
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        return g.isNear(getAnchor(), p, PICK) ? 2 : -1;
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        Point2 a = getAnchor();
        // PIN pixels in model units, so the pin keeps its screen size.
        int r = (int) (PIN / g.getScale());
        if (outline != null) {
            g.setColor(outline);
            g.drawLine(start.getPosition().x, start.getPosition().y, a.x, a.y);
            g.drawLine(a.x, a.y, end.getPosition().x, end.getPosition().y);
        }
        if (fill != null) {
            g.setColor(fill);
            g.fillArc(a.x - r, a.y - r, 2 * r, 2 * r, 0, 360);
        }
        if (outline != null) {
            g.drawArc(a.x - r, a.y - r, 2 * r, 2 * r, 0, 360);
        }
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        // The drag starts from the anchor's world position; order is not used.
        drag.start(snapped, getAnchor());
    }

    @Override
    public boolean isDragging() {
        return drag.isDragging();
    }

    @Override
    public void dragTo(Point2 p) {
        Point2 a = drag.to(p);
        if (a != null) {
            // addPoint replaces anchor and joint, so every drag step rejoins the bodies at the new
            // point.
            addPoint(a);
        }
    }

    @Override
    public boolean endDrag() {
        return drag.end();
    }

    @Override
    public String toString() {
        return (link ? "Link (" : "Joint (") + start.describe() + " - " + end.describe() + ")";
    }
}
