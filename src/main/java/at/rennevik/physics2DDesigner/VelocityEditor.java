package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JTextField;

import at.rennevik.collision.util.Point2;

/**
 * The tree's editor of velocities: the velocity a body starts with, in pixels per second.
 */
public final class VelocityEditor extends PropertyPanel {
    Velocity model;
    JTextField xField;
    JTextField yField;

    public VelocityEditor(DesignCanvas context) {
        super(context);
        panel.setLayout(new GridLayout(2, 2));
        xField = addField("x:");
        yField = addField("y:");
        layoutPanel();
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            Point2 v = model.getVelocity();
            show(xField, v.x);
            show(yField, v.y);
        }
    }

    @Override
    protected final boolean writeToModel() {
        Point2 old = model.getVelocity();
        Point2 v = new Point2(read(xField, old.x), read(yField, old.y));
        model.setVelocity(v);
        return v.x != old.x || v.y != old.y;
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof Velocity) {
            this.model = (Velocity) model;
            refreshFromModel();
        }
    }
}
