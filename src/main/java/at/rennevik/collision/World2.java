package at.rennevik.collision;

import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Fixed;
import at.rennevik.collision.util.Point2;
import java.util.Vector;

/**
 * A physics world that ties nodes, constraints, contacts, anchors and emitters into one simulation step.
 */
public class World2 {

    /**
     * SCALE is passed to setScale, integrate, settle and applyPositionCorrection on every step.
     * STEP is derived from it by integer division: 0x1000000 / 204 = 16777216 / 204 = 82241.
     */
    static int SCALE = 204;
    static long STEP = 0x1000000L / SCALE;

    private static int MAX_ITERATIONS = 10;
    private static int MAX_PASSES = 5;

    /**
     * These statics belong to the class, so every World2 instance shares them. solve resets
     * iteration to 0 before each of its loops.
     */
    static int counter = 0;
    static ContactPair[] pool = new ContactPair[32];
    static int iteration = 0;

    private Listening listener;
    private Point2 gravity = new Point2(0, 0x64000);
    private int linearDamping = 0;
    private int angularDamping = 0;
    protected ContourSet shapes = new ContourSet();
    private EventQueue events = new EventQueue();
    /**
     * This is sweep scratch space that is kept between steps. Each step only reads entries below
     * its own activeEnd, so entries left from an earlier step are never read.
     */
    private Node[] activeNodes = new Node[128];
    /**
     * With these defaults, updateRange takes the first node whose maxX is above
     * Integer.MIN_VALUE and ends the range at nodeCount.
     */
    private int rangeMinX = Integer.MIN_VALUE;
    private int rangeMaxX = Integer.MAX_VALUE;

    int nodeCount = 0;
    Node[] nodes = new Node[128];
    
    private int nodeIdCounter = 0;
    private int firstIndex = 0;
    /**
     * Field initializers run in order, so this copies nodeCount while it is still 0.
     */
    private int endIndex = nodeCount;
    
    private Tracker tracker = new Tracker();
    
    int pairCount = 0;
    ContactPair[] pairs = new ContactPair[128];
    
    int constraintCount = 0;
    Constraint[] constraints = new Constraint[32];
    
    protected Vector emitters = new Vector();
    private Vector extras = new Vector();
    Track[] anchors = new Track[32];
    int anchorCount = 0;
    /**
     * These four arrays are parallel rows, one row per attachment. They start at 32 entries and
     * growAttachments adds room before each new row.
     */
    Node[] attachedNodes = new Node[32];
    int[] attachAnchors = new int[32];
    int[] attachKeyframes = new int[32];
    int[] attachTicks = new int[32];
    int attachCount = 0;
    protected Material material = null;

    /**
     * Create an empty world.
     */
    public World2() {
    }

    /**
     * Create a world as a copy of another world.
     * @param source the source world
     */
    public World2(World2 source) {
        // A null source leaves an ordinary empty world.
        if (source != null) {
            shapes = source.shapes.copy();
            gravity.set(source.gravity);
            linearDamping = source.linearDamping;
            angularDamping = source.angularDamping;
            rangeMinX = source.rangeMinX;
            rangeMaxX = source.rangeMaxX;
            copyNodes(source);
            if (source.tracker != null) {
                setTracker(source.tracker.copy());
            }
            if (source.material != null) {
                material = source.material.copy();
            }
        }
    }

    // Moves non-null entries to the front and returns the new used length.
    private static int compactObjects(Object[] list, int n) {
        int i = 0;
        int j = n - 1;
        // Holes are filled from the back, so the order is not kept. For example, [A, null, B, C]
        // with n = 4 becomes [A, C, B, null] and returns 3.
        while (i < j) {
            while (list[i] != null && i < j) {
                i++;
            }
            while (list[j] == null && i < j) {
                j--;
            }
            if (i < j) {
                list[i] = list[j];
                list[j] = null;
            }
            if (list[j] == null) {
                n = j;
            }
            j--;
        }
        while (n > 0 && list[n - 1] == null) {
            n--;
        }
        return n;
    }

