package sellerio.reportdesigner.report;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.HttpsIO;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;

/**
 * DHTML-based report
 */
public class DHTMLReport
{
    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());

    /**
     * These counters are shared with sub reports through their setters and read back after each
     * page.
     */
    protected int imageCount = 0;
    protected int   divnameCount = 0;
    protected int   barcodeCount = 0;
    /**
     * Static, so setBrowserMargin changes the margin for every report in the JVM.
     */
    protected static double browserMargin = 0.4;
    protected double pageHeight = 0.0;
    protected double elementYPos = 0.0; //y of highest report element on page
    protected Report report;
    protected int currentPageNumber = 1;
    protected Writer out;
    protected boolean checkVisibility = false;
    protected boolean checkTotalPageNumber = false;
    protected boolean checkFitGroupOnPage = false;
    boolean ddBytesSentToServlet = false;
    boolean forcePageBreak = false;
    Vector<Object> lockObjects=null; //this is used to record the LOCK objects of the sub report class and perform single thread processing


    /**
     * Replaces the first line ending with oldString by newString
     */
    protected static byte[] replace(byte barray[], String oldString, String newString)
    {
        try
        {
            BufferedReader input = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(barray)));

            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            OutputStreamWriter output = new OutputStreamWriter(outstream);
            boolean doneReplace = false;
            String line = input.readLine();

            while (line != null)
            {
                if (line.endsWith(oldString) && !doneReplace)
                {
                    output.write(newString+"\n");
                    doneReplace = true;
                }
                else
                {
                    output.write(line+"\n");
                }

                line = input.readLine();
            }

            output.flush();
            output.close();
            outstream.close();

            return outstream.toByteArray();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINE, "Failed to replace string in data", ex);
            return barray;
        }
    }


    protected double writeRemainingSubReports(Vector<ISubReportExport> remainingSubReports, ReportSection section) throws Exception
    {
        return writeRemainingSubReports(remainingSubReports,null,null, section, null);
    }


    /**
     * Emits page breaks until every remaining sub report and every pending one-time cell has been
     * written. The loop ends only once writeVisibleOneTimeElements has emptied both vectors.
     * oneTime and oneTimeY are parallel and must stay the same length.
     */
    protected double writeRemainingSubReports(Vector<ISubReportExport> remainingSubReports, Vector<ReportCell> oneTime, Vector<Double> oneTimeY, ReportSection section, ReportTable tbl) throws Exception
    {
        double bottomYOfSection = 0.0;
        while ((remainingSubReports!=null && remainingSubReports.size()>0) || (oneTime != null && oneTime.size()>0))
        {
                elementYPos+=1.0;

                boolean old_forcePageBreak = forcePageBreak;
                if (remainingSubReports != null)
                {
                    // Every entry must be a DHTMLSubReport. A single sub report that asks for a
                    // page break forces the break for this pass, and the flag is restored
                    // afterwards.
                    for (int i=0; i<remainingSubReports.size(); i++)
                    {
                        if (((DHTMLSubReport)remainingSubReports.elementAt(i)).forcePageBreak)
                            forcePageBreak = true;
                    }
                }
                pageBreak(section);

                forcePageBreak = old_forcePageBreak;
                bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports,tbl);
        }

        return bottomYOfSection;
    }


    /**
     * Writes one page of every pending sub report. Each sub report runs on its own thread and is
     * resumed and awaited through its LOCK, so only one of them writes at a time. The list is
     * walked from the end so that removeElementAt(i) never shifts an entry that has not been
     * visited yet. Returns the largest bottom Y among the sub reports that finished on this page,
     * or 0.0 if none finished.
     */
    protected double writeOnePageOfSubReports(Vector<ISubReportExport> subReports)
    {
        double bottomY = 0.0;
        for (int i=subReports.size()-1; i>=0; i--)
        {
            ISubReportExport dhtmlSub = (ISubReportExport) subReports.elementAt(i);
            dhtmlSub.setY(elementYPos);
            // During the fit-group check no writer is assigned, so the sub report keeps whatever
            // writer it already had.
            if (!checkFitGroupOnPage) // Only output the report when this is not in the check fit group on page phase.
                dhtmlSub.setOut(out);
            // The id counters are handed over and read back after the page, so div, image and
            // barcode ids stay unique across the parent and its sub reports.
            dhtmlSub.setDivnameCount(divnameCount);
            dhtmlSub.setImageCount(imageCount);
            dhtmlSub.setBarcodeCount(barcodeCount);

            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK)
            {
                 // notify() is called while holding the lock, so the woken sub report thread
                 // cannot run until wait() below releases it. This means its notify back cannot
                 // arrive before this thread is waiting.
                 LOCK.notify();
                 try
                 {
                      if (lockObjects != null)
                            lockObjects.add(LOCK);
                      LOCK.wait(); //wait until the sub report thread hands control back
                 }
                 catch (InterruptedException e)
                 {
                 }
            }

            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();
            if (dhtmlSub.isFinished())
            {
                if (dhtmlSub.getY() > bottomY)
                {
                    bottomY = dhtmlSub.getY();
                }
                subReports.removeElementAt(i);
            }
            else
            {
                // A sub report that continues on the next page pushes the elements that follow it
                // down by the height it used.
                elementYPos+=dhtmlSub.getY();
            }
        }
        return bottomY;
    }


    /**
     * Tells whether the cell's height fits in the space left on the current page. Plain
     * single-page output without a visibility check always fits. In single-page output with
     * pagination, each earlier page counts as the report page height minus the browser margin. For
     * example, with page height 11, margin 0.4, page 3, pageHeight 10.6 and elementYPos 25, the
     * space left is 10.6*2 + 10.6 - 25 = 6.8.
     */
    private boolean validPageHeight(ReportCell cell)
    {
        return (!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && !checkVisibility) ||
                (report.isExportToMultiPages() && (pageHeight - elementYPos) >= cell.getHeight()) ||
                 (report.isExportToSingleWPagination() && ((report.getPageHeight()-getBrowserMargin()) * (currentPageNumber-1) + pageHeight - elementYPos) >= cell.getHeight()) ||
                  (!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && ((pageHeight * currentPageNumber - elementYPos) >= cell.getHeight()));
    }

   /**
    * This method is called to check whether or not to write the one time elements of the report section
    */
    protected double writeVisibleOneTimeElements(Vector<ReportCell> oneTime, Vector<Double> oneTimeY, Vector<ISubReportExport> remainingSubReports, ReportTable tbl) throws Exception
    {
        double bottomYOfSection = 0.0;
        if (remainingSubReports.size() > 0)
        {
             bottomYOfSection=writeOnePageOfSubReports(remainingSubReports);
        }

        if (oneTime == null) return bottomYOfSection;
        for (int j=oneTime.size()-1; j>=0; j--)
        {
            ReportCell cell = tbl.formatCell(oneTime.elementAt(j), getPage(), 1, getTotalPageNumber(), 1, report);

            // Removes a cell that does not fit by height or is hidden, then returns at once.
            // Lower-index cells are left for the next call.
            if (!validPageHeight(cell) || !cell.isVisible())
            {
                oneTime.removeElementAt(j);
                oneTimeY.removeElementAt(j);
                return bottomYOfSection;
            }

            // Same rule as validPageHeight, except that the cell's own offset yPos is added to its
            // height.
            double yPos = (oneTimeY.elementAt(j)).doubleValue();
            if ((!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && !checkVisibility) ||
               (report.isExportToMultiPages() && (pageHeight - elementYPos) >= (yPos+cell.getHeight())) ||
                (report.isExportToSingleWPagination() && (((report.getPageHeight()-getBrowserMargin()) * (currentPageNumber-1) + pageHeight - elementYPos) >= (yPos+cell.getHeight()))) ||
                 (!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && ((pageHeight * currentPageNumber - elementYPos) >= (yPos+cell.getHeight()))))
            {
                double oldY = cell.getY();
                // A skipped cell stays in both vectors.
                if (!skipCell(cell))
                {
                    cell.setY(yPos);

                    if ((cell instanceof SubReportObject) || (cell instanceof ReportRTFObject))
                    {
                        // In the total-page and fit-group check passes, sub reports and RTF
                        // objects are laid out only when they resize to fit their content.
                        if ((checkTotalPageNumber || checkFitGroupOnPage) && !cell.isResizeToFitContent())
                        {
                            //this is only used to get total page number or to check whether or not a sub report
                            //can fit in a group page
                        }
                        else
                        {
                            ISubReportExport dhtmlSub=null;
                            if (cell instanceof SubReportObject)
                            {
                                dhtmlSub = writeSubReport((SubReportObject)cell,tbl);
                            }
                            else
                            {
                                dhtmlSub = writeRTFObject((ReportRTFObject)cell,tbl);
                            }
                            if (dhtmlSub == null || !dhtmlSub.isFinished())
                            {
                                // An unfinished sub report goes to the front of the pending list
                                // so it continues on the next page. Only finished sub reports that
                                // resize to fit can raise the section bottom.
                                if (dhtmlSub != null)
                                    remainingSubReports.insertElementAt(dhtmlSub,0);
                            }
                            else
                            {
                                if (dhtmlSub.getY() > bottomYOfSection && cell.isResizeToFitContent())
                                {
                                    bottomYOfSection = dhtmlSub.getY();
                                }
                            }
                        }
                    }
                    else
                    {
                        if ((!checkTotalPageNumber) && (!checkFitGroupOnPage)) //only write the element when it is not in the check mode
                            writeTableDataElement(cell,tbl,tbl);
                    }
                    cell.setY(oldY); // reset the cell's Y position to its original value

                    if (bottomYOfSection < elementYPos+yPos+cell.getHeight())
                    {
                        bottomYOfSection = elementYPos+yPos+cell.getHeight();
                    }
                    oneTime.removeElementAt(j);
                    oneTimeY.removeElementAt(j);
                }
            }
            else
            {
                // Rebases the offset onto the next page, clamped at 0. For example, yPos 30,
                // pageHeight 10, page 2 and elementYPos 5 give 30 - 20 - 5 = 5.
                yPos = yPos - pageHeight * currentPageNumber - elementYPos;
                //make sure yPos doesn't go too much and end up with minus Y position because of the offset
                if (yPos < 0.0)
                    oneTimeY.setElementAt(new Double(0.0), j);
                else
                    oneTimeY.setElementAt(new Double(yPos), j);
            }
        }
        return bottomYOfSection;
    }


    protected void closeSectionTag() throws Exception
    {
    }

    protected void closeRowTag() throws Exception
    {
        //no need to close a table tag
    }


    protected int getExtension()
    {
       return 4;
    }

    /**
     * This method writes the drill down form for DHTML reports
     * @return the result of the operation (true = form is written, false if otherwise)
     */
    private boolean writeForm()
    {
        DrillDownNode node = report.currentNode;
        if (node == null)
            return false;
        Enumeration<DrillDownNode> en = node.children();
        if (!en.hasMoreElements())
            return false;

        DrillDownNode child = (DrillDownNode)en.nextElement();

        if (!child.isValidDrillDownNode())
            return false;

        if (!child.isMultiValueParameter(report.getSubFilesTable()))
            return false;

        if (en.hasMoreElements())
            return false;

        int mapping[] = child.getColumnMapping();
        Vector<Vector<Object>> list = new Vector<Vector<Object>>();
        Vector<String> title = new Vector<String>();

        // Builds one column title and one list of distinct values per mapped column. title and
        // list are kept index-aligned.
        for (int anInt : mapping) {
            title.addElement(report.colData[report.colInfo[anInt].getMapping()].getName());
            Vector<Object> listData = report.colData[report.colInfo[anInt].getMapping()].getDistinctValue();
            list.addElement(listData);
        }

        try
        {
            StringBuffer str = new StringBuffer();
            str.append("<div id=\"DivName");
            str.append(divnameCount);
            str.append("\" style=\"position:relative; ");
            str.append("width:100%; ");
            str.append("height:180px; ");
            str.append("left:0px; ");
            str.append("top:").append(QbUtil.toPixel_export(getY(null))).append("px; ");
            str.append("\">\n");

            out.write(str.toString());
            // Advanced right away so the next div gets a unique id.
            divnameCount++;

            // The viewer form submits PARAM<i> by GET. The servlet form below POSTs paramValue_<i>
            // together with paramSetSize.
            if (report.isDHTMLViewerUsed())
            {
                String link = "ReportViewer.jsp";
                out.write("\n<form method=\"get\" action=\"" + link + "\">" + writeBrTag());
                out.write("\n<center><table width=100% border=0>");
                out.write("\n<tr>");

                for (int i = 0; i < title.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center>" + QbUtil.escapeHTML(title.elementAt(i)));
                    out.write("<center>\n</td>");
                }

                out.write("\n</TR>");
                out.write("\n<tr>");

                for (int i = 0; i < list.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center><select name=\"PARAM" + i + "\" multiple size=\"5\">" + writeBrTag());

                    Vector<Object> vec = list.elementAt(i);

                    for (int j = 0; j < vec.size(); j++)
                    {
                        // The option value is URL-encoded while its label is HTML-escaped.
                        out.write("\n<option value=\"" + QbUtil.urlEncode(DataType.write(vec.elementAt(j).toString())) + "\">" + QbUtil.escapeHTML(vec.elementAt(j).toString()) + "</option>");
                    }

                    out.write("</select>");
                    out.write("\n<input type=\"hidden\" name=\"HIDE_PARAM" + i + "\" value=\"true\">");
                    out.write("<center>\n</td>");
                }

                out.write("\n</tr>");
                out.write("</center>\n</table>");
                out.write("\n<input type=\"hidden\" name=\"ReportPath\" value=\"" + QbUtil.escapeHTML(child.getFileName()) + "\">");
                out.write("\n<input type=\"hidden\" name=\"CurrentAction\" value=\"drillDown\">");
                if (report.getPreviewSecurityLevel() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"SecurityLevel\" value=\"" + QbUtil.urlEncode(report.getPreviewSecurityLevel()) + "\">");
                }
                out.write("\n<input type=\"hidden\" name=\"USESERVER\" value=\"" + (ServerMessage.useServer ? QbUtil.urlEncode("true") : QbUtil.urlEncode("false")) + "\">");

                if (child.getChartPath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"CHARTPATH\" value=\"" + QbUtil.escapeHTML(child.getChartPath()) + "\">");
                }

                if (child.getImagePath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"IMAGEPATH\" value=\"" + QbUtil.escapeHTML(child.getImagePath()) + "\">");
                }

                if (child.getDrillDownPath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"DRILLDOWNPATH\" value=\"" + QbUtil.urlEncode(child.getDrillDownPath()) + "\">");
                }

                if (child.getSubReportPath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"SUBREPORTPATH\" value=\"" + QbUtil.urlEncode(child.getSubReportPath()) + "\">");
                }

                if (report.relativeUrlToServlets())
                {
                    out.write("\n<input type=\"hidden\" name=\"RELATIVEURLTOIMGGEN\" value=\"" + QbUtil.urlEncode("true") + "\">");
                }

                if (report.isHttpsDynamicExport())
                {
                    out.write("\n<input type=\"hidden\" name=\"ISHTTPS\" value=\"" + QbUtil.urlEncode("true") + "\">");
                    out.write("\n<input type=\"hidden\" name=\"httpsServerName\" value=\"" + QbUtil.urlEncode(report.getHttpsServerName()) + "\">");
                    out.write("\n<input type=\"hidden\" name=\"httpsPort\" value=\"" + QbUtil.urlEncode(String.valueOf(report.getHttpsServletRunnerPort())) + "\">");
                }

                // The directory is sent only when it differs from "servlet/".
                if (!report.getServletDirectory().equals("servlet/"))
                {
                    out.write("\n<input type=\"hidden\" name=\"SERVLETDIRECTORY\" value=\"" + QbUtil.urlEncode(report.getServletDirectory()) + "\">");
                }

                if (report.getReplaceColumnInfoURL() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"ReplaceColumnXML\" value=\"" + QbUtil.urlEncode(report.getReplaceColumnInfoURL()) + "\">");
                }

                out.write("\n<input type=\"hidden\" name=\"CHARSET\" value=\"UTF-8\">");
                out.write("\n<input type=\"hidden\" name=\"ExportToMultiPages\" value=\"" + report.isExportToMultiPages() + "\">");
                out.write(writeBrTag() + "<center><input type=\"submit\" value=\"Submit\"></center>\n");
                out.write("</form>");
            }
            else
            {
                String servletName = getDrillDownReportServletName();
                out.write("\n<form method=\"post\" action=\"" + QbUtil.escapeHTML(servletName) + "\" target=\"" + QbUtil.escapeHTML(report.getHTMLTarget()) + "\">" + writeBrTag());
                out.write("\n<center><table width=100% border=0>");
                out.write("\n<tr>");

                for (int i = 0; i < title.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center>" + QbUtil.escapeHTML(title.elementAt(i)));
                    out.write("<center>\n</td>");
                }

                out.write("\n</TR>");
                out.write("\n<tr>");

                for (int i = 0; i < list.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center><select name=\"paramValue_" + i + "\" multiple size=\"5\">" + writeBrTag());

                    Vector<Object> vec = list.elementAt(i);

                    for (int j = 0; j < vec.size(); j++)
                    {
                        out.write("\n<option value=\"" + QbUtil.escapeHTML(vec.elementAt(j).toString()) + "\">" + QbUtil.escapeHTML(vec.elementAt(j).toString()));
                    }

                    out.write("</select>");
                    out.write("<center>\n</td>");
                }

                out.write("\n</tr>");
                out.write("</center>\n</table>");
                out.write("\n<input type=\"hidden\" name=\"paramSetSize\" value=\"" + title.size() + "\">");

                // The report is identified by the generated key if a key generator is set.
                // Otherwise it is identified by its file path, or by its file name as KEY once the
                // drill-down bytes have been sent to the servlet.
                if (report.getDynamicReportKeyGenerator() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"KEY\" value=\"" + report.getDynamicReportKeyGenerator().generateReportKey(child.getByteArray()) + "\">");
                }
                else if (!ddBytesSentToServlet)
                {
                    out.write("\n<input type=\"hidden\" name=\"ReportFilePath\" value=\"" + QbUtil.escapeHTML(child.getFileName()) + "\">");
                }
                else
                {
                    out.write("\n<input type=\"hidden\" name=\"KEY\" value=\"" + QbUtil.escapeHTML(child.getFileName()) + "\">");
                }

                out.write("\n<input type=\"hidden\" name=\"ReportExportFormat\" value=\"4\">");
                out.write("\n<input type=\"hidden\" name=\"DRILLDOWNCONN\" value=\"" + (report.getDrillDownConnection() != null) + "\">");
                out.write("\n<input type=\"hidden\" name=\"DRILLDOWNDATABASEINFO\" value=\"" + (report.getDrillDownDatabaseInfo() != null) + "\">");

                out.write("\n<input type=\"hidden\" name=\"USESERVER\" value=\"" + (ServerMessage.useServer ? QbUtil.urlEncode("true") : QbUtil.urlEncode("false")) + "\">");

                if (report.serverName != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"ServerName\" value=\"" + QbUtil.escapeHTML(report.serverName) + "\">");
                }

                out.write("\n<input type=\"hidden\" name=\"ServletRunnerPort\" value=\"" + report.servletRunnerPort + "\">");

                String servletDirectory = getServletDirectory();
                if (servletDirectory != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"ServletDirectory\" value=\"" + QbUtil.escapeHTML(servletDirectory) + "\">");
                }

                if (report.getPreviewSecurityLevel() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"SecurityLevel\" value=\"" + QbUtil.escapeHTML(report.getPreviewSecurityLevel()) + "\">");
                }

                out.write(writeBrTag() + "<center><input type=\"submit\" value=\"Submit\"></center>\n");
                out.write("</form>\n");
            }

            out.write(writeCloseDivTag());
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Failed to write form", ex);
        }

        return true;
    }

    /**
     * Normalizes the directory: backslashes become slashes, a leading "/" is added, and a trailing
     * "/" is added unless the name ends with "." or "/". For example, "app\servlet" becomes
     * "/app/servlet/". A null directory gives "/servlet/".
     */
    private String getServletDirectory()
    {
        String servletDirectory = report.getServletDirectory();

        if (servletDirectory != null)
        {
            servletDirectory = servletDirectory.replace('\\', '/');

            if (!servletDirectory.startsWith("/"))
            {
                servletDirectory = "/" + servletDirectory;
            }

            if (!servletDirectory.endsWith("/") && !servletDirectory.endsWith("."))
            {
                servletDirectory += "/";
            }

        }
        else
        {
            servletDirectory = "/servlet/";
        }
        return servletDirectory;
    }

    private String getDrillDownReportServletName()
    {
        String servletName = null;
        String servletDirectory = getServletDirectory();
        String paramReportServletName = "ParamReportGeneratorServlet";

        if (report.isHttpsDynamicExport())
        {
            servletName = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort() + servletDirectory + paramReportServletName;
        }
        else
        {
            servletName = report.protocol + report.serverName + ":" + report.servletRunnerPort + servletDirectory + paramReportServletName;
        }

        return servletName;
    }

    public static double getBrowserMargin()
    {
        return browserMargin;
    }

    public static void setBrowserMargin(double margin)
    {
        browserMargin = margin;
    }

    /**
     * Send the image or chart to the servlet for generation
     * This method may be overridden by derived classes
     * @param barray data to generate image
     * @return URL to image
     */
    public String doDynamicImageExport(byte barray[]) throws Exception
    {
        if (report.getDynamicImageURLGenerator()==null) //user did not specify an image generator
        {
            String servletDirectory = getServletDirectory();

            LOGGER.finest("Connecting to servlet");

            URLConnection servletConnection;
            String imageURL;

            String servletName = "RPTImageGenerator";

            if (report.isHttpsDynamicExport())
            {
                imageURL = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort() + servletDirectory + servletName;
                servletConnection = HttpsIO.openHttpsConnection(new URL(imageURL));
            }
            else
            {
                imageURL = report.protocol + report.serverName + ":" + report.servletRunnerPort + servletDirectory + servletName;
                URL imageServlet = new URL(imageURL);
                servletConnection = imageServlet.openConnection();
            }

            LOGGER.finest("Connection created");

            QbUtil.setConnectTimeout(servletConnection, report.dynamicExportTimeout);
            servletConnection.setDoInput(true);
            servletConnection.setDoOutput(true);
            servletConnection.setUseCaches(false);
            servletConnection.setRequestProperty("Content-Type", "application/octet-stream");

            LOGGER.finest("Sending image to servlet");
            // The body is an object stream: its header, then the length as an int, then the raw
            // bytes. The servlet has to read it in that same order.
            ObjectOutputStream outputToServlet = new ObjectOutputStream(servletConnection.getOutputStream());
            outputToServlet.writeInt(barray.length);
            outputToServlet.write(barray);
            outputToServlet.flush();
            // The request body is closed before the response is read.
            outputToServlet.close();
            LOGGER.finest("Sent");

            BufferedReader inFromServlet = null;
            try
            {
                inFromServlet = new BufferedReader(new InputStreamReader(servletConnection.getInputStream()));
                // The first response line is the image key. The returned URL is relative to the
                // servlet directory when relative servlet URLs are enabled, and absolute
                // otherwise.
                String key = inFromServlet.readLine();
                LOGGER.finest("Key = " + key);

                if (report.relativeUrlToServlets())
                {
                    return servletDirectory + servletName + "?ID=" + key;
                }

                return imageURL + "?ID=" + key;
            }
            finally
            {
                LOGGER.finest("Close");
                CloseUtils.close(inFromServlet);
            }
        }
        else
        {
            return report.getDynamicImageURLGenerator().generateImageURL(barray);
        }
    }
}
