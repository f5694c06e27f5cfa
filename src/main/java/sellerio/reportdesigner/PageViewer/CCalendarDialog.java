package sellerio.reportdesigner.PageViewer;

import java.awt.Dialog;

import sellerio.common.awt.CalendarDialog;

/**
 * Date and time picker of the AWT page viewer's parameter dialog.
 */
public class CCalendarDialog extends CalendarDialog
{
   /**
    * sqlType is passed unchanged to the shared AWT calendar picker.
    */
   public CCalendarDialog(Dialog dialog, int sqlType)
   {
      super(dialog, sqlType);
   }
}
