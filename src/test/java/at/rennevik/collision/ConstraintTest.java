/*
 * Checks the four constraint kinds World2 steps, and the binary records World2.createConstraint
 * turns into them. The kinds are a spring between two bodies, a motor spinning one body, a linear
 * joint holding a body to an anchor point, and a rotation limit. Each test builds nodes through
 * WorldTest.node in pixel units, steps the world with solve, and reads positions and angles back
 * through the PX and RAD scales. Worlds from weightless have zero gravity, so only the constraint
 * moves their bodies.
 */
package at.rennevik.collision;

import static at.rennevik.collision.WorldTest.PX;
import static at.rennevik.collision.WorldTest.node;
import static at.rennevik.collision.WorldTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import org.junit.Test;

/**
 * Constraints stepped by World2.solve, and the records World2.createConstraint reads them from.
 */
public class ConstraintTest {

    /**
     * Fixed-point scale of angles and angular speeds, 2^24 units per radian, so an angle of 1 <<
     * 23 is 0.5 rad.
     */
    static final double RAD = 1 << 24;

    static World2 weightless() {
        World2 w = new World2();
        w.setGravity(new Point2(0, 0));
        return w;
    }

    static double distance(Node a, Node b) {
        // Positions are fixed point with PX units per pixel, so dividing the hypotenuse by PX
        // gives the centre-to-centre distance in pixels.
        return Math.hypot(b.position.x - a.position.x, b.position.y - a.position.y) / PX;
    }

    @Test
    public void springPullsTwoBoxesBackToItsRestLength() {
        Node a = node(100, 100, Shape.createBox(20, 20), true);
        Node b = node(200, 100, Shape.createBox(20, 20), true);
        World2 w = weightless();
        w.setLinearDamping(0x80);
        w.addNode(a);
        w.addNode(b);
        // The boxes start 100 px apart and the test expects them to settle at 50, the last
        // argument, so the spring starts stretched and pulls them together.
        SpringConstraint s = new SpringConstraint(a, b, new Point2(), new Point2(), 50);
        s.setForce(4 << 12);
        w.addConstraint(s);
        double least = 100;
        for (int i = 0; i < 300; i++) {
            w.solve();
            least = Math.min(least, distance(a, b));
        }
        // it swung past its rest length before it settled there
        assertTrue(least < 40);
        assertEquals(50, distance(a, b), 0.2);
        // Once the constraint is removed, an impulse on b must carry it beyond 80 px within 20
        // steps, showing the spring no longer holds it at 50.
        w.removeConstraint(s);
        b.applyImpulse(new Point2(100 << 12, 0));
        run(w, 20);
        assertTrue(distance(a, b) > 80);
    }

    @Test
    public void motorSpinsAWheel() {
        Node wheel = node(100, 100, Shape.createCircle(20), true);
        World2 w = weightless();
        w.addNode(wheel);
        // The wheel turns at 2 rad/s, the second argument, by the end of 20 steps; its angle then
        // works out to 8160 / 4096, about 1.99 rad.
        w.addConstraint(new Spring(wheel, 2 << 24, 1 << 24));
        run(w, 20);
        assertEquals(2, wheel.rotation / RAD, 0.001);
        // 2 rad/s for 20 steps of 204/4096 s
        assertEquals(2 * 20 * 204 / 4096.0, wheel.angle / RAD, 0.01);
    }

    @Test
    public void linearJointSwingsABodyAboutItsAnchor() {
        // The hub is static and the bob dynamic, and this world keeps its default gravity, so the
        // bob falls and swings about the anchor at the hub's centre, (100, 100) px.
        Node hub = node(100, 100, Shape.createBox(10, 10), false);
        Node bob = node(150, 100, Shape.createBox(20, 20), true);
        World2 w = new World2();
        w.addNode(hub);
        w.addNode(bob);
        w.addConstraint(new LinearConstraint(hub, bob, new Point2(100 << 12, 100 << 12)));
        run(w, 15);
        // the bob keeps its arm of 50 px to the hub and turns with it
        assertEquals(50, distance(hub, bob), 0.5);
        // The bob has dropped more than 25 px below its start, so it really swung instead of
        // staying on the horizontal.
        assertTrue(bob.position.y > 125 * PX);
        // The bob's angle must equal the direction of the arm from hub to bob, so it turns with
        // the arm instead of keeping its starting orientation.
        double arm = Math.atan2(bob.position.y - hub.position.y, bob.position.x - hub.position.x);
        assertEquals(arm, bob.angle / RAD, 0.01);
    }

