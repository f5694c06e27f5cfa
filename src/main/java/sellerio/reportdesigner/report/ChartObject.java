/*
 * Builds charts for the chart cells of a report and then draws or exports them. A chart is built
 * in one of two ways: from its own stored data and query ("independent"), or from ColData columns
 * gathered from the report table and its header and footer cells. Independent charts can be built
 * ahead of time on background threads into a static cache keyed by cell ID, which
 * getIndependentChart reads only after preLoadCharts has turned useCache on. draw and both export
 * variants share one sequence: resolve the preset parameters from the cell's parameter map, choose
 * how to build the chart, apply the drill-down settings, then render. The static countHelper is a
 * row counter shared by the column-gathering loops and the findTable/findTables walks.
 */
package sellerio.reportdesigner.report;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.LoadChart;
import sellerio.chart.ReloadChart;
import sellerio.chart.chart3d.ExportChart3D;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.common.awt.Arc;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.UseDefaultParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.CBAggrColFooter;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.ReportElements.CBColumnHeader;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.IChartModifier;

/**
 * Every member is static, and the class keeps no instance state. All shared state sits in the
 * cache, the cache flag and the row counter.
 */
public class ChartObject {
	
	private static final Logger LOGGER = Logger.getLogger(ChartObject.class.getName());
	
    /**
     * Maps a chart cell ID to one of three things: a built Chart, the marker "WAIT" while a
     * background build is running, or the marker "NULL" when that build returned null or threw.
     * Nothing in this class removes entries.
     */
    public static Hashtable<String, Object> memCache = new Hashtable<String, Object>();
    /**
     * Set to true by preLoadCharts and never reset in this class. getIndependentChart consults
     * memCache only while this flag is true.
     */
    public static boolean useCache = false;

    /**
     * The key is the cell ID, so a later put for the same cell replaces the earlier marker or
     * chart. StoreChartThread relies on this to replace "WAIT" with the final result.
     */
    private static void addChartToCache(ReportChartObject cell, Object chart){
        String key = cell.getID();
        LOGGER.finest("Preload chart: put - "+key+" , "+chart);
        memCache.put(key, chart);
    }

    /**
     * Returns null when the key is absent or holds "NULL", and the caller then builds the chart
     * itself. For "WAIT" the method sleeps one second and calls itself again, so it blocks until
     * the background thread stores a result.
     */
    private static Chart getChartFromCache(ReportChartObject cell){
        String key = cell.getID();
        LOGGER.finest("Preload chart: get - "+key);
        Object res = memCache.get(key);
        if (res == null){
            return null;
        }
        if (res instanceof String){
            if (res.toString().equals("NULL")){
                LOGGER.finest("Preload chart: get - null");
                return null;
            }
            if (res.toString().equals("WAIT")){
                LOGGER.finest("Preload chart: get - wait");
                // An interrupt during the sleep is ignored, and the retry happens at once.
                try{Thread.sleep(1000);}catch(InterruptedException e){}
                return getChartFromCache(cell);
            }
        }
        // Any value other than the two marker strings is taken to be a finished Chart.
        return (Chart)res;
    }
    
    /**
     * Checks only for the presence of the key, so a cell holding "WAIT" or "NULL" counts as cached
     * and will not get a second build thread.
     */
    private static boolean isCached(ReportChartObject cell){
        return memCache.containsKey(cell.getID());
    }
    
    /**
     * Turns on the cache and starts one StoreChartThread for each chart that can be built ahead of
     * time. It returns without waiting; later readers block in getChartFromCache while an entry
     * still reads "WAIT".
     */
    public static void preLoadCharts(Report report, Vector preSetParam){
        useCache = true;
        Vector<ReportChartObject> charts = report.getAllCharts();
        LOGGER.finest("Preload chart: pre-load charts");
        for (int i=0;i<charts.size();i++){
            ReportChartObject cObj = charts.elementAt(i);
            // A chart is skipped if it is already in the cache, if it uses report data, or if it
            // has a parameter map. The data and parameter values of those charts depend on the
            // report table, so they are built later, when each chart is drawn or exported.
            if (!isCached(cObj) && !cObj.isReportDataUsed() && cObj.getParameterMap()==null){
                StoreChartThread thread = new StoreChartThread(report, cObj, preSetParam);
                thread.start();
            } 
        }
        LOGGER.finest("Preload chart: pre-load charts done");
    }
    
    /**
     * Returns null for charts that use report data. Otherwise it takes the cached chart when
     * caching is on, and builds a new chart when the cache is off, has no entry, or holds "NULL".
     */
    public static Chart getIndependentChart(Report report, ReportChartObject cell, Vector preSetParams) throws Exception {
        if( cell.isReportDataUsed() )
            return null;

        Chart chart = null;
        if (useCache){
            chart = getChartFromCache(cell);
        }
        if (chart == null){
            LOGGER.finest("Preload chart: create independent chart");
            chart = createIndependentChart(report, cell, preSetParams);
        }
        // The modifier is applied to both cached and newly built charts. Its result is passed
        // through setNewData(null) before it is returned.
        IChartModifier chartMod = cell.getChartModifier();
        if (chartMod != null) {
            chart = chartMod.modifyChart(chart).setNewData(null);
        }

        return chart;
    }

