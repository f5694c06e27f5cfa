/*
 * AWT scroll pane whose own 0, 1 and 2 constants map to the as-needed, always and never scrollbar
 * policies. Its adapter methods return the given graphics unchanged, report the viewport size as
 * the view size, and enable or disable the whole pane.
 */
package sellerio.common.paramquery;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ScrollPane;

public class OurScrollPane extends ScrollPane {

	public final static int AS_NEEDED = 0;
	public final static int ALWAYS = 1;
	public final static int NEVER = 2;

	public OurScrollPane(Component comp) {
		add(comp);
	}

	public OurScrollPane(int option) {
		// Any value other than AS_NEEDED or ALWAYS selects NEVER.
		super(option == AS_NEEDED ? ScrollPane.SCROLLBARS_AS_NEEDED
				: (option == ALWAYS ? ScrollPane.SCROLLBARS_ALWAYS
						: ScrollPane.SCROLLBARS_NEVER));
	}

	public OurScrollPane(Component comp, int option) {
		super(option == AS_NEEDED ? ScrollPane.SCROLLBARS_AS_NEEDED
				: (option == ALWAYS ? ScrollPane.SCROLLBARS_ALWAYS
						: ScrollPane.SCROLLBARS_NEVER));
		add(comp);
	}

	public Graphics getClippedGraphics(Graphics g) {
		return g;
	}

	public Dimension getViewSize() {
		return getViewportSize();
	}

	public void setScrollingEnabled(boolean state) {
		setEnabled(state);
	}


}
