package at.rennevik.physics2DDesigner;

/**
 * An editor of properties with an action and an item control.
 */
public final class PropertyEditor {

    static void applyChanges(PropertyEditor editor) {
    }

    static void applyItemChange(PropertyEditor editor) {
    }
}
