/*
 * Loads a workbook through ReadDataFile, fixes one sheet and its row and column bounds in the
 * constructor, and then serves records from that sheet as Vectors of cell values. When
 * dataAreRows() is true each record is a sheet column whose fields come from rows minRow to
 * lastRow; otherwise each record is a sheet row spanning columns minColumn to lastColumn.
 * getDataTypes either takes the configured types or infers one java.sql.Types code per field by
 * widening across all records. getData calls it first so that readData converts every cell to its
 * field's type. readCell evaluates formulas, maps booleans to 1 or 0, and splits numeric cells
 * into Integer, Double or java.sql date and time values.
 */
package sellerio.common.util.internal;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;

/**
 * Reads tabular data from a sheet of an Excel file.
 */
public class ExcelReader {
    /**
     * Excel's day zero, 1899-12-31 (Calendar months count from 0); readDateTimeCell reads a value
     * that falls on this day as a pure time.
     */
    private static final int ZERO_YEAR = 1899;
    private static final int ZERO_MONTH = 11; // December
    private static final int ZERO_DAY = 31;

    private Workbook workBook = null;

    private Sheet sheet = null;

    /**
     * Created once from the workbook and reused by readCell for every formula cell.
     */
    private FormulaEvaluator formulaEvaluator = null;

    /**
     * One java.sql.Types code per record field, indexed by field position; while it is null,
     * readCell does no type conversion.
     */
    private int[] dataTypes = null;

    // Configured bounds, and the bounds actually present in the sheet.
    private int lastColumn = -1;
    private int realLastColumn = -1;
    private int lastRow = -1;
    private int realLastRow = -1;

    private ExcelFileInfo excelInfo = null;
    /**
     * Number of records skipped after the header, and the largest number of records readData
     * returns; a negative count means all of them.
     */
    private int startIndex = 0, count = -1;


    /**
     * Bounds are computed only when a sheet name is configured and that sheet has at least one
     * physical row; otherwise all four bounds stay -1.
     */
    public ExcelReader(ExcelFileInfo excelInfo, int startIndex, int count) throws Exception {
        this.excelInfo = excelInfo;
        this.startIndex = startIndex;
        this.count = count;
        InputStream is = new ReadDataFile().getInputStream(excelInfo.getFilename(), false, true);
        workBook = WorkbookFactory.create(is);
        formulaEvaluator = workBook.getCreationHelper().createFormulaEvaluator();
        if (excelInfo.getSheetName() != null) {
            sheet = workBook.getSheet(excelInfo.getSheetName());
            if (sheet.getPhysicalNumberOfRows() > 0) {
                realLastRow = sheet.getLastRowNum();
                lastRow = excelInfo.getMaxRow();
                // Use the sheet's actual extent if no maximum is set or new
                // data is to be included.
                if (lastRow == -1 || (!excelInfo.dataAreRows() && excelInfo.isIncludeNewData())) {
                    lastRow = realLastRow;
                }

                realLastColumn = -1;
                // For example, a row holding cells A to C has getLastCellNum 3 and gives 2, while
                // a row without cells has getLastCellNum -1, gives -2 and never raises the
                // maximum.
                for (int i = 0; i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    // getLastCellNum is the index of the last cell plus one
                    if (row != null && row.getLastCellNum() - 1 > realLastColumn) {
                        realLastColumn = row.getLastCellNum() - 1;
                    }
                }

                lastColumn = excelInfo.getMaxColumn();
                // Use the sheet's actual extent if no maximum is set or new
                // data is to be included.
                if (lastColumn == -1 || (excelInfo.dataAreRows() && excelInfo.isIncludeNewData())) {
                    lastColumn = realLastColumn;
                }
            }
        }
        // Configured types, if any, are taken here, so getDataTypes returns them without reading
        // the sheet; when they are null, the first readData call runs without conversion.
        dataTypes = excelInfo.getDataTypes();
    }


    /**
     * Needs only the workbook, not the selected sheet.
     */
    public String[] getSheetNames() throws IOException {
        String[] result = new String[workBook.getNumberOfSheets()];
        for (int i = 0; i < result.length; i++) {
            result[i] = workBook.getSheetName(i);
        }
        return result;
    }


