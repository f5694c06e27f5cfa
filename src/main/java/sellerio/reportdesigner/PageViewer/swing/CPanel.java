package sellerio.reportdesigner.PageViewer.swing;

import java.awt.LayoutManager;

import sellerio.chartviewer.swing.OurPanel;

/**
 * Panel of the Swing page viewer; the no-argument constructor uses a BorderLayout.
 */
public class CPanel extends OurPanel
{
   public CPanel()
   {
      super();
   }

   /**
    * mgr takes the place of the BorderLayout that the no-argument constructor uses.
    */
   public CPanel(LayoutManager mgr)
   {
      super(mgr);
   }
}
