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
   * @param designer The designer.
   * @param index    The tool index.
   * @param icon     The tool icon.
   * @param label    The tool text.
   */
  ToolButtonListener(Designer designer, int index, ImageIcon icon, String label) {
    this.designer = designer;
    this.index = index;
    this.icon = icon;
    this.label = label;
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
