/*
 * Places bodies with the designer's palette, then joins them with the link, joint, curve, motor
 * and rotation box tools, or adds path points and emitters, all by clicks on the canvas. It then
 * steps the model with DesignWorld.solve and measures the result. Distances are checked in pixels
 * through the bodies' local-to-world mapping, hover hits through getHoverMode, and emitter output
 * through painted pixels. Several tests also copy the world with the DesignWorld copy constructor
 * to check which type each element has after the copy.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import at.rennevik.collision.Node;
import at.rennevik.collision.SpringConstraint;
import at.rennevik.collision.util.Point2;

/**
 * The element tools of the designer's window used on bodies placed in it, then the world stepped.
 * Coordinates are model pixels at zoom 1.
 */
public class ElementToolsTest extends DesignerWindow {

    /**
     * Unlike the drag in DesignerTest there is no midpoint, only one drag event straight to the
     * end point.
     */
    private void drag(int x0, int y0, int x1, int y1) throws Exception {
        mouse(canvas, 0, x0, y0, x1, y1);
    }

    private void solve(int steps) throws Exception {
        // All the steps run in one event-thread task, so no other event is handled between them.
        run(() -> {
            for (int i = 0; i < steps; i++) {
                world().solve();
            }
        });
    }

    private static Painter painter(BufferedImage image) {
        Painter g = new Painter(image.createGraphics());
        // Scales FX coordinates down by 4096, so that the painter works in pixels.
        g.setTransform(AffineTransform.getScaleInstance(1 / 4096.0, 1 / 4096.0));
        return g;
    }

    private static int modeAt(Object e, int x, int y) {
        // A 1 by 1 image gives a painter with the pixel transform; the point is converted to FX
        // for the hover test.
        return ((DesignElement) e).getHoverMode(painter(new BufferedImage(1, 1, 1)),
                new Point2(x << 12, y << 12));
    }

    /*
     * Returns the distance in pixels from a's point (ax, ay) to b's (bx, by), both in the bodies'
     * frames.
     */
    private static double distance(Context2 a, int ax, int ay, Context2 b, int bx, int by) {
        // Both points are mapped to world FX coordinates first, and the distance between them is
        // then divided back into pixels.
        Point2 p = a.localToWorld(new Point2(ax << 12, ay << 12));
        Point2 q = b.localToWorld(new Point2(bx << 12, by << 12));
        return Math.hypot(p.x - q.x, p.y - q.y) / 4096;
    }

    /** Link by three clicks, joint by one where bodies overlap; each pulls its bodies back. */
    @Test
    public void jointsJoinBodiesAndHoldThem() throws Exception {
        Context2 a = place(0, 0);
        Context2 b = place(100, 0);
        Context2 c = place(300, 0);
        Context2 d = place(320, 0);
        press("Link");
        click(-200, -200);
        click(0, 0);
        click(100, 0);
        // After the empty click at (-200, -200), the link runs from a's centre at (0, 0) to (90,
        // 0), which is b's local (-10, 0); that 90 px length is what the check after solving
        // expects.
        click(90, 0);
        press("Joint");
        // c at 300 and d at 320 overlap, each being 40 px wide, so a single click at 310 joins
        // them at c's local (10, 0) and d's local (-10, 0).
        click(310, 0);
        assertEquals(2, world().getConstraintCount());
        // Bodies are numbered from 0 in placement order, so Body 2 and Body 3 are c and d.
        assertEquals("Joint (Body 3 - Body 2)", world().getConstraints()[1].toString());
        press("Select");
        // The drags pull b 30 px and d 20 px away from where their constraints hold them; 100
        // solve steps must bring both back.
        drag(100, 10, 130, 10);
        drag(320, 10, 320, 30);
        solve(100);
        assertEquals(90, distance(a, 0, 0, b, -10, 0), 0.5);
        assertEquals(0, distance(c, 10, 0, d, -10, 0), 0.5);
        // The copy constructor turns the joint into a DesignPolyline.
        assertTrue(new DesignWorld(world()).getConstraints()[1] instanceof DesignPolyline);
    }

