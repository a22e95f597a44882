package at.rennevik.physics2DDesigner;

import java.awt.geom.Point2D;

import at.rennevik.collision.util.Point2;

/**
 * What EditorCanvas edits: vertices and segments with handles.
 */
public class Diagram {

    /**
     * Returns the handle at a point, or null.
     */
    public Handle hitTest(Painter g, Point2D p) {
        return null;
    }

    public void moveVertex(VertexHandle handle, Point2 p) {
    }

    public void removeVertex(VertexHandle handle) {
    }

    public void dragSegment(SegmentHandle handle, Point2D p) {
    }

    public void refresh() {
    }

    public void draw(Painter g, boolean showHandles) {
    }
}
