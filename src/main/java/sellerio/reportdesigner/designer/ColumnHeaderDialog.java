/*
 * Modal dialog that lets the user pick one column of the first report table and produces a
 * getHeader formula for it. init lists each column's text in a combo in table order. On OK,
 * actionPerformed maps the selected index back to the column, records its SQL type, builds the
 * header string and sets isModified. Cancel just closes, leaving columnHeaderString null and
 * sqlType 0, so callers check isModified before using the accessors.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class ColumnHeaderDialog extends JDialog implements ActionListener
{
    // For OK & Cancel buttons
    private JButton okButton;
    private JButton cancelButton;
    
    // The Report Designer frame
    private ReportMain reportMain;

    // The list with columns names
    private JComboBox nameList;
    
    // The generated formula header
    private String columnHeaderString;
    
    // The data type of the selected column
    private int sqlType;
    
    // The temporary table, used for easy access of the columns
    private ReportTable tbl;
    
    /**
     * True only after OK was pressed.
     */
    private boolean isModified = false;
    
    public ColumnHeaderDialog(ReportMain reportMain)
    {
        super(reportMain, LanguageEncoder.getText("Insert Column Header"),true);
        this.reportMain = reportMain;
        init(); 
        setPosition();
    }
    
    private void setPosition()
    {
        pack();
        setLocationRelativeTo(getParent());
    }
    
    private void init()
    {
        setBackground(Color.lightGray);
        
        JPanel p1 = new JPanel();
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Insert Column Header")));
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // Create the label panel (column name)
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(0,1));
        labelPanel.add(new JLabel(LanguageEncoder.getText("Column Name")));
        
        // Create the main panel (column combo)
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(0,1));
        nameList = new JComboBox();
        // Combo item i is tbl.getColumn(i). Names are neither table-prefixed nor made unique here,
        // so two columns with the same text appear as identical entries but still resolve to their
        // own positions.
        tbl = reportMain.report.getReportTables().elementAt(0);
        int count = tbl.getColumnCount();
        for (int i = 0; i < count; i++)
        {
            nameList.addItem(tbl.getColumn(i).getText());
        }
        mainPanel.add(nameList);

        p1.add(labelPanel);
        p1.add(mainPanel);
        
        // Create bottom panel
        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        p2.add(okButton);
        p2.add(cancelButton);
        
        // set the dialog layout
        JPanel contentPane= (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center",p1);
        contentPane.add("South",p2);
        pack();
    }
    
    public boolean isModified()
    {
        return isModified;
    }
    
    // Accessors
    public String getColumnHeaderString()
    {
        return columnHeaderString;
    }

    public int getSQLType()
    {
        return sqlType;
    }
    
    // Determine if ok or cancel was pressed and generate the formula header
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            int colIndex = nameList.getSelectedIndex();
        
            // The type comes from the report's column info for the selected column.
            sqlType = reportMain.report.getSQLType(reportMain.report.getColInfoIndex(tbl.getColumn(colIndex)));
            
            // The header uses the plain column text in braces, with no table prefix; for example,
            // a column named price gives getHeader({price}).
            columnHeaderString = "getHeader({" + tbl.getColumn(colIndex).getText() + "})";
            isModified = true;

        }
        // Reached for both OK and Cancel.
        setVisible(false);
        dispose();
    }
    
}
