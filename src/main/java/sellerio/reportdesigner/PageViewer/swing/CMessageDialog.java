package sellerio.reportdesigner.PageViewer.swing;

import java.awt.Component;

import sellerio.chartviewer.swing.OurMessageDialog;

/**
 * Static message boxes of the Swing page viewer (showError, showWarning, showYesNoDialog); the
 * forms without the modal flag show modal boxes.
 */
public class CMessageDialog extends OurMessageDialog
{
   /**
    * Calls the inherited form with modal set to true, so the box is modal; showWarning below does
    * the same.
    */
   public static void showError(Component obj, String msg)
   {
      showError(obj, true, msg);
   }

   public static void showWarning(Component obj, String msg)
   {
      showWarning(obj, true, msg);
   }
}
