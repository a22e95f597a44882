/*
 * Moves one vertex of a Diagram: moveTo overwrites the point at index, in place, with the pointer
 * position.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * The handle of a vertex.
 */
public class VertexHandle extends Handle {

    int index;
    /**
     * Whether Diagram.moveVertex has made the copy this handle moves.
     */
    boolean copied = false;

    VertexHandle(Diagram diagram, int index) {
        super(diagram);
        this.index = index;
    }

    @Override
    public void moveTo(Point2 p) {
        // No offset from the grab point is kept: the vertex jumps to p.
        diagram.getPoints()[index].set(p);
    }
}
