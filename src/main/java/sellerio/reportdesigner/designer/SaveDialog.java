/*
 * Runs a modal Swing dialog in which the user picks a target path and the options for saving or
 * exporting a report. The constructor normalises the incoming file name and directory, and then
 * `init` builds every option widget. It lays out only the panels that fit the starting type and
 * the dialog title. While the dialog is open, `actionPerformed` and `itemStateChanged` swap option
 * panels, toggle sub-options and rewrite the file extension. On OK the input is checked and the
 * widget state is copied into plain fields, which the caller reads through the getters once the
 * dialog closes. Cancel or closing the window leaves `getSelectedFile` returning null.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IDelimiterConstants;
import sellerio.reportdesigner.util.IExportConstants;

/**
 * The dialog is its own window, action and item listener, so each handler tells its sources apart
 * by comparing the event source or item against the widget fields.
 */
public class SaveDialog extends JDialog implements WindowListener,
		ActionListener, ItemListener {
	private static final Logger LOGGER = Logger.getLogger(SaveDialog.class.getName());
	private JTextField filenameTextField, dbtf;
	private JButton browseButton, okButton, cancelButton;
	private JRadioButton singlePageButton, multiPageButton, singlePageWPagination;
	/**
	 * Set from the page-mode radio buttons whenever one of them fires in `actionPerformed`; both
	 * false means plain single-page output.
	 */
	private boolean isExportToMultiPages = false, isExportToSingleWPagination = false;
	/**
	 * These hold combo box indexes into `IDelimiterConstants.DELIMLIST` and `NEWLINEDELIMLIST`,
	 * not the delimiter characters themselves.
	 */
	private int exportDelimiter = 0, exportNewlineDelim = 0;
	/**
	 * `using16Colors` is copied from its check box on OK, and `isUsingAllColorsForRTF` hands
	 * callers its negation.
	 */
	private boolean isUseInternalStyleSheet = false, isUseExternalStyleSheet = false, using16Colors = false;
	private String externalStyleSheetName = null;
	
	private JPanel optionPanel, pageModePanel, delimPanel, newlineDelimPanel, excelFormatPanel, excelFitCellPanel, excelStreamingPanel,
			createHTMLPanel, pdfOptionPanel, pdfPassFieldPanel, cssOptionPanel, externalCSSPanel, rtfOptionPanel, xmlTypePanel, 
			expandAndCollapsePanel, saveToDBPanel, xlsxPanel;
	private JFileChooser fileChooser;
	private BrowseDialog browseDialog;
	/**
	 * `selectedFile` is the dialog's main result and is set to null on cancel or window close.
	 * `dbLabel` is filled only on a database save.
	 */
	private String selectedFile = "", dbLabel = null;

	private ReportMain reportMain;
	private String[] ext;
	/**
	 * Starting save or export type. It can be reassigned by the XML/Style check boxes and is
	 * replaced with the resolved export type when OK succeeds.
	 */
	private int type = IExportConstants.PAK;
	private JCheckBox createHTML = null, createXML = null, useSwing = null,
			usePageViewer = null, createSTL = null, saveAllData = null, 
			chkExpandAndCollapse = null, chkAnimationOn = null;
	/**
	 * Result flags that callers read after the dialog closes; most are refreshed from their
	 * widgets only when OK passes validation.
	 */
	private boolean isPAK = true, isXML = false, isHTML = false,
			isSwing = false, isPageViewer = false, isStyle = false, isSaveAllData = false,
			isExpandAndCollapseEnabled = false, isDefaultToExpandAll = false, isAnimationOn = false;
	private JRadioButton saveToDatabase = null, saveToFile = null;
	/**
	 * On OK this becomes the `expandLevelList` index minus one, so "Collapse All" at index 0
	 * yields -1.
	 */
	private int expandGroupLevelTo = -1;
	private JCheckBox chkExcelFormat = null;
	private boolean isApplyExcelFormat = true;
	
	private JCheckBox chkExcelFitCell = null, chkExcelNonNumericFitCell = null;
	private boolean isExcelFitCell = false, isExcelNonNumericFitCell = false;
	
	private JCheckBox chkEncodePDF = null;
	private JTextField userPassField = null, ownerPassField = null;
	private boolean isEncodePDF = false;
	
	private JCheckBox chkExternalStyleSheet = null;
	private JTextField externalStyleSheetField = null;
	private JCheckBox chkUsing16Colors = null;
	private JPanel exportOptionPanel = null;
	private JComboBox typeList, xmlTypes, delimiterList, newlineDelimList, expandLevelList;
	private String currentDir = null;
	private JCheckBox chkExcelStreaming = null;
	private boolean isExcelStreaming = false;
	private JTextField tfWindowSize = null;
	/**
	 * Default streaming window, matching the "100" the text field starts with, so an unparsable
	 * entry keeps this value.
	 */
	private int ExcelWindowSize = 100;
	/**
	 * Static table from type numbers to four-character extensions, shared by every dialog.
	 * `setFileNameExtension` looks types up here, and a type that is not a key leaves the file
	 * name untouched.
	 */
	private static HashMap<Integer, String> supportedSaveFileExtensions = new HashMap<Integer, String>();
	static {
		supportedSaveFileExtensions.put(8, ".xml"); // XML
		supportedSaveFileExtensions.put(1, ".rpt");  // RPT
		supportedSaveFileExtensions.put(16, ".stl");  // Style
		supportedSaveFileExtensions.put(10, ".pak");  // PAK
	}

	/**
	 * Sets only the owner and the report reference; `init` is not called, so no widgets exist.
	 * Only getters that return plain fields, not those that read widgets such as
	 * `isSaveToDatabase` or `getPDFUserPass`, work on an instance built this way.
	 */
	SaveDialog(ReportMain reportMain) {
		super(reportMain, "INTERNAL USE", true);
		this.reportMain = reportMain;
	}

    /**
     * Same as the full constructor with `saveData` false, so "Save All Data" starts unticked.
     */
    public SaveDialog(ReportMain reportMain, final String title, final String fileName,
    		final int type, final String[] ext, final String currentDir) {
    	this(reportMain, title, fileName, type, ext, currentDir, false);
    }

    /**
     * The order of work matters: `selectedFile` and `currentDir` must be settled before `init`,
     * which reads them to fill the text fields, and `init` must finish before `setPosition` packs
     * the dialog.
     */
    public SaveDialog(ReportMain reportMain, final String title, String fileName,
    		final int type, final String[] ext, String currentDir, boolean saveData) {
		super(reportMain, title, true);
		setResizable(false);
		this.reportMain = reportMain;
		this.ext = ext;
		this.type = type;

		isSaveAllData = saveData;
		
		// When opened from the organizer, a name ending in a path separator is only a folder, so
		// it is treated as no file name at all.
		if (reportMain.isFromOrganizer()
				&& (fileName.endsWith("\\") || fileName.endsWith("/")))
			fileName = "";
		
		// Backslashes become forward slashes so the later `lastIndexOf('/')` lookups find the last
		// path segment on any platform.
		if (currentDir != null)
			currentDir = currentDir.replace('\\', '/');
		if (fileName != null)
			fileName = fileName.replace('\\', '/');
		
		// With a forced save directory the path field starts blank, and OK later prepends that
		// directory to whatever name is typed.
		if (ServerMessage.getForcedSaveDirectory() != null) {
		    this.selectedFile = "";
		    this.currentDir = "";
		} else {
			this.currentDir = currentDir;
			// An empty name with a known directory pre-fills the field with the directory plus a
			// trailing slash, e.g. "C:/reports" becomes "C:/reports/", while "C:/reports/" is used
			// as is.
			if (fileName.equals("") && currentDir != null) {
				if (!currentDir.endsWith("/"))
					this.selectedFile = currentDir + "/";
				else
					this.selectedFile = currentDir;
			} else {
				this.selectedFile = fileName;
			}
		}

		// `init` builds the widgets, `setPosition` centres the packed dialog on its owner, and the
		// window listener is added last so closing the window counts as cancel.
		init();
		setPosition();
		addWindowListener(this);
	}

    public String getDialogTitle() {
	    return this.getTitle();
    }
	
	/**
	 * `pack` must run before `setLocationRelativeTo`, because centring uses the dialog's final
	 * size.
	 */
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Builds every option widget whatever the type, because the listeners may show any of them
	 * later, but attaches to the content pane only the panels the starting type and title call
	 * for.
	 */
	private void init() {
		setBackground(Color.lightGray);

		if (selectedFile != null) {
			String textFile = selectedFile;
			
			// A name ending in .rpt is shown with .pak in its place by dropping the last four
			// characters, e.g. "sales.rpt" becomes "sales.pak".
			if (SaveReport.isRPTFile(textFile)) {
				textFile = textFile.substring(0, textFile.length() - 4)
							+ ".pak";
			}
			
			textFile = QbUtil.replace(textFile, "*", "");
			filenameTextField = new JTextField(textFile, 30);
		} else
			filenameTextField = new JTextField(30);

		filenameTextField.addActionListener(this);
		JPanel filePathPanel = new JPanel();
		filePathPanel.setLayout(new BorderLayout());
		filePathPanel.setBorder(new TitledBorder(""));
		filePathPanel.add("West", new JLabel(LanguageEncoder.getText("Path")));
		filePathPanel.add("Center", filenameTextField);

		// The database name field uses the report's item name when there is one; otherwise it uses
		// the last path segment of `selectedFile`.
		if (reportMain.getItemName() != null
				&& !reportMain.getItemName().equals(""))
			dbtf = new JTextField(reportMain.getItemName(), 30);
		else if (selectedFile != null) {
			// `lastIndexOf` returns -1 when there is no slash, so `substring(idx+1)` then takes
			// the whole string, e.g. "a.pak" stays "a.pak", "dir/a.pak" gives "a.pak" and "dir/"
			// gives "".
			int idx = selectedFile.lastIndexOf('/');
			String textFile = "";
			if (idx < selectedFile.length())
				textFile = selectedFile.substring(idx+1);
			
			textFile = QbUtil.replace(textFile, "*", "");
			dbtf = new JTextField(textFile, 30);
		} else
			dbtf = new JTextField(30);

		JPanel pdb1 = new JPanel();
		pdb1.setLayout(new BorderLayout());
		pdb1.setBorder(new TitledBorder(""));
		pdb1.add("West", new JLabel(LanguageEncoder.getText("Name")));
		pdb1.add("Center", dbtf);

		browseButton = new JButton(LanguageEncoder.getText("Browse..."));
		browseButton.addActionListener(this);
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		singlePageButton = new JRadioButton(LanguageEncoder.getText("Single Page"), true);
		singlePageButton.addActionListener(this);
		multiPageButton = new JRadioButton(LanguageEncoder.getText("Multi-Page"), false);
		multiPageButton.addActionListener(this);
		singlePageWPagination = new JRadioButton(LanguageEncoder.getText("Paginated Single Page"), false);
		singlePageWPagination.addActionListener(this);
		
		// Grouping makes the three page modes mutually exclusive. `singlePageWPagination` is not
		// placed here; it is added to `pageModePanel` only for DHTML, the default type branch and
		// a later DHTML choice in `typeList`.
		ButtonGroup group = new ButtonGroup();
		group.add(singlePageButton);
		group.add(singlePageWPagination);
		group.add(multiPageButton);
		pageModePanel = new JPanel();
		pageModePanel.setLayout(new BorderLayout());
		pageModePanel.add("West", singlePageButton);
		pageModePanel.add("East", multiPageButton);
		
		// RTF 16/256 Colors.
		chkUsing16Colors = new JCheckBox(LanguageEncoder.getText("Using 16 Colors"), false);
		rtfOptionPanel = new JPanel();
		rtfOptionPanel.setLayout(new FlowLayout());
		rtfOptionPanel.add(chkUsing16Colors);

		createHTML = new JCheckBox(LanguageEncoder.getText("Create HTML"), false);
		useSwing = new JCheckBox(LanguageEncoder.getText("Use Swing"), false);
		usePageViewer = new JCheckBox(LanguageEncoder.getText("Use PageViewer"), false);
		// Swing and PageViewer start disabled and are enabled only while "Create HTML" is ticked,
		// through the item listener.
		enableHTMLOptionBoxs(false);
		
		createHTML.addItemListener(this);
		// "Create XML" starts ticked when the starting name ends in .xml, compared
		// case-insensitively.
		createXML = new JCheckBox(LanguageEncoder.getText("Create XML"), selectedFile.toLowerCase().endsWith(".xml"));
		createSTL = new JCheckBox(LanguageEncoder.getText("Create Style"), false);
		saveAllData = new JCheckBox(LanguageEncoder.getText("Save All Data"), isSaveAllData);
		
		// Saving to a file is the default. The two radio buttons are joined in a button group only
		// in the organizer branch near the end of `init`.
		saveToFile = new JRadioButton(LanguageEncoder.getText("Save To File"), true);
		saveToDatabase = new JRadioButton(LanguageEncoder.getText("Save To Database"), false);
		
		saveToDBPanel = new JPanel();
		saveToDBPanel.setLayout(new BorderLayout());
		saveToDBPanel.add("North", saveToDatabase);
		saveToDBPanel.add("Center", pdb1);
		
		saveAllData.addItemListener(this);
		createXML.addItemListener(this);
		createSTL.addItemListener(this);
		saveToFile.addItemListener(this);
		saveToDatabase.addItemListener(this);

		typeList = new JComboBox();

		// PAK is not offered for the main report
		for (int i = 0; i < IExportConstants.EXPORTTYPE.length; i++) {
			if (!IExportConstants.EXPORTTYPE[i].equalsIgnoreCase("PAK")
					|| !reportMain.isMainReport())
				typeList.addItem(IExportConstants.EXPORTTYPE[i]);
		}

		// Index 4 is preselected; `getExportType` maps that index to DHTML.
		typeList.setSelectedIndex(4);
		typeList.addActionListener(this);

		// add xml option panel
		xmlTypePanel = new JPanel();

		// The order of these two entries is relied on elsewhere: index 0 is the only one that
		// shows the page-mode panel, and OK computes the export type as 6 plus this index, which
		// `getExportType` maps to XML for 0 and XML_PURE_DATA for 1.
		xmlTypes = new JComboBox();
		xmlTypes.addItem(LanguageEncoder.getText("Data & Format")); // WithData
		xmlTypes.addItem(LanguageEncoder.getText("Pure Data")); // WithoutData

		xmlTypes.addActionListener(this);

		xmlTypePanel.setLayout(new BorderLayout());
		xmlTypePanel.add("West", new JLabel(LanguageEncoder.getText("Option")));
		xmlTypePanel.add("Center", xmlTypes);

		// add newline delimiter option panel
		newlineDelimPanel = new JPanel();
		// The newline delimiter choice is passed on only as its index, through
		// `getExportNewlineDelim`.
		newlineDelimList = new JComboBox();
		for (String element : IDelimiterConstants.NEWLINEDELIMLIST) {
			newlineDelimList.addItem(element);
		}

		newlineDelimList.addActionListener(this);
		newlineDelimPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		newlineDelimPanel.add(new JLabel(LanguageEncoder.getText("Newline Delimiter")));
		newlineDelimPanel.add(newlineDelimList);

		// add delimiter option panel
		delimPanel = new JPanel();
		// Filled from the delimiter constants in their listed order; CSV exports preselect index 3
		// both here in `init` and in the `typeList` handler.
		delimiterList = new JComboBox();
		for (String element : IDelimiterConstants.DELIMLIST) {
			delimiterList.addItem(element);
		}

		delimiterList.addActionListener(this);
		delimPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		delimPanel.add(new JLabel(LanguageEncoder.getText("Delimiter")));
		delimPanel.add(delimiterList);

		// add excel format preserve panel  // Apply Format
		excelFormatPanel = new JPanel();
		// Starts ticked to match the default `isApplyExcelFormat` of true, so OK keeps formatting
		// unless the user unticks it.
		chkExcelFormat = new JCheckBox(LanguageEncoder.getText("Apply Formatting"), true);
		excelFormatPanel.setLayout(new FlowLayout());
		excelFormatPanel.add(chkExcelFormat);

		// add excel fit cell option panel  - Fit into Cell.
		excelFitCellPanel = new JPanel();
		chkExcelFitCell = new JCheckBox(LanguageEncoder.getText("Fit numeric value into a single cell"), false);
		chkExcelNonNumericFitCell = new JCheckBox(LanguageEncoder.getText("Fit Non Numeric value into a single cell"), false);
		excelFitCellPanel.setLayout(new FlowLayout());
		excelFitCellPanel.add(chkExcelFitCell);
		excelFitCellPanel.add(chkExcelNonNumericFitCell);

		// add Excel streaming window size panel
		excelStreamingPanel = new JPanel();
		// A vertical `BoxLayout` stacks the streaming check box above the window-size row. Both
		// children are left-aligned because `BoxLayout` lines children up by their X alignment.
		excelStreamingPanel.setLayout(new javax.swing.BoxLayout(excelStreamingPanel, BoxLayout.Y_AXIS));
		chkExcelStreaming = new JCheckBox(LanguageEncoder.getText("Use Streaming"), false);
		chkExcelStreaming.setAlignmentX(Component.LEFT_ALIGNMENT);
		excelStreamingPanel.add(chkExcelStreaming);
		
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BorderLayout()); 
		aPanel.add(tfWindowSize = new JTextField(4), BorderLayout.CENTER);
		aPanel.add(new JLabel(LanguageEncoder.getText(" rows kept in memory")), BorderLayout.EAST);
		aPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		excelStreamingPanel.add(aPanel);
		// Matches the `ExcelWindowSize` default, which OK parses back from this field.
		tfWindowSize.setText("100");  
		
		// add css panel
		cssOptionPanel = new JPanel(new BorderLayout());
		JPanel cssChkBoxPanel = new JPanel(new GridLayout(1, 2));
		// Ticked when the report already names an external style sheet, and the name row below is
		// visible only while the box is ticked; the item listener keeps the two in step.
		chkExternalStyleSheet = new JCheckBox(LanguageEncoder.getText("Use External Style Sheet"), 
			reportMain.report.getExternalStyleSheetName() != null ? true : false);
		chkExternalStyleSheet.addItemListener(this);
		cssChkBoxPanel.add(chkExternalStyleSheet);
		
		externalCSSPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		externalCSSPanel.add(new JLabel(LanguageEncoder.getText("External CSS")));
		externalStyleSheetName = reportMain.report.getExternalStyleSheetName();
		externalStyleSheetField = new JTextField(externalStyleSheetName == null ? "" : externalStyleSheetName, 25);
		externalCSSPanel.add(externalStyleSheetField);
		externalCSSPanel.setVisible(chkExternalStyleSheet.isSelected());

		cssOptionPanel.add("North", cssChkBoxPanel);
		cssOptionPanel.add("Center", externalCSSPanel);
		
		// add expand/collapse option
		expandAndCollapsePanel = new JPanel(new GridLayout(2, 2));
		chkExpandAndCollapse = new JCheckBox(LanguageEncoder.getText("Enable Expand and Collapse Option"), false);
		chkAnimationOn = new JCheckBox(LanguageEncoder.getText("Enable Animation"), false);

		// Items are "Collapse All" at index 0, "Expand to Group Level i" at index i+1, and "Expand
		// All" last. With 2 levels the indexes 0..3 give `expandGroupLevelTo` -1, 0, 1, 2 on OK,
		// and index 3 also sets `isDefaultToExpandAll` because 3-1 equals the level count.
		expandLevelList = new JComboBox();
		expandLevelList.addItem(LanguageEncoder.getText("Collapse All"));
		for (int i = 0; i < getLevelCount(); i++) {
			expandLevelList.addItem(LanguageEncoder.getText("Expand to Group Level") + " " + i);
		}
		expandLevelList.addItem(LanguageEncoder.getText("Expand All"));
		chkExpandAndCollapse.addItemListener(this);

		expandAndCollapsePanel.add(chkExpandAndCollapse);
		expandAndCollapsePanel.add(chkAnimationOn);
		expandAndCollapsePanel.add(expandLevelList);
		expandAndCollapsePanel.add(new JLabel());
		// The level list and the animation box are created unticked, so both start disabled;
		// ticking the expand/collapse box enables them in `itemStateChanged`.
		expandLevelList.setEnabled(chkExpandAndCollapse.isSelected());
		chkAnimationOn.setEnabled(chkAnimationOn.isSelected());

		// The expand/collapse controls join the CSS panel only for report types that
		// `isExpandFeatureSupported` accepts; otherwise they are built but never shown.
		if (isExpandFeatureSupported()) {
			cssOptionPanel.add("South", expandAndCollapsePanel);
		}
		
		// add pdf option panel
		pdfOptionPanel = new JPanel();
		// Encryption is off by default, and the password rows in `pdfPassFieldPanel` are shown
		// only while this box is ticked.
		chkEncodePDF = new JCheckBox(LanguageEncoder.getText("Encrypt PDF Export"), false);
		pdfOptionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		chkEncodePDF.addItemListener(this);
		pdfOptionPanel.add(chkEncodePDF);

		JPanel userPassPanel, ownerPassPanel;
		pdfPassFieldPanel = new JPanel();
		pdfPassFieldPanel.setLayout(new BorderLayout());

		userPassPanel = new JPanel();
		userPassPanel.setLayout(new BorderLayout());
		userPassPanel.add("Center", new JLabel(LanguageEncoder.getText("User Password")));
		// The password fields are kept in `JTextField` references; the PDF password getters read
		// them with `getText` and treat blank as no password.
		userPassPanel.add("East", userPassField = new JPasswordField("", 10));

		ownerPassPanel = new JPanel();
		ownerPassPanel.setLayout(new BorderLayout());
		ownerPassPanel.add("Center", new JLabel(LanguageEncoder.getText("Owner Password")));
		ownerPassPanel.add("East", ownerPassField = new JPasswordField("", 10));

		pdfPassFieldPanel.add("North", userPassPanel);
		pdfPassFieldPanel.add("South", ownerPassPanel);
		
		createHTMLPanel = new JPanel();
		createHTMLPanel.setBorder(new TitledBorder(""));
		createHTMLPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// HTML creation options appear only when `ServerMessage.useServer` is set, and the
		// PageViewer option is offered only for REPORT and PAK types.
		if (ServerMessage.useServer) {
			if (type == IExportConstants.REPORT || type == IExportConstants.PAK) {
				createHTMLPanel.add(createHTML);
				createHTMLPanel.add(usePageViewer);
				createHTMLPanel.add(useSwing);
			} else {
				createHTMLPanel.add(createHTML);
				createHTMLPanel.add(useSwing);
			}
		}

		optionPanel = null;

			// Types 8, 1 and 10 get save check boxes. Every type in the empty case list gets no
			// option panel, so `optionPanel` stays null. Any other value, negative ones included,
			// gets the export type combo plus the paginated and CSS options, and a negative type
			// is resolved from `typeList` on OK.
			switch (type) {

			case 8:
				optionPanel = new JPanel();
				optionPanel.setLayout(new GridLayout(1, 0, 5, 5));

				if (ServerMessage.useServer) {
					createHTMLPanel.add(createHTML);
					createHTMLPanel.add(useSwing);
				}

				optionPanel.add(createXML);

				break;
			case 1:
			case 10:
				JPanel createXMLPanel = new JPanel();
				createXMLPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				createXMLPanel.setBorder(new TitledBorder(""));
				createXMLPanel.add(createXML);
				createXMLPanel.add(saveAllData);

				JPanel createStylePanel = new JPanel();
				createStylePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				createStylePanel.setBorder(new TitledBorder(""));
				createStylePanel.add(createSTL);

				// for server
				if (ServerMessage.useServer) {
					optionPanel = new JPanel();
					optionPanel.setLayout(new BorderLayout());

					optionPanel.add("Center", createXMLPanel);
					optionPanel.add("South", createStylePanel);
				} else {
					optionPanel = new JPanel();
					optionPanel.setLayout(new BorderLayout());

					optionPanel.add("Center", createXMLPanel);
					optionPanel.add("South", createStylePanel);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 13:
			case 14:
			case 16:
			case 17:
                break;
			default:
				optionPanel = new JPanel();
				optionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				optionPanel.add(new JLabel(LanguageEncoder.getText("Type")));
				optionPanel.add(typeList);
				pageModePanel.add("Center", singlePageWPagination);
				pageModePanel.add("South", cssOptionPanel);
				break;
			}

		// With a forced save directory the Browse button is left out, since the user can only type
		// a name inside that directory.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		if (ServerMessage.getForcedSaveDirectory() == null)
			buttonPanel.add(browseButton);
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// Layout is chosen by comparing the title with the localized "Export File" text. Export
		// dialogs without an option panel get a per-type options panel beside the path; those with
		// one get the combined `exportOptionPanel`.
		if (getTitle().equals(LanguageEncoder.getText("Export File"))) {
			if (optionPanel == null) {
				if (type == IExportConstants.DHTML) {
					pageModePanel.add("Center", singlePageWPagination);
					JPanel temp = new JPanel(new BorderLayout());
					temp.add("North", pageModePanel);
					temp.add("Center", cssOptionPanel);
					
					temp.setVisible(true);
					mainPanel.add("North", filePathPanel);
					mainPanel.add("East", temp);
				} else if (type == IExportConstants.RTF) { 
					mainPanel.add("North", filePathPanel); // RTF 16/256 colors
					mainPanel.add("East", rtfOptionPanel);
				} else if (type == IExportConstants.TEXT || type == IExportConstants.CSV) {
					mainPanel.add("North", filePathPanel);
					mainPanel.add("West", newlineDelimPanel);
					mainPanel.add("East", delimPanel);

					if (type == IExportConstants.CSV) {
						delimiterList.setSelectedIndex(3);
					}
				} else if (type == IExportConstants.EXCEL || type == IExportConstants.EXCEL2007) {
					mainPanel.add("North", filePathPanel);
					mainPanel.add("West", excelFitCellPanel);
					
					if (type == IExportConstants.EXCEL2007)
					    mainPanel.add("East", excelStreamingPanel);
				} else if (type == IExportConstants.PAK) {
					mainPanel.add("North", filePathPanel);
				} else if (type == IExportConstants.XML || type == IExportConstants.XML_PURE_DATA) {
					// The XML dialog preselects the matching variant, and the page-mode panel is
					// shown only for the "Data & Format" variant.
					if (type == IExportConstants.XML) {
						xmlTypes.setSelectedIndex(0);
						pageModePanel.setVisible(true);
					} else {
						xmlTypes.setSelectedIndex(1);
						pageModePanel.setVisible(false);
					}

					mainPanel.add("North", filePathPanel);
					mainPanel.add("West", xmlTypePanel);
					mainPanel.add("East", pageModePanel);
				}  else if (type == IExportConstants.PDF) {
					
					mainPanel.add("North", filePathPanel);
					
					JPanel pdfPanel = new JPanel();
					pdfPanel.setLayout(new BorderLayout());
					pdfPanel.add("North", pdfOptionPanel);
					pdfPanel.add("Center", pdfPassFieldPanel);
					// Passwords stay hidden until "Encrypt PDF Export" is ticked, which shows them
					// and repacks the dialog.
					pdfPassFieldPanel.setVisible(false);
					
					mainPanel.add("East", pdfPanel);
				} else {
					mainPanel.add("Center", filePathPanel);
				}
			} else {
				// `exportOptionPanel` is created only here; the `typeList` handler empties and
				// refills it whenever another export format is chosen.
				exportOptionPanel = new JPanel();
				exportOptionPanel.setLayout(new BorderLayout());
				exportOptionPanel.add("West", optionPanel);
				exportOptionPanel.add("East", pageModePanel);
				
				JPanel temp = new JPanel();
				temp.setLayout(new FlowLayout(FlowLayout.RIGHT)); 
				temp.add(pdfPassFieldPanel);
				pdfPassFieldPanel.setVisible(false);
				exportOptionPanel.add("South", temp);
				
				mainPanel.add("North", filePathPanel);
				mainPanel.add("Center", exportOptionPanel);
			}
		} else {
			if (optionPanel == null) {
				mainPanel.add("Center", filePathPanel);
			} else {
				if (ServerMessage.useServer) {
					mainPanel.add("North", filePathPanel);
					mainPanel.add("West", optionPanel);
				} else {
					mainPanel.add("North", filePathPanel);
					mainPanel.add("West", optionPanel);
				}
			}
		}

		// saving from the organizer (not exporting)
		if (reportMain.isFromOrganizer()
				&& !getTitle().equals(LanguageEncoder.getText("Export File"))) {
			ButtonGroup group2 = new ButtonGroup();
			group2.add(saveToFile);
			group2.add(saveToDatabase);

			JPanel selectPanel1 = new JPanel();
			selectPanel1.setBorder(new TitledBorder("Save To File"));
			selectPanel1.setLayout(new BorderLayout());
			selectPanel1.add("Center", mainPanel);

			JPanel selectPanel2 = new JPanel();
			selectPanel2.setLayout(new BorderLayout());
			selectPanel2.setBorder(new TitledBorder("Save To Database"));

			contentPane.add("Center", selectPanel1);
			contentPane.add("South", buttonPanel);
		} else {
			contentPane.add("Center", mainPanel);
			contentPane.add("South", buttonPanel);
		}

		// Packs again after the last panels are added, then gives the path field focus so the user
		// can type or press Enter, which counts as OK.
		pack();
		filenameTextField.requestFocus();
	}

	/**
	 * Opens a file browser and returns the chosen path, or null when the local chooser is
	 * cancelled. First it splits off the base name currently in the path field, after whichever of
	 * '/' or '\' comes last, e.g. "C:\out\a.pdf" gives "a.pdf" and a trailing separator gives "".
	 * Each branch updates `currentDir` from the browser it used.
	 */
	private String loadFile() {
		String originalFileName = "";
		
		if (filenameTextField.getText() != null) {
			int slashIndex = filenameTextField.getText().lastIndexOf('/');
			
			if (slashIndex < filenameTextField.getText().lastIndexOf('\\'))
				slashIndex = filenameTextField.getText().lastIndexOf('\\');

			if (slashIndex >= filenameTextField.getText().length() - 1)
				originalFileName = "";
			else
				originalFileName = filenameTextField.getText().substring(
						slashIndex + 1);
		}
		
		// The `BrowseDialog` is created once and reused for every later click. When its selection
		// equals its current directory, i.e. only a folder was chosen, the earlier base name is
		// appended directly, so the directory string must already end with a separator for the
		// result to be a valid path.
		if (ServerMessage.useServer || !ServerMessage.isLoadBalancer) {
			if (browseDialog == null)
				browseDialog = BrowseDialog.create(reportMain, currentDir, ext);

			browseDialog.setVisible(true);

			currentDir = browseDialog.getCurrentDirectory();
			if (currentDir.equalsIgnoreCase(browseDialog.getSelectedFile(false))) {
				return currentDir + originalFileName;
			} else
				return browseDialog.getSelectedFile(false);
		} else {
			// The local `JFileChooser` is likewise built once, filtered by the dialog's extensions
			// and opened at `currentDir`, or at the JVM's working directory when that is null.
			if (fileChooser == null) {
				fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));

				ExtensionFilter fileFilter = new ExtensionFilter(ext);
				fileChooser.addChoosableFileFilter(fileFilter);

				if (currentDir == null)
					fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
				else
					fileChooser.setCurrentDirectory(new File(currentDir));
			}

			if (fileChooser.showDialog(reportMain, null) == JFileChooser.APPROVE_OPTION
					&& fileChooser.getSelectedFile() != null) {
				currentDir = fileChooser.getCurrentDirectory().getAbsolutePath();
				if (fileChooser.getSelectedFile().isDirectory())
					return browseDialog.getSelectedFile() + originalFileName;
				else
					return fileChooser.getSelectedFile().getAbsolutePath();
			} else
				return null;
		}
	}
	
    /**
     * Counts the row-break footers of the report's first table when it is a multi-section table,
     * and returns 0 for any other table. `init` uses this count to size the expand-level list, and
     * OK uses it to detect "Expand All".
     */
    private int getLevelCount() {
    	ReportTable orgTbl = reportMain.report.getReportTables().elementAt(0);
    	if (orgTbl instanceof ReportMultiSectionTable)
    		return ((ReportMultiSectionTable)orgTbl).countRowBreakFooter();
    	else
    		return 0;
    }

    /**
     * Report types 1 and 2 always qualify; type 3 qualifies only when the report is not laid out
     * side by side.
     */
    private boolean isExpandFeatureSupported() {
    	return reportMain.report.getReportType() == 1
    			|| reportMain.report.getReportType() == 2
		      	|| (reportMain.report.getReportType() == 3 && !reportMain.report.isSideBySideLayout());
    }
    
    public String getSelectedFile() {
	    return selectedFile;
    }

    /**
     * Returns null unless the database option is selected; `dbLabel` itself is filled in only when
     * OK is pressed in database mode.
     */
    public String getDBLabel() {
        return (saveToDatabase == null) ? null : (saveToDatabase.isSelected()) ? dbLabel : null;
    }

    public boolean isSaveAllData() {
    	return isSaveAllData;
    }

    public boolean useSwing() {
        return isSwing;
    }
    
    /**
     * Inverted: this returns true when the "Using 16 Colors" box was unticked at OK.
     */
    public boolean isUsingAllColorsForRTF() {
    	return !using16Colors;  
    }

    public boolean usePageViewer() {
        return isPageViewer;
    }
    
    public boolean isApplyExcelFormat() {
    	return isApplyExcelFormat;
    }

    public boolean isExcelFitCell() {
    	return isExcelFitCell;
    }

    public boolean isExcelNonNumericFitCell() {
        return isExcelNonNumericFitCell;
    }
    
    public boolean isExcelStreaming() {
    	return isExcelStreaming;
    }
    
    public int getExcelWindowSize() {
    	return ExcelWindowSize;
    }
    
    public boolean isEncodePDF() {
    	return isEncodePDF;
    }
    
    /**
     * Reads the field live and trims it, and a blank or whitespace-only entry comes back as null.
     */
    public String getPDFUserPass() {
    	return userPassField.getText().trim().equals("") ? null : userPassField.getText().trim();
    }

    public String getPDFOwnerPass() {
    	return ownerPassField.getText().trim().equals("") ? null : ownerPassField.getText().trim();
    }

    public int getExportType() {
    	return type;
    }
    
    public boolean isUseInternalStyleSheet() {
        return isUseInternalStyleSheet;
    }
    
    public boolean isUseExternalStyleSheet() {
        return isUseExternalStyleSheet;
    }
    
    /**
     * Null when the external style sheet option was off at OK or the field is blank; otherwise the
     * trimmed name as it is now.
     */
    public String getExternalStyleSheetName() {
    	if (!isUseExternalStyleSheet)
    		return null;
    	
      	return externalStyleSheetField.getText().trim().equals("") ? null : externalStyleSheetField.getText().trim();
    }
    
    public boolean isExportToMultiPages() {
    	return isExportToMultiPages;
    }    
    
    public boolean isExportToSingleWPagination() {
    	return isExportToSingleWPagination;
    }
    
    // Expand/Collapse
    public boolean isExpandAndCollapseEnabled() {
    	return isExpandAndCollapseEnabled;
    }
    
    public boolean isDefaultToExpandAll() {
    	return isDefaultToExpandAll;
    }
    
    public int getExpandGroupLevelTo() {
    	return expandGroupLevelTo;
    }
    
    public boolean isAnimationOn() {
    	return isAnimationOn;
    }
    
    public int getExportDelimiter() {
    	return exportDelimiter;
    }
    
    public int getExportNewlineDelim() {
    	return exportNewlineDelim;
    }
    
    /**
     * Reads the radio button directly rather than a value saved at OK, so it reflects the widget's
     * current state.
     */
    public boolean isSaveToDatabase() {
        return saveToDatabase.isSelected();
    }

    public void setSaveToDatabase(boolean b) {
        saveToDatabase.setSelected(b);
    }

	/**
	 * Enables or disables the HTML option check boxes.
	 */
	private void enableHTMLOptionBoxs(boolean b) {
		if (useSwing != null)
			useSwing.setEnabled(b);
		if (usePageViewer != null)
			usePageViewer.setEnabled(b);
	}

    @Override
    public void actionPerformed(ActionEvent e) {
    	String filename = filenameTextField.getText();

    	if (e.getSource() == browseButton) {
            String fileText = loadFile();
            if (fileText != null) {
            	filenameTextField.setText(fileText);
            }
            return;
        } else if (e.getSource() == singlePageButton
        		|| e.getSource() == multiPageButton
        		|| e.getSource() == singlePageWPagination) {
        	// The flags follow the radio buttons. The expand/collapse options stay visible only in
        	// plain single-page mode, and the repack fits the dialog to the change.
        	isExportToMultiPages = multiPageButton.isSelected();
        	isExportToSingleWPagination = singlePageWPagination.isSelected();
        	
        	if (isExpandFeatureSupported()) {
        		expandAndCollapsePanel.setVisible(singlePageButton.isSelected());
        	}
        	pack();
        	return;
        } else if (e.getSource() == delimiterList) {
        	// Changing the delimiter also refreshes the newline index, so both values are current
        	// even if the newline combo never fired.
        	exportDelimiter = delimiterList.getSelectedIndex();
        	exportNewlineDelim = newlineDelimList.getSelectedIndex();
        	return;
        } else if (e.getSource() == newlineDelimList) {
        	exportNewlineDelim = newlineDelimList.getSelectedIndex();
        	return;
        } else if (e.getSource() == typeList) {
        	// Strips whatever the previous format added: the paginated option, the CSS panel and
        	// the whole `exportOptionPanel`. It then puts the type combo back on the west side and
        	// adds the east-side panel for the new format. `exportType` is overwritten from the
        	// combo, so its starting value is never used.
        	int exportType = this.type;
        	pageModePanel.remove(singlePageWPagination);
        	cssOptionPanel.setVisible(false);
        	exportOptionPanel.removeAll();
        	exportOptionPanel.add("West", optionPanel);
        	
            exportType = getExportType(typeList.getSelectedIndex());
            if (exportType == IExportConstants.XML) {
            	exportOptionPanel.add("East", pageModePanel);
            	pageModePanel.setVisible(true);
            } else if (exportType == IExportConstants.DHTML) {
            	pageModePanel.add("Center", singlePageWPagination);
            	
            	exportOptionPanel.add("East", pageModePanel);
            	pageModePanel.add("South", cssOptionPanel);
            	pageModePanel.setVisible(true);
            	cssOptionPanel.setVisible(true);
            }
            // TEXT and CSV share the delimiter and newline panels, and CSV switches the delimiter
            // to index 3.
            if (    exportType == IExportConstants.TEXT || exportType == IExportConstants.CSV) {
            	JPanel tmpPanel = new JPanel();
            	tmpPanel.setLayout(new BorderLayout());
            	tmpPanel.add("Center", delimPanel);
            	tmpPanel.add("South", newlineDelimPanel);
            	exportOptionPanel.add("East", tmpPanel);
            	delimPanel.setVisible(true);
            	newlineDelimPanel.setVisible(true);
            	if (exportType == IExportConstants.CSV) {
            		delimiterList.setSelectedIndex(3);
            	}
            }
            if (exportType == IExportConstants.RTF) { // 16/256 Colors extra panel.
            	exportOptionPanel.add("East", rtfOptionPanel);
            	rtfOptionPanel.setVisible(true);
            }
            if (exportType == IExportConstants.EXCEL) {
            	exportOptionPanel.add("East", excelFitCellPanel);
            	excelFitCellPanel.setVisible(true);
            }
            // A fresh vertical panel is built on each selection, so the fit-cell and streaming
            // panels are moved into the new container rather than shared between two.
            if (exportType == IExportConstants.EXCEL2007) {
            	xlsxPanel = new JPanel();
            	xlsxPanel.setLayout(new BoxLayout(xlsxPanel, BoxLayout.Y_AXIS));
            	excelFitCellPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            	excelStreamingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            	xlsxPanel.add(excelFitCellPanel);
            	xlsxPanel.add(excelStreamingPanel);
            	exportOptionPanel.add("East", xlsxPanel);            	
            	xlsxPanel.setVisible(true);
            }
            // The password row is first hidden, then shown only if encryption was already ticked,
            // so switching back to PDF keeps its earlier state.
            if (exportType == IExportConstants.PDF) {
            	exportOptionPanel.add("East", pdfOptionPanel);
            	pdfOptionPanel.setVisible(true);
            	
            	JPanel temp = new JPanel();
            	temp.setLayout(new FlowLayout(FlowLayout.RIGHT)); 
            	temp.add(pdfPassFieldPanel);	
            	pdfPassFieldPanel.setVisible(false);
            	exportOptionPanel.add("South", temp);
            	
            	pdfPassFieldPanel.setVisible(chkEncodePDF.isSelected());            		
            }
        	// Repacking resizes the dialog for the new set of panels, and the repaint redraws the
        	// swapped content.
        	pack();
        	repaint();
        	return;
        } else if (e.getSource() == xmlTypes) {
            // Only the "Data & Format" choice at index 0 offers page modes; "Pure Data" hides
            // them.
            if (xmlTypes.getSelectedIndex() == 0) 
                pageModePanel.setVisible(true);
            else
                pageModePanel.setVisible(false);
            return;
        } else if (e.getSource() == okButton || e.getSource() == filenameTextField) {
	        // Database save checks that the name is non-empty, contains none of
	        // `QbUtil.invalidCharSet`, and does not clash with another organizer item. Reusing the
	        // current item's own name, ignoring case, is allowed.
	        if (saveToDatabase.isSelected()) {
	            dbLabel = dbtf.getText();
	            if (dbLabel.equals("")) {
	                new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					    LanguageEncoder.getText("Please enter a database file name!"));

	                return;
	            }
	                
		        if (QbUtil.containInvalidChar(dbLabel)) {
		            String msg = LanguageEncoder.getText("A database file name cannot contain any of the following characters:");
			        msg = msg + " " + QbUtil.invalidCharSet;
			        new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);  
			        
			        return;
			    }
				    
		        if (reportMain.isFileNameExisted(dbLabel) && !dbLabel.equalsIgnoreCase(reportMain.getItemName())) {
                    String msg = LanguageEncoder.getText("A file with the name you specified already exists in the organizer folder.  Do you want specify a different file name?");
				    JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText("Error"), msg, 1);
				     
                    // Response 4 returns with the dialog still open. Response 7 clears both
                    // `selectedFile` and `dbLabel` and closes, so the caller sees a cancel. Any
                    // other response falls through and closes, keeping the entered name.
                    int response = dialog.getResponse();
				    if (response == 4) {
				        return;
				    } else if (response == 7) {
		                selectedFile = null;
		                dbLabel = null;
		                setVisible(false);
		                dispose();
		                return;
			        }
		        }

		        setVisible(false);
		        dispose();
		        return;
	        } else {
	            // An empty path leaves the dialog open without a message.
	            if (filename == null || filename.equals("")) {
	            	return;
	            }
	            
	            try {
	                // The name is normalised and trimmed. A forced directory is prepended with
	                // exactly one slash, e.g. "/srv/out" plus "a.pdf" gives "/srv/out/a.pdf".
	                filename = filename.replace('\\', '/').trim();
				    if (ServerMessage.getForcedSaveDirectory() != null) {
				    	String forcedSaveDir = ServerMessage.getForcedSaveDirectory();
				    	if (!forcedSaveDir.endsWith("/"))
				    		forcedSaveDir += "/";
				    	filename = forcedSaveDir + filename;
				    }
	                // A path ending in a slash that names an existing directory, or whose last
	                // segment is blank, is rejected with a warning. Exceptions from these checks
	                // are only logged, and saving continues.
	                if (filename.endsWith("/") && new FileInfo(filename).isDirectory()) {
	                    new JMessageDialog(this, LanguageEncoder.getText("Warning"),	LanguageEncoder.getText("Please enter a file name!"));  
				        return;
				    } else {
				        int index = filename.lastIndexOf('/');
				        String fname = filename;
				        
				        if (index != -1) 
				            fname = filename.substring(index + 1);
				            
				        fname = fname.trim();
				            
				        if (fname.equals("")) {
				            new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please enter a file name!"));
				            return;
				        }
				    }
	            } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Save dialog: cannot check file name", ex);
                }
	            
            	// These options are copied before the password and style-sheet checks below, so
            	// they hold the latest choices even when one of those checks keeps the dialog
            	// open.
            	this.isEncodePDF = chkEncodePDF.isSelected();
            	this.isUseExternalStyleSheet = chkExternalStyleSheet.isSelected();
            	this.isExpandAndCollapseEnabled = chkExpandAndCollapse.isSelected();
            	this.isDefaultToExpandAll = expandLevelList.getSelectedIndex() - 1 == getLevelCount();
            	this.expandGroupLevelTo = expandLevelList.getSelectedIndex() - 1;
            	this.isAnimationOn = chkAnimationOn.isSelected();
                
                // Encryption requires a user password; the owner password may stay blank, which
                // `getPDFOwnerPass` reports as null.
                if (this.isEncodePDF && userPassField.getText().trim().equals("")) {
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please input the user password!"));     	
                	return;
                }
                
                if (this.isUseExternalStyleSheet && externalStyleSheetField.getText().trim().equals("")) {
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please input external style sheet name!"));     	
                	return;
                }
                
	            // `selectedFile` gets the normalised name as typed, with any forced directory,
	            // before extension and overwrite handling. It is not the resolved full path, and
	            // it stays set even if a later check returns.
	            selectedFile = filename;
	
                isHTML = (createHTML.isSelected());
                // XML and Style are reported only when their box is ticked and the name carries
                // the matching extension. PAK keeps its earlier value unless the name ends in
                // .rpt.
                isXML = (createXML.isSelected() && selectedFile.toLowerCase().endsWith(".xml"));
                isPAK = (isPAK() && !selectedFile.toLowerCase().endsWith(".rpt"));
                isStyle = (createSTL.isSelected() && selectedFile.toLowerCase().endsWith(".stl"));
	            isSaveAllData = saveAllData.isSelected();
	            using16Colors = chkUsing16Colors.isSelected();
	            isSwing = useSwing.isSelected();
	            isPageViewer = usePageViewer.isSelected();
	            isApplyExcelFormat = chkExcelFormat.isSelected();
	            isExcelFitCell = chkExcelFitCell.isSelected();
	            isExcelNonNumericFitCell = chkExcelNonNumericFitCell.isSelected();
	            isExcelStreaming = chkExcelStreaming.isSelected();
	            // An empty or non-integer window size field keeps the previous size. The field
	            // starts at "100".
	            try {
	                ExcelWindowSize = Integer.parseInt(tfWindowSize.getText());
	            } catch (NumberFormatException ex) {
	                LOGGER.log(Level.FINEST, "Save dialog: invalid streaming window size", ex);
	            }
	
	            // For the save types the extension decides the type: .xml, .pak, .stl or .rpt in
	            // that order. Without one, the type falls back to REPORT_XML if `isXML`, then PAK
	            // if `isPAK`, and otherwise stays unchanged.
	            if (type == IExportConstants.REPORT_XML || type == IExportConstants.PAK || type == 16 || type == IExportConstants.REPORT) {
                    if (filename.toLowerCase().endsWith(".xml"))
                        type = IExportConstants.REPORT_XML;
                    else if (filename.toLowerCase().endsWith(".pak"))
                        type = IExportConstants.PAK;
                    else if (filename.toLowerCase().endsWith(".stl"))
                    	type = 16;
                    else if (filename.toLowerCase().endsWith(".rpt"))
                        type = IExportConstants.REPORT;
                    else if (isXML())
                        type = IExportConstants.REPORT_XML;
                    else if (isPAK)
                        type = IExportConstants.PAK;
                    
                    try {
                    	// Counts the known extensions among the dot-separated parts after the
                    	// first. For example "a.xml.pak" gives a count of 2 and the text ".xml and
                    	// .pak and ", whose last four characters are cut to leave ".xml and .pak "
                    	// for the warning. A first part such as "xml" in "xml.pak" is not counted.
                    	StringTokenizer st = new StringTokenizer(filename, ".");
                    	String token = st.nextToken();
                    	String ext = "";
                    	int extCount = 0;
                    	while (st.hasMoreTokens()) {
                    		token = st.nextToken();  
                    		if (token.equalsIgnoreCase("xml") || token.equalsIgnoreCase("stl") || token.equalsIgnoreCase("pak") || token.equalsIgnoreCase("rpt")) {
                    			extCount++;
                    			ext = ext + "." + token + " and "; 
                    		}
                    	}
                        if (extCount > 1) {
                            new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please do not use") + " " + ext.substring(0,ext.length()-4) + " " + LanguageEncoder.getText("at the same time.")); 
                            return;
                        }
                    } catch(Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to check for multiple extensions", ex);
                    }
	            }
	
	            // A negative type takes the format from the type combo. XML and XML_PURE_DATA are
	            // recomputed as 6 plus the XML variant index, which gives the same pair of values
	            // as `getExportType`.
	            int exportType = this.type;
	
	            if (this.type < 0) {
    	            exportType = getExportType(typeList.getSelectedIndex());
	            } else if(this.type == IExportConstants.XML || this.type == IExportConstants.XML_PURE_DATA) {
                    exportType = 6 + xmlTypes.getSelectedIndex();
                }

	            // The typed name is expanded with `Report.getFullName` for the resolved type and
	            // passed through `reportMain.getPath` before the overwrite check.
	            filename = reportMain.getPath(Report.getFullName(filename, exportType));
	
	            // for createStyle option
	            if (createSTL.isSelected() && !filename.toLowerCase().endsWith(".stl"))
	                filename = filename + ".stl";
	
	            // The dialog is hidden before the overwrite prompt. If the user refuses, the modal
	            // dialog is shown again and `this.type` keeps its old value, so it changes only
	            // once the save goes ahead.
	            setVisible(false);
	
	            // check overwrite
	            if (!OverWriteDialog.continueSave(reportMain, filename)) {
	                setVisible(true);
	                return;
	            }

	            this.type = exportType;
	        }
        } else if (e.getSource() == cancelButton) {
            // Cancel clears the result and then falls through to the shared hide and dispose.
            selectedFile = null;
        }

        setVisible(false);
        dispose();
    }

	@Override
	public void itemStateChanged(ItemEvent e) {
		Object obj = e.getItem();
		JCheckBox cb = null;

		if (obj instanceof JCheckBox)
			cb = (JCheckBox) obj;

		if (obj == saveToDatabase || obj == saveToFile) {

			if (filenameTextField != null)
				filenameTextField.setEnabled(!saveToDatabase.isSelected());
			if (dbtf != null)
				dbtf.setEnabled(saveToDatabase.isSelected());
			if (createHTML != null)
				createHTML.setEnabled(!saveToDatabase.isSelected());
			if (useSwing != null)
				useSwing.setEnabled(!saveToDatabase.isSelected());
			if (usePageViewer != null)
				usePageViewer.setEnabled(!saveToDatabase.isSelected());
			if (createXML != null)
				createXML.setEnabled(!saveToDatabase.isSelected());
			if (saveAllData != null)
				saveAllData.setEnabled(!saveToDatabase.isSelected());
			if (createSTL != null)
				createSTL.setEnabled(!saveToDatabase.isSelected());
			if (browseButton != null)
				browseButton.setEnabled(!saveToDatabase.isSelected());
		} else {
			if (cb != null) {
                if(cb == createHTML) {
                    enableHTMLOptionBoxs(cb.isSelected());
                } else if (cb == chkEncodePDF) {
                	pdfPassFieldPanel.setVisible(cb.isSelected());
                	pack();
                } else if (cb == chkExpandAndCollapse) { 
                	expandLevelList.setEnabled(chkExpandAndCollapse.isSelected());
                	chkAnimationOn.setEnabled(chkExpandAndCollapse.isSelected());
                } else if (cb == chkExternalStyleSheet) {
                	externalCSSPanel.setVisible(cb.isSelected());
                	pack();
                } else if (cb.isSelected() && cb == createXML) {
					isPAK = false;   
					createSTL.setSelected(false);
					type = IExportConstants.REPORT_XML;
					setFileNameExtension(type, filenameTextField.getText());
                } else if (cb.isSelected() && cb == createSTL) {
                	createXML.setSelected(false);
                	isPAK = false;
					type = 16;
					setFileNameExtension(type, filenameTextField.getText());						
                } else if (cb != saveAllData) {
					type = IExportConstants.PAK;
					setFileNameExtension(type, filenameTextField.getText());
                }
            }
		}
	}
	
	/**
	 * Swaps or appends the extension that `supportedSaveFileExtensions` pairs with the given type,
	 * and writes the result straight into the path field. Every stored extension is four
	 * characters, so replacing a different known one drops the last four characters, e.g. "r.pak"
	 * to "r.xml".
	 */
	private void setFileNameExtension(int extension, String filename) {
		// if not the support file extension value don't change it.
		if ( !supportedSaveFileExtensions.containsKey(extension) ) {
			return;
		}
		
		String fnLC = filename.toLowerCase();
		Set<Integer> keys = supportedSaveFileExtensions.keySet();
		String newExt = supportedSaveFileExtensions.get(extension);

		//search and remove other extension
		for (Integer keyItem : keys ) {
			Integer key = keyItem;
			// `key` is unboxed to compare with the int argument, so the target's own extension is
			// skipped and never replaced by itself.
			if ( key == extension ) {
				continue;
			} 
			if ( fnLC.endsWith(supportedSaveFileExtensions.get(key)) ) {
	            filenameTextField.setText(filename.substring(0, filename.length() - 4) + newExt);
	            return;
			}
		} //for

        // A name ending in a dot gets the extension without its dot, e.g. "r." becomes "r.xml". A
        // name already ending in the target is left alone, and anything else has it appended, e.g.
        // "r" becomes "r.xml".
        if (fnLC.endsWith(".")) {
            this.filenameTextField.setText(filename + newExt.substring(1));   
        } else if ( !fnLC.endsWith(newExt) ) {
            this.filenameTextField.setText(filename + newExt);
        }
	}
	
	/**
	 * Maps a position in the type combo to an export constant through a fixed index table. Any
	 * index outside 0..9 logs a warning and returns -1.
	 */
	private int getExportType(int selectedId) {
		// for Report Type
		if (selectedId == 0) {
			return IExportConstants.PDF;
		} else if (selectedId == 1) {
			return IExportConstants.CSV;
		} else if (selectedId == 2) {
			return IExportConstants.EXCEL;
		} else if (selectedId == 3) {
			return IExportConstants.EXCEL2007;			
		} else if (selectedId == 4) {
			return IExportConstants.DHTML;		
		} else if (selectedId == 5) {
			return IExportConstants.TEXT;			
		} else if (selectedId == 6) {
			return IExportConstants.XML;			
		} else if (selectedId == 7) {
			return IExportConstants.XML_PURE_DATA;		
		} else if (selectedId == 8) {
			return IExportConstants.RTF;
		} else if (selectedId == 9) {
			return IExportConstants.PAK;
		} else {
			LOGGER.warning("Save Dialog: not supported export format");  
			return -1;
		}
	}
	
	/**
	 * Reflects the last folder chosen in a browser through `loadFile`, or the normalised starting
	 * directory if Browse was never used.
	 */
	public String getCurrentDirectory() {
		return currentDir;
	}

	public void setSaveAllData(boolean isSaveAllData) {
		this.isSaveAllData = isSaveAllData;
	}

	public void setHTML(boolean isHTML) {
		this.isHTML = isHTML;
	}

	public void setXML(boolean isXML) {
		this.isXML = isXML;
	}

    public boolean isXML() {
        return isXML;
    }

	public boolean isHTML() {
		return isHTML;
	}

    public boolean isStyle() {
        return isStyle;
    }

    public void setPAK(boolean isPAK) {
        this.isPAK = isPAK;
    }

	public boolean isPAK() {
		return isPAK;
	}

	public void setPageViewer(boolean isPageViewer) {
		this.isPageViewer = isPageViewer;
	}

	public void setSwing(boolean isSwing) {
		this.isSwing = isSwing;
	}

	/**
	 * `init` has already used the type to lay out the dialog, so a later call affects only how OK
	 * resolves the type, not which panels are shown.
	 */
	public void setType(int type) {
		this.type = type;
	}

    @Override
    public void windowClosing(WindowEvent e) {
        selectedFile = null;
        setVisible(false);
        dispose();
    }
    
    @Override
    public void windowOpened(WindowEvent e) {
	}
    @Override
    public void windowClosed(WindowEvent e) {
	}
    @Override
    public void windowIconified(WindowEvent e) {
	}
    @Override
    public void windowDeiconified(WindowEvent e) {
	}
    @Override
    public void windowActivated(WindowEvent e) {
	}
    @Override
    public void windowDeactivated(WindowEvent e) {
	}

}