    /**
     * Reads record 0, the first record after the minRow or minColumn offset, whatever startIndex
     * is. forceString only disables conversion, so header values become text through toString.
     * Without a header, names are field positions when dataAreRows() is true, otherwise Excel
     * letters counted from field 0, so field 2 becomes C.
     */
    public String[] getColumnNames() throws IOException {
        Vector row = readRow(0, true);
        if (row == null) {
            return new String[0];
        }
        String[] result = new String[row.size()];
        for (int i = 0; i < row.size(); i++) {
            if (excelInfo.hasHeader()) {
                result[i] = (row.get(i) != null) ? row.get(i).toString() : "";
            } else {
                result[i] = (excelInfo.dataAreRows()) ? (i + "") : getExcelColumnNameForIndex(i);
            }
        }
        return result;
    }


    /**
     * Synchronized so that concurrent callers infer the types at most once; later calls return the
     * cached array.
     */
    public synchronized int[] getDataTypes() throws IOException {
        if (dataTypes != null) {
            return dataTypes;
        }
        if (excelInfo.getDataTypes() != null) {
            dataTypes = excelInfo.getDataTypes();
        } else {
            // dataTypes is still null here, so cells arrive in their natural types with no
            // conversion.
            Vector data = readData();
            if (data == null || data.size() == 0) {
                dataTypes = new int[0];
                return dataTypes;
            }
            Vector firstRow = (Vector) data.get(0);
            // The field count comes from the first record; fields beyond it in later records are
            // skipped by the loop bound.
            dataTypes = new int[firstRow.size()];
            Arrays.fill(dataTypes, -1);

            Iterator it = data.iterator();
            while (it.hasNext()) {
                Vector row = (Vector) it.next();
                for (int i = 0; i < row.size() && i < dataTypes.length; i++) {
                    int colDataType = dataTypes[i];
                    Object o = row.get(i);
                    int actualDataType = (o == null) ? -1 : DataType.findType(row.get(i));
                    // For example, a column whose values are typed INTEGER and then DOUBLE becomes
                    // DOUBLE, and a following null gives getSuperDataType(DOUBLE, -1), which keeps
                    // DOUBLE.
                    if (colDataType != actualDataType) {

                        // Widen the column type to fit both values.
                        dataTypes[i] = getSuperDataType(colDataType, actualDataType);
                    }
                }
            }
            // For columns that were empty the whole time, set it to VARCHAR
            for (int i = 0; i < dataTypes.length; i++) {
                if (dataTypes[i] == -1) {
                    dataTypes[i] = java.sql.Types.VARCHAR;
                }
            }
        }
        return dataTypes;
    }


    /**
     * Types are fixed before reading, so each cell is converted to its field's type, and a value
     * that cannot be converted throws IllegalArgumentException from readCell.
     */
    public Vector getData() throws IOException {
        if (dataTypes == null) {
            getDataTypes();
        }
        return readData();
    }


    /**
     * Returns the type that can hold values of both given types; -1 means no type yet.
     */
    private int getSuperDataType(int t1, int t2) {
        if (t1 == -1) {
            return t2;
        } else if (t2 == -1) {
            return t1;
        }
        // VARCHAR wins over every type and any numeric type gives DOUBLE, so INTEGER mixed with a
        // date type also gives DOUBLE; two different non-numeric, non-text types, such as DATE and
        // TIME, give TIMESTAMP.
        if (t1 == java.sql.Types.VARCHAR || t2 == java.sql.Types.VARCHAR) {
            return java.sql.Types.VARCHAR;
        } else if (t1 == java.sql.Types.DOUBLE || t2 == java.sql.Types.DOUBLE) {
            return java.sql.Types.DOUBLE;
        } else if (t1 == java.sql.Types.INTEGER || t2 == java.sql.Types.INTEGER) {
            return java.sql.Types.DOUBLE;
        } else {
            return java.sql.Types.TIMESTAMP;
        }
    }


