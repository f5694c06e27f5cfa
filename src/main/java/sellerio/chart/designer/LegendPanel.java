/*
 * Panel that edits one Legend. The constructor copies the legend's display, layout, ordering,
 * symbol size and gradient settings into controls, and getLegend copies them back when the owning
 * dialog confirms. Symbol size changes are pushed to the legend and repainted at once from
 * actionPerformed, which is why resortLegend restores the size captured at construction on cancel.
 * itemStateChanged keeps the gradient controls, the area panel and the column spinner enabled only
 * while their governing checkbox or radio button is selected. The panel passes itself to a lazily
 * created GradientDialog and exposes the legend area's gradient settings through getter methods
 * and setValues.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.Legend;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The LegendPanel class is a panel that is used by LegendDialog for
 * configuring legend settings.
 */

public class LegendPanel extends JPanel implements ActionListener, ItemListener, IGradientDialog
{
	/**
	 * Most edits reach this legend only in getLegend; the symbol size preview, the xIndex reset
	 * and the gradient setters write to it directly.
	 */
	Legend legend;

	JCheckBox ck_background;
	JCheckBox ck_border;
	JCheckBox ck_symbols;
	JRadioButton ck_vert;
	JRadioButton ck_horz;
	JRadioButton ck_square;
	JRadioButton ck_fixed_col;
	JCheckBox ck_reverse;
	JCheckBox ck_draw;
	JCheckBox ck_oneLegendSet;

	SpinBox spinPtSizeRatio;
	SpinBox spinNoOfColumn;

	AreaOptionPanel areapanel;

	/**
	 * Symbol size ratio when the panel was built; resortLegend compares the spinner against it to
	 * undo live previews.
	 */
	int defaultPointSize;
	ChartMain chartmain;

	// gradient option items and gradient dialog
	JCheckBox enableGradient;
	JButton gradientOption;

	GradientDialog gradientDialog;

