package sellerio.chartviewer;

import java.awt.Button;

/**
 * The button of the AWT chart viewer.
 */
public class OurButton extends Button
{
	/**
	 * Only passes the label on; the AWT button draws itself and fires its action events.
	 */
	public OurButton(String label)
	{
		super(label);
	}
}
