/*
 * Keeps a list of design bodies and mirrors their shapes as the composite's parts. add, remove,
 * retain and copyWith change the list and call update, which passes the bodies' current shapes to
 * initParts. write saves the parts as body indices rather than as shapes.
 */
package at.rennevik.physics2DDesigner;

import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.CompositeShape;

/**
 * A composite shape of a design world, held in the world's option set: its parts are the shapes
 * of some of the world's bodies, themselves, as a world file names them. Its elements are those
 * bodies.
 */
public final class DesignComposite extends CompositeShape {

    /**
     * Bodies in the order they were added; add keeps out duplicates, and update casts each entry
     * to Context2.
     */
    private Vector elements = new Vector();

    public DesignComposite(Vector parts) {
        super(parts);
    }

    /**
     * Returns whether a body's shape is a part.
     */
    public boolean getValue(DesignElement element) {
        return elements.contains(element);
    }

    /**
     * Makes a body's shape a part.
     */
    public void add(DesignElement element) {
        // Adding a body that is already present changes nothing and skips the rebuild.
        if (!elements.contains(element)) {
            elements.add(element);
            update();
        }
    }

    public void remove(DesignElement element) {
        elements.remove(element);
        update();
    }

    /**
     * Takes out the bodies that are no longer among a world's bodies.
     */
    void retain(Vector bodies) {
        // retainAll reports a change only when something was dropped, so the parts are rebuilt
        // only then.
        if (elements.retainAll(bodies)) {
            update();
        }
    }

    /**
     * Writes the composite to a world file: tag 1 and the record CompositeShape.read reads, its
     * parts named by the indices of their bodies, whose shapes are written at those indices; a
     * body no longer among them is left out.
     */
    void write(DataWriter df, Vector bodies) throws IOException {
        Vector parts = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            // Each element is named by its index in the list the bodies are written in. With
            // bodies A, B, C and elements C, A, the parts are 2 and 0.
            int k = bodies.indexOf(elements.get(i));
            if (k >= 0) {
                parts.add(k);
            }
        }
        df.write(1);
        // The count and each index are written as one byte each.
        df.writeByte(parts.size());
        for (int i = 0; i < parts.size(); i++) {
            df.writeByte((Integer) parts.get(i));
        }
        Material.write(df, null);
    }

    /*
     * Makes the shapes of the elements the parts.
     */
    private void update() {
        Vector parts = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            parts.add(((Context2) elements.get(i)).getShape());
        }
        initParts(parts);
    }

    /**
     * Returns a copy for a copy of the world, with the bodies at the same places of its body list;
     * a body no longer in the world is left out.
     * @param from the bodies of this composite's world
     * @param to the bodies of the copy
     */
    DesignComposite copyWith(Vector from, Vector to) {
        DesignComposite copy = new DesignComposite(new Vector());
        for (int i = 0; i < elements.size(); i++) {
            // An element at index k of from maps to the body at index k of to. With from A, B and
            // to A', B', element B becomes B'.
            int k = from.indexOf(elements.get(i));
            if (k >= 0) {
                copy.elements.add(to.get(k));
            }
        }
        copy.update();
        return copy;
    }
}
