/*
 * Builds a form with one row per input parameter of the given query file. Each row holds a
 * single-choice drop-down or a multi-select list when the parameter has fixed choices or maps to a
 * table column, and a text field otherwise. resetPanel loads each parameter's default into its
 * widget and clears the stored values. areAllValid and makeQueryInParam convert widget text into
 * typed objects and write them back into the same parameter objects that getInParamValue and
 * getQueryInParam return. OK notifies listeners only after every parameter converts, Cancel
 * notifies them without checking, and the All/None buttons select or clear a list.
 */
package sellerio.chartviewer.swing;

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
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

/**
 * EnterInParamPanel The panel displaying parameter-related information
 *   
 */
public class EnterInParamPanel extends sellerio.common.paramquery.OurPanel implements ActionListener {
	
	QueryFileInfo fileInfo;
	/**
	 * Holds the array from fileInfo's input set; makeQueryInParam writes converted values into
	 * these objects, and both getters return this same array.
	 */
	QueryInParam[] parameter;
	int nParam;
	
	/**
	 * Builds the panel without a Cancel button.
	 */
	public EnterInParamPanel(QueryFileInfo fileInfo, boolean showOKbutton) {
		this(fileInfo, showOKbutton, false);
	}
	
	boolean showOKbutton;
	boolean showCancelButton;

	/**
	 * Lays out rows in one GridBagLayout. A multi-value selection parameter first gets a row at
	 * column 2 for its All/None buttons. Every parameter then gets a row with its label at column
	 * 0 and its input spanning columns 1 and 2.
	 */
	@SuppressWarnings("deprecation")
	public EnterInParamPanel(QueryFileInfo fileInfo, boolean showOKbutton, boolean showCancelButton) {		
		super();		
		this.fileInfo = fileInfo;
		parameter = fileInfo.getInSet().getParameter();
		nParam = parameter.length;
		this.showOKbutton = showOKbutton;
		this.showCancelButton = showCancelButton;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		sellerio.common.paramquery.OurPanel paramPanel = new sellerio.common.paramquery.OurPanel(gbl);
		
		
		gbc.anchor = GridBagConstraints.WEST;
		
		// Each array has one slot per parameter, and a slot stays null unless that parameter uses
		// that kind of widget; later code relies on this, e.g. the textArray[i]!=null checks in
		// resetPanel.
		this.choiceArray   = new OurChoice[nParam];
		this.textArray     = new OurTextField[nParam];
		this.listArray     = new List[nParam];
		this.allButton     = new JButton[nParam];
		this.noneButton    = new JButton[nParam];
		
		Component comp;
		Label labelComp;
		sellerio.common.paramquery.OurPanel selectionPanel;
		
		QueryInParam currParam;		
		
		int gridy = 0;
		for(int i=0; i<nParam; i++) {
			currParam = parameter[i];
			labelComp = new Label(currParam.getPromptName());
			if(currParam.getSelectionChoices()!=null) {
				boolean isMultiValue = 
					currParam instanceof QueryMultiValueInParam;
				// Chooses which widget array createComponent stores into: lists for multi-value
				// parameters, choices otherwise.
				Object[] array = choiceArray;
				if(isMultiValue) {
					array = listArray;
					selectionPanel = makeSelectionPanel(i);
					
					gbc.gridx = 2;
					gbc.gridy = gridy++;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.anchor = GridBagConstraints.LINE_END;
					// The top gap separates this button row from the previous parameter's row; the
					// first parameter gets none.
					if(i>0) {
						gbc.insets = new Insets(12,0,0,0);
					} else {
						gbc.insets = new Insets(0,0,0,0);
					}
					gbc.weightx = 0.5;
					gbc.weighty = 0.0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel,gbc);
					paramPanel.add(selectionPanel);
				}
				comp = createComponent(isMultiValue, 
						               currParam.getSelectionChoices(),
						               array, i);
			} else if(currParam.isMapToColumn()) {	
				// If the distinct-value lookup throws, the stack trace is printed and the widget
				// is built from this empty vector.
				Vector distinctValue=new Vector();
				try {
					distinctValue=QueryParser.getDistinctValues(fileInfo, currParam.getTableName(),currParam.getColumnName());
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				boolean isMultiValue = currParam instanceof QueryMultiValueInParam;
				Object[] array = choiceArray;
				if(isMultiValue) {
					array = listArray;
					selectionPanel = makeSelectionPanel(i);
					gbc.gridx = 2;
					gbc.gridy = gridy++;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.anchor = GridBagConstraints.LINE_END;
					if(i>0) {
						gbc.insets = new Insets(12,0,0,0);
					} else {
						gbc.insets = new Insets(0,0,0,0);
					}
					gbc.weightx = 0.5;
					gbc.weighty = 0.0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel,gbc);
					paramPanel.add(selectionPanel);
				}
					comp = createComponent(isMultiValue, distinctValue, array, i);
				
			}
			else {
				textArray[i] = new OurTextField("To be filled in",20);
				comp = textArray[i];
			}
			
			// gridy advances once per parameter, plus once more for each multi-value selection
			// parameter.
			gbc.gridy = gridy++;

			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(1,1,1,1);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridwidth = 1;
			gbl.setConstraints(labelComp,gbc);
			paramPanel.add(labelComp);
			
			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(1,1,1,1);
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridwidth = 2;
			gbl.setConstraints(comp,gbc);
			paramPanel.add(comp);
			
		}
		
