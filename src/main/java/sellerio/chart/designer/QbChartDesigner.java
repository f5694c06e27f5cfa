package sellerio.chart.designer;

import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.MessageDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDebug;
import sellerio.datasourcemanager.manager.DataSourceManagerListener;

public class QbChartDesigner
{
	/**
	 * Logger for startup, login and logout failures.
	 */
	private static final Logger LOGGER = Logger.getLogger(QbChartDesigner.class.getName());

	/**
	 * Set debugging mode.
	 * @param mode Level of debugging
	 */
	public static void setDebugMode(int mode)
	{
		QbDebug.setDebugMode(mode);
	}

    
	/**
	 * Set debugging mode.
	 * @param mode Level of debugging
	 */
	public static void setDebugMode(String mode)
	{
		QbDebug.setDebugMode(mode);
	}	
	
	private ChartMain chartMain;
	private boolean openFile = false;
	private boolean init = false;
	private boolean newChart = false;
	private boolean exitOnCancel = false;

	private String userName = "";  
	private String password = "";

	private boolean isLogin = false;

	/**
	 * Wraps an existing ChartMain without calling startProgram or touching ServerMessage. Setting
	 * init to true suppresses the wizard in getDesigner and setVisible.
	 */
	public QbChartDesigner(Object parent, ChartMain chartMain)
	{
		this.chartMain = chartMain;
		init = true;
	}


	public QbChartDesigner(Object parent)
	{
		this(parent, (String)null);		
	}

	/**
	 * @param parent - Parent component
	 * @param chtFile -- Full path to a SelleRio chart file
	 */

	public QbChartDesigner(Object parent, String chtFile)
	{
		this(parent, chtFile, null);

	}

	/**
	 * @param parent - Parent component
	 * @param chtFile -- Full path to a SelleRio chart file
	 * @param imagesPath -- images and background images paths, or null
	 */

	public QbChartDesigner(Object parent, String chtFile, String[] imagesPath)
	{
		// Only a two-element array is applied; any other length is ignored. Each path gets a
		// trailing "/" so it can be concatenated with a file name, and the caller's array is
		// modified in place.
		if (imagesPath != null && imagesPath.length == 2)
		{
			if (!imagesPath[0].endsWith("/"))
				imagesPath[0] = imagesPath[0] + "/";

			if (!imagesPath[1].endsWith("/"))
				imagesPath[1] = imagesPath[1] + "/";
			
			ServerMessage.imagesPath = imagesPath[0];
			ServerMessage.backgroundImagesPath = imagesPath[1];
		}


		// The parent is set only the first time. Later designers keep the first parent and leave
		// useServer as already configured.
		if (ServerMessage.getParent() == null)
		{
			ServerMessage.useServer = true;
			ServerMessage.setParent(parent);
		}

		// startProgram replaces chartMain. If it throws, chartMain may be left null, so every
		// later step must check it.
		startProgram();

		if (chartMain == null)
			return;


		// openFile is set only when the chart actually opened. A failed open leaves it false, so
		// getDesigner and setVisible fall back to showing the wizard.
		if (chtFile != null)
		{     
			if (chartMain.do_openChart(chtFile))
				openFile = true;
		}

	}


	/**
	 * @param parent - Parent component
	 * @param dbInfo -- DBInfo object that contains preset DBInfo
	 * @param newChart - If it is a new chart or modify chart
	 */
	public QbChartDesigner(Object parent, DBInfoBasic dbInfo, boolean newChart)
	{          
		this(parent, dbInfo, null, newChart);                     
	}

	/**
	 * @param parent - Parent component
	 * @param dbInfo -- DBInfo object that contains preset DBInfo
	 * @param inSet -- Preset query parameter set
	 * @param newChart - If it is a new chart or modify chart
	 */
	public QbChartDesigner(Object parent, DBInfoBasic dbInfo, QueryInParamSet inSet, boolean newChart)
	{          
		this(parent, dbInfo, inSet, newChart, null);              
	}

	/**
	 * @param parent - Parent component
	 * @param dbInfo -- DBInfo object that contains preset DBInfo
	 * @param inSet -- Preset query parameter set
	 * @param newChart - If it is a new chart or modify chart
	 * @param imagesPath -- images and background images paths, or null
	 */
	public QbChartDesigner(Object parent, DBInfoBasic dbInfo, QueryInParamSet inSet, boolean newChart, String[] imagesPath)
	{
		if (imagesPath != null && imagesPath.length == 2)
		{
			if (!imagesPath[0].endsWith("/"))
				imagesPath[0] = imagesPath[0] + "/";

			if (!imagesPath[1].endsWith("/"))
				imagesPath[1] = imagesPath[1] + "/";
			
			ServerMessage.imagesPath = imagesPath[0];
			ServerMessage.backgroundImagesPath = imagesPath[1];
		}

		if (ServerMessage.getParent() == null)
		{
			ServerMessage.useServer = true;
			ServerMessage.setParent(parent);
		}

		startProgram();

		if (chartMain == null)
			return;

		chartMain.setPresetDBInfo(dbInfo);
		chartMain.setPresetQueryInParamSet(inSet);

		this.newChart = newChart;	
	}

