/*
 * Shows the rows of an XML data source in a read-only JTable one page at a time, with an
 * XMLDataSheetToolBar below it. setQuery loads every row into data through ReadXMLData. setValue
 * then copies a slice of displayRow rows, starting at startIndex, into the table model, and each
 * paging method only picks a new start and calls setValue. While a page is built, the owning
 * dialog shows a wait cursor and a temporary title.
 */
package sellerio.datasourcemanager.manager.xmlbuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;

public class XMLDataSheetView extends JPanel
{
  Dialog dialog;
  private DefaultDataSourceNode parent;
  private JTable table;
  private JScrollPane scrollPane;
  private DefaultCellEditor noEditor;
  private XMLDataSheetToolBar toolBar;
  private String condition = "";
  private Vector selectedFields;
  private QueryInParamSet paramSet;
  /**
   * Index into data of the first row on screen; isFirstPage, isLastPage and getSelectedRow all
   * depend on it.
   */
  private int startIndex = 0;

  private int displayRow = 30;

  private Vector data;

  public XMLDataSheetView(Dialog dialog, DefaultDataSourceNode parent, String condition, Vector selectedFields, QueryInParamSet paramSet)
  {
    this.dialog = dialog;
    this.parent = parent;
    this.condition = condition;
    this.selectedFields = selectedFields;
    this.paramSet = paramSet;
    data = new Vector();
    init();
  }

