/*
 * Lets the report wizard's last step choose one of five built-in layout styles or a custom style
 * file, then applies that choice to the wizard's report. The shared field selectedItem holds the
 * choice. Indexes 0 to 4 come from the radio buttons. CUSTOM_STYLE comes from selecting an entry
 * in the recent-files list, which also selects a hidden sixth button so no visible button stays
 * checked. Picking a radio button clears the list, and Browse adds a file to the recent list and
 * selects its first entry. Done checks the choice, removes any old style, stores the new index,
 * runs the wizard's finish step and then formats the report.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.RecentFiles;

public class SelectReportStyle extends JPanel implements ActionListener, ListSelectionListener {
	private static final Logger LOGGER = Logger.getLogger(SelectReportStyle.class.getName());
	private JButton done;
	private JButton cancel;
	private JButton back;
	private JRadioButton style1,style2,style3,style4,style5,style6;
	private ButtonGroup bg;
	/**
	 * Current choice: 0 to 4 for built-in styles, CUSTOM_STYLE for a file from styleList; read by
	 * Done and kept in step with the buttons and the list by the two listeners.
	 */
	private int selectedItem;
	private ReportWizard reportWizard;
	private JPanel prevPanel;
	private JList styleList;
	/**
	 * Paths shown in styleList; reloaded from RecentFiles after each Browse, so indexes used in
	 * setValues match the list.
	 */
	private String recentFiles[];
	private JButton browse;

	/**
	 * Style index stored in report.reportStyle when the style comes from a file rather than from a
	 * built-in button.
	 */
	public static final int CUSTOM_STYLE=5;

	public SelectReportStyle(ReportWizard reportWizard, JPanel prevPanel){
		super();
		this.reportWizard=reportWizard;
		this.prevPanel=prevPanel;
		init();
	}		

	private void init(){
		setLayout(new BorderLayout());

		JPanel topPanel=new JPanel();
		topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Select Report Style")));
		// Two rows of three cells: the five style buttons fill the first five cells and the
		// custom-style panel takes the sixth.
		topPanel.setLayout(new GridLayout(2,3,0,0));

		bg=new ButtonGroup();

		style1=addNewButton(LanguageEncoder.getText("Block Left-Align"), LanguageEncoder.getText("Style1 tip"),"STYLE1","style1.gif");
		style2=addNewButton(LanguageEncoder.getText("Break Right-Align"), LanguageEncoder.getText("Style2 tip"),"STYLE2","style2.gif");
		style3=addNewButton(LanguageEncoder.getText("Center Table"), LanguageEncoder.getText("Style3 tip"),"STYLE3","style3.gif");
		style4=addNewButton(LanguageEncoder.getText("List Left-Align"), LanguageEncoder.getText("Style4 tip"),"STYLE4","style4.gif");
		style5=addNewButton(LanguageEncoder.getText("List Break-left"), LanguageEncoder.getText("Style5 tip"),"STYLE5","style5.gif");
		// hidden button that stands for the custom style in the group
		style6=new JRadioButton();

		bg.add(style1);
		bg.add(style2);
		bg.add(style3);
		bg.add(style4);
		bg.add(style5);
		// style6 must share the group: selecting it unselects whichever visible button was on,
		// since a ButtonGroup keeps only one member selected.
		bg.add(style6);

		JPanel customPanel = new JPanel(new BorderLayout());

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label = new JLabel("Custom Style");
		label.setFont(new Font(null,Font.BOLD,18));
		labelPanel.add(label);
		JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		recentFiles = RecentFiles.getFilePaths(null, 3);
		styleList = new JList(recentFiles);
		styleList.setVisibleRowCount(4);
		styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Registered before setValues runs, so a list selection made there already switches
		// selectedItem to CUSTOM_STYLE.
		styleList.addListSelectionListener(this);
		JViewport port =  scrollPane.getViewport();
		port.setPreferredSize(new Dimension(100,50));

		port.add(styleList);

		browse = new JButton(LanguageEncoder.getText("Browse"));
		browse.addActionListener(this);

		JPanel stylePanel = new JPanel(new BorderLayout());
		stylePanel.setBorder(new TitledBorder(""));
		stylePanel.add(scrollPane,BorderLayout.CENTER);
		stylePanel.add(browse,BorderLayout.SOUTH);

		customPanel.add(BorderLayout.NORTH,labelPanel);
		customPanel.add(BorderLayout.CENTER,stylePanel);

		topPanel.add(style1);
		topPanel.add(style2);
		topPanel.add(style3);
		topPanel.add(style4);
		topPanel.add(style5);

		topPanel.add(customPanel);

		add(BorderLayout.CENTER,topPanel);

		JPanel buttonPanel=new JPanel();
		buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		done=new JButton(LanguageEncoder.getText("Done >>"));
		cancel=new JButton(LanguageEncoder.getText("Cancel"));
		back=new JButton(LanguageEncoder.getText("<< Back"));

		buttonPanel.add(back);
		buttonPanel.add(cancel);
		buttonPanel.add(done);

		done.addActionListener(this);
		cancel.addActionListener(this);
		back.addActionListener(this);

		add(BorderLayout.SOUTH, buttonPanel);

		// Starts from the report's stored style; a negative stored value, such as -1, falls back
		// to the first built-in style.
		if (reportWizard.report != null)
			selectedItem = reportWizard.report.reportStyle;
		if (selectedItem < 0)
			selectedItem = 0;
		
		setValues();
	}

	/**
	 * Builds one style button whose plain and selected icons both come from
	 * ServerMessage.reportImagesPath, the selected one with a "sel_" prefix, so "style1.gif"
	 * becomes that path plus "sel_style1.gif". The text sits centered above the icon, and the
	 * command string is what actionPerformed maps to an index.
	 */
	private JRadioButton addNewButton(String name,String tip,String command,String img){
		String selImg=ServerMessage.reportImagesPath + "sel_"+img;
		img=ServerMessage.reportImagesPath + img;
		JRadioButton newBtn=new JRadioButton(name, IOUtil.getImageIcon(img));
		newBtn.setSelectedIcon(IOUtil.getImageIcon(selImg));
		newBtn.setText(name);
		newBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		newBtn.setVerticalTextPosition(SwingConstants.TOP);
		newBtn.setFont(new Font(null, Font.BOLD,18));
		newBtn.setToolTipText(tip);
		newBtn.setMargin(new Insets(0, 0, 0, 0));
		newBtn.addActionListener(this);
		newBtn.setActionCommand(command);

		return newBtn;
	}

	/**
	 * Selects the button for indexes 0 to 4, then selects the list entry equal to the report's
	 * customStyleFile; that selection fires valueChanged, so CUSTOM_STYLE wins over the button
	 * just set. Returns true in every case.
	 */
	private boolean setValues(){
		if (selectedItem==0)
			style1.setSelected(true);
		else if (selectedItem==1)
			style2.setSelected(true);
		else if (selectedItem==2)
			style3.setSelected(true);
		else if (selectedItem==3)
			style4.setSelected(true);
		else if (selectedItem==4)
			style5.setSelected(true);

		for(int i=0;i<recentFiles.length;i++){
			String s=reportWizard.report.customStyleFile;
			if(s!=null && s.equals(recentFiles[i]))
				styleList.setSelectedIndex(i);
		}

		return true;
	}

	/**
	 * Fires on each list change; an empty selection, as left by clearSelection, changes nothing,
	 * so only a real selection moves the choice to the custom style.
	 */
	public void valueChanged(ListSelectionEvent e){
		if(!styleList.isSelectionEmpty()){
			style6.setSelected(true);
			selectedItem=CUSTOM_STYLE;
		}
	}

	public void actionPerformed(ActionEvent e){
		Object target = e.getSource();
		String command = e.getActionCommand();

		// Only the style radio buttons clear the list; Cancel, Back, Browse and Done leave the
		// list selection as it is.
		if (command != null && target instanceof JRadioButton){
			// STYLE1 to STYLE5 map to 0 to 4, the same order setValues uses to select buttons.
			if (command.equals("STYLE1"))
				selectedItem = 0;
			else if (command.equals("STYLE2"))
				selectedItem = 1;
			else if (command.equals("STYLE3"))
				selectedItem = 2;
			else if (command.equals("STYLE4"))
				selectedItem = 3;
			else if (command.equals("STYLE5"))
				selectedItem = 4;
			// The clear fires valueChanged with an empty selection, which leaves the index just
			// set intact.
			styleList.clearSelection();
		}
		if (target == cancel) {
			reportWizard.cancel();
		}
		else if (target == back) {
			reportWizard.swapPanel(this, prevPanel);
		}
		else if (target==browse){
			String[] ext={"STL"};

			// A local file chooser is used only when no server is in use and the load-balancer
			// flag is set; every other case goes through BrowseDialog in the apply-template
			// directory.
			if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
				JFileChooser fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));

				ExtensionFilter fileFilter = new ExtensionFilter(ext);
				fileChooser.addChoosableFileFilter(fileFilter);

				fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));

				fileChooser.showDialog(reportWizard.reportmain, null);
				// Closing the chooser without a file leaves the list and the choice as they were.
				if (fileChooser.getSelectedFile() == null)
					return;

				String fn = fileChooser.getSelectedFile().getPath();

				RecentFiles.insertFilePath(null, 3, fn);
				recentFiles = RecentFiles.getFilePaths(null, 3);

				styleList.setListData(recentFiles);
				// Selecting the first entry fires valueChanged, so a browse switches the choice to
				// the custom style.
				styleList.setSelectedIndex(0);
			}

			else{
				BrowseDialog browseDialog = BrowseDialog.create(reportWizard.reportmain, reportWizard.reportmain.getBrowseDirectories().getApplyTemplateDir(), ext);
				browseDialog.setVisible(true);

				String fn = browseDialog.getSelectedFile();
				RecentFiles.insertFilePath(null, 3, fn);
				recentFiles = RecentFiles.getFilePaths(null, 3);

				styleList.setListData(recentFiles);
				styleList.setSelectedIndex(0);
			}
		}
		else if (target == done) {
			if (selectedItem < 0) {
				String str = LanguageEncoder.getText("Please select a report style!");
				new JMessageDialog(reportWizard, LanguageEncoder.getText("Warning"), str);
				return;
			}
			if(selectedItem==CUSTOM_STYLE){
				// The custom choice needs a list entry; a missing or empty selection stops Done
				// with a warning.
				String fileName=(String)styleList.getSelectedValue();
				if(fileName==null || fileName.equals("")){
					String str = LanguageEncoder.getText("Please enter a style file!");
					new JMessageDialog(reportWizard, LanguageEncoder.getText("Warning"), str);
					return;
				}

				FileInfo fInfo=new FileInfo(fileName);
				try{
					// A path that is missing or names a directory stops Done; if the check itself
					// throws, the failure is only logged and Done goes on with that path.
					if(!fInfo.exists() || fInfo.isDirectory()){
						String str = LanguageEncoder.getText("File \""+fileName+"\" does not exist!");
						new JMessageDialog(reportWizard, LanguageEncoder.getText("Warning"), str);
						return;
					}
				}catch(Exception ex){LOGGER.log(Level.FINEST, "Failed to check if file exists already", ex); }
			}

			boolean changingStyle = false;
			// A stored value of -1 means the report has no style yet. Only a different previous
			// style is removed. changingStyle becomes true only when that removal returns without
			// an exception, and it is then passed to formatReport.
			if (reportWizard.report.reportStyle != -1 && reportWizard.report.reportStyle != selectedItem) {
				try {
					ReportStyle.removeStyle(reportWizard.report.reportStyle, reportWizard.report);
					changingStyle = true;
				}
				catch(Exception ex){LOGGER.log(Level.FINEST, "Failed to remove current report style", ex); }
			}
			reportWizard.report.reportStyle = selectedItem;
			// doneWizard can leave the wizard cancelled, so the formatting below runs only when it
			// was not.
			reportWizard.doneWizard(reportWizard.report, false);

			if (!reportWizard.isCancelled()) {
				// A built-in style is applied by index and drops any stored custom file; the
				// custom style stores the selected path and formats from that file.
				if (selectedItem >= 0 && selectedItem < CUSTOM_STYLE)  {
					reportWizard.formatReport(selectedItem, changingStyle);
					reportWizard.report.customStyleFile=null;
				}
				else if(selectedItem==CUSTOM_STYLE){
					reportWizard.report.customStyleFile=(String)styleList.getSelectedValue();
					reportWizard.formatReport((String)styleList.getSelectedValue());
				}
				
				// Outside design mode, a report with fixed cross-tab fields is retrieved again,
				// passing false, without a data update.
				if (!reportWizard.reportmain.isDesignMode() && reportWizard.reportmain.report.isCrossTabFixedField())
				{
					reportWizard.reportmain.do_retrieveWithoutDataUpdate(false);
				}
			}
		}
	}
}
