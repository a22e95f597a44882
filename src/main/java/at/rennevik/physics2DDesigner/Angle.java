package at.rennevik.physics2DDesigner;

/**
 * An angle item of the model tree, edited by TextPropertyPanel.
 */
public interface Angle extends Item {
}
