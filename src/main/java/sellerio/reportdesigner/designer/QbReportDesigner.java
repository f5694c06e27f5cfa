package sellerio.reportdesigner.designer;

import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import sellerio.chart.designer.IChartIO;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.DataSourceManagerListener;
import sellerio.datasourcemanager.manager.IImportQRYFile;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ICustomDefinedFunctions;
import sellerio.reportdesigner.util.IDBProvider;

/**
 * Public entry point that wraps a ReportMain window, with login, the startup wizard and many
 * settings passed through to ReportMain or to static ServerMessage state.
 */
public class QbReportDesigner
{
	private static final Logger LOGGER = Logger.getLogger(QbReportDesigner.class.getName());
	private static LookAndFeel lookAndFeel = null;
	private ReportMain reportMain;
	private boolean openFile = false;
	private boolean init = false;
	private boolean newReport = false;
	/**
	 * Passed to every ReportWizard created by getDesigner() and setVisible(true); set it before
	 * the first of those calls.
	 */
	private boolean exitOnCancel = false; // if cancel is pressed on create new rpt wizard then this should exit app
	private String userName = "";
	private String password = "";
	private boolean isLogin = false;

	/**
	 * Constants for the parameter "modifiedMsg" of the method modifyWarningMessage(),
	 * selecting which warning message to replace.
	 * @see modifyWarningMessage()
	 */
	public static final int SAVE_RPT_BEFORE_DRILLDOWN = 1;
	public static final int SAVE_RPT_BEFORE_SUBREPORT = 2;
	public static final int SAVE_RPT_BEFORE_PAGEVIEWER = 3;


	/**
	 * Wraps an existing ReportMain. Setting init means no startup wizard is ever shown for it.
	 */
	public QbReportDesigner(Object parent, ReportMain reportMain)
	{
		this.reportMain = reportMain;
		init = true;
	}

	public QbReportDesigner(Object parent)
	{
		this(parent, (String)null);
	}

	public QbReportDesigner(Object parent, String rptFile)
	{
		this(parent, rptFile, -1);
	}

	public QbReportDesigner(Object parent, String rptFile, int displayRow)
	{
		this(parent, rptFile, displayRow, (ImagesPath)null);
	}

	public
	QbReportDesigner(
		Object parent,
		String rptFile,
		int displayRow,
		String[] imagesPath)
	{
		// The String[] form is turned into an ImagesPath; a null array goes through the same path
		// as a null ImagesPath.
		this(parent, rptFile, displayRow, ImagesPath.createImagesPath(imagesPath));
	}

	public
	QbReportDesigner(
		Object parent,
		String rptFile,
		int displayRow,
		ImagesPath imagesPath)
	{
		// Image paths are static on ServerMessage, so they affect every designer in the JVM, not
		// just this one.
		if (imagesPath != null)
		{
			ServerMessage.reportImagesPath = imagesPath.getReportImagesPath();
			ServerMessage.imagesPath = imagesPath.getChartImagesPath();
			ServerMessage.backgroundImagesPath = imagesPath.getBackgroundImagesPath();
		}

		// Look and feel, server mode and parent are applied only for the first designer; later
		// instances keep the first parent.
		if (ServerMessage.getParent() == null)
		{
			setLookAndFeel();
			ServerMessage.useServer = true;
			ServerMessage.setParent(parent);
		}
		startProgram();
		// startProgram() leaves reportMain null if ReportMain could not be built; the rest of this
		// setup is then skipped.
		if (reportMain == null)
			return;
		if (rptFile != null)
		{
			// Menus and toolbars are enabled only after a successful open; a failed open leaves
			// openFile false, so the wizard still runs later.
			if (reportMain.openFile(null, rptFile))
			{
				openFile = true;
				reportMain.menuBar.setMenuEnabled(true);
				reportMain.designPanel.designToolBar.setEnabled(true);
				reportMain.designPanel.designToolBar2.setEnabled(true);
				reportMain.previewPanel.previewToolBar.setEnabled(true);
			}
		}
		reportMain.setDisplayRow(displayRow);
		// Every path that sets the display row also sets displayRowState to 1, here and in
		// setDisplayRow().
		reportMain.displayRowState = 1;
	}

	public QbReportDesigner(Object parent, DBInfoBasic dbInfo, boolean newReport)
	{
		this(parent, dbInfo, (QueryInParamSet)null, newReport, -1);
	}

