package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurButton;

/**
 * Button of the Swing page viewer.
 */
public class CButton extends OurButton
{
   /**
    * The label is passed unchanged to the chart viewer's Swing button.
    */
   public CButton(String label)
   {
      super(label);
   }
}
