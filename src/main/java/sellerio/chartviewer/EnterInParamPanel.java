/*
 * Builds a form with one row per query input parameter from the file info's input set, and writes
 * the entered values back into those same parameter objects. Parameters with selection choices or
 * a column mapping get a drop-down, or a multi-select list with select-all and select-none image
 * buttons when multi-valued; all others get a text field. Reset restores defaults through
 * resetPanel. OK runs areAllValid, which converts each widget's text into typed values through
 * makeQueryInParam, then either notifies registered listeners or shows a type-mismatch dialog.
 * Callers read results from the same parameter array through getInParamValue or getQueryInParam.
 */
package sellerio.chartviewer;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.OurPanel;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

public class EnterInParamPanel extends OurPanel implements ActionListener{
	QueryFileInfo fileInfo;
	/**
	 * Parameter objects taken from the file info; converted values are stored into these, and this
	 * same array is handed back to callers.
	 */
	QueryInParam[] parameter;
	int nParam;
	boolean showOKbutton;
	boolean showCancelButton;
	/**
	 * Select-all and select-none buttons, set only at indexes whose parameter uses a multi-select
	 * list; all other slots stay null.
	 */
	JButton [] allButton;
	JButton[] noneButton;
	/**
	 * Chain of registered listeners built with AWTEventMulticaster; null until a listener is
	 * added.
	 */
	private transient ActionListener listener;
	
	OurButton resetButton, okButton, cancelButton;	
	/**
	 * Widget arrays indexed like parameter; for each index exactly one of choiceArray, textArray
	 * or listArray is set and the other two stay null.
	 */
	OurChoice[] choiceArray; 
	OurTextField[] textArray;
	List[] listArray;
	
	/**
	 * The two-argument form never shows a Cancel button.
	 */
	public EnterInParamPanel(sellerio.common.paramquery.QueryFileInfo fileInfo, boolean showOKbutton)
	{
		this(fileInfo, showOKbutton, false);
	}
    public EnterInParamPanel(sellerio.common.paramquery.QueryFileInfo fileInfo, boolean showOKbutton, 
	           boolean showCancelButton)
	{
		this.fileInfo = fileInfo;
		parameter = fileInfo.getInSet().getParameter();
		nParam = parameter.length;
		this.showOKbutton = showOKbutton;
		this.showCancelButton = showCancelButton;
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		OurPanel paramPanel = new OurPanel(gbl);
		
		gbc.anchor = gbc.WEST;	
		
		Component label, comp;
		QueryInParam currParam;
		choiceArray = new OurChoice[nParam];
		textArray = new OurTextField[nParam];
		listArray = new List[nParam];
		allButton = new JButton[nParam];
		noneButton = new JButton[nParam];
		
		int gridy = 0;// used for current occupied row
		for(int i=0; i < nParam; i++){
			currParam = parameter[i];
			label = new Label(currParam.getPromptName());
			
			// Explicit selection choices take precedence over a column mapping when a parameter
			// has both.
			if(currParam.getSelectionChoices() != null){					
				boolean isMultiValue = currParam instanceof QueryMultiValueInParam;
				// createComponent fills this array at index i: choiceArray for a single value,
				// listArray for multiple values.
				Object[] array = choiceArray;
				if(isMultiValue){
					array = listArray;
					// A multi-valued parameter takes an extra grid row above its list for the
					// select buttons in column 2, with a 12-pixel top gap from the second
					// parameter onward.
					OurPanel selectionPanel = makeSelectionPanel(i);				
					gbc.gridx = 2; 
					gbc.gridy = gridy;
					gridy++;
					gbc.fill = gbc.HORIZONTAL;	
					gbc.anchor = gbc.LINE_END;    
					if(i > 0)
						gbc.insets = new Insets(12, 0,0,0);
					else
						gbc.insets = new Insets(0, 0,0,0);
					gbc.weightx = 0.5; gbc.weighty = 0.0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel, gbc);
					paramPanel.add(selectionPanel);
				}
				comp = createComponent(isMultiValue, currParam.getSelectionChoices(), array, i);
				
			}
			else if(currParam.isMapToColumn())
			{
				// Stays an empty Vector if the distinct-value lookup throws, which leaves the
				// drop-down or list empty.
				Vector distinctValue = new Vector();
				
				try {
					distinctValue = QueryParser.getDistinctValues(fileInfo,
							currParam.getTableName(), currParam.getColumnName());
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}  
				
				boolean isMultiValue = currParam instanceof QueryMultiValueInParam;
				Object[] array = choiceArray;
				
				if(isMultiValue){
					array = listArray;
					OurPanel selectionPanel = makeSelectionPanel(i);				
					gbc.gridx = 2; 
					gbc.gridy = gridy;
					gridy++;
					gbc.fill = gbc.HORIZONTAL;	
					gbc.anchor = gbc.LINE_END;   
					if(i > 0)
						gbc.insets = new Insets(12, 0,0,0);
					else
						gbc.insets = new Insets(0, 0,0,0);
					gbc.weightx = 0.5; gbc.weighty = 0.0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel, gbc);
					paramPanel.add(selectionPanel);
				}
				comp = createComponent(isMultiValue, distinctValue, array, i);
			}				
			else
			{
				comp = textArray[i] = new OurTextField("To be filled in", 20); 
			}
	
