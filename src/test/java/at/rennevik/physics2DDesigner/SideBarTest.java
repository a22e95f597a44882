/*
 * Tests the designer's side bar. panel finds a CollapsiblePanel by its title, and open clicks that
 * title as a user would. The tests then drive the panel's spinners, check boxes, combo boxes,
 * toggles and buttons, and check the world behind the canvas and its undo steps. Canvas work goes
 * through the shared place, click and press, and drags in the vertex editor go through mouse with
 * a modifier mask and x, y pairs. Every number is in model pixels, unless it is compared in fixed
 * point.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.Test;

import at.rennevik.collision.util.Point2;

/**
 * The side bar as Designer joins it, driven through its panels' controls and with mouse events on
 * the world canvas and the vertex editor. Coordinates are model pixels at zoom 1.
 */
public class SideBarTest extends DesignerWindow {

    private CollapsiblePanel panel(String title) {
        // Every component in itemContainer is cast to CollapsiblePanel. A missing title ends in an
        // AssertionError naming the title, which fails the test.
        for (Component c : designer.sideBar.itemContainer.getComponents()) {
            if (title.equals(((CollapsiblePanel) c).titleLabel.getText())) {
                return (CollapsiblePanel) c;
            }
        }
        throw new AssertionError(title);
    }

    /*
     * Clicks a panel's title, as a user selects it.
     */
    private CollapsiblePanel open(String title) throws Exception {
        CollapsiblePanel p = panel(title);
        // Only a MOUSE_CLICKED event is sent, at (5, 5) on the title label, with no modifiers.
        run(() -> p.titleLabel.dispatchEvent(new MouseEvent(p.titleLabel,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
                MouseEvent.BUTTON1)));
        return p;
    }

    /** Clicking a panel's title expands it and collapses the one open before. */
    @Test
    public void titleClickExpandsThePanelAndCollapsesTheRest() throws Exception {
        // Grid starts out open; after Run is opened, Grid's content is hidden.
        assertTrue(onEdt(() -> panel("Grid").contentPanel.isShowing()));
        CollapsiblePanel run = open("Run");
        assertTrue(onEdt(() -> run.contentPanel.isShowing()));
        assertFalse(onEdt(() -> panel("Grid").contentPanel.isVisible()));
    }

    /** The snap step and snapping apply at once, and reset restores a 10-pixel snap. */
    @Test
    public void gridSettingsApplyAtOnceAndResetRestoresThem() throws Exception {
        CollapsiblePanel grid = panel("Grid");
        JSpinner step = all(grid, JSpinner.class).get(0);
        // Only the spinner's text is set, with no commit, yet the next placement already snaps to
        // 25: x 33 goes to 25, and y -17 goes to -25 because -25 is nearer than 0.
        run(() -> ((JSpinner.DefaultEditor) step.getEditor()).getTextField().setText("25"));
        assertAt(place("Box", 33, -17).getPosition(), 25, -25);
        run(() -> all(grid, JCheckBox.class).get(0).setSelected(false));
        // With snapping off, the box stays exactly where it was clicked.
        assertAt(place("Box", 133, -17).getPosition(), 133, -17);
        press(grid, "Reset grid");
        // The reset gives back a 10-pixel step with snapping on: 233 goes to 230 and -17 goes to
        // -20.
        assertAt(place("Box", 233, -17).getPosition(), 230, -20);
    }

    /** The run steps a copy of the world on the canvas; reset shows the design unchanged. */
    @Test
    public void commandPanelRunsACopyAndResetShowsTheDesign() throws Exception {
        Context2 box = place("Box", 0, 0);
        DesignWorld design = world();
        CollapsiblePanel run = open("Run");
        press(run, "Step");
        press(run, "Step");
        // Stepping has replaced the world on the canvas with a copy, and the box has moved down,
        // to y > 0.
        assertNotSame(design, world());
        int y = world().getBody(0).getPosition().y;
        assertTrue(y > 0);
        press(run, "Run");
        // Polls every 20 ms until Run has moved the body past where the two steps left it.
        while (onEdt(() -> world().getBody(0).getPosition().y) <= y) {
            Thread.sleep(20);
        }
        press(run, "Run");
        press(run, "Reset run");
        assertSame(design, world());
        assertAt(box.getPosition(), 0, 0);
        // After the reset, a click adds to the design itself, so it holds 2 bodies.
        click(100, 0);
        assertEquals(2, design.getBodyInfoCount());
    }

