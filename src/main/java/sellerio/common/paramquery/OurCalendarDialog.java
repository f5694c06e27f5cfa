/*
 * Calendar dialog that substitutes a new Frame when no owner frame is given.
 */
package sellerio.common.paramquery;

import java.awt.Frame;

import sellerio.common.awt.CalendarDialog;

public class OurCalendarDialog extends CalendarDialog {
	
    public OurCalendarDialog(Frame client,int sqlType) {
        super(client==null?new Frame():client,sqlType);
	}

}