    /** A curve makes a spring from the first click to the second, which keeps its length. */
    @Test
    public void curveMakesASpringThatKeepsItsLength() throws Exception {
        Context2 a = place(0, 0);
        Context2 b = place(100, 0);
        press("Curve");
        // A click away from every body starts no spring.
        click(-200, -200);
        assertEquals(0, world().getConstraintCount());
        click(10, 0);
        click(90, 0);
        Spring spring = (Spring) world().getConstraints()[0];
        assertSame(a, spring.getFirst());
        // The spring runs from (10, 0) on a to (90, 0) on b, so its rest length is 80 px, stored
        // in FX.
        assertEquals(80 << 12, spring.getRestLength());
        press("Select");
        // b is stretched a further 50 px, and solving must bring the distance between the ends
        // back to 80.
        drag(100, 10, 150, 10);
        solve(100);
        assertEquals(80, distance(a, 10, 0, b, -10, 0), 0.5);
        // The copied spring keeps the same rest length.
        assertEquals(80 << 12,
                ((Spring) new DesignWorld(world()).getConstraints()[0]).getRestLength());
    }

    /** Delete removes a body with its spring, or one landscape point; undo restores it. */
    @Test
    public void deleteRemovesAnElementOrAPointOfThePath() throws Exception {
        place(0, 0);
        place(100, 0);
        press("Curve");
        click(0, 0);
        click(100, 0);
        press("Insert point");
        click(-100, 100);
        click(0, 60);
        click(100, 100);
        press("Delete");
        click(-200, -200);
        // Point (0, 15) lies inside the first box, so Delete removes that body, and the spring
        // attached to it goes as well.
        click(0, 15);
        assertEquals(1, world().getBodyInfoCount());
        assertEquals(0, world().getConstraintCount());
        // With the middle point gone, the path runs straight from (-100, 100) to (100, 100), so
        // its midpoint (0, 100) lies on it.
        click(0, 60);
        assertEquals(2, modeAt(world().getActivePath(), 0, 100));
        press("Undo");
        // Undo brings back (0, 60), which moves the path off (0, 100).
        assertEquals(-1, modeAt(world().getActivePath(), 0, 100));
        // Only the deleted point came back; the deleted body is still gone.
        assertEquals(1, world().getBodyInfoCount());
    }

    /** Points inserted (and dragged) and appended at the handle; a body rests on them. */
    @Test
    public void pathPointsAreInsertedAndAppended() throws Exception {
        press("Insert point");
        click(-100, 100);
        click(-84, 100);
        click(100, 100);
        // The drag moves a path point 20 px down, leaving the path at (0, 80), where the first
        // check finds it.
        drag(4, 56, 4, 76);
        assertEquals(2, modeAt(world().getActivePath(), 0, 80));
        assertEquals(2, modeAt(world().getActivePath(), -84, 100));
        Context2 body = place(0, 0);
        solve(200);
        // A 40 px box resting on the path near y 80 has its centre about 20 px above it, inside
        // the 40 to 80 range checked.
        assertTrue(body.getPosition().y > 40 << 12 && body.getPosition().y < 80 << 12);
        // The two undos take back the body and the last path edit, after which the path no longer
        // passes through (0, 80).
        press("Undo");
        press("Undo");
        assertEquals(-1, modeAt(world().getActivePath(), 0, 80));
    }

    /** A motor put on a body turns it. */
    @Test
    public void motorTurnsItsBody() throws Exception {
        Context2 body = place(0, 0);
        press("Motor");
        // A click on empty space adds no motor; the click at (10, 10), inside the box, adds one.
        click(-200, -200);
        assertEquals(0, world().getConstraintCount());
        click(10, 10);
        solve(50);
        // Vertex 0 starts at an x offset of -20 from the centre; once the box has turned, the
        // offset is greater than -20.
        assertTrue(body.getVertices()[0].x - body.getPosition().x > -20 << 12);
        assertTrue(new DesignWorld(world()).getConstraints()[0] instanceof DesignMotor);
    }

