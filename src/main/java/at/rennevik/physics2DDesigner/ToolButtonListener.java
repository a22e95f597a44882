package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * An action listener for the tool buttons.
 */
final class ToolButtonListener implements ActionListener {
  private Designer designer;
  private int index;
  private ImageIcon icon;
  private String label;

  /**
   * Creates a new listener for a designer.
   * @param d      The designer.
   * @param i      The tool index.
   * @param icon   The tool icon.
   * @param ttText The tool text.
   */
  ToolButtonListener(Designer d, int i, ImageIcon icon, String ttText) {
    designer = d;
    index = i;
    this.icon = icon;
    label = ttText;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // Each button has its own listener; its fixed index, icon and text are passed to the designer
    // unchanged.
    designer.selectTool(index, icon, label);
  }
}
