/*
 * Covers export and import, which the menu only carries out when activity.config.upgrade is 1, so
 * each test sets that field directly. Export writes one file per formation and play into a
 * playbook folder on external storage. Each name becomes the file's base, followed by _o or _d for
 * the team and .frm or .ply for the kind, with the slash in "Standard 4/3" turned into an
 * underscore. importFrom answers the chain of dialogs that import opens, and pick chooses an entry
 * by the name shown in the list.
 */
package ralravan.playbook;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Set;

import org.junit.Test;

import ralravan.playbook.data.Play;

/** Import/Export on the paid path, which only this test's own call opens. */
public class ImportExportTest extends AppJobs {

    /** Import, then Plays or Formations (the positive button), then Offense or Defense (the positive). */
    void importFrom(int playsOrFormations, int offenseOrDefense, String entry) {
        LaunchTest.menu(activity, R.id.menu_importexport);
        button(BUTTON_NEGATIVE); // "Import"
        button(playsOrFormations);
        button(offenseOrDefense);
        // The list offers "All", or one entry per file named without its suffix and extension, as
        // "Nickel" stands for Nickel_D.FRM.
        pick(entry);
    }

    @Test
    public void anExportThatCannotMakeItsFolderSaysSo() throws Exception {
        activity.config.upgrade = 1; // the paid edition
        // A plain file with the folder's name makes creating the folder fail, and export has to
        // report that in a toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "playbook").createNewFile()); // a file in its place
        LaunchTest.menu(activity, R.id.menu_importexport);
        button(BUTTON_POSITIVE); // "Export"
        assertEquals("Unable to write all Plays and Formations to the PlayBook folder on your SD Card.", toast());
    }

    @Test
    public void exportWritesEveryFormationAndPlay_importReadsThemBackWithTheirFormations() {
        activity.config.upgrade = 1; // the paid edition
        // A three-point route for the wr, saved as play Go, gives export a play to write next to
        // the two seeded formations.
        drag(130, 375, 130, 345, 130, 315); // wr
        context(6);
        saveAs("Go");
        LaunchTest.menu(activity, R.id.menu_importexport);
        button(BUTTON_POSITIVE); // "Export"
        File dir = new File(Environment.getExternalStorageDirectory(), "playbook");
        assertEquals(Set.of("Single Back_o.frm", "Standard 4_3_d.frm", "Go_o.ply"), Set.of(dir.list()));

        // With the play deleted first, the Go that comes back can only have come from the exported
        // file.
        activity.db.deletePlay("Go", 0);
        // The upper-case suffix and extension check that import matches them in any case and names
        // the formation by what comes before the suffix.
        assertTrue(new File(dir, "Standard 4_3_d.frm").renameTo(new File(dir, "Nickel_D.FRM"))); // named by hand
        // Negative twice means Plays, then Offense.
        importFrom(BUTTON_NEGATIVE, BUTTON_NEGATIVE, "All");
        Play go = activity.db.getPlay("Go", 0);
        // The route keeps its three drawn points, and the play brings back its full eleven-player
        // formation.
        assertEquals(3, go.playerRoutes.get(0).Routes.get(0).route.size());
        assertEquals(11, go.formation.Positions.size());
        // Positive twice means Formations, then Defense, so Nickel is stored under team 1.
        importFrom(BUTTON_POSITIVE, BUTTON_POSITIVE, "Nickel");
        assertEquals(11, activity.db.getFormation("Nickel", 1).Positions.size());
        // After the import the play editor is the screen again.
        assertTrue(LaunchTest.shown(activity) instanceof PlayEditorFragment);
    }
}