    /** The damping parameters: a spinner sets the world's damping, one undo step. */
    @Test
    public void dampingSpinnerSetsTheWorldsDamping() throws Exception {
        JSpinner velocity = all(open("Damping"), JSpinner.class).get(0);
        run(() -> velocity.setValue(0.5));
        // 0.5 in fixed point is 2048.
        assertEquals(2048, world().getLinearDamping());
        press("Undo");
        assertEquals(0, world().getLinearDamping());
        press("Redo");
        assertEquals(2048, world().getLinearDamping());
    }

    /** The event panel sets the world's event: its body, must occur and range. */
    @Test
    public void eventPanelSetsTheWorldsEvent() throws Exception {
        place("Box", 0, 0);
        place("Circle", 100, 0);
        CollapsiblePanel event = open("Event");
        // Index 1 is the second body, the circle.
        run(() -> all(event, JComboBox.class).get(0).setSelectedIndex(1));
        run(() -> all(event, JCheckBox.class).get(0).setSelected(true));
        run(() -> all(event, JSpinner.class).get(0).setValue(40));
        assertEquals(1, world().getEvents().size());
        DesignEvent e = (DesignEvent) world().getEvents().get(0);
        assertSame(world().getBody(1), e.body);
        assertTrue(e.mustOccur);
        assertEquals(40, e.min);
        assertEquals(20, e.range);
        // three edits, three undo steps
        press("Undo");
        // Undoing the spinner sets min back to 0. The other two undos take back the check box and
        // the body choice, which created the event, so it is gone.
        assertEquals(0, ((DesignEvent) world().getEvents().get(0)).min);
        press("Undo");
        press("Undo");
        assertEquals(0, world().getEvents().size());
    }

    /** The composite panel's toggles make two bodies' shapes the parts of a composite. */
    @Test
    public void compositeIsBuiltFromTwoBodiesShapes() throws Exception {
        Context2 box = place("Box", 0, 0);
        Context2 circle = place("Circle", 100, 0);
        CollapsiblePanel composite = open("Composite");
        press(composite, box.toString());
        press(composite, circle.toString());
        // The composite is looked for among the shape items rather than taken by index.
        DesignComposite c = onEdt(() -> (DesignComposite) world().getShapes().getItems().stream()
                .filter(item -> item instanceof DesignComposite).findFirst().get());
        assertEquals(2, c.getPartCount());
        assertSame(box.getShape(), c.getPart(0));
        // The parts keep the order in which the toggles were pressed.
        assertSame(circle.getShape(), c.getPart(1));
        press("Undo");
        // Undo takes back the second toggle only, leaving one part.
        assertEquals(1, ((DesignComposite) world().getShapes().getItems().get(0)).getPartCount());
    }

    /**
     * In the vertex editor a vertex is dragged, Ctrl-dragged into a copy, deleted, and a
     * segment is split; the selected body's shape changes in the world.
     */
    @Test
    public void vertexEditorMovesCopiesDeletesAndSplits() throws Exception {
        Context2 box = place("Box", 100, 0);
        press("Select");
        click(100, 0);
        VertexPanel vertices = (VertexPanel) open("Vertices");
        EditorCanvas editor = vertices.editor;
        painted(editor);
        // Drags corner 2 from (20, 20) through (25, 25) to (30, 30) in shape coordinates. With the
        // body at x = 100, its world vertex is at (130, 30).
        mouse(editor, 0, 20, 20, 25, 25, 30, 30);
        assertAt(box.getShape().getPoints()[2], 30, 30);
        assertAt(box.getVertices()[2], 130, 30);

        // Ctrl-dragging corner 1 from (20, -20) leaves it in place and inserts a copy after it, at
        // index 2, ending at (30, -10), so there are 5 points.
        mouse(editor, InputEvent.CTRL_DOWN_MASK, 20, -20, 25, -15, 30, -10);
        Point2[] points = box.getShape().getPoints();
        assertEquals(5, points.length);
        assertAt(points[1], 20, -20);
        assertAt(points[2], 30, -10);

        press(vertices, "Delete");
        // In Delete mode, a click on (-20, 20) removes that corner, leaving 4 points: (-20,-20),
        // (20,-20), (30,-10) and (30,30).
        mouse(editor, 0, -20, 20);
        press(vertices, "Split");
        // Split then drags from (0, -20), the middle of the first segment, to (0, -30). The new
        // point goes in at index 1, and with the body at x = 100 its world vertex is (100, -30).
        mouse(editor, 0, 0, -20, 0, -30);
        points = box.getShape().getPoints();
        assertEquals(5, points.length);
        assertAt(points[1], 0, -30);
        assertAt(box.getVertices()[1], 100, -30);
        // the split with its drag is one undo step, the delete another
        press("Undo");
        assertEquals(4, world().getBody(0).getShape().getPoints().length);
        press("Undo");
        assertEquals(5, world().getBody(0).getShape().getPoints().length);
    }

