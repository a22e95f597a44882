/*
 * Passes every action event to CommandPanel.reset, for the CommandPanel given at construction.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener implements ActionListener {
    private CommandPanel target;

    ResetActionListener(CommandPanel target) {
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        CommandPanel.reset(target);
    }
}
