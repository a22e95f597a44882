package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class ModelTreePanel extends JPanel
		implements TreeSelectionListener {

	private DesignCanvas modelContext = null;
	private JTree tree;

	/**
	 * Creates a new ModelTreePanel object.
	 */
	public ModelTreePanel(DiagramModel model) {
		TreeModel aModel = model.getTreeModel();
		setLayout(new BorderLayout());
		// ModelTree limits editing to nodes that hold an item.
		tree = new ModelTree(this, aModel);
		// Single selection, so valueChanged only has to handle the lead path.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.setEditable(true);
		tree.setCellRenderer(new TreeNodeRenderer());
		// modelContext is still null here; setContext installs an editor with the real context.
		tree.setCellEditor(new TreeNodeEditor(modelContext));
		tree.addTreeSelectionListener(this);
		add(new JScrollPane(tree), BorderLayout.CENTER);

		setModel(model);
	}

	/**
	 * Starts editing the node that holds the item.
	 */
	public final void selectItem(Item item) {
		ModelTreeNode node = ((ModelTreeNode) tree.getModel().getRoot())
				.findNode(item);
		if (node != null) {
			// Does nothing when the tree or the path is not editable.
			tree.startEditingAtPath(new TreePath(node.getPath()));
		}
	}

	public final void setModel(DiagramModel diagram) {
		TreeModel model = diagram.getTreeModel();
		// A change made in the open editor leaves the nodes as they are; a new model would close
		// the editor while it is being used.
		if (!tree.isEditing() || !sameItems((ModelTreeNode) tree.getModel().getRoot(),
				(ModelTreeNode) model.getRoot())) {
			tree.setModel(model);
		}
	}

	/*
	 * Returns whether two trees hold equal items in the same places.
	 */
	private static boolean sameItems(ModelTreeNode a, ModelTreeNode b) {
		if (!Objects.equals(a.getItem(), b.getItem()) || a.getChildCount() != b.getChildCount()) {
			return false;
		}
		for (int i = 0; i < a.getChildCount(); i++) {
			if (!sameItems((ModelTreeNode) a.getChildAt(i), (ModelTreeNode) b.getChildAt(i))) {
				return false;
			}
		}
		return true;
	}

	public final void setContext(DesignCanvas context) {
		modelContext = context;

		tree.setCellEditor(new TreeNodeEditor(context));
	}

	@Override
	public final Dimension getPreferredSize() {
		// Fixed preferred size; the scroll pane handles larger trees.
		return new Dimension(300, 400);
	}

	/**
	 * Passes the item of the newly selected node to the context.
	 */
	@Override
	public final void valueChanged(TreeSelectionEvent event) {
		// The lead path is null when the selection is cleared. The last component is checked
		// because the model may hold nodes of other types.
		if (event.getNewLeadSelectionPath() != null
				&& event.getNewLeadSelectionPath()
						.getLastPathComponent() instanceof ModelTreeNode) {
			Item item = ((ModelTreeNode) event.getNewLeadSelectionPath()
					.getLastPathComponent()).getItem();
			// Selections are ignored until setContext has been called.
			if (item != null && modelContext != null) {
				modelContext.setSelectedObject((DesignElement) item);
			}
		}
	}
}
