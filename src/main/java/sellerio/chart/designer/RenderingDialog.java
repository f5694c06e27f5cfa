/*
 * Modal dialog that edits a chart's rendering options: anti-aliasing, font adjustment,
 * translucency and gradients for primary and, when present, secondary data. Controls start from
 * chartMain.chart's current values and are written back only when OK is pressed. Gradient details
 * are edited in GradientDialog sub-dialogs, created on first use and kept. The dialog itself
 * serves as the IGradientDialog for primary data and the inner SecondaryData class for secondary
 * data, and their setValues methods copy a sub-dialog's settings into the matching gradient
 * support. After OK or Cancel, the chart surface is rebuilt, the legend invalidated, the panel
 * repainted and the dialog disposed.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class RenderingDialog extends QbDialog implements IGradientDialog {

	ChartMain chartMain;
	JButton okButton, cancelButton, gradientOption, gradientOption2;
	JCheckBox enableAntiAlias;
	JRadioButton chartAndText, chartOnly;

	JCheckBox enableGradient, enableGradient2, isAdjustFont;
	JCheckBox checkTranslucent;

	ArrowSlideBar translucentValue;

	/**
	 * Cached sub-dialogs, null until the matching Customize button is first pressed; OK applies
	 * only those that exist.
	 */
	GradientDialog gradientDialog, gradientDialog2;

	/**
	 * Decided once in init from the chart type; passed to the primary sub-dialog and gates every
	 * set3DShadingEnabled call.
	 */
	boolean enable3DShading = false;

	public RenderingDialog(ChartMain parent, String title) {
		super(parent, title, true);
		this.chartMain = parent;
		init();

	}

	private void init() {
		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());

		setBackground(Color.lightGray);
		JPanel buttonPanel = new JPanel();

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new GridLayout(1, 3, 5, 5));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// AntiAliasing
		BorderPanel aliasPanel = new BorderPanel(LanguageEncoder.getText("Anti-Alias"));
		aliasPanel.setLayout(new GridLayout(2, 0));
		enableAntiAlias = new JCheckBox(LanguageEncoder.getText("Enable Anti-Alias"), chartMain.chart.isAntiAliasEnabled());
		enableAntiAlias.addItemListener(this);
		aliasPanel.add(enableAntiAlias);
		JPanel simplePanel = new JPanel();
		simplePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		simplePanel.add(chartAndText = new JRadioButton(LanguageEncoder.getText("Chart and Text"), true));
		simplePanel.add(chartOnly = new JRadioButton(LanguageEncoder.getText("Chart Only"), false));
		ButtonGroup gp1 = new ButtonGroup();
		gp1.add(chartAndText);
		gp1.add(chartOnly);
		// Chart and Text is the default; Chart Only is selected only when the chart already has
		// that flag set.
		if (chartMain.chart.setAntiAliasForChartOnly)
			chartOnly.setSelected(true);
		aliasPanel.add(simplePanel);
		// The two radio buttons are usable only while anti-aliasing is ticked; itemStateChanged
		// keeps this in step.
		chartOnly.setEnabled(enableAntiAlias.isSelected());
		chartAndText.setEnabled(enableAntiAlias.isSelected());

		// Adjust Font
		BorderPanel adjustFontPanel = new BorderPanel(LanguageEncoder.getText("Adjust Font"));
		adjustFontPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		isAdjustFont = new JCheckBox(LanguageEncoder.getText("Adjust Font"), chartMain.chart.isAdjustFont());
		adjustFontPanel.add(isAdjustFont);

		// Translucent
		BorderPanel transPanel = new BorderPanel(LanguageEncoder.getText("Translucent"));
		transPanel.setLayout(new GridLayout(2, 0));
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		checkTranslucent = new JCheckBox(LanguageEncoder.getText("Set Translucent"), chartMain.chart.isTranslucent());
		panel1.add(checkTranslucent);
		checkTranslucent.setSelected(chartMain.chart.isTranslucent());

		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

		panel2.add(new JLabel(LanguageEncoder.getText("0%")));
		// Slider runs from 0.0 to 1.0, shown to the user through the 0% and 100% labels.
		panel2.add(translucentValue = new ArrowSlideBar(0.0, 1.0, true));
		translucentValue.setFValue(chartMain.chart.getTranslucentValue());
		translucentValue.setEnabled(checkTranslucent.isSelected());
		checkTranslucent.addItemListener(this);
		panel2.add(new JLabel(LanguageEncoder.getText("100%")));

		transPanel.add(panel1);
		transPanel.add(panel2);

		BorderPanel gradientPanel = new BorderPanel(LanguageEncoder.getText("Gradient"));
		gradientPanel.setLayout(new BoxLayout(gradientPanel, BoxLayout.Y_AXIS));

		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.LEFT));

		gradientOption = new JButton(LanguageEncoder.getText("Customize..."));
		// enableGradient2 is created even without secondary data because itemStateChanged reads it
		// every time; it is simply not added to the layout then.
		enableGradient2 = new JCheckBox(LanguageEncoder.getText("Enable Gradient Secondary Data"), chartMain.chart.getSecondaryDataGradientSupport()
				.isGradientEnabled());
		gradientOption2 = new JButton(LanguageEncoder.getText("Customize..."));
		enableGradient2.addItemListener(this);
		gradientOption2.setEnabled(enableGradient2.isSelected());
		// With secondary data, the two checkboxes and two Customize buttons are stacked in
		// parallel grids; otherwise only the primary pair is shown.
		if (chartMain.chart.mData2 != null) {
			enableGradient = new JCheckBox(LanguageEncoder.getText("Enable Gradient For Primary Data"), chartMain.chart.getPrimaryDataGradientSupport()
					.isGradientEnabled());
			JPanel subPanel1 = new JPanel();
			subPanel1.setLayout(new GridLayout(2, 1, 1, 1));
			subPanel1.add(enableGradient);
			subPanel1.add(enableGradient2);
			JPanel subPanel2 = new JPanel();
			subPanel2.setLayout(new GridLayout(2, 1, 1, 1));
			subPanel2.add(gradientOption);
			subPanel2.add(gradientOption2);
			panel3.add(subPanel1);
			panel3.add(subPanel2);
		} else {
			enableGradient = new JCheckBox(LanguageEncoder.getText("Enable Gradient"), chartMain.chart.getPrimaryDataGradientSupport().isGradientEnabled());
			panel3.add(enableGradient);
			panel3.add(gradientOption);
		}
		enableGradient.addItemListener(this);
		gradientOption.setEnabled(enableGradient.isSelected());

		gradientPanel.add(panel3);

		// 3D shading is only offered for these 2D chart types
		if (chartMain.chart.is2DChart) {

			switch (chartMain.chart.getChartType()) {
			case 1:
			case 0:
			case 4:
			case 5:
			case 11:
				// Stays false for every other type, and for any chart that is not 2D, since the
				// field starts false.
				enable3DShading = true;
				break;
			default:

				enable3DShading = false;
			}
		}

		gradientOption.addActionListener(this);
		gradientOption2.addActionListener(this);
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		newPanel.add(aliasPanel);
		newPanel.add(adjustFontPanel);
		int chartType = chartMain.chart.getChartType();
		// Translucency controls are shown for charts where is2DimChart() is false, or for
		// multi-dimensional data with types 7, 14, 16 or 18. When hidden, they still hold the
		// values read from the chart, and OK writes those back.
		if (!chartMain.chart.is2DimChart() || (chartMain.chart.dataDim > 1 && (chartType == 7
										|| chartType == 14
										|| chartType == 16
										|| chartType == 18))) {
			newPanel.add(transPanel);
			
		}
		newPanel.add(gradientPanel);
		cop.add("Center", newPanel);
		cop.add("South", buttonPanel);
		// Passing null is allowed because itemStateChanged ignores its event; this sets every
		// dependent control's enabled state once before display.
		itemStateChanged(null);
		pack();
		// pack() lays out the children, and then the size is forced to the preferred size.
		this.setSize(this.getPreferredSize());

	}

	/**
	 * Dropping the cached primary sub-dialog makes the next Customize press build a new one.
	 */
	public void resetGradientDialog() {
		gradientDialog = null;
	}

	public double getGradientStartX() {
		return chartMain.chart.getPrimaryDataGradientSupport().getGradientStartX();
	}

	public double getGradientStartY() {
		return chartMain.chart.getPrimaryDataGradientSupport().getGradientStartY();
	}

	public double getGradientEndX() {
		return chartMain.chart.getPrimaryDataGradientSupport().getGradientEndX();
	}

	public double getGradientEndY() {
		return chartMain.chart.getPrimaryDataGradientSupport().getGradientEndY();
	}

	public Color getGradientDesColor() {
		return chartMain.chart.getPrimaryDataGradientSupport().getGradientDesColor();
	}

	public int getGradientShade() {
		return chartMain.chart.getPrimaryDataGradientSupport().getGradientShade();
	}

	public boolean isGradientCyclic() {
		return chartMain.chart.getPrimaryDataGradientSupport().isGradientCyclic();
	}

	public boolean is3DShadingEnabled() {
		return chartMain.chart.getPrimaryDataGradientSupport().is3DShadingEnabled();
	}

	/**
	 * Always reports true, whatever the chart's gradient flag.
	 */
	public boolean isGradientEnabled() {
		return true;
	}

	/**
	 * Slider values are percentages and are stored as fractions, e.g. a startX of 25 becomes 0.25.
	 * With shading selected, direction index 0 makes the shade negative (value 40 gives -40) and
	 * the destination colour is cleared to null; otherwise the button colour is stored and the
	 * shade is left as it was. 3D shading is written only when enable3DShading is set.
	 */
	public void setValues(GradientDialog gDialog) {
		chartMain.chart.getPrimaryDataGradientSupport().setGradientStartX(gDialog.startX.getValue() / 100.0);
		chartMain.chart.getPrimaryDataGradientSupport().setGradientStartY(gDialog.startY.getValue() / 100.0);
		chartMain.chart.getPrimaryDataGradientSupport().setGradientEndX(gDialog.endX.getValue() / 100.0);
		chartMain.chart.getPrimaryDataGradientSupport().setGradientEndY(gDialog.endY.getValue() / 100.0);
		if (gDialog.shading.isSelected()) {
			chartMain
					.chart
					.getPrimaryDataGradientSupport()
					.setGradientShade(gDialog.shadeValue.getValue() * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
			chartMain.chart.getPrimaryDataGradientSupport().setGradientDesColor(null);
		} else {
			chartMain.chart.getPrimaryDataGradientSupport().setGradientDesColor(gDialog.getButtonColor());
		}
		chartMain.chart.getPrimaryDataGradientSupport().setGradientCyclic(gDialog.checkCyclic.isSelected());
		if (enable3DShading) {
			chartMain.chart.getPrimaryDataGradientSupport().set3DShadingEnabled(gDialog.enable3DShading.isSelected());
		}
	}

	/**
	 * Recomputes enabled states from the checkboxes only, so it works for any source and for a
	 * null event.
	 */
	public void itemStateChanged(ItemEvent e) {
		chartOnly.setEnabled(enableAntiAlias.isSelected());
		chartAndText.setEnabled(enableAntiAlias.isSelected());
		translucentValue.setEnabled(checkTranslucent.isSelected());
		gradientOption.setEnabled(enableGradient.isSelected());
		gradientOption2.setEnabled(enableGradient2.isSelected());

	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == okButton) {
			chartMain.chart.setAntiAliasEnabled(enableAntiAlias.isSelected());
			// Secondary gradient state is written only when the chart has secondary data, matching
			// what init showed.
			chartMain.chart.setAntiAliasForChartOnly = chartOnly.isSelected();
			chartMain.chart.setAdjustFont(isAdjustFont.isSelected());
			chartMain.chart.getPrimaryDataGradientSupport().setGradientEnabled(enableGradient.isSelected());
			if (chartMain.chart.mData2 != null)
				chartMain.chart.getSecondaryDataGradientSupport().setGradientEnabled(enableGradient2.isSelected());
			chartMain.chart.setTranslucent(checkTranslucent.isSelected());
			chartMain.chart.setTranslucentValue(translucentValue.getFValue());

			// Sub-dialog settings are pushed to the chart only here, after the checkbox flags are
			// set.
			if (gradientDialog != null) {
				gradientDialog.setValues();
			}

			if (gradientDialog2 != null) {
				gradientDialog2.setValues();
			}

			// Runs only after OK; ChartMain is told the chart changed and refreshes its dependent
			// button.
			chartMain.setGouraudButtonEnabled();
			chartMain.setModified();

		} else {
			if (e.getSource() == gradientOption) {
				if (gradientDialog == null) {
					// The primary sub-dialog receives the 3D-shading flag; the secondary one is
					// built without it.
					gradientDialog = new GradientDialog(chartMain, this, "Gradient Options", enable3DShading);
				}
				gradientDialog.setVisible(true);
				// Customize returns early so the dialog stays open; only OK and Cancel reach the
				// rebuild and dispose below.
				return;
			} else if (e.getSource() == gradientOption2) {
				if (gradientDialog2 == null) {
					gradientDialog2 = new GradientDialog(chartMain, new SecondaryData(), "Gradient Options");
				}
				gradientDialog2.setVisible(true);
				return;
			}
		}

		// Cancel also gets here, so the surface is rebuilt even though no settings changed.
		chartMain.chart.newSurface();
		chartMain.invalidateLegend();
		chartMain.chartPanel.repaint();
		dispose();

	}

	/**
	 * Mirrors the outer primary-data methods against the secondary gradient support. As an inner
	 * class it shares chartMain, enable3DShading and gradientDialog2 with the enclosing dialog.
	 */
	public class SecondaryData implements IGradientDialog {

		/**
		 * Same percent-to-fraction and signed-shade rules as the primary setValues, applied to the
		 * secondary gradient support.
		 */
		public void setValues(GradientDialog gDialog) {
			chartMain.chart.getSecondaryDataGradientSupport().setGradientStartX(gDialog.startX.getValue() / 100.0);
			chartMain.chart.getSecondaryDataGradientSupport().setGradientStartY(gDialog.startY.getValue() / 100.0);
			chartMain.chart.getSecondaryDataGradientSupport().setGradientEndX(gDialog.endX.getValue() / 100.0);
			chartMain.chart.getSecondaryDataGradientSupport().setGradientEndY(gDialog.endY.getValue() / 100.0);
			if (gDialog.shading.isSelected()) {
				chartMain
						.chart
						.getSecondaryDataGradientSupport()
						.setGradientShade(gDialog.shadeValue.getValue() * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
				chartMain.chart.getSecondaryDataGradientSupport().setGradientDesColor(null);
			} else {
				chartMain.chart.getSecondaryDataGradientSupport().setGradientDesColor(gDialog.getButtonColor());
			}
			chartMain.chart.getSecondaryDataGradientSupport().setGradientCyclic(gDialog.checkCyclic.isSelected());
			if (enable3DShading)
				chartMain.chart.getSecondaryDataGradientSupport().set3DShadingEnabled(gDialog.enable3DShading.isSelected());
		}

		public void resetGradientDialog() {
			// Clears the outer cache so the next secondary Customize press builds a fresh
			// sub-dialog.
			gradientDialog2 = null;
		}

		public double getGradientStartX() {
			return chartMain.chart.getSecondaryDataGradientSupport().getGradientStartX();
		}

		public double getGradientStartY() {
			return chartMain.chart.getSecondaryDataGradientSupport().getGradientStartY();
		}

		public double getGradientEndX() {
			return chartMain.chart.getSecondaryDataGradientSupport().getGradientEndX();
		}

		public double getGradientEndY() {
			return chartMain.chart.getSecondaryDataGradientSupport().getGradientEndY();
		}

		public Color getGradientDesColor() {
			return chartMain.chart.getSecondaryDataGradientSupport().getGradientDesColor();
		}

		public int getGradientShade() {
			return chartMain.chart.getSecondaryDataGradientSupport().getGradientShade();
		}

		public boolean isGradientCyclic() {
			return chartMain.chart.getSecondaryDataGradientSupport().isGradientCyclic();
		}

		public boolean is3DShadingEnabled() {
			return chartMain.chart.getSecondaryDataGradientSupport().is3DShadingEnabled();
		}

		public boolean isGradientEnabled() {
			return true;
		}
	}

}
