/*
 * Keeps a stack of drill-down selections made on a chart and reloads the chart's data filtered by
 * all of them. nextDrill pushes a OneDrill built from a PickData, while previousDrill and
 * removeLastDrill pop the newest one. nextDrill, previousDrill and currentDrill each finish in
 * getNewData, which turns the whole stack into a FilterInfo and fetches from the chart's source.
 * numElements is shared state that must equal the summed dim of the stacked drills, since
 * createFilterInfo sizes its arrays by it. createPreprocInfo and setChartType translate between a
 * chart's 0-based data map and the 1-based column indexes of PreprocInfo.
 */
package sellerio.chart;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.util.IResultSet;
import sellerio.util.PickData;

public class DrillHistory {
  private static final Logger LOGGER = Logger.getLogger(DrillHistory.class.getName());

  /**
   * Supplies the source settings and null-column options read on every reload.
   */
  Chart parentChart = null;

  /**
   * Entry i is the ColMetaData of 1-based column i + 1, so 1-based drill indexes subtract one
   * before lookup.
   */
  Vector originalMetaData = null; // with column names + types for the original metadata

  /**
   * Used as a stack: element 0 is the oldest drill, the last element is the newest.
   */
  Vector drillVector = null; // vector containing all drills.

  /**
   * If this drifts from the summed dims, createFilterInfo's arrays are sized wrongly.
   */
  int numElements = 0; // total number of columns in the entire set of drills.

  public DrillHistory(final Chart parentChart, final Vector originalMetaData) {
    this.parentChart = parentChart;
    this.originalMetaData = originalMetaData;
    drillVector = new Vector(10);
    numElements = 0;
  }

  /**
   * Returns the 0-based column holding the category: entry 0 of the map for stack charts with two
   * dimensions and for regular charts with one, entry 1 otherwise. Example: a regular chart with
   * dataDim 2 and map {3, 5} gives 5.
   */
  public int getCategoryIndex(final int[] mDataMap, final int dataDim, final int chartType,
      final boolean is2DChart) {
    int index;
    if (Chart.stackType(chartType)) {
      if (dataDim == 2) {
        index = mDataMap[0];
      } else {
        index = mDataMap[1];
      }
    } else
        // must be a regular chart.
      if (dataDim == 1) {
        index = mDataMap[0];
      } else {
        index = mDataMap[1];
      }
    return index;
  }

  /**
   * Returns -1 when the chart has no series (stack chart with two dimensions, regular chart with
   * one), otherwise entry 0 of the map.
   */
  public int getSeriesIndex(final int[] mDataMap, final int dataDim, final int chartType,
      final boolean is2DChart) {
    int index;
    if (Chart.stackType(chartType)) {
      if (dataDim == 2) {
        index = -1;
      } else {
        index = mDataMap[0];
      }
    } else
        // must be a regular chart.
      if (dataDim == 1) {
        index = -1;
      } else {
        index = mDataMap[0];
      }

    return index;
  }

  /**
   * Only stack charts have a sum-by column: entry 1 with two dimensions, entry 2 with three;
   * regular charts get -1.
   */
  public int getSumByIndex(final int[] mDataMap, final int dataDim, final int chartType,
      final boolean is2DChart) {
    int index;
    if (Chart.stackType(chartType)) {
      if (dataDim == 2) {
        index = mDataMap[1];
      } else {
        index = mDataMap[2];
      }
    } else
        // must be a regular chart.
    {
      index = -1;
    }

    return index;
  }

