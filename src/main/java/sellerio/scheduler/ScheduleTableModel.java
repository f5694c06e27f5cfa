package sellerio.scheduler;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * This is the <code>TableModel</code> of all the scheduled
 * objects.  It stores the scheduled objects shown in the table.
 *
 */
public class ScheduleTableModel extends DefaultTableModel implements Serializable {

  /**
   * Holds the ScheduleObjects in row order; getScheduleObject, modifyRow and removeRow index it
   * with table row numbers, so it must stay aligned with data.
   */
  private Vector<ScheduleObject> schedList;
  /**
   * One Vector per visible row, five cells each in header order; null until updateDataVector first
   * runs.
   */
  private Vector<Vector<Object>> data = null;
  private String[] header = { LanguageEncoder.getText("TASK"), LanguageEncoder.getText("NEXT EXPORT TIME"), LanguageEncoder.getText("FILE LOCATION"), LanguageEncoder.getText("EXPORT LOCATION"), LanguageEncoder.getText("COMMAND") };

  /**
   * Constructs a <code>ScheduleTableModel</code> instance with
   * the given <code>Vector</code> of <code>ScheduleObjects</code>.
   *
   *@param	schedList	A <code>Vector</code> of <code>ScheduleObjects</code>
   */
  public ScheduleTableModel(Vector<ScheduleObject> schedList) {
    this.schedList = schedList;
    updateDataVector();
  }

  /**
   * Rebuilds the table rows from the current list of
   * <code>ScheduleObject</code>s.  Objects without a next export
   * time are removed from the list.
   */
  private void updateDataVector() {
    try {

      // A fresh Vector is built on every rebuild, so rows added through addRow(Object[]) or
      // insertRow are dropped on the next refresh.
      data = new Vector<Vector<Object>>();

      // With no list the table shows zero rows rather than failing.
      if (schedList == null)
        return;

      Vector<Object> row;
      ScheduleObject schObj;
      for (int i = 0; i < schedList.size(); i++) {
        row = new Vector<Object>();
        schObj = schedList.elementAt(i);

        // The name is added before the time is checked; for a dropped object this row is simply
        // discarded.
        row.addElement(schObj.getName());
        long time = schObj.getNextExportTime();
        // An object whose next export time is -1 is removed from schedList itself, not only
        // hidden, so list and rows keep the same indices.
        if (time == -1) {
          schedList.removeElementAt(i);
          // Stepping back keeps the element that shifted into slot i from being skipped.
          i--;
        } else {
          // MEDIUM date with SHORT time in the default locale.
          row.addElement(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new java.util.Date(time)));
          row.addElement(schObj.getFileLocation());
          row.addElement(schObj.getExportLocation());
          row.addElement(schObj.getCommand());
          data.addElement(row);
        }
      }

      // Fired only after the whole rebuild, so the table repaints once.
      this.fireTableDataChanged();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public int getRowCount() {
    // Builds rows on first access if the constructor's rebuild left data null.
    if (data == null)
      updateDataVector();
    return data.size();
  }

  /**
   * Retrieves the latest <code>ScheduleObjects</code>
   * from <code>ScheduleModifier</code> and sets this class <code>Vector</code>
   * to them.  <code>updateDataVector</code> will also be called.
   */
  public void updateScheduleList() {
    try {

      // Replaces the list reference wholesale; objects added locally but not held by
      // ScheduleModifier disappear here.
      schedList = ScheduleModifier.getScheduleList();

      updateDataVector();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public int getColumnCount() {
    return header.length;
  }

  public String getColumnName(int columnIndex) {
    // columnIndex must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
    return header[columnIndex];
  }

  public Class getColumnClass(int columnIndex) {
    return Object.class;
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (data == null)
      updateDataVector();
    return ((Vector) data.elementAt(rowIndex)).elementAt(columnIndex);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    try {
      ((Vector) data.elementAt(rowIndex)).setElementAt(aValue, columnIndex);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void addRow(Object[] rowData) {
    try {
      Vector vec = new Vector();

      for (int i = 0; i < rowData.length; i++) {
        vec.addElement(rowData[i]);
      }

      data.addElement(vec);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void insertRow(int row, Object[] rowData) {
    try {
      Vector vec = new Vector();
      for (int i = 0; i < rowData.length; i++) {
        vec.addElement(rowData[i]);
      }
      data.insertElementAt(vec, row);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * This is called when a user modifies an already existing
   * <code>ScheduleObject</code> object.
   *
   *@param	row	The particular row this modification is made to
   *@param	obj	The new <code>ScheduleObject</code> object detailing
   *				all of the scheduling information.
   */
  public void modifyRow(int row, ScheduleObject obj) {
    try {

      // The row must already exist; setElementAt does not append, and an out-of-range row is
      // caught and printed.
      schedList.setElementAt(obj, row);
      // A full rebuild also drops the object if its new next export time is -1.
      updateDataVector();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * This is called when a new scheduling object is being added.
   *
   *@param	obj	The new <code>ScheduleObject</code> to add.
   */
  public void addRow(ScheduleObject obj) {
    try {

      schedList.add(obj);
      updateDataVector();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void moveRow(int startIndex, int endIndex, int toIndex) {
  }

  /**
   * This will remove the <code>ScheduleObject</code> at the given
   * <code>row</code>.
   *
   *@param	row	The index of the scheduling task to remove.
   */
  public void removeRow(int row) {
    try {

      schedList.removeElementAt(row);
      // Both vectors are trimmed at the same index so later rows stay aligned without a rebuild.
      data.removeElementAt(row);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ScheduleObject getScheduleObject(int idx) {
    return schedList.elementAt(idx);
  }
}
