/*
 * Static helpers that show error, warning and yes/no message dialogs. Each comes in two forms: one
 * takes a Component and walks up its parent chain to find the owning Frame, and the other takes
 * the Frame directly.
 */
package sellerio.chartviewer;

import java.awt.Component;
import java.awt.Frame;

import sellerio.awt.MessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class OurMessageDialog{

	public static void showError(Component obj, boolean modal, String msg)
	{
		MessageDialog.showError(findFrame(obj), modal, msg);
	}

	public static void showWarning(Component obj, boolean modal, String msg)
	{
		MessageDialog md = new MessageDialog(findFrame(obj), 
			LanguageEncoder.getText("Warning"), modal, true, null);
		md.show(msg);
	}

	public static boolean showYesNoDialog(Component obj, boolean modal, String title,  String msg)
	{
		MessageDialog md = new MessageDialog(findFrame(obj), 
			title, modal, true, "Yes,No");
		md.show(msg);
		// True only when the dialog's last action command is exactly "Yes".
		if(md.getLastActionCommand().equals("Yes"))
				return true;
		return false;
	
	}
	
	public static void showError(Frame frame, boolean modal, String msg)
	{
		MessageDialog.showError(frame, modal, msg);
	}

	public static void showWarning(Frame frame, boolean modal, String msg)
	{
		MessageDialog md = new MessageDialog(frame, 
			LanguageEncoder.getText("Warning"), modal, true, null);
		md.show(msg);
	}

	public static boolean showYesNoDialog(Frame frame, boolean modal, String title,  String msg)
	{
		MessageDialog md = new MessageDialog(frame, 
			title, modal, true, "Yes,No");
		md.show(msg);
		if(md.getLastActionCommand().equals("Yes"))
				return true;
		return false;
	
	}
	
	/**
	 * Returns the component itself if it is a Frame, otherwise its nearest Frame ancestor, or null
	 * when no ancestor is a Frame.
	 */
	private static Frame findFrame(Component c)
	{		
		while(c != null)
		{
			if(c instanceof Frame)
			   return (Frame)c;
			c =	c.getParent();
		}
		return null;
	}
}
