/*
 * Base of the draggable handles of a Diagram: a subclass implements moveTo, and setActive names
 * this handle as the diagram's active one, while setActive(false) leaves the diagram with none,
 * even if another handle was active.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * A handle of a Diagram that EditorCanvas drags.
 */
public abstract class Handle {

    protected Diagram diagram;

    protected Handle(Diagram diagram) {
        this.diagram = diagram;
    }

    /**
     * Drags the handle to a point in the shape's coordinates; Diagram.refresh gives the body the
     * result.
     */
    public abstract void moveTo(Point2 p);

    /**
     * Makes this the handle the diagram shows as active, or none.
     */
    public void setActive(boolean active) {
        diagram.setActive(active ? this : null);
    }
}
