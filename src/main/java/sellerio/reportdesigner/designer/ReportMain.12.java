package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IReportMain;

/**
 * <p>ReportMain is the main frame of QB Report Designer.</p>
 */
public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener,IReportMain
{
	private static final Logger LOGGER = Logger.getLogger( ReportMain.class.getName() );

	/** contains details of a report : its properties, all formats and additional relevant data. */
	public Report report;

	/**
	 * In-memory file contents keyed by file name; reports opened in pak format are read from here.
	 */
	private FileInMemTable subFilesTable = new FileInMemTable();

	// maintain lists of previous undo's and redo's
	private final Vector<Report> undoReportList = new Vector<>();

	private final Vector<Report> redoReportList = new Vector<>();

	/**
	 * A copy of the report before any modifications are made. The backup is only made once modification is done.
	 */
	private Report reportBackup;

	/** A list of forceRetrieveData flags for the undo operation */
	private final Vector<Boolean> undoRetrieveDataList = new Vector<>();

	/** A list of forceRetrieveData flags for the redo operation */
	private final Vector<Boolean> redoRetrieveDataList = new Vector<>();

	/** force data retrieval flag of the current undo/redo state */ 
	private boolean forceRetrieveData = true;

	/** undo functionality is enabled or disabled */
	boolean isUndoEnabled = false;

	/** draw a bounding box operation enabled */
	public boolean isDrawBoundingBoxOp = false;

	/** to keep flag-when save report without data */
	private boolean saveWithNoData = false;

	/** tabbed pane holding the designer panels of the report and its sub-reports. */
	JTabbedPane reportDesignerPane;

	/** MenuBar of the Report Designer frame. */
	public ReportMenuBar menuBar;

	/** DesignPanel manages and organizes all the designer objects that are displayed in the ReportDesigner frame. */
	public DesignPanel designPanel;

	/** edit panel of the current design panel. */
	EditPanel editPanel;

	/** current form cursor. */
	Cursor currentCursor;

	/**< Flag to indicate the Designer/Preview Mode. True if in Designer Mode. */
	public boolean isDesignMode = true;

	private JTree drillDownTree = null;

	protected DrillDownNavigationFrame drillDownNavigationFrame = null;

	/** identify the current Index */
	private int currentReportIndex = 0;

	/** vector of sub-reports */
	protected Vector<SubReportObject> subReports = new Vector<>();

	/** instance of BrowseDirectories, for handling default directories to be shown in file chooser dialogs */
	private BrowseDirectories browseDir;

	/** set while sub-report tabs are being removed. */
	boolean removeSubReport = false;

	/** common top domain directory path */
	public String relativeDomainPath = "";

	/** True if report to be opened is in pak file format. */
	protected boolean isReportOpenedInPakFormat = false;

	/**
	*   imports global format from XML file
	*/
	public void importGlobalFormat()
	{
		ImportGlobalFormat import_xml  = new ImportGlobalFormat( this );
		try {
			String directory = getBrowseDirectories().getGlobalFormatDir();
			OpenFileDialog fDialog = new OpenFileDialog( this, LanguageEncoder.getText( "Import Global Formats" ), directory, new String[] {"XML"}, directory );
			fDialog.setVisible( true );
			String selectedFile = fDialog.getSelectedFile();
			// A null selection means the dialog was cancelled; nothing changes.
			if ( selectedFile == null) {
				return;
			}
			getBrowseDirectories().setGlobalFormatDir( fDialog.getCurrentDirectory());

			// The check ignores case, so "a.XML" is kept and "a" becomes "a.xml".
			if ( !selectedFile.toUpperCase().endsWith( ".XML" ) ) {
				selectedFile = selectedFile + ".xml";
			}
			currentCursor = getCursor();
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
			import_xml.importXML( selectedFile );
			setCursor( currentCursor );
			// After an import the undo menu item is switched off.
			menuBar.setUndoEnabled( false );
			designPanel.rulerPanel.repaintPanel();
			setModified();
		} catch ( IOException ex ) {
			LOGGER.log( Level.FINE, "Failed to import global format", ex );
			// The wait cursor is replaced with the cursor saved before the import, and the message
			// is shown to the user.
			setCursor(currentCursor);
			String msg = ex.getMessage();
			errorMessage(msg);
		}
	}/**< importGlobalFormat */

	/** creates instance of NullDataHandler and set visible */
	public void setNullDataHandler(){
		NullDataHandler handler = new NullDataHandler(this);
		handler.setVisible(true);
	}/**< setNullDataHandler */

	/** adds a title to Html pages in report */
	public void setHTMLPageTitle(){
		SetHTMLPageTitleDialog titleDialog = new SetHTMLPageTitleDialog(this);
		titleDialog.setVisible(true);
	}/**< setHTMLPageTitle */

	// methods and objects - for handling the undo function

	/**
	 * Group operation for setting width of columns in the Designer. <br>
	 * Used in conjunction with group selection, by making the same change to all highlighted elements simultaneously.
	 */
	public void groupSetWidth()
	{
		String msg = null;
		// With no open report a warning dialog is shown and the ruler is not touched.
		if ( report == null ) {
			msg = LanguageEncoder.getText("Please open a report first!");
		}
		if ( msg != null ) {
			new JMessageDialog( this, LanguageEncoder.getText( "Warning" ), msg );
			return;
		}
		designPanel.rulerPanel.xRuler.groupSetWidth();
	}/**<  launches a form where the width of selected columns can be set. */

	/**
	 * @return the flag to indicate whether Undo is enabled.
	 */
	public boolean isUndoEnabled()
	{
		return isUndoEnabled;
	}

	/**
	 * Sets the flag to indicate the state of the Undo button.
	 * @param enabled [in] whether Undo is enabled.
	 */
	public void setIsUndoEnabled( boolean enabled )
	{
		isUndoEnabled = enabled;
	}

	/**
	 * Create a backup copy of the report for the undo operation.
	 * @return A pointer to the backup copy of the report.
	 */
	public Report createBackupReport()
	{
		try {
			// Only one backup is taken until it is consumed or cleared, so repeated calls during
			// one edit keep the state from before that edit. Returns null when no report is open
			// or the copy throws.
			if ( reportBackup == null && report != null ) {
				reportBackup = new Report( report, true );  // make a backup copy of this report
			}
		} catch ( Exception ex ) {
			LOGGER.log( Level.WARNING, "Failed to create backup report", ex );
		}
		return reportBackup;
	}

	void do_undo()
	{
		// getBackupReport pops the top undo entry and overwrites forceRetrieveData with that
		// entry's flag, before the current backup is pushed onto the redo list below.
		Report previousReport = getBackupReport();
		if ( previousReport != null ) {
			try {
				if ( reportBackup != null ) {
					// The pending backup is the state being undone, so it becomes the first redo
					// entry; the redo list is capped at 10 like the undo list.
					redoReportList.insertElementAt( reportBackup, 0 );  // make it first
					redoRetrieveDataList.insertElementAt( forceRetrieveData, 0 );
					if ( redoReportList.size() > 10 ) {
						redoReportList.remove( redoReportList.size() - 1 );
						redoRetrieveDataList.remove( redoRetrieveDataList.size() - 1 );
					}
					reportBackup = null;
				}
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Failed to undo operation", ex );
			}
			setReport( previousReport, false );
			setModified();
			designPanel.updatePanel();
			do_enable();
			toFront();
		}
		// Runs even when there was nothing to undo, so the buttons match the list sizes.
		enableUndoRedoButtons();
	}

	void do_redo()
	{
		Report redoReport = getRedoReport();
		if ( redoReport != null ) {
			try {
				if ( reportBackup != null ) {
					undoReportList.insertElementAt( reportBackup, 0 );  // make it first
					undoRetrieveDataList.insertElementAt( forceRetrieveData, 0 );
					if ( undoReportList.size() > 10 ) {
						undoReportList.remove( undoReportList.size() - 1 );
						undoRetrieveDataList.remove( undoRetrieveDataList.size() - 1 );
					}
					reportBackup = null;
				}
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Failed to redo a change", ex );
			}
			setReport( redoReport, false );
			designPanel.updatePanel();
			setModified();
			do_enable();
			toFront();
		}
		enableUndoRedoButtons();
	}

	private void saveBackupReportToUndoList()
	{
		if ( reportBackup != null ) {
			// Index 0 is always the most recent entry. The report list and the flag list are
			// pushed and popped together, and the undo list holds at most 10 reports.
			undoReportList.insertElementAt( reportBackup, 0 );
			undoRetrieveDataList.insertElementAt( forceRetrieveData, 0 );
			if ( undoReportList.size() > 10 ) {
				undoReportList.remove( undoReportList.size() - 1 );
				undoRetrieveDataList.remove( undoReportList.size() - 1 );
			}
			reportBackup = null;
			// Any new change made after an undo discards the whole redo history.
			redoReportList.removeAllElements();
			redoRetrieveDataList.removeAllElements();
		} else {
			LOGGER.finest( "No backup" );
		}
	}

	private Report getBackupReport()
	{
		Report newReport;
		if ( undoReportList.size() > 0 ) {
			newReport = undoReportList.elementAt( 0 );
			forceRetrieveData = undoRetrieveDataList.elementAt( 0 );
			undoReportList.remove( 0 );
			undoRetrieveDataList.remove( 0 );
			return newReport;
		}
		return null;
	}

	private Report getRedoReport()
	{
		Report newReport;
		if ( redoReportList.size() > 0 ) {
			newReport = redoReportList.elementAt( 0 );
			forceRetrieveData = redoRetrieveDataList.elementAt( 0 );
			redoReportList.remove( 0 );
			redoRetrieveDataList.remove( 0 );
			return newReport;
		}
		return null;
	}

	void enableUndoRedoButtons()
	{
		menuBar.setRedoEnabled( redoReportList.size() > 0 );
		// designPanel and the save menu items may be null, so each is checked before it is
		// enabled.
		if ( designPanel != null ) {
			designPanel.designToolBar.redoBt.setEnabled( redoReportList.size() > 0 );
			designPanel.designToolBar.undoBt.setEnabled( undoReportList.size() > 0 );
			designPanel.designToolBar.saveBt.setEnabled( isSaveItemEnabled());
		}
		menuBar.setUndoEnabled( undoReportList.size() > 0 );
		if ( menuBar.saveItem != null ) {
			menuBar.saveItem.setEnabled( isSaveItemEnabled());
		}
		if ( menuBar.saveItemWithNoData != null ) {
			menuBar.saveItemWithNoData.setEnabled( isSaveItemEnabled());
		}
	}

	void clearUndoRedoList()
	{
		// Drops the pending backup together with both histories and their flag lists.
		reportBackup = null;
		redoReportList.removeAllElements();
		undoReportList.removeAllElements();
		redoRetrieveDataList.removeAllElements();
		undoRetrieveDataList.removeAllElements();
		enableUndoRedoButtons();
	}

	/**
	 * Clears out the backup report - does not affect the undo history.
	 */
	void clearBackupReport()
	{
		reportBackup = null;
	}

	/**
	* enable parameters for create elements on grid<br>
	* @param enabled [in] has to been set True on adding of new component
	*/
	public void setIsDrawBoundingBoxOp( boolean enabled )
	{
		isDrawBoundingBoxOp = enabled;
	}

	/**
	 * @return  parameter for create elements on grid
	 */
	public boolean isDrawBoundingBoxOp()
	{
		return isDrawBoundingBoxOp;
	}

	/**
	 * disable all formats for all the panels.
	 */
	void deselectGroupOption()
	{
		resetSelectedObject();
		int size = designPanel.rulerPanel.panelList.size();
		ReportElementPanel panel;
		// The last entry of panelList is left out of this loop; the master section panel is
		// handled on its own below.
		for ( int j = 0; j < size - 1; j++ ) {
			panel = (ReportElementPanel) designPanel.rulerPanel.panelList.elementAt(j);
			if ( panel.drawBoundingBox ) {
				panel.drawBoundingBox = false;
				panel.isBoundingBoxOp = false;
				panel.deselectFormatSection();
			}else if ( panel.groupFormat.size() > 0 ) {
				panel.isResizeOp = false;
				panel.isDragOp = false;
				panel.deselectFormatSection();
			}
		}
		ReportElementPanel masterPanel = designPanel.rulerPanel.getMasterSectionPanel();
		if ( masterPanel != null && masterPanel.groupFormat.size() > 0 ) {
			masterPanel.isResizeOp = false;
			masterPanel.isDragOp = false;
			masterPanel.deselectFormatSection();
		}
		designPanel.rulerPanel.xRuler.groupSetWidthOp = false;
		designPanel.rulerPanel.xRuler.repaintNull();
		menuBar.setCopyCutEnabled( false );
		designPanel.designToolBar.setCopyCutEnabled( false );
		// Undo was switched off during the group operation and is switched back on only if undo is
		// enabled.
		if ( isUndoEnabled()) {
			menuBar.setUndoEnabled( true );
		}
	}

	/** returns the report's drill down tree. */
	public JTree getDrillDownTree()
	{
		return drillDownTree;
	}

	/** sets drill down tree. */
	public void setDrillDownTree( JTree tree )
	{
		// A null tree closes and disposes the navigation frame; a different tree is passed on to
		// the frame that is already open.
		if ( tree == null && drillDownNavigationFrame != null ) {
			drillDownNavigationFrame.setVisible( false );
			drillDownNavigationFrame.dispose();
			drillDownNavigationFrame = null;
		} else if (  tree != drillDownTree && drillDownNavigationFrame != null ) {
			drillDownNavigationFrame.updateTree( tree );
		}
		if ( tree != null ) {
			tree.validate();
			tree.repaint();
		}
		drillDownTree = tree;
	}

	/**
	 * Assigns the sub-reports associated with this report and adds a designer panel for each new sub-report.
	 * @param reports [in] vector of subreports
	 */
	public void setSubReports( Vector<SubReportObject> reports )
	{
		setSubReports( reports, 0 );
	}

	private void setSubReports( Vector<SubReportObject> reports, int index )
	{
		// Before the tabbed pane exists, the vector is only stored; no tabs, selection or panel
		// update happen.
		if ( reportDesignerPane == null ) {
			subReports = reports;
			return;
		}
		if ( reports == null ) {
			// wipe out all subreport tabs
			for ( int i = reportDesignerPane.getTabCount() - 2; i > 0; i-- ) {
				// removeSubReport is true only around each removeTabAt, so a tab change fired by
				// the removal can be told apart from one made by the user.
				removeSubReport = true;
				reportDesignerPane.removeTabAt( i );
				removeSubReport = false;
			}
		} else if ( reports != subReports ) {
			// Shrinking or equal size. With 5 tabs (3 sub-reports) and 1 new sub-report, tabs 3
			// and 2 are removed and tab 1 is retitled "Sub-Report_1".
			if ( reportDesignerPane.getTabCount() - 2 >= reports.size() ) {
				for ( int i = reportDesignerPane.getTabCount() - 2; i > 0; i-- ) {
					if ( i > reports.size() ) {
						removeSubReport = true;
						reportDesignerPane.removeTabAt( i );
						removeSubReport = false;
					} else {
						reportDesignerPane.setTitleAt( i, LanguageEncoder.getText( "Sub-Report_" ) + i );
					}
				}
			} else if ( reportDesignerPane.getTabCount() - 2 < reports.size() ) {
				int old_count = reportDesignerPane.getTabCount() - 2;
				for ( int i = 1; i <= reports.size(); i++ ) {
					if ( i <= old_count ) {
						reportDesignerPane.setTitleAt( i, LanguageEncoder.getText( "Sub-Report_" ) + i );
					} else {
						reportDesignerPane.insertTab( LanguageEncoder.getText( "Sub-Report_" ) + i, null, new DesignPanel( this ), null, i );
					}
				}
			}
		}
		// This runs even when reports is the same vector as subReports: the tabs are left alone,
		// but the tab at index is still selected and designPanel and editPanel are taken from it.
		subReports = reports;
		currentReportIndex = index;
		reportDesignerPane.setSelectedIndex( index );
		designPanel = (DesignPanel) reportDesignerPane.getSelectedComponent();
		setUpdateReport();
		updatePanel();
		editPanel = designPanel.editPanel;
	}

	/**
	* copies all the child nodes of a given node to a new file
	*/
	private void copyChildNodes( DrillDownNode node )
	{
		// Children are copied out first because removeAllChildren empties the live list being
		// walked.
		Vector<DrillDownNode> children = new Vector<>();
		for ( int i = 0; i < node.getChildCount(); i++ ) {
			children.addElement( node.getChildAt( i ));
		}
		node.removeAllChildren();
		for ( int i = 0; i < children.size(); i++ ) {
			DrillDownNode oldChild = children.elementAt( i );
			// Each child is recreated under a new file name. Its report is loaded once
			// header-only, just to learn whether it has sub-reports, then loaded in full.
			DrillDownNode newChild = node.createNewChild( oldChild.getName(), getSubFilesTable());
			newChild.setCrossTabDrillDown( oldChild.isCrossTabDrillDown());
			newChild.setColumnMapping( oldChild.getColumnMapping());
			try {
				LoadReport lr = new LoadReport( true );
				lr.setSubFilesTable( subFilesTable );
				String oldFileName = oldChild.getFileName( subFilesTable );
				lr.loadDataHeaderOnly( oldFileName );		// load subreport data to lr
				Vector<SubReportObject> childSRs = lr.getSubReports();
				if ( childSRs != null && childSRs.size() > 0 ) {
					lr = new LoadReport( true );
					lr.setSubFilesTable( subFilesTable );
					lr.setRelativeDomainPath( relativeDomainPath );
					lr.setBackupDataUsed( true );
					Report ddReport = lr.loadReportFromFile( oldFileName );
					ddReport.resetSourceData();
					if ( ddReport.rootNode != null) {
						ddReport.rootNode.setFileName( node.getRoot().getFileName());
					}

					childSRs = lr.getSubReports();
					// Sub-reports of the drill-down report are re-saved under names derived from
					// the new child file name.
					copySubReports_Helper( newChild.getFileName(), ddReport, childSRs );	// rename sub-reports

					SaveReport sr = new SaveReport( ddReport, isDesignMode );
					sr.setSaveNoData( saveWithNoData );
					sr.setSubFilesTable( subFilesTable );
					sr.setSubReports( childSRs );
					saveToFile( sr, newChild.getFileName( subFilesTable ), SaveReport.isPAKFile( node.getFileName()));

				} else {
					lr = new LoadReport( true );
					lr.setSubFilesTable( subFilesTable );
					lr.setRelativeDomainPath( relativeDomainPath );
					lr.setBackupDataUsed( true );
					Report ddReport = lr.loadReportFromFile( oldFileName );
					ddReport.resetSourceData();
					if ( ddReport.rootNode != null) {
						ddReport.rootNode.setFileName( node.getRoot().getFileName( subFilesTable ));
					}
					// Without sub-reports, the in-memory contents stored under the old file name
					// are moved to the new name.
					if ( subFilesTable.containsKey( oldFileName ) && newChild.getFileName( subFilesTable ) != null ) {
						subFilesTable.put( newChild.getFileName( subFilesTable ), subFilesTable.remove( oldFileName ));
					}

					SaveReport sr = new SaveReport(ddReport, isDesignMode);
					sr.setSaveNoData( saveWithNoData );
					sr.setSubFilesTable( subFilesTable );
					sr.setSubReports( childSRs );
					saveToFile( sr, newChild.getFileName( subFilesTable ), SaveReport.isPAKFile( node.getFileName()));
				}
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Renaming drilldown nodes: failed to copy nodes", ex );
			}
			if ( !oldChild.isLeaf() ) {
				for ( int j = 0; j < oldChild.getChildCount(); j++ ) {
					newChild.add( oldChild.getChildAt( j ));
				}
				// Recursion re-saves the grandchildren under new names as well.
				copyChildNodes( newChild );
			}
		}
	}

	/**
	* resave all the child nodes of a given node to a new file
	*/
	private void resaveChildNodes( DrillDownNode node )
	{
		Vector<DrillDownNode> children = new Vector<>();
		for ( int i = 0; i < node.getChildCount(); i++ ) {
			children.addElement( node.getChildAt( i ));
		}
		for ( int i = 0; i < children.size(); i++ ) {
			DrillDownNode child = children.elementAt( i );
			try {
				LoadReport lr = new LoadReport( true );
				lr.setSubFilesTable( subFilesTable );
				lr.loadDataHeaderOnly( child.getFileName( subFilesTable ));		// load subreport data to lr

				lr = new LoadReport( true );
				lr.setSubFilesTable( subFilesTable );
				lr.setBackupDataUsed( true );
				lr.setRelativeDomainPath( relativeDomainPath );
				Report ddReport = lr.loadReportFromFile( child.getFileName( subFilesTable ));
				ddReport.resetSourceData();

				Vector<SubReportObject> childSRs = lr.getSubReports();
				copySubReports_Helper( child.getFileName( subFilesTable ), ddReport, childSRs );	// rename sub-reports
				// copy child nodes
				if ( child.getChildCount() > 0 || ddReport.currentNode.getChildCount() > 0 ) {
					ddReport.currentNode.removeAllChildren();
					for ( int j = 0; j < child.getChildCount(); j++ ) {
						DrillDownNode newChild = child.getChildAt( j );
						DrillDownNode copyNode = (DrillDownNode) newChild.clone();

						ddReport.currentNode.add( copyNode );
					}
				}
				SaveReport sr = new SaveReport( ddReport, isDesignMode );
				sr.setSaveNoData( saveWithNoData );
				sr.setSubFilesTable( subFilesTable );
				sr.setSubReports( childSRs );
				saveToFile( sr, child.getFileName( subFilesTable ), SaveReport.isPAKFile( node.getFileName()));
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Failed to re-save drilldown nodes", ex );
			}
			if ( !child.isLeaf() ) {
				// Depth first: each child file is saved before its own children.
				resaveChildNodes( child );
			}
		}
	}

	/**
	* copies all sub reports to given file name
	*/
	private void copySubReports( String newtitle )
	{
		copySubReports_Helper( newtitle, report, subReports );
		setUpdateReport();
		updatePanel();
	}/**< copySubReports */

	/**
	* copies all sub reports to given file name
	*/
	private void copySubReports_Helper( String newtitle, Report mainReport, Vector<SubReportObject> srVector )
	{
		if ( srVector != null && srVector.size() > 0) {
			String[] oldnames = new String[srVector.size()];
			String[] newnames = new String[srVector.size()];
			Vector<SubReportObject> newSubReportVector = new Vector<>();
			for ( int i = 0; i < srVector.size(); i++ ) {
				// Each new sub-report name is built from newtitle; oldnames[i] and newnames[i]
				// always refer to the same sub-report.
				SubReportObject newcell = new SubReportObject(newtitle, srVector.elementAt(i).getParamShareReportID(),relativeDomainPath, subFilesTable );
				newcell.setParameterMap( srVector.elementAt( i ).getParameterMap());

				newSubReportVector.addElement( newcell );
				oldnames[i] = srVector.elementAt( i ).getFileName();
				newnames[i] = newcell.getFileName();
				try {
					Report subR;
					LoadReport lr = new LoadReport(true);
					lr.setSubFilesTable( subFilesTable );
					lr.setBackupDataUsed( true );
					lr.setRelativeDomainPath( relativeDomainPath );
					// Reports opened from a pak file are read from the in-memory table when it has
					// the old name, otherwise from disk.
					if ( isReportOpenedInPakFormat() && subFilesTable.containsKey( oldnames[i] )) {
						subR = lr.loadReportFromByteArray( subFilesTable.get(oldnames[i] ));
					} else {
						subR = lr.loadReportFromFile( oldnames[i] );
					}
					// A sub-report without a parent node gets a fresh one, so the new parent file
					// name can be stored on it.
					if ( subR.parentNode == null ) {
						subR.parentNode = new DrillDownNode();
						subR.parentNode.setDomainPath( relativeDomainPath );
					}
					subR.parentNode.setFileName(newtitle);
					subR.currentNode.setFileName(newnames[i]);
					// copy child nodes

					if ( lr.getDrillDownNode() != null ) {
						copyChildNodes( lr.getDrillDownNode());
					}
					if ( subFilesTable != null && subFilesTable.containsKey( oldnames[i] )) {
						subFilesTable.put( newnames[i], subFilesTable.get( oldnames[i] ));
					}
					SaveReport sr = new SaveReport( subR, isDesignMode );
					sr.setSaveNoData( saveWithNoData );
					sr.setSubFilesTable( subFilesTable );
					sr.setDrillDownNode( lr.getDrillDownNode());
					saveToFile( sr, newnames[i], isReportOpenedInPakFormat());
				} catch ( Exception ex ) {
					// If loading or saving fails, the file is copied as it is under the new name
					// instead.
					LOGGER.log( Level.WARNING, "Renaming failed: cannot copy sub-reports", ex );
					Report.copyFile(subFilesTable,oldnames[i],newnames[i]);
				}
			}
			// The vector is refilled in place rather than replaced, so every holder of it, such as
			// subReports, sees the new objects.
			srVector.removeAllElements();
			for ( int i = 0; i < newSubReportVector.size(); i++ ) {
				srVector.addElement( newSubReportVector.elementAt( i ));
			}

			// sub-report handling:
			// report header/footer, set filename parms to the newnames[]
			// report assciated tables, header or details or footer
			// sub-report filename for all tables within
			mainReport.getReportHeader().renameSubReportFileNames( oldnames, newnames );
			mainReport.getPageHeader().renameSubReportFileNames( oldnames, newnames );
			mainReport.getPageFooter().renameSubReportFileNames( oldnames, newnames );
			mainReport.getReportFooter().renameSubReportFileNames( oldnames, newnames );
			ReportTable table = (ReportTable) mainReport.getReportTables().elementAt(0);
			table.getHeader().renameSubReportFileNames( oldnames, newnames );
			table.getFooter().renameSubReportFileNames( oldnames, newnames );
			if ( table instanceof ReportMultiSectionTable ) {
				ReportMultiSectionTable mtbl = (ReportMultiSectionTable) table;
				for ( int i = 0; i < mtbl.countRowBreakHeader(); i++ ) {
					mtbl.getRowBreakHeader( i ).renameSubReportFileNames( oldnames, newnames );
					mtbl.getRowBreakFooter( i ).renameSubReportFileNames( oldnames, newnames );
				}
			}
			table.renameSubReportFileNames( oldnames, newnames );
		}
	}

    /* (non-Javadoc)
     * @see sellerio.reportdesigner.util.IReportMain#getItemName()
	 */
	public String getItemName() {
		return null;
	}

    /* (non-Javadoc)
     * @see sellerio.reportdesigner.util.IReportMain#setItemName()
     */
	public void setItemName( String name ) {
	}
	public boolean isFileNameExisted(String fileName) {
		return false;
	}
	public void insertFileToReportOrganizer(String dbLabel,boolean update) {}
	public void insertFileToReportOrganizer(String loc) {}
	
	public String getPath(String loc){
		return loc;
	}

	public String getBackgroundImagesDir() {
		return ServerMessage.backgroundImagesPath;
	}

	/**
	 * Return the default directory which file dialogs in the Designer will use
	 */
	public String getFileDialogDefaultDirectory( ) {
		return System.getProperty("user.dir"); 
	}

	/**
	 * Return the default directory which browse buttons in the Designer will use, which is the current directory
	 * given.
	 */
	public String getBrowseDialogDefaultDirectory( String curDir ){
		return curDir;
	}
	
	/**
	 * Returns true if this is a parameterized report, i.e. the report has a query file name.
	 */
	public boolean isParameterizedReport() {
		// Needs an open report; an empty query file name counts the same as none.
		return (report.queryFilename != null) && !report.queryFilename.equals("");
	}

	/**
	 * Gets the directory location for report templates that the designer uses.
	 */
	public String getTemplatesDirectory(){
		return browseDir.getReportTemplatesDirectory();
	}

	public void setTemplatesDirectory(String dir){
		// use forward slashes and end the directory with a separator
		dir = QbUtil.replace(dir, "\\","/");
		if(!dir.endsWith("/"))
			dir +="/";
		// For example "C:\reports\tpl" is stored as "C:/reports/tpl/".
		browseDir.setReportTemplatesDirectory(dir);
	}

}/**< ReportMain */
