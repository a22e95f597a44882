/*
 * Tests the designer's Save against the engine's loader. use presses a tool button and clicks the
 * given canvas points, which builds the design the way a user would. save clicks the real Save
 * button later on the event thread, finds the file chooser in the dialog that opens, and approves
 * a file. The tests then reload the file with World.loadWorld, or check the error message and the
 * exit prompt. The last test writes a Spring to a stream that always fails.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import at.rennevik.collision.CompositeShape;
import at.rennevik.collision.Node;
import at.rennevik.physics2D.UserData;
import at.rennevik.physics2D.World;
import at.rennevik.physics2D.util.PhysicsFileReader;

/**
 * The designer's Save writes the world it shows to a file the user chooses, which the
 * engine's loader reads. Coordinates are model pixels at zoom 1.
 */
public class SaveTest extends DesignerWindow {

    /**
     * A new folder for each test, removed afterwards by the rule.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /*
     * Uses a tool, then clicks at each point.
     */
    private void use(String name, int... xy) throws Exception {
        press(designer.frame, name);
        for (int i = 0; i < xy.length; i += 2) {
            // The points come in x, y pairs, so an odd-length list would read past the end.
            click(xy[i], xy[i + 1]);
        }
    }

    /*
     * Presses Save and chooses a file in the save dialog.
     */
    private void save(File file) throws Exception {
        // Clicked through invokeLater because the modal chooser would block the caller. dialog()
        // then yields that dialog, whose first content component is the chooser.
        SwingUtilities.invokeLater(() -> button(designer.frame, "Save").doClick());
        JFileChooser chooser = (JFileChooser) dialog().getContentPane().getComponent(0);
        run(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // the save goes on once the dialog's loop has ended
        onEdt(() -> null);
    }

    /**
     * Four bodies of three shapes, two in a composite, a link, a joint, a spring, a motor, a free
     * emitter, a rotation box and a landscape line, saved, load with World.loadWorld and step as
     * the design does.
     */
    @Test
    public void savedWorldLoadsWithEveryElementAndStepsAsTheDesign() throws Exception {
        // The two Box clicks make bodies 0 and 1. The circle and the triangle then become bodies 2
        // and 3, four bodies in all.
        use("Box", 0, 0, 300, 0);
        use("Circle", 100, 0);
        use("Triangle", 200, 0);
        // Each constraint tool takes three clicks: two on bodies and one more point.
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
            DesignComposite composite = (DesignComposite) world().getShapes().getItems().get(0);
            composite.add(world().getBody(0));
            composite.add(world().getBody(1));
            return null;
        });
        File file = folder.newFile("world");
        save(file);
        World w;
        try (FileInputStream in = new FileInputStream(file)) {
            // Both methods return this one object, so the loader gets a single shared user data
            // for every element.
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
            // Each name is followed by a space, which is why the expected string ends in one.
            kinds += w.getConstraints()[i].getClass().getSimpleName() + " ";
        }
        assertEquals("SpringConstraint LinearConstraint SpringConstraint Spring "
                + "RotationConstraint ", kinds);
        assertEquals(1, w.getEmitters().size());
        // The emitter was placed away from any body, so it loads without a node.
        assertNull(((at.rennevik.collision.Emitter) w.getEmitters().get(0)).getNode());
        CompositeShape composite = (CompositeShape) w.getShapes().getItems().get(4);
        // The loader is expected to share node 1's shape as part 1 of the composite, the same
        // object.
        assertSame(w.getNode(1).getShape(), composite.getPart(1));
        onEdt(() -> {
            // The design and the loaded world are stepped 40 times in lockstep on the event
            // thread.
            for (int i = 0; i < 40; i++) {
                world().solve();
                w.tick();
            }
            return null;
        });
        for (int i = 0; i < 4; i++) {
            Node design = world().getBody(i);
            // 4096 is one model pixel, so positions may differ by up to a pixel.
            assertEquals(design.getPosition().x, w.getNode(i).getPosition().x, 4096);
            assertEquals(design.getPosition().y, w.getNode(i).getPosition().y, 4096);
            // fallen onto the landscape line
            assertTrue(design.getPosition().y > 100 << 12 && design.getPosition().y < 150 << 12);
        }
    }

    /**
     * A folder that cannot be written is reported; after a save closing asks nothing until the
     * world changes again, here in the side bar.
     */
    @Test
    public void unwritableFolderIsReportedAndASavedWorldClosesUnasked() throws Exception {
        use("Box", 0, 0);
        // The file sits in a subfolder that does not exist, so the write fails and an error
        // message is shown.
        save(new File(folder.getRoot(), "missing/world"));
        JOptionPane message = (JOptionPane) dialog().getContentPane().getComponent(0);
        assertTrue(message.getMessage().toString().startsWith("Error while writing file!"));
        press(message, "OK");
        save(folder.newFile("world"));
        // Right after a good save, confirmExit returns true without showing a dialog.
        assertTrue(onEdt(designer::confirmExit));
        JSpinner damping = all(find(designer.sideBar, ParameterPanel.class), JSpinner.class).get(0);
        // Changing the first ParameterPanel spinner marks the world as changed again.
        run(() -> damping.setValue(0.5));
        // Run on the event thread as a FutureTask because confirmExit now opens a modal question.
        // Answering No makes it return false.
        FutureTask<Boolean> exit = new FutureTask<Boolean>(designer::confirmExit);
        SwingUtilities.invokeLater(exit);
        press(dialog(), "No");
        assertFalse(exit.get());
    }

    /** A spring whose write fails passes the error on to the save, as the other elements do. */
    @Test(expected = IOException.class)
    public void springWriteErrorReachesTheSave() throws Exception {
        // Every byte written throws, so the IOException must come out of Spring.write for the
        // expected exception to occur. The Vector is a raw, empty one.
        new Spring().write(new DataWriter(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        }), new Vector());
    }
}
