package sellerio.chart;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/** 
 * <b>ReloadChart</b> class is used for reloading a new data to an existing Chart object.
 */
public class ReloadChart {

    private static final Logger LOGGER = Logger.getLogger(ReloadChart.class.getName());

    /**
     * Returns the ColData array extracted from the current data source of the chart,
     * without applying any pre/post processing on the data.
     *
     * The type of the original data source is obtained from the internal field sourceData of the chart.
     *
     * @param chart the Chart object
     * @param useDBbuffer whether to use data in the database buffer if the current data source is a database
     *
     * @return the ColData array representing the original data reloaded from the current data source
     */
    public static ColData[] getOriginalColData(Chart chart, boolean useDBbuffer) {
        // Transposed charts return the chart column data by default.
        return getOriginalColData(chart, useDBbuffer, true);
    }

    /**
     * Returns the ColData array extracted from the current data source of the chart,
     * without applying any pre/post processing on the data.
     *
     * The type of the original data source is obtained from the internal field sourceData of the chart.
     *
     * @param chart the Chart object
     * @param useDBbuffer whether to use data in the database buffer if the current data source is a database
     * @param returnChartColData whether to return the column data from the chart, mainly used for transposed chart.
     * @return the ColData array representing the original data reloaded from the current data source
     */
    public static ColData[] getOriginalColData(Chart chart, boolean useDBbuffer, boolean returnChartColData) {
        // The chart's own transposed column data is requested only when the caller asks for it and
        // the chart is transposed.
        boolean returnChartData = (returnChartColData) ? chart.isTransposed() : false;
        ColData[] colData = null;
        try {
            // Each source type uses its own reader. Any other type returns the stored memory data,
            // which may be null.
            if (chart.sourceData == 2) {
                colData = new DataFileInput().readProcessedData(chart.sourceFile, returnChartData, chart.getTransposeColumn(),
                        null, chart.sourceFileEncoding);

            } else if (chart.sourceData == 4) {
                colData = new DataFileInput().readProcessedData(chart.sourceFile, returnChartData, chart.getTransposeColumn(),
                        null, 2);

            } else if (chart.sourceData == 7) {
                colData = new DataFileInput().readProcessedData(chart.sourceFile, returnChartData, chart.getTransposeColumn(),
                        null, null, chart.getXMLFileQueryInfo(), 7);

            } else if (chart.sourceData == 6) {
                // A QueryClassFileInfo source passes its input set instead of a fixed type code.
                if (chart.sourceData == 6 && chart.dbInfo != null && chart.dbInfo instanceof QueryClassFileInfo) {
                    colData = new DataFileInput().readProcessedData(chart.sourceFile, returnChartData, chart.getTransposeColumn(),
                            null, null, ((QueryFileInfo) chart.dbInfo).getInSet());
                } else {
                    colData = new DataFileInput().readProcessedData(chart.sourceFile, returnChartData, chart.getTransposeColumn(),
                        null, 6);
                }
            } else if (chart.sourceData == 5) {
                colData = EJBAccess.retrieveResult(chart.jndiName, chart.homeName, chart.remoteName, chart.selectedMethodName, chart.selectedMethodParamVal, chart.environment, returnChartData, chart.getTransposeColumn(), null, null);
            } else if (chart.sourceData == 1) {
                colData = DBAccess.retrieveResult((chart.getQueryFileInfo() == null) ? null : chart.getQueryFileInfo().makeVector(), (chart.dbInfo), useDBbuffer, returnChartData, chart.getTransposeColumn(), null, null);
            } else if (chart.sourceData == 9) {
                // This source type cannot be reloaded. The exception is rethrown below as an
                // IllegalArgumentException.
                throw new Exception(LanguageEncoder.getText("Cannot reload chart with the old SOAP data source. Please update your datasource."));
            } else if (chart.sourceData == 12) {
                colData = SOAPAccess.retrieveResult(chart.soapInfo, returnChartData, chart.getTransposeColumn());
            } else if (chart.sourceData == 11) {
                colData = SalesForceAccess.getColData(chart.sfQueryInfo, returnChartData, chart.getTransposeColumn());
            } else if (chart.sourceData == 13) {
                colData = ExcelAccess.getColData(chart.excelInfo, returnChartData, chart.getTransposeColumn());
            } else if (chart.sourceData == 3) {
                colData = ColData.getColData(chart.sourceList, chart.sourceType, chart.doTranspose, chart.transposeColList, returnChartData, chart.getTransposeColumn(), useDBbuffer);
            } else {
                // other data types
                colData = chart.originalColDataFromMemSource;
            }
            return colData;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to load data", ex);
            // Every failure is rethrown unchecked with the message of the cause, so callers must
            // catch IllegalArgumentException.
            throw new IllegalArgumentException("Failed to load data " + ex.getMessage());
        }
    }

