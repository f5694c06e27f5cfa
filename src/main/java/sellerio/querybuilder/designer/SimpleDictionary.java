/*
 * Shows a saved query as one more column window in the designer so it can be used like a table.
 * The constructor rebuilds the saved design from a LoadQuery. It fills a grid table, creates a
 * window for each table and, recursively, a SimpleDictionary for each nested dictionary, then
 * builds the SQL with QueryBuilder and asks the designer's database for the result columns. Those
 * columns become the field list, and getTableName hands back the generated SQL instead of a table
 * name.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.LoadQuery;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.querybuilder.query.TableInfo;

public class SimpleDictionary extends ColumnFieldWindow {
    String query = "";
    String alias = "Dictionary";
    String[][] columnInfo = null;
    JTable qbeTable = null;
    /**
     * Table windows come first, then dictionary windows at offset tNames.length; names, aliases
     * and bounds from the LoadQuery are read by the same index, so each pair of arrays must match
     * in length.
     */
    ColumnFieldWindow[] windows = null;
    String[][] joinProperties = null;

    protected SimpleDictionary(String title) {
        super(title);
    }

    public SimpleDictionary(LoadQuery lq, QueryMain qm) throws Exception {
        super("Dictionary");
        lineMonitor = qm.qbeWindow.designView;
        DatabaseInfo dbInfo = new DatabaseInfo(lq.getDriver(), lq.getURL(), lq.getUserName(), lq.getPassword());

        JTable table = new JTable(10, 20);
        table.setGridColor(Color.lightGray);
        ((DefaultTableModel) table.getModel()).setDataVector(lq.getQBETable(), lq.getQBEHeader());
        qbeTable = table;

        joinProperties = lq.getJoinProperties();


        String[] tNames = lq.getSelectedTable();
        String[] tAlias = lq.getTableAlias();
        Rectangle[] tableBounds = lq.getTableBounds();

        LoadQuery[] dictionaries = lq.getDictionaries();
        String[] dictionaryAlias = lq.getDictionaryAlias();
        Rectangle[] dictionaryBounds = lq.getDictionaryBounds();

        windows = new ColumnFieldWindow[tNames.length + dictionaries.length];


        ColumnFieldWindow newCol;
        for (int i = 0; i < tNames.length; ++i) {
            newCol = new ColumnFieldWindow(lineMonitor, new TableInfo(dbInfo, tNames[i]));
            newCol.setDisplayName(tAlias[i]);
            newCol.setPosition(tableBounds[i]);
            windows[i] = newCol;
        }

        for (int i = 0; i < dictionaries.length; ++i) {
            newCol = new SimpleDictionary(dictionaries[i], qm);
            newCol.setDisplayName(dictionaryAlias[i]);
            newCol.setPosition(dictionaryBounds[i]);
            windows[tNames.length + i] = newCol;
        }

        query =
                QueryBuilder.create(QueryBuilder.mapDatabaseType(dbInfo.getProductName()),
                                    table,
                                    windows,
                                    joinProperties).buildQuery();
        // Each row is read as a name, an Integer SQL type and a type name, all stored as strings;
        // getSQLType parses the type back.
        Object[][] colresult = qm.databaseInfo.getTableInfo(query, true);
        columnInfo = new String[colresult.length][3];
        for (int i = 0; i < colresult.length; ++i) {
            columnInfo[i][0] = (String) colresult[i][0];
            columnInfo[i][1] = ((Integer) colresult[i][1]).toString();
            columnInfo[i][2] = (String) colresult[i][2];
        }


        init();
        setPosition();

        colWinMenu = new PopupMenuForColumnWindow(qm.qbeWindow.designView, this);
    }

    void init() throws Exception {
        // Slot 0 is the "*" entry with no data type, so field i maps to columnInfo[i - 1].
        Object[] colField = new Object[columnInfo.length + 1];
        String dataTypes[] = new String[columnInfo.length + 1];
        for (int i = 0; i < colField.length; ++i) {
            colField[i] = i == 0 ? "*" : columnInfo[i - 1][0];
            dataTypes[i] = i == 0 ? null : columnInfo[i - 1][2];
        }
        init_Helper(colField, dataTypes);
    }

    public String getTableName() {
        return query;
    }

    /**
     * Routed through setDisplayName so alias stays in step with the title; setDisplayName calls
     * the superclass setTitle so it does not loop back here.
     */
    public void setTitle(String title) {
        setDisplayName(title);
    }

    public String getDisplayName() {
        return alias;
    }

    void setDisplayName(String name) {
        super.setTitle(name);
        alias = name;
    }

    /**
     * After originalIndex maps the display index, 0 (the "*" entry) or below gives BIGINT; index
     * 2, for example, parses columnInfo[1][1].
     */
    public int getSQLType(int index) { //ignore "*"
        index = originalIndex(index);
        if (index <= 0) {
            return java.sql.Types.BIGINT;
        }

        return Integer.parseInt(columnInfo[index - 1][1]);
    }

    public JTable getQBETable() {
        return qbeTable;
    }

    public ColumnFieldWindow[] getWindows() {
        return windows;
    }

    public String[][] getJoinProperties() {
        return joinProperties;
    }

    /**
     * Disposes every child window; a failure on one is ignored so the rest are still disposed.
     */
    protected void finalize() throws Throwable {
        for (ColumnFieldWindow window : windows) {
            try {
                window.dispose();
            } catch (Exception e) {
            }
        }
    }
}
