package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JScrollPane;

import sellerio.common.swing.listeners.MousePopUpAdapter;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.ForeignKeyLocator;
import sellerio.querybuilder.query.QueryBuilder;

/**
 * This class describes the diagram panel for data view
 */
public class DataViewDiagram extends JScrollPane implements IJoinLineMonitor {
  /**
   * Holds JoinLine objects and is shared with the table selection dialog, so any add or remove
   * here changes that dialog's joins too.
   */
  private Vector lineList;
  /**
   * Set when a popup opens over a join line; the update and delete menu actions act on it and do
   * nothing while it is null.
   */
  private JoinLine selectedJoinLine = null;
  
  private PopupMenuForJoinLine joinLineMenu;
  private JDesktopPane diagramPane;
  private DataViewTableSelectionDialog tableDialog;

  /**
   * Constructor for diagram of a data view query
   * @param d DataViewTableSelectionDialog The table selection dialog
   */
  public DataViewDiagram(DataViewTableSelectionDialog d) {
    tableDialog = d;
    // The join lines are shared with the table selection dialog
    lineList = d.getJoinsVector();

    // Initialize the diagram frames
    init();
    // Construct the menu for join
    joinLineMenu = new PopupMenuForJoinLine(this);

    this.setPreferredSize(new Dimension(400, 400));
  }

  private void init() {
    this.setBorder(BorderFactory.createLoweredBevelBorder());
    diagramPane = new JDesktopPane() {
            public void paintComponent(Graphics g) {
              super.paintComponent(g);
              JoinLine join;
              // Join lines are painted after the desktop background so they sit on top of it, in
              // list order.
              for (int i = 0; i < lineList.size(); i++) {
                join = (JoinLine)lineList.elementAt(i);
                join.draw(g);
              }
            }
          };
    // The pane is made larger than the viewport so the scroll pane can scroll across many table
    // frames.
    diagramPane.setPreferredSize(new Dimension(1000, 8000));
    diagramPane.setBackground(Color.lightGray);
    diagramPane.addMouseListener(new MousePopUpAdapter() {
              public void showPopup(MouseEvent e) {
                JoinLine join;
                int x = e.getX();
                int y = e.getY();
                // Walks the list from the end so later joins are tested first. Every line under
                // the point is checked, so with overlapping lines the last match left in
                // selectedJoinLine is the earliest one in the list.
                for (int i = lineList.size() - 1; i >= 0; i--) {
                  join = (JoinLine)lineList.elementAt(i);
                  if (join.contains(x, y))  {
                    selectedJoinLine = (JoinLine)lineList.elementAt(i);
                    joinLineMenu.show(diagramPane, x, y);
                  }
                }
              }
            });
    this.getViewport().add(diagramPane);
  }

