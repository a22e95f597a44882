package at.rennevik.physics2DDesigner;

/**
 * A force item of the model tree, edited by ForceEditor.
 */
public interface Force extends Item {
}