	/**
	 * @param parent - Parent component
	 * @param dataRegistry -- Name of the data registry to preset
	 * @param newChart - If it is a new chart or modify chart
	 */
	public QbChartDesigner(Object parent, String dataRegistry, boolean newChart)
	{
		this(parent, dataRegistry, newChart, null);
	}

	/**
	 * @param parent - Parent component
	 * @param dataRegistry -- Name of the data registry to preset
	 * @param newChart - If it is a new chart or modify chart
	 * @param imagesPath -- images and background images paths, or null
	 */
	public QbChartDesigner(Object parent, String dataRegistry, boolean newChart, String[] imagesPath)
	{
		if (imagesPath != null && imagesPath.length == 2)
		{
			if (!imagesPath[0].endsWith("/"))
				imagesPath[0] = imagesPath[0] + "/";

			if (!imagesPath[1].endsWith("/"))
				imagesPath[1] = imagesPath[1] + "/";
			
			ServerMessage.imagesPath = imagesPath[0];
			ServerMessage.backgroundImagesPath = imagesPath[1];
		}


		// Unlike the other constructors, this one always forces server mode and overwrites the
		// shared parent, even if one is already set.
		ServerMessage.useServer = true;
			ServerMessage.setParent(parent);

		startProgram();

		if (chartMain == null)
			return;

		chartMain.setPresetDataRegistry(dataRegistry);

		this.newChart = newChart;
	}

	/**
	 * Set data registry to preset for this instance
	 * @param dataRegistry Data registry to preset
	 */
	public void setDataRegistry(String dataRegistry)
	{ 
		chartMain.setPresetDataRegistry(dataRegistry);
	}
	
	
	/**
	 * Set the chart I/O handler for this instance
	 * @param chartIO Chart I/O handler
	 */
	public void setChartIO(IChartIO chartIO)
	{
		chartMain.setChartIO(chartIO);
	}
	
	
	/**
	 * Set the handler used when saving a chart as another file.
	 */
	public void setByPassSaveAsIO(IByPassSaveAsForChart saveAsIO)
	{
		chartMain.setByPassSaveAsIO(saveAsIO);
	}

	/**
	 * Creates and initializes a fresh ChartMain. Failures are logged and shown in a dialog rather
	 * than thrown, so construction always completes.
	 */
	private void startProgram()
	{
		try
		{
			chartMain = new ChartMain(new ChartPanel(null));	
			chartMain.setQbChartDesigner(this);
			chartMain.init();
			// Passes the user name stored at this point, which is "" during construction; login()
			// passes a later one on.
			chartMain.setLoginUser(userName);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Cannot start program!", ex);

			new MessageDialog(ServerMessage.getFrame(), LanguageEncoder.getText("Error")).show(ex.toString());
		}
	}

	/**
	 * Returns null when login fails. The wizard is shown at most once, guarded by init, and only
	 * when no chart file was opened.
	 */
	public JFrame getDesigner()
	{
		if (!isLogin())
			return null;

		if (!openFile && !init)
		{
			ChartWizard wizard = new ChartWizard(chartMain, chartMain.getPresetDBInfo(), chartMain.getPresetQueryInParamSet(), newChart, false, exitOnCancel);
			wizard.init();
			// This condition tests getPresetDBInfo, while setVisible tests getPresetDataRegistry.
			// The two entry points can therefore differ on whether the wizard appears.
			if (!newChart || chartMain.getPresetDBInfo() != null)
				wizard.setVisible(true);
			init = true;
		}

		return chartMain;
	}

	/**
	 * The frame is shown before the wizard is created, so the wizard can be brought in front of it
	 * with toFront.
	 */
	public void setVisible(boolean b)
	{
		if (!isLogin())
			return;

		chartMain.setVisible(b);

		if (b && !openFile && !init)
		{
			ChartWizard wizard = new ChartWizard(chartMain, chartMain.getPresetDBInfo(), chartMain.getPresetQueryInParamSet(), newChart);
			wizard.init();
			if (!newChart || chartMain.getPresetDataRegistry() == null)
				wizard.setVisible(true);
			
			wizard.toFront();
			init = true;
		}
	}

	/**
	 * A null argument keeps the previously stored value instead of clearing it. Credentials are
	 * only checked lazily, by isLogin.
	 */
	public void login(String userName, String password)
	{      
		if (userName != null)
			this.userName = userName;

		if (password != null)
			this.password = password;         

		if (chartMain != null)
			chartMain.setLoginUser(this.userName);
	}

	public void login(String designerPassword)
	{
		login("", designerPassword);
	}	

	/**
	 * A successful login is cached for the lifetime of this instance. After a failure nothing is
	 * cached, so each later call retries and shows another error dialog.
	 */
	private boolean isLogin()
	{          
		if (isLogin)
			return true;

		String errStr = null;
		try
		{
			// A non-null return is treated as an error message. Exceptions are converted to the
			// same form so both paths show one dialog.
			errStr = InitPanel.login(userName, password, false, true, null);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINEST,"Log in failed", ex);

			errStr = ex.toString();
		}

