package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.SpinBox;

/**
 * Spin box of the Swing page viewer.
 */
public class CSpinBox extends SpinBox
{
   /**
    * min, max and step pass unchanged to the chart viewer's SpinBox.
    */
   public CSpinBox(int min, int max, int step)
   {
      super(min, max, step);
   }
}
