/*
 * Drives the play editor through AppJobs' touch and menu helpers. A drag from a player draws that
 * player's route, a long press then a drag adds the handoff, and numbered context entries save,
 * load, switch team, simulate, set formation, clear and delete. Results are checked in
 * world().playerRoutes, which holds the drawn routes keyed by position code, and in plays stored
 * by name and team. One test restarts the app by replacing the inherited controller and activity
 * fields, so later helper calls act on the new activity.
 */
package ralravan.playbook;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Play;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.task.LoadPlayers;

/** The play editor (the start screen): routes drawn by touch, its context menu, and its tips. */
public class PlayEditorTest extends AppJobs {

    @Test
    public void routesForTwoReceiversAndAHandoffAreSavedAndLoadedAfterARestart() {
        // Each point of a drag becomes a route point, so the wr's route has five.
        drag(130, 375, 130, 345, 130, 315, 130, 285, 130, 255); // wr
        drag(550, 440, 580, 420, 610, 390, 640, 360); // fl
        drag(400, 480, 440, 490, 480, 500, 520, 510, 560, 520); // rb
        // The long press at the rb's route end starts a second route for him that carries the
        // ball: getBall is 1 and Routes.get(1) begins at x 600.
        longPressAndDrag(600, 520, 600, 490, 600, 460, 600, 430); // and the handoff to him
        context(6); // Save Play As
        saveAs("Dive");
        assertEquals("Team Playbook - Edit Offensive Play:  [Dive]", title());

        // The first activity is fully torn down and its database closed, so the play loaded next
        // can only come from storage.
        controller.pause().stop().destroy();
        activity.db.close();
        controller = Robolectric.buildActivity(mainActivity.class).setup();
        activity = controller.get();
        context(2); // Load Play
        button(BUTTON_NEGATIVE); // "Offense"
        pick("Dive");
        // Only the three players who were dragged have routes: wr, fl and rb.
        assertEquals(3, world().playerRoutes.size());
        assertEquals(5, world().playerRoutes.get("wr").Routes.get(0).route.size());
        Play.PlayerRoute rb = world().playerRoutes.get("rb");
        assertEquals(1, rb.getBall);
        assertEquals(600, rb.Routes.get(1).route.get(0).x);
        assertEquals("Team Playbook - Edit Offensive Play:  [Dive]", title());
    }

    @Test
    public void aPlayNamedAsOneOfTheOtherTeamIsSavedAndDeletedOnItsOwn() {
        // Plays are keyed by name and team, so saving Blitz from each side gives two records, and
        // deleting on the defense removes only team 1's.
        context(6);
        saveAs("Blitz");
        context(1); // Switch team
        context(6);
        saveAs("Blitz");
        assertNotNull(activity.db.getPlay("Blitz", 1));
        context(8); // Delete
        button(BUTTON_POSITIVE);
        assertNull(activity.db.getPlay("Blitz", 1));
        assertNotNull(activity.db.getPlay("Blitz", 0));
    }

