/*
 * A Robolectric base for the app's UI tests. Each test instance builds and sets up mainActivity,
 * runs queued AsyncTasks at once on the calling thread, and closes the activity's database
 * afterwards. The helpers turn field pixels into touches on the current field view, read toasts
 * and the title, find the GraphicsWorld of whichever editor or simulation view is showing, and
 * drive the context menu and list and save dialogs. After each action they advance the main looper
 * through MenuDialogsTest.idle.
 */
package ralravan.playbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ralravan.playbook.graphics.GraphicsWorld;

/** The launched activity, and a user's hands on it: touches on the field, context items, dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowSurface.class)
public abstract class AppJobs {

    /**
     * Field initialisers run for every test instance, so each test gets a freshly set-up activity.
     */
    ActivityController<mainActivity> controller = Robolectric.buildActivity(mainActivity.class).setup();
    mainActivity activity = controller.get();

    @Before
    public void runTasksInOrder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // LoadPlaysOrFormations, in turn with the looper
    }

    @After
    public void closeDatabase() {
        // Closes the database that this instance's activity opened.
        activity.db.close();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String title() {
        return activity.getTitle().toString();
    }

    View field() {
        // The field is the first child of fieldLayout; its type depends on what the activity is
        // showing.
        return ((ViewGroup) activity.findViewById(R.id.fieldLayout)).getChildAt(0);
    }

    GraphicsWorld world() {
        View v = field();
        // Any view other than these three types causes a ClassCastException.
        return v instanceof PlayEditorView ? ((PlayEditorView) v).world
                : v instanceof FormationEditorView ? ((FormationEditorView) v).world : ((SimulationView) v).world;
    }

    /** A finger at field pixels x, y (the view shows the field scrolled by scrollPos). */
    void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Adds scrollPos to y to turn field pixels into view pixels. Down time and event time are
        // the same.
        field().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y + activity.scrollPos, 0));
    }

    /** Presses at the first point, moves through the others and lifts at the last. */
    void drag(int... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The up event uses the last pair, so a single pair presses and lifts at the same point.
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A long press right after a route, then the sub-route drawn from there. */
    void longPressAndDrag(int... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Waiting 1000 ms lets the long press fire while the finger is still down, which the toast
        // confirms.
        idle(1000);
        assertEquals("Getting the Ball !", toast());
        // drag sends a second down event at the first point and then draws the sub-route.
        drag(xy);
    }

    /** Picks an item of the context menu that a long press on the field builds. */
    void context(int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu is filled straight from the field view. The chosen item goes to the shown
        // fragment or activity that LaunchTest.shown returns.
        field().createContextMenu(menu);
        LaunchTest.shown(activity).onContextItemSelected(menu.findItem(id));
        MenuDialogsTest.idle();
    }

    static void button(int which) {
        MenuDialogsTest.click(ShadowDialog.getLatestDialog(), which);
    }

    /** Taps the named entry of the list dialog on screen. */
    static void pick(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.loadlist);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares each list item with equals against the name and clicks the first match. If
            // none matches, the AssertionError names the entry.
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                MenuDialogsTest.idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    static void saveAs(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.saveasname)).setText(name);
        // The name is typed into the field first, then OK is pressed.
        d.findViewById(R.id.dialogButtonOK).performClick();
        MenuDialogsTest.idle();
    }
}
