/*
 * Exposes a body's surface as a tree item: every getMaterial call wraps the body's current shape
 * in a new Material, whose setters write straight into that shape.
 */
package at.rennevik.physics2DDesigner;

/**
 * The outline of a body's shape as a surface: its elasticity and friction, which the engine reads
 * from the shape; edited by ElasticityFrictionPanel.
 */
public final class Line extends Value<Context2> implements MaterialModel {

    public Line(Context2 body) {
        super(body);
    }

    /**
     * Returns the material of the body's shape; setting its values sets the shape's.
     */
    @Override
    public Material getMaterial() {
        return new Material(owner.getShape());
    }

    @Override
    public String toString() {
        return "Material";
    }
}
