/*
 * A one-method hook that DesignCanvas fires after each change it makes to its model.
 */
package at.rennevik.physics2DDesigner;

public interface Callback {

    void fire();
}
