package at.rennevik.physics2DDesigner;

/**
 * A velocity item of the model tree, edited by VelocityEditor.
 */
public interface Velocity extends Item {
}
