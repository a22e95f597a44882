package at.rennevik.physics2DDesigner;

import at.rennevik.collision.Node;

/**
 * A rotation box placed by tool 19.
 */
public final class RotationConstraint implements Item {

    /**
     * @param first a body, or null
     * @param second a body, or null
     * @param x1 a corner of the box
     * @param y1 a corner of the box
     * @param x2 the opposite corner
     * @param y2 the opposite corner
     */
    public RotationConstraint(Node first, Node second, int x1, int y1, int x2, int y2) {
    }
}
