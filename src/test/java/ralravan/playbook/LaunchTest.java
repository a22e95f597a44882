/*
 * Launches mainActivity through a kept ActivityController, so a test can inspect the first launch
 * or recreate the activity. The class Config pins a landscape screen and installs ShadowSurface,
 * which gives the editor's SurfaceView something to draw on. The static helpers menu and shown are
 * shared by the other test classes. menu runs the options menu in the framework's order (create,
 * prepare, select) and then drains the main looper, so the dialog or fragment change the selection
 * posts is in place before the next assertion.
 */
package ralravan.playbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;

import ralravan.playbook.data.Player;
import ralravan.playbook.data.Settings;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages.Team;

/** The launched activity: first run, Quit, and coming back after being recreated. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowSurface.class)
public class LaunchTest {

    /**
     * setup() has already created, started and resumed the activity, so every test begins on the
     * launched screen.
     */
    final ActivityController<mainActivity> controller = Robolectric.buildActivity(mainActivity.class).setup();
    final mainActivity activity = controller.get();

    /** Picks an entry of the options menu as the activity offers it, and lets the main looper run its messages. */
    static void menu(mainActivity activity, int id) {
        Menu menu = new RoboMenu(activity);
        // Preparing after creating matters because prepare may hide entries; an entry hidden in
        // the current state fails the assertion instead of being selected anyway.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        activity.onOptionsItemSelected(menu.findItem(id));
        // Without this idle, work posted by the selection, such as a fragment transaction or a
        // dialog, would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(mainActivity activity) {
        // The fragment in ContainerLayout is the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.ContainerLayout);
    }

    @After
    public void closeDatabase() {
        activity.db.close();
        // After recreate, controller.get() returns the new activity, which opened its own
        // database.
        controller.get().db.close();
    }

    @Test
    public void firstRunSeedsTheDatabaseAndOpensThePlayEditor() {
        List<Player> players = activity.db.getAllPlayers();
        // 22 players: eleven for each team, with team 1 holding the defense's eleven.
        assertEquals(22, players.size());
        assertEquals(11, players.stream().filter(p -> p.team == 1).count());
        assertEquals("Single Back", activity.db.getAllFormations(0).get(0).Name);
        assertEquals("Standard 4/3", activity.db.getAllFormations(1).get(0).Name);
        assertEquals(2, activity.db.getFormationCount());
        Settings settings = activity.db.getSettings();
        assertEquals(5, settings.playerSize);
        assertEquals(10, settings.simulationSpeed);
        assertTrue(settings.simRoutes && settings.editorActiveRoutes && !settings.editorInActiveRoutes && settings.showHelp);
        assertEquals(Settings.NUMPLAYERS.STANDARD_11, settings.players);
        assertEquals(0, settings.upgrade);
        assertTrue(shown(activity) instanceof PlayEditorFragment);
        assertEquals("Team Playbook - Edit Offensive Play:  [None]", activity.getTitle().toString());
        // the editor drew the field on its surface
        ViewGroup field = activity.findViewById(R.id.fieldLayout);
        // A non-null frame shows that the editor locked its canvas on the shadow surface and
        // posted a drawing.
        assertNotNull(((ShadowSurface) Shadow.extract(field.getChildAt(0))).posted());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-port-mdpi")
    public void aStartInPortraitLaysTheFieldOutAsInLandscape() {
        ViewGroup field = activity.findViewById(R.id.fieldLayout);
        GraphicsWorld world = ((PlayEditorView) field.getChildAt(0)).world;
        assertEquals(5, world.scaleX, 0);
        assertEquals(5, world.scaleY, 0);
        assertEquals(-150, activity.scrollPos);
    }

    @Test
    public void quitFinishesTheActivity() {
        menu(activity, R.id.menu_quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityComesBackToTheSameScreenAndState() {
        menu(activity, R.id.menu_formations);
        // A menu item with id 1 in group 1 stands for the context menu's Switch team entry. It is
        // handed straight to the fragment, because no long press opens the menu here.
        RoboMenuItem switchTeam = new RoboMenuItem(1);
        switchTeam.setGroupId(1);
        shown(activity).onContextItemSelected(switchTeam);
        String title = activity.getTitle().toString();
        assertEquals("Team Playbook - Edit Defensive Formation:  [Standard 4/3]", title);
        // recreate destroys and rebuilds the activity with its saved state, as a configuration
        // change does; the idle lets the restored fragment finish.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        mainActivity again = controller.get();
        assertNotSame(activity, again);
        assertTrue(shown(again) instanceof FormationEditorFragment);
        // The active team comes from the new activity's control, so the defense must have survived
        // the restore.
        assertEquals(Team.Defense, again.control.getActiveTeam());
        assertEquals(title, again.getTitle().toString());
    }
}