		// Runs only after every widget exists, because resetPanel indexes all the widget arrays.
		resetPanel();
		
		add("North", paramPanel);
		sellerio.common.paramquery.OurPanel buttonPanel = new sellerio.common.paramquery.OurPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(resetButton = new OurButton("Reset"));
		resetButton.addActionListener(this);
		// OK and Cancel exist only on request, so okButton and cancelButton may stay null;
		// setEnabled checks for this.
		if(showOKbutton) { 
			buttonPanel.add(okButton = new OurButton("OK"));
			okButton.addActionListener(this);
		}
		if(showCancelButton) {
			buttonPanel.add(cancelButton = new OurButton("Cancel"));
			cancelButton.addActionListener(this);
		}
		add("South", buttonPanel);
	}
	
	// Enforces a minimum size and leaves extra height for the button row
	public Dimension getPreferredSize() {
		Dimension superSize = super.getPreferredSize();


		// A 150x70 layout becomes 200x100: the width is raised to the 200 floor, and the height
		// 70+30=100 beats the floor of 90.
		return new Dimension(Math.max(200, superSize.width), 
							 Math.max(90, superSize.height+30));
	}
	
	OurButton	resetButton;
	OurButton	okButton;
	OurButton cancelButton;
	OurChoice[]   choiceArray;
	OurTextField[] textArray;
	List[] listArray;
	JButton[] allButton;
	JButton[] noneButton;

	/**
	 * Listener chain built by AWTEventMulticaster, excluded from serialization; it stays null
	 * until a listener is added, which fireEvent checks.
	 */
	private transient ActionListener listener;

	public synchronized void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listener = AWTEventMulticaster.remove(listener, l);
	}

	/**
	 * Returns the array as is, without validating; it holds whatever the last reset or conversion
	 * stored.
	 */
	public QueryInParam[] getInParamValue() {
		return parameter;
	}
	/**
	 * OK converts every parameter first and shows the error dialog instead of notifying when any
	 * fails. Events passed on carry this panel as source, id 0 and the clicked button's command,
	 * so a listener tells OK from Cancel by the command string.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source==resetButton)
			resetPanel();
		else if(source==okButton) {
			if(areAllValid()) {				
				fireEvent(this, 0, e.getActionCommand());
			} else {
				showError();
			}
		}else if(source==cancelButton) {
			fireEvent(this, 0, e.getActionCommand());
		}
		// This loop runs for every event; slots of parameters without All/None buttons are null
		// and can never equal the event source.
		for(int i=0; i<allButton.length; i++) {
			if(source==allButton[i]) {
				int cnt = listArray[i].getItemCount();
				for(int j=0; j<cnt; j++) {
					listArray[i].select(j);
				}
			} else if(source==noneButton[i]) {
				int cnt = listArray[i].getItemCount();
				for(int j=0; j<cnt; j++) {
					listArray[i].deselect(j);
				}
			}
		}
	}
	/**
	 * Only the buttons and the cursor change, with a wait cursor while disabled; the input widgets
	 * stay editable, and the superclass setEnabled is not called.
	 */
	public void setEnabled(boolean state) {
		resetButton.setEnabled(state);
		if(okButton!=null) 
			okButton.setEnabled(state);
		if(cancelButton!=null) 
			cancelButton.setEnabled(state);
		if(state)
			setCursor(Cursor.getDefaultCursor());
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Converts all parameters and returns the shared array, or shows the error dialog and returns
	 * null.
	 */
	public QueryInParam[] getQueryInParam() {
		if(areAllValid())
			return parameter;
		else {
			showError();
			return null;
		}
	}
	/**
	 * List items are matched to the default by exact string equality. A choice keeps its current
	 * selection when no item matches. A text field shows the default unless it is null, empty or
	 * "[null]", in which case it shows the placeholder. Stored values are cleared afterwards, and
	 * focus goes to the first parameter's widget.
	 */
	private void resetPanel() {
		String s;
		QueryInParam currParam;
		for(int i=0; i<nParam; i++) {
			currParam = parameter[i];
			if(currParam.isMapToColumn() || currParam.getSelectionChoices()!=null) {
				if(currParam instanceof QueryMultiValueInParam) {
					Object defaultValue = currParam.getDefaultValue(fileInfo);
					String currDefaultValue = defaultValue == null ? null : defaultValue.toString();
					for(int j=0; j<listArray[i].getItemCount(); j++) {
						if(listArray[i].getItem(j).equals(currDefaultValue)) {
							listArray[i].select(j);
							listArray[i].makeVisible(j);
						} else
							listArray[i].deselect(j);
					}
				} else {								
					Object defaultValue = currParam.getDefaultValue(fileInfo);
					s = defaultValue == null ? null : defaultValue.toString();
					for(int j=0; j<choiceArray[i].getItemCount(); j++) {
						if(choiceArray[i].getItem(j).equals(s))
							choiceArray[i].select(j);						
					}
				}
			}
			else {

				Object defaultValue = currParam.getDefaultValue(fileInfo);
				if(defaultValue!=null && !defaultValue.toString().equals("[null]")
						&& !defaultValue.toString().equals("")) {
					s = defaultValue.toString();
				} else {
					s = "To be filled in";
				}

				textArray[i].setText(s);
			}
			currParam.setValue(null);
			if(currParam instanceof QueryMultiValueInParam) {
				((QueryMultiValueInParam) currParam).setValues(null);
			}
			// Selecting the placeholder lets the user's first keystroke replace it.
			if(textArray[i]!=null && 
			   textArray[i].getText().equals("To be filled in"))
				textArray[i].selectAll();
			if(i==0) {
				if(textArray[i]!=null)
					textArray[i].requestFocusInWindow();
				else if(choiceArray[i]!=null)
					choiceArray[i].requestFocusInWindow();
				else if(listArray[i]!=null)
					listArray[i].requestFocusInWindow();
			}
		}
	}
	/**
	 * Runs makeQueryInParam on every parameter without stopping at the first failure, so each
	 * parameter's stored value is refreshed; returns true only if all of them converted.
	 */
	private boolean areAllValid() {
		boolean flag = true;
		for(int i=0; i<nParam; i++) {
			if(!makeQueryInParam(i))
				flag = false;
		}
		return flag;		
	}
	/**
	 * Reads one parameter's widget as strings and converts each string through DataType, using the
	 * parameter's SQL type and date format. Any conversion exception fails the whole parameter and
	 * clears its stored value or values.
	 */
	private boolean makeQueryInParam(int index) {
		Object v=null;
		QueryInParam currParam = parameter[index];
		// Holds one slot by default; when no choice is selected, the null entry is still passed to
		// DataType.createObject.
		String[] valueString = new String[1];
		boolean multiValue = false;
		if(currParam.isMapToColumn() || currParam.getSelectionChoices()!=null) {
			if(currParam instanceof QueryMultiValueInParam) {
				multiValue = true;
				valueString = listArray[index].getSelectedItems();
			} else
				if(choiceArray[index].getSelectedIndex()>=0) {
					valueString[0] = 
						choiceArray[index].getItem
							(choiceArray[index].getSelectedIndex());
				} else {
					valueString[0] = null;
				}			
		} else {
			valueString[0] = textArray[index].getText();
			if(currParam instanceof QueryMultiValueInParam) {
				// Free text holds several values; split it into tokens
				multiValue = true;
				// When the text holds no tokens this returns null, and iterating over it throws
				// inside the try below, so the parameter counts as invalid.
				valueString = readMultiValues(valueString[0]);

			}
		}
		boolean success = true;
		Vector valueObject = new Vector();
		try {
			for(String stringElement:valueString) {
				v= DataType.createObject(stringElement, 
												  DataType.mapType(currParam.getSqlType()), 
												  currParam.getDateFormat());
				valueObject.addElement(v);
			}
		} catch(Exception ex) {				
			success = false;
		}
		
		if(success) {
			if(multiValue) {
				// An empty list selection is stored as null rather than as an empty vector.
				if(valueObject.size()==0)
					valueObject = null;
				((QueryMultiValueInParam) currParam).setValues(valueObject);
				// Column-mapped lists also get a marker value: the all-selected marker when the
				// number of converted values equals the list's item count (for example 4 of 4),
				// otherwise the not-all marker.
				if(currParam.isMapToColumn()) {
					if(valueObject!=null && listArray[index]!=null && 
						listArray[index].getItemCount()==valueObject.size())
						((QueryMultiValueInParam) currParam).
							setValue("SELECT_-_ALL_-_MULTIPLE_-_VALUES");
					else
						((QueryMultiValueInParam) currParam).
							setValue("NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES");
				}
			} else  {
				// Element 0 always exists here because the single-value path builds exactly one
				// string.
				currParam.setValue(valueObject.elementAt(0));
			}				
		} else {
			if(multiValue)
				((QueryMultiValueInParam) currParam).setValues(null);
			else
				currParam.setValue(null);						
				return false;
		}
		return true;
	}
	/**
	 * Lists each parameter whose getValue() is null, with its prompt and the type name of its SQL
	 * type.
	 */
	private void showError() {
		String paramString = "";
		QueryInParam currParam;
		for(int i=0;i<nParam; i++) {
			currParam = parameter[i];
			if(currParam.getValue()==null)
				paramString += ("Type of " + currParam.getPromptName() + 
								" should be " + DataType.getTypeName(currParam.getSqlType()) 
								+ " \n   ");
		}
		String message = 
			"Parameter value doesn't match its data type: \n \n   "
			+ paramString;		

		OurMessageDialog.showError(this, true, message);
	}
	
	/**
	 * Builds a new ActionEvent from the given source, id and command; nothing happens while no
	 * listener is registered.
	 */
	protected final void fireEvent(Component c, int id, String cmd) {
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(c, id, cmd));
		}
	}
	// Splits the text into tokens and returns one String per value,
	// or null if there are none
	private String[] readMultiValues(String valueString) {
		if(valueString==null) {
			return null;
		}
		try {
			Vector vect = new Vector();
			StreamTokenizer st = new StreamTokenizer(new StringReader(valueString));
			// ordinaryChars first clears the default number parsing for this range; only then does
			// wordChars mark it as word characters.
			st.ordinaryChars('-', '9');
			st.wordChars('-', '9');
			// StreamTokenizer splits on whitespace and handles quoted strings; digits, '-', '.' and
			// '/' are word characters, so "3" stays "3" and a slash is kept.
			for(int ttype=st.nextToken(); ttype !=StreamTokenizer.TT_EOF; ttype=st.nextToken()) {
				// Number tokens, if any occur, are turned back into text through their double
				// value, so 3 would become "3.0".
				if(ttype==StreamTokenizer.TT_NUMBER) {
					vect.addElement(st.nval+"");
				} else if(st.sval != null) {
					vect.addElement(st.sval);
				}
			}
			if(vect.size()==0)
				return null;
			String[] ret = new String[vect.size()];
			for(int i=0; i<ret.length; i++)
				ret[i] = (String) vect.elementAt(i);
			return ret;
		} catch(Exception ex) {
			return null;
		}
	}		
	/**
	 * Fills a multi-select List with 5 visible rows, or an OurChoice, from the toString forms of
	 * the values, skipping null entries; a null vector gives an empty widget. The widget is stored
	 * at array[index] and returned.
	 */
	private Component createComponent(boolean isMultiValue, Vector values,
					Object[] array, int index) {
		if(isMultiValue) {
			List list = new List(5, true);
			if(values!=null)
			for(int j=0; j<values.size(); j++) {
				if(values.elementAt(j)!=null)
				list.add(values.elementAt(j).toString());
			}
			array[index] = list;
			return list;
		} else {
			OurChoice choice = new OurChoice();
			if(values!=null)
			for(int j=0; j<values.size(); j++) {
				if(values.elementAt(j)!=null)
				choice.add(values.elementAt(j).toString());
			}
			array[index] = choice;
			return choice;
		}
	}

	/**
	 * Creates icon-only All/None buttons for one multi-value parameter. They are stored at
	 * paramIndex so actionPerformed can map a click to listArray[paramIndex], and this panel is
	 * registered as their listener.
	 */
	@SuppressWarnings("deprecation")
	private sellerio.common.paramquery.OurPanel makeSelectionPanel(int paramIndex) {
		sellerio.common.paramquery.OurPanel selectionPanel = new sellerio.common.paramquery.OurPanel(new FlowLayout(FlowLayout.RIGHT));
		
		String allStr = ServerMessage.imagesPath  + "selectAll.png";
		String noneStr = ServerMessage.imagesPath  + "unselectAll.png";
		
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
		
		return selectionPanel;
	}
}
