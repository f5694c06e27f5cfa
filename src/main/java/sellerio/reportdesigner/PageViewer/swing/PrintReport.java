package sellerio.reportdesigner.PageViewer.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;

/**
 * This class can be used to print the report.
 */
public class PrintReport extends Report {

    private static final Logger LOGGER = Logger.getLogger(PrintReport.class.getName());

    private PrintJob printJob;
    private ReportInfo reportInfo;

    /**
     * @param comp  the host parent of the report, is used to get the default printjob.
     * @param reportInfo  report information.
     * @exception Exception
     */
    public PrintReport(Component comp, ReportInfo reportInfo) throws Exception {
        // The print job is requested before the superclass is built, so the print dialog appears
        // during construction; a cancelled dialog yields a null job.
        this(comp, reportInfo, getPrintJob(comp));
    }

    /**
     * @param comp  the host parent of the report.
     * @param reportInfo  report information.
     * @param printJob  the printjob used for printing.
     * @exception Exception
     */
    public PrintReport(Component comp, ReportInfo reportInfo, PrintJob printJob) throws Exception {
        super(comp, reportInfo);
        this.reportInfo=reportInfo;
        this.printJob=printJob;
    }

    /**
     * Print every section of every available page, one printjob page each.
     */
    public void print() throws Exception {
        if (this.printJob == null) return;
        Frame parent = this.reportInfo.getParent();
        if (parent == null) parent = new Frame();
        // Pages and sections are 1-based; each page/section pair gets its own Graphics from the
        // job and is disposed right after drawing.
        for (int i = 1; i <= reportInfo.getAllAvailPages(); i++) {
            for (int j = 1; j <= getTotalSections(); j++) {
                Graphics page = this.printJob.getGraphics();
                this.print(page, this.reportInfo, i, j);
                page.dispose();
            }
        }
        // Ending the job sends all collected pages to the printer.
        this.printJob.end();
    }

    /**
     * Get a printJob from the server frame if there is one,
     * otherwise from the component when it is a frame, or from a new frame.
     * @param component
     * @return A PrintJob.
     */
    private static PrintJob getPrintJob(Component component){
        // A frame from ServerMessage takes priority over the given component.
        Frame frame=ServerMessage.getFrame();
        if(frame==null)
          frame= (component instanceof Frame ? (Frame)component : new Frame());
        return frame.getToolkit().getPrintJob(frame, "report", null);
    }

    /**
     * Print using swing
     * @param parent
     * @param printInfo
     */
    public static void printUsingSwing(Component parent, ReportInfo printInfo)
      throws Exception
    {
        Method objMethod;
        Class objClass;
        Constructor objCons;
        // Loaded by name so that only one of the two classes needs to be present; a failure in the
        // second lookup propagates to the caller.
        try{// try the PageViewer package first, then fall back to PageViewer.swing
          objClass= Class.forName("sellerio.reportdesigner.PageViewer.PrintReportForSwing");
          objCons=objClass.getConstructor( new Class[]{Component.class,ReportInfo.class});
        }
        catch(Exception ex){
          LOGGER.log(Level.FINEST, "Cannot use PageViewer.PrintReportForSwing, trying " + "PageViewer.swing.PrintReportForSwing", ex);
          objClass= Class.forName("sellerio.reportdesigner.PageViewer.swing.PrintReportForSwing");
          objCons=objClass.getConstructor( new Class[]{Component.class,ReportInfo.class});
        }
        Object printSwing= objCons.newInstance(new Object[]{parent,printInfo});
        objMethod=objClass.getMethod("print", new Class[]{});
        // Calls the no-argument print() of the loaded class.
        objMethod.invoke(printSwing, new Object[]{});
    }

}
