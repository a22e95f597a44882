/*
 * Drives the designer window that DesignerWindow opens, through its buttons, its tool menu and
 * mouse events sent to the canvas, then checks the model, the cursors and the view transform.
 * Mouse positions are given in model pixels and converted through the canvas's transform as it
 * stands before each gesture, so a gesture made after a zoom is still placed on the intended model
 * points. The tests cover picking tools, placing bodies, selecting and transforming bodies through
 * their handles, undo and redo of world copies, and zooming, panning and hiding the rulers.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The designer's window as Designer builds it, driven through its controls and with mouse events
 * on the world canvas. Coordinates are model pixels; the window starts at zoom 1.
 */
public class DesignerTest extends DesignerWindow {

    /**
     * Sends three points, start, midpoint and end, so the canvas sees one drag event in between;
     * integer division rounds the midpoint.
     */
    private void drag(int modifiers, int x0, int y0, int x1, int y1) throws Exception {
        mouse(canvas, modifiers, x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1);
    }

    private void drag(int x0, int y0, int x1, int y1) throws Exception {
        drag(0, x0, y0, x1, y1);
    }

    private Object cursorAt(int x, int y) throws Exception {
        // A move with no button pressed lets the canvas set the hover cursor for that point; the
        // cursor is then read on the event thread.
        run(() -> send(canvas, MouseEvent.MOUSE_MOVED, 0, at(canvas, x, y)));
        return onEdt(() -> canvas.canvas.getCursor());
    }

    /** The window shows the canvas with its rulers, the tree and the tools. */
    @Test
    public void windowShowsCanvasRulersTreeAndTools() throws Exception {
        assertTrue(onEdt(() -> canvas.canvas.isShowing() && designer.tree.isShowing()
                && designer.toolButton.isShowing()));
        long rulers = onEdt(() -> Arrays.stream(canvas.getComponents())
                .filter(c -> c instanceof RulerPanel && c.isShowing()).count());
        assertEquals(2, rulers);
        assertEquals(12, designer.toolMenu.getComponentCount());
    }

    /** Closing asks first, and No keeps the window. */
    @Test
    public void closingAsksAndNoKeepsTheWindow() throws Exception {
        // Posted without waiting, so this thread is free to find the dialog and press No while the
        // close is still being handled.
        SwingUtilities.invokeLater(() -> designer.frame.dispatchEvent(
                new WindowEvent(designer.frame, WindowEvent.WINDOW_CLOSING)));
        JDialog dialog = dialog();
        press(dialog, "No");
        assertFalse(onEdt(dialog::isShowing));
        assertTrue(onEdt(designer.frame::isShowing));
    }

