/*
 * Builds a query designer in two halves: a desktop of ColumnFieldWindow frames with JoinLine
 * objects painted between them, and below it a grid whose rows hold table, field, sort,
 * aggregation, show, condition and or values, one grid column per query column. Adding a frame
 * cleans and de-duplicates its alias and may add join lines, first from foreign keys and then from
 * matching column names. Removing a frame drops its lines and its grid columns. Grid column
 * inserts and deletes edit the model's data vector in place, reload it, then restore the user's
 * column order. CellEditor writes edits back and keeps aggregation and header aliases in step.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import sellerio.common.swing.listeners.MousePopUpAdapter;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.ColumnInfo;
import sellerio.querybuilder.query.ForeignKeyLocator;
import sellerio.querybuilder.query.LoadQuery;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.querybuilder.query.TableInfo;

/**
 * Acts as the IJoinLineMonitor through the public five-argument setJoinProperty, which adds a join
 * line between two frames.
 */
public class DesignView extends JSplitPane implements IJoinLineMonitor {
    /**
     * Supplies the database type, databaseInfo, the auto-join flag and the parent for dialogs and
     * cursor changes.
     */
    QueryMain queryMain;
    private JDesktopPane diagramPane;
    private JTable table;

    /**
     * Marks the end of the filled grid columns: one past the last non-blank header after
     * setQBEWindow, the column just filled by setColumn, and shifted by inserts, deletes and edits
     * past it.
     */
    int lastColIndex = 0;

    /**
     * Join lines in the order they were added; hit tests walk it from the end, so the newest line
     * is checked first.
     */
    private Vector<JoinLine> lineList;
    /**
     * Set by the diagram popup and read by updateJoinProperty and deleteJoinProperty; it is not
     * cleared after use.
     */
    private JoinLine selectedJoinLine = null;
    boolean isPopupTrigger = false;
    private PopupMenuForJoinLine joinLineMenu;
    private PopupMenuForQBETable tableMenu;
    private CellEditor cellEditor;
    private RowHeader rowHeader;
    /**
     * One header entry per model column, indexed by model index; it is passed as the column
     * identifiers to setDataVector, so it must stay the same length as each row vector.
     */
    private Vector<Object> headerList;

    private JScrollPane lowerPanel;

    /**
     * Keyed by TableInfo.getName() and filled only when a table is shown by name, so dictionary
     * windows have no entry; looked up with a column's table-row value to add data types to
     * headers.
     */
    private Hashtable<String, TableInfo> tableInfoTable = new Hashtable<String, TableInfo>();

    /**
     * The grid starts with 10 rows and 15 columns; every column is reset to 120 pixels whenever
     * headers are rebuilt, and the 35-pixel header leaves room for a name and a data type on two
     * lines.
     */
    private static final int NUMBER_OF_TABLE_ROWS = 10;
    private static final int NUMBER_OF_TABLE_COLUMNS = 15;
    private static final int TABLE_COLUMN_WIDTH = 120;
    private static final int TABLE_HEADER_HEIGHT = 35;

    /**
     * init must run before the popup menus are made, because the listeners it installs refer to
     * the fields it creates.
     */
    public DesignView(QueryMain queryMain) {
        super(JSplitPane.VERTICAL_SPLIT, false);
        this.queryMain = queryMain;
        lineList = new Vector<JoinLine>();
        headerList = new Vector<Object>();
        init();
        joinLineMenu = new PopupMenuForJoinLine(this);
        tableMenu = new PopupMenuForQBETable(this);
    }

    private void init() {
        // create join panes
        diagramPane = new JDesktopPane() {
            // Lines are painted after the background but before the child frames, so a frame
            // covers any part of a line that passes under it.
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                for (int i = 0; i < lineList.size(); i++) {
                    lineList.elementAt(i).draw(g);
                }
            }
        };
        // A large preferred size lets the scroll pane scroll over a wide and tall diagram.
        diagramPane.setPreferredSize(new Dimension(1000, 8000));
        diagramPane.setBackground(Color.lightGray);

        // Scans from the newest line down; the loop does not stop at a hit, so when several lines
        // contain the point, the last one checked (lowest index) is the one left selected.
        diagramPane.addMouseListener(new MousePopUpAdapter() {
            @Override
            public void showPopup(MouseEvent e) {
                int x = e.getX();
                int y = e.getY();
                for (int i = lineList.size() - 1; i >= 0; i--) {
                    if (lineList.elementAt(i).contains(x, y)) {
                        selectedJoinLine = lineList.elementAt(i);
                        joinLineMenu.show(diagramPane, x, y);
                    }
                }
            }
        });

        diagramPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;

                if (e.getClickCount() == 1 || mouseMask != 0) {
                    return;
                }

