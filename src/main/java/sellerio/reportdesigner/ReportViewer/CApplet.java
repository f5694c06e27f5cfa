/*
 * AWT applet whose getContentPane returns the applet itself, so content-pane callers add
 * components directly to it.
 */
package sellerio.reportdesigner.ReportViewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;

public class CApplet extends Applet
{
   public void setBorderLayout()
   {
      setLayout(new BorderLayout());
   }

   public Container getContentPane()
   {
      return this;
   }
}
