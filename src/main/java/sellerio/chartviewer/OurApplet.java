package sellerio.chartviewer;

import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * The applet of the AWT chart viewer.
 */
public class OurApplet extends Applet
{
	/**
	 * Applet's default layout is FlowLayout; this switches it to BorderLayout regions.
	 */
	public void setBorderLayout()
	{
		setLayout(new BorderLayout());
	}
}