    /**
     * Create a constraint from serialized stream data.
     * @param in the input stream
     * @param nodes available node references
     * @param mat the material context
     * @return the created constraint
     */
    public static Constraint createConstraint(DataReader in, Vector nodes, Material mat) {
        Constraint c;
        // Each kind has one tag, the one the designer writes; unknown tags give null, which
        // addConstraint ignores.
        switch (in.readType()) {
            case 0: {
                c = LinearConstraint.read(in, nodes, mat);
                break;
            }
            case 1: {
                c = SpringConstraint.read(in, nodes, mat);
                break;
            }
            case 2: {
                c = RotationConstraint.read(in, nodes, mat);
                break;
            }
            case 3: {
                c = Spring.read(in, nodes, mat);
                break;
            }
            default: {
                c = null;
                break;
            }
        }
        return c;
    }

    static final int[] growIntArray(int[] buf, int n) {
        int[] dst;
        // The array grows by one step of 32 only when index n would not fit. Callers append a
        // single element after each call, so one step is enough.
        if (buf.length <= n) {
            dst = new int[buf.length + 32];
            System.arraycopy(buf, 0, dst, 0, buf.length);
        } else {
            dst = buf;
        }
        return dst;
    }

    static final Point2[] growPointArray(Point2[] buf, int n) {
        Point2[] dst;
        if (buf.length <= n) {
            dst = new Point2[buf.length + 32];
            System.arraycopy(buf, 0, dst, 0, buf.length);
        } else {
            dst = buf;
        }
        return dst;
    }

    private Node[] copyNodes(World2 source) {
        // Ids come from a counter, so every source id is below source.nodeIdCounter. The map is
        // keyed by source id, while each copy gets a fresh id from this world's counter in
        // addNode.
        Node[] mapped = new Node[source.nodeIdCounter];
        for (int i = 0; i < source.nodeCount; i++) {
            Node n = source.nodes[i].copy();
            addNode(n);
            n.setScale(0);
            mapped[source.nodes[i].index] = n;
        }
        // Everything after the node loop resolves nodes through mapped, so all nodes must be
        // copied first.
        for (int i = 0; i < source.constraintCount; i++) {
            addConstraint(source.constraints[i].copyWith(mapped));
        }
        // Anchors are added before attachments because registerParticle below looks them up by
        // index in anchors.
        for (int i = 0; i < source.anchorCount; i++) {
            Track anchor = source.anchors[i];
            addAnchor(new Track(anchor));
        }
        for (int i = 0; i < source.attachCount; i++) {
            Node n = mapped[source.attachedNodes[i].index];
            anchors[source.attachAnchors[i]].registerParticle(n, this);
            attachKeyframes[i] = source.attachKeyframes[i];
            attachTicks[i] = source.attachTicks[i];
        }
        for (int i = 0; i < source.emitters.size(); i++) {
            Emitter emitter = ((Emitter) source.emitters.elementAt(i)).copyWith(mapped);
            addEmitter(emitter);
        }
        for (int i = 0; i < source.extras.size(); i++) {
            Pending p = ((Pending) source.extras.elementAt(i)).copy();
            if (p != null) {
                extras.addElement(p);
            }
        }
        Vector all = source.events.getAll();
        int n = all.size();
        for (int i = 0; i < n; i++) {
            addEvent(((Event) all.elementAt(i)).copyWith(mapped));
        }
        Tracker landscape = source.tracker;
        for (int i = 0; i < landscape.count; i++) {
            tracker.addLimit(new Point2(landscape.starts[i]), new Point2(landscape.ends[i]), landscape.flags[i]);
        }
        return mapped;
    }

    private static Node[] growNodeArray(Node[] buf, int n) {
        Node[] dst;
        if (buf.length <= n) {
            dst = new Node[buf.length + 32];
            System.arraycopy(buf, 0, dst, 0, buf.length);
        } else {
            dst = buf;
        }
        return dst;
    }

    static final ContactPair[] growPairArray(ContactPair[] buf, int n) {
        ContactPair[] dst;
        if (buf.length <= n) {
            dst = new ContactPair[buf.length + 32];
            System.arraycopy(buf, 0, dst, 0, buf.length);
        } else {
            dst = buf;
        }
        return dst;
    }

