package at.rennevik.physics2DDesigner;

/**
 * Notified by DesignCanvas each time it modifies its model.
 */
public abstract interface Callback {

    public abstract void fire();
}
