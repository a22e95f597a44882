package at.rennevik.physics2DDesigner;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

import at.rennevik.collision.CompositeShape;
import at.rennevik.collision.Contour;
import at.rennevik.collision.ContourSet;
import at.rennevik.collision.Node;

/**
 * A set of Element images.
 */
public final class ElementImages extends ContourSet {
  /**
   * One image slot per element, kept at the same index as the element in items; add, copy and
   * remove change both lists together.
   */
  private Vector images = new Vector();
  /**
   * Counts the elements that are not CompositeShape; add raises it and remove lowers it.
   */
  private int linkCount = 0;

  /**
   * Creates a new set.
   */
  public ElementImages() {
  }

  /**
   * Creates a copy.
   * @param source The source set.
   */
  private ElementImages(ContourSet source) {
    super(source);
    if (source instanceof ElementImages) {
      for (int i = 0; i < ((ElementImages) source).images.size(); i++) {
        images.addElement(((ElementImages) source).images.elementAt(i));
      }
    } else {
      // no images known: one empty slot per element
      for (int i = 0; i < items.size(); i++) {
        // A null per element keeps images as long as items, so index lookups still line up.
        images.addElement(null);
      }
    }
  }

  /**
   * Adds an element with an empty image slot.
   * @param e The element.
   * @param image The image (not stored).
   */
  private void addEntry(Contour e, Image image) {
    super.add(e);
    if (!(e instanceof CompositeShape)) {
      linkCount++;
    }
    // A new element always starts with an empty slot; the image argument is not stored, and
    // setImage fills the slot later.
    images.addElement(null);
  }

  /**
   * Copies this set.
   */
  @Override
  public final ContourSet copy() {
    return new ElementImages(this);
  }

  /**
   * Gets the image of a node's shape.
   * @param e The node.
   * @return The image or <code>null</code>.
   */
  public final BufferedImage getImage(Node e) {
    // The shape's index selects the slot, so it must be below the number of slots.
    Object im = images.elementAt(e.getShape().getIndex());
    return (im == null) ? null : (BufferedImage) im;
  }

  /**
   * Adds an element to the set.
   * @param e The element.
   */
  @Override
  public final void add(Contour e) {
    addEntry(e, null);
  }

  /**
   * Sets the image for an element.
   * @param image The image or <code>null</code>.
   * @param e The element.
   */
  public final void setImage(BufferedImage image, Contour e) {
    int i = e.getIndex();
    // An index past the last slot is ignored without any error.
    if (i < images.size()) {
      images.setElementAt(image, i);
    }
  }

  /**
   * Adds elements to the set.
   * @param elems The elements.
   */
  @Override
  public final void addAll(Vector elems) {
    for (int i = 0; i < elems.size(); i++) {
      addEntry((Contour) elems.get(i), null);
    }
  }

  /**
   * Removes an element from the set.
   * @param e The element.
   */
  public final void remove(Contour e) {
    int i;
    // Matches by identity (==), not by equals.
    for (i = 0; i < items.size(); i++) {
      if (items.elementAt(i) == e) {
        break;
      }
    }
    if (i >= items.size()) {
      return;
    }
    if (!(e instanceof CompositeShape)) {
      linkCount--;
    }

    // Both lists lose the same index, so they stay aligned.
    items.remove(i);
    images.remove(i);
    // Every element after the removed one has moved down by one, so its stored index is refreshed.
    for (; i < items.size(); i++) {
      updateIndex(i);
    }
  }

}
