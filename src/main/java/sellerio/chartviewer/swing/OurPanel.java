/*
 * JPanel that uses BorderLayout unless given a layout manager. setPanelBorder applies its argument
 * only if it is a Border or null, and silently ignores anything else.
 */
package sellerio.chartviewer.swing;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class OurPanel extends JPanel
{
	public OurPanel()
	{
		super( new BorderLayout());
	}

	public OurPanel(LayoutManager mgr)
	{
		super( mgr);
	}

	public void setPanelBorder( Object obj)
	{
		if ( obj == null || obj instanceof Border)
			super.setBorder(( Border) obj);
	}
}
