package sellerio.reportdesigner.PageViewer.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Dialog of the Swing page viewer. It takes its owner as Object; a null owner is replaced by a
 * new hidden Frame, which getFrame then returns.
 */
public class CDialog extends JDialog
{
   /**
    * Alias of the Swing close constant under the page viewer's name.
    */
   public static final int DO_NOTHING_ONCLOSE = DO_NOTHING_ON_CLOSE;

   JPanel borderPanel;

   Object dialogFrame;

   public CDialog(Object frame, String label, boolean modal)
   {
      // No statement may come before the super call, so the null check sits inside it and assigns
      // the new Frame back to frame for the next line.
      super(frame == null ? (Frame) (frame = new Frame()) : (Frame) frame, label,
            modal);
      // Holds the owner passed in, or the Frame made above when none was given.
      dialogFrame = frame;
   }

   public Object getFrame()
   {
      return dialogFrame;
   }

   /**
    * Once setBorder has run, children go into the titled panel, not the content pane.
    */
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
      borderPanel = new JPanel(new BorderLayout());
      borderPanel.setBorder(new TitledBorder(label));
      // A second setBorder call makes another panel and adds it to Center; later add calls go to
      // the newest panel.
      super.add("Center", borderPanel);
   }

   /**
    * The component argument is ignored; the layout is always set on this dialog.
    */
   public void setLayout(Component component, LayoutManager mgr)
   {
      setLayout(mgr);
   }
}
