/*
 * Drives the formation editor the way a user would. A drag moves a player, numbered context-menu
 * entries save, load, switch team or delete, and button and pick answer the dialogs that follow.
 * Each result is then read back from the activity's database, or from the world the editor draws.
 * The helpers saved and picture turn that data into plain values for the assertions: a player's
 * stored location, and the name of the resource an image was made from.
 */
package ralravan.playbook;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import at.rennevik.physics2D.Body;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.UserImages;

/** The formation editor (menu Formations): players dragged by touch, and its context menu. */
public class FormationEditorTest extends AppJobs {

    /**
     * Runs before every test, so each test starts in the formation editor rather than in the play
     * editor that the app opens on.
     */
    @Before
    public void openTheFormationEditor() {
        LaunchTest.menu(activity, R.id.menu_formations);
    }

    /**
     * Reads the stored formation for that name and team, not the one on screen, so a passing check
     * proves the change reached the database. A position code that isn't in it fails the test,
     * with the code as the message.
     */
    Point saved(String name, int team, String code) {
        for (Formation.PlayerPosition p : activity.db.getFormation(name, team).Positions) {
            if (p.PositionCode.equals(code)) {
                return p.Location;
            }
        }
        throw new AssertionError(code);
    }

    /**
     * Robolectric's shadow remembers which resource id a bitmap was decoded from; the entry name
     * of that id is what the player ids are compared against.
     */
    String picture(Bitmap b) {
        return activity.getResources().getResourceEntryName(shadowOf(b).getCreatedFromResId());
    }

    @Test
    public void aMovedPlayerIsSavedSavedAsAndLoadedAgain_onEitherTeam() {
        drag(130, 375, 150, 390, 175, 405); // wr, three yards in, one back
        context(3); // Save Formation
        button(BUTTON_POSITIVE);
        assertEquals("Formation Single Back Saved !", toast());
        // Stored coordinates are not screen pixels: the drag that ends at 175,405 is stored as x
        // -15 and y 2 for the wr.
        assertEquals(-15, saved("Single Back", 0, "wr").x);
        assertEquals(2, saved("Single Back", 0, "wr").y);
        // After Save As the editor works on Wing, so the next drag changes only Wing. Loading
        // Single Back must then show the wr where the earlier save put him.
        context(4); // Save As
        saveAs("Wing");
        assertEquals("Team Playbook - Edit Offensive Formation:  [Wing]", title());
        drag(175, 405, 300, 450);
        context(2); // Load
        button(BUTTON_NEGATIVE); // "Offense"
        pick("Single Back");
        assertEquals("Team Playbook - Edit Offensive Formation:  [Single Back]", title());
        // Index 6 of Single Back's positions is the wr.
        assertEquals(-15, world().getFormation(UserImages.Team.Offense).Positions.get(6).Location.x);

        // Switching moves editing to the defense, whose formation is stored under team 1.
        context(1); // Switch team
        drag(130, 240, 130, 210); // rcb, two yards deeper
        context(3);
        button(BUTTON_POSITIVE);
        // Two yards deeper is stored as y -11 for the rcb.
        assertEquals(-11, saved("Standard 4/3", 1, "rcb").y);
        // every player shows his own picture, and when selected his "_s" one
        for (Body b : world().getBodies()) {
            UserImages ui = (UserImages) b.getUserData();
            assertEquals(ui.getId(), picture(ui.getImage(false)));
            assertEquals(ui.getId() + "_s", picture(ui.getImage(true)));
        }
    }

    @Test
    public void aFormationNamedAsOneOfTheOtherTeamIsSavedAndDeletedOnItsOwn() {
        context(1); // Switch team
        context(4); // Save As
        saveAs("Single Back");
        // Save As on the defense copies all eleven defensive positions under the new name.
        assertEquals(11, activity.db.getFormation("Single Back", 1).Positions.size());
        drag(130, 240, 130, 210); // rcb
        context(3); // Save
        button(BUTTON_POSITIVE);
        context(5); // Delete
        button(BUTTON_POSITIVE);
        assertNull(activity.db.getFormation("Single Back", 1));
        assertNotNull(saved("Single Back", 0, "wr")); // the offense's, as it was
    }

    @Test
    public void deleteKeepsEachTeamsLastFormation_saveAsSavesNothingUnnamedOrPastTheFreeLimit() {
        context(5); // Delete
        button(BUTTON_POSITIVE);
        assertEquals("Unable to Delete the Last Formation", toast());
        context(4);
        saveAs("");
        assertEquals("Save Cancelled", toast());
        // An empty name adds nothing, so the two seeded formations are all there is.
        assertEquals(2, activity.db.getFormationCount());
        context(4);
        saveAs("Wing");
        context(5);
        button(BUTTON_POSITIVE);
        assertEquals("Formation Wing Deleted !", toast());
        assertEquals(2, activity.db.getFormationCount());
        // Deleting the formation being edited returns the editor to the offense's remaining one.
        assertEquals("Team Playbook - Edit Offensive Formation:  [Single Back]", title());
        for (int i = 3; i <= 6; i++) {
            context(4);
            saveAs("Formation " + i);
        }
        context(4);
        assertEquals(6, activity.db.getFormationCount());
        assertEquals("This Feature Requires the Pro Version", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
