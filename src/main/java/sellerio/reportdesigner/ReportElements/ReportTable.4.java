package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;
import sellerio.common.util.internal.QbUtil;

public class ReportTable extends ReportTableElement implements Serializable {

    private Vector<ReportColumn> columns = new Vector<ReportColumn>();
    private Vector<ReportElement> charts = new Vector<ReportElement>();
    protected ReportSection header;
    protected ReportSection footer;
    private Vector<SubReportObject> subReports = new Vector<SubReportObject>();
    public int[] indexArray;
    private int index = 0;
    protected ReportSection masterSection = null;

    /**
     * Only chart entries that are ReportChartObject instances are returned; other images in the
     * same list are skipped.
     */
    public ReportChartObject[] getReportChartObjects() {
        Vector<ReportElement> vec = new Vector<>();
        for (int i = 0; i < charts.size(); i++) {
            if (charts.elementAt(i) instanceof ReportChartObject) {
                vec.addElement(charts.elementAt(i));
            }
        }
        ReportChartObject[] tmp = new ReportChartObject[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            tmp[i] = (ReportChartObject) vec.elementAt(i);
        }
        return tmp;
    }

    public int getImageCount() {
        return charts.size();
    }

    public ReportImage getImage(int idx) {
        // The cast throws ClassCastException if an entry in charts is not a ReportImage.
        return (ReportImage) charts.elementAt(idx);
    }

    public ReportImage[] getImage() {
        int size = getImageCount();
        ReportImage[] temp = new ReportImage[size];
        for (int i = 0; i < size; i++) {
            temp[i] = (ReportImage) (ReportImage) charts.elementAt(i);
        }
        return temp;
    }

    public void addImage(ReportImage cht) {
        // An image with no ID inherits one derived from this table's ID, checked against the IDs
        // already in charts; a table without an ID leaves the image unchanged.
        if (!getID().equals("") && cht.getID().equals("")) {
            cht.setID(getID(), QbUtil.toArray(charts));
        }
        charts.addElement(cht);
    }

    public void addImage(int idx, ReportImage cht) {
        // Same ID rule as addImage, computed before insertion so the new image is not among the
        // IDs checked.
        if (!getID().equals("") && cht.getID().equals("")) {
            cht.setID(getID(), QbUtil.toArray(charts));
        }
        charts.insertElementAt(cht, idx);
    }

    public void removeImage(int idx) {
        charts.removeElementAt(idx);
    }

