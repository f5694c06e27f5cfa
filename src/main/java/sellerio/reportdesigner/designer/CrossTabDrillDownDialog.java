/*
 * Modal dialog asking which kind of drill-down to use, column linking or crosstab. The two radio
 * buttons share a ButtonGroup, so one is selected at a time, column linking by default. Pressing
 * OK copies the crosstab button's state into crosstab_drilldown and closes the dialog;
 * getCrossTabDrillDown then reports it.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

public class CrossTabDrillDownDialog extends JDialog implements ActionListener
{

    JRadioButton crosstab;

    JRadioButton column;

    JButton okButton;

    /**
     * Stays false unless OK is pressed with the crosstab option selected, so closing the window
     * any other way reads as column linking.
     */
    boolean crosstab_drilldown = false;

    public CrossTabDrillDownDialog(final JFrame parent)
    {
        super(parent, LanguageEncoder.getText("Drill-Down"), true);
        init();
        setPosition();
    }

    private void init()
    {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(new TitledBorder(LanguageEncoder
                .getText("Select an option")));

        JPanel mainPanel = new JPanel(new GridLayout(2, 1));
        mainPanel
                .add(column = new JRadioButton("Column linking drill-down",
                        true));
        mainPanel.add(crosstab = new JRadioButton("Crosstab drill-down", false));
        ButtonGroup group = new ButtonGroup();
        group.add(crosstab);
        group.add(column);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        okButton.addActionListener(this);

        contentPane.add("Center", mainPanel);
        contentPane.add("South", buttonPanel);
    }

    /**
     * Packing first gives the dialog its final size, which setLocationRelativeTo needs to center
     * it over the parent.
     */
    private void setPosition()
    {
        pack();
        setLocationRelativeTo(getParent());
    }

    public void actionPerformed(final ActionEvent e)
    {
        Object source = e.getSource();
        // OK is the only component registered with this listener, so the dialog closes only
        // through it or the window controls.
        if (source == okButton)
        {
            crosstab_drilldown = crosstab.isSelected();
            setVisible(false);
            dispose();
        }
    }

    public boolean getCrossTabDrillDown()
    {
        return crosstab_drilldown;
    }
}
