/*
 * Holds one column of report data in an IDataSet buffer and builds arrays of these columns from
 * result sets, OLAP grids, spreadsheet models or several merged sources. Each factory appends a
 * trailing "qbCount" column of record numbers, and print and merge treat that last column as
 * bookkeeping and skip it. Values pass through add, which converts them to the column's mapped
 * type before storing, while getData can read through an optional record-index remapping. A
 * distinct-value list is filled once by retrieveField or setFieldForExportOnly. It must exist
 * before getSortOrder, setSortOrder, setFieldOrder or createHashTable run, and createHashTable
 * must run before mapHashTable.
 */
package sellerio.reportdesigner.report;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.CastUtil;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.IDataSet;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.ISpreadSheetModel;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.util.internal.ICompareObject;
import sellerio.util.internal.NumberCompare;
import sellerio.reportdesigner.util.internal.SortObject;
import sellerio.reportdesigner.util.internal.StringCompare;

/**
 * Contains a Vector of data for each column.
 */
public class ColData {
    private static final Logger LOGGER = Logger.getLogger(ColData.class.getName());
    /**
     * dataType is the code after DataType.mapType and drives storage, formatting and sorting;
     * originalType keeps the raw code for the match check in add, for serialization and for
     * printed type names.
     */
    int dataType, originalType;
    /**
     * Backing store for the values, created in the constructor; merge replaces it with a clone of
     * a source column's data set.
     */
    private IDataSet vec;
    String colName, tableName;
    boolean bNumeric;
    /**
     * Set true once fieldName has been filled, so later retrieveField or setFieldForExportOnly
     * calls return at once; merge resets it to false after padding a column with nulls.
     */
    public boolean bGenUniqueName;
    int noUniqueField;
    /**
     * Distinct values of the column, with noUniqueField as their count; positions in this array
     * are the indexes that mapHashTable returns.
     */
    Object[] fieldName;
    /**
     * Set only by retrieveField when a null is seen; mapHashTable then sends null values to the
     * last slot of fieldName.
     */
    private boolean hasNulls = false;
    /**
     * Maps each distinct value to its position in fieldName; null is stored under the key "Null"
     * because Hashtable does not accept null keys.
     */
    private Hashtable<Object, Integer> hashtbl;
    IFormat dataFormat;
    int axisType;
    boolean isCompleteSet = false;
    DBInfoBasic dbInfo;
    /**
     * Optional indirection applied by getData only, so that logical row i reads physical row
     * recIndex[i].
     */
    int[] recIndex;

    /**
     * The first three codes are the separator argument of print and the last two its format
     * argument; the two groups share values but are read by different parameters.
     */
    public static final int SPACE = 0,
            COMMA = 1,
            SEMICOLON = 2,
            TXTFORMAT = 0,
            XMLFORMAT = 1;

    /**
     * Per-instance number whose string form, from getAddress, is handed to the DataSet as its
     * address.
     */
    private int uniqueNumber = QbUtil.nextNumber();
    private String address = null;
    /**
     * A value of -1 or below means no display size is known, and getMaxCharForRecordFile then
     * falls back to the server-wide limit.
     */
    private int stringDisplaySize = -1;

    /**
     * Uses an empty table name, a capacity of -1 (the DataSet's default constructor) and no string
     * size limit.
     */
    public ColData(String colName, int dtype, int noOfCol) {
        this(colName, "", dtype, -1, noOfCol);
    }

    public ColData(String colName, int dtype, int initialCapacity, int noOfCol) {
        this(colName, "", dtype, initialCapacity, noOfCol);
    }

    public ColData(String colName, String tableName, int dtype, int initialCapacity,
                   int noOfCol) {
        this(colName, tableName, dtype, initialCapacity, -1, noOfCol);
    }

    /**
     * Constructs a <code>ColData</code> object.
     * @param colName the column name
     * @param tableName the table name
     * @param dtype the data type
     * @param initialCapacity the initial vector size
     * @param strMaxChar the maximum number of characters for string data
     * @param noOfCol the number of columns
     */
    public ColData(String colName, String tableName, int dtype, int initialCapacity,
                   int strMaxChar, int noOfCol) {
        this.colName = colName;
        this.tableName = tableName;
        originalType = dtype;
        // The mapped type is computed before the DataSet is built, because getMaxCharForRecordFile
        // and the DataSet constructor both read it.
        dataType = DataType.mapType(dtype);
        bNumeric = DataType.isNumeric(dataType);
        // Must be assigned before the DataSet is created, since getMaxCharForRecordFile reads it
        // to size string fields.
        stringDisplaySize = strMaxChar;

        // Only a positive capacity selects the presized DataSet constructor; zero or negative
        // values use the default one.
        if (initialCapacity > 0) {
            vec = new DataSet(initialCapacity, getAddress(),
                    getMaxCharForRecordFile(), noOfCol, dataType);
        }
        else {
            vec = new DataSet(getAddress(), getMaxCharForRecordFile(), noOfCol, dataType);
        }
        bGenUniqueName = false;
        dataFormat = FormatUtil.createFormat(dataType);

        // Type codes 0, 8, 9 and 10 keep their own code as the axis type, codes 1 to 5 and 11 to
        // 13 share the value 99, and every other code gets 7.
        switch(dataType) {
            case 0:
            case 8:
            case 9:
            case 10:
                axisType = dataType;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
                axisType = 99;
                break;
            default:
                axisType = 7;
                break;
        }
    }

