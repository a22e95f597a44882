package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener refreshing the settings panel.
 */
final class SettingsActionListener implements ActionListener {
  private SettingsPanel owner;

  /**
   * Creates a new listener.
   * @param panel The settings panel.
   */
  SettingsActionListener(SettingsPanel panel) {
    owner = panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent evt) {
    // Every action refreshes the panel; the event details are not used.
    owner.refresh();
  }
}