    /**
     * Builds a chart from the first source the cell provides, in this order: an in-memory chart,
     * raw bytes, or a file name resolved through the report's sub-files table. Only the in-memory
     * path applies the preset parameters here; the other two paths hand them to openChart.
     */
    private static Chart createIndependentChart(Report report, ReportChartObject cell, Vector preSetParams) throws Exception {
        if( cell.isReportDataUsed() )
            return null;

        // The ".TPL" check ignores case because the text is upper-cased first. The flag is used
        // only on the bytes path.
        boolean isTemplate = cell.getText().toUpperCase().endsWith(".TPL");

        Chart temp = null;

        if( cell.getChart() != null ) {
            temp = cell.getChart().setNewData(null);
            // Parameters are applied only when the chart has query file info and preset parameters
            // were given. Otherwise the chart from setNewData(null) is returned unchanged at the
            // end of the method.
            if (temp.getQueryFileInfo() != null && preSetParams != null) {
                // Element 0 of the preset parameters comes in one of two shapes. A QueryInParamSet
                // replaces the chart's whole input set. Anything else is an Object[] of values in
                // the same order as the chart's parameters, as built by getPresetParams.
                if (preSetParams.elementAt(0) instanceof QueryInParamSet) {
                    if (preSetParams.size() > 0) {
                        temp.getQueryFileInfo().setInSet(
                                (QueryInParamSet) preSetParams.elementAt(0));
                    }
                } else {
                    QueryInParam[] ps = temp.getQueryFileInfo().getInSet()
                            .getParameter();
                    Object[] values = (Object[]) preSetParams.elementAt(0);
                    // Counts the values marked "UnMapped". Those positions have no value from the
                    // report and need one from elsewhere.
                    int unMappedCt = 0;
                    for (Object value : values) {
                        if (value != null && value.equals("UnMapped")) {
                            unMappedCt++;
                        }
                    }

                    // When the chart prompts for earlier parameters, the method builds a query
                    // file info holding only the unmapped parameters and asks
                    // QueryFileInfo.getParameter for their values. It then merges the results by
                    // position. Example: values ["A","UnMapped","B","UnMapped"] give unMappedParam
                    // [ps[1], ps[3]]; the first returned value goes to ps[1], the second to ps[3],
                    // and "A" and "B" go to ps[0] and ps[2].
                    if (unMappedCt > 0) {
                        if (temp.isPrevParamPrompt()) {
                            QueryInParam[] unMappedParam = new QueryInParam[unMappedCt];
                            unMappedCt = 0;
                            for (int i = 0; i < values.length; i++) {
                                if (values[i] != null && values[i].equals("UnMapped")) {
                                    unMappedParam[unMappedCt++] = ps[i];
                                }
                            }
                            // The new connection info copies the chart's connection and query,
                            // using either the JNDI name or the URL, driver and credentials,
                            // depending on how the chart is connected.
                            DBInfoBasic newDBInfo = null;
                            if (temp.dbInfo.isUseJNDIDataSource() ) {
                                newDBInfo = new DBInfoBasic(temp.dbInfo.getJNDIName(), temp.dbInfo.getQuery(), temp.dbInfo.getEnvProperties());
                            } else {
                                newDBInfo = new DBInfoBasic(temp.dbInfo.getURLString(),
                                        temp.dbInfo.getDriverName(), temp.dbInfo.getUserID(), temp.dbInfo.getPassword(), temp.dbInfo.getQuery(), temp.dbInfo.getAdditionalDb());
                            }
                            // Reuses the product name and version from the chart's dbInfo, which
                            // is cast to QueryFileInfo for this.
                            QueryFileInfo qfi = new QueryFileInfo((
                                    (QueryFileInfo) temp.dbInfo).getProductName(),
                                    ((QueryFileInfo) temp.dbInfo).getVersion(), newDBInfo,
                                    new QueryInParamSet(unMappedParam));

                            // Element 0 of the returned vector is read as a QueryInParamSet whose
                            // parameters are in the same order as unMappedParam.
                            Vector parameter = QueryFileInfo.getParameter(qfi, false,
                                    true, true, false, true);
                            unMappedCt = 0;
                            QueryInParam[] params = ((QueryInParamSet) parameter
                                    .elementAt(0)).getParameter();

                            for (int i = 0; i < values.length; i++) {
                                if (values[i] != null && values[i].equals("UnMapped")) {
                                    ps[i].setValue(params[unMappedCt++].getValue());
                                } else {
                                    ps[i].setValue(values[i]);
                                }
                            }
                        } else {
                            // Without prompting, an unmapped position keeps its parameter's
                            // current value if that value is set and is not "UnMapped". The empty
                            // branch does this by leaving it alone. Otherwise the position falls
                            // back to the parameter's default from the chart's query file info.
                            for (int i = 0; i < values.length; i++) {
                                if (values[i] != null
                                        && values[i].equals("UnMapped")) {
                                    if (ps[i].getValue() != null
                                            && !ps[i].getValue().equals("UnMapped")) {

                                    } else {
                                        ps[i].setValue(ps[i]
                                                .getDefaultValue(temp
                                                        .getQueryFileInfo()));
                                    }
                                } else {
                                    ps[i].setValue(values[i]);
                                }
                            }
                        }
                    } else {
                        // No unmapped markers: the loop runs over ps.length and reads values at
                        // the same index, so values must be at least as long as ps. A Vector goes
                        // to a multi-value parameter, a UseDefaultParam selects the default, and
                        // anything else, null included, is set directly.
                        for (int i = 0; i < ps.length; i++) {
                            if (ps[i] instanceof QueryMultiValueInParam
                                    && values[i] instanceof Vector) {
                                ((QueryMultiValueInParam) ps[i]).setValues((Vector) values[i]);
                            } else if(values[i] != null && values[i] instanceof UseDefaultParam) {
                                ps[i].setValue(ps[i].getDefaultValue(temp.getQueryFileInfo()));
                            } else {
                                ps[i].setValue(values[i]);
                            }
                        }
                    }
                }
                // Returns the chart with its parameters applied. The bytes and file paths below
                // are not reached in this case.
                return temp;
            }

        } else if( cell.getBytes() != null ) {
            // The bytes come from the cell and are opened with no column data, so the loader uses
            // the chart's own data. The template flag decides how the bytes are read.
            byte[] bytes = null;
            if (bytes == null || bytes.length == 0) {
                bytes = cell.getBytes();
            }
            temp = openChart( new ByteArrayInputStream(bytes), null, isTemplate, preSetParams );
        } else {
            // Passing null column data makes openChart load the file and reload its own data,
            // unless the file is a template.
            temp = openChart( report.getSubFilesTable(), cell.getText(), null, preSetParams );
        }

        return temp;
    }

    /**
     * Counterpart of getIndependentChart for charts fed by report data, and it returns null for
     * independent charts. When section data is not included, the section cells are dropped, and
     * getColData then builds columns from the table alone.
     */
    public static Chart getReportDataUsedChart(Report report, ReportTable tbl, ReportCell[] cells, ReportChartObject cell, Vector preSetParams) 
    throws Exception {
        if( !cell.isReportDataUsed() )
            return null;

        if( !cell.isSectionDataIncluded() )
            cells = null;

        Chart chart = null;
        String text = cell.getText(report.getSubFilesTable());
        // Empty names and names ending in .cht, .tpl, .pac, .qch or .xml (any case) may use the
        // cell's in-memory chart or its bytes. Any other name is always loaded through the
        // sub-files table.
        if (text == null || text.equals("") || text.toLowerCase().endsWith(".cht") || text.toLowerCase().endsWith(".tpl") ||
                text.toLowerCase().endsWith(".pac") || text.toLowerCase().endsWith(".qch") || text.toLowerCase().endsWith(".xml")) {
            if (cell.getChart() != null) {
                // The column data is rebuilt from the report on every call, so the chart reflects
                // the table's current rows.
                chart = cell.getChart().setNewData(
                        getColData(report, tbl, cells, cell.isSummaryDataUsed(), cell.getColDataMapping()));
            } else if (cell.getBytes() != null) {
                // The bytes path always treats the stored bytes as a template, whatever the file
                // name says.
                chart = openChart(new ByteArrayInputStream(cell.getBytes()),
                        getColData(report, tbl, cells, cell.isSummaryDataUsed(),
                                cell.getColDataMapping()), true, preSetParams);
            } else {
                chart = openChart(report.getSubFilesTable(), cell.getText(), 
                        getColData(report, tbl, cells, cell.isSummaryDataUsed(), cell.getColDataMapping()), preSetParams);
            }
        } else {
            chart = openChart(report.getSubFilesTable(), cell.getText(), 
                    getColData(report, tbl, cells, cell.isSummaryDataUsed(), cell.getColDataMapping()), preSetParams);
        }

        IChartModifier chartMod = cell.getChartModifier();
        if( chartMod != null )
            chart = chartMod.modifyChart(chart).setNewData(null);

        return chart;
    }

    /**
     * Uses the default setting: a mapped parameter whose value comes out null becomes a
     * UseDefaultParam marker.
     */
    public static Vector getPresetParams(Report report, ReportTable tbl, ReportChartObject cell) {
    	return getPresetParams(report, tbl, cell, true);
    }
    
