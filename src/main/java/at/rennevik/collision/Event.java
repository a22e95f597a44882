package at.rennevik.collision;

/**
 * An event queued in a world.
 */
public interface Event {
    /**
     * @param map the nodes of the new world, indexed by the old node ids
     * @return a copy for the world that holds the mapped nodes
     */
    Event copyWith(Node[] map);
}
