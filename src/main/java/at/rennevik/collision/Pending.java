package at.rennevik.collision;

/**
 * Work a world keeps between steps.
 */
public interface Pending {
    /**
     * @return a copy, or null when the work does not carry over to a copied world
     */
    Pending copy();
}
