/*
 * Forwards each action event from the component it is registered on to CommandPanel.execute, for
 * the CommandPanel given at construction.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandActionListener implements ActionListener {
    private CommandPanel target;

    CommandActionListener(CommandPanel target) {
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        CommandPanel.execute(target);
    }
}
