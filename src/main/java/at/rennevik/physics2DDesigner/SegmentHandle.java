package at.rennevik.physics2DDesigner;

/**
 * The handle of a segment between two vertices.
 */
public class SegmentHandle extends Handle {
}
