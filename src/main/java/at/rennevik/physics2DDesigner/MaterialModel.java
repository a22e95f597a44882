package at.rennevik.physics2DDesigner;

/**
 * An element with a material, as ElasticityFrictionPanel edits it.
 */
public interface MaterialModel extends DesignElement {

    /**
     * Returns the element's material; the panel sets its values and then notifies.
     */
    Material getMaterial();
}
