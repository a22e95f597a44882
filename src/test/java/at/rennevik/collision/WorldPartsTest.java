/*
 * Exercises the parts of World2 beyond rigid bodies: landscape limits from the tracker, particle
 * emitters, keyframed tracks with their attachments, events heard by a listener, and the copy
 * constructor. Helpers build emitters and tracks in pixel units. emitter fixes a spray line,
 * angle, speed and lifetime, and track writes velocity keyframes into a byte stream that
 * Track.read parses. state renders every node's position, angle and velocities into a string, so
 * two worlds, or one world before and after, can be compared exactly.
 */
package at.rennevik.collision;

import static at.rennevik.collision.ConstraintTest.RAD;
import static at.rennevik.collision.WorldTest.PX;
import static at.rennevik.collision.WorldTest.node;
import static at.rennevik.collision.WorldTest.run;
import static at.rennevik.collision.WorldTest.velocity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/**
 * The landscape, emitters, tracks, events and world copies, through World2 as a user of the library calls them.
 */
public class WorldPartsTest {

    /**
     * A quarter turn, pi/2 in 2^24 per radian: with y growing downwards, an emitter at this angle sprays down.
     */
    static final int DOWN = 26353589;

    static Point2 px(double x, double y) {
        // The cast truncates toward zero, so fractions below 1/4096 px are dropped.
        return new Point2((int) (x * PX), (int) (y * PX));
    }

    /**
     * An emitter of 200 slots spraying from the line (x0, y0)-(x1, y1), in px, at an angle and a speed in px/s; at the
     * constructor's rate of 20 particles a second, each living 10 s.
     */
    static Emitter emitter(double x0, double y0, double x1, double y1, int angle, int speed) {
        // Only the slot count and the spray line are set here; launch angle, speed and lifetime
        // follow through setters, each with a second argument of 0.
        Emitter em = new Emitter(200, 0, 0, 0, 0, null, px(x0, y0), px(x1, y1), 0, 0, 0, 0, false, 0, 0, 0);
        em.setLaunchAngle(angle, 0);
        em.setLaunchSpeed(speed << 12, 0);
        em.setLifetime(10 << 12, 0);
        return em;
    }

