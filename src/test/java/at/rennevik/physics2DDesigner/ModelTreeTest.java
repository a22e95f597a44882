/*
 * Tests the designer's model tree through the window that DesignerWindow sets up. Before each
 * test, placeBox finds the JTree inside designer.tree, places a box body and switches to the
 * Select tool, so the tests share the tree and body fields. openBodyNode sends a full mouse click
 * to one of the body's child rows and returns the editor the tree then shows. px converts pixels
 * into the model's fixed-point units, and canvasPixel reads back what the canvas drew. Every read
 * or change of Swing state is wrapped in onEdt.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;

import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/**
 * The model tree of the designer's window as Designer builds it: its nodes, the selection it
 * shares with the canvas and the editors it opens in place. Coordinates are model pixels.
 */
public class ModelTreeTest extends DesignerWindow {

    /**
     * The JTree inside designer.tree, looked up again before each test.
     */
    private JTree tree;
    /**
     * The box placed before each test, at (0, 0). Its node is found in the tree by this item.
     */
    private Context2 body;

    /*
     * Places a 40 x 40 box at (0, 0) in the window.
     */
    @Before
    public void placeBox() throws Exception {
        tree = onEdt(() -> find(designer.tree, JTree.class));
        body = place(0, 0);
        // Switches from the placing tool to Select, so that click(0, 0) in a test picks this box
        // instead of placing another one.
        press("Select");
    }

