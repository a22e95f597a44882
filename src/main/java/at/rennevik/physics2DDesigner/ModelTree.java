package at.rennevik.physics2DDesigner;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class ModelTree extends JTree {

	ModelTree(ModelTreePanel p, TreeModel model) {
		super(model);
	}

	/**
	 * A press while a node is edited goes to the node under the pointer: the editor is stopped
	 * first, which moves the rows below it, and the press moves with its row.
	 */
	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && isEditing()) {
			TreePath path = getClosestPathForLocation(e.getX(), e.getY());
			int y = getPathBounds(path).y;
			stopEditing();
			e.translatePoint(0, getPathBounds(path).y - y);
		}
		super.processMouseEvent(e);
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
