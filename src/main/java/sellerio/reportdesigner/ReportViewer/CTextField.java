/*
 * AWT text field built from a column count, optionally with initial text.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.TextField;

public class CTextField extends TextField
{
   public CTextField(int columns)
   {
      super(columns);
   }

   public CTextField(String label, int length)
   {
      super(label, length);
   }
}
