package at.rennevik.physics2DDesigner;

/**
 * A line item of the model tree, edited by ElasticityFrictionPanel.
 */
public interface Line extends Item {
}