    /** Emitters placed free and snapped onto a body's outline spray particles. */
    @Test
    public void emittersSprayFreeAndOnABody() throws Exception {
        place(0, 0);
        press("Emitter");
        click(-100, -100);
        // Point (9, 0) lies inside the box and is nearest to its right edge at x = 20, which is
        // where the second emitter is found.
        click(9, 0);
        Object free = world().getEmitters().get(0);
        assertEquals(2, modeAt(free, -100, -100));
        assertEquals(2, modeAt(world().getEmitters().get(1), 20, 0));
        // The free emitter is painted before and after stepping; the particles it sprays change
        // the picture.
        int[] before = picture(free);
        solve(20);
        assertFalse(Arrays.equals(before, picture(free)));
        assertTrue(new DesignWorld(world()).getEmitters().get(1) instanceof DesignEmitter);
    }

    /**
     * Paints a single element onto a black 400 by 400 image and returns its pixels for comparison.
     */
    private static int[] picture(Object e) {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Painter g = painter(image);
        g.setTransform(AffineTransform.getTranslateInstance(200 << 12, 200 << 12));
        ((DesignElement) e).paint(g, Color.WHITE, null, false);
        return image.getRGB(0, 0, 400, 400, null, 0, 400);
    }

    /**
     * A rotation box 20 pixels wide is placed and dragged; given a body (as the tree's editor
     * gives it) it holds the body's angle against a motor.
     */
    @Test
    public void rotationBoxIsPlacedDraggedAndHoldsItsBody() throws Exception {
        Context2 body = place(0, 100);
        press("Motor");
        click(0, 100);
        press("Rotation box");
        click(50, 50);
        RotationConstraint box = (RotationConstraint) world().getConstraints()[1];
        // The box is 20 px wide around (50, 50), spanning 40 to 60 on each axis, so (59, 41) is
        // inside it near a corner and (61, 50) is just beyond its right edge.
        assertEquals(2, modeAt(box, 59, 41));
        assertEquals(-1, modeAt(box, 61, 50));
        press("Select");
        drag(50, 50, 80, 50);
        assertEquals(2, modeAt(box, 89, 50));
        assertEquals(2, modeAt(new DesignWorld(world()).getConstraints()[1], 89, 50));
        // The body is given here, as the tree's editor would give it, since placing the box with
        // the tool did not join it to one; the second body is null.
        box.setBodies(body, null);
        solve(50);
        // Held against the motor, vertex 0 stays about 20 px left of the centre, within 1 px.
        assertEquals(-20 << 12, body.getVertices()[0].x - body.getPosition().x, 1 << 12);
    }

    /** A spring's end is hit and dragged, its rest length follows, and undo restores it. */
    @Test
    public void springEndIsDraggedAndKeepsTheNewLength() throws Exception {
        Context2 a = place(0, 0);
        place(100, 0);
        press("Curve");
        click(10, 0);
        click(90, 0);
        press("Select");
        // The spring's start end is dragged from (10, 0) to (10, 60).
        drag(10, 0, 10, 60);
        Spring spring = (Spring) world().getConstraints()[0];
        // The rest length becomes the new distance from (10, 60) to (90, 0), which is the square
        // root of 80 squared plus 60 squared, or 100.
        assertEquals(100, spring.getRestLength() / 4096.0, 0.01);
        assertEquals(60 << 12, spring.getStartPosition().y);
        assertSame(a, spring.getFirst());
        press("Undo");
        // Undo restores the original rest length of 80 px.
        assertEquals(80 << 12, ((Spring) world().getConstraints()[0]).getRestLength());
    }

    /** A spring made as a copy of a constraint is joined to the bodies given for it. */
    @Test
    public void springCopiedFromAConstraintJoinsTheGivenBodies() throws Exception {
        Context2 a = place(0, 0);
        Context2 b = place(100, 0);
        Node[] nodes = onEdt(() -> new DesignWorld(world()).getNodes());
        // The constraint names the designer's own bodies a and b, but the new Spring must instead
        // be joined to the nodes at their indexes in the given array.
        Spring spring = new Spring(new SpringConstraint(a, b, new Point2(), new Point2(), 0), nodes);
        assertSame(nodes[a.getIndex()], spring.getFirst());
        assertSame(nodes[b.getIndex()], spring.getSecond());
    }
}
