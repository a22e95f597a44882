/*
 * Keeps a list of bodies in placement order beside World2's own node array, and the indices of
 * that list are how the file writer, the composites, constraints and emitters refer to bodies.
 * addBody and removeElement update both the list and the world together. The copy constructor
 * rebuilds the list by matching each source body to its node index. Painting walks getElements
 * from first to last, while selectArea and findBody walk it from last to first, so the element
 * painted last is the first one hit. Registered views are refreshed only when notifyChanged is
 * called.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.TreeModel;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.World2;
import at.rennevik.collision.util.Point2;

/**
 * The world being designed: an engine World2 whose bodies are Context2s, kept in the order they
 * were placed, all shown with one BodyInfo. It is the DiagramModel of the model tree and the
 * DesignModel of the editors, and tells its views (DesignCanvas) about changes. Its copies are
 * deep, for the undo history.
 */
public final class DesignWorld extends World2 implements DiagramModel, DesignModel {

    /**
     * The fill and outline colours are for Context2 bodies; ELEMENT_COLOR is both fill and outline
     * for elements that are neither bodies nor Elements, since an Element brings its own colour.
     */
    private static final Color BODY_FILL = new Color(170, 200, 235);
    private static final Color BODY_OUTLINE = new Color(40, 60, 90);
    private static final Color ELEMENT_COLOR = new Color(90, 90, 90);

    /**
     * The display state of every body: none is painted again on top.
     */
    private static final BodyInfo BODY_INFO = new BodyInfo();

    /**
     * Index i here is body i in the written file; getBody, write and the copy constructor all
     * index this list, not the node array.
     */
    private Vector bodies = new Vector();
    /**
     * Registered Refreshables; a copied world starts with none.
     */
    private Vector views = new Vector();
    /**
     * The number the next body placed gets.
     */
    private int bodyNumber = 0;

    public DesignWorld() {
        // The copy constructor casts shapes to ElementImages to carry each shape's image over, so
        // the shape set is made one here.
        shapes = new ElementImages();
    }

