/*
 * Extends the engine world with a loader for the app's world file and with Body-typed accessors.
 * loadWorld builds the world record by record and keeps local lists of shapes and bodies, so that
 * later records can name earlier ones by index. It stops quietly where the file ends. The other
 * methods forward to the engine world: tick runs one solve, and the body methods are addNode,
 * removeNode and getNodes under the app's names.
 */
package at.rennevik.physics2D;

import at.rennevik.collision.CompositeShape;
import at.rennevik.collision.Contour;
import at.rennevik.collision.Emitter;
import at.rennevik.collision.Node;
import at.rennevik.collision.Track;
import at.rennevik.collision.World2;
import at.rennevik.physics2D.util.FXVector;
import at.rennevik.physics2D.util.PhysicsFileReader;

import java.io.UncheckedIOException;
import java.util.Vector;

/**
 * The app's world: an engine world whose nodes are {@link Body}s, with the app's names.
 */
public class World extends World2 {
    /**
     * The tag of a composite shape in a world file; a contour's is 0.
     */
    private static final int COMPOSITE = 1;

    public World() {
    }

    /**
     * Create a world as a copy of another, its bodies copied with their user data.
     */
    public World(World world) {
        super(world);
    }

    /**
     * Read a world file into a new world whose bodies are {@link Body}s and whose material is userData.
     * <p>
     * The file is big-endian: a byte is signed, a short 2 bytes, an int 4, a point two ints (x then y, FX:
     * 4096 = 1 pixel), a string a short length and modified UTF-8 (DataOutput.writeUTF), a tag a short.
     * The records are, in this order:
     * <ol>
     * <li>Header: int version, 0x800. The records of shapes, constraints and emitters read their optional
     * fields by it; at 0x800 they are all present.</li>
     * <li>Settings: point gravity (FX per second squared); int lateral damping and int rotational damping
     * (the part of the velocity, and of the rotation, taken off each step, 4096 = all).</li>
     * <li>Shapes: short count, then per shape a tag and its record. Tag 0, a contour (a polygon of at most 12
     * points, or a circle of one point whose length is the radius): {@code Contour.read}, that is short n,
     * n points, int elasticity, int friction, int mass, string material. Tag 1, a composite:
     * {@code CompositeShape.read}, that is byte k, k bytes that index the shapes before it, string
     * material. A shape's index in this list is its index in the world's shapes.</li>
     * <li>Bodies: short count, then per body: short shape index, point position, int angle (2^24 per
     * radian), point velocity (FX per second), int angular velocity (2^24 per radian per second), byte flags
     * (1 dynamic, 2 interacting, 4 rotatable, 8 gravity affected, 16 enabled), int mask (bodies whose masks
     * share a bit do not collide), string user data (given to {@link UserData#createNewUserData} with type
     * 1). A body's index in this list is its node id.</li>
     * <li>Constraints: short count, then per constraint a tag and its record, as
     * {@link World2#createConstraint} reads them (their nodes are body indices).</li>
     * <li>Landscape: short count, then per limit: point start, point end, int flag.</li>
     * <li>Anchors: short count, then per anchor {@code Track.read}: byte looping, byte k, k keyframes of
     * byte type, int x, int y, byte duration.</li>
     * <li>Attachments: short count, then per attachment short body index, short anchor index.</li>
     * <li>Emitters: short count, then per emitter {@code Emitter.read}: byte body index (-1 for
     * none), byte relative, two points (the spawn corners), int launchAngle, int launchAngleVariance, int
     * launchSpeed, int launchSpeedVariance, int spawnRate, int spawnRateVariance, int lifetime, int lifetimeVariance,
     * short slots, int elasticity, int forceFactor, int drag, string resource.</li>
     * </ol>
     * A file that ends early gives the world of the records read whole before its end: the app's callers
     * have no way to handle an error, and the world they build works with what it holds.
     * @param in the file
     * @param userData the user data that names in the file are loaded by, and the world's material; or null
     * @return the world
     */
    public static World loadWorld(PhysicsFileReader in, UserData userData) {
        World w = new World();
        // Set first, so the material is in place even when the file ends early.
        w.material = userData;
        // The catch below covers only read failures. A bad shape index, for one, makes
        // Vector.elementAt throw ArrayIndexOutOfBoundsException, which leaves loadWorld with no
        // world returned.
        try {
            // The returned version is not used here.
            in.readHeader();
            w.setGravity(in.readPoint());
            w.setLinearDamping(in.readInt());
            w.setAngularDamping(in.readInt());
            Vector shapes = new Vector();
            // A zero or negative count reads no records, since each loop runs only while i is
            // above 0.
            for (int i = in.readShort(); i > 0; i--) {
                // Any tag other than 1 is read as a contour. A composite gets the shapes read so
                // far, which its byte indices name.
                Contour s = in.readType() == COMPOSITE ? CompositeShape.read(in, userData, shapes) : Contour.read(in, userData);
                shapes.addElement(s);
                // Each shape goes both to the local list, which body and composite records index,
                // and to the world's own shapes.
                w.shapes.add(s);
            }
            // The local body list gives constraints their nodes by the body's index in the file.
            Vector bodies = new Vector();
            for (int i = in.readShort(); i > 0; i--) {
                Body b = Body.read(in, shapes, userData);
                bodies.addElement(b);
                w.addNode(b);
            }
            for (int i = in.readShort(); i > 0; i--) {
                // createConstraint is World2's static reader; it takes the body list so that a
                // record's node indices resolve to these bodies.
                w.addConstraint(createConstraint(in, bodies, userData));
            }
            for (int i = in.readShort(); i > 0; i--) {
                // Arguments are evaluated left to right, so start, end and flag are read in file
                // order.
                w.getTracker().addLimit(in.readPoint(), in.readPoint(), in.readInt());
            }
            for (int i = in.readShort(); i > 0; i--) {
                w.addAnchor(Track.read(in));
            }
            for (int i = in.readShort(); i > 0; i--) {
                // The body is looked up by node id, its index among the body records; the anchor
                // is found by its index among the anchors read above.
                Node n = w.getNode(in.readShort());
                w.getAnchor(in.readShort()).registerParticle(n, w);
            }
            for (int i = in.readShort(); i > 0; i--) {
                w.addEmitter(Emitter.read(in, w, userData));
            }
        } catch (UncheckedIOException e) {
            // the file ended early: keep what was read whole
        }
        return w;
    }

