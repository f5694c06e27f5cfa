/*
 * AWT menu item subclass whose only constructor takes a label.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.MenuItem;

public class CMenuItem extends MenuItem
{

   public CMenuItem(String label)
   {
      super(label);
   }

}
