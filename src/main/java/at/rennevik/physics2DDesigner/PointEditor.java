package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JTextField;

import at.rennevik.collision.util.Point2;

/**
 * The tree's editor of points: a body's position, in pixels.
 */
public final class PointEditor extends PropertyPanel {
    Point model;
    JTextField xField;
    JTextField yField;

    public PointEditor(DesignCanvas context) {
        super(context);
        panel.setLayout(new GridLayout(2, 2));
        xField = addField("x:");
        yField = addField("y:");
        layoutPanel();
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            Point2 p = model.getLocation();
            show(xField, p.x);
            show(yField, p.y);
        }
    }

    @Override
    protected final boolean writeToModel() {
        Point2 old = model.getLocation();
        Point2 p = new Point2(read(xField, old.x), read(yField, old.y));
        model.setLocation(p);
        return p.x != old.x || p.y != old.y;
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof Point) {
            this.model = (Point) model;
            refreshFromModel();
        }
    }
}