  /**
   * Converts the chart's 0-based columns to 1-based PreprocInfo indexes, keeping -1 for absent
   * ones. Example: valCol 2 and a stack chart with dim 3 and map {4, 0, 1} give aggrColIndex[0] 3,
   * selectColIndex 1, groupColIndex {5, 2}. The category must resolve to a real metadata entry, as
   * it is not checked for -1.
   */
  public PreprocInfo createPreprocInfo(final int[] map, final int dim, final int valCol,
      final int subvalCol, final int cType, final boolean is2DChart, final int primaryAggregate,
      final int secondaryAggregate) {
    int primaryIndex = -1;
    int secondaryIndex = -1;
    int categoryIndex = -1;
    int seriesIndex = -1;
    int sumByIndex = -1;

    if (valCol >= 0) {
      primaryIndex = valCol + 1;
    }
    if (subvalCol >= 0) {
      secondaryIndex = subvalCol + 1;
    }

    categoryIndex = getCategoryIndex(map, dim, cType, is2DChart);

    // categoryIndex is still 0-based here, so it indexes originalMetaData directly.
    final int categoryType =
        ((ColMetaData) originalMetaData.elementAt(categoryIndex)).getSQLType();
    final PreprocInfo tsInfo = new PreprocInfo(categoryType);
    tsInfo.selectColIndex = categoryIndex + 1;
    tsInfo.aggrColIndex[0] = primaryIndex;
    tsInfo.aggrColIndex[1] = secondaryIndex;

    seriesIndex = getSeriesIndex(map, dim, cType, is2DChart);
    if (seriesIndex >= 0) {
      seriesIndex = seriesIndex + 1;
    }
    tsInfo.groupColIndex[0] = seriesIndex;

    sumByIndex = getSumByIndex(map, dim, cType, is2DChart);
    if (sumByIndex >= 0) {
      sumByIndex = sumByIndex + 1;
    }
    tsInfo.groupColIndex[1] = sumByIndex;

    tsInfo.aggrOp[0] = primaryAggregate;
    tsInfo.aggrOp[1] = secondaryAggregate;

    return tsInfo;
  }

  /**
   * Builds the data map for preprocessed results, whose columns are the category at 0, then the
   * series and the sum-by when present, then the primary and optional secondary value. Example:
   * series plus sum-by gives dim 3, map {1, 0, 2}, value column 3 and, with a secondary aggregate,
   * subvalue column 4.
   */
  public void setChartType(final Chart chart, final PreprocInfo tsInfo) {
    boolean seriesExists = false;
    boolean sumByExists = false;
    int dim = 1; // at least the category will always exist.
    int valueCol = 0;
    int subvalueCol = -1;
    // Each grouping column present adds one dimension and one leading result column.
    if (tsInfo.groupColIndex[0] >= 0) {
      seriesExists = true;
      dim++;
    }

    if (tsInfo.groupColIndex[1] >= 0) {
      sumByExists = true;
      dim++;
    }

    final int[] datamap = new int[dim];
    if (seriesExists) {
      datamap[0] = 1;
      datamap[1] = 0;
      if (dim == 2) {
        valueCol = 2;
        // createPreprocInfo stores -1 for a missing secondary aggregate, so a value of at least 1
        // means one was requested.
        if (tsInfo.aggrColIndex[1] >= 1) {
          subvalueCol = 3;
        }
      } else {
        // Reached only with dim 3, where both series and sum-by exist.
        datamap[2] = 2;
        valueCol = 3;
        if (tsInfo.aggrColIndex[1] >= 1) {
          subvalueCol = 4;
        }
      }
    } else if (sumByExists) {
      datamap[0] = 0; // The chart will be chosen from the set of
      datamap[1] = 1; // 2D and 3D stack-type charts
      valueCol = 2;
      if (tsInfo.aggrColIndex[1] >= 1) {
        subvalueCol = 3;
      }

    } else {
      // Category only: the value sits right after it in column 1.
      datamap[0] = 0;
      valueCol = 1;
      if (tsInfo.aggrColIndex[1] >= 1) {
        subvalueCol = 2;
      }
    }

    chart.setChartType(datamap, dim, valueCol, subvalueCol);
  }

  /**
   * Pushes the pick and reloads with every drill so far, including the new one; returns null if
   * loading fails.
   */
  public ColData[] nextDrill(final PickData pickdata, final PreprocInfo tsInfo) {
    // push the drill info on the stack
    final OneDrill oDrill = new OneDrill(pickdata);
    drillVector.addElement(oDrill);
    numElements += oDrill.dim;
    return getNewData(tsInfo);
  }

