/*
 * Static wrappers around MessageDialog for errors, warnings and yes/no questions. The Component
 * overloads find the owner by walking up the parent chain to the nearest Frame, passing null when
 * there is none. The Frame overloads use the given frame directly. Warnings are titled with the
 * localized text for "Warning".
 */
package sellerio.common.paramquery;

import java.awt.Component;
import java.awt.Frame;

import sellerio.common.awt.MessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class OurMessageDialog {
	public static void showError(Component obj, boolean modal,
			String msg) {
		MessageDialog.showError(findFrame(obj), modal, msg);
	}

	public static void showWarning(Component obj, boolean modal,
			String msg) {
		MessageDialog md = new MessageDialog(findFrame(obj), LanguageEncoder
				.getText("Warning"), modal, true, null);
		md.show(msg);
	}

	public static boolean showYesNoDialog(Component obj, boolean modal,
			String title, String msg) {
		MessageDialog md = new MessageDialog(findFrame(obj), title,
				modal, true, "Yes,No");
		md.show(msg);
		// True only when the last command equals "Yes", one of the two buttons named in "Yes,No".
		if (md.getLastActionCommand().equals("Yes"))
			return true;
		return false;
	}

	public static void showError(Frame frame, boolean modal, String msg) {
		MessageDialog.showError(frame, modal, msg);
	}

	public static void showWarning(Frame frame, boolean modal,
			String msg) {
		MessageDialog md = new MessageDialog(frame, LanguageEncoder
				.getText("Warning"), modal, true, null);
		md.show(msg);
	}

	public static boolean showYesNoDialog(Frame frame, boolean modal,
			String title, String msg) {
		MessageDialog md = new MessageDialog(frame, title, modal, true,
				"Yes,No");
		md.show(msg);
		if (md.getLastActionCommand().equals("Yes"))
			return true;
		return false;
	}

	private static Frame findFrame(Component c) {
		for (; c != null; c = c.getParent()) {
			if (c instanceof Frame)
				return (Frame) c;
		}
		return null;
	}

}
