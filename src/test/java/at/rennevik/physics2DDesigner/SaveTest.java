package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import at.rennevik.collision.CompositeShape;
import at.rennevik.collision.Node;
import at.rennevik.physics2D.UserData;
import at.rennevik.physics2D.World;
import at.rennevik.physics2D.util.PhysicsFileReader;

/**
 * J25: the designer's Save writes the world it shows to a file the user chooses, which the
 * engine's loader reads. Coordinates are model pixels at zoom 1.
 */
public class SaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Designer designer;

    @Before
    public void open() throws Exception {
        designer = onEdt(() -> {
            Designer d = new Designer();
            d.frame.setVisible(true);
            return d;
        });
        while (onEdt(() -> designer.canvas.backBuffer == null)) {
            Thread.sleep(20);
        }
    }

    @After
    public void close() throws Exception {
        onEdt(() -> {
            designer.frame.dispose();
            return null;
        });
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> t = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(t);
        return t.get();
    }

    private void click(int x, int y) throws Exception {
        onEdt(() -> {
            Component c = designer.canvas.canvas;
            Point2D p = designer.canvas.transform.transform(new Point2D.Double(x, y), null);
            for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED,
                MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_MOVED ? 0
                        : InputEvent.BUTTON1_DOWN_MASK, (int) p.getX(), (int) p.getY(), 1,
                        false, MouseEvent.BUTTON1));
            }
            return null;
        });
    }

    private static AbstractButton find(Component c, String name) {
        if (c instanceof AbstractButton && (name.equals(((AbstractButton) c).getText())
                || name.equals(((AbstractButton) c).getToolTipText()))) {
            return (AbstractButton) c;
        }
        for (Component child : ((Container) c).getComponents()) {
            if (find(child, name) != null) {
                return find(child, name);
            }
        }
        return null;
    }

    private static void press(Component c, String name) throws Exception {
        onEdt(() -> {
            find(c, name).doClick();
            return null;
        });
    }

    /*
     * Uses a tool, then clicks at each point.
     */
    private void use(String name, int... xy) throws Exception {
        press(designer.frame, name);
        for (int i = 0; i < xy.length; i += 2) {
            click(xy[i], xy[i + 1]);
        }
    }

    private static JDialog dialog() throws Exception {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(20);
        }
    }

    /*
     * Presses Save and chooses a file in the save dialog.
     */
    private void save(File file) throws Exception {
        SwingUtilities.invokeLater(() -> find(designer.frame, "Save").doClick());
        JFileChooser chooser = (JFileChooser) dialog().getContentPane().getComponent(0);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        // the save goes on once the dialog's loop has ended
        onEdt(() -> null);
    }

    private DesignWorld world() {
        return designer.canvas.getModel();
    }

    /**
     * Four bodies of three shapes, two in a composite, a link, a joint, a spring, a motor, a free
     * emitter, a rotation box and a landscape line, saved, load with World.loadWorld and step as
     * the design does.
     */
    @Test
    public void savedWorldLoadsWithEveryElementAndStepsAsTheDesign() throws Exception {
        use("Box", 0, 0, 300, 0);
        use("Circle", 100, 0);
        use("Triangle", 200, 0);
        use("Link", 0, 0, 100, 0, 90, 0);
        use("Joint", 200, 0, 300, 0, 250, 0);
        use("Curve", 10, 0, 190, 0);
        use("Motor", 300, 0);
        use("Emitter", -100, -100);
        use("Rotation box", 150, -100);
        use("Insert point", -100, 150, 400, 150);
        onEdt(() -> {
            ((RotationConstraint) world().getConstraints()[4]).setBodies(world().getBody(2), null);
            // the composite the side bar's panel gave the world
            DesignComposite composite = (DesignComposite) world().getOptions().getItems().get(0);
            composite.add(world().getBody(0));
            composite.add(world().getBody(1));
            return null;
        });
        File file = folder.newFile("world");
        save(file);
        World w;
        try (FileInputStream in = new FileInputStream(file)) {
            w = World.loadWorld(new PhysicsFileReader(in), new UserData() {
                public UserData copy() {
                    return this;
                }

                public UserData createNewUserData(String name, int type) {
                    return this;
                }
            });
        }

        assertEquals(4, w.getBodyCount());
        String kinds = "";
        for (int i = 0; i < w.getConstraintCount(); i++) {
            kinds += w.getConstraints()[i].getClass().getSimpleName() + " ";
        }
        assertEquals("SpringConstraint LinearConstraint SpringConstraint Spring "
                + "RotationConstraint ", kinds);
        assertEquals(1, w.getListeners().size());
        assertNull(((at.rennevik.collision.Emitter) w.getListeners().get(0)).getTemplate());
        CompositeShape composite = (CompositeShape) w.getOptions().getItems().get(4);
        assertSame(w.getNode(1).getOwner(), composite.getPart(1));
        onEdt(() -> {
            for (int i = 0; i < 40; i++) {
                world().solve();
                w.tick();
            }
            return null;
        });
        for (int i = 0; i < 4; i++) {
            Node design = world().getBody(i);
            assertEquals(design.getPosition().x, w.getNode(i).getPosition().x, 4096);
            assertEquals(design.getPosition().y, w.getNode(i).getPosition().y, 4096);
            // fallen onto the landscape line
            assertTrue(design.getPosition().y > 100 << 12 && design.getPosition().y < 150 << 12);
        }
    }

    /**
     * A folder that cannot be written is reported; after a save closing asks nothing until the
     * world changes again.
     */
    @Test
    public void unwritableFolderIsReportedAndASavedWorldClosesUnasked() throws Exception {
        use("Box", 0, 0);
        save(new File(folder.getRoot(), "missing/world"));
        JOptionPane message = (JOptionPane) dialog().getContentPane().getComponent(0);
        assertTrue(message.getMessage().toString().startsWith("Error while writing file!"));
        press(message, "OK");
        save(folder.newFile("world"));
        assertTrue(onEdt(designer::confirmExit));
        use("Box", 100, 0);
        FutureTask<Boolean> exit = new FutureTask<Boolean>(designer::confirmExit);
        SwingUtilities.invokeLater(exit);
        press(dialog(), "No");
        assertFalse(exit.get());
    }
}
