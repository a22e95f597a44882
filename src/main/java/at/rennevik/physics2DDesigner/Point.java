package at.rennevik.physics2DDesigner;

/**
 * A point item of the model tree, edited by PointEditor.
 */
public interface Point extends Item {
}
