package at.rennevik.physics2DDesigner;

/**
 * A listener a Spring keeps.
 */
public interface SpringListener {
}