			// The label goes in column 0 and the widget spans columns 1 and 2 of the same row; for
			// example, a multi-valued first parameter uses row 0 for its buttons and row 1 for its
			// label and list.
			gbc.gridy = gridy;
			gridy++;
			gbc.gridx = 0;
			gbc.fill = gbc.NONE;		
			gbc.insets = new Insets(1, 1,1,1);    
			gbc.weightx = 0.0; gbc.weighty = 0.0;
			gbc.gridwidth = 1;			
			gbl.setConstraints(label,gbc);
			paramPanel.add(label);		

			gbc.gridx = 1;
			gbc.fill = gbc.HORIZONTAL;	
			gbc.insets = new Insets(1, 1,1,1);    
			gbc.weightx = 0.0; gbc.weighty = 0.0;
			gbc.gridwidth = 2;   
			gbl.setConstraints(comp, gbc);		
			paramPanel.add(comp);		
		}			

		// Must run after every widget exists, because it fills the widgets with defaults and
		// clears the stored values.
		resetPanel();
				
		add("North",paramPanel);
		
		OurPanel buttonPanel = new OurPanel( new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(resetButton = new OurButton("Reset"));
		resetButton.addActionListener(this);
		
		if(showOKbutton)
		{
			buttonPanel.add(okButton = new OurButton("OK"));
			okButton.addActionListener(this);
		}
		
		if(showCancelButton)
		{
			buttonPanel.add(cancelButton = new OurButton("Cancel"));
			cancelButton.addActionListener(this);
		}
		
		add("South", buttonPanel);

	}
	
	/**
	 * Enforces a minimum of 200 by 90 pixels and adds 30 pixels to the laid-out height; a 150x100
	 * layout reports 200x130.
	 */
	public Dimension getPreferredSize(){
		Dimension superSize = super.getPreferredSize();
		return new Dimension(Math.max(200, superSize.width), 
		   Math.max(90, superSize.height+30));
	}
	
	public synchronized void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}
	public synchronized void removeActionListener(ActionListener l) {
		listener = AWTEventMulticaster.remove(listener, l);
	}