    static final short[] growShortArray(short[] buf, int n) {
        short[] dst;
        if (buf.length <= n) {
            dst = new short[buf.length + 32];
            System.arraycopy(buf, 0, dst, 0, buf.length);
        } else {
            dst = buf;
        }
        return dst;
    }

    /**
     * @return the world integration scale
     */
    public static int getScale() {
        return SCALE;
    }

    // Moves entries other than -1 towards the front and returns the last swap position.
    static final int compactInts(int[] list, int n) {
        int i = 0;
        int j = n - 1;
        while (i < j) {
            // This uses the same back-to-front scheme as compactObjects. Arrays cleared at the
            // same index therefore move in step. The result is the position of the last move, or n
            // if nothing moved.
            while (list[i] != -1 && i < j) {
                i++;
            }
            while (list[j] == -1 && i < j) {
                j--;
            }
            if (i < j) {
                list[i] = list[j];
                list[j] = -1;
                n = j;
            }
            j--;
        }
        return n;
    }

    private final void updateRange() {
        // This is a stable insertion sort by minX. It is close to linear when only one node
        // is out of place, as after a single add.
        for (int i = 1; i < nodeCount; i++) {
            Node n = nodes[i];
            int j = i - 1;
            while ((j >= 0) && (nodes[j].minX > n.minX)) {
                nodes[j + 1] = nodes[j--];
            }
            nodes[j + 1] = n;
        }
        firstIndex = -1;
        endIndex = nodeCount;
        // firstIndex becomes the first node whose maxX exceeds rangeMinX. endIndex becomes one
        // past the last node whose minX is below rangeMaxX, and stays nodeCount if none is.
        for (int i = 0; i < nodeCount; i++) {
            if ((firstIndex < 0) && (nodes[i].maxX > rangeMinX)) {
                firstIndex = i;
            }
            if (nodes[i].minX < rangeMaxX) {
                endIndex = i + 1;
            }
        }
        // If no node qualifies, including when the world is empty, the range starts at 0.
        if (firstIndex < 0) {
            firstIndex = 0;
        }
    }

    /**
     * @param id the node id
     * @return the matching node, or null
     */
    public final Node getNode(int id) {
        int i = indexOfNode(id);
        return i < 0 ? null : nodes[i];
    }


    /**
     * @return the shared material context
     */
    public final Material getMaterial() {
        return material;
    }

    /**
     * Register a node against an anchor.
     * @param anchor the anchor's index
     * @param n the node
     */
    protected final void addAttachment(int anchor, Node n) {
        growAttachments();
        attachAnchors[attachCount] = anchor;
        attachKeyframes[attachCount] = 0;
        attachTicks[attachCount] = 0;
        attachedNodes[attachCount++] = n;
    }

    final void growAttachments() {
        attachedNodes = growNodeArray(attachedNodes, attachCount);
        attachAnchors = growIntArray(attachAnchors, attachCount);
        attachKeyframes = growIntArray(attachKeyframes, attachCount);
        attachTicks = growIntArray(attachTicks, attachCount);
    }

    /**
     * Set the world's gravity.
     * @param p the gravity, FX per second squared
     */
    public final void setGravity(Point2 p) {
        // The caller's object is stored, not copied, so later changes to p change the world's gravity.
        gravity = p;
    }

    /**
     * Add a node to the world.
     * @param n the node
     */
    public void addNode(Node n) {
        if (n != null) {
            // Ids only ever increase, so an id is never reused, even after removeNode.
            n.index = nodeIdCounter++;
            nodes = growNodeArray(nodes, nodeCount);
            nodes[nodeCount++] = n;
            shapes.add(n.shape);
            // updateRange re-sorts the array, so n may end up at any position, not at nodeCount -
            // 1.
            updateRange();
            n.refreshRange();
        }
    }

    /**
     * Remove a constraint from the world.
     * @param c the constraint
     */
    public final void removeConstraint(Constraint c) {
        int count = constraintCount;
        for (int i = 0; i < count; i++) {
            // Matching is by identity, and every slot holding c is cleared.
            if (constraints[i] == c) {
                constraints[i] = null;
            }
        }
        constraintCount = compactObjects(constraints, constraintCount);
    }