    /**
     * Returns the per-field character limit for the record file; only for type codes 6 and 7 with
     * a positive display size does the column's own size replace the server's maximum, so a size
     * of 40 gives 40 while -1 gives ServerMessage.getMaxFieldSize().
     */
    int getMaxCharForRecordFile() {
        int len = ServerMessage.getMaxFieldSize();

        if ((dataType == 6 || dataType == 7) && stringDisplaySize > 0) {
            len = stringDisplaySize;
        }

        return len;
    }

    public void setStringDisplaySize(int disSize) {
        stringDisplaySize = disSize;
    }

    public int getStringDisplaySize() {
        return stringDisplaySize;
    }

    /**
     * The array is kept by reference, so later changes to it by the caller change what getData
     * returns.
     */
    public void setRecIndex(int[] recIndex) {
        this.recIndex = recIndex;
    }

    public int[] getRecIndex() {
        return recIndex;
    }

    public final int getDataType() {
        return dataType;
    }

    public final int getOriginalDataType() {
        return originalType;
    }

    public final boolean isNumeric() {
        return bNumeric;
    }

    public final String getName() {
        return colName;
    }

    public final String getTableName() {
        return tableName;
    }

    /**
     * Gets the data size in this column.
     * @return the number of elements inside the Vector
     */
    public final int getSize() {
        return vec.size();
    }

    public IDataSet getDataSet() {
        return vec;
    }

    public final int getNumField() {
        return noUniqueField;
    }

    /**
     * Values not matching the original type are rebuilt from their toString form as the mapped
     * type; a NumberFormatException stores null instead, and any other exception from the
     * conversion reaches the caller.
     */
    public final void add(Object elem) {
        // convert the element if it does not match the column type

        if ( !DataType.match(originalType, elem) ) {
            try {
                elem = DataType.createObject(elem.toString(), dataType);
            }
            catch(NumberFormatException ex) {
                LOGGER.log(Level.FINE, "Cannot create object", ex);
                // For now set the elem to null.  However, DataType.createObject()
                // shouldn't potentially throw NumberFormatException.  More of an
                // assumption where the incoming object type must be a String rather
                // than a Float or Double etc (checking elem.toString()).
                LOGGER.finest("Warning: NumberFormatException: Record=" + (vec.size() + 1) +
                        ", Type=" + originalType +
                        ", Value=" + elem.toString());
                elem = null;
            }
        }
        // Exactly one element is appended per call, even after a failed conversion, which keeps
        // this column the same length as its sibling columns.
        vec.addElement(elem);
    }

    /**
     * Returns the data as Object at the specified index.
     * @param i the data item index
     * @return the data item
     */
    public final Object getData(int i) {
        // An out-of-range index yields null instead of throwing; the bounds check uses the
        // physical size and runs before remapping, so with recIndex {2,0,1} getData(0) returns
        // physical element 2, and an index past the end of recIndex is read unmapped.
        if (i >= 0 && i < vec.size()) {
            if (recIndex != null && i < recIndex.length) {
                i = recIndex[i];
            }

            return vec.elementAt(i);
        }
        else {
            return null;
        }
    }

    /**
     * Works on the physical position and ignores recIndex, as setData and getValue do.
     */
    public void removeData(int i) {
        vec.removeElementAt(i);
    }

    /**
     * Sets the data as Object at the specified index.
     * @param i the data item index
     * @param obj the data item
     */
    public final void setData(int i, Object obj) {
        vec.setElementAt(obj, i);
    }

    /**
     * Returns the data as double at the specified index.
     * @param i the data item index
     * @return the data item
     */
    public final double getValue(int i) {
        // Reads the physical element without recIndex remapping and converts it through
        // IOUtil2.getValue.
        return IOUtil2.getValue(vec.elementAt(i));
    }

    /**
     * Writes the column name, the raw type code and then nRow values in that order; nRow comes
     * from the caller and must not exceed getSize(), and readers must consume the fields in the
     * same sequence.
     */
    void save(DataOutputStream out, int nRow) throws IOException {
        IOUtil.writeString(out, colName);
        out.writeInt(originalType);
        Object obj;

        for (int i = 0; i < nRow; i++) {
            obj = vec.elementAt(i);
            DataType.write(out, obj);
        }
    }

