/*
 * Runs a modal or modeless query-designer dialog that builds a DatabaseInfo from a live
 * connection, a JNDI name or driver settings, then hosts a QBE panel and a separate tables window
 * for picking tables and dictionaries. newQuery starts an empty design, and openQuery loads a
 * saved design from a .qry file or from in-memory bytes. saveFile writes the design back and
 * reports whether it can serve as a dictionary. fullySave checks query parameters against the
 * report's shared and mapped parameters before saving. Closing reports the outcome to interProcess
 * through next() or cancel(). getSQL, saveFile and windowClosing dereference qbeWindow, which only
 * showQBEWindow (reached from newQuery or openQuery) or export creates, so one of those must run
 * first.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import sellerio.chart.designer.ChartWizard;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.IDBConnection;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.IDataInterchangePlus;
import sellerio.common.util.internal.IInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.datasourcemanager.manager.INParametersDialog;
import sellerio.datasourcemanager.manager.QueryBuilderProcess;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.LoadQuery;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.querybuilder.query.SaveQuery;
import sellerio.reportdesigner.report.Parameter;

/**
 * This class is the main class for the EspressQuery standalone window.
 */
public class QueryMain extends JDialog implements WindowListener, KeyListener
{
	/**
	 * Cleared by setModified(false) and set by setModified(); newQuery leaves it true so that
	 * windowClosing asks whether to save a fresh query.
	 */
	private boolean isModified = false;
	private QueryMenuBar menuBar;
	private JPanel desktopPane;
	/**
	 * Created lazily by getQBEWindow and stays null until a query is started or opened or export
	 * runs.
	 */
	QBEWindow qbeWindow = null;
	private SimpleQBEWindow sqbeWindow = null;
	/**
	 * Reset to null by removeTablesWindow, so the next showTablesWindow builds a fresh window.
	 */
	TableWindow tblWindow = null;
	DatabaseInfo databaseInfo;
	UIManager.LookAndFeelInfo lookAndFeel[] = null;
	/**
	 * True while initialize or setLookAndFeel rebuilds the components.
	 */
	boolean isUpdating = false;
	/**
	 * Replaced by the query name in newQuery and openQuery, and restored as the window title after
	 * each WAIT_TITLE phase.
	 */
	String title = "EspressQuery 1.0";
	static String WAIT_TITLE = LanguageEncoder.getText("Please wait...");
	/**
	 * Together with lockTable, holds keyLock's last accepted table request and its time in
	 * milliseconds.
	 */
	private long lockTime = 0;
	private String lockTable = "";
	/**
	 * Prefix for query and dictionary paths; for example, queryFile "sales" becomes
	 * "queries/sales.qry".
	 */
	public static String QUERYDIR = "queries/";
	public IInterchange interProcess;
	/**
	 * "QUERYFILE" means no file name has been set; with fileBytes non-null, loading and saving
	 * then use the in-memory bytes instead of disk.
	 */
	private String queryFile = "QUERYFILE";
	/**
	 * Each element must be a String[] with at least two entries, because getDictionaries copies
	 * entries 0 and 1.
	 */
	private Vector dictionaries = new Vector();	//list of String[] pairs
	private QueryInParamSet paramSet = null;
	private Vector reportParameters = null;
	/**
	 * Read by parameterMappingOK by the same index as reportParameters, so it must be at least as
	 * long when non-null.
	 */
	private String[] parameterMap = null;	//list of Strings
	/**
	 * When true, fullySave opens the parameters dialog even if verification passes; newQuery and a
	 * formula containing ':' set it.
	 */
	boolean modifiedParameter = false;
	private boolean selectDistinct = false;
	private boolean saveOnExit = true;
	private boolean isAutoJoinEnabled = true;
	private int tableNameFormat = 0;
	/**
	 * Serialized form of the query from the last load or save.
	 */
	private byte[] fileBytes = null;
	private Vector multipleDb = null;
	private String[] defaultParamNames = null;
	private boolean defaultValueRequired = false;
	private String beforeSQL = null, afterSQL = null;
	BrowseDirectories browseDir;
	/**
	 * Set only after fullySave succeeds; cancel then reports next() instead of cancel(), and
	 * windowClosing skips the save prompt.
	 */
	private boolean isSaved = false;
	/**
	 * Static, so one value is shared by every QueryMain instance.
	 */
	private static Object replaceColInfoList = null;

    /**
     * Calls JDialog's no-argument constructor, so this dialog is modeless and has no explicit
     * owner; auto join keeps its default of true.
     */
    public QueryMain(IInterchange interProcess)
    {
    	this.interProcess = interProcess;
    	initialize();
    }
    
    /**
     * Constructor
     * @param parent JDialog, the parent dialog of this window
     */
    public QueryMain(JDialog parent, IInterchange interProcess)
    {
    	this(parent, interProcess, true);
    }
    
    /**
     * Constructor
     * @param parent JDialog, the parent dialog of this window
     * @param autoJoin whether to automatically perform join of tables
     */
    public QueryMain(JDialog parent, IInterchange interProcess, boolean autoJoin)
    {
    	// Modal over the parent; auto join is stored before initialize builds the menu bar and
    	// panes.
    	super(parent, true);
    	this.interProcess = interProcess;
    	setAutoJoinEnabled(autoJoin);
    	initialize();
    }
    
    /**
     * initialize
     */
    private void initialize()
    {
    	isUpdating = true;
    	setTitle(title);
    	lookAndFeel = UIManager.getInstalledLookAndFeels();
    	// Closing is left to windowClosing, which can ask to save and then decides between done()
    	// and cancel().
    	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getRootPane().setJMenuBar(getQueryMenuBar());
		setContentPane(getJFrameContentPane());
		isModified = false;
	    // Runs after the menu bar and content pane are attached, so pack() has real components to
	    // lay out.
	    setPosition();
		 addWindowListener(this);
		 addKeyListener(this);
	    isUpdating = false;
	     // Default directory store, which setBrowseDirectories can replace.
	     browseDir = new QbBrowseDirectories();
    }
    
