package sellerio.common.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that lets the user pick or type a file name in a directory of this machine. After
 * setVisible(true) returns, getSelectedFile gives the chosen file, or null when the user
 * cancelled, and getCurrentDirectory the directory the user ended in.
 */
public class OpenFileDialog extends JDialog implements ActionListener
{
    private JFileChooser chooser;
    /**
     * Stays null unless approve is pressed with a file chosen, so cancel and the close box both
     * leave null.
     */
    private String selectedFile = null;
    private boolean fullPath;
    /**
     * Only a chooser button clears this; the window close box does not reach actionPerformed.
     */
    private boolean closed = true;

    public OpenFileDialog(Component parent, String title, String file, String[] ext, String dir)
    {
        this(parent, title, file, ext, dir, true);
    }

    public OpenFileDialog(Component parent, String title, String file, String[] ext, String dir, boolean fullPath)
    {
        this(parent, title, file, ext, dir, fullPath, true);
    }

    /**
     * file is the name first offered, taken relative to dir; a directory or an empty name offers
     * none. ext lists the file endings shown, such as "XML". With fullPath set getSelectedFile
     * gives the absolute path, else only the file name. With changeDir unset the user stays in
     * dir.
     */
    public OpenFileDialog(Component parent, String title, String file, String[] ext, String dir,
                          boolean fullPath, boolean changeDir)
    {
        // A Window parent is the owner itself, and any other component gives its window ancestor;
        // null leaves the dialog without an owner.
        super(parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
              title, ModalityType.APPLICATION_MODAL);
        this.fullPath = fullPath;

        // A null dir starts in the chooser's default directory.
        chooser = new JFileChooser(dir);
        if (ext != null && ext.length > 0)
            chooser.setFileFilter(new ExtensionFilter(ext));

        if (file != null && file.length() > 0)
        {
            File f = new File(file);
            // A relative name is resolved against the chooser's directory, not the process's
            // working directory: dir "/data" and file "a.xml" give "/data/a.xml".
            if (!f.isAbsolute())
                f = new File(chooser.getCurrentDirectory(), file);
            // A directory is not preselected, so the name field stays empty.
            if (!f.isDirectory())
                chooser.setSelectedFile(f);
        }

        if (!changeDir)
        {
            // Taken after dir has been applied, so this is the directory the dialog opened in.
            final File start = chooser.getCurrentDirectory();
            chooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    // Every move is undone. The equality check ends the second notification that
                    // the reset itself sets off.
                    if (!start.equals(chooser.getCurrentDirectory()))
                        chooser.setCurrentDirectory(start);
                }
            });
        }

        chooser.addActionListener(this);
        getContentPane().add(chooser);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Called by the chooser's approve and cancel buttons.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Cancel clears it too, since any chooser button counts.
        closed = false;
        if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
        {
            File f = chooser.getSelectedFile();
            if (f != null)
                selectedFile = fullPath ? f.getAbsolutePath() : f.getName();
        }
        setVisible(false);
        // The getters keep working after dispose, since they read fields and the chooser object.
        dispose();
    }

    /**
     * Whether the dialog was shut by its window's close box rather than by a button.
     */
    public boolean isClosed()
    {
        return closed;
    }

    public String getSelectedFile()
    {
        return selectedFile;
    }

    public String getCurrentDirectory()
    {
        // With changeDir unset, this is always the starting directory.
        return chooser.getCurrentDirectory().getAbsolutePath();
    }
}
