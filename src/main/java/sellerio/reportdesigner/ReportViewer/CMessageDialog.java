/*
 * Static wrappers that show error, warning and yes/no message boxes through MessageDialog. Each
 * Component overload first climbs to the nearest enclosing Frame and then does what the matching
 * Frame overload does. Warnings take their title from LanguageEncoder.getText.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Component;
import java.awt.Frame;

import sellerio.awt.MessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class CMessageDialog
{
   public static void showError(Component obj, boolean modal, String msg)
   {
      MessageDialog.showError(findFrame(obj), modal, msg);
   }

   public static void showWarning(Component obj, boolean modal, String msg)
   {
      new MessageDialog(findFrame(obj), LanguageEncoder.getText("Warning"),
            modal, true, null).show(msg);
   }

   public static boolean showYesNoDialog(Component obj, boolean modal,
         String title, String msg)
   {
      MessageDialog md = new MessageDialog(findFrame(obj), title, modal, true,
            "Yes,No");
      md.show(msg);
      // The answer is read after show returns: true only when the last recorded command is exactly
      // "Yes".
      if (md.getLastActionCommand().equals("Yes"))
         return true;
      else
         return false;
   }
   
   public static void showError(Frame frame, boolean modal, String msg)
   {
      MessageDialog.showError(frame, modal, msg);
   }

   public static void showWarning(Frame frame, boolean modal, String msg)
   {
      new MessageDialog(frame, LanguageEncoder.getText("Warning"), modal,
            true, null).show(msg);
   }

   public static boolean showYesNoDialog(Frame frame, boolean modal,
         String title, String msg)
   {
      MessageDialog md = new MessageDialog(frame, title, modal, true, "Yes,No");
      md.show(msg);
      if (md.getLastActionCommand().equals("Yes"))
         return true;
      else
         return false;
   }

   /**
    * Walks up the parent chain, starting with c itself; returns null when no Frame encloses it,
    * and that null then becomes the dialog owner.
    */
   private static Frame findFrame(Component c)
   {
      for (; c != null; c = c.getParent())
      {
         if (c instanceof Frame)
            return (Frame) c;
      }
      return null;
   }
}
