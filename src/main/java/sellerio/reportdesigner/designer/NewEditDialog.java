/*
 * A modal Swing editor for a report's formula, script or plain label text. The constructor picks
 * the mode. With a formula or script it builds an edit area, a tree of names that can be inserted
 * (columns, formulas, parameters, database fields, functions), a row of operator buttons and a set
 * of action buttons; with neither, it shows only a small text area with OK and Cancel.
 * Double-clicks in the tree and the operator buttons insert text at the caret, and actionPerformed
 * routes every button. Test and Initialize Parameter parse the text against the formulas of the
 * report and its subreports, while OK and Save As parse it, run a trial evaluation and store the
 * result in the shared Report. Cancel puts back the formula parameters captured at construction.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ReadDatabase;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.NewScriptParser;
import sellerio.reportdesigner.report.Operand;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.ParseException;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.ICustomDefinedFunctions;
import sellerio.util.IFunctionConstants;

/**
 * The dialog is the single ActionListener for all of its buttons, and actionPerformed tells them
 * apart by the identity of the event source, so each button field must hold the same instance that
 * was added to a panel.
 */
public class NewEditDialog extends JDialog implements ActionListener {
	private static final Logger LOGGER = Logger.getLogger(NewEditDialog.class.getName());
	/**
	 * In text mode only okButton and cancelButton are created; the other fields stay null and
	 * never match an event source.
	 */
	JButton okButton, cancelButton, testButton, saveAsButton,insertFontButton,insertColorButton,
		    browseButton,initParamButton,plusBtn,minusBtn,multiplyBtn,divideBtn,andBtn,orBtn,
		    leftPar,rightPar,leftCur,rightCur,eqBtn,ltBtn,leBtn,gtBtn,geBtn,neBtn;
	/**
	 * The one edit area used by all modes; every insertion and every parse reads from or writes to
	 * it.
	 */
	UndoTextArea ta;
	/**
	 * Built only by getHelperPanel in formula or script mode; getSelectedText and the Browse
	 * button read its selection.
	 */
	JTree tree;
	ReportMain reportMain;
	/**
	 * Position of the edited formula or script in the report's formulas or scripts list; stays -1
	 * when the object is passed in directly.
	 */
	int idx = -1;
	/**
	 * formula is the object being edited (null in script or text mode); formula2 is the new object
	 * created by Save As.
	 */
	Formula formula, formula2;
	Script script, script2;
	/**
	 * Label text for text mode; a successful OK overwrites it with the Unicode-replaced result.
	 */
	String text;
	DBInfoBasic dbInfo;
	/**
	 * tableName and displayName are parallel: displayName[i] holds the "column (type)" strings of
	 * tableName[i], filled by getDBFieldNameList.
	 */
	ReadDatabase readDB;
	String tableName[];
	Vector displayName[];
	/**
	 * Set to true only by a successful OK; Save As and Cancel leave it false.
	 */
	boolean isModified;
	/**
	 * Filled from the report at construction; Cancel assigns this vector back as the report's
	 * formula parameters.
	 */
	Vector formulaParams = new Vector();
	
	public NewEditDialog(ReportMain parent, int idx, boolean isFormula, String title) {
		super(parent, title, true);
		this.reportMain = parent;
		this.idx = idx;
		this.dbInfo = parent.report.dbInfo;
		if(isFormula)
			this.formula = parent.report.formulas.elementAt(idx);
		else
			this.script = parent.report.scripts.elementAt(idx);
		// Captures the formula parameters before any parse in this dialog can change them, so
		// Cancel can restore them.
		parent.report.cloneFormulaParams(formulaParams);
		init();
		setPosition();
	}
	
	public NewEditDialog(ReportMain parent, Formula formula,Script script, String text, String title) {
		super(parent, title, true);
		this.reportMain = parent;
		this.formula = formula;
		this.script = script;
		this.text = text;
		this.dbInfo = parent.report.dbInfo;
		parent.report.cloneFormulaParams(formulaParams);
		// With neither a formula nor a script the dialog edits plain text only, so it gets no
		// helper tree or operator buttons.
		if(formula == null&& script==null)
			initText();
		else
			init();
		setPosition();
	}
	
	private void setPosition() {
		pack();
		// The width keeps the packed preferred width while the height becomes 70% of the screen;
		// for a 1080-pixel screen, (int)(1080*0.7) gives 756.
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dim;
		dim = getPreferredSize();
		dim.height = (int)(screenSize.height*0.7);

		setSize(dim);
		setLocationRelativeTo(getParent());
	}
		
	private void init() {		
		JScrollPane editPanel = new JScrollPane();
		// When both a formula and a script are given, the formula's text is the one loaded.
		if(formula!=null)
			editPanel.getViewport().add(ta = new UndoTextArea(formula.getText(), 25, 100));
		else
			editPanel.getViewport().add(ta = new UndoTextArea(script.getText(), 25, 100));

		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
		splitPane.setLeftComponent(editPanel);
		splitPane.setRightComponent(getHelperPanel());
		// A weight of 0.9 gives 90% of any extra width to the editor and 10% to the helper tree.
		splitPane.setResizeWeight(0.9);
		
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());
		upperPanel.add(splitPane, BorderLayout.CENTER);
		upperPanel.add(getOperatorsPanel(), BorderLayout.SOUTH);
		
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(upperPanel, BorderLayout.CENTER);
		contentPane.add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private void initText() {		
		JScrollPane editPanel = new JScrollPane();
		editPanel.getViewport().add(ta = new UndoTextArea(text, 7, 60));
		// "NEW LABEL" is 9 characters long, so select(0, 9) covers the whole default text and
		// typing replaces it.
		if(text.equals("NEW LABEL"))
			ta.select(0, 9);
		
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
	
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		btnPanel.add(okButton);
		btnPanel.add(cancelButton);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(editPanel, BorderLayout.CENTER);
		contentPane.add(btnPanel, BorderLayout.SOUTH);
		pack();
	}
	
