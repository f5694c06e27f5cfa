package sellerio.reportdesigner.report;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.HttpsIO;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.pdf.BaseFont;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.common.util.output.pdf.PdfDestination;
import sellerio.common.util.output.pdf.PdfOutline;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;

public class PDFReport {
	private static final Logger LOGGER = Logger.getLogger(PDFReport.class.getName());
  private static final Pattern RTL_CHARS_PATTERN = Pattern.compile("[\u0591-\u07ff\ufb1d-\ufdfd\ufe70-\ufefc]");
    
  protected Report report;
  
  // Report Generator Data Members
  protected float pageHeight;
  protected float elementXPos, elementYPos;
  
  private String fontName = "Times-Roman";
  private String encoding = "Cp1252";
  protected int currentPageNumber = 1;
  protected int totalSections = 1;
  protected int currentSection = 1;
  protected PdfContentByte [] templates = null;
  protected boolean checkTotalPageNumber = false;
  protected boolean checkFitGroupOnPage = false; // first pass, just figure out whether group would fit on page.
  
  protected boolean debugMode = false;
  private float shifts[];
  private Graphics offScreenGraphics = null;
	  
  // Maps font to the font metrics.
  Hashtable<Font,FontMetrics> fontMetricsTable = new Hashtable<Font,FontMetrics>(10);
	
	// Hashtable to store all created BaseFont objects for Chinese fonts.
	Hashtable<Font,BaseFont> chineseFontHash = new Hashtable<Font,BaseFont>();
	
	boolean ddBytesSentToServlet = false;

  /**
   * Maps the java Font to the MHei-Medium font variant matching its style.
   * The original fontname from java Font is discarded.
   */
  private BaseFont mapToChineseFont(Font font) throws IOException, Exception {
    // Results are cached per Font so each Chinese base font is created once.
    BaseFont cache = chineseFontHash.get(font);
    if (cache != null)
      return cache;

    // Style values 0 to 3 are plain, bold, italic and bold-italic; any other style keeps the
    // previous fontName.
    if (font.getStyle() == 0)
      fontName = "MHei-Medium";
    else if (font.getStyle() == 1)
      fontName = "MHei-Medium,Bold";
    else if (font.getStyle() == 2)
      fontName = "MHei-Medium,Italic";
    else if (font.getStyle() == 3)
      fontName = "MHei-Medium,BoldItalic";

    // Both fontName and encoding are instance fields, so this call changes them for later text
    // too.
    encoding = "UniCNS-UCS2-H";
    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    chineseFontHash.put(font, bfont);
    return bfont;
  }
  
  private String getBorderStyle(ReportElement reportelement) {
	  String s = "solid";
	    if(reportelement instanceof ReportLine) {
	    	// Line and grid styles 1, 2 and 3 map to solid, double and dashed; anything else, or
	    	// another element type, falls back to solid.
	    	if(((ReportLine)reportelement).getLineStyle() == 1) s = "solid"; else 
	    	if(((ReportLine)reportelement).getLineStyle() == 2) s = "double"; else 
	    	if(((ReportLine)reportelement).getLineStyle() == 3) s = "dashed"; else s = "solid"; // line supports these 3 styles only
		}else if(reportelement instanceof ReportGrid) {
			if(((ReportGrid)reportelement).getGridStyle() == 1) s = "solid"; else
			if(((ReportGrid)reportelement).getGridStyle() == 2) s = "double"; else
			if(((ReportGrid)reportelement).getGridStyle() == 3) s = "dashed"; else s = "solid";
		}
	    return s;
  }
  
  protected boolean hasNoData(ReportSection section) {
    return ((section == null) || section.hasNoDrawableData());
  }

  protected float toPoints(double inch) { 
	  // Rounded to the nearest whole point.
	  return (float)Math.rint(QbUtil.toPoints(inch));
  }
  
  protected float pixelToPoints(int pixel) { 
	  return QbUtil.pixelToPoints(pixel);
  }

