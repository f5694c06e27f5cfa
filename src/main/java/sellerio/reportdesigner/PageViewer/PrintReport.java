/*
 * Prints a report through the AWT PrintJob API, or hands the work to a Swing printing class loaded
 * by reflection. Without a supplied job, the first constructor asks the toolkit for one, which
 * shows the platform print dialog. print() then renders each page and section pair onto its own
 * sheet and ends the job. printUsingSwing looks for PrintReportForSwing in two packages and calls
 * its no-argument print method.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;

public class PrintReport extends Report
{
	private static final Logger LOGGER = Logger.getLogger(PrintReport.class.getName());
	private PrintJob printJob;
	private ReportInfo reportInfo;
	
	public PrintReport(Component comp, ReportInfo reportInfo) throws Exception {
		this(comp, reportInfo, getPrintJob(comp));
	}

	public PrintReport(Component comp, ReportInfo reportInfo, PrintJob printJob) throws Exception {
		super(comp, reportInfo);
		
		this.reportInfo = reportInfo;
		this.printJob = printJob;
	}

	public void print() throws Exception
	{
		// A null job, which the toolkit returns when the user cancels the dialog, prints nothing.
		if (printJob == null)
			return;

		Frame frame = reportInfo.getParent();
		
		if (frame == null)
			frame = new Frame();
			
		for (int i = 1; i <= reportInfo.getAllAvailPages(); i++) {
			// One sheet per page and section pair: 3 pages with 2 sections gives 6 sheets. Each
			// getGraphics call starts a new sheet and dispose sends it.
			for (int j = 1; j <= getTotalSections(); j++) {
				Graphics page = printJob.getGraphics();
				print(page, reportInfo, i, j);
				page.dispose();
			}
		}
		printJob.end();
	}

	private static PrintJob getPrintJob(Component component) {
		// Uses the shared frame first, then the component if it is a Frame, and otherwise a new
		// Frame as the dialog owner.
		Frame frame = ServerMessage.getFrame();

		if (frame == null)
			frame = component instanceof Frame ? (Frame) component : new Frame();

		return frame.getToolkit().getPrintJob(frame, "report", null);
	}
	
    public static void printUsingSwing(Component comp, ReportInfo reportInfo) throws Exception
    {
		Class objClass;
		Constructor objCons;
		try {
			// If this class cannot be loaded, the swing subpackage is tried; a failure there
			// propagates to the caller.
			objClass = Class.forName("sellerio.reportdesigner.PageViewer.PrintReportForSwing");
			objCons = objClass.getConstructor(new Class[] { Component.class, ReportInfo.class });
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to use PageViewer.PrintReportForSwing, " +
			"trying PageViewer.swing.PrintReportForSwing", ex);
			objClass = Class.forName("sellerio.reportdesigner.PageViewer.swing.PrintReportForSwing");
			objCons = objClass.getConstructor(new Class[] { Component.class, ReportInfo.class });
		}
		
		Object printSwing = objCons.newInstance(new Object[] { comp, reportInfo });
		
		Method objMethod = objClass.getMethod("print", new Class[] { });
		
		objMethod.invoke(printSwing, new Object[] { });
    }
}
