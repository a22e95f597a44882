/*
 * Holds elasticity and friction as doubles and, when built from a Contour, mirrors them into that
 * shape in fixed point, with 4096 standing for 1. A material made with the public constructor, by
 * copy or by load belongs to no shape, so its setters change only its own fields.
 */
package at.rennevik.physics2DDesigner;

import java.io.IOException;

import at.rennevik.collision.Contour;

/**
 * The designer's material of an element: elasticity and friction, 0 to 1. The material of a
 * shape keeps its values in the shape, as its elasticity and friction with 4096 = 1, where the
 * engine reads them.
 */
public final class Material implements at.rennevik.collision.Material {

    private double elasticity;
    private double friction;
    /**
     * The shape this is the material of, or null.
     */
    private Contour shape;

    public Material() {
    }

    /**
     * Creates the material of a shape, with the shape's values.
     */
    Material(Contour shape) {
        this.shape = shape;
        // Example: a shape elasticity of 2048 reads as 0.5.
        elasticity = shape.getElasticity() / 4096.0;
        friction = shape.getFriction() / 4096.0;
    }

    /**
     * Returns a copy of the values, which belongs to no shape.
     */
    @Override
    public Material copy() {
        Material m = new Material();
        m.elasticity = elasticity;
        m.friction = friction;
        return m;
    }

    @Override
    public Material load(String name, int flags) {
        // The name and flags are not used; the result holds elasticity and friction 0.
        return new Material();
    }

    /**
     * Writes a material to a world file: its name, the string the engine loads a record's
     * material by. The designer's materials have no name, so it is empty.
     * @param m the material, or null
     */
    public static void write(DataWriter df, Material m) throws IOException {
        df.writeString("");
    }

    public double getElasticity() {
        return elasticity;
    }

    public void setElasticity(double elasticity) {
        this.elasticity = elasticity;
        if (shape != null) {
            // Rounded to the nearest unit: 0.3 gives 1228.8, which is stored as 1229, while this
            // field keeps 0.3.
            shape.setElasticity((int) Math.round(elasticity * 4096));
        }
    }

    public double getFriction() {
        return friction;
    }

    public void setFriction(double friction) {
        this.friction = friction;
        if (shape != null) {
            shape.setFriction((int) Math.round(friction * 4096));
        }
    }
}
