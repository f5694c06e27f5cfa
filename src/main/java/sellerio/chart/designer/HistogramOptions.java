/*
 * Runs a modal dialog that edits the histogram settings of the chart held by ChartMain. It offers
 * an optional lower and upper category bound and an optional binning given either as a number of
 * bins or as a bin width. extractPreprocInfo loads the dialog from the chart's PreprocInfo when
 * the dialog is built. Each change of bin count recomputes the width through QbUtil.getScaleValue,
 * and each change of width recomputes the count through getBinNumber. On OK the input is checked
 * and fillPreprocInfo writes it back into PreprocInfo; Cancel restores the lower bound captured
 * before the dialog could change it.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ReloadChart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

public class HistogramOptions extends QbDialog implements ItemListener {

	final private static Logger LOGGER = Logger.getLogger(HistogramOptions.class
			.getName());

	ChartMain chartMain = null;

	Chart chart = null;

	/**
	 * The widgets are held in static fields, so each new dialog's init replaces them and every
	 * method here works on the widgets of the dialog built most recently.
	 */
	static JPanel mainPanel = null;

	static JPanel rangePanel = null;

	static JPanel buttonPanel = null;

	public static JCheckBox enableScale = null;

	static JButton useSuggestedBinNumberButton = null;
	
	public static JCheckBox setLowerBound = null;

	public static JCheckBox setUpperBound = null;

	static JButton okButton = null;

	static JButton cancelButton = null;

	static JTextField lowerBound = null;

	static JTextField upperBound = null;

	static JPanel scalePanel = null;

	static RadioButtonPanel radioButtonPanel1 = null;

	static RadioButtonPanel radioButtonPanel2 = null;

	/**
	 * Nothing here reads this flag when saving; fillPreprocInfo sets PreprocInfo.isLinear from the
	 * bins checkbox instead.
	 */
	public boolean linearScale = true;

	/**
	 * Bin width kept as text and parsed with Double by getBinNumber and fillPreprocInfo, so it
	 * must stay numeric; the default "1" is used when PreprocInfo has no intervalNum.
	 */
	public String scaleValue = "1";

	/**
	 * Bin count written to the chart by fillPreprocInfo, but only when bins are enabled.
	 */
	public int binNumber = 0;

	/**
	 * Column type code compared against fixed codes to refuse bins, and passed through
	 * DataType.mapType to parse bound text.
	 */
	int categoryType = 0;

	JFrame parentFrame = null;

	boolean reloadOnOk = false;

	/**
	 * While true, itemStateChanged returns at once, so setSelected calls made during construction
	 * or inside the handler don't re-enter it.
	 */
	private boolean initializing = false;

	/**
	 * Lower bound to put back on Cancel; setLowerBound(Vector) writes a suggested bound straight
	 * into PreprocInfo, so the committed value has to be kept here.
	 */
	private Object originalLBound = null;

	public HistogramOptions(ChartMain chartMain, int categoryType) {
		super(chartMain, LanguageEncoder.getText("Histogram Options..."), true);
		this.parentFrame = chartMain;
		this.chartMain = chartMain;
		this.categoryType = categoryType;
		// The lower bound is captured before init because init reaches extractPreprocInfo, whose
		// getBinNumber call can overwrite PreprocInfo.lBound.
		PreprocInfo info = chartMain.chart.getPreprocInfo();
		originalLBound = (info != null) ? info.lBound : null;
		reloadOnOk = false;
		initializing = true;
		init();
		initializing = false;
	}

	/**
	 * Builds the bounds panel, the bins panel and the OK/Cancel row, then fills them from
	 * PreprocInfo; the dialog is registered as the item and action listener of the checkboxes,
	 * radio buttons, text fields and buttons.
	 */
	private void init() {
		setBackground(Color.lightGray);

		mainPanel = new BorderPanel(LanguageEncoder.getText("Axis Options"));
		mainPanel.setLayout(new BorderLayout());

		// Create the panel for Lower bound and Upper bound choices
		rangePanel = new BorderPanel(LanguageEncoder.getText("Enter Category Range"));
		rangePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel lPanel = new JPanel();
		lPanel.setLayout(new FlowLayout());
		setLowerBound = new JCheckBox(LanguageEncoder.getText("Lower Bound"));
		setLowerBound.addItemListener(this);
		lowerBound = new JTextField(10);
		lPanel.add(setLowerBound);
		lPanel.add(lowerBound);

		JPanel uPanel = new JPanel();
		uPanel.setLayout(new FlowLayout());
		setUpperBound = new JCheckBox(LanguageEncoder.getText("Upper Bound"));
		setUpperBound.addItemListener(this);
		upperBound = new JTextField(10);
		uPanel.add(setUpperBound);
		uPanel.add(upperBound);

		rangePanel.add(lPanel);
		rangePanel.add(uPanel);
		mainPanel.add(rangePanel, BorderLayout.NORTH);

		// Create the panel for scale/bin choices
		scalePanel = new BorderPanel(LanguageEncoder.getText("Enter Histogram Options"));
		scalePanel.setLayout(new GridLayout(2, 1, 2, 2));

		JPanel scalePanelTop = new JPanel();
		scalePanelTop.setLayout(new FlowLayout(FlowLayout.LEFT));
		enableScale = new JCheckBox(LanguageEncoder.getText("Enable Bins"));
		enableScale.addItemListener(this);
		scalePanelTop.add(enableScale);

		useSuggestedBinNumberButton = new JButton(LanguageEncoder
				.getText("Use suggested Number of Bins"));
		useSuggestedBinNumberButton.addActionListener(this);
		scalePanelTop.add(useSuggestedBinNumberButton);

		JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel LinearPanel = new JPanel();
		LinearPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		radioButtonPanel1 = new RadioButtonPanel(LanguageEncoder
				.getText("Number of Bins:"));
		radioButtonPanel2 = new RadioButtonPanel(LanguageEncoder
				.getText("Bin Width:"));

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioButtonPanel1.jRadioButton);
		buttonGroup.add(radioButtonPanel2.jRadioButton);
		radioButtonPanel1.jRadioButton.addItemListener(this);
		radioButtonPanel2.jRadioButton.addItemListener(this);
		// The change is ignored by itemStateChanged because initializing is still true, so this
		// radio's text field stays disabled until enableScalePanel runs.
		radioButtonPanel1.jRadioButton.setSelected(true);
		radioButtonPanel1.jTextField.addActionListener(this);
		radioButtonPanel2.jTextField.addActionListener(this);

		radioButtonPanel.add(radioButtonPanel1);
		radioButtonPanel.add(radioButtonPanel2);

		scalePanel.add(scalePanelTop);
		scalePanel.add(radioButtonPanel);
		mainPanel.add(scalePanel, BorderLayout.CENTER);

		// This has to come after both radio panels exist, since it writes into their text fields
		// and toggles their enablement.
		extractPreprocInfo();

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);
		pack();
		setSize(getPreferredSize());
	}

	/**
	 * Handles OK, Cancel, the suggested-bins button, and Enter pressed in either bin text field;
	 * each branch compares the event source by identity.
	 */
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == okButton) {
			// Bounds are only validated when both boxes are checked; with one box checked the
			// typed text is passed to setBound unchecked.
			if (setLowerBound.isSelected() && setUpperBound.isSelected()) {
				boolean validBounds = checkBoundValues();
				if (!validBounds) {
					MessageDialog
							.showError(
									parentFrame,
									true,
									LanguageEncoder
											.getText("Please enter lower bound and upper bound values"));
					return;
				}

				validBounds = checkBounds();
				if (!validBounds) {
					MessageDialog
							.showError(
									parentFrame,
									true,
									LanguageEncoder
											.getText("Lower Bound value has to be less than Upper Bound value entered"));
					return;
				}
			}
			// Checking the box fires itemStateChanged, which fills the field with the first data
			// value, so the text is set after the check to replace it with the suggested bound d.
			if (!setLowerBound.isSelected()) {
				double d = setLowerBound(getCategoryValues());
				setLowerBound.setSelected(true);
				lowerBound.setText(String.valueOf(d));
			}
			
			if (enableScale.isSelected()) {
				// In count mode the width is derived from the count: the count field is parsed,
				// the width field gets the width for that count, and both are stored; a
				// non-integer count makes setBinNum throw and ends in the catch.
				if (radioButtonPanel1.jRadioButton.isSelected()) {
					try {
						int bin = Integer
								.parseInt(radioButtonPanel1.jTextField
										.getText());
						if (bin <= 0) {
							MessageDialog
									.showError(
											chartMain,
											true,
											LanguageEncoder
													.getText("Please enter an Integer value(>0) for Number of Bins"));
							return;
						}

						radioButtonPanel2.jTextField
								.setText(String.valueOf(getScaleValue(bin)));
						this.setScaleValue(radioButtonPanel2.jTextField
								.getText());
						this.setBinNum(radioButtonPanel1.jTextField.getText());
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST,
							"Failed to parse Number of Bin value, must be Integer", ex);
						MessageDialog
								.showError(
										chartMain,
										true,
										LanguageEncoder
												.getText("Please"
														+ " enter an Integer value(>0) for Number of Bins."));
						return;
					}
				}

				// In width mode the reverse happens: the width is stored first, because
				// getBinNumber reads scaleValue to compute the count shown in the count field.
				if (radioButtonPanel2.jRadioButton.isSelected()) {
					try {
						final double scale = Double
								.parseDouble(radioButtonPanel2.jTextField
										.getText());
						if (scale <= 0) {
							MessageDialog
									.showError(
											chartMain,
											true,
											LanguageEncoder
													.getText("Please enter a Numeric value(>0)for Bin Width"));
							return;
						} else {
							this.setScaleValue(radioButtonPanel2.jTextField
									.getText());
							radioButtonPanel1.jTextField.setText(String
									.valueOf(getBinNumber()));
							this.setBinNum(radioButtonPanel1.jTextField
									.getText());
						}
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST,
							"Failed to parse Number of Scale vlaue, must be Number", ex);
						MessageDialog.showError(chartMain, true,
							LanguageEncoder
								.getText("Please enter Numeric"
									+ " value for Bin Width."));
						return;
					}
				}
			}
			// The dialog hides before fillPreprocInfo copies the field values into the chart's
			// PreprocInfo; cancel hides and restores the lBound that bound suggestions may
			// already have written.
			this.getParent().setEnabled(true);
			this.setVisible(false);
			fillPreprocInfo();
			// Recording the new lower bound means a later Cancel restores this committed value and
			// not the one from before this OK.
			originalLBound = chartMain.chart.getPreprocInfo().lBound;
		}

		if (target == cancelButton) {
			if (chartMain.chart.getPreprocInfo() != null) {
				// The check only guards a missing PreprocInfo; the captured value may itself be
				// null, which clears the bound.
				chartMain.chart.getPreprocInfo().lBound = originalLBound;
			}
			this.getParent().setEnabled(true);
			this.setVisible(false);
		}

		// Fills in the suggested count and its matching width, then turns bins on; the setSelected
		// call fires itemStateChanged, which may reject bins for the blocked type codes, and
		// enableScalePanel(true) runs afterwards either way.
		if (target == useSuggestedBinNumberButton) {
			int bin = getSuggestedBinNumber();
			radioButtonPanel1.jTextField.setText(String.valueOf(bin));
			radioButtonPanel2.jTextField.setText(String
					.valueOf(getScaleValue(bin)));
			this.setScaleValue(radioButtonPanel2.jTextField.getText());
			enableScale.setSelected(true);
			enableScalePanel(true);
		}

		// Enter in the count field updates the width field and scaleValue but leaves binNumber
		// alone; OK stores it.
		if (target == radioButtonPanel1.jTextField) {
			try {
				int bin = Integer.parseInt(radioButtonPanel1.jTextField
						.getText());
				if (bin <= 0) {
					MessageDialog
							.showError(
									chartMain,
									true,
									LanguageEncoder
											.getText("Please enter an Integer value(>0) for Number of Bins"));
					return;
				}

				radioButtonPanel2.jTextField.setText(String
						.valueOf(getScaleValue(bin)));
				this.setScaleValue(radioButtonPanel2.jTextField.getText());
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST,
					"Failed to parse Number of Bin value, must be Integer", ex);
				MessageDialog
						.showError(
								chartMain,
								true,
								LanguageEncoder
										.getText("Please enter an Integer value(>0) for Number of Bins"));
				return;
			}
		}

		// Enter in the width field stores the width and refreshes the count field; binNumber is
		// again left for OK to set.
		if (target == radioButtonPanel2.jTextField) {
			try {
				final double scale = Double
						.parseDouble(radioButtonPanel2.jTextField.getText());
				if (scale <= 0) {
					MessageDialog
							.showError(
									chartMain,
									true,
									LanguageEncoder
											.getText("Please enter a Numeric value(>0)for Bin Width"));
					return;
				} else {
					this.setScaleValue(radioButtonPanel2.jTextField.getText());
					radioButtonPanel1.jTextField.setText(String
							.valueOf(getBinNumber()));
				}
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST,
						"Failed to parse Number of Scale vlaue, must be Number",
						ex);
				MessageDialog.showError(chartMain, true, LanguageEncoder
						.getText("Please enter a Numeric value(>0) for Bin Width. "));
				return;
			}
		}
	} // end of actionPerformed

	/**
	 * Keeps the enablement of controls in step with the checkboxes and radio buttons and seeds
	 * bound text when a bound box is checked.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (initializing) {
			return;
		}
		initializing = true;
		Object target = e.getSource();
		// The bins checkbox is unchecked again for type codes 12, -1 and 1; the guard is set at
		// this point, so the unchecking does not re-enter this handler.
		if (target == enableScale) {
			if (enableScale.isSelected()
					&& (categoryType == 12
							|| categoryType == -1 || categoryType == 1)) {
				MessageDialog.showError(parentFrame, true, LanguageEncoder
						.getText("Can't enable scale for String Data Types"));
				enableScale.setSelected(false);
				initializing = false;
				return;
			}
			enableScalePanel(enableScale.isSelected());
		}

		if (target == radioButtonPanel1.jRadioButton
				|| target == radioButtonPanel2.jRadioButton) {
			radioButtonPanel1.jTextField.setEnabled(
							radioButtonPanel1.jRadioButton.isSelected());
			radioButtonPanel2.jTextField.setEnabled(
							radioButtonPanel2.jRadioButton.isSelected());
		}

		if (target == setLowerBound) {
			lowerBound.setEnabled(setLowerBound.isSelected());
			if (setLowerBound.isSelected()) {
				// The seed comes from column 0 of the chart's data, not from the category column
				// that getCategoryValues reads.
				lowerBound.setText(chartMain.chart.getColData()[0].getData(0)
						.toString());
			}
		}

		if (target == setUpperBound) {
			upperBound.setEnabled(setUpperBound.isSelected());
			if (setUpperBound.isSelected()) {
				// The upper seed is the last value of column 0 plus one, e.g. a last value of 49
				// gives "50.0"; a value that Double can't parse throws.
				upperBound.setText(String.valueOf(Double.valueOf(chartMain.chart.getColData()[0].getData(chartMain.chart
						.getColData()[0].getSize() - 1).toString())
						.doubleValue() + 1.0));
			}
		}
		initializing = false;

	}

	/**
	 * Fills the widgets from PreprocInfo; with no PreprocInfo it only puts "1" in both bound
	 * fields, leaving the boxes unchecked and the bins panel as first built.
	 */
	private void extractPreprocInfo() {
		Chart chart = null;
		chart = chartMain.chart;
		PreprocInfo tsInfo = chart.getPreprocInfo();
		if (tsInfo != null) {
			// Bins are forced off for these type codes whatever bRounded says.
			if (categoryType == 12
					|| categoryType == -1
					|| categoryType == -7
					|| categoryType == 16) {
				enableScale.setSelected(false);
			} else {
				enableScale.setSelected(tsInfo.bRounded);
			}
			enableScalePanel(enableScale.isSelected());

			if (tsInfo.intervalNum != null) {
				scaleValue = tsInfo.intervalNum.toString();
			}
			radioButtonPanel2.jTextField.setText(scaleValue);

			// get the bin number from chart
			if (chart.getBinNumber() > 0) {
				this.binNumber = chart.getBinNumber();
			} else {
				// At this point neither bound box has been restored yet, so getBinNumber uses the
				// suggested lower bound and no upper bound, and writes that suggestion into
				// PreprocInfo.lBound.
				binNumber = getBinNumber();
			}
			radioButtonPanel1.jTextField.setText(Integer.toString(binNumber));

			// Because of the getBinNumber call above, lBound may now hold the suggested bound, in
			// which case the lower box comes up checked with it.
			if (tsInfo.lBound != null) {
				setLowerBound.setSelected(true);
				lowerBound.setEnabled(true);
				lowerBound.setText(tsInfo.lBound.toString());
			} else {
				lowerBound.setEnabled(false);
			}
			if (tsInfo.uBound != null) {
				setUpperBound.setSelected(true);
				upperBound.setEnabled(true);
				upperBound.setText(tsInfo.uBound.toString());
			} else {
				upperBound.setEnabled(false);
			}
		} else {
			// default value
			lowerBound.setText("1");
			upperBound.setText("1");
		}
	}

	/**
	 * Rejects only empty text; whitespace-only text passes and is left for checkBounds to reject.
	 */
	private boolean checkBoundValues() {
		boolean pass = true;

		String lbValue = lowerBound.getText();
		String ubValue = upperBound.getText();

		if (lbValue.equals("") || ubValue.equals("")) {
			pass = false;
		}
		return pass;
	}

	/**
	 * Parses both bounds as the mapped column type. Numbers must be strictly increasing as floats,
	 * so 5 and 5 fail, while strings may be equal ("a" and "a" pass). Any other object kind fails,
	 * and so does any parse exception.
	 */
	private boolean checkBounds() {

		int dataType = DataType.mapType(categoryType);
		try {
			final Object lbValue = DataType.createObject(lowerBound.getText().trim(), dataType);
			final Object ubValue = DataType.createObject(upperBound.getText().trim(), dataType);

			if (lbValue instanceof Number) {
				return ((Number) lbValue).floatValue() < 
					((Number) ubValue).floatValue();
			} else if (lbValue instanceof String) {
				return ((String) lbValue).compareTo((String) ubValue) <= 0;
			} else {
				return false;
			}
		} catch (final Exception ex) {
			LOGGER.log(Level.FINER, "Failed to check histogram bounds", ex);
			return false;
		}
	}

	/**
	 * Copies the dialog state into the chart's PreprocInfo; it reads scaleValue and binNumber, so
	 * the OK branch has to store those first.
	 */
	private void fillPreprocInfo() {
		Chart chart = null;
		chart = chartMain.chart;
		PreprocInfo tsInfo = chart.getPreprocInfo();

		// Turning bins on also marks the axis linear, and turning them off marks it non-linear.
		tsInfo.bRounded = enableScale.isSelected();
		if (enableScale.isSelected()) {
			tsInfo.isLinear = true;
			tsInfo.intervalNum = Double.valueOf(scaleValue);
			chart.setBinNumber(binNumber);
		} else {
			tsInfo.isLinear = false;
		}
		if (!setLowerBound.isSelected()) {
			tsInfo.lBound = null;
		} else {
			setBound(tsInfo, 0);
		}
		if (!setUpperBound.isSelected()) {
			tsInfo.uBound = null;
		} else {
			setBound(tsInfo, 1);
		}
	}

	/**
	 * Index 0 sets lBound and 1 sets uBound. Text that can't be converted to the mapped type is
	 * logged and leaves the previous bound in place.
	 */
	private void setBound(PreprocInfo tsInfo, int index) {
		String boundValue = null;
		if (index == 0) {
			boundValue = lowerBound.getText().trim();
		} else if (index == 1) {
			boundValue = upperBound.getText().trim();
		} else {
			LOGGER.warning("Set histogram bound - invalid index 1 !");
		}
		try {
			final Object boundObject = DataType.createObject(boundValue,
					DataType.mapType(categoryType));
			if (index == 0) {
				tsInfo.lBound = boundObject;
			} else if (index == 1) {
				tsInfo.uBound = boundObject;
			} else {
				LOGGER.warning("Set histogram bound - invalid index 2 !");
			}
		} catch (final Exception ex) {
			LOGGER.warning("Failed to set histogram bound");
		}
	}

	public void setScaleValue(String value) {
		scaleValue = value;
	}

	public String getScaleValue() {
		return scaleValue;
	}

	/**
	 * Integer.valueOf throws on non-integer text; the OK branch calls this inside its try so the
	 * user sees an error.
	 */
	public void setBinNum(String value) {
		binNumber = Integer.valueOf(value);
	}

	public String getBinNum() {
		return Integer.toString(binNumber);
	}

	public void setLinearChoice(boolean isLinear) {
		linearScale = isLinear;
	}

	public boolean getLinearChoice() {
		return linearScale;
	}

	/**
	 * A radio button beside a 10-column text field; the field starts disabled because the radio is
	 * unselected when it is built.
	 */
	private class RadioButtonPanel extends JPanel {

		JRadioButton jRadioButton;

		JTextField jTextField;

		RadioButtonPanel(String radioButtonName) {
			jRadioButton = new JRadioButton(radioButtonName);
			jTextField = new JTextField(10);
			this.setLayout(new FlowLayout());
			this.add(jRadioButton);
			this.add(jTextField);
			jTextField.setEnabled(jRadioButton.isSelected());
		}
	}

	/**
	 * Width for a given bin count: the lower bound is the typed one or the suggestion from
	 * setLowerBound(Vector), which also writes it into PreprocInfo. The upper bound is the typed
	 * one or null, and QbUtil.getScaleValue does the arithmetic over the category column.
	 */
	private double getScaleValue(int bin) {
		chartMain.chart.getCategoryIndex();
		String lBound = null;
		String uBound = null;
		Vector vData = null;

		vData = getCategoryValues();
		if (setLowerBound.isSelected()) {
			lBound = lowerBound.getText();
		} else {
			lBound = String.valueOf(setLowerBound(vData));
		}

		if (setUpperBound.isSelected()) {
			uBound = upperBound.getText();
		}
		return QbUtil.getScaleValue(bin, getCategoryColData(), false,
				lBound, uBound, true);
	}

	/**
	 * Bin count for the current scaleValue, using the same choice of bounds as getScaleValue(int).
	 * The data range comes from QbUtil.getDataRange over the smallest and largest distinct values,
	 * and is divided by the width.
	 */
	private int getBinNumber() {
		int n = 1;
		double scaleVal = Double.valueOf(getScaleValue());
		String lBound = null;
		String uBound = null;
		Vector vData = null;

		vData = getCategoryValues();
		if (setLowerBound.isSelected()) {
			lBound = lowerBound.getText();
		} else {
			lBound = String.valueOf(setLowerBound(vData));
		}

		if (setUpperBound.isSelected()) {
			uBound = upperBound.getText();
		}
		double dataRange = QbUtil.getDataRange(Double.parseDouble(vData.get(0)
				.toString()), Double.parseDouble(vData
				.get(vData.size() - 1).toString()), lBound, uBound);
		double d = dataRange / scaleVal;

		// A ratio above one is rounded to the nearest integer, e.g. range 100 with width 15 gives
		// 6.67, then 7. A ratio of exactly one gives 2, and anything below one keeps the initial
		// 1.
		if (d > 1) {
			n = (int) (d + 0.5);
		} else if (d == 1) {
			n = 2;
		}

		return n;
	}

	private double log2(int n) {
		return Math.log(n) / Math.log(2.0);
	}

	/**
	 * Gets the distinct values of the category column, sorted ascendingly.
	 */
	private Vector getCategoryValues() {
		Vector vData = getCategoryColData().getDistinctValue();
		// Sorting makes the first element the minimum and the last the maximum, which is what the
		// callers read; the elements must be mutually comparable.
		Collections.sort(vData);
		return vData;
	}
	
	/**
	 * With no in-memory original data, it reloads the original columns through ReloadChart and
	 * returns the one whose name equals the category name, or null if none matches. Otherwise it
	 * indexes the in-memory array by the category index.
	 */
	private ColData getCategoryColData(){
		ColData cData = null;
		int i = chartMain.chart.getCategoryIndex();
		if(chartMain.chart.originalColDataFromMemSource == null){
			String cname = chartMain.chart.getCategoryName();
			ColData[] cds = ReloadChart
					.getOriginalColData(chartMain.chart, false, true);
			for(ColData cd : cds){
				if(cd.colName.equals(cname)){
					cData = cd;
					return cData;
				}
			}
			
		}else{
			cData = chartMain.chart.originalColDataFromMemSource[i];
		}
		return cData;
	}

	/**
	 * Takes the smallest distinct value. Above 10 it is floored by QbUtil.floor to a power of ten
	 * whose exponent is one less than the digit count from QbUtil.countDigits; 10 or less becomes
	 * 0.0.
	 */
	private double setLowerBound(Vector vData) {
		double lb = Double.parseDouble(vData.get(0).toString());
		if (lb > 10) {
			int cnt = QbUtil.countDigits((int) lb) - 1;
			lb = QbUtil.floor(lb, Math.pow(10, cnt));
		} else {
			lb = 0.0;
		}
		// The suggestion is also stored in PreprocInfo.lBound, which is why Cancel restores
		// originalLBound.
		chartMain.chart.getPreprocInfo().lBound = lb;
		return lb;
	}

	/**
	 * Chooses n, the number of distinct values the bins must cover, and feeds it to the estimate
	 * below. Without either bound n is every distinct value. With a bound, the typed value is used
	 * for a checked box, and the unchecked side falls back to the suggested lower bound or the
	 * largest value.
	 */
	private int getSuggestedBinNumber() {
		double lbound = 0, ubound = 0;
		boolean setBound = false;
		Vector vData = null;
		int n = 5;

		vData = getCategoryValues();
		if (setLowerBound.isSelected()) {
			lbound = Double.valueOf(lowerBound.getText());
			setBound = true;
		} else {
			lbound = setLowerBound(vData);
		}

		if (setUpperBound.isSelected()) {
			ubound = Double.valueOf(upperBound.getText());
			setBound = true;
		} else {
			ubound = Double.valueOf(vData.get(vData.size() - 1).toString());
		}

		if (!setBound) {
			n = vData.size();
		} else {
			n = findDataCount(lbound, ubound, vData);
		}
		// Sturges-style estimate using log2(n)·ln(n), not 1+log2(n); e.g. n=8 gives
		// 3+3·2.079=9.24, truncated to 9. With n=0 the log term is skipped and 3 is returned;
		// n=1 gives 3.
		return n > 0 ? (int) (3 + log2(n) * Math.log(n)) : 3;
	}

	/**
	 * Counts values inside the closed range, both ends included; e.g. values 1, 5, 9 with bounds 2
	 * and 9 give 2.
	 */
	private int findDataCount(double lbound, double ubound, Vector vData) {
		int n = 0;
		int size = vData.size();
		double d;
		for (int i = 0; i < size; i++) {
			d = Double.valueOf(vData.get(i).toString());
			if (d >= lbound && d <= ubound) {
				n++;
			}
		}

		return n;
	}

	/**
	 * Enabling makes each text field follow its own radio button, so only the chosen input is
	 * editable; disabling turns off both radios and both fields.
	 */
	private void enableScalePanel(boolean b) {
		radioButtonPanel1.jRadioButton.setEnabled(b);
		if (b) {
			radioButtonPanel1.jTextField.setEnabled(radioButtonPanel1.jRadioButton.isSelected());
		} else
			radioButtonPanel1.jTextField.setEnabled(b);
		radioButtonPanel2.jRadioButton.setEnabled(b);
		if (b) {
			radioButtonPanel2.jTextField.setEnabled(radioButtonPanel2.jRadioButton.isSelected());
		} else
			radioButtonPanel2.jTextField.setEnabled(b);
	}
}
