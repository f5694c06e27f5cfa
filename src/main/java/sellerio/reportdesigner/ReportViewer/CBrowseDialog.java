/*
 * Modal AWT dialog for picking a file from a listing that ReadURL.getFilename supplies, filtered
 * by extension. Entries ending in the separator are directories. A single click previews the full
 * path in the text field. A repeated click on a directory reloads the list there, while a repeated
 * click on a file, or OK, records the path and closes the dialog. currentDir only changes in
 * setNewList, after getFileList succeeds, so a failed or empty listing leaves the dialog as it
 * was. The separator and GO_UP entry are static and can be rewritten from the first listed entry,
 * so every open instance shares them.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sellerio.common.client.ReadURL;

public class CBrowseDialog extends CDialog implements ActionListener
{
    private List fileList;

    private String currentDir;

    private Button goUp;

    private Button ok;

    private Button cancel;

    private TextField dirField;

    /**
     * Stays null until OK or a double-clicked file closes the dialog; Cancel resets it to null.
     */
    private String selectedFile = null;

    /**
     * Extensions passed through to ReadURL.getFilename; a null argument becomes the single entry
     * "*".
     */
    private String[] validExtension;

    /**
     * Static and reassigned by setSeparator, so a separator detected by one dialog applies to all
     * of them.
     */
    private static String separator = System.getProperty("file.separator");

    /**
     * The parent-directory entry expected as the first list item; setSeparator keeps it in step
     * with separator.
     */
    public static String GO_UP = ".." + System.getProperty("file.separator");

    /**
     * CBrowseDialog
     * 
     * @param frame
     *            Frame
     * @param currentDir
     *            String
     */
    public CBrowseDialog(Object frame, String currentDir)
    {
        this(frame, currentDir, null);
    }

    /**
     * CBrowseDialog
     * 
     * @param frame
     *            Frame
     * @param currentDir
     *            String
     * @param ext
     *            String[]
     */
    public CBrowseDialog(Object frame, String currentDir, String[] ext)
    {
        super(frame, "Browse Dialog", true);
        if (ext == null)
        {
            this.validExtension = new String[1];
            validExtension[0] = "*";
        }
        else
        {
            this.validExtension = ext;
        }
        if (currentDir == null)
        {
            this.currentDir = "";
        }
        else
        {
            this.currentDir = currentDir;
        }
        fileList = new List();

        fileList.addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent e)
            {
                // Exactly one click only previews the path; any higher click count acts on the
                // entry.
                if (e.getClickCount() == 1)
                {
                    listClickedOnce();
                }
                else
                {
                    listClickedTwice();
                }
            }

        });
        // init loads the first listing, so validExtension and currentDir must already be set here.
        init();
        setPosition();
    }

    void setPosition()
    {
        pack();
        Dimension dim = getPreferredSize();
        // Enlarges the packed size by half before centring on the owner, e.g. a preferred 200 by
        // 300 becomes 300 by 450.
        dim.width = dim.width * 3 / 2;
        dim.height = dim.height * 3 / 2;
        setSize(dim);
        this.setLocationRelativeTo(this.getParent());
    }

    void init()
    {
        this.setLayout(new BorderLayout());

        this.dirField = new TextField(currentDir);
        dirField.addActionListener(this);

        Panel goUpPanel = new Panel();
        goUpPanel.setBackground(Color.lightGray);
        goUpPanel.setLayout(new BorderLayout());
        goUp = new Button("Go Up");
        goUpPanel.add("Center", goUp);
        goUp.addActionListener(this);

        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(Color.lightGray);
        ok = new Button("Ok");
        cancel = new Button("Cancel");

        buttonPanel.add(ok);
        buttonPanel.add(cancel);

        ok.addActionListener(this);
        cancel.addActionListener(this);

        goUpPanel.add("South", buttonPanel);

        // The list is filled before setSeparator, which reads the first entry to learn the
        // separator.
        getFileList(currentDir, validExtension);
        setSeparator();
        this.add("North", dirField);
        this.add("Center", fileList);
        this.add("South", goUpPanel);
    }

    /**
     * Adopts the last character of the first entry as the separator when it is a slash or
     * backslash, e.g. "../" sets separator "/" and GO_UP "../", and enables Go Up only when that
     * first entry equals GO_UP.
     */
    private void setSeparator()
    {
        if (fileList.getItemCount() > 0)
        {
            String tmp;
            int len = fileList.getItem(0).length() - 1;
            if (len < 0)
            {
                return;
            }
            tmp = fileList.getItem(0).substring(len);

            if (tmp.equals("/") || tmp.equals("\\"))
            {
                this.separator = tmp;
                GO_UP = ".." + this.separator;
                if (!fileList.getItem(0).equals(GO_UP))
                {
                    goUp.setEnabled(false);
                }
                else
                {
                    goUp.setEnabled(true);
                }
            }
        }
    }

    public void addNotify()
    {
        super.addNotify();
        fileList.validate();
    }

    private String getParent(String curDir)
    {
        String temp = null;
        // A blank path, or one already climbing with GO_UP, gets another GO_UP appended, e.g. ""
        // gives "../" and "../" gives "../../".
        if (curDir.trim().equals("") || curDir.trim().endsWith(GO_UP))
        {
            temp = curDir + GO_UP;
        }
        else
        {
            // The parent ends at the last separator before the final name, with or without a
            // trailing separator, e.g. "a/b/c/" or "a/b/c" gives "a/b/"; "c/" gives "".
            int sep2 = curDir.endsWith(separator) ? curDir.lastIndexOf(separator) : curDir.length();
            int sep1 = curDir.lastIndexOf(separator, sep2 - 1);
            // No earlier separator means the path was a single name, so its parent is the empty
            // starting directory.
            if (sep1 == -1)
            {
                temp = "";
            }
            else
            {
                temp = curDir.substring(0, sep1 + 1);
            }
        }
        return temp;
    }

    private void goUpOneLevel()
    {
        String temp = getParent(currentDir);
        setNewList(temp, true);
    }

    public String getSelectedFile()
    {
        return selectedFile;
    }

    public void removeAllFileList()
    {
        if (fileList == null)
        {
            return;
        }
        if (fileList.countItems() > 0)
        {
            fileList.select(0);
        }
        int cnt = fileList.countItems() - 1;
        // Rows are removed from the last index down, so every index still exists when it is
        // removed.
        for (int i = cnt; i >= 0; i--)
        {
            fileList.remove(i);
        }
    }

    /**
     * Only previews the path in the field; currentDir and the list stay unchanged until a double
     * click, Enter or Go Up reloads them.
     */
    public void listClickedOnce()
    {
        String file = fileList.getSelectedItem();
        if (file == null)
        {
            return;
        }

        String temp;
        if (file.equals(GO_UP))
        {
            temp = getParent(currentDir);
        }

        else if (currentDir.equals("") || currentDir.endsWith(separator))
        {

            temp = currentDir + file;
        }

        else
        {
            temp = currentDir + separator + file;
        }

        dirField.setText(temp);

    }


    public void listClickedTwice()
    {
        String file = fileList.getSelectedItem();
        if (file == null)
        {
            return;
        }
        if (file.equals(GO_UP))
        {
            goUpOneLevel();
            return;
        }

        String temp;
        if (currentDir.equals("")||currentDir.endsWith(separator))
        {
            temp = currentDir + file;
        }
        else
        {
            temp = currentDir + separator + file;
        }

        // A name without a trailing separator is taken as a file: its path becomes the result and
        // the dialog closes.
        if (!file.endsWith(separator))
        {
            dirField.setText(temp);
            selectedFile = dirField.getText();
            this.setVisible(false);
            this.dispose();
        }
        else
        { // subdirectory
            setNewList(temp, true);
        }
    }

    private void setNewList(String temp, boolean setText)
    {
        // A failed or empty listing returns early, so currentDir, the field and the list keep
        // their old values.
        if (!getFileList(temp, validExtension))
        {
            return;
        }
        currentDir = temp;
        if (setText)
        {
            dirField.setText(temp);
        }
        fileList.validate();
    }

    private boolean getFileList(String dirName, String[] validExtension)
    {
        String[] filenameList = null;
        try
        {
            filenameList = ReadURL.getFilename(dirName, validExtension);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        // Null or empty results count as failure and leave the existing items in place.
        if (filenameList == null || filenameList.length == 0)
        {
            return false;
        }

        removeAllFileList();
        for (String element : filenameList)
        {
            fileList.add(element);
        }

        // if GO_UP is hide and removed, make sure we don't display GO_UP button
        if (fileList.getItemCount() > 0)
        {
            if (!fileList.getItem(0).equals(GO_UP))
            {
                goUp.setEnabled(false);
            }
            else
            {
                goUp.setEnabled(true);
            }
        }
        else
        {
            goUp.setEnabled(true);
        }

        return true;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object target = e.getSource();
        if (target == cancel)
        {
			selectedFile = null;
            this.setVisible(false);
            this.dispose();
        }
        else if (target == goUp)
        {
            goUpOneLevel();
        }
        else if (target == ok)
        {
            // OK returns the field text as typed, which may name a directory or a path not in the
            // list.
            selectedFile = dirField.getText();
            this.setVisible(false);
            this.dispose();
        }
        else if (target == dirField)
        {
            // Enter loads the typed directory without rewriting the field; if the listing fails
            // nothing changes.
            setNewList(dirField.getText(), false);
        }

    }

    public String getCurrentDirectory()
    {
        return currentDir;
    }

}
