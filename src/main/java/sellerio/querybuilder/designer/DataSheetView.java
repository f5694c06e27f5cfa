/*
 * Paged grid of query results. Each page load runs the query on a SwingWorker through
 * DatabaseInfo.executeQueryAsync, starting at startIndex and fetching displayRow rows, then fills
 * a JTable and shows it above a DataSheetToolBar. While a query runs the panel shows a loading
 * label, and a failure replaces the label with the error text. setQuery stores the query and
 * parameter set, the goTo methods and setDisplayRow page through them, and the swingWorker field,
 * guarded by swingWorkerLock, keeps at most one worker running.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import sellerio.common.paramquery.QueryInParamSet;
import javax.swing.SwingWorker;
import sellerio.querybuilder.query.DatabaseInfo;

public class DataSheetView extends JPanel {

  private static final Logger LOGGER = Logger.getLogger(DataSheetView.class.getName());

  private String query = "";
  private JTable table;
  private Vector<String> columnNames;
  /**
   * Absolute index of the first row on the page; -1 is passed in only to ask for the last page,
   * and done() turns it into a real start.
   */
  int startIndex = 0;
  int displayRow = 30;
  private JScrollPane scrollPane;
  private DataSheetToolBar toolBar;
  Window window;
  private DefaultCellEditor noEditor;
  private DatabaseInfo databaseInfo;
  private boolean isDataView = false;
  private QueryInParamSet inSet = null;
  private SwingWorker<Vector, Void> swingWorker;
  private final Object swingWorkerLock = new Object();
  /**
   * Row within the next loaded page to select once the worker finishes; -1 means none.
   */
  private int selectRowIndex = -1;

  public DataSheetView(QueryMain queryMain, String query, Vector<String> columnNames) {
    this.window = queryMain;
    this.databaseInfo = queryMain.databaseInfo;

    init(query, columnNames);
  }

  public DataSheetView(ConditionDialog conditionDialog, String query, Vector<String> columnNames) {
    this.isDataView = true;

    this.databaseInfo = conditionDialog.getDataViewDialog().getDatabaseInfo();
    this.window = conditionDialog;

    init(query, columnNames);
  }

  public void updateDataSheet(String query, QueryInParamSet pset) {
    setQuery(query, null, pset);
  }

  public void cancelQuery() {
    // Cancelling with interruption lets doInBackground see isCancelled and cancel the database
    // query from its polling loop.
    if (swingWorker != null && swingWorker.getState() != SwingWorker.StateValue.DONE) {
      swingWorker.cancel(true);
    }
  }

  private void init(String query, Vector<String> columnNames) {
    setBackground(Color.white);
    setLayout(new BorderLayout());

    // The empty table starts with displayRow rows and one column per name, or five columns when
    // the name list is empty.
    table = new JTable(displayRow, (columnNames.size() <= 0 ? 5 : columnNames.size()));
    table.setGridColor(Color.lightGray);
    table.getTableHeader().setReorderingAllowed(false);

    JTextField notEditableField = new JTextField();
    notEditableField.setEditable(false);
    notEditableField.setHorizontalAlignment(JTextField.LEFT);

    this.noEditor = new DefaultCellEditor(notEditableField);
    table.setCellEditor(noEditor);

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    scrollPane = new JScrollPane(table);

    toolBar = new DataSheetToolBar(this);

    // inSet is still null here, so the first load runs without parameters.
    setQuery(query, columnNames, inSet);
  }

  private void setValue(int startIndex, final int displayRow) throws Exception {
    this.startIndex = startIndex;

    final String newQuery;
    // When a replace-column list is present, the query is first rewritten through getNewQuery;
    // otherwise it runs as given.
    if (QueryMain.getReplaceColInfoList() != null) {
      newQuery = getNewQuery();
    } else {
      newQuery = query;
    }

    // Only one query runs at a time; wait for the previous worker to finish
    synchronized (swingWorkerLock) {
      // Blocks the caller until the previous worker has cleared swingWorker in its finally block
      // and notified.
      while (swingWorker != null) {
        swingWorkerLock.wait();
      }

      swingWorker = new SwingWorker<Vector, Void>() {

        private boolean cancel;
        private boolean canceled;

        @Override
        protected Vector doInBackground() throws Exception {
          synchronized (swingWorkerLock) {
            try {
              Future<Vector> future = databaseInfo.executeQueryAsync(newQuery, inSet, startIndex, displayRow, -1);
              while (!future.isDone()) {
                // cancel(true) is seen here through isCancelled(). The database query is
                // then cancelled once from this polling loop, which checks every 500 ms.
                if ((cancel || isCancelled()) && !canceled) {
                  canceled = true;
                  LOGGER.finest("Asking to cancel query");
                  databaseInfo.cancelRunningQuery();
                }
                try {
                  Thread.sleep(500);
                } catch (InterruptedException ex) { }
              }
              return future.get();
            } finally {
              // Clearing the field and notifying happen whatever the outcome, so a waiting
              // setValue can start the next worker.
              swingWorker = null;
              swingWorkerLock.notify();
            }
          }
        }

        @Override
        protected void done() {
          if (isCancelled()) {
            cancel = true;
            return;
          }
          Vector vec;
          try {
            vec = get();
          } catch (InterruptedException ex) {
            return;
          } catch (ExecutionException ex) {
            LOGGER.log(Level.FINER, "Failed to set query", ex);
            setErrorMessage(ex);
            return;
          }

          // Go to last page
          if (DataSheetView.this.startIndex < 0) {
            int rowCT = databaseInfo.getRowCount();
            if (rowCT % displayRow == 0) {
              DataSheetView.this.startIndex = rowCT - displayRow;
            } else {
              DataSheetView.this.startIndex = (int) Math.floor((double)rowCT / displayRow) * displayRow;
            }
          }

          // The toolbar is refreshed only after startIndex is final, so its page checks see the
          // new position.
          toolBar.setEnabled();
          setupColumnNames(vec);

          ((DefaultTableModel) table.getModel()).setDataVector(vec, columnNames);

          for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellEditor(noEditor);
          }

          // A selection requested by goTo is applied once and then reset; an index past the loaded
          // rows is only logged.
          if (selectRowIndex != -1) {
            try {
              table.setRowSelectionInterval(selectRowIndex, selectRowIndex);
            } catch (Exception ex) {
              LOGGER.log(Level.FINEST, "Select row index failed", ex);
            }
            selectRowIndex = -1;
          }

          // Replaces the loading label with the table and toolbar.
          removeAll();
          add("Center", scrollPane);
          add("South", toolBar);

          revalidate();
          repaint();
        }

      };

      swingWorker.execute();
    }
  }

  /**
   * The fetched vector ends with three extra rows: the third-last holds column names and the last
   * holds data types. These build the headers only when no names were given. All three rows are
   * removed before the vector becomes table data.
   */
  private void setupColumnNames(Vector vec) {
    Vector row;

    row = (Vector) vec.elementAt(0);
    int numOfRow = vec.size();

    if (columnNames == null) {
      columnNames = new Vector<String>(row.size());

      for (int i = 0; i < row.size(); i++) {
        Object name = ((Vector) vec.elementAt(numOfRow - 3)).elementAt(i);
        Object dataType = ((Vector) vec.elementAt(numOfRow - 1)).elementAt(i);

        columnNames.addElement(DesignView.getColumnHeaderStringWithDataType(name != null ? name.toString() : "",
                dataType != null ? dataType.toString() : ""));
      }
    }

    //check the column count
    if (row.size() != columnNames.size()) {
      int i;

      for (i = 0; i < row.size(); i++) {
        if (i < row.size()) {
          if (i >= columnNames.size()) {
            columnNames.add((i + 1) + "");
          }
        }
      }

      while (i < columnNames.size()) {
        columnNames.removeElementAt(i);
      }
    }
    //remove the extra rows
    vec.remove(numOfRow - 1);
    vec.remove(numOfRow - 2);
    vec.remove(numOfRow - 3);
  }

  private void setErrorMessage(Exception exception) {
    String message;
    if (exception.getMessage() != null) {
      message = exception.getMessage();
    } else {
      message = exception.toString();
    }
    // Strips the wrapping exception class names so only the underlying message is shown.
    message = message.replace("java.util.concurrent.ExecutionException: ", "");
    message = message.replace("java.io.IOException: ", "");
    JTextArea text = new JTextArea();
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setText(message);
    text.setEditable(false);
    removeAll();
    add("North", text);

    revalidate();
    repaint();
  }

  private void setRunningQueryMessage() {
    ImageIcon imageIcon = new ImageIcon(DataSheetView.class.getResource("/images/loader.gif"));
    JLabel label = new JLabel("Running query", imageIcon, JLabel.LEFT);
    // Setting the label as image observer lets the animated loader keep repainting.
    imageIcon.setImageObserver(label);
    removeAll();
    add("North", label);
    revalidate();
    repaint();
  }

  /**
   * Returns the newly formated query
   */
  private String getNewQuery() {
    // Calls replaceColumnInfoForWhereClause through reflection with the query, driver and URL; any
    // failure is logged and the query is returned unchanged.
    try {
      Object replaceColInfoList = QueryMain.getReplaceColInfoList();
      Class c = Class.forName("sellerio.reportdesigner.util.ReplaceColumnInfoList");

      Class[] paramTypes = {String.class, String.class, String.class};
      Method method = c.getMethod("replaceColumnInfoForWhereClause", paramTypes);

      Object[] arguments = {query, databaseInfo.getDriver(), databaseInfo.getURL()};
      Object result = method.invoke(replaceColInfoList, arguments);

      return (String) result;

    } catch (Exception e) {
      LOGGER.log(Level.FINEST, "Failed to get new query", e);
    }
    return query;
  }

  boolean isLastPage() {
    return databaseInfo.isLastPage(startIndex, displayRow);
  }

  boolean isFirstPage() {
    // Any start below one page width counts as the first page, for example 0 with 30 rows per
    // page.
    return (startIndex < displayRow);
  }

  void goToFirstPage() throws Exception {
    if (isFirstPage()) {
      return;
    }
    setValue(0, displayRow);
  }

  void goToPreviousPage() throws Exception {
    if (isFirstPage()) {
      return;
    }
    setValue(startIndex - displayRow, displayRow);
  }

  void goToNextPage() throws Exception {
    if (isLastPage()) {
      return;
    }
    setValue(startIndex + displayRow, displayRow);
  }

  void goToLastPage() throws Exception {
    if (isLastPage()) {
      return;
    }
    setValue(-1, displayRow);
  }

  /**
   * rowIndex is 1-based: 45 with 30 rows per page targets page start (44 / 30) * 30 = 30 and local
   * row 44 % 30 = 14. A negative index goes to the first page.
   */
  void goTo(int rowIndex) throws Exception {
    if (rowIndex < 0) {
      goToFirstPage();
    } else if (databaseInfo.isLastPage((rowIndex - 1) / displayRow * displayRow, displayRow)) {
      // On the target last page, the selection is set at once when that page is already shown,
      // since goToLastPage then loads nothing; otherwise it waits for the worker through
      // selectRowIndex.
      final boolean wasLastPage;
      if (isLastPage()) {
        wasLastPage = true;
      } else {
        wasLastPage = false;
      }
      goToLastPage();
      int newRowIndex = (rowIndex - 1) % displayRow;
      if (wasLastPage) {
        try {
          table.setRowSelectionInterval(newRowIndex, newRowIndex);
        } catch (Exception ex) {
          LOGGER.log(Level.FINEST, "Select row index failed", ex);
        }
      } else {
        selectRowIndex = newRowIndex;
      }
    } else {
      int tmp = (int) (Math.floor((rowIndex - 1) / displayRow) * displayRow);
      setValue(tmp, displayRow);
      selectRowIndex = (rowIndex - 1) % displayRow;
    }
  }

  /**
   * Reloads from row 0 with the new size, then stores the size as displayRow for later paging.
   */
  void setDisplayRow(int rowCt) throws Exception {
    setValue(0, rowCt);
    displayRow = rowCt;
  }

  int getDisplayRow() {
    return displayRow;
  }

  /**
   * Converts the table selection to an absolute row by adding startIndex; no selection gives -1.
   */
  int getSelectedRow() {
    int tmp = table.getSelectedRow();
    if (tmp < 0) {
      return -1;
    } else {
      return tmp + startIndex;
    }
  }

  void setQuery(String query, Vector<String> columnNames, QueryInParamSet inSet) {
    setRunningQueryMessage();
    // A bare SELECT empties the model before the query runs.
    if (query.equals("SELECT")) {
      ((DefaultTableModel) table.getModel()).setDataVector(new Vector(), columnNames);
    }

    // A query of * shows the loading label and stops without fetching.
    if ("*".equals(query)) {
      return;
    }

    try {

      // Stored state changes only when the query text or parameter set differs, and the set is
      // kept as a clone; either way the query reruns from the first row.
      if (!this.query.equals(query) || (this.inSet == null && inSet != null) ||
              (this.inSet != null && inSet == null) || (this.inSet != null && !this.inSet.equals(inSet))) {
        this.query = query;
        this.columnNames = columnNames;
        if (inSet != null) {
          this.inSet = (QueryInParamSet) inSet.clone();
        } else {
          this.inSet = null;
        }
      }

      setValue(0, displayRow);

    } catch (Exception ex) {
      LOGGER.log(Level.FINER, "Failed to set query", ex);
      setErrorMessage(ex);
    }
  }

  public boolean isDataView() {
    return isDataView;
  }
}