  /**
   * Pops the newest drill and reloads with the remaining ones; an empty stack makes lastElement
   * throw NoSuchElementException.
   */
  public ColData[] previousDrill(final PreprocInfo tsInfo) {
    final OneDrill oDrill = (OneDrill) drillVector.lastElement();
    // OneDrill does not override equals, so this removes exactly the element just read.
    drillVector.removeElement(oDrill);

    numElements -= oDrill.dim;
    return getNewData(tsInfo);
  }

  /**
   * Reloads with the unchanged stack, for example after tsInfo has changed.
   */
  public ColData[] currentDrill(final PreprocInfo tsInfo) {
    return getNewData(tsInfo);
  }

  /**
   * Same pop as previousDrill without reloading; also needs a non-empty stack.
   */
  public void removeLastDrill() {
    final OneDrill oDrill = (OneDrill) drillVector.lastElement();
    drillVector.removeElement(oDrill);
    numElements -= oDrill.dim;
  }

  /**
   * Chooses a loader by parentChart.sourceData. Codes 1, 2, 4, 5, 6 and 7 hand filterInfo and
   * tsInfo to the loader; every other code loads whole data, which is then filtered and
   * preprocessed here. Any failure is logged and yields null, and successful results get the
   * chart's null-column settings.
   */
  private ColData[] getNewData(final PreprocInfo tsInfo) {
    ColData[] coldata = null;
    final FilterInfo filterInfo = createFilterInfo();
    try {
      boolean doFilter = false;
      if ((parentChart.sourceData == 2) || (parentChart.sourceData == 6)
          || (parentChart.sourceData == 4) || (parentChart.sourceData == 7)) {
        try {
          coldata =
              new DataFileInput().readProcessedData(parentChart.sourceFile,
                  parentChart.isTransposed(), parentChart.getTransposeColumn(), filterInfo,
                  tsInfo, parentChart.xmlFileQueryInfo, parentChart.sourceData,
                  parentChart.isDrawNullColumn(), parentChart.getNullColumnName(),
                  parentChart.sourceFileEncoding);

        } catch (final Exception ex) {
          LOGGER.log(Level.WARNING, "Failed to load data from file", ex);
          // Rewrapped so the outer catch handles it and the caller gets null.
          throw new IOException("Failed to load data " + ex.getMessage());
        }

      } else if (parentChart.sourceData == 5) {
        try {
          coldata =
              EJBAccess.retrieveResult(parentChart.jndiName, parentChart.homeName,
                  parentChart.remoteName, parentChart.selectedMethodName,
                  parentChart.selectedMethodParamVal, parentChart.environment,
                  parentChart.isTransposed(), parentChart.getTransposeColumn(), filterInfo,
                  tsInfo);

        } catch (final Exception ex) {
          LOGGER.log(Level.WARNING, "Failed to load data from EJB", ex);
          throw new IOException("Failed to load data " + ex.getMessage());
        }

      } else if (parentChart.sourceData == 1) {
        coldata = DBAccess.retrieveResult(
            parentChart.getQueryFileInfo() == null ? null
                : parentChart.getQueryFileInfo().makeVector(),
            parentChart.dbInfo, true, parentChart.isTransposed(), parentChart.getTransposeColumn(),
            filterInfo, tsInfo, 0, -1, parentChart.isDrawNullColumn(),
            parentChart.getNullColumnName());
      } else if (parentChart.sourceData == 12) {
        coldata = SOAPAccess.retrieveResult(parentChart.soapInfo);
        doFilter = true;
      } else if (parentChart.sourceData == 11) {
        coldata = SalesForceAccess.getColData(parentChart.sfQueryInfo);
        doFilter = true;
      } else if (parentChart.sourceData == 13) {
        coldata = ExcelAccess.getColData(parentChart.excelInfo);
        doFilter = true;
      } else if (parentChart.sourceData == 3) {
        coldata =
            ColData.getColData(parentChart.sourceList, parentChart.sourceType, null, null, false,
                null, false);
        doFilter = true;
      } else {
        coldata = parentChart.originalColDataFromMemSource;
        doFilter = true;
      }

      // These sources return unfiltered data, so it goes through a result set to apply the drill
      // filter and tsInfo.
      if (doFilter) {
        IResultSet rs = ColData.getResultSet(coldata);
        rs =
            DBAccess.processResultSet(rs, false, parentChart.isTransposed(),
                parentChart.getTransposeColumn(), filterInfo, tsInfo, parentChart.isDrawNullColumn(),
                parentChart.getNullColumnName());
        coldata = ColData.getColData(rs);
      }

    } catch (final Exception e) {
      // Callers must expect null instead of an exception.
      LOGGER.log(Level.WARNING, "Failed to load DrillDown data", e);
      return null;
    }

    // Applied after loading so every column follows the chart's current null-column setting.
    if (coldata != null) {
      for (ColData element : coldata) {
        element.setDrawNullColumn(parentChart.isDrawNullColumn());
        element.setNullColumnName(parentChart.getNullColumnName());
      }
    }

    return coldata;
  }

