/*
 * Passes every action event to PropertyPanel.applyChanges, for the PropertyPanel given at
 * construction.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PropertyPanelActionListener implements ActionListener {
    private PropertyPanel panel;

    PropertyPanelActionListener(PropertyPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PropertyPanel.applyChanges(panel);
    }
}
