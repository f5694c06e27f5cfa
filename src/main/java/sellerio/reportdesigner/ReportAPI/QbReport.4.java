package sellerio.reportdesigner.ReportAPI;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.OLAPAccess;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.TransformQuery;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.ISpreadSheetModel;
import sellerio.reportdesigner.util.ISpreadSheetModelListener;
import sellerio.reportdesigner.util.SpreadSheetModelEvent;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.reportdesigner.util.internal.TransposeRS;

/**
 * Builds the underlying Report from database, query-file, OLAP, data-file, result-set, spreadsheet
 * or data-sheet sources.
 */
public class QbReport implements IReportTypeConstants, IExportConstants,
		IReportPropertiesConstants, IReport, IAlertable {

	private final static Logger LOGGER = Logger.getLogger(QbReport.class
			.getName());

	public Report report;

	private ISpreadSheetModel spreadSheet;

	private ISpreadSheetModelListener spreadSheetListener;

	// Distinct values of the "col value" column for one shot crosstab.
	private Object[] colValue = null;

	private boolean optimizeMemory;

	private boolean isTransposed;

	private boolean[] transposeCol /* transposeCol[i]=true will transpose col i */;

	private boolean promptForParamValue = true;

	/**
	 * Keeps report in step with edits to the bound spreadsheet model.
	 */
	class CSpreadSheetListener implements ISpreadSheetModelListener {

		@Override
		public void spreadSheetChanged(SpreadSheetModelEvent e) {
			// Events from any sheet other than the bound one are ignored.
			if (e.getSource() != spreadSheet) {
				return;
			}
			int row = e.getRow();
			int col = e.getColumn();
			if (row > 0 && col > 0) {
				// Header edits (row 0 or column 0) rebuild the whole data set; other cells map to
				// one record, e.g. row 2, column 3 on a 4-column sheet gives rowId (2-1)*4+3-1 =
				// 6.
				int rowId = (row - 1) * spreadSheet.getColumnCount() + col - 1;
				Object[] rec = report.getRecord(rowId);
				// The third element of a record holds the cell value.
				rec[2] = spreadSheet.getValueAt(row, col);
				report.setRecord(rec, rowId);
			} else {
				Report newReport = null;
				try {
					newReport = report.setNewData(ColData
							.getColData(spreadSheet));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// A failed rebuild leaves the previous report in place.
				if (newReport != null) {
					report = newReport;
				}
			}
		}
	}

	/*
	 * This takes in mapping info and call retrieveResult to return a colData[]
	 *
	 * @param u_sorteddata indicates if the mapping is already sorted.
	 *
	 * @param dbinfo is the IDatabaseInfo
	 *
	 * @param mapping the column mapping information to use
	 *
	 * @param useDefaults indicates if use default values for param
	 *
	 * @param optimizeMemory indicates if optimize memory when running the query.
	 *
	 * @param isEntpServer indicates if the connection is an Enterprise connection.
	 */
	private Object[] setColData(boolean u_sorteddata, sellerio.common.util.IDatabaseInfo dbinfo,
			ColInfo[] mapping, boolean useDefaults, int reportType,
			boolean optimizeMemory, boolean isEntpServer) throws Exception {
		// ServerMessage decides the effective flag, so the caller's value is only a request.
		optimizeMemory = ServerMessage
				.performOptimizeMemory(optimizeMemory);
		ColData[] colData = null;
		QueryFileInfo queryFileInfo = null;
		boolean sorteddata = false;
		if (dbinfo instanceof IQueryFileInfo) {
			// Query-file sources never run with memory optimization.
			optimizeMemory = false;
			// The transformed, pre-sorted query is tried whenever no report exists yet; otherwise
			// only for types 1 to 3 when the data is unsorted, the report does not keep source
			// order and nothing is transposed.
			if (report == null
					|| (!report.isKeepDataSourceOrder() && !u_sorteddata && (reportType == 1
							|| reportType == 2 || reportType == 3)
							&& !isTransposed)) {
				try {
					String sqlstr = dbinfo.getQuery();

					// Transform sqlstr based on the mapping
					sqlstr = TransformQuery.transform(sqlstr, mapping);

					// convert ReportUtil.CQueryInParam to QueryInParam
					IQueryInParam[] inParam = ReportUtil.getInParam(dbinfo);
					QueryInParamSet paramSet = null;
					if (inParam != null) {
						QueryInParam[][] paramInSeq = null;
						// get a converted version.
						IQueryInParam[][] oldParamInSeq = ReportUtil
								.getParamInSequence(dbinfo);
						if (oldParamInSeq != null) {
							paramInSeq = new QueryInParam[oldParamInSeq.length][oldParamInSeq.length];
						}

						// do make parameter map.
						int nInParam = inParam.length;
						QueryInParam[] tempIn = new QueryInParam[nInParam];
						int[][] inParamMap = QueryInParamSet
								.makeParamMap(sqlstr);
						for (int i = 0; i < nInParam; i++) {
							// make a new QueryInParam[] for the parameter set
							IQueryInParam currIn = inParam[i];
							if (currIn instanceof IQueryMultiValueInParam) {
								tempIn[i] = new QueryMultiValueInParam(
										inParamMap[i], currIn.getParamName(),
										currIn.getPromptName(), currIn
												.isMapToColumn(), currIn
												.getTableName(), currIn
												.getColumnName(), currIn
												.getSqlType(), currIn
												.getDefaultValue(), currIn
												.getValue(),
										((IQueryMultiValueInParam) currIn)
												.getValues());
							} else {
								tempIn[i] = new QueryInParam(inParamMap[i],
										currIn.getParamName(), currIn
												.getPromptName(), currIn
												.isMapToColumn(), currIn
												.getTableName(), currIn
												.getColumnName(), currIn
												.getSqlType(), currIn
												.getDefaultValue(), currIn
												.getValue());
							}
							if (currIn instanceof QueryInParam) {
								tempIn[i]
										.setSqlSelect(((QueryInParam) currIn)
												.getSqlSelect());
							}
							if (currIn instanceof QueryInParam) {
								tempIn[i]
										.setSqlSelect(((QueryInParam) currIn)
												.getSqlSelect());
								tempIn[i]
										.setDefaultSql(((QueryInParam) currIn)
												.getDefaultSql());
							}
							if (currIn instanceof sellerio.datasource.util.QueryInParam) {
								tempIn[i]
										.setSqlSelect(((sellerio.datasource.util.QueryInParam) currIn)
												.getSqlSelect());
								tempIn[i]
										.setDefaultSql(((sellerio.datasource.util.QueryInParam) currIn)
												.getDefaultSql());
							}
							if (currIn instanceof ReportUtil.CQueryInParam) {
								tempIn[i]
										.setSqlSelect(((ReportUtil.CQueryInParam) currIn)
												.getSqlSelect());
								tempIn[i]
										.setDefaultSql(((ReportUtil.CQueryInParam) currIn)
												.getDefaultSql());
							}
							if (currIn instanceof ICustomParameterDateFormat) {
								tempIn[i]
										.setDateFormat(((ICustomParameterDateFormat) currIn)
												.getDateFormat());
							}

							// Do the default value if needed.
							if (useDefaults) {
								// QueryInParams use a different DefaultValue
								// signature. As such, we have to handle it
								// separately.
								if (currIn instanceof QueryInParam) {
									tempIn[i]
											.setValue(((QueryInParam) currIn)
													.getDefaultValue((QueryFileInfo) dbinfo));
								} else {
									tempIn[i].setValue(currIn.getDefaultValue());
								}
							}

							// Prompt groups are matched to the converted parameter by name; jct
							// advances only for groups that contain the name, and repeats within a
							// group fill successive slots.
							if (oldParamInSeq != null) {
								int jct = 0;
								for (IQueryInParam[] element : oldParamInSeq) {
									int kct = 0;
									for (IQueryInParam element2 : element) {
										if (element2.getParamName().equals(
												tempIn[i].getParamName())) {
											paramInSeq[jct][kct] = tempIn[i];
											kct++;
										}
									}
									if (kct > 0) {
										jct++;
									}
								}
							}
						}
						paramSet = new QueryInParamSet(tempIn);
						paramSet.setParameterInPromptSequence(paramInSeq);
					}

					DBInfoBasic dbbasic = new DBInfoBasic(dbinfo);
					dbbasic.setQuery(sqlstr);

					queryFileInfo = new QueryFileInfo("EspressReport",
							7004, dbbasic, paramSet);
					colData = DBAccess.retrieveResult(QueryFileInfo
							.getDBAccessParameter(queryFileInfo,
									!promptForParamValue), queryFileInfo, true,
							false, null, null, null, optimizeMemory);

					sorteddata = true;
				} catch (Exception ex) {
					// Can't do anything meaningful here just log the
					// error and construct the colData otherwise
					LOGGER.log(java.util.logging.Level.FINEST, ex.getMessage());
				}
			}

			// Fallback for query files: original query, defaults set on the QueryFileInfo's own
			// parameters, and the transpose settings applied during the fetch.
			if (!sorteddata) {
				// Use queryFileInfo
				queryFileInfo = new QueryFileInfo((IQueryFileInfo) dbinfo);
				if (useDefaults) {
					IQueryInParam[] inParam = queryFileInfo.getInParam();
					for (IQueryInParam element : inParam) {
						if (element != null) {
							// QueryInParams use a different DefaultValue
							// signature. As such, we have to handle it
							// separately.
							if (element instanceof QueryInParam) {
								element
										.setValue(((QueryInParam) element)
												.getDefaultValue(queryFileInfo));
							} else {
								element.setValue(element.getDefaultValue());
							}
						}
					}
				}

				colData = DBAccess.retrieveResult(QueryFileInfo
						.getDBAccessParameter(queryFileInfo,
								!promptForParamValue), queryFileInfo, true,
						isTransposed, transposeCol, null, null, optimizeMemory);
			}
		} else {
			if ((!u_sorteddata && (reportType == 1 || reportType == 2))
					&& !isTransposed) {
				try {
					String sqlstr = dbinfo.getQuery();
					String origQuery = sqlstr;
					DBInfoBasic tempdbInfo = null;
					String newQuery = null;

					// One-shot crosstab: the distinct "Col Header" values are fetched into
					// colValue first, then the crosstab query runs; a null result throws and ends
					// in the plain fetch below.
					if (reportType == 2 && optimizeMemory
							&& TransformQuery.isValidQuery(sqlstr, mapping)) {
						// Transform sqlstr based on the mapping
						newQuery = TransformQuery.transformDistCol(sqlstr,
								mapping);
						sqlstr = TransformQuery.transformCrossTab(sqlstr,
								mapping);

						// Get the distinct value for "Col Header" column
						tempdbInfo = new DBInfoBasic(dbinfo);
						tempdbInfo.setQuery(newQuery);
						ColData[] distCol = DBInfo
								.getColData(tempdbInfo, false,
										(boolean[]) null, 0, -1, optimizeMemory);
						colValue = QbUtil.toArray(distCol[0].getDataSet());
						if(colValue == null)
						  throw new Exception("No valid column value is found for one shot crosstab.");
					} else {
						// Transform sqlstr based on the mapping
						sqlstr = TransformQuery.transform(sqlstr, mapping);
					}

					// At most two attempts: the transformed query first, then the original one; a
					// second failure is rethrown to the outer catch, which leaves sorteddata false
					// so the plain fetch below runs.
					boolean retried = false;
					while (true) {
						try {
							ColData[] colData2 = null;
							tempdbInfo = new DBInfoBasic(dbinfo);
							tempdbInfo.setQuery(sqlstr);
							if ((optimizeMemory && reportType != 2)
									|| (reportType == 2
											&& optimizeMemory && TransformQuery
											.isValidQuery(sqlstr, mapping))) {
								colData2 = DBInfo.getColData(tempdbInfo, false,
										(boolean[]) null, 0, 0, optimizeMemory);
							} else {
								colData2 = DBInfo.getColData(tempdbInfo, false,
										(boolean[]) null, 0, -1, optimizeMemory);
							}
							colData = colData2;
							sorteddata = true;
							// After a retry with the original query the crosstab transform no
							// longer applies, so the data is marked unsorted and fetched again
							// below with the transpose settings.
							if (optimizeMemory && reportType == 2
									&& !TransformQuery.isValidQuery(sqlstr,
											mapping)) {
								sorteddata = false;
							}
							break; // no need to retry
						} catch (Exception te) {
							if (retried) {
								// Give up
								throw te;
							}

							// Retry once with the untransformed query.
							sqlstr = origQuery;
							retried = true;
						}
					}
				} catch (Exception ex) {
					// Can't do anything meaningful here just print
					// out the error and construct the colData otherwise
					ex.printStackTrace();
				}
			} else if ((reportType == 0)
					|| (reportType == 4)
					|| (reportType == 3 && optimizeMemory)) {
				ColData[] colData2 = null;
				if (optimizeMemory) {
					colData2 = DBInfo.getColData(dbinfo, false,
							(boolean[]) null, 0, 0, optimizeMemory);
				} else {
					colData2 = DBInfo.getColData(dbinfo, false,
							(boolean[]) null, 0, -1, optimizeMemory);
				}
				colData = colData2;
				sorteddata = true;
			}

			// Last resort for database sources, and the only fetch there that passes the transpose
			// settings.
			if (!sorteddata) {
				colData = DBInfo.getColData(dbinfo, isTransposed,
						transposeCol, 0, -1, optimizeMemory);
			}
		}

		// Result layout: column data, the QueryFileInfo (null unless a query file was used), and
		// whether the data is sorted.
		Object[] res = new Object[3]; /*
										 * colData, QueryFileInfo and optimization
										 * is performed
										 */
		res[0] = colData;
		res[1] = queryFileInfo;
		// True when the data is sorted either here or already by the caller.
		res[2] = (sorteddata || u_sorteddata) ? true : false;
		return res;
	}

	private void createFromOLAPResultSet(Object parent, int reportType,
			sellerio.common.util.IOLAPResultSet olapRS, String connectionString, String MDXQuery,
			String uri, String datasource, String catalog, String template,
			boolean generateCrossTabGrandTotalColumn, Properties props,
			short aggrValForValueCol, boolean[] rowBreakAggrIncluded,
			boolean[] colBreakAggrIncluded) throws Exception {
		ServerMessage.setParent(parent);
		OLAPAccess olapAccess = new OLAPAccess(olapRS, connectionString,
				MDXQuery, uri, datasource, catalog);
		ColData[] colData = olapAccess
				.retrieveResult(reportType);
		ColInfo[] mapping = olapAccess
				.getMapping(reportType, aggrValForValueCol);
		// The caller's arrays are replaced by what the OLAP source reports.
		rowBreakAggrIncluded = olapAccess
				.isRowBreakAggrIncluded(rowBreakAggrIncluded);
		colBreakAggrIncluded = olapAccess
				.isColBreakAggrIncluded(colBreakAggrIncluded);

		// OLAP data is always treated as already sorted.
		boolean u_sorteddata = true;
		createReport(reportType, colData, mapping, template, u_sorteddata,
				false /* side_by_side */, false /* optimize memory */,
				generateCrossTabGrandTotalColumn, rowBreakAggrIncluded,
				colBreakAggrIncluded, props);
		if (report == null) {
			throw new IllegalArgumentException(
					"Invalid argument(s).  Cannot create the report");
		}

		// Keep the OLAP result set in the report
		report.olapRS = olapRS;

		// OLAP information
		if (connectionString != null) {
			report.mondrianConnectionString = connectionString;
		}
		report.MDXQuery = MDXQuery;
		if (uri != null) {
			report.xmlaURI = uri;
		}
		if (datasource != null) {
			report.xmlaDataSource = datasource;
		}
		if (catalog != null) {
			report.xmlaCatalog = catalog;
		}

		// OLAP ResultSet
		report.sourceData = 10;
	}

	private void createFromDataFile(Object parent, int reportType,
			String dataFile, XMLFileQueryInfo xmlFileQueryInfo,
			ColInfo[] mapping, String template, boolean sideBySideLayout,
			int dataFileType, boolean u_sorteddata,
			boolean generateCrossTabGrandTotalColumn, Properties props)
			throws Exception {
		ServerMessage.setParent(parent);
		ColData[] colData = null;
		QueryClassFileInfo classInfo = null;
		QueryXMLFileInfo queryXMLFileInfo = null;
		// Parameterized class files use only the first parameter set returned.
		if (dataFileType == 6
				&& ClassFileUtil.isParameterized(dataFile)) {
			classInfo = new QueryClassFileInfo(dataFile);
			Vector<QueryInParamSet> paramV = null;
			paramV = QueryFileInfo.getParameter(classInfo, false, false, true);
			colData = new DataFileInput()
					.readProcessedData(dataFile, isTransposed, transposeCol,
							null, null, 0, -1,
							paramV.elementAt(0));
		} else if (dataFileType == 7
				&& (xmlFileQueryInfo.getInParam() != null)) {
			// This is parameterized
			queryXMLFileInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
			queryXMLFileInfo.setInSet(xmlFileQueryInfo.getInSet());
			// A failure while resolving XML parameters is only printed; the data is still read
			// with xmlFileQueryInfo.
			try {
				QueryFileInfo.getParameter(queryXMLFileInfo, false, false, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			colData = new DataFileInput()
					.readProcessedData(dataFile, isTransposed, transposeCol,
							null, null, 0, -1,
							xmlFileQueryInfo, dataFileType);
		} else {
			colData = new DataFileInput()
					.readProcessedData(dataFile, isTransposed, transposeCol,
							null, null, 0, -1,
							xmlFileQueryInfo, dataFileType);
		}
		createReport(reportType, colData, mapping, template, u_sorteddata,
				sideBySideLayout, false /* optimize memory */,
				generateCrossTabGrandTotalColumn, (boolean[]) null,
				(boolean[]) null, props);
		if (report == null) {
			throw new IllegalArgumentException(
					"Invalid argument(s).  Cannot create the report");
		}

		report.sourceData = dataFileType;
		report.sourceFile = dataFile;
		report.xmlFileQueryInfo = xmlFileQueryInfo;

		// dbInfo is set only for parameterized class or XML sources.
		if (classInfo != null) {
			report.dbInfo = classInfo;
		} else if (queryXMLFileInfo != null) {
			report.dbInfo = queryXMLFileInfo;
		}
	}

	private void qbReportHelper(Object parent, int reportType, IResultSet data,
			ColInfo[] mapping, String template, Properties props,
			Object[] distinctValue) {
		Object[] pr = parseProperties(props);
		boolean sideBySideLayout = (Boolean) pr[0];
		optimizeMemory = ServerMessage.performOptimizeMemory(((Boolean) pr[1])
				.booleanValue());
		boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
		boolean sorteddata = ((Boolean) pr[3]).booleanValue();
		boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8])
				.booleanValue();
		String reportStyle = (String) pr[9];

		// Unsorted data always disables memory optimization, even when the properties and
		// ServerMessage allow it, so this must follow the call above.
		if (!sorteddata) {
			optimizeMemory = false;
		}

		// Take in "col value" distinct values
		colValue = distinctValue;

		ServerMessage.setParent(parent);
		ColData[] colData;
		try {
			if (mapping == null) {
				mapping = LoadReport.getColInfo(template);
			}

			// DbData supplies its own column data, so memory optimization does not apply to it.
			if (data instanceof DbData) {
				colData = ((DbData) data).getColData();
			} else if (optimizeMemory) {
				colData = ColData.getColData(data, 0, 0);
			} else {
				colData = ColData.getColData(data);
			}

			// Transposition runs after loading; a null result keeps the untransposed data.
			if (isTransposed) {
				IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}
		} catch (Exception ex) {
			// Load failures surface as IllegalArgumentException carrying only the message.
			throw new IllegalArgumentException(ex.getMessage());
		}

		createReport(reportType, colData, mapping, template, sorteddata,
				sideBySideLayout, optimizeMemory,
				generateCrossTabGrandTotalColumn, (boolean[]) null,
				(boolean[]) null, props);
		if (report != null) {
			report.setExportToMultiPages(multiPageExp);
			report.sourceData = 0;
			// The first column data and the source result set are kept alongside the report.
			report.originalColDataFromMemSource = report.getColData();
			report.originalIResultSet = data;
			try {
				if (reportStyle != null) {
					report.applyStyle(reportStyle);
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex.getMessage());
			}
		} else {
			throw new IllegalArgumentException("Cannot Create Report");
		}
	}

	private void qbReportHelper(Object parent, int reportType,
			ISpreadSheetModel sheet, ColInfo[] mapping, String template,
			Properties props) {
		Object[] pr = parseProperties(props);
		boolean sideBySideLayout = (Boolean) pr[0];
		boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
		boolean sorteddata = ((Boolean) pr[3]).booleanValue();
		boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8])
				.booleanValue();
		String reportStyle = (String) pr[9];

		ServerMessage.setParent(parent);
		try {
			if (mapping == null) {
				mapping = LoadReport.getColInfo(template);
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}

		// The sheet is bound before the listener exists, since the listener compares event sources
		// against it.
		spreadSheet = sheet;
		ColData[] colData = ColData
				.getColData(sheet);

		try {
			if (isTransposed) {
				IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		createReport(reportType, colData, mapping, template, sorteddata,
				sideBySideLayout, false /* optimize memory */,
				generateCrossTabGrandTotalColumn, (boolean[]) null,
				(boolean[]) null, props);
		if (report != null) {
			report.setExportToMultiPages(multiPageExp);
			report.sourceData = 0;
			report.originalColDataFromMemSource = report.getColData();
			try {
				if (reportStyle != null) {
					report.applyStyle(reportStyle);
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex.getMessage());
			}

			// The listener is registered only after the report was created and styled without
			// error.
			spreadSheetListener = new CSpreadSheetListener();
			sheet.addSpreadSheetModelListener(spreadSheetListener);
		} else {
			throw new IllegalArgumentException("Cannot Create Report");
		}
	}

	private void qbReportHelper(Object parent, int reportType,
			DataSheet[] dataSheet, ColInfo[] mapping, String template,
			Properties props) {
		Object[] pr = parseProperties(props);
		boolean sideBySideLayout = (Boolean) pr[0];
		boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
		boolean sorteddata = ((Boolean) pr[3]).booleanValue();
		boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8])
				.booleanValue();
		String reportStyle = (String) pr[9];

		try {
			ServerMessage.setParent(parent);
			if (mapping == null) {
				mapping = LoadReport.getColInfo(template);
			}

			// A null or empty array is rejected before any data is read.
			if (dataSheet == null || dataSheet.length <= 0) {
				throw new IllegalArgumentException("DataSheet is null");
			}

			Vector<ColData[]> colList = new Vector<ColData[]>();
			// Source information of every data sheet
			Object[] source = new Object[dataSheet.length];
			int[] sourceType = new int[dataSheet.length];
			boolean[] doTranspose = new boolean[dataSheet.length];
			Object[] transposeColList = new Object[dataSheet.length];
			for (int i = 0; i < dataSheet.length; i++) {
				colList.addElement(dataSheet[i].getColData());
				// Source details are kept only while every sheet so far has a source; the first
				// sheet without one nulls all four arrays, and they stay null for the remaining
				// sheets.
				if (source != null && sourceType != null && doTranspose != null
						&& transposeColList != null) {
					// Source information is kept only if every data sheet has a source.
					if (dataSheet[i].getSource() == null) {
						source = null;
						sourceType = null;
						doTranspose = null;
						transposeColList = null;
					} else {
						source[i] = dataSheet[i].getSource();
						sourceType[i] = dataSheet[i].getSourceType();
						doTranspose[i] = dataSheet[i].isTranspose();
						transposeColList[i] = dataSheet[i].getTransposedColumn();
					}
				}
			}

			// All sheets are merged into one data set before any transposition.
			ColData[] colData = ColData.merge(colList,
					true);

			// Transpose the merged combined data set.
			if (isTransposed) {
				IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}

			createReport(reportType, colData, mapping, template,
					sorteddata, sideBySideLayout,
					false /* optimize memory */, generateCrossTabGrandTotalColumn,
					(boolean[]) null, (boolean[]) null, props);
			if (report == null) {
				throw new IllegalArgumentException("Cannot Create Report");
			} else {
				report.setExportToMultiPages(multiPageExp);
				// Source type 3 and the per-sheet source details are stored only when every sheet
				// had a source.
				if (source != null) {
					report.sourceData = 3;
					report.sourceList = source;
					report.sourceType = sourceType;
					report.transposeColList = transposeColList;
					report.doTranspose = doTranspose;
					report.setTransposed(isTransposed, transposeCol);
				} else {
					report.sourceData = 0;
				}

				if (reportStyle != null) {
					report.applyStyle(reportStyle);
				}
			}
		} catch (Exception ex) {
			// Every failure, including the IllegalArgumentException thrown above, is rewrapped
			// with toString, so the message gains the exception class name.
			throw new IllegalArgumentException(ex.toString());
		}
	}
}
