package at.rennevik.physics2DDesigner;

/**
 * The designer's main window; Designer is it.
 */
public interface DesignerView {
}
