package sellerio.common.swing;

import java.awt.Component;
import java.io.File;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Yes/No question asked before a file is written over, and the existence checks that go with it.
 */
public class OverWriteDialog extends MessageDialog
{
    private OverWriteDialog(Component parent)
    {
        // The labels are translated, and once is set so each question is disposed after its
        // answer.
        super(findFrame(parent), LanguageEncoder.getText("Question"), true, true,
              LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No"));
    }

    public static boolean findFile(String file)
    {
        // Null counts as not found.
        return file != null && new File(file).exists();
    }

    /**
     * True when file does not exist yet, or when the user agrees to write over it.
     */
    public static boolean continueSave(Component parent, String file)
    {
        return continueSave(parent, file,
                            file + "\n" + LanguageEncoder.getText("File exists already!  Do you want to overwrite the file?"));
    }

    /**
     * As continueSave(parent, file), asking message instead of the usual question.
     */
    public static boolean continueSave(Component parent, String file, String message)
    {
        if (!findFile(file))
            return true;

        OverWriteDialog dialog = new OverWriteDialog(parent);
        dialog.show(message);
        // Only Yes returns true. No returns false, and so does the close box, since this fresh
        // dialog's command is still "".
        return dialog.getLastActionCommand().equals(LanguageEncoder.getText("Yes"));
    }

    /**
     * True when file exists; otherwise tells the user that it was not found.
     */
    public static boolean isFileExisted(Component parent, String file)
    {
        if (findFile(file))
            return true;

        // The error is modal, so this returns only after the user closes it.
        MessageDialog.showError(parent, true, file + " " + LanguageEncoder.getText("not found"));
        return false;
    }
}
