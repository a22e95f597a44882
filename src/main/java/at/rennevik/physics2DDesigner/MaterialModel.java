package at.rennevik.physics2DDesigner;

/**
 * An element with a material, as ElasticityFrictionPanel edits it.
 */
public interface MaterialModel extends DesignElement {

    Material getMaterial();
}
