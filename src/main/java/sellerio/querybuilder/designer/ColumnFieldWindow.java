/*
 * Shows one table's columns as a list inside a desktop internal frame, with "*" as row 0 ahead of
 * the columns, and reports user gestures to an IJoinLineMonitor. Dragging from a column row and
 * releasing over a column row of another window asks the monitor to record a join between the two
 * row indexes. A release whose click count is not one sends the selected entries to the monitor as
 * query columns. Moving, resizing or scrolling the window asks the monitor to repaint, and
 * getCellBounds turns a row into desktop coordinates. Row indexes follow the shown order, which
 * orderColumns switches between table order and an alphabetical copy, with originalIndex and
 * findMapping translating between them. Placement either tiles by window count or searches gaps
 * between other frames, and an explicit placement turns the gap search off.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import sellerio.common.swing.DataTypeListCellRenderer;
import sellerio.common.swing.listeners.MousePopUpAdapter;
import sellerio.querybuilder.query.TableInfo;

public class ColumnFieldWindow extends JInternalFrame implements
    ComponentListener, AdjustmentListener
{
  /**
   * Receives join, column, cursor and repaint requests; when null, the drag, release, resize,
   * scroll and ordering handlers return without acting.
   */
  protected IJoinLineMonitor lineMonitor;
  protected JList mListBox;
  private TableInfo tableInfo = null;
  protected JScrollPane scrollPane;
  /**
   * Row where a join drag started, or -1 when idle; values of 0 or less mean no column row is
   * held, so the "*" row never starts a join.
   */
  protected int selectedIndex = -1;
  protected PopupMenuForColumnWindow colWinMenu;
  /**
   * Same entries in table order and in sorted order; the list shows one of the two, as chosen by
   * alphabetized.
   */
  private Object[] originalColumns = null;
  private Object[] alphabetizedColumns = null;
  private boolean alphabetized = false;
  private boolean forDataView = false;
  private static final int SORT_Y = 0;
  private static final int SORT_X = 1;
  /**
   * Cleared by setPosition(Rectangle), after which the gap-search setPosition returns at once.
   */
  private boolean autoPosition = true;

  /**
   * Builds the list, then tiles the frame by the monitor's current window count; the popup menu
   * exists only when the monitor is a DesignView.
   */
  public ColumnFieldWindow(IJoinLineMonitor lm, TableInfo tableInfo)
      throws Exception
  {
    super(tableInfo.getName(), true, false, false, false);
    this.tableInfo = tableInfo;
    lineMonitor = lm;
    init();
    setPosition();

    if (lineMonitor instanceof DesignView)
      colWinMenu = new PopupMenuForColumnWindow((DesignView) lineMonitor, this);
  }

  /**
   * Leaves table info, list and monitor unset; getColumns still answers with an empty array in
   * that state.
   */
  protected ColumnFieldWindow(String table_alias)
  {
    super(table_alias, true, false, false, false);
  }

  /**
   * Steps right once per existing window and wraps at x 1000, e.g. width 200 and 4 windows gives x
   * 5, 230, 455, 680, then 905 + 200 >= 1000 so x returns to 5 and y moves down one height plus
   * 25.
   */
  void setPosition()
  {
    pack();
    Dimension dim = getPreferredSize();
    int x = 5, y = 5;
    if (lineMonitor != null)
    {
      int ct = lineMonitor.getColumnFieldWindowCount();
      for (int i = 0; i < ct; i++)
      {
        x += dim.width + 25;
        if (x + dim.width >= 1000)
        {
          x = 5;
          y = y + dim.height + 25;
        }
      }
    }
    setBounds(x, y, dim.width, dim.height);
    setSize(dim);
  }

  void setPosition(Rectangle bounds)
  {
    if (bounds == null)
      return;

    autoPosition = false; // disable future auto-position call
    setBounds(bounds);
    setSize((int) bounds.getWidth(), (int) bounds.getHeight());
  }

  /**
   * Tries, row by row, the space left of a row's first frame, the gaps between neighbours, and the
   * space right of a row's last frame; if none fits, the frame goes below the rows.
   */
  void setPosition(JInternalFrame[] frame, Dimension pane)
  {
    if (!autoPosition)
      return;
    if (frame == null || frame.length == 0)
      return;
    // Sorts the caller's frame array in place before grouping it into rows.
    Vector<JInternalFrame[]> rows = sortHorizontally(frame);
    Rectangle bounds = getBounds(null);
    // Own width plus a 25 pixel margin is the room a gap must exceed.
    double w = bounds.getWidth() + 25;
    Rectangle cur = null, next = null;
    int i, j;
    double gap;
    for (i = 0; i < rows.size(); i++)
    {
      JInternalFrame[] list = rows.elementAt(i);
      for (j = 0; j < list.length; j++)
      {
        cur = list[j].getBounds(cur);

        // Room before the first frame of a row: the window is placed ending w to its left, at the
        // same y.
        if (j == 0 && cur.getX() > w)
        {
          bounds = new Rectangle((int) (cur.getX() - w), (int) cur.getY(),
              (int) bounds.getWidth(), (int) bounds.getHeight());
          setPosition(bounds);
          return;
        }
        if (j + 1 < list.length)
        {
          next = list[j + 1].getBounds(next);
          gap = next.getX() - (cur.getX() + cur.getWidth());
          // Gap between two neighbours is wide enough, so the window starts 12 pixels right of the
          // left one.
          if (gap > w)
          {
            bounds = new Rectangle((int) (cur.getX() + cur.getWidth() + 12.0),
                (int) cur.getY(), (int) bounds.getWidth(), (int) bounds
                    .getHeight());
            setPosition(bounds);
            return;
          }
        }
        // Last frame of the row still leaves room before the pane's right edge.
        if (j == list.length - 1 && cur.getX() + cur.getWidth() + w < pane.getWidth())
        {
          bounds = new Rectangle((int) (cur.getX() + cur.getWidth() + 12.0),
              (int) cur.getY(), (int) bounds.getWidth(), (int) bounds.getHeight());
          setPosition(bounds);
          return;
        }
      }
    }

    JInternalFrame[] list = rows.lastElement();
    // Descending Y order puts the frame with the lowest top first, and the window goes 20 pixels
    // under its bottom at x 5.
    list = sortElement(list, SORT_Y, false);
    bounds = new Rectangle(5, list[0].getY() + list[0].getHeight() + 20,
        (int) bounds.getWidth(), (int) bounds.getHeight());
    setPosition(bounds);
  }

  void init() throws Exception
  {
    // Row 0 is "*" with no data type and row i+1 holds table column i, so column indexes are list
    // indexes minus one.
    Object[] colField = new Object[tableInfo.getColumnCount() + 1];
    String[] dataTypes = new String[tableInfo.getColumnCount() + 1];
    for (int i = 0; i < colField.length; i++)
    {
      colField[i] = i == 0 ? "*" : tableInfo.getColumn(i - 1).getColumnName();
      dataTypes[i] = i == 0 ? null : tableInfo.getColumn(i - 1).getTypeName();
    }
    init_Helper(colField, dataTypes);
  }

  public String addDataTypeToColumnName(String columnName, String typeName)
  {
    return columnName + " (" + typeName + ")";
  }

  void init_Helper(Object[] colField, String[] dataTypes) throws Exception
  {
    // Copies are made so sorting never reorders the shown list; Arrays.sort needs mutually
    // comparable entries, which the strings from init are.
    originalColumns = new Object[colField.length];
    alphabetizedColumns = new Object[colField.length];
    for (int i = 0; i < colField.length; i++)
    {
      originalColumns[i] = colField[i];
      alphabetizedColumns[i] = colField[i];
    }
    Arrays.sort(alphabetizedColumns);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());
    mListBox = new JList(colField);
    if (dataTypes != null)
    {
      DataTypeListCellRenderer dataTypeListCellRenderer = 
        new DataTypeListCellRenderer(dataTypes);
      mListBox.setCellRenderer(dataTypeListCellRenderer);
    }

    mListBox.addMouseListener(new MousePopUpAdapter()
    {
      public void showPopup(MouseEvent e)
      {
        if (colWinMenu == null)
          return;
        int x = e.getX(), y = e.getY();
        // Event y is in list coordinates that include scrolled-away rows, so the scroll offset is
        // removed to place the menu relative to the frame.
        int viewPos = (int) scrollPane.getViewport().getViewPosition().getY();
        colWinMenu.show(ColumnFieldWindow.this, x, y - viewPos);
      }
    });
    mListBox.addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        if (lineMonitor == null)
          return;
        lineMonitor.setParentCursor(Cursor
            .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if (selectedIndex > 0)
        {
          // Turns the release point into desktop coordinates so the monitor can find the window
          // under it.
          int x = (int) (e.getX() + getBounds().getX());
          int viewPos = (int) scrollPane.getViewport().getViewPosition().getY();
          int y = (int) (e.getY() + getBounds().getY() - viewPos);
          ColumnFieldWindow tmp = lineMonitor.getSelectedColumnFieldWindow(x, y);
          if (tmp != null)
          {
            int i = tmp.locationToIndex(y);
            // Row 0 of the target is "*", so only a column row completes a join.
            if (i > 0)
            { // Set Join Props
              lineMonitor.setJoinProperty(ColumnFieldWindow.this, selectedIndex,
                  tmp, i, 0);
              lineMonitor.repaintDesktop();
            }
          }
          // Ends the drag whether or not a join was made.
          selectedIndex = -1;
        }
        else if (e.getClickCount() != 1)
        {
          // Reached when no column row was dragged; a click count other than 1, such as a
          // double-click, adds the selected entries.
          addColumnField();
        }
      }
    });
    mListBox.addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent e)
      {
        if (lineMonitor == null)
          return;
        // Until a column row is held, the current selection is read again on each drag event.
        if (selectedIndex <= 0)
        {
          selectedIndex = mListBox.getSelectedIndex();
          lineMonitor
              .setParentCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
        else if (selectedIndex > 0)
        {
          // Keeps the held row selected while the pointer passes over other rows.
          mListBox.setSelectedIndex(selectedIndex);
        }
      }
    });

    mListBox.setBackground(Color.white);
    scrollPane = new JScrollPane(mListBox);
    // Row positions from getCellBounds shift with the scroll offset, so scrolling triggers a
    // repaint.
    scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
    contentPane.add(scrollPane, BorderLayout.CENTER);
    addComponentListener(this);
  }

  public String getDisplayName()
  {
    if (forDataView)
      return getTitle();
    return tableInfo.getName();
  }

  void setDisplayName(String name)
  {
    setTitle(name);
    tableInfo.setName(name);
  }

  public String getTableName()
  {
    return tableInfo.getTableName();
  }

  public void setCursor(Cursor cursor)
  {
    // Only the default cursor is passed on, as null so the frame uses its parent's cursor; any
    // other cursor is ignored.
    if (cursor == Cursor.getDefaultCursor())
    {
      cursor = null;
      super.setCursor(cursor);
    }
  }

  public void addNotify()
  {
    super.addNotify();
    mListBox.validate();
  }

  /**
   * Returns every entry after row 0, in the order currently shown; an empty array when there is no
   * list or only "*".
   */
  public String[] getColumns()
  {
    if (mListBox == null)
      ;
    else
    {
      ListModel list = mListBox.getModel();
      int size = list.getSize();
      if (size > 1)
      {
        String[] ret = new String[size - 1];
        for (int i = 1; i < size; i++)
        {
          ret[i - 1] = list.getElementAt(i).toString();
        }
        return ret;
      }
    }
    return new String[0];
  }

  String getColumn(int i)
  {
    return (String) mListBox.getModel().getElementAt(i);
  }

  int getSQLType(int index)
  {
    // Looks up the column by its table-order position, so the type stays right while alphabetized;
    // -1 from a failed lookup also yields -5.
    index = originalIndex(index);
    if (index <= 0)
      return -5; // the "*" entry has no column of its own
    return tableInfo.getColumn(index - 1).getSQLType();
  }

  /**
   * Maps a row index of the shown order to its index in the original column order.
   */
  int originalIndex(int index)
  {
    if (alphabetized && index >= 0 && index < alphabetizedColumns.length)
      return Arrays.asList(originalColumns).indexOf(alphabetizedColumns[index]);
    return index;
  }

  /**
   * Takes a desktop y and maps it to a list row by removing the frame's top and adding the scroll
   * offset.
   */
  private int locationToIndex(int y)
  {
    int header = (int) (getBounds().getHeight() - scrollPane.getBounds()
        .getHeight());
    header = 0;
    int viewPos = (int) scrollPane.getViewport().getViewPosition().getY();
    return mListBox.locationToIndex(new Point(0, y - getY() - header
        + viewPos));
  }

  /**
   * Returns a row's rectangle in desktop coordinates, spanning the whole window width; a row
   * scrolled out of view is pinned half a row inside the window's top or bottom edge.
   */
  Rectangle getCellBounds(int i)
  {
    Rectangle rec = mListBox.getCellBounds(i, i);
    // Frame height minus scroll pane height is the space above the list, such as the title bar.
    int header = (int) (getBounds().getHeight() - scrollPane.getBounds()
        .getHeight());
    int viewPos = (int) scrollPane.getViewport().getViewPosition().getY();
    int curY = (int) (rec.getY() + getY() + header - viewPos);
    // Limit to window bounds
    if (curY < getBounds().getY())
      curY = (int) (getBounds().getY() + (rec.getHeight() / 2));
    else if (curY > getBounds().getHeight() + getBounds().getY())
      curY = (int) (getBounds().getY() + getBounds().getHeight() - rec
          .getHeight() / 2);

    rec.setLocation((int) (rec.getX() + getX()), curY);
    rec.setSize((int) getBounds().getWidth(), (int) rec.getHeight());
    return rec;
  }

  /**
   * Searches from row 1, so "*" is never matched; returns the first match in shown order, or -1.
   */
  public int getIndex(String name)
  {
    ListModel model = mListBox.getModel();
    for (int i = 1; i < model.getSize(); i++)
    {
      if (model.getElementAt(i).toString().equals(name))
        return i;
    }
    return -1;
  }

  int getIndex(String name, int i)
  {
    ListModel model = mListBox.getModel();
    for (int j = 1; j < model.getSize(); j++)
    {
      // Also requires a matching SQL type, so same-named columns of other types are skipped.
      if (model.getElementAt(j).toString().equals(name) && i == getSQLType(j))
        return j;
    }
    return -1;
  }

  private void addColumnField()
  {
    if (lineMonitor == null)
      return;
    if (mListBox.isSelectionEmpty())
    {
      return;
    }
    
    Object selectedFields[] = mListBox.getSelectedValues();
    for (Object selectedField : selectedFields)
    {
      // Each selected entry, including "*" if chosen, is reported under the window's display name.
      lineMonitor.setColumn(getDisplayName(), selectedField.toString());
    }

  }

  // ComponentListener
  public void componentHidden(ComponentEvent e)
  {
  }

  public void componentMoved(ComponentEvent e)
  {
    if (lineMonitor == null)
      return;
    lineMonitor.repaintDesktop();
  }

  public void componentResized(ComponentEvent e)
  {
    if (lineMonitor == null)
      return;
    lineMonitor.repaintDesktop();
  }

  public void componentShown(ComponentEvent e)
  {
  }

  // AdjustmentListener

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    if (lineMonitor == null)
      return;
    lineMonitor.repaintDesktop();
  }

  // methods to support alphabetizing the column names
  public void orderColumns(boolean alphabetize)
  {
    if (lineMonitor == null)
      return;
    // Acts only when the requested order differs from the shown one.
    if ((alphabetize && !alphabetized) || (!alphabetize && alphabetized))
    {
      if (alphabetize)
        mListBox.setListData(alphabetizedColumns);
      else
        mListBox.setListData(originalColumns);
      mListBox.repaint();
      alphabetized = alphabetize;
      // The flag is set before the monitor is told, so findMapping already treats the new order as
      // current.
      lineMonitor.updateJoinProperties(this);
    }
  }

  public boolean isAlphabetized()
  {
    return alphabetized;
  }

  /**
   * Maps a row index from the order before the last toggle to the current order, returning 0 when
   * the entry is absent; e.g. original [*, zip, age] and sorted [*, age, zip], after sorting
   * findMapping(1) gives 2.
   */
  public int findMapping(int oldIndex)
  {
    Object oldlist[] = alphabetizedColumns;
    Object currentlist[] = originalColumns;
    if (alphabetized)
    {
      oldlist = originalColumns;
      currentlist = alphabetizedColumns;
    }
    Object columnName = oldlist[oldIndex];
    for (int i = 0; i < currentlist.length; i++)
    {
      if (columnName.equals(currentlist[i]))
        return i;
    }
    return 0;
  }

  void setLineMonitor(IJoinLineMonitor lm)
  {
    lineMonitor = lm;
  }

  void setForDataView(boolean state)
  {
    forDataView = state;
  }

  /**
   * Selection sort on X or Y of the frame bounds, ascending or descending; it reorders the given
   * array and returns that same array.
   */
  private static JInternalFrame[] sortElement(JInternalFrame[] acell, int order,
      boolean isAsc)
  {
    Rectangle rec = null; // for X/Y
    Rectangle recl = null; // for X/Y

    for (int k = 0; k < acell.length; k++)
    {
      int j = k;
      double d1;
      double d3;
      rec = acell[k].getBounds(rec);
      if (order == SORT_Y)
        d1 = rec.getY();
      else
        d1 = rec.getX();
      for (int l = k + 1; l < acell.length; l++)
      {
        recl = acell[l].getBounds(recl);
        if (order == SORT_Y)
          d3 = recl.getY();
        else
          d3 = recl.getX();
        if (isAsc ? d3 < d1 : d3 > d1)
        {
          d1 = d3;
          j = l;
        }
      }
      if (k != j)
      {
        JInternalFrame cell = acell[k];
        acell[k] = acell[j];
        acell[j] = cell;
      }
    }

    return acell;
  }

  /**
   * Sorts by Y, then starts a row with the topmost remaining frame and adds each following frame
   * whose top lies above that frame's bottom; e.g. tops 5 (height 100), 50 and 200 form rows [5,
   * 50] and [200].
   */
  private static Vector<JInternalFrame[]> sortHorizontally(JInternalFrame[] acell)
  { // Sort by Y,X AND look for overlap
    Vector<JInternalFrame[]> vector = new Vector<JInternalFrame[]>();
    acell = sortElement(acell, SORT_Y, true);
    double d = 0.0, h;
    int j = 0, q;
    Rectangle recq = null, reck = null; // for X/Y
    for (int i = 0; j < acell.length;)
    {
      h = -1;
      for (q = i; q < acell.length && h < 0.0; q++)
      {
        recq = acell[q].getBounds(recq);
        d = recq.getHeight() + recq.getY();
        h = recq.getHeight();
      }
      int k = i;
      for (; k < acell.length; k++)
      {
        reck = acell[k].getBounds(reck);
        if (reck.getY() >= d)
        {
          // A zero-height first frame would end its own row at once and leave j unchanged, so it
          // is counted here to keep the loop moving.
          if (h == 0.0)
          {
            j++;
          }
          break;
        }
        j++;
      }
      if (j > i)
      {
        JInternalFrame[] acell1 = new JInternalFrame[j - i];
        for (int l = 0; l < acell1.length; l++)
        {
          acell1[l] = acell[i + l];
        }

        // Each row is returned left to right.
        vector.addElement(sortElement(acell1, SORT_X, true));
      }
      i = j;
    }
    return vector;
  }
}