  /**
   * Add a table into the designer window.
   * @param p ColumnFieldWindow The frame for the table
   * @param show boolean Whether joins to the tables already shown are added
   */
  void addTable(ColumnFieldWindow p, boolean show) {
    try {
      // Joins must be found before the frame is added, so the new table is not yet among the
      // frames it is matched against.
      if (show) setJoinProperty(p);
      p.setLineMonitor(this);
      // The no-argument call runs first, then the frame is placed relative to the frames already
      // on the desktop inside a 1000 by 1000 area.
      p.setPosition();
      p.setPosition(diagramPane.getAllFrames(), new Dimension(1000, 1000));
      diagramPane.add(p);
      p.setVisible(true);
      p.toFront();
      p.setSelected(true);
    }
    catch (Exception ee) {
        ee.printStackTrace();
      new JMessageDialog(tableDialog, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to display table in the window.\n") + ee.toString());
    }
  }

  /**
   * Remove a table from the designer window.
   * @param col ColumnFieldWindow The frame for the table
   */
  void removeTable(ColumnFieldWindow col) {
    try {
      JoinLine join;
      // Goes backwards so that removing an element does not shift the ones still to be visited.
      for (int i = lineList.size() - 1; i >= 0; i--) {
        join = (JoinLine)lineList.elementAt(i);
        // Every join that touches the table is dropped, so no line is left pointing at a frame
        // that is gone.
        if (join.isRelated(col)) lineList.removeElementAt(i);
      }
      diagramPane.remove(col);
    }
    catch (Exception ee) {
      new JMessageDialog(tableDialog, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to remove table from the window.\n") + ee.toString());
    }
  }

  public void updateJoinProperty() {
    if (selectedJoinLine == null) return;
    JoinPropertyDialog join = new JoinPropertyDialog(tableDialog, selectedJoinLine);
    join.setVisible(true);
    // The selected join is changed only when the dialog reports a change.
    if (!join.isModified()) return;
    selectedJoinLine.setJoinProperty(join.getJoinProperty());
    diagramPane.repaint();
  }

  public void deleteJoinProperty() {
    if (selectedJoinLine != null) lineList.removeElement(selectedJoinLine);
    diagramPane.repaint();
  }

  public int getColumnFieldWindowCount() {
    return diagramPane.getAllFrames().length;
  }

  public void repaintDesktop() {
    diagramPane.repaint();
  }

  public void setParentCursor(Cursor cursor) {
    tableDialog.setCursor(cursor);
  }

  public ColumnFieldWindow getSelectedColumnFieldWindow(int x, int y) {
    ColumnFieldWindow p;
    int count = this.getColumnFieldWindowCount();
    for (int i = 0; i < count; i++) {
      p = (ColumnFieldWindow)diagramPane.getAllFrames()[i];
      if (p.getBounds().contains(x, y)) return p;
    }
    return null;
  }

  public void setJoinProperty(ColumnFieldWindow outer, int outerIdx, ColumnFieldWindow inner, int innerIdx, int joinType) {
    // A join from a table to itself is ignored.
    if (outer == inner) return;
    DataViewDialog.addJoin(lineList, new JoinLine(outer, outerIdx, inner, innerIdx, joinType));
  }

  private void setJoinProperty(ColumnFieldWindow newp) {
    DatabaseInfo info = tableDialog.getDatabaseInfo();
    int count = getColumnFieldWindowCount();
    // With no frames on the desktop there is nothing to join to.
    if (count <= 0) return;
    Vector vtVector = null;
    // Find foreign keys to the new table
    try {
      // Any failure here leaves vtVector null, so the code falls back to matching columns by name
      // and type.
      vtVector = (new ForeignKeyLocator(QueryBuilder.mapDatabaseType(info.getProductName()), info)).findForeignKeys(newp, Arrays.asList(diagramPane.getAllFrames()).toArray(new ColumnFieldWindow[0]));
    }
    catch (Exception e) { }
    // Connect to the foreign key candidates
    if (vtVector != null) {
      for (int i = 0; i < vtVector.size(); i++) {
        // Each entry is a Vector holding the outer frame, outer column index, inner frame and
        // inner column index, in that order.
        DataViewDialog.addJoin(lineList, new JoinLine((ColumnFieldWindow)((Vector)vtVector.elementAt(i)).elementAt(0), ((Integer)((Vector)vtVector.elementAt(i)).elementAt(1)).intValue(),
            (ColumnFieldWindow)((Vector)vtVector.elementAt(i)).elementAt(2), ((Integer)((Vector)vtVector.elementAt(i)).elementAt(3)).intValue()));
      }
      // Once foreign keys are found, the name and type matching below is skipped.
      return;
    }
    // If no foreign key found then check tables having a column with the same name and SQL type
    // Connect tables having a column with the same name and SQL type
    String[] columns = newp.getColumns();
    for (int i = 0; i < columns.length; i++) {
      for (int j = 0; j < count; j++) {
        ColumnFieldWindow p = (ColumnFieldWindow)diagramPane.getAllFrames()[j];
        // Column positions passed on are 1-based: array entry i is column i + 1.
        int idx = p.getIndex(columns[i], newp.getSQLType(i + 1));
        // The new frame can already be among the frames, so it is skipped to avoid a self join.
        if ((p != newp) && (idx > -1)) DataViewDialog.addJoin(lineList, new JoinLine(newp, i + 1, p, idx));
      }
    }
  }

  public void setColumn(String table, String column) { }
  public void updateJoinProperties(ColumnFieldWindow p) {}
}
