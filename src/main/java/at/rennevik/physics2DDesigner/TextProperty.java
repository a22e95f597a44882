/*
 * Read and write access to one element's text.
 */
package at.rennevik.physics2DDesigner;

/**
 * The text of an element.
 */
public interface TextProperty {

    String getText();

    void setText(String text);
}
