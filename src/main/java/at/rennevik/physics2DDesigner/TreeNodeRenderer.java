package at.rennevik.physics2DDesigner;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class TreeNodeRenderer extends DefaultTreeCellRenderer {
    /**
     * Creates a new TreeNodeRenderer object.
     */
    public TreeNodeRenderer() {
	super();
    }

    /**
     * Renders the node with its icon and, if present, the text of its item.
     */
    @Override
    public final Component getTreeCellRendererComponent(JTree tree,
	    Object value, boolean selected, boolean expanded, boolean leaf, int row,
	    boolean hasFocus) {
	// The superclass sets colours, selection and the node's own text. Icon and text are then
	// overridden, and that text stays when there is no item.
	super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
		hasFocus);
	// value must be a ModelTreeNode.
	ModelTreeNode node = (ModelTreeNode) value;
	setIcon(node.getIcon());
	Item item = node.getItem();
	if (item != null) {
	    setText(item.toString());
	}
	return this;
    }
}
