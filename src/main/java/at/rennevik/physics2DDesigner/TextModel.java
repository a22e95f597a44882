package at.rennevik.physics2DDesigner;

/**
 * An element with a text property, as TextPropertyPanel edits it.
 */
public interface TextModel extends DesignElement {

    /**
     * Returns the TextProperty.
     */
    Object getProperty();
}
