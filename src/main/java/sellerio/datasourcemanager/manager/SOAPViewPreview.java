/*
 * Shows a modal preview of the data a SOAP query returns. The constructor stores the query info,
 * builds the content in init, and then packs and centres the dialog over its parent. init runs the
 * query once through SOAPAccess. If it succeeds, a scrolling table built from the returned columns
 * goes in the centre; on any failure, a read-only text area with the error goes there instead. An
 * OK button at the bottom disposes the dialog.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import sellerio.chart.ColData;
import sellerio.chart.SOAPAccess;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * JDialog for show data returned from a SOAP query 
 */
public class SOAPViewPreview extends JDialog {
    /**
     * the number of data will be displayed
     */
    private final static int DISPLAY_ROW = 20;
    /**
     * bean of SOAPQueryFileInfo
     */
    private SOAPQueryFileInfo soapInfo;
    /**
     * flag, true if user has canceled the dialog
     */
    private boolean canceled = false;

    /**
     * init must run before setPosition, because pack sizes the window from the components that
     * init adds.
     */
    public SOAPViewPreview(JDialog parent, SOAPQueryFileInfo soapInfo) {
        super(parent, LanguageEncoder.getText("Query Result Preview"), true);
        this.soapInfo = soapInfo;
        init();
        setPosition();
    }

    public boolean isCanceled() {
        return canceled;
    }
    
    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }
    
    private void init() {
        Container c = getContentPane();
        setBackground(Color.lightGray);
        // Closing the window disposes it, just as the OK button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        c.setLayout(new BorderLayout());

        // ok button at south
        JButton okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        c.add("South", okButton);
        
        // execute SOAP query and show result below, if anything wrong occur 
        // say it.
        try {
            // The query runs inside the constructor, so the dialog is only built once the result
            // or an exception has come back.
            ColData[] colData = SOAPAccess.retrieveResult(soapInfo);
            if (colData == null || colData.length == 0) {
                // Throwing here sends null or empty results through the same catch block, so they
                // appear as error text instead of an empty table.
                throw new Exception(LanguageEncoder.getText("Cannot obtain data"));
            }
            c.add("Center",
                    new JScrollPane(createTable(colData),
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        } catch (Exception ex) {
            // The message is the localized failure text, a line break, and the exception's
            // toString, shown in a 10-row by 50-column area.
            JTextArea text = new JTextArea(LanguageEncoder
                    .getText("Failed to retrieve data")
                    + "\n" + ex.toString(), 10, 50);
            text.setEditable(false);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            c.add("Center", text);
        }
    }

    /**
     * Create table panel from ColData array
     * @return the JTable
     */
    private Component createTable(ColData[] colData) {
        JTable table = new JTable(getRowData(colData), getColumnNames(colData));
        table.setGridColor(Color.lightGray);

        table.getTableHeader().setReorderingAllowed(false);

        // cannot edit cells
        JTextField notEditableField = new JTextField();
        notEditableField.setEditable(false);
        notEditableField.setHorizontalAlignment(SwingConstants.LEFT);
        DefaultCellEditor noEditor = new DefaultCellEditor(notEditableField);
        // The editor is a text field that cannot be edited, which keeps the preview read-only.
        table.setCellEditor(noEditor);

        // With auto-resize off, columns keep their own widths, so the scroll pane's horizontal bar
        // appears when the result is wide.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        return table;
    }

    /**
     * provide column names
     */
    private String[] getColumnNames(ColData[] colData) {
        // There is one heading per ColData entry except the last one, so four entries give three
        // headings. Each heading is the column name followed by its type name in parentheses.
        String[] result = new String[colData.length - 1];
        for (int i = 0; i < colData.length - 1; i++) {
            result[i] = colData[i].getName()
                    + " ("
                    + DataType.getTypeName(colData[i].getOriginalDataType())
                    + ")";
        }
        return result;
    }

    /**
     * extract row data from ColData array
     */
    private Object[][] getRowData(ColData[] colData) {
        // The row count comes from the first column's size, capped at DISPLAY_ROW.
        int rowCount = colData[0].getSize() > DISPLAY_ROW ? DISPLAY_ROW : colData[0]
                .getSize();
        Object[][] result = new Object[rowCount][colData.length - 1];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colData.length - 1; j++) {
                // Each ColData is one column, and getData(i) is its i-th value, so this loop turns
                // columns into rows. Every column shown must hold at least rowCount values.
                result[i][j] = colData[j].getData(i);
            }
        }
        return result;
    }

}
