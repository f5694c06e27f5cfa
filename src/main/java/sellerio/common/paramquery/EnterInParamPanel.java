/*
 * Builds a panel where the user enters values for a query's input parameters, one labelled row per
 * parameter. Each row's control depends on the parameter's kind: a combo box or multi-select list
 * filled from fixed choices, an SQL select or a column's distinct values; a text field with
 * Calendar and Variable buttons for free date-time entry; or a plain text field. Parameters can be
 * grouped into dependency orders, so that finishing one order registers its values, fetches
 * choices for the next order and enables those controls, while resetPanel disables later ones. OK
 * converts every control's contents into typed values on the QueryInParam objects through
 * makeQueryInParam, then notifies registered ActionListeners. If any value fails, an error dialog
 * is shown instead. The handlers share the parallel control arrays indexed by parameter position,
 * the current order, and distinctTable, which maps displayed strings back to query values.
 */
package sellerio.common.paramquery;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

import sellerio.common.client.ServerMessage;
import sellerio.common.formula.DateFormulaParser;
import sellerio.common.formula.Formula;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Listens to its own buttons, combo boxes, text fields (ActionListener) and AWT lists
 * (ItemListener), so every user change enters actionPerformed or itemStateChanged and is routed by
 * comparing the event source against the control arrays.
 */
public class EnterInParamPanel extends OurPanel implements ActionListener, ItemListener {
	QueryFileInfo fileInfo;
	/**
	 * Position i in this array is also position i in every control array below.
	 */
	QueryInParam[] parameter;
	int nParam;
	boolean showOKbutton, showCancelButton;
	private transient ActionListener listener;
	OurButton resetButton, okButton, cancelButton;
	JButton[] allButton, noneButton;
	JComboBox[] choiceArray;
	JTextField[] textArray;
	List[] listArray;
	JButton[] dateButArray, dateVariableButArray;
	/**
	 * Each change handler overwrites order with the order of the control that changed. A maxOrder
	 * of 0 means there is no dependency ordering, and the cascading logic is skipped.
	 */
	int order = 0, maxOrder = 0;//order refers to the dependent parameter enabled sequence level
	// true for normal operation; false if which param order is concerned
	boolean useDefaultValue = true;
	/**
	 * Set in the constructor when a column-mapped parameter yields no distinct values; callers
	 * read it through isFailToConnectToDatabase.
	 */
	boolean failToConnectToDatabase = false;
	GridBagLayout gbl;
	GridBagConstraints gbc;
	OurPanel paramPanel;
	/**
	 * Keyed by a parameter's SQL select text. Each value is a Hashtable from the displayed string
	 * to the matching element of the query's second result vector, used to turn a selected label
	 * back into the real value.
	 */
	Hashtable distinctTable;
	/**
	 * Flags a parameter whose combo box or list has been changed. onItemChanged waits until every
	 * combo-box parameter of an order is flagged before it fetches the next order.
	 */
	private boolean[] alreadySelected;

	

	/**
	 * Shows no Cancel button and fills controls from default values.
	 */
	public EnterInParamPanel(QueryFileInfo fileInfo, boolean showOKbutton, int order) throws Exception {
		this(fileInfo, showOKbutton, false, order, true);
	}

