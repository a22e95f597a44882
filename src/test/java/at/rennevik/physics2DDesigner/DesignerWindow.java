/*
 * Base class for the designer's UI tests. Before each test it builds Designer on the Swing event
 * thread, shows its frame and waits for the canvas's first paint; after each test it disposes of
 * the frame. Its helpers run code on the event thread and rethrow what that code throws, turn
 * model pixel coordinates into canvas mouse events through the panel's transform, find buttons by
 * text or tool tip, wait for a dialog, and place bodies with a palette tool.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import at.rennevik.collision.util.Point2;

/**
 * The designer's window as Designer builds it, opened before each test of a subclass and closed
 * after it, with what the tests drive it by: its buttons, and mouse events on its zoom panels at
 * model points.
 */
abstract class DesignerWindow {

    Designer designer;
    DesignCanvas canvas;

    @Before
    public void open() throws Exception {
        // Built and shown on the event thread, where Swing components are meant to be created and
        // used.
        designer = onEdt(() -> {
            Designer d = new Designer();
            d.frame.setVisible(true);
            return d;
        });
        canvas = designer.canvas;
        // Tests begin only after the canvas has drawn once, so they start against a laid-out,
        // painted canvas.
        painted(canvas);
    }

    @After
    public void close() throws Exception {
        run(designer.frame::dispose);
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        // invokeAndWait takes a Runnable, so the result and any exception are carried out through
        // these references, and the exception is rethrown on the calling thread.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                // Only Exceptions are caught here; an Error such as AssertionError reaches
                // invokeAndWait, which reports it wrapped in an InvocationTargetException.
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void run(Runnable task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    /*
     * Waits until a zoom panel has painted its first picture.
     */
    static void painted(ZoomPanel panel) throws Exception {
        // Checks every 20 ms with no time limit, reading backBuffer on the event thread each time.
        while (onEdt(() -> panel.backBuffer == null)) {
            Thread.sleep(20);
        }
    }

    static Point2D at(ZoomPanel panel, int x, int y) {
        // Maps a model point to screen coordinates through the panel's transform as it is at this
        // call.
        return panel.transform.transform(new Point2D.Double(x, y), null);
    }

    /*
     * Sends to a zoom panel a move to the first model point and a press there, drags to the
     * points after it and a release at the last, or, with one point, a release and a click; all
     * placed by the view as it is before the first. The move carries only the keys of the
     * modifiers.
     */
    static void mouse(ZoomPanel panel, int modifiers, int... xy) throws Exception {
        run(() -> {
            // Coordinates come as x, y pairs; a trailing odd value is ignored.
            int n = xy.length / 2;
            Point2D[] points = new Point2D[n];
            for (int i = 0; i < n; i++) {
                points[i] = at(panel, xy[2 * i], xy[2 * i + 1]);
            }
            // The left-button mask is added to the press, drag and release events so handlers see
            // the button held, but not to the move.
            int down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
            send(panel, MouseEvent.MOUSE_MOVED, modifiers, points[0]);
            send(panel, MouseEvent.MOUSE_PRESSED, down, points[0]);
            for (int i = 1; i < n; i++) {
                send(panel, MouseEvent.MOUSE_DRAGGED, down, points[i]);
            }
            // The release goes at the last point; with a single point a click follows at that
            // point, as it would after a real press and release.
            send(panel, MouseEvent.MOUSE_RELEASED, down, points[n - 1]);
            if (n == 1) {
                send(panel, MouseEvent.MOUSE_CLICKED, down, points[0]);
            }
        });
    }

    static void send(ZoomPanel panel, int id, int modifiers, Point2D p) {
        Component c = panel.canvas;
        // Points are truncated to whole screen pixels, and every event carries button 1 and a
        // click count of 1.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers,
                (int) p.getX(), (int) p.getY(), 1, false, MouseEvent.BUTTON1));
    }

    void click(int x, int y) throws Exception {
        mouse(canvas, 0, x, y);
    }

    /*
     * The components of a type in a container, in the order they were added.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Searches depth first; the children of a matching component are not searched.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    static <T> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        // Null when the container holds no component of the type.
        return found.isEmpty() ? null : found.get(0);
    }

    /*
     * Finds a button by its text or tool tip.
     */
    static AbstractButton button(Container c, String name) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (name.equals(b.getText()) || name.equals(b.getToolTipText())) {
                return b;
            }
        }
        // Fails the test with the missing button's name rather than returning null.
        throw new AssertionError(name);
    }

    static void press(Container c, String name) throws Exception {
        run(button(c, name)::doClick);
    }

    void press(String name) throws Exception {
        press(designer.frame.getContentPane(), name);
    }

    static JDialog dialog() throws Exception {
        // Checks every open window each 20 ms with no timeout, returning the first JDialog that is
        // showing.
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(20);
        }
    }

    DesignWorld world() {
        return canvas.getModel();
    }

    Context2 place(String shape, int x, int y) throws Exception {
        press(shape);
        click(x, y);
        // The body just placed is the last one in the model, at index count - 1.
        return world().getBody(world().getBodyInfoCount() - 1);
    }

    Context2 place(int x, int y) throws Exception {
        return place("Box", x, y);
    }

    static void assertAt(Point2 p, int x, int y) {
        // Model coordinates are fixed point with 12 fraction bits, so each pixel value is shifted
        // left by 12 before comparing.
        assertEquals(x << 12, p.x);
        assertEquals(y << 12, p.y);
    }
}
