/*
 * Edits a body through two controls: refreshFromModel copies the dynamic flag and the mass into
 * them, and writeToModel copies them back and reports whether anything changed. setModel accepts
 * only Context2 elements and keeps the previous body for anything else.
 */
package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The tree's editor of bodies (Context2): whether the body is dynamic, and its mass (above 0,
 * 1 = 4096 model units). The body's position, angle, velocity and material are nodes of their
 * own under it.
 */
public final class EventQueue extends PropertyPanel {
    Context2 model;
    JCheckBox dynamicBox;
    JTextField massField;

    public EventQueue(DesignCanvas context) {
        super(context);
        panel.setLayout(new GridLayout(2, 2));
        dynamicBox = new JCheckBox("Dynamic");
        dynamicBox.addActionListener(new PropertyPanelActionListener(this));
        panel.add(dynamicBox);
        panel.add(new JLabel());
        massField = addField("Mass:");
        layoutPanel();
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            dynamicBox.setSelected(model.isDynamic());
            show(massField, model.getShape().getMass());
        }
    }

    @Override
    protected final boolean writeToModel() {
        // The flag is compared before setDynamic, which is applied even when unchanged;
        // writeToModel needs a model, unlike refreshFromModel.
        boolean changed = dynamicBox.isSelected() != model.isDynamic();
        model.setDynamic(dynamicBox.isSelected());
        int mass = model.getShape().getMass();
        int newMass = read(massField, mass);
        // A body has a positive mass.
        if (newMass > 0) {
            model.getShape().setMass(newMass);
        }
        // Example: a mass of 4096 and a field read of 0 leave the mass at 4096, so only a toggled
        // dynamic box makes this true.
        return changed || model.getShape().getMass() != mass;
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof Context2) {
            this.model = (Context2) model;
            refreshFromModel();
        }
    }
}
