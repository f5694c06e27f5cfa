package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurMenuItem;

/**
 * Menu item of the Swing page viewer.
 */
public class CMenuItem extends OurMenuItem
{
   /**
    * The label is passed unchanged to the chart viewer's Swing menu item.
    */
   public CMenuItem(String label)
   {
      super(label);
   }
}
