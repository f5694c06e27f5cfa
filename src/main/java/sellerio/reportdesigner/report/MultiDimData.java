package sellerio.reportdesigner.report;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.common.util.internal.QbUtil;

/**
 * This class implements a Multi Dimensional Data for a report that uses column data in a tree structure based on the break column definition and the detail columns.
 * A report with no break columns has a tree with single node (the leaf)  visible.  Leaf of this node contains the objects that can be aggregated according ColInfo's
 * aggregation spec. A report with one break column has two level tree: the top level shows objects of break column. Second level shows the
 * nodes. Each node contains a leaf that contains one objects from the break column and N Objects represents N-detail columns. This will extend
 * as number of report break columns increases.
 */
public class MultiDimData {
    private static final Logger LOGGER = Logger.getLogger(MultiDimData.class.getName());
    public MultiDimData[] multiData;

    public MultiDimData aggrData;
    public MultiDimData parent;
    PlotData plotData;
    HashMap hashmap;
    Vector<Integer> recNoVec = new Vector<Integer>();
    private int colDataMapping;
    private int fieldMapping;
    Report report;

    int level;

    /**
     * MultiDimData Constructor.
     */
    MultiDimData(Report _report) {
        report = _report;
    }

    /**
     * Returns the associated Report.
     */
    public Report getReport() {
        return report;
    }

    /**
     * Create a tree structure recursively based on the break column information in Report.
     */
    public void build(int level) {
        // Only runs for unsorted data with no record index; sorted data goes through
        // createTreeFromSortedData instead.
        if (!report.isColDataSorted() && report.recIndex == null) {
            if (level < report.breakColInfo.length) {
                hashmap = new HashMap();
                ColData colData = report.colData[report.breakColInfo[level].getMapping()];
                colData.recIndex = null;
                for (int i = 0; i < recNoVec.size(); i++) {
                    int recNo = (recNoVec.elementAt(i)).intValue();
                    Object obj = colData.getData(recNo);
                    if (hashmap.get(obj) == null) {
                        // Each distinct break value gets the next index in order of first
                        // appearance, e.g. values A, B, A, C map to 0, 1, 0, 2.
                        hashmap.put(obj, hashmap.size());
                    }
                }
                multiData = new MultiDimData[hashmap.size()];
                for (int i = 0; i < multiData.length; i++) {
                    multiData[i] = new MultiDimData(report);
                }
                for (int i = 0; i < recNoVec.size(); i++) {
                    int recNo = (recNoVec.elementAt(i)).intValue();
                    int index = ((Integer) hashmap.get(colData.getData(recNo))).intValue();
                    multiData[index].addRecNo(recNo);
                }
                // Children are built one level deeper, so a node with level equal to the number of
                // break columns is a leaf that only holds record numbers.
                level++;
                for (int i = 0; i < multiData.length; i++) {
                    multiData[i].build(level);
                }
            }
        }
    }

    // this is for the sorted data
    private MultiDimData(int lv, Report _report, MultiDimData p, int colMap, int fieldMap, MultiDimData[] children) {
        report = _report;
        parent = p;
        level = lv;
        colDataMapping = colMap;
        fieldMapping = fieldMap;
        if (children != null) {
            multiData = children;
        } else {
            plotData = new PlotData(report);
        }
    }

