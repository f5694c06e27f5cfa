package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurMenu;

/**
 * Menu of the Swing page viewer.
 */
public class CMenu extends OurMenu
{
   /**
    * The label is passed unchanged to the chart viewer's Swing menu.
    */
   public CMenu(String label)
   {
      super(label);
   }
}
