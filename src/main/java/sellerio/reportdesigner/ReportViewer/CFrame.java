/*
 * AWT frame, with an optional title, whose getContentPane returns the frame itself so components
 * go directly into it.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

public class CFrame extends Frame
{

   public CFrame()
   {
      super();
   }

   public CFrame(String title)
   {
      super(title);
   }

   public void setBorderLayout()
   {
      setLayout(new BorderLayout());
   }

   public Container getContentPane()
   {
      return this;
   }
}
