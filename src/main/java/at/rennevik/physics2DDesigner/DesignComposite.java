package at.rennevik.physics2DDesigner;

import java.util.Vector;

import at.rennevik.collision.CompositeShape;

/**
 * A composite shape of the designer, made of elements.
 */
public final class DesignComposite extends CompositeShape {

    public DesignComposite(Vector parts) {
        super(parts);
    }

    /**
     * Returns whether an element belongs to the composite.
     */
    public boolean getValue(Element element) {
        return false;
    }

    public void remove(Element element) {
    }
}