    /**
     * Matches with equals, so which image is found depends on ReportImage's equals, not on the ID
     * used by update.
     */
    public int indexOf(ReportImage cht) {
        for (int i = 0; i < charts.size(); i++) {
            if (getImage(i).equals(cht)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the first image whose ID matches, keeping its position; returns -1 and adds nothing
     * when no ID matches.
     */
    public int update(ReportImage cht) {
        for (int i = 0; i < charts.size(); i++) {
            if (getImage(i).getID().equals(cht.getID())) {
                charts.setElementAt(cht, i);
                return i;
            }
        }
        return -1;
    }

    public void removeImage(ReportImage cht) {
        int cellIndex = indexOf(cht);
        if (cellIndex < 0) {
            return;
        }
        removeImage(cellIndex);
    }

    /**
     * Removes the column wrap from the header, the table's image list and the footer; header and
     * footer must be non-null.
     */
    public void removeColumnWrap(ColumnWrap col) {
        header.removeData(col);
        removeImage(col);
        footer.removeData(col);
    }

    public int[] findImageIndex(double cx, double cy) {
        Vector<Integer> index = new Vector<>();
        // Walks from the last image down, so the returned indices run from highest to lowest;
        // callers can remove by index in this order without shifting the ones still to come.
        for (int i = getImageCount() - 1; i >= 0; i--) {
            if (getImage(i).contains(cx, cy)) {
                index.addElement(i);
            }
        }
        // Null, not an empty array, signals that no image contains the point.
        if (index.size() == 0) {
            return null;
        }
        int[] indexArray = new int[index.size()];
        for (int i = 0; i < index.size(); i++) {
            indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
        }

        return indexArray;
    }

    public ReportImage[] getSortedImages() {
        return (ReportImage[]) (ReportImage[]) sortElement(getImages(), 1, true);
    }

    private ReportImage[] getImages() {
        ReportImage[] tmp = new ReportImage[charts.size()];
        for (int i = 0; i < charts.size(); i++) {
            tmp[i] = (ReportImage) charts.elementAt(i);
        }
        return tmp;
    }

    /**
     * Adds a sub report to this table
     */
    public void addSubReport(SubReportObject sreport) {
        // A sub report with no ID takes one based on this table's ID, unique among the existing
        // sub reports.
        if (!getID().equals("") && sreport.getID().equals("")) {
            sreport.setID(getID(), QbUtil.toArray(subReports));
        }
        subReports.addElement(sreport);
    }

    /**
     * returns an sorted array of sub reports
     */
    public SubReportObject[] getSortedSubReports() {
        return (SubReportObject[]) (SubReportObject[]) sortElement(getSubReports(), 1, true);
    }

    /**
     * removes all sub reports associated with this table
     */
    public void removeAllSubReports() {
        subReports.removeAllElements();
    }

    /**
     * removes reference to sub reports
     */
    public void removeSubReportsReference() {
        // Swaps in a new list instead of clearing, so anyone holding the old vector keeps its
        // contents, unlike removeAllSubReports.
        subReports = new Vector<>();
    }

    /**
     * returns the indices of the sub reports which contain the point, or null
     * if none does
     */
    public int[] findSubReportIndex(double cx, double cy) {
        Vector<Integer> index = new Vector<>();

        // Walks backwards like findImageIndex, so indices come out highest first.
        for (int i = getSubReportCount() - 1; i >= 0; i--) {
            if (getSubReport(i).contains(cx, cy)) {
                index.addElement(i);
            }
        }

        if (index.size() == 0) {
            return null;
        }
        int[] indexArray = new int[index.size()];
        for (int i = 0; i < index.size(); i++) {
            indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
        }
        return indexArray;
    }

    private int indexOfSubReport(SubReportObject cht) {
        for (int i = 0; i < subReports.size(); i++) {
            if (getSubReport(i).equals(cht)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * removes the sub report from the table
     */
    public void removeSubReport(SubReportObject cht) {
        int cellIndex = indexOfSubReport(cht);
        if (cellIndex < 0) {
            return;
        }
        removeSubReport(cellIndex);
    }

    /**
     * removes the sub report with the filename from the table
     */
    public void removeSubReportWithFileName(String filename) {
        if (subReports == null) {
            return;
        }
        // Runs from the end so removals do not shift entries still to be checked; every sub report
        // with a matching file name is removed.
        for (int i = subReports.size() - 1; i >= 0; i--) {
            if (subReports.elementAt(i).getFileName().equals(filename)) {
                subReports.removeElementAt(i);
            }
        }

    }

    /**
     * removes the sub report at the index from the table
     */
    public void removeSubReport(int index) {
        subReports.removeElementAt(index);
    }

    /**
     * returns the subreport at the index
     */
    public SubReportObject getSubReport(int index) {
        // Out of range gives null rather than an exception, unlike removeSubReport(int).
        if (index < 0 || index >= subReports.size()) {
            return null;
        }
        return subReports.elementAt(index);
    }

    /**
     * returns the number of sub reports in this table
     */
    public int getSubReportCount() {
        return subReports.size();
    }

    private SubReportObject[] getSubReports() {
        SubReportObject[] tmp = new SubReportObject[subReports.size()];
        for (int i = 0; i < subReports.size(); i++) {
            tmp[i] = subReports.elementAt(i);
        }
        return tmp;
    }

    /**
     * returns an array of all the subreports in table and section
     */
    public SubReportObject[] getAllSubReports() {
        Vector<SubReportObject> sreports = new Vector<>();
        // Section sub reports come first, then the table's own, so indices here do not match
        // getSubReport indices.
        QbUtil.addArrayToVector(sreports, getSectionSubReports());
        QbUtil.addArrayToVector(sreports, getSubReports());

        SubReportObject[] tmp = new SubReportObject[sreports.size()];
        for (int i = 0; i < sreports.size(); i++) {
            tmp[i] = sreports.elementAt(i);
        }
        return tmp;
    }

    protected SubReportObject[] getSectionSubReports() {
        Vector<SubReportObject> sreports = new Vector<>();
        QbUtil.addArrayToVector(sreports, header.getSubReports());
        QbUtil.addArrayToVector(sreports, footer.getSubReports());

        SubReportObject[] tmp = new SubReportObject[sreports.size()];
        for (int i = 0; i < sreports.size(); i++) {
            tmp[i] = sreports.elementAt(i);
        }
        return tmp;
    }

    /**
     * renames the subreport filename
     */
    public void renameSubReportFileNames(String[] oldFileNames, String[] newFileNames) {
        // Mismatched or null arrays make the call do nothing; names pair by index, old to new.
        if (subReports == null || oldFileNames == null || newFileNames == null || oldFileNames.length != newFileNames.length) {
            return;
        }
        for (int i = 0; i < subReports.size(); i++) {
            for (int j = 0; j < oldFileNames.length; j++) {
                if (oldFileNames[j].equals(subReports.elementAt(i).getFileName())) {
                    subReports.elementAt(i).setFileName(newFileNames[j]);
                    subReports.elementAt(i).setText(newFileNames[j]);
                    // Stops at the first matching old name, so each sub report is renamed once
                    // even if the new name also appears among the old ones.
                    j = oldFileNames.length; // break out of loop
                }
            }
        }
    }

    /**
     * sets parameters for the sub report
     */
    public void setSubReportParameterMap(String filename, String[] paramMap) {
        // Header and footer sub reports are updated before the table's own, and they run even when
        // the list is null.
        header.setSubReportParameterMap(filename, paramMap);
        footer.setSubReportParameterMap(filename, paramMap);
        if (subReports == null) {
            return;
        }
        for (int i = subReports.size() - 1; i >= 0; i--) {
            if (subReports.elementAt(i).getFileName().equals(filename)) {
                subReports.elementAt(i).setParameterMap(paramMap);
            }
        }
    }

    /**
     * sets parameters for the chart
     */
    public void setChartParameterMap(String filename, String[] paramMap) {

        header.setChartParameterMap(filename, paramMap);
        footer.setChartParameterMap(filename, paramMap);
        if (charts == null) {
            return;
        }
        for (int i = charts.size() - 1; i >= 0; i--) {
            // Charts match by their text, ignoring case, not by a file name field; entries with
            // null text are skipped.
            if ((charts.elementAt(i) instanceof ReportChartObject) && ((ReportChartObject) charts.elementAt(i)).getText() != null
                    && ((ReportChartObject) charts.elementAt(i)).getText().equalsIgnoreCase(filename)) {
                ((ReportChartObject) charts.elementAt(i)).setParameterMap(paramMap);
            }
        }

    }

    /**
     * sets the master section of the table
     */
    public void setMasterSection(ReportSection mSection) {
        masterSection = mSection;
    }

    /**
     * returns the master section of the table
     */
    public ReportSection getMasterSection() {
        return masterSection;
    }

    /**
     * returns the master section if x,y contains point
     */
    public ReportSection findMasterSection(double x, double y) {
        // A hidden master section never matches, even when the point lies inside it.
        if (masterSection != null && masterSection.isVisible()) {
            if (masterSection.contains(x, y)) {
                return masterSection;
            }
        }
        return null;
    }

    /**
     * returns the columns
     */
    public Vector<ReportColumn> getColumns() {
        return columns;
    }

    /**
     * sets the columns
     */
    void setColumns(Vector<ReportColumn> newColumns) {
        columns = newColumns;
    }

    /**
     * returns the number of columns
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * returns whether the table is valid
     */
    public boolean isValid() {
        for (int i = 0; i < columns.size(); i++) {
            if (!getColumn(i).isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns the column at the index
     */
    public ReportColumn getColumn(int idx) {
        // Out of range gives null; callers iterating below getColumnCount always get a column.
        if (idx < 0 || idx >= columns.size()) {
            return null;
        }
        return columns.elementAt(idx);
    }

    /**
     * returns whether the element is a column in this table
     */
    public boolean hasColumn(ReportElement elt) {
        for (int i = 0; i < getColumnCount(); i++) {
            // Compares by identity, while getColumnIndex matches by ID.
            if (getColumn(i) == elt) {
                return true;
            }
        }
        return false;
    }

    /**
     * return the index of the element in the column list
     */
    public int getColumnIndex(ReportElement elt) {
        for (int i = 0; i < getColumnCount(); i++) {
            // Matches by ID, so a different object with the same ID is found; -1 when none
            // matches.
            if (getColumn(i).getID().equals(elt.getID())) {
                return i;
            }
        }
        return -1;

    }

    /**
     * returns the columns in this table
     */
    public ReportColumn[] getColumn() {
        int size = getColumnCount();
        ReportColumn[] temp = new ReportColumn[size];
        for (int i = 0; i < size; i++) {
            temp[i] = columns.elementAt(i);
        }
        return temp;
    }

    /**
     * adds a column to this table
     */
    public void addColumn(ReportColumn col) {
        // A column with no ID takes one based on this table's ID, checked against the existing
        // columns.
        if (!getID().equals("") && col.getID().equals("")) {
            col.setID(getID(), QbUtil.toArray(columns));
        }
        columns.addElement(col);
    }

    /**
     * adds a column to this table at index
     */
    public void addColumn(int idx, ReportColumn col) {
        if (!getID().equals("") && col.getID().equals("")) {
            col.setID(getID(), QbUtil.toArray(columns));
        }
        columns.insertElementAt(col, idx);
    }

    /**
     * removes the column from this table
     */
    public void removeColumn(int idx) {
        columns.removeElementAt(idx);
    }

    /**
     * returns an array of booleans representing if each column is visible
     */
    public boolean[] getVisibleColumns() {
        // Returns null rather than an empty array when there are no columns, so callers must check
        // for null.
        if (getColumnCount() == 0) {
            return null;
        }
        boolean[] visible = new boolean[getColumnCount()];
        for (int i = 0; i < getColumnCount(); i++) {
            visible[i] = getColumn(i).isVisible();
        }
        return visible;
    }

    /**
     * returns the number visible columns
     */
    public int getVisibleColumnCount() {
        return getVisibleColumnCount(columns);
    }

    private static int getVisibleColumnCount(Vector<ReportColumn> columns) {
        int ct = 0;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.elementAt(i).isVisible()) {
                ct++;
            }
        }
        return ct;
    }

    private static int getVisibleColumnCount(ReportElement[] columns) {
        int ct = 0;
        for (ReportElement column2 : columns) {
            if (column2.isVisible()) {
                ct++;
            }
        }
        return ct;
    }

    /**
     * returns a list of all the invisible columns
     */
    public ReportColumn[] getInvisibleColumnList() {
        // The array is sized from the invisible count, so the fill below writes exactly that many
        // entries when visibility does not change during the loop.
        int ct = getColumnCount() - getVisibleColumnCount();
        ReportColumn[] cols = new ReportColumn[ct];
        int ct2 = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (!getColumn(i).isVisible()) {
                cols[ct2++] = getColumn(i);
            }
        }
        return cols;
    }

    /**
     * returns a list of all visible columns
     */
    public ReportColumn[] getVisibleColumnList() {
        ReportColumn[] cols = new ReportColumn[getVisibleColumnCount()];
        int ct2 = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            // The bound check keeps the fill within the array if a column's visibility changes
            // between counting and filling.
            if (getColumn(i).isVisible() && ct2 < cols.length) {
                cols[ct2++] = getColumn(i);
            }
        }
        return cols;
    }

    /**
     * returns a list of all visible columns sorted by x axis position
     */
    public ReportColumn[] getSortedVisibleColumns() {
        // No columns gives null, not an empty array, even when images or sub reports exist.
        if (getColumnCount() == 0) {
            return null;
        }
        return (ReportColumn[]) (ReportColumn[]) sortElement(getVisibleColumnList(), 1, true);
    }

    /**
     * returns a list of all visible elements (columns and images sorted by x
     * axis
     */
    public ReportElement[] getXSortedVisibleElements() {
        // A table with no columns returns null even if it holds images, sub reports or a master
        // section.
        if (getColumnCount() == 0) {
            return null;
        }
        ReportColumn[] col = getVisibleColumnList();
        // Length is visible columns plus images, sub reports and RTF objects, plus one for the
        // master section; the fill loop below must follow the same order: columns, images, RTF
        // objects, sub reports, then master last.
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }
        return sortElement(elt, 1, true);
    }

    /**
     * returns a list of all visible elements (columns and images sorted by y
     * axis
     */
    public ReportElement[] getYSortedVisibleElements() {
        if (getColumnCount() == 0) {
            return null;
        }
        ReportColumn[] col = getVisibleColumnList();
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }

        // Axis 0 sorts along y here, 1 along x in the other methods and 2 along z.
        return sortElement(elt, 0, true);
    }

    /**
     * returns a list of all visible elements (columns and images sorted by z
     * axis position
     */
    public ReportElement[] getZSortedVisibleElements() {
        if (getColumnCount() == 0) {
            return null;
        }
        ReportColumn[] col = getVisibleColumnList();
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }
        return sortElement(elt, 2, true);
    }

    /**
     * collects the colors used in this table
     */
    @Override
    public Vector<Color> getAllColors(Vector<Color> colors) {
        // Colors gather from the base element, then header, footer and each non-guideline element,
        // each call getting the vector built so far.
        colors = super.getAllColors(colors);
        ReportElement[] elts = getTableElementsNoGL();
        colors = header.getAllColors(colors);
        colors = footer.getAllColors(colors);
        for (ReportElement elt : elts) {
            colors = elt.getAllColors(colors);
        }
        return colors;
    }

    /**
     * Returns all elements in this table that are not guidelines.
     */
    public ReportElement[] getTableElementsNoGL() {
        ReportElement[] old = getTableElements();
        Vector<ReportElement> vec = new Vector<>();
        for (int i = 0; i < old.length; i++) {
            if (!(old[i] instanceof GuideLine)) {
                vec.addElement(old[i]);
            }
        }

        ReportElement[] elts = new ReportElement[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            elts[i] = vec.elementAt(i);
        }
        return elts;
    }

    /**
     * Returns all elements in this table that are not guidelines and pass
     * the security filter.
     */
    public ReportElement[] getTableElementsNoGLWithSecuredMode() {
        ReportElement[] old = getTableElements();
        Vector<ReportElement> vec = new Vector<>();
        for (ReportElement element : old) {
            // An element is kept only when the security filter returns non-null for it.
            if (!(element instanceof GuideLine) && filterElementForSecurity(element) != null) {
                vec.addElement(element);
            }
        }

        ReportElement[] elts = new ReportElement[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            elts[i] = vec.elementAt(i);
        }
        return elts;
    }

    /**
     * returns a list of all elements in this table
     */
    public ReportElement[] getAllTableElements() {
        int length = getColumnCount() + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < getColumnCount()) {
                elt[i] = getColumn(i);
            } else if (i < getColumnCount() + getImageCount()) {
                elt[i] = getImage(i - getColumnCount());
            } else if (i < getColumnCount() + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - getColumnCount() - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - getColumnCount() - getImageCount() - getRTFObjectCount());
            }
        }
        return elt;
    }

    /**
     * Returns all the visible elements in the table
     */
    public ReportElement[] getTableElements() {
        return getTableElements(true);
    }

    /**
     * Returns the elements in the table
     */
    public ReportElement[] getTableElements(boolean applyToVisibleColOnly) {
        return getTableElements(applyToVisibleColOnly, false);
    }

    /**
     * Returns the elements in the table
     *
     * @param applyToVisibleColOnly if true, only visible columns will be
     * returned
     * @param sortColumns: Only relevant if applyToVisibleColOnly is set to
     * true. If this parameter is set to true, the visible columns are sorted.
     * @return An array of the ReportElement objects in the table.
     */
    public ReportElement[] getTableElements(boolean applyToVisibleColOnly, boolean sortColumns) {
        ReportColumn[] col = null;
        if (applyToVisibleColOnly) {
            if (sortColumns) {
                // getSortedVisibleColumns returns null when the table has no columns, and
                // col.length below then throws; callers asking for sorted columns need at least
                // one column.
                col = getSortedVisibleColumns();
            } else {
                col = getVisibleColumnList();
            }
        } else {
            col = new ReportColumn[columns.size()];
            for (int i = 0; i < col.length; i++) {
                col[i] = getColumn(i);
            }
            // When all columns are wanted they are sorted along x, whatever sortColumns says;
            // sortColumns only applies to the visible-only path.
            col = (ReportColumn[]) (ReportColumn[]) sortElement(col, 1, true);
        }
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }

        return elt;
    }

    /**
     * returns a list of all visible elements in this table row
     */
    public ReportElement[] getTableElements(int rowId) {
        return getTableElements(new FormattedRowKey(rowId, null));
    }

    /**
     * returns a list of all visible elements in this table row
     */
    public ReportElement[] getTableElements(FormattedRowKey key) {
        // A key with no formatted row falls back to the plain visible element list, so callers get
        // the same shape either way.
        if (!isFormattedRow(key)) {
            return getTableElements();
        }
        FormattedRow row = getFormattedRow(key);
        Vector<ReportElement> elements = row.getRowElements();

        ReportColumn[] col = getVisibleColumnList();
        // Row elements of the formatted row sit right after the visible columns, so every later
        // offset also subtracts elements.size(). Example: 2 columns, 3 row elements, 1 image: the
        // image lands at slot 5.
        int length = col.length + elements.size() + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + elements.size()) {
                elt[i] = elements.elementAt(i - col.length);
            } else if (i < col.length + elements.size() + getImageCount()) {
                elt[i] = getImage(i - col.length - elements.size());
            } else if (i < col.length + elements.size() + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - elements.size() - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - elements.size() - getImageCount() - getRTFObjectCount());
            }
        }

        return elt;
    }

    /**
     * Returns True if table has visible columns, lines or grids
     */
    public boolean hasVisibleElements() {
        if (getVisibleColumnCount() > 0) {
            return true;
        }
        // Only lines and grids among the images count as visible content; other image types do
        // not.
        for (int i = 0; i < getImageCount(); i++) {
            ReportImage img = getImage(i);
            if (img instanceof ReportLine || img instanceof ReportGrid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the drill-down data of the column at the index; errors are ignored
     */
    public void setDrillDownData(int columnIndex, Object data) {
        // A bad index makes getColumn return null, and the resulting exception is swallowed, so
        // the call then does nothing.
        try {
            ReportColumn column = getColumn(columnIndex);
            column.setDrillDownData(data);
        } catch (Exception e) {
        }
    }

    /**
     * Moves all elements to the right or below the elt.
     */
    public void shift(ReportElement elt, boolean isHorizontal, double change) {
        // Only non-guideline elements passing the security filter are moved.
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.shift(elt, temp, isHorizontal, change);
    }

    /**
     * Moves all elements to the right or below the elt.
     */
    public void shiftOnMove(ReportElement elt, boolean isHorizontal, double change) {
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.shiftOnMove(elt, temp, isHorizontal, change);
    }

    public void resizeForCrossTabFixedField(Vector<ReportElement> resizeItems, double ratioW, double ratioH, double startXD, double startYD) {
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.resizeForCrossTabFixedField(resizeItems, temp, ratioW, ratioH, startXD, startYD);
    }

    /**
     * Moves all elements to the right or below the elt.
     */
    public void shiftObjectsOnMove(ReportElement elt, boolean isHorizontal, double change) {
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.shiftObjectsOnMove(elt, temp, isHorizontal, change);
    }

}