    /**
     * Emits a COLUMN element carrying the encoded name and type name, then one DATA element per
     * row with the value's text form XML-encoded.
     */
    void saveXML(Writer out, int nRow) throws IOException {
        out.write("<COLUMN Name=\"" + XMLReport.encodeXML(colName) + "\" Type=\"" +
                DataType.getTypeName(originalType) + "\">\n");

        Object obj;

        for (int i = 0; i < nRow; i++) {
            obj = vec.elementAt(i);
            out.write("<DATA>" + XMLReport.encodeXML(DataType.write(obj)) + "</DATA>\n");
        }

        out.write("</COLUMN>\n");
    }


/*
 *  Retrieve all unique fields including null.
 *  Do this only for data manipulation. Slow if done carelessly.
 */
    public final void retrieveField() {
        if (bGenUniqueName) return; // compute once

           Vector<Object> set = new Vector<>();
           Object obj;
           int i;

           // Nulls are only noted during the scan and appended after it, so null always ends up as
           // the last distinct value, which mapHashTable relies on; contains makes the scan linear
           // per row.
           for (i = 0; i < getSize(); i++) {
                obj = getData(i);
                if ( obj == null ) {
                    hasNulls = true;
                }
                else
                if ( !set.contains(getData(i)) ) {
                    set.addElement(getData(i));
                }
           }

           if (hasNulls) set.addElement(null);
           // This branch is reached only for an empty column, which then gets the single distinct
           // value "", giving noUniqueField 1.
           if (set.size() == 0) set.addElement("");  // all null data

           noUniqueField = set.size();
           fieldName = new Object[noUniqueField];
// copy from vector to array
           for (i = 0; i < noUniqueField; i++) fieldName[i] = set.elementAt(i);
           // The temporary vector is emptied and trimmed once its contents have been copied into
           // fieldName.
           set.removeAllElements();
           set.trimToSize();
        bGenUniqueName = true;
    }

    /**
     * Takes the caller's values as the distinct list without scanning the data and leaves hasNulls
     * unchanged; like retrieveField it does nothing once bGenUniqueName is set.
     */
    public final void setFieldForExportOnly(Object[] val) {
        if (bGenUniqueName) return; // compute once

        noUniqueField = val.length;
        fieldName = new Object[noUniqueField];

        for (int i = 0; i < noUniqueField; i++) fieldName[i] = val[i];
        bGenUniqueName = true;
    }

    /**
     * Wraps each distinct value in a comparator chosen by type family (type 0 as Boolean, numeric,
     * date-time, type 7 as String) and sorts them through SortObject; a type outside all four
     * branches returns the freshly allocated array of nulls, and a value of the wrong class throws
     * ClassCastException.
     */
    public Object[] getSortOrder(boolean asc) {
        int nField = fieldName.length;

        Object[] sarray = new Object[fieldName.length];
        ICompareObject[] obj = new ICompareObject[nField];
        int i;

        if (dataType == 0) {
           for (i = 0; i < nField; i++)
             obj[i] = new BooleanCompare((Boolean)fieldName[i]);
           sarray = SortObject.sort(obj,asc);
        }
        else
        if (DataType.isNumeric(dataType)) {
           for (i = 0; i < nField; i++)
             obj[i] = new NumberCompare((Number)fieldName[i]);
           sarray = SortObject.sort(obj, asc);
        }
        else
        if (DataType.isDateTime(dataType)) {
           for (i = 0; i < nField; i++)
             obj[i] = new DateCompare((Date)fieldName[i]);
           sarray = SortObject.sort(obj, asc);
        }
        else
        if (dataType == 7) {
            for (i = 0; i < nField; i++)
              obj[i] = new StringCompare((String)fieldName[i]);
            sarray = SortObject.sort(obj, asc);
        }

        return sarray;
    }

    /**
     * Sorts the distinct values, finds each sorted value's old position and reorders fieldName and
     * the hashtable to match; failures in either step are logged and yield null, leaving fieldName
     * unchanged, e.g. {"b","a","c"} ascending gives order {1,0,2} and fieldName {"a","b","c"}.
     */
    public int[] setSortOrder(boolean asc) {
        Object[] sarray = null;

        try {
            sarray = getSortOrder(asc);
        }
        catch(Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot get sort order", ex);
        }

        int[] order = null;

        if (sarray != null) {
            try {
                order = getNewOrder(sarray);
            }
            catch(Exception ex) {
                LOGGER.log(Level.FINEST, "Cannot get new order", ex);
            }

            if (order == null) return null;

            replaceOrder(order, true);
        }

        return order;
    }

/* get sort order according to a pre-defined 'fname'
 */
    private int[] getNewStrOrder(Object[] fname) {
        // Matches by string form, so lengths must agree; the class of the first element in each
        // array decides whether the whole array is cast or converted with toString, and order[i]
        // is the fieldName position of the i-th wanted value, the first match winning when strings
        // repeat.
        if (fieldName.length != fname.length) return null;

        int nField = fname.length;
        String[] fname_keys = new String[nField];
        String[] cname_keys = new String[nField];
        int i, j;

        if (fname[0] instanceof java.lang.String)
            for (i = 0; i < nField; i++) fname_keys[i] = (String)fname[i];
        else
            for (i = 0; i < nField; i++) fname_keys[i] = fname[i].toString();

        if (fieldName[0] instanceof java.lang.String)
            for (i = 0; i < nField; i++) cname_keys[i] = (String)fieldName[i];
        else
            for (i = 0; i < nField; i++) cname_keys[i] = fieldName[i].toString();

        int[] order = new int[nField];
        boolean found = false;

        for (i = 0; i < nField; i++) {
            found = false;

            for (j = 0; j < nField; j++) {
               if (fname_keys[i].equals(cname_keys[j])) {
                   order[i] = j;
                   found = true;
                   break;
               }
            }

            // One wanted value with no counterpart discards the whole order, so the caller leaves
            // fieldName as it was.
            if (!found) return null; // unmatched fields in the order
        }

        return order;
    }

