/*
 * Builds a non-floating Swing toolbar of icon buttons for the report designer and routes every
 * click to the ReportMain passed to the constructor. Each button added through addNewButton gets
 * an icon from the report image path, a localized tooltip, this toolbar as its listener and an
 * action command string, which actionPerformed then matches to a ReportMain call. The setEnabled
 * override switches the editing buttons on or off together. It also asks ReportMain about save
 * availability, undo/redo, copy/cut, security level and the report title, and limits charts and
 * sub-reports when LCKey.isFree() is true. setCopyCutEnabled and setPasteEnabled let package code
 * keep the clipboard buttons in step.
 */
package sellerio.reportdesigner.designer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;

public class DesignToolBar extends JToolBar implements
		ActionListener {
	private static final Logger LOGGER = Logger.getLogger(DesignToolBar.class.getName());
	/**
	 * Every action and most enable decisions delegate to this instance. It is assigned once in the
	 * constructor and is used there before any button exists, through isSaas.
	 */
	private ReportMain reportMain;
	private JButton newBt, openBt, exportBt, applyTemplateBt, cutBt, copyBt, pasteBt, deleteBt,
			insertLabelBt, insertFormulaBt, insertColumnFieldBt, insertHorizontalLineBt, insertVerticalLineBt,
			insertGridBt, insertRichTextFieldBt, insertSubReportBt, insertChartBt, insertImageBt,
			insertCurrentDateBt, insertPageNumberBt, changeDataMappingBt, changeDataSourceBt, editQueryBt;
	/**
	 * Unlike the other buttons these have package access rather than private, so code in this
	 * package can reach them directly.
	 */
	JButton saveBt, redoBt, undoBt;

	public DesignToolBar(ReportMain reportMain) {
		setFloatable(false);
		this.reportMain = reportMain;
        setBorder(new TitledBorder(""));
        newBt = new JButton();
        addNewButton(newBt, LanguageEncoder.getText("New File"), "NEW", "NewIcon.png");
        openBt = new JButton();
        addNewButton(openBt, LanguageEncoder.getText("Open File"), "OPEN", "OpenIcon.png");
        saveBt = new JButton();
        addNewButton(saveBt, LanguageEncoder.getText("Save File"), "SAVE", "SaveIcon.png");
        exportBt = new JButton();
        // exportBt is always constructed but only added to the toolbar outside SaaS mode, so later
        // setEnabled and setToolbarForSTL calls on it still have an object to work on.
        if(!reportMain.isSaas()) {
        	addNewButton(exportBt, LanguageEncoder.getText("Export File"), "EXPORT", "ExportIcon.png");
        }
        applyTemplateBt = new JButton();
        addNewButton(applyTemplateBt, LanguageEncoder.getText("Apply Template"), "APPLY_TEMPLATE", "ApplyTemplateIcon.png");
        
        addSeparator();
        
        undoBt = new JButton();
        // Undo and redo start disabled; the toolbar's setEnabled does not touch them and leaves
        // their state to reportMain.enableUndoRedoButtons.
        undoBt.setEnabled(false);
        addNewButton(undoBt, LanguageEncoder.getText("Undo"), "UNDO", "UndoIcon.png");
        redoBt = new JButton();
        redoBt.setEnabled(false);
        addNewButton(redoBt, LanguageEncoder.getText("Redo"), "REDO", "RedoIcon.png");
        
        addSeparator();
        
        cutBt = new JButton();
        addNewButton(cutBt, LanguageEncoder.getText("Cut"), "CUT", "CutIcon.png");
        copyBt = new JButton();
        addNewButton(copyBt, LanguageEncoder.getText("Copy"), "COPY", "CopyIcon.png");
        pasteBt = new JButton();
        addNewButton(pasteBt, LanguageEncoder.getText("Paste"), "PASTE", "PasteIcon.png");
        deleteBt = new JButton();
        addNewButton(deleteBt, LanguageEncoder.getText("Delete"), "DELETE", "DeleteIcon.png");

        addSeparator();

        insertLabelBt = new JButton();
        addNewButton(insertLabelBt, LanguageEncoder.getText("Insert Label"), "INSERT_LABEL", "InsertLabelIcon.png");
        insertFormulaBt = new JButton();
        addNewButton(insertFormulaBt, LanguageEncoder.getText("Insert Formula"), "INSERT_FORMULA", "InsertFormulaIcon.png");
        insertColumnFieldBt = new JButton();
        addNewButton(insertColumnFieldBt, LanguageEncoder.getText("Insert Column Field"), "INSERT_COLUMN_FIELD", "InsertColumnFieldIcon.png");
        insertRichTextFieldBt = new JButton();
        addNewButton(insertRichTextFieldBt, LanguageEncoder.getText("Insert Rich Text Field"), "INSERT_RICH_TEXT_FIELD", "InsertRichTextFieldIcon.png");
        insertSubReportBt = new JButton();
        addNewButton(insertSubReportBt, LanguageEncoder.getText("Insert Sub-Report"), "INSERT_SUBREPORT", "InsertSubReportIcon.png");
        insertHorizontalLineBt = new JButton();
        addNewButton(insertHorizontalLineBt, LanguageEncoder.getText("Insert Horizontal Line"), "INSERT_HORIZONTAL_LINE", "InsertHorizontalLineIcon.png");
        insertVerticalLineBt = new JButton();
        addNewButton(insertVerticalLineBt, LanguageEncoder.getText("Insert Vertical Line"), "INSERT_VERTICAL_LINE", "InsertVerticalLineIcon.png");
        insertGridBt = new JButton();
        addNewButton(insertGridBt, LanguageEncoder.getText("Insert Rectangle"), "INSERT_GRID", "InsertGridIcon.png");
        insertChartBt = new JButton();
        addNewButton(insertChartBt, LanguageEncoder.getText("Insert Chart"), "INSERT_CHART", "InsertChartIcon.png");
        insertImageBt = new JButton();
        addNewButton(insertImageBt, LanguageEncoder.getText("Insert Image"), "INSERT_IMAGE", "AddBackgroundImageIcon.png");
        insertCurrentDateBt = new JButton();
        addNewButton(insertCurrentDateBt, LanguageEncoder.getText("Insert Current Date"), "INSERT_CURRENT_DATE", "InsertCurrentDateIcon.png");
        insertPageNumberBt = new JButton();
        addNewButton(insertPageNumberBt, LanguageEncoder.getText("Insert Page Number"), "INSERT_PAGE_NUMBER", "InsertPageNumberIcon.png");

        addSeparator();

        changeDataMappingBt = new JButton();
        addNewButton(changeDataMappingBt, LanguageEncoder.getText("Change Data Mapping"), "CHANGE_DATA_MAPPING", "DataMappingIcon.png");
        changeDataSourceBt = new JButton();
        addNewButton(changeDataSourceBt, LanguageEncoder.getText("Change Data Source"), "CHANGE_DATA_SOURCE", "ChangeDataSourceIcon.png");
        editQueryBt = new JButton();
        addNewButton(editQueryBt, LanguageEncoder.getText("Edit Query"), "EDIT_QUERY","EditQueryIcon.png");
	}
	
	private void addNewButton(JButton newBtn, String tip, String command, String img) {
		
		// The bare file name is prefixed with ServerMessage.reportImagesPath, so "NewIcon.png"
		// becomes that path followed by "NewIcon.png".
		img = ServerMessage.reportImagesPath + img;
		// An icon that fails to load is only logged as a warning, and the button is still added
		// with its tooltip and command, so the toolbar layout stays the same.
		try {
			setIcon(newBtn, img);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error loading image icon ["+img, e);
		}
		add(newBtn);
        newBtn.setToolTipText(tip);
        newBtn.setMargin(new Insets(0, 0, 0, 0));
        // All buttons share this listener, so the command string set next is the only thing that
        // tells them apart and must match a branch in actionPerformed.
        newBtn.addActionListener(this);
        newBtn.setActionCommand(command);
        
	}
	
	private void setIcon(AbstractButton b, String img) throws MalformedURLException {
		b.setIcon(IOUtil.getImageIcon(img));
	}
	
	@Override
	public void setEnabled(boolean b) {
		// Save needs both the requested state and ReportMain's own save flag, so setEnabled(true)
		// can still leave it disabled.
		saveBt.setEnabled(b && reportMain.isSaveItemEnabled());
		exportBt.setEnabled(b);
		deleteBt.setEnabled(b);
		
		reportMain.enableUndoRedoButtons();
		
		insertLabelBt.setEnabled(b);
		insertFormulaBt.setEnabled(b);
		insertColumnFieldBt.setEnabled(b);
		insertRichTextFieldBt.setEnabled(b);
		insertHorizontalLineBt.setEnabled(b);
		insertVerticalLineBt.setEnabled(b);
		insertGridBt.setEnabled(b);
		
		// Charts are only available with a full license
		if (!LCKey.isFree()) {
			insertChartBt.setEnabled(b);
		} else {
			// When LCKey.isFree() is true the chart button stays off whatever b is, and its
			// tooltip gets an explanatory note appended.
			insertChartBt.setToolTipText(LanguageEncoder.getText("Insert Chart --") + " " + "This feature is only included in full version, please contact sales@vendor.example for more information.");
			insertChartBt.setEnabled(false);
		}
		insertImageBt.setEnabled(b);
		insertCurrentDateBt.setEnabled(b);
		insertPageNumberBt.setEnabled(b);
		
		changeDataMappingBt.setEnabled(b);
		changeDataSourceBt.setEnabled(b);
		editQueryBt.setEnabled(b);
		// On enable, copy/cut follow ReportMain's own rule and paste starts off; on disable, all
		// three clipboard buttons are forced off.
		if(b) {
			reportMain.setCopyCutEnabled();
			setPasteEnabled(false);
			if (!LCKey.isFree()) {
				insertSubReportBt.setEnabled(b);
			} else {
				insertSubReportBt.setToolTipText(LanguageEncoder.getText("Insert Sub-Report --") + " " + "This feature is only included in full version, please contact sales@vendor.example for more information.");
				insertSubReportBt.setEnabled(false);
			}
		} else {
			cutBt.setEnabled(false);
			copyBt.setEnabled(false);
			pasteBt.setEnabled(false);
			insertSubReportBt.setEnabled(false);
		}
		
		// This runs after the earlier mapping, data source and query settings and overrides them.
		// For example, with b true and a security level applied, securityState2 is false, so those
		// three buttons and apply-template end up disabled.
		boolean securityState2 = b && !reportMain.isSecurityLevelApplied();
		applyTemplateBt.setEnabled(securityState2);
		changeDataMappingBt.setEnabled(securityState2);
		changeDataSourceBt.setEnabled(securityState2);
		editQueryBt.setEnabled(securityState2);
 		// Runs last so the STL restrictions win over everything set above.
 		setToolbarForSTL();
	}
	
	public void setToolbarForDrillDown() {
	}
	
	public void setToolbarForSubReport() {
		// The order matters: the full enable runs first and would otherwise turn sub-report
		// insertion back on.
		setEnabled(true);
		insertSubReportBt.setEnabled(false);
	}
	
	public void setToolbarForSTL() {
		// The title is upper-cased before the suffix test, so both "a.stl" and "A.STL" match; any
		// other title leaves the buttons as setEnabled set them.
		if(!reportMain.getTitle().toUpperCase().endsWith(".STL")) {
			return;
		}
		exportBt.setEnabled(false);
		insertSubReportBt.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		// Every click, including New, Open and unknown commands, sets design mode and takes a
		// backup before the command is dispatched.
		reportMain.isDesignMode = true;
		reportMain.createBackupReport();
		
		String command = e.getActionCommand();
		if(command.equals("NEW")) {
			reportMain.newFile();
		} else if(command.equals("OPEN")) {
			reportMain.openFile();
		} else if(command.equals("SAVE")) {
			reportMain.saveFromReportDesigner();
		} else if(command.equals("EXPORT")) {
			reportMain.export();
		} else if(command.equals("APPLY_TEMPLATE")) {
			reportMain.applyTemplate();
		} else if(command.equals("UNDO")) {
			reportMain.do_undo();
		} else if(command.equals("REDO")) {
			reportMain.do_redo();
		} else if(command.equals("DELETE")) {
			reportMain.deleteElt();
		} else if(command.equals("INSERT_LABEL")) {
			// Each insert command turns off undo in the menu bar before ReportMain enters the
			// matching insert mode.
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertLabel(true);
		} else if(command.equals("INSERT_FORMULA")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertFormula(true);
		} else if(command.equals("INSERT_COLUMN_FIELD")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertColumnField();
		} else if(command.equals("INSERT_IMAGE")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertImage(true);
		} else if(command.equals("INSERT_CHART")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertChart(true);
		} else if(command.equals("INSERT_RICH_TEXT_FIELD")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertRichTextField(true);
		} else if(command.equals("INSERT_SUBREPORT")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.addSubReport();
		} else if(command.equals("INSERT_HORIZONTAL_LINE")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertLine(true);
		} else if(command.equals("INSERT_VERTICAL_LINE")) {
			reportMain.menuBar.setUndoEnabled(false);
			// Vertical lines use the same line-insert mode as horizontal ones; the extra vertical
			// flag is what tells them apart.
			reportMain.setInsertLine(true);
			reportMain.setVerticalLine(true);
		} else if(command.equals("INSERT_GRID")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertGrid(true);
		} else if(command.equals("SELECTION_BOX")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertBoundingBox(true);
		} else if(command.equals("CHANGE_DATA_MAPPING")) {
			reportMain.redoDataMapping();
		} else if(command.equals("CHANGE_DATA_SOURCE")) {
			reportMain.updateDataSource();
		} else if (command.equals("EDIT_QUERY")) {
			reportMain.updateQuery();
		} else if (command.equals("INSERT_CURRENT_DATE")) {
			reportMain.menuBar.setUndoEnabled(false);
			// Current date and page number reuse formula insertion with a preset name and
			// expression instead of having their own insert mode.
			reportMain.setInsertFormula(true, "todaysDate", "getCurrentDate()", 91);
		} else if (command.equals("INSERT_PAGE_NUMBER")) {
			reportMain.menuBar.setUndoEnabled(false);
			reportMain.setInsertFormula(true, "currentpage", "strcat(\"page \", getPage())", 12);
		} else if(command.equals("COPY")) {
			reportMain.designPanel.rulerPanel.copyToClipBoard();
		} else if(command.equals("CUT")) {
			reportMain.designPanel.rulerPanel.cutToClipBoard();
		} else if(command.equals("PASTE")) {
			// Paste only raises a flag on ReportMain; the actual paste happens later in
			// ReportMain's own code.
			reportMain.setIsPasteOp(true);
		} else {
			// Unrecognized commands are logged and otherwise ignored, after the design-mode flag
			// and backup above have already run.
			LOGGER.warning("Unknown command: " + command);
		}
	}

	/**
	 * Lets package code turn copy and cut on or off together without going through setEnabled.
	 */
	void setCopyCutEnabled(boolean flag) {
		copyBt.setEnabled(flag);
		cutBt.setEnabled(flag);
	}
	
	void setPasteEnabled(boolean flag) {
		pasteBt.setEnabled(flag);
	}
}