    @Test
    public void rotationConstraintStopsABodyAtTheEndOfItsRange() {
        Node box = node(100, 100, Shape.createBox(20, 20), true);
        World2 w = weightless();
        w.addNode(box);
        // Spinning at 5 rad/s against a range of -0.5 to 0.5 rad: after 20 steps the angle sits at
        // the upper end and the spin has been stopped. The null second node limits the box against
        // the world.
        box.rotation = 5 << 24;
        w.addConstraint(new RotationConstraint(box, null, -(1 << 23), 1 << 23));
        run(w, 20);
        assertEquals(0.5, box.angle / RAD, 0.01);
        assertEquals(0, box.rotation / RAD, 0.01);
    }

    @Test
    public void rotationConstraintHoldsTheAngleOfTwoBodiesWhileTheirAnglesWrap() {
        Node a = node(100, 100, Shape.createBox(20, 20), true);
        Node b = node(200, 100, Shape.createBox(20, 20), true);
        // a starts 0.5 rad ahead of b, and both ends of the limit are 0.5, so the pair must keep
        // exactly that difference while both spin at 10 rad/s.
        a.setAngle(1 << 23);
        a.rotation = 10 << 24;
        b.rotation = 10 << 24;
        World2 w = weightless();
        w.addNode(a);
        w.addNode(b);
        w.addConstraint(new RotationConstraint(a, b, 1 << 23, 1 << 23));
        for (int i = 0; i < 20; i++) {
            w.solve();
            double d = (a.angle - b.angle) / RAD;
            // Angles keep growing past 2 pi, so the difference is reduced with IEEEremainder into
            // -pi..pi before it is compared.
            assertEquals(0.5, Math.IEEEremainder(d, 2 * Math.PI), 0.01);
        }
        // The constraint must not slow the pair, because their angles already keep the allowed
        // difference.
        assertEquals(10, b.rotation / RAD, 0.01);
    }

    @Test
    public void createConstraintReadsEachKindByTheTagTheDesignerWrites() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header consumed by in.readHeader before any record.
        out.writeInt(0x800);
        // 0: LinearConstraint
        out.writeShort(0);
        // Node indices into nodes, 0 for a and 1 for b, then the anchor's x and y; the matches
        // call below checks these against LinearConstraint(a, b, (150, 100) px).
        out.writeShort(0);
        out.writeShort(1);
        out.writeInt(150 << 12);
        out.writeInt(100 << 12);
        // 1: SpringConstraint, in the order the designer's Spring.write gives
        out.writeShort(1);
        // Of this record, only the rest length, 30 << 12, is checked, through getRestLength.
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(30 << 12);
        out.writeInt(4096);
        out.writeUTF("spring");
        // 2: RotationConstraint, its second node the world
        out.writeShort(2);
        // Node 1 is b and -1 stands for no node, so the second body is null, followed by the lower
        // and upper limits, as the match against RotationConstraint(b, null, -100, 100) confirms.
        out.writeShort(1);
        out.writeShort(-1);
        out.writeInt(-100);
        out.writeInt(100);
        // 3: Spring, the motor
        out.writeShort(3);
        // Of this record, only the third int, 1 << 20, is checked, through getBound.
        out.writeByte(1);
        out.writeInt(1 << 24);
        out.writeInt(0);
        out.writeInt(1 << 20);
        out.writeByte(1);
        out.writeUTF("motor");
        // A tag after the four kinds; the final assertNull shows that createConstraint answers it
        // with null instead of throwing.
        out.writeShort(4);
        DataReader in = new DataReader(new ByteArrayInputStream(bytes.toByteArray()));
        in.readHeader();
        Node a = node(100, 100, Shape.createBox(20, 20), true);
        Node b = node(200, 100, Shape.createBox(20, 20), true);
        Vector nodes = new Vector();
        nodes.addElement(a);
        nodes.addElement(b);
        // Each call consumes one record from the shared stream, so the calls must come in the
        // order the records were written.
        Constraint linear = World2.createConstraint(in, nodes, null);
        assertTrue(linear.matches(new LinearConstraint(a, b, new Point2(150 << 12, 100 << 12))));
        SpringConstraint spring = (SpringConstraint) World2.createConstraint(in, nodes, null);
        assertEquals(30 << 12, spring.getRestLength());
        assertTrue(World2.createConstraint(in, nodes, null).matches(new RotationConstraint(b, null, -100, 100)));
        Spring motor = (Spring) World2.createConstraint(in, nodes, null);
        assertEquals(1 << 20, motor.getBound());
        assertNull(World2.createConstraint(in, nodes, null));
    }
}