	public JPanel getOperatorsPanel() {
		JPanel operatorsPanel = new JPanel();
		// A 2-by-8 grid holding 16 buttons fills exactly; the order of the add calls below sets
		// the grid positions, which is why "<>" sits right after "==".
		operatorsPanel.setLayout(new GridLayout(2,8,5,5));
		plusBtn = new JButton("+");
		minusBtn = new JButton("-");
		multiplyBtn = new JButton("*");
		divideBtn = new JButton("/");
		andBtn = new JButton("AND");
		orBtn = new JButton("OR");
		leftPar = new JButton("(");
		rightPar = new JButton(")");
		eqBtn = new JButton("==");
		ltBtn = new JButton("<");
		leBtn = new JButton("<=");
		gtBtn = new JButton(">");
		geBtn = new JButton(">=");
		neBtn = new JButton("<>");
		leftCur = new JButton("{");
	    rightCur = new JButton("}");

	
		
		// Each button's label must match the string that actionPerformed inserts for it, because
		// the user reads the label to predict the insertion.
		plusBtn.addActionListener(this);
		minusBtn.addActionListener(this);
		multiplyBtn.addActionListener(this);
		divideBtn.addActionListener(this);
		andBtn.addActionListener(this);
		orBtn.addActionListener(this);
		leftPar.addActionListener(this);
		rightPar.addActionListener(this);
		eqBtn.addActionListener(this);
		ltBtn.addActionListener(this);
		leBtn.addActionListener(this);
		gtBtn.addActionListener(this);
		geBtn.addActionListener(this);
		neBtn.addActionListener(this);
		leftCur.addActionListener(this);
	    rightCur.addActionListener(this);
		
		operatorsPanel.add(plusBtn);
		operatorsPanel.add(minusBtn);
		operatorsPanel.add(multiplyBtn);
		operatorsPanel.add(divideBtn);
		operatorsPanel.add(andBtn);
		operatorsPanel.add(orBtn);
		operatorsPanel.add(leftPar);
		operatorsPanel.add(rightPar);
		operatorsPanel.add(eqBtn);
		operatorsPanel.add(neBtn);
		operatorsPanel.add(ltBtn);
		operatorsPanel.add(leBtn);
		operatorsPanel.add(gtBtn);
		operatorsPanel.add(geBtn);
		operatorsPanel.add(leftCur);
		operatorsPanel.add(rightCur);

		 
	
		return operatorsPanel;
	}
	
	public JScrollPane getHelperPanel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
		root.add(getFieldNameList());
		root.add(getFormulaNameList());
		// Only scripts get an attribute group, and the selected object's type picks it: a table, a
		// section, or otherwise a cell.
		if(script!=null)
		{
		    if(reportMain.selectedObject instanceof ReportTable)
		    {
		    root.add(getTableAttributes());
		    }else if(reportMain.selectedObject instanceof ReportSection )
		    {
		    	root.add(getSectionAttributes());
		    }else 
		    {
		    	root.add(getCellAttributes());
		    }
		}
		root.add(getParameterList());
		// The database field group appears only when the report has connection info; a failed
		// connection still adds the folder, possibly empty.
		if(dbInfo!=null)
			root.add(getDBFieldNameList());
		root.add(getNumericFunctions());
		root.add(getStringFunctions());
		root.add(getDateFunctions());
		root.add(getTableDataFunctions());
		root.add(getOtherFunctions());
		
		// A null node means no custom functions are available, so the group is left out.
		DefaultMutableTreeNode cFuncNode = getCustomDefinedFunctions();
		if (cFuncNode != null) {
			root.add(cFuncNode);
		}
		
		tree = new JTree(root);
		// A single press only selects a row; a double press on a real row inserts that row's text,
		// and getRowForLocation returns -1 for presses outside the rows.
		tree.addMouseListener(new MouseAdapter() { 
			@Override
			public void mousePressed(MouseEvent e) { 
			    int selRow = tree.getRowForLocation(e.getX(), e.getY());
			    if (selRow != -1) {
					if(e.getClickCount()>=2)
						insertText(getSelectedText());
			    }
			}
		});
		// Hiding the root makes each category appear as a top-level folder.
		tree.setRootVisible(false);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(tree);
		
		// Only the width is forced, to 200 pixels; the height stays at the computed preferred
		// value.
		Dimension size = scrollPane.getPreferredSize();
		size.width = 200;
		scrollPane.setPreferredSize(size);
		
