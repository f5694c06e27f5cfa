package sellerio.chartviewer;

import java.awt.LayoutManager;

/**
 * The chart viewer's name for the panel of its views, with BorderLayout unless a layout is given.
 */
public class OurPanel extends sellerio.chartviewer.swing.OurPanel
{
	/**
	 * Both constructors only pass on to the Swing panel of the same name.
	 */
	public OurPanel()
	{
		super();
	}

	public OurPanel(LayoutManager mgr)
	{
		super(mgr);
	}
}