    @SuppressWarnings("unchecked")
	public static Vector<Object[]> getPresetParams(Report report, ReportTable tbl, ReportChartObject cell, boolean useDefaultWhenValNull) {
    	String[] parameterMap = cell.getParameterMap();
    	if (parameterMap == null) {
    	    return null;
    	}
    	Object[] parameters = new Object[parameterMap.length];
        for ( int i = 0; i < parameterMap.length; i++ ) {
            // A blank map entry, an unknown column ID or a failed evaluation leaves that slot
            // null. For blank entries and unknown IDs this happens whatever useDefaultWhenValNull
            // says.
            if ( parameterMap[i] == null || parameterMap[i].equals("") ) {
                continue;
            }
            Object value = null;
            try {
            	int index = getColumnIndex(tbl, parameterMap[i]);
            	if (index == -1) {
	        		continue;
            	}
        		// Example: a parameter mapped to the column at index 3 is evaluated as the formula
        		// text "COL(3)".
        		String form = "COL(" + index + ")";
	            ByteArrayInputStream inputStream = new ByteArrayInputStream(form.getBytes("UTF-8"));
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        		// The same fixed name is given to the Formula and to the parse call.
        		Formula formula = new Formula("IJ123JI", form);
		        NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
		        formula.setFormula(parser.parse(report.formulas, report.getQueryParameters(),
		                report.getFormulaParameters(), "IJ123JI"));
	            value = formula.getValue(tbl, 0, 1, 1, 1, 1, report, new ReportCell(), new Object());        		
    		} catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to process parameter mapping", ex);
    		}
    		// UseDefaultParam is a marker that tells createIndependentChart to set the parameter's
    		// default value. When defaults are not wanted, null is stored and is later set on the
    		// parameter as is.
    		if (value != null) {
            	parameters[i] = value;
    		} else if(useDefaultWhenValNull) {
    			parameters[i] = new UseDefaultParam();
			} else {
    			parameters[i] = null;
    		}
        }
        Vector<Object[]> params = new Vector<Object[]>();
        params.addElement(parameters);
    	return params;
    }
    
    /**
     * Passes null preset parameters and a null chart, so the full overload resolves both itself.
     */
    public static void draw(Graphics g, Report report, ReportTable tbl, ReportCell[] cells,
            ReportChartObject cell, int width, int height, Vector<ImageMapNode> imageMap, int xoffset, int yoffset, int[] mapping, 
            byte[] drillByteArray, String drillFileName, String drillUserObject, int drillIndex, String drillDownLinkPrefix )
                    throws Exception {
    	draw(g, report, tbl, cells, cell, width, height, imageMap, xoffset, yoffset, mapping, drillByteArray, drillFileName, drillUserObject, drillIndex, drillDownLinkPrefix, null, null);
    }
    
    /**
     * Builds the chart unless one is supplied, draws it into g at the given size, and records its
     * triggered alerts on the report. When an image map is enabled, the method also shifts each
     * map area of the chart by the cell offset and appends it to imageMap, as either a drill-down
     * node or a plain link node.
     */
    public static void draw(Graphics g, Report report, ReportTable tbl, ReportCell[] cells,
                            ReportChartObject cell, int width, int height, Vector<ImageMapNode> imageMap, int xoffset, int yoffset, int[] mapping, 
                            byte[] drillByteArray, String drillFileName, String drillUserObject, int drillIndex, String drillDownLinkPrefix
                            ,Vector preSetParams ,Chart chart) throws Exception {
        // Parameters are resolved only when the caller has not supplied them. getPresetParams may
        // still return null.
        if (preSetParams == null){
            preSetParams = getPresetParams(report, tbl, cell);
        }
        if ( chart == null ) {
            if( !cell.isReportDataUsed() )
                chart = getIndependentChart(report, cell, preSetParams);
            else
                chart = getReportDataUsedChart(report, tbl, cells, cell, preSetParams);
        }

        chart.setChartInReport(true);

        // Drill-down needs both a column mapping and a chart fed by report data.
        boolean reportDrillDown = mapping != null && cell.isReportDataUsed();

        // An explicit link on the cell suppresses the chart's own image map unless drill-down is
        // on.
        if( imageMap != null && (reportDrillDown || cell.getLink().equals("")) )
            chart.imagemap = true;

        if( reportDrillDown ) {
            chart.setReportDrillDownMapping(mapping);
            chart.setReportDrillDownLinkPrefix(drillDownLinkPrefix);
        }

        // The chart's data table is sized to the full cell before drawing.
        if( chart.showTable() )
            chart.getTable().resizeTable(width, height);

        chart.draw(g, IOUtil.getOffScreenComponent(), width, height);
        
        // Alerts are recorded under the last path element of the cell text, so "charts/sales.cht"
        // is recorded as "sales.cht".
        report.addTriggeredAlerts(chart.getTriggeredAlertDetails(), new File(cell.getText()).getName());

        if( !chart.imagemap )
            return;

        // Runs before the chart's map list is read, so any entries it adds are included in the
        // loop below.
        ExportChart3D.createImageMapForFaceObject(chart);

        Vector mapList = chart.cgraphics.maplist;
        for( int i = 0; i < mapList.size(); i++ ) {
            sellerio.chart.ImageMapNode node = (sellerio.chart.ImageMapNode)mapList.elementAt(i);
            Object obj = node.obj;
            // Moves each shape from chart-local coordinates to page coordinates by adding the
            // cell's x and y offset. A Face is first turned into a Polygon.
            obj = translateObject( obj, xoffset, yoffset );

            ImageMapNode imgNode = null;

            // A drill-down node needs one value for each mapped column, parsed from the node's
            // link. If the link lacks any of the "&PARAMi=" parts, no node is added for that map
            // area.
            if(reportDrillDown && mapping != null) {
                Object[] values = new Object[mapping.length];
                values = getValues(values, node.link);
                if(values != null) {
                    // When no drill file name is given, the node's own link is used in its place.
                    imgNode = new ImageMapNode(obj, null, drillByteArray, drillFileName != null ? drillFileName : node.link, drillUserObject, values, drillIndex, report.currentNode.getFileName());
                }
            }else {
                imgNode = new ImageMapNode(obj, node.link, node.target, node.hint);
            }

            if( imgNode != null && imageMap != null ) {
                imageMap.addElement( imgNode );
            }
        }
    }

    /**
     * Builds chart columns from the summary footers of the report's first table, which is cast to
     * CrossTabTable. fieldsCount gives the number of entries at each level. Rows are the cartesian
     * product of the levels, so rowCt is the product of the counts. Any exception, including a
     * failed cast, is logged and the method returns null.
     */
    private static ColData[] getSummaryColData(Report report, ReportTable tbl, ReportCell[] orgCells) {
    	try {
            CrossTabTable crossTbl = (CrossTabTable) report.getReportTables().elementAt(0);
            int[] fieldsCount = crossTbl.getFieldsCount();
            ColData[] colData = null;
            int rowCt = 0;
            if (report.isShowRowAggregationGrandTotal()) {
        		// With grand totals, each level gets a name column "Level<i>" and a value column
        		// "Level<i>_VAL", plus one final qbCount column. Two levels give 2*2+1 = 5
        		// columns.
        		colData = new ColData[fieldsCount.length * 2 + 1];
        		for (int i = 0; i < fieldsCount.length; i++) {
        			if (rowCt == 0) {
        				rowCt = fieldsCount[i];
        			} else {
        				rowCt = rowCt * fieldsCount[i];
        			}
        			//for name
            		colData[i * 2] = new ColData("Level" + i, Types.VARCHAR, colData.length);
                	// The value column takes the SQL type of the first footer value at that level.
                	int tmpType = ((Integer) findValue(orgCells, i, 0, 0, fieldsCount, report, tbl)[1]).intValue();
        			//for value
            		colData[i * 2 + 1] = new ColData("Level" + i + "_VAL", tmpType, colData.length);
        		}
        		ReportCell[] hdCells = crossTbl.getHeader().getCells();
        		Vector[] names = new Vector[fieldsCount.length];
        		for (int i = 0; i < fieldsCount.length; i++) {
        			names[i] = new Vector();
        			for (int j = 0; j < fieldsCount[i]; j++) {
            			names[i].addElement(findHeader(hdCells, report, tbl, i, j, fieldsCount));
        			}
        		}
        		// The last level varies fastest. repeatHeader is the product of the counts after
        		// level i, and repeatSet is the product of the counts before it. Example
        		// fieldsCount [2,3]: level 0 repeats each of its 2 names 3 times, once; level 1
        		// lists its 3 names once in each of 2 sets. Both columns get 6 rows.
        		for (int i = 0; i < fieldsCount.length; i++) {
        			int repeatHeader = 1;
        			for (int k = i + 1; k < fieldsCount.length; k++) {
        				repeatHeader *= fieldsCount[k];
        			}
        			int repeatSet = 1;
        			for (int k = 0; k < i; k++) {
        				repeatSet *= fieldsCount[k];
        			}
        			for (int k = 0; k < repeatSet; k++) {
            			for (int l = 0; l < names[i].size(); l++) {
            				Object tmpName = names[i].elementAt(l);
            				// The value lookup includes the set index k, so the same level-i name
            				// in different sets picks up different footer values.
            				Object tmpValue = findValue(orgCells, i, l, k, fieldsCount, report, tbl)[0];
            				for (int m = 0; m < repeatHeader; m++) {
            					colData[i * 2].add(tmpName);
            					colData[i * 2 + 1].add(tmpValue);
            				}                    				
                		}
        			}
        		}
            } else {	
            	int lastFC = fieldsCount.length - 1;
        		// Without grand totals there are n name columns, one "VAL" column and qbCount. Two
        		// levels give 4 columns.
        		colData = new ColData[fieldsCount.length + 1 + 1];
        		for (int i = 0; i < fieldsCount.length; i++) {
        			if (rowCt == 0) {
        				rowCt = fieldsCount[i];
        			} else {
        				rowCt = rowCt * fieldsCount[i];
        			}
            		colData[i] = new ColData("Level" + i, Types.VARCHAR, colData.length);
            	}
            	int tmpType = ((Integer) findValue(orgCells, lastFC, 0, 0, fieldsCount, report, tbl)[1]).intValue();
        		colData[lastFC + 1] = new ColData("VAL", tmpType, colData.length);
        		ReportCell[] hdCells = crossTbl.getHeader().getCells();
        		Vector[] names = new Vector[fieldsCount.length];
        		for (int i = 0; i < fieldsCount.length; i++) {
        			names[i] = new Vector();
        			for (int j = 0; j < fieldsCount[i]; j++) {
            			names[i].addElement(findHeader(hdCells, report, tbl, i, j, fieldsCount));
        			}
        		}
        		for (int i = 0; i < fieldsCount.length; i++) {
        			int repeatHeader = 1;
        			for (int k = i + 1; k < fieldsCount.length; k++) {
        				repeatHeader *= fieldsCount[k];
        			}
        			int repeatSet = 1;
        			for (int k = 0; k < i; k++) {
        				repeatSet *= fieldsCount[k];
        			}
        			for (int k = 0; k < repeatSet; k++) {
            			for (int l = 0; l < names[i].size(); l++) {
            				Object tmpName = names[i].elementAt(l);
            				for (int m = 0; m < repeatHeader; m++) {
            					colData[i].add(tmpName);
            				}
            				// Only the last level feeds VAL. Its repeatHeader is 1, so it adds one
            				// value per set and name, which is rowCt values in all; [2,3] gives 2
            				// sets times 3 names = 6.
            				if (i == lastFC) {
	            				Object tmpValue = findValue(orgCells, i, l, k, fieldsCount, report, tbl)[0];
	        					colData[lastFC + 1].add(tmpValue);
            				}
                		}
        			}
        		}
            }
            // qbCount holds the row indexes 0 to rowCt-1 and is always the last column.
            colData[colData.length - 1] = new ColData("qbCount", Types.INTEGER, colData.length);
            for (int j = 0; j < rowCt; j++) {
            	colData[colData.length - 1].add(j);
            }
            return colData;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get summary col data", ex);
        }    	
        return null;
    }

    /**
     * For the last level, returns the text of the j-th CBColumnHeader. If that text is empty and
     * the cell has a formula, the formula result is first written back into the cell's text. For
     * other levels, returns the j-th RBColumnHeader whose break level equals i. Returns "NULL"
     * when there is no match.
     */
    private static String findHeader(ReportCell[] hdCells, Report report, ReportTable tbl, int i, int j, int[] fieldsCount) {
    	int ct = 0;
    	if (i == fieldsCount.length - 1) {
    		for (ReportCell hdCell : hdCells) {
    			if (hdCell instanceof CBColumnHeader) {
    				if (ct == j) {
    					if ((hdCell.getText() == null || hdCell.getText().equals("")) && hdCell.getFormulaObj() != null) {
			                try {
	    	                    Object dataVal = hdCell.getFormulaObj().getValue(tbl,
	    	                    		0, 1, 1, 1, 1, report, hdCell, null, true);
	    	                    if (dataVal != null) {
	    	                    	hdCell.setText(dataVal.toString());
	    	                    }
			                } catch (Exception ex) {
					            LOGGER.log(Level.FINE, "Cannot get formula object value", ex);
			                }    						
    					}
    					return hdCell.getText();
    				}
    				ct++;
    			}
    		}        		
    	} else {
    		for (ReportCell hdCell : hdCells) {
    			if (hdCell instanceof RBColumnHeader && ((RBColumnHeader) hdCell).getColBreakLevel() == i) {
    				if (ct == j) {
    					return hdCell.getText();    					
    				}
    				ct++;
    			}    				
    		}		
    	}
    	return "NULL";
    }
    
    /**
     * Returns a {value, SQL type} pair for the footer at level i, set setIdx and entry j, or
     * {"NULL", VARCHAR} when it is not found. The position becomes a flat index: fieldsCount
     * [2,3], level 1, set 1, entry 2 gives 1*3+2 = 5, the sixth CBColumnFooter.
     */
    private static Object[] findValue(ReportCell[] ftCells, int i, int j, int setIdx, int[] fieldsCount, Report report, ReportTable tbl) {
		int ct = 0;
		j = setIdx * fieldsCount[i] + j;
		if (i == fieldsCount.length - 1) {
			for (ReportCell ftCell : ftCells) {
				if (ftCell instanceof CBColumnFooter) {
					if (ct == j) {
						return getValue(ftCell, report, tbl);
					}
					ct++;
				}
			}        		
		} else {
	    	for (ReportCell ftCell : ftCells) {
	    		// Aggregate footer break levels are counted from the other end: with three levels,
	    		// level 0 matches break level 1 and level 1 matches break level 0.
	    		if (ftCell instanceof CBAggrColFooter && ((CBAggrColFooter) ftCell).getColBreakLevel() == fieldsCount.length - 2 - i) {
	    			if (ct == j) {
	    				return getValue(ftCell, report, tbl);
	    			}
	    			ct++;
	    		}	    				
	    	}
		}    		
    	Object[] nullVal = new Object[2];
    	nullVal[0] = "NULL";
    	nullVal[1] = Types.VARCHAR;
    	return nullVal;
    }
    
    /**
     * Returns a {value, SQL type} pair. It evaluates the cell's formula object if there is one,
     * otherwise evaluates its formula string through the table, and otherwise returns its text as
     * VARCHAR. On an exception the value stays null, and the type keeps whatever was assigned
     * before the failure.
     */
    private static Object[] getValue(ReportCell cell, Report report, ReportTable tbl) {
    	int type = Types.VARCHAR;
    	Object dataVal = null;
        try {
            if (cell.getFormulaObj() != null) {
    			// getDatatype is called before getSQLType is read, and its return value is
    			// ignored.
    			cell.getFormulaObj().getDatatype(report);
        		type = cell.getFormulaObj().getSQLType(); 
                dataVal = cell.getFormulaObj().getValue(tbl, 0, 1, 1, 1, 1, report, cell, null, true);
            } else if (cell.getFormula() != null) {
        		type = cell.getSQLType(); 
                dataVal = tbl.getValue(cell, 1, 1, 1, 1, report);
            } else {
        		type = Types.VARCHAR;
        		dataVal = cell.getText();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot get value", ex);
        }
        Object[] retVal = new Object[2];
    	retVal[0] = dataVal;
    	retVal[1] = type;
    	return retVal;
    }
    
    /**
     * Without a mapping, returns the raw columns. With a mapping, reorders the columns by name and
     * puts an all-null "EMPTY_COL<n>" column wherever a mapped name is missing. The last mapping
     * entry is not matched. The last column left unmatched is appended at the end, which is
     * qbCount unless qbCount was itself mapped.
     */
    public static ColData[] getColData(Report report, ReportTable tbl, ReportCell[] orgCells, boolean useSummaryData, String[] colDataMapping){
        ColData[] unMappedColData = getUnmappedColData(report, tbl, orgCells, useSummaryData);

        if(colDataMapping == null)
            return unMappedColData;

        if(unMappedColData == null || unMappedColData.length == 0)
            return unMappedColData;

        Vector oldColData = new Vector();
        for( ColData element : unMappedColData )
            oldColData.add( element );

        Vector newColData = new Vector();

        int emptyColCt = 0;
        // The row count comes from the first column, and each placeholder column is filled with
        // that many nulls.
        int rowCt = unMappedColData[0].getSize();
        int len = colDataMapping.length;
        // These steps rewrite the caller's array in place, so the renamed labels stay in it. The
        // mapping needs at least three entries for these indexes.
        if( colDataMapping[len-2].equals("reportValue") )
            colDataMapping[len-2] = "Value";

        if( colDataMapping[len-3].equals("reportColumnLabel") )
            colDataMapping[len-3] = "ColumnLabel";
        // Example: columns [REGION, SALES, qbCount] and mapping ["SALES","MISSING","x"] give
        // [SALES, EMPTY_COL0, qbCount]. REGION is dropped because only the last leftover column is
        // appended.
        for(int i=0;i<len-1;i++){
            boolean foundIt = false;
            for(int j=0;j<oldColData.size();j++){
                ColData tmpData = (ColData)oldColData.elementAt(j);
                if(tmpData.getName().equals(colDataMapping[i])){
                    newColData.add(tmpData);
                    oldColData.remove(tmpData);
                    foundIt = true;
                    break;
                }
            }
            if(!foundIt){
                ColData tData = new ColData("EMPTY_COL" + emptyColCt, Types.INTEGER,
                        report.colInfo.length);
                emptyColCt++;
                for(int j=0;j<rowCt;j++)
                    tData.add(null);
                newColData.add(tData);
            }
        }
        if(oldColData.size() > 0){
            newColData.add(oldColData.lastElement());
        }
        ColData[] res = new ColData[newColData.size()];
        for(int i=0;i<res.length;i++)
            res[i] = (ColData)newColData.elementAt(i);

        return res;
    }

    /**
     * Uses the summary path when asked. Otherwise it builds one column per table column, named by
     * its header text and typed from the report's column info, then adds one column per plottable
     * header or footer cell, then qbCount. Every column except a column whose rows failed gets one
     * entry per report row.
     */
    public static ColData[] getUnmappedColData(Report report, ReportTable tbl,
                                        ReportCell[] orgCells, boolean useSummaryData) {    
        if( useSummaryData )
            return getSummaryColData(report, tbl, orgCells);
        
    	// Resets the shared row counter before the per-row table lookups that follow.
    	countHelper = 0;
    	String[] header = new String[tbl.getColumnCount()];
    	int rowCt = report.getRowCount(tbl);
    	Vector colData = new Vector();
    	for (int i = 0; i < header.length; i++) {
            header[i] = tbl.getColumn(i).getText();
            int colInfoIndex = report.getColInfoIndex(i);
            int originalDataType = report.getSQLType(report.getColInfoIndex(i));
            ColData colDataI = new ColData(header[i], originalDataType, report.colInfo.length);
        	// Column info with mapping -1 has no stored data, so each row is computed by
        	// evaluating the column-info formula. Other columns are copied from
        	// report.getColumnData.
        	if (report.colInfo[report.getColInfoIndex(i)].getMapping() == -1) {
        		for (int j = 0; j < rowCt; j++) {
	                try {
	                	if(tbl.getColumn(i).getScriptObj()!=null)
	                	{
	                		
	                		ReportCell cell=tbl.formatCell(tbl.getColumn(i),j,report);
	                		// findTable subtracts the row counts of earlier leaf tables from
	                		// countHelper, so countHelper ends as the row index inside the leaf
	                		// that holds row j. Example: leaves of 4 and 5 rows with j = 6 give
	                		// the second leaf and local row 2.
	                		countHelper = j;
	                		ReportTable table = findTable(tbl);
	                  
	                		Object object=report.colInfo[colInfoIndex].getFormulaObj().getValue(table, countHelper, 1, 1, 1, 1, report, null, null, true);

	                		if(cell.getScriptedValue()!=null)
	                		{	
		                		// The scripted-value store is created only when the first scripted
		                		// value appears. The raw value is still added to the column as
		                		// well.
		                		if (colDataI.getScriptedVec() == null) {
		                			colDataI.initializeScriptedData();
		                		}
	                			if(cell.getScriptedValue().equals("Q#B#S#V#S#T#N"))
		                			colDataI.setScriptedValAt("Q#B#S#V#S#T#N",j);
		                		else
		                			colDataI.setScriptedValAt(cell.getScriptedValue(),j);
	                			
	                		}
	                		colDataI.add(object);
	                	}
	                	else
	                	{
	                		countHelper = j;
	                		ReportTable table = findTable(tbl);
	                  
	                		Object object=report.colInfo[colInfoIndex].getFormulaObj().getValue(table, countHelper, 1, 1, 1, 1, report, null, null, true);
	                		colDataI.add(object);
	                	}
	                } catch (Exception ex) {
	                	LOGGER.log(Level.FINEST, "Failed to add object to column data", ex);
	                }
        		}        		
        	} else {
        		Object[] columnData = report.getColumnData(i, tbl);
        		for (int j = 0; j < rowCt; j++) {
	                if(tbl.getColumn(i).getScriptObj()!=null)
	                {
	                	ReportCell cell=tbl.formatCell(tbl.getColumn(i),j,report);
	                	if(cell.getScriptedValue()!=null)
	                	{
	                		if (colDataI.getScriptedVec() == null) {
	                			colDataI.initializeScriptedData();
	                		}
                			
	                		if(cell.getScriptedValue().equals("Q#B#S#V#S#T#N"))
	                			colDataI.setScriptedValAt("Q#B#S#V#S#T#N",j);
	                		else
	                			colDataI.setScriptedValAt(cell.getScriptedValue(),j);
	                	}
	                	colDataI.add(columnData[j]);
	                }
	                else
	                	colDataI.add(columnData[j]);
        		}
        	}
            colData.add(colDataI);
    	}
    	try {
            // findTables fills this list with the chain of tables from tbl down to the leaf
            // holding row countHelper, outermost first. The loop then looks for the first level
            // whose header holds the first original cell, or whose footer holds the first or
            // second one.
            Vector orgTableList = new Vector();
            findTables( orgTableList, tbl );
            int startIdx = -1;
            // Records whether the match was in a header or a footer. This decides whether header
            // cells or footer cells come first at each level below.
            boolean startFromHeader = true;
            for( int i = 0; i < orgTableList.size(); i++ ) {
                ReportTable table = (ReportTable)orgTableList.elementAt(i);
                ReportCell[] ocells = table.getHeader().getData(true);

                if( ocells != null && ocells.length > 0 && orgCells != null && orgCells.length > 0 ) {
                    for( ReportCell ocell : ocells ) {
                        if( orgCells[0].getID().equals(ocell.getID()) ) {
                            startIdx = i;
                            startFromHeader = true;
                            break;
                        }
                    }
                }
                if( startIdx >= 0 )
                    break;
                ocells = table.getFooter().getData(true);

                if( ocells != null && ocells.length > 0 && orgCells != null && orgCells.length > 0 ) {
                    for( ReportCell ocell : ocells ) {
                        if( orgCells[0].getID().equals(ocell.getID()) || (orgCells.length>1 && orgCells[1].getID().equals(ocell.getID()))) {
                            startIdx = i;
                            startFromHeader = false;
                            break;
                        }
                    }
                }

                if( startIdx >= 0 )
                    break;
            }
            if( startIdx >= 0 ) {
                // From the matched level inward, each level's plottable header and footer cells
                // become extra columns.
                for( int k = startIdx; k < orgTableList.size(); k++ ) {
                    Vector cellsSet = new Vector();
                    ReportTable orgtable = (ReportTable)orgTableList.elementAt(k);
                    ReportCell[] hcells = getPlotableCells( orgtable.getHeader().getData(true) );
                    ReportCell[] fcells = getPlotableCells( orgtable.getFooter().getData(true) );

                    if( startFromHeader ) {
                        if( hcells.length > 0 )
                            cellsSet.addElement( hcells );
                        if( fcells.length > 0 )
                            cellsSet.addElement( fcells );
                    }
                    else {
                        if( fcells.length > 0 )
                            cellsSet.addElement( fcells );
                        if( hcells.length > 0 )
                            cellsSet.addElement( hcells );
                    }

                    for( int h = 0; h < cellsSet.size(); h++ ) {
                        ReportCell[] cells = (ReportCell[])cellsSet.elementAt(h);

                        for( ReportCell cell : cells ) {
                        	ColData colDataN = null;
                            if(cell.getFormulaObj() != null){
                                // Cells whose formula starts with getHeader( are left out of the
                                // chart data.
                                if (cell.getFormulaObj().text.trim().startsWith("getHeader(")) {
                                    continue;
                                }
                                cell.getFormulaObj().getDatatype(report);
                                int type = cell.getFormulaObj().getSQLType(); 
                                colDataN = new ColData(getFormulaID(cell, report), type, report.colInfo.length );
                                // For each row, countHelper is set to j and the chain is rebuilt,
                                // so level k gives the group that contains row j and the formula
                                // value follows that group. Each row's chain must have at least
                                // k+1 tables.
                                for(int j=0;j<rowCt;j++){
                                    countHelper = j;

                                    Vector tableList = new Vector();
                                    ReportTable table=findTables(tableList, tbl);
                                    table = (ReportTable)tableList.elementAt(k);

                                    Object dataVal = cell.getFormulaObj().getValue(table, 0, 1, 1, 1, 1, report, cell, null, true);
                                    colDataN.add(dataVal);
                                }
                            } else if(cell.getFormula() != null){
                            	int type = cell.getSQLType(); 
                                colDataN = new ColData(getFormulaID(cell, report), type, report.colInfo.length);
                                Object dataVal = tbl.getValue(cell, 1, 1, 1, 1, report);
                                for(int j=0;j<rowCt;j++){
                                    colDataN.add(dataVal);
                                }
                            } else {
                            	int type = Types.VARCHAR; 
                            	colDataN = new ColData(getFormulaID(cell, report), type, report.colInfo.length);
                            	Object dataVal = cell.getText();
                            	for(int j=0;j<rowCt;j++){
                            		colDataN.add(dataVal);
                            	}
                            }
                            colData.add(colDataN);
                        }
                    }
                }
            } else if (getPlotableCells(orgCells).length > 0 && !report.getFileName().endsWith(".qrp")) {
            	ReportCell[] cells = getPlotableCells(orgCells);
            	for (ReportCell cell : cells) {
                	int type;
                	Object dataVal;
                    if(cell.getFormulaObj() != null){
                		cell.getFormulaObj().getDatatype(report);
                    	type = cell.getFormulaObj().getSQLType(); 
                        dataVal = cell.getFormulaObj().getValue(tbl, 0, 1, 1, 1, 1, report, cell, null, true);
                    } else if(cell.getFormula() != null){
                    	type = cell.getSQLType(); 
                        dataVal = tbl.getValue(cell, 1, 1, 1, 1, report);
                    } else {
                    	type = Types.VARCHAR; 
                    	dataVal = cell.getText();
                    }
                    ColData colDataN = new ColData(getFormulaID(cell, report), type, report.colInfo.length);
                    for(int j=0;j<rowCt;j++){
                        colDataN.add(dataVal);
                    }
                    colData.add(colDataN);
            	}
            }
    	} catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get unmapped column data", ex);
    	}
        // qbCount is added last, holding 0 to rowCt-1. getColData relies on this column coming
        // last.
        ColData[] cData = new ColData[colData.size() + 1];
        for (int i = 0; i < colData.size(); i++) {
            cData[i] = (ColData) colData.elementAt(i);
        }        
        cData[cData.length - 1] = new ColData("qbCount", Types.INTEGER, cData.length);
        for (int j = 0; j < rowCt; j++) {
        	cData[cData.length - 1].add(j);
        }
        return cData;
    }

    /**
     * A custom ID that differs from the cell ID is used as is. Otherwise the part of the ID before
     * the last underscore is replaced by the section's reference name, "_" and the formula's name
     * (or a name derived from the formula text) are appended, and the result is upper-cased.
     * Example: ID "S1_3", section name "Sales", formula "total" give "SALES_TOTAL". A cell with no
     * formula keeps its ID.
     */
    private static String getFormulaID(ReportCell cell, Report report) {
        String id = cell.getCustomID();
        if (!id.equals(cell.getID()))
            return id;
        int idx = id.lastIndexOf('_');
        String secID = id.substring(0, idx);
        LOGGER.finest("Section ID: "+secID);
        String name = report.getSectionReferenceName(secID);
        if (name == null) {
            name = secID;
        }
        LOGGER.finest("Section name:"+name);
        if(cell.getFormulaObj() != null){
            if( cell.getFormulaObj().getName() != null ) {
                name = name + "_" + cell.getFormulaObj().getName();
            }
            else {
                name = name + "_" + createFormulaName(cell.getFormulaObj().getText());
            }
        }
        else if(cell.getFormula() != null){
            if( cell.getFormulaName() != null ) {
                name = name + "_" + cell.getFormulaName();
            }
            else {
                name = name + "_" + createFormulaName(cell.getFormula());
            }
        }
        else {
            return id;
        }
        name = name.toUpperCase();
        return name;
    }

    /**
     * Keeps letters and digits, turns each run of other characters into one underscore, and drops
     * a trailing underscore. "SUM(COL(2))" becomes "SUM_COL_2". A leading symbol keeps its
     * underscore, so "(a" becomes "_a".
     */
    private static String createFormulaName(String formula) {
        String str = "";
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            if (Character.isLetter(c) || Character.isDigit(c)) {
                str = str + c;
            } else {
                if (!str.endsWith("_")) {
                    str = str + "_";
                }
            }
        }
        
        if (str.endsWith("_")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * A null input gives an empty array. The method keeps only cells of element type 5 or 6 whose
     * custom ID is not "quick_designer_group_footer", in their original order.
     */
    private static ReportCell[] getPlotableCells( ReportCell[] cells ){
        if( cells == null )
            return new ReportCell[0];
        Vector vec = new Vector();
        for( int i = 0; i<cells.length; i++ ) {
            if((ReportElement.findElementType(cells[i]) == 5 ||
                ReportElement.findElementType(cells[i]) == 6) &&
                !cells[i].getCustomID().equals("quick_designer_group_footer") )
                vec.addElement( cells[i] );
        }
        ReportCell[] newCells = new ReportCell[vec.size()];
        for( int i = 0; i < vec.size(); i++ )
            newCells[i] = (ReportCell)vec.elementAt(i);
        return newCells;
    }

    /**
     * Creates a Chart object from the given chart file.
     * @param subFilesTable the table of sub files the chart may be read from.
     * @param templateName the name of the chart file.
     * @param colData the column information of the data, or null to load the chart's own data.
     * @param preSetParams the preset parameter values.
     * @return the newly created Chart object.
     * @throws Exception if something goes wrong.
     */
    public static Chart openChart(FileInMemTable subFilesTable, String templateName,
                                  ColData[] colData, Vector preSetParams) throws Exception {
        // XML-format names are read by createXMLChart, which gets no column data.
        if( IOUtil.isXMLFormat(templateName))
            return new sellerio.chart.ReadDataFile().createXMLChart(templateName, IOUtil.getOffScreenComponent(), true, preSetParams);
        
        LoadChart loadChart = new LoadChart();
        loadChart.setSubFilesTable(subFilesTable);
        loadChart.setParameterField(preSetParams);
        // Without column data, the chart is loaded with its own data. A .TPL file is returned as
        // loaded. Any other file has its data reloaded, and if the reload throws, the chart as
        // loaded is returned.
        if(colData == null) {
            Chart tmpChart;
            tmpChart = loadChart.loadChartFromFile(IOUtil.getOffScreenComponent(), templateName, preSetParams, true);

            try {
                if( templateName.toUpperCase().endsWith(".TPL") )
                    return tmpChart;
                return ReloadChart.reloadData(tmpChart, false);
            } catch(Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to reload chart data", ex);
            }
            return tmpChart;
        } else {
            // With column data, the chart file is read from the sub-files table and filled with
            // the report's columns. The reader is closed in every case.
            ReadDataFile rdf = new ReadDataFile();
            try {
                return loadChart.loadChartFromReport(rdf.getInputStream(subFilesTable, templateName),colData);
            } catch(IOException ioe){
                throw ioe;
            } finally {
                rdf.close();
            }
        }
    }

    /**
     * Wraps the stream for the loader and sets no sub-files table, so the stream must hold the
     * whole chart.
     */
    public static Chart openChart(InputStream instream, ColData[] colData,
            boolean isTemplate, Vector preSetParams) throws Exception {
        LoadChart loadChart = new LoadChart();
        loadChart.setParameterField(preSetParams);
        return loadChart.loadChartFromReport(new DataInputStream(instream) , colData, isTemplate);
    }

    /**
     * Writes the chart to fileName, building it the same way draw does but always computing the
     * preset parameters. A map file is also written for formats 10, 7 and 1 (png, jpg and gif in
     * addExtension) when the cell asks for one or drill-down is on.
     */
    public static void export(String fileName, int format, Report report, ReportTable tbl, 
            ReportCell[] cells, ReportChartObject cell, int width, int height, int[] mapping, String drillDownLinkPrefix, String htmlTarget) throws Exception {
        Chart chart = null;

        Vector preSetParams = getPresetParams(report, tbl, cell);
 
        if( !cell.isReportDataUsed() )
            chart = getIndependentChart(report, cell, preSetParams);
        else
            chart = getReportDataUsedChart(report, tbl, cells, cell, preSetParams);

        chart.setChartInReport(true);
        
        if(format == 1) {
            chart.setBackgroundTransparent(cell.isGIFTransparent());
        }
        
        if(format == 15) {
            chart.flashFrameCount = cell.getFlashFrameCount();
            chart.flashFrameRate = cell.getFlashFrameRate();
        }
        
        //Should we export imagemap files too?
        boolean exportMapFile = false;

        boolean reportDrillDown = mapping != null && cell.isReportDataUsed();

        if( ( (cell.isExportMapFile() ) || reportDrillDown ) &&
             (format == 10 || format == 7 || 
                 format == 1) )
            exportMapFile = true;

        // Drill-down settings are applied only when a map is exported or the format is 15.
        if( (exportMapFile || format == 15) && reportDrillDown ) {
            chart.setReportDrillDownMapping(mapping);
            chart.setReportDrillDownLinkPrefix(drillDownLinkPrefix);
        }
        if(htmlTarget != null){
        	chart.setHtmlTarget(htmlTarget);
        }
        
        // The last argument is the cell's PNG compression for format 10 and its JPEG quality for
        // any other format.
        chart.get_directExport(fileName, fileName, format, width, height, IOUtil.getOffScreenComponent(), exportMapFile, (format==10)?cell.getPNGCompression():cell.getJPEGQuality());
        report.addTriggeredAlerts(chart.getTriggeredAlertDetails(), new File(cell.getText()).getName());
    }
    
    /**
     * Same as the full byte-array export, with no HTML target and no file name.
     */
    public static byte[][] export(int format, Report report, ReportTable tbl,
            ReportCell[] cells, ReportChartObject cell, int width, int height, 
            int[] mapping, String drillDownLinkPrefix) throws Exception{
    	return export(format, report, tbl, cells, cell, width, height, mapping, drillDownLinkPrefix, null, null);
    }

    /**
     * Returns two arrays: the image bytes, and the map bytes, or null when no map was exported.
     */
    public static byte[][] export(int format, Report report, ReportTable tbl,
            ReportCell[] cells, ReportChartObject cell, int width, int height, 
            int[] mapping, String drillDownLinkPrefix, String htmlTarget, String filename) 
    throws Exception {
        Chart chart = null;

        Vector preSetParams = getPresetParams(report, tbl, cell);
 
        if( !cell.isReportDataUsed() )
            chart = getIndependentChart(report, cell, preSetParams);
        else
            chart = getReportDataUsedChart(report, tbl, cells, cell, preSetParams);

        chart.setChartInReport(true);

        if(format == 1) {
            chart.setBackgroundTransparent(cell.isGIFTransparent());
        }

        if(format == 15) {
            chart.flashFrameCount = cell.getFlashFrameCount();
            chart.flashFrameRate = cell.getFlashFrameRate();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        ByteArrayOutputStream out2 = null;
        
        //Should we export imagemap files too?
        boolean exportMapFile = false;

        boolean reportDrillDown = mapping != null && cell.isReportDataUsed();

        // Sets the cell's export-map flag before the check below, so here the map decision depends
        // only on the format. The flag stays set on the cell after the call.
        cell.setExportMapFile(true);
        if( ( (cell.isExportMapFile() ) || reportDrillDown ) &&
                (format == 10 || format == 7 ||
                        format == 1) ) {
            exportMapFile = true;
            out2 = new ByteArrayOutputStream(1024);
        }
        if( (exportMapFile || format == 15) && reportDrillDown ) {
            chart.setReportDrillDownMapping(mapping);
            chart.setReportDrillDownLinkPrefix(drillDownLinkPrefix);
        }
        if(htmlTarget != null){
        	chart.setHtmlTarget(htmlTarget);
        }
        chart.get_directExport(out, out2, filename, format, width, height, IOUtil.getOffScreenComponent(), exportMapFile, (format==10)?cell.getPNGCompression():cell.getJPEGQuality());
        // Unlike the file export, the alert name is taken from the cell text as resolved through
        // the sub-files table.
        report.addTriggeredAlerts(chart.getTriggeredAlertDetails(), new File(cell.getText(report.getSubFilesTable())).getName());
        out.close();
        if (out2 != null) {
            out2.close();
        }
        
        // Closing a ByteArrayOutputStream does not clear its buffer, so toByteArray still returns
        // everything written.
        byte[][] res = new byte[2][];
        res[0] = out.toByteArray();
        if (out2 != null) {
            res[1] = out2.toByteArray();
        }
        return res;
    }

    /**
     * Removes everything up to the last '/' or '\', whichever comes later. When the extension is
     * not wanted, it also removes the four-character .tpl, .cht, .pac or .qch suffix, any case.
     * "dir\a/b.cht" with false gives "b". A null name returns null.
     */
    public static String getChartName( String fileName, boolean includeFileExtension){
        if(fileName == null) return fileName;
        int i = fileName.lastIndexOf('/');
        int j = fileName.lastIndexOf('\\');
        if(j>i){
            i = j;
        }
        fileName = fileName.substring(i+1);
        String fnLC = fileName.toLowerCase();
        if (!includeFileExtension &&  (fnLC.endsWith(".tpl") || fnLC.endsWith(".cht") || fnLC.endsWith(".pac") || fnLC.endsWith(".qch"))) {
        	return fileName.substring(0, fileName.length()-4);
        } else {
        	return fileName;
        }
    }

    /**
     * Removes the path and appends the format's extension, keeping any extension already there:
     * "c:\x\pie.cht" with format 10 gives "pie.cht.png".
     */
    public static String getChartName( String fileName, int format){
        int i = fileName.lastIndexOf('/');
        int j = fileName.lastIndexOf('\\');
        if(j>i){
            i = j;
        }
        return addExtension(fileName.substring(i+1), format);
    }

    /**
     * Any format code not listed, 15 included, falls to ".tpl".
     */
    public static String addExtension(String tmp, int format){
        switch(format) {
        case 2:
            return tmp+".bmp";
            
        case 1:
        case 6:
        case 9:
            return tmp+".gif";
            
        case 10:
            return tmp+".png";
            
        case 4:
        case 7:
            return tmp+".jpg";
            
        case 8:
            return tmp+".wmf";
          
        case 0:
            return tmp+".cht";
            
        default: return tmp+".tpl";
        }
    }

    // Row counter shared by findTable/findTables while walking nested tables
    public static int countHelper;
    /**
     * Walks a tree table depth first, skipping aggregation sub-tables, and subtracts each leaf's
     * column-0 row count from countHelper until a leaf has more rows than the counter. It returns
     * that leaf, with countHelper now the row index inside it. Returns null when the row lies
     * beyond every leaf.
     */
    private static ReportTable findTable( ReportTable table ) {
        if( table instanceof ReportTreeTable ) {
            Vector<ReportTable> subTables = ( (ReportTreeTable)table ).getSubTable();
            for( int i = 0; i < subTables.size(); i++ ) {
                if( !subTables.elementAt(i).isAggregationTable() ){
                    ReportTable tbl = findTable( subTables.elementAt(i) );
                    if( tbl != null )
                        return tbl;
                }
            }
        } else {
            if( table.getColumn(0).getDataCount() > countHelper )
                return table;
            else
                countHelper -= table.getColumn(0).getDataCount();
        }
        return null;

    }

    /**
     * Follows the same walk as findTable but also records the path: the leaf goes in first, and
     * each enclosing tree table is put in front of it as the recursion returns. A tree T with
     * leaves of 4 and 5 rows and countHelper 6 yields [T, second leaf]. Leaves that are skipped
     * are not recorded.
     */
    private static ReportTable findTables(Vector<ReportTable> vec, ReportTable table){
        if( table instanceof ReportTreeTable ) {
            Vector<ReportTable> subTables = ( (ReportTreeTable)table ).getSubTable();
            for( int i = 0; i < subTables.size(); i++ ) {
                if( !subTables.elementAt(i).isAggregationTable() ){
                    ReportTable tbl = findTables( vec, subTables.elementAt(i) );
                    if( tbl != null ) {
                        vec.insertElementAt( table, 0 );
                        return tbl;
                    }
                }
            }
        } else {
            if( table.getColumn(0).getDataCount() > countHelper ) {
                vec.insertElementAt( table, 0 );
                return table;
            }
            else
                countHelper -= table.getColumn(0).getDataCount();
        }
        return null;
    }

    /**
     * Builds a four-point polygon from the face's vertices in screen coordinates, so the face can
     * be shifted and used as a map area.
     */
    private static Polygon faceToPolygon(Face f) {
        Polygon p = new Polygon();
        p.addPoint(f.v1.screen_x, f.v1.screen_y);
        p.addPoint(f.v2.screen_x, f.v2.screen_y);
        p.addPoint(f.v3.screen_x, f.v3.screen_y);
        p.addPoint(f.v4.screen_x, f.v4.screen_y);
        return p;
    }
    
    /**
     * Reads values from a link ending in "&PARAM0=..&PARAM1=..", working from the last index down.
     * Each step finds the last marker for its index, decodes and parses the text after it, and
     * cuts the link before that marker. Example: "x?a&PARAM0=5&PARAM1=abc" with two slots parses
     * "abc" and then "5". Returns null if any marker is missing or its value is empty.
     */
    private static Object[] getValues( Object[] objs, String param) throws Exception{
        String sepBASE = "&PARAM";
        for(int i=objs.length-1;i>=0;i--){
            String sep = sepBASE+i+"=";
            int idx = param.lastIndexOf(sep);
            if(idx<0) return null;
            idx+=sep.length();
            if(param.length()<idx+1) return null;
            objs[i] = DataType.read(QbUtil.urlDecode(param.substring(idx)));
            param = param.substring(0, idx-sep.length());
        }
        return objs;
    }

    /**
     * Shifts Polygon, Arc and Rectangle shapes in place and returns them. A Face is first replaced
     * by a new Polygon. Any other object is returned unchanged.
     */
    private static Object translateObject( Object obj, int xOffset, int yOffset ) {
        if( obj instanceof Face )
            obj = faceToPolygon( (Face)obj );
        if( obj instanceof Polygon ) {
            ( (Polygon)obj ).translate(xOffset, yOffset);
        }
        else if( obj instanceof Arc ) {
            ( (Arc)obj ).translate(xOffset, yOffset);
        }
        else if( obj instanceof Rectangle ) {
            ( (Rectangle)obj ).translate(xOffset, yOffset);
        }
        return obj;
    }

    /**
     * True only when the chart has a non-empty list of query parameters and also has query file
     * info.
     */
    public static boolean isParamChart(Chart chart) {
        if (chart.getQueryParameters() == null || 
                chart.getQueryParameters().size() == 0) {
            return false;
        }
        return (chart.getQueryFileInfo() != null);
    }
    
    /**
     * Returns the index of the first column whose ID equals id, or -1 when the table is null or no
     * column matches.
     */
    private static int getColumnIndex(ReportTable table, String id) {
    	if (table != null) {
    		for (int i = 0; i < table.getColumnCount(); i++) {
            	if (id.equals(table.getColumn(i).getID())) {
            		return i;
            	}
        	}
    	}
    	return -1;
    }
    
    /**
     * Returns a new column of the same length in which every entry is scriptedValue converted to
     * the new type. The type is DOUBLE when both the column's original type and the value's type
     * are numeric, and VARCHAR otherwise. The old entries are read but not kept.
     */
    private static ColData convertColDataType(ColData colDataI, Object scriptedValue, int noOfColumns) {
		if(DataType.isNumeric(DataType.mapType(colDataI.originalType)) &&
				DataType.isNumeric(DataType.mapType(DataType.findType(scriptedValue)))) { // To preserve numeric Type
			ColData cdNew = new ColData(colDataI.getName(), Types.DOUBLE, noOfColumns);
			for(int i = 0; i < colDataI.getSize(); i++) {
				colDataI.getData(i);
				cdNew.add(DataType.createObject(scriptedValue.toString(),cdNew.originalType));
			}
			return cdNew;
		} else {
			ColData cdNew = new ColData(colDataI.getName(), Types.VARCHAR, noOfColumns);
			for(int i = 0; i < colDataI.getSize(); i++) {
				colDataI.getData(i);
				cdNew.add(DataType.createObject(scriptedValue.toString(),cdNew.originalType));
			}
			return cdNew;
		}
    }

    /**
     * A background task that builds one independent chart and stores the result in memCache under
     * the cell's ID.
     */
    private static class StoreChartThread extends Thread{
        ReportChartObject cObj=null;
        Vector<QueryInParamSet> preSetParam=null;
        Report report = null;

        public StoreChartThread(Report report, ReportChartObject obj, Vector<QueryInParamSet> param){
            this.report=report;
            this.cObj=obj;
            this.preSetParam = param;
        }

        public void run(){
            try{
                // Stores "WAIT" before building, so readers block in getChartFromCache until the
                // build is done. A null result and an exception both store "NULL", which ends any
                // wait and makes readers build the chart themselves.
                addChartToCache(cObj, "WAIT");
                Chart chart = createIndependentChart(report, cObj, preSetParam);
                if( chart != null ) {
                    addChartToCache(cObj, chart);
                }else{
                    addChartToCache(cObj, "NULL");
                }
            }catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed running ChartObject", ex);
                addChartToCache(cObj, "NULL");
            }
        }
    }
}
