/*
 * Panel for choosing an image path: a text field with Refresh Preview and Browse buttons, all
 * reporting back to the owning BackgroundImageDialog through changeDirectory. Browse runs
 * loadFile, which picks a GIF, JPEG or PNG file with a local JFileChooser or the shared
 * BrowseDialog. When the frame is a ReportMain, loadFile also stores the chosen folder in its
 * browse directories. It then turns absolute paths into paths relative to the base path from
 * ServerMessage.getPath. Browse and Enter in the field call changeDirectory(true), while Refresh
 * Preview calls changeDirectory(false).
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

public class ImageListPanel extends JPanel implements ItemListener, ActionListener {
    JTextField choice;
    JButton btnadd;
    JButton btnRefresh;
    JFrame frame;
    BackgroundImageDialog iDialog;
    BrowseDialog browseDialog = null;
    JFileChooser fileChooser = null;
    /**
     * Accepted image extensions, used for both the local file filter and BrowseDialog.
     */
    String[] ext = {"GIF","JPEG", "JPG", "PNG"};
    /**
     * Start folder for the choosers; it is set to backgroundImages only when the frame is a
     * ReportMain and otherwise keeps this initial value.
     */
    String currentDir = "";

    public ImageListPanel(BackgroundImageDialog iDialog, JFrame frame, String title)  {
        this.frame = frame;
        this.iDialog = iDialog;
        choice = new JTextField();
        choice.addActionListener(this);
        setLayout(new BorderLayout());
        if (title != null) {
            JLabel lb = new JLabel(title);
            add("West",lb);
        }
        btnadd = new JButton(LanguageEncoder.getText("Browse"));
        btnadd.addActionListener(this);
        
        btnRefresh = new JButton(LanguageEncoder.getText("Refresh Preview"));
        btnRefresh.addActionListener(this);

        add("Center",choice);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnRefresh);
        buttonPanel.add(btnadd);
        add("South",buttonPanel);
    }

    public String getValue() {
        return choice.getText();
    }

    public void setValue(String str) {
        choice.setText(str);
    }

    /**
     * Any item change is handled like a new path and passes true.
     */
    public void itemStateChanged(ItemEvent e) {
            iDialog.changeDirectory(true);
        }


    private String loadFile() {
        ReportMain reportmain = null;
        if (frame instanceof ReportMain) {
            reportmain = (ReportMain) frame;
            currentDir = "backgroundImages";
        }

        // Same rule as the hyperlink dialog: the local chooser is used only without a server and
        // with the load-balancer flag set.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
            if(fileChooser == null){
                fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
                ExtensionFilter fileFilter = new ExtensionFilter(ext);
                fileChooser.addChoosableFileFilter(fileFilter);
                // The filter and start folder are set only when the chooser is first created;
                // later calls reuse it as it was left.
                fileChooser.setCurrentDirectory(new File(currentDir));
            }

            int result = fileChooser.showDialog(frame, null);
            if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) return null;

            if (reportmain != null) {
                reportmain.getBrowseDirectories().setImagesDir(fileChooser.getCurrentDirectory().getAbsolutePath());
            }
            File file = fileChooser.getSelectedFile();
            // An absolute file under the base path becomes a relative path; if createRelativePath
            // gives null, this branch falls back to the full path with backslashes turned into
            // slashes, for example C:\img\a.png becomes C:/img/a.png.
            if (file.isAbsolute()) {
                String val = QbUtil.createRelativePath(file.getPath(), ServerMessage.getPath(""));
                if (val != null) return val;
            }

            return file.getPath().replace('\\', '/');
        } else {
            if (browseDialog == null) {
                browseDialog = BrowseDialog.create(frame,currentDir,ext, ServerMessage.getApplet() == null,true);
            }
            browseDialog.setVisible(true);
            String selectedFile = browseDialog.getSelectedFile();
            if(selectedFile == null) return null;
            // Separators are normalised before the absolute check, so any path returned from this
            // branch uses forward slashes.
            selectedFile = selectedFile.replace('\\','/');
            if (reportmain != null)
                reportmain.getBrowseDirectories().setImagesDir(browseDialog.getCurrentDirectory());

            File file = new File(selectedFile);
            if (file.isAbsolute()) {
                String val = QbUtil.createRelativePath(file.getPath(), ServerMessage.getPath(""));
                if (val != null) return val;
                // Unlike the local branch, an absolute path that cannot be made relative yields
                // null, so the field is left unchanged.
                return null;
            }
            return selectedFile;
        }
    }

    /**
     * Enables or disables the field and both buttons together.
     */
    public void setEnabled(boolean b) {
        choice.setEnabled(b);
        btnadd.setEnabled(b);
        btnRefresh.setEnabled(b);
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnadd) {
            String s = loadFile();
            if(s != null){
                choice.setText(s);
                // Only a real selection updates the field and notifies the dialog; a cancelled
                // browse changes nothing.
                iDialog.changeDirectory(true);
            }
            return;
        } else  if (e.getSource() == choice) {
            iDialog.changeDirectory(true);
        } else if (e.getSource() == btnRefresh) {
            // Passing false here is what tells the dialog that the call came from a refresh and
            // not from a path change.
            iDialog.changeDirectory(false);
        }
    }
}