	public LegendPanel(ChartMain chartmain, Legend lg)
	{
		// init the legend class
		legend = lg;

		JPanel p_display = new BorderPanel(LanguageEncoder.getText("Display"));

		ck_background = new JCheckBox(LanguageEncoder.getText("Background"));
		ck_background.setSelected(legend.area.drawArea);
		ck_border = new JCheckBox(LanguageEncoder.getText("Border"));
		ck_border.setSelected(legend.framearea.drawBorder);

		ck_symbols = new JCheckBox(LanguageEncoder.getText("Draw Symbols"));
		ck_symbols.setSelected(legend.areSymbolsDrawn());

		p_display.setLayout(new GridLayout(3, 1));
		p_display.add(ck_border);
		p_display.add(ck_background);
		p_display.add(ck_symbols);
		this.chartmain = chartmain;
		// Only the background checkbox, the fixed column radio and the gradient checkbox register
		// as item listeners; the other toggles are read only in getLegend.
		ck_background.addItemListener(this);

		JPanel p_layout = new BorderPanel(LanguageEncoder.getText("Layout"));
		ck_vert = new JRadioButton(LanguageEncoder.getText("Vertical"), legend.isVertical());
		ck_horz = new JRadioButton(LanguageEncoder.getText("Horizontal"), legend.isHorizontal());
		ck_square = new JRadioButton(LanguageEncoder.getText("Square"), legend.isSquare());
		ck_fixed_col = new JRadioButton(LanguageEncoder.getText("Fixed Column"), legend.isFixedColumn());

		// The group keeps the four layout choices mutually exclusive, each starting from the
		// legend's matching is* query.
		ButtonGroup bg = new ButtonGroup();
		bg.add(ck_vert);
		bg.add(ck_horz);
		bg.add(ck_square);
		bg.add(ck_fixed_col);

		p_layout.setLayout(new GridLayout(4, 1));
		p_layout.add(ck_vert);
		p_layout.add(ck_horz);
		p_layout.add(ck_square);
		p_layout.add(ck_fixed_col);

		// Listening on the fixed column button alone is enough, because choosing another button in
		// the group deselects it and fires an event too.
		ck_fixed_col.addItemListener(this);

		JPanel order_panel = new BorderPanel(LanguageEncoder.getText("Other"));
		order_panel.setLayout(new GridLayout(3, 2));

		ck_reverse = new JCheckBox(LanguageEncoder.getText("Reverse Order"));
		ck_reverse.setSelected(legend.reverse);

		ck_draw = new JCheckBox(LanguageEncoder.getText("Display Legend"));
		ck_draw.setSelected(legend.showLegend);
		ck_oneLegendSet = new JCheckBox(LanguageEncoder.getText("One Legend Set"));
		ck_oneLegendSet.setSelected(legend.useOneLegendSet);

		JLabel label = new JLabel(LanguageEncoder.getText("Symbol Size Ratio (%)"));
		spinPtSizeRatio = new SpinBox(1, 1000, 10);

		// Captured before the spinner is wired up, so the stored value is the legend's own ratio
		// and not a preview.
		defaultPointSize = legend.getPointSizeRatio();

		spinPtSizeRatio.setValue(defaultPointSize);

		JLabel label2 = new JLabel(LanguageEncoder.getText("Number Of Columns"));
		spinNoOfColumn = new SpinBox(1, 100, 1);
		spinNoOfColumn.setValue(legend.getFixedColumnCount());

		order_panel.add(ck_reverse);
		order_panel.add(ck_draw);
		order_panel.add(ck_oneLegendSet);
		order_panel.add(label);
		order_panel.add(spinPtSizeRatio);
		order_panel.add(new JLabel(""));
		order_panel.add(label2);
		order_panel.add(spinNoOfColumn);

		// Only the size ratio spinner gets an action listener, so its value previews immediately;
		// the column count waits for getLegend.
		spinPtSizeRatio.addActionListener(this);

		JPanel spanel = new JPanel();
		spanel.setLayout(new BorderLayout());
		spanel.add("North", p_display);
		spanel.add("Center", p_layout);

		// Start set color of Background gradient panel
		BorderPanel gradientPanel = new BorderPanel(LanguageEncoder.getText("Gradient"));
		gradientPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		enableGradient = new JCheckBox(LanguageEncoder.getText("Enable Gradient"), legend.area.isGradientEnabled());
		gradientOption = new JButton(LanguageEncoder.getText("Customize..."));
		enableGradient.addItemListener(this);
		gradientOption.setEnabled(enableGradient.isSelected());
		gradientPanel.add(enableGradient);
		gradientPanel.add(gradientOption);
		gradientOption.addActionListener(this);
		// End set color of gradient background panel

		JPanel sbpanel = new JPanel();
		sbpanel.setLayout(new BorderLayout());
		sbpanel.add("North",
				areapanel = new AreaOptionPanel(legend.area, LanguageEncoder.getText("Effect"), true));
		sbpanel.add("Center", gradientPanel);
		sbpanel.add("South", order_panel);

		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		add("Center", spanel);
		add("East", sbpanel);

		// itemStateChanged never reads its argument, so null works here to apply the enabling
		// rules to the initial states; the call also resets the legend's xIndex to 0.
		itemStateChanged(null);
	}

	/**
	 * to get the legend information from the legendpanel
	 */
	void getLegend()
	{
		legend.invalidate();
		// Set the layout of chart
		if (ck_vert.isSelected())
			legend.setLayout(1);
		else if (ck_horz.isSelected())
			legend.setLayout(0);
		else if (ck_square.isSelected())
			legend.setLayout(2);
		else if (ck_fixed_col.isSelected())
			legend.setLayout(3);

		legend.setFixedColumnCount(spinNoOfColumn.getValue());
		legend.framearea.drawBorder = ck_border.isSelected();
		legend.drawSymbols(ck_symbols.isSelected());
		legend.reverse = ck_reverse.isSelected();
		legend.showLegend = ck_draw.isSelected();
		legend.useOneLegendSet = ck_oneLegendSet.isSelected();
		// drawArea and the gradient flag are written after this assignment so they land on
		// whichever Area object getArea returns.
		legend.area = areapanel.getArea();
		legend.area.drawArea = ck_background.isSelected();

		// Start set color of background gradient panel
		if (enableGradient.isEnabled())
		{
			legend.area.setGradientEnabled(enableGradient.isSelected());
		} else
		{
			legend.area.setGradientEnabled(false);
		}

		// Runs only when Customize opened the gradient dialog and resetGradientDialog has not
		// cleared it since.
		if (gradientDialog != null)
			gradientDialog.setValues();

		// End set color of background gradient panel

		legend.setPointSizeRatio(spinPtSizeRatio.getValue());

		legend.invalidate();
	}

