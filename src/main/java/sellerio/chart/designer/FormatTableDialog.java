/*
 * Runs a modal dialog that shows, hides and formats a chart's data table, reading and writing the
 * table held in chartPanel.chart.gt. The constructor presets every control from the table's
 * current state: whether it is cleared, its direction, orientation, color symbols and alignment
 * codes. While the dialog is open, switching "Shown" enables or greys the other options. On OK, a
 * table that stays shown with no structural change only gets its area and alignment updated and is
 * repainted. Any other OK either removes the table or rebuilds it below (direction 2) or to the
 * right (direction 3) of the chart; Cancel only hides the dialog.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.GraphicsTable;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class FormatTableDialog extends QbDialog

{
	
	/**
	 * Owning frame, cast from the constructor's JFrame; a frame that is not a ChartMain makes the
	 * cast throw ClassCastException. It is used only to mark the chart modified on OK.
	 */
	ChartMain chartMain;
	
	QbDialog qbd;

	private JCheckBox		transpose;
	private JCheckBox		showSecondaryDataInPrimaryTab;
	private JCheckBox		showColorSymbols;
	private JRadioButton	down;
	private JRadioButton	right;
	private JRadioButton	shownYes;
	private JRadioButton	shownNo;
	
	private JRadioButton alignLeftCatTitle;
	private JRadioButton alignCenterCatTitle;
	private JRadioButton alignRightCatTitle;
	
	private JRadioButton alignLeftCatValue;
	private JRadioButton alignCenterCatValue;
	private JRadioButton alignRightCatValue;
	

	private JRadioButton alignLeftSerTitle;
	private JRadioButton alignCenterSerTitle;
	private JRadioButton alignRightSerTitle;
	
	private JRadioButton alignLeftSerValue;
	private JRadioButton alignCenterSerValue;
	private JRadioButton alignRightSerValue;
	
	private JRadioButton alignLeftPriTitle;
	private JRadioButton alignCenterPriTitle;
	private JRadioButton alignRightPriTitle;

	private JRadioButton alignLeftPriValue;
	private JRadioButton alignCenterPriValue;
	private JRadioButton alignRightPriValue;

	private JRadioButton alignLeftSecTitle;
	private JRadioButton alignCenterSecTitle;
	private JRadioButton alignRightSecTitle;
	
	private JRadioButton alignLeftSecValue;
	private JRadioButton alignCenterSecValue;
	private JRadioButton alignRightSecValue;
	

	private JButton			OKButton;
	private JButton			CANCELButton;
	AreaOptionPanel			areaPanel;

	/**
	 * Starts true and becomes false when the existing table is not horizontal; the constructor is
	 * the only code here that writes it.
	 */
	boolean vertical;
	/**
	 * True when the chart's table was cleared at the time the dialog opened.
	 */
	boolean gtNull;
	/**
	 * Layout direction code matching gt.direction: 2 places the table below the chart, 3 to its
	 * right.
	 */
	int direction;
	ChartPanel chartPanel;
	/**
	 * Chart window size minus the space the old table took, computed on OK before the table is
	 * rebuilt.
	 */
	int winWidth = 0;
	int winHeight = 0;
	/**
	 * Kept table coordinate along its layout axis; -1 means no earlier position, so the table goes
	 * right after the chart area.
	 */
	int gx = 0;
	int gy = 0;
	/**
	 * Whether the table was in the panel when the dialog opened; fixed after construction and used
	 * on OK to choose how the rebuilt table is measured.
	 */
	boolean showTable = false;

	/**
	 * Builds all controls preset from the table's current state and lays them out. presetAlignment
	 * must run after the alignment buttons exist, and enableTableOptions runs last so options
	 * start greyed when the table is hidden.
	 */
	FormatTableDialog(JFrame frame, ChartPanel chartPanel) 
	{
		super(frame, LanguageEncoder.getText("Table..."), true);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		this.chartMain = (ChartMain)frame;
		this.chartPanel = chartPanel;
		ButtonGroup group1 = new ButtonGroup();
		ButtonGroup group2 = new ButtonGroup();
		// gt.clear marks a chart that currently has no built table.
		if (chartPanel.chart.gt.clear)
			gtNull = true;
		else
			gtNull = false;
		vertical = true;
		// Defaults to 2 (below); changed to 3 below when an existing table sits to the right.
		direction = 2;
		if (chartPanel.chart.tableInPanel) 
		{
			shownYes = new JRadioButton(LanguageEncoder.getText("Yes"), true);
			shownNo = new JRadioButton(LanguageEncoder.getText("No"), false);
			showTable = true;
		}
		else 
		{
			shownYes = new JRadioButton(LanguageEncoder.getText("Yes"), false);
			shownNo = new JRadioButton(LanguageEncoder.getText("No"), true);
			showTable = false;
		}
		shownYes.addItemListener(this);
		shownNo.addItemListener(this);
		group1.add(shownYes);
		group1.add(shownNo);

		alignLeftCatTitle = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterCatTitle = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightCatTitle = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftCatValue = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterCatValue = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightCatValue = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftSerTitle = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterSerTitle = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightSerTitle = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftSerValue = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterSerValue = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightSerValue = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftSecTitle = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterSecTitle = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightSecTitle = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftSecValue = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterSecValue = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightSecValue = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftPriTitle = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterPriTitle = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightPriTitle = new JRadioButton(LanguageEncoder.getText("Right"), false);

		alignLeftPriValue = new JRadioButton(LanguageEncoder.getText("Left"), true);
		alignCenterPriValue = new JRadioButton(LanguageEncoder.getText("Center"), false);
		alignRightPriValue = new JRadioButton(LanguageEncoder.getText("Right"), false);
		
		ButtonGroup gpCatTitle = new ButtonGroup();
		ButtonGroup gpCatValue = new ButtonGroup();	
		ButtonGroup gpSerTitle = new ButtonGroup();
		ButtonGroup gpSerValue = new ButtonGroup();
		ButtonGroup gpPriTitle = new ButtonGroup();
		ButtonGroup gpPriValue = new ButtonGroup();
		ButtonGroup gpSecTitle = new ButtonGroup();
		ButtonGroup gpSecValue = new ButtonGroup();
		
		gpCatTitle.add(alignLeftCatTitle);
		gpCatTitle.add(alignCenterCatTitle);
		gpCatTitle.add(alignRightCatTitle);
		
		gpCatValue.add(alignLeftCatValue);
		gpCatValue.add(alignCenterCatValue);
		gpCatValue.add(alignRightCatValue);
		
		gpSerTitle.add(alignLeftSerTitle);
		gpSerTitle.add(alignCenterSerTitle);
		gpSerTitle.add(alignRightSerTitle);
		
		gpSerValue.add(alignLeftSerValue);
		gpSerValue.add(alignCenterSerValue);
		gpSerValue.add(alignRightSerValue);
		
		gpPriTitle.add(alignLeftPriTitle);
		gpPriTitle.add(alignCenterPriTitle);
		gpPriTitle.add(alignRightPriTitle);
		
		gpPriValue.add(alignLeftPriValue);
		gpPriValue.add(alignCenterPriValue);
		gpPriValue.add(alignRightPriValue);
		
		gpSecTitle.add(alignLeftSecTitle);
		gpSecTitle.add(alignCenterSecTitle);
		gpSecTitle.add(alignRightSecTitle);
		
		gpSecValue.add(alignLeftSecValue);
		gpSecValue.add(alignCenterSecValue);
		gpSecValue.add(alignRightSecValue);
		
		// An existing table with any direction other than 2 counts as "Right"; a cleared table
		// always starts on "Bottom". Example: clear false, direction 3 selects Right and sets
		// direction to 3.
		if ((chartPanel.chart.gt.clear != true) && (chartPanel.chart.gt.direction != 2)) 
		{
			down  = new JRadioButton(LanguageEncoder.getText("Bottom"), false);
			right = new JRadioButton(LanguageEncoder.getText("Right"), true);
			direction = 3;
		}
		else 
		{
			down  = new JRadioButton(LanguageEncoder.getText("Bottom"), true);
			right = new JRadioButton(LanguageEncoder.getText("Right"), false);
		}
		group2.add(down);
		group2.add(right);

		// "Transpose" is checked when the existing table is not horizontal
		if ((chartPanel.chart.gt.clear != true) && (chartPanel.chart.gt.isHorizontal == false)) 
		{
			transpose = new JCheckBox(LanguageEncoder.getText("Transpose"), true);
			vertical = false;
		}
		else 
		{
			transpose = new JCheckBox(LanguageEncoder.getText("Transpose"), false);
		}

		// Both checkboxes start from the chart's current values, so leaving them untouched changes
		// nothing on OK.
		showSecondaryDataInPrimaryTab = new JCheckBox(LanguageEncoder.getText("Show Secondary Data In Primary Tab"), chartPanel.chart.isSecondaryDataShownInPrimaryTab());
		showColorSymbols = new JCheckBox(LanguageEncoder.getText("Show Color Symbols"), chartPanel.chart.gt.isShowColorSymbols());

		OKButton = new JButton(LanguageEncoder.getText("OK"));
		CANCELButton = new JButton(LanguageEncoder.getText("Cancel"));
		OKButton.addActionListener(this);
		CANCELButton.addActionListener(this);
		// An existing table edits the chart's current area settings; a cleared table starts from
		// chart.newArea() instead.
		if (chartPanel.chart.gt.clear != true)
			areaPanel = new AreaOptionPanel(chartPanel.chart.farea, LanguageEncoder.getText("3D Effect"));
		else
			areaPanel = new AreaOptionPanel(chartPanel.chart.newArea(), LanguageEncoder.getText("3D Effect"));
		// The area options are editable only while the table is shown; enableTableOptions at the
		// end applies the same rule to the other controls.
		areaPanel.setEnable(showTable);
		setBackground(Color.lightGray);
		JPanel alignPanel = new BorderPanel(LanguageEncoder.getText("Alignment"));
		// Four columns per row: one label followed by its Left, Center and Right buttons.
		JPanel aPanel = new JPanel(new GridLayout(0, 4));
		aPanel.add(new JLabel(LanguageEncoder.getText("Header Title")));
		aPanel.add(alignLeftCatTitle);
		aPanel.add(alignCenterCatTitle);
		aPanel.add(alignRightCatTitle);
		aPanel.add(new JLabel(LanguageEncoder.getText("Header Value")));
		aPanel.add(alignLeftCatValue);
		aPanel.add(alignCenterCatValue);
		aPanel.add(alignRightCatValue);
		aPanel.add(new JLabel(LanguageEncoder.getText("Content Title")));
		aPanel.add(alignLeftPriTitle);
		aPanel.add(alignCenterPriTitle);
		aPanel.add(alignRightPriTitle);
		aPanel.add(new JLabel(LanguageEncoder.getText("Content Value")));
		aPanel.add(alignLeftPriValue);
		aPanel.add(alignCenterPriValue);
		aPanel.add(alignRightPriValue);
		// Secondary rows appear only when showLegend2() is true; presetAlignment and setAlignment
		// use the same test, so hidden buttons never write to the table.
		if(chartPanel.chart.showLegend2())
		{
		aPanel.add(new JLabel(LanguageEncoder.getText("Secondary Title")));
		aPanel.add(alignLeftSecTitle);
		aPanel.add(alignCenterSecTitle);
		aPanel.add(alignRightSecTitle);
		aPanel.add(new JLabel(LanguageEncoder.getText("Secondary Value")));
		aPanel.add(alignLeftSecValue);
		aPanel.add(alignCenterSecValue);
		aPanel.add(alignRightSecValue);
		}
		
		alignPanel.add("Center", aPanel);
		JPanel shownPanel = new BorderPanel(LanguageEncoder.getText("Shown"));
		shownPanel.add("Center", shownYes);
		shownPanel.add("South", shownNo);
		JPanel relativePositionPanel = new BorderPanel(LanguageEncoder.getText("Relative Position"));

		relativePositionPanel.add("Center", down);
		relativePositionPanel.add("South", right);
		JPanel formatPanel = new BorderPanel(LanguageEncoder.getText("Format"));
		formatPanel.add("Center", transpose);
		// The checkbox is shown only for a chart with a secondary legend, dataDim 1 and no overlay
		// combo. When hidden it keeps the chart's value, so recreateTable sees no change from it.
		if(chartPanel.chart.showLegend2() && (chartPanel.chart.dataDim == 1) && (!chartPanel.chart.isOverlayCombo()))
		{
			formatPanel.add("East", showSecondaryDataInPrimaryTab);
		}
		JPanel showColorSymbolsPanel = new BorderPanel(LanguageEncoder.getText("Color Symbols"));
		showColorSymbolsPanel.add("West", showColorSymbols);
		
		JPanel shownPositionPanel = new JPanel(new BorderLayout());
		shownPositionPanel.add("Center", shownPanel);
		shownPositionPanel.add("East", relativePositionPanel);
		JPanel optionsPanel = new JPanel(new BorderLayout());
		optionsPanel.add("Center", shownPositionPanel);
		optionsPanel.add("East", formatPanel);
		
		JPanel areaShowColorSymbolsPanel = new JPanel(new BorderLayout());
		areaShowColorSymbolsPanel.add("Center", showColorSymbolsPanel);
		areaShowColorSymbolsPanel.add("South", areaPanel);
		
		JPanel optionsAreaPanel = new JPanel(new BorderLayout());
		optionsAreaPanel.add("Center", optionsPanel);
		optionsAreaPanel.add("South", areaShowColorSymbolsPanel);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add("Center", optionsAreaPanel);
		contentPanel.add("South", alignPanel);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(OKButton);
		buttonPanel.add(CANCELButton);
		contentPane.add("Center", contentPanel);
		contentPane.add("South", buttonPanel);
		// Overrides the Left selection every alignment group was given at creation with the
		// table's stored codes.
		presetAlignment();
		enableTableOptions(showTable);
	}

	// alignment codes: 0 = left, 1 = center, 2 = right
	private void presetAlignment()
	{	
		// Selects the button whose code matches. ButtonGroup ignores setSelected(false), so a code
		// outside 0 to 2 leaves the earlier choice, Left by default, selected.
		alignLeftCatTitle.setSelected( chartPanel.chart.gt.alignCatTitle == 0 );
		alignCenterCatTitle.setSelected( chartPanel.chart.gt.alignCatTitle == 1);
		alignRightCatTitle.setSelected( chartPanel.chart.gt.alignCatTitle == 2);
		alignLeftCatValue.setSelected(chartPanel.chart.gt.alignCatValue == 0);
		alignCenterCatValue.setSelected(chartPanel.chart.gt.alignCatValue == 1);
		alignRightCatValue.setSelected(chartPanel.chart.gt.alignCatValue == 2);
		alignLeftPriTitle.setSelected(chartPanel.chart.gt.alignPrimTitle == 0);
		alignCenterPriTitle.setSelected(chartPanel.chart.gt.alignPrimTitle == 1);
		alignRightPriTitle.setSelected(chartPanel.chart.gt.alignPrimTitle == 2);
		alignLeftPriValue.setSelected(chartPanel.chart.gt.alignPrimValue == 0);
		alignCenterPriValue.setSelected(chartPanel.chart.gt.alignPrimValue == 1);
		alignRightPriValue.setSelected(chartPanel.chart.gt.alignPrimValue == 2);
		// Secondary buttons are preset only when that block is displayed; otherwise they stay on
		// Left.
		if(chartPanel.chart.showLegend2())
		{
		alignLeftSecTitle.setSelected(chartPanel.chart.gt.alignSecTitle == 0);
		alignCenterSecTitle.setSelected(chartPanel.chart.gt.alignSecTitle == 1);
		alignRightSecTitle.setSelected(chartPanel.chart.gt.alignSecTitle == 2);
		alignLeftSecValue.setSelected(chartPanel.chart.gt.alignSecValue == 0);
		alignCenterSecValue.setSelected(chartPanel.chart.gt.alignSecValue == 1);
		alignRightSecValue.setSelected(chartPanel.chart.gt.alignSecValue == 2);	
		}
		
	}

	
	/**
	 * Reverse of presetAlignment. Each button group keeps exactly one button selected, so exactly
	 * one assignment per code takes effect.
	 */
	private void setAlignment()
	{	
		if(alignLeftCatTitle.isSelected())
		chartPanel.chart.gt.alignCatTitle = 0;
		if(alignCenterCatTitle.isSelected())
		chartPanel.chart.gt.alignCatTitle = 1;
		if(alignRightCatTitle.isSelected())
		chartPanel.chart.gt.alignCatTitle = 2;
		if(alignLeftCatValue.isSelected())
		chartPanel.chart.gt.alignCatValue = 0;
		if(alignCenterCatValue.isSelected())
		chartPanel.chart.gt.alignCatValue = 1;
		if(alignRightCatValue.isSelected())
		chartPanel.chart.gt.alignCatValue = 2;
		if(alignLeftPriTitle.isSelected())
		chartPanel.chart.gt.alignPrimTitle = 0;
		if(alignCenterPriTitle.isSelected())
		chartPanel.chart.gt.alignPrimTitle = 1;
		if(alignRightPriTitle.isSelected())
		chartPanel.chart.gt.alignPrimTitle = 2;	
		if(alignLeftPriValue.isSelected())
		chartPanel.chart.gt.alignPrimValue = 0;
		if(alignCenterPriValue.isSelected())
		chartPanel.chart.gt.alignPrimValue = 1;
		if(alignRightPriValue.isSelected())
		chartPanel.chart.gt.alignPrimValue = 2;	
		
		// Skipped without a secondary legend, so the table's secondary codes stay as they were.
		if(chartPanel.chart.showLegend2())
		{
		if(alignLeftSecTitle.isSelected())
		chartPanel.chart.gt.alignSecTitle = 0;
		if(alignCenterSecTitle.isSelected())
		chartPanel.chart.gt.alignSecTitle = 1;
		if(alignRightSecTitle.isSelected())
		chartPanel.chart.gt.alignSecTitle = 2;
		if(alignLeftSecValue.isSelected())
		chartPanel.chart.gt.alignSecValue = 0;
		if(alignCenterSecValue.isSelected())
		chartPanel.chart.gt.alignSecValue = 1;
		if(alignRightSecValue.isSelected())
		chartPanel.chart.gt.alignSecValue = 2;	
		}
	}
	/**
	 * Returns true when a choice that changes the table's structure differs from the chart: shown
	 * state, direction, orientation or secondary-data placement. Alignment, area and color symbols
	 * never force a rebuild.
	 */
	private boolean recreateTable() 
	{
		if (chartPanel.chart.tableInPanel != shownYes.isSelected())
			return true;
		if ((down.isSelected())  && (chartPanel.chart.gt.direction != 2))
			return true;
		if ((right.isSelected()) && (chartPanel.chart.gt.direction != 3))
			return true;
		// A checked Transpose means not horizontal, so equal values signal a mismatch. Example:
		// isHorizontal true with Transpose checked gives true == true, so the table is rebuilt.
		if (chartPanel.chart.gt.isHorizontal == transpose.isSelected())
			return true;
		if (chartPanel.chart.isSecondaryDataShownInPrimaryTab() != showSecondaryDataInPrimaryTab.isSelected())
			return true;
		return false;
	}

	/**
	 * Greys or enables every table option together with the area panel. The Yes and No buttons
	 * themselves are never disabled, so the user can always turn the options back on.
	 */
	private void enableTableOptions(boolean enable) 
	{
		transpose.setEnabled(enable);
		showSecondaryDataInPrimaryTab.setEnabled(enable);
		showColorSymbols.setEnabled(enable);
		down.setEnabled(enable);
		right.setEnabled(enable);
		alignLeftCatTitle.setEnabled(enable);
		alignCenterCatTitle.setEnabled(enable);
		alignRightCatTitle.setEnabled(enable);
		alignLeftCatValue.setEnabled(enable);
		alignCenterCatValue.setEnabled(enable);
		alignRightCatValue.setEnabled(enable);
		alignLeftSerTitle.setEnabled(enable);
		alignCenterSerTitle.setEnabled(enable);
		alignRightSerTitle.setEnabled(enable);
		alignLeftSerValue.setEnabled(enable);
		alignCenterSerValue.setEnabled(enable);
		alignRightSerValue.setEnabled(enable);
		alignLeftPriTitle.setEnabled(enable);
		alignCenterPriTitle.setEnabled(enable);
		alignRightPriTitle.setEnabled(enable);
		alignLeftPriValue.setEnabled(enable);
		alignCenterPriValue.setEnabled(enable);
		alignRightPriValue.setEnabled(enable);
		alignLeftSecTitle.setEnabled(enable);
		alignCenterSecTitle.setEnabled(enable);
		alignRightSecTitle.setEnabled(enable);
		alignLeftSecValue.setEnabled(enable);
		alignCenterSecValue.setEnabled(enable);
		alignRightSecValue.setEnabled(enable);
		areaPanel.setEnable(enable);
	}
	
	/**
	 * Both Shown buttons fire events, and either yields the same flag because their group keeps
	 * them exclusive. Clicking No deselects Yes (false) and selects No (!true = false).
	 */
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		Object obj = e.getSource();
		if (obj.equals(shownYes)) 
		{
			enableTableOptions(shownYes.isSelected());
		}
		else if (obj.equals(shownNo))
		{
			enableTableOptions(!shownNo.isSelected());
		}
	}
	

	
	/**
	 * Any source other than Cancel is handled as OK.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == CANCELButton) 
		{
			setVisible(false);
		}
		else
		{
			// The modified flag and the color-symbol setting are applied before the branches, so
			// every OK path keeps them.
			chartMain.setModified();
			chartPanel.chart.gt.setShowColorSymbols(showColorSymbols.isSelected());

			// nothing structural changed: just repaint with the new area and alignment
			if (!recreateTable() && shownYes.isSelected())
			{
				// The area is stored before painting so the repaint uses it.
				chartPanel.chart.farea = areaPanel.getArea();
				setAlignment();
				chartPanel.chart.gt.paint();
				chartPanel.update();		
				setVisible(false);
				return;
			}
			// Extent the old table took along its layout axis: its height when below, its width
			// when to the right. Subtracting it gives the chart area without the table. Example:
			// winHeight 600 with a 120-high table below gives 480.
			int dx = 0, dy = 0;
			if (chartPanel.chart.gt.direction == 2)
				dy = chartPanel.chart.gt.getHeight();
			else
				dx = chartPanel.chart.gt.getWidth();
			// Removal path. update() runs while tableWidth and tableHeight still hold the old
			// table's extent. Both are zeroed afterwards, so later layout sees no table.
			if (!shownYes.isSelected()) 
			{
				chartPanel.chart.gt.clear();
				chartPanel.chart.gt.shift = false;
				chartPanel.chart.tableInPanel = false;
				GraphicsTable.shiftWithoutTable(chartPanel.chart);
				chartPanel.chart.gt.tableWidth = dx;
				chartPanel.chart.gt.tableHeight = dy;
				setVisible(false);
				chartPanel.update();
				chartPanel.chart.gt.tableWidth = 0;
				chartPanel.chart.gt.tableHeight = 0;
				return;
			}
			// Called with false before the rebuild and with true at the end, once the new position
			// is set.
			chartPanel.chart.gt.calculateRelativePos(false);
			chartPanel.chart.gt.isCenter = true;
			// A table shown for the first time does not keep an earlier position.
			if (chartPanel.chart.gt.firstShown)
				chartPanel.chart.gt.keepPosition = false;
			gy = -1;
			gx = -1;
			// When the table was already in the panel, its coordinate along the layout axis is
			// kept: x for a table on the right, y for a table below.
			if (chartPanel.chart.tableInPanel) 
			{
				if (chartPanel.chart.gt.direction == 3)
					gx = chartPanel.chart.gt.x;
				else
					gy = chartPanel.chart.gt.y;
			}
			winWidth = chartPanel.chart.winWidth - dx;
			winHeight = chartPanel.chart.winHeight - dy;
			// The old table is cleared before the new settings are written, so the following paint
			// builds it from scratch.
			chartPanel.chart.gt.clear();
			chartPanel.chart.gt.shift = false;
			// Transpose checked means a non-horizontal table.
			boolean isHorizontal = (transpose.isSelected() ? false : true);
			chartPanel.chart.setSecondaryDataShownInPrimaryTab(showSecondaryDataInPrimaryTab.isSelected());
			// Alignment is written before any paint so the rebuilt table uses it.
			setAlignment();
			if(down.isSelected())
			{
				chartPanel.chart.gt.direction = 2;
				chartPanel.chart.gt.isHorizontal = isHorizontal;   
				chartPanel.chart.farea = areaPanel.getArea();
				chartPanel.chart.tableInPanel = true;
				// A table that was already shown is first painted with draw off to measure it. Its
				// width is fixed to the shrunk window width and its height set to 10000.
				if (showTable)
				{
					chartPanel.chart.gt.draw = false;					
					chartPanel.chart.gt.width = winWidth;
					chartPanel.chart.gt.height = 10000;
					chartPanel.chart.gt.cBorder = null;
					chartPanel.chart.gt.paint();					
					chartPanel.chart.gt.draw = true;
				}
				else
				{
					// A table that was not shown goes through the full paint call. Its origin is
					// (0, winHeight), its limits are winWidth by 10000, and its direction is 2,
					// again with draw off.
					chartPanel.chart.gt.tableHeight = 0;
					chartPanel.chart.gt.select_axis = 0;
					chartPanel.chart.gt.draw = false;
					chartPanel.chart.gt.paint(chartPanel.chart, chartPanel.chart.mData, chartPanel.chart.g, 0, chartPanel.chart.winHeight,
							winWidth, 10000, 2, isHorizontal, chartPanel.chart.farea, chartPanel.chart.cgraphics);
					chartPanel.chart.gt.draw = true;
				}
				chartPanel.update();
				// Placed at the kept y or right under the shrunk chart area, and centred
				// horizontally. Example: winWidth 800 and a table 500 wide give x = 150.
				chartPanel.chart.gt.y = gy == -1 ? winHeight : gy;
				chartPanel.chart.gt.x = (chartPanel.chart.winWidth - chartPanel.chart.gt.getWidth()) / 2;
				chartPanel.chart.gt.paint();
				setVisible(false);
			} 
			else 
			{
				// Right-hand layout: same steps as the Bottom branch with the axes swapped, using
				// height winHeight and width 10000.
				chartPanel.chart.gt.direction = 3;
				chartPanel.chart.gt.isHorizontal = isHorizontal;
				chartPanel.chart.farea = areaPanel.getArea();
				chartPanel.chart.tableInPanel = true;
				if (showTable)
				{
					chartPanel.chart.gt.draw = false;					
					chartPanel.chart.gt.height = winHeight;
					chartPanel.chart.gt.width = 10000;
					chartPanel.chart.gt.cBorder = null;
					chartPanel.chart.gt.paint();					
					chartPanel.chart.gt.draw = true;
				}
				else
				{
					// A table that was not shown is painted at origin (winWidth, 0) with direction
					// 3.
					chartPanel.chart.gt.tableWidth = 0;
					chartPanel.chart.gt.select_axis = 0;
					chartPanel.chart.gt.draw = false;
					chartPanel.chart.gt.paint(chartPanel.chart, chartPanel.chart.mData, chartPanel.chart.g, chartPanel.chart.winWidth, 0,
							10000, winHeight, 3, isHorizontal, chartPanel.chart.farea, chartPanel.chart.cgraphics);
					chartPanel.chart.gt.draw = true;
				}
				chartPanel.update();
				// Placed at the kept x or right after the shrunk chart width, and centred
				// vertically on the panel's height, not the chart's winHeight. Example: panel 600
				// high and a table 200 high give y = 200.
				chartPanel.chart.gt.x = gx == -1 ? winWidth : gx;
				chartPanel.chart.gt.y = (chartPanel.getSize().height - chartPanel.chart.gt.getHeight()) / 2;
				chartPanel.chart.gt.paint();
				setVisible(false);
			}
			// A final update with the table at its new position, then the relative position is
			// recalculated from it.
			chartPanel.update();
			chartPanel.chart.gt.calculateRelativePos(true);
			System.gc();
		}
	}
}
