package at.rennevik.physics2DDesigner;

/**
 * DesignCanvas registers itself with its model through this interface; both methods just repaint
 * there.
 */
public abstract interface Refreshable {

    public abstract void refreshOnUpdate();

    public abstract void refreshOnChange();

}