  /**
   * Lists one filter entry per drilled column, oldest drill first and category, series, sum-by
   * within each drill, with compareOp 0 for every entry. Indexes are 1-based, so a value above 0
   * marks a column that drill set. The arrays are sized by numElements, which equals the number of
   * entries written.
   */
  private FilterInfo createFilterInfo() {
    OneDrill drillObject = null;
    int count = 0;
    final int[] dataType = new int[numElements];
    final int[] compareOp = new int[numElements];
    final int[] colIndex = new int[numElements];
    final Object[] value = new Object[numElements];
    for (int x = 0; x < numElements; x++) {
      compareOp[x] = 0;
    }

    for (int i = 0; i < drillVector.size(); i++) {
      drillObject = (OneDrill) (drillVector.elementAt(i));
      if (drillObject.categoryIndex > 0) {
        dataType[count] = drillObject.categoryType;
        colIndex[count] = drillObject.categoryIndex;
        // A category equal to the chart's null-column name becomes a null filter value; series and
        // sum-by values are passed as stored.
        if (parentChart.isDrawNullColumn()
            && parentChart.getNullColumnName().equals(drillObject.categoryValue)) {
          value[count] = null;
        } else {
          value[count] = drillObject.categoryValue;
        }
        count++;
      }

      if (drillObject.seriesIndex > 0) {
        dataType[count] = drillObject.seriesType;
        colIndex[count] = drillObject.seriesIndex;
        value[count] = drillObject.seriesValue;
        count++;
      }

      if (drillObject.sumByIndex > 0) {
        dataType[count] = drillObject.sumByType;
        colIndex[count] = drillObject.sumByIndex;
        value[count] = drillObject.sumByValue;
        count++;
      }

    }
    return new FilterInfo(dataType, compareOp, colIndex, value);
  }

  /**
   * level is the 0-based position in the stack, oldest first; returns null when that drill did not
   * pick a category.
   */
  public String getCategoryColumnName(final int level) {
    final OneDrill tempDrill = (OneDrill) drillVector.elementAt(level);
    if (tempDrill.categoryIndex == -1) {
      return null;
    } else {
      // The stored index is 1-based, hence the minus one.
      return ((ColMetaData) originalMetaData.elementAt(tempDrill.categoryIndex - 1)).columnName;
    }
  }

  /**
   * Returns the converted value from convertString, not the picked text.
   */
  public Object getCategoryValue(final int level) {
    final OneDrill tempDrill = (OneDrill) drillVector.elementAt(level);
    if (tempDrill.categoryIndex == -1) {
      return null;
    } else {
      return tempDrill.categoryValue;
    }
  }


  /**
   * Same lookup as getCategoryColumnName, for the series column.
   */
  public String getSeriesColumnName(final int level) {
    final OneDrill tempDrill = (OneDrill) drillVector.elementAt(level);
    if (tempDrill.seriesIndex == -1) {
      return null;
    } else {
      return ((ColMetaData) originalMetaData.elementAt(tempDrill.seriesIndex - 1)).columnName;
    }
  }

  public Object getSeriesValue(final int level) {
    final OneDrill tempDrill = (OneDrill) drillVector.elementAt(level);
    if (tempDrill.seriesIndex == -1) {
      return null;
    } else {
      return tempDrill.seriesValue;
    }
  }

