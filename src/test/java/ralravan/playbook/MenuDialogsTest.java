/*
 * Opens each options-menu dialog on a launched activity and works it as a user would: buttons by
 * performClick, seek bars by touch events, list rows through their views. It then checks the
 * database, the activity's config and the intents that were started. Each action is followed by
 * idle, so dialog listeners and the screen change that closing a dialog brings have run before the
 * check. editorShown is the common last check that the play editor is back. idle is also called
 * from PlayEditorTest.
 */
package ralravan.playbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ralravan.playbook.data.HelpItem;
import ralravan.playbook.data.Player;
import ralravan.playbook.data.Settings;

/** The options menu's dialogs, from the launched activity, with the database read back after each change. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowSurface.class)
public class MenuDialogsTest {

    /**
     * JUnit makes a new instance for every test, so each test launches its own activity.
     */
    final mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();

    Dialog menu(int id) {
        LaunchTest.menu(activity, id);
        // The dialog that the menu entry opened is the latest one Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog alert, int button) {
        ((AlertDialog) alert).getButton(button).performClick();
        idle();
    }

    /** A tap on the bar at the value's place, as a finger sets it. */
    static void tap(SeekBar bar, int value) {
        // The value maps onto the track between the paddings. For example, width 200, paddings of
        // 10, max 10 and value 8 give 10 + 180 × 8 / 10 = 154. Dividing by a float keeps the
        // fraction.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        // Down and up fall on the same point 100 ms apart, so the gesture is a tap at that place,
        // not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    Player player(String code) {
        for (Player p : activity.db.getAllPlayers()) {
            if (p.getPositionCode().equals(code)) {
                return p;
            }
        }
        throw new AssertionError(code);
    }

    /** The play editor is on screen (the menu's dialogs put it back when they close). */
    boolean editorShown() {
        // Checking fieldLayout as well makes sure the fragment's view is in the window, not just
        // that the fragment is registered.
        return LaunchTest.shown(activity) instanceof PlayEditorFragment && activity.findViewById(R.id.fieldLayout) != null;
    }

    @After
    public void closeDatabase() {
        activity.db.close();
    }

    @Test
    public void playersOfTheChosenTeamAreEditedAndSaved_anEmptyOrNonNumericWeightIsIgnored() {
        // The positive button here is Defense, so the list holds the eleven defensive players.
        click(menu(R.id.menu_players), DialogInterface.BUTTON_POSITIVE); // "Defense"
        Dialog players = ShadowDialog.getLatestDialog();
        ListView list = players.findViewById(R.id.loadlist);
        assertEquals(11, list.getAdapter().getCount());
        // getChildAt only returns rows the list has laid out, which the launched window has
        // already done.
        View row = list.getChildAt(0); // the right defensive tackle
        EditText weight = row.findViewById(R.id.weight);
        weight.setText("320");
        ((RatingBar) row.findViewById(R.id.propertyRating1)).setRating(4);
        ((RatingBar) row.findViewById(R.id.propertyRating2)).setRating(1);
        ((RatingBar) row.findViewById(R.id.propertyRating3)).setRating(5);
        // No save button is pressed: each change reaches the database as it is made. The weight
        // read back stays 320 because the empty and non-numeric texts entered later leave it
        // unchanged.
        weight.setText("");
        weight.setText("heavy");
        Player rdt = player("rdt");
        assertEquals(320, rdt.weight);
        assertEquals(4, rdt.speed);
        assertEquals(1, rdt.quickness);
        assertEquals(5, rdt.strength);
        // Team 1 is the defense.
        assertEquals(1, rdt.team);
        players.dismiss();
        idle();
        assertTrue(editorShown());
    }

    @Test
    public void settingsAreSavedAndThePlayerCountStaysLocked() {
        Dialog settings = menu(R.id.menu_settings);
        // Tapping at 8 and at 3 is read back as playerSize 8 and simulationSpeed 3.
        tap(settings.findViewById(R.id.seekBar1), 8);
        tap(settings.findViewById(R.id.seekBar2), 3);
        // These clicks turn simRoutes and editorActiveRoutes from their seeded true to false.
        settings.findViewById(R.id.checkBox1).performClick();
        settings.findViewById(R.id.checkBox2).performClick();
        assertTrue(((RadioButton) settings.findViewById(R.id.players11)).isChecked());
        // With upgrade 0 only eleven players can be chosen; the other counts are disabled.
        for (int id : new int[] {R.id.players8, R.id.players7, R.id.players5, R.id.players4}) {
            assertFalse(settings.findViewById(id).isEnabled());
        }
        // The settings are read back only after the dismissal has run.
        settings.dismiss();
        idle();
        Settings saved = activity.db.getSettings();
        assertEquals(8, saved.playerSize);
        assertEquals(3, saved.simulationSpeed);
        assertFalse(saved.simRoutes);
        assertFalse(saved.editorActiveRoutes);
        assertEquals(Settings.NUMPLAYERS.STANDARD_11, saved.players);
        assertEquals(0, saved.upgrade);
        // The activity's config gets the new size as well, so the running editor uses it without
        // reading the database again.
        assertEquals(8, activity.config.playerSize);
        assertTrue(editorShown());
    }

    @Test
    public void helpListsSixteenAnswersAndItsButtonsSendTheirIntents() {
        Dialog help = menu(R.id.menu_help);
        ListView list = help.findViewById(R.id.loadlist);
        assertEquals(16, list.getAdapter().getCount());
        // Entry 11 of the sixteen is the upgrade question.
        assertEquals("How can I upgrade to the Pro Version?", ((HelpItem) list.getAdapter().getItem(11)).getQuestion());
        help.findViewById(R.id.btnRateIt).performClick();
        // getNextStartedActivity removes and returns the oldest intent that was started, so each
        // button's intent is checked right after its click.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("=example.playbook"));
        help.findViewById(R.id.btnEmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@playbook.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        help.dismiss();
        idle();
        assertTrue(editorShown());
    }

    @Test
    public void upgradeOpensTheStorePageAndLeavesTheFreeEdition() {
        // Yes only opens the store page. The edition stays free in both config and database until
        // something else sets upgrade.
        click(menu(R.id.menu_upgrade), DialogInterface.BUTTON_POSITIVE); // "Yes"
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("=example.playbook.pro"));
        assertEquals(0, activity.config.upgrade);
        assertEquals(0, activity.db.getSettings().upgrade);
        assertTrue(editorShown());
    }

    @Test
    public void backingOutOfUpgradeOrImportExportLeavesTheEditorShown() {
        // Backing out cancels each dialog, and the editor must still be on screen afterwards.
        menu(R.id.menu_upgrade).onBackPressed();
        idle();
        assertTrue(editorShown());
        menu(R.id.menu_importexport).onBackPressed();
        idle();
        assertTrue(editorShown());
    }

    @Test
    public void importExportAsksTheFreeEditionToUpgrade() {
        Dialog prompt = menu(R.id.menu_importexport);
        assertEquals("This Feature Requires the Pro Version", shadowOf((AlertDialog) prompt).getTitle().toString());
        // Not Yet starts no activity and creates no export folder.
        click(prompt, DialogInterface.BUTTON_NEGATIVE); // "Not Yet"
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "playbook").exists());
        assertTrue(editorShown());
    }
}
