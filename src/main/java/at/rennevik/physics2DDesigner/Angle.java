/*
 * Shows and sets a body's angle in degrees. getText turns the stored units into degrees rounded to
 * two places, and setText parses degrees, folds them into one turn and stores them back on the
 * owning body.
 */
package at.rennevik.physics2DDesigner;

/**
 * The angle of a body as a text, in degrees, edited by TextPropertyPanel: a text that is a number
 * turns the body, any other text leaves it as it is.
 */
public final class Angle extends Value<Context2> implements TextModel, TextProperty {

    /**
     * Angle units per radian.
     */
    private static final double UNIT = 16777216.0;

    public Angle(Context2 body) {
        super(body);
    }

    @Override
    public Object getProperty() {
        return this;
    }

    @Override
    public String getText() {
        return String.valueOf(Math.round(Math.toDegrees(owner.getAngle() / UNIT) * 100) / 100.0);
    }

    @Override
    public void setText(String text) {
        try {
            double radians = Math.toRadians(Double.parseDouble(text.trim()));
            // IEEEremainder folds the angle into -π to π, so 270 degrees is stored as -90. An
            // entry of 90 gives π/2 × 16777216, rounded to 26353589.
            owner.setAngle((int) Math.round(Math.IEEEremainder(radians, 2 * Math.PI) * UNIT));
        } catch (NumberFormatException ex) {
            // Not a number (yet): the body keeps its angle while the text is being typed.
        }
    }

    @Override
    public String toString() {
        return "Angle";
    }
}
