package sellerio.reportdesigner.report;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.QbFileOutputStream;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.RenameFile;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.IExportThreadListener;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class Report implements IReportTypeConstants,IReport,IAlertable
{
	private final static Logger LOGGER = Logger.getLogger(Report.class.getName());//NOPMD
	
	private static Boolean staticExport = null;

	public ColData[] colData;

	public ColumnWrap columnWrap = null;
	
	private Vector<ReportTable> reportTables = new Vector<ReportTable>();
	private ReportSection pageFooter = new ReportSection("PG_FTR");
	
	// page properties 
	private int orientation = 0; 
	private double pageWidth = 8.5, pageHeight = 11;
	private double leftMargin = 0.5, rightMargin = 0.5, topMargin = 0.5, bottomMargin = 0.5;
	private double dhtmlTopMargin = 0.0;
	private boolean dhtmlTopMarginRepeatOnEveryPage = false;
	private TimeZone timeZone;
	private java.util.Locale locale;
	private boolean isHeadTagIncluded = true; // for background color
	private boolean isBackgroundTagIncluded = true; // for background image

	private boolean isDHTMLViewerUsed = false;
	private boolean isApplyTemplateForDHTMLViewer = false;
	

	
	public ReportSection getPageFooter()
	{
	    return pageFooter;
	}

	public void setPageFooter(ReportSection sec)
	{
	    pageFooter = sec;
	}

	public double getActualPageWidth()
	{
		return pageWidth - leftMargin - rightMargin;
	}
	
	public double getActualPageHeight()
	{
		return pageHeight - topMargin - bottomMargin;
	}

	public double getPageWidth()
	{
		return pageWidth;
	}

	/**
	 * The margins are read before the width changes. Sections get the printable width, clamped at
	 * 0. For example, 8.5 minus margins of 0.5 and 0.5 gives 7.5, while 0.8 with the same margins
	 * gives 0, not -0.2.
	 */
	public void setPageWidth(double w)
	{
		double margins = getLeftMargin() + getRightMargin();
		pageWidth = w;
		double sectionW = (w - margins < 0) ? 0 : w - margins;
		setAllSectionsWidth(sectionW);
	}
	
	public double getPageHeight()
	{
		return pageHeight;
	}

	public void setPageHeight(double h)
	{
		pageHeight = h;
	}
	
	public double getTopMargin()
	{
		return topMargin;
	}
	
	public void setTopMargin(double m)
	{
		topMargin = m;
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(double m)
	{
		bottomMargin = m;
	}
	
	public double getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(double m)
	{
		leftMargin = m;
	}

	public double getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(double m)
	{
		rightMargin = m;
	}

	public double getDHTMLTopMargin()
	{
		return dhtmlTopMargin;
	}

	public void setDHTMLTopMargin(double m)
	{
		dhtmlTopMargin = m;
	}
	
	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(int orient)
	{
		setOrientation(orient, false);
	}

	/**
	 * Swapping width and height does not resize the sections, unlike setPageWidth.
	 */
	public void setOrientation(int orient, boolean swapWH)
	{
		orientation = orient;

		if (swapWH)
		{
			// swap page width and page height
			double tmp = pageWidth;
			pageWidth = pageHeight;
			pageHeight = tmp;
		}
	}

	public ColumnWrap getColumnWrap()
	{
		return columnWrap;
	}

	/**
	 * For report types other than 0, 1 and 4, both paths end in resetColumnWrap, so columnWrap is
	 * always null afterwards and the given wrap is dropped. For types 0, 1 and 4, null clears the
	 * wrap. Any other value replaces the field without changing the tables.
	 */
	public void setColumnWrap(ColumnWrap wrap)
	{
	    if(getReportType()!=0 &&  getReportType()!=4 &&  getReportType()!=1){
    		if (columnWrap != null)
    		{
    			resetColumnWrap();
    		}else {
    		    columnWrap= wrap;
    		    resetColumnWrap();
    		}
	    }else {
	        if(wrap==null){
	            resetColumnWrap();
	        }else {
	        columnWrap = wrap;
	        }
	    }
	}
	
	public void resetColumnWrap()
	{
	    if(columnWrap==null){
	        return ;
	    }
        // Walks the whole chain from its head node and removes each node from every table before
        // the field is cleared.
        for (ColumnWrap col = (ColumnWrap)columnWrap.getHeadNode();
        col!=null; col = (ColumnWrap)col.next())
		{
		    for (int i = 0; i < reportTables.size(); i++)
    		{
    			ReportTable tbl = reportTables.elementAt(i);
    			tbl.removeColumnWrap(col);
    		}
		}
	    columnWrap= null;
	}

	/**
	 * The same three instances are added to every table: one in each header, one as an image and
	 * one in each footer. Only the header instance is kept in columnWrap.
	 */
	public void addColumnWrap(double x, int repeat)
	{
		ColumnWrap wraph = new ColumnWrap(x);
		ColumnWrap wrap = new ColumnWrap(x);
		ColumnWrap wrapf = new ColumnWrap(x);

		wraph.setWrapCount(repeat);
		wrap.setWrapCount(repeat);
		wrapf.setWrapCount(repeat);

		for (int i = 0; i < reportTables.size(); i++)
		{
			ReportTable tbl = reportTables.elementAt(i);
			tbl.getHeader().addData(wraph);
			tbl.addImage(wrap);
			tbl.getFooter().addData(wrapf);
		}
		columnWrap = wraph;
	}

	public boolean isHeadTagIncluded()
	{
		return isHeadTagIncluded;
	}

	/**
	 * This also sets the background flag. Call setBackgroundTagIncluded afterwards to set that
	 * flag separately.
	 */
	public void setHeadTagIncluded(boolean b)
	{
		isHeadTagIncluded = b;
		isBackgroundTagIncluded = b;
	}
	
	public boolean isBackgroundTagIncluded()
	{
		return isBackgroundTagIncluded;
	}

	public void setBackgroundTagIncluded(boolean b)
	{
		isBackgroundTagIncluded = b;
	}

	public int getTMargin()
	{
	    return QbUtil.toPixel(getTopMargin());
	}

	public int getBMargin()
	{
	    return QbUtil.toPixel(getBottomMargin());
	}

	public int getLMargin()
	{
	    return QbUtil.toPixel(getLeftMargin());
	}

	public int getRMargin()
	{
	    return QbUtil.toPixel(getRightMargin());
	}

	public int getPWidth()
	{
	    return QbUtil.toPixel(getPageWidth());
	}

	public int getPHeight()
	{
	    return QbUtil.toPixel(getPageHeight());
	}

	public int getDHTMLTMargin()
	{
	    return QbUtil.toPixel(getDHTMLTopMargin());
	}

	public boolean isDHTMLTopMarginRepeatOnEveryPage()
	{
		return dhtmlTopMarginRepeatOnEveryPage;
	}

	public void setDHTMLTopMarginRepeatOnEveryPage(boolean state)
	{
		dhtmlTopMarginRepeatOnEveryPage = state;
	}
	
	// Pdf export specific methods
	//
	public float getTopMarginToPoints()
	{
		return QbUtil.toPoints(topMargin);
	}
	
	public float getBottomMarginToPoints()
	{
		return QbUtil.toPoints(bottomMargin);
	}

	public float getLeftMarginToPoints()
	{
		return QbUtil.toPoints(leftMargin);
	}

	public float getRightMarginToPoints()
	{
		return QbUtil.toPoints(rightMargin);
	}

	public float getActualPageWidthToPoints()
	{
		return QbUtil.toPoints(pageWidth - leftMargin - rightMargin);
	}

	public float getActualPageHeightToPoints()
	{
		return QbUtil.toPoints(pageHeight - topMargin - bottomMargin);
	}

	public float getPageWidthToPoints()
	{
		return QbUtil.toPoints(pageWidth);
	}

	public float getPageHeightToPoints()
	{
		return QbUtil.toPoints(pageHeight);
	}
	
	/**
	 * The result is never less than the printable page width. With the default page this is 8.5 -
	 * 0.5 - 0.5 = 7.5.
	 */
	protected double getMaxWidthOfSections()
	{
		Vector<ReportTable> vec = getReportTables();
		ReportTable table = null;
		double maxWidthOfSections = getPageHeader().getWidth();
		double w = getReportHeader().getWidth();
		if (w > maxWidthOfSections)
		{
			maxWidthOfSections = w;
		}
		for (int i = 0; i < vec.size(); i++)
		{
			table = vec.elementAt(i);
			w = table.getWidth();
			if (w > maxWidthOfSections)
			{
				maxWidthOfSections = w;
			}
		}
		w = getReportFooter().getWidth();
		if (w > maxWidthOfSections)
		{
			maxWidthOfSections = w;
		}
		w = getPageFooter().getWidth();
		if (w > maxWidthOfSections)
		{
			maxWidthOfSections = w;
		}
		w = getPageWidth() - getLeftMargin() - getRightMargin();
		if(w>maxWidthOfSections){
			maxWidthOfSections = w;
		}
		return maxWidthOfSections; 
	}

	private void setAllSectionsWidth(double w)
	{
		getReportHeader().setWidth(w);
		getPageHeader().setWidth(w);
		setTableSectionsWidth(w);
		getPageFooter().setWidth(w);
		getReportFooter().setWidth(w);
	}

	private void setTableSectionsWidth(double w)
	{
		Vector<ReportTable> tables = getReportTables();
		if (tables == null)
		{
			return;
		}
		for (int i = 0; i < tables.size(); i++)
		{
			ReportTable table = tables.elementAt(i);
			table.setWidth(w);
			// Only the table and its header are resized, not its footer.
			table.getHeader().setWidth(w);
		}
	}
	
	@Override
	public Report getReportInfo()
	{
		return this;
	}

	@Override
	public Report getReportInfo(boolean forViewer)
	{
		return this;
	}

	/**
	 * Pre-calculation is needed if any of these holds: a TOC is enabled, a tree table has a
	 * page-number reset at any depth, a table has dual-color columns, or the script needs the
	 * total page count. For a tree table, only its first table is checked for dual-color columns.
	 */
	public boolean isPreCalculationRequired()
	{
		if (isTocEnabled())
		{
			return true;
		}

		ReportTable table, stable;

		for (int i = 0; i < reportTables.size(); i++)
		{
			table = reportTables.elementAt(i);
			if (table instanceof ReportTreeTable)
			{
				stable = ((ReportTreeTable) table).getFirstTable();
				if (stable == null)
				{
					try
					{
						// If the tree has not been formatted yet, it is formatted here so that its
						// first table exists. If formatting fails, pre-calculation is treated as
						// required.
						formatTable();
					}
					catch (Exception ex) // NOPMD
					{
					    LOGGER.log(Level.WARNING, "Failed to format table: pre-calculation required", ex); //$NON-NLS-1$
					    return true;
					}
					table = ((ReportTreeTable) table).getFirstTable();
				}
				else
				{
					table = stable;
				}

				if (checkResetPageNumber((ReportTreeTable) reportTables.elementAt(i)))
				{
					return true;
				}

			}
			// After formatting, the first table can still be null. In that case the dual-color
			// check is skipped for this entry.
			if (table != null)
			{
				for (int j = 0; j < table.getColumnCount(); j++)
				{
					if (table.getColumn(j).getDualColorColInfoIndex() != null
							&& table.getColumn(j).getDualColorColInfoIndex().length > 0)
					{
						return true;
					}
				}
			}
		}

		if (isTotalPagesRequiredInScript()) 
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Recurses through nested tree tables and returns at the first header that resets page
	 * numbers.
	 */
	private boolean checkResetPageNumber(ReportTreeTable sTable)
	{
		ReportTable table;
		for (int i = 0; i < sTable.countSubTable(); i++)
		{
			table = sTable.getSubTable(i);
			if (table.getHeader().isResetPageNumber())
			{
				return true;
			}
			if (checkResetPageNumber(table))
			{
				return true;
			}
		}
		return false;
	}

	private boolean checkResetPageNumber(ReportTable table)
	{
		if (table instanceof ReportTreeTable)
		{
			return checkResetPageNumber((ReportTreeTable) table);
		}
		else if (table.getHeader().isResetPageNumber())
		{
			return true;
		}
		return false;
	}

	public java.util.Locale getLocale()
	{
		return locale;
	}

	public void setLocale(java.util.Locale l)
	{
	    locale = l;
		// colData must be non-null here, or this throws a NullPointerException. Tables handle the
		// locale through their own setLocale.
		for (int i = 0; i < colData.length; i++)
		{
			FormatUtil.setLocale(colData[i].dataFormat, locale);
		}

	    // Update all the data formats for table columns
    	for(int i=0;i<reportTables.size();i++)
    	{
    		ReportTable table=reportTables.elementAt(i);
    		table.setLocale(locale);
    	}
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(TimeZone zone)
	{
	    timeZone = zone;
		// colData must be non-null. Unlike setLocale, this updates each column's data format
		// directly.
		for (int i = 0; i < colData.length; i++)
		{
			FormatUtil.setTimeZone(colData[i].dataFormat, zone);
		}
		
	    // Update all the data formats for table columns
    	for(int i=0;i<reportTables.size();i++)
    	{
    		ReportTable table=reportTables.elementAt(i);
    		for(int j=0;j<table.getColumnCount();j++)
    		{
    			FormatUtil.setTimeZone(table.getColumn(j).getDataFormat(),zone);
    		}
    	}
	}

	public boolean isDHTMLViewerUsed()
	{
		return isDHTMLViewerUsed;
	}

	public void setDHTMLViewerUsed(boolean b)
	{
		isDHTMLViewerUsed = b;
	}

	public boolean isApplyTemplateForDHTMLViewer()
	{
		return isApplyTemplateForDHTMLViewer;
	}

	public void setApplyTemplateForDHTMLViewer(boolean b)
	{
		isApplyTemplateForDHTMLViewer = b;
	}
	    
	public void  export(int format, String fileName, DrillDownNode node) throws Exception
	{
		// Defaults: no passwords and the same permission value that the stream overload passes.
		export(format,fileName,node,null,null,3900);
	}
	
	public void export(int format, String fileName, DrillDownNode node, String userPass, String ownerPass,
	    int permissions) throws Exception
	{	    
		export(format, fileName, node, userPass, ownerPass, permissions, false, null);
	}
	
	public void export(int format, String fileName, DrillDownNode node, String userPass, String ownerPass,
			int permissions,boolean saveAllData,IExportThreadListener expListener) throws Exception
	{	    
		export(format, fileName, node, userPass, ownerPass, permissions, saveAllData, expListener, null);
	}	
	
	public void export(int format, String fileName, DrillDownNode node, String userPass, String ownerPass,
			int permissions,boolean saveAllData,IExportThreadListener expListener,String javaScript) throws Exception
	{	
		 // An exportPage of -1 means the whole report is exported, not one specific page.
		 export(format, fileName, node, -1, userPass, ownerPass, permissions, saveAllData, expListener,javaScript);
	}
	
	public void export(int format, String fileName, DrillDownNode node, int exportPage, String userPass, String ownerPass,
		    int permissions,boolean saveAllData,IExportThreadListener expListener,String javaScript) throws Exception
		{
		 export(format, fileName, node, exportPage,userPass, ownerPass, permissions, saveAllData, expListener,javaScript,false);
		}
	
	/**
	 * Uses the shared static multi-page setting, when one has been set, in place of this report's
	 * own setting. The method is synchronized, so two exports of the same report run one after the
	 * other.
	 */
	public synchronized void export(int format, String fileName, DrillDownNode node, int exportPage, String userPass, String ownerPass, int permissions,boolean saveAllData,IExportThreadListener expListener,String javaScript,boolean limitExcelCellSplit) throws Exception
	{
		if (staticExport != null)
		{
		    setExportToMultiPages(staticExport);
		}
		if (isValidForExportOnly()) 
		{
			FileOutputStream fstream = new FileOutputStream(getFullName(fileName, format)); 
			
			try 
			{
			    // This branch calls the overload without limitExcelCellSplit.
			    export(format,fstream,fileName,node,exportPage!=-1, exportPage, userPass, ownerPass,permissions,saveAllData,expListener,javaScript);
			}
			catch (Exception ex) // NOPMD
			{
			    LOGGER.log(Level.FINEST, "Cannot export", ex);
			    
			    // The stream is closed before the exception is rethrown, so the file handle is
			    // released on failure. Whatever was already written stays on disk.
			    fstream.close();
			    throw ex; 
			}

			fstream.close();
			
			// Unlike the branch below, this branch does not check exportPage and handles only
			// format 4. It reads the field directly instead of calling isDHTMLViewerUsed().
			if(isExportToMultiPages() && format == 4 && !isDHTMLViewerUsed)
			{
				new DeleteFile(getFullName(fileName, format)).delete();
				new RenameFile(getFullName(getPrefixFileName(fileName) + "_FIRST", format), getFullName(fileName, format)).rename();//NOPMD
			}
		}	
		else 
		{
			QbFileOutputStream filestream = new QbFileOutputStream(getFullName(fileName, format));//NOPMD
			try 
			{
			    // set buffer size for QbFileOutputStream
			    filestream.setBufferSize( (int) ((Runtime.getRuntime().freeMemory())*0.1));
			    export(format,filestream,fileName,node,exportPage!=-1, exportPage, userPass, ownerPass,permissions,saveAllData,expListener,javaScript,limitExcelCellSplit,false);
			}
			catch (Exception ex) // NOPMD
			{
				LOGGER.log(Level.FINEST, "Failed to export", ex);
			    filestream.close();
			    throw ex; 
			}		
			filestream.close();
			
		    // multi-page export: the first page file replaces the main file
			if(exportPage == -1 && isExportToMultiPages() && (format == 4 || format == 6) && !isDHTMLViewerUsed())
			{
				new DeleteFile(getFullName(fileName, format)).delete();
				new RenameFile(getFullName(getPrefixFileName(fileName) + "_FIRST", format), getFullName(fileName, format)).rename();
			}
		}		
	}
	
	
	/**
	 * Multi-page output writes extra files named after the export file, so export to a bare stream
	 * is refused.
	 */
	public void export(int format, OutputStream out, DrillDownNode node) throws Exception  // NOPMD
	{
	    if (isExportToMultiPages())
	    {
	        throw new Exception("Please specify the file name for exporting to multi-pages.");// TODO I18N
	    }
		
		export(format,out,null,node);
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node) throws Exception // NOPMD
	{
		export(format,out,fileName,node,false, -1);
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage) throws Exception
	{
	    export(format,out,fileName,node, exportSpecificPage, exportPage, null, null, 3900);
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, false);
	}

	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions, boolean saveAllData) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, saveAllData,(IExportThreadListener)null);	
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions, boolean saveAllData,IExportThreadListener expListener) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, saveAllData,expListener,null);	
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions, boolean saveAllData,IExportThreadListener expListener,String javaScript) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, saveAllData,expListener,javaScript,false,false);	
	}
}
