package at.rennevik.physics2DDesigner;

/**
 * A particle emitter placed by tool 18, free or on a body.
 */
public final class DesignEmitter {

    /**
     * @param count the number of particles
     * @param x the position in model units
     * @param y the position in model units
     * @param body the body it sits on, or null
     */
    public DesignEmitter(int count, int x, int y, Context2 body) {
    }
}
