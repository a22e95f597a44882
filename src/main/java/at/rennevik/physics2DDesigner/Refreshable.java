/*
 * DesignCanvas answers both notifications by repainting fully, once it has graphics.
 */
package at.rennevik.physics2DDesigner;

public interface Refreshable {

    void refreshOnUpdate();

    void refreshOnChange();

}