	public QbReportDesigner(Object parent, DBInfoBasic dbInfo, boolean newReport,
			int displayRow)
	{
		this(parent, dbInfo, (QueryInParamSet)null, newReport, displayRow);
	}
	public QbReportDesigner(Object parent, DBInfoBasic dbInfo, QueryInParamSet inSet, boolean newReport)
	{
		this(parent, dbInfo, inSet, newReport, -1);
	}

	public QbReportDesigner(Object parent, DBInfoBasic dbInfo, QueryInParamSet inSet, boolean newReport, int displayRow)
	{
		this(parent, dbInfo, inSet, newReport, displayRow, (ImagesPath)null);
	}

	public
	QbReportDesigner(
		Object parent,
		DBInfoBasic dbInfo,
		QueryInParamSet inSet,
		boolean newReport,
		int displayRow,
		String[] imagesPath)
	{
		this(
			parent,
			dbInfo,
			inSet,
			newReport,
			displayRow,
			ImagesPath.createImagesPath(imagesPath));
	}

	public
	QbReportDesigner(
		Object parent,
		String classFile,
		QueryInParamSet inSet,
		boolean newReport,
		int displayRow,
		String[] imagesPath)
	{
		this(
			parent,
			null,
			classFile,
			inSet,
			newReport,
			displayRow,
			ImagesPath.createImagesPath(imagesPath));
	}

	public
	QbReportDesigner(
		Object parent,
		DBInfoBasic dbInfo,
		QueryInParamSet inSet,
		boolean newReport,
		int displayRow,
		ImagesPath imagesPath)
	{
		this(parent, dbInfo, null, inSet, newReport, displayRow, imagesPath);
	}

	/**
	 * Shared by the DBInfoBasic and class-file forms; the presets are stored on ReportMain and
	 * read later by the wizard.
	 */
	private QbReportDesigner(Object parent,
			DBInfoBasic dbInfo,
			String classFile,
			QueryInParamSet inSet,
			boolean newReport,
			int displayRow,
			ImagesPath imagesPath)
	{
		if (imagesPath != null)
		{
			ServerMessage.reportImagesPath = imagesPath.getReportImagesPath();
			ServerMessage.imagesPath = imagesPath.getChartImagesPath();
			ServerMessage.backgroundImagesPath = imagesPath.getBackgroundImagesPath();
		}

		if (ServerMessage.getParent() == null)
		{
			setLookAndFeel();
			ServerMessage.useServer = true;
			ServerMessage.setParent(parent);
		}
		startProgram();
		if (reportMain == null) return;
		reportMain.setPresetDBInfo(dbInfo);
		reportMain.setPresetClassFile(classFile);
		reportMain.setPresetQueryInParamSet(inSet);
		reportMain.setDisplayRow(displayRow);
		reportMain.displayRowState = 1;

		this.newReport = newReport;
	}

	public QbReportDesigner(Object parent, String dataRegistry, boolean newReport)
	{
		this(parent, dataRegistry, newReport, -1);
	}

	public QbReportDesigner(Object parent, String dataRegistry, boolean newReport,
		int displayRow)
	{
		this(parent, dataRegistry, newReport, displayRow, (ImagesPath)null);
	}

	public
	QbReportDesigner(
		Object parent,
		String dataRegistry,
		boolean newReport,
		int displayRow,
		String[] imagesPath)
	{
		this(
			parent,
			dataRegistry,
			newReport,
			displayRow,
			ImagesPath.createImagesPath(imagesPath));
	}

	public
	QbReportDesigner(
		Object parent,
		String dataRegistry,
		boolean newReport,
		int displayRow,
		ImagesPath imagesPath)
	{
		// Unlike the other constructors, this always resets the look and feel, server mode and
		// parent, even if a designer already exists.
		if (imagesPath != null)
		{
			ServerMessage.reportImagesPath = imagesPath.getReportImagesPath();
			ServerMessage.imagesPath = imagesPath.getChartImagesPath();
			ServerMessage.backgroundImagesPath = imagesPath.getBackgroundImagesPath();
		}
		setLookAndFeel();
		ServerMessage.useServer = true;
		ServerMessage.setParent(parent);
		startProgram();
		if (reportMain == null) return;

		reportMain.setPresetDataRegistry(dataRegistry);
		reportMain.setDisplayRow(displayRow);
		reportMain.displayRowState = 1;

		this.newReport = newReport;
	}

