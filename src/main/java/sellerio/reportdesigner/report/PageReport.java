package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.IExportThreadListener;

public class PageReport {

    private static final Logger LOGGER = Logger.getLogger(PageReport.class.getName());
    // internal use only!
    static final int VIEW_VERSION = 5;
    static final int PAGE_VERSION = 0;

    /**
     * Construct a new PageReport from Report object.
     *
     * @param report The report object
     */
    public PageReport(Report report) {
        this.report = report;
    }

    /**
     * Invoke the export operation and write the results to output stream.
     * The file name must not be null. A view file that contains the total
     * information of the pages is written, and the page files are created
     * in a background thread.
     *
     * @param outstream     The output stream for writing the view file.
     * @param filename      The file name of the view file
     * @param securityLevel The security level written to the view file, may be null
     * @throws Exception Thrown if the file name is null or by the internal IO exception
     */
    public boolean export(OutputStream outstream, String filename, String securityLevel, IExportThreadListener expListener)
            throws Exception {
        return export(outstream, filename, null, securityLevel, expListener);
    }

    private boolean export(OutputStream outstream, String filename, String reportFileName, String securityLevel, IExportThreadListener expListener)
            throws Exception {
        if (filename == null) {
            throw new Exception("In order to export to multiple pages, " +
                    "you have to specify the file name");
        }

        this.expListener = expListener;

        // The view file written below takes the place of any page files left over from an earlier
        // export of the same name, so those are deleted first.
        String originalFileName = Report.getFullName(filename, 14);
        baseFile = Report.getPrefixFileName(filename);

        if (reportFileName != null) {
            delete(originalFileName);
            exportView(outstream, reportFileName, securityLevel);
        }
        else {

            // Pre-calculating sections is required before exportView, which writes totalSections
            // into the header.
            reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), report.isPreCalculationRequired());
            reportUI.preCalcTotalSections();
            totalSections = reportUI.getTotalSections();

            delete(originalFileName);
            
            exportView(outstream, securityLevel);