	/**
	 * user change size but cancel instead of OK
	 */
	void resortLegend()
	{
		// With a starting ratio of 100, spinning to 150 and cancelling restores 100 and repaints;
		// returning the spinner to 100 before cancelling skips the repaint. This works because
		// every spinner action already pushed its value to the legend.
		if (spinPtSizeRatio.getValue() != defaultPointSize)
		{
			legend.invalidate();
			legend.setPointSizeRatio(defaultPointSize);
			chartmain.qbpaint();
		}
	}

	/**
	 * to react any Item action that happens
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// The gradient checkbox needs the background on, and Customize needs both; with the
		// background on and gradient off, the checkbox is enabled but the button is not.
		enableGradient.setEnabled(ck_background.isSelected());
		gradientOption.setEnabled(ck_background.isSelected() && enableGradient.isSelected());

		areapanel.setEnable(ck_background.isSelected());

		spinNoOfColumn.setEnabled(ck_fixed_col.isSelected());
		legend.setxIndex(0);

	}

	/**
	 * to react any Action that happens
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The new ratio goes to the legend and the chart repaints at once as a preview;
		// resortLegend undoes it on cancel.
		if (e.getSource() == spinPtSizeRatio)
		{
			legend.invalidate();
			legend.setPointSizeRatio(spinPtSizeRatio.getValue());

			chartmain.qbpaint();
		} else if (e.getSource() == gradientOption)
		{
			// Created on the first click and reused afterwards until resetGradientDialog drops it.
			if (gradientDialog == null)
			{
				gradientDialog = new GradientDialog(chartmain, this, "Gradient Options");
			}
			gradientDialog.setVisible(true);

		}
	}

	// start implementing Color Gradient Method

	public void resetGradientDialog()
	{
		// Clearing the reference makes the next Customize click build a fresh dialog and makes
		// getLegend skip the setValues call.
		gradientDialog = null;
	}

	/**
	 * The getters report the values stored on legend.area, not unsaved control state.
	 */
	public double getGradientStartX()
	{
		return legend.area.getGradientStartX();
	}

	public double getGradientStartY()
	{
		return legend.area.getGradientStartY();
	}

	public double getGradientEndX()
	{
		return legend.area.getGradientEndX();
	}

	public double getGradientEndY()
	{
		return legend.area.getGradientEndY();
	}

	public Color getGradientDesColor()
	{
		return legend.area.getGradientDesColor();
	}

	public int getGradientShade()
	{
		return legend.area.getGradientShade();
	}

	public boolean isGradientCyclic()
	{
		return legend.area.isGradientCyclic();
	}

	public void setValues(GradientDialog gDialog)
	{
		// Spinner values are percentages, so 25 is stored as 0.25.
		legend.area.setGradientStartX(((double) gDialog.startX.getValue()) / 100.0);
		legend.area.setGradientStartY(((double) gDialog.startY.getValue()) / 100.0);
		legend.area.setGradientEndX(((double) gDialog.endX.getValue()) / 100.0);
		legend.area.setGradientEndY(((double) gDialog.endY.getValue()) / 100.0);
		if (gDialog.shading.isSelected())
		{
			// The shade is the magnitude signed by direction: shadeValue 30 with direction index 0
			// stores -30, any other index stores 30. In shading mode the destination color is
			// cleared; otherwise the button color is used.
			legend.area.setGradientShade(
					gDialog.shadeValue.getValue() * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
			legend.area.setGradientDesColor(null);
		} else
		{
			legend.area.setGradientDesColor(gDialog.getButtonColor());
		}

		legend.area.setGradientCyclic(gDialog.checkCyclic.isSelected());

		legend.area.setGradientStartX(((double) gDialog.startX.getValue()) / 100.0);
		legend.area.setGradientStartY(((double) gDialog.startY.getValue()) / 100.0);
		legend.area.setGradientEndX(((double) gDialog.endX.getValue()) / 100.0);
		legend.area.setGradientEndY(((double) gDialog.endY.getValue()) / 100.0);
		if (gDialog.shading.isSelected())
		{
			legend.area.setGradientShade(
					gDialog.shadeValue.getValue() * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
			legend.area.setGradientDesColor(null);
		} else
		{
			legend.area.setGradientDesColor(gDialog.getButtonColor());
		}

		legend.area.setGradientCyclic(gDialog.checkCyclic.isSelected());
	}

	public boolean is3DShadingEnabled()
	{
		return false;
	}

	public boolean isGradientEnabled()
	{
		return false;
	}
}