		if (errStr != null)                 
		{
			new MessageDialog(ServerMessage.getFrame(), LanguageEncoder.getText("Error")).show(errStr);		

			return false;			           
		}

		isLogin = true;         

		return true;
	}

	/**
	 * Logout failures are logged only and never propagated.
	 */
	void cleanup()
	{
		try
		{
			InitPanel.logoutFromServer(false, true);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINEST,"Can't log out from server", ex);
		}
	}

	public void setRootDirectoryForBrowse(String browseRoot)
	{
		BrowseDialog.setPresetDirectory(browseRoot);
		// Going up above the browse root is allowed only for admin sessions, based on
		// ServerMessage.isAdmin at the time this is called.
		BrowseDialog.setGoUpEnabled(ServerMessage.isAdmin());
	}
	
    public BrowseDirectories getBrowseDirectories()
    {
        return chartMain.getBrowseDirectories();
    }
	
    public JMenuBar getChartMenuBar()
    {
        return chartMain.menubar;
    }
    
    public JToolBar getChartToolBar()
    {
        return chartMain.toolbar;
    }
    
	public void dispose()
	{
		chartMain.dispose();
	}

	public void saveAs()
	{
	    chartMain.do_SaveAs();
	}
	
	public void save()
	{   
        chartMain.onDocSave();
	}
	
	
	public void save(String fileLocation)
	{
        // Delegates to do_saveChart with fixed options for the extra arguments.
        chartMain.do_saveChart(fileLocation, false, 0, false, false);
	}
	
	
	public boolean exit() throws Exception
	{
		return chartMain.do_exit();
	}
	
	public void setExitOnCancel(boolean state)
	{
	    exitOnCancel = state;
	}
	
	public boolean isExitOnCancel()
	{
	    return exitOnCancel;
	}
	
	/**
	 * Set whether the chart is saved on exit.
	 * @param b New chart saved action
	 */
	public void setSaveOnExitEnabled(boolean b)
	{
		chartMain.setSaveOnExitEnabled(b);
	}
	
	/**
	 * Get whether the chart is saved on exit.
	 * @return New chart saved action
	 */
	public boolean isSaveOnExitEnabled()
	{
		return chartMain.isSaveOnExitEnabled();
	}
	
	/**
     * Sets default query parameter names
     * @param names Default query parameter names
     */
    public void setDefaultParamNames(String[] names)
    {
        chartMain.setDefaultParamNames(names);
    }

    /**
     * Returns list of default query parameter names
     * @return names Default query parameter names
     */
    public String[] getDefaultParamNames()
    {
        return chartMain.getDefaultParamNames();
    }

	/**
	 * Add a data source manager listener
	 * @param listener DataSourceManagerListener
	 */
	public void addDataSourceManagerListener(DataSourceManagerListener listener)
	{
		chartMain.addDataSourceManagerListener(listener);
	}
	
	/**
	 * Remove a data source manager listener
	 * @param listener DataSourceManagerListener
	 * @see #addDataSourceManagerListener(DataSourceManagerListener)
	 */
	public void removeDataSourceManagerListener(DataSourceManagerListener listener)
	{
		chartMain.removeDataSourceManagerListener(listener);
	}

	/*
	 * Set the address of the server to connect to
	 */
	public static void setServerAddress(String address) throws UnknownHostException
	{
		ServerMessage.setAddress(address);
	}

	public static void setServerPortNumber(int port)
	{
		ServerMessage.setPortNumber(port);
	}

	/*
	 * Set the list of alternate servers
	 */
	public static void setServerHosts(Vector hostnames)
	{
		ServerMessage.setHosts(hostnames);
	}

	public static void setServletContext(String context)
	{
		ServerMessage.setServletContext(context);
	}

	public static String getServletContext()
	{
		return ServerMessage.getServletContext();
	}

	/*
	 * Set the Servlet through which the designer will communicate
	 */
	public static void setServletRunner(String comm_url)
	{
		ServerMessage.setConnectServlet(comm_url);
	}

	/*
	 * If useServlet is true, communication goes through the servlet
	 * If useServlet is false, communication goes through a socket
	 */

	public static void useServlet(boolean b)
	{
		if (b)
			ServerMessage.useServlet();
		else
			ServerMessage.useSocket();
	}	

	/**
	 * Set the path of the images directory
	 */
	public static void setImagePath(String path)
	{
		// path must not be null. A trailing "/" is appended when missing, so "img" becomes "img/".
		if (!path.endsWith("/"))
			path = path + "/";

		ServerMessage.imagesPath = path;		
	}

	/**
	 * Set the path of the background images directory
	 */
	public static void setBackgroundImagePath(String path)
	{
		if (!path.endsWith("/"))
			path = path + "/";

		ServerMessage.backgroundImagesPath = path;
	}	

}
