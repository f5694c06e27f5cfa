/*
 * Builds the toolbar above the report preview, with file actions, page navigation, a page-number
 * field with the total page count, and a zoom selector. Every button carries an action command
 * string, and actionPerformed sends it either to reportMain or to reportMain.previewPanel.
 * setEnabled() reads the current page, total pages and navigation flags back from the preview
 * panel, while setEnabled(boolean) turns the toolbar on or off as a whole. Both finish with the
 * STL rule, which can switch export and launch off again. Zoom entries are turned from percentage
 * text into a factor before being passed to the preview panel.
 */
package sellerio.reportdesigner.designer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

public class PreviewToolBar extends JToolBar implements ActionListener, ItemListener {
	private static final Logger LOGGER=Logger.getLogger(PreviewToolBar.class.getName());
	private ReportMain reportMain;
	private JButton prevButton, nextButton;
	private JButton saveBt, exportBt, printBt, firstBt, gotoBt, lastBt, refreshBt, launchBt;
	private JComboBox zoom;
	private JTextField pageField;
	private JLabel totalPagesLbl;

	// constructor
	public PreviewToolBar(ReportMain reportMain) {
		setFloatable(false);
		this.reportMain = reportMain;
		setBorder(new TitledBorder(""));

		addNewButton(saveBt = new JButton(), LanguageEncoder.getText("Save"),
				"SAVE", "SaveIcon.png");
		// exportBt is always created, even when it is not added in SaaS mode, so setEnabled can
		// use it without a null check.
		exportBt = new JButton();
		if(!reportMain.isSaas()){
			addNewButton(
					exportBt,
					LanguageEncoder.getText("Export"), "EXPORT", "ExportIcon.png");
		}
		// launchBt exists only when ServerMessage.useServer is set; later code guards it with the
		// same flag or a null check.
		if (ServerMessage.useServer)
			addNewButton(launchBt = new JButton(), LanguageEncoder.getText("Launch PageViewer"),
					"LAUNCHPAGEVIEWER", "LaunchPageViewerIcon.png");
		addNewButton(printBt = new JButton(), LanguageEncoder.getText("Print"),
				"PRINT", "PrintIcon.png");

		addSeparator();
		addNewButton(refreshBt = new JButton(), LanguageEncoder.getText("Refresh"),
				"REFRESH", "RefreshIcon.png");
		addNewButton(firstBt = new JButton(), LanguageEncoder.getText("First Page"),
				"FIRST", "FirstIcon.png");
		prevButton = new JButton();
		prevButton.setMnemonic('!');
		addNewButton(prevButton, LanguageEncoder.getText("Previous Page"), "PREVIOUS",
				"PreviousIcon.png");

		

		// Pressing Enter in the field sends "GOTO", the same command as the Go To button.
		pageField = new JTextField("1", 4);
		pageField.setHorizontalAlignment(SwingConstants.RIGHT);
		pageField.addActionListener(this);
		pageField.setActionCommand("GOTO");
		
		JPanel pagePanel = new JPanel();
		pagePanel.setLayout(new FlowLayout( FlowLayout.CENTER ));
		pagePanel.add( new JLabel(LanguageEncoder.getText("Page")) );
		pagePanel.add( pageField );
		pagePanel.add( new JLabel(" "+LanguageEncoder.getText("of")) );
	    totalPagesLbl = new JLabel("1");
	    pagePanel.add( totalPagesLbl );
	    // Equal minimum and maximum sizes fix the page panel at 165 by 40 inside the toolbar.
	    pagePanel.setMaximumSize(new Dimension(165, 40));
	    pagePanel.setMinimumSize(new Dimension(165, 40));
	    pagePanel.add( createNewButton(gotoBt = new JButton(), LanguageEncoder.getText("Go To ..."), "GOTO",
				"GoToIcon.png") );
	    add( pagePanel );
	    

		nextButton = new JButton();
		nextButton.setMnemonic('\"');
		addNewButton(nextButton, LanguageEncoder.getText("Next Page"), "NEXT",
				"NextIcon.png");
		addNewButton(lastBt = new JButton(), LanguageEncoder.getText("Last Page"), "LAST",
				"LastIcon.png");
		addSeparator();
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout( FlowLayout.LEFT ));
		p.add(new JLabel( LanguageEncoder.getText("Zoom:") ) );
		zoom = new JComboBox<>((new String[] { "25%", "50%", "75%", "100%", "150%",
				"200%" }));
		// Index 3 is "100%"; resetZoom selects the same entry.
		zoom.setSelectedIndex(3);
		zoom.addItemListener(this);
		p.add(zoom);
		add(p);

