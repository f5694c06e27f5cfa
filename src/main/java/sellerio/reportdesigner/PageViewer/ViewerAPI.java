/*
 * Shows an in-memory QbReport in the page viewer by exporting it to a file, wrapping that file in
 * a ReportInfo, and building a ReportCanvas from it. Each public getComponent overload first
 * registers its applet or frame with ServerMessage when non-null, then hands off to the private
 * getComponent. That method keeps the canvas it builds in the reportCanvas field. Every menu,
 * toolbar and export setter below writes to that field, so getComponent must run before any of
 * them, or they throw a NullPointerException on the still-null field.
 */
package sellerio.reportdesigner.PageViewer;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.util.Properties;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.LCKey;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.Parameter;

public class ViewerAPI {

     /**
      * Stays null until a getComponent call succeeds. Each later call replaces it with the newest
      * canvas.
      */
     ReportCanvas reportCanvas = null;

     public ViewerAPI()	{ 	}

     /**
     * Use this method to view the Compiled report in applet.
     *
     * @param  applet The parent applet (usually 'this')
     * @param qbReport report object which is to be viewed.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     *
     * @param securityLevel security level
     */
    public Component getComponent(Applet applet, QbReport qbReport, 
                                  long bufferTimeInSec, String securityLevel) 
                                              throws Exception{
        if (applet != null) ServerMessage.setApplet(applet);
        return getComponent(qbReport, bufferTimeInSec, securityLevel) ;
    }

    /**
     * Use this method to view the Compiled report in applet.
     *
     * @param  frame The parent frame (usually 'this')
     *
     * @param qbReport report object which is to be viewed.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     *
     * @param securityLevel security level
     */
    public Component getComponent(Frame frame, QbReport qbReport, long bufferTimeInSec, 
                                 String securityLevel) throws Exception {
        if (frame != null) ServerMessage.setFrame(frame);
        return getComponent(qbReport, bufferTimeInSec, securityLevel) ;
    }

    /**
     * Returns the canvas's display component. Export failures from QbReport propagate to the
     * caller as the declared Exception.
     */
    private Component getComponent(QbReport report, long bufferInSec,
                                   String securityLevel) throws Exception {

        // Negative buffer times are clamped to zero before converting seconds to milliseconds, so
        // 60 becomes 60000 and -5 becomes 0.
        if (bufferInSec < 0 ) {
            bufferInSec = 0;
        }
        long bufferTime = bufferInSec * 1000;
		String reportName = null;
        String pakFile = null;
        Properties props = new Properties();
        // Passed to the export so the exported file is marked for the page viewer.
        props.put("pageViewer","true") ;

        // The license check chooses the export code and the file extension: 1 with .qrp, otherwise
        // 10 with .pak. The name prefix is the current time in milliseconds, so calls made in
        // different milliseconds write to different files.
        if (LCKey.isDashboardOnly()) {
            reportName = System.currentTimeMillis() + "_QRP";
            pakFile = ReportInfo.getFileName(reportName,null) +".qrp";
            report.export(1, pakFile, props, null);
        } else  {
            reportName = System.currentTimeMillis() + "_PAK";
            pakFile = ReportInfo.getFileName(reportName,null) +".pak";
            report.export(10, pakFile, props, null);
        }

        // Becomes true if any query or formula parameter has a non-null value. That choice decides
        // which ReportInfo constructor is used below.
        boolean paramValueSet = false;
        Vector <Parameter> queryParams = report.getQueryParameters() ;
        // Has one slot per query parameter, in the same order. Slots for parameters without a
        // value stay null.
        Object [] qParams = new Object[queryParams.size()];
        for(int i=0; i < queryParams.size() ; i++) {
            if (queryParams.elementAt(i).getValue() != null) {
                qParams[i] = queryParams.elementAt(i).getValue();
                paramValueSet = true;
            }
        }
        // Formula parameter values are scanned only to set paramValueSet; a value here alone is
        // enough to pick the parameter-carrying constructor.
        Vector<Parameter>  formulaParams = report.getFormulaParameters() ;
        Object [] fParams = new Object[formulaParams.size()];
        for(int i=0; i < formulaParams.size(); i++) {
            if (formulaParams.elementAt(i).getValue() != null) {
                fParams[i] = formulaParams.elementAt(i).getValue();
                paramValueSet = true;
            }
        }

        ReportInfo reportFile;
        // With at least one value set, the query values are passed along with the file. Otherwise
        // the plain constructor uses only the file, buffer time and security level.
        if (paramValueSet) {
            reportFile = new ReportInfo(pakFile, null ,
                                        qParams, bufferTime, null, securityLevel,
                                        null);
        } else  {
            reportFile = new ReportInfo(pakFile, bufferTime, securityLevel);
        }
        reportCanvas = new ReportCanvas(reportFile);
        return reportCanvas.getReportComponent();
    }


    /**
     * Use this method get reportCanvas
     *
     * @return reportCanvas.
     */
     public ReportCanvas getReportCanvas(){
         return reportCanvas;
     }



     public void setMenuVisible(boolean visible)
     {
         reportCanvas.menuVisible = visible;
     }

     public void setSectionMenuVisible(boolean visible)
     {
         reportCanvas.sectionMenuVisible = visible;
     }

     public void setSectionMenuItemVisible(String[] menuItem , boolean visible)
     {
         reportCanvas.setSectionMenuItemVisible(menuItem, visible);
     }

     public void setPageMenuVisible(boolean visible)
     {
         reportCanvas.pageMenuVisible = visible;
     }

     public void setPageMenuItemVisible(String[] menuItem , boolean visible)
     {
         reportCanvas.setPageMenuItemVisible(menuItem ,visible);
     }

     public void setOutputMenuVisible(boolean visible)
     {
         reportCanvas.outputMenuVisible = visible;
     }

     public void setOutputMenuItemVisible(String[] menuItem , boolean visible)
     {
         reportCanvas.setOutputMenuItemVisible(menuItem , visible);
     }
     public void setBackMenuItemVisible(boolean visible)
     {
         reportCanvas.backMenuItemVisible = visible;
     }
     public void setRefreshMenuItemVisible(boolean visible)
     {
         reportCanvas.refreshMenuItemVisible = visible;
     }
     public void setGoToMenuItemVisible(boolean visible)
     {
         reportCanvas.goToMenuItemVisible = visible;
     }

     public void setSortMenuVisible(boolean visible)
     {
         reportCanvas.sortMenuVisible = visible;
     }

     public void setMultiDrillDownVisible(boolean visible){
         reportCanvas.multiDrillDownVisible = visible;
     }

     /**
      * Unlike the other setters, this one has no counterpart in Viewer, so zoom menu visibility
      * can only be set through this class.
      */
     public void setZoomMenuItemVisible(boolean visible){
         reportCanvas.zoomMenuItemVisible = visible;
     }

     public void setToolBarMenuVisible(boolean visible)
     {
         reportCanvas.toolbarMenuVisible = visible;
     }
     /* This method is used to set Export Servlet dynamically
      */
     public void setExportServlet(String url){
         reportCanvas.setExportServlet(url);
     }

     /* This method is used to set Dynamic Export Mode
      */
     public void setDynamicExport(boolean state,
             String serverName, int serverPort, String servletDirectory){
         reportCanvas.setDynamicExport(state,serverName,serverPort,servletDirectory);
     }
 }
