/*
 * Edits a spring through two text fields: setModel takes a Spring and fills the fields, and
 * writeToModel reads them back. For a new rest length, writeToModel moves the second end before it
 * sets the force. setModel ignores any other element type, so writeToModel needs a Spring set
 * first.
 */
package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JTextField;

import at.rennevik.collision.util.Point2;

/**
 * The tree's editor of springs: the rest length in pixels and the force (1 = 4096 model units).
 * In the designer a spring is drawn at rest, so a new rest length moves its second end along the
 * spring to that distance from the first.
 */
public final class CircleEditor extends PropertyPanel {
    Spring model;
    JTextField restField;
    JTextField forceField;

    public CircleEditor(DesignCanvas context) {
        super(context);
        panel.setLayout(new GridLayout(2, 2));
        restField = addField("Rest length:");
        forceField = addField("Force:");
        layoutPanel();
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            show(restField, model.getRestLength());
            show(forceField, model.getForce());
        }
    }

    @Override
    protected final boolean writeToModel() {
        int rest = model.getRestLength();
        int force = model.getForce();
        // A negative rest length is taken as 0.
        int newRest = Math.max(0, read(restField, rest));
        if (newRest != rest) {
            Point2 start = model.getStartPosition();
            Point2 end = model.getEndPosition();
            // The end is moved along the spring by newRest/length. For example, start (0, 0), end
            // (3000, 4000) and a new rest of 10000 give length 5000, factor 2 and end (6000,
            // 8000).
            double length = Math.hypot(end.x - start.x, end.y - start.y);
            // A spring of no length is stretched along x.
            double dx = length == 0 ? newRest : (end.x - start.x) * (newRest / length);
            double dy = length == 0 ? 0 : (end.y - start.y) * (newRest / length);
            model.connectSecond(model.getSecond(), new Point2(start.x + (int) Math.round(dx),
                    start.y + (int) Math.round(dy)));
            model.computeRest();
        }
        model.setForce(read(forceField, force));
        // The result tells whether either value changed. It reads the values back from the spring,
        // not from the fields.
        return model.getRestLength() != rest || model.getForce() != force;
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof Spring) {
            this.model = (Spring) model;
            refreshFromModel();
        }
    }
}
