package at.rennevik.physics2DDesigner;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An item editor whose controls sit in panel, under a header with the item's icon and name;
 * subclasses load the controls from their model in refreshFromModel.
 */
public abstract class PropertyPanel extends ItemEditor {

    protected JPanel panel = new JPanel();
    private JLabel header = new JLabel();
    private DesignCanvas context;

    /**
     * @param context the canvas of the edited world; null for the first editors ModelTreePanel
     *     makes
     */
    public PropertyPanel(DesignCanvas context) {
        this.context = context;
        add(header);
    }

    /**
     * Tells the model that the panel changed it.
     */
    protected void notifyModel() {
    }

    protected void layoutPanel() {
    }

    protected abstract void refreshFromModel();

    public void setModel(DesignElement model) {
    }

    static void applyChanges(PropertyPanel panel) {
    }

    @Override
    public void setItem(Item item) {
        header.setText(item.toString());
        setModel((DesignElement) item);
    }

    @Override
    public void setIcon(ImageIcon icon) {
        header.setIcon(icon);
    }
}
