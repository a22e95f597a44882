/*
 * Checks the contact pairs ContactDetector builds for box, circle and composite bodies: the
 * direction of the normal, the depth held in the phase, and when a separating gap is reported.
 * assertContact compares the normal against 4096 as a unit vector, and the phase against the depth
 * scaled by 4096, each within a small tolerance. The last test checks that a world keeps the same
 * pair object across steps, while a direct detect call builds a fresh one.
 */
package at.rennevik.collision;

import static at.rennevik.collision.WorldTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import at.rennevik.collision.util.Point2;
import java.util.Vector;
import org.junit.Test;

/**
 * The normal of a pair points from B towards A and a positive phase is a depth, a negative one a gap.
 */
public class ContactDetectorTest {

    static void assertContact(ContactPair p, int nx, int ny, double depth) {
        assertEquals(nx, p.getNormal().x, 8);
        assertEquals(ny, p.getNormal().y, 8);
        // The depth tolerance of 40 units is just under 0.01 px.
        assertEquals(depth * 4096, p.getPhaseA(), 40);
    }

    @Test
    public void normalPointsFromBTowardsAAndPhaseIsTheDepth() {
        // The floor's top is at y = -10; each node below overlaps it, or the other, by 1 to 15 px.
        Node floor = node(0, 0, Shape.createBox(100, 20), false);
        // A 20 px box centred at y = -19 has its bottom at -9, 1 px below the floor's top, so the
        // normal points up, towards negative y, from floor B to box A.
        ContactPair p = ContactDetector.detect(node(0, -19, Shape.createBox(20, 20), true), floor);
        assertContact(p, 0, -4096, 1);
        assertFalse(p.isSinglePoint());
        // The flat overlap is not a single-point contact, and phase B also reads the 1 px depth.
        assertEquals(4096, p.getPhaseB(), 16);
        // a corner of B in A's face: A's face is the reference
        Node diamond = node(0, 0, Shape.createBox(20, 20), false);
        diamond.setAngle(13176795);
        assertContact(ContactDetector.detect(node(0, -18.14, Shape.createBox(100, 10), true), diamond), 0, -4096, 1);

        // A radius-10 circle at -18 reaches down to -8, 2 px into the floor; swapping the
        // arguments flips the normal but keeps the depth.
        Node circle = node(0, -18, Shape.createCircle(10), true);
        assertContact(ContactDetector.detect(circle, floor), 0, -4096, 2);
        assertContact(ContactDetector.detect(floor, circle), 0, 4096, 2);
        // Two radius-10 circles 5 px apart overlap by 20 - 5 = 15 px, and the normal points from
        // the second towards the first, along negative x.
        assertContact(ContactDetector.detect(circle, node(5, -18, Shape.createCircle(10), true)), -4096, 0, 15);

        Vector parts = new Vector();
        parts.addElement(new Shape(new Point2[] {new Point2(-60 << 12, -10 << 12), new Point2(-40 << 12, -10 << 12), new Point2(-40 << 12, 10 << 12), new Point2(-60 << 12, 10 << 12)}));
        parts.addElement(Shape.createBox(20, 20));
        // The left part spans x -60..-40 and misses the 40 px pad, while the 20 px centre box has
        // its bottom at -7, 3 px below the pad's top at -10.
        Node composite = node(0, -17, new CompositeShape(parts), true);
        Node pad = node(0, 0, Shape.createBox(40, 20), false);
        assertNull(ContactDetector.detectParts(composite, 0, pad, 0));
        assertContact(ContactDetector.detectParts(composite, 1, pad, 0), 0, -4096, 3);
        // detect on the whole body reports the index of the part that overlaps.
        assertEquals(1, ContactDetector.detect(composite, pad).indexA);
    }

    @Test
    public void aGapIsReportedOnlyWhenItClosesWithinAStep() {
        Node floor = node(0, 0, Shape.createBox(100, 20), false);
        Node box = node(0, -23, Shape.createBox(20, 20), true);
        // The box's bottom is at -13, 3 px above the floor's top; at rest that gap gives no pair.
        assertNull(ContactDetector.detect(box, floor));
        // 100 px/s closes 5 px in a step
        box.applyImpulse(new Point2(0, 100 << 12));
        // Now the gap closes within the step, so it is reported with phase -3.
        assertContact(ContactDetector.detect(box, floor), 0, -4096, -3);
    }

    @Test
    public void aPairIsKeptFromStepToStepAndDetectBetweenStepsLeavesItAlone() {
        Node floor = node(200, 300, Shape.createBox(400, 20), false);
        Node box = node(200, 279, Shape.createBox(20, 20), true);
        World2 w = WorldTest.worldWithFloor(floor);
        w.addNode(box);
        WorldTest.run(w, 20);
        ContactPair p = w.getPairs()[0];
        int phase = p.getPhaseA();
        // A direct detect returns a new pair and leaves the world's pair and its phase untouched,
        // and the next solve keeps reusing the same object.
        assertNotSame(p, ContactDetector.detect(floor, box));
        assertEquals(phase, p.getPhaseA());
        w.solve();
        assertSame(p, w.getPairs()[0]);
    }
}
