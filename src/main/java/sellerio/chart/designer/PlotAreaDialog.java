/*
 * A modal dialog that edits how a chart's plot background is drawn. It covers whether the area and
 * border are drawn, the border thickness, the area appearance and the gradient settings. The
 * constructor reads the current values from the Chart. OK copies the controls back through
 * restoreValue, repaints the chart panel and marks the document modified. Cancel closes without
 * applying anything. As an IGradientDialog, it serves a lazily created GradientDialog: its getters
 * expose the gradient stored in chart.background, and setValues writes the gradient dialog's edits
 * back into that same object.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class PlotAreaDialog extends QbDialog implements IGradientDialog, ItemListener {
    ChartMain chartmain;
    Chart chart;

    AreaOptionPanel areapanel;
    JCheckBox ckborder;
    JCheckBox ckarea;
    JButton okButton;
    JButton cancelButton;
    SpinBox spinThick;
    JCheckBox enableGradient;
    JButton gradientOption;
    /**
     * Created on the first Customize click and then reused. resetGradientDialog clears it so that
     * the next click builds a new one.
     */
    GradientDialog gradientDialog;

    public PlotAreaDialog(ChartMain frame, String title) {
        super(frame, title, true);
        this.setBackground(Color.lightGray);

        chartmain = frame;
        chart = chartmain.chart;

        BorderPanel drawpanel = new BorderPanel(LanguageEncoder.getText("Draw"));
        drawpanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        drawpanel.add(new JLabel(LanguageEncoder.getText("Area")));
        drawpanel.add(ckarea = new JCheckBox());
        ckarea.addItemListener(this);
        drawpanel.add(new JLabel(LanguageEncoder.getText("Border")));
        drawpanel.add(ckborder = new JCheckBox());
        ckborder.addItemListener(this);
        drawpanel.add(new JLabel(LanguageEncoder.getText("Thickness")));
        drawpanel.add(spinThick = new SpinBox(1, 30));

        JPanel cop = (JPanel) (this.getContentPane());
        cop.setLayout(new BoxLayout(cop, BoxLayout.Y_AXIS));
        // The panel is built from the current background even when it is not added to the dialog.
        // restoreValue still takes getArea() from it in that case.
        areapanel = new AreaOptionPanel(chart.background, LanguageEncoder.getText("Appearance"));
        // Only two-dimensional charts show the area, border and appearance controls. Other charts
        // get just the gradient and button panels.
        if (chart.is2DimChart()) {
            cop.add(drawpanel);
            cop.add(areapanel);
        }

        BorderPanel gradientPanel = new BorderPanel(LanguageEncoder.getText("Gradient"));
        gradientPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        enableGradient = new JCheckBox(LanguageEncoder.getText("Enable Gradient"), chart.background.isGradientEnabled());
        gradientOption = new JButton(LanguageEncoder.getText("Customize..."));

        enableGradient.addItemListener(this);
        gradientOption.setEnabled(enableGradient.isSelected());
        gradientPanel.add(enableGradient);
        gradientPanel.add(gradientOption);
        gradientOption.addActionListener(this);

        cop.add(gradientPanel);

        JPanel but_panel = new JPanel();
        but_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        but_panel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        okButton.addActionListener(this);
        but_panel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        cancelButton.addActionListener(this);

        cop.add(but_panel);

        // The listeners are already registered, so any setSelected call here that changes a
        // checkbox fires itemStateChanged during construction.
        ckarea.setSelected(chart.getBackgroundState());
        areapanel.setEnable(ckarea.isSelected());
        ckborder.setSelected(chart.getBorderState());
        spinThick.setValue(chart.getBorderThickness());

        ckarea.addItemListener(this);

        setBorderThickState();

        // The gradient controls are usable when the area is drawn, or when the chart is not
        // two-dimensional and the area checkbox is hidden. For example, on a 2-D chart with Area
        // unchecked, both are disabled. Customize also needs Enable Gradient to be ticked.
        enableGradient.setEnabled(ckarea.isSelected() || !chart.is2DimChart());
        gradientOption.setEnabled((ckarea.isSelected() || !chart.is2DimChart()) && enableGradient.isSelected());

    }

    /**
     * Packing just before showing sizes the window to whichever panels the constructor added.
     */
    public void setVisible(boolean b) {
        if (b) {
            pack();
        }
        super.setVisible(b);
    }

    /**
     * The chart's background is replaced first, so the gradient flag below lands on the new object
     * rather than on the one that is discarded. A disabled Enable Gradient box forces the gradient
     * off, whatever its tick state.
     */
    private void restoreValue() {
        chart.setBackgroundState(ckarea.isSelected());
        chart.setBorderState(ckborder.isSelected());
        chart.setBorderThickness(spinThick.getValue());
        chart.background = areapanel.getArea();

        if (enableGradient.isEnabled()) {
            chart.background.setGradientEnabled(enableGradient.isSelected());
        } else {
            chart.background.setGradientEnabled(false);
        }


        // The gradient dialog is consulted only if it was opened at least once.
        if (gradientDialog != null)
            gradientDialog.setValues();

    }

    /**
     * OK applies the changes and then closes. Customize opens the gradient dialog and returns
     * early, keeping this dialog open. Any other source, such as Cancel, falls through to close
     * without applying.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            restoreValue();
            chartmain.chartPanel.repaint();
            chartmain.setModified();
        } else if (e.getSource() == gradientOption) {
            if (gradientDialog == null)
                gradientDialog = new GradientDialog(chartmain, this, "Gradient Options");
            gradientDialog.setVisible(true);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Every checkbox change re-evaluates the gradient controls. The area box also toggles the
     * appearance panel, and any other source refreshes the thickness spinner.
     */
    public void itemStateChanged(ItemEvent e) {
        enableGradient.setEnabled(ckarea.isSelected() || !chart.is2DimChart());
        gradientOption.setEnabled((ckarea.isSelected() || !chart.is2DimChart()) && enableGradient.isSelected());
        if (e.getSource() == ckarea)
            areapanel.setEnable(ckarea.isSelected());
        else
            setBorderThickState();
    }

    private void setBorderThickState() {
        spinThick.setEnabled(ckborder.isSelected());
    }

    public void resetGradientDialog() {
        gradientDialog = null;
    }

    public boolean isGradientEnabled() {
        return false;
    }

    public boolean is3DShadingEnabled() {
        return false;
    }

    /**
     * These getters pass straight through to chart.background, so the gradient dialog starts from
     * the stored gradient.
     */
    public double getGradientStartX() {
        return chart.background.getGradientStartX();
    }

    public double getGradientStartY() {
        return chart.background.getGradientStartY();
    }

    public double getGradientEndX() {
        return chart.background.getGradientEndX();
    }

    public double getGradientEndY() {
        return chart.background.getGradientEndY();
    }

    public Color getGradientDesColor() {
        return chart.background.getGradientDesColor();
    }

    public int getGradientShade() {
        return chart.background.getGradientShade();
    }

    public boolean isGradientCyclic() {
        return chart.background.isGradientCyclic();
    }

    /**
     * The spinners hold percentages, so 50 becomes 0.5. With shading selected, direction index 0
     * negates the amount (30 becomes -30) and the target colour is cleared. Otherwise the button
     * colour is used and the stored shade is left unchanged.
     */
    public void setValues(GradientDialog gDialog) {
        chart.background.setGradientStartX(((double) gDialog.startX.getValue()) / 100);
        chart.background.setGradientStartY(((double) gDialog.startY.getValue()) / 100);
        chart.background.setGradientEndX(((double) gDialog.endX.getValue()) / 100);
        chart.background.setGradientEndY(((double) gDialog.endY.getValue()) / 100);
        if (gDialog.shading.isSelected()) {
            chart.background.setGradientShade(gDialog.shadeValue.getValue() * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
            chart.background.setGradientDesColor(null);
        } else {
            chart.background.setGradientDesColor(gDialog.getButtonColor());
        }
        chart.background.setGradientCyclic(gDialog.checkCyclic.isSelected());

        chart.background.setGradientStartX(((double) gDialog.startX.getValue()) / 100);
        chart.background.setGradientStartY(((double) gDialog.startY.getValue()) / 100);
        chart.background.setGradientEndX(((double) gDialog.endX.getValue()) / 100);
        chart.background.setGradientEndY(((double) gDialog.endY.getValue()) / 100);
        if (gDialog.shading.isSelected()) {
            chart.background.setGradientShade(gDialog.shadeValue.getValue() * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
            chart.background.setGradientDesColor(null);
        } else {
            chart.background.setGradientDesColor(gDialog.getButtonColor());
        }
        chart.background.setGradientCyclic(gDialog.checkCyclic.isSelected());
    }
}
