/*
 * Builds a panel that lets the user choose, for each data series of a chart, how it is drawn and
 * which axis it uses, and writes those choices back to the chart when setValues is called. init
 * reads the chart's series types and axis positions and builds one row per series: a label, a type
 * combo and, when displayAxis is true, an axis combo. All axis combos share one option list
 * derived from the current selections, and itemStateChanged rebuilds every axis combo whenever one
 * of them changes, so newly created axes become selectable. indexMap and indexName are parallel
 * arrays: combo position j shows indexName[j] and stores indexMap[j].
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.util.internal.LanguageEncoder;

public class OverlayPanel extends BorderPanel implements ItemListener {
	JComboBox[] choice;
	JButton okButton, cancelButton;
	Chart chart;
	ChartMain chartMain;
	JComboBox[] axisCombo;
	Object[] fieldName;
	/**
	 * Choosing Line (position 3) stores series type 3, and getIndex maps a stored type back to its
	 * combo position.
	 */
	int[] indexMap = { -1, 7, 0, 3 };
	String[] indexName = { LanguageEncoder.getText("Invisible"), LanguageEncoder.getText("Area"),
			LanguageEncoder.getText("Column"), LanguageEncoder.getText("Line") };
	boolean displayAxis = true;

	// hack for a flag to enable/disable ItemListener
	boolean isItemListenerEnabled = true; // by default, this is true

	/** Creates a new instance of OverlayPanel */
	public OverlayPanel(JFrame frame, Chart chart, boolean displayAxis) {
		super(LanguageEncoder.getText("Overlay Options"));
		chartMain = (ChartMain) frame;
		this.chart = chart;
		this.displayAxis = displayAxis;
		init();
	}

	private void init() {
		int[] seriesType = chart.getSeriesType();
		int[] axisPosition = chart.getAxisPosition();
		// With one-dimensional data only a fixed Column choice is shown, and setValues then leaves
		// the chart unchanged.
		if (chart.dataDim == 1) {
			JPanel gpanel = new JPanel();
			gpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			gpanel.add(new JLabel(LanguageEncoder.getText("Chart Type :")));
			choice = new JComboBox[1];
			choice[0] = new JComboBox();
			choice[0].addItem(indexName[2]);
			gpanel.add(choice[0]);
			choice[0].setSelectedItem(indexName[2]);
			this.setLayout(new BorderLayout());
			add(gpanel, BorderLayout.CENTER);
		} else {
			if (displayAxis) {
				// Cells are added row by row (label, type combo, then the axis combo if shown), so
				// the column count must equal the cells per series; zero rows lets the grid grow
				// with the series count.
				setLayout(new GridLayout(0, 3, 0, 0));
			} else {
				setLayout(new GridLayout(0, 2, 0, 0));
			}
			// Series labels are the field names of the column at mDataMap[0], one per series
			// index.
			this.fieldName = chart.colData[chart.mDataMap[0]].getFieldName();
			this.choice = new JComboBox[seriesType.length];
			this.axisCombo = new JComboBox[axisPosition.length];

			Vector axisList = getAxisComboList(axisPosition);

			for (int i = 0; i < seriesType.length; i++) {
				JPanel jp = new JPanel(new FlowLayout(FlowLayout.CENTER));
				jp.add(new JLabel(fieldName[i].toString()));
				add(jp);

				// set up the Chart Types combo box
				choice[i] = new JComboBox();
				for (int j = 0; j < indexMap.length; j++) {
					choice[i].addItem(indexName[j]);
				}
				JPanel comboPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				comboPane.add(choice[i]);
				add(comboPane);
				// A series type not found in indexMap falls back to position 0, Invisible.
				choice[i].setSelectedItem(indexName[getIndex(seriesType[i])]);

				// set up the Axis combo box
				if (displayAxis) {
					JPanel axisPane = new JPanel(
							new FlowLayout(FlowLayout.CENTER));
					axisPane.add(axisCombo[i] = createAxisCombo(axisList, i,
							axisPosition[i]));
					add(axisPane);
				}
			}
		}
	}

	private JComboBox createAxisCombo(Vector list, int pos, int selectedPos) {
		JComboBox box = new JComboBox();
		// set up the list
		setAxisCombo(box, list, pos, selectedPos);
		box.addItemListener(this);
		return box;
	}

	/**
	 * The listener flag stays off while items are replaced and the selection set, because both
	 * steps fire item events that would otherwise rerun itemStateChanged mid-rebuild. Position
	 * codes: -1 is the base axis, -2 the secondary axis, the series' own index a new axis, and any
	 * other index the axis of that field, selected by its label.
	 */
	private void setAxisCombo(JComboBox box, Vector list, int pos,
			int selectedPos) {
		isItemListenerEnabled = false;

		box.removeAllItems();
		for (int i = 0; i < list.size(); i++) {
			box.addItem(list.elementAt(i));
		}

		// now we have the list, we'll set the items
		isItemListenerEnabled = false;

		if (selectedPos == -1) // base axis
			box.setSelectedIndex(0);
		else if (selectedPos == -2) // secondary axis
			box.setSelectedIndex(1);
		else if (selectedPos == pos) // new axis
			box.setSelectedIndex(2);
		else
			// axis mapped
			box.setSelectedItem(fieldName[selectedPos].toString() + " Axis");

		isItemListenerEnabled = true;
	}

	/**
	 * The first three entries are fixed, so indices 0, 1 and 2 match the selections in
	 * setAxisCombo; then each field that owns an axis (any non-negative position) is listed once
	 * as '<field> Axis'. Example: positions {-1, 1, 1} give Base, Secondary, New, then a single
	 * entry for field 1.
	 */
	private Vector getAxisComboList(int[] axisPosition) {
		Vector tbl = new Vector();

		// add base axis and secondary axis
		tbl.addElement(LanguageEncoder.getText("Base Axis"));
		tbl.addElement(LanguageEncoder.getText("Secondary Axis"));

		// list new axis
		tbl.addElement(LanguageEncoder.getText("New Axis"));

		// list mapped axis
		for (int i = 0; i < axisPosition.length; i++) {
			if (axisPosition[i] >= 0) {
				if (!tbl.contains(fieldName[axisPosition[i]].toString()
						+ " Axis"))
					tbl.addElement(fieldName[axisPosition[i]].toString()
							+ " Axis");
			}
		}

		return tbl;
	}

	/**
	 * Inverse of setAxisCombo: each selected label becomes a code, e.g. 'New Axis' on combo 2
	 * gives 2, and '<field> Axis' gives that field's index after the trailing ' Axis' is stripped.
	 */
	private int[] getAxisPosition() {
		int[] list = new int[axisCombo.length];

		String pos;
		for (int i = 0; i < list.length; i++) {
			pos = axisCombo[i].getSelectedItem().toString();

			if (pos.equals(LanguageEncoder.getText("Base Axis")))
				list[i] = -1;
			else if (pos.equals(LanguageEncoder.getText("Secondary Axis")))
				list[i] = -2;
			else if (pos.equals(LanguageEncoder.getText("New Axis")))
				list[i] = i; // new axis
			else
				list[i] = getFieldNameIndex(pos.substring(0, (pos
						.lastIndexOf(" Axis"))));
		}

		return list;
	}

	private int getFieldNameIndex(String fieldNameStr) {
		for (int i = 0; i < fieldName.length; i++) {
			if (fieldName[i].equals(fieldNameStr))
				return i;
		}

		return -1;
	}

	private int getIndex(int chartType) {
		for (int i = 0; i < indexMap.length; i++) {
			if (indexMap[i] == chartType)
				return i;
		}
		return 0;
	}

	/**
	 * Returns false and writes nothing when every series is Invisible, so the caller can reject
	 * that choice; otherwise it stores all series types and, if shown, the axis positions. Any
	 * Line series turns on both line states.
	 */
	boolean setValues() {
		if (chart.dataDim == 1) {
			return true;
		}

		boolean allInvisible = true;
		int[] seriesType = new int[choice.length];

		for (int i = 0; i < choice.length; i++) {
			seriesType[i] = indexMap[choice[i].getSelectedIndex()];
			if (seriesType[i] == 3) {
				// enable line chart styles
				chart.setLineState(true);
				chart.setLineState2(true);
			}
			if (seriesType[i] != -1) {
				allInvisible = false;
			}
		}

		if (allInvisible) {
			return false;
		} else {
			chart.setSeriesType(seriesType, true);
			// set axis positions
			if (displayAxis)
				chart.setAxisPosition(getAxisPosition(), true);
			return true;
		}
	}

	/**
	 * Any axis change recomputes positions from all combos and rebuilds every combo's list, so
	 * picking New Axis for a series makes its '<field> Axis' entry available to the others, and
	 * moving away removes it.
	 */
	public void itemStateChanged(ItemEvent e) {
		// check for enable/disable
		if (!isItemListenerEnabled)
			return;

		int[] axisPos = getAxisPosition();
		Vector list = getAxisComboList(axisPos);
		for (int i = 0; i < axisCombo.length; i++)
			setAxisCombo(axisCombo[i], list, i, axisPos[i]);
	}
}
