package at.rennevik.collision;

public interface Material {
    Material copy();

    /**
     * Contours pass flags 2 and springs pass 4.
     */
    Material load(String name, int flags);
}
