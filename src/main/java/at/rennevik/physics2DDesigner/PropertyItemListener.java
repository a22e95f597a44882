/*
 * Passes every item state change, selection and deselection alike, to
 * PropertyEditor.applyItemChange for its editor.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PropertyItemListener implements ItemListener {
    private PropertyEditor target;

    PropertyItemListener(PropertyEditor target) {
        this.target = target;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        PropertyEditor.applyItemChange(target);
    }
}