    /**
     * Remove an event from the world.
     * @param e the event
     */
    public final void removeEvent(Event e) {
        events.remove(e);
    }

    /**
     * Assign the landscape.
     * @param t the landscape
     */
    public void setTracker(Tracker t) {
        tracker = t;
    }

    /**
     * Add an emitter to the world.
     * @param em the emitter
     */
    public void addEmitter(Emitter em) {
        if (em != null) {
            emitters.addElement(em);
        }
    }

    /**
     * Assign the world listener.
     * @param h the listener implementation
     */
    public final void setListener(Listening h) {
        listener = h;
    }


    /**
     * Remove an anchor and any attachments that refer to it.
     * @param anchor the anchor
     */
    public final void removeAnchor(Track anchor) {
        int idx = -1;
        for (int i = 0; i < anchorCount; i++) {
            // Shifting keeps anchor order, but every anchor after i moves down one index.
            if (anchors[i] == anchor) {
                idx = i;
                anchors[i] = null;
                anchorCount--;
                for (int j = i; j < anchorCount; j++) {
                    anchors[j] = anchors[j + 1];
                }
                break;
            }
        }
        // Every attachment of the removed anchor goes, and those of later anchors follow them down
        // one index. If anchor was not found, idx is -1 and nothing changes.
        for (int i = 0; i < attachCount && idx >= 0; i++) {
            if (attachAnchors[i] == idx) {
                attachKeyframes[i] = -1;
                attachTicks[i] = -1;
                attachAnchors[i] = -1;
                attachedNodes[i] = null;
            } else if (attachAnchors[i] > idx) {
                attachAnchors[i]--;
            }
        }
        compactInts(attachKeyframes, attachCount);
        compactInts(attachTicks, attachCount);
        compactInts(attachAnchors, attachCount);
        attachCount = compactObjects(attachedNodes, attachCount);
    }

