/*
 * Edits the animation settings of a Flash export directly on the chart of ChartMain. A frame count
 * of 1 means no animation, so the checkbox starts ticked only when the stored count is not 1, and
 * the spin boxes are enabled only while it is ticked. OK writes the spin values back, or sets the
 * count to 1 when animation is off. Any other button sets isCancel, which ExportDialog reads after
 * the dialog closes.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class FlashDialog extends QbDialog {

    SpinBox noOfFrame;
    SpinBox frameRate;
    ChartMain chartMain;
    JCheckBox animatedBut;
    JButton okButton;
    JButton cancelButton;
    int value = -1;
    boolean isCancel = false;

    public FlashDialog(ChartMain chartMain) {
        super(chartMain, LanguageEncoder.getText("Flash Frame Options"), true);
        this.chartMain = chartMain;
        initdialog();
    }

    private void initdialog() {
        setBackground(Color.lightGray);

        JPanel animatePanel = new BorderPanel(LanguageEncoder.getText("Animation Options"));
        animatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        animatePanel.add(animatedBut = new JCheckBox(LanguageEncoder.getText("Enable Animation")));
        // A stored count of 1 leaves the checkbox unticked, and any other count ticks it.
        animatedBut.setSelected(chartMain.chart.flashFrameCount != 1);
        animatedBut.addItemListener(this);

        JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Frame Options"));
        mainPanel.setLayout(new GridLayout(2, 2, 5, 5));

        mainPanel.add(new JLabel(LanguageEncoder.getText("Frame Count")));
        // Frame count is limited to 1 through 50.
        mainPanel.add(noOfFrame = new SpinBox(1, 50));

        // With animation off, the count box offers 12 as a starting value rather than showing 1.
        if (chartMain.chart.flashFrameCount == 1) {
            noOfFrame.setValue(12);
        } else {
            noOfFrame.setValue(chartMain.chart.flashFrameCount);
        }

        mainPanel.add(new JLabel(LanguageEncoder.getText("Frame Rate")));
        // Frame rate is limited to 1 through 99. The stored rate is cast to int for the spin box.
        mainPanel.add(frameRate = new SpinBox(1, 99));
        frameRate.setValue((int) chartMain.chart.flashFrameRate);
        // This must run after both spin boxes exist. itemStateChanged repeats the same two lines
        // each time the checkbox changes.
        noOfFrame.setEnabled(animatedBut.isSelected());
        frameRate.setEnabled(animatedBut.isSelected());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        JPanel contentPane = (JPanel) getContentPane();

        contentPane.add(BorderLayout.NORTH, mainPanel);
        contentPane.add(BorderLayout.CENTER, animatePanel);
        contentPane.add(BorderLayout.SOUTH, buttonPanel);

        pack();
        setSize(getPreferredSize());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        noOfFrame.setEnabled(animatedBut.isSelected());
        frameRate.setEnabled(animatedBut.isSelected());
    }

    public boolean isCancelled() {
        return isCancel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            // When animation is off, only the count is reset to 1, and the stored frame rate is
            // left as it was.
            if (animatedBut.isSelected()) {
                chartMain.chart.flashFrameCount = noOfFrame.getValue();
                chartMain.chart.flashFrameRate = frameRate.getValue();
            } else {
                chartMain.chart.flashFrameCount = 1;
            }
            setVisible(false);
            dispose();
        }
        else
        {
            isCancel = true;
            setVisible(false);
            dispose();
        }
    }
}
