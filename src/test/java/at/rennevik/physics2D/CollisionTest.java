/*
 * Builds a two-body world of 20 px circles with gravity and rotation turned off, the bodies set
 * side by side along x with a chosen gap, and uses it to check contact detection. One test checks
 * that overlapping bodies report a contact and separated bodies do not. The other steps two
 * identical worlds and runs the detector on only one of them between ticks, then compares
 * positions and velocities to show that detection leaves the simulation unchanged.
 */
package at.rennevik.physics2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import at.rennevik.physics2D.util.FXVector;
import org.junit.Test;

/**
 * Two players of radius 20 px, as GraphicsWorld makes them, on a world without gravity.
 */
public class CollisionTest {

    /**
     * Scale from pixels to the FX values that positions are given in, so 20 px is 20 * 4096.
     */
    static final int PX = 4096;

    static World players(int gap) {
        World w = new World();
        w.setDampingLateralFX(204);
        for (int i = 0; i < 2; i++) {
            Body b = new Body(0, 0, Shape.createCircle(20), true);
            b.setGravityAffected(false);
            b.setRotatable(false);
            // Centres are 40 + gap px apart, which is two radii plus the gap: a gap of -5 gives 35
            // px, a 5 px overlap, and a gap of 30 gives 70 px, 30 px clear.
            b.setPositionFX(new FXVector(i * (40 + gap) * PX, 0));
            w.addBody(b);
        }
        return w;
    }

    static Body at(World w, int i) {
        Body[] b = w.getBodies();
        // Picks by x rather than by index, so 0 is always the left body and 1 the right one,
        // whatever order getBodies returns them in.
        return b[0].positionFX().xFX <= b[1].positionFX().xFX ? b[i] : b[1 - i];
    }

    @Test
    public void overlappingPlayersAreInContactAndPlayersApartAreNot() {
        World close = players(-5);
        assertNotNull(Collision.detectCollision(at(close, 0), at(close, 1)));
        World apart = players(30);
        assertNull(Collision.detectCollision(at(apart, 0), at(apart, 1)));
    }

    @Test
    public void testingBetweenStepsLeavesTheStepsAsTheyWere() {
        World tested = players(-5);
        World plain = players(-5);
        for (int i = 0; i < 10; i++) {
            at(tested, 0).applyAcceleration(new FXVector(1000, 0));
            at(plain, 0).applyAcceleration(new FXVector(1000, 0));
            // This extra detection is the only difference between the two worlds, so equal results
            // at the end show that it changed nothing.
            Collision.detectCollision(at(tested, 0), at(tested, 1));
            tested.tick();
            plain.tick();
            // With the bodies in the other order, the overlap must still be found after every tick
            // while the left body is pushed right.
            assertNotNull(Collision.detectCollision(at(tested, 1), at(tested, 0)));
        }
        assertEquals(at(plain, 1).positionFX().xFX, at(tested, 1).positionFX().xFX);
        assertEquals(at(plain, 0).velocityFX().xFX, at(tested, 0).velocityFX().xFX);
    }
}
