package at.rennevik.physics2DDesigner;

/**
 * Anything the model tree shows in a node: bodies, constraints and the other elements of a world.
 * The tree uses only toString and equals.
 */
public interface Item {
}