  /**
   * Same lookup as getCategoryColumnName, for the sum-by column.
   */
  public String getSumByColumnName(final int level) {
    final OneDrill tempDrill = (OneDrill) drillVector.elementAt(level);
    if (tempDrill.sumByIndex == -1) {
      return null;
    } else {
      return ((ColMetaData) originalMetaData.elementAt(tempDrill.sumByIndex - 1)).columnName;
    }
  }

  public Object getSumByValue(final int level) {
    final OneDrill tempDrill = (OneDrill) drillVector.elementAt(level);
    if (tempDrill.sumByIndex == -1) {
      return null;
    } else {
      return tempDrill.sumByValue;
    }
  }

  // represents the criteria to filter one set of data.
  private class OneDrill {
    int categoryIndex = -1; // column indexes are 1-based; -1 means not drilled
    int seriesIndex = -1;
    int sumByIndex = -1;

    /**
     * java.sql.Types codes taken from the column metadata.
     */
    int categoryType;
    int seriesType;
    int sumByType;

    Object categoryValue;
    Object seriesValue;
    Object sumByValue;

    /**
     * Counts the picked parts, from 0 to 3, and feeds numElements.
     */
    int dim;

    /**
     * For each part of the pick that is present, finds its column by name, reads its SQL type and
     * converts the picked text. A name with no match gives index 0, and the metadata lookup at -1
     * then throws ArrayIndexOutOfBoundsException.
     */
    OneDrill(final PickData pickdata) {
      if (pickdata.category != null) {
        categoryIndex = findIndex(pickdata.categoryName);
        categoryType =
            ((ColMetaData) originalMetaData.elementAt(categoryIndex - 1)).getSQLType();
        categoryValue = convertString(pickdata.category, categoryType);
        dim++;
      }
      if (pickdata.series != null) {
        seriesIndex = findIndex(pickdata.seriesName);
        seriesType = ((ColMetaData) originalMetaData.elementAt(seriesIndex - 1)).getSQLType();
        seriesValue = convertString(pickdata.series, seriesType);
        dim++;
      }
      if (pickdata.sumBy != null) {
        sumByIndex = findIndex(pickdata.sumByName);
        sumByType = ((ColMetaData) originalMetaData.elementAt(sumByIndex - 1)).getSQLType();
        sumByValue = convertString(pickdata.sumBy, sumByType);
        dim++;
      }
    }

    /**
     * Linear scan that returns the 1-based position of the first matching name, or 0 when none
     * matches.
     */
    int findIndex(final String colName) {
      int index = 0;
      ColMetaData cmData = null;
      for (int i = 0; i < originalMetaData.size(); i++) {
        cmData = (ColMetaData) originalMetaData.elementAt(i);
        if (colName.equals(cmData.getColumnName())) {
          index = i + 1; // to ensure that the array index starts with 1
          break;
        }
      }
      return index;
    }

    /**
     * Parses picked text into an object of the column's Java type, for example "42" with
     * Types.INTEGER becomes Integer 42. Types not listed give null, and malformed text makes the
     * parse throw.
     */
    Object convertString(final String value, final int type) {
      if (parentChart.isDrawNullColumn()
          && parentChart.getNullColumnName().equals(value)) {
        // Kept as the raw string so createFilterInfo can still recognise the null-column name.
        return value;
      }

      switch (type) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
          return value;

        case Types.DATE:
          // Date.valueOf expects the yyyy-[m]m-[d]d form and throws IllegalArgumentException
          // otherwise.
          return Date.valueOf(value);

        case Types.TIME:
          return Time.valueOf(value);

        case Types.TIMESTAMP:
          return Timestamp.valueOf(value);

        case Types.INTEGER:
        case Types.TINYINT:
        case Types.SMALLINT:
          return new Integer(value);

        case Types.BIGINT:
          return new Long(value);

        case Types.DECIMAL:
        case Types.NUMERIC:
        case Types.DOUBLE:
          return new Double(value);

        case Types.FLOAT:
        case Types.REAL:
          return new Float(value);

        case Types.BIT:
          // Yields true only for "true", ignoring case; any other text gives false.
          return new Boolean(value);
        default:
          return null;
      }
    }
  }

}
