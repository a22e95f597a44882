package at.rennevik.physics2DDesigner;

import java.io.IOException;

/**
 * The designer's material of an element: elasticity and friction, 0 to 1.
 */
public final class Material implements at.rennevik.collision.Material {

    private double elasticity;
    private double friction;

    public Material() {
    }

    @Override
    public Material copy() {
        Material m = new Material();
        m.elasticity = elasticity;
        m.friction = friction;
        return m;
    }

    @Override
    public Material load(String name, int flags) {
        return new Material();
    }

    /**
     * Writes a material to a world file.
     */
    public static void write(DataWriter df, Material m) throws IOException {
    }

    public double getElasticity() {
        return elasticity;
    }

    public void setElasticity(double elasticity) {
        this.elasticity = elasticity;
    }

    public double getFriction() {
        return friction;
    }

    public void setFriction(double friction) {
        this.friction = friction;
    }
}
