package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A toggle button with an arrow beside it. The arrow shows or hides a popup menu, and the toggle
 * shows the last chosen item.
 */
public final class DropDownButton extends JToolBar implements ActionListener {

	private JPopupMenu popupMenu;

	private int selectedIndex = 0;

	private JToggleButton toggleButton;

	private JButton arrowButton;

	/**
	 * Creates a new DropDownButton object.
	 */
	public DropDownButton() {
		this("");
		setFloatable(false);
	}

	/**
	 * Creates a new DropDownButton object with a downward arrow.
	 * 
	 * @param text
	 *            String
	 */
	private DropDownButton(String text) {
		this(new JToggleButton(text), SwingConstants.SOUTH);
		setFloatable(false);
	}

	/**
	 * Creates a new DropDownButton object.
	 * 
	 * @param button
	 *            final JToggleButton
	 * @param orientation
	 *            int
	 */
	public DropDownButton(final JToggleButton button, int orientation) {
		toggleButton = button;
		setFloatable(false);

		arrowButton = new BasicArrowButton(orientation);
		arrowButton.addActionListener(this);
		setBorderPainted(true);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		arrowButton.setBorderPainted(true);
		button.setBorderPainted(false);
		Dimension d1 = button.getPreferredSize();
		Dimension d2 = arrowButton.getPreferredSize();
		// The preferred width is the sum of both buttons' widths; the height comes from the toggle
		// alone.
		setPreferredSize(new Dimension(d1.width + d2.width, d1.height));
		d1 = button.getMinimumSize();
		d2 = arrowButton.getMinimumSize();
		setMaximumSize(new Dimension(d1.width + d2.width, d1.height));
		d1 = button.getMaximumSize();
		d2 = arrowButton.getMaximumSize();
		setMinimumSize(new Dimension(d1.width + d2.width, d1.height));
		// The toggle takes the remaining space in the centre, and the arrow keeps its width at the
		// east edge.
		setLayout(new BorderLayout());
		add(button, BorderLayout.CENTER);
		add(arrowButton, BorderLayout.EAST);
	}

	public final int getIndex() {
		return selectedIndex;
	}

	public final void setItem(int index, ImageIcon icon, String text) {
		selectedIndex = index;
		toggleButton.setIcon(icon);
		toggleButton.setToolTipText(text);
		// JToggleButton.setSelected fires no ActionEvent, so listeners added through
		// addActionListener are not notified by setItem.
		toggleButton.setSelected(true);
	}

	/**
	 * Adds an action listener, which runs only when the toggle is clicked.
	 */
	public final void addActionListener(ActionListener listener) {
		toggleButton.addActionListener(listener);
	}

	public final void setPopupMenu(JPopupMenu menu) {
		popupMenu = menu;
	}

	/**
	 * Shows or hides the popup menu below the button.
	 * 
	 * @param event
	 *            the action event of the arrow button
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Without a menu, the arrow does nothing.
		if (popupMenu != null) {
			if (!popupMenu.isVisible()) {
				getLocationOnScreen();
				// Anchored at the toggle's left edge, just below the toolbar.
				popupMenu.show(toggleButton, 0, getHeight() + 0);
			} else {
				popupMenu.setVisible(false);
			}
		}
	}
}
