/*
 * Sends every document event of the text area (inserts, removals and attribute changes) to
 * TextPropertyPanel.applyChanges. Each edit is therefore checked against the model as it happens,
 * and the model is notified only when the text changes.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextAreaDocumentListener implements DocumentListener {
    private TextPropertyPanel panel;

    TextAreaDocumentListener(TextPropertyPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        TextPropertyPanel.applyChanges(panel);
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        TextPropertyPanel.applyChanges(panel);
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        TextPropertyPanel.applyChanges(panel);
    }
}
