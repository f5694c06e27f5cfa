package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.ExportBarcode;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class DHTMLReport {
    
    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());


    protected int imageCount = 0;
    protected int divnameCount = 0;
    protected int barcodeCount = 0;


    protected double pageHeight = 0;
    protected double maxWidthOfSections=0;
    protected double elementXPos = 0;
    protected double elementYPos = 0;

    protected Report report;

    protected String lastFileName = null;
    protected String prefix = null;
    protected String originalFileName=null;

    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;

    protected Writer out;

    protected boolean checkVisibility = false;

    protected int columnWrapCount = 0;
    protected double columnWrapWidth = 0;

    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;

    protected boolean checkTotalPageNumber = false;
    protected boolean checkFitGroupOnPage = false;
    protected boolean resetPageNumber = false;

    boolean exportSpecificPage = false;
    int exportPage;
    boolean ddBytesSentToServlet = false;

    boolean isWriteRepeatSection = false;

    boolean forcePageBreak = false;

    boolean titleAdjusted = false;

    Vector<Object> lockObjects = null;

    /**
     * The same radius is emitted under each vendor-prefixed name and then the standard name, so
     * the standard property comes last.
     */
    private static String createRoundCornerRadiusCSSPropertiesString(int radius, boolean[] corners) {
        StringBuffer str = new StringBuffer();
        String pxFoursome = createRoundCornersPixelFoursomeString(radius, corners);
        str.append("-moz-border-radius:").append(pxFoursome).append(";\n");
        str.append("-webkit-border-radius:").append(pxFoursome).append(";\n");
        str.append("-o-border-radius:").append(pxFoursome).append(";\n");
        str.append("-khtml-border-radius:").append(pxFoursome).append(";\n");
        str.append("border-radius:").append(pxFoursome).append(";\n");
        return str.toString();
    }
    /**
     * Each true corner gets the radius and each false one gets 0. For example, radius 5 with
     * {true, false, true, false} gives "5px 0px 5px 0px". The last space is cut off, so an empty
     * array throws.
     */
    private static String createRoundCornersPixelFoursomeString(int radius, boolean[] corners) {
        StringBuffer strBuf = new StringBuffer();
        for (boolean corner : corners) {
            strBuf.append(corner ? radius : 0).append("px ");
        }
        return strBuf.substring(0, strBuf.length()-1);
    }

    /**
     * Builds a stylesheet link tag for the report's external style sheet name.
     */
    private String writeExternalStyles(){
    	StringBuffer str = new StringBuffer();
    	str.append("<link rel=\"stylesheet\" href=");
    	String externalCSS = report.getExternalStyleSheetName();
    	str.append("\""+externalCSS+"\" ");
    	str.append("type=\"text/css\" />\n");
    	return str.toString();
    }

    /**
     * Script changes to the colour, new-page, visibility and reset flags last only for this write.
     * The values are saved before applyScript and restored afterwards, and only when a script
     * object exists. The local resetPageNumber shadows the field of the same name.
     */
    protected void writeSection(ReportSection section, ReportTable tbl, Vector preAggCol, Vector resultCol) throws Exception{
        // The title is adjusted until that call returns true. After that it is not adjusted again.
        if(!titleAdjusted)
            titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());

        Color bgColor = null;
        boolean printOnNewPage = false;
        boolean visible = false;
        boolean resetPageNumber = false;


        if(section.getScriptObj() != null){
            bgColor = section.getBgColor();
            printOnNewPage = section.isPrintOnNewPage();
            visible = section.isVisible();
            resetPageNumber = section.isResetPageNumber();

            section.getScriptObj().applyScript(tbl, currentPageNumber, 1, totalPageNumber, 1, report, section);
        }

        writeSectionHelper(section, tbl, preAggCol, resultCol);

        for (int i = 0; i < section.getSectionCount(); i++) {
            ReportSection child = section.getSection(i);
            // Children take the parent's repeat-on-every-page setting, which is later used to stop
            // their objects from growing.
            child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
            writeSectionHelper(child, tbl, preAggCol, resultCol);
        }

        if(section.getScriptObj() != null){
            section.setBgColor(bgColor);
            section.setPrintOnNewPage(printOnNewPage);
            section.setVisible(visible);
            section.setResetPageNumber(resetPageNumber);
        }

    }

    /**
     * In visibility-check mode, writing is handed to the other writeSection overload, and nothing
     * else here runs.
     */
    protected void writeSectionHelper(ReportSection orgSection, ReportTable tbl, Vector preAggCol, Vector resultCol) throws Exception{
        if (checkVisibility) {
            writeSection(orgSection, tbl, true);
            return;
        }

        if (orgSection.isResetPageNumber()) {
            resetPageNumber = true;
        }

        // Repeat sections are written on every page, so they must not trigger their own new-page
        // break. This break is taken before the no-data check, so a print-on-new-page section
        // still starts a new page even when it writes nothing.
        if (!isWriteRepeatSection) {
            if (printOnNewPage(orgSection)) {
                forcePageBreak = true;
                pageBreak(orgSection);
                forcePageBreak = false;
            }
        }

        if (hasNoData(orgSection)) {
            return;
        }
        ReportSection cellArray = resizeSection(reportGraphics, orgSection, tbl);
        // The break check uses the resized height, so a section that grew can move to the next
        // page as a whole.
        pageBreak(cellArray.getHeight(), orgSection);

        writeSectionTag(cellArray);

        ReportCell[] cells = cellArray.sortCell(1, true);

        // Starts at the section's own bottom and is pushed lower by finished objects that grew.
        double bottomY = elementYPos + cellArray.getHeight(); // used for idle position for the next section

        Vector<ISubReportExport> subReports = new Vector(); // sub reports in the
        // current section

        for (int curArea = 0; curArea <= columnWrapCount; curArea++) {

            // The cells are written once for each of columnWrapCount + 1 areas, each shifted
            // right. For example, columnWrapCount 2 with columnWrapWidth 300 gives x offsets 0,
            // 300 and 600.
            double delta = curArea * columnWrapWidth;
            elementXPos = delta;

            for (ReportCell sourceCell : cells) {
                if (sourceCell instanceof ReportLine)
                    continue;

                if (sourceCell instanceof ReportGrid)
                    continue;

                if (skipCell(sourceCell))
                    continue;

                ReportElement cell = tbl.formatCell(sourceCell, currentPageNumber, 1, totalPageNumber, 1, report);
                if (cell == null || !cell.isVisible())
                    continue;

                if ((cell instanceof SubReportObject) || (cell instanceof ReportRTFObject)
                    || (cell instanceof TableOfContents)) {
                    // write some necessary cells in checkTotalpageNumber mode
                    if (cellArray.isRepeatOnEveryPage() || orgSection == report.getPageHeader()
                        || orgSection == report.getPageFooter()) {
                        // Objects in repeating sections and in page headers or footers keep a
                        // fixed height so every page gets the same layout.
                        cell.setResizeToFitContent(false);
                    }
                    // Counting passes write only objects that can grow, because only those change
                    // the page count.
                    if ((checkTotalPageNumber || checkFitGroupOnPage) && !cell.isResizeToFitContent())
                        continue;

                    ISubReportExport dhtmlSub = null;
                    if (cell instanceof SubReportObject) {
                        dhtmlSub = writeSubReport((SubReportObject) cell, tbl, cellArray);
                    } else if (cell instanceof ReportRTFObject) {
                        dhtmlSub = writeRTFObject((ReportRTFObject) cell, tbl, cellArray);
                    } else if (cell instanceof TableOfContents && report.isTocEnabled()) {
                        dhtmlSub = writeTOCObject((TableOfContents) cell, tbl, cellArray);
                    }

                    // A finished object extends the section's bottom only when it is allowed to
                    // grow. Unfinished objects are pushed to the front, so they end up in reverse
                    // order of discovery.
                    if (dhtmlSub != null && dhtmlSub.isFinished()) {
                        if ((dhtmlSub.getY() > bottomY) && cell.isResizeToFitContent())
                        {
                            bottomY = dhtmlSub.getY();
                        }
                    } else {
                        if (dhtmlSub != null)
                            subReports.insertElementAt(dhtmlSub, 0);
                    }
                } else {
                    // Counting passes skip plain cells, except bookmarked cells needed by a table
                    // of contents that is not built from groups.
                    if ((checkTotalPageNumber || checkFitGroupOnPage)
                        && !(report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() && cell
                            .getBookmark() != null)) {
                        continue;
                    }

                    // The cell is formatted again with the aggregation vectors. The first result
                    // only decides the type and visibility.
                    ReportElement dhtmlTableCellX = tbl
                        .formatCell(sourceCell, -1, currentPageNumber, 1, totalPageNumber, 1, report, false, preAggCol,
                            resultCol);
                    writeTableDataElement(dhtmlTableCellX, tbl, cellArray);

                }

            }
            // process wrapping on lines
            for (int i = 0; i < cells.length; i++) {
                if ((cells[i] instanceof ReportLine || cells[i] instanceof ReportGrid)) {

                    if (skipCell(cells[i]))
                        continue;
                    if (checkTotalPageNumber || checkFitGroupOnPage)
                        continue;
                    if (cells[i] instanceof ReportLine) {
                        // A horizontal matching line is stretched to the right edge of the table
                        // columns. For example, column widths of 500 at x 20 give a width of 480.
                        // This changes the source cell itself.
                        if (!((ReportLine) cells[i]).isVertical() && ((ReportLine) cells[i]).isMatchColumnWidths())
                            ((ReportLine) cells[i]).setWidth(tbl.getColumnWidths() - cells[i].getX());
                    }
                    if (cells[i] instanceof ReportGrid) {
                        if (((ReportGrid) cells[i]).isMatchColumnWidths())
                            ((ReportGrid) cells[i]).setWidth(tbl.getColumnWidths() - cells[i].getX());
                    }
                    writeTableDataElement(tbl.formatCell(cells[i], currentPageNumber, 1,
                        totalPageNumber, 1, report), tbl,
                        cellArray);

                }

            }
        }

        writeSectionBgColor(cellArray);

        // print out the sub-report inside this section
        if (subReports.size() > 0) {

            // Pending sub-reports decide where the next section starts.
            elementYPos = writeRemainingSubReports(subReports, orgSection); // still have remaining sub reports, process them
        } else {
            // The section expands downward to fit its content.
            elementYPos += cellArray.getHeight();
            // A grown object that ends below the section pushes the next section down.
            if (bottomY > elementYPos)
                elementYPos = bottomY;
        }
        closeSectionTag();

        // Later writers expect the x offset to be back at the left edge.
        elementXPos = 0;
    }

    protected ISubReportExport writeSubReport(SubReportObject subReport, ReportTable tbl){
        return writeSubReport(subReport, tbl, null);
    }

    protected ISubReportExport writeSubReport(SubReportObject subReport, ReportTable tbl, ReportSection parentSection) {
        try {
            // An invisible security level suppresses the object, and null tells the caller to
            // write nothing.
            ReportElement securityLevel = subReport.getSecurityLevel(report.getPreviewSecurityLevel());
            if (securityLevel != null) {
                if (!securityLevel.isVisible()) {
                    return null;
                }
            }

            Report sreport = null;
            if (subReport.hasUsableReport()) {
                sreport = subReport.getSubReport().getReportInfo();
                // Parameterized reports are reloaded with the parent's values, and those with a
                // driver are loaded from their source. Otherwise the data is reloaded from a copy.
                // If that fails, the first table is hidden, the object collapses to height 0, and
                // the error is recorded on the parent.
                if (sreport.getQueryParams().size() != 0)
                    sreport = subReport.reloadReportWithParameters(sreport, report, tbl);
                else if (sreport.dbInfo.getDriverName() != null){
                    sreport = subReport.loadReport(report, tbl);
                }
                else
                {
                    try{
                        Report temp = ReloadReport.reloadData(new Report(sreport), false);
                        if(temp != null)
                            sreport = temp;
                    }catch(Exception ex){
                        ((ReportTable)sreport.getReportTables().elementAt(0)).setVisible(false);
                        subReport.setHeight(0);
                        report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!")+"\n"+IOUtil.getStackTrace(ex));
                    }
                }
            } else {
                sreport = subReport.loadReport(report, tbl);
            }
            sreport.setSubFilesTable(report.getSubFilesTable());
            // -1 leaves the height open for a growing sub-report. Otherwise it is the absolute
            // bottom: object height plus the current y plus the object's y.
            double pageHeight = -1;
            double pageWidth = -1;
            if(!subReport.isResizeToFitContent())pageHeight =   subReport.getHeight() + elementYPos + subReport.getY();
            if(!subReport.isResizeWidth()) pageWidth = subReport.getWidth();
            sreport.setExternalStyleSheetName(report.getExternalStyleSheetName());
            sreport.setExportToMultiPages(report.isExportToMultiPages());
            sreport.setExportToSingleWPagination(report.isExportToSingleWPagination());
            sreport.setDHTMLTopMargin(report.getDHTMLTopMargin());
            sreport.setDHTMLTopMarginRepeatOnEveryPage(report.isDHTMLTopMarginRepeatOnEveryPage());
            sreport.setDynamicExport(report.isDynamicExport, report.serverName, report.servletRunnerPort);
            sreport.setDynamicExport(report.isDynamicExport, report.relativeUrlToServlets());            
            sreport.setHttpsDynamicExport(report.isHttpsDynamicExport(), report.getHttpsServerName(), report.getHttpsServletRunnerPort());
            sreport.setServletDirectory(report.getServletDirectory());
            sreport.setSubReportPath(report.getSubReportPath());
            if(report.getDrillDownConnection()!=null)
                sreport.setDrillDownConnection(report.getDrillDownConnection());
            if(report.getDrillDownDatabaseInfo()!=null)
                sreport.setDrillDownDatabaseInfo(report.getDrillDownDatabaseInfo());
            sreport.setDHTMLViewerUsed(report.isDHTMLViewerUsed());            
            DHTMLSubReport dhtmlSub = new DHTMLSubReport(sreport,
                    elementXPos + subReport.getX(),
                    elementYPos + subReport.getY(),
                    pageWidth,
                    pageHeight,
                    subReport.getZ(),
                    this);
            // Sharing the file naming state keeps the names in the child output consistent with
            // the parent's.
            dhtmlSub.prefix = prefix;
            dhtmlSub.originalFileName = originalFileName;
            dhtmlSub.lastFileName = lastFileName;
            dhtmlSub.ddBytesSentToServlet=ddBytesSentToServlet;

            dhtmlSub.setParentSection(parentSection);
            // The lock is held while the worker thread starts, so the worker cannot notify until
            // wait() below releases it. A notification sent before the wait is therefore never
            // lost. An interrupt ends the wait early, and the counters are then read from an
            // unfinished worker.
            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK) {
                new Thread(dhtmlSub).start();
                try {
                    if(lockObjects != null)lockObjects.add(LOCK);
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Can't add a lock", e);
                }
                
                try {
                    LOCK.wait();
                } catch (InterruptedException ex) {}

            }
            // The counters are taken back so that numbering continues after the child's output
            // without repeating.
            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();
            if(dhtmlSub.maxWidthOfSections > maxWidthOfSections){
                maxWidthOfSections = dhtmlSub.maxWidthOfSections;
            }
            // Files written by the sub-report are reported as part of the parent export.
            for (int i = 0; i < dhtmlSub.report.exportedFiles.size(); i ++)
            {
                report.exportedFiles.add(dhtmlSub.report.exportedFiles.elementAt(i));
            }

            report.addTriggeredAlerts(sreport.getTriggeredAlerts(),sreport.getFileNameWithoutPath());
            return dhtmlSub;

        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write sub-report", ex);
            return null;
        }
    }
    
    protected ISubReportExport writeTOCObject(TableOfContents toc, ReportTable tbl, ReportSection section) {
        try
        {
            ReportElement securityLevel = toc.getSecurityLevel(report.getPreviewSecurityLevel());
            if(securityLevel != null){
                if(!securityLevel.isVisible()){
                    return null;
                }
            }
            double pageHeight = -1;
            if(!toc.isResizeToFitContent())pageHeight =   toc.getHeight() + elementYPos + toc.getY();
            
            DHTMLTOCObject dhtmlSub = new DHTMLTOCObject(toc, tbl, 
                elementXPos + toc.getX(),
                elementYPos + toc.getY(),
                toc.getWidth(),
                pageHeight,
                this);
            dhtmlSub.prefix = prefix;
            dhtmlSub.originalFileName = originalFileName;
            dhtmlSub.lastFileName = lastFileName;
            dhtmlSub.setParentSection(section);
            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK) {
                new Thread(dhtmlSub).start();
                try {
                    if(lockObjects != null)lockObjects.add(LOCK);
                    LOCK.wait();
                } catch (InterruptedException ex) {}

            }
            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();
            return dhtmlSub;
            
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write TOC object", ex);
            return null;
        }
    }

    protected ISubReportExport writeRTFObject(ReportRTFObject rtfObject, ReportTable tbl) {
        return writeRTFObject(rtfObject, tbl, null);
    }

    protected ISubReportExport writeRTFObject(ReportRTFObject rtfObject, ReportTable tbl, ReportSection parentSection) {
        try
        {
            ReportElement securityLevel = rtfObject.getSecurityLevel(report.getPreviewSecurityLevel());
            if(securityLevel != null){
                if(!securityLevel.isVisible()){
                    return null;
                }
            }
            // Rich text is broken into lines at the column width in pixels before the worker
            // starts, so the worker only lays out ready lines.
            Vector<Vector<Object[]>> lines = reportGraphics.breakRichText(rtfObject, report, tbl, QbUtil.toPixel_export(rtfObject.getColumnWidth()), true);
            double pageHeight = -1;
            if(!rtfObject.isResizeToFitContent())pageHeight =   rtfObject.getHeight() + elementYPos + rtfObject.getY();
            
            DHTMLRTFObject dhtmlSub = new DHTMLRTFObject(rtfObject, lines, 
                elementXPos + rtfObject.getX(),
                elementYPos + rtfObject.getY(),
                rtfObject.getWidth(),
                pageHeight,
                this);

            dhtmlSub.setParentSection(parentSection);
            
            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK) {
                new Thread(dhtmlSub).start();
                try {
                   if(lockObjects != null)lockObjects.add(LOCK);
                   LOCK.wait();
                } catch (InterruptedException ex) {}

            }
            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();

            return dhtmlSub;            
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write RTF object", ex);
            return null;
        }
    }

    protected void writeMasterSection(ReportSection masterSection, ReportTable tbl) throws Exception{
        // Master sections are skipped entirely while pages are only being counted.
        if (checkTotalPageNumber || hasNoData(masterSection))
            return;

        // If we have a bgColor, print it now
        if ((masterSection.getBgColor() != null || masterSection.getBorderThickness() > 0) && !checkFitGroupOnPage) {
            try {
                // When a single page is exported, the background div is written only on that page.
                if(!(exportSpecificPage && currentPageNumber != exportPage)){
                    openDivTag(masterSection);
                    out.write(writeCloseDivTag());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to write master section div tag", ex);
            }
        }

        ReportCell[] cells = masterSection.sortCell(1, true);

        Report temp_report = report;
        elementXPos = masterSection.getX();
        double old_elementYPos = elementYPos;
        elementYPos += masterSection.getY();
        for (ReportCell cell : cells) {
            if (cell instanceof ReportLine) 
                continue;
            
            if (cell instanceof ReportGrid) 
                continue;
            
            if (skipCell(cell)) 
                continue;
            
            // Cells that extend past the master section's width or height are dropped rather than
            // clipped.
            if(cell.getX()+cell.getWidth() > masterSection.getWidth()) 
                continue;
            
            if(cell.getY()+cell.getHeight() > masterSection.getHeight()) 
                continue;

            writeTableDataElement(tbl.formatCell(cell, getPage(), 1, getTotalPageNumber(), 1, temp_report), tbl, masterSection);
        }

        for (int i = 0; i < cells.length; i++) {
            if (!(cells[i] instanceof ReportLine) && !(cells[i] instanceof ReportGrid)) 
                continue;
            
            if (skipCell(cells[i])) 
                continue;

            if(cells[i].getX()+cells[i].getWidth() > masterSection.getWidth()) 
                continue;
            
            if(cells[i].getY()+cells[i].getHeight() > masterSection.getHeight()) 
                continue;
            
            writeTableDataElement(tbl.formatCell(cells[i], getPage(), 1, getTotalPageNumber(), 1, temp_report), tbl, masterSection);
        }

        elementXPos = 0;
        // The y position is restored, so a master section never moves the flow of the following
        // content.
        elementYPos = old_elementYPos;
    }

    // consumer
    protected class ExportThread extends Thread {

        private boolean stop = false;
        private Vector<Object> content = new Vector();
        private Vector<Object> location = new Vector();
        private Object lock = new Object();
        /**
         * The queue limit is derived from this value in isQueueFull.
         */
        private static final int IO_MEM = 5000000; // 5 MB of memory
        private int maxItem = -1;
        private Object lockMainThread = null;

        public ExportThread() {
        }

        @Override
        public void run() {
            while (!stop) {
                export();
                if (!stop) {
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            // Drains anything queued between the last pass and finish(). After kill() the queue is
            // already empty, so nothing is written.
            export(); // last export;

        }

        public boolean isQueueFull(int pageSize) {
            if (maxItem == -1) {
                // Computed once, on the first call, from that call's page size, using integer
                // division. For example, a 200000 pageSize gives 25 queued items. Any pageSize
                // above 5000000 gives 0, which is raised to 1. A pageSize of 0 throws
                // ArithmeticException.
                maxItem = (int)(IO_MEM / pageSize);
                if (maxItem <= 0) maxItem = 1;
            }

            LOGGER.finest("Number of content: " + content.size());

            return content.size() >= maxItem;
        }

        /**
         * Content and location are parallel vectors, so both must be appended together to keep
         * their indices aligned.
         */
        public void queue(Object c, Object l) {
            content.addElement(c);
            location.addElement(l);
            synchronized (lock) {
                lock.notify();
            }
        }

        public Object getLockForMainThread() {
            lockMainThread = new Object();
            return lockMainThread;
        }

        public void finish() {
            stop = true;
            synchronized (lock) {
                lock.notify();
            }
        }

        /**
         * Drains the queue. The inner loop re-reads size(), so items queued during a pass are
         * handled in that same pass. Processed slots are nulled first, then removed from the
         * highest index down so the lower indices stay valid. Items appended after the loop ends
         * sit beyond those indices and survive to the next while pass.
         */
        private void export() {
            while (content.size() > 0) {
                int i = 0;
                for (i = 0; i < content.size(); i++) {
                    Object obj = content.elementAt(i);
                    if (obj != null) {
                        if (obj instanceof ExportBarcode) {

                            try {
                                ((ExportBarcode) obj).export();
                            } catch (Exception ex) {
                                LOGGER.log(Level.FINE, "Failed to export barcode", ex);
                            }

                        } else {

                            try {
                                // Every entry that is not an ExportBarcode must be a byte[]. Its
                                // matching location entry must be a String path.
                                byte[] barray = (byte[]) obj;
                                new WriteDataFile().output(null, barray, (String) location.elementAt(i), report.isDHTMLViewerUsed());
                                LOGGER.finest("Memory paging: write data file: " + (String) location.elementAt(i));
                            } catch (Exception ex) {
                                LOGGER.log(Level.WARNING, "Cannot write data file", ex);
                            }
                        }
                    }

                    if (i < content.size()) {
                        content.setElementAt(null, i); //help for GC
                    }
                    if (i < location.size()) {
                        location.setElementAt(null, i);
                    }
                }

                for (i--; i >= 0; i--) {
                    if (i < content.size()) {
                        content.removeElementAt(i);
                    }
                    if (i < location.size()) {
                        location.removeElementAt(i);
                    }
                }

                // The waiting main thread is woken once, as soon as the queue drops below maxItem.
                // The lock is then cleared, so the main thread must call getLockForMainThread
                // again before each wait.
                if (lockMainThread != null && maxItem != -1 && content.size() < maxItem) {
                    synchronized (lockMainThread) {
                        lockMainThread.notify();
                        lockMainThread = null;
                    }
                }
            }
        }

        public void kill() {
            content.removeAllElements();
            location.removeAllElements();
            stop = true;
            synchronized (lock) {
                lock.notify();
            }

        }
    }
}
