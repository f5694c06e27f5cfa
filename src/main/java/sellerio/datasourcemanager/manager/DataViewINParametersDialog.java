package sellerio.datasourcemanager.manager;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import sellerio.common.paramquery.DataViewAvailColumn;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.querybuilder.query.DatabaseInfo;

/**
 * A dialog for users to provide the IN parameter choices
 * regarding a dataview.
 */
public class DataViewINParametersDialog extends INParametersDialog {

    /**
     * Rows of table name, column name, SQL type as Integer and one further string; null means no
     * columns are offered.
     */
    private Object[][] columns = null;
    /**
     * Constructs the dialog box
     * @param fr The caller
     * @param queryFile The QueryFile of the data view
     * @param cols To contain the available columns: table name, column name, SQL data type and a further string
     * @param showPromptSequence Whether to show the prompt sequence
     */
    public DataViewINParametersDialog(JDialog fr, QueryFileInfo queryFile,
        Object[][] cols,  boolean showPromptSequence)
        throws Exception {
        // The second argument is passed to the superclass constructor; its meaning is not visible
        // here.
        super(fr, true);

        this.queryFileInfo = queryFile;
        this.columns = cols;

        this.showPromptSequence = showPromptSequence;

        // With JNDI the connection comes from the JNDI name and environment properties, so the
        // driver, URL, user and password are not used.
        if (!queryFileInfo.isUseJNDIDataSource()) {
            this.databaseInfo = new DatabaseInfo(queryFileInfo.getDriverName(),
                queryFileInfo.getURLString(),
                queryFileInfo.getUserID(), queryFileInfo.getPassword()) ;
        } else {
            this.databaseInfo = new DatabaseInfo(queryFileInfo.getJNDIName(),
                queryFileInfo.getEnvProperties()) ;
        }

        // Set before init() so that initialization already sees this dialog as a data view.
        this.isDataview = true;
        init();
        setPosition();
    }

    /**
     * Creates a list of available columns associated with the selected prompt message
     */
    protected Vector createAvailColumnList(String promptMessage)
        throws Exception {
        // With no columns an empty list is returned rather than null, so callers can iterate
        // without a check.
        if (columns == null) return new Vector();

        String sql = queryFileInfo.getQuery();
        Vector columnVector = QueryParser.getColumnName(sql, promptMessage);
        boolean findColumn = false;
        int columnVectorSize = columnVector.size();
        Vector vect = new Vector();
        for (int i = 0; i < columns.length; i++) {
            // Rows of the wrong length, with nulls or with the wrong element types are skipped
            // silently rather than raising a cast exception.
            if (columns[i] != null && columns[i].length == 4 &&
                columns[i][0] != null && columns[i][1] != null &&
                columns[i][2] != null && columns[i][3] != null && columns[i][0] instanceof String &&
                columns[i][1] instanceof String &&
                columns[i][2] instanceof Integer && columns[i][3] instanceof String) {
                String tableName = (String) columns[i][0];
                if (tableName != null) {
                    String columnName = (String) columns[i][1];
                    // Only the first column whose name matches one named for this prompt is
                    // flagged true. Every later column is added as false, even if its name also
                    // matches.
                    if (!findColumn) {
                        for (int k = 0; k < columnVectorSize; k++) {
                            // Matching ignores case and compares only the column name, not the
                            // table. For example, "ID" in ORDERS flags the first table that has an
                            // "id" column.
                            if (columnName.equalsIgnoreCase(
                                (String) columnVector.elementAt(k))) {
                                vect.addElement(new DataViewAvailColumn(tableName,
                                    columnName,
                                    ( (Integer) columns[i][2]).intValue(), true,
                                    (String) columns[i][3]));
                                findColumn = true;
                                break;
                            }
                        }
                        if (!findColumn) {
                        	vect.addElement(new DataViewAvailColumn(tableName, columnName,
                        			( (Integer) columns[i][2]).intValue(), false, 
									(String) columns[i][3]));
                        }  
                    } else {
                        vect.addElement(new DataViewAvailColumn(tableName, columnName,
								( (Integer) columns[i][2]).intValue(), false, (String) columns[i][3]));
                    }
                }
            }
        }
        return vect;
    }

    /**
     * Replaces the full column names in an array to the names recognized by 
	 * the query builder
     * @param s An array to contain the full column names
     */
    public void convertToDatabase(String[] s) {
        // Entries are rewritten in place to "table.column". Names with no match are left
        // unchanged, and the first match in availColumn wins.
        for (int m = 0; m < s.length; m++) {
            for (int n = 0; n < availColumn.size(); n++) {
                if (getAvailColumn(n).getCompleteName().equalsIgnoreCase(s[m])) {
                    s[m] = getAvailColumn(n).getTableName() + "." +
                        getAvailColumn(n).getColumnName();
                    break;
                }
            }
        }
    }

    /**
     * Replaces a full column name with a name recognized by the query builder
     * @param dbStr The full column name
     * @param comboBox Not currently used
     */
    public String convertName(String dbStr, JComboBox comboBox) {
        // The name is split at the first dot, so for "a.b.c" the table is "a" and the column is
        // "b.c". A name without a dot is returned unchanged.
        int p = dbStr.indexOf('.');
        if (p >= 0) {
            String tableName = dbStr.substring(0, p).trim();
            String colName = dbStr.substring(p + 1, dbStr.length()).trim();
            for (int n = 0; n < availColumn.size(); n++) {
                if (getAvailColumn(n).getTableName().equalsIgnoreCase(tableName) &&
                    getAvailColumn(n).getColumnName().equalsIgnoreCase(colName)) {
                    return getAvailColumn(n).getCompleteName();
                }
            }
        }
        // If nothing matches, the input is returned as it is, so callers always get a non-null
        // value for a non-null input.
        return dbStr;
    }

}
