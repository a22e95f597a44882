package at.rennevik.collision;

/**
 * The world's listener, given the events World2.solve processes.
 */
public interface Listening {
}
