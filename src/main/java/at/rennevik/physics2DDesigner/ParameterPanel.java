package at.rennevik.physics2DDesigner;

/**
 * A panel of parameters.
 */
public final class ParameterPanel {

    static void applyChanges(ParameterPanel panel) {
    }
}
