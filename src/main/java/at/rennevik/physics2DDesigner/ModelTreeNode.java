package at.rennevik.physics2DDesigner;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with an icon and an optional item. Nodes without an item cannot be edited in
 * ModelTree.
 */
public final class ModelTreeNode extends DefaultMutableTreeNode {
    private Item item = null;

    private ImageIcon icon;

    /**
     * Creates a new ModelTreeNode object.
     */
    public ModelTreeNode(String text, ImageIcon icon) {
	super(text);
	this.icon = icon;
    }

    /**
     * Creates a new ModelTreeNode object.
     */
    public ModelTreeNode(String text, ImageIcon icon, Item item) {
	super(text);
	this.icon = icon;
	this.item = item;
    }

    public final ImageIcon getIcon() {
	return icon;
    }

    /**
     * @param item
     *            The item to set.
     */
    public final void setItem(Item item) {
	this.item = item;
    }

    /**
     * @return Returns the item.
     */
    public final Item getItem() {
	return item;
    }

    /**
     * Searches this node and its descendants for the node holding the item.
     * 
     * @return the node, or null if none holds the item
     */
    public final ModelTreeNode findNode(Item item) {
	// Depth-first and pre-order, so the first node whose item equals the argument wins. A null
	// argument never matches, and every child must be a ModelTreeNode.
	if ((this.item != null) && this.item.equals(item)) {
	    return this;
	} else {
	    for (int i = 0; i < getChildCount(); i++) {
		ModelTreeNode node = ((ModelTreeNode) getChildAt(i))
			.findNode(item);
		if (node != null) {
		    return node;
		}
	    }
	    return null;
	}
    }
}
