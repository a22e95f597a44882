/*
 * Base of the model tree's item editors. setItem puts the item's name and icon in the header and
 * hands the item to setModel; subclasses build their controls in panel with addField, then call
 * layoutPanel. Enter in any field runs applyChanges, which asks writeToModel for the change,
 * reports a real change through notifyModel to the canvas, and always reloads the fields through
 * refreshFromModel. show and read convert between model units and the numbers typed in fields.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An item editor whose controls sit in panel, under a header with the item's icon and name;
 * subclasses load the controls from their model in refreshFromModel. A change the panel makes
 * shows on the canvas and is recorded for undo.
 */
public abstract class PropertyPanel extends ItemEditor {

    /**
     * Model units per unit shown in a field: 4096 = 1.
     */
    private static final double UNIT = 4096.0;

    protected JPanel panel = new JPanel();
    private JLabel header = new JLabel();
    private DesignCanvas context;

    /**
     * @param context the canvas of the edited world; null for the first editors ModelTreePanel
     *     makes
     */
    public PropertyPanel(DesignCanvas context) {
        this.context = context;
    }

    /**
     * Returns the canvas of the edited world.
     */
    protected final DesignCanvas getContext() {
        return context;
    }

    /**
     * Tells the model that the panel changed it: the canvas shows the change, and the change is
     * recorded for undo.
     */
    protected void notifyModel() {
        if (context != null) {
            context.modelChanged();
        }
    }

    /**
     * Puts the header above panel; subclasses call it once their controls are in panel.
     */
    protected void layoutPanel() {
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    protected abstract void refreshFromModel();

    /**
     * Writes the fields into the model.
     * @return true if the model changed
     */
    protected boolean writeToModel() {
        // The default writes nothing, so a panel without fields never notifies the model.
        return false;
    }

    /**
     * Takes the element the panel edits; each subclass takes only the kinds it edits.
     */
    public void setModel(DesignElement model) {
    }

    /**
     * Applies the fields of a panel (Enter in a field, a click on a check box) and shows what the
     * model took.
     */
    static void applyChanges(PropertyPanel panel) {
        if (panel.writeToModel()) {
            panel.notifyModel();
        }
        // Runs even when nothing changed, so a field holding rejected text is set back to the
        // model's value.
        panel.refreshFromModel();
    }

    /**
     * Adds a field with its label to panel; Enter in it applies the panel.
     */
    protected final JTextField addField(String label) {
        JTextField field = new JTextField(6);
        field.addActionListener(new PropertyPanelActionListener(this));
        panel.add(new JLabel(label));
        panel.add(field);
        return field;
    }

    /**
     * Shows a value in model units in a field, as units with 4096 = 1.
     */
    static void show(JTextField field, int value) {
        // Rounds to three decimals: 6144 becomes 1.5, and 1 becomes 0.0, since 1/4096 is below
        // half a thousandth.
        field.setText(String.valueOf(Math.round(value / UNIT * 1000) / 1000.0));
    }

    /**
     * Reads a field as units into model units.
     * @return the value, or old if the field holds no number
     */
    static int read(JTextField field, int old) {
        try {
            // Surrounding blanks are ignored; "1.5" gives 6144, and an empty or non-numeric text
            // falls back to old.
            return (int) Math.round(Double.parseDouble(field.getText().trim()) * UNIT);
        } catch (NumberFormatException ex) {
            return old;
        }
    }

    @Override
    public void setItem(Item item) {
        header.setText(item.toString());
        // The cast requires every item given to a property panel to be a DesignElement.
        setModel((DesignElement) item);
    }

    @Override
    public void setIcon(ImageIcon icon) {
        header.setIcon(icon);
    }
}
