/*
 * Modal dialog that collects report parameter values, building one row per parameter. Each row
 * holds a drop-down or multi-select list when the parameter uses choices, otherwise a text field,
 * with a Calendar button for date-time types. Parameters form consecutive order groups sized by
 * seq. Picking a value in one group sends all earlier values to ReportInfo.getNextParamOrderValues
 * and refills only the next group's controls, so the cascade moves one group per change. OK
 * converts every control into outputObj through areAllValid and closes only on success, after
 * which callers read the result through getValues.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.OurPanel;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.reportdesigner.PageViewer.swing.CButton;
import sellerio.reportdesigner.PageViewer.swing.CPanel;
import sellerio.reportdesigner.PageViewer.swing.CTextField;
import sellerio.reportdesigner.ReportViewer.CDialog;
import sellerio.reportdesigner.ReportViewer.CLabel;
import sellerio.reportdesigner.ReportViewer.CMessageDialog;

/**
 * Every per-parameter array shares one index: position i in columnName, choice, sqlType and the
 * control arrays describes the same parameter, and the code reads useComboBox, isMultiValue,
 * sqlType and isSecParamMapped up to columnName.length.
 */
@SuppressWarnings("serial")
public class EnterParamDialog extends CDialog implements ActionListener,
		ItemListener {

	private static final Logger LOGGER = Logger.getLogger(EnterParamDialog.class.getName());

	/**
	 * Select-all buttons, created only for multi-value list parameters; other slots stay null.
	 */
	JButton[] allButton;

	JButton[] noneButton;

	String[] columnName;

	/**
	 * Values behind each drop-down or list, with nulls removed so item position k maps to
	 * choice[i][k]; the cascade replaces an entry whenever it refills that control.
	 */
	Object[][] choice;

	boolean[] isMultiValue;

	boolean[] useComboBox;

	int[] sqlType;

	CButton okButton;

	CButton resetButton;

	/**
	 * For each parameter exactly one of choiceArray, listArray or textArray holds its control; the
	 * other two stay null at that index.
	 */
	CChoice[] choiceArray;

	CTextField[] textArray;

	List[] listArray;

	Component parent;

	/**
	 * Converted values filled by areAllValid; null until OK is first pressed.
	 */
	Object[] outputObj;

	Object[] defaultValue;

	/**
	 * Parameters marked here are never shown and always yield the USE_SECURITY_OPTION marker
	 * instead of a user value.
	 */
	boolean[] isSecParamMapped;

	String[] dateFormat;

	CButton[] dateButArray;

	/**
	 * Previously used values; an entry equal to "UnMapped" makes resetPanel fall back to
	 * defaultValue.
	 */
	Object[] prevParamVal;

	ReportInfo reportInfo;

	/**
	 * Size of each consecutive order group, e.g. {2, 1, 3} puts parameters 0-1, 2 and 3-5 in
	 * groups 0, 1 and 2.
	 */
	int[] seq;

	CPanel paramPanel;

	GridBagLayout gbl;

	GridBagConstraints gbc;

	/**
	 * Passed unchanged to getNextParamOrderValues.
	 */
	int[] mapping;

	/**
	 * An entry above -1 hides that parameter's row and suppresses its Calendar button;
	 * getFirstIndex looks for the first entry at -1 or below.
	 */
	int[] reorderedMapping;

	public EnterParamDialog(ReportInfo reportInfo, Frame frame,
			String[] columnName, Object[][] choice, boolean[] isMultiValue,
			boolean[] useComboBox, int[] sqlType, Object[] defaultValue,
			boolean[] isSecParamMapped, String[] dateFormat,
			Object[] prevParamVal, int[] seq, int[] mapping,
			int[] reorderedMapping) {
		super(frame, "Enter Dialog", true);
		this.reportInfo = reportInfo;
		this.columnName = columnName;
		this.choice = choice;
		this.isMultiValue = isMultiValue;
		this.useComboBox = useComboBox;
		this.sqlType = sqlType;
		this.defaultValue = defaultValue;
		this.isSecParamMapped = isSecParamMapped;
		this.dateFormat = dateFormat;
		this.prevParamVal = prevParamVal;
		this.seq = seq;
		this.mapping = mapping;
		this.reorderedMapping = reorderedMapping;
		// init runs after every field is set because getPanel and resetPanel read them while
		// building the controls.
		init();
	}

	private void init() {
		if (columnName.length > 1)
			setBorder("Please enter values");
		else
			setBorder("Please enter value");
		add("Center", getPanel());
		Dimension screensize = getToolkit().getScreenSize();
		// pack must run before the size is read so the dialog can be centered from its preferred
		// width and height.
		pack();
		int width = getSize().width;
		int height = getSize().height;
		// Closing the window skips areAllValid, so outputObj keeps whatever it held: null, or a
		// partial array from a failed OK.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		});
		setBounds((screensize.width - width) / 2,
				(screensize.height - height) / 2, width, height);
	}

	private CPanel getPanel() {
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		paramPanel = new CPanel(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		choiceArray = new CChoice[columnName.length];
		textArray = new CTextField[columnName.length];
		dateButArray = new CButton[columnName.length];
		listArray = new List[columnName.length];
		allButton = new JButton[columnName.length];
		noneButton = new JButton[columnName.length];
		for (int j = 0; j < columnName.length; j++) {
			// Calendar buttons are created first so the row loop can tell, by a non-null slot,
			// which text fields need the extra button.
			if ((reorderedMapping == null || j >= reorderedMapping.length || reorderedMapping[j] <= -1)
					&& !(useComboBox[j])
					&& DataType.isDateTime(DataType.mapType(sqlType[j]))) {
				dateButArray[j] = new CButton("Calendar");
			}
		}
		int gridy = 0; // use to record which row we are in
		for (int i = 0; i < columnName.length; i++) {

			Component labelComp = new CLabel(columnName[i]);
			Component comp;
			if (useComboBox[i]) {
				Object[] array = choiceArray;
				// A multi-value list gets an extra row above it for the all/none buttons in column
				// 2, with a 12-pixel top gap for every parameter but the first, so gridy advances
				// twice for it.
				if (isMultiValue[i]) {
					array = listArray;
					OurPanel selectionPanel = makeSelectionPanel(i);

					gbc.gridx = 2;
					gbc.gridy = gridy;
					gridy++;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.anchor = GridBagConstraints.LINE_END;
					if (i > 0)
						gbc.insets = new Insets(12, 0, 0, 0);
					else
						gbc.insets = new Insets(0, 0, 0, 0);
					gbc.weightx = 0.5;
					gbc.weighty = 0;
					gbc.gridwidth = 1;
					gbl.setConstraints(selectionPanel, gbc);
					paramPanel.add(selectionPanel);
				}
				// choice[i] is replaced by its null-free copy, keeping item positions aligned with
				// later lookups; array is choiceArray or listArray typed as Object[], matching the
				// control createComponent builds.
				comp = createComponent(isMultiValue[i], choice[i] = withoutNulls(choice[i]), array, i);
			} else {
				if (dateButArray[i] != null) {
					CPanel panel = new CPanel(new BorderLayout());
					textArray[i] = new CTextField("To be filled in", 20);
					textArray[i].addActionListener(this);
					panel.add("Center", textArray[i]);
					OurPanel panel2 = new OurPanel(new GridLayout(1, 2, 0, 0));
					panel2.add(dateButArray[i]);
					dateButArray[i].addActionListener(this);
					panel.add("East", panel2);
					comp = panel;
				} else {
					textArray[i] = new CTextField("To be filled in", 20);
					textArray[i].addActionListener(this);
					comp = textArray[i];
				}
			}
			// The label goes in column 0 and the control spans columns 1-2 of the same row.
			gbc.gridy = gridy;
			gridy++;
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 1;
			gbl.setConstraints(labelComp, gbc);
			// Hidden parameters still get controls that are reset and read like any other; only
			// adding them to the panel is skipped.
			if (!(reorderedMapping != null && i < reorderedMapping.length && reorderedMapping[i] > -1)
					&& !isSecParamMapped[i])
				paramPanel.add(labelComp);

			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 2;
			gbl.setConstraints(comp, gbc);
			if (!(reorderedMapping != null && i < reorderedMapping.length && reorderedMapping[i] > -1)
					&& !isSecParamMapped[i])
				paramPanel.add(comp);

		}
		CPanel mainPanel = new CPanel();
		// resetPanel runs before the OK and Reset buttons exist; it touches only parameter
		// controls.
		resetPanel();

		mainPanel.add("Center", paramPanel);
		CPanel buttonPanel = new CPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(resetButton = new CButton("Reset"));
		buttonPanel.add(okButton = new CButton("OK"));
		okButton.addActionListener(this);
		resetButton.addActionListener(this);
		mainPanel.add("South", buttonPanel);
		return mainPanel;
	}

	Object[] getValues() {
		return outputObj;
	}

	/**
	 * Restores every control to its previous or default value and enables only the first order
	 * group; also used by the Reset button.
	 */
	private void resetPanel() {
		for (int i = 0; i < columnName.length; i++) {
			int orderIndex = getOrderIndex(i);
			if (useComboBox[i]) {
				if (isMultiValue[i]) {
					String defaultStr = "";
					// A previous value wins over the default unless it is the "UnMapped" marker;
					// its DataType.toString form is matched against the item text.
					if (prevParamVal != null && i < prevParamVal.length
							&& !prevParamVal[i].equals("UnMapped"))
						defaultStr = DataType.toString(prevParamVal[i],
								dateFormat[i]);
					else
						defaultStr = DataType.toString(defaultValue[i],
								dateFormat[i]);
					
					// Matching items are selected and scrolled into view and all others
					// deselected, so Reset also clears the user's own selections.
					for (int j = 0; j < listArray[i].getItemCount(); j++) {
						if (defaultStr.equals((listArray[i].getItem(j)))) {
							listArray[i].select(j);
							listArray[i].makeVisible(j);
						}
						else
							listArray[i].deselect(j);
					}

					// A control stays enabled only when its order group equals getFirstIndex();
					// later groups wait for the cascade. With seq and reorderedMapping both null
					// both sides are 0, so every control is enabled.
					if (orderIndex == getFirstIndex())
						listArray[i].setEnabled(true);
					else
						listArray[i].setEnabled(false);

				} else {
					String defaultStr = "";
					if (prevParamVal != null && i < prevParamVal.length
							&& !prevParamVal[i].equals("UnMapped"))
						defaultStr = DataType.toString(prevParamVal[i],
								dateFormat[i]);
					else
						defaultStr = DataType.toString(defaultValue[i],
								dateFormat[i]);
					
					// When several items match, the last match stays selected.
					for (int j = 0; j < choiceArray[i].getItemCount(); j++) {
						if (defaultStr.equals(choiceArray[i].getItem(j)))
							choiceArray[i].select(j);
					}
					if (orderIndex == getFirstIndex())
						choiceArray[i].setEnabled(true);
					else
						choiceArray[i].setEnabled(false);
				}
			} else {
				// A null default, or one printing as "[null]", shows the placeholder text instead.
				if (defaultValue[i] != null
						&& !defaultValue[i].toString().equals("[null]")) {
					String defaultStr = DataType.toString(defaultValue[i],
							dateFormat[i]);
					textArray[i].setText(defaultStr);
				} else
					textArray[i].setText("To be filled in");

				if (orderIndex == getFirstIndex())
					textArray[i].setEnabled(true);
				else
					textArray[i].setEnabled(false);
			}
			// Selecting the placeholder lets the first keystroke replace it.
			if (textArray[i] != null
					&& textArray[i].getText().equals("To be filled in"))
				textArray[i].selectAll();
			// focus the first parameter's input
			if (i == 0) {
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
	 * Returns the first parameter of group order by summing the sizes of the groups before it;
	 * with seq {2, 1, 3}, order 2 gives 2 + 1 = 3. A null seq gives 0.
	 */
	private int getParamIndex(int order) {
		if (seq == null)
			return 0;
		int ct = 0;
		for (int i = 0; i < order; i++) {
			ct += seq[i];
		}
		return ct;
	}

	/**
	 * Walks the running total of group sizes to find the group holding parameter index; with seq
	 * {2, 1, 3}, index 4 passes totals 2 and 3 and returns group 2. An index past the last group,
	 * or a null seq, gives 0.
	 */
	private int getOrderIndex(int index) {
		if (seq == null)
			return 0;
		int ct = 0;
		for (int i = 0; i < seq.length; i++) {
			if (index < ct + seq[i])
				return i;
			else
				ct += seq[i];
		}
		return 0;
	}

	/**
	 * Item events come from the drop-downs and lists registered in createComponent.
	 */
	public void itemStateChanged(ItemEvent e) {

		valueChanged(e.getSource());

	}

	/**
	 * Refills the group after the one holding the changed control; any exception is logged and the
	 * panel is left as it was.
	 */
	public void valueChanged(Object source) {
		try {
			for (int i = 0; i < choiceArray.length; i++) {// choice
				if (choiceArray[i] != null) {
					if (source == choiceArray[i]) {
						// Controls before getFirstIndex() never drive the cascade.
						if(i<getFirstIndex())
							continue;
						int order = getOrderIndex(i);
						// The last group has nothing downstream, so the method returns at once,
						// skipping the validate and repaint at the end.
						if (seq == null || order == seq.length - 1) {
							return;
						}
						// index is the first parameter of the next group, so getSelectedValues
						// collects every parameter before it, including the one just changed; the
						// result is null when any earlier text fails to convert.
						int index = getParamIndex(order + 1);
						Object[] values = getSelectedValues(index);
						// The result is read as one value array per parameter of the next group,
						// paramChoice[j] belonging to parameter index + j.
						Object[][] paramChoice = reportInfo
								.getNextParamOrderValues(order + 1, values,
										mapping);
						for (int j = 0; j < paramChoice.length; j++) {
							paramChoice[j] = withoutNulls(paramChoice[j]);
							if (useComboBox[index + j]) {
								if (isMultiValue[index + j]) {
									// detach the item listeners while the list is refilled
									ItemListener[] il = listArray[index + j]
											.getItemListeners();

									for (ItemListener element : il) {
										listArray[index + j]
												.removeItemListener(element);
									}
									listArray[index + j].setEnabled(true);
									listArray[index + j].removeAll();
									if (paramChoice[j] != null) {
										for (int k = 0; k < paramChoice[j].length; k++) {
											// Date, time and timestamp values are shown through
											// the parameter's dateFormat; other values use
											// toString.
											if (sqlType[index + j] != Types.DATE
													&& sqlType[index + j] != Types.TIME
													&& sqlType[index + j] != Types.TIMESTAMP) {
												listArray[index + j]
														.add(paramChoice[j][k]
																.toString());
											} else {
												listArray[index + j]
														.add(QbDateFormat
																.getFormattedDateTime(
																		(Date) paramChoice[j][k],
																		dateFormat[index
																				+ j]));
											}
										}
									}

									// The listeners removed above are restored once the new items
									// are in place.
									for (ItemListener element : il) {
										listArray[index + j]
												.addItemListener(element);
									}
									listArray[index + j].setEnabled(true);
								} else {
									choiceArray[index + j].removeAll();
									if (paramChoice[j] != null) {
										for (int k = 0; k < paramChoice[j].length; k++) {
											choiceArray[index + j]
													.add(paramChoice[j][k]
															.toString());
										}
									}
									choiceArray[index + j].setEnabled(true);
								}

								// The null-free array replaces choice so later lookups by selected
								// position match the new items.
								choice[index + j] = paramChoice[j];
							} else {

								// Text parameters in the next group are only enabled and focused;
								// their content is left for the user.
								textArray[index + j].setEnabled(true);
								if (textArray[index + j].getText().equals(
										"To be filled in"))
									textArray[index + j].selectAll();
								textArray[index + j].requestFocusInWindow();
							}
						}
					}
				}
			}
			// The same cascade for a multi-select list as the source, here without detaching
			// listeners or formatting dates.
			for (int i = 0; i < listArray.length; i++) {// list
				if (listArray[i] != null) {
					if (source == listArray[i]) {
						if(i<getFirstIndex())
							continue;
						int order = getOrderIndex(i);
						if (seq == null || order == seq.length - 1) {
							return;
						}
						int index = getParamIndex(order + 1);
						Object[] values = getSelectedValues(index);
						Object[][] paramChoice = reportInfo
								.getNextParamOrderValues(order + 1, values,
										mapping);
						for (int j = 0; j < paramChoice.length; j++) {
							paramChoice[j] = withoutNulls(paramChoice[j]);
							if (useComboBox[index + j]) {
								if (isMultiValue[index + j]) {
									listArray[index + j].removeAll();
									if (paramChoice[j] != null) {
										for (int k = 0; k < paramChoice[j].length; k++) {
											listArray[index + j]
													.add(paramChoice[j][k]
															.toString());
										}
									}
									listArray[index + j].setEnabled(true);
								} else {
									choiceArray[index + j].removeAll();
									if (paramChoice[j] != null) {
										for (int k = 0; k < paramChoice[j].length; k++) {
											choiceArray[index + j]
													.add(paramChoice[j][k]
															.toString());
										}
									}
									choiceArray[index + j].setEnabled(true);
								}
								choice[index + j] = paramChoice[j];
							} else {
								textArray[index + j].setEnabled(true);
								if (textArray[index + j].getText().equals(
										"To be filled in"))
									textArray[index + j].selectAll();
								textArray[index + j].requestFocusInWindow();
							}
						}
					}
				}
			}
			paramPanel.validate();
			paramPanel.repaint();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to perform action", ex);
		}
	}

	/**
	 * Handles OK, Reset, the all/none buttons, Enter in a text field and the Calendar buttons; the
	 * checks run one after another, so a source not matched by one block falls through to the
	 * next.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// OK closes only when every value converts; otherwise the dialog stays open and shows the
		// failing parameters.
		if (source == okButton) {
			if (areAllValid()) {
				setVisible(false);
				dispose();
			} else {
				showError();
			}
		}

		else if (source == resetButton) {
			resetPanel();

		}
		// Null slots for non-list parameters never equal the source, so only list parameters
		// match; after selecting all or none, valueChanged refills the next group.
		for (int i = 0; i < allButton.length; i++) {
			if (source == allButton[i]) {
				int cnt = listArray[i].getItemCount();
				for (int j = 0; j < cnt; j++) {
					listArray[i].select(j);
				}
				valueChanged(listArray[i]);
			} else if (source == noneButton[i]) {
				int cnt = listArray[i].getItemCount();
				for (int j = 0; j < cnt; j++) {
					listArray[i].deselect(j);
				}
				valueChanged(listArray[i]);
			}
		}
		try {
			for (int i = 0; i < textArray.length; i++) {// text
				if (textArray[i] != null) {
					// Enter in a text field drives the same cascade as valueChanged, reading the
					// typed value through getSelectedValues.
					if (source == textArray[i]) {
						if(i<getFirstIndex())
							continue;
						int order = getOrderIndex(i);
						if (seq == null || order == seq.length - 1) {
							return;
						}
						int index = getParamIndex(order + 1);
						Object[] values = getSelectedValues(index);
						Object[][] paramChoice = reportInfo
								.getNextParamOrderValues(order + 1, values,
										mapping);
						for (int j = 0; j < paramChoice.length; j++) {
							paramChoice[j] = withoutNulls(paramChoice[j]);
							if (useComboBox[index + j]) {
								if (isMultiValue[index + j]) {
									listArray[index + j].removeAll();
									if (paramChoice[j] != null) {
										for (int k = 0; k < paramChoice[j].length; k++) {
											listArray[index + j]
													.add(paramChoice[j][k]
															.toString());
										}
									}
									listArray[index + j].setEnabled(true);
								} else {
									choiceArray[index + j].removeAll();
									if (paramChoice[j] != null) {
										for (int k = 0; k < paramChoice[j].length; k++) {
											choiceArray[index + j]
													.add(paramChoice[j][k]
															.toString());
										}
									}
									choiceArray[index + j].setEnabled(true);
								}
								choice[index + j] = paramChoice[j];
							} else {
								textArray[index + j].setEnabled(true);
								if (textArray[index + j].getText().equals(
										"To be filled in"))
									textArray[index + j].selectAll();
								textArray[index + j].requestFocusInWindow();
							}
						}
					}
				}
			}
			paramPanel.validate();
			paramPanel.repaint();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to perform action", ex);
		}
		for (int i = 0; i < dateButArray.length; i++) {
			if (dateButArray[i] != null && source == dateButArray[i]) {
				CCalendarDialog calendarDialog = new CCalendarDialog(this,
						sqlType[i]);
				Date curTime = null;
				// The field's current text seeds the calendar when it parses as a date; the
				// placeholder or unparsable text leaves the calendar unseeded.
				try {
					curTime = (Date) DataType.createObject(textArray[i]
							.getText(), DataType.mapType(sqlType[i]),
							dateFormat[i]);
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Can't get current time", ex);
					curTime = null;
				}
				if (curTime != null)
					calendarDialog.setTime(curTime);
				calendarDialog.setVisible(true);
				// A cancelled pick leaves the text unchanged.
				if (calendarDialog.isCancelled())
					return;
				textArray[i].setText(DataType.toString(calendarDialog.getTime(),
						dateFormat[i]));
				textArray[i].selectAll();
				textArray[i].requestFocusInWindow();
				// Re-entering actionPerformed with the text field as source makes the picked date
				// cascade just as pressing Enter would.
				actionPerformed(new ActionEvent(textArray[i],
						ActionEvent.ACTION_PERFORMED, null));
				return;
			}
		}
	}

	/**
	 * Returns the first parameter whose reorderedMapping entry is -1 or below; {3, 5, -1, 2} gives
	 * 2. Null, empty or fully mapped arrays give 0.
	 */
	private int getFirstIndex() {
		if(reorderedMapping == null || reorderedMapping.length == 0)
			return 0;
		for(int i = 0; i < reorderedMapping.length; i++)
			if(reorderedMapping[i] <= -1)
				return i;
		return 0;
	}

	/**
	 * Builds the values of parameters 0 to index - 1 for the cascade query, with the same
	 * conversions as areAllValid but accepting an empty list selection.
	 */
	private Object[] getSelectedValues(int index) {
		Object[] values = new Object[index];
		try {
			for (int i = 0; i < index; i++) {
				if (isSecParamMapped[i])
					values[i] = "USE_SECURITY_OPTION";
				else if (useComboBox[i]) {
					if (isMultiValue[i]) {
						int[] idx = listArray[i].getSelectedIndexes();
						Vector vec = new Vector();
						for (int element : idx) {
							// choice[i] holds the null-free values, so selected positions index it
							// directly.
							vec.addElement(choice[i][element]);
						}
						// No selection becomes null rather than an empty Vector.
						values[i] = vec.size() == 0 ? null : vec;
					} else {
						values[i] = choice[i][choiceArray[i]
								.getSelectedIndex()];
					}
				} else {
					if (isMultiValue[i]) {
						// Empty text makes readMultiValues return null, so the loop throws and the
						// catch turns the whole result into null.
						String[] tmpStr = readMultiValues(textArray[i]
								.getText());
						Vector vec = new Vector();
						for (String element : tmpStr) {
							vec.addElement(DataType.createObject(element,
									DataType.mapType(sqlType[i]),
									dateFormat[i]));
						}
						values[i] = vec.size() == 0 ? null : vec;
					} else
						values[i] = DataType.createObject(textArray[i]
								.getText(), DataType.mapType(sqlType[i]),
								dateFormat[i]);
				}
			}

			return values;
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Can't get selected values", ex);
			return null;
		}
	}

	/**
	 * Converts every parameter into outputObj and reports whether all succeeded. An empty
	 * multi-select list or any conversion exception returns false, leaving that entry and all
	 * later ones null, which is what showError lists.
	 */
	private boolean areAllValid() {
		outputObj = new Object[columnName.length];

		try {
			for (int i = 0; i < columnName.length; i++) {
				if (isSecParamMapped[i])
					outputObj[i] = "USE_SECURITY_OPTION";
				else if (useComboBox[i]) {
					if (isMultiValue[i]) {
						int[] idx = listArray[i].getSelectedIndexes();
						if (idx == null || idx.length == 0)
							return false;
						Vector vec = new Vector();
						for (int element : idx) {
							vec.addElement(choice[i][element]);
						}
						outputObj[i] = vec.size() == 0 ? null : vec;
					} else {
						outputObj[i] = choice[i][choiceArray[i]
								.getSelectedIndex()];
					}
				} else {
					if (isMultiValue[i]) {
						String[] tmpStr = readMultiValues(textArray[i]
								.getText());
						Vector vec = new Vector();
						for (String element : tmpStr) {
							vec.addElement(DataType.createObject(element,
									DataType.mapType(sqlType[i]),
									dateFormat[i]));
						}
						outputObj[i] = vec.size() == 0 ? null : vec;
					} else
						outputObj[i] = DataType.createObject(textArray[i]
								.getText(), DataType.mapType(sqlType[i]),
								dateFormat[i]);
				}
			}

			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to check validity");
			return false;
		}
	}

	/**
	 * Drops null values, which are not shown as items, so that a shown position picks the same
	 * value from the returned array. A null array stays null.
	 */
	private static Object[] withoutNulls(Object[] values) {
		if (values == null)
			return null;
		Vector vec = new Vector();
		for (Object value : values) {
			if (value != null)
				vec.addElement(value);
		}
		return vec.toArray();
	}

	/**
	 * Builds a five-row multi-select List or a single CChoice from the values' toString text,
	 * stores it at array[index] and registers this dialog for item events so selections start the
	 * cascade.
	 */
	private Component createComponent(boolean isMultiValue, Object[] values,
			Object[] array, int index) {
		if (isMultiValue) {
			List list = new List(5, true);

			if (values != null) {

				for (Object value : values) {
					if (value != null) {
						list.add(value.toString());
					}
				}
			}
			array[index] = list;
			list.addItemListener(this);
			return list;
		} else {
			CChoice choice = new CChoice();

			if (values != null) {

				for (Object value : values) {
					if (value != null) {
						choice.add(value.toString());
					}
				}
			}
			array[index] = choice;
			choice.addItemListener(this);
			return choice;
		}
	}

	/**
	 * Splits text into values with StreamTokenizer: whitespace and ordinary characters such as
	 * commas separate values and quoted text stays whole, so 10, 20 "New York" yields {"10", "20",
	 * "New York"}.
	 */
	private String[] readMultiValues(String valueString) {
		if (valueString == null)
			return null;
		try {
			Vector vect = new Vector();
			StreamTokenizer st = new StreamTokenizer(new StringReader(
					valueString));
			// Making '-' through '9' (minus, period, slash and digits) word characters turns off
			// number parsing and the slash comment, so "007" or "1.50" come back as written
			// instead of as doubles.
			st.ordinaryChars('-', '9');
			st.wordChars('-', '9');
			for (int ttype = st.nextToken(); ttype != StreamTokenizer.TT_EOF; ttype = st
					.nextToken()) {
				// sval is null for ordinary characters, so separators such as commas are dropped.
				if (ttype == StreamTokenizer.TT_NUMBER)
					vect.addElement(st.nval + "");
				else if (st.sval != null)
					vect.addElement(st.sval);
			}

			// No tokens, as for an empty string, yields null rather than an empty array.
			if (vect.size() == 0)
				return null;
			else {
				String[] ret = new String[vect.size()];
				for (int i = 0; i < ret.length; i++) {
					ret[i] = (String) vect.elementAt(i);
				}
				return ret;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Cannot read multi values", ex);
			return null;
		}
	}

	/**
	 * Lists each parameter whose outputObj entry is null with the type name for its SQL type.
	 */
	private void showError() {
		String paramString = "";
		for (int i = 0; i < columnName.length; i++) {
			if (outputObj[i] == null) {
				paramString += "Type of " + columnName[i] + " should be "
						+ DataType.getTypeName(sqlType[i]) + " \n   ";
			}
		}
		String message = "Parameter value doesn't match its data type: \n \n   "
				+ paramString;
		CMessageDialog.showError(this, true, message);
	}

	/**
	 * Creates borderless icon buttons for select all and select none, stores them at paramIndex so
	 * actionPerformed can find the list they act on, and returns them in a right-aligned panel.
	 */
	private OurPanel makeSelectionPanel(int paramIndex) {
		OurPanel selectionPanel = new OurPanel(new FlowLayout(
				FlowLayout.RIGHT));
		ServerMessage.getApplet();
		String allStr = ServerMessage.imagesPath + "selectAll.png";
		String noneStr = ServerMessage.imagesPath + "unselectAll.png";
		selectionPanel.add(allButton[paramIndex] = new JButton(IOUtil
				.getImageIcon(allStr)));
		selectionPanel.add(noneButton[paramIndex] = new JButton(IOUtil
				.getImageIcon(noneStr)));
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
