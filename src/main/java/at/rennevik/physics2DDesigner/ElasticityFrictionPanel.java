/*
 * Edits a material's elasticity and friction with two labelled sliders at the bottom of the
 * property panel. A change to either slider writes both slider values into the MaterialModel's
 * material and then notifies. refreshFromModel copies the material back into the sliders with the
 * updating flag set, so those writes are not echoed back.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ElasticityFrictionPanel extends PropertyPanel {
    MaterialModel model;
    /**
     * True only while refreshFromModel sets slider values; applyChanges checks it so that setting
     * the sliders from the model is not written back as an edit.
     */
    boolean updating = false;
    private JPanel sliderPanel;
    RangeSlider elasticitySlider;
    RangeSlider frictionSlider;

    public ElasticityFrictionPanel(DesignCanvas context) {
        super(context);
        panel.setLayout(new BorderLayout());

        sliderPanel = new JPanel(new GridLayout(2, 2));
        sliderPanel.add(new JLabel("Elasticity:"));
        elasticitySlider = new RangeSlider(0, 0.0, 1.0, 0.05, 12);
        elasticitySlider.addChangeListener(new ElasticityChangeListener(this));
        sliderPanel.add(elasticitySlider);

        sliderPanel.add(new JLabel("Friction:"));
        frictionSlider = new RangeSlider(0, 0.0, 1.0, 0.05, 12);
        frictionSlider.addChangeListener(new FrictionChangeListener(this));
        sliderPanel.add(frictionSlider);

        panel.add(BorderLayout.SOUTH, sliderPanel);
        layoutPanel();
    }

    static void applyChanges(ElasticityFrictionPanel panel) {
        // Both values are written on every change, so the two slider listeners can share this one
        // method.
        if (panel.model != null && !panel.updating) {
            panel.model.getMaterial().setElasticity(panel.elasticitySlider.getValue());
            panel.model.getMaterial().setFriction(panel.frictionSlider.getValue());
            panel.notifyModel();
        }
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            updating = true;
            elasticitySlider.setValue(model.getMaterial().getElasticity());
            frictionSlider.setValue(model.getMaterial().getFriction());
            updating = false;
        }
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof MaterialModel) {
            super.setModel(model);
            this.model = (MaterialModel)model;
            refreshFromModel();
        }
    }
}