    /** Once the body is let go, a drag in the vertex editor moves none of its vertices. */
    @Test
    public void vertexEditorDragAfterTheBodyIsLetGoMovesNoVertex() throws Exception {
        Context2 box = place("Box", 100, 0);
        press("Select");
        click(100, 0);
        EditorCanvas editor = ((VertexPanel) open("Vertices")).editor;
        painted(editor);
        mouse(editor, 0, 20, 20, 30, 30);
        // A click on an empty spot at (300, 300) lets the body go, so the next drag must leave
        // vertex 2 at (30, 30).
        click(300, 300);
        mouse(editor, 0, 0, 0, 40, 40);
        assertAt(box.getShape().getPoints()[2], 30, 30);
    }

    /** An image read into the selected body's slot shows in the vertex editor. */
    @Test
    public void imageOfTheSelectedBodyShowsInTheVertexEditor() throws Exception {
        File file = File.createTempFile("element", ".png");
        file.deleteOnExit();
        // A 60 x 60 PNG filled with red, written to a temporary file.
        BufferedImage red = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 60, 60);
        ImageIO.write(red, "png", file);
        Context2 box = place("Box", 0, 0);
        press("Select");
        click(0, 0);
        JTextField field = all(open("Image"), JTextField.class).get(0);
        run(() -> {
            field.setText(file.getPath());
            // postActionEvent commits the path the way Enter does, and the image is read into the
            // selected box's slot.
            field.postActionEvent();
        });
        ElementImages images = (ElementImages) world().getShapes();
        assertEquals(Color.RED.getRGB(), images.getImage(box).getRGB(0, 0));
        VertexPanel vertices = (VertexPanel) open("Vertices");
        painted(vertices.editor);
        // (15, 5) lies inside the box, so the editor must have drawn the image there.
        Point2D p = at(vertices.editor, 15, 5);
        assertEquals(Color.RED.getRGB(), (int) onEdt(() -> vertices.editor.backBuffer.getRGB(
                (int) p.getX(), (int) p.getY())));
        // clearing the check box takes the image away; each is one undo step
        run(() -> all(panel("Image"), JCheckBox.class).get(0).setSelected(false));
        assertNull(images.getImage(box));
        press("Undo");
        // The image set is fetched from the world again after the undo.
        images = (ElementImages) world().getShapes();
        assertEquals(Color.RED.getRGB(), images.getImage(world().getBody(0)).getRGB(0, 0));
        press("Undo");
        assertNull(((ElementImages) world().getShapes()).getImage(world().getBody(0)));
    }

    /** Removing a shape that is not in the world's image set leaves the set as it was. */
    @Test
    public void removingAShapeNotInTheImageSetLeavesIt() throws Exception {
        place("Box", 0, 0);
        ElementImages images = (ElementImages) world().getShapes();
        int size = images.getItems().size();
        // A new 10 x 10 box shape that was never added to the set.
        run(() -> images.remove(DesignShape.createBox(10, 10)));
        assertEquals(size, images.getItems().size());
    }

    /**
     * Bodies keep their numbers through a delete, undo, redo and the run's copy, and the
     * composite's toggles carry them.
     */
    @Test
    public void bodiesKeepTheirNumbers() throws Exception {
        // Placed in this order, the bodies are numbered 0 at x 300, 1 at x 0, 2 at x 200 and 3 at
        // x 100.
        for (int x : new int[] {300, 0, 200, 100}) {
            place(x, 0);
        }
        press("Delete");
        // Removes Body 1, the body at (0, 0). Undo brings it back and redo removes it again.
        click(0, 0);
        press("Undo");
        press("Redo");
        // The new body is numbered 4, so number 1 is not used again.
        place(400, 0);
        press(open("Run"), "Step");
        String names = "";
        for (int i = 0; i < world().getBodyInfoCount(); i++) {
            names += world().getBody(i) + " ";
        }
        assertEquals("Body 0 Body 2 Body 3 Body 4 ", names);
        names = "";
        for (JToggleButton toggle : all(panel("Composite"), JToggleButton.class)) {
            names += toggle.getText() + " ";
        }
        // The composite toggles show the same numbers, without the word Body.
        assertEquals("0 2 3 4 ", names);
    }
}
