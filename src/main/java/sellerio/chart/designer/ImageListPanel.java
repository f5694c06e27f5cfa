/*
 * Edits an image path as text, with a Browse button that opens a file picker and a Refresh button.
 * A path change, Enter in the field, Refresh or an item event each calls back into the owning
 * ImageDialog's changeDirectory. Browse goes through loadFile, which uses a JFileChooser when no
 * server is used and the load-balancer flag is set, and a BrowseDialog otherwise. Either picker is
 * built on first use and then kept. Picked paths are made relative to ServerMessage.getPath("")
 * where possible, with backslashes turned into forward slashes.
 */
package sellerio.chart.designer;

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
	ImageDialog iDialog;
	/**
	 * Built on the first Browse and then reused, so the start directory and mode fixed at creation
	 * stay for every later call.
	 */
	BrowseDialog browseDialog = null;
	JFileChooser fileChooser = null;
	/**
	 * Image extensions passed to both kinds of picker as their filter.
	 */
	String [] ext = {"GIF", "JPEG", "JPG", "PNG"};
	/**
	 * Set to "backgroundImages" only when the frame is a ChartMain. It matters only at the moment
	 * a picker is first created.
	 */
	String currentDir = "";

	public ImageListPanel(ImageDialog iDialog, JFrame frame, String title) {
		this.frame = frame;
		this.iDialog = iDialog;
		choice = new JTextField();
		choice.addActionListener(this);
		setLayout(new BorderLayout());
		if(title != null){
			JLabel lb = new JLabel(title);
			add("West",lb);
		}
		btnadd = new JButton(LanguageEncoder.getText("Browse"));
		btnadd.addActionListener(this);
		btnRefresh = new JButton(LanguageEncoder.getText("Refresh Preview"));
		btnRefresh.addActionListener(this);
		add("Center", choice);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnRefresh);
		buttonPanel.add(btnadd);
		add("South", buttonPanel);
	}
	
	public String getValue() {
		return(choice.getText());
	}
	
	public void setValue(String value) {
		choice.setText(value);
	}
	
	public void itemStateChanged(ItemEvent e) {
		iDialog.changeDirectory();
	}
	
	/**
	 * Returns the path to put in the text field, or null when the field should stay as it is: the
	 * pick was cancelled, nothing was selected, or a BrowseDialog path is absolute and cannot be
	 * made relative. When the frame is a ChartMain, the picker's directory is recorded as its
	 * images directory after a successful pick.
	 */
	private String loadFile() {
		
		ChartMain chartmain = null;
		if (frame instanceof ChartMain) {
			chartmain = (ChartMain) frame;
			currentDir = "backgroundImages";
		}
		
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			if (fileChooser == null) {
				fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
				ExtensionFilter fileFilter = new ExtensionFilter(ext);
				fileChooser.addChoosableFileFilter(fileFilter);
				fileChooser.setCurrentDirectory(new File(currentDir));
			}
			int result = fileChooser.showDialog(frame, null);
			// Cancel or an empty selection returns nothing, so nothing is stored.
			if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
				return null;
			}
			if (chartmain != null) {
				chartmain.getBrowseDirectories().setImagesDir(fileChooser.getCurrentDirectory().getAbsolutePath());
			}
			File file = fileChooser.getSelectedFile();
			// An absolute path is made relative to the server path. If that fails, the full path
			// is kept with forward slashes, so C:\img\a.png becomes C:/img/a.png.
			if (file.isAbsolute()) {
				String val = QbUtil.createRelativePath(file.getPath(), ServerMessage.getPath(""));
				if (val != null) {
					return val;
				}
			}
			return file.getPath().replace('\\', '/');
		}

		if(browseDialog == null) {
			// Under an applet the dialog is created with its fourth flag false, otherwise true;
			// what that flag means is defined by BrowseDialog.
			if (ServerMessage.getApplet() != null ) {
				browseDialog = BrowseDialog.create(frame, currentDir, ext, false, true);
			} else {
				browseDialog = BrowseDialog.create(frame, currentDir, ext, true, true);
			}
		}
		browseDialog.setVisible(true);
		String selectedFile = browseDialog.getSelectedFile();
		if(selectedFile == null) {
			return null;
		}
		// Separators are made uniform before the absolute check and before the path is returned.
		selectedFile = selectedFile.replace('\\', '/');

		if (chartmain != null) {
			chartmain.getBrowseDirectories().setImagesDir(browseDialog.getCurrentDirectory());
		}

		File file = new File(selectedFile);
		// In this branch an absolute path that cannot be made relative gives null, so nothing is
		// stored. The chooser branch instead keeps the full path.
		if (file.isAbsolute()) {
			String val = QbUtil.createRelativePath(file.getPath(), ServerMessage.getPath(""));
			if (val != null) {
				return val;
			}
			return null;
		}
		
		return selectedFile;
	}
	
	/**
	 * Toggles the text field and both buttons. The panel's own enabled state is not passed to
	 * JPanel here.
	 */
	public void setEnabled(boolean b) {
		choice.setEnabled(b);
		btnadd.setEnabled(b);
		btnRefresh.setEnabled(b);
	}
	
	/**
	 * A new path goes to the dialog only when loadFile returned one. Enter in the field and
	 * Refresh both re-run changeDirectory on the current text.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==btnadd){
			String s = loadFile();
			if(s!=null){
				choice.setText(s);
				iDialog.changeDirectory();
			}
		}else if(e.getSource() == choice) {
			iDialog.changeDirectory();
		}else if(e.getSource() == btnRefresh) {
			iDialog.changeDirectory();
		}
	}
	
	
}
