/*
 * Base of the tree's in-place editors: a subclass takes the item to edit and an icon to show.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The in-place editor TreeNodeEditor shows for one kind of item.
 */
public abstract class ItemEditor extends JPanel {

    public abstract void setItem(Item item);

    public abstract void setIcon(ImageIcon icon);
}
