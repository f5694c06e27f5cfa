/*
 * Shows query result columns as a read-only grid: row 0 lists each column's data type, column 0
 * numbers the rows, and every other cell holds a trimmed value or the text "null". The constructor
 * copies the values into string arrays, builds a JTable from them and puts it in a scroll pane.
 * The inner renderer draws the type row and the index column as buttons, and every other cell as a
 * label.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import sellerio.chart.ColData;
import sellerio.common.util.internal.DataType;

public class QueryResultPanel extends JPanel
{
    JScrollPane		scroller;

    public QueryResultPanel(ColData[] colData)
    {
        // The row count comes from the first column, so an empty colData array throws here.
        this( colData, colData[ 0 ].getSize() );
    }

    public QueryResultPanel(ColData[] colData, int rowNo)
    {
        int actualSize = colData[ 0].getSize();

        // Limits the shown rows to what the first column holds. For example, a request for 50 rows
        // when it holds 20 gives 20.
        if (rowNo > actualSize)
        {  
            rowNo = actualSize;
        }

        // The table has colData.length columns, one of them INDEX, so only the first
        // colData.length - 1 ColData entries are shown.
        int fieldNo = colData.length - 1;

        String	name[] = new String[ fieldNo + 1 ];

        // One extra row for the TYPE row. For example, rowNo 2 and 3 ColData entries give a 3x3
        // array.
        String	data[][] = new String[ rowNo + 1 ][ fieldNo + 1 ];



        // Initialize column names

        name[ 0 ] = "INDEX";

        for (int i = 1; i <= fieldNo; i++)

        {

            name[ i ] = colData[ i-1 ].getName().trim();

        }



        // Initialize data types

        data[ 0 ][ 0 ] = "TYPE";

        for (int i = 1; i <= fieldNo; i++)
        {
            data[ 0 ][ i ] = DataType.getTypeName(colData[i - 1].getOriginalDataType());
        }



        // Initialize data itself

        for (int i = 1; i <= rowNo; i++)

        {

            data[ i ][ 0 ] = i + "";

            for (int j = 1; j <= fieldNo; j++)

            {

                // Table row i maps to data index i - 1, because table row 0 is taken by the type
                // names.
                Object obj = colData[ j-1 ].getData(i - 1);

                if (obj != null)
                {
                    data[i][j] = obj.toString().trim();
                }
                else data[ i ][ j ] = "null";

            }

        }




        JTable table = new JTable( data, name );

        table.setGridColor( Color.lightGray );

        table.setCellSelectionEnabled( true );

        table.getTableHeader().setReorderingAllowed(false);

        JTextField  notEditableField = new JTextField();

        notEditableField.setEditable(false);

        notEditableField.setHorizontalAlignment(JTextField.LEFT);

        // A text field that can't be edited is used as the editor, so starting an edit on a cell
        // can't change its value.
        DefaultCellEditor  noEditor = new DefaultCellEditor( notEditableField );

        table.setCellEditor( noEditor );

        MyRenderer myRenderer = new MyRenderer();

        for (int i = 0; i < table.getColumnCount(); i++)
        {

            table.getColumnModel().getColumn( i ).setCellRenderer( myRenderer );

            table.getColumnModel().getColumn( i ).setCellEditor( noEditor );

        }

        // Turning off auto-resize keeps each column at its own width, so a wide result scrolls
        // sideways instead of being squeezed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        scroller = new JScrollPane();

        scroller.getViewport().add( table );

        scroller.getViewport().setBackground( table.getBackground() );

        setLayout( new BorderLayout() );

        add( "Center", scroller );

    }


    /**
     * Builds a new component on every call instead of reusing one. The text field is used only as
     * a source for the selection colours.
     */
    private class MyRenderer implements TableCellRenderer
    {

        private JTextField	text;


        public MyRenderer() {text = new JTextField( "TEMP" );}


        public Component getTableCellRendererComponent(
            JTable    table,
            Object    value,
            boolean   isSelected,
            boolean   hasFocus,
            int	      row,
            int       column)

        {            

            // Header row and index column are drawn as buttons
            if (row == 0 || column == 0)
            {
                // The header-like cells come from row 0, which holds the type names, and column 0,
                // which holds the row numbers.
                return (new JButton(value.toString()));
            }
            else
            {        
                JLabel label = null;

                label = new JLabel(value.toString());                 

                label.setOpaque( true );

                if (isSelected)
                {
                    label.setBackground( text.getSelectionColor() );

                    label.setForeground( text.getSelectedTextColor() );

                }

                else
                {

                    label.setBackground( table.getBackground() );

                    label.setForeground( table.getForeground() );

                }

                return label;

            }

        }

    }

}
