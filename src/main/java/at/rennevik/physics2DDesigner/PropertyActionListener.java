/*
 * Passes every action event to PropertyEditor.applyChanges, for the PropertyEditor given at
 * construction.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PropertyActionListener implements ActionListener {
    private PropertyEditor target;

    PropertyActionListener(PropertyEditor target) {
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PropertyEditor.applyChanges(target);
    }
}
