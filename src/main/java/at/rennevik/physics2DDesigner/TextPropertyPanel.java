package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class TextPropertyPanel extends PropertyPanel {
    TextModel model;
    /**
     * Set only while refreshFromModel writes into the text area, so applyChanges can ignore those
     * edits.
     */
    boolean updating = false;
    JTextArea textArea;

    public TextPropertyPanel(DesignCanvas context) {
        super(context);
        panel.setLayout(new BorderLayout());

        textArea = new JTextArea(3, 10);
        textArea.getDocument().addDocumentListener(new TextAreaDocumentListener(this));
        panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        layoutPanel();
    }

    /**
     * Copies the text area into the model's TextProperty and notifies if that changed it. Does
     * nothing without a model, or while refreshFromModel is writing, so loaded text is never fed
     * back as an edit.
     */
    static void applyChanges(TextPropertyPanel panel) {
        if (panel.model != null && !panel.updating) {
            TextProperty property = (TextProperty)panel.model.getProperty();
            String text = property.getText();
            property.setText(panel.textArea.getText());
            // A text the property does not take (an angle that is no number) changes nothing.
            if (!text.equals(property.getText())) {
                panel.notifyModel();
            }
        }
    }

    @Override
    protected final void refreshFromModel() {
        updating = true;
        textArea.setText(((TextProperty)model.getProperty()).getText());
        updating = false;
    }

    @Override
    public final void setModel(DesignElement model) {
        // Any other element type is ignored, and the previous model and text stay in place.
        if (model instanceof TextModel) {
            super.setModel(model);
            this.model = (TextModel)model;
            if (model != null) {
                refreshFromModel();
            }
        }
    }
}
