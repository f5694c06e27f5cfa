package sellerio.datasourcemanager.manager;

/**
 * An Excel file node: the workbook, the sheet, the cell range that holds the data, how the data
 * are laid out and the SQL types of the columns.
 */
public class ExcelFileNode extends DefaultDataSourceNode {

    String filename;
    String sheetName;
    /**
     * These are the lower bounds of the cell range. maxRow and maxColumn give the upper bounds,
     * where -1 leaves the range open.
     */
    int minRow = 0;
    int minColumn = 0;
    // -1: up to the last row or column with data
    int maxRow = -1;
    int maxColumn = -1;
    boolean includeNewData = false;
    boolean hasHeader = false;
    boolean dataAreRows = false;
    int[] dataTypes = null;

    public ExcelFileNode(String name) {
        super(name);
    }

    /**
     * The name is kept as the node's user object.
     */
    public String getName() {
        return (String) getUserObject();
    }

    public void setName(String name) {
        setUserObject(name);
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getMinRow() {
        return minRow;
    }

    public void setMinRow(int minRow) {
        this.minRow = minRow;
    }

    public int getMinColumn() {
        return minColumn;
    }

    public void setMinColumn(int minColumn) {
        this.minColumn = minColumn;
    }

    public int getMaxRow() {
        return maxRow;
    }

    /**
     * -1 runs the range up to the last row with data.
     */
    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    public int getMaxColumn() {
        return maxColumn;
    }

    /**
     * -1 runs the range up to the last column with data.
     */
    public void setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
    }

    public boolean isIncludeNewData() {
        return includeNewData;
    }

    public void setIncludeNewData(boolean includeNewData) {
        this.includeNewData = includeNewData;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public boolean isDataAreRows() {
        return dataAreRows;
    }

    public void setDataAreRows(boolean dataAreRows) {
        this.dataAreRows = dataAreRows;
    }

    /**
     * Gets the SQL type (java.sql.Types) of each column, or null when none are set
     */
    public int[] getDataTypes() {
        return dataTypes;
    }

    /**
     * The array is kept as given, not copied. Later changes made through the caller's reference
     * show here.
     */
    public void setDataTypes(int[] dataTypes) {
        this.dataTypes = dataTypes;
    }
}