    /**
     * Creates a deep copy: World2 copies the bodies (Context2.copy copies their shapes), the
     * constraints and the rest; the views are not copied. The copied shapes keep their images,
     * and the composites are copied onto the copied bodies.
     */
    public DesignWorld(DesignWorld source) {
        super(source);
        bodyNumber = source.bodyNumber;
        // World2 copies the nodes in the order of the source's node array and gives the copies
        // the ids 0, 1, ... in that order, so the copy of the node at k has the id k.
        Node[] nodes = source.getNodes();
        ElementImages images = (ElementImages) shapes;
        for (int i = 0; i < source.bodies.size(); i++) {
            int k = 0;
            // Finds the source body's slot in the node array by identity: with bodies [A, B] and
            // nodes [B, A], A is found at k = 1, so the copy's node 1 becomes body 0. The scan
            // relies on each listed body still being a node, which addBody and removeElement keep
            // in step.
            while (nodes[k] != source.bodies.get(i)) {
                k++;
            }
            bodies.add(getNode(k));
            // The image is looked up by the source node and stored under the copied node's shape,
            // which is a different object after the copy.
            images.setImage(images.getImage(nodes[k]), getNode(k).getShape());
        }
        Vector items = shapes.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof DesignComposite) {
                // By now the source and copied body lists line up index for index, and copyWith
                // gets both lists so each source body can be related to its copy.
                items.set(i, ((DesignComposite) items.get(i)).copyWith(source.bodies, bodies));
            }
        }
    }

    /**
     * Writes the world to a world file, in the order World.loadWorld reads it: the header, the
     * settings (gravity, damping), the shapes (each body's shape at the body's index, then the
     * composites), the bodies, the constraints, the landscape, no anchors and no attachments (the
     * designer makes none), and the emitters. Shapes of the shape set that no body has are
     * left out: the copies of a world keep the shapes of the worlds they were copied from.
     */
    public void write(DataWriter df) throws IOException {
        df.writeHeader();
        df.writeValue(getGravity());
        df.writeValue(getLinearDamping());
        df.writeValue(getAngularDamping());
        // Composites are gathered first because their count is part of the shape total written
        // before any shape.
        Vector composites = new Vector();
        Vector items = shapes.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof DesignComposite) {
                composites.add(items.get(i));
            }
        }
        // For example, 3 bodies and 1 composite write 4, then the shapes of bodies 0, 1 and 2 at
        // indices 0 to 2, and the composite at 3.
        df.write(bodies.size() + composites.size());
        for (int i = 0; i < bodies.size(); i++) {
            ((DesignShape) getBody(i).getShape()).write(df);
        }
        for (int i = 0; i < composites.size(); i++) {
            ((DesignComposite) composites.get(i)).write(df, bodies);
        }
        df.write(bodies.size());
        for (int i = 0; i < bodies.size(); i++) {
            getBody(i).write(df, bodies);
        }
        // Only the first getConstraintCount entries of the array are written, matching the count
        // written just before them.
        Constraint[] constraints = getConstraints();
        df.write(getConstraintCount());
        for (int i = 0; i < getConstraintCount(); i++) {
            // Anything that is not a Spring, DesignPolyline or DesignMotor is cast to
            // RotationConstraint, so every constraint in the world must be one of these four types
            // for the write to finish.
            if (constraints[i] instanceof Spring) {
                ((Spring) constraints[i]).write(df, bodies);
            } else if (constraints[i] instanceof DesignPolyline) {
                ((DesignPolyline) constraints[i]).write(df, bodies);
            } else if (constraints[i] instanceof DesignMotor) {
                ((DesignMotor) constraints[i]).write(df, bodies);
            } else {
                ((RotationConstraint) constraints[i]).write(df, bodies);
            }
        }
        if (getTracker() instanceof DesignLandscape) {
            ((DesignLandscape) getTracker()).write(df);
        } else {
            // A world without a landscape writes a zero in its place.
            df.write(0);
        }
        df.write(0);
        df.write(0);
        df.write(getEmitters().size());
        for (int i = 0; i < getEmitters().size(); i++) {
            ((DesignEmitter) getEmitters().get(i)).write(df, bodies);
        }
    }

    /**
     * Registers a view, which is told about changes from now on.
     */
    public void addListener(Refreshable view) {
        views.add(view);
    }

    /**
     * Unregisters a view.
     */
    public void removeListener(Refreshable view) {
        views.remove(view);
    }

    @Override
    public void notifyChanged() {
        // Views are refreshed in the order they were added; the editing methods of this class do
        // not call this themselves.
        for (int i = 0; i < views.size(); i++) {
            ((Refreshable) views.get(i)).refreshOnChange();
        }
    }

    /**
     * Called when a canvas shows the world. Nothing needs preparing: the bodies keep their world
     * vertices up to date.
     */
    public void prepareDisplay() {
    }

    public void addBody(Context2 body) {
        // Numbers come from a counter that never goes back, so they stay unique after removals:
        // placing three bodies gives 0, 1 and 2, and after removing 1 the next body gets 3. Copies
        // carry the counter over.
        body.number = bodyNumber++;
        addNode(body);
        bodies.add(body);
    }

    public Context2 getBody(int i) {
        return (Context2) bodies.get(i);
    }

    public int getBodyInfoCount() {
        return bodies.size();
    }

    /**
     * Returns the BodyInfo of body i, the one every body has.
     */
    public BodyInfo getBodyInfo(int i) {
        return BODY_INFO;
    }

    /**
     * Returns the elements in painting order: the bodies, then the constraints and emitters that
     * are elements, then the landscape.
     */
    @Override
    public Vector getElements() {
        // A new Vector, so adding the other elements leaves the body list untouched.
        Vector elements = new Vector(bodies);
        Constraint[] constraints = getConstraints();
        for (int i = 0; i < getConstraintCount(); i++) {
            if (constraints[i] instanceof DesignElement) {
                elements.add(constraints[i]);
            }
        }
        for (int i = 0; i < getEmitters().size(); i++) {
            if (getEmitters().get(i) instanceof DesignElement) {
                elements.add(getEmitters().get(i));
            }
        }
        if (getTracker() instanceof DesignLandscape) {
            elements.add(getTracker());
        }
        return elements;
    }

    /**
     * Returns a tree of the world's gravity and elements, with the values of each body under it.
     */
    @Override
    public TreeModel getTreeModel() {
        return new ModelTreeModel(this);
    }

    /**
     * Paints every element in its own colours.
     * @param selected whether the elements are painted as selected
     */
    public void paint(Painter g, boolean selected) {
        Vector elements = getElements();
        for (int i = 0; i < elements.size(); i++) {
            DesignElement e = (DesignElement) elements.get(i);
            // Context2 is tested before Element, so a body always gets the body colours; an
            // Element gets its own colour and a null outline colour.
            if (e instanceof Context2) {
                e.paint(g, BODY_FILL, BODY_OUTLINE, selected);
            } else if (e instanceof Element) {
                e.paint(g, ((Element) e).getColor(), null, selected);
            } else {
                e.paint(g, ELEMENT_COLOR, ELEMENT_COLOR, selected);
            }
        }
    }

    /*
     * Returns whether an element is hit: at p when other is null or equal to p, otherwise in the
     * rectangle between p and other.
     */
    private static boolean isHit(DesignElement e, Painter g, Point2 p, Point2 other) {
        // Any positive hover mode counts as a hit at a point. In a rectangle only bodies and
        // Elements can be hit; any other element returns false.
        if (other == null || (other.x == p.x && other.y == p.y)) {
            return e.getHoverMode(g, p) > 0;
        } else if (e instanceof Context2) {
            return ((Context2) e).isInside(p, other);
        } else if (e instanceof Element) {
            return ((Element) e).isHit(g, p, other);
        }
        return false;
    }

    /**
     * Fills a selection with the elements its filter takes: at a point, the topmost element hit;
     * in a rectangle, every element in it. The selection replaces or adds as its mode says.
     * @param other the other corner of the rectangle; null or p for a point
     * @param reserved passed as null by DesignCanvas; not used
     */
    public void selectArea(Painter g, Point2 p, Point2 other, Selection s, Object reserved) {
        Vector elements = getElements();
        Vector hits = new Vector();
        boolean point = other == null || (other.x == p.x && other.y == p.y);
        // The walk runs from the top of the painting order down. A point takes the first accepted
        // hit and stops; a rectangle collects every accepted hit, topmost first. The filter is
        // checked before the hit test.
        for (int i = elements.size() - 1; i >= 0; i--) {
            DesignElement e = (DesignElement) elements.get(i);
            if (s.accepts(e) && isHit(e, g, p, other)) {
                hits.add(e);
                if (point) {
                    break;
                }
            }
        }
        // An empty list is still passed to update, for instance after a click on empty space.
        s.update(hits);
    }

    /**
     * Returns the topmost body hit, other than exclude, or null.
     * @param other the other corner of the rectangle; null or p for a point
     * @param reserved passed as null by DesignCanvas; not used
     */
    public Context2 findBody(Painter g, Point2 p, Point2 other, DesignElement exclude,
            Object reserved) {
        // Only bodies are searched, topmost first; exclude is skipped, so a body lying under it
        // can be returned instead.
        for (int i = bodies.size() - 1; i >= 0; i--) {
            Context2 body = (Context2) bodies.get(i);
            if (body != exclude && isHit(body, g, p, other)) {
                return body;
            }
        }
        return null;
    }

    /**
     * The defaults that new joints (tools 7 and 12) take where their bodies overlap: the
     * collision group (mask bit 1) of such bodies, whose members do not collide.
     */
    public int getJointDefaults() {
        return 1;
    }

    /**
     * Adds the spring a curve has made (tool 8).
     */
    public void addConstraint(DesignCurve curve) {
        addConstraint(curve.getSpring());
    }

    /**
     * Adds an emitter (tool 18).
     */
    public void addEmitter(DesignEmitter emitter) {
        // The super call is needed: a plain addEmitter(emitter) would resolve to this method and
        // call itself without end.
        super.addEmitter(emitter);
    }

    /**
     * Adds a rotation box (tool 19).
     */
    public void addRotationConstraint(RotationConstraint box) {
        addConstraint(box);
    }

    /**
     * Removes an element (tool 10): a body with the constraints and emitters on it, a constraint
     * or an emitter.
     */
    public void removeElement(DesignElement element) {
        // Removing a body from the list moves every later body down one index, which changes their
        // positions in the next written file but not their numbers. An element that matches none
        // of the three branches is left in place.
        if (element instanceof Context2) {
            bodies.remove(element);
            removeNode((Context2) element);
        } else if (element instanceof Constraint) {
            removeConstraint((Constraint) element);
        } else if (element instanceof DesignEmitter) {
            removeEmitter((DesignEmitter) element);
        }
    }

    /**
     * The path that tools 11 and 14 add points to: the world's landscape, made when it is first
     * asked for.
     */
    public EditablePath getActivePath() {
        // A tracker of any other type, or no tracker at all, is replaced by a new DesignLandscape;
        // later calls return that same landscape.
        if (!(getTracker() instanceof DesignLandscape)) {
            setTracker(new DesignLandscape());
        }
        return (DesignLandscape) getTracker();
    }
}
