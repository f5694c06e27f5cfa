/*
 * A small modal dialog with one checkbox that turns the display of every data point on or off. The
 * checkbox starts from the chart's current point state, which is also kept for change detection.
 * On OK, the new state is written only if it differs, and for charts that are not 2-D
 * chart.newSurface runs first. The chart is then repainted and marked modified even when nothing
 * changed.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class PointDialog extends QbDialog {
    ChartMain chartmain;
    Chart chart;
    /**
     * This is the point state at the moment the dialog was built, and isChanged compares the
     * checkbox against it.
     */
    boolean oldState;
    JCheckBox showPoint;
    JButton okButton;
    JButton cancelButton;

    public PointDialog(ChartMain frame, String title) {
        super(frame, title, true);
        this.setBackground(Color.lightGray);

        chartmain = frame;
        chart = chartmain.chart;

        BorderPanel gpanel = new BorderPanel(LanguageEncoder.getText("Point"));
        gpanel.setLayout(new BorderLayout());

        oldState = chart.getPointState();
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        centerPanel.add(showPoint = new JCheckBox(LanguageEncoder.getText("Show all points"), oldState));
        gpanel.add("Center", centerPanel);


        JPanel but_panel = new JPanel();
        but_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        but_panel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        but_panel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        JPanel cop = (JPanel) (this.getContentPane());
        cop.setLayout(new BorderLayout());
        cop.add("Center", gpanel);
        cop.add("South", but_panel);
    }

    /**
     * The width is fixed at 200 pixels, and only the height comes from the layout.
     */
    public Dimension getPreferredSize() {
        return new Dimension(200, super.getPreferredSize().height);
    }

    public void setVisible(boolean b) {
        if (b) {
            pack();
        }
        super.setVisible(b);
    }

    private void restoreValue() {
        chart.setPointState(showPoint.isSelected());
    }

    private boolean isChanged() {
        if (oldState !=
                showPoint.isSelected())
            return true;
        else
            return false;
    }

    /**
     * The window is disposed first, and the rest of the handler still runs afterwards. Cancel does
     * nothing beyond closing.
     */
    public void actionPerformed(ActionEvent e) {
        dispose();
        if (e.getSource() == okButton) {
            if (isChanged()) {
                // For charts that are not 2-D, the surface is rebuilt before the new point state
                // is stored.
                if (!chart.is2DChart)
                    chart.newSurface();
                restoreValue();
            }
            chartmain.chartPanel.repaint();
            chartmain.setModified();
        }

    }
}