		// Returns without changes if the preview panel or its canvas does not exist yet, so the
		// defaults stay in place.
		setEnabled();
	}
	
	private void addNewButton(JButton newBtn,	String tip, String command, String img) {
		add(  createNewButton(newBtn, tip, command, img) );
	}

	private JButton createNewButton(JButton newBtn,
			String tip, String command, String img) {
		// The icon name is appended to the shared images path. If loading fails, the error is
		// logged and the button is still added, without an icon.
		img=ServerMessage.reportImagesPath + img;
		try {
			setIcon(newBtn, img);
		} catch (Exception e) {
		    LOGGER.log(Level.WARNING, "Error loading icon: " + img, e);
		}
		newBtn.setToolTipText(tip);
		newBtn.setMargin(new Insets(0, 0, 0, 0));
		newBtn.addActionListener(this);
		newBtn.setActionCommand(command);
		return newBtn;
	}


	private void setIcon(AbstractButton b, String img) throws MalformedURLException {
		b.setIcon(IOUtil.getImageIcon(img));
	}

	public void setEnabled(boolean b) {
		// Disabling switches the navigation controls off directly, while enabling recomputes them
		// from the canvas through setEnabled().
		if (b == false) {
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			gotoBt.setEnabled(false);
			pageField.setEnabled(false);
		} else {
			setEnabled();
		}

		saveBt.setEnabled(b);
		exportBt.setEnabled(b);
		
		if(ServerMessage.useServer){
			launchBt.setEnabled(b);
		}
		firstBt.setEnabled(b);
		lastBt.setEnabled(b);
		refreshBt.setEnabled(b);

		
		// Print is enabled only when the toolbar is enabled and ServerMessage.getApplet() returns
		// null.
		if(b && ServerMessage.getApplet()==null){		//only if not applet
		    printBt.setEnabled(true);
		}else{
			printBt.setEnabled(false);
		}
			

		// Applied last so that, for .STL files, it overrides the states set above.
		setToolbarForSTL();
	}

	public void setEnabled() {
		if(reportMain.previewPanel==null){
			return;
		}
		if(reportMain.previewPanel.getReportCanvas() == null)
			return;
		
		pageField.setText(reportMain.previewPanel.getCurrentPage() + "");
		totalPagesLbl.setText(reportMain.previewPanel.getTotalPages() + "" );
		     
		prevButton.setEnabled(reportMain.previewPanel.isPrevPageEnabled());
		nextButton.setEnabled(reportMain.previewPanel.isNextPageEnabled());
		gotoBt.setEnabled(reportMain.previewPanel.isGotoEnabled());
		pageField.setEnabled(reportMain.previewPanel.isGotoEnabled());

		setToolbarForSTL();
	}

	public void setToolbarForSTL(){
		// The check ignores case, so a title such as "sales.stl" disables launch and export.
		if(!reportMain.getTitle().toUpperCase().endsWith(".STL"))
			return;

		if (launchBt != null)
			launchBt.setEnabled(false);
		if (exportBt != null)
			exportBt.setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
	    // Any toolbar action turns reportMain's design-mode flag off before it runs.
	    reportMain.isDesignMode=false;

	    String command = e.getActionCommand();

	    if (command.equals("FIRST"))
	        reportMain.previewPanel.goToFirstPage();
	    else if (command.equals("PREVIOUS"))
	        reportMain.previewPanel.goToPreviousAvailPage();
	    else if (command.equals("NEXT"))
	        reportMain.previewPanel.goToNextAvailPage();
	    else if (command.equals("LAST"))
	        reportMain.previewPanel.goToLastPage();
	    else if (command.equals("GOTO"))
	        reportMain.previewPanel.goTo(pageField.getText());
	    else if (command.equals("SAVE"))
	        reportMain.saveFromReportDesigner();
	    else if (command.equals("EXPORT"))
	        reportMain.export();
	    else if (command.equals("REFRESH"))
	        reportMain.do_Refresh();
	    else if (command.equals("PRINT"))
	        reportMain.printReport();
	    else if (command.equals("LAUNCHPAGEVIEWER"))
	        reportMain.launchPageViewer();
	    else
	        LOGGER.warning( "Invalid command: " + command );
	}

	public void itemStateChanged(ItemEvent e) {
		Object obj = e.getSource();

		// Only the SELECTED event is handled; a change in the combo also fires DESELECTED for the
		// old entry.
		if (e.getStateChange() == ItemEvent.SELECTED && obj instanceof JComboBox) {
			Object item = ((JComboBox<?>)obj).getSelectedItem();
			try {
				// "150%" becomes "150", then 150, then 1.5. A value of 1 or less is taken as a
				// factor already. The result is clamped to 0.2 through 2.0, so "25%" gives 0.25.
				String text = item.toString().trim();
				if (text.endsWith("%"))
					text = text.substring(0, text.length() - 1);
				double zoom = Double.parseDouble(text);
				if (zoom > 1)
					zoom /= 100;
				if (zoom < 0.2)
					zoom = 0.2;
				if (zoom > 2)
					zoom = 2.0;
				reportMain.previewPanel.zoom(zoom);
			} catch (Exception ex) {
				// A parse or zoom failure is only logged, and the current zoom stays as it was.
				LOGGER.log(Level.FINEST, "Failed to perform action", ex);
			}
		}
	}

	void resetZoom(){
		// Selecting a different entry fires itemStateChanged, which zooms the canvas to 1.0; if
		// "100%" is already selected, no event is fired.
		zoom.setSelectedIndex(3);
	}
}
