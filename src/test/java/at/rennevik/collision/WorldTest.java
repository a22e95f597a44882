/*
 * Checks rigid-body stepping in World2: bodies landing on static floors, elastic circles bouncing
 * apart, a ball rolling down a tilted box, composite and degenerate shapes, and the removal of a
 * node. The static helpers here are shared by the other collision tests. node builds a node from
 * pixel coordinates, velocity reads the centre velocity, run steps a world, and worldWithFloor
 * starts a world holding one node.
 */
package at.rennevik.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.rennevik.collision.util.Point2;
import java.util.Vector;
import org.junit.Test;

/**
 * Bodies moving and colliding in World2.solve, set up as a user of the library does.
 */
public class WorldTest {

    /**
     * Fixed-point units per pixel, 2^12, so positions and speeds are ints scaled by it and 100 <<
     * 12 stands for 100 px or 100 px/s.
     */
    static final double PX = 4096.0;

    static Node node(double x, double y, Contour shape, boolean dynamic) {
        // The cast truncates toward zero, so any fraction below 1/4096 px is lost.
        return new Node((int) (x * PX), (int) (y * PX), shape, dynamic);
    }

    static Point2 velocity(Node n) {
        Point2 v = new Point2();
        // An offset of zero asks for the velocity at the centre, which is written into v.
        n.velocityAt(new Point2(), v);
        return v;
    }

    static void run(World2 w, int steps) {
        for (int i = 0; i < steps; i++) {
            w.solve();
        }
    }

    static World2 worldWithFloor(Node floor) {
        World2 w = new World2();
        w.addNode(floor);
        return w;
    }

    @Test
    public void boxDroppedOnStaticBoxComesToRestOnTop() {
        Node floor = node(200, 300, Shape.createBox(400, 20), false);
        Node box = node(200, 200, Shape.createBox(20, 20), true);
        World2 w = worldWithFloor(floor);
        w.addNode(box);
        run(w, 100);
        // the floor's top is at 290, so the box's centre rests at 280, sunk at most by the solver's slop
        assertEquals(280, box.getPosition().y / PX, 0.1);
        assertEquals(0, velocity(box).y / PX, 0.01);
        // The static floor has not moved, to the unit.
        assertEquals(300 * 4096, floor.getPosition().y);
    }

    @Test
    public void circlesThrownAtEachOtherCollideAndPart() {
        Shape ball = Shape.createCircle(10);
        ball.setElasticity(4096);
        Node a = node(100, 100, ball, true);
        Node b = node(200, 100, ball, true);
        World2 w = new World2();
        w.setGravity(new Point2(0, 0));
        w.addNode(a);
        w.addNode(b);
        // mass 1: an impulse of 100 px/s gives that speed
        a.applyImpulse(new Point2(100 << 12, 0));
        b.applyImpulse(new Point2(-100 << 12, 0));
        run(w, 40);
        // Both come back with more than 90 of their 100 px/s, each reversed.
        assertTrue(velocity(a).x < -90 * 4096 && velocity(b).x > 90 * 4096);
        // They have also separated by more than their combined 20 px radii.
        assertTrue(b.getPosition().x - a.getPosition().x > 20 * 4096);
    }

    @Test
    public void circleRollsOffTiltedStaticBox() {
        Node ramp = node(200, 300, Shape.createBox(300, 20), false);
        // Tilted by 0.3 rad, in units of 2^24 per radian.
        ramp.setAngle((int) (0.3 * (1 << 24)));
        Shape ball = Shape.createCircle(10);
        ball.setFriction(4096);
        Node c = node(90, 240, ball, true);
        World2 w = worldWithFloor(ramp);
        w.addNode(c);
        run(w, 150);
        // the ramp's lower end is near (346, 335)
        assertTrue(c.getPosition().x > 360 * 4096 && c.getPosition().y > 345 * 4096);
        // it rolled: its top moves faster than its centre
        Point2 top = new Point2();
        // Velocity 10 px above the centre, at the top of the radius-10 ball.
        c.velocityAt(new Point2(0, -10 << 12), top);
        // A sliding ball would move its top at the same speed as its centre, so requiring 50 px/s
        // more shows that it spins.
        assertTrue(top.x > velocity(c).x + 50 * 4096);
    }