    /**
     * This is a method to make the Multi DImensional Data from a sorted data.
     * 
     */
    public void createTreeFromSortedData() {
        LOGGER.finest("Create tree from sorted data");
        // The tree is built in one pass over rows sorted by the break columns, so a new group
        // starts wherever any break value differs from the row before it.
        int numBreakCol = report.breakColInfo.length;
        int numRow = report.colData[0].getSize();
        // currentMDD[i] is the open node at break level i; storedMDD[i] collects level-i nodes
        // that are closed but not yet placed in their parent.
        MultiDimData[] currentMDD = new MultiDimData[numBreakCol];
        Vector[] storedMDD = new Vector[numBreakCol];
        MultiDimData p = this;
        for (int i = 0; i < numBreakCol; i++) {
            int cMap = report.breakColInfo[i].getMapping();
            // A node's fieldMapping is the index of its break value in that column's field table,
            // and it is also the slot the node takes in its parent's multiData.
            int fieldMap = report.colData[cMap].mapHashTable(0);
            if (i < numBreakCol - 1) {
                // Each inner node gets one child slot per distinct value of the next break column;
                // slots whose value never occurs under this parent stay null.
                MultiDimData[] children = new MultiDimData[report.colData[report.breakColInfo[i + 1].getMapping()]
                        .getNumField()];
                currentMDD[i] = new MultiDimData(i + 1, report, p, cMap, fieldMap, children);
                p = currentMDD[i];
            } else {
                currentMDD[i] = new MultiDimData(i + 1, report, p, cMap, fieldMap, null);
                // Row 0 opens the first path through every level, so its record goes straight into
                // the first leaf.
                currentMDD[i].plotData.add(0);
            }
            storedMDD[i] = new Vector();
        }
        // Starts at 1 because each row is compared with the one before it; with zero or one row
        // the loop does not run.
        for (int recNo = 1; recNo < numRow; recNo++) {
            for (int i = 0; i < numBreakCol; i++) {
                int cMap = report.breakColInfo[i].getMapping();
                Object oldvalue = report.colData[cMap].getData(recNo - 1);
                Object newvalue = report.colData[cMap].getData(recNo);
                // Two nulls count as equal, so rows with a null break value stay in one group
                // instead of each starting a new one.
                if ((oldvalue == null && newvalue == null)
                        || (oldvalue != null && newvalue != null && oldvalue.equals(newvalue))) {
                    if (i == numBreakCol - 1) {
                        currentMDD[i].plotData.add(recNo);
                    }
                } else {
                    // A change at level i closes the open nodes at level i and every deeper level,
                    // because a deeper group cannot go on past a break above it.
                    for (int j = i; j < numBreakCol; j++) {
                        int jcMap = report.breakColInfo[j].getMapping();
                        int jfieldMap = report.colData[jcMap].mapHashTable(recNo);
                        if (j == i) {
                            storedMDD[j].addElement(currentMDD[j]);
                        }
                        if (j < numBreakCol - 1) {
                            storedMDD[j + 1].addElement(currentMDD[j + 1]);
                            Vector cVect = storedMDD[j + 1];
                            for (int k = 0; k < cVect.size(); k++) {
                                MultiDimData tempmdd = (MultiDimData) cVect.elementAt(k);
                                int tempFieldMap = tempmdd.fieldMapping;
                                // Children whose field index falls outside the parent's slot array
                                // are dropped rather than raising an index error.
                                if ((tempFieldMap >= 0) && (tempFieldMap < currentMDD[j].multiData.length))
                                    currentMDD[j].multiData[tempFieldMap] = tempmdd;
                            }
                            cVect.removeAllElements();
                            MultiDimData parentmdd = this;
                            if (j > 0)
                                parentmdd = currentMDD[j - 1];
                            MultiDimData[] children = new MultiDimData[report.colData[report.breakColInfo[j + 1]
                                    .getMapping()].getNumField()];
                            // The parent is the node just opened at level j-1, or this root for
                            // the top level, so the new subtree hangs under the current path.
                            currentMDD[j] = new MultiDimData(j + 1, report, parentmdd, jcMap, jfieldMap, children);
                        } else {
                            MultiDimData parentmdd = this;
                            if (j > 0)
                                parentmdd = currentMDD[j - 1];
                            currentMDD[j] = new MultiDimData(j + 1, report, parentmdd, jcMap, jfieldMap, null);
                            currentMDD[j].plotData.add(recNo);

                        }
                    }
                    // Forces the outer loop to end; deeper levels were already handled by the
                    // inner loop for this row.
                    i = numBreakCol;
                }
            }
        }
        // after the last row: attach the remaining nodes to their parents
        for (int i = numBreakCol - 1; i >= -1; i--) {
            if (i > -1)
                storedMDD[i].addElement(currentMDD[i]);
            if (i < numBreakCol - 1) {
                MultiDimData pmdd = this;
                if (i > -1)
                    pmdd = currentMDD[i];
                Vector cVect = storedMDD[i + 1];
                for (int k = 0; k < cVect.size(); k++) {
                    MultiDimData tempmdd = (MultiDimData) cVect.elementAt(k);
                    int tempFieldMap = tempmdd.fieldMapping;
                    if ((tempFieldMap >= 0) && (pmdd.multiData != null) && (tempFieldMap < pmdd.multiData.length))
                        pmdd.multiData[tempFieldMap] = tempmdd;
                }
                cVect.removeAllElements();
            }
        }
    }