  private double pointsToInch(float points) { 
	  return QbUtil.pointsToInch(points);
  }
 
  // Writes a master section.
  private void writeMasterSection(ReportSection masterSection, ReportTable table)
      throws Exception, IOException, MalformedURLException {
    // Null sections and sections with nothing drawable produce no output.
    if (hasNoData(masterSection))
      return; 
    // Write background of master section
    if (masterSection.getBgColor() != null && !checkFitGroupOnPage) {
      writeFilledRectangle(getX(masterSection), getY(masterSection)
          - masterSection.getHeightToPoints(), getX(masterSection)
          + masterSection.getWidthToPoints(), getY(masterSection),
          masterSection.getBgColor());
    }
    // Write border of master section
    if (masterSection.getBorderThickness() > 0 && !checkFitGroupOnPage) {
      writeBorder(getX(masterSection), getY(masterSection), masterSection.getWidthToPoints(),
          masterSection.getHeightToPoints(), pixelToPoints(masterSection.getBorderThickness()),
          masterSection.getBorderColor(), getBorderStyle(masterSection));
    }

    // Write report elements in master section.
    float old_elementXPos = elementXPos;
    float old_elementYPos = elementYPos;
    elementXPos = getX(masterSection);
    elementYPos += masterSection.getYToPoints();
    
	// Sort the cells first
	ReportCell[] cells = masterSection.sortCell(2,true);
    for (ReportCell cell : cells)
    {
		// skip elements lying outside the bounds of the master section
		if (skipCell(cell))
			continue;
		else if ((cell.getX() + cell.getWidth() > masterSection.getWidth()) || (cell.getY() + cell.getHeight() > masterSection.getHeight()))
			continue;
		else 
		{
			ReportElement elt = table.formatCell(cell, getCurrentPageNumber(), currentSection,
					getTotalPageNumber(), totalSections, report);
			writeTableDataElement(elt, table, masterSection);
		}		
	}

    elementXPos = old_elementXPos;
    elementYPos = old_elementYPos;
  }

  protected float writeRemainingSubReports(Vector<PDFSubReport> remainingSubReports,
      ReportSection section) throws Exception {
    return writeRemainingSubReports(remainingSubReports, null, null, section,
        null, null, null);
  }

