/*
 * Builds a read-only table describing every column of one report table: its position, ID, display
 * text, SQL type name, column type and visibility. Type details come from the report through the
 * column's colInfoIndex. All values are turned into strings up front, every column gets the same
 * non-editable editor and the MyRenderer renderer, and the table sits in a scroll pane filling the
 * panel.
 */
package sellerio.reportdesigner.designer;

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

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IReportTypeConstants;

public class ColInfoResultPanel
    extends JPanel
    implements IReportTypeConstants {
  JScrollPane scroller;

  public ColInfoResultPanel(Report report, ReportTable rtable) {

    String[] title = {
        LanguageEncoder.getText("Index"), LanguageEncoder.getText("Column ID"),
        LanguageEncoder.getText("Column Name"), LanguageEncoder.getText("Data Type"),
        LanguageEncoder.getText("Column Type"), LanguageEncoder.getText("Visible")
    };
    String[][] data = new String[rtable.getColumnCount()][6];
    for (int i = 0; i < rtable.getColumnCount(); i++) {
      ReportColumn col = rtable.getColumn(i);
      // Type data is held by the report, so the column is first mapped to its index there; both
      // type lookups below use that index.
      int colInfoIndex = report.getColInfoIndex(col);
      data[i][0] = i + "";
      data[i][1] = col.getID();
      data[i][2] = col.getText();
      data[i][3] = DataType.getTypeName(report.getSQLType(colInfoIndex));
      data[i][4] = report.getColumnType(colInfoIndex);
      data[i][5] = col.isVisible() ? LanguageEncoder.getText("Yes") : LanguageEncoder.getText("No");

    }

    JTable table = new JTable(data, title);
    table.setGridColor(Color.lightGray);
    table.setCellSelectionEnabled(true);

    JTextField notEditableField = new JTextField();
    notEditableField.setEditable(false);
    notEditableField.setHorizontalAlignment(JTextField.LEFT);
    // Editing is blocked by giving every column an editor whose text field cannot be changed.
    DefaultCellEditor noEditor = new DefaultCellEditor(notEditableField);

    table.setCellEditor(noEditor);

    MyRenderer myRenderer = new MyRenderer();
    for (int i = 0; i < table.getColumnCount(); i++) {
      table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);
      table.getColumnModel().getColumn(i).setCellEditor(noEditor);
    }

    scroller = new JScrollPane();
    scroller.getViewport().add(table);
    scroller.getViewport().setBackground(table.getBackground());

    setLayout(new BorderLayout());

    add("Center", scroller);
  }

  private class MyRenderer
      implements TableCellRenderer {
    /**
     * Serves only as a source of the look-and-feel's text selection colours; it is not displayed.
     */
    private JTextField text = new JTextField(LanguageEncoder.getText("TEMP"));

    public MyRenderer() {}

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
      // The index column is drawn as a new button on each call, unlike the label used for every
      // other column.
      if (column == 0) {
        return new JButton(value.toString());
      }
      JLabel label = new JLabel(value.toString());
      label.setOpaque(true);

      // Selected cells take the text field's selection colours, others the table's own colours;
      // the label is opaque so its background actually paints.
      if (isSelected) {
        label.setBackground(text.getSelectionColor());
        label.setForeground(text.getSelectedTextColor());
      }
      else {
        label.setBackground(table.getBackground());
        label.setForeground(table.getForeground());
      }

      return label;
    }
  }
}