    /**
     * Reloads the column meta data.
     * @param chart The Chart object.
     * @return the Column meta data.
     */
    public static Vector<ColMetaData> getMetaDataInfo(Chart chart) {
        try {

            // This branch mirrors the source-type dispatch in getOriginalColData. A failure
            // returns null instead of throwing.
            if (chart.sourceData == 2) {
                return ColMetaData.getVector(chart.sourceFile, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 4) {
                return ColMetaData.getVector(chart.sourceFile, chart.isTransposed(), chart.getTransposeColumn(), 2);
            } else if (chart.sourceData == 7) {
                return ColMetaData.getVector(chart.getXMLFileQueryInfo().getFieldInfo(), chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 6) {

                if (chart.dbInfo != null && chart.dbInfo instanceof QueryClassFileInfo) {
                    return ColMetaData.getVector(chart.sourceFile, chart.isTransposed(), chart.getTransposeColumn(), 6, ((QueryFileInfo) chart.dbInfo).getInSet());
                }

                return ColMetaData.getVector(chart.sourceFile, chart.isTransposed(), chart.getTransposeColumn(), 6);
            } else if (chart.sourceData == 5) {
                return ColMetaData.getEJBVector(chart.remoteName, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 1) {
                return ColMetaData.getVector((chart.getQueryFileInfo() == null) ? null : chart.getQueryFileInfo().makeVector(), chart.dbInfo, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 9) {
                // This source type has no metadata, so null is returned in the same way as on
                // failure.
                return null;
            } else if (chart.sourceData == 12) {
                return ColMetaData.getVector(chart.soapInfo, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 11) {
                return ColMetaData.getVector(chart.sfQueryInfo, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 13) {
                return ColMetaData.getVector(chart.excelInfo, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 3) {
                Vector<ColMetaData> metaDataList = new Vector<ColMetaData>();
                // Each entry's metadata is read untransposed by its own flags and then
                // concatenated. The chart-level transpose is applied once to the combined list.
                for (int i = 0; i < chart.sourceList.length; i++) {
                    Object temp = chart.sourceList[i];
                    Vector<ColMetaData> mData = null;
                    if (temp instanceof DBInfoBasic) {
                        mData = ColMetaData.getVector(null, (DBInfoBasic) temp, chart.doTranspose[i], (boolean[]) chart.transposeColList[i]);
                    } else if (temp instanceof EJBInfo) {
                        EJBInfo ejbInfo = (EJBInfo) temp;
                        mData = ColMetaData.getEJBVector(ejbInfo.getRemoteName(), chart.doTranspose[i], (boolean[]) chart.transposeColList[i]);
                    } else {
                        mData = ColMetaData.getVector((String) temp, chart.doTranspose[i], (boolean[]) chart.transposeColList[i], chart.sourceType[i]);
                    }

                    if (mData != null) {
                        for (int j = 0; j < mData.size(); j++) {
                            metaDataList.addElement(mData.elementAt(j));
                        }
                    }
                }

                if (chart.isTransposed()) {
                    metaDataList = ColMetaData.transposeVector(metaDataList, chart.getTransposeColumn());
                }
                return metaDataList;
            } else {
                ///MEMORY DATA SOURCE
                if (chart.originalColDataFromMemSource == null) {
                    // This is caught below, so the caller receives null rather than the exception.
                    throw new IllegalArgumentException("Internal Error: original coldata is null");
                }
                return ColMetaData.getVector(chart.originalColDataFromMemSource);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to load column meta data", e);
            return null;
        }
    }

    /**
     * Reloads a new data into the Chart. The new data will have to satisfy the original layout used by the chart.
     * This method is used when the user wants to use a new data source, other than the original one, for the chart.
     *
     * @param chart The Chart object
     * @param colData the new column data to be displayed in the chart.
     *
     * @return The Chart object representing the original chart reloaded with the specified data.
     */
    public static Chart reloadData(Chart chart, ColData[] colData) {
        // This replaces the memory data. It takes effect only when the source type falls to the
        // memory branch of reloadData, and otherwise the current source is reloaded as usual.
        chart.originalColDataFromMemSource = colData;
        return reloadData(chart, true);
    }

    /**
     * Reloads the new data from the current data source.
     *
     *@param chart The Chart object.
     * @param useDBbuffer whether to use data in the database buffer if the current data source is a database
     * @return The Chart object containing the chart reloaded with the new data
     */
    public static Chart reloadData(Chart chart, boolean useDBbuffer) {
        // forceSetColData defaults to false.
        return reloadData(chart, useDBbuffer, false);
    }

    private static void verifyHiLowMapIndex(Chart chart, PreprocInfo procInfo) {
        if ((chart.getChartType() == Chart.HILOW || chart.getChartType() == Chart.HLCO) && procInfo != null && chart.originalHiLowMap != null) {
            // The aggregate indexes are one higher than the original map indexes, as noted on each
            // line. For example, an original hi of 2 becomes aggregate index 3.
            procInfo.aggrColIndex[0] = chart.originalHiLowMap.hi + 1; //hi index is shifted by one
            procInfo.aggrColIndex[2] = chart.originalHiLowMap.low + 1; //low index is shifted by one
            // Only chart type 10 also needs the open and close indexes. Type 9 sets just hi and
            // low.
            if (chart.getChartType() == Chart.HLCO) {
                //these are also required for candle chart
                procInfo.aggrColIndex[3] = chart.originalHiLowMap.open + 1;
                procInfo.aggrColIndex[4] = chart.originalHiLowMap.close + 1;
            }
        }
    }

    /**
     * Reloads the new data from the current data source of the chart.
     *
     *@param chart The Chart object.
     * @param useDBbuffer whether to use data in the database buffer if the current data source is a database
     * @param forceSetColData whether to forcedly set the colData if the data in the colData field is invalid
     *
     * @return The Chart object containing the chart reloaded with the new data
     */
    public static Chart reloadData(Chart chart, boolean useDBbuffer, boolean forceSetColData) {
        // The histogram bin width is recalculated by default.
        return reloadData(chart, useDBbuffer, forceSetColData, true);
    }

    /**
     * Reloads the new data from the current data source of the chart.
     *
     *@param chart The Chart object.
     * @param useDBbuffer whether to use data in the database buffer if the current data source is a database
     * @param forceSetColData whether to forcedly set the colData if the data in the colData field is invalid
     * @param calculateHistogramBinWidth Histogram specific. Whether bin width should be calculated when it's binned according to interval, default is true.
     *
     * @return The Chart object containing the chart reloaded with the new data
     */
    public static Chart reloadData(Chart chart, boolean useDBbuffer, boolean forceSetColData, boolean calculateHistogramBinWidth) {
        //for histogram, whether the current data holds binned counts or probabilities
        boolean histoColData = (chart.colData[1].getName().startsWith("count_") || chart.colData[1].getName().startsWith("probability_"));
        //for histogram, the bin widths are only recalculated for a numeric category
        boolean numericCategory = DataType.isNumeric(chart.colData[0].dataType);
        boolean checkNumericVal = false;
        int dim = 1;
        ColData[] colData = null;

        //restore the original data source when there is no memory data to reload from
        if (chart.sourceData == 0 && chart.originalColDataFromMemSource == null || chart.sourceData == 14) {
            chart.sourceData = chart.originalSourceData;
        }
        PreprocInfo tsInfo = chart.getPreprocInfo();

        try {
            LOGGER.finer("Getting new chart data started");
            long start = System.currentTimeMillis();
            // Plain charts take this branch. Any time series, histogram, aggregation or drill-down
            // chart goes to the else branch and keeps its preprocessing.
            if (!chart.isTSChart && !chart.isHistogram() && !chart.isAggregationChart() && !chart.isDynamicDrillDown && (chart.drillDownVector == null || chart.drillDownVector.size() <= 0)) {
                //Reinitialise the data map for the normal bar, line chart
                if (chart.processedChart) {
                    chart.processedChart = false;
                    chart.clearPreprocInfo();
                    if (chart.seriesExists()) {
                        dim = dim + 1;
                    }
                    if (chart.sumByExists()) {
                        dim = dim + 1;
                    }
                    // The order is series, then category, then sum-by. For example, with a series
                    // and no sum-by, dim is 2 and dataMap is {series, category}.
                    int[] dataMap = new int[dim];
                    int i = 0;
                    if (chart.seriesExists()) {
                        dataMap[i] = chart.originalMap[chart.getSeriesIndex()];
                        i = i + 1;
                    }
                    dataMap[i] = chart.originalMap[chart.getCategoryIndex()];
                    i = i + 1;
                    if (chart.sumByExists()) {
                        dataMap[i] = chart.originalMap[chart.getSumByIndex()];
                    }
                    chart.valueCol = chart.originalMap[chart.getPrimaryIndex()];
                    // The restored value column may now point at a non-numeric column, so it is
                    // checked after loading.
                    checkNumericVal = true;
                    if (chart.subvalueCol >= 0) {
                        chart.subvalueCol = chart.originalMap[chart.getSecondaryIndex()];
                    }
                    chart.hilowCol.copy(chart.originalHiLowMap);
                    // For these chart types the value column follows the hi column of the original
                    // high/low map.
                    if (chart.chartType == Chart.HILOW || chart.chartType == Chart.HLCO) {
                        chart.valueCol = chart.originalHiLowMap.hi;
                    }
                    chart.dataDim = dim;
                    chart.mDataMap = new int[dim];
                    for (int x = 0; x < dim; x++) {
                        chart.mDataMap[x] = dataMap[x];
                    }
                }
            } else {
                //For the case of time series chart, the preprocessing info will need to be initialized and reset for
                //on-the-fly dataset reloading so that the numerical values of the category values are recomputed
                chart.checkPreprocInfo();
                chart.processedChart = true;
            }



            PreprocInfo procInfo = null;
            // procInfo stays null for plain charts, so the data sources below return unprocessed
            // columns.
            if (chart.isTimeChart() || chart.isHistogram() || chart.isAggregationChart() || chart.isDynamicDrillDown || (chart.drillDownVector != null && chart.drillDownVector.size() > 0)) {
                procInfo = chart.getPreprocInfo();
            }
            // This must run before any data is fetched, because the sources below fill their
            // aggregate columns from procInfo.aggrColIndex.
            verifyHiLowMapIndex(chart, procInfo);
            if (chart.sourceData == 2 || chart.sourceData == 6 || chart.sourceData == 7 || chart.sourceData == 4) {
                try {
                    if (chart.sourceData == 6 && chart.dbInfo != null && chart.dbInfo instanceof QueryClassFileInfo) {
                        colData = new DataFileInput().readProcessedData(chart.sourceFile, chart.isTransposed(), chart.getTransposeColumn(), null, procInfo, ((QueryFileInfo) chart.dbInfo).getInSet());
                    } else {
                        colData = new DataFileInput().readProcessedData(chart.sourceFile, chart.isTransposed(), chart.getTransposeColumn(), null, procInfo, chart.getXMLFileQueryInfo(), chart.sourceData, chart.isDrawNullColumn(), chart.getNullColumnName(), chart.sourceFileEncoding);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to load data", ex);
                    throw new IOException("Failed to load data " + ex.getMessage());
                }
            } else if (chart.sourceData == 5) {
                try {
                    colData = EJBAccess.retrieveResult(chart.jndiName, chart.homeName, chart.remoteName, chart.selectedMethodName, chart.selectedMethodParamVal, chart.environment, chart.isTransposed(), chart.getTransposeColumn(), null, procInfo);
                } catch (Exception e) {
                    LOGGER.log(Level.FINE, "Failed to load data from EJB component", e);
                    throw new IOException("Failed to load data from EJB component " + e.getMessage());
                }
            } else if (chart.sourceData == 1) {
                colData = DBAccess.retrieveResult((chart.getQueryFileInfo() == null) ? null : chart.getQueryFileInfo().makeVector(), (chart.dbInfo), useDBbuffer, chart.isTransposed(), chart.getTransposeColumn(), null, procInfo, 0, -1, chart.isDrawNullColumn(), chart.getNullColumnName());
            } else if (chart.sourceData == 9) {
                throw new Exception(LanguageEncoder.getText("Cannot reload chart with the old SOAP data source. Please update your datasource."));
            } else if (chart.sourceData == 12) {
                colData = SOAPAccess.retrieveResult(chart.soapInfo, chart.isTransposed(), chart.getTransposeColumn());
            } else if (chart.sourceData == 11) {
                colData = SalesForceAccess.getColData(chart.sfQueryInfo, chart.isTransposed(), chart.getTransposeColumn(), procInfo);
            } else if (chart.sourceData == 13) {
                colData = ExcelAccess.getColData(chart.excelInfo, chart.isTransposed(), chart.getTransposeColumn(), procInfo, 0, -1);
            } else if (chart.sourceData == 3) {
                //TimeSeries on charts, will need to divide this get results into two steps, fetch colData first, then processResultSet
                try {
                    // The columns are fetched without transposing or processing first. The second
                    // line then transposes them and applies tsInfo, so both steps happen in one
                    // place.
                    colData = ColData.getColData(chart.sourceList, chart.sourceType, chart.doTranspose, chart.transposeColList, false, null, useDBbuffer);
                    colData = ColData.getColData(DBAccess.processResultSet(ColData.getResultSet(colData), false, chart.isTransposed(), chart.getTransposeColumn(), null, (!chart.isTimeChart() && !chart.isHistogram() && !chart.isAggregationChart() && !chart.isDynamicDrillDown && (chart.drillDownVector == null || chart.drillDownVector.size() <= 0)) ? null : tsInfo));
                } catch (Exception ex5) {
                    LOGGER.log(Level.FINE, "Failed to load column data", ex5);
                    //if tranposed or process the original data failed
                    if (chart.originalColDataFromMemSource == null) {
                        // When memory data is empty, the chart's current columns become the
                        // fallback source. This overwrites the field, so later reloads keep using
                        // them.
                        chart.originalColDataFromMemSource = chart.colData;
                    }
                    try {
                        colData = ColData.getColData(DBAccess.processResultSet(ColData.getResultSet(chart.originalColDataFromMemSource), false, chart.isTransposed(), chart.getTransposeColumn(), null, (!chart.isTimeChart() && !chart.isHistogram() && !chart.isAggregationChart() && !chart.isDynamicDrillDown && (chart.drillDownVector == null || chart.drillDownVector.size() <= 0)) ? null : tsInfo));
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, "Failed to load column original data", ex);
                        // As a last resort the unprocessed data is used as it is, so a reload
                        // never fails at this point.
                        colData = chart.originalColDataFromMemSource;
                    }

                }

            } else {
                //other data types
                if (chart.originalColDataFromMemSource == null) {
                    // This is the same fallback as above. The chart's current columns become the
                    // memory source when no memory source was set.
                    chart.originalColDataFromMemSource = chart.colData;
                }
                try {
                    colData = ColData.getColData(DBAccess.processResultSet(ColData.getResultSet(chart.originalColDataFromMemSource), false, chart.isTransposed(), chart.getTransposeColumn(), null, (!chart.isTimeChart() && !chart.isHistogram() && !chart.isAggregationChart() && !chart.isDynamicDrillDown && (chart.drillDownVector == null || chart.drillDownVector.size() <= 0)) ? null : tsInfo, chart.isDrawNullColumn(), chart.getNullColumnName()));
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to load column original data", ex);
                    colData = chart.originalColDataFromMemSource;
                }
            }
            //reload again so that the bins are based on the values and the bin number
            if (chart.isHistogram() && calculateHistogramBinWidth && histoColData && numericCategory) {
                ColData cData = null;
                String cname = chart.getCategoryName();
                // The useDBbuffer argument is false here, so the bin width is computed from
                // freshly read data rather than from a buffered result.
                ColData[] cds = getOriginalColData(chart, false, true);
                for (ColData cd : cds) {
                    if (cd.colName.equals(cname)) {
                        cData = cd;
                        break;
                    }
                }
                // The interval count is derived from the category column of the unprocessed source
                // data, because the current colData already holds binned counts rather than raw
                // values.
                chart.getPreprocInfo().intervalNum = QbUtil.getScaleValue(chart.getBinNumber(), cData, false, chart.getPreprocInfo().lBound, chart.getPreprocInfo().uBound, true);
                // This recursive call passes calculateHistogramBinWidth as false, so it reloads
                // with the new intervalNum and cannot recurse again.
                colData = reloadData(chart, true, false, false).getColData();
            }

            if (chart.isHistogram() && chart.isShowPercentage()) {
                // Data that is already in probability form is not converted again, so it is never
                // converted twice.
                if (!colData[1].getName().startsWith("probability")) {
                    colData = QbUtil.probabilityHistogram(colData);
                }
            }

            //fall back to the first numeric column when the value column is not numeric
            if (checkNumericVal && !colData[chart.valueCol].isNumeric()) {
                for (int x = 0; x < colData.length; x++) {
                    if (colData[x].isNumeric()) {
                        chart.valueCol = x;
                        checkNumericVal = false;
                        break;
                    }
                }
                if (checkNumericVal) {
                    LOGGER.warning("The data set contains no numeric columns");
                }
            }

            LOGGER.finer("Getting new chart data finished in " + (System.currentTimeMillis() - start) + " ms");

            LOGGER.finer("Rebuilding chart started");
            // The histogram branch above may already have rebuilt the chart through the recursive
            // reloadData call, so doReload here applies the final colData a second time on top of
            // that result.
            start = System.currentTimeMillis();
            Chart newchart = doReload(colData, chart, forceSetColData);
            LOGGER.finer("Rebuilding chart finished in " + (System.currentTimeMillis() - start) + " ms");
            return newchart;

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to reload chart data", e);
            // On any failure the unchanged chart is returned, so callers cannot tell a failed
            // reload from a successful one by the result.
            return chart;
        }
    }

    private static Chart doReload(ColData[] colData, Chart chart, boolean forceSetColData) {

        Chart newchart = null;
        int dim = 1;
        boolean seriesExists = false;
        boolean sumByExists = false;
        try {
            if (chart.isTSChart || chart.isHistogram() || chart.isAggregationChart() || chart.isDynamicDrillDown || (chart.drillDownVector != null && chart.drillDownVector.size() > 0)) {
                //for the case of time series, histogram chart
                chart.processedChart = true;
                // The processed layout places its columns in the order grouping columns, then
                // value, then subvalue, then high/low. groupColIndex[0] marks a series and
                // groupColIndex[1] marks a sum-by.
                if (chart.tsInfo.groupColIndex[0] >= 0) {
                    dim = dim + 1;
                    seriesExists = true;
                }
                if (chart.tsInfo.groupColIndex[1] >= 0) {
                    dim = dim + 1;
                    sumByExists = true;
                }
                int[] datamap = new int[dim];
                if (seriesExists) {
                    // With a series, the processed data lists the category at column 0 and the
                    // series at column 1. That is why the data map points series to 1 and category
                    // to 0.
                    datamap[0] = 1;
                    datamap[1] = 0;
                    if (dim == 2) {
                        // With only a series, the value is at column 2 and the subvalue at column
                        // 3. The high/low columns start after them and shift by one when a
                        // subvalue exists.
                        chart.valueCol = 2;
                        if (!chart.isHistogram() && chart.subvalueCol >= 0) {
                            chart.subvalueCol = 3;
                        }
                        if (chart.getChartType() == Chart.HILOW || chart.getChartType() == Chart.HLCO) {
                            chart.hilowCol.hi = 2;
                            int subColExist = 0;
                            if (chart.subvalueCol >= 0) {
                                subColExist = 1;
                            }
                            // For example, with a subvalue, hi is 2 and low is 4. Open and close
                            // then follow at 5 and 6.
                            chart.hilowCol.low = 3 + subColExist;
                            if (chart.getChartType() == Chart.HLCO) {
                                chart.hilowCol.open = 4 + subColExist;
                                chart.hilowCol.close = 5 + subColExist;
                            }
                        }

                    } else {
                        // With both series and sum-by, the grouping takes columns 0 to 2, which
                        // pushes the value to 3. The high/low columns are not remapped in this
                        // case.
                        datamap[2] = 2;
                        chart.valueCol = 3;
                        if (!chart.isHistogram() && chart.subvalueCol >= 0) {
                            chart.subvalueCol = 4;
                        }
                    }
                } else if (sumByExists) {
                    datamap[0] = 0;
                    datamap[1] = 1;
                    chart.valueCol = 2;
                    if (!chart.isHistogram() && chart.subvalueCol >= 0) {
                        chart.subvalueCol = 3;
                    }
                } else {
                    // With no grouping, the category is column 0 and the value is column 1. For
                    // example, without a subvalue, hi is 1, low is 2, open is 3 and close is 4.
                    datamap[0] = 0;
                    chart.valueCol = 1;
                    if (!chart.isHistogram() && chart.subvalueCol >= 0) {
                        chart.subvalueCol = 2;
                    }
                    if (chart.getChartType() == Chart.HILOW || chart.getChartType() == Chart.HLCO) {
                        chart.hilowCol.hi = 1;
                        int subColExist = 0;
                        if (chart.subvalueCol >= 0) {
                            subColExist = 1;
                        }
                        chart.hilowCol.low = 2 + subColExist;
                        if (chart.getChartType() == Chart.HLCO) {
                            chart.hilowCol.open = 3 + subColExist;
                            chart.hilowCol.close = 4 + subColExist;
                        }
                    }
                }
                if (chart.isHistogram()) {
                    // This is cleared after the index shifts above, so a histogram never draws a
                    // secondary value.
                    chart.subvalueCol = -1; //should not be used by histogram.
                }
                newchart = chart.setNewData(colData, datamap, dim);
                try {
                    if (chart.tsInfo.isLinearOutput()) {
                        // A failure while reordering fields is only logged, and the already
                        // rebuilt chart is still returned.
                        int dataDim = getCategoryIndex(newchart);
                        newchart.setFieldOrder(dataDim, true);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to set field order", ex);
                }
            } else {
                LOGGER.finest("Do_Reload does not contain TIME");
                newchart = chart.setNewData(colData, forceSetColData);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to reload column data", ex);
            // If setNewData throws, newchart may still be null. In that case the chart itself is
            // returned.
            return (newchart == null) ? chart : newchart;
        }
        return newchart;
    }

    private static int getCategoryIndex(Chart chart) {
        int categoryDim;
        // For these chart types the category is in dimension 1 only when there are two dimensions.
        // In stacked charts this is reversed.
        switch (chart.getChartType()) {
            case Chart.SCATTER:
            case Chart.HILOW:
            case Chart.HLCO:
            case Chart.SURFACE:
            case Chart.BUBBLE:
            case Chart.GANTT:
                if (chart.getDataDimension() == 2) {
                    categoryDim = 1;
                } else {
                    categoryDim = 0;
                }
                break;
            default:
                if (chart.isStackType()) {//stack chart
                    if (chart.getDataDimension() == 2) {
                        categoryDim = 0;
                    } else {
                        categoryDim = 1;
                    }
                } else {
                    if (chart.getDataDimension() == 1) {
                        categoryDim = 0;
                    } else {
                        categoryDim = 1;
                    }
                }
        }
        return categoryDim;
    }
}
