package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener used in the designer.
 */
final class DesignerAction800Listener implements ActionListener {
  private Designer designer;

  /**
   * Creates a listener.
   * @param d The designer.
   */
  DesignerAction800Listener(Designer d) {
    designer = d;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // Every action is forwarded to action800; the event details are not used.
    designer.action800();
  }
}
