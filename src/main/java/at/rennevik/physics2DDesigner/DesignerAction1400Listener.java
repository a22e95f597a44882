package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener used in the designer.
 */
final class DesignerAction1400Listener implements ActionListener {
  private Designer designer;

  /**
   * Creates a listener.
   * @param designer The designer.
   */
  DesignerAction1400Listener(Designer designer) {
    this.designer = designer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // Every action is forwarded to action1400; the event details are not used.
    designer.action1400();
  }
}
