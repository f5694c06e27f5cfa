/*
 * AWT menu subclass whose only constructor takes a label.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Menu;

public class CMenu extends Menu
{

   public CMenu(String label)
   {
      super(label);
   }

}
