/*
 * Holds CollapsiblePanel items stacked top to bottom in a vertically scrolling column under a
 * toolbar, and tracks which item is selected. Adding an item selects it and removing one clears
 * the selection. Selecting an item expands it and collapses the previously selected one, so
 * selection moves the expanded state from item to item. The model and canvas are kept for
 * subclasses and items to read.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

public abstract class CollapsiblePanelContainer extends JPanel {
    protected CollapsiblePanel selectedItem;
    protected DesignModel model;
    private DesignCanvas context;
    protected JToolBar toolBar;
    protected JPanel itemContainer;

    public CollapsiblePanelContainer(DesignModel model, DesignCanvas context) {
        this.model = model;
        this.context = context;
        setLayout(new BorderLayout());

        toolBar = new JToolBar();
        add(toolBar, BorderLayout.PAGE_START);
        itemContainer = new JPanel();
        itemContainer.setLayout(new BoxLayout(itemContainer, BoxLayout.PAGE_AXIS));
        add(new JScrollPane(itemContainer, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
    }

    public final CollapsiblePanel getSelectedItem() {
        return this.selectedItem;
    }

    public void setModel(DesignModel model) {
        this.model = model;
    }

    public final void addItem(CollapsiblePanel item) {
        itemContainer.add(item);
        setSelectedItem(item);
        // validate lays out the column again after the change, so the new item takes its place
        // before the repaints.
        validate();
        itemContainer.repaint();
        repaint();
    }

    public final DesignCanvas getContext() {
        return this.context;
    }

    public final void removeItem(CollapsiblePanel item) {
        itemContainer.remove(item);
        // The selection is cleared whether or not the removed item was the selected one, and the
        // previously selected item is collapsed.
        setSelectedItem(null);
        validate();
        itemContainer.repaint();
        repaint();
    }

    public final DesignModel getModel() {
        return this.model;
    }

    public void setSelectedItem(CollapsiblePanel item) {
        // The new item is expanded first, even if it is already selected; only a real change
        // collapses and repaints the old item. Example: with A selected, setSelectedItem(B)
        // expands B, collapses A and stores B; a later setSelectedItem(null) collapses B and
        // leaves nothing selected.
        if (item != null) {
            item.expand();
        }

        if (selectedItem != item) {
            if (this.selectedItem != null) {
                this.selectedItem.collapse();
                this.selectedItem.repaint();
            }

            this.selectedItem = item;

            if (item != null) {
                item.repaint();
            }
        }
    }
}