	public void setDataRegistry(String dataRegistry)
	{
		reportMain.setPresetDataRegistry(dataRegistry);
	}

	/**
	 * Set the Look and Feel of the Report Designer
	 * @param newLookAndFeel
	 */
	public static void setLookAndFeel(LookAndFeel newLookAndFeel)
	{
		lookAndFeel = newLookAndFeel;
	}
	public static LookAndFeel getLookAndFeel()
	{
		return lookAndFeel;
	}
	/**
	 * Uses the look and feel given to setLookAndFeel(LookAndFeel) if there is one; if there is
	 * none, or applying it throws, it falls back to QbUtil.setWindowsLAF().
	 */
	void setLookAndFeel()
	{
		LookAndFeel lnf = getLookAndFeel();
		if (lnf != null)
		{
			try
			{
				UIManager.setLookAndFeel(lnf);
				return;
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Failed to set UI look and feel", ex);
			}
		}

		QbUtil.setWindowsLAF();
	}
    /**
     * Use this method to activate debug mode.
     * Use QbDebug class for extra settings.
     * @param mode
     */
    public static void setDebugMode(String mode)
    {
        QbDebug.setDebugMode(mode);
    }
    /**
     * Use this method to activate debug mode.
     * Use QbDebug class for extra settings.
     * @param mode
     */
    public static void setDebugMode(int mode)
    {
        QbDebug.setDebugMode(mode);
    }