    @Test
    public void compositeBodyLandsOnBox() {
        Vector parts = new Vector();
        parts.addElement(new Shape(new Point2[] {new Point2(-30 << 12, -10 << 12), new Point2(-10 << 12, -10 << 12), new Point2(-10 << 12, 10 << 12), new Point2(-30 << 12, 10 << 12)}));
        parts.addElement(new Shape(new Point2[] {new Point2(10 << 12, -10 << 12), new Point2(30 << 12, -10 << 12), new Point2(30 << 12, 10 << 12), new Point2(10 << 12, 10 << 12)}));
        // Two 20 px squares on either side of the centre, with a 20 px gap between x -10 and 10.
        Node body = node(200, 200, new CompositeShape(parts), true);
        World2 w = worldWithFloor(node(200, 300, Shape.createBox(400, 20), false));
        w.addNode(body);
        run(w, 100);
        // both parts stand on the floor's top at 290
        for (Point2 p : body.getVertices()) {
            assertTrue(p.y / PX < 290.1);
        }
        // Index 2 of each four-point part is a bottom corner, and it is 6 for the second part
        // because getVertices lists the parts one after the other.
        assertEquals(290, body.getVertices()[2].y / PX, 0.1);
        assertEquals(290, body.getVertices()[6].y / PX, 0.1);
    }

    @Test
    public void boxLandsOnAFlatLedgeOfThreePointsOnALine() {
        // Three collinear points make a shape with zero area, which must still hold the box up as
        // a flat surface at y = 300.
        Shape ledge = new Shape(new Point2[] {new Point2(-100 << 12, 0), new Point2(0, 0), new Point2(100 << 12, 0)});
        Node box = node(200, 200, Shape.createBox(20, 20), true);
        World2 w = worldWithFloor(node(200, 300, ledge, false));
        w.addNode(box);
        run(w, 100);
        assertEquals(0, ledge.area);
        assertEquals(290, box.getPosition().y / PX, 0.5);
    }

    @Test
    public void removedBodyIsNoLongerSteppedOrHit() {
        Node lower = node(150, 250, Shape.createBox(20, 20), true);
        Node upper = node(150, 200, Shape.createBox(20, 20), true);
        World2 w = worldWithFloor(node(150, 300, Shape.createBox(200, 20), false));
        w.addNode(lower);
        w.addNode(upper);
        run(w, 3);
        // lower is removed after 3 steps, in mid-fall.
        w.removeNode(lower);
        Point2 left = new Point2(lower.getPosition());
        run(w, 100);
        // A removed node keeps its last position exactly.
        assertEquals(left.y, lower.getPosition().y);
        // the upper box falls through where the lower one was, onto the floor
        assertEquals(280, upper.getPosition().y / PX, 0.1);
    }

    @Test
    public void removeNodeKeepsTheArraysInStep() {
        Node a = node(100, 280, Shape.createBox(20, 20), true);
        Node b = node(200, 280, Shape.createBox(20, 20), true);
        World2 w = worldWithFloor(node(150, 300, Shape.createBox(300, 20), false));
        w.addNode(a);
        w.addNode(b);
        // Each box gets its own looping track, so the removal must also shift the attachment rows.
        Track ta = new Track(true);
        Track tb = new Track(true);
        w.addAnchor(ta);
        w.addAnchor(tb);
        ta.registerParticle(a, w);
        tb.registerParticle(b, w);
        run(w, 5);
        // Each box forms a pair with the floor.
        assertEquals(2, w.getPairCount());
        w.removeNode(a);
        // Three nodes, less the removed one.
        assertEquals(2, w.getNodeCount());
        // Looking up a's index now gives null, while b is still found at its own index.
        assertNull(w.getNode(a.index));
        assertSame(b, w.getNode(b.index));
        assertEquals(1, w.getPairCount());
        assertFalse(w.getPairs()[0].involves(a));
        assertEquals(1, w.getAttachCount());
        assertSame(b, w.getAttachedNodes()[0]);
        // b's attachment now heads the rows and still names anchor 1, tb.
        assertEquals(1, w.getAttachAnchors()[0]);
    }
}
