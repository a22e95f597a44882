/*
 * Holds a world's events in a Vector in the order added and hands them to a listener when process
 * runs; the queue then starts empty.
 */
package at.rennevik.collision;

import java.util.Vector;

/**
 * The events queued in a world. Each reaches the world's listener once, at the end of the first step taken while
 * a listener is set; until then it can be removed.
 */
public class EventQueue {
    private Vector events = new Vector();

    public EventQueue() {
    }

    public final Vector getAll() {
        return events;
    }

    public final void add(Event e) {
        events.addElement(e);
    }

    public final void remove(Event e) {
        events.removeElement(e);
    }

    /**
     * Hand the queued events to the listener, in the order they were added, and empty the queue. Events the
     * listener adds wait for the next step.
     * @param world the world
     * @param listener the listener
     */
    public void process(World2 world, Listening listener) {
        // The list is swapped out before any handler runs, so events added or removed during
        // handling touch the new queue, not the list being walked.
        Vector due = events;
        events = new Vector();
        for (int i = 0; i < due.size(); i++) {
            listener.handle(world, (Event) due.elementAt(i));
        }
    }
}
