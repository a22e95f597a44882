package at.rennevik.collision;

/**
 * The world's listener, given the events World2.solve processes.
 */
public interface Listening {
    /**
     * Hear an event queued in the world; World2.solve calls it at the end of the step.
     * @param world the world
     * @param e the event
     */
    void handle(World2 world, Event e);
}
