/*
 * Modal dialog for editing a hyperlink's link, hint and target, laid out as three GridBagLayout
 * rows with a Browse button beside the link field. The constructor's values seed the text fields.
 * Browse runs loadFile, which picks a file with either a local JFileChooser or the shared
 * BrowseDialog and remembers the chosen folder in reportMain's browse directories. OK copies the
 * three fields back into link, hint and target and sets isModified; Cancel closes with the
 * original values untouched. Callers read isModified and the getters after the modal dialog
 * closes.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.internal.LanguageEncoder;

/** This is a hyper link dialog
 */
public class HyperLinkDialog extends JDialog implements ActionListener{
	JTextField linkField;
	JTextField hintField;
	JTextField targetField;
	JButton browseButton;
	JButton okButton;
	JButton cancelButton;
	/**
	 * Both choosers are created on the first Browse and reused on every later one.
	 */
	JFileChooser fileChooser;
	BrowseDialog browseDialog;
	
	/**
	 * These start as the constructor arguments and are overwritten only when the dialog is
	 * confirmed.
	 */
	String link = "";
	String hint = "";
	String target = "";
    ReportMain reportMain;

	boolean isModified = false;

	public HyperLinkDialog(ReportMain reportMain, String link, String hint, String target){
		super(reportMain, LanguageEncoder.getText("Setup HyperLink..."), true);
		this.reportMain = reportMain;
        this.link = link;
        this.hint = hint;
        this.target = target;
        init();
        setPosition();
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }
	private void init(){
		setBackground(Color.lightGray);

        JPanel p1 = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        p1.setLayout(gbl);

        // Every cell gets 3-pixel insets and weight 1; the text fields below raise weightx to 20
        // so they take most of the extra width when the dialog grows.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(3, 3, 3, 3);
        JComponent comp;
        comp = new JLabel(LanguageEncoder.getText("Link :"));
        gbl.setConstraints(comp, gbc);
        p1.add(comp);
        
        gbc.weightx = 20.0;        
        linkField = new JTextField(link, 30);
        // fix preferred size problem, position only!
        Dimension d = linkField.getPreferredSize();
        // Keeps the preferred height but drops the minimum width to 5 pixels, so GridBagLayout,
        // which falls back to minimum sizes when space is short, can narrow the 30-column field
        // rather than lay it out at full width.
        d.setSize(5.0, d.getHeight());
        linkField.setMinimumSize(d);
        gbl.setConstraints(linkField, gbc);
        p1.add(linkField);

        gbc.weightx = 1.0;
        // The Browse button sits flush with no insets; the next row restores the 3-pixel insets.
        gbc.insets = new Insets(0, 0, 0, 0);
        browseButton = new JButton(LanguageEncoder.getText("Browse..."));
        gbl.setConstraints(browseButton, gbc);
        browseButton.addActionListener(this);
        p1.add(browseButton);
        
        // gridx stays RELATIVE, so once gridy is set each row is filled left to right in add
        // order.
        gbc.gridy = 1;
        gbc.insets = new Insets(3, 3, 3, 3);
        comp = new JLabel(LanguageEncoder.getText("Hint :"));
        gbl.setConstraints(comp, gbc);
        p1.add(comp);
        
        gbc.weightx = 20.0;        
        hintField = new JTextField(hint, 30);
        // fix preferred size problem, position only!
        d = hintField.getPreferredSize();
        d.setSize(5.0, d.getHeight());
        hintField.setMinimumSize(d);
        gbl.setConstraints(hintField, gbc);
        p1.add(hintField);

        gbc.weightx = 1.0;
        // An empty label fills the third column under the Browse button, so that every row has
        // three matching cells.
        comp = new JLabel("");
        gbl.setConstraints(comp, gbc);
        p1.add(comp);
        
        gbc.gridy = 2;
        comp = new JLabel(LanguageEncoder.getText("Target :"));
        gbl.setConstraints(comp, gbc);
        p1.add(comp);
        
        gbc.weightx = 20.0;        
        targetField = new JTextField(target, 30);
        // fix preferred size problem, position only!
        d = targetField.getPreferredSize();
        d.setSize(5.0, d.getHeight());
        targetField.setMinimumSize(d);
        gbl.setConstraints(targetField, gbc);
        p1.add(targetField);

        gbc.weightx = 1.0;
        comp = new JLabel("");
        gbl.setConstraints(comp, gbc);
        p1.add(comp);
        
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
    	cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p2.add(okButton);
        p2.add(cancelButton);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.add("Center", p1);
        contentPane.add("South", p2);

	}
    private String loadFile(){
        String currentDir = reportMain.getBrowseDirectories().getFormatHyperlinkDir();

        // The local file chooser is used only when no server is in use and the load-balancer flag
        // is set; every other combination goes through BrowseDialog, limited to PAK and RPT files.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
            if(fileChooser == null){
                fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
                // The start folder is applied only when the chooser is first built; later calls
                // open wherever it was left.
                fileChooser.setCurrentDirectory(new File(currentDir));
            }

            // Cancelling, or approving with no file selected, returns null, so actionPerformed
            // leaves the link field as it was.
            if (fileChooser.showDialog(reportMain, null) != JFileChooser.APPROVE_OPTION
                    || fileChooser.getSelectedFile() == null) {
                return null;
            }
            // Remembers the folder the user ended in, for the next hyperlink browse.
            reportMain.getBrowseDirectories().setFormatHyperlinkDir(fileChooser.getCurrentDirectory().getAbsolutePath());
            return fileChooser.getSelectedFile().getAbsolutePath();

        } else {
            if(browseDialog == null)
                browseDialog = BrowseDialog.create(reportMain, currentDir, new String[]{"PAK","RPT"});
            browseDialog.setVisible(true);
            // The folder is saved only when a file was picked; the selection, or null, is returned
            // either way.
            if (browseDialog.getSelectedFile() != null) {
                reportMain.getBrowseDirectories().setFormatHyperlinkDir(browseDialog.getCurrentDirectory());
            }
            return browseDialog.getSelectedFile();
        }
    }
	boolean isModified(){
		return isModified;
	}
	String getLink(){
		return link;
	}
	String getHint(){
		return hint;
	}
	String getTarget(){
		return target;
	}
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == browseButton){ 
			String linkFile = loadFile();
			if(linkFile != null) {
				linkField.setText(linkFile);
			}
			// Browsing never closes the dialog.
			return;
		}
		
		// Any other source, Cancel included, skips the copy, so the original link, hint and target
		// stay and isModified stays false.
		if(e.getSource() == okButton || e.getSource() == linkField ||
				e.getSource() == hintField || e.getSource() == targetField){
			link = linkField.getText();
			hint = hintField.getText();
			target = targetField.getText();
			isModified = true;
		}
		setVisible(false);
		dispose();
	}
}