            // Page files are written in the background after the view file is closed, so callers
            // get the view before any page exists.
            PagesThread pagesThread = new PagesThread(this);
            try {
                pagesThread.start();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to start pagesThread", ex);
                throw ex;
            }
        }

        return true;
    }

    /**
     * Similar to export(), but instead of writing a view file, this method
     * paginates the given report in a background thread and waits until it
     * is signalled, then returns the byte array for the first page.
     *
     * @param reportUI The ReportUI object to be exported.
     * @param baseFile The base file name of the page files.
     */
    public byte[] exportPages(ReportUI reportUI, String baseFile) throws Exception {

        deleteAllPages(baseFile);

        this.reportUI = reportUI;
        this.baseFile = baseFile;
        returnFirstPage = true;

        PagesThread pagesThread = new PagesThread(this);

        // the lock exists and is held before the thread starts, so its notify can't be missed
        LOCK = new Object();
        synchronized (LOCK) {
            try {
                pagesThread.start();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to start pagesThread", ex);
                throw ex;
            }

            try {
                // Interruption is ignored, so whatever firstPage holds at that point is returned,
                // possibly null.
                LOCK.wait();
            } catch (InterruptedException e) {
                // interruption is ignored; whatever first page is there gets returned
            }
        }

        return firstPage;

    }

    private void exportView(OutputStream outstream, String reportFileName, String securityLevel)
            throws Exception {


        DataOutputStream dsout = new DataOutputStream(outstream);

        // Field order here must match the reader: version, base name, optional security level,
        // then a flag saying whether a report file name follows instead of page layout data.
        dsout.writeInt(VIEW_VERSION);
        IOUtil.writeString(dsout, baseFile);

        
        if (securityLevel != null) {
            dsout.writeBoolean(true);
            IOUtil.writeString(dsout, securityLevel);
        }
        else {
            dsout.writeBoolean(false);
        }
        
        dsout.writeBoolean(true);
        IOUtil.writeString(dsout, reportFileName);

        dsout.close();

    }

    private void exportView(OutputStream outstream, String securityLevel)
            throws Exception {

        DataOutputStream dsout = new DataOutputStream(outstream);

        dsout.writeInt(VIEW_VERSION);
        IOUtil.writeString(dsout, baseFile);

        
        if (securityLevel != null) {
            dsout.writeBoolean(true);
            IOUtil.writeString(dsout, securityLevel);
        }
        else {
            dsout.writeBoolean(false);
        }
        
        // False marks that page layout data follows rather than a report file name.
        dsout.writeBoolean(false);

        dsout.writeInt(report.getPWidth());
        dsout.writeInt(report.getPHeight());
        dsout.writeInt(totalSections);
        dsout.writeInt(report.getOrientation());

        Vector vector = report.getReportTables();
        Vector list = new Vector();

        for (int i = 0; i < vector.size(); i++) {
            ReportTable reporttable = (ReportTable) vector.elementAt(i);

            for (int j = 0; j < reporttable.getColumnCount(); j++) {

                if (reporttable.getColumn(j).isVisible() == true) {

                    ReportTable tbl = reporttable;

                    // Tree tables are followed down their first sub-table to the leaf table whose
                    // column data shows the cell type.
                    while (tbl instanceof ReportTreeTable) {
                        tbl = 
                                ((ReportTreeTable) tbl).getSubTable().elementAt(0);
                    }

                    // Only visible columns whose first cell is neither an image nor a document are
                    // listed; empty columns are skipped.
                    if (tbl.getColumn(j).getDataCount() > 0 && 
                            (tbl.getColumn(j).getData(0) instanceof ReportImage) == false &&
                            (tbl.getColumn(j).getData(0) instanceof ReportDocument) == false) {

                        // The header text is taken from the outer table, while the type check
                        // above used the leaf table.
                        list.addElement(reporttable.getColumn(j).getText());
                    }
                }
            }
        }


        dsout.writeInt(list.size());

        for (int i = 0; i < list.size(); i++) {
            IOUtil.writeString(dsout, (String) list.elementAt(i));
        }

        // True only when the report type is 0.
        dsout.writeBoolean(report.getReportType() == 0);

        dsout.close();

    }


    /**
     * Delete all the page report files which are related to the view file.
     */
    public static void delete(String filename) {

        String baseFile = Report.getPrefixFileName(filename);

        try {
            int i = 1;
            String tmp = getFileName(baseFile, i++, "page");

            while (new FileInfo(tmp).exists()) {
                new DeleteFile(tmp).delete();
                tmp = getFileName(baseFile, i++, "page");
            }

            tmp = getFileName(baseFile, "LAST", "page");
            if (new FileInfo(tmp).exists()) {
                new DeleteFile(tmp).delete();
            }

        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Cannot delete file", ex);
        }
    }

    /**
     * Delete all the page report files including the first page. It's used for
     * exportPages().
     */
    public static void deleteAllPages(String baseFile) {

        try {
            int i = 0;
            String tmp = getFileName(baseFile, i++, "page");

            while (new FileInfo(tmp).exists()) {
                new DeleteFile(tmp).delete();
                tmp = getFileName(baseFile, i++, "page"); // go one up.
            }

            tmp = getFileName(baseFile, "FIRST", "page");
            if (new FileInfo(tmp).exists()) {
                new DeleteFile(tmp).delete();
            }

            tmp = getFileName(baseFile, "LAST", "page");
            if (new FileInfo(tmp).exists()) {
                new DeleteFile(tmp).delete();
            }

            // delete the .pak file
            tmp = baseFile + ".pak";
            if (new FileInfo(tmp).exists()) {
                new DeleteFile(tmp).delete();
            }


        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Cannot delete all pages", ex);
        }
    }

    /**
     * Runs on PagesThread; closeFile has to run after drawing so the last page gets written.
     */
    private void exportPages() throws Exception {
        PageBufferGraphics graphics = new PageBufferGraphics(reportUI, baseFile, this);
        reportUI.drawReport(graphics);
        graphics.closeFile();
    }

    /**
     * For example, base "rpt", seq 3 and "page" give "rpt_3.page".
     */
    protected static String getFileName(String baseName, int seq, String extension) {
        return baseName + '_' + seq + '.' + extension;
    }

    protected static String getFileName(String baseName, String prefix, String extension) {
        return baseName + '_' + prefix + '.' + extension;
    }

    protected class PagesThread extends Thread {

        PageReport pageReport;

        public PagesThread(PageReport pageReport) {
            this.pageReport = pageReport;
        }

        @Override
        public void run() {
            try {
                pageReport.exportPages();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot export pages", ex);
            }
            finally {
                // LOCK is only set by exportPages(ReportUI, String); plain export has no waiter,
                // so nothing is notified.
                if (pageReport.LOCK == null) return;
                // Notifies in finally so the waiting caller wakes even when export fails.
                synchronized (pageReport.LOCK) {
                    pageReport.LOCK.notify();
                }
            }
        }
    }

    /**
     * Send the request to server to process the applet page.
     *  @param fileName The name of page report file.
     */
    public static void createAppletPage(String fileName, boolean useSwing)
            throws Exception {
        boolean absPath = false;

        // http and https names are always treated as relative; otherwise a leading slash or a ":/"
        // means an absolute path.
        if (fileName.startsWith("http://") == false && fileName.startsWith("https://") == false) {
            absPath = fileName.startsWith("/") || fileName.indexOf(":/") >= 0;
        }
        else {
            absPath = false;
        }

        if (absPath == false) {

            // Relative names are resolved against the applet's host path.
            fileName = IOUtil.extractHostPath(fileName,
                    ServerMessage.getApplet());
        }

        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream out = new DataOutputStream(bstream);

        // The request is a message code, a false flag, the file name, the absolute-path flag and
        // the Swing flag, in the order the server reads them.
        out.writeShort(20088);
        out.writeBoolean(false);
        IOUtil.writeString(out, fileName);
        out.writeBoolean(absPath); //absolutePath
        out.writeBoolean(useSwing);
        IConnection connect = null;
        try {
            try {
                connect = ServerMessage.createConnection();

                byte[] buf = bstream.toByteArray();
                connect.setContentLength(buf.length);
                connect.getOutputStream().write(buf);
                connect.getOutputStream().flush();
            }
            catch (Exception ex1) {
                LOGGER.log(Level.FINEST, "Failed to connect to server", ex1);
                if (connect != null) connect.close();
                // Connect or send errors are rethrown as a plain IOException, and the outer catch
                // closes the connection again.
                throw new IOException("Failed to connect to server !");
            }

            // get return info
            DataInputStream dsin = new DataInputStream(connect.getInputStream());

            int errCode = dsin.readInt();
            String errMessage = IOUtil2.getErrorString(errCode);
            String errInfo = IOUtil.readString(dsin, true);

            connect.close();
            // A non-null message for the reply code means the server refused; the extra info it
            // sent is added to the exception.
            if (errMessage != null) {
                throw new IOException(errMessage + '\n' + errInfo);
            }
        }
        catch (Exception ex) {
            try {
                LOGGER.log(Level.FINEST, "Cannot read data", ex);
                if (connect != null) connect.close();
            }
            catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw ex;
        }
    }

    Report report;
    ReportUI reportUI;
    String baseFile;
    int totalSections;
    byte[] firstPage;
    /**
     * Non-null only while exportPages(ReportUI, String) waits for the first page.
     */
    Object LOCK = null;
    boolean returnFirstPage = false;
    IExportThreadListener expListener;

    public boolean isPageViewer = false;
}
