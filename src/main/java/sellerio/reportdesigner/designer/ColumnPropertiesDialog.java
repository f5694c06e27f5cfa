package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;

/**
 * Read-only modal dialog listing the ID and custom ID of an element, plus index, name and types
 * when it is a ReportColumn.
 */
public class ColumnPropertiesDialog extends JDialog implements ActionListener
{

    // The close button
    JButton closeButton;

    // The main place holder frame
    ReportMain reportMain;

    // The report element
    ReportElement elt;

    /**
     * Constructor.
     * 
     * @param reportMain
     *            The source report main place holder frame.
     * @param elt
     *            The report element source.
     */
    public ColumnPropertiesDialog(ReportMain reportMain, ReportElement elt)
    {
        super(reportMain, LanguageEncoder.getText("Cell Properties"), true);
        this.reportMain = reportMain;
        this.elt = elt;
        init();
        setPosition();
    }

    /**
     * Sets the position of the dialog.
     */
    private void setPosition()
    {
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Initializes the dialog.
     */
    private void init()
    {
        // Set the background color.
        setBackground(Color.lightGray);

        // Create the main panel.
        JPanel p1 = new JPanel();

        // Create the border for main panel.
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Properties")));
        // Create flow layout
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Create label panel to put all the labels.
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(0, 1));
        labelPanel.add(new JLabel(LanguageEncoder.getText("ID :")));
        // Create content panel.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(0, 1));
        mainPanel.add(new JLabel(elt.getID()));

        // Add Custom ID to the label panel
        labelPanel.add(new JLabel(LanguageEncoder.getText("Custom ID :")));
        // Add Custom ID to the content panel.
        mainPanel.add(new JLabel(elt.getCustomID()));

        // Column details apply only to ReportColumn; other elements show just their two IDs.
        if (elt instanceof ReportColumn)
        { // Add index of column to the label panel.
            ReportColumn col = (ReportColumn) elt;

            labelPanel.add(new JLabel(LanguageEncoder.getText("Index :")));
            // Add index of column to the content panel.
            mainPanel.add(new JLabel(reportMain.report.getColumnIndex(col) + ""));
            labelPanel.add(new JLabel(LanguageEncoder.getText("Column Name :")));

            // Add column name to content panel.
            mainPanel.add(new JLabel(col.getText()));
            labelPanel.add(new JLabel(LanguageEncoder.getText("Data Type :")));

            // Add data type to content panel.
            int colInfoIdx = reportMain.report.getColInfoIndex(col);
            mainPanel.add(new JLabel(DataType.getTypeName(reportMain.report
                    .getSQLType(colInfoIdx))));
            labelPanel.add(new JLabel(LanguageEncoder.getText("Column Type :")));
            mainPanel.add(new JLabel(reportMain.report.getColumnType(colInfoIdx)));

        }
        p1.add(labelPanel);
        p1.add(mainPanel);

        // Create the Close button.
        closeButton = new JButton(LanguageEncoder.getText("Close"));
        // Add action listener to it.
        closeButton.addActionListener(this);
        // Get the content pane of the dialog.
        JPanel contentPane = (JPanel) getContentPane();
        // Set the border Layout.
        contentPane.setLayout(new BorderLayout());
        // Add the main panel to the content panel.
        contentPane.add("Center", p1);
        // Add the close button to the content panel.
        contentPane.add("South", closeButton);
        // Pack the dialog to have size.
        pack();
    }

    /**
     * This method is an implementation of <code>actionListener</code>.
     */
    public void actionPerformed(ActionEvent e)
    {
        setVisible(false); // hide the dialog
        dispose();
    }

}