//	returns InParamValue in same order as they are defined in the query.
	public QueryInParam[] getInParamValue(){
		return  parameter;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == resetButton){
			resetPanel();
		}	
		else if(source == okButton){
			// Listeners are notified only when every parameter converts; otherwise a dialog lists
			// the parameters with no value.
			if(areAllValid())
			{
				fireEvent(this, 0, e.getActionCommand());
			}
			else
				showError();
		}	
		else if(source == cancelButton)
			fireEvent(this, 0, e.getActionCommand());
		// Select buttons are matched to their list by index; null slots never equal an event
		// source.
		for(int i = 0; i < allButton.length; i++){
			if(source == allButton[i]){
				int cnt = listArray[i].getItemCount();
				for(int j = 0; j < cnt; j++){
					listArray[i].select(j);
				}
			}else if (source == noneButton[i]){
				int cnt = listArray[i].getItemCount();
				for(int j = 0; j < cnt; j++){
					listArray[i].deselect(j);
				}
			}
		}
	}
	
	/**
	 * Only the buttons change state, and the input widgets stay as they are; disabling also shows
	 * the wait cursor.
	 */
	public void setEnabled(boolean state)
	{
		resetButton.setEnabled(state);
		if(okButton != null)
			okButton.setEnabled(state);
		if(cancelButton != null)
		    cancelButton.setEnabled(state);
		if(state == true)
		    setCursor(Cursor.getDefaultCursor());
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
	}
   
	/**
	 * Validates and converts first; if any value fails, it shows the error dialog and returns
	 * null.
	 */
	public QueryInParam[] getQueryInParam()
	{
		if(areAllValid())
			return parameter;
		else
		{
			showError();
			return null;
		}		
	}
		
	/**
	 * Lists select only the items equal to the default's string form and deselect the rest.
	 * Drop-downs select a matching item and keep their current selection when none matches. Text
	 * fields get the default unless it is null, empty or the literal "[null]", in which case the
	 * placeholder comes back.
	 */
	private void resetPanel()
	{
		for(int i=0; i < nParam; i++)
		{
			QueryInParam currParam = parameter[i];
			if(currParam.isMapToColumn()||(currParam.getSelectionChoices() != null)){		
				if(currParam instanceof QueryMultiValueInParam){
					Object defaultValue = currParam.getDefaultValue(fileInfo);
					String defaultString = defaultValue == null ? null : defaultValue.toString();
					// select and make visible the default value(s)
					for(int j = 0; j < listArray[i].getItemCount(); j++){
						if(listArray[i].getItem(j).equals(defaultString)){
							listArray[i].select(j);
							listArray[i].makeVisible(j);
						}else{
							listArray[i].deselect(j);
						}
					}
				}else{
					Object defaultValue = currParam.getDefaultValue(fileInfo);
					String defaultString = defaultValue == null ? null : defaultValue.toString();
			       
					for(int j = 0; j < choiceArray[i].getItemCount(); j++){
						if(choiceArray[i].getItem(j).equals(defaultString)){
							choiceArray[i].select(j);
						}
					}
				}
			}else{
				Object defaultValue = currParam.getDefaultValue(fileInfo);
				if(defaultValue != null && !defaultValue.toString().equals("[null]") && !defaultValue.toString().equals("")){
					 textArray[i].setText(defaultValue.toString());
				}else{
					textArray[i].setText("To be filled in");
				}	
			}
			// Clears stored values so earlier input is not returned before the next validation.
			currParam.setValue(null);
			if(currParam instanceof QueryMultiValueInParam)
			{
				((QueryMultiValueInParam)currParam).setValues(null);
			}
			// Selecting the placeholder lets the first keystroke replace it.
			if(textArray[i]!=null && textArray[i].getText().equals("To be filled in")){
					textArray[i].selectAll();
			}
			// Focus goes to the first parameter's widget, whichever kind it is.
			if( i == 0 ){
				if(textArray[i] != null){
					textArray[i].requestFocusInWindow();
				}else if(choiceArray[i] != null){
					choiceArray[i].requestFocusInWindow();
				}else if(listArray[i] != null){
					listArray[i].requestFocusInWindow();
				}
			}						
		}
	}
	
	/**
	 * Keeps going after a failure, so every parameter has its value set or cleared before
	 * showError reads them.
	 */
	private boolean areAllValid()
	{
		boolean flag = true;
		for(int i=0; i < nParam; i++)
		{
			if(makeQueryInParam(i) == false){
				flag = false;
			} 
		}
		return flag;
	}
	
	/**
	 * Reads the widget at index and converts each string using the parameter's SQL type and date
	 * format, then stores the result. When any conversion throws, it clears the stored value and
	 * returns false.
	 */
	private boolean makeQueryInParam(int index)
	{
		
		QueryInParam currParam = parameter[index];
		
		String[] valueString = new String[1];
		boolean multiValue = false;
		
		if(currParam.isMapToColumn() || currParam.getSelectionChoices() != null){
			if(currParam instanceof QueryMultiValueInParam){
				multiValue = true;
				valueString = listArray[index].getSelectedItems();			
			}else{
				if(choiceArray[index].getSelectedIndex() >= 0)
					valueString[0] = choiceArray[index].getItem(choiceArray[index].getSelectedIndex());
				else
					valueString[0] = null;
			}
		}else{
			valueString[0] = textArray[index].getText();
			if(currParam instanceof QueryMultiValueInParam){		      
				multiValue = true;
				// Typed multi-values are split by readMultiValues; a null result makes the
				// conversion loop throw, which counts as a failed conversion.
				valueString = readMultiValues(valueString[0]);
			}
		}
		
		Vector valueObject = new Vector();
		try
		{
			for(String element : valueString){
				valueObject.addElement(DataType.createObject(element, 
						DataType.mapType(currParam.getSqlType()), currParam.getDateFormat()));
			}
		}
		catch(Exception ex)
		{
			if(multiValue)
				((QueryMultiValueInParam)currParam).setValues(null);
			else
				currParam.setValue(null);
			return false;
		}
		if(multiValue)
		{
			// An empty list selection is stored as null values rather than an empty Vector.
			if( valueObject.size() == 0)
				valueObject = null;
			((QueryMultiValueInParam)currParam).setValues(valueObject);
		
			// For column-mapped lists the single value also records whether every item is
			// selected, by comparing counts; 4 of 4 items selected gives the select-all marker.
			if(currParam.isMapToColumn()){
				if(listArray[index] !=null && valueObject != null && listArray[index].getItemCount() == valueObject.size()){
					((QueryMultiValueInParam)currParam).setValue(
						"SELECT_-_ALL_-_MULTIPLE_-_VALUES");
				}else{
					((QueryMultiValueInParam)currParam).setValue(
						"NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES");
				}
			}
		}
		else
			currParam.setValue(valueObject.elementAt(0));

		return true;
	}
	
	private void showError()
	{
		String paramString = "";
		// Adds one line per parameter whose getValue is null, naming its expected SQL type.
		for(int i=0; i < nParam; i++)
		{
			QueryInParam currParam = parameter[i];
			
			if(currParam.getValue() == null)
			{
				paramString += ("Type of " + currParam.getPromptName() + " should be " + 
					DataType.getTypeName(currParam.getSqlType() ) +
					" " + "\n" + "   ");
			}
		}
		String message = "Parameter value doesn't match its data type: " +
			"\n" + " " + "\n" + "   " + paramString;
		
		OurMessageDialog.showError(this, true, message);
	}
	
	/**
	 * Does nothing when no listener is registered; the event source is the given component.
	 */
	protected final void fireEvent(Component c, int id, String cmd)
	{
		if (listener != null)
			listener.actionPerformed(new ActionEvent(c, id, cmd));
	}
	/**
	 * Splits typed text with StreamTokenizer. Characters from '-' through '9' (minus, dot, slash
	 * and the digits) become word characters, so numbers and dates stay as text; spaces and commas
	 * separate entries, so "10, 2.5" gives "10" and "2.5". Returns null for null input, input with
	 * no tokens, or a tokenizer failure.
	 */
	private String[] readMultiValues(String valueString)
	{		          
		if(valueString == null) return null;
		try
		{			
			Vector vect = new Vector();			
			StreamTokenizer st = new StreamTokenizer(new StringReader(valueString));		     
			st.ordinaryChars('-', '9');
			st.wordChars('-', '9');

			for(int ttype = st.nextToken(); ttype != StreamTokenizer.TT_EOF; ttype = st.nextToken())
			{						
				if(ttype == StreamTokenizer.TT_NUMBER)
					vect.addElement(st.nval +"");				
				else if(st.sval != null)
					vect.addElement(st.sval);
			}
			if(vect.size() == 0) return null;
			String[] ret = new String[vect.size()];
			for(int i=0; i < ret.length; i++)
			   ret[i] = (String)vect.elementAt(i);
			return ret;
		}
		catch(Exception ex)
		{
		   return null;
		}
	}
	/**
	 * Builds a 5-row multi-select list or a drop-down from the string forms of the values,
	 * skipping null entries, and stores it at array[index]; the caller passes listArray or
	 * choiceArray to match isMultiValue.
	 */
	private Component createComponent(boolean isMultiValue, Vector values, Object[]array, int index){
		
		Component comp;
		if(isMultiValue){
			List list = new List(5, true);
			if(values != null){
				for (int j=0; j<values.size(); j++)
				   if (values.elementAt(j) != null)
					   list.add(values.elementAt(j).toString());
			}
			comp = list;
			array[index] = list;
		}else{
			comp = new OurChoice();
			if(values != null){
				for (int j=0; j<values.size(); j++)
				   if (values.elementAt(j) != null)
					   ((OurChoice)comp).add(values.elementAt(j).toString());
			}
			array[index] = comp;
		}
		return(comp);
	}
	/**
	 * Creates the borderless select-all and select-none image buttons for one parameter, registers
	 * this panel as their listener, and returns them in a right-aligned row.
	 */
	private OurPanel makeSelectionPanel(int paramIndex){
		OurPanel selectionPanel = new OurPanel(new FlowLayout(FlowLayout.RIGHT));
		     
		//add two buttons for multiple values of list;
		String allStr = ServerMessage.imagesPath + "selectAll.png";
		String noneStr = ServerMessage.imagesPath + "unselectAll.png";
		selectionPanel.add(allButton[paramIndex] = new JButton(IOUtil.getImageIcon(allStr)));
		selectionPanel.add(noneButton[paramIndex] = new JButton(IOUtil.getImageIcon(noneStr)));
		allButton[paramIndex].setBorder(BorderFactory.createEmptyBorder());
		allButton[paramIndex].setContentAreaFilled(false);
		allButton[paramIndex].addActionListener(this);
		noneButton[paramIndex].setBorder(BorderFactory.createEmptyBorder());
		noneButton[paramIndex].setContentAreaFilled(false);
		noneButton[paramIndex].addActionListener(this);
		selectionPanel.add(allButton[paramIndex]);
		selectionPanel.add(noneButton[paramIndex]);	
		return(selectionPanel);
	}
}
