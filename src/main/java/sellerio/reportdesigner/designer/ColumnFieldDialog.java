/*
 * Modal dialog that builds a column formula from the first report table. init fills one combo with
 * a reference name per column and another with the aggregate names. Pressing OK makes
 * actionPerformed turn the two selected indexes into formula, formulaName and sqlType. Cancel only
 * closes the dialog, so isModified stays false, formula and formulaName stay null and sqlType
 * stays 0; callers should check isModified before reading the accessors.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.IAggregateConstants;

public class ColumnFieldDialog extends JDialog implements ActionListener
{
    // TO know if the user clicked on OK or Cancel
    JButton okButton;
    JButton cancelButton;
    // The main Report Designer frame
    ReportMain reportMain;
    
    // Combo box for column name
    JComboBox nameList;
    // Combo box for aggregation
    JComboBox aggrList;
    
    // The generated formula
    String formula;
    // The name of the generated formula
    String formulaName;
    // The data type of the resulting formula
    int sqlType;
    
    // Temporary table, used for easy access of the columns
    ReportTable tbl;
    // tells whether to get values from the combos
    boolean isModified = false;
    
    /**
     * Set during init once any two columns produce the same reference name. From then on every
     * formula built in actionPerformed addresses the column by position through COL(n) rather than
     * by name, because a name could not tell the duplicates apart.
     */
    private boolean useColIndex = false;
    
    public ColumnFieldDialog(ReportMain reportMain)
    {
        // The true flag makes the dialog modal, so showing it blocks the caller until
        // actionPerformed hides it.
        super(reportMain, LanguageEncoder.getText("Insert Column Field"),true);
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
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Insert Column Field")));
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // Create the label panel (column name, aggregation)
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(0,1));
        labelPanel.add(new JLabel(LanguageEncoder.getText("Column Name")));
        labelPanel.add(new JLabel(LanguageEncoder.getText("Aggregation")));
        
        // Create the main panel (two combos)
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(0,1));
        nameList = new JComboBox();

        // Only the first report table is offered. Combo item i corresponds to tbl.getColumn(i),
        // which actionPerformed relies on when it maps the selected index back to a column.
        tbl = reportMain.report.getReportTables().elementAt(0);
        int count = tbl.getColumnCount();
        
        String tablename;
        String referencename;
        int ct;

        Vector<String> save = new Vector<String> ();
        for (int i = 0; i < count; i++)
        {
            tablename = tbl.getColumn(i).getDBTableName();
            referencename = tbl.getColumn(i).getText();
            // prefix the table name when it is known
            if (tablename != null && !tablename.equals(""))
                referencename = tablename + "." + referencename;
            // A repeated name gets the first free numeric suffix: with three columns all named
            // orders.id the combo shows orders.id, orders.id_0 and orders.id_1. The suffixed names
            // appear only in the combo; the formula never uses them.
            if (save.contains(referencename))
            {
                ct = 0;
                while (save.contains(referencename + "_" + ct))
                {
                    ct ++;
                }
                referencename = referencename + "_" + ct;
                
                // duplicates columns exist, we need to use column index in formula!!
                useColIndex = true;
            }
            // save holds every name already shown, including suffixed ones, so a later suffix
            // cannot collide with an earlier entry.
            save.add(referencename);
            nameList.addItem(referencename);
        }
        
        aggrList = new JComboBox();
        for (String element : IAggregateConstants.AGGR)
        {
            aggrList.addItem(element);
        }
        mainPanel.add(nameList);
        mainPanel.add(aggrList);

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
    public String getFormula()
    {
        return formula;
    }
    
    public String getFormulaName()
    {
        return formulaName;
    }
    
    public int getSQLType()
    {
        return sqlType;
    }
    
    // Determine is ok or cancel was pressed and generate the output
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            int colIndex = nameList.getSelectedIndex();
            // Index 0 of the aggregate combo means no aggregation; any other index i wraps the
            // column reference in IAggregateConstants.AGGR[i] followed by parentheses.
            short aggr = (short) aggrList.getSelectedIndex();

            String tablename;
            String referencename;
            
            formula = "";
            formulaName = "";
            // The type is taken from the column's report metadata before any aggregate adjustment.
            sqlType = reportMain.report.getSQLType(reportMain.report.getColInfoIndex(tbl.getColumn(colIndex)));
            
            if (aggr != 0)
            {
                formula = IAggregateConstants.AGGR[aggr] + "(";
                formulaName = IAggregateConstants.AGGR[aggr] + "_";
                
                // For aggregate indexes 4 and 11 on a column whose mapped type is not numeric, the
                // result type becomes 4 instead of the column's own type.
                if ((!DataType.isNumeric(DataType.mapType(sqlType))) && ( aggr == 4 || aggr == 11))
                    sqlType = 4;
            }
            // Example with duplicates, column 3 and aggregate index 2: formula is AGGR[2](COL(3))
            // and formulaName is AGGR[2]_COL3, where AGGR[2] stands for the text at that index.
            if (useColIndex)
            {
                formula = formula + "COL(" + (colIndex) + ")";
                formulaName = formulaName + "COL" + (colIndex);
            }
            else
            {
                tablename = tbl.getColumn(colIndex).getDBTableName();
                referencename = tbl.getColumn(colIndex).getText();
                // formulaName takes the bare column text, while the formula gets the table prefix
                // below. So column price of table orders yields name price and formula
                // {orders.price}. With an aggregate, the name also gains the AGGR_ prefix and the
                // formula the AGGR( ) wrapper.
                formulaName = formulaName + referencename;
                // prefix the table name when it is known
                if (tablename != null && !tablename.equals(""))
                    referencename = tablename + "." + referencename;
                formula = formula + "{" + referencename + "}";
            }
            if (aggr != 0)
            {
                formula = formula + ")";
            }
            
            // Set only on OK, after all three results are written.
            isModified = true;
        }
        // Both buttons end here; dispose releases the window's resources after hiding it.
        setVisible(false);
        dispose();
    }
    
}