    /**
     * String arrays or type-7 columns are matched by their string form; all other values use
     * equals, with the same length check and the same result layout as getNewStrOrder.
     */
    private int[] getNewOrder(Object[] fname) {
       if (fname instanceof java.lang.String[] ||
           dataType == 7 )
           return getNewStrOrder(fname);

       Object[] cname = fieldName;

       if (cname.length != fname.length) {
           LOGGER.finest("Length mismatch");
           return null;
       }

       int[] order = new int[fname.length];
       boolean found = false;

       for (int i = 0; i < fname.length; i++) {
         found = false;

         for (int j = 0; j < cname.length; j++) {
            if (fname[i].equals(cname[j])) {
                order[i] = j;
                found = true;
                break;
            }
         }

         if (!found) return null; // unmatched fields in the order
       }

       return order;
    }

    /**
     * order[i] names the old position whose value moves into new slot i.
     */
    public void setFieldOrder(int[] order) {
        replaceOrder(order, true);
    }

/* replace with a new order (order: from old to new)
 */
    private void replaceOrder(int[] order, boolean replaceFieldName) {
       // Copies fieldName first, so every obj[order[i]] reads an old position even after earlier
       // slots are overwritten; old {x,y,z} with order {2,0,1} becomes {z,x,y}, and the hashtable
       // then maps z to 0, x to 1 and y to 2.
       if (replaceFieldName) createHashTable();

       Object[] obj = new Object[fieldName.length];
       int i;

       for (i = 0; i < fieldName.length; i++) {
          if (replaceFieldName) obj[i] = fieldName[i];
       }

       for (i = 0; i < fieldName.length; i++) {
          if (replaceFieldName) fieldName[i] = obj[order[i]];

          // Every value is put again under its new index, so an existing hashtable entry is
          // overwritten rather than left stale.
          if (replaceFieldName) hashtbl.put(fieldName[i] == null ? "Null" : fieldName[i], i);
       }
    }

  /*  create the hashtable to enable finding of idx mapping to
   *  real data value
   *  It increases memory used
   */
    final void createHashTable() {
        // Built only once; later calls keep the existing table, and replaceOrder keeps it current
        // by putting each value again.
        if (hashtbl != null) return;

        // Capacity is four times the number of distinct values, which keeps the load on the table
        // low.
        hashtbl = new Hashtable<>(4*noUniqueField);

        for (int i = 0; i < noUniqueField; i++ ) {
          if (fieldName[i]==null)
              hashtbl.put("Null",i);
          else
              hashtbl.put(fieldName[i], i);
        }
    }

  /*  Useful to map a data value to its corresponding row/col index
   */
    final int mapHashTable(int i) {
        // Returns the fieldName position of row i's value; a null goes to the last slot when
        // retrieveField saw nulls and otherwise gives -999, and createHashTable must have run
        // first.
        Object obj = getData(i);
        if (obj == null && hasNulls)
            return fieldName.length - 1;

        return (obj != null) ? hashtbl.get(obj).intValue() : -999;
    }

  /*  clear the hashtable to free the memory
   */
    final void clearHashTable() {
        if (hashtbl != null) {
            hashtbl.clear();
            hashtbl = null;
        }
    }

    public Object[] getFieldName() {
        return fieldName;
    }
///////////// end of field ////////////

    /**
     * Reads the data from a <code>IResultSet</code> and
     * store the data into <code>ColData[]</code>.
     * @param rs the <code>IResultSet</code>
     * @return <code>ColData[]</code>
     */
    public final static ColData[] getColData(IResultSet rs) throws Exception {
        // Reads from the first row with no row limit.
        return getColData(rs, 0, -1) ;
    }

    /**
     * Flattens the OLAP grid to one record per cell in row-major order: one column per row-break
     * level, one per column-break level, then "Value" and "qbCount". For 2 row levels, 1 column
     * level and a 3 by 4 grid, that gives 5 columns of 12 entries each.
     */
    public final static ColData[] getColDataForCrossTab(IOLAPResultSet rs) throws Exception {
        int rowLength = rs.getRowBreakCount() + rs.getColumnBreakCount() + 2;

        ColData[] colData = new ColData[rowLength];

        int i = 0;
        for (; i < rs.getRowBreakCount(); i++) {
            // Header names are used only when the header array has more than one entry; otherwise
            // the row-break columns get empty names.
            if (rs.getRowBreakColumnHeader() != null && rs.getRowBreakColumnHeader().length > 1)          
                colData[i] = new ColData(rs.getRowBreakColumnHeader()[i], rs.getRowLabelDataType(), colData.length);
            else
                colData[i] = new ColData("", rs.getRowLabelDataType(), colData.length);

            for (int k = 0; k < rs.getRowCount(); k++) {
                Object val = rs.getRowLabel(k)[i];

                // Each row label is repeated once per grid column so that it lines up with every
                // cell in that row.
                for (int l = 0; l < rs.getColumnCount(); l++) {
                    colData[i].add(val);
                }
            }
        }

        for (int j = 0; j < rs.getColumnBreakCount(); j++, i++) {
            colData[i] = new ColData("ColBreak" + j, rs.getColumnLabelDataType(), colData.length);

            for (int l = 0; l < rs.getRowCount(); l++) {
                for (int k = 0; k < rs.getColumnCount(); k++) {
                    colData[i].add(rs.getColumnLabel(k)[j]);
                }
            }
        }

        colData[i] = new ColData("Value", rs.getCellDataType(), colData.length);
        colData[i+1] = new ColData("qbCount", 4, colData.length);
        int recNo = 0;;

        for (int k = 0; k < rs.getRowCount(); k++) {
            for (int l = 0; l < rs.getColumnCount(); l++) {
                // getCell takes the column index first and the row index second.
                colData[i].add(rs.getCell(l, k));
                colData[i+1].add(recNo++);
            }
        }

        return colData;
    }