    /**
     * Set the part of the velocity taken off each step, 4096 = all.
     */
    public final void setDampingLateralFX(int damping) {
        setLinearDamping(damping);
    }

    public final int getBodyCount() {
        return getNodeCount();
    }

    /**
     * @return a new array of the bodies
     */
    public final Body[] getBodies() {
        Body[] bodies = new Body[getNodeCount()];
        // Only the first getNodeCount entries are copied; each must be a Body, or arraycopy throws
        // ArrayStoreException.
        System.arraycopy(getNodes(), 0, bodies, 0, bodies.length);
        return bodies;
    }

    public final void addBody(Body b) {
        addNode(b);
    }

    public final void removeBody(Body b) {
        removeNode(b);
    }

    /**
     * Advance the world one step.
     */
    public final void tick() {
        solve();
    }

    /**
     * Move every body by a vector, FX.
     */
    public void translate(FXVector t) {
        // getBodies gives a new array, so the loop works on the bodies present when it starts.
        Body[] bodies = getBodies();
        for (int i = 0; i < bodies.length; i++) {
            FXVector p = bodies[i].positionFX();
            p.add(t);
            // setPositionFX also refreshes each body's bounds; limits, anchors and emitters are
            // not moved.
            bodies[i].setPositionFX(p);
        }
    }
}