    /**
     * Find the array index of a node id.
     * @param id the node id
     * @return the array index, or -1
     */
    public final int indexOfNode(int id) {
        for (int i = 0; i < nodeCount; i++) {
            // The comparison is by node id, not array position, because positions change on every
            // sort.
            if (nodes[i].index == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find a live constraint equal to the supplied one.
     * @param c the comparison constraint
     * @return the matching live constraint, or null
     */
    protected final Constraint findConstraint(Constraint c) {
        int i = indexOfConstraint(c);
        return i < 0 ? null : constraints[i];
    }

    /**
     * Remove a node and all dependent state from the world.
     * @param n the node
     */
    public final void removeNode(Node n) {
        // A negative index means the node was never added through addNode, which assigns ids from
        // 0.
        if (n.index < 0) {
            return;
        }
        for (int i = 0; i < nodeCount; i++) {
            if (nodes[i] == n) {
                nodes[i] = null;
                break;
            }
        }
        // Compaction scrambles the order, so updateRange must run before nodes are used by range
        // again.
        nodeCount = compactObjects(nodes, nodeCount);
        updateRange();
        for (int i = 0; i < attachCount; i++) {
            if (attachedNodes[i] == n) {
                attachKeyframes[i] = -1;
                attachTicks[i] = -1;
                attachAnchors[i] = -1;
                attachedNodes[i] = null;
                compactInts(attachKeyframes, attachCount);
                compactInts(attachTicks, attachCount);
                compactInts(attachAnchors, attachCount);
                attachCount = compactObjects(attachedNodes, attachCount);
            }
        }
        int count = constraintCount;
        for (int i = 0; i < count; i++) {
            if (constraints[i].involves(n)) {
                constraints[i] = null;
            }
        }
        constraintCount = compactObjects(constraints, constraintCount);
        // The loop walks backwards so that removeElementAt does not shift an unvisited element
        // into index i.
        for (int i = emitters.size() - 1; i >= 0; i--) {
            if (((Emitter) emitters.elementAt(i)).getNode() == n) {
                emitters.removeElementAt(i);
            }
        }
        int pairTotal = pairCount;
        for (int i = 0; i < pairTotal; i++) {
            if (pairs[i].involves(n)) {
                pairs[i] = null;
            }
        }
        pairCount = compactObjects(pairs, pairCount);
    }

    /**
     * Queue an event inside the world.
     * @param e the event
     */
    public void addEvent(Event e) {
        events.add(e);
    }

    /**
     * Remove an emitter from the world.
     * @param em the emitter
     */
    public final void removeEmitter(Emitter em) {
        if (em != null) {
            emitters.removeElement(em);
        }
    }

    /**
     * Register an anchor in the world.
     * @param anchor the anchor
     */
    public final void addAnchor(Track anchor) {
        if (anchor != null) {
            Track[] arr = anchors;
            int count = anchorCount;
            if (arr.length <= count) {
                Track[] grown = new Track[arr.length + 32];
                System.arraycopy(arr, 0, grown, 0, arr.length);
                arr = grown;
            }
            anchors = arr;
            anchors[anchorCount++] = anchor;
        }
    }

    /**
     * Find the array index of a live constraint equal to the supplied one.
     * @param c the comparison constraint
     * @return the matching index, or -1
     */
    public final int indexOfConstraint(Constraint c) {
        if (c != null) {
            for (int i = 0; i < constraintCount; i++) {
                // This uses matches, not identity, so an equal copy finds the stored constraint.
                if (constraints[i].matches(c)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Find the registered node that has the same id as the given node.
     * @param n the comparison node
     * @return the registered node, or null
     */
    protected final Node findNode(Node n) {
        if (n == null) {
            return null;
        } else {
            int idx = indexOfNode(n.index);
            return idx < 0 ? null : nodes[idx];
        }
    }

    /**
     * @return the shapes of the world's nodes
     */
    public final ContourSet getShapes() {
        return shapes;
    }

    /**
     * Set the part of the velocity taken off each step, 4096 = all.
     * @param damping the damping
     */
    public final void setLinearDamping(int damping) {
        linearDamping = damping;
    }

    /**
     * Measure a node relative to the gravity vector.
     * @param n the target node
     * @return a rough node measure
     */
    public final long measure(Node n) {
        return n.getBox().getSize() / 2 + ((long) -Fixed.diff(n.getPosition().y, gravity.y) + -Fixed.diff(n.getPosition().x, gravity.x));
    }

    /**
     * @return the landscape
     */
    public final Tracker getTracker() {
        return tracker;
    }

    /**
     * Set the part of the rotation taken off each step, 4096 = all.
     * @param damping the damping
     */
    public final void setAngularDamping(int damping) {
        angularDamping = damping;
    }


    /**
     * Add a constraint to the world.
     * @param c the constraint
     */
    public void addConstraint(Constraint c) {
        if (c != null) {
            Constraint[] arr = constraints;
            int count = constraintCount;
            if (arr.length <= count) {
                Constraint[] grown = new Constraint[arr.length + 32];
                System.arraycopy(arr, 0, grown, 0, arr.length);
                arr = grown;
            }
            constraints = arr;
            constraints[constraintCount++] = c;
        }
    }

    /**
     * @param idx anchor index
     * @return the anchor
     */
    public final Track getAnchor(int idx) {
        return anchors[idx];
    }

    /**
     * Advance one physics step: sort nodes, sweep-and-prune collect manifolds,
     * integrate forces, solve constraints, correct penetration, settle, fire events.
     */
    public final void solve() {

        Node[] ns = nodes;
        Constraint[] cs = constraints;
        // Keyframes are applied first, so anchored nodes take part in this step's sweep at their
        // new place.
        for (int i = 0; i < attachCount; i++) {
            if (attachedNodes[i] != null) {
                anchors[attachAnchors[i]].applyKeyframe(i, this);
            }
        }
        for (int i = 0; i < extras.size(); i++) {
            extras.elementAt(i);
        }
        // The range still comes from the last updateRange. Every node in it is rescaled, but only
        // enabled nodes that gravity acts on are accelerated by it.
        for (int i = firstIndex; i < endIndex; i++) {
            Node n = ns[i];
            if (n.enabled && n.gravityAffected) {
                n.applyGravity(gravity);
            }
            n.setScale(SCALE);
        }
        // Contacts are rebuilt from scratch on every step.
        for (int i = 0; i < pairCount; i++) {
            pairs[i] = null;
        }
        pairCount = 0;
        // This is always 0 here, so the registration loop below visits every pair found this step.
        int savedPairCount = pairCount;
        tracker.reset();
        // Refreshing can change start and end times, so the order is restored before sweeping.
        updateRange();
        int activeCount = 0;
        int activeEnd = 0;
        for (int i = firstIndex; i < endIndex; i++) {
            int t = nodes[i].minX;
            tracker.sweep(this, nodes[i]);
            for (int j = 0; j < activeEnd; j++) {
                if (activeNodes[j] != null) {
                    // Nodes arrive in minX order. Once an active node ends before t, it
                    // cannot overlap this node or any later one.
                    if (activeNodes[j].maxX < t) {
                        activeCount--;
                        activeNodes[j] = null;
                    } else if ((nodes[i].minY <= activeNodes[j].maxY) && (activeNodes[j].minY <= nodes[i].maxY)) {
                        Node a = nodes[i];
                        Node b = activeNodes[j];
                        // A pair is tested only if at least one node is enabled and one dynamic (two
                        // that take no impulses have no effective mass), both are collidable, and their
                        // masks share no bit.
                        if (((a.enabled) || (b.enabled)) && (a.dynamic || b.dynamic) && ((a.mask & b.mask) == 0) && (a.collidable) && (b.collidable)) {
                            if (!(a.shape instanceof CompositeShape) && !(b.shape instanceof CompositeShape)) {
                                ContactPair c = ContactDetector.detect(a, b);
                                if (c != null) {
                                    pairs = growPairArray(pairs, pairCount);
                                    pairs[pairCount++] = c;
                                }
                            } else {
                                // A plain shape counts as one part, so a composite pair runs na *
                                // nb part detections.
                                int na = a.shape instanceof CompositeShape ? ((CompositeShape) a.shape).getPartCount() : 1;
                                int nb = b.shape instanceof CompositeShape ? ((CompositeShape) b.shape).getPartCount() : 1;
                                for (int ai = 0; ai < na; ai++) {
                                    for (int bj = 0; bj < nb; bj++) {
                                        ContactPair c = ContactDetector.detectParts(a, ai, b, bj);
                                        if (c != null) {
                                            pairs = growPairArray(pairs, pairCount);
                                            pairs[pairCount++] = c;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            activeNodes = growNodeArray(activeNodes, activeEnd);
            activeNodes[activeEnd++] = nodes[i];
            activeCount++;
            // When holes exceed half the slots, they are squeezed out. For example, activeCount 3
            // with activeEnd 7 compacts down to 3.
            if (activeEnd > activeCount << 1) {
                activeEnd = compactObjects(activeNodes, activeEnd);
            }
        }
        tracker.finish();
        for (int i = firstIndex; i < endIndex; i++) {
            nodes[i].commit();
        }
        // New contacts start inactive and are registered with both bodies before integration.
        for (; savedPairCount < pairCount; savedPairCount++) {
            ContactPair p = pairs[savedPairCount];
            p.active = false;
            p.bodyA.addContact(p);
            p.bodyB.addContact(p);
        }
        ContactPair.integrateAll(pairs, pairCount);
        ContactPair.flagNearContact(pairs, pairCount, tracker);
        for (int i = 0; i < emitters.size(); i++) {
            ((Emitter) emitters.elementAt(i)).applyForce(gravity, SCALE);
        }
        for (int i = 0; i < emitters.size(); i++) {
            Emitter em = (Emitter) emitters.elementAt(i);
            if (em.alive) {
                // k only moves forward, which works because nodes are sorted by minX. Emitter
                // points are walked in xs order, and points with lifetime at or below 0 are
                // skipped.
                int j = firstIndex;
                for (int k = 0; j < endIndex; j++) {
                    while (k < em.count && (em.lifetimes[k] <= 0 || nodes[j].minX > em.xs[k])) {
                        k++;
                    }
                    // The scan stops at the first live point whose x is at or beyond the node's
                    // maxX.
                    for (int particle = k; particle < em.count && (em.lifetimes[particle] <= 0 || nodes[j].maxX > em.xs[particle]); particle++) {
                        if ((em.lifetimes[particle] > 0) && (nodes[j].minY < em.ys[particle]) && (nodes[j].maxY > em.ys[particle])) {
                            Point2 r = ContactDetector.detectPoint(nodes[j], em.xs[particle], em.ys[particle]);
                            if (r != null) {
                                em.dampen(r, particle);
                            }
                        }
                    }
                }
                tracker.process(em);
            }
        }
        for (int i = 0; i < pairCount; i++) {
            pairs[i].updateCoefficients();
        }
        // Constraints are prepared once. Then MAX_ITERATIONS rounds alternate constraints and
        // contacts, with constraints first in each round.
        for (int i = 0; i < constraintCount; i++) {
            cs[i].prepare();
        }
        iteration = 0;
        while (iteration < MAX_ITERATIONS) {
            for (int i = 0; i < constraintCount; i++) {
                cs[i].step();
            }
            for (int i = 0; i < pairCount; i++) {
                pairs[i].solveContacts();
            }
            iteration++;
        }
        // With linearDamping 0 this is 0x1000; with linearDamping 0x200 it is 0xE00.
        int linearFactor = 0x1000 - linearDamping;
        int angularFactor = 0x1000 - angularDamping;
        for (int i = firstIndex; i < endIndex; i++) {
            ns[i].integrate(SCALE);
            ns[i].damp(linearFactor, angularFactor);
        }
        for (int i = 0; i < pairCount; i++) {
            pairs[i].applyPositionCorrection(SCALE);
        }
        // The loop ends after MAX_PASSES passes. It ends earlier when the largest correction seen
        // across all passes so far is below 32.
        long maxDepth = 0L;
        iteration = 0;
        while (iteration < MAX_PASSES) {
            for (int i = 0; i < pairCount; i++) {
                long d = pairs[i].computeCorrection();
                if (maxDepth < d) {
                    maxDepth = d;
                }
            }
            if (maxDepth < 32L) {
                break;
            }
            iteration++;
        }
        for (int i = firstIndex; i < endIndex; i++) {
            ns[i].settle(SCALE);
        }
        for (int i = 0; i < emitters.size(); i++) {
            Emitter em = (Emitter) emitters.elementAt(i);
            em.update();
        }
        if (listener != null) {
            events.process(this, listener);
        }

    }

    /**
     * @return the world's gravity
     */
    public final Point2 getGravity() {
        return gravity;
    }

    /**
     * @return the part of the velocity taken off each step
     */
    public final int getLinearDamping() {
        return linearDamping;
    }

    /**
     * @return the part of the rotation taken off each step
     */
    public final int getAngularDamping() {
        return angularDamping;
    }

    /**
     * @return all queued events
     */
    public final Vector getEvents() {
        return events.getAll();
    }

    /**
     * @return all emitters
     */
    public final Vector getEmitters() {
        return emitters;
    }

    /**
     * @return the raw node storage
     */
    public final Node[] getNodes() {
        // This returns the live array. Only the first getNodeCount entries are valid, and their
        // order changes on every add, remove or step.
        return nodes;
    }

    /**
     * @return the raw constraint storage
     */
    public final Constraint[] getConstraints() {
        return constraints;
    }

    /**
     * @return the raw contact storage
     */
    public final ContactPair[] getPairs() {
        return pairs;
    }

    /**
     * @return the raw anchor storage
     */
    public final Track[] getAnchors() {
        return anchors;
    }

    /**
     * @return the raw attached-node storage
     */
    protected final Node[] getAttachedNodes() {
        return attachedNodes;
    }

    /**
     * @return the number of nodes
     */
    public final int getNodeCount() {
        return nodeCount;
    }

    /**
     * @return the number of live constraints
     */
    public final int getConstraintCount() {
        return constraintCount;
    }

    /**
     * @return the number of live contacts
     */
    public final int getPairCount() {
        return pairCount;
    }

    /**
     * @return the number of anchors
     */
    public final int getAnchorCount() {
        return anchorCount;
    }

    /**
     * @return the number of anchored nodes
     */
    protected final int getAttachCount() {
        return attachCount;
    }

    /**
     * @return the raw anchor-index mapping
     */
    protected final int[] getAttachAnchors() {
        return attachAnchors;
    }
}
