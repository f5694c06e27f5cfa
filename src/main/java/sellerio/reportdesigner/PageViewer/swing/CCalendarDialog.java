package sellerio.reportdesigner.PageViewer.swing;

import java.awt.Dialog;

import sellerio.common.swing.CalendarDialog;

/**
 * Date and time picker of the Swing page viewer's parameter dialog.
 */
public class CCalendarDialog extends CalendarDialog
{
   /**
    * Takes the same arguments as the AWT page viewer's CCalendarDialog.
    */
   public CCalendarDialog(Dialog dialog, int sqlType)
   {
      super(dialog, sqlType);
   }
}
