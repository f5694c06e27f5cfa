/*
 * AWT button subclass whose only constructor passes its label to Button.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Button;

public class CButton extends Button
{
   public CButton(String label)
   {
      super(label);
   }
}
