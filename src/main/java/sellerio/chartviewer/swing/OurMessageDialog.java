/*
 * Static helpers that show JOptionPane error, warning and yes/no dialogs over a source component.
 * Error and warning titles are looked up through LanguageEncoder.getText.
 */
package sellerio.chartviewer.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

import sellerio.common.util.internal.LanguageEncoder;

public class OurMessageDialog
{
	public static void showError( Component src, boolean modal, String msg)
	{
		JOptionPane.showMessageDialog( src, msg, LanguageEncoder.getText("Error"), JOptionPane.ERROR_MESSAGE);
	}

	public static boolean showYesNoDialog( Component src, boolean modal, String title, String msg)
	{
		// Any answer other than Yes returns false, including closing the dialog.
		int response = JOptionPane.showConfirmDialog( src, msg, title, JOptionPane.YES_NO_OPTION);
		if ( response == JOptionPane.YES_OPTION)
			return true;
		
		return false;
	}

	public static void showWarning( Component src, boolean modal, String msg)
	{
		JOptionPane.showMessageDialog( src, msg, LanguageEncoder.getText("Warning"), JOptionPane.WARNING_MESSAGE);
	}

}
