package at.rennevik.physics2DDesigner;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class ModelTree extends JTree {

	ModelTree(ModelTreePanel p, TreeModel model) {
		super(model);
	}

	/**
	 * Paths in the model tree are only editable if the tree is editable and
	 * their last path component holds an item
	 */
	@Override
	public final boolean isPathEditable(TreePath path) {
		if (isEditable()) {
			// Every node must be a ModelTreeNode. Nodes without an item are never edited, even
			// though TreeNodeEditor could show a label for them.
			ModelTreeNode node = (ModelTreeNode) path.getLastPathComponent();
			return node.getItem() != null;
		} else {
			return false;
		}
	}
}
