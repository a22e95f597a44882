/*
 * Writes a binary world file with DataOutputStream, field by field in the order World.loadWorld
 * reads it, and loads it through PhysicsFileReader with a Name as the user-data prototype. One
 * test checks that the whole stream is consumed, that the counts match, and that some ticks move
 * the bodies as expected. The other cuts the file partway through the third body record and checks
 * that only the two complete bodies are kept. The ends array records the byte offset after each
 * body record, so the cut can be placed relative to those offsets.
 */
package at.rennevik.physics2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import at.rennevik.physics2D.util.PhysicsFileReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

/**
 * World files in the format World.loadWorld describes, written here as the designer writes them.
 */
public class WorldFileTest {

    /**
     * Every coordinate is written in pixels multiplied by this scale.
     */
    static final int PX = 4096;

    /**
     * A floor box and two balls above it, the second turned by a motor, over a landscape line; gravity
     * 100 px/s^2 down.
     * @param ends where the body records end, filled in
     */
    static byte[] secondWorld(int[] ends) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x800);
        point(out, 0, 100 * PX);
        out.writeInt(0);
        out.writeInt(0);
        // shapes: a 400 x 20 box and a circle of radius 10
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(4);
        point(out, -200 * PX, -10 * PX);
        point(out, 200 * PX, -10 * PX);
        point(out, 200 * PX, 10 * PX);
        point(out, -200 * PX, 10 * PX);
        material(out, 0, 1024, 4096);
        out.writeShort(0);
        out.writeShort(1);
        point(out, 10 * PX, 0);
        material(out, 0, 1024, 4096);
        // bodies: the static floor, two dynamic balls
        out.writeShort(3);
        // Each body record starts with an index into the shape list above: the floor uses the box,
        // shape 0, and both balls use the circle, shape 1.
        body(out, 0, 200, 300, 2 | 16, "floor");
        // out.size() is the number of bytes written so far, so ends[i] is the offset just after
        // body i.
        ends[0] = out.size();
        body(out, 1, 150, 200, 31, "qb");
        ends[1] = out.size();
        body(out, 1, 250, 200, 31, "rdt");
        ends[2] = out.size();
        // constraints: a motor (tag 3) on body 2
        out.writeShort(1);
        out.writeShort(3);
        // Body index 2 is the third body record, the ball named rdt, which is why that ball is the
        // one expected to turn.
        out.writeByte(2);
        out.writeInt(1 << 24);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeByte(1);
        out.writeUTF("");
        // landscape: one line under the floor
        out.writeShort(1);
        point(out, 0, 400 * PX);
        point(out, 400 * PX, 400 * PX);
        out.writeInt(0);
        // no anchors, attachments or emitters
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /**
     * A point is two big-endian ints, x and then y, already in FX units.
     */
    static void point(DataOutputStream out, int x, int y) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
    }

    /**
     * A material record ends with a UTF string, written empty here, after its three ints.
     */
    static void material(DataOutputStream out, int elasticity, int friction, int mass) throws IOException {
        out.writeInt(elasticity);
        out.writeInt(friction);
        out.writeInt(mass);
        out.writeUTF("");
    }

    /**
     * The position is given in pixels and scaled to FX here; the other ints and the second point
     * in the record are written as zero, and the flags byte comes from the caller.
     */
    static void body(DataOutputStream out, int shape, int x, int y, int flags, String name) throws IOException {
        out.writeShort(shape);
        point(out, x * PX, y * PX);
        out.writeInt(0);
        point(out, 0, 0);
        out.writeInt(0);
        out.writeByte(flags);
        out.writeInt(0);
        out.writeUTF(name);
    }

    static World load(byte[] file) {
        // Bodies get their names through the prototype's createNewUserData, which named relies on
        // to find them.
        return World.loadWorld(new PhysicsFileReader(new ByteArrayInputStream(file)), new Name(null));
    }

    /**
     * Returns the first body whose Name matches, or null if none does; the cast needs every body
     * in the world to carry a Name.
     */
    static Body named(World w, String name) {
        for (Body b : w.getBodies()) {
            if (((Name) b.getUserData()).name.equals(name)) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void secondWorldLoadsWholeAndSteps() throws IOException {
        ByteArrayInputStream file = new ByteArrayInputStream(secondWorld(new int[3]));
        World w = World.loadWorld(new PhysicsFileReader(file), new Name(null));
        // With no bytes left, the loader has read every section through to the last count, not
        // just the bodies.
        assertEquals(0, file.available());
        assertEquals(3, w.getBodyCount());
        assertEquals(1, w.getConstraintCount());
        Body ball = named(w, "qb");
        Body wheel = named(w, "rdt");
        for (int i = 0; i < 20; i++) {
            w.tick();
        }
        // the balls fall, the motor turns its ball, the floor stays
        assertTrue(ball.positionFX().yFX > 200 * PX && wheel.positionFX().yFX > 200 * PX);
        // The rdt ball, driven by the motor, has turned; the qb ball, with no motor, still has a
        // rotation of 0.
        assertTrue(wheel.rotation2FX() != 0 && ball.rotation2FX() == 0);
        // The floor is still at the y it was written at, 300 px, after 20 ticks.
        assertEquals(300 * PX, named(w, "floor").positionFX().yFX);
        // a copy holds bodies with their own user data
        World copy = new World(w);
        // The copied qb body carries a separate user-data object, not the one shared with the
        // original.
        assertNotSame(ball.getUserData(), named(copy, "qb").getUserData());
    }

    @Test
    public void fileEndingEarlyGivesTheRecordsReadWhole() throws IOException {
        int[] ends = new int[3];
        byte[] file = secondWorld(ends);
        // ends[1] + 10 cuts 10 bytes into the third body record, so the floor and qb load whole,
        // while rdt and every section after it, the motor included, are dropped.
        World w = load(Arrays.copyOf(file, ends[1] + 10));
        assertEquals(2, w.getBodyCount());
        assertEquals(0, w.getConstraintCount());
        w.tick();
        // A single tick is enough to move qb down under gravity.
        assertTrue(named(w, "qb").positionFX().yFX > 200 * PX);
    }
}