    /** A tool picked from the drop-down or a button is the canvas's tool. */
    @Test
    public void toolFromDropDownOrButtonIsSetOnTheCanvas() throws Exception {
        press("Box");
        // Point (-200, -200) is empty canvas, so the cursor there depends on the tool alone.
        assertSame(Designer.createCursor, cursorAt(-200, -200));
        assertEquals(4, designer.toolButton.getIndex());
        onEdt(() -> {
            for (Component item : designer.toolMenu.getComponents()) {
                // The item is matched by its text and clicked on the event thread, just as a click
                // from the open menu would act.
                if ("Select".equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
            return null;
        });
        assertSame(Designer.selectCursor, cursorAt(-200, -200));
        assertEquals(1, designer.toolButton.getIndex());
    }

    /** A body of the palette shape is placed at the snapped click point. */
    @Test
    public void bodyIsPlacedSnappedWhereClicked() throws Exception {
        press("Circle");
        // With Circle picked, (33, -17) snaps to (30, -20), each coordinate going to the nearest
        // multiple of 10.
        click(33, -17);
        assertEquals(1, canvas.getModel().getBodyInfoCount());
        Context2 body = canvas.getModel().getBody(0);
        assertAt(body.getPosition(), 30, -20);
        // The circle's shape is stored as a single point.
        assertEquals(1, body.getShape().getPoints().length);
    }

    /**
     * Click and Ctrl-rectangle select, hover shows what a drag does, and dragging moves,
     * rotates, resizes and scales, snapped to the grid.
     */
    @Test
    public void selectionMovesRotatesResizesAndScales() throws Exception {
        // Both bodies are Boxes, 40 px square about their centre, so a's vertex 0 is the corner at
        // (-20, -20) and its bounding circle has a radius of about 28.
        Context2 a = place(0, 0);
        Context2 b = place(100, 0);
        press("Select");
        click(0, 0);
        assertSame(a, canvas.getSelectedObject());
        // Hovering over b, which is not selected, already shows the move cursor.
        assertSame(Designer.moveCursor, cursorAt(100, 0));

        // The drag by (33, 18) moves a from the origin to (30, 20) once snapped.
        drag(0, 0, 33, 18);
        assertAt(a.getPosition(), 30, 20);
        // the rotate handle is 16 pixels above the bounding circle (radius 28); a quarter turn
        // takes the corner at (-20, -20) to (20, -20)
        drag(30, 20 - 44, 30 + 44, 20);
        assertAt(a.getVertices()[0], 50, 0);

        click(100, 0);
        // b is at (100, 0), so (120, 20) is its corner at local (20, 20); moving that corner by
        // (10, 20) resizes the box so vertex 2 is at (30, 40).
        drag(120, 20, 130, 40);
        assertAt(b.getShape().getPoints()[2], 30, 40);
        // the scale handle lies on the diagonal, 16 pixels beyond the bounding circle (radius 50)
        drag(146, 46, 200, 100);
        assertAt(b.getShape().getPoints()[2], 60, 80);

        // a rectangle around both positions selects both, and they move together
        drag(InputEvent.CTRL_DOWN_MASK, -60, -120, 110, 30);
        // Dragging b by (10, 10) moves a by the same amount, from (30, 20) to (40, 30).
        drag(100, 0, 110, 10);
        assertAt(a.getPosition(), 40, 30);
        assertAt(b.getPosition(), 110, 10);
    }

    /** Undo and redo restore copies of the world, which later edits leave as they were. */
    @Test
    public void undoAndRedoStepThroughCopiesOfTheWorld() throws Exception {
        place(0, 0);
        DesignWorld placed = canvas.getModel();
        // The placement and the two moves are three steps in the undo history, so the three undos
        // at the end go back past the placement to an empty world.
        drag(0, 0, 50, 0);
        press("Undo");
        // Undo installs a different DesignWorld object rather than reverting the current one in
        // place.
        assertNotSame(placed, canvas.getModel());
        assertAt(canvas.getModel().getBody(0).getPosition(), 0, 0);
        press("Redo");
        assertAt(canvas.getModel().getBody(0).getPosition(), 50, 0);
        drag(50, 0, 100, 0);
        press("Undo");
        assertAt(canvas.getModel().getBody(0).getPosition(), 50, 0);
        press("Undo");
        press("Undo");
        assertEquals(0, canvas.getModel().getBodyInfoCount());
    }

    /** The wheel zooms, a drag pans, the rulers follow and the check box hides them. */
    @Test
    public void wheelZoomsDragPansRulersFollowAndHide() throws Exception {
        RulerPanel ruler = onEdt(() -> (RulerPanel) Arrays.stream(canvas.getComponents())
                .filter(c -> c instanceof RulerPanel).findFirst().get());
        BufferedImage before = onEdt(() -> image(ruler));
        onEdt(() -> {
            Component c = canvas.canvas;
            // One wheel unit, with a rotation of -1, at screen (100, 100) zooms in by a factor of
            // 1.1.
            c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL,
                    System.currentTimeMillis(), 0, 100, 100, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
            return null;
        });
        assertEquals(1.1, canvas.transform.getScaleX(), 1e-9);
        double x = canvas.transform.getTranslateX();
        drag(-200, -200, -100, -200);
        // The pan covers 100 model px, converted through the zoomed transform into 110 screen px,
        // so the translation grows by 110.
        assertEquals(x + 110, canvas.transform.getTranslateX(), 1);
        // The ruler repaints with the new offset, so its pixels differ from those painted before
        // the zoom and pan.
        assertFalse(Arrays.equals(pixels(before), pixels(onEdt(() -> image(ruler)))));

        press("Zoom in");
        // Zoom in multiplies the current scale by 1.25, and 1:1 sets it back to 1.
        assertEquals(1.1 * 1.25, canvas.transform.getScaleX(), 1e-9);
        press("1:1");
        assertEquals(1, canvas.transform.getScaleX(), 1e-9);
        press("Rulers");
        assertFalse(onEdt(ruler::isVisible));
    }

    /**
     * Paints the ruler into an off-screen image of its own size, so two pictures of it can be
     * compared pixel by pixel.
     */
    private static BufferedImage image(RulerPanel ruler) {
        BufferedImage image = new BufferedImage(ruler.getWidth(), ruler.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        ruler.paint(image.getGraphics());
        return image;
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0,
                image.getWidth());
    }
}
