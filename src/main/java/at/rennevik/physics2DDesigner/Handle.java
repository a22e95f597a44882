package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * A handle of a Diagram that EditorCanvas drags.
 */
public class Handle {

    public void moveTo(Point2 p) {
    }

    public void setActive(boolean active) {
    }
}