  protected float writeRemainingSubReports(Vector<PDFSubReport> remainingSubReports, Vector<ReportElement> oneTime,
                                  Vector<Float> oneTimeY, ReportSection section, ReportTable tbl) throws Exception {
    return writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, 
    		section, tbl, null, null);
  }

  protected float writeRemainingSubReports(Vector<PDFSubReport> remainingSubReports, Vector<ReportElement> oneTime,
      Vector<Float> oneTimeY, ReportSection section, ReportTable tbl,
      ReportElement [] relts, float shifts[]) throws Exception {
    float bottomYOfSection = 0;
    // Keeps breaking pages until every pending sub-report and one-time element has been written;
    // each pass consumes at most one page of each.
    while ((remainingSubReports != null && remainingSubReports.size() > 0)
        || (oneTime != null && oneTime.size() > 0)) {
      // Nudges the position by one point before the break so the new page starts past the last
      // written row.
      elementYPos += 1; 
      pageBreak(section);
      bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY,
          remainingSubReports, tbl, relts, shifts);
    }
    return bottomYOfSection;
  }

  protected float writeOnePageOfSubReports(Vector<PDFSubReport> subReports) {
    PDFSubReport pdfSub;
    float bottomY = 0;
    // Walks backwards so removeElementAt(i) on a finished sub-report does not shift the indexes
    // still to be visited.
    for (int i = subReports.size() - 1; i >= 0; i--) {
      pdfSub = subReports.elementAt(i);
      // A sub-report already past this page forces a page break first, so both writers agree on
      // the current page before drawing.
      if (pdfSub.currentPageNumber > currentPageNumber) {
		try {
			pageBreak2(null);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "pageBreak failed", ex); 
		}
      }
      pdfSub.elementYPos = elementYPos;
      if (!checkFitGroupOnPage) {
        // Copies this writer's page templates into the sub-report's slots starting at
        // templateIndex; skipped in the fit-check pass, where nothing is drawn.
        for (int j = 0; j < pdfSub.templates.length; j++)
          pdfSub.templates[j] = templates[pdfSub.templateIndex + j];
      }
      // The sub-report renders on its own thread; notify lets it draw one page into the shared
      // templates, and wait blocks until it hands control back, so this writer and the sub-report
      // never draw concurrently.
      synchronized (pdfSub.LOCK) {
          pdfSub.LOCK.notify();
          try {
            pdfSub.LOCK.wait();
          }catch(InterruptedException e){}
      }
      // Only finished sub-reports leave the list; unfinished ones stay and get another page on the
      // next call. The deepest finished bottom Y is returned.
      if (pdfSub.isFinished()) {
        if (pdfSub.elementYPos > bottomY)
          bottomY = pdfSub.elementYPos;
        subReports.removeElementAt(i);
      }
    }
    return bottomY;
  }
  protected float writeVisibleOneTimeElements(Vector<ReportElement> oneTime, Vector<Float> oneTimeY,
                                  Vector<PDFSubReport> remainingSubReports, ReportTable tbl) throws Exception {
    return writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, null, null);
  }

  // Writes visible parts of the sub-reports and all visible one-time elements on current page.
  protected float writeVisibleOneTimeElements(Vector<ReportElement> oneTime, Vector<Float> oneTimeY,
                                  Vector<PDFSubReport> remainingSubReports, ReportTable tbl, 
                                  ReportElement [] relts, float shifts[]) throws Exception
  {
    float bottomYOfSection = 0;

    if (remainingSubReports != null && remainingSubReports.size() > 0) {
      bottomYOfSection = writeOnePageOfSubReports(remainingSubReports);
    }
    if (oneTime == null)
      return bottomYOfSection;

    // Write all visible one-time elements.
    float elementXPos_old = elementXPos;
    for(int i = 0; relts != null && i < relts.length; i++) {
      // Calculate elementXPos for each one-time element and 
      // perhaps a sub report is between the current one-time 
      // element and previous one-time element
      int j = 0;
	  // Searches oneTime from the end for the element with the same ID as relts[i]; j is -1 when
	  // it was already written or removed.
	  for (j = oneTime.size()-1; j >= 0 && !oneTime.elementAt(j).getID().equals(relts[i].getID()); j--);
      if (j != -1) {
        elementXPos = elementXPos_old;
        // Adds the shift of every earlier element whose vertical span overlaps this one, so
        // elements beside a widened sub-report move right with it.
        for(int l = 0; l < i && l < shifts.length; l++) {
          if((relts[l].getY() <= relts[i].getY() && 
             relts[l].getY()+relts[l].getHeight() > relts[i].getY()) ||
             (relts[l].getY() >= relts[i].getY() && 
              relts[l].getY() < relts[i].getY()+relts[i].getHeight())) {
             incElementXPos(shifts[l]);
          }
        }
        if(!(relts[i] instanceof SubReportObject) && shifts.length > i) {
        	incElementXPos(shifts[i]);
        }
        ReportCell cell = tbl.formatCell((ReportCell)oneTime.elementAt(j), 
            			getCurrentPageNumber(), 1, getTotalPageNumber(), 1, report);
        // An invisible cell is dropped from both parallel vectors and the method returns at once,
        // leaving the rest of relts for the next call.
        if(!cell.isVisible()) {
          oneTime.removeElementAt(j);
          oneTimeY.removeElementAt(j);
          return bottomYOfSection;
        }
        // oneTimeY holds the offset, in points, of each one-time element below the current
        // position; it stays index-aligned with oneTime.
        float yPos = ((Float)(oneTimeY.elementAt(j))).floatValue();
        // The element is written only when it fits entirely in the space left on this page.
        if ((pageHeight - elementYPos) >= yPos + cell.getHeightToPoints()) {
          double oldY = cell.getY();
          // A skipped cell stays in both vectors and is tried again on the next call.
          if (skipCell(cell))
          	continue; //just skip it
          else
          {
            // Temporarily places the cell at its computed offset for drawing; its original Y is
            // restored afterwards.
            cell.setY(pointsToInch(yPos));
            if(cell instanceof SubReportObject || cell instanceof ReportRTFObject ) {
            	// In the total-page-count or fit-check passes, sub-reports and RTF objects are
            	// only written when they resize to fit content, since only then do they change the
            	// layout.
            	if (!checkTotalPageNumber && !checkFitGroupOnPage || cell.isResizeToFitContent()) {            		
              		PDFSubReport pdfSubreport = null;
              		if(cell instanceof SubReportObject) {
              			pdfSubreport = writeSubReport((SubReportObject)cell, tbl);
              			if(shifts.length > i) 
              				incElementXPos(shifts[i]);
              		} else
            			pdfSubreport = writeRTFObject((ReportRTFObject)cell, tbl);
              		if(pdfSubreport != null && pdfSubreport.isFinished()) {
              			if(pdfSubreport.elementYPos > bottomYOfSection && cell.isResizeToFitContent())
              				bottomYOfSection = pdfSubreport.elementYPos;
              		}else if(pdfSubreport != null && remainingSubReports != null)
    			        remainingSubReports.insertElementAt(pdfSubreport, 0);
            	}
            } else if (!checkTotalPageNumber && !checkFitGroupOnPage || (report.isTocEnabled() && 
            		   !report.getTableOfContentsObject().isUseGroups() && 
            		   cell.getScript() != null && cell.getScript().toUpperCase().indexOf("BOOKMARK")>=0))
            	writeTableDataElement(cell, tbl, tbl);
            cell.setY(oldY);
            if(bottomYOfSection < elementYPos + yPos + cell.getHeightToPoints())
              bottomYOfSection = elementYPos + yPos + cell.getHeightToPoints();
            oneTime.removeElementAt(j);
            oneTimeY.removeElementAt(j);
          }
        } else {
          // Does not fit: the offset is reduced by the space left on this page, e.g. an offset of
          // 500 with 200 points left becomes 300 on the next page; a negative result is clamped to
          // 0.
          yPos = yPos - (pageHeight - elementYPos);
          if(yPos < 0) oneTimeY.setElementAt(Float.valueOf(0), j);
          else oneTimeY.setElementAt(Float.valueOf(yPos), j);
        }
      }
    }
    return bottomYOfSection;
  }
  private String doDynamicReportExport(byte[] barray, String fileName , String servletName) throws Exception
  {
	  // Get going with dynamic report generation
	  String servletDirectory = report.getServletDirectory();
	  if (servletDirectory!=null)
	  {
		  // Normalizes the directory to forward slashes with a leading slash and a trailing slash,
		  // unless it ends in a dot; with none set it defaults to /servlet/.
		  servletDirectory = servletDirectory.replace('\\','/');
		  if (!servletDirectory.startsWith("/"))
			  servletDirectory = "/" + servletDirectory;
		  if (!servletDirectory.endsWith("/") && !servletDirectory.endsWith("."))
			  servletDirectory = servletDirectory + "/";
	  }
	  else
		  servletDirectory = "/servlet/";
	  
	  if (debugMode)
		  System.out.println("Connecting to Servlet...");
	  // create connection
	  URLConnection servletConnection;
	  if (report.isHttpsDynamicExport()) {
		  String reportURL = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort()
			  + servletDirectory + servletName;
		  servletConnection = HttpsIO.openHttpsConnection(new URL(reportURL));
	  }else {
		  String reportURL = report.protocol + report.serverName + ":" + report.servletRunnerPort
			  + servletDirectory + servletName;
		  URL drilldownServlet = new URL(reportURL);
		  servletConnection = drilldownServlet.openConnection();
	  }
	  if (debugMode)
		  System.out.println("Connected");
	  servletConnection.setDoInput(true);
	  servletConnection.setDoOutput(true);
	  servletConnection.setUseCaches(false);
	  // set type of data being sent
	  servletConnection.setRequestProperty("Content-Type",
			  "application/octet-stream");

	  // create output object for sending data over stream
	  if (debugMode)
		  System.out.println("Sending Image to servlet....");
	  // Request body: the file name, then the byte count as an int, then the bytes; the servlet
	  // replies with a key on its first line.
	  ObjectOutputStream outputToServlet = new ObjectOutputStream(servletConnection.getOutputStream());
	  IOUtil.writeString(outputToServlet, fileName);
	  outputToServlet.writeInt(barray.length);
	  outputToServlet.write(barray);
	  outputToServlet.flush();
	  outputToServlet.close();
	  if (debugMode)
		  System.out.println("Sent");

	  // Get key from server 
	  BufferedReader inFromServlet = new BufferedReader(new InputStreamReader(
			  servletConnection.getInputStream()));
	  // Returns null when the servlet sends no line.
	  String key = inFromServlet.readLine();
	  if (debugMode)
		  System.out.println("KEY = " + key);
	  inFromServlet.close();
	  if (debugMode)
		  System.out.println("Close");
	  return key;
  }
  private void drilldownDynamicExport(Report report) throws Exception 
  {
    if(report == null) return;
    if(report.currentNode != null) {
      // Exports each drill-down child first, then loads that child's report and recurses into its
      // own children and sub-reports.
      for(int i = 0; i < report.currentNode.getChildCount(); i++) {
        DrillDownNode node = report.currentNode.getChildAt(i);
        drilldownDynamicExport(node); 
        LoadReport lr = new LoadReport();
        lr.setBackupDataUsed(true);
        lr.setRelativeDomainPath(node.getDomainPath());
        Report r = null;
        try {
          lr.setSubFilesTable(report.getSubFilesTable());
          // The child report's bytes come from the node itself, then the packed sub-files table,
          // then the file on disk, in that order.
          byte[] bytes = (byte[])report.getSubFilesTable().get(ServerMessage.getPath(node.getFileName()));
          if (node.getByteArray() != null) {
            r = lr.loadReportFromByteArray(node.getByteArray());
          }
          else if (bytes != null) {
            r = lr.loadReportFromByteArray(bytes);
          }
          else {
            r = lr.loadReportFromFile(node.getFileName());
          }
        }catch(Exception ex) {
			// A report that fails to load is logged and its subtree skipped; the export goes on.
			LOGGER.log(Level.FINEST, "Failed to load report", ex); 
        }
        if(r != null) {
          // Gives the loaded report's children the file names from this node's tree before
          // recursing.
          for (int j = 0; j < node.getChildCount(); j++)
            r.currentNode.getChildAt(j).setFileName(node.getChildAt(j).getFileName());
          drilldownDynamicExport(r);
        }
      }
    }
    if(report.subReports != null && report.subReports.size() > 0) {
      Report[] subReport = report.getSubReportArray(true);
      for(int k = 0; k < subReport.length; k++)
        drilldownDynamicExport(subReport[k]);
    }
  }
  private void drilldownDynamicExport(DrillDownNode node) throws Exception 
  {
    // Fills in the node's bytes from the sub-files table when present, otherwise from its unpacked
    // bytes.
    if (node.getByteArray() == null) {
		if (report.getSubFilesTable().containsKey (node.getFileName())){
			node.setByteArray(report.getSubFilesTable().get(node.getFileName()));
	    }else
			node.setByteArray(node.getNotPackedByteArray());
	}
    if ( node.getByteArray()!=null) 
    {
		FileInMemTable subFilesTable = report.getSubFilesTable();
		String currentNodeFileName = report.currentNode.getFileName(subFilesTable);
	
		// Sent to DrillDownReportServlet only when exporting from the root report or the top file
		// of the sub-files table.
		if((report.rootNode==null || report.rootNode.getFileName(subFilesTable).equals(currentNodeFileName)) || 
	       (subFilesTable!=null && subFilesTable.getTopName()!= null && subFilesTable.getTopName().equals(currentNodeFileName)))
		  	doDynamicReportExport(node.getByteArray(),node.getFileName(report.getSubFilesTable()),"DrillDownReportServlet");
		
		if(report.getDrillDownReportHashtable()!=null && (report.rootNode==null || report.rootNode.getFileName(report.getSubFilesTable()).equals(currentNodeFileName)))
	  		report.getDrillDownReportHashtable().put(node.getFileName(), node.getByteArray());
	  	
		doDynamicReportExport(node.getByteArray(),node.getFileName(),"ParamReportGeneratorServlet");

		doDynamicReportExport(node.getByteArray(),node.getFileName(),"UnmappedParameterServlet");
		ddBytesSentToServlet=true;
	}
  }

  	// Lazily creates the off-screen graphics used for font measurement.
  	protected Graphics getOffScreenGraphics()
  	{
	  if (offScreenGraphics == null) 
	    		offScreenGraphics = IOUtil.getOffScreenGraphics();
      return offScreenGraphics;
    }
  
    /* Get the font metrics object of a particular font */
	private FontMetrics getFontMetrics(Font f) {
	    // Metrics are cached per Font. offScreenGraphics is used directly, so getOffScreenGraphics
	    // must have been called before this.
	    FontMetrics fm = (FontMetrics) fontMetricsTable.get(f);
	    if (fm != null)
		     return fm;
	    /* If the font metrics of current font is not created yet,
	       then generate it and put it under fontMetricsTable */
	    fm = offScreenGraphics.getFontMetrics(f);
	    fontMetricsTable.put(f, fm);
	    return fm;
	}

    /* increase X-position */
	private boolean incElementXPos(float f) {
	    elementXPos = elementXPos + f;
	    return true;
	}

  // writes bookmarks
  private PdfOutline writeBookmark(String s, PdfOutline outline, boolean bookmarkOnNewPage) throws Exception
  {
      float llx = elementXPos;
      float ury;
      // A bookmark on a new page points to the top of the page; otherwise to the current position.
      if(bookmarkOnNewPage) ury = 0; else ury = pageHeight - elementYPos;

	  PdfDestination dest = new PdfDestination(0,
			 		                                                  getAbsoluteX(llx), getAbsoluteY(ury), 0.0f); 
	  templates[0].localDestination(s, dest);
	  PdfOutline newOutline = new PdfOutline(outline, dest, s);
	  templates[0].addOutline(newOutline);
	  return newOutline;
  }

  private boolean hasRtlChars(String s){
	  return RTL_CHARS_PATTERN.matcher(s).find();
  }  
  
  /**
   * Keeps unicode and non-unicode entries in separate tables so the same key can map to different
   * values in each.
   */
  private static class BaseFontHash {
    Hashtable<Object, Object> uHash = new Hashtable<Object, Object>(10);
    Hashtable<Object, Object> hash = new Hashtable<Object, Object>(10);
    
    public Object put(Object key, Object value, boolean unicode) {
      if (unicode)
        return uHash.put(key,value);
      else
        return hash.put(key,value);
    }

    public Object get(Object key, boolean unicode) {
      if (unicode)
        return uHash.get(key);
      else
        return hash.get(key);
    }
    
  }

  public void startToGetData(ReportTable table) throws Exception {
	  return;
  }

}
