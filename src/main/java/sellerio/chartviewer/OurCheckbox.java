package sellerio.chartviewer;

import java.awt.Checkbox;

/**
 * The check box of the AWT chart viewer.
 */
public class OurCheckbox extends Checkbox
{
	/**
	 * Starts unchecked, as an AWT check box made with only a label does.
	 */
	public OurCheckbox(String label)
	{
		super(label);
	}
}