  private void init() {
    Vector columnNames = getColumnNames(selectedFields);
    setBackground(Color.white);
    this.scrollPane = new JScrollPane();
    this.toolBar = new XMLDataSheetToolBar(this);

    // The table starts with displayRow empty rows, and five columns when no fields are selected.
    // It goes into the scroll pane only when setQuery loads rows.
    this.table = new JTable(this.displayRow, columnNames.size() <= 0 ? 5 : columnNames.size());
    this.table.setGridColor(Color.lightGray);
    this.table.getTableHeader().setReorderingAllowed(false);
    JTextField notEditableField = new JTextField();
    notEditableField.setEditable(false);
    notEditableField.setHorizontalAlignment(2);
    this.noEditor = new DefaultCellEditor(notEditableField);

    this.table.setCellEditor(this.noEditor);
    this.table.setAutoResizeMode(0);
    setLayout(new BorderLayout());
    add("Center", this.scrollPane);
    add("South", this.toolBar);
  }
  private void readXML(){
    ReadXMLData readXMLData = new ReadXMLData(parent, condition, selectedFields, paramSet);
    data = readXMLData.executeQuery(condition, selectedFields, paramSet, 0, -1);
  }
  void setQuery(String condition, Vector selectedFields, QueryInParamSet paramSet) {
    this.condition = condition;
    this.selectedFields = selectedFields;
    this.paramSet = paramSet;
    // The viewport is emptied first, so with no selected fields, or after a load failure that is
    // only printed, the pane stays blank.
    scrollPane.getViewport().removeAll();
    try {
      if (selectedFields.size() > 0) {
        this.condition = condition;
        this.selectedFields = selectedFields;
        readXML();
        setValue(0, this.displayRow);
        scrollPane.getViewport().add(this.table);
      }
      
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void setValue(int startIndex, int displayRow)
    throws Exception
  {
    String oldtitle = "Title";
    try {
      oldtitle = this.dialog.getTitle();
      this.dialog.setTitle("Please wait");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Cursor type 3 is the wait cursor and 0 the default. Every exit below, including the early
    // return and the rethrow, restores the default cursor and the old title.
    this.dialog.setCursor(Cursor.getPredefinedCursor(3));
    this.startIndex = startIndex;
    Vector columnNames = getColumnNames(this.selectedFields);
    if (columnNames.size() <= 0) {
      this.dialog.setCursor(Cursor.getPredefinedCursor(0));
      try {
        this.dialog.setTitle(oldtitle);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return;
    }
    // A negative start index means the last page
    if (this.startIndex < 0) {
      // Example: 65 rows at 30 per page give 65 % 30 = 5, so the start is 65 / 30 * 30 = 60 and
      // the page holds rows 60 to 64. For 60 rows the start is 60 - 30 = 30.
      int rowCT = data.size();
      if (rowCT % displayRow == 0)
        this.startIndex = (rowCT - displayRow);
      else {
        this.startIndex = ((int)(Math.floor(rowCT / displayRow) * displayRow));
      }
    }
    int endIndex = this.startIndex + displayRow;
    if (endIndex > data.size())
      endIndex = data.size();
    Vector vec;
    try {
      // subList throws when the start lies past the data, so the cursor and title are restored
      // before the exception goes on to the toolbar.
      vec = new Vector(data.subList(this.startIndex, endIndex));
    } catch (RuntimeException ex) {
      this.dialog.setCursor(Cursor.getPredefinedCursor(0));
      this.dialog.setTitle(oldtitle);
      throw ex;
    }
    try {
      // Fits the column names to the width of the first row. A row of 4 cells with 2 names gains
      // names "3" and "4", while a row of 2 cells with 4 names drops the last two names. On an
      // empty page elementAt throws, which is ignored, and the names stay as they are.
      Vector row = (Vector)vec.elementAt(0);
      if (row.size() != columnNames.size()) {
        int i = 0;
        for (i = 0; i < row.size(); i++) {
          if ((i >= row.size()) || (i < columnNames.size())) continue;
          columnNames.add(i + 1 + "");
        }

        while (i < columnNames.size())
          columnNames.removeElementAt(i);
      }
    }
    catch (Exception localException1) {
    }
    ((DefaultTableModel)this.table.getModel()).setDataVector(vec, columnNames);
    // setDataVector rebuilds the columns, so the read-only editor has to be set again on each one.
    for (int i = 0; i < this.table.getColumnCount(); i++) {
      this.table.getColumnModel().getColumn(i).setCellEditor(this.noEditor);
    }
    this.toolBar.setEnabled();
    this.dialog.setCursor(Cursor.getPredefinedCursor(0));
    try {
      this.dialog.setTitle(oldtitle);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private Vector getColumnNames(Vector fields)
  {
    if (fields == null) return new Vector();
    Vector vec = new Vector();
    for (int i = 0; i < fields.size(); i++) {
      XMLFieldInfo field = (XMLFieldInfo)fields.elementAt(i);
      vec.addElement(field.getAlias());
    }
    return vec;
  }

  boolean isLastPage()
  {
    if (this.selectedFields.size() > 0) {
      int totalRows = this.data.size();
      if (totalRows == 0)
        return false;
      // True when the rows left from startIndex fit on one page: 65 rows, start 60 and 30 per page
      // give 5 ≤ 30. It is false when there are no rows and true when no fields are selected.
      return totalRows - this.startIndex <= this.displayRow;
    }
    return true;
  }

  boolean isFirstPage() {
    return this.startIndex < this.displayRow;
  }

  void goToFirstPage() throws Exception {
    setValue(0, this.displayRow);
  }

  void goToPreviousPage()
    throws Exception
  {
    if (isFirstPage())
      return;
    setValue(this.startIndex - this.displayRow, this.displayRow);
  }

  void goToNextPage()
    throws Exception
  {
    if (isLastPage())
      return;
    setValue(this.startIndex + this.displayRow, this.displayRow);
  }

  void goToLastPage()
    throws Exception
  {
    setValue(-1, this.displayRow);
  }

  void goTo(int rowIndex) throws Exception {
    // Turns a 1-based row number into a page start and a row within the page. Row 45 at 30 per
    // page gives a start of 44 / 30 * 30 = 30 and table row 44 % 30 = 14. A selection outside the
    // page throws and is shown in an error dialog instead of being passed on.
    int tmp = (int)(Math.floor((rowIndex - 1) / this.displayRow) * this.displayRow);
    setValue(tmp, this.displayRow);
    int tmp2 = (rowIndex - 1) % this.displayRow;
    try {
      this.table.setRowSelectionInterval(tmp2, tmp2);
    } catch (Exception ex) {
      JMessageDialog.errorDialog(this.dialog, ex.getMessage());
    }
  }

  void setDisplayRow(int rowCt)
    throws Exception
  {
    // The page is built at the new size before displayRow is stored, so if setValue throws, the
    // old page size stays in force.
    setValue(0, rowCt);
    this.displayRow = rowCt;
  }

  int getDisplayRow() {
    return this.displayRow;
  }
  int getSelectedRow() {
    // Adding startIndex turns the table's page-relative selection into an index into data.
    int tmp = this.table.getSelectedRow();
    if (tmp < 0)
      return -1;
    return tmp + this.startIndex;
  }
}
