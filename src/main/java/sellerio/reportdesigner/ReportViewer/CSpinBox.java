/*
 * SpinBox subclass passing min, max and step straight to its superclass.
 */
package sellerio.reportdesigner.ReportViewer;

import sellerio.awt.SpinBox;

public class CSpinBox extends SpinBox
{
   public CSpinBox(int min, int max, int step)
   {
      super(min, max, step);
   }
}
