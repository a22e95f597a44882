package at.rennevik.physics2DDesigner;

/**
 * Runs the world being designed: execute, reset and a run/pause toggle.
 */
public final class CommandPanel {

    static void execute(CommandPanel panel) {
    }

    static void reset(CommandPanel panel) {
    }

    static void toggle(CommandPanel panel, ToggleState state) {
    }
}
