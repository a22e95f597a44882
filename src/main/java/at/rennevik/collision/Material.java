/*
 * Defines copying and name-based loading of materials; lookup forwards to load unchanged.
 */
package at.rennevik.collision;

public interface Material extends Context2 {
    Material copy();

    Material load(String name, int flags);

    default Material lookup(String name, int type) {
        return load(name, type);
    }
}