    /**
     * Show or hide this window.
     * @param b boolean
     */
    public void setVisible(boolean b)
    {
    	// Hiding discards the tables window entirely, while showing only raises an existing one; a
    	// later showTablesWindow builds a new one.
    	if(!b)
    	{
    		removeTablesWindow();
    	}
    	else
    	{
    		if(tblWindow != null && tblWindow.isVisible())
    		{
    			tblWindow.toFront();
    		}
    	}
    	super.setVisible(b);
    }
    
    /**
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJFrameContentPane() 
    {
    	JPanel contentPane = new JPanel();
    	contentPane.setName("JFrameContentPane");
    	contentPane.setLayout(new java.awt.BorderLayout());
    	// The center stays empty until showQBEWindow adds the QBE panel.
    	contentPane.add(getQueryDesignerPane(), "Center");
    	contentPane.add(getStatusPane(), "South");
    	return contentPane;
    }
    
    /**
     * @return QueryMenuBar
     */
     QueryMenuBar getQueryMenuBar() 
    {
    	// Built once and cached; openQuery reads menuBar.distinct and relies on initialize having
    	// created it here.
    	if(menuBar != null)
    	{
    		return menuBar;
    	}
    	menuBar = new QueryMenuBar(this);
    	return menuBar;
    }
    
    /**
     * @return javax.swing.JPanel
     */
    private JPanel getQueryDesignerPane() 
    {
    	if(desktopPane != null)
    	{
    		return desktopPane;
    	}
    	desktopPane = new JPanel();
    	desktopPane.setLayout(new BorderLayout());
    	return desktopPane;
    }
    
    /**
     * Get the tables window
     */
    private JDialog getTablesWindow() throws Exception
    {
    	// Returns the cached window, so showTablesWindow's two calls act on the same instance.
    	if(tblWindow != null)
    	{
    		return tblWindow;
    	}
    	tblWindow = new TableWindow(this);
    	return tblWindow;
    }

    /**
     * Show the Tables/Dictionaries/System window
     */
    void showTablesWindow() throws Exception
    {
    	getTablesWindow().setVisible(true);
    	getTablesWindow().toFront();
    }
    
	/**
	 * Removes the Tables/Dictionaries/System window
	 */
	private void removeTablesWindow()
	{
		if(tblWindow == null)
		{
			return;
		}
		tblWindow.setVisible(false);
		// Dropping the reference makes the next getTablesWindow construct a new window from the
		// current state.
		tblWindow = null;
	}

    private JPanel getQBEWindow()
    {
    	if(qbeWindow != null)
    	{
    		return qbeWindow;
    	}
    	qbeWindow = new QBEWindow(this);
    	return qbeWindow;
    }

    public JPanel getSQBEWindow()
    {
    	return sqbeWindow;
    }

    public void setSQBEWindow(SimpleQBEWindow sqbeWindow)
    {
    	this.sqbeWindow = sqbeWindow;
    }

    /**
     * showQBEWindow
     */
    private void showQBEWindow() throws Exception
    {
    	// The null test must come before getQBEWindow, which creates the panel, so the panel is
    	// added to desktopPane only on first use.
    	if(qbeWindow == null)
    	{
    		desktopPane.add(getQBEWindow(), BorderLayout.CENTER);
    	}
    	// Relays out the panel after the new child has been added.
    	this.validate();
    	this.repaint();
    }

    /**
     * @return javax.swing.JPanel
     */
    private JPanel getStatusPane() 
    {
    	return new JPanel();
    }

    /**
     * set the position of this object
     */
    private void setPosition()
    {
    	// pack() realizes the components, and the size is then replaced by screen fractions; a
    	// 1920x1080 screen gives 1420x864 (1420.8 and 864 truncated).
    	pack();
    	Dimension screenSize = getToolkit().getScreenSize();
    	Dimension dim = getPreferredSize();
    	dim.height = (int) (screenSize.height * 0.8);
    	dim.width = (int) (screenSize.width * 0.74);
    	setSize(dim);
		setLocationRelativeTo(getParent());
    }

    /**
     * Get the title of this object
     * @return String, the name of the title
     */
    String getQueryTitle()
    {
    	return title;
    }
    
    public void setQueryFile(String qf) 
    {
    	// A null or blank name is ignored, so the earlier value, initially "QUERYFILE", is kept.
    	if(qf != null && !qf.trim().equals(""))
    	{
    		queryFile = qf;
    	}
    }
    
    public void setReportParameters(Vector parameters)
    {
    	this.reportParameters = parameters;
    }

    public void setParameterMap(String[] map)
    {
    	this.parameterMap = map;
    }

    /**
     * setInSet
     */
    public void setInSet(QueryInParamSet ps)
    {
    	paramSet = ps;
    }

    public QueryInParamSet getInSet()
    {
    	return paramSet;
    }

    /**
     * setModified
     */
    void setModified()
    {
    	setModified(true);
    }
    
    /**
     * setModified
     */
    private void setModified(boolean mod)
    {
    	// Every change to the flag also resets the hosting manager's session timeout.
    	isModified = mod;
    	resetSessionTimeoutInterval();
    }
    
    /**
     * Resets the session timeout interval
     */
    public void resetSessionTimeoutInterval()
    {
    	// Only a QueryBuilderProcess host has a timeout to reset; other hosts are untouched.
    	if(interProcess != null && interProcess instanceof QueryBuilderProcess)
    		((QueryBuilderProcess)interProcess).managerPane.resetSessionTimeoutInterval();
    }
    
