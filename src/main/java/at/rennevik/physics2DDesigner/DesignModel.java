package at.rennevik.physics2DDesigner;

/**
 * The model the editors change; DesignWorld is it.
 */
public interface DesignModel {

    /**
     * Tells the model's views that it has changed.
     */
    void notifyChanged();
}
