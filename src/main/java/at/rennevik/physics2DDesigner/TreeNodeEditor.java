/*
 * Supplies the in-place editor for a model tree node by choosing, from the type of the node's
 * item, one of eight editor components built once against a design canvas and reused for every
 * node. Stopping or cancelling notifies each registered listener, and every event is accepted as a
 * start of editing.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

public final class TreeNodeEditor implements TreeCellEditor {
    private Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

    private JLabel label = new JLabel();

    /**
     * Each editor is bound to the context given to the constructor; ModelTreePanel builds a new
     * TreeNodeEditor whenever its context changes.
     */
    private EventQueue bodyEditor;
    private ElasticityFrictionPanel lineEditor;
    private CircleEditor circleEditor;
    private PointEditor pointEditor;
    private ForceEditor forceEditor;
    private TextPropertyPanel angleEditor;
    private VelocityEditor velocityEditor;
    private Node rotationEditor;

    public TreeNodeEditor(DesignCanvas context) {
	bodyEditor = new EventQueue(context);
	lineEditor = new ElasticityFrictionPanel(context);
	circleEditor = new CircleEditor(context);
	pointEditor = new PointEditor(context);
	forceEditor = new ForceEditor(context);
	angleEditor = new TextPropertyPanel(context);
	velocityEditor = new VelocityEditor(context);
	rotationEditor = new Node(context);
    }

    @Override
    public final void addCellEditorListener(CellEditorListener listener) {
	listeners.add(listener);
    }

    @Override
    public final void cancelCellEditing() {
	for (int i = 0; i < listeners.size(); i++) {
	    listeners.get(i).editingCanceled(new ChangeEvent(this));
	}
    }

    @Override
    public final Object getCellEditorValue() {
	// The tree always receives null as the edited value.
	return null;
    }

    /**
     * Returns the editor matching the type of the node's item, or a label if
     * there is none.
     */
    @Override
    public final Component getTreeCellEditorComponent(JTree tree, Object value,
	    boolean selected, boolean expanded, boolean leaf, int row) {
	ModelTreeNode node = (ModelTreeNode) value;
	Item item = node.getItem();
	ItemEditor editor = null;
	// The first matching type wins; an item of no listed type, or a node without an item, falls
	// through to the label.
	if (item instanceof Context2)
	    editor = bodyEditor;
	else if (item instanceof Line)
	    editor = lineEditor;
	else if (item instanceof Spring)
	    editor = circleEditor;
	else if (item instanceof Point)
	    editor = pointEditor;
	else if (item instanceof Force)
	    editor = forceEditor;
	else if (item instanceof Angle)
	    editor = angleEditor;
	else if (item instanceof Velocity)
	    editor = velocityEditor;
	else if (item instanceof RotationConstraint)
	    editor = rotationEditor;
	if (editor != null)
	{
	    // A reused editor is refilled with this node's item and icon before it is shown.
	    editor.setItem(item);
	    editor.setIcon(node.getIcon());
	    return editor;
	}
	else
	{
	    label.setIcon(node.getIcon());
	    if (item != null)
		label.setText(item.toString());
	    else
		label.setText(node.toString());
	    return label;
	}
    }

    @Override
    public final boolean isCellEditable(EventObject event) {
	// Marks an input event consumed, then accepts every event as a trigger for editing.
	if (event instanceof InputEvent) {
	    ((InputEvent) event).consume();
	}
	return true;
    }

    @Override
    public final void removeCellEditorListener(CellEditorListener listener) {
	listeners.remove(listener);
    }

    @Override
    public final boolean shouldSelectCell(EventObject event) {
	// Returning true lets the edited node also become selected, which ModelTreePanel passes on to
	// its context.
	return true;
    }

    @Override
    public final boolean stopCellEditing() {
	for (int i = 0; i < listeners.size(); i++) {
	    // Each listener gets its own ChangeEvent; returning true means a stop request, such as the
	    // one ModelTree makes before handling a press, always succeeds.
	    listeners.get(i).editingStopped(new ChangeEvent(this));
	}
	return true;
    }
}