    /**
     * Adds the given rownumber to the leaf's recNoVec variable.
     */
    public void addRecNo(Integer integer) {
        recNoVec.addElement(integer);

    }

    Object getValue(int row, int col) {
        if (!report.isAggregationOn()) {
            return plotData.getValue(row, col);
        }
        // With aggregation on, the row is ignored and the leaf returns one computed value per
        // column.
        return plotData.getComputedValue(col);

    }

    Object getComputedValue(int col) {

        if (!report.isAggregationOn()) {
            return null;
        }
        Vector<Object> list = new Vector<Object>();
        getValueList(col, list);

        return Aggregation.getComputedValue(report.valColInfo[col].getAggregation(), QbUtil.toArray(list));

    }

    /**
     * Returns the Object's value list.
     */
    public void getValueList(int col, Vector<Object> elt) {

        // Once a level is aggregated, only aggrData supplies values, so the remaining siblings in
        // multiData are left out of the list.
        if (aggrData != null) {
            aggrData.getValueList(col, elt);
        } else if (multiData != null) {
            for (MultiDimData element : multiData) {
                if (element != null) {
                    element.getValueList(col, elt);
                }
            }
        } else {
            Object[] list = plotData.getColumnValue(col);
            for (Object element : list) {
                elt.addElement(element);
            }
        }

    }

    int getValueCount() {
        if (plotData.isEmpty()) {
            return 0;
        }
        if (report.isAggregationOn()) {
            return 1;
        }
        return plotData.countElement();

    }

    Object getFieldName() {
        // fieldMapping indexes the field-name table of the column given by colDataMapping, the
        // same index used to place this node in its parent.
        return report.colData[colDataMapping].getFieldName()[fieldMapping];
    }

    void setAggrDataForMultiDimData(boolean[] rowBreakAggrIncluded, boolean[] colBreakAggrIncluded) {
        // if either is null - then quit - return right away.
        if ((rowBreakAggrIncluded == null) || (colBreakAggrIncluded == null)) {
            return;
        }
        // Row break flags come first, followed by column break flags, so index n of the combined
        // array matches tree level n.
        boolean[] aggrIncluded = new boolean[rowBreakAggrIncluded.length + colBreakAggrIncluded.length];
        int i = 0;
        // also find out if any aggregation to be set for any column in the table at all.
        boolean isAggrDataIncluded = false;
        for (; i < rowBreakAggrIncluded.length; i++) {
            aggrIncluded[i] = rowBreakAggrIncluded[i];
            if (rowBreakAggrIncluded[i]) {
                isAggrDataIncluded = true;
            }
        }
        for (boolean element : colBreakAggrIncluded) {
            aggrIncluded[i++] = element;
            if (element) {
                isAggrDataIncluded = true;
            }
        }
        // If no flag is set, the tree is not changed.
        if (isAggrDataIncluded) {
            setAggrDataForMultiDimData(0, aggrIncluded);
        }
    }

    /*
     * recursive function that goes through the multi dimensional data and finds out on which level aggregation column can be created.
     * The first child of an aggregated level is moved into "aggrData", which holds the value for the OLAP-aggregation.
     */
    private void setAggrDataForMultiDimData(int level, boolean[] aggrIncluded) {
        if (level >= aggrIncluded.length) {
            return;
        }

        if (aggrIncluded[level]) {
            // The first child is taken out of multiData and held as aggrData; with one child or
            // fewer the level is left unchanged and only a warning is logged.
            if (multiData.length > 1) {
                // multiData must be non-null here; a node with a set flag and no children would
                // fail on this length check.
                MultiDimData[] newMultiData = new MultiDimData[multiData.length - 1];
                aggrData = multiData[0];
                for (int i = 1; i < multiData.length; i++) {
                    newMultiData[i - 1] = multiData[i];
                }
                multiData = newMultiData;
            } else {
                LOGGER.warning("Cannot perform OLAP aggregation: need more than 1 distinct object in break level");
            }
        }
        if (multiData != null) {
            for (MultiDimData element : multiData) {
                if (element != null) {
                    element.setAggrDataForMultiDimData(level + 1, aggrIncluded);
                }
            }
        }
        if (aggrData != null) {
            // The aggregated child is walked too, so flags on deeper levels also apply beneath it.
            aggrData.setAggrDataForMultiDimData(level + 1, aggrIncluded);
        }
    }

}
