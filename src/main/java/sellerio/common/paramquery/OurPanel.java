/*
 * Swing panel that uses BorderLayout unless a layout is given.
 */
package sellerio.common.paramquery;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class OurPanel extends JPanel {

	public OurPanel() {
		super(new BorderLayout());
	}

	public OurPanel(LayoutManager layout) {
		super(layout);
	}

}
