/*
 * On a click, expands the panel and makes the item the parent container's selected item;
 * CollapsiblePanel passes itself as both arguments.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeaderMouseAdapter extends MouseAdapter {
    private CollapsiblePanel panel;
    private CollapsiblePanel item;

    HeaderMouseAdapter(CollapsiblePanel panel, CollapsiblePanel item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        this.panel.expand();
        this.panel.parent.setSelectedItem(this.item);
    }
}
