/*
 * AWT dialog taking its owner as an Object. After setBorder runs, both add overloads place
 * children in a labelled BorderPanel, so anything added earlier stays outside the border.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.LayoutManager;

import sellerio.common.awt.BorderPanel;

public class CDialog extends Dialog
{
   BorderPanel borderPanel;

   Object dialogFrame;

   public CDialog(Object frame, String label, boolean modal)
   {
      // A null owner becomes a new Frame, also written back to frame so dialogFrame keeps it; a
      // non-null owner that is not a Frame fails the cast.
      super(frame == null ? (Frame) (frame = new Frame()) : (Frame) frame, label,
            modal);
      dialogFrame = frame;
   }

   public Object getFrame()
   {
      return dialogFrame;
   }

   public Component add(Component component)
   {
      if (borderPanel == null)
         return super.add(component);
      else
         return borderPanel.add(component);
   }

   public Component add(String constraints, Component component)
   {
      if (borderPanel == null)
         return super.add(constraints, component);
      else
         return borderPanel.add(constraints, component);
   }

   public void setBorder(String label)
   {
      borderPanel = new BorderPanel(label);
      borderPanel.setLayout(new BorderLayout());
      // super.add is needed because the overridden add would now put the panel inside itself.
      super.add("Center", borderPanel);
   }

   public void setLayout(Component component, LayoutManager mgr)
   {
      setLayout(mgr);
   }
}
