package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JTextField;

import at.rennevik.collision.util.Point2;

/**
 * The tree's editor of forces: the world's gravity, in pixels per second squared.
 */
public final class ForceEditor extends PropertyPanel {
    Force model;
    JTextField xField;
    JTextField yField;

    public ForceEditor(DesignCanvas context) {
        super(context);
        panel.setLayout(new GridLayout(2, 2));
        xField = addField("x:");
        yField = addField("y:");
        layoutPanel();
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            Point2 g = model.getForce();
            show(xField, g.x);
            show(yField, g.y);
        }
    }

    @Override
    protected final boolean writeToModel() {
        Point2 old = model.getForce();
        Point2 g = new Point2(read(xField, old.x), read(yField, old.y));
        model.setForce(g);
        return g.x != old.x || g.y != old.y;
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof Force) {
            this.model = (Force) model;
            refreshFromModel();
        }
    }
}
