package sellerio.reportdesigner.PageViewer.swing;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.util.Properties;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.Parameter;

/**
 * ViewerAPI Generic Use API for Viewer Report Display from QbReport.
 *
 */
public class ViewerAPI
{
	/**
	 * This field is null until getComponent runs, so the setters below throw NullPointerException
	 * before that.
	 */
	ReportCanvas reportCanvas = null;

	/**
	 * Default constructor.
	 */
	public ViewerAPI()
	{
	}

	/**
	 * For programmitical use
	 * @param applet if null will use the one set up earlier
	 * @param report The Report Generator QbReport
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @param securityLevel securityInfo
	 * @return viewer component.
	 */
	public Component getComponent(Applet applet, QbReport report, long bufferTimeInSec, String securityLevel) throws Exception
	{
		if(applet!=null)
		{
			ServerMessage.setApplet(applet);
		}
		return getComponent(report, bufferTimeInSec, securityLevel);
	}

	/**
	 * for use from a normal application
	 * @param frame a reference to a frame to be remembered
	 * @param report The Report Generator QbReport
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @param securityLevel securityInfo
	 * @return viewer component.
	 */
	public Component getComponent(Frame frame, QbReport report, long bufferTimeInSec, String securityLevel) throws Exception
	{
		if(frame!=null)
		{
			ServerMessage.setFrame(frame);
		}
		return getComponent(report, bufferTimeInSec, securityLevel);
	}

	private Component getComponent(QbReport report, long bufferInSec, String securityLevel) throws Exception
	{
		if(bufferInSec<0)
		{
			bufferInSec=0;
		}
		long bufferTime = bufferInSec * 1000;
		// The current time gives a temporary report name, so separate calls write to separate pak
		// files.
		String reportName = System.currentTimeMillis() + "_PAK";
		String pakFile = ReportInfo.getFileName(reportName,null)+".pak";

		Properties props = new Properties();
		props.put("pageViewer", "true");
		// The report is exported first to a pak file that the canvas then loads. The export type
		// 10 and the pageViewer property choose that output.
		report.export(10, pakFile, props, null);

		// Query and formula parameter values are copied by index; unset entries stay null.
		boolean paramValueSet = false;
		//collect query parameter and formula parameter values from report object
		Vector<Parameter> queryParams = report.getQueryParameters();
		Object[] qParams = new Object[queryParams.size()];
		for (int i = 0; i < queryParams.size(); i++)
		{
			if ((queryParams.elementAt(i)).getValue() != null)
			{
				qParams[i] = (queryParams.elementAt(i)).getValue();
				paramValueSet = true;
			}
		}

		Vector<Parameter> formulaParams = report.getFormulaParameters();
		Object[] fParams = new Object[formulaParams.size()];
		for (int i = 0; i < formulaParams.size(); i++)
		{
			if ((formulaParams.elementAt(i)).getValue() != null)
			{
				fParams[i] = (formulaParams.elementAt(i)).getValue();
				paramValueSet = true;
			}
		}

		ReportInfo reportFile;
		// The extended ReportInfo constructor is used only when some value is set. Only qParams is
		// passed to it; fParams does affect paramValueSet.
		if(paramValueSet)
			reportFile = new ReportInfo(pakFile,null,qParams,bufferTime,null, securityLevel,null);
		else
			reportFile = new ReportInfo(pakFile, bufferTime, securityLevel);

		reportCanvas = new ReportCanvas(reportFile);
		return reportCanvas.getReportComponent();
	}

	/**
	 * Returns the ReportCanvas created by the last getComponent() call.
	 * @return ReportCanvas instance, or null if no component has been created
	 */
	public ReportCanvas getReportCanvas()
	{
		return reportCanvas;
	}

	/**
	 * Sets Menu visible
	 * @param	 b true for visible
	 */
	public void setMenuVisible(boolean b)
	{
		reportCanvas.menuVisible = b;
	}

    /**
	 * Sets Section Menu visible
	 * @param	 b true for visible
	 */
	public void setSectionMenuVisible(boolean b)
	{
		reportCanvas.sectionMenuVisible = b;
	}

    /**
     * Sets Section Menu Sub Item visible
	 * @param	 menuItem path of the section menu item
	 * @param	 b true for visible
	 */
	public void setSectionMenuItemVisible(String[] menuItem, boolean b)
	{
		reportCanvas.setSectionMenuItemVisible(menuItem, b);
	}


	/**
	 * Sets Page Menu visible
	 * @param	 b true for visible
	 */
	public void setPageMenuVisible(boolean b)
	{
		reportCanvas.pageMenuVisible = b;
	}

    /**
     * Sets Page Menu Sub Item visible
	 * @param	 menuItem path of the page menu item
	 * @param	 b true for visible
	 */
	public void setPageMenuItemVisible(String[] menuItem, boolean b)
	{
		reportCanvas.setPageMenuItemVisible(menuItem, b);
	}


	/**
	 * Sets Output Menu visible
	 * @param	 b true for visible
	 */
	public void setOutputMenuVisible(boolean b)
	{
		reportCanvas.outputMenuVisible = b;
	}

    /**
     * Sets Output Menu Sub Item visible
	 * @param	 menuItem path of the output menu item
	 * @param	 b true for visible
	 */
	public void setOutputMenuItemVisible(String[] menuItem, boolean b)
	{
		reportCanvas.setOutputMenuItemVisible(menuItem, b);
	}

	/** Sets Back Menu Item visible
	* @param	b true for visible
	*/
	public void setBackMenuItemVisible(boolean b)
	{
	reportCanvas.backMenuItemVisible = b;
	}
	/** Sets Refresh Menu Item visible
	* @param	b true for visible
	*/
	public void setRefreshMenuItemVisible(boolean b)
	{
	reportCanvas.refreshMenuItemVisible = b;
	}
	/** Sets GoTo Menu Item visible
	* @param	b true for visible
	*/
	public void setGoToMenuItemVisible(boolean b)
	{
	reportCanvas.goToMenuItemVisible = b;
	}
	/** Sets Sort Menu visible
	* @param	b true for visible
	*/
	public void setSortMenuVisible(boolean b)
	{
	reportCanvas.sortMenuVisible = b;
	}
	/** Sets MultiDrillDown Menu Item visible
	* @param	b true for visible
	*/
	public void setMultiDrillDownVisible(boolean b)
	{
	reportCanvas.multiDrillDownVisible = b;
	}

	/** Sets Zoom Menu Item visible
	* @param	b true for visible
	*/
	public void setZoomMenuItemVisible(boolean b)
	{
	reportCanvas.zoomMenuItemVisible = b;
	}

    /**
	 * Sets toolbar Menu Visible
	 * @param	 b false if not want to show toolbar menu
	 */
	public void setToolBarMenuVisible(boolean b)
	{
		reportCanvas.toolbarMenuVisible = b;
	}

    /**
	 * Sets dynamic export servlet URL.
	 * @param url export servlet URL
	 */
	public void setExportServlet(String url)
	{
		reportCanvas.setExportServlet(url);
	}

    /**
	 * Dynamically switches dynamic export on or off and configure the server.
	 * @param state true if "Export To" and "Output To" options are to be dynamic;
	 * false if they are to be static
	 * @param serverName name of web server
	 * @param serverPort port of web server
	 * @param servletDirectory directory on web server where the servlet to process the
	 * exports is located
	 */
	public void setDynamicExport(boolean state, String serverName, int serverPort, String servletDirectory)
	{
		reportCanvas.setDynamicExport(state, serverName, serverPort, servletDirectory);
	}
}
