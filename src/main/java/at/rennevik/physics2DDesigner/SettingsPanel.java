package at.rennevik.physics2DDesigner;

/**
 * The grid and snap settings.
 */
public final class SettingsPanel {

    /**
     * Applies the controls' values.
     */
    public void refresh() {
    }

    /**
     * Sets the controls to the defaults.
     */
    public void reset() {
    }
}