    /**
     * isModified
     */
    private boolean isModified()
    {
    	return isModified;
    }

	/**
	 * Set the database information.
	 * @param dbInfo DBInfoBasic 
	 */
    public void setDatabaseInfo(DBInfoBasic dbInfo)
    {
    	// Any exception, including one from a null dbInfo, is swallowed and leaves databaseInfo
    	// unchanged.
    	try
    	{
		    if(dbInfo.isUseJNDIDataSource())
		    {
		    	databaseInfo = new DatabaseInfo(dbInfo.getJNDIName(), dbInfo.getEnvProperties());
		    }
		    else
		    {
		    	databaseInfo = new DatabaseInfo(dbInfo.getDriverName(), dbInfo.getURLString(), dbInfo.getUserID(), dbInfo.getPassword());
        }
      }
      catch(Exception e)
      {
      }
    }
	
	public boolean newQuery(String queryName, boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, Vector multipleDb)
	{
		return newQuery(queryName, useJNDIDataSource, JNDIName, env, driver, url, username, password, multipleDb, null);
	}
	
	public boolean newQuery(String queryName, boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, Vector multipleDb, IDBConnection conn)
	{
		// Set first so that getQueryTitle returns the new name when the title is restored after
		// the wait phase.
		title = queryName;
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setTitle(WAIT_TITLE);
			// Precedence is a supplied connection, then a JNDI source, then driver settings with
			// any extra databases.
			if(conn != null)
			{
		    	databaseInfo = new DatabaseInfo(conn);
		    }
		    else if(useJNDIDataSource)
		    {
		    	databaseInfo = new DatabaseInfo(JNDIName, env);
		    }
		    else
		    {
		    	databaseInfo = new DatabaseInfo(driver, url, username, password, multipleDb);
		    }
		    // The QBE panel must exist before the tables window, whose table picks go through
		    // qbeWindow.
		    showQBEWindow();
		    showTablesWindow();
		    // setModified(false) resets the session timeout; the two flags are then forced true so
		    // that closing prompts to save and saving opens the parameters dialog.
		    setModified(false);
		    modifiedParameter = true;
			isModified = true;
	    }
	    catch(Exception ex)
	    {
	    	// Shows the exception text and returns false.
	    	errorMessage(ex);
			return false;
	    }
	    this.setCursor(null);
	    setTitle(this.getQueryTitle());
		return true;
	}
	
	public boolean openQuery(String queryName, boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password)
	{
		return openQuery(queryName, useJNDIDataSource, JNDIName, env, driver, url, username, password, null);
	}

	public boolean openQuery(String queryName, boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String queryStat)
	{
		return openQuery(queryName, useJNDIDataSource, JNDIName, env, driver, url, username, password, queryStat, null);
	}

	public boolean openQuery(String queryName, boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String queryStat, Vector additionalDb)
	{
		return openQuery(queryName, useJNDIDataSource, JNDIName, env, driver, url, username, password, queryStat, additionalDb, null);
	}

	public boolean openQuery(String queryName, boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String queryStat, Vector additionalDb, IDBConnection conn)
	{
		try
		{
			//Load query
			String file = QUERYDIR + queryFile + ".qry";
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setTitle(WAIT_TITLE);
		    LoadQuery query = new LoadQuery();
		    // Uses the supplied bytes only when no file name has been set; otherwise it reads the
		    // file and caches its bytes for later saves.
		    if((queryFile == null || queryFile.equals("QUERYFILE")) && fileBytes != null)
		    {
		    	ByteArrayInputStream bstream = new ByteArrayInputStream(fileBytes);
		    	query.loadQuery(new DataInputStream(bstream));
		    }
		    else
		    {
		    	fileBytes = query.loadQueryFromFile(file);
		    }
		    // Copies the loaded distinct flag into the menu's check item so the two agree.
		    setSelectDistinct(query.isSelectDistinct());
		    menuBar.distinct.setState(isSelectDistinct());

			//Fill panes
			if(conn != null)
			{
				setQuery(query, conn, queryStat);
			}
		    else if(useJNDIDataSource)
		    {
		    	setQuery(query, JNDIName, env, queryStat);
		    }
		    else
		    {			
		    	setQuery(query, driver, url, username, password, queryStat, additionalDb);
			}
		    // setQuery has created qbeWindow by this point, so it receives the current parameter
		    // set.
		    qbeWindow.setInSet(paramSet);
		    setModified(false);
		    title = queryName;
	    }
	    catch(Exception ex)
	    {
	    	// Every load or connection failure is reported with the same data-source message, and
	    	// the caught exception is only printed.
	    	ex.printStackTrace();
	    	errorMessage(LanguageEncoder.getText("The system cannot find the data source specified"));
			return false;
	    }
	    this.setCursor(null);
	    setTitle(this.getQueryTitle());
		return true;
	}
	
	private void setQuery(LoadQuery query, IDBConnection conn, String querySQL) throws Exception
	{
		databaseInfo = new DatabaseInfo(conn);
	    setQuery(query, querySQL);
	}
	
	private void setQuery(LoadQuery query, String JNDIName, Hashtable env, String querySQL) throws Exception
	{
	    databaseInfo = new DatabaseInfo(JNDIName, env);
	    setQuery(query, querySQL);
	}
	
	private void setQuery(LoadQuery query, String driver, String url, String username, String password, String querySQL, Vector additionalDb) throws Exception
	{
	    databaseInfo = new DatabaseInfo(driver, url, username, password, additionalDb);
	    setQuery(query, querySQL);
	}
	
	private void setQuery(LoadQuery query, String querySQL) throws Exception
	{
	    // Discards any old tables window first; the fresh one is shown below only when the SQL
	    // matches the QBE design.
	    removeTablesWindow();
	    showQBEWindow();
	    // The table name format comes from the file and passes through setTableNameFormat's
	    // normalization.
	    setTableNameFormat(query.getTableNameFormat());
	    beforeSQL = query.getBeforeSQL();
	    afterSQL = query.getAfterSQL();

	    qbeWindow.designView.setColumnWindows(query.getSelectedTable(), query.getTableAlias(), query.getTableBounds(), query.getDictionaries(), query.getDictionaryAlias(), query.getDictionaryBounds(), query.getJoinProperties());
	    qbeWindow.designView.setQBEWindow(query.getQBETable(), query.getQBEHeader());
	    qbeWindow.designView.addDataTypesToTableColumnHeaders();
	    String qbeSQL = "";
		// The assignment inside the condition runs only for a non-null querySQL, so the else
		// branch always has the built QBE SQL in qbeSQL.
		if(querySQL == null || querySQL.equals(qbeSQL = qbeWindow.buildQuery()))
		{
	      qbeWindow.sqlView.setDefaultSQL(qbeWindow.buildQuery());
	      showTablesWindow();
		}
		else
		{
		  //edited SQL differs from the QBE query, show it in the SQL view
		  qbeWindow.sqlView.setQuery(qbeSQL);
		  // The built SQL becomes the SQL view's baseline while the editor holds the saved
		  // hand-edited text; panel 1 then opens so the edit is visible.
		  qbeWindow.sqlView.setDefaultSQL(qbeSQL);
		  qbeWindow.sqlView.editor.setText(querySQL);
		  qbeWindow.goToPanel(1);
		}
	}

	public void setSaveOnExit(boolean b)
	{
		saveOnExit = b;
	}

	public boolean isSaveOnExit()
	{
		return saveOnExit;
	}
	
	public boolean save()
	{
		// The file name has the same form openQuery reads, QUERYDIR + queryFile + ".qry".
		return saveFile(QUERYDIR + queryFile + ".qry");
	}
	
	public boolean saveFile(String fileName)
	{
		return saveFile(fileName, false);
	}
	
	/**
	 * Saves the query and returns whether it can be used as a dictionary.
	 */
	public boolean saveFile(String fileName, boolean overwriteQuery)
	{
		// Returns whether the query is usable as a dictionary, not whether the write succeeded; a
		// failed write also returns false.
		boolean dictionaryOK = true;
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setTitle(WAIT_TITLE);
      	//return if aggregates active
      	if(getDatabaseType() != 4 && getDatabaseType() != 2 && getDatabaseType() != 3)
      	{
			if(isSelectDistinct())
			{
				dictionaryOK = false;
			}
			JTable table = qbeWindow.designView.getTable();
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			for(int col = 0; col < model.getColumnCount(); col++)
			{
				String aggr = (String) model.getValueAt(QueryBuilder.AGGR_FLD, col);
				if(aggr != null && !aggr.equals(""))
				{
					dictionaryOK = false;
				}
			}
			String[][] jp = qbeWindow.designView.getJoinProperties();
			for(int i = 0; i < jp.length; i++)
			{
				// Index 4 of each join row holds the join type that is compared against the
				// inner-join label.
				if(!jp[i][4].equals(QueryBuilder.JOINPROPERTY[QueryBuilder.INNERJOIN]))
				{
					dictionaryOK = false;
				}
			}
		}
			Object[][] colresult = null;
			try
			{
				//return if parameters are used
				String query = getSQL();
				if(QueryParser.hasParameters(query))
				{
					dictionaryOK = false;
				}
				else
				{
					colresult = databaseInfo.getTableInfo(query, true);
				}
			}
			catch(Exception dbe)
			{
				//return if dbe occurs
				dictionaryOK = false;
			}
			if(colresult != null)
			{
				//return if column names are redundant
				Vector colnames = new Vector();
				// Duplicate result column names rule out dictionary use; for the columns id, name,
				// id the third entry matches, and setting i to the length ends the loop.
				for(int i = 0; i < colresult.length; i++)
				{
					if(colnames.contains(colresult[i][0]))
					{
						dictionaryOK = false;
						i = colresult.length;	//exit
					}
					else
					{
						colnames.add(colresult[i][0]);
					}
				}
			}
			//save query
			DesignView view = qbeWindow.designView;
			SaveQuery saveQuery = new SaveQuery(
				databaseInfo.isUseJNDIDataSource(), 
				databaseInfo.getJNDIName(), 
				databaseInfo.getEnvProperties(), 
				databaseInfo.getDriver(), 
				databaseInfo.getURL(), 
				databaseInfo.getUserName(), 
				databaseInfo.getPassword(), 
				view.getTable(), 
				view.getAllWindows(), 
				view.getJoinProperties(), 
				isSelectDistinct(), 
				getTableNameFormat(), 
				paramSet, 
				beforeSQL, 
				afterSQL);
			// Same byte-mode test as openQuery, plus overwriteQuery, which forces a write to
			// fileName even when byte mode applies.
			if((queryFile == null || queryFile.equals("QUERYFILE")) && fileBytes != null && !overwriteQuery)
			{
				ByteArrayOutputStream bstream = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(bstream);
				saveQuery.saveData(dout);
				// Closing flushes the data stream before the buffer is copied into fileBytes.
				dout.close();
				bstream.close();
				fileBytes = bstream.toByteArray();
			}
			else
			{
				fileBytes = saveQuery.saveToFile(fileName);
			}
			setModified(false);
		}
		catch(Exception ex)
		{
			// Any failure in collecting or writing the design shows the error and counts as not
			// dictionary-compatible.
			dictionaryOK = false;
			ex.printStackTrace();
			errorMessage(ex);
		}
		this.setCursor(null);
		setTitle(this.getQueryTitle());
		return dictionaryOK;
	}
	
	/**
	 * keyLock
	 */
	private boolean keyLock(String tableName)
	{
		long curTime = System.currentTimeMillis();
		// Ignores a repeat request for the same table within 5000 ms. For example, "A" at t=0 is
		// accepted, "A" at t=3000 is ignored without refreshing the time, and "A" at t=6000 is
		// accepted again; a different table is always accepted.
		if(curTime - lockTime < 5000 && tableName.equals(lockTable))
		{
			return true;
		}
		else
		{
			lockTable = tableName;
			lockTime = curTime;
			return false;
		}
	}
	
	public void setDictionaries(Vector d)
	{
		// A null vector is ignored, so the previous list stays.
		if(d != null)
		{
			dictionaries = d;
		}
	}
	
	public String[][] getDictionaries()
	{
		// Copies the first two entries of each pair into a fresh n-by-2 array; an empty list gives
		// a zero-length array.
		String[][] ret = new String[dictionaries.size()][2];
		String[] pair;
		for(int i = 0; i < dictionaries.size(); i++)
		{
			pair = (String[]) dictionaries.elementAt(i);
			ret[i][0] = pair[0];
			ret[i][1] = pair[1];
		}
		return ret;
	}
	
	/**
	 * getDatabaseType
	 */
	int getDatabaseType()
	{
		return QueryMain.getDatabaseType(databaseInfo);
	}

	/**
	 * getDatabaseType
	 */
	static int getDatabaseType(DatabaseInfo databaseInfo)
	{
		try
		{
			// Any exception, such as an unavailable product name, maps to 0.
			return QueryBuilder.mapDatabaseType(databaseInfo.getProductName());
		}
		catch(Exception ex)
		{
			return 0;	//type unknown
		}
	}
	
	void showTable(String tableName)
	{
		if(keyLock(tableName))
		{
			return;
		}
		ColumnFieldWindow[] allWindows = qbeWindow.designView.getAllWindows();
		// With database type 9, a second table is refused once any table window exists.
		if(getDatabaseType() == 9 && allWindows != null && allWindows.length >  0)
		{
			this.errorMessage("Cassandra only supports single table in query.");
			return;
		}
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setTitle(WAIT_TITLE);
			// The table is added to the design, the query is marked modified, and the tables
			// window is raised again.
			qbeWindow.showTable(tableName);
        	setModified();
        	showTablesWindow();
		}
		catch(Exception ex)
		{
			errorMessage(ex);
		}
		this.setCursor(null);
		setTitle(this.getQueryTitle());
	}

	/**
	 * buildFormula
	 */
	void buildFormula()
	{
		FormulaBuilderDialog builder = new FormulaBuilderDialog(qbeWindow.designView, qbeWindow.designView.getFormula());
		builder.setDefaultParamNames(defaultParamNames);
		builder.setVisible(true);
		if(builder.isModified())
		{
			String text = builder.getFormula();
			// Any ':' in the new formula marks parameters as changed, so the next fullySave opens
			// the parameters dialog.
			if(text.indexOf(':') >= 0)
			{
				modifiedParameter = true;
			}
			qbeWindow.designView.setFormula(text);
		}
	}

	/**
	 * cancel
	 */
	void cancel()
	{
		// After a successful fullySave, closing reports next() rather than cancel() to the host.
		if(isSaved)
		{
			interProcess.next();
		}
		else
		{
			interProcess.cancel();
		}
		exit();
	}
	
	public boolean parameterSharingOK(QueryInParamSet tempParamSet)
	{
		// Without report parameters, any query is acceptable.
		if(reportParameters == null)
		{
			return true;
		}
		for(int i = 0; i < reportParameters.size(); i++)
		{
			Parameter parameter = (Parameter) reportParameters.elementAt(i);
			// Each shared or share-referenced report parameter must exist in the query's set under
			// the same name with the same SQL type; a null set fails as soon as one such parameter
			// exists.
			if(parameter.isShared() || parameter.isShareReferenced())
			{
				if(tempParamSet == null)
				{
					return false;
				}
				QueryInParam inParam = tempParamSet.getParameter(parameter.getName());
				if(inParam == null)
				{
					return false;
				}
				if(inParam.getSqlType() != parameter.getSQLType())
				{
					return false;
				}
			}
		}
		return true;
	}

	public boolean parameterMappingOK(QueryInParamSet tempParamSet)
	{
		if(reportParameters == null)
		{
			return true;
		}
		for(int i = 0; i < reportParameters.size(); i++)
		{
			Parameter parameter = (Parameter) reportParameters.elementAt(i);
			// Only report parameters with a non-null entry in parameterMap at the same index are
			// checked, by the same name and SQL type rule as sharing.
			if(parameterMap != null && parameterMap[i] != null)
			{
				if(tempParamSet == null)
				{
					return false;
				}
				QueryInParam inParam = tempParamSet.getParameter(parameter.getName());
				if(inParam == null)
				{
					return false;
				}
				if(inParam.getSqlType() != parameter.getSQLType())
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * fullySave
	 */
	boolean fullySave()
	{
		//verify params
		String query = getSQL();
		// Comments are stripped first, so parameters inside comments neither trigger the dialog
		// nor enter the filtered set.
		query = QueryParser.removeComments(query);
		QueryInParamSet tempParamSet = null;
		if(QueryParser.hasParameters(query))
		{
			// Keeps the definitions from paramSet that still appear in the SQL; with no
			// parameters, tempParamSet stays null and paramSet becomes null on success.
			tempParamSet = QueryParser.filterParameters(query, paramSet);
			DBInfoBasic dbInfo = null;
			if(databaseInfo.isUseJNDIDataSource())
			{
				dbInfo = new DBInfoBasic(databaseInfo.getJNDIName(), query, databaseInfo.getEnvProperties());
			}
			else
			{
				dbInfo = new DBInfoBasic(databaseInfo.getURL(), databaseInfo.getDriver(), databaseInfo.getUserName(), databaseInfo.getPassword(), query, databaseInfo.getAdditionalDb());
			}
			// query file name, query file version, dbInfo, query in parameters
			QueryFileInfo qfi = new QueryFileInfo("", 0, dbInfo, tempParamSet);
			boolean verified = false;
			try
			{
				QueryFileInfo.verify(qfi);
				verified = true;
			}
			catch(Exception ex)
			{
			}
			// The dialog opens when parameters were flagged as changed or verification threw;
			// closing it without changes aborts the save and returns false.
			if(modifiedParameter || !verified)
			{
				try
				{
					// The prompt order is hidden when the host is a chart wizard, as decided by
					// forChart.
					boolean showPromptSequence = !forChart();	//do not show prompt order for charts
					INParametersDialog pDialog = new INParametersDialog(this, qfi, showPromptSequence, getTableNameFormat());
					pDialog.setVisible(true);
					if(!pDialog.isModified())
					{
						return false;
					}
					tempParamSet = pDialog.getQueryInParamSet();
					if(tempParamSet == null)
					{
						throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
					return false;
				}
			}
		}
		// A failure here leaves paramSet, the stored design and the isSaved flag untouched.
		if(!parameterSharingOK(tempParamSet) || !parameterMappingOK(tempParamSet))
		{
			new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Cannot save query, it violates parameter sharing conditions"));
			return false;
		}
		else
		{
			paramSet = tempParamSet;
			qbeWindow.setInSet(paramSet);
			modifiedParameter = false;
			if(saveOnExit)
			{
				// Writes to disk only when saveOnExit is set, and passes save()'s dictionary
				// result to a QueryBuilderProcess host.
				boolean isDictionary = save();
				if(interProcess instanceof QueryBuilderProcess)
				{
					((QueryBuilderProcess) interProcess).setDictionaryCompatible(isDictionary);
				}
			}
			// An IDataInterchangePlus host is told to save whether or not the file itself was
			// written.
			if(interProcess instanceof IDataInterchangePlus)
			{
				((IDataInterchangePlus) interProcess).save();
			}
			isSaved = true;
			return true;
		}
	}
	
	/**
	 * done
	 */
	boolean done()
  	{
		// The order matters: the host hears next() only after a successful save, and the dialog
		// closes last.
		if(!fullySave())
		{
			return false;
		}
		interProcess.next();
		exit();
		return true;
	}

	/**
	 * exit
	 */
	private void exit()
  	{
  	// The tables window is disposed here, and the setVisible(false) override then also drops the
  	// reference through removeTablesWindow.
  	if(tblWindow != null)
  	{
  		tblWindow.setVisible(false);
  		tblWindow.dispose();
  	}
  	setVisible(false);
  	dispose();
	}
	
	/**
	 * showParameters
	 */
	void showParameters()
	{
		String query = getSQL();
		query = QueryParser.removeComments(query);
		// Unlike fullySave, this always opens the dialog for a parameterized query; it applies the
		// result only when the dialog reports a change, and then marks the query modified.
		if(QueryParser.hasParameters(query))
		{
			QueryInParamSet tempParamSet = QueryParser.filterParameters(query, paramSet);
			DBInfoBasic dbInfo = null;
			if(databaseInfo.isUseJNDIDataSource())
			{
				dbInfo = new DBInfoBasic(databaseInfo.getJNDIName(), query, databaseInfo.getEnvProperties());
			}
			else
			{
				dbInfo = new DBInfoBasic(databaseInfo.getURL(), databaseInfo.getDriver(), databaseInfo.getUserName(), databaseInfo.getPassword(), query, databaseInfo.getAdditionalDb());
			}
			// query file name, query file version, dbInfo, query in parameters
			QueryFileInfo qfi = new QueryFileInfo("", 0, dbInfo, tempParamSet);
			try
			{
				boolean showPromptSequence = !forChart();	//do not show prompt order for charts
				INParametersDialog pDialog = new INParametersDialog(this, qfi, false, showPromptSequence, getTableNameFormat());
				// Passes the host's rule on required default values to the dialog.
				pDialog.setDefaultValueRequired(defaultValueRequired);
				pDialog.setVisible(true);
				if(pDialog.isModified())
				{
					tempParamSet = pDialog.getQueryInParamSet();
					if(tempParamSet == null)
					{
						throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
					}
					paramSet = tempParamSet;
					qbeWindow.setInSet(paramSet);
					modifiedParameter = false;
					setModified();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
			}
		}
		else
		{
			// A query without parameters gets only an information message.
			new JMessageDialog(this, "Information", LanguageEncoder.getText("This query does not contain parameters."));
		}
	}

	/**
	 * setLookAndFeel
	 */
	void setLookAndFeel(String name)
	{
    	// Looks up the installed look and feel by display name; an unknown name or an empty list
    	// returns without change.
    	if(lookAndFeel == null || lookAndFeel.length < 1)
    	{
    		return;
    	}
    	int i = 0;
    	for(i = 0; i < lookAndFeel.length; i++)
	    {
	    	if(lookAndFeel[i].getName().equals(name))
    		{
    			break;
    		}
    	}
    	if(i >= lookAndFeel.length)
	    {
	    	return;
	    }
		try
		{
			isUpdating = true;
			UIManager.setLookAndFeel(lookAndFeel[i].getClassName());
		    SwingUtilities.updateComponentTreeUI(this);
		    if(tblWindow != null)
		    {
				// The tables window is a separate dialog outside this component tree, so it needs
				// its own update.
				SwingUtilities.updateComponentTreeUI(tblWindow);
		    }
		    if(qbeWindow != null)
		    {
				// Restores the design view's split to 70 percent after the new look and feel
				// resizes components.
				qbeWindow.designView.setDividerLocation(0.7);
			}
			isUpdating = false;
		}
		catch(Exception ex)
		{
			errorMessage(ex);
		}
	}
	
	/**
	 * aboutDatabase
	 */
	void aboutDatabase()
	{
		DatabaseInfoDialog infoDialog = new DatabaseInfoDialog(this);
		infoDialog.setVisible(true);
	}
	
	/**
	 * errorMessage
	 */
	private void errorMessage(Exception ex)
	{
		// Uses toString(), so the message includes the exception class as well as its text.
		errorMessage(ex.toString());
	}
	
    /**
     * errorMessage
     */
    private void errorMessage(String msg)
    {
		new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
	}

    /**
     * export
     */
    public void export(int exportType, String query) throws Exception
    {
        String[] ext;
        // Type 1 exports CSV and may need parameter values; every other type offers the SQL
        // extension and passes no parameter set.
        if(exportType == 1)
        	ext = new String[] { "CSV" };	//exported csv files
        else
        	ext = new String[] { "SQL" };	//exported tables
		OpenFileDialog fDialog = new OpenFileDialog(this, LanguageEncoder.getText("Export..."), browseDir.getQueryExportDir(), ext, browseDir.getQueryExportDir(), true);
		fDialog.setVisible(true);
        String tmp = fDialog.getSelectedFile(); 	//full
        // Cancelling the file dialog or refusing to overwrite returns silently; the chosen
        // directory is remembered in either case.
        if(tmp == null)
        	return;
        browseDir.setQueryExportDir(fDialog.getCurrentDirectory());
        if(!OverWriteDialog.continueSave(this, tmp))
        	return;
        // A null query falls back to the current SQL.
        if(query == null)
        	query = this.getSQL();
        Object pset = null;
        if(exportType == 1)
        {
        	if(qbeWindow == null)
        		qbeWindow = new QBEWindow(this);
        	// The simple QBE window's parameter set is preferred when one is attached.
        	if(sqbeWindow != null)
        		pset = qbeWindow.getParamSet(query, sqbeWindow.getInSet());
        	else
	        	pset = qbeWindow.getParamSet(query);
        }
        // A String from getParamSet stops the export; a null set or a parameter set goes on to the
        // export.
        if(pset == null || !(pset instanceof String))
        	databaseInfo.export(exportType, tmp, query, (QueryInParamSet)pset);
    }
    
	public boolean isAutoJoinEnabled()
	{
		return isAutoJoinEnabled;
	}

	public void setAutoJoinEnabled(boolean b)
	{
		isAutoJoinEnabled = b;
	}

	/**
	 * getSQL
	 */
	public String getSQL()
	{
		// Hand-edited SQL in the SQL view takes precedence over the SQL built from the QBE grid.
		if(qbeWindow.sqlView != null && qbeWindow.sqlView.isModified())
        	return qbeWindow.sqlView.getQuery(); 
        else
	        return qbeWindow.buildQuery();
	}

	/**
	 * Registered in initialize, but all three key callbacks do nothing.
	 */
	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
	
	public void keyReleased(KeyEvent e)
	{
	}
	
	public void windowClosing(WindowEvent e)
	{		
		// Prompts only when nothing has been saved and the query is flagged modified or its SQL
		// differs from the SQL view's baseline.
		if(qbeWindow.sqlView != null && !isSaved && (this.isModified() || !getSQL().equals(qbeWindow.sqlView.getDefaultSQL())))
		{
			JMessageDialog dialog = new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Do you want to save?"), 2);
			int val = dialog.getResponse();
			// Response 4 runs done(); if done fails, for example because the parameters dialog was
			// closed without changes, the window stays open. Any other response cancels.
			if(val == 4)
			{
				if(!done())
				{
					return;
				}
			}
			else
			{
				cancel();
			}
		}
		else
		{
			cancel();
		}
		// Also reached after done() or cancel() have already hidden and disposed the dialog
		// through exit.
		setVisible(false);
		dispose();
	}
	
	public void windowOpened(WindowEvent e)
	{
	}
	
	public void windowClosed(WindowEvent e)
	{
	}
	
	public void windowIconified(WindowEvent e)
	{
	}
	
	public void windowDeiconified(WindowEvent e)
	{
	}
	
	public void windowActivated(WindowEvent e)
	{
	}
	
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * show dictionary
	 * @param alias, String
	 * @param selectedFile, String name of the dictionary to show in the tables window
	 */
	public void showDictionary(String alias, String selectedFile)
	{
		try
		{
			setTitle(WAIT_TITLE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The dictionary name is turned into a path in the same way as queryFile in save().
			selectedFile = QUERYDIR + selectedFile + ".qry";
			//retrieve selected dictionary
            LoadQuery query = new LoadQuery();
            query.loadQueryFromFile(selectedFile, "qry");
            //check for compatible dictionary
			if(databaseInfo.isUseJNDIDataSource())
			{
				if(!query.getJNDIName().equals(databaseInfo.getJNDIName()))
				{
					throw new Exception(LanguageEncoder.getText("The Dictionary cannot be loaded.\nThe Dictionary must contain the same Data Source parameters as the query."));
				}
			}
			else if(!query.getDriver().equals(databaseInfo.getDriver()) || !query.getURL().equals(databaseInfo.getURL()) || !query.getUserName().equals(databaseInfo.getUserName()) || !query.getPassword().equals(databaseInfo.getPassword()))
			{
				throw new Exception(LanguageEncoder.getText("The Dictionary cannot be loaded.\nThe Dictionary must contain the same Data Source parameters as the query."));
			}
			//load dictionary into querybuilder automatically
		    try
		    {
				qbeWindow.designView.showDictionary(query, alias, false);
			}
			catch(Exception dbe)
			{
				dbe.printStackTrace();
		    	// The nested error's message is appended to the explanation and passed to the
		    	// outer handler.
		    	throw new Exception(LanguageEncoder.getText("The Dictionary does not represent a valid query.\n\n") + dbe.getMessage());
			}
		}
		catch(Exception ex)
		{
			// Only the message is shown, and the finally block restores the cursor and title on
			// both paths.
			String msg = ex.getMessage();
			errorMessage(msg);
			return;
		}
		finally
		{
     		this.setCursor(null);
			setTitle(this.getQueryTitle());
     	}
	}
	
	/**
	 * set the flag for determining use of the "distinct" option
	 * @param state, whether to use the distinct option
	 */
	void setSelectDistinct(boolean state)
	{
		selectDistinct = state;
	}
	
	/**
	 * Returns whether to use the distinct option
	 */
	boolean isSelectDistinct()
	{
		return selectDistinct;
	}
	
	/**
	 * set table name format
	 * @param format, table name format; unknown values fall back to 0
	 */
	public void setTableNameFormat(int format)
	{
		// Only 1 and 2 are kept and every other value becomes 0; for example, 5 is stored as 0.
		if(format != 1 && format != 2)
		{
			tableNameFormat = 0;
		}
		else
		{
			tableNameFormat = format;
		}
		// Pushes the normalized value to an open tables window.
		if(tblWindow != null)
		{
			tblWindow.setTableNameFormat(tableNameFormat);
		}
	}

	/**
	 * returns table name format
	 */
	public int getTableNameFormat()
	{
		// For database type 9, a stored 2 is reported as 1 while the stored field stays 2.
		if(getDatabaseType() == 9 && tableNameFormat == 2)
		{
			return 1;
		}
		return tableNameFormat;
	}

	public void setAdditionalDb(Vector dbs)
	{
		multipleDb = dbs;
	}
	
	public Vector getAdditionalDb()
	{
		return multipleDb;
	}
	
	/**
	 * selectTableNameFormat
	 */
	void selectTableNameFormat()
	{
		boolean isVisible = false;
		// Hides the tables window while the dialog is open and shows it again only if it was
		// visible before.
		if(tblWindow != null)
		{
			isVisible = tblWindow.isVisible();
			tblWindow.setVisible(false);
		}
		QualifiedNameDialog qnDialog = new QualifiedNameDialog(this, getTableNameFormat());
		qnDialog.setVisible(true);
		if(qnDialog.isModified())
		{
			// The dialog's choice goes through setTableNameFormat, which normalizes it and updates
			// the tables window.
			setTableNameFormat(qnDialog.getSelectedFormat());
		}
		if(isVisible)
		{
			tblWindow.setVisible(true);
		}
	}
	
	public byte[] getQueryFileBytes()
	{
		return fileBytes;
	}
	
	public void setQueryFileBytes(byte[] bytes)
	{
		// With no query file name set, openQuery loads from these bytes and saveFile writes back
		// into them.
		fileBytes = bytes;
	}
	
	public void setDefaultParamNames(String[] names)
	{
		defaultParamNames = names;
	}

	public String[] getDefaultParamNames()
	{
		return defaultParamNames;
	}
	
	public void setDefaultValueRequiredForParameters(boolean state)
	{
		defaultValueRequired = state;
	}
	
	public boolean isDefaultValueRequiredForParameters()
	{
		return defaultValueRequired;
	}
	
	void showSupplementSQL()
	{
		SupplementSQLDialog sDialog = new SupplementSQLDialog(this, beforeSQL, afterSQL);
		sDialog.setVisible(true);
		// Before and after SQL change only when the dialog reports a change; saveFile stores both
		// in the query.
		if(sDialog.isModified())
		{
			beforeSQL = sDialog.getBeforeSQL();
			afterSQL = sDialog.getAfterSQL();
		}
	}
	
	public String getBeforeSQL()
	{
		return beforeSQL;
	}
	
	public String getAfterSQL()
	{
		return afterSQL;
	}
	
  public BrowseDirectories getBrowseDirectories()
  {
  	return this.browseDir;
  }
  
  public void setBrowseDirectories(BrowseDirectories dir)
  {
  	browseDir = dir;
  }
	
	public boolean forChart()
	{
		// An IDataInterchange host counts as a chart when it is a ChartWizard, a
		// QueryBuilderProcess host is checked through its manager's interchange, and any other
		// host is not a chart.
		if(interProcess instanceof IDataInterchange)
		{
			return (interProcess instanceof ChartWizard);
		}
		else if(interProcess instanceof QueryBuilderProcess)
		{
			return (((QueryBuilderProcess) interProcess).managerPane.manager.interchange instanceof ChartWizard);
		}
		else
		{
			return false;
		}
	}

    public static void setReplaceColInfoList(Object list)
    {
    	// Static, so every QueryMain instance sees the same list.
    	replaceColInfoList = list;
    }
    
    public static Object getReplaceColInfoList()
    {
    	return replaceColInfoList;
    }
}