    /**
     * Builds one column per row-break level, one per grid column named by that column's label at
     * the last column-break level, and a trailing "qbCount" column.
     */
    public final static ColData[] getColDataForSummary(IOLAPResultSet rs) throws Exception {
        int colLength = rs.getRowBreakCount() + rs.getColumnCount() + 1;

        ColData[] colData = new ColData[colLength];

        int i = 0;
        for (; i < rs.getRowBreakCount(); i++) {
            if (rs.getRowBreakColumnHeader() != null && rs.getRowBreakColumnHeader().length > 1)
                colData[i] = new ColData(rs.getRowBreakColumnHeader()[i], rs.getRowLabelDataType(), colData.length);
            else
                colData[i] = new ColData("", rs.getRowLabelDataType(), colData.length);

            for (int k = 0; k < rs.getRowCount(); k++) {
                Object val = rs.getRowLabel(k)[i];
                colData[i].add(val);
            }
        }

        for (int j = 0; j < rs.getColumnCount(); j++) {
            colData[i + j] = new ColData((String)rs.getColumnLabel(j)[rs.getColumnBreakCount() - 1], rs.getCellDataType(), colData.length);
        }

        colData[colLength - 1] = new ColData("qbCount", 4, colData.length);
        int recNo = 0;;

        for (int k = 0; k < rs.getRowCount(); k++) {
            for (int l = 0; l < rs.getColumnCount(); l++) {
                // Cell values go to the column at offset l after the row-break columns, so each
                // grid column fills its own ColData.
                colData[l + i].add(rs.getCell(l, k));
                colData[colLength - 1].add(recNo++);
            }
        }

        return colData;
    }