	/**
	 * Controls are built in two passes: the first marks which parameters get date buttons, and the
	 * second lays out one row per parameter. Exceptions from the SQL select or distinct-value
	 * lookups propagate, so the panel is not created when a choice query fails.
	 */
	public EnterInParamPanel(QueryFileInfo fileInfo, boolean showOKbutton, boolean showCancelButton, int order, boolean useDefaultValue) throws Exception {
		this.fileInfo = fileInfo;
		this.useDefaultValue = useDefaultValue;
		this.order = order;
		// Only the parameter set returned for this order is shown, while maxOrder comes from the
		// whole input set and drives the cascading.
		parameter = fileInfo.getInSet().getParameter(order);
		maxOrder = fileInfo.getInSet().getMaxParameterOrder();
		nParam = parameter.length;
		this.showOKbutton = showOKbutton;
		this.showCancelButton = showCancelButton;

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		// The single gbc is mutated before every add, so each field that matters must be set again
		// before setConstraints; otherwise values from the previous row leak into the next.
		paramPanel = new OurPanel(gbl);

		gbc.anchor = gbc.WEST;

		choiceArray = new JComboBox[nParam];
		textArray = new JTextField[nParam];
		dateButArray = new JButton[nParam];
		dateVariableButArray = new JButton[nParam];
		listArray = new List[nParam];
		allButton = new JButton[nParam];
		noneButton = new JButton[nParam];
		alreadySelected = new boolean[nParam];

		//add date-time chooser button if necessary
		for (int j = 0; j < nParam; j++) {
			QueryInParam currParam = parameter[j];
			if ((currParam.getSelectionChoices() == null) && (!currParam.isMapToColumn()) && (currParam.getSqlSelect() == null) && (DataType.isDateTime(DataType.mapType(currParam.getSqlType())))) {
				dateButArray[j] = new JButton("Calendar");
				dateVariableButArray[j] = new JButton("Variable");
			}
		}

		// A multi-value parameter takes two rows, its All/None selection panel above the list, so
		// gridy is advanced separately from i.
		int gridy = 0;

		for (int i = 0; i < nParam; i++) {
			QueryInParam currParam = parameter[i];

			Component labelComp = new JLabel(currParam.getPromptName());
            Component comp;
			// Fixed choice lists take priority over the SQL select and column mapping when both
			// are set.
			if ((currParam.getSelectionChoices() != null) && (currParam.getSelectionChoices().size() > 0)) {
			    boolean isMultiValue = (currParam instanceof QueryMultiValueInParam);
				// createComponent stores the new control into whichever array is passed, so this
				// choice decides whether the control lands in choiceArray or listArray.
				Object[] array = choiceArray;
				if (isMultiValue) {
					array = listArray;
					// The All/None panel sits in column 2, right-aligned, with a 12-pixel top gap
					// for every parameter except the first.
					OurPanel selectionPanel = makeSelectionPanel(i);
					gbc.gridx = 2;
					gbc.gridy = gridy;
					gridy++;
					gbc.fill = gbc.HORIZONTAL;
					gbc.anchor = gbc.LINE_END;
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
				comp = createComponent(isMultiValue, currParam.getSelectionChoices(), array, i, null, currParam);
			
			} else if ((currParam.getSqlSelect() != null) && (currParam.getSqlSelect().trim().length() > 0) && (!(currParam.getSqlSelect().equals("null")))) {

				Vector result = new Vector();
				Vector distinctValue = new Vector();

				try {
					// Element 0 of the result holds the values to display; an optional element 1
					// holds the values to pass to the query, in the same order.
					result = QueryParser.executeSQLSelect(fileInfo, currParam.getSqlSelect(), parameter, true);
					distinctValue = (Vector) result.elementAt(0);
					if (distinctValue != null && distinctValue.size() > 0) {
						// The last entry of the display vector is dropped, so neither the control
						// nor the lookup table below contains it.
						distinctValue.remove(distinctValue.size() - 1);
					}

					// With a value column present, each display string is mapped to its value. For
					// example, rows ("North", 3) and ("South", 7) give a table {"North"→3,
					// "South"→7} stored under this parameter's select text.
					if (result.size() > 1) {
						if (distinctTable == null) {
							distinctTable = new Hashtable();
						}
						Hashtable table = new Hashtable();
						for (int j = 0; j < distinctValue.size(); j++) {
							String key = distinctValue.elementAt(j).toString();
							Object object = ((Vector) result.elementAt(1)).elementAt(j);
							table.put(key, object);
						}
						distinctTable.put(currParam.getSqlSelect(), table);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
				
			    boolean isMultiValue = (currParam instanceof QueryMultiValueInParam);
				Object[] array = choiceArray;
				if (isMultiValue) {
					array = listArray;
					OurPanel selectionPanel = makeSelectionPanel(i);
					gbc.gridx = 2;
					gbc.gridy = gridy;
					gridy++;
					gbc.fill = gbc.HORIZONTAL;
					gbc.anchor = gbc.LINE_END;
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
			    comp = createComponent(isMultiValue, distinctValue, array, i, null, currParam);
			
			} else if (currParam.isMapToColumn()) {
				Vector distinctValue = new Vector();
				try {

					if (fileInfo instanceof QueryXMLFileInfo) {
						distinctValue = QueryParser.getDistinctValues(((QueryXMLFileInfo) fileInfo).getXMLFileQueryInfo(), currParam.getColumnName(), order);
					} else {
						distinctValue = QueryParser.getDistinctValues(fileInfo, currParam.getTableName(), currParam.getColumnName(), order);
					}

					if (distinctValue == null || distinctValue.size() == 0) {
						failToConnectToDatabase = true;
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			    boolean isMultiValue = (currParam instanceof QueryMultiValueInParam);
				Object[] array = choiceArray;
				if (isMultiValue) {
					array = listArray;
					OurPanel selectionPanel = makeSelectionPanel(i);
					gbc.gridx = 2;
					gbc.gridy = gridy;
					gridy++;
					gbc.fill = gbc.HORIZONTAL;
					gbc.anchor = gbc.LINE_END;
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
				// A date format is used only for DATE, TIME and TIMESTAMP parameters that define
				// one; createComponent then shows the values in that format.
				String dateFormat = null;
				if (currParam.getSqlType() == Types.DATE || currParam.getSqlType() == Types.TIME || currParam.getSqlType() == Types.TIMESTAMP) {
					if (currParam.getDateFormat() != null) {
						dateFormat = currParam.getDateFormat();
					}
				}
				// The All option label is put first only for parameters in order 0.
				if (getOrderIndex(i) == 0 && currParam.isAllOptionEnabled()) {
					distinctValue.add(0, currParam.getAllOptionLabel());
				}
				comp = createComponent(isMultiValue, distinctValue, array, i, dateFormat, currParam);

			} else if (dateButArray[i] != null) {
				//for a TextField and buttons
				JPanel panel = new JPanel(new BorderLayout());
				// The placeholder text is also the sentinel resetPanel checks to select the whole
				// field, so typing replaces it.
				textArray[i] = new JTextField("To be filled in", 20);
				textArray[i].addActionListener(this);
				panel.add("Center", textArray[i]);

				JPanel panel2 = new JPanel(new GridLayout(1, 2, 0, 0));
				panel2.add(dateButArray[i]);
				panel2.add(dateVariableButArray[i]);
				dateButArray[i].addActionListener(this);
				dateVariableButArray[i].addActionListener(this);

				panel.add("East", panel2);

                comp = panel;

			} else {
				textArray[i] = new JTextField("To be filled in", 20);
				textArray[i].addActionListener(this);
                comp = textArray[i];
			}
            
			// Each row puts the label in column 0 and the control across columns 1 and 2.
			gbc.gridy = gridy;
			gridy++;
			gbc.gridx = 0;
			gbc.fill = gbc.NONE;
			gbc.insets = new Insets(1, 1, 1, 1);

			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 1;
            
			gbl.setConstraints(labelComp, gbc);
			paramPanel.add(labelComp);

			gbc.gridx = 1;
			gbc.fill = gbc.HORIZONTAL;
			gbc.insets = new Insets(1, 1, 1, 1);

			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 2;
			gbl.setConstraints(comp, gbc);
			paramPanel.add(comp);
		}

		//now reset values
		resetPanel(0, 0);

		OurScrollPane scrollPane = new OurScrollPane(paramPanel, ScrollPane.SCROLLBARS_AS_NEEDED);
		// The scroll pane starts at the full size of the parameter grid.
		scrollPane.setPreferredSize(paramPanel.getPreferredSize());
		add("Center", scrollPane);

		OurPanel buttonPanel = new OurPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(resetButton = new OurButton("Reset"));
		resetButton.addActionListener(this);
		if (showOKbutton) {
			buttonPanel.add(okButton = new OurButton("OK"));
			okButton.addActionListener(this);
		}
		if (showCancelButton) {
			buttonPanel.add(cancelButton = new OurButton("Cancel"));
			cancelButton.addActionListener(this);
		}
		add("South", buttonPanel);

	}

	/**
	 * True when a column-mapped parameter had no distinct values while the panel was built.
	 */
	boolean isFailToConnectToDatabase() {
		return failToConnectToDatabase;
	}

	/**
	 * AWTEventMulticaster chains listeners into one; synchronized so concurrent add and remove
	 * calls do not lose an update.
	 */
	public synchronized void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listener = AWTEventMulticaster.remove(listener, l);
	}

	/**
	 * Returns the live parameter array without validating or reading the controls, unlike
	 * getQueryInParam.
	 */
	public QueryInParam[] getInParamValue() {
		return parameter;
	}

	// method referenced from ItemListener
	public void itemStateChanged(ItemEvent e) {
		// Without dependency orders there is nothing to cascade.
		if (maxOrder == 0) {
			return;
		}
		onItemChanged(e.getSource());
	}

	/**
	 * Finds the changed control among the combo boxes, then the lists, and drives the cascade. For
	 * example, with orders of sizes 2 and 3, index is getParamIndex(1) = 2. Changing parameter 0
	 * flags it and registers parameters 0 and 1, but it returns until parameter 1 is also flagged.
	 * Then choices for parameters 2–4 are fetched, their controls are refilled and enabled, and
	 * resetPanel(2, 1) resets from parameter 2 and enables only order 1. Exceptions are printed
	 * and the panel is left as it is.
	 */
	private void onItemChanged(Object source) {
		try {
            // realize the dependent parameter enable logic
			for (int i = 0; i < choiceArray.length; i++) {
				if (choiceArray[i] != null && (source == choiceArray[i])) {
					order = getOrderIndex(i);
					if (order == maxOrder) //already reaches the maximum level
					{
						return;
					}
					alreadySelected[i] = true;
					boolean wholeOrderCompleted = true;
					// index is the position of the first parameter of the next order, so the loop
					// below covers every parameter up to the end of the current order.
					int index = getParamIndex(order + 1);

					for (int j = 0; j < index; j++) {
						if (alreadySelected[j] == false && order == getOrderIndex(j)) {
							wholeOrderCompleted = false;
						}
						// if same order parameters all selected
						makeQueryInParam(j);//register the selected value
					}
					
					if (wholeOrderCompleted == false) {
						return;
					}
					
					//get next order param values
					Object[][] paramChoice = getNextParamOrderValues(order + 1);

					// set new param to be selected
					for (int j = 0; j < paramChoice.length && index + j < parameter.length; j++) {
						QueryInParam param = parameter[index + j];
						if (param.isMapToColumn() || param.isMapToSqlSelect()) {

							gbc.gridx = 1;
							gbc.gridy = (index + j);
							gbc.fill = gbc.HORIZONTAL;
							if (param instanceof QueryMultiValueInParam) {
								// Listeners are detached while the items are replaced, so
								// refilling the control does not re-enter this handler; they are
								// attached again afterwards.
								ItemListener[] il = listArray[index + j].getItemListeners();
								for (int k = 0; k < il.length; k++)
									listArray[index + j].removeItemListener(il[k]);
								listArray[index + j].setEnabled(true);
								listArray[index + j].removeAll();
								if (paramChoice[j] != null) {
									for (int k = 0; k < paramChoice[j].length; k++) {
										// Date-typed values with a format are cast to Date and
										// formatted; every other value is shown through toString.
										if ((param.getSqlType() == Types.DATE || param.getSqlType() == Types.TIME || param.getSqlType() == Types.TIMESTAMP) && param.getDateFormat() != null) {
											listArray[index + j].add((QbDateFormat.getFormattedDateTime((java.util.Date) paramChoice[j][k], param.getDateFormat())));
										} else {
											listArray[index + j].add(paramChoice[j][k].toString());

										}
									}
								}
								for (int k = 0; k < il.length; k++)
									listArray[index + j].addItemListener(il[k]);
								listArray[index + j].setEnabled(true);

							} else {
								ActionListener[] il = choiceArray[index + j].getActionListeners();
								for (int k = 0; k < il.length; k++)
									choiceArray[index + j].removeActionListener(il[k]);
								choiceArray[index + j].setEnabled(true);
								choiceArray[index + j].removeAllItems();
								if (paramChoice[j] != null) {
									for (int k = 0; k < paramChoice[j].length; k++) {
										if ((param.getSqlType() == Types.DATE || param.getSqlType() == Types.TIME || param.getSqlType() == Types.TIMESTAMP) && param.getDateFormat() != null) {
											choiceArray[index + j].addItem((QbDateFormat.getFormattedDateTime((java.util.Date) paramChoice[j][k], param.getDateFormat())));

										} else {
											choiceArray[index + j].addItem(paramChoice[j][k].toString());

										}
									}
								}
								for (int k = 0; k < il.length; k++)
									choiceArray[index + j].addActionListener(il[k]);
								choiceArray[index + j].setEnabled(true);
							}
						} else if (param.getSelectionChoices() != null) {
							if (param instanceof QueryMultiValueInParam) {
								listArray[index + j].setEnabled(true);
							} else {
								choiceArray[index + j].setEnabled(true);
							}
						} else {
							textArray[index + j].setEnabled(true);
						}
					}

					// Resets every parameter from the start of the next order and enables only
					// that order.
					resetPanel(index, order + 1);
				}
			} //end for

			for (int i = 0; i < listArray.length; i++) {
				if (listArray[i] != null && (source == listArray[i])) {
					order = getOrderIndex(i);
					// Clearing every selection in a list resets the parameters after it at the
					// current order, which disables the later orders, and stops the cascade.
					if (listArray[i].getSelectedItems() == null || listArray[i].getSelectedItems().length == 0) {
						//disable next-level and tag-level, re-set blank status of the current one
						resetPanel(i + 1, order);
						return;
					}
					if (order == maxOrder) //already reaches the maximum level
					{
						// At the last order nothing is fetched, but the loop still exits to the
						// validate and repaint below.
						break;
					}
					
					// Unlike the combo-box path, a list change cascades at once, without waiting
					// for the other parameters of its order.
					alreadySelected[i] = true;
					int index = getParamIndex(order + 1);
					for (int j = 0; j < index; j++) {
						// if same order parameters all selected
						makeQueryInParam(j);//register the selected value
					}

					//get next order param values
					Object[][] paramChoice = getNextParamOrderValues(order + 1);
					// set new param to be selected
					for (int j = 0; j < paramChoice.length && index + j < parameter.length; j++) {
						QueryInParam param = parameter[index + j];
						if (param.isMapToColumn() || param.isMapToSqlSelect()) {

							gbc.gridx = 1;
							gbc.gridy = (index + j);
							gbc.fill = gbc.HORIZONTAL;
							if (param instanceof QueryMultiValueInParam) {
								ItemListener[] il = listArray[index + j].getItemListeners();
								for (int k = 0; k < il.length; k++)
									listArray[index + j].removeItemListener(il[k]);
								listArray[index + j].setEnabled(true);
								listArray[index + j].removeAll();
								if (paramChoice[j] != null) {
									for (int k = 0; k < paramChoice[j].length; k++) {
										if ((param.getSqlType() == Types.DATE || param.getSqlType() == Types.TIME || param.getSqlType() == Types.TIMESTAMP) && param.getDateFormat() != null) {
											listArray[index + j].add((QbDateFormat.getFormattedDateTime((java.util.Date) paramChoice[j][k], param.getDateFormat())));
										} else {
											listArray[index + j].add(paramChoice[j][k].toString());

										}
									}
								}
								for (int k = 0; k < il.length; k++)
									listArray[index + j].addItemListener(il[k]);
								listArray[index + j].setEnabled(true);

							} else {
								ActionListener[] il = choiceArray[index + j].getActionListeners();
								for (int k = 0; k < il.length; k++)
									choiceArray[index + j].removeActionListener(il[k]);
								choiceArray[index + j].setEnabled(true);
								choiceArray[index + j].removeAllItems();

								//show All option
								if (order == 0 && param.isAllOptionEnabled()) {
									choiceArray[index + j].addItem(param.getAllOptionLabel());
								}
								if (paramChoice[j] != null) {
									for (int k = 0; k < paramChoice[j].length; k++) {
										if ((param.getSqlType() == Types.DATE || param.getSqlType() == Types.TIME || param.getSqlType() == Types.TIMESTAMP) && param.getDateFormat() != null) {
											choiceArray[index + j].addItem((QbDateFormat.getFormattedDateTime((java.util.Date) paramChoice[j][k], param.getDateFormat())));

										} else {
											choiceArray[index + j].addItem(paramChoice[j][k].toString());

										}
									}
								}
								for (int k = 0; k < il.length; k++)
									choiceArray[index + j].addActionListener(il[k]);
								choiceArray[index + j].setEnabled(true);
							}
						} else if (param.getSelectionChoices() != null) {
							if (param instanceof QueryMultiValueInParam) {
								listArray[index + j].setEnabled(true);
							} else {
								choiceArray[index + j].setEnabled(true);
							}
						} else {
							textArray[index + j].setEnabled(true);
						}
					}
					resetPanel(index, order + 1);
				}
			}

			// Relays out and repaints after controls were refilled or enabled.
			paramPanel.validate();
			paramPanel.repaint();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The first if-chain handles Reset, OK, Cancel and combo boxes, but the loops below still run
	 * for every event. They match the source against the All/None buttons, text fields, Calendar
	 * buttons and Variable buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == resetButton) {
			resetPanel(0, 0);
		} else if (source == okButton) {
			// areAllValid stores every parameter's value as a side effect, so listeners receiving
			// the OK event can read the parameters directly.
			if (areAllValid())
				fireEvent(this, 0, e.getActionCommand());// * OK button on an OK/cancel dialog.
			else
				showError();
		} else if (source == cancelButton) {
			fireEvent(this, 0, e.getActionCommand());// * Cancel button on an OK/cancel dialog.
		} else if (source instanceof JComboBox)
		{
			onItemChanged(e.getSource());
		}

		// All and None change the whole list, then send a synthetic ItemEvent so the cascade runs
		// as if the user had changed the selection.
		for (int i = 0; i < allButton.length; i++) {
			if (source == allButton[i]) {
				int cnt = listArray[i].getItemCount();
				for (int j = 0; j < cnt; j++) {
					listArray[i].select(j);
				}

				ItemEvent evt = new ItemEvent(listArray[i], ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.SELECTED);
				itemStateChanged(evt);

			} else if (source == noneButton[i]) {
				int cnt = listArray[i].getItemCount();
				for (int j = 0; j < cnt; j++) {
					listArray[i].deselect(j);
				}

				ItemEvent evt = new ItemEvent(listArray[i], ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.DESELECTED);
				itemStateChanged(evt);
			}
		}

		// Pressing Enter in a text field cascades only when dependency orders exist.
		for (int i = 0; maxOrder > 0 && i < textArray.length; i++) {

			if (textArray[i] != null && source == textArray[i]) {
				textActionPerformed(i);
			}
		}

		for (int i = 0; i < dateButArray.length; i++) {
			if (dateButArray[i] != null && source == dateButArray[i]) {
				OurCalendarDialog calendarDialog = new OurCalendarDialog(null, parameter[i].getSqlType());
				java.util.Date curTime = null;
				try {
					// The current text is parsed to preset the calendar; a parse failure is
					// ignored and the dialog opens without a preset time.
					curTime = (java.util.Date) DataType.createObject(textArray[i].getText(), DataType.mapType(parameter[i].getSqlType()), parameter[i].getDateFormat());
				} catch (Exception e1) {

				}
				if (curTime != null)
					calendarDialog.setTime(curTime);
				calendarDialog.setVisible(true);
				// Cancelling the calendar leaves the text unchanged; otherwise the chosen time is
				// written in the parameter's date format and cascaded.
				if (calendarDialog.isCancelled())
					return;
				textArray[i].setText(DataType.toString(calendarDialog.getTime(), parameter[i].getDateFormat()));
				textActionPerformed(i);
				return;
			}
		}

		for (int i = 0; i < dateVariableButArray.length; i++) {
			if (dateVariableButArray[i] != null && source == dateVariableButArray[i]) {
				// The dialog starts from the default or current formula text, chosen by
				// useDefaultValue.
				String text = "";
				if (useDefaultValue) {
					if (parameter[i].getDefaultValueVariable() != null)
						text = parameter[i].getDefaultValueVariable().getText();
				} else {
					if (parameter[i].getValueVariable() != null)
						text = parameter[i].getValueVariable().getText();
				}

				DateVariableDialog dialog = new DateVariableDialog(null, text);
				dialog.setVisible(true);
				if (dialog.isModified()) {
					if (dialog.getText() == null)
						return;
					try {
						text = dialog.getText();
						// The formula is parsed only to accept or reject the text. A parse error
						// prints the exception and leaves the field unchanged; success sets the
						// text and cascades.
						Formula formula = new Formula(null, text);
						ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
						DateFormulaParser parser = new DateFormulaParser(inputStreamReader);
						formula.setFormula(parser.parse());
						textArray[i].setText(text);
						textActionPerformed(i);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Cascade for a text field or date button. It registers every parameter up to the end of the
	 * current order, without the completeness check used for combo boxes, and refills the next
	 * order's controls. Next-order free-text parameters are only enabled, lists are refilled and
	 * enabled only when choices came back, and combo boxes are always refilled and enabled.
	 */
	private void textActionPerformed(int i) {
		try {
			order = getOrderIndex(i);

			if (order == maxOrder) //already reaches the maximum level
			{
				return;
			}

			int index = getParamIndex(order + 1);
			for (int j = 0; j < index; j++) {
				makeQueryInParam(j);//register the entered value
			}

			//get next order param values
			Object[][] paramChoice = getNextParamOrderValues(order + 1);

			for (int j = 0; j < paramChoice.length && index + j < parameter.length; j++) {
				QueryInParam param = parameter[index + j];
				if ((!param.isMapToColumn()) && (!param.isMapToSqlSelect())) {
					//dynamic tag reference parameter
					textArray[index + j].setEnabled(true);
				} else if (param instanceof QueryMultiValueInParam) {
					listArray[index + j].removeAll();
					if (paramChoice[j] != null) {
						for (int k = 0; k < paramChoice[j].length; k++) {
							if ((param.getSqlType() == Types.DATE || param.getSqlType() == Types.TIME || param.getSqlType() == Types.TIMESTAMP) && param.getDateFormat() != null) {
								listArray[index + j].add(QbDateFormat.getFormattedDateTime((java.util.Date) paramChoice[j][k], param.getDateFormat()));
							} else {
								listArray[index + j].add(paramChoice[j][k].toString());

							}
						}
						enableDisableList(true, index + j);
					}
				} else {
					choiceArray[index + j].removeAllItems();
					choiceArray[index + j].setEnabled(true);
					if (order == 0 && param.isAllOptionEnabled()) {
						choiceArray[index + j].addItem(param.getAllOptionLabel());
					}
					if (paramChoice[j] != null) {
						for (int k = 0; k < paramChoice[j].length; k++) {
							if ((param.getSqlType() == Types.DATE || param.getSqlType() == Types.TIME || param.getSqlType() == Types.TIMESTAMP) && param.getDateFormat() != null) {
								choiceArray[index + j].addItem(QbDateFormat.getFormattedDateTime((java.util.Date) paramChoice[j][k], param.getDateFormat()));
							} else {
								choiceArray[index + j].addItem(paramChoice[j][k].toString());

							}
						}
					}

				}
			}
			//disable tag-level and next-level without further-action
			resetPanel(index + paramChoice.length, order);
			paramPanel.validate();
			paramPanel.repaint();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Enables or disables a list together with its All/None buttons. The bounds and null checks
	 * let it be called for any index, because only multi-value parameters have lists and buttons.
	 */
	public void enableDisableList(boolean enable, int index) {
		if (index < listArray.length) {
			if (listArray[index] != null) {
				listArray[index].setEnabled(enable);
			}
		}
		if (index < allButton.length) {
			if (allButton[index] != null) {
				allButton[index].setEnabled(enable);
				noneButton[index].setEnabled(enable);
			}
		}

	}

	/**
	 * Changes only the Reset, OK and Cancel buttons and the cursor, showing a wait cursor while
	 * disabled; the parameter controls keep their state.
	 */
	public void setEnabled(boolean state) {
		resetButton.setEnabled(state);
		if (okButton != null) {
			okButton.setEnabled(state);
		}
		if (cancelButton != null) {
			cancelButton.setEnabled(state);
		}
		if (state) {
			this.setCursor(Cursor.getDefaultCursor());
		} else {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/** Returns null if the values are not valid or a list of the
	parameter information corresponding to the set of parameters ready
	to be passed to the query.
	**/
	public QueryInParam[] getQueryInParam() {
		// Like areAllValid, this reads every control and stores its value on the parameters before
		// returning them.
		if (areAllValid())
			return parameter;
		else
			showError();
		return null;
	}

	public int getParameterCount() {
		if (parameter != null)
			return parameter.length;
		else
			return 0;
	}

	/**
	 * Restores the default or current value shown in each control from startIndex onward and
	 * clears the stored values. Only controls whose order equals currentOrderLevel stay enabled.
	 * For example, resetPanel(2, 1) with orders of sizes 2 and 3 enables parameters 2–4 and
	 * disables parameter 5 onward.
	 */
	private void resetPanel(int startIndex, int currentOrderLevel) {
		//Set those parameters from startIndex on to the default values based on their types

		int minOrder = getOrderIndex(0);

		// Raising the level to the first parameter's order ensures that the lowest order present
		// stays enabled even when it is above the requested level.
		if (minOrder > currentOrderLevel) {
			currentOrderLevel = minOrder;
		}

		for (int i = startIndex; i < nParam; i++) {
			QueryInParam currParam = parameter[i];

			int orderIndex = getOrderIndex(i);

			// Free-text parameters show, in turn, the formula text, the default value, or the
			// placeholder; "[null]" and an empty string count as no value.
			if ((!currParam.isMapToColumn()) && (currParam.getSelectionChoices() == null) && (currParam.getSqlSelect() == null || currParam.getSqlSelect().trim().length() <= 0)) {

				Object defaultValue = ((useDefaultValue) ? currParam.getDefaultValue(fileInfo) : currParam.getValue());
				Formula defaultValueVariable = ((useDefaultValue) ? currParam.getDefaultValueVariable() : currParam.getValueVariable());
				if (defaultValueVariable != null) {
					textArray[i].setText(defaultValueVariable.getText());
				} else if (defaultValue != null && !defaultValue.toString().equals("[null]") && !defaultValue.toString().equals("")) {
					String defaultString = DataType.toString(defaultValue, currParam.getDateFormat());
					textArray[i].setText(defaultString);
				} else {
					textArray[i].setText("To be filled in");
				}

				if (orderIndex == currentOrderLevel) {
					textArray[i].setEnabled(true);
				} else {
					textArray[i].setEnabled(false);
				}

			} else {
				// For SQL-select parameters with a lookup table, items are compared by their
				// mapped value rather than their label. For example, a default of 3 matches the
				// item "North" because the table maps "North" to 3.
				Hashtable table = null;
				if (distinctTable != null) {
					if (currParam.getSqlSelect() != null && currParam.getSqlSelect().trim().length() > 0) {
						table = (Hashtable) distinctTable.get(currParam.getSqlSelect());
					}
				}
				if (currParam instanceof QueryMultiValueInParam) {
					// This cast assumes the default of a multi-value parameter is a Vector; a
					// null value is treated as an empty Vector.
					Object vs = ((useDefaultValue) ? currParam.getDefaultValue(fileInfo) : ((QueryMultiValueInParam) currParam).getValues());
					Vector defVec = (vs == null) ? new Vector() : (Vector) vs;
					String[] defaultString = new String[defVec.size()];
					for (int j = 0; j < defVec.size(); j++) {

						defaultString[j] = DataType.toString(defVec.get(j), currParam.getDateFormat());
					}

					// Every item is deselected first, so only items matching a default remain
					// selected.
					for (int j = 0; j < listArray[i].getItemCount(); j++) {
						String defaultString2 = listArray[i].getItem(j);
						if (table != null) {
							defaultString2 = DataType.toString(table.get(listArray[i].getItem(j)), currParam.getDateFormat());
						}
						listArray[i].deselect(j);
						for (int i1 = 0; i1 < defaultString.length; i1++) {
							if (defaultString[i1].equals(defaultString2)) {
								listArray[i].select(j);
								listArray[i].makeVisible(j);
							}
						}
					}

					if (orderIndex == currentOrderLevel) {
						enableDisableList(true, i);
					} else {
						// A list outside the active order is emptied as well as disabled, so stale
						// choices from an earlier cascade are not shown.
						listArray[i].removeAll();
						enableDisableList(false, i);
					}
				} else {
					String defaultString = DataType.toString(((useDefaultValue) ? currParam.getDefaultValue(fileInfo) : currParam.getValue()), currParam.getDateFormat());
					// The loop does not stop at a match, so when several items match, the last one
					// ends up selected.
					for (int j = 0; j < choiceArray[i].getItemCount(); j++) {
						String defaultString2 = (String) choiceArray[i].getItemAt(j);
						if (table != null) {
							defaultString2 = DataType.toString(table.get(choiceArray[i].getItemAt(j)), currParam.getDateFormat());
						}
						if (defaultString.equals(defaultString2)) {
							choiceArray[i].setSelectedIndex(j);
						}
					}
					if (orderIndex == currentOrderLevel) {
						choiceArray[i].setEnabled(true);
					} else {
						choiceArray[i].setEnabled(false);
					}
				}

			}

			// After a reset, no parameter from startIndex holds a value until makeQueryInParam
			// runs again.
			currParam.setValue(null);
			if (currParam instanceof QueryMultiValueInParam) {
				((QueryMultiValueInParam) currParam).setValues(null);
			}
			if (textArray[i] != null && textArray[i].getText().equals("To be filled in")) {
				textArray[i].selectAll();
			}
			// Focus goes to the first parameter's control, whichever kind it is.
			if (i == 0) {
				if (textArray[i] != null) {
					textArray[i].requestFocusInWindow();
				} else if (choiceArray[i] != null) {
					choiceArray[i].requestFocusInWindow();
				} else if (listArray[i] != null) {
					listArray[i].requestFocusInWindow();
				}
			}
		}
	}

	/**
	 * Does not stop at the first failure, so every parameter's value is refreshed, and showError
	 * then lists each parameter left with a null value.
	 */
	private boolean areAllValid() {
		boolean flag = true;

		for (int i = 0; i < nParam; i++) {
			if (!makeQueryInParam(i))
				flag = false;
		}
		return flag;
	}

	/**
	 * Reads parameter index's control, converts the text to typed objects and stores them on the
	 * parameter. It returns false when conversion fails or a multi-value parameter has nothing
	 * selected.
	 */
	private boolean makeQueryInParam(int index) {

		QueryInParam currParam = parameter[index];
		String[] valueString = new String[1];
		boolean multiValue = false;
		if ((!currParam.isMapToColumn()) && (currParam.getSelectionChoices() == null) && (currParam.getSqlSelect() == null || currParam.getSqlSelect().trim().length() <= 0)) {
			// Free-text date-time input containing "current" is handled as a date formula by
			// makeDateParam instead of being parsed as a literal.
			if ((currParam.getSqlType() == Types.DATE || currParam.getSqlType() == Types.TIME || currParam.getSqlType() == Types.TIMESTAMP)
				&& textArray[index].getText().toLowerCase().indexOf("current") > -1) {
				return makeDateParam(currParam, textArray[index].getText());
			}
			// Storing a literal value clears any earlier formula, so the parameter switches from a
			// dynamic value to a static one.
			currParam.setValueVariable(null);
			//the parameter is changed from a dynamic mapping parameter to a static parameter

			valueString[0] = textArray[index].getText();

			if (currParam instanceof QueryMultiValueInParam) {
				multiValue = true;
				// Multi-value free text is split into several entries by QbUtil.parseMultiValues.
				valueString = QbUtil.parseMultiValues(valueString[0]);
			}
		} else {
			if (currParam instanceof QueryMultiValueInParam) {
				multiValue = true;
				valueString = listArray[index].getSelectedItems();
			} else {
				if (choiceArray[index].getSelectedIndex() >= 0)
					valueString[0] = (String) choiceArray[index].getItemAt(choiceArray[index].getSelectedIndex());
				else
					valueString[0] = null;
			}
		}

		Vector valueObject = new Vector();
		try {

			Hashtable table = null;
			if (distinctTable != null) {
				if (currParam.getSqlSelect() != null && currParam.getSqlSelect().trim().length() > 0) {
					table = (Hashtable) distinctTable.get(currParam.getSqlSelect());
				}
			}

			// With a lookup table, each label is replaced by its mapped value; a label missing
			// from the table adds null.
			if (table != null) {
				for (String element : valueString) {
					valueObject.addElement(table.get(element));
				}
			} else {
				// The All option label is stored as the string itself rather than being converted
				// to the column's type.
				if (currParam.getAllOptionLabel() != null && valueString[0].equals(currParam.getAllOptionLabel())) {
					valueObject.addElement(valueString[0]);
				} else {
					for (String element : valueString) {
						valueObject.addElement(DataType.createObject(element, DataType.mapType(currParam.getSqlType()), currParam.getDateFormat()));
					}
				}
			}

		} catch (Exception ex) {
			// Any conversion exception clears the stored value and reports the parameter as
			// invalid.
			if (multiValue) ((QueryMultiValueInParam) currParam).setValues(null);
			else currParam.setValue(null);
			return false;
		}

		if (multiValue) {
			if (valueObject.size() == 0) {
				if (multiValue) ((QueryMultiValueInParam) currParam).setValues(null);
				else currParam.setValue(null);
				return false;
			} else {
				((QueryMultiValueInParam) currParam).setValues(valueObject);
				// Column-mapped multi-value parameters also get a marker through setValue: the
				// SELECT_-_ALL marker when every list item is selected, and the NOT_-_SELECT_-_ALL
				// marker otherwise.
				if (currParam.isMapToColumn()) {
					if (listArray[index] != null && listArray[index].getItemCount() == valueObject.size()) {
						((QueryMultiValueInParam) currParam).setValue("SELECT" + "_-_" + "ALL" + "_-_" + "MULTIPLE" + "_-_" + "VALUES");
					}

					else ((QueryMultiValueInParam) currParam).setValue("NOT" + "_-_" + "SELECT" + "_-_" + "ALL" + "_-_" + "MULTIPLE" + "_-_" + "VALUES");
				}
			}
		} else {
			// A single-value parameter stores the first and only converted object.
			currParam.setValue(valueObject.elementAt(0));
		}

		return true;
	}

	/**
	* showError compiles a list of incorrect parameters based on the data types
	* and user-entered values of the parameters and displays it to the user.
	*/
	private void showError() {
		// Lists each parameter whose stored value is null, with its prompt name and expected SQL
		// type name.
		String paramString = "";
		for (int i = 0; i < nParam; i++) {
			QueryInParam currParam = parameter[i];
			if (currParam.getValue() == null) {
				paramString += "Please enter values for the " + currParam.getPromptName() + " parameter.\nThe datatype should be " + DataType.getTypeName(currParam.getSqlType()) + ".\n ";
			}
		}
		String message = "Parameter value missing or does not match \nits data type: \n \n" + paramString;
		OurMessageDialog.showError(this, true, message);
	}

	/** Delivers a new ActionEvent to all registered listeners.
	 **/
	protected final void fireEvent(Component c, int id, String cmd) {
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(c, id, cmd));
		}
	}

	//create component

	private Component createComponent(boolean isMultiValue, Vector values, Object[] array, int index, String dateFormat, QueryInParam currParam) {
	    Vector vals = values;
		if (dateFormat != null) {
			QbDateFormat df = new QbDateFormat(values);
			try {
				vals = df.getFormattedDate(dateFormat, currParam.getAllOptionLabel());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    if (isMultiValue) {
		    // Shows five visible rows and allows multiple selection.
		    List list = new List(5, true);
		    if (vals != null) {
			    for (int j = 0; j < vals.size(); j++) {
			        if (vals.elementAt(j) != null) {
			            list.add(vals.elementAt(j).toString());
			        }
			    }
		    }
			array[index] = list;
			list.addItemListener(this);
			list.setPreferredSize(new Dimension(200, 90));
	        return list;

	    }

		JComboBox choice = new JComboBox();
		// A heavyweight popup is drawn above the AWT List and ScrollPane components in this panel
		// instead of being hidden behind them.
		choice.setLightWeightPopupEnabled(false);
		if (vals != null) {
			for (int j = 0; j < vals.size(); j++) {
				if (vals.elementAt(j) != null) {
					choice.addItem(vals.elementAt(j).toString());
				}
			}
		}
		array[index] = choice;
		choice.addActionListener(this);
		return choice;
	}

	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * Stores a parsed date formula as the parameter's value variable when the text names the
	 * keyword for its type: "currentdate" for DATE, "currenttime" for TIME, "currentdatetime" for
	 * TIMESTAMP. Because the match is by substring, "currentdatetime" also passes for a DATE
	 * parameter. A mismatched keyword or a parse error returns false, and the plain value is not
	 * set.
	 */
	private boolean makeDateParam(QueryInParam currParam, String value) {
		if ((currParam.getSqlType() == Types.DATE && value.toLowerCase().indexOf("currentdate") > -1) ||
			(currParam.getSqlType() == Types.TIME && value.toLowerCase().indexOf("currenttime") > -1) ||
			(currParam.getSqlType() == Types.TIMESTAMP && value.toLowerCase().indexOf("currentdatetime") > -1)) {
			try {
				Formula formula = new Formula(null, value);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(value.getBytes("UTF-8"));
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				DateFormulaParser parser = new DateFormulaParser(inputStreamReader);
				formula.setFormula(parser.parse());
				currParam.setValueVariable(formula);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns the position of the first parameter of the given order, the sum of the parameter
	 * counts of all lower orders. For example, a sequence [[a,b],[c,null,d],[e]] gives counts 2, 3
	 * and 1, so getParamIndex(2) is 5.
	 */
	public int getParamIndex(int order) {
		if (maxOrder == 0 || order == 0) {
			return 0;
		}
		IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(fileInfo);
		if (paramInSequence != null) {
			int sum = 0;
			for (int i = 0; i < order; i++) {
				// count each order only up to its last non-null entry
				int ct = 0;
				// An order's count runs up to its last non-null entry, so a gap inside the row
				// still counts as a position.
				for (int j = 0; j < paramInSequence[i].length; j++) {
					if (paramInSequence[i][j] != null) ct = j + 1;
				}
				sum = sum + ct;
			}
			return sum;
		}
		return 0;
	}

	/**
	 * The inverse of getParamIndex: it walks the running totals and returns the first order whose
	 * total exceeds index. With counts 2, 3 and 1, index 4 sees totals 2 and 5 and returns order
	 * 1. An index beyond every total returns 0.
	 */
	public int getOrderIndex(int index) {
		if (maxOrder == 0) {
			return 0;
		}
		IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(fileInfo);
		if (paramInSequence != null) {
			int sum = 0;
			for (int i = 0; i < paramInSequence.length; i++) {
				// count each order only up to its last non-null entry
				if (paramInSequence[i] != null) {
					int ct = 0;
					for (int j = 0; j < paramInSequence[i].length; j++) {
						if (paramInSequence[i][j] != null) ct = j + 1;
					}
					sum = sum + ct;
				}
				if (index < sum) return i;

			}
		}
		return 0;
	}

	/**
	 * Fetches the choices for each parameter of the given order, one array per parameter.
	 * Column-mapped parameters query distinct values; SQL-select parameters run their select
	 * against the values just registered in parameter and rebuild their lookup table. Any other
	 * kind gets an empty array. A failed lookup prints the exception instead of throwing.
	 */
	Object[][] getNextParamOrderValues(int order) {
		QueryInParam[] params = fileInfo.getInSet().getParameter(order);
		Object[][] paramChoice = new Object[params.length][];
		for (int i = 0; i < params.length; i++) {
			QueryInParam currParam = params[i];
			Vector distinctValue = new Vector();
			if (currParam.isMapToColumn()) {
				try {
					if (fileInfo instanceof QueryXMLFileInfo) {
						distinctValue = QueryParser.getDistinctValues(((QueryXMLFileInfo) fileInfo).getXMLFileQueryInfo(), currParam.getColumnName(), order);
					} else if (ReportUtil.getParamInSequence(fileInfo) != null) {
						distinctValue = QueryParser.getDistinctValues(fileInfo, currParam.getTableName(), currParam.getColumnName(), order);
					} else { // no parameter sequence information has set.
						distinctValue = QueryParser.getDistinctValues(fileInfo, currParam.getTableName(), currParam.getColumnName());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (currParam.isMapToSqlSelect()) {
				try {
					Vector result = new Vector();
					distinctValue = new Vector();
					result = QueryParser.executeSQLSelect(fileInfo, currParam.getSqlSelect(), parameter, false);
					distinctValue = (Vector) result.elementAt(0);

					if (result.size() > 1) {
						if (distinctTable == null) {
							distinctTable = new Hashtable();
						}
						Hashtable table = new Hashtable();
						for (int j = 0; j < distinctValue.size(); j++) {
							Object key = (Object) distinctValue.elementAt(j).toString();
							Object object = ((Vector) result.elementAt(1)).elementAt(j);
							table.put(key, object);
						}
						distinctTable.put(currParam.getSqlSelect(), table);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (distinctValue != null) {
				paramChoice[i] = distinctValue.toArray();
			}
		}
		return paramChoice;
	}

	/**
	 * Creates the All and None icon buttons for a multi-value parameter and stores them at
	 * paramIndex. actionPerformed finds them by identity in allButton and noneButton. They are
	 * borderless and unfilled, so only the icons show.
	 */
	private OurPanel makeSelectionPanel(int paramIndex) {
		OurPanel selectionPanel = new OurPanel(new FlowLayout(FlowLayout.RIGHT));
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
		return selectionPanel;
	}
}
