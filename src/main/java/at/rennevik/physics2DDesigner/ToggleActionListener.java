/*
 * Calls CommandPanel.toggle for its CommandPanel on every action event, each time passing a new
 * ToggleState built with false.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleActionListener implements ActionListener {
    private CommandPanel target;

    ToggleActionListener(CommandPanel target) {
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        CommandPanel.toggle(target, new ToggleState(false));
    }
}
