/*
 * Builds a scrollable grid of prompts for a report's ordered parameters or a chart's query
 * in-parameters, with a Reset/OK/Cancel button row below it. Each parameter gets a label and one
 * input: a combo box, a multi-select list, a text field, or a text field with calendar and
 * variable buttons. The component arrays are all indexed by the parameter's position in
 * allPromptParams. Picking a value at one order level writes all earlier inputs into their
 * parameters through makeParam, fetches the next level's choices and enables those inputs. OK
 * validates and then fires an ActionEvent to registered listeners; Cancel restores the values
 * captured at construction before firing.
 */
package sellerio.common.paramquery;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.chart.Chart;
import sellerio.common.client.ServerMessage;
import sellerio.common.formula.DateFormulaParser;
import sellerio.common.formula.Formula;
import sellerio.common.param.FormulaParam;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.param.QueryParam;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

/*
 * Panel to enter parameter values to be put into a query.
 * The upper part holds the prompt components for the parameters,
 * the lower part the Reset / OK / Cancel buttons.
 */

public  class  EnterParamPanel
	extends
	  OurPanel
	implements
	  ActionListener,
	  ItemListener,
	  ListSelectionListener
	{
	/**
	 * Query description the panel was built for; the chart constructor reads mapped-column
	 * distinct values from it.
	 */
	QueryFileInfo fileInfo;		// QueryFileInfo to build panel for

	Vector formulaParams = new Vector();
	/**
	 * Filled only by the chart constructor, one entry per in-parameter; getInParamValue copies it
	 * out.
	 */
	Vector queryParams = new Vector();	 // holds the chart's query in params

	/**
	 * The chart's in-parameters, taken from fileInfo.getInSet(); null when the chart constructor
	 * gets no fileInfo.
	 */
	QueryInParam[] parameter;	 // query in params of the chart
	/**
	 * Report parameters in prompt sequence. Position i here is index i in every component array,
	 * and getOrder(i) gives the order level used for cascading.
	 */
	OrderedParameterSet allPromptParams; // abstracted parameters from design

	/**
	 * Size of every per-parameter array; stays 0 in chart mode when fileInfo is null, so all
	 * arrays are empty.
	 */
	int nParam;		// number of params
	int mParam;
	boolean showOKbutton;
	boolean showCancelButton;

	Report report;	// the current report that with its param is going to be entered
	Report [] subReportArray;

	Chart chart;
	/**
	 * Set to true by makeParam or makeDateParam whenever a parameter receives a value or variable
	 * that differs from the one it held.
	 */
	boolean queryParamHasChanged;
	boolean forReport = true;	// flag for the use of EnterParamPanel
					// for report or chart

	Vector originalValues = new Vector();
	/**
	 * Order level of the parameter most recently handled by valueChanged or textActionPerformed.
	 */
	int order = 0;
	/**
	 * Number of order levels; valueChanged does nothing when it is 0, and text fields only cascade
	 * when it is above 0.
	 */
	int maxOrder = 0;
	/**
	 * When true, prompts are prefilled from default values and formula text is parsed as a
	 * default; otherwise current values are used.
	 */
	boolean useDefaultValue = true;	// flag whether use parameter's default value

	// single multi-cast listener
	private transient ActionListener listener;

	/**
	 * The Reset button is always created; okButton and cancelButton stay null unless their flags
	 * are set, which setEnabled and actionPerformed allow for.
	 */
	OurButton resetButton;
	OurButton okButton;
	OurButton cancelButton;
	/**
	 * Select-all and select-none buttons exist only at indexes of multi-value parameters, where
	 * makeSelectionPanel creates them together; the other entries stay null.
	 */
	JButton[] allButton;
	JButton[] noneButton;

	/**
	 * For each index, the array that matches the parameter's kind holds its input component. Date
	 * text fields are in textArray, multi-value lists in listArray, and single choices in
	 * choiceArray.
	 */
	JComboBox[] choiceArray;
	/**
	 * Created lazily by createComponent. It holds the scroll pane around each list so that
	 * resetPanel can scroll to the first selected item.
	 */
	JScrollPane[] listPane;
	JTextField[] textArray;
	JList[] listArray;
	// prompt Panel
	JPanel paramPanel;

	/**
	 * A non-null entry marks a date or time parameter that has no fixed choices, mapped column or
	 * SQL select. The layout loop tests this entry to choose the text-field-plus-buttons row.
	 */
	JButton[] dateButArray;
	JButton dateVariableButArray[];
	/**
	 * Layout and constraints reused for every row. textActionPerformed reads a combo box's
	 * constraints back from gbl when it replaces the box; the chart constructor uses local
	 * variables of the same names instead.
	 */
	GridBagLayout gbl;
	GridBagConstraints gbc;
	/**
	 * Owner passed to DateVariableDialog; only the report constructor sets it.
	 */
	Dialog parentDlg;

	/**
	 * Maps an SQL select string to a table from each displayed value's string to its stored value.
	 * It is created only when a select returns a second column, and makeParam and resetPanel use
	 * it to translate between shown and stored values.
	 */
	Hashtable distinctTable;
	// tracks which parameters already have a selected value
	private boolean alreadySelected[];

	/**
	 * Report-mode shortcut with no Cancel button and with prefilling from default values.
	 */
	public  EnterParamPanel(Dialog dlg, Report report, QueryFileInfo fileInfo,
		Vector fParams, int order, boolean showOKbutton)
	{
		this( dlg, report, fileInfo, fParams, order, showOKbutton, false, true);
	}

	/**
	 * dlg - the parent dialog
	 * report - the enterparams for which report
	 * fileInfo - the queryfileinfo to build panel upon
	 * order - the order for which top level params should be selected
	 * showOKbutton if this is used in context where ok button should be in it
	 */
	public  EnterParamPanel (
		Dialog dlg,
		Report report,
		QueryFileInfo fileInfo,
		Vector fParams,
		int order,
		boolean showOKbutton,
		boolean showCancelButton,
		boolean useDefaultValue)
	{
		
		//Getting the parent dialog
		this.parentDlg = dlg;

		//Getting the report
		this.report       =   report;
		// Sub-reports are reached through the report; makeParam pushes each value to them with
		// setSubReportParamValues.
		subReportArray    =	  this.report.getSubReportArray();

		this.fileInfo   = fileInfo;
		this.order     = order;
		this.showOKbutton   = showOKbutton;
		this.showCancelButton = showCancelButton;
		forReport       = true;
		this.useDefaultValue = useDefaultValue;

		//Getting the order of params
		allPromptParams  = report.getParametersInSequence(order);
		maxOrder        = allPromptParams.getOrderCount();
		
		// With sub-reports present, every label is prefixed with the parameter's parent, for
		// example "Orders : Region".
		boolean hasSubReport  = report.subReports != null && report.subReports.size() > 0 ? true : false;

		nParam = allPromptParams.size();		// number of params in range

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

		paramPanel  = new JPanel (gbl);
		gbc.anchor = GridBagConstraints.WEST;

		// All arrays are sized to nParam so that any parameter index is valid in each of them,
		// even where the slot stays null.
		choiceArray     = new JComboBox [nParam];
		textArray       = new JTextField[nParam];
		dateButArray    = new JButton [nParam];
		dateVariableButArray = new JButton[nParam];
		listArray       = new JList[nParam];
		allButton       = new JButton[nParam];
		noneButton      = new JButton[nParam];
		alreadySelected = new boolean[nParam];	// initial all false - not yet selected
											
		/** Pre- read the params and make sure that datetype buttons created
		 *
		 */
		for ( int j = 0; j < nParam; j++ )
		{
			// First pass: creates the date buttons before layout, so the second pass can choose
			// the date row by testing dateButArray[j].
			Param currParam =  allPromptParams.get(j);

			if ( currParam.getSelectionChoices() == null &&
			     ! currParam.isMapToColumn() &&
			     ( currParam.getSqlSelect() == null ) )
			{
				// sqlType is mapped through DataType before the date/time test, so DATE, TIME and
				// TIMESTAMP columns all qualify.
				if ( ( DataType.isDateTime( DataType.mapType(currParam.getSqlType()) ) ) )
				{
					dateButArray[j] = new JButton("Calendar");
					dateVariableButArray[j] = new JButton("Variable");
				}
							
			}			
		}
		
		/** Now read the params of each level
		 *
		 */
		int gridy = 0;
		// Each parameter takes one grid row. A multi-value parameter also takes a row above it for
		// its select-all/none buttons, which is why gridy is kept separately from j.
		for (int j = 0; j < nParam; j++)
		{
			Param  currParam =  allPromptParams.get(j);

			// find the order of the parameter within its own report
			OrderedParameterSet ops = currParam.getReport().getParametersInSequence(true);

			// Finds the order level that holds this parameter in its own report by matching names
			// level by level. For example, a parameter first found at level 2 gives reportOrder 2;
			// if no level matches, the result equals the level count.
			int reportOrder = 0;
			boolean found = false;

			// The scan stops at the first level that contains the name, so the level where that
			// name first appears wins.
			while (!found && reportOrder < ops.getOrderCount())
			{
				Parameters ps = ops.getParamsAt(reportOrder);

				for (int i = 0; i < ps.size(); i++)
				{
					// Parameters are matched by name only.
					if (ps.get(i).name().equals(currParam.name()))
						found = true;
				}

				if (!found)
					reportOrder ++;
			}
			
			String prefix = "";
			
			if ( hasSubReport ) 
				prefix = (currParam.parent() + " : ");
			
			Component labelComp  = new JLabel(prefix+currParam.getPromptName());

			/**
			 * Generate component for the parameter
			 * Make sure that dateButArray (also textArray) is initialised as well
			 * The index of dateButArray is the same as component
			 */

			Component comp;

			// Non-formula parameters pick their input in this order of precedence: fixed selection
			// choices, SQL select, mapped column, date row, plain text field.
			if ( ! currParam.isFormulaParam() )
			{
				// Only a QueryParam can resolve its QueryInParam; createComponent uses it for the
				// optional All entry and its label.
				QueryInParam qip = null;
				if (currParam instanceof QueryParam)
					qip = ((QueryParam)currParam).findParam();

				if ( currParam.getSelectionChoices() != null )
				{
					// generate panel - Array to be listArray
					Object[] array = choiceArray;

					// Multi-value parameters use a JList stored in listArray. Their
					// select-all/none panel goes in column 2 on a row of its own above the list.
					if ( currParam.multiValue() )
		            {	// Multivalues, list objects will be used
						array = listArray;

						// Need the label and button
						OurPanel selectionPanel = makeSelectionPanel(j);
						gbc.gridx = 2;
						gbc.gridy = gridy;
						gridy++;

						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.anchor = GridBagConstraints.LINE_END;
						// Only rows after the first get a 12-pixel top gap, which sets each button
						// panel apart from the parameter above it.
						if ( j > 0 )
							gbc.insets = new Insets(12,0,0,0);
						else
							gbc.insets = new Insets(0,0,0,0);

						gbc.weightx = 0.5;
						gbc.weighty = 0.0;
						gbc.gridwidth = 1;
						gbl.setConstraints(selectionPanel, gbc);
						paramPanel.add(selectionPanel);
					}

					comp = createComponent( currParam.multiValue(),
											currParam.getSelectionChoices(),
											array, j, null, qip);
				}
				else if ( ( currParam.getSqlSelect() != null )  &&  ( currParam.getSqlSelect().trim().length() > 0 ) )
				{ // Get the distinct values from the sql select string
					// The select runs with the report's sequenced parameters. Element 0 of the
					// result holds the displayed values; an element 1, when present, holds the
					// matching stored values.
					Vector result = null;
					Vector  distinctValue   = new Vector();

					try {
						result = QueryParser.executeSQLSelect( currParam.getQueryFileInfo(), currParam.getSqlSelect(), report.getParametersInSequence(),
								1 );

						distinctValue = (Vector) result.elementAt(0);

						// With a second column, shown strings are mapped to stored objects. For
						// example, a result of [Berlin, Paris] and [1, 2] gives Berlin→1 and
						// Paris→2, keyed by the select string.
						if ( result.size() > 1 ) {
							if(distinctTable == null)
								distinctTable = new Hashtable();

							Hashtable table = new Hashtable();

							for (int i = 0; i < distinctValue.size(); i++) {
								Object key = distinctValue.elementAt(i).toString();
								Object object = ((Vector)result.elementAt(1)).elementAt(i);

								table.put( key, object );
							}

							distinctTable.put( currParam.getSqlSelect(), table );
						}

					} catch (Exception ex) {
						// On any failure distinctValue keeps its empty vector, so the parameter
						// gets an empty list or combo box rather than aborting the panel.
						ex.printStackTrace();
						// there are no values for this select clause
						}

					Object[] array = choiceArray;

					if ( currParam.multiValue() )
		            {	// Multivalues, list objects will be used
						array = listArray;

						// Need the label and button
						OurPanel selectionPanel = makeSelectionPanel(j);
						gbc.gridx = 2;
						gbc.gridy = gridy;
						gridy++;

						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.anchor = GridBagConstraints.LINE_END;
						if ( j > 0 )
							gbc.insets = new Insets(12,0,0,0);
						else
							gbc.insets = new Insets(0,0,0,0);

						gbc.weightx = 0.5;
						gbc.weighty = 0.0;
						gbc.gridwidth = 1;
						gbl.setConstraints(selectionPanel, gbc);
						paramPanel.add(selectionPanel);
					}
					comp = createComponent( currParam.multiValue(),
											distinctValue,
											array, j, null, qip);
				}
				else if  ( currParam.isMapToColumn() )  // the param data is through data column in database
				{
					// Mapped-column values come from the parameter's own query source. XML sources
					// take only the column, file sources take table and column, and both are
					// limited by the report order found above.
					Vector  distinctValue   = new Vector();

					// Get the distinct values from the query info
					try
					{
					    if( currParam.getQueryFileInfo() instanceof QueryXMLFileInfo)
					    {
				            distinctValue = QueryParser.getDistinctValues(
					            ((QueryXMLFileInfo)currParam.getQueryFileInfo()).getXMLFileQueryInfo(),
					            currParam.getColumnName(),
					            reportOrder
				            );
					    }
				        else
				        {
						    distinctValue = QueryParser.getDistinctValues(
							    (QueryFileInfo) currParam.getQueryFileInfo(),
							    currParam.getTableName(),
							    currParam.getColumnName(),
							    reportOrder
						    );
						}						
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					Object[] array = choiceArray;

					if ( currParam.multiValue() )
		            {	// Multivalues, list objects will be used
						array = listArray;

						// Need the label and button
						OurPanel selectionPanel = makeSelectionPanel(j);
						gbc.gridx = 2;
						gbc.gridy = gridy;
						gridy++;

						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.anchor = GridBagConstraints.LINE_END;
						if ( j > 0 )
							gbc.insets = new Insets(12,0,0,0);
						else
							gbc.insets = new Insets(0,0,0,0);

						gbc.weightx = 0.5;
						gbc.weighty = 0.0;
						gbc.gridwidth = 1;
						gbl.setConstraints(selectionPanel, gbc);
						paramPanel.add(selectionPanel);
					}

					// Only date, time and timestamp columns with a date format have their distinct
					// values reformatted by createComponent.
					String dateFormat = null;					
					if ( (currParam.getSqlType() == Types.TIMESTAMP || currParam.getSqlType() == Types.TIME || currParam.getSqlType() == Types.DATE) &&
					 		currParam.getDateFormat() != null)
					{
						dateFormat = currParam.getDateFormat();
					}
					comp = createComponent( currParam.multiValue(), distinctValue, array, j, dateFormat, qip);
				}
				else if ( dateButArray[j] != null )
				{ // Generate TEXTFIELD and JButton
					// Date row: the text field fills the center, and the Calendar and Variable
					// buttons share the east side in a one-row grid.
					JPanel panel = new JPanel( new BorderLayout() );

					// The placeholder text is selected by resetPanel so that typing replaces it.
					// Left unchanged, it goes to makeParam as the entered value.
					textArray[j] = new JTextField("To be filled in", 20);
					textArray[j].addActionListener(this);

					panel.add("Center", textArray[j]);

					JPanel panel2 = new JPanel(new GridLayout(1,2,0,0));
					panel2.add(dateButArray[j]);
					panel2.add(dateVariableButArray[j]);
					
					dateButArray[j].addActionListener(this);
					dateVariableButArray[j].addActionListener(this);

					panel.add("East", panel2);
					comp = panel;
				}
				else
				{
					// generate panel - use textfield instead
					textArray[j] = new JTextField("To be filled in", 20);

					// Pressing Enter in the field reaches actionPerformed, which cascades through
					// textActionPerformed.
					textArray[j].addActionListener(this);
					comp = textArray[j];
				}
			}
			else // formula param
			{
				// A formula parameter mapped to a column takes its choices from the owning
				// report's column data instead of a database query.
				if (currParam.isMapToColumn())  // the param data is through data column in database
				{
					ColData[] originalColData = ((FormulaParam)currParam).getReport().colData;

					// When sourceData is 0, the original source data is restored and the column
					// data reloaded. If the reload fails, the column data read before is used.
					if (((FormulaParam)currParam).getReport().sourceData == 0)
					{
						// reload the original column data
						((FormulaParam)currParam).getReport().sourceData = ((FormulaParam)currParam).getReport().getOriginalSourceData();

						try
						{
							originalColData = ReloadReport.getOriginalColData( ((FormulaParam)currParam).getReport(), false);
						}
						catch (Exception ex) {}

					}

					// The parameter's mapped column index selects which column's distinct values
					// fill the combo box.
					Vector  distinctValue   = originalColData[((FormulaParam)currParam).getMapColIdx()].getDistinctValue();

					choiceArray[j] = new JComboBox();

					// Null values are skipped, and the rest are added in their formatted form so
					// they compare with formatDefaultValue and formatValue.
					for (int i = 0; i < distinctValue.size(); i++)
					{
						if (distinctValue.elementAt(i) != null)
						{
							choiceArray[j].addItem(FormatUtil.formatValue(distinctValue.elementAt(i)));
						}
					}

					// setSelectedItem picks the item equal to the formatted default or current
					// value.
					if (useDefaultValue)
						choiceArray[j].setSelectedItem(((FormulaParam)currParam).formatDefaultValue());
					else
						choiceArray[j].setSelectedItem(((FormulaParam)currParam).formatValue());

					choiceArray[j].addItemListener(this);
					comp = choiceArray[j];
				}
				else
				{	// a normal formula parameter
					// A plain formula parameter shows its formatted default or current value as
					// editable text.
					if (useDefaultValue)
						textArray[j] = new JTextField( ((FormulaParam)currParam).formatDefaultValue(), 20);
					else
						textArray[j] = new JTextField( ((FormulaParam)currParam).formatValue(), 20);

					textArray[j].addActionListener(this);
					comp = textArray[j];
				}
			}

			// The label goes in column 0 with no fill. The input goes in column 1, spanning two
			// columns and filling horizontally, on the row after any button panel.
			gbc.gridy = gridy;
			gridy++;
			/*
			 * Specify position for CHAR LABEL.
			 */
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(1,1,1,1);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridwidth = 1;
			gbl.setConstraints(labelComp, gbc);
			paramPanel.add(labelComp);

			/*
			 * Specify position for COMPONENT.
			 */

			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(1,1,1,1);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridwidth = 2;
			gbl.setConstraints(comp, gbc);
			paramPanel.add(comp);
		}

		// Only non-formula parameters are recorded, as strings or null, in prompt order. Cancel
		// walks them with its own counter to restore values.
		originalValues = new Vector();
		for (int i=0; i<nParam; i++) {
			if (!allPromptParams.get(i).isFormulaParam()) {
				originalValues.addElement(
					allPromptParams.get(i).getValue() == null ?
					null : allPromptParams.get(i).getValue().toString());
			}
		}

		// Prefills every prompt. Only order 0 inputs stay enabled, and all non-formula stored
		// values are cleared.
		resetPanel(0, 0);

		// scrollpane for the paramPanel
		OurScrollPane scrollPane = new OurScrollPane(paramPanel, ScrollPane.SCROLLBARS_AS_NEEDED);
		// The scroll pane starts at the grid's full preferred size, so scroll bars show only if
		// the dialog is made smaller.
		scrollPane.setPreferredSize( paramPanel.getPreferredSize() );

		this.add("Center", scrollPane);

		OurPanel buttonPanel = new OurPanel( new FlowLayout(FlowLayout.RIGHT) );

		// Reset is always shown; OK and Cancel depend on the constructor flags.
		buttonPanel.add(resetButton = new OurButton("Reset"));
		resetButton.addActionListener(this);

		if (showOKbutton)
		{
			buttonPanel.add(okButton = new OurButton("OK"));
			okButton.addActionListener(this);
		}
		if (showCancelButton)
		{
			buttonPanel.add(cancelButton = new OurButton("Cancel"));
			cancelButton.addActionListener(this);
		}

		this.add("South", buttonPanel);
	}

	/**
	 * Places a light gray "Calendar" label after a component. The chart constructor uses it so
	 * non-date rows get text where date rows have buttons.
	 */
	private Component getCalendarPanel(Component comp)
	{
		OurPanel panel = new OurPanel( new BorderLayout() );
	    panel.add("West", comp);

	    // Make the label
        Label lbl = new Label("Calendar");
	    lbl.setForeground(Color.lightGray);

        panel.add("Center", lbl);

	    return panel;
	}

	/** Builds the panel from the query in parameters of the chart's
	 * fileInfo (fileInfo.getInSet().getParameter()).
	 */

	public EnterParamPanel( Dialog dlg, Chart chart, QueryFileInfo fileInfo, boolean showOKbutton, boolean showCancelButton )
	{
		// Chart mode builds from the query's in-parameters. It leaves report and allPromptParams
		// unset, so order cascading is not driven from here.
		this.chart	    =   chart;
		this.fileInfo   =   fileInfo;

		this.showOKbutton = showOKbutton;
		this.showCancelButton = showCancelButton;

		forReport       =   false;

		// Without a fileInfo, parameter stays null and nParam 0, so the loops below do nothing and
		// only the button row appears.
		if (fileInfo!=null)
		{
			parameter   =   fileInfo.getInSet().getParameter();
			nParam      =   parameter.length;
		}

		for (int i = 0; parameter != null && i < parameter.length; i++)
		{
			queryParams.addElement(parameter[i]);
		}

		// These locals shadow the fields of the same names, so this constructor leaves the gbl,
		// gbc and paramPanel fields unset.
		GridBagLayout gbl;
		GridBagConstraints gbc;

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

	    OurPanel paramPanel  = new OurPanel (gbl);

		gbc.anchor = GridBagConstraints.WEST;

		choiceArray     = new JComboBox [nParam];
		textArray       = new JTextField[nParam];
		dateButArray    = new JButton [nParam];
		listArray		= new JList[nParam];
		allButton       = new JButton[nParam];
		noneButton      = new JButton[nParam];
		dateVariableButArray = new JButton[nParam];
		
		// Becomes true as soon as any parameter gets date buttons; non-date rows are then wrapped
		// with getCalendarPanel.
		boolean showCalendarColumn = false;
		/** Pre- read the params and make sure that datetype buttons created
		 *
		 */
		for ( int j = 0; j < nParam; j++ )
		{
			// Unlike report mode, this check does not consider an SQL select.
			QueryInParam currParam =  (QueryInParam) queryParams.elementAt(j);

			if ( currParam.getSelectionChoices() == null &&
			     ! currParam.isMapToColumn() )
			{
				if ( ( DataType.isDateTime(DataType.mapType(currParam.getSqlType())) ) )
				{
					dateButArray[j] = new JButton("Calendar");
					dateVariableButArray[j] = new JButton("Variable");

					showCalendarColumn = true;
				}

			}			
		}

		int gridy = 0;
		for (int i = 0; i < nParam; i++)
		{
			QueryInParam currParam = parameter[i];

			Component labelComp  = new Label(currParam.getPromptName());

			// Now create the component
			Component comp;

			if ( currParam.getSelectionChoices() != null )
			{

                // In chart mode, multi-value parameters are recognized by their
                // QueryMultiValueInParam type rather than by a flag.
                boolean isMultiValue = currParam instanceof QueryMultiValueInParam;

                Object[] array = choiceArray;

                if ( isMultiValue )
                {	// Multivalues, list objects will be used
					array = listArray;

					// Need the label and button
					OurPanel selectionPanel = makeSelectionPanel(i);
					gbc.gridx = 2;
					gbc.gridy = gridy;
					gridy++;

					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.anchor = GridBagConstraints.LINE_END;
					if ( i > 0 )
						gbc.insets = new Insets(12,0,0,0);
					else
						gbc.insets = new Insets(0,0,0,0);

					gbc.weightx = 0.5;
					gbc.weighty = 0.0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel, gbc);
					paramPanel.add(selectionPanel);
		        }

				comp = createComponent( isMultiValue, currParam.getSelectionChoices(), array, i, null, currParam );
			}
			else if ( currParam.isMapToColumn() )
			{	 // the data (not chart) is through data column in database
				Vector  distinctValue   =   new Vector();

				// Get the distinct values from the query info
				try {
					// Distinct values for a mapped column are read from the chart's fileInfo,
					// without an order level.
					distinctValue = QueryParser.getDistinctValues(
							fileInfo,
							currParam.getTableName(),
							currParam.getColumnName()
							);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				boolean isMultiValue = currParam instanceof QueryMultiValueInParam;

				Object[] array = choiceArray;

                if ( isMultiValue )
                {	// Multivalues, list objects will be used
					array = listArray;

					// Need the label and button
					OurPanel selectionPanel = makeSelectionPanel(i);
					gbc.gridx = 2;
					gbc.gridy = gridy;
					gridy++;

					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.anchor = GridBagConstraints.LINE_END;
					if ( i > 0 )
						gbc.insets = new Insets(12,0,0,0);
					else
						gbc.insets = new Insets(0,0,0,0);

					gbc.weightx = 0.5;
					gbc.weighty = 0.0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel, gbc);
					paramPanel.add(selectionPanel);
		        }

				comp = createComponent( isMultiValue, distinctValue, array, i, null, currParam );
				if ( showCalendarColumn ) comp = getCalendarPanel(comp);

			}
			else if ( dateButArray[i] != null )
			{
				// The date row here uses BorderLayout directly: field west, Calendar center,
				// Variable east.
				OurPanel panel = new OurPanel( new BorderLayout() );

				textArray[i] = new JTextField("To be filled in", 20);
				textArray[i].addActionListener(this);
				panel.add("West", textArray[i]);
				
				panel.add("Center", dateButArray[i]);
				panel.add("East", dateVariableButArray[i]);

				dateButArray[i].addActionListener(this);
				dateVariableButArray[i].addActionListener(this);
								
				comp = panel;
			}
			else
			{
				textArray[i] = new JTextField("To be filled in", 20);
				textArray[i].addActionListener(this);
				comp = textArray[i];

				if ( showCalendarColumn ) comp = getCalendarPanel(comp);
			}


			gbc.gridy = gridy;
			gridy++;
			/*
			 * Specify position for CHAR LABEL.
			 */
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(1,1,1,1);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridwidth = 1;
			gbl.setConstraints(labelComp, gbc);
			paramPanel.add(labelComp);

			/*
			 * Specify position for COMPONENT.
			 */

			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(1,1,1,1);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridwidth = 2;
			gbl.setConstraints(comp, gbc);
			paramPanel.add(comp);
		}

		// Records every in-parameter's value as a string or null, in array order.
		originalValues = new Vector();
		for (int i=0; parameter != null && i<parameter.length; i++) {
			originalValues.addElement(
				parameter[i].getValue() == null ?
				null : parameter[i].getValue().toString());
		}
		// allPromptParams is never set in this constructor, so the call is skipped and components
		// keep the contents they were created with.
		if (allPromptParams != null)
			resetPanel(0, 0);

		// scrollpane for the paramPanel
		OurScrollPane scrollPane = new OurScrollPane(paramPanel, ScrollPane.SCROLLBARS_AS_NEEDED);
		scrollPane.setPreferredSize( paramPanel.getPreferredSize() );

		this.add("Center", scrollPane);

		OurPanel buttonPanel = new OurPanel( new FlowLayout(FlowLayout.RIGHT) );

		buttonPanel.add(resetButton = new OurButton("Reset"));
		resetButton.addActionListener(this);

		if (showOKbutton) {
			buttonPanel.add(okButton = new OurButton("OK"));
			okButton.addActionListener(this);
		}
		if (showCancelButton)
		{
			buttonPanel.add(cancelButton = new OurButton("Cancel"));
			cancelButton.addActionListener(this);
		}

		this.add("South", buttonPanel);
	}

	/**
	 * AWTEventMulticaster chains listeners into one field, so fireEvent needs only one call to
	 * notify all of them.
	 */
	public  synchronized void addActionListener(ActionListener l)
	{
		listener = AWTEventMulticaster.add(listener, l);
	}

	public  synchronized void removeActionListener(ActionListener l)
	{
		listener = AWTEventMulticaster.remove(listener, l);
	}

	//////////////////////////////////////////////////////////////////////////

	public QueryInParam[] getInParamValue()
	{
		// Sized by nParam and filled from queryParams. In report mode queryParams stays empty, so
		// every slot is null.
		QueryInParam[] param = new QueryInParam[nParam];

		for (int i = 0; i < queryParams.size(); i++)
		{
			param[i] = (QueryInParam) queryParams.elementAt(i);
		}

		return param;
	}

	/**
	 * Returns only the non-formula parameters, in prompt order. Each is cast to QueryParam, so
	 * each of them must be one.
	 */
	public QueryParam[] getParamValue()
	{
		Vector vec = new Vector();

		for (int i = 0; i < nParam; i++)
		{
			Param param =  allPromptParams.get(i);

			if ( ! param.isFormulaParam() ) // it is not formulaparam
				vec.addElement(param);
		}

		QueryParam[] queryParam = new QueryParam[ vec.size() ];

		for (int i = 0; i < vec.size(); i++)
		{
			queryParam[i] = (QueryParam) vec.elementAt(i);
		}

		return queryParam;
	}

	//////////////////////////////////////////////////////////////////////////
	// So that Choice and List for same component can use same method
	public void valueChanged(ListSelectionEvent e) {
		// List selections report the selection model as their source, which is why
		// valueChanged(Object) also compares against getSelectionModel().
		valueChanged(e.getSource());
	}

	public void itemStateChanged(ItemEvent e) {
		// A combo box change fires DESELECTED and then SELECTED; reacting only to SELECTED runs
		// the cascade once.
		if (e.getStateChange() == ItemEvent.SELECTED)
			valueChanged(e.getSource());
	}

	/**
	 * Cascades from a changed combo box or list. It stores earlier inputs into their parameters,
	 * loads the next order level's values, enables those inputs, and resets and disables
	 * everything after that level.
	 */
	public void valueChanged(Object source) {
		if (maxOrder == 0)
			return;			// only one level, no order
		
	    try
		{		    
            // Only the combo box that fired is handled. A disabled box or a formula parameter ends
            // the call without cascading.
            for (int i = 0; i < choiceArray.length; i++)
			{
				if ( choiceArray[i] == null || source != choiceArray[i])
					continue;
				
				if (!choiceArray[i].isEnabled())
					return;
				
				Param sourceParam = allPromptParams.get(i);
				if ( sourceParam instanceof FormulaParam )		// the value is identified by FormulaParam class
					return;
					
				order = allPromptParams.getOrder(i);
				
				// A parameter at the last order level, or one with no order, has no following
				// level to fill.
				if (order + 1 == maxOrder || order < 0)
					return;

				alreadySelected[i] = true;				// set flag for selected

				boolean wholeOrderCompleted = true;

				// index is the first position of the next order level. For example, with orders 0,
				// 0, 1, 2, choosing at order 0 gives index 2, so positions 0 and 1 are written by
				// makeParam.
				int index = allPromptParams.getParamIndex(order + 1);

				for (int j = 0; j < index; j++)
				{
					if ( !alreadySelected[j] ) {
						wholeOrderCompleted = false;
						}

					// makeParam runs for every earlier position even when some of them are not yet
					// selected. Their values are stored before the completeness check returns.
					makeParam(j);
				}

				// The next level is filled only after every parameter before it has been picked at
				// least once.
				if ( ! wholeOrderCompleted ) 		// not all parameters of the lower orders are selected yet
					return;

				/* Let's take all parameter with the same order from this level */
				Object[][] paramChoice = getNextParamOrderValues(order + 1);

				// zero values also set to enable
				for (int j = 0; ( j < paramChoice.length ) && ( index+j < allPromptParams.size() ); j++)
				{
					// Next-level parameters with fixed choices or plain text are only enabled.
					// Mapped or SQL-select parameters get the values just queried.
					Param param = allPromptParams.get(index + j);

					if ( (  ! param.isMapToColumn()  ) && ( param.getSqlSelect() == null ) )
					{
						if ( param.getSelectionChoices() != null )
						{
							if ( param instanceof QueryMultiValueInParam )
								enableDisableList(true, index+j);
							else
								choiceArray[index+j].setEnabled(true);
						}
						else
							textArray[index + j].setEnabled(true);
					}
					else
					{
						// Date values are formatted with the parameter's date format before they
						// are shown; other values use toString.
						if ( param.multiValue() )
						{
							Vector data = new Vector();

							if ( paramChoice[j] != null )
							{
								for (int k = 0; k < paramChoice[j].length; k++)
								{
									if ( ( param.getSqlType() == Types.TIMESTAMP ||
						                   param.getSqlType() == Types.TIME ||
						                   param.getSqlType() == Types.DATE ) &&
						                   param.getDateFormat() != null )
									{
										data.add( QbDateFormat.getFormattedDateTime( (Date)paramChoice[j][k], param.getDateFormat() ) );
									}
									else
									{
										data.add( paramChoice[j][k].toString() );
									}
								}
							}
							listArray[index + j].setListData(data);
							enableDisableList(true, index+j);
						}
						else
						{
							addValuesToSelectBox(index, paramChoice, j, param);
						}
					}
				}

				// Everything after the next level is refilled and disabled. Continuing the example
				// with orders 0, 0, 1, 2: reset starts at position 3 with level 0, so the order 2
				// input is disabled.
				resetPanel(index+paramChoice.length, order);
			}

			// Lists follow the same cascade. The source matches either the list's selection model
			// or the list itself.
			for (int i = 0; i < listArray.length; i++)
			{
				if ( (listArray[i] == null) ||
				     ( source instanceof ListSelectionModel ) && source != listArray[i].getSelectionModel() ||
					 ( ! (source instanceof ListSelectionModel) ) && source != listArray[i] )
					continue;

				order = allPromptParams.getOrder(i);

				// An emptied selection resets from the next position at this list's own level.
				// Later parameters at the same level stay enabled, and higher levels are disabled.
				if ( ( listArray[i].getSelectedValues() == null ) || ( listArray[i].getSelectedValues().length == 0 ) )
				{
					resetPanel(i+1, order);
					return;
				}

				// continue rather than return lets the loop keep scanning; unlike combo boxes,
				// lists do not wait for every earlier parameter.
				if (order + 1 == maxOrder || order < 0)
					continue;

				alreadySelected[i] = true;				// set flag for selected

				int index = allPromptParams.getParamIndex(order + 1);

				for (int j = 0; j < index; j++)
					makeParam(j);

				/* Let's take all parameter with the same order from this level */
				Object[][] paramChoice = getNextParamOrderValues(order + 1);

				// zero values may be supported
				for (int j = 0; ( j < paramChoice.length ) && ( index+j < allPromptParams.size() ); j++)
				{
					Param param = allPromptParams.get(index + j);

					if ( (  ! param.isMapToColumn()  ) && ( param.getSqlSelect() == null ) )
					{
						if ( param.getSelectionChoices() != null )
						{
							if ( param instanceof QueryMultiValueInParam )
								enableDisableList(true, index+j);
							else
								choiceArray[index+j].setEnabled(true);
						}
						else
							textArray[index + j].setEnabled(true);
					}
					else
					{
						if ( param.multiValue() )
						{
							Vector data = new Vector();

							if ( paramChoice[j] != null )
							{
								for (int k = 0; k < paramChoice[j].length; k++)
								{
									if ( ( param.getSqlType() == Types.TIMESTAMP ||
						                   param.getSqlType() == Types.TIME ||
						                   param.getSqlType() == Types.DATE ) &&
						                   param.getDateFormat() != null )
									{
										data.add( QbDateFormat.getFormattedDateTime( (Date)paramChoice[j][k], param.getDateFormat() ) );
									}
									else
									{
										data.add( paramChoice[j][k].toString() );
									}
								}
							}

							listArray[index + j].setListData(data);
							enableDisableList(true, index+j);
						}
						else
						{
							addValuesToSelectBox(index, paramChoice, j, param);
						}
					}
				}

				resetPanel(index + paramChoice.length, order); 	// all others if pre-existed to be unenabled
			}

			// The grid is revalidated after components were refilled or enabled.
			paramPanel.validate();
			paramPanel.repaint();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 
	}

	/**
	 * Refills the combo box of the parameter at index+j with the given choices
	 * and enables it.
	 */
	private void addValuesToSelectBox(int index, Object[][] paramChoice, int j, Param param)
	{
		// preserve ActionListener
	    ActionListener[] il = choiceArray[index+j].getActionListeners();
	    // Listeners are detached during the refill. addItem on an empty combo box selects the
	    // first item and fires an action event, which would re-enter valueChanged.
	    for (ActionListener element : il) choiceArray[index+j].removeActionListener(element);

		// Old choices are dropped; with no new choices the box stays empty but still becomes
		// enabled.
		choiceArray[index+j].removeAllItems();

		if ( paramChoice[j] != null )
		{
			for (int k = 0; k < paramChoice[j].length; k++)
			{
				if ( ( param.getSqlType() == Types.TIMESTAMP ||
	                   param.getSqlType() == Types.TIME ||
	                   param.getSqlType() == Types.DATE ) &&
	                   param.getDateFormat() != null )
				{
					choiceArray[index+j].addItem( QbDateFormat.getFormattedDateTime( (Date)paramChoice[j][k], param.getDateFormat() ) );
				}
				else
				{
					choiceArray[index+j].addItem( paramChoice[j][k].toString() );

				}
			}
		}

		// set actionlistener
	    for (ActionListener element : il) choiceArray[index+j].addActionListener(element);

	    choiceArray[index+j].setEnabled(true);

		// A refilled box counts as selected, because filling it set its first item as the
		// selection.
		alreadySelected[index+j] = true;
	   }
	///////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
	{
		// One handler serves combo boxes, the three dialog buttons, the list select-all/none
		// buttons, Enter in text fields, and the date buttons.
		Object source = e.getSource();


		if (source instanceof JComboBox)
		{
			valueChanged(source);
		}
		else if (source == resetButton)
		{
			resetPanel(0, 0);
		}
		else if (source == okButton)
		{
			// OK fires only after every input is enabled and converts. Otherwise an error dialog
			// lists the parameters without a value.
			if ( areAllValid() )
				fireEvent(this, 0, e.getActionCommand());
			else
				showError();
		}
		else if (source == cancelButton)
		{
			// Cancel resets the prompts, writes the reset inputs back through areAllValid, then
			// restores each non-formula parameter from originalValues. It fires the event even if
			// restoring fails partway.
			resetPanel(0, 0);
			areAllValid();
			// ct advances only for non-formula parameters, matching how originalValues was filled
			// in the constructor.
			int ct = 0;
			try {
				for (int i=0; i<nParam; i++) {
					Param param =  allPromptParams.get(i);

					if ( ! param.isFormulaParam() ) {
						param.setValue(
							DataType.createObject( (String)originalValues.elementAt(ct),
								DataType.mapType( param.getSqlType() ),
								param.getDateFormat()
							)
						);
						ct ++;
					}
				}
			} catch (Exception ex) { }

			fireEvent(this, 0, e.getActionCommand());
		}

		// allButton and noneButton have entries only for multi-value parameters, and those
		// parameters always have a list at the same index.
		for ( int i = 0; i < allButton.length; i++ )
		{
			if (source == allButton[i])
			{
				int start = 0;
				// An empty list gives end -1, so no selection interval is set.
				int end = listArray[i].getModel().getSize() - 1;

			    if (end >= 0)
				{
                	listArray[i].setSelectionInterval(start, end);
				}
			}
			else if (source == noneButton[i])
			{
				listArray[i].clearSelection();
			}
		}

		// Enter in a text field cascades only when order levels exist; a formula parameter's field
		// ends the handler.
		for (int i = 0; ( (maxOrder > 0) && ( i < textArray.length ) ); i++)
		{
			if (textArray[i] == null || source != textArray[i])
			{
				continue;
			}
			
			Param sourceParam = allPromptParams.get(i);
			if ( sourceParam instanceof FormulaParam )		// the value is identified by FormulaParam class
				return;
			
			textActionPerformed(i);
		}

		// The Variable button opens DateVariableDialog seeded with the stored default or current
		// variable text. The result is read once setVisible returns.
		for (int i=0; i < dateVariableButArray.length; i++)
		{
			if (dateVariableButArray[i] == null || source != dateVariableButArray[i])
				continue;

			Param currParam =  allPromptParams.get(i);
			String text = "";
			
			if (useDefaultValue)
			{
				if (currParam.getDefaultValueVariable() != null)
					text = currParam.getDefaultValueVariable().getText();
			}
			else
			{
				if (currParam.getValueVariable() != null)
					text = currParam.getValueVariable().getText();
			}
			
			DateVariableDialog dialog = new DateVariableDialog(parentDlg, text);
			dialog.setVisible(true);
									
			if (dialog.isModified() && dialog.getText() != null)
			{
				try
				{
					text = dialog.getText();
					
					// The entered text is parsed with DateFormulaParser first. If parsing throws,
					// the field keeps its old text and no cascade runs.
					Formula formula = new Formula(null, text);

					ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
					InputStreamReader inputStreamReader  = new InputStreamReader(inputStream, "UTF-8");

					DateFormulaParser parser = new DateFormulaParser(inputStreamReader);
	
					formula.setFormula( parser.parse() );
					textArray[i].setText(text);
					
					textActionPerformed(i);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// The Calendar button seeds the dialog with the field's text parsed as the parameter's
		// date type. If that text does not parse, the dialog opens without a preset time.
		for (int i=0; i < dateButArray.length; i++)
		{
			if (dateButArray[i] == null || source != dateButArray[i])
				continue;

			OurCalendarDialog   calendarDialog = new OurCalendarDialog(null, allPromptParams.get(i).getSqlType() );

			Date curTime = null;

			try
			{
				curTime = (Date)DataType.createObject(textArray[i].getText(),
						DataType.mapType( allPromptParams.get(i).getSqlType()),
						allPromptParams.get(i).getDateFormat());
			}
			catch (Exception ex) {}

			if(curTime != null)
				calendarDialog.setTime(curTime);

			calendarDialog.setVisible(true);

			// A confirmed date is written in the parameter's date format and then cascades like
			// Enter would.
			if (!calendarDialog.isCancelled()) {
				textArray[i].setText( DataType.toString(calendarDialog.getTime(), allPromptParams.get(i).getDateFormat()));
				textActionPerformed(i);
			}
			// Returns after the matching calendar button is handled; only one button can be the
			// source.
			return;
		}
	}

	/**
	 * Cascade for text input. It writes earlier parameters and refills the next order level
	 * without the completeness check valueChanged applies.
	 */
	public void textActionPerformed(int i)
	{
        try
		{
			order = allPromptParams.getOrder(i);

			// The last order level, or a parameter with no order, has nothing to fill.
			if (order + 1 == maxOrder || order < 0)
			{
				return;
			}
			
			int index = allPromptParams.getParamIndex(order + 1);

			for (int j = 0; j < index; j++)
			{
				makeParam(j);
			}

			Object[][] paramChoice = getNextParamOrderValues(order + 1);

			for (int j = 0; j < paramChoice.length && index+j < allPromptParams.size(); j++)
			{
				Param param = allPromptParams.get(index + j);

				if (param.isMapToColumn() || param.getSqlSelect() != null ) 	// QueryParam
				{
					if ( ! param.multiValue() )
					{
						// A single-value queried parameter gets a new combo box, not a refilled
						// one. Its grid constraints and child index are read before removal.
						GridBagConstraints oldGbc = gbl.getConstraints(choiceArray[index+j]);
						int oldPos = paramPanel.getComponentZOrder(choiceArray[index+j]);
						paramPanel.remove(choiceArray[index+j]);
						choiceArray[index+j] = new JComboBox();

						if (paramChoice[j] != null)
						{
							for (int k = 0; k < paramChoice[j].length; k++)
							{
								if ( ( param.getSqlType() == Types.TIMESTAMP ||
					                   param.getSqlType() == Types.TIME ||
					                   param.getSqlType() == Types.DATE ) &&
					                   param.getDateFormat() != null )
								{
									choiceArray[index+j].addItem( QbDateFormat.getFormattedDateTime( (Date)paramChoice[j][k], param.getDateFormat() ) );
								}
								else
								{
									choiceArray[index+j].addItem(
										paramChoice[j][k].toString());
								}
							}
						}

						gbl.setConstraints(choiceArray[index+j], oldGbc);
						// Only this panel listens to the new box; any other listeners of the old
						// box are not carried over.
						choiceArray[index+j].addActionListener(this);
						// The new box takes the constraints and child position of the box it
						// replaces.
						paramPanel.add(choiceArray[index+j], oldPos);
					}
					else
					{
						// JList.removeAll removes child components, not items; the items are
						// replaced by setListData below.
						listArray[index+j].removeAll();

						Vector data = new Vector();

						if (paramChoice[j] != null)
						{
							for (int k = 0; k < paramChoice[j].length; k++)
							{
								if ( ( param.getSqlType() == Types.TIMESTAMP ||
					                   param.getSqlType() == Types.TIME ||
					                   param.getSqlType() == Types.DATE ) &&
					                   param.getDateFormat() != null )
								{
									data.add( QbDateFormat.getFormattedDateTime( (Date)paramChoice[j][k], param.getDateFormat() ) );
								}
								else
								{
									data.add( paramChoice[j][k].toString() );
								}

							}
						}
						listArray[index+j].setListData(data);
						enableDisableList(true, index+j);
					}
				}
				else
				{
					// Other next-level parameters are text fields and are only enabled.
					textArray[index + j].setEnabled(true);
				}
			   }

			paramPanel.validate();
			paramPanel.repaint();
		}
		catch(Exception ex)
		{			
			ex.printStackTrace();
		} 	
	}

	/**
	 * Bounds and null checks make it harmless to call for an index that has no list. noneButton is
	 * touched only when allButton exists, because makeSelectionPanel creates them together.
	 */
	public void enableDisableList(boolean enable, int index) {
		if (index < listArray.length && listArray[index] != null)
			listArray[index].setEnabled(enable);
		if (index < allButton.length && allButton[index] != null)
		{
				allButton[index].setEnabled(enable);
				noneButton[index].setEnabled(enable);
		}
	}

	/**
	 * Disables only the dialog buttons and shows a wait cursor; the prompt components keep their
	 * own enabled state.
	 */
	public void setEnabled(boolean state)
	{
		resetButton.setEnabled(state);

		if(okButton != null)
			okButton.setEnabled(state);

		if(cancelButton != null)
			cancelButton.setEnabled(state);

		if(state)
			this.setCursor(Cursor.getDefaultCursor());
		else
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Returns null after showing the error dialog when any input is disabled or fails conversion.
	 */
	public QueryParam[] getQueryParam()
	{
		if ( areAllValid() )
			return getParamValue();
		else
		{
			showError();
			return null;
		}
	}

	public int getParameterCount()
	{
		if ( allPromptParams != null )
			return allPromptParams.size();

		return 0;
	}
///////////////////////////////////////////////////////////

	void resetPanel() {
		resetPanel(0, 0);	// reset all
	}

	/**
	 * Refills positions from startIndex onward with default or current values. An input is enabled
	 * only when its order is at most currentOrderLevel, and the stored values are cleared.
	 */
	void resetPanel(int startIndex, int currentOrderLevel)
	{
		// A negative level is treated as 0, so order 0 inputs stay enabled.
		if ( currentOrderLevel < 0 ) currentOrderLevel = 0;

		for (int i = startIndex; i < nParam; i++)
		{
			Param currParam = allPromptParams.get(i);

			// Formula parameters are always re-enabled and never depend on the order level.
			if ( currParam.isFormulaParam() )	// formula param , only for reset default value
			{
				if ( currParam.isMapToColumn() )
				{
					String defaultString = ((FormulaParam)currParam).formatDefaultValue();

					// Every matching item is selected in turn, so the last item equal to the
					// default string stays selected.
					for ( int j = 0; j < choiceArray[i].getItemCount(); j++ )
					{
						if ( defaultString.equals( choiceArray[i].getItemAt(j) ) ) {
							choiceArray[i].setSelectedIndex(j); // find the index Value
							}
					}

					choiceArray[i].setEnabled(true);
				}
				else if (useDefaultValue)
				{
					textArray[i].setText( ((FormulaParam)currParam).formatDefaultValue() );
					textArray[i].setEnabled(true);
				}
				else
				{
					textArray[i].setText( ((FormulaParam)currParam).formatValue() );
					textArray[i].setEnabled(true);
				}

				currParam.setValue(null);
			}
			else				// not  formula param
			{
				// The order level decides below whether each non-formula input stays enabled.
				int orderIndex = allPromptParams.getOrder(i);

				if ( currParam.isMapToColumn() || ( currParam.getSelectionChoices() != null ) ||
						( currParam.getSqlSelect() != null ) && ( currParam.getSqlSelect().trim().length() > 0) ) {			// paramChoice
					if ( currParam.multiValue() )  // select multi-values list
					{
						String[] defaultStrings = null;

						// The default of a multi-value parameter is expected to be a Vector; each
						// element becomes a string in the parameter's date format.
						if (useDefaultValue)
						{
							Vector v = (Vector)currParam.getDefaultValue();
							if (v != null)
							{
								defaultStrings = new String[v.size()];
								for (int j=0; j<v.size(); j++)
									defaultStrings[j] = DataType.toString(v.get(j), currParam.getDateFormat());
							}
						}
						else
						{
							Vector vec = currParam.getValues();
							if (vec != null)
							{
								defaultStrings = new String[vec.size()];

								for (int j=0; j<vec.size(); j++) {
									defaultStrings[j] =
										DataType.toString(
											vec.elementAt(j),
											currParam.getDateFormat());
								}
							}
						}

						/**
						 * cross validate each item in the list against the
						 * array of default strings, which can be more than
						 * one for a multi-value parameter
						 */

						Vector vec = new Vector();

						int ct = 0;

						try {
							ct = listArray[i].getModel().getSize();
						} catch (Exception ex) {
							}

						// Each list item is compared with every default string. When the select
						// has a distinct table, the item is first mapped to its stored value, so
						// an item shown as Paris that maps to 2 is compared as the string of 2.
						for ( int j = 0; j < ct; j++ )
						{
							if (defaultStrings != null)
							{
								for (String defaultString : defaultStrings)
								{
									// map the displayed item to its stored value
									// through the distinct table of the select

									Object val = listArray[i].getModel().getElementAt(j);

									if (distinctTable != null && currParam.getSqlSelect() != null && currParam.getSqlSelect().trim().length() > 0 && val != null)
									{
										Hashtable table = (Hashtable) distinctTable.get( currParam.getSqlSelect() );

										if (table != null)
										{
											Object tmpVal = table.get( val.toString() );

											if (tmpVal != null)
											{
												val = tmpVal;
											}
										}
									}

									String listVal = DataType.toString(val, currParam.getDateFormat());

									if ( defaultString.equals(listVal))
									{
										vec.addElement(j);
									}
								}
							}
						}

						// Matches become the new selection. When every item matches, one interval
						// covers the whole list; otherwise only the matched indices are selected.
						if ( vec.size() > 0 )
						{
							int firstIndex = -1;
							int[] selectedIdx = new int[vec.size()];

							for (int t = 0; t < selectedIdx.length; t++)
							{
								selectedIdx[t] = ((Integer)vec.elementAt(t)).intValue();
								if (firstIndex == -1)
									firstIndex = selectedIdx[t];
							}

							if (selectedIdx.length == listArray[i].getModel().getSize())
							{
								listArray[i].setSelectionInterval(0, selectedIdx.length-1);
							}
							else
							{
								listArray[i].setSelectedIndices(selectedIdx);
							}

							// The list's scroll pane moves so that the first matched item is
							// visible.
							Point point   = listArray[i].indexToLocation(firstIndex);

							if ( listPane != null && i < listPane.length && listPane[i] != null )
							{
								listPane[i].getViewport().setViewPosition(point);
							}
						}

						// Lists beyond the current order level are disabled.
						if (orderIndex <= currentOrderLevel)
						{
							enableDisableList(true, i);
						}
						else
						{
							enableDisableList(false, i);
							listArray[i].removeAll();
						}
					}
					else		// not multi-value support
					{
						String defaultString = null;

						defaultString = DataType.toString( useDefaultValue ?
								                           currParam.getDefaultValue() : currParam.getValue(),
								                           currParam.getDateFormat() );

						// The combo box selection moves to the last item equal to the default
						// string; without a match, the earlier selection remains.
						for (int j = 0; j < choiceArray[i].getItemCount(); j++)
						{
							if ( defaultString.equals( choiceArray[i].getItemAt(j) ) )
							choiceArray[i].setSelectedIndex(j); // find the index
						}

						if (orderIndex <= currentOrderLevel)
						{
							choiceArray[i].setEnabled(true);
						}
						else
						{
							choiceArray[i].setEnabled(false);
						}
					}
				}
				else  //not mappToColumn, normal parameter by textfield
				{
					// Text prefill order: the formula variable's text, then a non-empty value
					// other than "[null]", then the placeholder.
					Object defaultValue = useDefaultValue ?
							currParam.getDefaultValue() : currParam.getValue();
					Formula defaultValueVariable = useDefaultValue ?
							currParam.getDefaultValueVariable() : currParam.getValueVariable();

					// the default value is also set in a disabled field
					if (defaultValueVariable != null)
					{
						textArray[i].setText(defaultValueVariable.getText());
					}
					else if (defaultValue != null && !defaultValue.toString().equals("[null]")
							&& !defaultValue.toString().equals(""))
					{
						// strip the brackets of a list of values
						if (defaultValue instanceof Vector)
						{
							// A Vector's string form loses its brackets, so [a, b] is shown as "a,
							// b", the same comma form that makeParam parses for multi-value input.
							defaultValue = defaultValue.toString().substring(1, defaultValue.toString().length() - 1);
						}

						String defaultString = DataType.toString(defaultValue, currParam.getDateFormat());
						textArray[i].setText(defaultString);
					}
					else
					{
						textArray[i].setText("To be filled in");
					}

					if (orderIndex <= currentOrderLevel)
					{
						textArray[i].setEnabled(true);
					}
					else
					{
						textArray[i].setEnabled(false);
					}
				}

				// Clearing the stored value means the next makeParam finds null and marks
				// queryParamHasChanged.
				currParam.setValue(null);

				if (currParam.multiValue())
				{
					currParam.setValues(null);
				}
			}

			// Selecting the placeholder lets the first keystroke replace it.
			if (textArray[i] != null && textArray[i].getText().equals("To be filled in"))
				textArray[i].selectAll();

			// request focus for the first textfield
			if (i == 0)
		    {
				// Only a reset that starts at position 0 moves focus, to the first parameter's
				// text field, combo box or list.
				if (textArray[i] != null)
					textArray[i].requestFocusInWindow();

				else if (choiceArray[i] != null)
					choiceArray[i].requestFocusInWindow();

				else if (listArray[i] != null)
					listArray[i].requestFocusInWindow();
			}
		}
	}

	/**
	 * Returns true only when every existing combo box, list and text field is enabled, which
	 * happens once the cascade has reached every order level.
	 */
	boolean areAllParamOrdersFilled() {

		boolean flag = true;

		for (int i = 0; i < choiceArray.length; i++)
		{
			if ( choiceArray[i] != null )
			{
				if ( !choiceArray[i].isEnabled() )
					flag = false;
			}
		}
		if (flag)
		{
            for (int i = 0; i < listArray.length; i++)
			{
				if ( listArray[i] != null )
				{
					if ( !listArray[i].isEnabled() )
						flag = false;
				}
			}
		}

		if (flag)
		{
            for (int i = 0; i < textArray.length; i++)
			{
				if ( textArray[i] != null )
				{
					if ( !textArray[i].isEnabled() )
						flag = false;
				}
			}
		}

		return flag;
	}

	/**
	 * Stores every input when all levels are reached. There is no short circuit after a failure,
	 * so each parameter ends up with its value, or with null for showError.
	 */
	boolean areAllValid()
	{
		boolean flag = true;

		flag = areAllParamOrdersFilled();

		if (flag)
		{
			for (int i = 0; i < nParam; i++)
			{
				if(!makeParam(i))
				{
					flag = false;
				}
			}

		}

		return flag;
	}

	/**
	 * Moves one input's content into its parameter. It returns false when conversion fails or a
	 * multi-value parameter ends up with no values; both cases leave the value null.
	 */
	private boolean makeParam(int index)
	{
		Param currParam = allPromptParams.get(index);

		if (!currParam.isFormulaParam()) {

			// One-element array for single values; multi-value inputs replace it with one element
			// per value.
			String[] valueString =  new String[1];

			boolean  multiValue = currParam.multiValue();

			if (currParam.isMapToColumn() || (currParam.getSelectionChoices() != null ) || ((currParam.getSqlSelect() != null ) && ( currParam.getSqlSelect().trim().length() > 0 ))) {
				if ( multiValue )
		        {
					// Each selected list item is taken in its displayed string form.
					Object[] valueObj = listArray[index].getSelectedValues();

					valueString = new String[ valueObj.length ];

					for( int i=0; i<valueObj.length; i++)
					{
                        valueString[i] = valueObj[i].toString();
					}
				}
				else
			    if ( choiceArray[index].getSelectedIndex() < 0 )
				{
				    valueString[0] = null;
				}
				else
				{
					valueString[0] = ((String) choiceArray[index].getItemAt(choiceArray[index].getSelectedIndex()));
				}
			}
			else
			{
				// Date and time text containing "current" is stored as a date formula by
				// makeDateParam. That result is returned directly, skipping the conversion and
				// sub-report step below.
				if ( ( currParam.getSqlType() == Types.TIMESTAMP ||
					   currParam.getSqlType() == Types.TIME ||
					   currParam.getSqlType() == Types.DATE ) &&
					 textArray[index].getText().toLowerCase().indexOf("current") > -1 )
				{
		            return makeDateParam( currParam, textArray[index].getText() );
				}

				// A literal entry clears any earlier date variable so that the typed value takes
				// effect.
				currParam.setValueVariable(null);
				
				valueString[0] = textArray[index].getText();

				if ( multiValue )
	            {
		            // Multi-value text is split into separate strings by QbUtil.parseMultiValues.
		            valueString = QbUtil.parseMultiValues( valueString[0] );
				}
			}

			Vector valueObject = new Vector();

			try {
				Hashtable table = null;

				if( distinctTable != null && currParam.getSqlSelect() != null && currParam.getSqlSelect().trim().length() > 0) {
			    	table = (Hashtable) distinctTable.get(currParam.getSqlSelect());
				}

				// With a distinct table, each shown string becomes its stored value; a string
				// missing from the table becomes null.
				if (table != null)
				{
					for (String element : valueString) {
						valueObject.addElement(table.get(element));
					}
				}
				else if (currParam instanceof QueryParam && ((QueryParam)currParam).findParam().isAllOptionEnabled() &&
						 ((QueryParam)currParam).findParam().getAllOptionLabel() != null && ((QueryParam)currParam).findParam().getAllOptionLabel().equals(valueString[0]) )
				{
					((QueryParam)currParam).findParam();
					// The All option's label is stored as the plain string instead of being
					// converted to the column type.
					valueObject.addElement(valueString[0]);
				}
				else
				{
					// Otherwise each string is converted to an object of the parameter's mapped
					// SQL type, using its date format.
					for (String element : valueString) {
						valueObject.addElement(
							DataType.createObject( element,
								DataType.mapType( currParam.getSqlType()),
								currParam.getDateFormat()
							)
						);
					}
				}
			} catch (Exception ex) {
				// Any conversion failure clears the value, so showError lists this parameter.
				if (multiValue)
				{
					currParam.setValues(null);
				}
				else
					currParam.setValue(null);

				return false;
			}

			if (multiValue)
			{
				// An empty multi-value selection counts as invalid.
				if (valueObject.size() == 0)
				{
					if (multiValue)
						currParam.setValues(null);
					else
						currParam.setValue(null);

					return false;
				}

				// Vector equality compares element by element, so reselecting the same values does
				// not mark a change.
				if (( currParam.getValues() == null ) || ( ! currParam.getValues().equals(valueObject) ))
				{
					queryParamHasChanged = true;

					currParam.setValues(valueObject);

					// For a mapped list, the single value gets one of two marker strings,
					// depending on whether every item is selected.
					if ( currParam.isMapToColumn() && listArray[index] != null )
					{
						if ( listArray[index].getModel().getSize() == valueObject.size() )
						{
						    currParam.setValue( "SELECT_-_ALL_-_MULTIPLE_-_VALUES" );
						}
						else
						{
						    currParam.setValue( "NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES" );
						}
					}

				}

			}
			else
			if (( currParam.getValue() == null ) || ( !currParam.getValue().equals(valueObject.elementAt(0))))
			{
				// Single values are compared with equals before they are stored, so the flag is
				// set only on a real change.
				queryParamHasChanged = true;

				currParam.setValue( valueObject.elementAt(0) );
			}

			// Each stored value is passed on to the report's sub-reports.
			report.setSubReportParamValues(currParam);

			return true;
		}

		String valueString;

		// Formula parameters are read from their combo box (an empty string when nothing is
		// selected) or their text field, and always count as valid here.
		if (currParam.isMapToColumn())
		{
			if ( choiceArray[index].getSelectedIndex() < 0 )
			{
				valueString = "";
			}
			else
			{
				valueString = ((String) choiceArray[index].getItemAt(choiceArray[index].getSelectedIndex()));
			}
		}
		else
		{
			valueString = textArray[index].getText();
		}

		// The same text is parsed as either a default value or a current value, depending on
		// useDefaultValue.
		Object value = useDefaultValue ? ((FormulaParam)currParam).makeDefaultValueFromText(valueString) :
			                             ((FormulaParam)currParam).makeValueFromText(valueString);

		currParam.setValue(value);

		return true;
	}

	/**
	 * Lists every parameter whose value is null. It relies on makeParam having cleared failed
	 * values, and the headline depends on whether every order level was reached.
	 */
	private void showError() {
		String paramString = "";

		for (int i = 0; i < nParam; i++)
		{
			Param currParam = allPromptParams.get(i);

			if ( currParam.getValue() == null )
			{
				paramString +=
						"Please enter values for the " + currParam.getPromptName() +
						" parameter.\nThe datatype should be " +
						DataType.getTypeName(currParam.getSqlType()) +
						".\n ";
			}
		}

		String message;

		if ( ! areAllParamOrdersFilled() )
			message = "Not all parameter values have been filled, \nhere are the required data types: \n \n   " + paramString;
		else
			message = "Parameter value missing or does not match \nits data type: \n \n" + paramString;

		OurMessageDialog.showError(this, true, message);
	}

	/** fire an event when getting ok or cancel pushed*/
	protected final void fireEvent(Component c, int id, String cmd)
	{
		// The event carries this panel as its source, id 0 and the button's action command; with
		// no listener nothing is sent.
		if (listener != null)
		{
			listener.actionPerformed(new ActionEvent(c, id, cmd));
		}
	}

	/**
	 * Creates a list (multi-value) or a combo box for the given values,
	 * stores it in array at index and returns the component to be added.
	 */
	private Component createComponent(boolean isMultiValue, Vector values, Object[] array, int index, String dateFormat, QueryInParam qip)
	{
		// Date values are reformatted with QbDateFormat, passing the All option label; if
		// reformatting throws, the unformatted values are used.
		Vector vals = values;
		
		if ( dateFormat != null )
		{
	        QbDateFormat df = new QbDateFormat(values);
			
			try
			{
                vals = df.getFormattedDate(dateFormat, qip.getAllOptionLabel());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

			Component comp;
			if (isMultiValue) {

                if ( vals == null )
			    	vals = new Vector();

                // Lists show five rows and allow any combination of selected ranges.
                JList list = new JList(vals);

				list.setVisibleRowCount(5);
				list.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				array[index] = list;

				// The listener is on the selection model, so events arrive with the model as their
				// source.
				list.getSelectionModel().addListSelectionListener(this);

				JScrollPane scrollPane = new JScrollPane(list);

				// Created on first use with the array's length, so it is indexed like the
				// component arrays.
				if (listPane == null)
					listPane = new JScrollPane[array.length];

				listPane[index] = scrollPane;

				comp = scrollPane;
			}
			else
			{
                JComboBox choice = new JComboBox();
				// A heavyweight popup draws in its own window instead of inside the panel's
				// lightweight layer.
				choice.setLightWeightPopupEnabled(false);

				// When enabled, the All entry comes first, before the queried values.
				if( qip != null && qip.isAllOptionEnabled() )
				{
					choice.addItem( qip.getAllOptionLabel() );
				}

				if ( vals != null )
				{
					for (int j = 0; j < vals.size(); j++)
					{
						// Null values are skipped; the others are added as strings.
						if (vals.elementAt(j) != null)
						{
							choice.addItem( vals.elementAt(j).toString() );
						}
					}
				}

                array[index] = choice;
				// Choosing an item triggers actionPerformed, which passes the box to valueChanged.
				choice.addActionListener(this);

				comp = choice;
			}

			return comp;
	}
	///////////////////////////////////////////////////////

	// text here is something like CurrentDate ...
	private boolean makeDateParam(Param currParam, String text)
	{
		boolean result = false;

		if ( ( ( currParam.getSqlType() == Types.DATE ) && ( text.toLowerCase().indexOf("currentdate") > -1 ) ) ||
			 ( ( currParam.getSqlType() == Types.TIME ) && ( text.toLowerCase().indexOf("currenttime") > -1 ) ) ||
			 ( ( currParam.getSqlType() == Types.TIMESTAMP ) && ( text.toLowerCase().indexOf("currentdatetime") > -1 ) ) )
		{
			try
			{
		        Formula formula = new Formula(null, text);

				// The text is read as UTF-8 and parsed by DateFormulaParser; the parsed formula is
				// attached to a Formula holding the original text.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
		        InputStreamReader inputStreamReader  = new InputStreamReader(inputStream, "UTF-8");

				DateFormulaParser parser = new DateFormulaParser(inputStreamReader);

			    formula.setFormula( parser.parse() );

				// The change flag is set when no variable was stored before or the new formula
				// differs from it.
				if ( ( currParam.getValueVariable() == null ) || ( ! currParam.getValueVariable().equals(formula) ) )
				{
					queryParamHasChanged = true;
				}

				currParam.setValueVariable(formula);

		        result = true;
			}
			catch (Exception ex)
			{
            	// A parse failure leaves result false, which makes makeParam report this parameter
            	// as invalid.
            	ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Builds one row of values per parameter at the given order level. Mapped and SQL-select
	 * parameters get queried values; the others get an empty row, and callers only enable them.
	 */
	Object[][] getNextParamOrderValues(int order)
	{
		Parameters params = allPromptParams.getParamsAt(order);

		Object[][] paramChoice = new Object[params.size()][];

		for (int i = 0; i < params.size(); i++)
		{
			Param currParam = params.get(i);

			// find the order of the parameter within its own report
			OrderedParameterSet ops = currParam.getReport().getParametersInSequence(true);

			// Same name search as in the constructor: the first level of the owning report that
			// contains the parameter's name.
			int reportOrder = 0;
			boolean found = false;

			while (!found && reportOrder < ops.getOrderCount())
			{
				Parameters ps = ops.getParamsAt(reportOrder);

				for (int j = 0; j < ps.size(); j++)
				{
					if (ps.get(j).name().equals(currParam.name()))
						found = true;
				}

				if (!found)
					reportOrder ++;
			}

			Vector  distinctValue   = new Vector();

			if ( currParam.isMapToColumn() ) {
				try
				{
				    // XML sources query by column and report order. File sources use the report
				    // order only when ReportUtil finds sequenced parameters for them, and the
				    // plain table-and-column query otherwise.
				    if( currParam.getQueryFileInfo() instanceof QueryXMLFileInfo )
				    {
					    distinctValue = QueryParser.getDistinctValues(
					            ((QueryXMLFileInfo)currParam.getQueryFileInfo() ).getXMLFileQueryInfo(),
							    currParam.getColumnName(),
							    reportOrder
						);
				    }
				    else if (ReportUtil.getParamInSequence(currParam.getQueryFileInfo()) != null) {
						distinctValue = QueryParser.getDistinctValues(
							(QueryFileInfo) currParam.getQueryFileInfo(),
							currParam.getTableName(),
							currParam.getColumnName(),
							reportOrder
						);
					}
					else {
						distinctValue = QueryParser.getDistinctValues(
							(QueryFileInfo) currParam.getQueryFileInfo(),
							currParam.getTableName(),
							currParam.getColumnName()
						);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			else if ( currParam.getSqlSelect() != null &&
				      currParam.getSqlSelect().trim().length() > 0 &&
				      !currParam.getSqlSelect().trim().equalsIgnoreCase("null") )
			{
				try
				{
					Vector result = new Vector();

					// This select is evaluated with the panel's prompt parameters, whose earlier
					// values makeParam has just stored.
					result = QueryParser.executeSQLSelect( currParam.getQueryFileInfo(), currParam.getSqlSelect(), allPromptParams, 0 );

					if ( result != null )
					{
						distinctValue = (Vector) result.elementAt(0);

						// A second result column rebuilds this select's distinct table, replacing
						// the previous mapping.
						if ( result.size() > 1 )
						{
							if(distinctTable == null)
								distinctTable = new Hashtable();

							Hashtable table = new Hashtable();

							for ( int j = 0; j < distinctValue.size(); j++ )
							{
								Object key = distinctValue.elementAt(j).toString();
								Object object = ((Vector)result.elementAt(1)).elementAt(j);

								table.put( key, object );
							}

							distinctTable.put( currParam.getSqlSelect(), table );
						}
					}

				}
				catch (Exception ex) {
					ex.printStackTrace();
					// there are no values for this select clause
					}

			}

			// A null result leaves the row null, which callers treat as no values.
			if ( distinctValue != null )
		    	paramChoice[i] = distinctValue.toArray();
		}

		return paramChoice;
	}

	/**
	 * Builds the panel with the select all / unselect all buttons of a list parameter.
	 */
	private OurPanel makeSelectionPanel(int paramIndex)
	{
		// Two borderless icon buttons, stored in allButton and noneButton at the parameter's
		// index, are right-aligned in a flow panel; actionPerformed handles both.
		OurPanel selectionPanel = new OurPanel(new FlowLayout(FlowLayout.RIGHT));

		// Icon paths are built from ServerMessage.imagesPath.
		String allStr =
			ServerMessage.imagesPath + "selectAll.png";
		String noneStr =
			ServerMessage.imagesPath + "unselectAll.png";

		selectionPanel.add(allButton[paramIndex] = new JButton(IOUtil.getImageIcon(allStr)));
		selectionPanel.add(noneButton[paramIndex] = new JButton(IOUtil.getImageIcon(noneStr)));


		allButton[paramIndex].setBorder(BorderFactory.createEmptyBorder());
		allButton[paramIndex].setContentAreaFilled(false);
		allButton[paramIndex].addActionListener(this);

		noneButton[paramIndex].setBorder(BorderFactory.createEmptyBorder());
		noneButton[paramIndex].setContentAreaFilled(false);
		noneButton[paramIndex].addActionListener(this);

		// Adding a component that is already in this container moves it to the end, so each button
		// appears once.
		selectionPanel.add(allButton[paramIndex]);
		selectionPanel.add(noneButton[paramIndex]);

		return selectionPanel;
	}

}
