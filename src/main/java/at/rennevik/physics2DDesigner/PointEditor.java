/*
 * Edits a vector value through x and y fields. refreshFromModel shows the model's vector, and
 * writeToModel writes the fields back and reports a change. setModel accepts only instances of
 * kind and keeps the previous model otherwise.
 */
package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JTextField;

import at.rennevik.collision.util.Point2;

/**
 * The tree's editor of points: a body's position, in pixels. ForceEditor and VelocityEditor are
 * this editor for the other vector values.
 */
public class PointEditor extends PropertyPanel {
    private final Class<? extends VectorValue<?>> kind;
    VectorValue<?> model;
    JTextField xField;
    JTextField yField;

    public PointEditor(DesignCanvas context) {
        this(context, Point.class);
    }

    /**
     * @param kind the values this editor takes
     */
    PointEditor(DesignCanvas context, Class<? extends VectorValue<?>> kind) {
        super(context);
        this.kind = kind;
        panel.setLayout(new GridLayout(2, 2));
        xField = addField("x:");
        yField = addField("y:");
        layoutPanel();
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            Point2 p = model.getVector();
            show(xField, p.x);
            show(yField, p.y);
        }
    }

    @Override
    protected final boolean writeToModel() {
        // writeToModel needs a model; the old vector is handed to read for each field and compared
        // afterwards.
        Point2 old = model.getVector();
        Point2 p = new Point2(read(xField, old.x), read(yField, old.y));
        model.setVector(p);
        // True when either coordinate differs; the vector is set even when it is unchanged.
        return p.x != old.x || p.y != old.y;
    }

    @Override
    public final void setModel(DesignElement model) {
        if (kind.isInstance(model)) {
            this.model = (VectorValue<?>) model;
            refreshFromModel();
        }
    }
}