    private Vector readData() {
        Vector result = new Vector();
        // When hasHeader() is true, record 0 is the header, so data starts at 1; startIndex
        // records are then skipped.
        int i = (excelInfo.hasHeader()) ? 1 : 0;
        i += startIndex;
        // readRow runs before the count test, so when the limit is hit one extra record is read
        // and discarded; with count 2, records 0, 1 and 2 are read and two are kept.
        Vector row;
        // A negative count means no limit; otherwise count records are read.
        while (((row = readRow(i, false)) != null) && (count < 0 || (result.size() < count))) {
            result.add(row);
            i++;
        }
        // Drop trailing rows that contain only empty cells.
        while (result.size() > 0) {
            row = (Vector) result.get(result.size() - 1);
            // Only null cells count as empty, so a cell holding an empty string keeps its record;
            // records built from missing sheet rows are all null and are dropped when they trail.
            boolean found = false;
            Iterator it = row.iterator();
            while (it.hasNext()) {
                if (it.next() != null) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            result.remove(result.size() - 1);
        }
        return result;
    }


    private Vector readRow(int index, boolean forceString) {
        // A sheet without physical rows has all bounds at -1, so no record is returned.
        if (sheet.getPhysicalNumberOfRows() == 0) {
            return null;
        }

        // Here the record index selects a sheet column, and the fields run down rows minRow to
        // lastRow.
        if (excelInfo.dataAreRows()) {
            index += excelInfo.getMinColumn();
            // Both the configured and the real last column limit reading, so a configured bound
            // past the sheet's data stops at the data.
            if (index > lastColumn || index > realLastColumn) {
                return null;
            }
            Vector result = new Vector(lastRow - excelInfo.getMinRow() + 1);
            for (int i = 0; i <= (lastRow - excelInfo.getMinRow()); i++) {
                // Rows missing from the sheet, including any between realLastRow and a larger
                // configured lastRow, yield null fields, so every record keeps the same length.
                Row row = sheet.getRow(i + excelInfo.getMinRow());
                if (row == null) {
                    result.add(null);
                } else {
                    int dataType;
                    if (forceString || (dataTypes == null)) {
                        dataType = -1;
                    } else {
                        // Types are indexed by field position, here the row offset from minRow.
                        dataType = dataTypes[i];
                    }
                    result.add(readCell(row.getCell(index), dataType));
                }
            }
            return result;
        }
        // Here a record is one sheet row, spanning columns minColumn to lastColumn.
        index += excelInfo.getMinRow();
        if (index > lastRow || index > realLastRow) {
            return null;
        }
        Row row = sheet.getRow(index);
        Vector result = new Vector(lastColumn - excelInfo.getMinColumn() + 1);
        for (int i = 0; i <= (lastColumn - excelInfo.getMinColumn()); i++) {
            // A missing sheet row still yields a record of all nulls with the full field count,
            // which readData trims only when it trails.
            if (row == null) {
                result.add(null);
            } else {
                int dataType;
                if (forceString || (dataTypes == null)) {
                    dataType = -1;
                } else {
                    dataType = dataTypes[i];
                }
                result.add(readCell(row.getCell(i + excelInfo.getMinColumn()), dataType));
            }
        }
        return result;
    }


    /**
     * Returns null for a missing or blank cell and an error String when a formula fails; that
     * String is returned before the type check, so it can appear even in a numeric field.
     */
    private Object readCell(Cell cell, int dataType) {
        if (cell == null) {
            return null;
        }

        if (cell.getCellType() == CellType.FORMULA) {
            String error = null;
            try {
                CellValue cv = formulaEvaluator.evaluate(cell);
                if (cv.getCellType() != CellType.ERROR) {
                    // evaluateInCell replaces the formula in the in-memory cell with its result,
                    // so the switch below sees the result's type instead of FORMULA.
                    formulaEvaluator.evaluateInCell(cell);
                } else {
                    error = "Error: " + cv.formatAsString();
                }
            } catch (RuntimeException e) {
                // Exceptions become the localized text for Error plus the exception message, if
                // there is one.
                error = LanguageEncoder.getText("Error");
                if (e.getMessage() != null) {
                    error += ": " + e.getMessage();
                }
            }
            if (error != null) {
                return error;
            }
        }

        Object o;
        switch (cell.getCellType()) {
        case STRING:
            o = cell.getRichStringCellValue().getString();
            break;
        case FORMULA:
            o = cell.getCellFormula();
            break;
        case BOOLEAN:
            // Booleans become Integer 1 or 0, never Boolean.
            o = cell.getBooleanCellValue() ? Integer.valueOf(1) : Integer.valueOf(0);
            break;
        case NUMERIC:
            // Date-formatted numbers become java.sql.Date, Time or Timestamp; plain numbers become
            // Integer when they are whole and Double otherwise.
            if (DateUtil.isCellDateFormatted(cell)) {
                o = readDateTimeCell(cell);
            } else {
                o = readNumericCell(cell);
            }
            break;
        default:
            o = null;
            break;
        }
        /*
         * If we're to read the cell as a specific type, check types
         */
        if ((o != null) && (dataType != -1) && (((dataType == java.sql.Types.VARCHAR) && !(o instanceof String))
                || ((dataType == java.sql.Types.DOUBLE) && !(o instanceof Double))
                || ((dataType == java.sql.Types.INTEGER) && !(o instanceof Integer))
                || ((dataType == java.sql.Types.DATE) && !(o instanceof Date))
                || ((dataType == java.sql.Types.TIME) && !(o instanceof Time))
                || ((dataType == java.sql.Types.TIMESTAMP) && !(o instanceof Timestamp)))) {

            // convert to the required type
            try {
                // For numeric targets the value is read again from the cell's number, so
                // DataType.createObject parses text taken from the raw value; a text cell has no
                // numeric value, so getNumericCellValue throws and the catch reports the cell.
                if ((dataType == java.sql.Types.DOUBLE) || (dataType == java.sql.Types.INTEGER)) {
                    o = readNumericCell(cell);
                }
                o = DataType.createObject(o.toString(), DataType.mapType(dataType));
            } catch (Exception ex) {
                // Cells are named in Excel notation: column index 2 and row index 4 give C5.
                String msg = "Failed to parse value \'" + o.toString() + "\' in cell "
                        + getExcelColumnNameForIndex(cell.getColumnIndex()) + (cell.getRowIndex() + 1) + " as "
                        + DataType.getTypeName(dataType) + ".";
                throw new IllegalArgumentException(msg);
            }
        }

        return o;
    }


    private Object readDateTimeCell(Cell cell) {
        /*
         * Values without a time part become dates, values on Excel's zero day
         * become times, everything else a timestamp.
         */
        Calendar cal = Calendar.getInstance();
        // Uses a Calendar in the default time zone. Order matters: a value at exactly midnight
        // becomes a Date even on day zero, so 00:00:00 reads as a Date. A time such as 12:30
        // stored without a date falls on 1899-12-31 and becomes a Time; anything else becomes a
        // Timestamp.
        cal.setTime(cell.getDateCellValue());
        if ((cal.get(Calendar.HOUR_OF_DAY) == 0) && (cal.get(Calendar.MINUTE) == 0) && (cal.get(Calendar.SECOND) == 0)
                && (cal.get(Calendar.MILLISECOND) == 0)) {
            return new java.sql.Date(cal.getTimeInMillis());
        }
        if ((cal.get(Calendar.YEAR) == ZERO_YEAR) && (cal.get(Calendar.MONTH) == ZERO_MONTH)
                && (cal.get(Calendar.DAY_OF_MONTH) == ZERO_DAY)) {
            return new java.sql.Time(cal.getTimeInMillis());
        }
        return new java.sql.Timestamp(cal.getTimeInMillis());
    }


    private Object readNumericCell(Cell cell) {
        double d = cell.getNumericCellValue();
        // Whole numbers become Integer, so 3.0 reads as 3 and 3.5 as Double; values beyond int
        // range stay Double.
        if (Math.floor(d) == d && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) d);
        } else {
            return Double.valueOf(cell.getNumericCellValue());
        }
    }


    /**
     * CellReference splits a reference into sheet, row and column parts, and part 2 holds the
     * column letters: 0 gives A, 25 gives Z and 26 gives AA.
     */
    public static String getExcelColumnNameForIndex(int index) {
        CellReference cr = new CellReference(0, index);
        String[] parts = cr.getCellRefParts();
        return parts[2];
    } // getExcelColumnNameForIndex()

}