	/**
	 * ReportMain is always created here with the user name known at construction time, which is
	 * the empty default unless changed. Calling login() afterward passes the new user name on.
	 */
	private void startProgram()
	{
		try
		{
			reportMain = new ReportMain(false);
			reportMain.setLoginUser(userName);
			reportMain.setQbReportDesigner(this);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Cannot start program", ex);
			JOptionPane.showMessageDialog(ServerMessage.getApplet(), ex.toString(), LanguageEncoder.getText("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Returns null when login fails. The first successful call with no open file builds the wizard
	 * once; init stops it from being built again.
	 */
	public JFrame getDesigner()
	{
		if (!isLogin())
			return null;

		if (!openFile && !init)
		{
			ReportWizard wizard = new ReportWizard(reportMain, reportMain.getPresetDBInfo(), reportMain.getPresetClassFile(), reportMain.getPresetQueryInParamSet(), newReport, exitOnCancel, false);
			wizard.init();
			// With newReport set and neither a DB info nor a class file preset, the wizard is
			// built but not shown.
			if (!(newReport && reportMain.getPresetDBInfo() == null && reportMain.getPresetClassFile() == null)) wizard.setVisible(true);
			init = true;
		}
		return reportMain;
	}

	public void setVisible(boolean b)
	{
		if (!isLogin())
			return;
		reportMain.setVisible(b);

		// The wizard is opened only when showing the frame, never when hiding it, and only once
		// per designer.
		if (b && !openFile && !init)
		{
			ReportWizard wizard = new ReportWizard(reportMain, reportMain.getPresetDBInfo(), reportMain.getPresetClassFile(), reportMain.getPresetQueryInParamSet(), newReport, exitOnCancel, false);
			wizard.init();
			if (!(newReport && reportMain.getPresetDBInfo() == null && reportMain.getPresetClassFile() == null)) wizard.setVisible(true);
			wizard.toFront();

			init = true;
		}
	}

	/**
	 * Sets the user name and Report Designer password used to log in.
	 * @param userName a String. Default is "" (blank)
	 * @param password a String.
	 * @see login(String password)
	 */
	public void login(String userName, String password)
	{
		// A null argument keeps the current value rather than clearing it.
		if (userName != null) this.userName = userName;
		if (password != null) this.password = password;
		if (reportMain != null) reportMain.setLoginUser(this.userName);
	}

	/**
	 * Equivalent to login("", String password)
	 * @param designerPassword
	 * @see login(String userName, String password)
	 */
	public void login(String designerPassword)
	{
		login("", designerPassword);
	}

	/**
	 * Runs ReportMain.addUser each time until it succeeds; after the first success the result is
	 * cached and credentials are no longer checked. A non-null string, including exception text,
	 * counts as failure and is shown to the user.
	 */
	boolean isLogin()
	{
		if (isLogin) return true;
		String errStr = null;
		try
		{
			errStr = ReportMain.addUser(userName, password, false, true);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Failed to add user", ex);
			errStr = ex.toString();
		}
		if (errStr != null)
		{
			JOptionPane.showMessageDialog(ServerMessage.getFrame(), errStr, LanguageEncoder.getText("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			this.isLogin = true;
			return true;
		}
	}
	public void dispose()
	{
		reportMain.dispose();
	}

	/**
	 * Set your own methods for report IO.
	 * @param rptIO
	 * @see sellerio.reportdesigner.designer.IReportIO
	 */
	public void setReportIO(IReportIO rptIO)
	{
		reportMain.setReportIO(rptIO);
	}

	public void setByPassSaveAsIO(IByPassSaveAsForReport saveAsIO)
	{
		reportMain.setByPassSaveAs(saveAsIO);
	}

	/**
	 * Set your own methods for direct report save.
	 * @param drptIO
	 */
	public void setDrillDownReportIO(IDrillDownReportIO drptIO)
	{
		reportMain.setDrillDownReportIO(drptIO);
	}

	public void setChartDesignerHandle(IChartHandle cdHandle)
	{
		reportMain.setChartHandle(cdHandle);
	}

	/**
	 * Replaces the warning message shown before the given process.
	 * @param modifiedMsg
	 * 			use the constants for this
	 * @param newMessage
	 */
	public
	void modifyWarningMessage(int modifiedMsg, String newMessage)
	{
		// Values other than the three SAVE_RPT constants are ignored without any error.
		if(modifiedMsg == SAVE_RPT_BEFORE_DRILLDOWN)
			ReportMain.saveRptBeforeDrill = newMessage;
		else if(modifiedMsg == SAVE_RPT_BEFORE_SUBREPORT)
			ReportMain.saveRptBeforeSub = newMessage;
		else if(modifiedMsg == SAVE_RPT_BEFORE_PAGEVIEWER)
			ReportMain.saveRptBeforePage = newMessage;

	}
	public JMenuBar getReportMenuBar()
	{
		return reportMain.getReportMenuBar();
	}
	public JToolBar getDesignerToolBar()
	{
		return reportMain.getDesignPanel().getDesignToolBar();
	}

	public JToolBar getDesignerToolBar2()
	{
		return reportMain.getDesignPanel().getDesignToolBar2();
	}

	public JToolBar getPreviewToolBar()
	{
		return reportMain.getPreviewPanel().getPreviewToolBar();
	}

	public void setSaveOnExitEnabled(boolean b)
	{
		reportMain.setSaveOnExitEnabled(b);
	}

	public boolean isSaveOnExitEnabled()
	{
		return reportMain.isSaveOnExitEnabled();
	}

	public void saveAs()
	{
		reportMain.saveAs();
	}

	public void save()
	{
		reportMain.save();
	}

	public void save(String fileLocation)
	{
		reportMain.save(fileLocation);
	}

	public void writeFile(String filename, byte[] content) throws Exception
	{
		reportMain.writeFile(filename, content);
	}

	/**
	 * set nRow to one when you want to preview only single row.
	 * @param nRow
	 */
	public void setDisplayRow(int nRow)
	{
		this.reportMain.setDisplayRow(nRow);
		this.reportMain.displayRowState = 1;
	}

	/**
	 * Sets the root directory used when browsing.
	 * @param browseRoot
	 */
	public void setRootDirectoryForBrowse(String browseRoot)
	{
		// Go-up browsing follows the admin flag at the moment this is called; a later
		// setDirectoryBrowseUpEnabled call overrides it.
		sellerio.common.swing.BrowseDialog.setPresetDirectory(browseRoot);
		// directorybrowser goup menu should be enable for admin
		sellerio.common.swing.BrowseDialog.setGoUpEnabled(ServerMessage.isAdmin());
	}


	public BrowseDirectories getBrowseDirectories()
	{
		return reportMain.getBrowseDirectories();
	}

	public void setDirectoryBrowseUpEnabled(boolean state)
	{
		sellerio.common.swing.BrowseDialog.setGoUpEnabled(state);
	}
	public boolean isDirectoryBrowseUpEnabled()
	{
		return sellerio.common.swing.BrowseDialog.isGoUpEnabled();
	}
	public void setDBProvider(IDBProvider provider)
	{
		this.reportMain.setDBProvider(provider);
	}

	/**
	 * Exits the Report Designer without disposing it forcibly.
	 * If there is a new or modified report, the user is prompted
	 * to save the report before exit.
	 * @return boolean true if exit is continued, else false
	 * @throws Exception
	 */
	public boolean exit() throws Exception
	{
		return reportMain.softExit();
	}
	/**
	 * Sets whether pressing cancel in the new report wizard exits the session.
	 * @param state boolean to mention that the session requires exit or not
	 */
	public void setExitOnCancel(boolean state)
	{
		this.exitOnCancel = state;
	}

	/**
	 * return true if createNew Report screen Cancel action exits the session else false
	 */
	public boolean isExitOnCancel()
	{
		return exitOnCancel ;
	}

	/**
	 * set this to true, and then instead of existing report user has to
	 * provide new valid parameters to preview
	 * @param state boolean
	 */
	public void setForceNewReport(boolean state)
	{
		reportMain.setForceNewReport(state);
	}

	public boolean isForceNewReport()
	{
		return reportMain.isForceNewReport();
	}

	public void setDefaultParamNames(String[] names)
	{
		reportMain.setDefaultParamNames(names);
		// Giving default parameter names also switches on the requirement for default values;
		// there is no call here that turns it back off.
		reportMain.setDefaultValueRequiredForParameters(true);
	}

	public String[] getDefaultParamNames()
	{
		return reportMain.getDefaultParamNames();
	}

	public void addDataSourceManagerListener(DataSourceManagerListener listener)
	{
		reportMain.addDataSourceManagerListener(listener);
	}

	public void removeDataSourceManagerListener(DataSourceManagerListener listener)
	{
		reportMain.removeDataSourceManagerListener(listener);
	}

	/**
	 * setCustomDefinedFunctions method is used to create user defined(custom defined)
	 * functions
	 */
	public
	void setCustomDefinedFunctions(ICustomDefinedFunctions f)
	{
		Report.setCustomDefinedFunctions(f);
	}

	public
	ICustomDefinedFunctions getCustomDefinedFunctions()
	{
		return Report.getCustomDefinedFunctions();
	}

	/**
	 *<pre>
	 * Using this method user can import .qry file.
	 * The user has to implement the import of the .qry file.
	 * </pre>
	 * @param f implementation used to import .qry files
	 */
	public
	void setImportQRYFile(IImportQRYFile f)
	{
		Manager.setImportQRYFile(f);
	}

	/**
	 * Returns the handle set with setImportQRYFile()
	 */
	public
	IImportQRYFile getImportQRYFile()
	{
		return Manager.getImportQRYFile();
	}
	
	public void setChartMenuItemEnabled(int menu, int item, boolean enabled) {
		reportMain.setChartMenuItemEnabled(menu, item, enabled);
	}
	
	public void setChartMenuEnabled(int menu, boolean enabled) {
		reportMain.setChartMenuEnabled(menu, enabled);
	}
	
	public void setChartToolbarEnabled(int button, boolean enabled) {
		reportMain.setChartToolbarItemEnabled(button,enabled);
	}
	
	public void disableChartDataSource() {
		reportMain.disableChartDataSource = true;
	}
	
	public
	void setChartIO(IChartIO chartIO)
	{
		reportMain.setChartIO(chartIO);
	}

	//Report Client Setting
	public
	static void setMetricSystemUsed(boolean useMetric)
	{
		ReportClient.isMetricSystem = useMetric;
	}

	public
	static boolean isMetricSystemUsed()
	{
		return ReportClient.isMetricSystem;
	}

	public
	void setSkipQueryResultStep(boolean b)
	{
		reportMain.setSkipQueryResultStep(b);
	}

	public
	boolean isSkipQueryResultStep()
	{
		return reportMain.isSkipQueryResultStep();
	}


	public void setSkipMultiDataSourceStep(boolean b)
	{
		reportMain.setSkipMultiDataSourceStep(b);
	}

	public boolean isSkipMultiDataSourceStep()
	{
		return reportMain.isSkipMultiDataSourceStep();
	}

	public void setSkipPredefinedTemplatesStep(boolean b)
	{
		reportMain.setSkipPredefinedTemplatesStep(b);
	}

	public boolean isSkipPredefinedTemplatesStep()
	{
		return reportMain.isSkipPredefinedTemplatesStep();
	}
	/**
	 * Sets the security level.
	 *
	 * @param level security level
	 */
	public void setSecurityLevel(String level)
	{
		reportMain.setSecurityLevel(level);
	}

	/**
	 * @return returns the security level
	 */
    public String getSecurityLevel()
    {
    	return reportMain.getSecurityLevel();
    }

	/**
	 * This is deprecated method.
	 *
	 * @param temp_dir templates directory
	 */
	@Deprecated
	public void setTemplatesDirectory(String temp_dir)
	{
		reportMain.setTemplatesDirectory(temp_dir);
	}

	/**
	 * This method returns the template directory that is set using setTemplatesDirectory()
	 * @return template directory
	 */
	@Deprecated
	public String getTemplatesDirectory()
	{
		return reportMain.getTemplatesDirectory();
	}

	public static void setServerAddress(String address) throws UnknownHostException
    {
      ServerMessage.setAddress(address);
    }

	public static void setServerPortNumber(int port)
    {
      ServerMessage.setPortNumber(port);
    }

	public static void setServerHosts(Vector hostnames)
    {
      ServerMessage.setHosts(hostnames);
    }

	public static void setServletRunner(String comm_url)
	{
		ServerMessage.setConnectServlet(comm_url);
	}

	public static void useServlet(boolean b)
	{
		// Switches the transport used by all ServerMessage traffic in the JVM between servlet and
		// socket.
		if (b) ServerMessage.useServlet(); else ServerMessage.useSocket();
	}

	/**
	 * set Servlet Context
	 * @param context String
	 * @see ServerMessage.setServletContext
	 */
	public static void setServletContext(String context)
	{
		ServerMessage.setServletContext(context);
	}

	/**
	 * Get Servlet Context
	 * @return context String
	 */
	public static String getServletContext()
	{
		return ServerMessage.getServletContext();
	}

	public
	void setSysExitOnExit(boolean state)
	{
		reportMain.setSysExitOnExit(state);
	}

	public
	boolean sysExitOnExit()
	{
		return reportMain.sysExitOnExit();
	}

	/**
	 * Set whether images are loaded from system resource.
	 * If true then images will be taken from system resource, else from Server.
	 * If the application's image Path is on server then you need to set this to false
	 * @param state useSysResourceImages
	 */
	public
	static void setUseSysResourceImages(boolean state)
	{
		// Static, so it affects every designer in the JVM; set it to false when the images are
		// served from the server.
		ServerMessage.useSysResourceImages = state;
	}
	public
	static boolean useSysResourceImages()
	{
		return ServerMessage.useSysResourceImages;
	}
	public JTabbedPane getDesignerTabbedPane()
	{
		return reportMain.reportDesignerPane;
	}

	/**
	 * PathRelativeToERES is relative path that samples a standAlone Report Designer as if this is running under ERES
	 * @param path
	 */
	public
	void setPathRelativeToERES(String path)
	{
		// Ignored when ReportMain failed to start.
		if (reportMain != null)
			reportMain.relativeDomainPath = path;
	}

	/**
	 * LoadFile in design mode
	 * @param reportFileName
	 */
	public
	void loadFile(String reportFileName)
	{
		loadFile(reportFileName, true);
	}

	public
	void loadFile(String reportFileName, boolean repaint)
	{
		// If reportMain is null, openFile stays as it was. A successful load also stops the
		// startup wizard from appearing later.
		if (reportMain != null)
			openFile = reportMain.loadFile(null, reportFileName,
				reportFileName);
		// Shows and repaints only when the load succeeded; repaint=false lets callers load a file
		// without bringing the window up.
		if (openFile && repaint)
		{
			reportMain.setVisible(true);
			reportMain.repaint();
		}
	}

    /**
     * Static version of setRootDirectoryForBrowse, with the same admin-based go-up rule.
     */
    public static void setBrowseRootDirectory(String browseRootDir)
    {
		BrowseDialog.setPresetDirectory(browseRootDir);
		BrowseDialog.setGoUpEnabled(ServerMessage.isAdmin());
    }

	public static
	void setServletHttpHeader(String headerName, String headerValue)
	{
		ServerMessage.setExtraServletHeader(headerName, headerValue);
	}
}
