package at.rennevik.physics2DDesigner;

/**
 * The handle of a vertex.
 */
public class VertexHandle extends Handle {
}