		return scrollPane;
	}
	
	public JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new GridLayout(2,4,5,5));
		insertFontButton = new JButton(LanguageEncoder.getText("Insert Font"));
		insertFontButton.addActionListener(this);
		insertColorButton = new JButton(LanguageEncoder.getText("Insert Color"));
		insertColorButton.addActionListener(this);
		// Font and color literals apply only to scripts, so these buttons are disabled when a
		// formula is edited.
		if(script == null)
		{
			insertFontButton.setEnabled(false);
			insertColorButton.setEnabled(false);
		}
		browseButton = new JButton(LanguageEncoder.getText("Browse Data Field"));
		browseButton.addActionListener(this);
		initParamButton = new JButton(LanguageEncoder.getText("Initialize Parameter"));
		initParamButton.addActionListener(this);
		testButton = new JButton(LanguageEncoder.getText("Test"));
		testButton.addActionListener(this);
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		saveAsButton = new JButton(LanguageEncoder.getText("Save As"));
		saveAsButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		
		buttonPanel.add(insertFontButton);
		buttonPanel.add(insertColorButton);
		buttonPanel.add(browseButton);
		buttonPanel.add(initParamButton);
		buttonPanel.add(testButton);
		buttonPanel.add(okButton);
		buttonPanel.add(saveAsButton);
		buttonPanel.add(cancelButton);
	
		return buttonPanel;
	}
	
	private void insertText(String newStr) {
		// getSelectedText returns null for no selection or a folder, and that case inserts
		// nothing. replaceSelection swaps out any selected text, or inserts at the caret when
		// nothing is selected.
		if (newStr == null) return;
		ta.replaceSelection(newStr);
	}
	
	private DefaultMutableTreeNode getFieldNameList() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Columns");
		// Only the first table of the main report supplies columns, each labeled "name (type
		// name)"; getSelectedText later removes the part from the last "(".
		ReportTable table = reportMain.report.getReportTables().elementAt(0);
		int ct = table.getColumnCount();
		for(int i = 0; i < ct; i++){
			ReportColumn col = table.getColumn(i);
			String name;
			int colInfoIndex = reportMain.report.getColInfoIndex(col);
			// Outside data-view sources, a column with a non-empty database table name gets a
			// table prefix; for example, table ORDERS and column QTY give "ORDERS.QTY (type
			// name)".
			if(reportMain.report.getDBSourceType() != Manager.DATAVIEW && col.getDBTableName() != null && !col.getDBTableName().equals(""))
				name = col.getDBTableName() + "." + col.getText();
			else
				name = col.getText();
			tableNode.add(new DefaultMutableTreeNode(name + " (" + DataType.getTypeName(reportMain.report.getSQLType(colInfoIndex)) + ")"));
		}
		// Subreports are labeled by their position, i+1, and a null slot is skipped without
		// renumbering, so a subreport in the second slot is always "SUB2".
		for(int i=0;(reportMain.report.subReports != null) && (i<reportMain.report.subReports.size());i++)
		{
			Report rpt = reportMain.report.getSubReportArray()[i];
			if(rpt == null)
				continue;
			DefaultMutableTreeNode subTableNode = new DefaultMutableTreeNode("SUB"+(i+1));
			 table = rpt.getReportTables().elementAt(0);
			 ct = table.getColumnCount();
			for(int j = 0; j < ct; j++){
				ReportColumn col = table.getColumn(j);
				String name;
				int colInfoIndex = rpt.getColInfoIndex(col);
				if((rpt.getDBSourceType() != Manager.DATAVIEW) && (col.getDBTableName() != null) && !col.getDBTableName().equals(""))
					name = col.getDBTableName() + "." + col.getText();
				else
					name = col.getText();
				subTableNode.add(new DefaultMutableTreeNode(name + " (" + DataType.getTypeName(rpt.getSQLType(colInfoIndex)) + ")"));
			}
			tableNode.add(subTableNode);
		}
		
		return tableNode;
	}
	
	private DefaultMutableTreeNode getFormulaNameList() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Formulas");
		
		Vector<Formula> formulas = reportMain.report.formulas;
		for (int i = 0; i < formulas.size(); i++) {
			Formula formula = formulas.elementAt(i);
			// The "@" prefix marks formula names, and getSelectedText depends on it to tell
			// formulas from columns inside SUB folders.
			tableNode.add(new DefaultMutableTreeNode("@" + formula.getName()));
		}
		for(int i=0;(reportMain.report.subReports != null) && (i<reportMain.report.subReports.size());i++)
		{
			Report rpt = reportMain.report.getSubReportArray()[i];
			if(rpt == null)
				continue;
			DefaultMutableTreeNode subTableNode = new DefaultMutableTreeNode("SUB"+(i+1));
			formulas = rpt.formulas;
			for(int j=0;j<formulas.size();j++)
			{
				Formula formula = formulas.elementAt(j);
				subTableNode.add(new DefaultMutableTreeNode("@" + formula.getName()));
			}
			tableNode.add(subTableNode);
		}
		return tableNode;
	}
	
	private DefaultMutableTreeNode getParameterList() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Parameters");
		Vector<Parameter> queryParameters = reportMain.report.getQueryParameters();
		// Query parameters are listed with a ":" prefix and formula parameters with "?"; a null
		// vector contributes no entries.
		for (int i = 0; (queryParameters != null) && (i < queryParameters.size()); i++) {
			Parameter param = queryParameters.elementAt(i);
			tableNode.add(new DefaultMutableTreeNode(":" + param.getName()));
		}
		
		Vector<Parameter> formulaParameters = reportMain.report.getFormulaParameters();
		for (int i = 0; (formulaParameters != null) && (i < formulaParameters.size()); i++) {
			Parameter param = formulaParameters.elementAt(i);
			tableNode.add(new DefaultMutableTreeNode("?" + param.getName()));
		}		
		return tableNode;
	}
	
	private DefaultMutableTreeNode getDBFieldNameList() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Database Fields");
		// Connects through JNDI when configured, and otherwise with a URL, driver and credentials.
		try {
			if (dbInfo.isUseJNDIDataSource()) {
				readDB = new ReadDatabase(dbInfo.getJNDIName(),dbInfo.getEnvProperties());
			} else {
				readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword());
			}
		    // Table names come from parsing the report's query text, and for each column row of
		    // getTableInfo, element 0 gives the shown name and element 2 the shown type.
		    tableName = QueryParser.getAllTableNames(dbInfo.getQuery());
			displayName = new Vector[tableName.length];
			for(int i=0; i<displayName.length; i++){
				Object[][] colInfo = readDB.getTableInfo(tableName[i], false);
				displayName[i] = new Vector();
				for (Object[] element : colInfo) {
					displayName[i].add(element[0].toString() + " (" + element[2].toString() + ")");
				}
			}
			for(int i = 0; i < tableName.length; i++) {
				DefaultMutableTreeNode tableNameNode = new DefaultMutableTreeNode(tableName[i]);
				for (int j = 0; j < displayName[i].size(); j++) {
					DefaultMutableTreeNode columnNameNode = new DefaultMutableTreeNode(displayName[i].elementAt(j).toString());
					tableNameNode.add(columnNameNode);
				}
				tableNode.add(tableNameNode);
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINER, "Failed to get database field name list", e);
		}
		
		return tableNode;
	}

	private DefaultMutableTreeNode getCellAttributes() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Cell Attributes");
		for (String element : Script.CELLATTR) {
			tableNode.add(new DefaultMutableTreeNode(element));
		}
		return tableNode;
	}
	private DefaultMutableTreeNode getSectionAttributes() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Section Attributes");
		for (String element : Script.SECTIONATTR) {
			tableNode.add(new DefaultMutableTreeNode(element));
		}
		return tableNode;
	}
	private DefaultMutableTreeNode getTableAttributes() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Section Attributes");
		for (String element : Script.TABLEATTR) {
			tableNode.add(new DefaultMutableTreeNode(element));
		}
		return tableNode;
	}
	
	private DefaultMutableTreeNode getNumericFunctions() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Numeric Functions");
		for (String element : IFunctionConstants.NEW_NUM_NAME) {
			tableNode.add(new DefaultMutableTreeNode(element));
		}
		return tableNode;
	}
	
	private DefaultMutableTreeNode getStringFunctions() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("String Functions");
		for (String element : IFunctionConstants.NEW_STR_NAME) {
			tableNode.add(new DefaultMutableTreeNode(element));
		}
		return tableNode;
	}
	
	 private DefaultMutableTreeNode getDateFunctions() {
	        DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Date Functions");
	        for (String element : IFunctionConstants.NEW_DATE_NAME) {
	            tableNode.add(new DefaultMutableTreeNode(element));
	        }
	        return tableNode;
	    }
	
	private DefaultMutableTreeNode getTableDataFunctions() {
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Table Data Functions");
		for (String element : IFunctionConstants.TD_FUNC_NAME) {
			tableNode.add(new DefaultMutableTreeNode(element));
		}
		return tableNode;
	}	
	
    private DefaultMutableTreeNode getOtherFunctions(){            
        DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Other Functions");
        
        for (String element : IFunctionConstants.OTHER_FUNC_NAME) {
        		tableNode.add(new DefaultMutableTreeNode(element));
        }                       
        return tableNode;
    }
    /**
     * Returns null when there is no custom function provider or it returns no name array;
     * otherwise each name gets "( )" appended, so double-clicking it inserts the call parentheses.
     */
    private DefaultMutableTreeNode getCustomDefinedFunctions()
	{
	   	 ICustomDefinedFunctions funcList = Report.getCustomDefinedFunctions();
	   	 if (funcList == null) {
				return null;
		 }
	   	 String[]funcNames = funcList.getAllFunctionNames();
	   	 
	   	 if(funcNames==null)
	   	 {
	   		 return null;
	   	 }
	   	 DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Custom Defined Functions");
	   		for (String funcName : funcNames) {
	   			tableNode.add(new DefaultMutableTreeNode(funcName+"( )"));
	   		}
	   		return tableNode;  
	}
	
	public void actionPerformed(ActionEvent e) {
		Object btn = e.getSource();
		// Each operator button inserts exactly its own label at the caret.
		if(btn == plusBtn)
			   insertText("+");
		  else if(btn == minusBtn)
			   insertText("-");
		  else if(btn == multiplyBtn)
			   insertText("*");
		  else if(btn == divideBtn)
			   insertText("/");
		  else if(btn == eqBtn)
			   insertText("==");
		  else if(btn == neBtn)
			   insertText("<>");

		  else if(btn == ltBtn)
			   insertText("<");
		  else if(btn == leBtn)
			   insertText("<=");
		  else if(btn == gtBtn)
			   insertText(">");
		  else if(btn == geBtn)
			   insertText(">=");
		  else if(btn == andBtn)
			   insertText("AND");
		  else if(btn == orBtn)
			   insertText("OR");
		  else if(btn == leftPar)
			   insertText("(");
		  else if(btn == rightPar)
			   insertText(")");
		  else if(btn == leftCur)
			   insertText("{");
		  else if(btn == rightCur)
			   insertText("}");
		else if(btn== insertFontButton)
		{
			// The inserted font literal needs both a changed dialog and a non-null font; for
			// example, bold 12-point Serif without underline gives ["Serif",BOLD,12,false].
			SetFontDialog setFontDialog=new SetFontDialog(reportMain,null,false, Color.BLACK, 5);
			setFontDialog.setVisible(true);
			Font font=setFontDialog.getFont();
			if ( setFontDialog.isModified() && (font!=null) ){
				insertText("[\""+font.getName()+"\","+getStyle(font.getStyle())+","+font.getSize()+","+setFontDialog.isUnderline()+ "]");				
			}
		}
		else if(btn == insertColorButton)
		{
			Color color=ColorDialog.showDialog(reportMain,"Color Chooser",null);
			// Only a chosen color goes into the recent list; a cancelled chooser gives null.
			if(color!=null) {
				reportMain.addRecentColor(color);
				// For example, pure red is inserted as [255,0,0].
				insertText("["+color.getRed()+","+color.getGreen()+","+color.getBlue()+"]");
			}
		}
		else if (btn == testButton) {
			String s = ta.getText();
			// Blank or whitespace-only text is rejected before any parsing.
			if (s.trim().equals("")) {
				JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please enter formula/script!"));
				return;
			}
			
			// These hold the current parsed state so that it can be put back after the test.
			String oldText = null;
			Operand oldFormula = null;
			Vector oldVar = null;
			Vector oldArray = null;
			Vector oldStmt = null;
			
			try {
				// The parser resolves formula references from this list: the main report's
				// formulas first, then those of each non-null subreport in order.
				Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
				formulaVec.add(reportMain.report.formulas);
				for(int i=0;(reportMain.report.subReports != null) && (i<reportMain.report.subReports.size());i++){
					Report rpt = reportMain.report.getSubReportArray()[i];
					if(rpt == null)
						continue;
					formulaVec.add(rpt.formulas);
				}
				// The text is encoded to UTF-8 bytes and read back with a UTF-8 reader, so the
				// parser gets exactly the characters typed.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes("UTF-8"));
				if (formula != null) {
					oldFormula = formula.getFormula();
					oldText = formula.getText();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					// The new text is set before evaluation so the trial run sees it; it is reset
					// to oldText after the try block.
					formula.setText(s);
					formula.setFormula(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), formula.getName()));
					// A trial evaluation on row 0 of the first table with a placeholder cell
					// brings out type errors that parsing alone does not.
					formula.getValue(reportMain.report.getReportTables().elementAt(0), 0, 1, 1,1,1,reportMain.report,new ReportCell(),new Object(),false, null, null, null, true);
				} else {
					oldVar = script.getVariables();
					oldArray = script.getArrays();
					oldStmt = script.getStatements();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewScriptParser parser = new NewScriptParser(inputStreamReader);
					script.setScript(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), script.getName(),reportMain.report));
					try{
						// The script is applied twice on trial, once in cell form and once in
						// section form.
						script.testApplyScript(reportMain.report.getReportTables().elementAt(0),0,1,1,1,1,reportMain.report, new ReportCell(), null, null);
						script.testApplyScript(reportMain.report.getReportTables().elementAt(0),1,1,1,1,reportMain.report,new ReportSection());

					}catch(NullPointerException ex)
					{
						LOGGER.log(Level.FINEST, "Failed to test apply script", ex);
					}
					catch(ArrayIndexOutOfBoundsException ex)
					{
						LOGGER.log(Level.FINEST, "Failed to test apply script", ex);
					}
				}
				JMessageDialog dlg = new JMessageDialog(this, "Parsing result", LanguageEncoder.getText("The formula/Script is syntactically correct!"));
			} catch(ParseException ex) {
				// Messages ending in "does not exist!" are shown as they are, while other parse
				// errors go through formatErrorMessage to point a caret at the position.
				if (ex.getMessage().endsWith("does not exist!")) {
					JMessageDialog dlg = new JMessageDialog(this, "error", ex.getMessage());
					LOGGER.log(Level.FINEST, "Element doesn't exist ", ex);
				} else {
					LOGGER.log(Level.FINEST, "Syntax error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax error", formatErrorMessage(s, ex.toString()));
				}
			} catch (Throwable t) {
				// A ClassCastException is recognised by its toString prefix and reported as an
				// argument of the wrong data type.
				if (t.toString().startsWith("java.lang.ClassCastException")) {
					LOGGER.log(Level.FINEST, "Illegal Argument: argument and its required data type doesn't match", t);
					JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Illegal Argument: argument and its required data type doesn't match!"));
				} else {
					LOGGER.log(Level.FINEST, "Syntax Error", t);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax Error", formatErrorMessage(s, t.toString()));
				}
			}
			// This restore runs after every outcome, success included, so Test never leaves the
			// new text or parse result on the formula or script.
			if (formula != null) {
				formula.setText(oldText);
				formula.setFormula(oldFormula);
			} else {
				script.setVariables(oldVar);
				script.setArrays(oldArray);
				script.setStatements(oldStmt);
			}
		} else if (btn == browseButton) {
			// Browsing needs a selected leaf whose grandparent is the "Database Fields" folder,
			// that is, a column under a table node.
			if (tree.isSelectionEmpty()) {
				JMessageDialog dlg = new JMessageDialog(this, "Information", LanguageEncoder.getText("Select a leaf node from the Database Fields folder in the upper right panel"));
				return;		
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();		
			if(!node.isLeaf()) {
				JMessageDialog dlg = new JMessageDialog(this, "Information", LanguageEncoder.getText("Select a leaf node from the Database Fields folder in the upper right panel"));
				return;
			}
			DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode)node.getParent();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tableNode.getParent();
			// A leaf directly under a top-level folder, such as an empty "Parameters" folder, has
			// the hidden root or nothing as grandparent and gets the warning.
			if ( (parent != null) && parent.getUserObject().toString().equals("Database Fields")) {
				String tableName = tableNode.getUserObject().toString();
				String columnName =  node.getUserObject().toString();
				// Removes the " (type)" suffix that getDBFieldNameList appended, keeping the bare
				// column name.
				int index = columnName.lastIndexOf('(');		
					columnName= columnName.substring(0,index).trim();
				try {									
					if (dbInfo.isUseJNDIDataSource()) {
						readDB = new ReadDatabase(dbInfo.getJNDIName(),dbInfo.getEnvProperties());
					} else {
						readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword());
					}
					// The query comes from QbUtil and is run with excuteQuery(query, 0, 20); the
					// first value of each returned row is listed, and null values leave null
					// entries.
					String query = QbUtil.buildSelectQuery(readDB,columnName, tableName);
					Vector vec = readDB.excuteQuery(query, 0, 20);
					String listData[] = new String[vec.size()];
					for(int i = 0; i < vec.size(); i++)
					{
						if(((Vector)vec.elementAt(i)).elementAt(0) != null)
							listData[i] = ((Vector)vec.elementAt(i)).elementAt(0).toString();
					}
					JList list = new JList(listData);			
					JMessageDialog dlg = new JMessageDialog(this, tableName + "." + columnName, list);	
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, "Action failed", ex);
					JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
				}
			} else {
				JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Warning"), "Highlighted item is not a database field, please select a database field");		
			}
		} else if (btn == initParamButton) {
			String s = ta.getText();
			if ((s == null) || s.trim().equals("")) {
				JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("No parameter(s) found"));				
				return;
			}
			try{
				Vector formulaVec = new Vector();
				formulaVec.add(reportMain.report.formulas);
				for(int i=0;(reportMain.report.subReports != null) && (i<reportMain.report.subReports.size());i++){
					Report rpt = reportMain.report.getSubReportArray()[i];
					if(rpt == null)
						continue;
					formulaVec.add(rpt.formulas);
				}
				Vector params = null;
				ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes("UTF-8"));
				
				if(formula != null){
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
				// The parse result is discarded; the formula's parameters are then read from the
				// report under the formula's name.
				parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), formula.getName());
				params = reportMain.report.getFormulaParameters(formula.getName());
				}
				else{ 
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				    NewScriptParser parser = new NewScriptParser(inputStreamReader);
				    parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), script.getName(),reportMain.report);
				    params = reportMain.report.getFormulaParameters(script.getName());	
				}
				// The initialization dialog opens only when at least one parameter belongs to this
				// formula or script.
				if (params.size() > 0) {
					new InitParamDialog(this.reportMain, this, params).setVisible(true);
				} else {
				    JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("No parameter(s) found"));	
				}
			} catch(ParseException ex){
				if(ex.getMessage().endsWith("does not exist!")){
					LOGGER.log(Level.FINEST, "Parse error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "error", ex.getMessage());
				}
				else{
					LOGGER.log(Level.FINEST, "Syntax error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax error", formatErrorMessage(s, ex.toString()));
				}
			}catch(Throwable t){
				LOGGER.log(Level.FINEST, "Syntax error", t);
				JMessageDialog dlg = new JMessageDialog(this, "Syntax Error", formatErrorMessage(s, t.toString()));
			}
			
		} else if (btn == okButton) {
			String s = ta.getText();
			if (s.trim().equals("")) {
				JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please enter formula/script!"));
				return;
			}	
			Operand oldFormula = null;
			Vector oldVar = null;
			Vector oldArray = null;
			Vector oldStmt = null;
			
			try {
				Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
				formulaVec.add(reportMain.report.formulas);
				for(int i=0;(reportMain.report.subReports != null) && (i<reportMain.report.subReports.size());i++){
					Report rpt = reportMain.report.getSubReportArray()[i];
					if(rpt == null)
						continue;
					formulaVec.add(rpt.formulas);
				}
				// Uninitialized parameters are removed before parsing, so the paramsInitialized
				// check below reflects only what this text uses.
				reportMain.report.deleteUnInitializedParam();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes("UTF-8"));
				if (formula != null) {
					oldFormula = formula.getFormula();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					formula.setFormula(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), formula.getName()));
					formula.getValue(reportMain.report.getReportTables().elementAt(0), 0, 1, 1,1,1,reportMain.report,new ReportCell(),new Object(),false, null, null, null, true);

				    // This throws a plain Exception that reaches the Throwable handler;
				    // formatErrorMessage finds no line or column in "java.lang.Exception:
				    // parameter(s) not initialized" and returns it as is.
				    if(!reportMain.report.paramsInitialized())
				    {
				    	throw new Exception("parameter(s) not initialized");
				    }
					// The text is stored only after the parse, the evaluation and the parameter
					// check succeed, so a failed OK leaves the old text in place.
					formula.setText(s);
					formula.getDatatype(reportMain.report);
					boolean exist=false;
					// The search compares object identity, so a formula passed to the second
					// constructor is appended once and an edited existing one is not duplicated.
					for(int i = 0;i < reportMain.report.formulas.size(); i++) {
						if(formula == (Formula)reportMain.report.formulas.elementAt(i)) {
							exist = true;
							break;
						}
					}
					if (!exist)
						reportMain.report.formulas.addElement(formula);
				} else if(script !=null){	
					// In a crosstab, a script on a column break column may not assign its value;
					// for example, "Value = 1" lower-cases to a match on "value =", while "value
					// =" with two spaces is not caught.
					if (reportMain.report.isCrossTab()&&reportMain.selectedObject instanceof ColumnBreakColumn&&(s.toLowerCase().contains("value=")||(s.toLowerCase().contains("value ="))))
					{
						 JMessageDialog dlg = new JMessageDialog(this,LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please do NOT change Column Break Value's value!"));
						 return;
					}
					oldVar = script.getVariables();
					oldArray = script.getArrays();
					oldStmt = script.getStatements();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewScriptParser parser = new NewScriptParser(inputStreamReader);
					script.setScript(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(),script.getName(), reportMain.report));
					try{
						// Table elements are tested in section form and everything else in cell
						// form.
						if(reportMain.selectedObject instanceof ReportTableElement)
						{
							script.testApplyScript(reportMain.report.getReportTables().elementAt(0),1,1,1,1,reportMain.report,new ReportSection());
						}
						else{
							script.testApplyScript(reportMain.report.getReportTables().elementAt(0),0,1,1,1,1,reportMain.report, new ReportCell(), null, null);
						}
					}catch(NullPointerException ex)
					{
						LOGGER.log(Level.FINEST, "Failed to test apply script", ex);
					}
					catch(ArrayIndexOutOfBoundsException ex)
					{
						LOGGER.log(Level.FINEST, "Failed to test apply script", ex);
					}
					if(!reportMain.report.paramsInitialized())
					{
						throw new Exception("parameter(s) not initialized");
					}
					script.setText(s);
	
					boolean exist = false;
					for(int i = 0; i < reportMain.report.scripts.size(); i++) {
						if(script == (Script)reportMain.report.scripts.elementAt(i)) {
							exist = true;
							break;
						}
					}
					if(!exist)
						reportMain.report.scripts.addElement(script);
				}
				else
				{
					 // In text mode the edit is written directly to the selected report object
					 // after QbUtil.replaceUnicode.
					 text=QbUtil.replaceUnicode(s);
                     reportMain.selectedObject.setText(text);
				}
				// Runs after the new definition is stored, so parameters the new text still uses
				// are kept.
				reportMain.report.deleteUnUsedParam();
				isModified = true;
				setVisible(false);
				dispose();
			} catch(ParseException ex) {
				if(ex.getMessage().endsWith("does not exist!")){
					LOGGER.log(Level.FINEST, "Parse error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "error", ex.getMessage());
				}
				else{
					LOGGER.log(Level.FINEST, "Syntax error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax error", formatErrorMessage(s, ex.toString()));
				}
				// On failure the previous parsed form is put back and the dialog stays open for
				// correction.
				if (formula != null) {
					formula.setFormula(oldFormula);
				}
				else
				{
					script.setVariables(oldVar);
					script.setArrays(oldArray);
					script.setStatements(oldStmt);
				}
				return;
			} catch (Throwable t) {
				if (t.toString().startsWith("java.lang.ClassCastException")) {
					LOGGER.log(Level.FINEST, "Illegal Argument: argument and its required data type doesn't match", t);
					JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Illegal Argument: argument and its required data type doesn't match!"));
				} else {
					LOGGER.log(Level.FINEST, "Syntax error", t);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax Error", formatErrorMessage(s, t.toString()));
				}
				if (formula != null) {
					formula.setFormula(oldFormula);
				}
				else
				{
					script.setVariables(oldVar);
					script.setArrays(oldArray);
					script.setStatements(oldStmt);				    
				}
				return;
			}
		}else if (btn == saveAsButton) {
			String s = ta.getText();
			if (s.trim().equals("")) {
				JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please enter formula/script!"));
				return;
			}
			String inputValue;
			try {
				Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
				formulaVec.add(reportMain.report.formulas);
				for(int i=0;(reportMain.report.subReports != null) && (i<reportMain.report.subReports.size());i++){
					Report rpt = reportMain.report.getSubReportArray()[i];
					if(rpt == null)
						continue;
					formulaVec.add(rpt.formulas);
				}
				reportMain.report.deleteUnInitializedParam();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes("UTF-8"));
				if (formula != null) {
					// The copy starts with the next free default name, and the parse is given that
					// same name.
					formula2 = new Formula(getDefaultFormulaName());
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					formula2.setFormula(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), getDefaultFormulaName()));
					// The trial evaluation uses the shorter getValue overload, with row 0 and a
					// placeholder cell.
					formula2.getValue(reportMain.report.getReportTables().elementAt(0), 0, 1, 1,1,1,reportMain.report,new ReportCell(), new Object());			
					
					if (!reportMain.report.paramsInitialized()) {
						throw new Exception("parameter(s) not initialized");
					}
					
					formula2.setText(s);
					formula2.getDatatype(reportMain.report);
					// The prompt is prefilled with the default name; cancelling it returns with
					// the dialog open, and formula2 is not added.
					inputValue = (String)JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter formula name"), LanguageEncoder.getText("Formula Name"), JOptionPane.PLAIN_MESSAGE, null, null, getDefaultFormulaName());
					if(inputValue == null)
						return;
					// The prompt repeats until the name is both unused and valid by
					// QbUtil.isValidName; a cancel at any round ends Save As.
					while(reportMain.report.formulaExists(inputValue) || !QbUtil.isValidName(inputValue)) {
						if (reportMain.report.formulaExists(inputValue)) {
							JMessageDialog m1 = new JMessageDialog(this, LanguageEncoder.getText("Warning"), inputValue + " " + LanguageEncoder.getText("already exists!"));
						} else {
							JMessageDialog m2 = new JMessageDialog(this, LanguageEncoder.getText("Warning"), inputValue + " " + LanguageEncoder.getText("is an invalid formula name!"));
						}
						inputValue = (String)JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter formula name"), LanguageEncoder.getText("Formula Name"), JOptionPane.PLAIN_MESSAGE, null, null, getDefaultFormulaName());
						if(inputValue == null)
							return;
					}
					formula2.setName(inputValue);
					reportMain.report.formulas.addElement(formula2);
				}else{
					script2 = new Script(getDefaultScriptName());
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewScriptParser parser = new NewScriptParser(inputStreamReader);
					script2.setScript(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), getDefaultScriptName(), reportMain.report));
					try{
						script2.testApplyScript(reportMain.report.getReportTables().elementAt(0),0,1,1,1,1,reportMain.report, new ReportCell(), null, null);
						
					}catch(NullPointerException ex)
					{
						LOGGER.log(Level.FINEST, "Failed to test apply script", ex);
					}
					catch(ArrayIndexOutOfBoundsException ex)
					{
						LOGGER.log(Level.FINEST, "Failed to test apply script", ex);
					}
					if(!reportMain.report.paramsInitialized())
					{
						throw new Exception("parameter(s) not initialized");
					}
					script2.setText(s);
					inputValue = (String)JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter script name"), LanguageEncoder.getText("Script Name"), JOptionPane.PLAIN_MESSAGE, null, null, getDefaultScriptName());
					// The prompt repeats while the name exists or is empty; a cancel gives null,
					// which ends the loop and is caught just below.
					while(reportMain.report.scriptExists(inputValue)||"".equals(inputValue))
					{
						if (reportMain.report.scriptExists(inputValue)) {
							JMessageDialog m1 = new JMessageDialog(this, LanguageEncoder.getText("Warning"), inputValue + " " + LanguageEncoder.getText("already exists!"));
						} else {
							JMessageDialog m1 = new JMessageDialog(this, LanguageEncoder.getText("Warning"), inputValue + LanguageEncoder.getText("Script name can not be empty!"));
						}	
						inputValue = (String)JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter script name"), LanguageEncoder.getText("Script Name"), JOptionPane.PLAIN_MESSAGE, null, null, getDefaultScriptName());
					}
					if(inputValue == null)
						return;
					script2.setName(inputValue);
					reportMain.report.scripts.addElement(script2);
				}
				// Repaints the selected panel so the report view reflects the added formula or
				// script.
				if(reportMain.selectedPanel != null)
					reportMain.repaintPanel(reportMain.selectedPanel);
				setVisible(false);
				dispose();
			} catch(ParseException ex) {
				if(ex.getMessage().endsWith("does not exist!")){
					LOGGER.log(Level.FINEST, "Parse error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "error", ex.getMessage());
				}
				else{
					LOGGER.log(Level.FINEST, "Syntax error", ex);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax error", formatErrorMessage(s, ex.toString()));
				}
				return;
			} catch (Throwable t) {
				if (t.toString().startsWith("java.lang.ClassCastException")) {
					LOGGER.log(Level.FINEST, "Illegal Argument: argument and its required data type doesn't match", t);
					JMessageDialog dlg = new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Illegal Argument: argument and its required data type doesn't match!"));
				} else {
					LOGGER.log(Level.FINEST, "Syntax error", t);
					JMessageDialog dlg = new JMessageDialog(this, "Syntax Error", formatErrorMessage(s, t.toString()));
				}
				return;
			}
		} else if (btn == cancelButton) {
			// Discards any parameter changes made by parses in this dialog by putting back the
			// vector captured at construction.
			reportMain.report.formulaParameters = formulaParams;
			setVisible(false);
			dispose();
		}
	}
	
	/**
	 * Builds a name from formulaName with its trailing digits removed, plus one more than the
	 * highest numeric suffix among formulas sharing that base, and never less than 2. For example,
	 * "Total3" with existing "Total", "Total2" and "Total5" gives base "Total"; "Total" has an
	 * empty suffix and is skipped, and the result is "Total6".
	 */
	public static String getNextFormulaName(Vector<Formula> formulas, String formulaName) {
		int ending = 2;
		char[] chars = formulaName.toCharArray();
		int i;
		// Walks back over trailing digits; after i++, i is the index of the first such digit, or
		// the full length when there are none.
		for (i = chars.length - 1; (i >= 0) && Character.isDigit(chars[i]); i--);
		i++;
		String base = formulaName.substring(0, i);
		for (int j = 0; j < formulas.size(); j++) {
			String name = formulas.elementAt(j).getName();
			if (name.startsWith(base)) {
				try {
					// startsWith guarantees the name is at least i characters long; a suffix that
					// is not numeric, including an empty one, throws and is only logged.
					int k = Integer.parseInt(name.substring(i));
					if (k >= ending)
						ending = k + 1;
				} catch (NumberFormatException e) {
					LOGGER.log(Level.FINEST, "Invalid number", e);
				}
			}
		}
		return base + ending;
	}
	
	private String getDefaultFormulaName() {
		return getNextFormulaName(reportMain.report.formulas, formula.getName());
	}
	/**
	 * Works like getNextFormulaName but over the report's scripts, using the edited script's name;
	 * for example, "Script" with an existing "Script4" gives "Script5".
	 */
	private String getDefaultScriptName() {
        		      int ending = 2;
        		      char[] chars = script.getName().toCharArray();
        		      int i;
        		      for (i = chars.length - 1; (i >= 0) && Character.isDigit(chars[i]); i--);
        		      i++;
        		      String base = script.getName().substring(0, i);
        		      for (int j = 0; j < reportMain.report.scripts.size(); j++) {
        		          String name = reportMain.report.scripts.elementAt(j).getName();
        		          if (name.startsWith(base)) {
        		           try {
        		            int k = Integer.parseInt(name.substring(i));
        		            if (k >= ending) ending = k + 1;
        		           } catch (NumberFormatException e) {
        		            LOGGER.log(Level.FINEST, "Invalid number", e);
        		           }
        		          }
        		         }
        		      return base + ending;
		 }
    /**
     * Turns the selected tree leaf into insertable text, and returns null for no selection or a
     * folder.
     */
    private String getSelectedText() {
		if(tree.isSelectionEmpty()) return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
		if(!node.isLeaf()) return null;
		DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode)node.getParent();
		// A main-report column label such as "ORDERS.QTY (type)" becomes "{ORDERS.QTY}"; a name
		// starting with "@" is returned without braces.
		if(tableNode.getUserObject().toString().equals("Columns")) {
			String columnName = node.getUserObject().toString();
			 int idx = columnName.lastIndexOf('(');
             columnName = columnName.substring(0, idx).trim();
    		if(columnName.startsWith("@")) return columnName;
    		return "{" + columnName + "}"; 
		}
		else if(tableNode.getUserObject().toString().startsWith("SUB")) {
			String columnName = node.getUserObject().toString();
			if(columnName.startsWith("@"))
				return tableNode.getUserObject().toString()+"."+columnName;
			else{
				int idx = columnName.lastIndexOf('(');
	            columnName = columnName.substring(0, idx).trim();
	    		return tableNode.getUserObject().toString()+".{" + columnName + "}";
			}				
		}
		else if(tableNode.getUserObject().toString().equals("Cell Attributes")) {
            return node.getUserObject().toString();		
		}
		// A database column "QTY (type)" under table ORDERS becomes "{ORDERS.QTY}".
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tableNode.getParent();
		if ( (parent != null) && parent.getUserObject().toString().equals("Database Fields")) {
			String columnName = node.getUserObject().toString();
            int idx = columnName.lastIndexOf('(');
            columnName = columnName.substring(0, idx).trim();
			String tableName = tableNode.getUserObject().toString();
			return "{"+tableName + "." + columnName+"}";
		}
		else {
			// Everything else, such as formula names, parameters, attributes and function labels,
			// is inserted as it is shown.
			return node.getUserObject().toString();
		}
	}
	
	/**
	 * Builds a message showing the failing line of the text with a caret under the reported
	 * column, taking the line and column numbers from the exception text.
	 */
	private String formatErrorMessage(String formulaStr, String exceptionStr) {
		try {
			StringBuffer errMsg = new StringBuffer("Syntax Error:\n");
			int lineIndex = exceptionStr.indexOf("line") + 5;
			int lineIndex2 = exceptionStr.indexOf(",", lineIndex);
			int line = Integer.parseInt(exceptionStr.substring(lineIndex, lineIndex2));
			int columnIndex = exceptionStr.indexOf("column") + 7;
			int columnIndex2 = exceptionStr.indexOf(".", columnIndex);
			int column = Integer.parseInt(exceptionStr.substring(columnIndex, columnIndex2));
			int startIndex = 0, endIndex = -1;
			for (int i = 0; i < line; i++) {
				startIndex = endIndex + 1;
				endIndex = formulaStr.indexOf("\n", startIndex);
			}
			String lineString;
			if (endIndex == -1) {
				lineString = formulaStr.substring(startIndex);
			} else {
				lineString = formulaStr.substring(startIndex, endIndex);
			}
			errMsg.append(lineString).append("\n");
			
			FontMetrics fm = getFontMetrics((new JLabel()).getFont());
			int error;
			// The column is clipped to the last index of the line, so a position past the end puts
			// the caret near the line's end.
			if(lineString.length()-1>=column)
			{
				error = column;
			}else
			{
				error=lineString.length()-1;
			}
		
			// The caret is indented by the pixel width of the prefix divided by the width of a
			// space in the default label font, which only approximates the position in
			// proportional fonts.
			int strlen = fm.stringWidth(lineString.substring(0, error));
			int spacelen = fm.charWidth(' ');
			int numberOfSpaces = strlen / spacelen;
		
			for (int i = 0; i < numberOfSpaces; i++) {
				errMsg.append(' ');
			}
			errMsg.append("^");
			return errMsg.toString();
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to format error message", e);
			return exceptionStr;
		}
	}
	 /**
	  * Maps a Font style to the keyword used in the font literal; Font.BOLD+Font.ITALIC is 3, and
	  * any other unrecognised value falls back to "PLAIN".
	  */
	 private String getStyle(int style)
		 {
		 	if(style==Font.BOLD)
		 		return "BOLD";
		 	else if(style==Font.ITALIC)
		 		return "ITALIC";
		 	else if(style==Font.PLAIN)
		 		return "PLAIN";
		 	else if(style==Font.BOLD+Font.ITALIC)
		 		return "BOLD+ITALIC";
		 	else
		 		return "PLAIN";
		 }
}