    /*
     * Clicks the node with a text under the body's node, as a user opens it in the tree, and
     * returns the editor the tree shows, of the given type.
     */
    private <T> T openBodyNode(String text, Class<T> editor) throws Exception {
        return onEdt(() -> {
            // findNode searches from the root for the node whose item is the body.
            ModelTreeNode bodyNode = ((ModelTreeNode) tree.getModel().getRoot()).findNode(body);
            // The body's child rows must be expanded first; otherwise getPathBounds gives no
            // bounds for them.
            tree.expandPath(new TreePath(bodyNode.getPath()));
            for (int i = 0; i < bodyNode.getChildCount(); i++) {
                ModelTreeNode node = (ModelTreeNode) bodyNode.getChildAt(i);
                if (text.equals(node.toString())) {
                    Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
                    // Sends a press, a release and a click to the row, 4 pixels into its text and
                    // halfway down its height, so the tree's listeners see a whole click whichever
                    // of these events they act on.
                    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                        MouseEvent.MOUSE_CLICKED}) {
                        tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(),
                                InputEvent.BUTTON1_DOWN_MASK, r.x + 4, r.y + r.height / 2, 1,
                                false, MouseEvent.BUTTON1));
                    }
                }
            }
            // Looks for the editor inside the tree after the click events have been handled.
            return find(tree, editor);
        });
    }

    /**
     * Scales by 4096 and rounds. For example, px(50) = 204800 and px(0.5) = 2048.
     */
    private static int px(double pixels) {
        return (int) Math.round(pixels * 4096);
    }

    private int canvasPixel(int x, int y) throws Exception {
        return onEdt(() -> {
            Point2D p = at(canvas, x, y);
            // Masks off the alpha byte so the value can be compared with 0xffffff (white).
            return canvas.backBuffer.getRGB((int) p.getX(), (int) p.getY()) & 0xffffff;
        });
    }

    /**
     * The tree lists the world with an icon on each node; a body picked on the canvas is
     * picked in the tree with its editor, a value picked in the tree is picked on the canvas, and
     * an edit in its editor moves the body on the canvas and is undone.
     */
    @Test
    public void treeAndCanvasShareSelectionAndEditsAreShownAndUndone() throws Exception {
        assertTrue(onEdt(() -> {
            Enumeration<?> nodes = ((ModelTreeNode) tree.getModel().getRoot())
                    .depthFirstEnumeration();
            boolean icons = true;
            while (nodes.hasMoreElements()) {
                // The &= keeps the result false once any node in the depth-first walk has no icon.
                icons &= ((ModelTreeNode) nodes.nextElement()).getIcon() != null;
            }
            return icons;
        }));

        // A click on the box selects its node in the tree, and the tree starts editing that node.
        click(0, 0);
        assertSame(body, onEdt(() -> ((ModelTreeNode) tree.getSelectionPath()
                .getLastPathComponent()).getItem()));
        assertTrue(onEdt(() -> tree.isEditing()));

        PointEditor editor = openBodyNode("Position", PointEditor.class);
        // The canvas selection equals a Point built on the body, though it is not the same object.
        assertEquals(new Point(body), canvas.getSelectedObject());
        onEdt(() -> {
            editor.xField.setText("50");
            // postActionEvent commits the typed text the way Enter does.
            editor.xField.postActionEvent();
            return null;
        });
        assertEquals(px(50), body.getPosition().x);
        assertTrue(onEdt(() -> tree.isEditing()));
        // The box spans -20..20 around its centre. Moved to x = 50, it spans 30..70, so (5, 5) is
        // background and (55, 5) is inside the box.
        assertEquals(0xffffff, canvasPixel(5, 5));
        assertFalse(0xffffff == canvasPixel(55, 5));

        press("Undo");
        // After undo the body is read from the canvas model again, and its position is back at 0.
        assertEquals(0, canvas.getModel().getBody(0).getPosition().x);
        assertFalse(0xffffff == canvasPixel(5, 5));
    }

    /**
     * A drag of the elasticity slider sets the shape's elasticity once, on release, and is
     * undone in one step; the friction slider sets the friction.
     */
    @Test
    public void slidersSetElasticityAndFrictionOfTheShape() throws Exception {
        ElasticityFrictionPanel editor = openBodyNode("Material", ElasticityFrictionPanel.class);
        int elasticity = body.getShape().getElasticity();
        JSlider slider = onEdt(() -> find(editor.elasticitySlider, JSlider.class));
        onEdt(() -> {
            // Marks the slider as being dragged. The two +5 steps must not reach the shape while
            // this is so.
            slider.setValueIsAdjusting(true);
            slider.setValue(slider.getValue() + 5);
            slider.setValue(slider.getValue() + 5);
            return null;
        });
        assertEquals(elasticity, body.getShape().getElasticity());
        onEdt(() -> {
            // Ending the drag commits the total +10 steps once. The assertion below shows it
            // arrives as px(0.5) = 2048 more elasticity.
            slider.setValueIsAdjusting(false);
            editor.frictionSlider.setValue(0.5);
            return null;
        });
        assertEquals(elasticity + px(0.5), body.getShape().getElasticity());
        assertEquals(px(0.5), body.getShape().getFriction());

        // The first undo takes back the friction and the second takes back the whole drag.
        press("Undo");
        press("Undo");
        assertEquals(elasticity, canvas.getModel().getBody(0).getShape().getElasticity());
    }

    /**
     * The angle's text turns the body, and the turn is undone.
     */
    @Test
    public void angleTextTurnsTheBody() throws Exception {
        TextPropertyPanel editor = openBodyNode("Angle", TextPropertyPanel.class);
        assertEquals("0.0", onEdt(() -> editor.textArea.getText()));
        onEdt(() -> {
            // No action event is posted: changing the text alone is expected to turn the body.
            editor.textArea.setText("90");
            return null;
        });
        // a quarter turn takes the corner at (-20, -20) to (20, -20)
        assertEquals(px(20), body.getVertices()[0].x);
        // The result is in fixed point, so px(20) = 81920 and px(-20) = -81920.
        assertEquals(px(-20), body.getVertices()[0].y);

        press("Undo");
        assertEquals(0, canvas.getModel().getBody(0).getAngle());
    }

    /**
     * With the taller Position editor open, a click on the node two rows below opens that node.
     */
    @Test
    public void clickBelowAnOpenEditorOpensTheNodeClicked() throws Exception {
        // Opens the taller Position editor first, so the Velocity row sits below an editor larger
        // than a normal row.
        openBodyNode("Position", PointEditor.class);
        assertTrue(openBodyNode("Velocity", VelocityEditor.class) != null);
        assertEquals("Velocity", onEdt(() -> tree.getSelectionPath().getLastPathComponent()
                .toString()));
    }

    /**
     * The null that TreeNodeEditor hands back when editing stops leaves the node its text.
     */
    @Test
    public void nodeKeepsItsTextWhenEditingStops() throws Exception {
        // Clicking the box starts editing its node. stopEditing then ends the edit, and the node
        // must still read "Body 0".
        click(0, 0);
        assertEquals("Body 0", onEdt(() -> {
            Object node = tree.getEditingPath().getLastPathComponent();
            tree.stopEditing();
            return node.toString();
        }));
    }
}