    /**
     * A track read from a file: velocity keyframes (type 2) of 10 steps each, in px/s.
     */
    static Track track(boolean looping, int... v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout is a loop flag byte, a keyframe count byte, then for each keyframe a type byte,
        // the x and y speeds in fixed point and a step count byte. track(false, 100, 0, 0, 100)
        // thus gives 100 px/s right for 10 steps, then 100 px/s down for 10. Callers pass speeds
        // in x, y pairs, because v[i + 1] is read for each pair.
        out.writeByte(looping ? 1 : 0);
        out.writeByte(v.length / 2);
        for (int i = 0; i < v.length; i += 2) {
            out.writeByte(2);
            out.writeInt(v[i] << 12);
            out.writeInt(v[i + 1] << 12);
            out.writeByte(10);
        }
        return Track.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray())));
    }

    static class NodeEvent implements Event {
        Node node;

        NodeEvent(Node n) {
            node = n;
        }

        @Override
        public Event copyWith(Node[] map) {
            // The node is looked up by its index in the map, so an event in a copied world points
            // at the copy's node.
            return new NodeEvent(map[node.index]);
        }
    }

    @Test
    public void bodyFallsOntoALandscapeLineAndRests() {
        World2 w = new World2();
        // A landscape line along y = 300 px, from x 0 to 400.
        w.getTracker().addLimit(px(0, 300), px(400, 300), 0);
        Node box = node(200, 200, Shape.createBox(20, 20), true);
        Node ball = node(100, 200, Shape.createCircle(10), true);
        w.addNode(box);
        w.addNode(ball);
        run(w, 100);
        // Both the 20 px box and the radius-10 ball rest with their centres 10 px above the line,
        // and the box lands without tipping.
        assertEquals(290, box.getPosition().y / PX, 0.1);
        assertEquals(290, ball.getPosition().y / PX, 0.1);
        assertEquals(0, velocity(box).y / PX, 0.01);
        assertEquals(0, box.angle / RAD, 0.001);
    }

    @Test
    public void particlesStopAtALandscapeLine() {
        World2 w = new World2();
        w.getTracker().addLimit(px(0, 250), px(400, 250), 0);
        Emitter em = emitter(190, 200, 210, 200, 0, 20);
        w.addEmitter(em);
        int resting = 0;
        for (int s = 0; s < 60; s++) {
            w.solve();
            // Reset each step, so only the particles of the last step are counted.
            resting = 0;
            for (int i = 0; i < em.count; i++) {
                // Only slots with a positive lifetime are checked, since the others hold no live
                // particle.
                if (em.lifetimes[i] > 0) {
                    // No live particle may ever reach or cross the line.
                    assertTrue(em.ys[i] < 250 * PX);
                    // Being within 2 px of the line counts as resting.
                    resting += em.ys[i] > 248 * PX ? 1 : 0;
                }
            }
        }
        // of 60 particles, those of the first 40 steps have fallen the 50 px and stopped on the line
        assertTrue(resting > 20);
    }

    @Test
    public void emitterSpraysParticlesThatFallAndBounceOffABox() {
        World2 w = new World2();
        w.addNode(node(200, 300, Shape.createBox(200, 20), false));
        Emitter em = emitter(150, 200, 170, 200, 0, 20);
        // With elasticity 4096, particles rebound off the box's top at 290 px.
        em.setElasticity(4096);
        w.addEmitter(em);
        boolean bounced = false;
        for (int s = 0; s < 60; s++) {
            w.solve();
            for (int i = 0; i < em.count; i++) {
                if (em.lifetimes[i] > 0) {
                    assertTrue(em.ys[i] < 300 * PX);
                    // A bounce is a live particle below 270 px whose y has shrunk since the last
                    // step, meaning it is moving back up.
                    bounced |= em.ys[i] > 270 * PX && em.ys[i] < em.prevYs[i];
                }
            }
        }
        assertTrue(bounced);
        w.removeEmitter(em);
        // Once the emitter is removed its particles are no longer stepped, so their y values stay
        // exactly as cloned.
        int[] ys = em.ys.clone();
        run(w, 2);
        assertArrayEquals(ys, em.ys);
    }

    @Test
    public void keyframedBodyFollowsItsTrack() throws IOException {
        // Both nodes are static, so the platform moves by the track's keyframed velocity alone.
        Node platform = node(100, 100, Shape.createBox(40, 10), false);
        World2 w = new World2();
        w.addNode(platform);
        // a static post in its way, which it passes through as neither takes impulses
        w.addNode(node(150, 100, Shape.createBox(10, 10), false));
        Track t = track(false, 100, 0, 0, 100);
        w.addAnchor(t);
        t.registerParticle(platform, w);
        // 100 px/s for 10 steps of 204/4096 s each way
        run(w, 10);
        // Each leg covers 49.8 px: x reaches 149.8 after the first ten steps, then y does the same
        // while x holds.
        assertEquals(149.8, platform.getPosition().x / PX, 0.1);
        assertEquals(100, platform.getPosition().y / PX, 0.1);
        run(w, 10);
        assertEquals(149.8, platform.getPosition().x / PX, 0.1);
        assertEquals(149.8, platform.getPosition().y / PX, 0.1);
    }

    @Test
    public void fortyBodiesFollowOneTrack() throws IOException {
        World2 w = new World2();
        Track t = track(false, 100, 0, 0, 100);
        w.addAnchor(t);
        Node[] n = new Node[40];
        for (int i = 0; i < n.length; i++) {
            n[i] = node(100, 100, Shape.createBox(10, 10), false);
            w.addNode(n[i]);
            // Even nodes register on the track, and odd ones are attached to anchor index 0, the
            // same track; either way the node must follow it.
            if (i % 2 == 0) {
                t.registerParticle(n[i], w);
            } else {
                w.addAttachment(0, n[i]);
            }
        }
        run(w, 10);
        assertEquals(149.8, n[38].getPosition().x / PX, 0.1);
        assertEquals(149.8, n[39].getPosition().x / PX, 0.1);
    }

    @Test
    public void listenerHearsEachEventOnceDuringSolve() {
        World2 w = new World2();
        Vector heard = new Vector();
        // The listener records each event it is told about.
        w.setListener((world, e) -> heard.addElement(e));
        Event kept = map -> null;
        Event removed = map -> null;
        w.addEvent(kept);
        w.addEvent(removed);
        w.removeEvent(removed);
        // Adding or removing events notifies no one; only solve does, and the removed event is
        // never heard.
        assertEquals(0, heard.size());
        run(w, 2);
        // Two steps still yield a single call for the kept event.
        assertEquals(Arrays.asList(kept), heard);
    }

    @Test
    public void copiedWorldStepsLikeItsSourceWhichStaysUnchanged() throws IOException {
        World2 source = new World2();
        source.getTracker().addLimit(px(0, 300), px(600, 300), 0);
        Node a = node(100, 200, Shape.createBox(20, 20), true);
        Node b = node(160, 200, Shape.createBox(20, 20), true);
        Node wheel = node(250, 250, Shape.createCircle(20), true);
        Node hub = node(350, 100, Shape.createBox(10, 10), false);
        Node bob = node(400, 100, Shape.createBox(20, 20), true);
        Node platform = node(500, 100, Shape.createBox(40, 10), false);
        for (Node n : new Node[] {a, b, wheel, hub, bob, platform}) {
            source.addNode(n);
        }
        SpringConstraint spring = new SpringConstraint(a, b, new Point2(), new Point2(), 40);
        spring.setForce(4 << 12);
        source.addConstraint(spring);
        source.addConstraint(new Spring(wheel, 2 << 24, 1 << 24));
        source.addConstraint(new LinearConstraint(hub, bob, px(350, 100)));
        source.addConstraint(new RotationConstraint(bob, null, -(1 << 23), 1 << 23));
        Track t = track(true, 0, 50, 0, -50);
        source.addAnchor(t);
        t.registerParticle(platform, source);
        source.addEmitter(emitter(200, 50, 300, 50, 0, 20));
        source.addEvent(new NodeEvent(bob));
        // Three steps first, so the copy starts from a world already in motion rather than from
        // its initial state.
        run(source, 3);

        String was = state(source);
        // The clone lets the test check that copying and stepping the copy neither reorder nor
        // replace the source's nodes.
        Node[] before = source.getNodes().clone();
        // The copy is stepped first, so any state it shared with the source would show up as a
        // change in state(source).
        World2 copy = new World2(source);
        run(copy, 60);
        assertEquals(was, state(source));
        assertArrayEquals(before, source.getNodes());
        run(source, 60);
        // After both take 60 steps from the same state every node matches exactly, so everything
        // that moves the nodes was copied.
        assertEquals(state(source), state(copy));
        // The event was copied through copyWith, so its node belongs to the copy and is not bob.
        Node copied = ((NodeEvent) copy.getEvents().elementAt(0)).node;
        assertTrue(Arrays.asList(copy.getNodes()).contains(copied));
        assertNotSame(bob, copied);
    }

    static String state(World2 w) {
        // Uses the raw fixed-point values, so equal strings mean identical positions, angles and
        // velocities, not just close ones; only the first getNodeCount entries of getNodes() are
        // read.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < w.getNodeCount(); i++) {
            Node n = w.getNodes()[i];
            s.append(n.position.x).append(',').append(n.position.y).append(',').append(n.angle).append(',')
                    .append(n.velocity.x).append(',').append(n.velocity.y).append(',').append(n.rotation).append(';');
        }
        return s.toString();
    }

    @Test
    public void removeAnchorRemovesItsAttachmentsAndKeepsTheRowsInStep() throws IOException {
        World2 w = new World2();
        Node[] n = new Node[4];
        for (int i = 0; i < n.length; i++) {
            n[i] = node(100 + 100 * i, 100, Shape.createBox(20, 20), false);
            w.addNode(n[i]);
        }
        Track still = track(true, 0, 0);
        Track removed = track(true, 0, 0);
        Track last = track(true, 0, 100);
        w.addAnchor(still);
        w.addAnchor(removed);
        w.addAnchor(last);
        still.registerParticle(n[0], w);
        removed.registerParticle(n[1], w);
        removed.registerParticle(n[2], w);
        last.registerParticle(n[3], w);
        // Removing the middle track drops its two attachments, and the last track's row moves into
        // the gap with its anchor index falling from 2 to 1.
        w.removeAnchor(removed);
        assertEquals(2, w.getAnchorCount());
        assertEquals(2, w.getAttachCount());
        assertSame(n[3], w.getAttachedNodes()[1]);
        assertEquals(1, w.getAttachAnchors()[1]);
        // a row added after a removal starts at the track's first keyframe
        w.addAttachment(1, n[1]);
        run(w, 10);
        // n[3] and n[1] both follow the last track down by 49.8 px, while the still track's zero
        // keyframe keeps n[0] at y 100.
        assertEquals(149.8, n[3].getPosition().y / PX, 0.1);
        assertEquals(149.8, n[1].getPosition().y / PX, 0.1);
        assertEquals(100, n[0].getPosition().y / PX, 0.1);
    }

    @Test
    public void finishedTrackKeepsItsRowSoTheWorldCopiesAndRemovesInStep() throws IOException {
        World2 w = new World2();
        Node once = node(100, 100, Shape.createBox(20, 20), false);
        Node gone = node(200, 100, Shape.createBox(20, 20), false);
        Node looped = node(300, 100, Shape.createBox(20, 20), false);
        w.addNode(once);
        w.addNode(gone);
        w.addNode(looped);
        // t runs once, 100 px/s right for 10 steps, and then is finished; loop goes down and back
        // up for 10 steps each.
        Track t = track(false, 100, 0);
        Track loop = track(true, 0, 100, 0, -100);
        w.addAnchor(t);
        w.addAnchor(loop);
        t.registerParticle(once, w);
        t.registerParticle(gone, w);
        loop.registerParticle(looped, w);
        run(w, 12);
        // After 12 steps t has run out but keeps its rows, so removing gone drops one of them and
        // leaves the rest aligned for the copy.
        w.removeNode(gone);
        World2 copy = new World2(w);
        run(w, 8);
        run(copy, 8);
        // the looped node went down for 10 steps, then up for 10
        assertEquals(100, looped.getPosition().y / PX, 0.1);
        // The copy, taken after the removal, steps identically to its source.
        assertEquals(state(w), state(copy));
    }

    @Test
    public void particlesLeaveInTheLaunchDirection() {
        World2 w = new World2();
        w.setGravity(new Point2(0, 0));
        // A zero-length spray line places every particle at (100, 100) px, and with gravity off it
        // flies straight down at 100 px/s.
        Emitter em = emitter(100, 100, 100, 100, DOWN, 100);
        w.addEmitter(em);
        run(w, 10);
        // the first particle has flown 100 px/s downwards for 10 steps
        assertEquals(100, em.xs[0] / PX, 0.1);
        // Ten steps of 204/4096 s at 100 px/s come to 49.8 px, so y ends near 149.8.
        assertEquals(149.8, em.ys[0] / PX, 0.2);
    }

    @Test
    public void relativeEmitterSpawnsAcrossItsWholeArea() {
        World2 w = new World2();
        Node body = node(100, 100, Shape.createBox(20, 20), false);
        w.addNode(body);
        // The line from 0 to 200 px is relative to the body at (100, 100), so particles must spawn
        // between x 100 and 300 px.
        Emitter em = emitter(0, 0, 200, 0, 0, 0);
        em.setNode(body);
        em.setRelative(true);
        // 4000 per second over one step of 204/4096 s is about 199 particles, nearly all 200
        // slots, so the whole line is sampled.
        em.setSpawnRate(4000 << 12, 0);
        w.addEmitter(em);
        // With gravity off and a launch speed of 0, particles stay where they spawned until the
        // check.
        w.setGravity(new Point2(0, 0));
        w.solve();
        for (int i = 0; i < em.count; i++) {
            assertTrue(em.lifetimes[i] <= 0 || em.xs[i] >= 100 * PX && em.xs[i] <= 300 * PX);
        }
    }
}