                for (int i = lineList.size() - 1; i >= 0; i--) {
                    if (lineList.elementAt(i).contains(e.getX(), e.getY())) {
                        return;
                    }
                }
            }
        });

        // The scroll bars get a light gray track and red thumbs.
        JScrollPane upperPanel = new JScrollPane();
        upperPanel.getViewport().add(diagramPane);
        upperPanel.getHorizontalScrollBar().setBackground(new Color(225, 225, 225));
        upperPanel.getVerticalScrollBar().setBackground(new Color(225, 225, 225));
        upperPanel.getHorizontalScrollBar().setForeground(Color.red);
        upperPanel.getVerticalScrollBar().setForeground(Color.red);

        // Create Query Table.
        table = new JTable(NUMBER_OF_TABLE_ROWS, NUMBER_OF_TABLE_COLUMNS) {

            // Exceptions thrown while the current editor is torn down are swallowed, so ending an
            // edit never raises out of the table.
            @Override
            public void removeEditor() {
                try {
                    super.removeEditor();
                }

                catch (Exception e) {
                    // ignored
                }
            }
        };
        table.setGridColor(Color.lightGray);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clearing the left-button bit leaves only the other modifiers; the popup opens
                // only when they equal the platform's right-click mask.
                int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;
                if (mouseMask == IOUtil.getRightMouseClickMask()) {
                    try {
                        Point p = new Point(e.getX(), e.getY());
                        int sRow = table.rowAtPoint(p);
                        int sColumn = table.columnAtPoint(p);

                        // changeSelection(row, col, false, false) replaces the selection with the
                        // clicked cell, so the menu acts on the cell under the pointer; if the
                        // reflective call fails, the earlier selection stays.
                        if (sRow != -1 && sColumn != -1) {
                            // select the clicked cell, called reflectively
                            Class<?> jtableClass = Class.forName("javax.swing.JTable");
                            Method changeSelectionMethod = jtableClass.getMethod("changeSelection", int.class, int.class, boolean.class, boolean.class);
                            changeSelectionMethod.invoke(table, sRow, sColumn, Boolean.FALSE, Boolean.FALSE);
                        }
                    } catch (Exception e1) {}

                    int row = table.getSelectedRow();

                    // No selected row means no cell is chosen, so an error dialog is shown instead
                    // of the menu.
                    if (row == -1) {
                        String message = LanguageEncoder.getText("Please left click to select a column first!");
                        new JMessageDialog(queryMain, LanguageEncoder.getText("Error"), message);
                        return;
                    }

                    // Build is offered only on the field row, the condition row and every or row
                    // from OR_FLD down.
                    tableMenu.setBuildEnabled((row == QueryBuilder.COLUMN_FLD || row == QueryBuilder.CRITERIA_FLD) || row >= QueryBuilder.OR_FLD);
                    tableMenu.show(table, e.getX(), e.getY());
                }
            }
        });

        // With auto-resize off, columns keep their fixed width and the grid scrolls sideways
        // instead of squeezing.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cellEditor = new CellEditor();
        table.setCellEditor(cellEditor);

        // Every header starts as a single space; findNextEmptyColumn treats a header that trims to
        // empty as a free column, so these are all free at start.
        for (int i = 0; i < table.getColumnCount(); i++) {
            headerList.addElement(" ");
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            tableColumn.setHeaderValue(headerList.elementAt(i));
            tableColumn.setPreferredWidth(TABLE_COLUMN_WIDTH);
            tableColumn.setCellEditor(cellEditor);
        }
        // The header width is the total column width so the header scrolls in step with the grid;
        // the viewport listener below keeps it current.
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), TABLE_HEADER_HEIGHT));
        lowerPanel = new JScrollPane();
        lowerPanel.getViewport().add(table);

        //Add a change listener so that the header preffered size can be set depending the total table column width.
        lowerPanel.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), TABLE_HEADER_HEIGHT));
            }
        });

        // A one-column table of row labels sits in the row-header viewport so the labels stay put
        // while the grid scrolls sideways.
        rowHeader = new RowHeader(table);
        JViewport view = new JViewport();
        view.add(rowHeader);
        view.setPreferredSize(rowHeader.getPreferredSize());
        lowerPanel.setRowHeader(view);

        setTopComponent(upperPanel);
        setBottomComponent(lowerPanel);
    }

    /**
     * Returns the first frame, in getAllFrames order, whose bounds contain the point, or null;
     * every frame is cast to ColumnFieldWindow.
     */
    public ColumnFieldWindow getSelectedColumnFieldWindow(int x, int y) {
        int ct = getColumnFieldWindowCount();
        for (int i = 0; i < ct; i++) {
            ColumnFieldWindow window = (ColumnFieldWindow) diagramPane.getAllFrames()[i];
            if (window.getBounds().contains(x, y)) {
                return window;
            }
        }
        return null;
    }

    /**
     * Exact match on display name; null when no frame has that alias.
     */
    private ColumnFieldWindow getWindow(String aliasName) {
        int ct = getColumnFieldWindowCount();
        for (int i = 0; i < ct; i++) {
            ColumnFieldWindow window = (ColumnFieldWindow) diagramPane.getAllFrames()[i];
            if (window.getDisplayName().equals(aliasName)) {
                return window;
            }
        }
        return null;
    }

    ColumnFieldWindow[] getAllWindows() {
        int ct = getColumnFieldWindowCount();
        ColumnFieldWindow[] ret = new ColumnFieldWindow[ct];
        for (int i = 0; i < ct; i++) {
            ret[i] = (ColumnFieldWindow) diagramPane.getAllFrames()[i];
        }
        return ret;
    }

    /**
     * Checks the alias against each frame's title, not its display name.
     */
    boolean isTableAliasExisted(String title) {
        int ct = getColumnFieldWindowCount();
        for (int i = 0; i < ct; i++) {
            JInternalFrame frame = diagramPane.getAllFrames()[i];
            if (frame.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: agg "Sum" and field "Price" on a non-expression column give "Sum Of Price"; if
     * another column already has it, the loop tries "Sum Of Price_0", then "_1", and so on. A
     * "group by" aggregation, in any case, gives the bare field name. With null arguments the base
     * is "Expression". When both are non-null, the column's table-row value must be non-null.
     */
    private String createColumnAlias(int colIndex, String agg, Object colField) {
        String alias;
        String baseAlias = "Expression";

        if (colField != null && agg != null && !table.getValueAt(QueryBuilder.TABLE_FLD, colIndex).equals("Expression")) {
            baseAlias = agg + " Of " + colField.toString();
        }
        if (colField != null && agg != null && agg.equalsIgnoreCase("group by")) {
            baseAlias = colField.toString();
        }
        // loop through until we find a column alias not being used.
        int i = 0;
        // The suffix counter is post-incremented, so the first suffix tried is _0.
        for (alias = baseAlias; isColumnAliasExisted(colIndex, alias); alias = baseAlias + "_" + (i++)) {}
        return alias;
    }

    /**
     * Compares against headerList by model position, skipping colIndex itself; each entry is cast
     * to String.
     */
    boolean isColumnAliasExisted(int colIndex, String name) {
        for (int i = 0; i < headerList.size(); i++) {
            if (colIndex != i && ((String) headerList.elementAt(i)).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Show table in diagram window.
     */
    ColumnFieldWindow showTable(String tableName) throws Exception {
        return showTable(tableName, queryMain.isAutoJoinEnabled());
    }

    /**
     * Show table and choose when to enable join at time of adding table to the design view.
     */
    private ColumnFieldWindow showTable(String tableName, boolean autoJoin) throws Exception {
        // The TableInfo is recorded only after the frame is shown; a later table with the same
        // name replaces the entry.
        TableInfo tableInfo = new TableInfo(queryMain.databaseInfo, tableName);
        ColumnFieldWindow columnFieldWindow = showTable(new ColumnFieldWindow(this, tableInfo), autoJoin);
        tableInfoTable.put(tableInfo.getName(), tableInfo);
        return columnFieldWindow;
    }

    ColumnFieldWindow showDictionary(LoadQuery lq, String alias, boolean autoJoin) throws Exception {
        ColumnFieldWindow newCol = null;
        // Database types 0 and 1 get AdvanceDictionary; every other type gets SimpleDictionary.
        if (queryMain.getDatabaseType() == 0 || queryMain.getDatabaseType() == 1) {
            newCol = new AdvanceDictionary(lq, queryMain);
        } else {
            newCol = new SimpleDictionary(lq, queryMain);
        }
        // The alias is set before showing so the shared de-duplication below applies to it.
        newCol.setDisplayName(alias);
        return showTable(newCol, autoJoin);
    }

    private ColumnFieldWindow showTable(ColumnFieldWindow newCol, boolean autoJoin) throws Exception {
        // For database type 9 the display name is used as given.
        if (queryMain.getDatabaseType() != 9) {
            // need to check if the alias already exists.
            String displayName = newCol.getDisplayName();
            int ct = 1; // Suffix will be applied to indicate duplicates.
    
            if (displayName != null) {
                // Example: "dbo.[Order Details]" becomes "dbo_[Order Details]", then "dbo_Order
                // Details" once brackets, double quotes and backticks are stripped.
                displayName = displayName.replace('.', '_').replaceAll("[\\[\\]\"]", "").replaceAll("`", "");
                String displayName_org = displayName; // Backup original value.

                // For database types 2 and 7, names longer than 30 characters are truncated.
                if ((queryMain.getDatabaseType() == 2 || queryMain.getDatabaseType() == 7) &&
                    displayName.length() > 30) {
                    displayName = displayName.substring(0, 28) + "_0";    // Truncate and add suffix.
                }

                // Each retry builds from the cleaned name. For names longer than 28 characters,
                // suffixes _1 to _9 follow the first 28 characters, and _10 to _99 follow the
                // first 27, so the result stays at 30 characters; shorter names simply get "_1",
                // "_2" and so on.
                while (isTableAliasExisted(displayName)) {
                    // Append suffix.
                    if (ct < 10 && displayName_org.length() > 28) {
                        displayName = displayName_org.substring(0, 28) + "_" + ct;
                    } else if (ct < 100 && displayName_org.length() > 27) {
                        displayName = displayName_org.substring(0, 27) + "_" + ct;
                    } else {
                        displayName = displayName_org + "_" + ct;
                    }
                    ct++;
                }
                newCol.setDisplayName(displayName);
            }
        }

        // Auto-join runs before the frame is added, so the foreign-key and name searches see only
        // the frames already on the desktop.
        if (autoJoin) {
            setJoinProperty(newCol);
        }

        // Placement is worked out from the existing frames and the desktop size before the new
        // frame joins them.
        newCol.setPosition(diagramPane.getAllFrames(), diagramPane.getSize());
        diagramPane.add(newCol);
        newCol.setVisible(true);
        newCol.toFront();
        // setSelected can throw PropertyVetoException, one reason this method declares Exception.
        newCol.setSelected(true);
        return newCol;
    }

    /**
     * The name, alias and bounds arrays are parallel, as are the three dictionary arrays. Clearing
     * the old windows also deletes their join lines and any grid columns whose table row names
     * them. Each saved alias is set after showing, so it overrides any de-duplicated name.
     */
    void setColumnWindows(String[] tableName, String[] tableAlias, Rectangle[] bounds, LoadQuery[] dictionaries, String[] dictionaryAlias, Rectangle[] dictionaryBounds, String[][] joinProperties) throws Exception {
        deleteAllColumnWindows();

        // Joins are switched off while windows are rebuilt. The saved joins are then applied by
        // alias, after every alias has been set. The windows were saved top first, and each one
        // shown goes on top, so they are shown from the last saved to rebuild the same order.
        for (int i = tableName.length - 1; i >= 0; i--) {
            ColumnFieldWindow col = showTable(tableName[i], false);
            col.setPosition(bounds[i]);
            col.setDisplayName(tableAlias[i]);
        }

        if (dictionaries != null && dictionaryAlias != null) {
            for (int i = dictionaries.length - 1; i >= 0; i--) {
                ColumnFieldWindow col = showDictionary(dictionaries[i], "", false);
                col.setDisplayName(dictionaryAlias[i]);
                col.setPosition(dictionaryBounds[i]);
            }
        }

        setJoinProperties(joinProperties);
    }

    /**
     * Example: headers ["A", " ", "B", " "] leave lastColIndex at 3; if every header is blank, it
     * keeps its earlier value. resetProperties is needed because setDataVector recreates the table
     * columns, dropping their editor and header values.
     */
    void setQBEWindow(Object[][] data, Object[] headerData) {
        getTableModel().setDataVector(data, headerData);
        headerList = new Vector<Object>();

        for (int i = 0; i < headerData.length; i++) {
            headerList.addElement(headerData[i]);
            if (headerData[i] != null && !headerData[i].toString().trim().equals("")) {
                lastColIndex = i + 1;
            }
        }

        resetProperties();
    }

    private void deleteAllColumnWindows() {
        int ct = getColumnFieldWindowCount();
        // Removes from the last frame down, reading getAllFrames afresh each time, so each index
        // still exists when it is read.
        for (int i = ct - 1; i >= 0; i--) {
            ColumnFieldWindow window = (ColumnFieldWindow) diagramPane.getAllFrames()[i];
            deleteColumnWindow(window);
        }
    }

    void deleteColumnWindow(ColumnFieldWindow col) {
        // Walks backwards so removing a line does not skip the one after it.
        for (int i = lineList.size() - 1; i >= 0; i--) {
            JoinLine joinLine = lineList.elementAt(i);
            if (joinLine.isRelated(col)) {
                lineList.removeElementAt(i);
            }
        }

        // Grid columns whose table row equals this alias go too; the frame is removed last and
        // nothing is repainted here.
        removeTableColumn(col.getDisplayName());
        diagramPane.remove(col);
    }

    /**
     * Each entry is read as alias 1, column 1, alias 2, column 2 and join type; entries whose
     * alias or column cannot be found are skipped.
     */
    private void setJoinProperties(String[][] join) {
        for (String[] element : join) {
            ColumnFieldWindow col1 = getWindow(element[0]);
            ColumnFieldWindow col2 = getWindow(element[2]);
            if (col1 == null || col2 == null) {
                continue;
            }
            int index1 = col1.getIndex(element[1]);
            int index2 = col2.getIndex(element[3]);
            if (index1 >= 0 && index2 >= 0) {
                setJoinProperty(col1, index1, col2, index2, QueryBuilder.mapJoinLineIndex(element[4]));
            }
        }
    }

    /**
     * The foreign-key search runs only when other frames exist; a non-null result is used as is,
     * even when empty. Each result entry is a four-slot vector: window, Integer index, window,
     * Integer index. A null result or an exception falls through to name matching.
     */
    private void setJoinProperty(ColumnFieldWindow newCol) {
        try {
            if (getColumnFieldWindowCount() > 0) {
                Vector joincols = new ForeignKeyLocator(queryMain.getDatabaseType(), queryMain.databaseInfo).findForeignKeys(newCol, Arrays.asList(diagramPane.getAllFrames()).toArray(new ColumnFieldWindow[0]));
                if (joincols != null) {
                    for (int i = 0; i < joincols.size(); i++) {
                        lineList.addElement(new JoinLine((ColumnFieldWindow) ((Vector) joincols.elementAt(i)).elementAt(0), ((Integer) ((Vector) joincols.elementAt(i)).elementAt(1)).intValue(), (ColumnFieldWindow) ((Vector) joincols.elementAt(i)).elementAt(2), ((Integer) ((Vector) joincols.elementAt(i)).elementAt(3)).intValue()));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // foreign key method failed, use Naming Identity method
        int ct = getColumnFieldWindowCount();
        // With no other frames there is nothing to join to.
        if (ct < 1) {
            return;
        }

        String[] columnNames = newCol.getColumns();
        int index = -1;

        for (int i = 0; i < columnNames.length; i++) {
            for (int j = 0; j < ct; j++) {
                ColumnFieldWindow window = (ColumnFieldWindow) diagramPane.getAllFrames()[j];
                if (window != newCol) {
                    // A match needs both the same name and the same SQL type; the new frame's
                    // column is referred to as i + 1, the same offset getSQLType uses.
                    if ((index = window.getIndex(columnNames[i], newCol.getSQLType(i + 1))) > -1) {
                        lineList.addElement(new JoinLine(newCol, (i + 1), window, index));
                    }
                }
            }
        }
    }

    // implemented IJoinLineMonitor's method
    public void setJoinProperty(ColumnFieldWindow col1, int idx1, ColumnFieldWindow col2, int idx2, int joinProperty) {
        // A line from a frame to itself is dropped; the caller repaints.
        if (col1 == col2) {
            return;
        }
        lineList.addElement(new JoinLine(col1, (idx1), col2, (idx2), joinProperty));
    }

    public void updateJoinProperty() {
        if (selectedJoinLine == null) {
            return;
        }

        JoinPropertyDialog joinDialog = new JoinPropertyDialog(queryMain, selectedJoinLine);
        joinDialog.setVisible(true);

        // The join type on the selected line and the repaint happen only when the dialog reports a
        // change.
        if (!joinDialog.isModified()) {
            return;
        }

        selectedJoinLine.setJoinProperty(joinDialog.getJoinProperty());
        diagramPane.repaint();
    }

    /**
     * After a frame's column list changes, each line touching it has its index on that side
     * remapped through findMapping.
     */
    public void updateJoinProperties(ColumnFieldWindow table) {
        for (int i = 0; i < lineList.size(); i++) {
            JoinLine join = lineList.elementAt(i);
            if (join.list1 == table) {
                join.index1 = table.findMapping(join.index1);
            } else if (join.list2 == table) {
                join.index2 = table.findMapping(join.index2);
            }
        }
        diagramPane.repaint();
    }

    /**
     * Because selectedJoinLine is not cleared, a second call finds nothing to remove and only
     * repaints.
     */
    public void deleteJoinProperty() {
        if (selectedJoinLine != null) {
            lineList.removeElement(selectedJoinLine);
        }

        if (queryMain != null) {
            queryMain.repaint();
        }
    }

    public int getColumnFieldWindowCount() {
        JInternalFrame[] tmp = diagramPane.getAllFrames();
        return tmp.length;
    }

    /**
     * DefaultTableModel.getDataVector returns the model's own vector of row vectors, so edits
     * through it change the model without events; callers reload it with setDataVector.
     */
    private Vector getData() {
        if (table == null) {
            return null;
        }
        return getTableModel().getDataVector();
    }

    JTable getTable() {
        return table;
    }

    private DefaultTableModel getTableModel() {
        return (DefaultTableModel) table.getModel();
    }

    String[][] getJoinProperties() {
        String[][] tmp = new String[lineList.size()][5];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = lineList.elementAt(i).getValues();
        }

        return tmp;
    }

    /**
     * These act on the selected view column or row; with no column selected (-1), insert and
     * delete return without change.
     */
    void insertColumn() {
        insertColumn(table.getSelectedColumn());
    }

    void deleteColumn() {
        deleteColumn(table.getSelectedColumn());
    }

    void insertRow() {
        insertRow(table.getSelectedRow());
    }

    /**
     * The condition and or rows return their text for any column; other rows return text only when
     * the column's table row is "Expression", otherwise null.
     */
    String getFormula() {
        int col = table.getSelectedColumn();
        int row = table.getSelectedRow();

        if (row == QueryBuilder.CRITERIA_FLD || row >= QueryBuilder.OR_FLD) {
            return (String) table.getValueAt(row, col);
        }

        String tblName = (String) table.getValueAt(QueryBuilder.TABLE_FLD, col);
        if (!"Expression".equals(tblName)) {
            return null;
        }
        return (String) table.getValueAt(row, col);
    }

    /**
     * Writing into the field row of a non-expression column turns it into an expression: the table
     * row becomes "Expression", the header gets a free "Expression" alias, and Show is set to true
     * if unset.
     */
    void setFormula(String formulaText) {
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        String tblName = (String) table.getValueAt(QueryBuilder.TABLE_FLD, col);

        if (row == QueryBuilder.COLUMN_FLD && !"Expression".equals(tblName)) {
            table.setValueAt("Expression", QueryBuilder.TABLE_FLD, col);
            setHeaderName(col, createColumnAlias(col, null, null));
            if (table.getValueAt(QueryBuilder.SHOW_FLD, col) == null) {
                table.setValueAt(Boolean.TRUE, QueryBuilder.SHOW_FLD, col);
            }
        }

        table.setValueAt(formulaText, row, col);
        // Writing into the column at lastColIndex pushes the end mark one past it.
        if (lastColIndex == col) {
            lastColIndex++;
        }
    }

    /**
     * Row 0 of the data vector is read as the table-name row. Columns are scanned from the highest
     * model index down, so removing one does not shift those still to visit. Each removal drops
     * the cell from every row, the header entry and the view column, and decrements lastColIndex.
     */
    private void removeTableColumn(String tableName) {
        Vector data = getData();
        int colCount = ((Vector) data.elementAt(0)).size();
        boolean[] deleted = new boolean[colCount];
        Vector tableNameList = (Vector) data.elementAt(0);

        for (int i = colCount - 1; i >= 0; i--) {
            Object value = tableNameList.elementAt(i);
            if (value != null && tableName.equals(value.toString())) {
                for (int j = 0; j < data.size(); j++) {
                    ((Vector) data.elementAt(j)).removeElementAt(i);
                }
                headerList.remove(i);
                table.removeColumn(table.getColumnModel().getColumn(table.convertColumnIndexToView(i)));
                lastColIndex--;
                colCount--;
                deleted[i] = true;
            } else {
                deleted[i] = false;
            }
        }

        // Records, for each surviving column in old model order, its current view position.
        // Example: view order of models [2, 0, 1, 3], remove model 1; survivors 0, 2 and 3 sit at
        // views 1, 0 and 2, so order is [1, 0, 2].
        int[] order = null;
        try {
            order = new int[colCount];
            int index = 0;
            for (int i = 0; i < deleted.length; i++) {
                if (!deleted[i]) {
                    order[index] = table.convertColumnIndexToView(i);
                    index++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // setDataVector rebuilds columns in model order; giving the column at view order[i] the
        // new model index i restores the user's arrangement. In the example, views show old models
        // 2, 0 and 3.
        getTableModel().setDataVector(data, headerList);
        resetProperties();
        if (order != null) {
            for (int i = 0; i < order.length && i < table.getColumnCount(); i++) {
                try {
                    table.getColumnModel().getColumn(order[i]).setModelIndex(i);
                    table.getColumnModel().getColumn(order[i]).setHeaderValue(headerList.elementAt(i));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Rebuilt columns lose their data-type headers, so they are added again.
        addDataTypesToTableColumnHeaders();
    }

    /**
     * Every model column whose table row holds the old alias is renamed; headers and
     * tableInfoTable are left as they are.
     */
    void updateTableName(String oldStr, String newStr) {
        int ct = table.getColumnCount();
        for (int i = 0; i < ct; i++) {
            String tblName = (String) table.getModel().getValueAt(QueryBuilder.TABLE_FLD, i);
            if (tblName != null && tblName.equals(oldStr)) {
                table.getModel().setValueAt(newStr, QueryBuilder.TABLE_FLD, i);
            }
        }
    }

    /**
     * The new column is appended at the end of the model, and order maps each view position to a
     * model index. Example: three columns in natural order with an insert at view 1 give order [0,
     * 3, 1, 2], so the blank column shows at position 1.
     */
    private void insertColumn(int index) {
        if (index < 0) {
            return;
        }

        Vector data = getData();
        int colCount = ((Vector) data.elementAt(0)).size() + 1;
        int[] order = null;

        try {
            order = new int[colCount];
            for (int i = 0; i < order.length; i++) {
                if (i < index) {
                    order[i] = table.convertColumnIndexToModel(i);
                } else if (i == index) {
                    order[i] = colCount - 1;
                } else {
                    order[i] = table.convertColumnIndexToModel(i - 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A single-space header marks the new column as free for findNextEmptyColumn.
        headerList.addElement(" ");

        for (int i = 0; i < data.size(); i++) {
            ((Vector) data.elementAt(i)).addElement(null);
        }

        getTableModel().setDataVector(data, headerList);
        // Here lastColIndex is compared with a view index.
        if (index < lastColIndex) {
            lastColIndex++;
        }

        resetProperties();
        if (order != null) {
            for (int i = 0; i < order.length && i < table.getColumnCount(); i++) {
                try {
                    table.getColumnModel().getColumn(i).setModelIndex(order[i]);
                    table.getColumnModel().getColumn(i).setHeaderValue(headerList.elementAt(order[i]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        addDataTypesToTableColumnHeaders();
    }

    @SuppressWarnings("unchecked")
    void addDataTypesToTableColumnHeaders() {
        @SuppressWarnings("rawtypes")
        Enumeration e = table.getColumnModel().getColumns();

        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), TABLE_HEADER_HEIGHT));

        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            tc.setPreferredWidth(TABLE_COLUMN_WIDTH);
            String key = (String) table.getModel().getValueAt(QueryBuilder.TABLE_FLD, tc.getModelIndex());
            String columnName = (String) table.getModel().getValueAt(QueryBuilder.COLUMN_FLD, tc.getModelIndex());
            TableInfo tableInfo = null;

            if (tableInfoTable != null && key != null) {
                tableInfo = tableInfoTable.get(key);

                if (tableInfo != null) {
                    for (int i = 0; i < tableInfo.getColumnCount(); i++) {
                        ColumnInfo columnInfo = tableInfo.getColumn(i);
                        if (columnInfo.getColumnName().equals(columnName)) {
                            Object headerValue = tc.getHeaderValue();
                            String hValue = headerValue instanceof HeaderWithDataTypeObject ? ((HeaderWithDataTypeObject) headerValue).getValue(): (String) headerValue;
                            tc.setHeaderValue(new HeaderWithDataTypeObject(hValue, columnInfo.getTypeName()));
                            break;
                        } else if (columnName.equals("*")) {
                            tc.setHeaderValue(columnName);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void insertRow(int index) {
        // Rows 0 to 4 hold table, field, sort, aggregation and show, so new rows never go above
        // row 5. Example: with row 2 selected the blank row is inserted at 5.
        if (index < 5) {
            index = 5;
        }

        getTableModel().insertRow(index, new Object[table.getColumnCount()]);
        // RowHeader sizes itself from the row count when built, so it is rebuilt and put into a
        // fresh viewport after each insert.
        rowHeader = new RowHeader(table);
        JViewport view = new JViewport();
        view.add(rowHeader);
        view.setPreferredSize(rowHeader.getPreferredSize());
        lowerPanel.setRowHeader(view);
        lowerPanel.validate();
        lowerPanel.repaint();
        validate();
        repaint();
    }

    /**
     * The selected view index is turned into a model index first; data, headerList and the view
     * column are all removed at that model index.
     */
    private void deleteColumn(int index) {
        if (index < 0) {
            return;
        }

        index = table.convertColumnIndexToModel(index);
        Vector data = getData();
        int colCount = ((Vector) data.elementAt(0)).size() - 1;
        headerList.remove(index);
        table.removeColumn(table.getColumnModel().getColumn(table.convertColumnIndexToView(index)));

        for (int i = 0; i < data.size(); i++) {
            ((Vector) data.elementAt(i)).remove(index);
        }
        // For each new model index i, the old model index is i below the removed one and i + 1
        // from it on, and order holds that column's view position. Example: three columns in
        // natural order, delete model 1; order is [0, 1].
        int[] order = null;
        try {
            order = new int[colCount];
            for (int i = 0; i < order.length; i++) {
                if (i < index) {
                    order[i] = table.convertColumnIndexToView(i);
                }
                if (i >= index) {
                    order[i] = table.convertColumnIndexToView(i + 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        getTableModel().setDataVector(data, headerList);
        // Here lastColIndex is compared with a model index.
        if (index < lastColIndex) {
            lastColIndex--;
        }

        resetProperties();

        if (order != null) {
            for (int i = 0; i < order.length && i < table.getColumnCount(); i++) {
                try {
                    table.getColumnModel().getColumn(order[i]).setModelIndex(i);
                    table.getColumnModel().getColumn(order[i]).setHeaderValue(headerList.elementAt(i));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        addDataTypesToTableColumnHeaders();
    }

    @SuppressWarnings("unchecked")
    void setHeaderName(String name) {
        setHeaderName(table.getSelectedColumn(), name);
    }

    /**
     * headerList is updated at the model index, while the header object is set on view column idx.
     * The data type is looked up with the column's current field name, or the new name when none
     * is set. If the table is known but that column is not in it, only headerList changes and the
     * visible header keeps its old value.
     */
    private void setHeaderName(int idx, String name) {
        this.headerList.setElementAt(name, table.convertColumnIndexToModel(idx));

        String key = (String) table.getModel().getValueAt(QueryBuilder.TABLE_FLD, table.convertColumnIndexToModel(idx));
        String oldColName = (String) table.getModel().getValueAt(QueryBuilder.COLUMN_FLD, table.convertColumnIndexToModel(idx));
        oldColName = oldColName == null ? name : oldColName;
        TableInfo tableInfo = null;

        if (tableInfoTable != null && key != null) {
            tableInfo = tableInfoTable.get(key);

            if (tableInfo != null) {
                for (int i = 0; i < tableInfo.getColumnCount(); i++) {
                    ColumnInfo columnInfo = tableInfo.getColumn(i);
                    if (columnInfo.getColumnName().equals(oldColName)) {
                        table.getColumnModel().getColumn(idx).setHeaderValue(new HeaderWithDataTypeObject(name, columnInfo.getTypeName()));
                        table.getTableHeader().repaint();
                        return;
                    }
                }
            } else {
                // If tableInfo is null and column type (datatype) was not retrieved, should do some default operation for just showing column name (or expression name).
                table.getColumnModel().getColumn(idx).setHeaderValue(new HeaderWithDataTypeObject((String) this.headerList.elementAt(table.convertColumnIndexToModel(idx)), null));
            }
        } else {
            // If tableInfoTable variable is null then DesignView will not be able to get column datatype, should do some default operation for just showing column name (or expression name).
            table.getColumnModel().getColumn(idx).setHeaderValue(new HeaderWithDataTypeObject((String) this.headerList.elementAt(table.convertColumnIndexToModel(idx)), null));
        }
        table.getTableHeader().repaint();
    }

    String getHeaderName() {
        int idx = table.getSelectedColumn();
        // Unwraps a typed header to the plain alias; a header left as a String is cast as is.
        Object header = table.getColumnModel().getColumn(idx).getHeaderValue();
        return header instanceof HeaderWithDataTypeObject ? ((HeaderWithDataTypeObject) header).getValue(): (String) header;
    }

    /**
     * Fills the first free column, or appends one when none is free. When appending at the end,
     * insertColumn gives the last view column the last model index, so both are count - 1. Table,
     * field and Show = true are written through the model, and group-by is set when aggregation is
     * on. A free column is then ensured for the next drop.
     */
    public void setColumn(String tableName, String colName) {
        int viewIndex = findNextEmptyColumn();
        if (viewIndex < 0) {
            insertColumn(table.getColumnCount());
            viewIndex = table.getColumnCount() - 1;
            lastColIndex = table.getColumnCount() - 1;
        } else {
            lastColIndex = table.convertColumnIndexToModel(viewIndex);
        }
        table.getModel().setValueAt(tableName, QueryBuilder.TABLE_FLD, lastColIndex);
        table.getModel().setValueAt(colName, QueryBuilder.COLUMN_FLD, lastColIndex);
        table.getModel().setValueAt(java.lang.Boolean.TRUE, QueryBuilder.SHOW_FLD, lastColIndex);
        if (QueryBuilder.isAggregationEnabled(getTableModel())) {
            table.getModel().setValueAt(QueryBuilder.AGGR[QueryBuilder.GROUPBY], QueryBuilder.AGGR_FLD, lastColIndex);
        }
        setHeaderName(viewIndex, colName);
        if (findNextEmptyColumn() < 0) {
            insertColumn(table.getColumnCount());
        }

        addDataTypesToTableColumnHeaders();
    }

    /**
     * A header holding a HeaderWithDataTypeObject never counts as free, because its text is HTML
     * markup.
     */
    private int findNextEmptyColumn() {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnModel().getColumn(i).getHeaderValue().toString().trim().equals("")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Headers are taken from headerList by view position, which matches model order only right
     * after setDataVector has recreated the columns.
     */
    private void resetProperties() {
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellEditor(cellEditor);
            table.getColumnModel().getColumn(i).setHeaderValue(headerList.elementAt(i));
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The proportional divider position is applied on a later event, once the pane has a size;
        // 0.7 gives the diagram 70% of the height.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                setDividerLocation(.7d);
            }
        });
    }

    /**
     * Frame titles in getAllFrames order; these become the choices of the table-row combo box.
     */
    private String[] getTableNames() {
        int ct = getColumnFieldWindowCount();
        String[] titleName = new String[ct];
        for (int i = 0; i < ct; i++) {
            titleName[i] = diagramPane.getAllFrames()[i].getTitle();
        }

        return titleName;
    }

    /**
     * The list starts with a blank entry, then "*", then the real columns. Example: a frame
     * "Orders" with Id and Date gives ["", "*", "Id", "Date"].
     */
    private Vector<String> getColumnNames(String tableName) {
        Vector<String> vec = new Vector<String>();
        vec.addElement("");
        return getColumnNames(tableName, vec, false);
    }

    private Vector<String> getColumnNames(String tableName, Vector<String> vec, boolean attachTableName) {
        // The frame is found by display name.
        if (tableName != null && !tableName.equals("")) {
            ColumnFieldWindow window = getWindow(tableName);
            if (window != null) {
                String[] columnNames = window.getColumns();

                if (attachTableName) {
                    vec.addElement(tableName + ".*");
                } else {
                    vec.addElement("*");
                }

                for (String columnName : columnNames) {
                    vec.addElement((attachTableName ? tableName + "." : "") + columnName);
                }
            }
        } else {
            // With no table chosen, columns are gathered from every frame, each written as
            // "table.column".
            String[] titleNames = getTableNames();

            for (int i = 0; i < titleNames.length; i++) {
                getColumnNames(titleNames[i], vec, true);
            }
        }

        return vec;
    }

    /**
     * A null value or no match gives 0, so a combo box falls back to its first entry, which is
     * blank for field lists.
     */
    private int getIndex(String value, Vector objs) {
        if (value == null) {
            return 0;
        }

        for (int i = 0; i < objs.size(); i++) {
            if (value.equals(objs.elementAt(i).toString())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Same lookup over an array; each element is read through toString.
     */
    private int getIndex(String value, Object[] objs) {
        if (value == null) {
            return 0;
        }

        for (int i = 0; i < objs.length; i++) {
            if (value.equals(objs[i].toString())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A read-only label column with one row per grid row: 0 Table, 1 Field, 2 Sort, 3 Aggregation,
     * 4 Show, 5 Condition, 6 Or, and blank after that.
     */
    private class RowHeader extends JTable {
        public RowHeader(JTable parentTable) {
            super(parentTable.getRowCount(), 1);
            setValueAt(LanguageEncoder.getText("Table :"), 0, 0);
            setValueAt(LanguageEncoder.getText("Field :"), 1, 0);
            setValueAt(LanguageEncoder.getText("Aggregation :"), 3, 0);
            setValueAt(LanguageEncoder.getText("Sort :"), 2, 0);
            setValueAt(LanguageEncoder.getText("Show :"), 4, 0);
            setValueAt(LanguageEncoder.getText("Condition :"), 5, 0);
            setValueAt(LanguageEncoder.getText("Or :"), 6, 0);

            // Rows past the seventh get empty text, so the renderer never receives null here.
            int rowCt = getRowCount();

            for (int i = 7; i < rowCt; i++) {
                setValueAt("", i, 0);
            }

            TableColumn col = getColumnModel().getColumn(0);
            col.setCellRenderer(new LabelRenderer(SwingConstants.RIGHT));
            Dimension dim = getPreferredSize();
            dim.width = 100;
            // Fixed at 100 pixels wide; the row-header viewport takes this preferred size.
            setPreferredSize(dim);
        }

        public boolean isCellSelected(int row, int col) {
            return false;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    /**
     * One shared label draws every cell; a null value leaves the text from the previous cell.
     */
    private class LabelRenderer extends JLabel implements TableCellRenderer {
        int align = SwingConstants.CENTER;

        public LabelRenderer(int align) {
            this.align = align;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (value != null) {
                setText(value.toString());
            }

            setHorizontalAlignment(align);
            setBackground(queryMain.getBackground());
            return this;
        }
    }

    /**
     * Used to convert the column header object from a string to a object that contains both column name and data type and display it with UI-feature.
     */
    public static class HeaderWithDataTypeObject {
        /**
         * value is the plain alias returned by getValue; dataType may be null, in which case only
         * the alias is shown.
         */
        private String value = null;
        private String dataType = null;

        public HeaderWithDataTypeObject(String value, String dataType) {
            this.value = value;
            this.dataType = dataType;
        }

        public String getValue() {
            return value;
        }

        /**
         * Shown as the header text, so the column reads as alias over type.
         */
        public String toString() {
            return getColumnHeaderStringWithDataType(value, dataType);
        }
    }

    /**
     * Example: "Price" and "DECIMAL" give an HTML one-cell table with "Price", a line break, then
     * "(DECIMAL)"; a null type leaves out the break and the brackets.
     */
    public static String getColumnHeaderStringWithDataType(String value, String dataType) {
        return "<html><table border=\"0\"><tr><td style=\"white-space: nowrap\">" + value + (dataType != null ? "<br>(" + dataType + ")" : "") + "</td></tr></html>";
    }

    /**
     * One editor instance serves every column. Each edit records its row and view column, builds a
     * fresh component for that row, and getCellEditorValue reads the result back from that
     * component.
     */
    private class CellEditor extends DefaultCellEditor {
        private JTextField text = new JTextField("TEMP");
        private JComponent comp;

        private int rowIndex = 0;
        private int colIndex = 0;

        public CellEditor() {
            super(new JTextField());
        }

        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
            rowIndex = row;
            colIndex = column;
            // Editing past the filled area moves lastColIndex one past the edited column.
            if (colIndex > lastColIndex) {
                lastColIndex = colIndex + 1;
            }

            if (row == QueryBuilder.SHOW_FLD) { // check box
                JCheckBox checkBox = new JCheckBox();
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                checkBox.setSelected((value == null ? false : ((Boolean) value).booleanValue()));
                comp = checkBox;
            } else if (row == QueryBuilder.TABLE_FLD) { // first level combo box
                JComboBox comboBox;
                comboBox = new JComboBox(getTableNames());
                Object firstValue = table.getValueAt(QueryBuilder.TABLE_FLD, colIndex);
                // An expression column shows a fixed label instead of the table list.
                if (firstValue != null && firstValue.equals("Expression")) {
                    comp = new JLabel("Expression");
                    return comp;
                }
                comboBox.setSelectedIndex(getIndex((String) value, getTableNames()));
                comboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Picking a table fills the column's field immediately, before the edit
                        // ends.
                        selectFirstColumnInTheTable(((JComboBox) e.getSource()).getSelectedItem().toString(), colIndex);
                    }
                });
                comp = comboBox;
            } else if (row == QueryBuilder.SORT_FLD) { // sort order combo box
                JComboBox comboBox;
                comboBox = new JComboBox(QueryBuilder.SORT_ORDER);
                comboBox.setSelectedIndex(getIndex((String) value, QueryBuilder.SORT_ORDER));
                comp = comboBox;
            } else if (row == QueryBuilder.AGGR_FLD) { // aggr combo box
                JComboBox comboBox;
                comboBox = new JComboBox(QueryBuilder.AGGR);
                comboBox.setSelectedIndex(getIndex((String) value, QueryBuilder.AGGR));
                comp = comboBox;
            } else if (row == QueryBuilder.COLUMN_FLD) { // field combo box
                String tableName = (String) table.getValueAt(QueryBuilder.TABLE_FLD, column);
                // Editing the field of an expression column opens the formula builder, and no
                // editor component is returned.
                if ("Expression".equals(tableName)) {
                    queryMain.buildFormula();
                    return null;
                }
                JComboBox comboBox = new JComboBox(getColumnNames(tableName));
                comboBox.setSelectedIndex(getIndex((String) value, getColumnNames(tableName)));
                comp = comboBox;
            } else { // text box
                JTextField textField = new JTextField(value == null ? "" : value.toString());
                comp = textField;
            }
            return comp;
        }

        /**
         * An empty choice clears the field and header. Otherwise the table is stored and entry 2
         * of the column list, the first real column after the blank and "*", becomes the field.
         * Example: "Orders" with Id and Date sets field and header to "Id".
         */
        private void selectFirstColumnInTheTable(String tableName, int colIndex) {
            if (tableName != null && tableName.equals("")) {
                table.setValueAt(null, QueryBuilder.COLUMN_FLD, colIndex);
                setHeaderName(colIndex, "");
                return;
            }
            table.setValueAt(tableName, QueryBuilder.TABLE_FLD, colIndex);

            if ("Expression".equals(tableName)) {
                queryMain.buildFormula();
            }

            Vector<String> columnNames = getColumnNames(tableName);
            if (columnNames.size() > 2) {
                table.setValueAt(columnNames.get(2), QueryBuilder.COLUMN_FLD, colIndex);
                setHeaderName(colIndex, columnNames.get(2));
            }
        }

        public Object getCellEditorValue() {
            // AbstractCellEditor builds changeEvent with this editor as its source when it fires
            // editing-stopped, so the branch below turns to comp, the component made for this
            // edit.
            Object srcObj = changeEvent.getSource();
            String selected;
            if (srcObj == null) {
                return srcObj;
            }

            if (srcObj instanceof CellEditor) {
                srcObj = comp;
            }

            if (srcObj instanceof JCheckBox) { // check box
                boolean state = ((JCheckBox) srcObj).isSelected();
                String aggr = QueryBuilder.getAggregation(getTableModel(), colIndex);

                // With aggregation on, unchecking Show sets AGGR[WHERE_AGGR]. Checking it sets AGGR[GROUPBY]
                // when the aggregation is unset or AGGR[WHERE_AGGR].
                if (QueryBuilder.isAggregationEnabled(getTableModel())) {
                    if (!state) {
                        table.setValueAt(QueryBuilder.AGGR[QueryBuilder.WHERE_AGGR], QueryBuilder.AGGR_FLD, colIndex);
                    } else if (state && (aggr == null || aggr.equals(QueryBuilder.AGGR[QueryBuilder.WHERE_AGGR]))) {
                        table.setValueAt(QueryBuilder.AGGR[QueryBuilder.GROUPBY], QueryBuilder.AGGR_FLD, colIndex);
                    }
                }

                return Boolean.valueOf(state);
            }

            // The selection is read through toString, so the combo box must have a selected item.
            if (srcObj instanceof JComboBox) { // combo box
                selected = ((JComboBox) srcObj).getSelectedItem().toString();
                // Clearing the table or field empties every row of the column and blanks its
                // header.
                if ((selected == null || selected.equals("")) && (rowIndex == QueryBuilder.COLUMN_FLD || rowIndex == QueryBuilder.TABLE_FLD)) {
                    for (int i = 0; i < table.getRowCount(); i++) {
                        table.setValueAt(null, i, colIndex);
                    }
                    setHeaderName(colIndex, " ");
                }

                //1) Aggregation
                if (rowIndex == QueryBuilder.AGGR_FLD && QueryBuilder.isValidColumn(getTableModel(), table.convertColumnIndexToModel(colIndex))) {
                    int ct = table.getColumnCount();
                    if (selected.trim().equals("")) {
                        for (int i = 0; i < ct; i++) {
                            Object headerValueObj = table.getColumnModel().getColumn(i).getHeaderValue();
                            String headerValue = headerValueObj instanceof HeaderWithDataTypeObject ? ((HeaderWithDataTypeObject) headerValueObj).getValue(): (String) headerValueObj;
                            if (headerValue.indexOf(" Of ") > 0) {
                                setHeaderName(i, (String) table.getValueAt(QueryBuilder.COLUMN_FLD, i));
                            }
                            table.setValueAt(null, QueryBuilder.AGGR_FLD, i);
                        }
                    } else {
                        Object headerValueObj = table.getColumnModel().getColumn(colIndex).getHeaderValue();
                        String headerValue = headerValueObj instanceof HeaderWithDataTypeObject ? ((HeaderWithDataTypeObject) headerValueObj).getValue(): (String) headerValueObj;
                        // Only entries other than AGGR[GROUPBY] and AGGR[WHERE_AGGR] give an "X Of Y" alias.
                        // Choosing one of those two undoes such an alias.
                        if (!selected.equals(QueryBuilder.AGGR[QueryBuilder.GROUPBY]) && !selected.equals(QueryBuilder.AGGR[QueryBuilder.WHERE_AGGR])) {
                            setHeaderName(colIndex, createColumnAlias(colIndex, selected, table.getValueAt(QueryBuilder.COLUMN_FLD, colIndex)));
                        } else if (headerValue.indexOf(" Of ") > 0) {
                            setHeaderName(colIndex, (String) table.getValueAt(QueryBuilder.COLUMN_FLD, colIndex));
                        }

                        // Picking AGGR[WHERE_AGGR] also hides the column.
                        if (selected.equals(QueryBuilder.AGGR[QueryBuilder.WHERE_AGGR])) {
                            table.setValueAt(Boolean.FALSE, QueryBuilder.SHOW_FLD, colIndex);
                        }

                        // Once any aggregation is set, every other valid column without one gets
                        // AGGR[GROUPBY] if shown and AGGR[WHERE_AGGR] if hidden.
                        for (int i = 0; i < ct; i++) {
                            if (i != colIndex) {
                                if (QueryBuilder.isValidColumn(getTableModel(), table.convertColumnIndexToModel(i)) &&
                                    QueryBuilder.getAggregation(getTableModel(), table.convertColumnIndexToModel(i)) == null) {
                                    // Show is cast straight to Boolean, so every valid column
                                    // needs a Show value set.
                                    if (((Boolean) table.getValueAt(QueryBuilder.SHOW_FLD, i)).booleanValue()) {
                                        table.setValueAt(QueryBuilder.AGGR[QueryBuilder.GROUPBY], QueryBuilder.AGGR_FLD, i);
                                    } else {
                                        table.setValueAt(QueryBuilder.AGGR[QueryBuilder.WHERE_AGGR], QueryBuilder.AGGR_FLD, i);
                                    }
                                }
                            }
                        }
                    }
                }

                //2) Fields
                if (rowIndex == QueryBuilder.COLUMN_FLD) {
                    // Choices made with no table chosen carry "table.column"; the part before the
                    // last dot becomes the table. Example: "Orders.Id" sets the table to "Orders"
                    // and the field to "Id".
                    int idx = selected.lastIndexOf('.');
                    if (idx > 0) {
                        table.setValueAt(selected.substring(0, idx), QueryBuilder.TABLE_FLD, colIndex);
                        selected = selected.substring(idx + 1);
                    }
                    if (!selected.trim().equals("")) {
                        // A filled field defaults to shown, and gets group-by when aggregation is
                        // on and the column has none.
                        if (table.getValueAt(QueryBuilder.SHOW_FLD, colIndex) == null) {
                            table.setValueAt(Boolean.TRUE, QueryBuilder.SHOW_FLD, colIndex);
                        }

                        if (QueryBuilder.getAggregation(getTableModel(), colIndex) == null && QueryBuilder.isAggregationEnabled(getTableModel())) {
                            table.setValueAt(QueryBuilder.AGGR[QueryBuilder.GROUPBY], QueryBuilder.AGGR_FLD, colIndex);
                        }
                    }
                    setHeaderName(colIndex, selected);
                }
                return selected;
            }

            // An expression column's label returns "Expression", keeping the table row unchanged.
            if (srcObj instanceof JLabel) { // label
                return ((JLabel) srcObj).getText();
            }

            if (srcObj instanceof JTextField) { // text box
                // Condition, or and other text rows are formatted for the current database type
                // before they are stored.
                return QueryBuilder.formatCondition(queryMain.getDatabaseType(), ((JTextField) srcObj).getText());
            }

            return super.getCellEditorValue();
        }
    }

    /**
     * Lets other components, such as the frames, change the main window's cursor.
     */
    public void setParentCursor(Cursor cursor) {
        queryMain.setCursor(cursor);
    }

    public void repaintDesktop() {
        diagramPane.repaint();
    }
}
