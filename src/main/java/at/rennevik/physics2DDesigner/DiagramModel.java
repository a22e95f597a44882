/*
 * Gives the model tree its tree model and the world's elements.
 */
package at.rennevik.physics2DDesigner;

import java.util.Vector;

import javax.swing.tree.TreeModel;

/**
 * The model the tree shows; DesignWorld is it.
 */
public interface DiagramModel {

    /**
     * Returns a tree of ModelTreeNodes.
     */
    TreeModel getTreeModel();

    Vector getElements();
}
