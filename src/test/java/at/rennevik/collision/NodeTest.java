/*
 * Checks that an impulse applied at a lever arm both moves and turns a dynamic node, while a
 * static node stays at rest.
 */
package at.rennevik.collision;

import static at.rennevik.collision.WorldTest.node;
import static org.junit.Assert.assertEquals;

import at.rennevik.collision.util.Point2;
import org.junit.Test;

public class NodeTest {

    @Test
    public void anImpulseAtALeverMovesAndTurnsADynamicNodeOnly() {
        // A 20 px box of mass 1 has inertia 800 / 12, so 10 px/s at 10 px off the centre gives 1.5 rad/s.
        Point2 j = new Point2(0, 10 << 12);
        Point2 lever = new Point2(10 << 12, 0);
        Point2 centre = new Point2();
        Point2 point = new Point2();
        for (boolean dynamic : new boolean[] {true, false}) {
            Node n = node(0, 0, Shape.createBox(20, 20), dynamic);
            n.applyImpulse(j, lever);
            n.velocityAt(new Point2(), centre);
            n.velocityAt(lever, point);
            assertEquals(dynamic ? 10 : 0, centre.y / 4096.0, 0.01);
            // The point 10 px right of the centre adds 1.5 rad/s times 10 px to the centre's 10
            // px/s, giving 25 px/s.
            assertEquals(dynamic ? 25 : 0, point.y / 4096.0, 0.05);
        }
    }
}
