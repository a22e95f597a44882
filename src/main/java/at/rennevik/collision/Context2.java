/*
 * Resolves a resource id and a type code to the Material that an object named in a world file
 * uses.
 */
package at.rennevik.collision;

/**
 * A source of resources: springs, emitters and composite shapes look up the resource named in a world file.
 */
public interface Context2 {
    Context2 copy();

    /**
     * Composite shapes pass type 2, springs 4 and emitters 5.
     */
    Material lookup(String id, int type);
}
