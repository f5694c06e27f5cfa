package sellerio.reportdesigner.designer;
import java.awt.Graphics;
import java.lang.reflect.Array;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;

import sellerio.common.client.ReadDatabase;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportGraphics;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.reportdesigner.util.internal.FormatUtil;

@SuppressWarnings({"serial"})
public class ReportElementPanel extends JPanel {
	
	private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());
    
	private boolean skipDrawDraggedObjects = false;
    public ReportMain reportMain;
    ReportElement elt = null;

    public ReportElement selectedObject = null;

	// database type of the report's data source, looked up on first use
    private int databaseType = -1;

    /** Inserts the database field selected in the database field list into a report section.
    */
    private void insertDatabaseFieldToReportSection(int ulX, int ulY, int w, int h) {

    	String[] tmp = this.reportMain.getSelectedDatabaseField();
        String dbAggr = this.reportMain.getSelectedDatabaseFieldAggr();
    	String tblName = tmp[0], colName = tmp[1];   // tblName and colName of db field selected
    	short colAggr = this.reportMain.getSelectedColumnAggrIndex();

        // report's col info
        ColInfo[] colInfo = reportMain.report.colInfo;
        // report's col data
        ColData[] colData = reportMain.report.colData;

        // report's dbInfo
        DBInfoBasic dbInfo = reportMain.report.dbInfo;

        // table to which field in the database field list is to be inserted
        ReportTable tbl = (ReportTable)reportMain.report.getReportTables().elementAt(0);

        boolean makeColInvisible = false;	// is new field should be made invisible ?

        // get the index of db field in the colData data structure of the report
        int colDataIdx= getColDataIndex(colName, tblName);

        // is column present in the SQL of the report?
        try {
            if(QueryParser.isColumnPresent(tblName,colName,dbInfo.getQuery()) && colDataIdx >= 0) {
                // db field is already present in the SQL
            	if(!isColumnSelected(colDataIdx)) {
                    ColInfo newColInfo = new ColInfo(colDataIdx);
                    newColInfo.setVisible(false);   // invisible

                    // set aggregation as selected by the designer
                    if(reportMain.report.isAggregationOn()) {
                        // When aggregation is on and no aggregate was chosen, index 6 is used as
                        // the default aggregation for the new column.
                        if(colAggr<= 0) colAggr=6;
                        newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
                    }

                    // refresh the column info of report with the newly added column
                    colInfo = reportMain.report.getNewColInfoSet(newColInfo);

                    Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),
																			false);
			        			     
                    reportMain.setReport(newReport);
                    makeColInvisible = true;
        	    }
    	    }
    		else {  // DB field is not present in the SQL of the report. REFRESH REPORT - ADD FIELD TO SQL
                // add new field to SQL
    			String newSQL = insertFieldToSQL(tblName, colName, dbAggr); 
                reportMain.report.dbInfo.setQuery( newSQL );
                // reload the column data of the report
                colData = ReloadReport.getOriginalColData(reportMain.report,true,0,20);
                // The reloaded colData is taken to hold the newly appended field at length-2, one
                // slot before a trailing entry; the same offset is used by the table insertion
                // path.
                colDataIdx=colData.length-2;
                // refresh column info from column data
                ColInfo newColInfo = new ColInfo(colDataIdx);
                newColInfo.setVisible(false);   // invisible

                // set aggregation as selected by the designer
	            if(reportMain.report.isAggregationOn()) {
	                // Same default aggregation index as in the already-present branch, so both
	                // paths configure the new column alike.
	                if(colAggr<= 0) colAggr=6;
	                newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
	            }
	
	            colDataIdx=colData.length-2;
	            // refresh the column info of report with the newly added column
	            colInfo = reportMain.report.getNewColInfoSet(newColInfo);
	
	            Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),																	false);
	            reportMain.setReport(newReport);
	
	            makeColInvisible=true;
            }
        }
        catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "Failed to perform action", ex);
        }

        // now find index of the column in table column structure and insert the column in table
        int colInfoIdx = getColInfoIndex(colDataIdx);
        int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
        // The table is fetched again because setReport replaced the report, and the earlier
        // reference may belong to the old one.
        tbl = (ReportTable)reportMain.report.getReportTables().elementAt(0);

        // A field placed in a section is backed by a hidden table column: the column is needed for
        // the formula reference but must not show in the table itself.
        if(makeColInvisible) tbl.getColumn(colIndex).setVisible(false);

        // build the formula referencing the column
        String formula = "";
        int sqlType = reportMain.report.getSQLType(reportMain.report.getColInfoIndex(colIndex));

        // A nonzero colAggr wraps the column reference, giving e.g. AGGR[colAggr]({table.column}).
        if(colAggr != 0) {  // if report needs aggregation
            formula= IAggregateConstants.AGGR[colAggr]+'(';
            if (!DataType.isNumeric(DataType.mapType(sqlType))) {
                if(colAggr==4 || colAggr==11) sqlType=4; // counting a non-numeric column gives a numeric result
            }
        }

        String tablename = tbl.getColumn(colIndex).getDBTableName();
        String referencename = tbl.getColumn(colIndex).getText();

        // The reference is qualified with its table name when one is known, so the formula reads
        // {table.column} rather than {column}.
        if(tablename != null) referencename = tablename +"."+referencename;
        formula += '{' + referencename + '}';
        if(colAggr != 0) formula +=')';

		reportMain.setInsertFormula(true, formula, formula, sqlType);		

        // The formula set above is consumed by the section panel's insertObject, so
        // setInsertFormula must run first.
        reportMain.designPanel.rulerPanel.getPanel(((ReportTableElement)elt)).insertObject(ulX, ulY, w, h);
	}

	/** Inserts the database field selected in the database field list into the report table. */
	
    private void insertDatabaseFieldToReportTable(int ulX, int ulY, int w, int h) {

		String[] tmp = this.reportMain.getSelectedDatabaseField();
        String dbAggr = this.reportMain.getSelectedDatabaseFieldAggr();
    	String tblName = tmp[0], colName = tmp[1];
    	short colAggr = this.reportMain.getSelectedColumnAggrIndex();

        // report's col info
        ColInfo[] colInfo = reportMain.report.colInfo;
        // report's col data
        ColData[] colData = reportMain.report.colData;

        // report's dbInfo
        DBInfoBasic dbInfo = reportMain.report.dbInfo;

        // table to which field in the database field list is to be inserted
        ReportTable tbl = (ReportTable)reportMain.report.getReportTables().elementAt(0);

        // get the index of db field in the colData data structure of the report
        int colDataIdx= getColDataIndex(colName, tblName);


        ReportColumn col = null;
        // is column present in the SQL of the report?
        try {
            // A field missing from the SQL, or present in the SQL but not found in colData, forces
            // the query to be rewritten and the data reloaded.
            if(!QueryParser.isColumnPresent(tblName,colName,dbInfo.getQuery()) || colDataIdx < 0) {  // DB field is not present in the SQL of the report. REFRESH REPORT - ADD FIELD TO SQL
                // add new field to SQL
    			String newSQL = insertFieldToSQL(tblName, colName, dbAggr); 
	            reportMain.report.dbInfo.setQuery( newSQL );
	            // reload the column data of the report
	            colData = ReloadReport.getOriginalColData(reportMain.report,true,0,20);
	            // The reloaded colData is taken to end with the newly appended select-list field
	            // followed by one trailing entry, so the new field sits at length-2; with 6
	            // columns plus the trailing entry, length is 7 and the new index is 5.
	            colDataIdx=colData.length-2;
	            // refresh column info from column data
	            ColInfo newColInfo = new ColInfo(colDataIdx);
	            newColInfo.setVisible(true);   // visible

	            // set aggregation as selected by the designer
	            if(reportMain.report.isAggregationOn()) {
	                if(colAggr<= 0) colAggr=6;
	                newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
	            }
	
	            colDataIdx=colData.length-2;
	            // refresh the column info of report with the newly added column
	            colInfo = reportMain.report.getNewColInfoSet(newColInfo);
	
	            Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),
																		false);
	            reportMain.setReport(newReport);

                int colInfoIdx = getColInfoIndex(colDataIdx);
                int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
                tbl = (ReportTable)reportMain.report.getReportTables().elementAt(0);
                col = tbl.getColumn(colIndex);
            }
        	else if(!isColumnSelected(colDataIdx)) {
	   	     ColInfo newColInfo = new ColInfo(colDataIdx);
            newColInfo.setVisible(true);   // visible

            // set aggregation as selected by the designer
            if(reportMain.report.isAggregationOn()) {
                if(colAggr<= 0) colAggr=6;
                newColInfo.setAggregation(isAggregatedColumn(colInfo),colAggr);
            }

            // refresh the column info of report with the newly added column
            colInfo = reportMain.report.getNewColInfoSet(newColInfo);

            Report newReport = reportMain.report.setNewData(colData, colInfo, false, reportMain.report.getReportType(),																	false);
	        reportMain.setReport(newReport);

            int colInfoIdx = getColInfoIndex(colDataIdx);
            int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
            tbl = (ReportTable)reportMain.report.getReportTables().elementAt(0);
            col = tbl.getColumn(colIndex);
        }
        else {
			int colInfoIdx = getColInfoIndex(colDataIdx);
			int colIndex = reportMain.report.getTableColumn(colInfoIdx,tbl);
        	col = tbl.getColumn(colIndex);

			// A field that already backs a hidden column is simply made visible again, in both the
			// column info and the table column.
			if (!col.isVisible()) {
				reportMain.report.colInfo[colInfoIdx].setVisible(true);
		    	col.setVisible(true);
            }
            else {
        		// A field already visible in the table is inserted as a formula cell instead of a
        		// second column.
        		String formula = "";
                int sqlType = reportMain.report.getSQLType(reportMain.report.getColInfoIndex(
                                                           colIndex));
                if(colAggr != 0) { // if report needs aggregation
                        formula+=IAggregateConstants.AGGR[colAggr] + "(";
                        if (!DataType.isNumeric(DataType.mapType(sqlType))) {
                            if(colAggr==4 || colAggr==11) sqlType=4; // counting a non-numeric column gives a numeric result
                        }
                }

                String tablename = tbl.getColumn(colIndex).getDBTableName();
                String referencename = tbl.getColumn(colIndex).getText();

                if(tablename != null) referencename = tablename +"."+referencename;
			
                formula += '{' + referencename + '}';
                        if(colAggr != 0) formula +=')';
             	reportMain.setInsertFormula(true, formula, formula, sqlType);
        		insertObject(ulX, ulY, w, h);
        	return;    		
        	}
        }
        }
        catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "Failed to perform action", ex);
        }

        ReportColumn[] column = reportMain.report.column;
        if(col != null) {
	        // The new column takes the style template of the first existing column whose data
	        // format is compatible with its own.
	        for (int i=0; i < Array.getLength(column); i++) {
   	            // is format appliable ?
	            if (FormatUtil.isFormatAppliabled(col.getDataFormat(),column[i].getDataFormat())) {
	                col.applyTemplate(column[i]);
	                break;
	            }
	        }

		// Alternate-row colouring is copied from the first column so the new column matches the
		// rest of the table.
		col.setBgColor2(tbl.getColumn(0).getBgColor2());
    		col.setAlternateRow(tbl.getColumn(0).getAlternateRow());
			col.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            // Pixel positions and sizes are converted to inches, the unit the report elements
            // store.
            col.setX((double)ulX/QbUtil.getPixelPerInch());
            col.setY((double)ulY/QbUtil.getPixelPerInch());	

			setWidthHeight(col, w, h);
	}
	}

    /**
     * Returns true if there is any aggregated column among in the column list
     */
    private boolean isAggregatedColumn(ColInfo[] cInfo) {
       for(ColInfo element: cInfo) if(element.isAggregatedColumn()) return true;
       return false;
    }

    // The method to get the index of a column from its name and table name
    private int getColDataIndex(String colName, String tblName) {
    	ColData[] colData = reportMain.report.colData;
        // Table names must match, unless the column has no table name
    	for (int i=0; i<colData.length; i++)
      		if(colName.equalsIgnoreCase(colData[i].getName()) &&
                ( tblName.equalsIgnoreCase(colData[i].getTableName()) ||
                 		colData[i].getTableName()==null || colData[i].getTableName().equals(""))) return i;
      	return -1;	// could not find the column, probably not part of the select list
    }


    // The method to get the index of colInfo for which mapping is given mappingIdx
    private int getColInfoIndex(int mappingIdx) {
    	ColInfo[] colInfo = reportMain.report.colInfo;
		// Column-break entries are skipped, so only a regular column counts as mapping to the
		// given colData index.
		for(int i=0;i<colInfo.length;i++) if(colInfo[i].getMapping()==mappingIdx && !colInfo[i].isColumnBreak() && !colInfo[i].isColumnBreakValue()) return i;
		return -1;	// no such column in colInfo
    }

    // The method to check whether the column is already part of the select list
    private boolean isColumnSelected(int colIndex) {
    	return getColInfoIndex(colIndex)!= -1;
    }

    // this method adds new field to the SQL of the report
    private String insertFieldToSQL(String tblName, String colName, String agg ) throws Exception {

        DBInfoBasic dbInfo = reportMain.report.dbInfo;

        ReadDatabase readDB = null;
        if(dbInfo.isUseJNDIDataSource()) readDB = new ReadDatabase(dbInfo.getJNDIName(),
                                                             dbInfo.getEnvProperties());
        else readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(),
                                       dbInfo.getUserID(), dbInfo.getPassword());


    	// The database type is looked up once from the product name and reused by later
    	// insertions.
    	if(databaseType == -1) databaseType = QueryBuilder.mapDatabaseType(readDB.getProductName());

        // get the sql of the report
		String sql = dbInfo.getQuery();

        // remove new lines
        sql=sql.replace('\n', ' ');
        sql=sql.replace('\r', ' ');

        String upperSQL = sql.toUpperCase();

        // get the index of the 'FROM ' string in sql
        int idx = upperSQL.indexOf(" FROM ");

        // add the new field to the select list
        sql = sql.substring(0,idx) + ", " + getDisplayName(tblName, colName, agg,databaseType) + sql.substring(idx);

        // a grouped field is also added to the GROUP BY clause
        if(agg != null && !agg.trim().equals("") && agg.equals(DatabaseFieldDialog.DBAGGR[DatabaseFieldDialog.GROUPBY])) {
            String val=QueryBuilder.printExpression(databaseType, tblName,colName);
            upperSQL = sql.toUpperCase();
            // The later searches start from groupByIdx so that ORDER BY, HAVING or a semicolon
            // appearing before GROUP BY is not mistaken for the end of the grouping list.
            int groupByIdx = upperSQL.indexOf(" GROUP BY ");
            int orderByIdx = upperSQL.indexOf(" ORDER BY ", groupByIdx);
            int havingIdx =  upperSQL.indexOf(" HAVING ", groupByIdx);
            int semiIdx =    upperSQL.indexOf(";",          groupByIdx);
            int lastIdx =    upperSQL.length();

            // stop before ORDER BY
            if(orderByIdx > groupByIdx && orderByIdx < lastIdx) lastIdx=orderByIdx;

            // stop before HAVING
            if(havingIdx > groupByIdx && havingIdx < lastIdx) lastIdx=havingIdx;

            // stop before a semicolon
            if(semiIdx > groupByIdx && semiIdx < lastIdx) lastIdx=semiIdx;

            // add the field at the end of the group by list
            if(lastIdx == upperSQL.length()) sql +=  ", "+val;
            else sql =sql.substring(0,lastIdx)+ ", "+val + sql.substring(lastIdx);
        }
		return sql;
    }

    // returns the select list expression for a field, aggregated fields get a generated alias
    private String getDisplayName(String tblName, String colName, String agg, int databaseType) {
       String val=QueryBuilder.printExpression(databaseType, tblName,colName);
      // Aggregated fields get a time-based alias so that adding the same aggregate twice still
      // yields distinct select-list names; a plain GROUP BY field keeps its bare expression so it
      // can match the GROUP BY entry.
      if(agg != null && !agg.trim().equals("") && !agg.equals(DatabaseFieldDialog.DBAGGR[DatabaseFieldDialog.GROUPBY])) return agg + '(' + QueryBuilder.printExpression(databaseType, tblName,colName)+") AS NW" + System.currentTimeMillis();
        return val;
    }

    // cells showing date/time or page formulas resize to fit their content, the longer ones start wider
    private static void formatCellBaseOnFormula(ReportElement elt,Formula formula) {
    	String fText[] = {"getCurrentDate()","getCurrentDateTime()","getCurrentTime()","\"Page \"+getPage()","\"Page \"+getPage()+ \" of \"+getTotalPages()"};
        for(int i=0; i < fText.length; i++) {
        	if(formula.getText().equals(fText[i])) {
            		elt.setResizeToFitContent(true);
            		// The date-time and "Page x of y" formulas produce longer text, so these cells
            		// start twice as wide.
            		if(i == 1 || i == 4)
				elt.setWidth(elt.getWidth()*2);
				return;
			}
        }
    }

    private static void setWidthHeight(ReportElement elt, int w, int h) {
    	if(elt == null) return;
		elt.setWidth((double)w/QbUtil.getPixelPerInch());
		elt.setHeight((double)h/QbUtil.getPixelPerInch());
    }


    private void drawDashRect(ReportElement cell, int x, int y, int w, int h, Graphics g) {

    	boolean[] corners = null;

        // is it line ?
        if(cell instanceof ReportLine) {
            // A negative height means the element spans the full panel height.
            if(h<0) h=getHeight();

        	ReportLine line=(ReportLine)cell;
        	boolean isVert=((ReportLine)cell).isVertical();

        	if(isVert) {
        		// A vertical line split across sections is drawn to the panel edge: the first part
        		// runs down to the bottom, middle parts fill the whole height, and the last part
        		// runs from the top to its end.
        		if(line.previous()==null && line.next()!=null) {
                	h=getHeight();
                }
                else if(line.previous()!=null && line.next()!=null) {
                	y=0;
                	h=getHeight();
				} else if(line.previous()!=null && line.next()==null) {
                	h=y+h;
                	y=0;
                }

                // Only the open ends of a line get handles: the top end when there is no previous
                // part, the bottom end when there is no next part.
                if(cell instanceof ColumnWrap) corners = new boolean[] { false,false,false,false,false,false,false,false };
                else                           corners = new boolean[] { false,line.previous()==null,false,false,false,
                														 false,line.next()==null,false };
        	} else {
                corners = new boolean[] { false,false,false,true            ,true,false,false,false };
        	}
        } 
        else if (cell instanceof ReportGrid) {
        	if(h<0) h=getHeight();

        	ReportGrid grid=(ReportGrid)cell;
        	if(grid.previous()==null && grid.next()!=null) {
        		h=getHeight();
        	}
        	else if(grid.previous()!=null && grid.next()!=null) {
        		y=0;
        		h=getHeight();
        	} else if(grid.previous()!=null && grid.next()==null) {
        		h=y+h;
        		y=0;
        	}

        	boolean top=grid.previous()==null;
        	boolean bottom=grid.next()==null;

			// Grid handles appear on the top edge only for the first part and on the bottom edge
			// only for the last part.
			corners = new boolean[] { top,top,top,false,false,bottom,bottom,bottom };
        }
        else {	// selection mark for other elements
            // Elements other than the selected one are drawn without handles; the selected object
            // passes null corners.
            if(cell!=reportMain.selectedObject) corners = new boolean[] { false,false,false,false,false,false,false,false };
        }

   	    ReportGraphics.drawDashRect(x, y, w, h, corners, g);

   }



	   public int getDividerSize() {
	    	return reportMain.designPanel.rulerPanel.getDividerSize();
	    }

		public void skipDrawDraggedObjects(boolean state) {
    		skipDrawDraggedObjects = state;
    	}

    	public boolean isShiftMode() {
    		return reportMain.isShiftSelected;
		}

        public void shiftOnMove(int dx, int dy) {

            // Pixel deltas are converted to inches, the unit the section and table shift methods
            // take.
            double w = (double)dx/QbUtil.getPixelPerInch();
            double h = (double)dy/QbUtil.getPixelPerInch();

            if(isReportSection()) {
            	ReportSection rs = (ReportSection)(ReportSection)elt;
             	rs.setDesignerSecuredMode(reportMain.isSecureMode());
             	rs.shiftOnMove(selectedObject, true, w);
				rs.shiftOnMove(selectedObject, false, h);
			}
            else
            {
            	ReportTable rt = getOriginalReportTable();
            	rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shiftOnMove(selectedObject, true, w);
				rt.shiftOnMove(selectedObject, false, h);
            }

     		reportMain.menuBar.setUndoEnabled(true);
		}

		public void shiftOnResize(int dx, int dy) {
			// Old width and height are taken before shifting, since they give the shift that
			// collapses the object.
			double width = selectedObject.getWidth();
    		double height = selectedObject.getHeight();
            int w = QbUtil.toPixel(width) + dx;
            int h = QbUtil.toPixel(height) + dy;
    		
            double w1 = (double)dx/QbUtil.getPixelPerInch();
            double h1 = (double)dy/QbUtil.getPixelPerInch();
            
            double x0 = selectedObject.getWidth();
            double y0 = selectedObject.getHeight();

            // The backup is taken before any shift so undo can restore the pre-resize layout; undo
            // stays disabled until the shift completes.
            reportMain.createBackupReport();
            reportMain.menuBar.setUndoEnabled(false);

	    		// When the new width or height would fall below one pixel, that dimension is
	    		// shifted by minus its old size instead, reducing it to zero rather than negative.
	    		if(w >= 1 && h >= 1) {
	    			if(isReportSection()) {
	    				ReportSection rs = (ReportSection)(ReportSection)elt;
	    				rs.setDesignerSecuredMode(reportMain.isSecureMode());
	    				rs.shift(selectedObject, true, w1);
						rs.shift(selectedObject, false, h1);
	    			}
            		else {
            	ReportTable rt = getOriginalReportTable();
            	rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shift(selectedObject, true, w1);
				rt.shift(selectedObject, false, h1);
            		}
				} else if(w < 1 && h >= 1) {
					if(isReportSection()) {
						ReportSection rs = (ReportSection)(ReportSection)elt;
						rs.setDesignerSecuredMode(reportMain.isSecureMode());
            		rs.shift(selectedObject, true, -x0);
					rs.shift(selectedObject, false, h1);
					} else {
	        	ReportTable rt = getOriginalReportTable();
	        	rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shift(selectedObject, true, -x0);
				rt.shift(selectedObject, false, h1);
	        }
				} else if(w >= 1 && h < 1) {
					if(isReportSection()) {
						ReportSection rs = (ReportSection)(ReportSection)elt;
						rs.setDesignerSecuredMode(reportMain.isSecureMode());
						rs.shift(selectedObject, true, w1);
			 			rs.shift(selectedObject, false, -y0);
					}
        	else {
        		ReportTable rt = getOriginalReportTable();
        		rt.setDesignerSecuredMode(reportMain.isSecureMode());
            	rt.shift(selectedObject, true, w1);
				rt.shift(selectedObject, false, -y0);
	}
            }
				else {
	            		if(isReportSection()) {
					ReportSection rs = (ReportSection)(ReportSection)elt;
					rs.setDesignerSecuredMode(reportMain.isSecureMode());
		            	rs.shift(selectedObject, true, -x0);
					rs.shift(selectedObject, false, -y0);
	    		}
                else {
	            	ReportTable rt = getOriginalReportTable();
	            	rt.setDesignerSecuredMode(reportMain.isSecureMode());
	            	rt.shift(selectedObject, true, -x0);
					rt.shift(selectedObject, false, -y0);
                }
            }

	        reportMain.menuBar.setUndoEnabled(true);
		}
       
    
}