    @Test
    public void drawnRoutesStayAsDrawn_theirEndsPointTheWayTheyRun() {
        drag(400, 480, 400, 510, 400, 540); // rb
        longPressAndDrag(400, 540, 350, 535, 300, 530); // and the handoff, left and a little up
        List<float[]> drawn = new ArrayList<>();
        // The canvas records the matrix of every bitmap drawn instead of drawing it, so the test
        // can read how each route end was turned.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 750, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                float[] m = new float[9];
                matrix.getValues(m);
                drawn.add(m);
            }
        };
        world().drawAllRoutes(canvas, 0, activity.scrollPos); // as the field is scrolled
        float[] cap = drawn.get(0); // the ball where he gets it comes after
        // For a rotate-and-scale matrix, atan2 of MSKEW_Y over MSCALE_X gives the rotation angle,
        // rounded here to whole degrees.
        assertEquals(-84, Math.round(Math.toDegrees(Math.atan2(cap[Matrix.MSKEW_Y], cap[Matrix.MSCALE_X]))));
        // Drawing leaves the stored route unchanged: its third point still has y 540.
        assertEquals(540, world().playerRoutes.get("rb").Routes.get(0).route.get(2).y);
    }

    @Test
    public void loadPlayersRefreshesTheEditorForTheTeamGiven() {
        // LoadPlayers posts its result to the main looper, so the editor only switches to the
        // given team after the idle.
        new LoadPlayers(activity).execute(LaunchTest.shown(activity), "Standard 4/3", UserImages.Team.Defense, true);
        MenuDialogsTest.idle();
        assertEquals(UserImages.Team.Defense, ((PlayEditorView) field()).activeTeam);
    }

    @Test
    public void saveAsWithAnEmptyNameSavesNothingAndIsRefusedPastTheFreeLimit() {
        context(6);
        saveAs("");
        assertEquals("Save Cancelled", toast());
        // The free edition allows six plays. The seventh Save As must open a new dialog, the
        // upgrade prompt rather than the name dialog, and the count stays at 6.
        for (int i = 1; i <= 6; i++) {
            context(6);
            saveAs("Play " + i);
        }
        Object last = ShadowDialog.getLatestDialog();
        context(6);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(last, prompt);
        assertEquals("This Feature Requires the Pro Version", shadowOf(prompt).getTitle().toString());
        assertEquals(6, activity.db.getPlayCount());
    }

    @Test
    public void theDefenseIsEditedWhenItIsActive_alsoBackFromASimulation() {
        context(1); // Switch team
        drag(400, 270, 400, 300, 420, 330, 440, 360); // mlb
        context(4); // Run Simulation
        context(1); // the simulation's Exit Back to Editor
        assertEquals("Team Playbook - Edit Defensive Play:  [None]", title());
        assertEquals(4, world().playerRoutes.get("mlb").Routes.get(0).route.size());
        drag(130, 240, 160, 270); // rcb
        context(6);
        saveAs("Blitz");
        // Two routes, for the mlb and the rcb.
        assertEquals(2, activity.db.getPlay("Blitz", 1).playerRoutes.size());
        assertNull(activity.db.getPlay("Blitz", 0));
    }

    @Test
    public void setFormationSaveClearRoutesAndDelete() {
        // Wing is made by copying Single Back with the wr moved to x -12 and storing the copy
        // directly, which skips the formation editor.
        Formation wing = activity.db.getFormation("Single Back", 0);
        wing.Name = "Wing";
        wing.Positions.get(6).Location.x = -12; // wr
        activity.db.addFormation(wing);
        context(7); // Set Formation
        button(BUTTON_NEGATIVE); // "Offense"
        pick("Wing");
        // The drag starts at x 220 because Wing puts the wr there on screen, not at 130.
        drag(220, 375, 220, 345, 250, 315); // wr, where Wing puts him
        context(6);
        saveAs("Slant");
        drag(535, 380, 535, 330); // te
        context(5); // Save Play
        button(BUTTON_POSITIVE);
        Play slant = activity.db.getPlay("Slant", 0);
        assertEquals(2, slant.playerRoutes.size());
        // The play keeps its own copy of the formation, with the wr at -12.
        assertEquals(-12, slant.formation.Positions.get(6).Location.x);
        context(3); // Clear Routes
        button(BUTTON_POSITIVE);
        assertEquals("Routes Cleared !", toast());
        // Clearing empties the routes on screen.
        assertTrue(world().playerRoutes.isEmpty());
        context(8); // Delete
        button(BUTTON_POSITIVE);
        assertEquals("Play Slant Deleted !", toast());
        // Slant was the only play, so the count drops to 0 and the title returns to None.
        assertEquals(0, activity.db.getPlayCount());
        assertEquals("Team Playbook - Edit Offensive Play:  [None]", title());
    }

    @Test
    public void aTipAfterFiveSecondsThenEveryTwenty_whileTheEditorIsShown() {
        // idle advances the clock by the given milliseconds. No tip has shown at 4900 ms, one by
        // 5100, a second by 25100, and none in the next minute once the formation editor has
        // replaced the play editor.
        idle(4900);
        assertEquals(0, ShadowToast.shownToastCount());
        idle(200);
        assertTrue(toast().length() > 30);
        idle(20000);
        assertEquals(2, ShadowToast.shownToastCount());
        LaunchTest.menu(activity, R.id.menu_formations);
        idle(60000);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
