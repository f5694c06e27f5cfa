package sellerio.chartviewer.swing;

import javax.swing.JPopupMenu;

/**
 * Popup menu with an AWT-style item count.
 */
public class OurPopupMenu extends JPopupMenu
{
	// counts components until getComponent runs past the last one
	public int getItemCount()
	{
		int i = 0;
		try
		{
			while ( getComponent(i) != null)
				i++;
		}
		catch( Exception x) {}
		
		return i;
	}
}
