/*
 * Robolectric tests that draw routes on the play editor with drag gestures, then drive the physics
 * world either directly or through the Run Simulation context item and the transport buttons. The
 * helpers read bodies from world(): positions() turns every body's fixed-point position into a
 * string so two states can be compared, and body() finds a body by the id in its UserImages user
 * data. The pass-play test depends on its order of steps: the route and pass are drawn, the
 * simulation runs, then Replay, Pause, Play and Stop follow.
 */
package ralravan.playbook;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import at.rennevik.physics2D.Body;
import at.rennevik.physics2D.util.FXVector;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.task.CalculateMovement;

/** Run Simulation from the play editor: the play runs on the engine to its end; the transport buttons. */
public class SimulationTest extends AppJobs {

    void press(int button) {
        activity.findViewById(button).performClick();
        // Idling after the click lets posted work run before the caller asserts anything.
        idle(100);
    }

    String positions() {
        StringBuilder s = new StringBuilder();
        for (Body b : world().getBodies()) {
            // Raw fixed-point values are appended, so two snapshots match only when every body is
            // at exactly the same spot, in the same list order.
            s.append(b.positionFX().xFX).append(',').append(b.positionFX().yFX).append(' ');
        }
        return s.toString();
    }

    Body body(String code) {
        for (Body b : world().getBodies()) {
            if (((UserImages) b.getUserData()).getId().equals(code)) {
                return b;
            }
        }
        // Throwing here makes an unknown id fail the test instead of returning null.
        throw new AssertionError(code);
    }

    /** A straight route from x, y: the given number of points, dx, dy apart. */
    void route(int x, int y, int dx, int dy, int steps) {
        // Two ints per point, x then y; for example, route(400, 375, 5, 0, 30) gives x from 400 to
        // 545 with y held at 375.
        int[] xy = new int[2 * steps];
        for (int i = 0; i < steps; i++) {
            xy[2 * i] = x + i * dx;
            xy[2 * i + 1] = y + i * dy;
        }
        drag(xy);
    }

    @Test
    public void playersOnRoutesMeetTheOtherTeam_whicheverTeamMovesFirst() {
        route(400, 375, 5, 0, 30); // center, to the right
        context(1); // Switch team
        route(400, 270, 0, 5, 50); // mlb, straight down at him
        Body center = body("center");
        Body mlb = body("mlb");
        // Shifting left by 12 converts pixel coordinates into FX fixed-point units.
        mlb.setPositionFX(new FXVector(400 << 12, 345 << 12)); // against the center
        for (int i = 0; i < 20; i++) { // each step picks the team that moves first at random
            int mlbX = mlb.velocityFX().xFX;
            world().ApplyForces();
            assertTrue(mlb.velocityFX().xFX > mlbX); // a defender's push veers right
            assertEquals(0, center.velocityFX().xFX); // the center pushes straight at him
        }
    }

    @Test
    public void aMovementTaskCancelledWhileQueuedEndsQuietly() {
        context(4); // Run Simulation
        // This executor discards its runnables, so the task never starts and the cancel lands
        // while it is still queued.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // it stays queued
        CalculateMovement task = new CalculateMovement();
        task.execute(world(), field());
        task.cancel(true);
        idle(0);
        assertFalse(task.isRunning);
    }

    @Test
    public void aPassPlayRunsToATackleWithItsGainInAToast_pausedReplayedAndStopped() {
        drag(130, 375, 130, 345, 130, 315, 130, 285, 130, 255); // wr
        longPressAndDrag(200, 240, 200, 210, 200, 180, 200, 150); // and the pass to him
        context(4); // Run Simulation
        GraphicsWorld world = world();
        String start = positions();
        press(R.id.playbutton);
        // The loop waits at most 600 idles of 100 ms each for the tackle toast.
        for (int i = 0; i < 600 && !toast().startsWith("Tackled"); i++) {
            idle(100);
        }
        assertEquals("wr", world.hasBall); // the pass was caught
        int gain = world.getGain();
        // A negative gain is reported as a loss.
        assertEquals("Tackled: " + gain + (gain < 0 ? "yd loss" : "yd gain"), toast());

        press(R.id.replaybutton);
        assertEquals(start, positions());
        press(R.id.playbutton);
        idle(1000);
        press(R.id.pausebutton);
        String paused = positions();
        assertNotEquals(start, paused);
        idle(1000);
        // The position stays the same after another idle, which shows that Pause halts movement.
        assertEquals(paused, positions());
        press(R.id.playbutton);
        press(R.id.playbutton);
        // Counting the Play presses above, this is the fifth, and it opens the nag dialog.
        press(R.id.playbutton); // the fifth Play
        AlertDialog nag = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(nag).getTitle().toString().startsWith("To Stop this Message"));
        button(BUTTON_NEGATIVE); // "Not Yet"

        press(R.id.stopbutton);
        assertTrue(LaunchTest.shown(activity) instanceof PlayEditorFragment);
        // After Stop, world() belongs to the editor again, and the wr route still records the pass
        // drawn earlier.
        assertEquals(1, world().playerRoutes.get("wr").getBall); // the test play
    }
}
