/*
 * Builds a DefaultTreeModel of a world once, in the constructor. The root gets a Force node first,
 * then one node per world element in the world's order, and each body carries four value nodes of
 * its own. Every node is made by node() from the item's toString at build time, its icon and the
 * item. When tree editing stops, valueForPathChanged reports the edited node back to the tree.
 */
package at.rennevik.physics2DDesigner;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The model tree of a design world: under the world its gravity and its elements, and under each
 * body its position, angle, velocity and material; every node with the icon of its kind.
 */
public final class ModelTreeModel extends DefaultTreeModel {

    /**
     * Each icon is a PNG resource, looked up by name beside this class when the class loads.
     */
    private static final ImageIcon WORLD_ICON = icon("tree-world");
    private static final ImageIcon GRAVITY_ICON = icon("tree-gravity");
    private static final ImageIcon BODY_ICON = icon("tree-body");
    private static final ImageIcon POSITION_ICON = icon("tree-position");
    private static final ImageIcon ANGLE_ICON = icon("tree-angle");
    private static final ImageIcon VELOCITY_ICON = icon("tree-velocity");
    private static final ImageIcon MATERIAL_ICON = icon("tree-material");
    private static final ImageIcon SPRING_ICON = icon("tree-spring");
    private static final ImageIcon ROTATION_ICON = icon("tool-rotation");
    private static final ImageIcon ELEMENT_ICON = icon("tree-element");

    public ModelTreeModel(DesignWorld world) {
        super(new ModelTreeNode("World", WORLD_ICON));
        ModelTreeNode root = (ModelTreeNode) getRoot();
        root.add(node(new Force(world), GRAVITY_ICON));
        Vector elements = world.getElements();
        for (int i = 0; i < elements.size(); i++) {
            Item item = (Item) elements.get(i);
            // Context2 is tested first, so a body always gets its four value nodes; anything that
            // is neither a body, a Spring nor a RotationConstraint gets the generic icon.
            if (item instanceof Context2) {
                Context2 body = (Context2) item;
                ModelTreeNode node = node(body, BODY_ICON);
                // Each value node is built on the same body, in the fixed order position, angle,
                // velocity, material.
                node.add(node(new Point(body), POSITION_ICON));
                node.add(node(new Angle(body), ANGLE_ICON));
                node.add(node(new Velocity(body), VELOCITY_ICON));
                node.add(node(new Line(body), MATERIAL_ICON));
                root.add(node);
            } else if (item instanceof Spring) {
                root.add(node(item, SPRING_ICON));
            } else if (item instanceof RotationConstraint) {
                root.add(node(item, ROTATION_ICON));
            } else {
                root.add(node(item, ELEMENT_ICON));
            }
        }
    }

    private static ImageIcon icon(String name) {
        return new ImageIcon(ModelTreeModel.class.getResource(name + ".png"));
    }

    private static ModelTreeNode node(Item item, ImageIcon icon) {
        return new ModelTreeNode(item.toString(), icon, item);
    }

    /**
     * Ignores the null that TreeNodeEditor hands back when editing stops, so the node keeps its
     * text; the editor has already written the item.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        if (newValue != null) {
            // DefaultTreeModel makes a non-null value the node's new user object.
            super.valueForPathChanged(path, newValue);
        } else {
            // nodeChanged still tells the tree to redraw the node after an edit.
            nodeChanged((TreeNode) path.getLastPathComponent());
        }
    }
}
