package at.rennevik.physics2DDesigner;

/**
 * A panel of options.
 */
public final class OptionsPanel {

    /**
     * Applies a change of the model.
     */
    static void access$100(OptionsPanel panel) {
    }
}
