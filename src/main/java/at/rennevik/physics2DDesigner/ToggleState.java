/*
 * The object a command panel's toggle passes on when it changes state.
 */
package at.rennevik.physics2DDesigner;

/**
 * The state a command panel's toggle passes.
 */
public final class ToggleState {

    public ToggleState(boolean on) {
    }
}