    /**
     * Skipped rows still advance recNo, and displayRow is compared against recNo, so startIndex 10
     * with displayRow 25 stores rows 10 to 24 (15 rows) with qbCount values 10 to 24; metadata
     * columns are numbered from 1.
     */
    public final static ColData[] getColData(IResultSet rs, int startIndex, int displayRow) throws Exception {
        IRSMetaData md = rs.getMetaData();
        int rowLength = md.getColumnCount();

        ColData[] colData = new ColData[rowLength+1];

        for (int i = 0; i < rowLength; i++) {
            colData[i] = new ColData(md.getColumnName(i + 1),
                                     md.getTableName(i + 1),
                                     md.getColumnType(i + 1), -1,
                                     CastUtil.getColumnDisplaySize(md, i + 1),
                                     rowLength + 1);
        }

        colData[rowLength] = new ColData("qbCount", 4, colData.length);

        int recNo = 0;

        while (true) {
            try {
                if (!((displayRow < 0 || recNo < displayRow) && rs.next())) {
                    break;
                }
            }
            catch (SQLException e) {
                LOGGER.log(Level.FINE, "Checking for next row failed", e);
                // The exception is logged and then rethrown, so the caller sees the original
                // SQLException.
                throw e;
            }

            if (recNo < startIndex) {
                // need to go on fetching the rows
                recNo ++;
                continue;
            }

            for (int i = 0; i < rowLength; i++) {
                colData[i].add(rs.getObject(i + 1));
            }
            colData[rowLength].add(recNo++);
        }

        try {
            // The result set is closed only when it was read to the end; if reading stopped
            // because recNo reached displayRow it stays open for more reads, and a failure to
            // close is only logged.
            if (displayRow < 0 || (recNo < displayRow)) {
                // all rows have been read
                rs.close();
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close IResultSet", ex);
        }

        return colData;
    }

    /** Get result set for column data.
     * @param dataSet column data
     * @return result set
     */
    public static IResultSet getResultSet(ColData[] dataSet) {
        return new ColDataResultSet(dataSet);
    }

    /**
     * Gives each spreadsheet cell one record of row label, column label, value and qbCount, with
     * every column presized to rows times columns; the model's row and column indexes are read
     * from 1.
     */
    public static final ColData[] getColData(ISpreadSheetModel ss) {
        ColData[] colData = new ColData[4];

        int rowCount = ss.getRowCount();
        int columnCount = ss.getColumnCount();
        int vectorSize = rowCount * columnCount;

        colData[0] = new ColData("RowLabel", ss.getRowLabelType(), vectorSize, colData.length);
        colData[1] = new ColData("ColumnLabel", ss.getColumnLabelType(), vectorSize, colData.length);
        colData[2] = new ColData("Value", ss.getValueType(), vectorSize, colData.length);
        colData[3] = new ColData("qbCount", 4, vectorSize, colData.length);

        int recNo = 0;

        for (int i = 1; i <= rowCount; i++) {
            Object rowValue = ss.getRowLabel(i);

            for (int j = 1; j <= columnCount; j++) {
                colData[0].add(rowValue);
                Object columnValue = ss.getColumnLabel(j);
                colData[1].add(columnValue);
                Object value = ss.getValueAt(i, j);
                colData[2].add(value);
                colData[3].add(recNo++);
            }
        }

        return colData;
    }
    
    /**
     * Reads the data from a <code>IResultSet</code> and
     * store the data into <code>ColData[]</code>.
     * @param rs the <code>IResultSet</code>
     * @return <code>ColData[]</code>
     */
    public final static synchronized ColData[] getOneWayColData(IResultSet rs, int displayRow) throws Exception {
        // Reads like getColData from the first row but never closes the result set, and calls are
        // serialized on the class lock.
        IRSMetaData md = rs.getMetaData();
        int rowLength = md.getColumnCount();

        ColData[] colData = new ColData[rowLength + 1];

        for (int i = 0; i < rowLength; i++) {
            colData[i] = new ColData(md.getColumnName(i + 1),
                                     md.getTableName(i + 1),
                                     md.getColumnType(i + 1), -1,
                                     CastUtil.getColumnDisplaySize(md, i + 1),
                                     rowLength + 1);
        }

        colData[rowLength] = new ColData("qbCount", 4, colData.length);

        int recNo = 0;

        while ((displayRow < 0 || recNo < displayRow) && rs.next()) {
            for (int i = 0; i < rowLength; i++) {
                colData[i].add(rs.getObject(i + 1));
            }
            colData[rowLength].add(recNo++);
        }

        return colData;
    }


    /**
     * Loads each source into its own ColData array and merges them, padding shorter ones with
     * nulls; a DBInfoBasic source is checked first, whatever its sourceType. Codes 4 and 6 read a
     * file named by the string, code 7 needs an XMLFileQueryInfo, code 5 needs an EJBInfo, and
     * other codes use the plain file reader.
     */
    public static ColData[] getColData(Object[] sourceList, int[] sourceType,
                                       boolean[] doTranspose, Object[] transposeColList,
                                       boolean isMergedDataTransposed, boolean[] transposeCol, boolean useDBbuffer) throws Exception {
        Vector colDataList = new Vector();
        EJBInfo ejbInfo;
        XMLFileQueryInfo xmlInfo;

        for (int i = 0; i < sourceList.length; i++) {
            Object temp = sourceList[i];

            if (temp instanceof DBInfoBasic) {
                colDataList.addElement(DBAccess.retrieveResult(null, (DBInfoBasic) temp, useDBbuffer, false, null, null, null, false));
            }
            else if (sourceType[i] == 4) {
                colDataList.addElement(new DataFileInput().readProcessedData((String) temp, false, null, null, 4));
            }
            else if (sourceType[i] == 7) {
                xmlInfo = (XMLFileQueryInfo) temp;
                colDataList.addElement(new DataFileInput().readProcessedData(xmlInfo.getFileName(),
                    false, null, null, null, 0, -1, xmlInfo, 7));
            }
            else if (sourceType[i] == 6) {
               colDataList.addElement(new DataFileInput().readProcessedData((String) temp, false, null, null, 6));
            }
            else if (sourceType[i] == 5) {
               ejbInfo = (EJBInfo) temp;
               colDataList.addElement(EJBAccess.retrieveResult(ejbInfo.getJNDIName(),
                   ejbInfo.getHomeName(), ejbInfo.getRemoteName(), ejbInfo.getSelectedMethodName(),
                   ejbInfo.getSelectedMethodParamVal(), ejbInfo.getEnvironment()));
           }
           else {
               colDataList.addElement(new DataFileInput().readProcessedData((String) temp,
                       false,
                       null,
                       null));

           }

        }
        return ColData.merge(colDataList, true);
    }

    /**
     * Prints out the data to a <code>PrintStream</code>.
     * @param out the <code>PrintStream</code>
     * @param colData the array of <code>ColData</code>
     * @param separator the separator between each data item,
     *                  it can be <code>SPACE</code>, <code>COMMA</code>,
     *                  or <code>SEMICOLON</code>
     */
    public static void print(PrintStream out, ColData[] colData, int separator, int format) {
        // A null or empty array prints nothing; any format other than XMLFORMAT prints text.
        if (colData == null || colData.length <= 0) return;

        if (format == XMLFORMAT) {
            printToXML(out, colData);
        }
        else {
            printToTXT(out, colData, separator);
        }
    }

    private static void printToTXT(PrintStream out, ColData[] colData, int separator) {
        // The last column, the record-number column, is left out of the header and of every row.
        int nCol = colData.length - 1;
        String dataType = "";
        String fieldName = "";
        String sep = " ";

        if (separator == COMMA)
           sep = ", ";
        else
        if (separator == SEMICOLON)
            sep = "; ";

        for (int i = 0; i < nCol; i++) {
            if (i == 0) {
                dataType = DataType.getTypeName(colData[i].getOriginalDataType());
                fieldName = "\"" + colData[i].getName() + "\"";
            }
            else {
                dataType += sep + DataType.getTypeName(colData[i].getOriginalDataType());
                fieldName += sep + "\"" + colData[i].getName() + "\"";
            }
        }

        out.println(dataType);
        out.println(fieldName);

        String row;
        Object obj;
        // The row count comes from the first column, so every printed column is expected to be at
        // least that long.
        int nRow = colData[0].getSize();

        for (int i = 0; i < nRow; i++) {
            row = "";
            for (int j = 0; j < nCol; j++) {
                obj = colData[j].getData(i);
                if (j == 0) {
                    // Text output quotes non-numeric values, so with COMMA a row prints like "a",
                    // 3, "" where the last cell was null.
                    row = toString(obj, true);
                }
                else {
                    row += sep + toString(obj, true);
                }
            }
            out.println(row);
        }
    }

    private static void printToXML(PrintStream ps, ColData[] colData) {
        PrintStream out;
        try {
            // Wraps the stream so the text is encoded with ServerMessage.xmlEncoding, the same
            // encoding declared in the XML header; an unsupported encoding becomes an
            // IllegalArgumentException.
            out = new PrintStream(ps, false, ServerMessage.xmlEncoding);
        }
        catch(UnsupportedEncodingException e) {
            LOGGER.log(Level.FINEST, "Unsupported encoding", e);
            throw new IllegalArgumentException("Unsupported encoding " + ServerMessage.xmlEncoding);
        }

        out.println("<?xml version=\"1.0\" encoding=\"" + ServerMessage.xmlEncoding + "\"?>\n");
        out.println("<EspressData>");

        int nCol = colData.length - 1;

        for (int i = 0; i < nCol; i++) {
            out.println("  <DataType>" + DataType.getTypeName(colData[i].getOriginalDataType()) + "</DataType>");
        }
        out.println();

        for (int i = 0; i < nCol; i++) {
            out.println("  <FieldName><![CDATA[" + colData[i].getName() + "]]></FieldName>");
        }
        out.println();

        int nRow = colData[0].getSize();

        for (int i = 0; i < nRow; i++) {
            out.println("  <Row>");
            for (int j = 0; j < nCol; j++) {
                // Values go inside CDATA sections without XML escaping, and nulls print as two
                // quote characters.
                out.println("    <Data><![CDATA[" + toString(colData[j].getData(i), false) + "]]></Data>");
            }
            out.println("  </Row>");
        }

        out.println("</EspressData>");
    }

    /**
     * Null becomes two quote characters in both modes; in quote mode only Numbers stay bare, so 5
     * prints as 5 and "x" prints quoted.
     */
    private static String toString(Object obj, boolean quote) {
        if (obj == null)
            return "\"\"";

        if (!quote)
            return obj.toString();

        if (obj instanceof Number) {
            return obj.toString();
        }
        else {
            return "\"" + obj.toString() + "\"";
        }
    }

    /**
     * Merges different datasets together and return a new array of
     * <code>ColData</code> objects consists of all different columns
     * from all different data sets.
     * The last column of each data set is left out.
     * @param colDataList the Vector of different data sets
     * @param fillInNullData if different data sets have different rows then
     *        fill in null to make them same size after merge
     * @return an array of <code>ColData</code>
     */
    public static ColData[] merge(Vector colDataList, boolean fillInNullData) throws Exception {
        // A single data set is returned as it is, trailing column included; otherwise the row
        // count is the largest among the sets and the column count is the sum of each set's
        // columns minus its last.
        if (colDataList.size() == 1) {
            return (ColData[])colDataList.elementAt(0);
        }

        int nRow = getRowCount(colDataList, 0);
        int nCol = getColumnCount(colDataList, 0);

        for (int i = 1; i < colDataList.size(); i++) {
            if (!fillInNullData &&
                nRow != getRowCount(colDataList, i)) {
                // Without null filling, any difference in row counts stops the merge with an
                // exception.
                throw new Exception("Cannot merge: All data must have same number of rows!");
            }
            nRow = nRow > getRowCount(colDataList, i) ? nRow : getRowCount(colDataList, i);
            nCol += getColumnCount(colDataList, i);
        }

        ColData[] mergeCol = new ColData[nCol + 1];
        int idx = 0;

        for (int i = 0; i < colDataList.size(); i++) {
            int nSheetCol = getColumnCount(colDataList, i);
            int nSheetRow = getRowCount(colDataList, i);
            ColData tmpCol;
            for (int j = 0; j < nSheetCol ; j++) {
                tmpCol = ((ColData[])colDataList.elementAt(i))[j];

                // Repeated names get a numeric suffix through getColumnName, checked against the
                // columns placed so far.
                String colName = getColumnName(tmpCol.getName(), mergeCol);
                mergeCol[idx] = new ColData(colName, "", tmpCol.getOriginalDataType(), -1, tmpCol.getStringDisplaySize(), colDataList.size());
                // The new column's data set is replaced by a clone of the source's data set before
                // padding.
                mergeCol[idx].vec = (IDataSet) tmpCol.vec.clone(); 
                for (int k = nSheetRow; k < nRow; k++) { //Fill in null data
                    mergeCol[idx].add(null);
                    // Padding changes the data, so any earlier distinct-value state is marked for
                    // recomputation.
                    mergeCol[idx].bGenUniqueName =false;
                }
                idx++;
            }
        }

        // The merged record-number column holds 0 to nRow-1, whatever the record numbers of the
        // sources were.
        mergeCol[idx] = new ColData("qbCount", 4, mergeCol.length);

        for (int i = 0; i < nRow; i++)
          mergeCol[idx].add(i);

        return mergeCol;
    }

    /**
     * Tries suffixes from 2 upward: if "Amount" and "Amount_2" are taken, the result is
     * "Amount_3"; null slots of the partly filled array are skipped.
     */
    private static String getColumnName(String name, ColData[] mergeCol) {
        int idx = 2;
        
        if (!isColumnNameExisted(name, mergeCol)) {
            return name;
        }
        
        while (isColumnNameExisted(name + "_" +idx, mergeCol)) {
            idx++;
        }
        
        return name + "_" + idx;
    }

    private static boolean isColumnNameExisted(String name, ColData[] mergeCol) {
        for (ColData element : mergeCol) {
            if (element != null) {
                if (element.getName().equals(name)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    private static int getRowCount(Vector colDataList, int i) {
        if (colDataList == null || colDataList.isEmpty()) {
            return 0;
        }
        
        // Takes the size of the first column of the i-th data set; an empty or null list gives 0.
        return ((ColData[]) colDataList.elementAt(i))[0].getSize();
    }

    private static int getColumnCount(Vector colDataList, int i) {
        if (colDataList == null || colDataList.isEmpty()) {
            return 0;
        }
        
        // Subtracts one so the trailing record-number column is not counted.
        return ((ColData[])colDataList.elementAt(i)).length - 1;
    }

    /**
     * Runs finalize directly and turns any Throwable into an IllegalArgumentException whose
     * message is the stack trace text.
     */
    public void cleanup() {
        try {
            finalize();
        }
        catch(Throwable ex) {
            LOGGER.log(Level.FINEST, "Cleanup failed", ex);
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        }
    }

    /**
     * Deletes the files of leading database images, cleans up the data set
     * and then calls the super class' finalize method.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            try {
            Object obj;
            ReportImage ri;

            // Scans from the first element while elements are ReportImage values and stops at the
            // first one that is not; only database images have their files deleted.
            for (int i = 0; i < vec.size(); i++) {
                obj = vec.elementAt(i);

                if (obj instanceof ReportImage) {
                    ri = (ReportImage)obj;

                    if (ri.isDBImage()) {
                        new DeleteFile(ri.getRelativePath()).delete();
                    }
                }
                else break;
            }
            }
            catch(Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to remove database images", ex);
            }

            // Runs even when image deletion fails, because that failure is caught and logged
            // above; super.finalize always runs in the finally block.
            vec.cleanup();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Null entries in the array are skipped.
     */
    public static void releaseDiskBuffer(ColData[] colData) {
        if (colData != null) {
            for (ColData element : colData) {
                if (element != null) {
                    element.releaseDiskBuffer();
                }
            }
        }
    }

    private void releaseDiskBuffer() {
        vec.releaseDiskBuffer();
    }

    /**
     * Returns non-null values in order of first appearance, read through getData so recIndex
     * applies; unlike retrieveField it adds no null or "" entry, caches nothing and compares each
     * value against all earlier ones.
     */
    public Vector<Object> getDistinctValue() {
        Vector<Object> value = new Vector<>();
        
        for (int i = 0; i < getSize(); i++) {
            boolean duplicate = false;
            for (int j = 0; j < value.size(); j++) {
                if (getData(i) == null || getData(i).equals(value.elementAt(j))) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate == false && getData(i) != null) {
                value.addElement(getData(i));
            }
        }
        return value;
    }

    /**
     * Built lazily from uniqueNumber; the constructor calls it while creating the DataSet.
     */
    private String getAddress() {
        if (address == null) {
            address = String.valueOf(uniqueNumber);
        }
        return address;
    }

    /**
     * Walks back from index to 0 over physical positions and returns the first value that is
     * neither null nor equal to ""; for {"a", null, ""} and index 2 it returns "a", and it returns
     * null if no such value exists.
     */
    public Object getNonEmptyValue(int index) {
        Object value;
        
        for (int i = index; i >= 0; i--) {
            value = vec.elementAt(i);
            if (value != null && !value.equals("")) {
                return value;
            }
        }
        
        return null;
    }

    /** If there are duplicate column names, label them like colname(IDX 2).
     * @param colData column data
     * @return column data
     */
    public static ColData[] getColDataWithUniqueName(ColData[] colData) {
        if (colData == null) {
            return null;
        }
        
        if (colData.length < 2) {
            return colData;
        }

        // Renames in place by appending the later column's position, so names {a, b, a} become {a,
        // b, "a(IDX 2)"}; each name is compared with earlier names as already renamed.
        for (int i = 1; i < colData.length; i++) {
            String name = colData[i].colName;

            for (int j = 0; j < i; j++) {
                if (name.equals(colData[j].colName)) {
                    colData[i].colName += "(IDX " + i + ")";
                    break;
                }
            }
        }

        return colData;
    }

    /** Is the new coldata compatible with the old coldata (same column data type)?
     * @param oldColData old column data
     * @param newColData new column data
     * @return true if the new column data compatible with the old column data.
     */
    public static boolean isColDataCompatible(ColData[] oldColData, ColData[] newColData) {
        // Both arrays null counts as compatible and only one null does not; otherwise lengths and
        // raw type codes must match at every position, and names are not compared.
        if (oldColData != null && newColData != null) {
            if (oldColData.length != newColData.length) {
                return false;
            }
            
            for (int i = 0; i < oldColData.length; i++) {
                if (oldColData[i].getOriginalDataType() != newColData[i].getOriginalDataType()) {
                    return false;
                }
            }
            
            return true;
        }
        else return (oldColData == null && newColData == null);
    }

    public IFormat getDataFormat() {
        return dataFormat;
    }
}
