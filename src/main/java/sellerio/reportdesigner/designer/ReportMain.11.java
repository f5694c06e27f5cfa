package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.designer.globalformat.ExportGlobalFormat;
import sellerio.reportdesigner.designer.globalformat.GlobalFormatDialog;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Design frame. Tab 0 edits the root report, tabs 1 to n-2 edit subReports entries 0 to n-3 (tab i
 * maps to subReports index i-1), and the last tab is the preview.
 */
public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener, IReportMain {

    private final static Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

    public Report report;
    private FileInMemTable subFilesTable = new FileInMemTable();
    private boolean forceRetrieveData = true;
    private String title = SaveReport.VERSIONNAME;
    public boolean isCm = false;
    public boolean isShiftSelected = false;
    private LogoWindow logoWindow;
    JTabbedPane reportDesignerPane;
    public ReportMenuBar menuBar;
    public PreviewPanel previewPanel;
    public DesignPanel designPanel;

    EditPanel editPanel;
    Cursor currentCursor;
    public boolean isDesignMode = true;
    boolean bringChartEditorToFront = false;

    Object chartEditor;
    private JTree drillDownTree = null;
    private JTree old_drillDownTree = null;
    protected DrillDownNavigationFrame drillDownNavigationFrame = null;
    private int currentReportIndex = 0;
    protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();
    public int displayRowState = 0;
    public boolean useLiveData = false;
    public boolean firstTimePreview = true;
    boolean openSubReport = false;
    boolean removeSubReport = false;

    private boolean wasPreviewPanel = false;
    private int prevSelectedPanel;
    private boolean prevPasteEnabled = false;
    public String relativeDomainPath = "";
    protected boolean isReportOpenedInPakFormat = false;

    /**
     * Handles every tab switch. Moving between design tabs reopens the chosen report into the
     * shared report object. If that open fails, the previous tab is selected again.
     */
    public void stateChanged(ChangeEvent e) {
        try {
            deselectGroupOption();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
        }
        int selectedPanel = reportDesignerPane.getSelectedIndex();
        if (selectedPanel == reportDesignerPane.getTabCount() - 1) {
            prevPasteEnabled = menuBar.paste.isEnabled();
            wasPreviewPanel = true;
        }
        menuBar.updateMenu();
        updateFileMenu();

        if (selectedPanel < 0) {
            return;
        }

        if (report == null) {
            return;
        }

        if (!title.toUpperCase().endsWith(".STL") && subReports == null) {
            return;
        }

        boolean opened = false;
        int oldReportIndex = currentReportIndex;

        // While a subreport is being removed, tab changes only refresh the menus and nothing is
        // reopened.
        if (removeSubReport) {
            return;
        }

        if (selectedPanel < reportDesignerPane.getTabCount() - 1) {
            isDesignMode = true;
            menuBar.setMenuEnabled(true);
            if (selectedPanel != currentReportIndex) {
                // Only the report being left is uncached. Index 0 has no subReports entry, so the
                // root is never cleared here.
                if (currentReportIndex > 0) {
                    subReports.elementAt(currentReportIndex - 1).clearReportCache();
                }

                if (drillDownNavigationFrame != null) {
                    drillDownNavigationFrame.setVisible(false);
                    drillDownNavigationFrame.dispose();
                }
                designPanel = (DesignPanel) reportDesignerPane.getSelectedComponent();
                editPanel = designPanel.editPanel;

                // The drill-down state is saved before opening so it can be put back when the open
                // fails.
                DrillDownNode ddn = report.currentNode;
                DrillDownNode pn = report.parentNode;
                JTree ddt = drillDownTree;

                // openSubReport is true only while the open calls below run.
                openSubReport = true;
                if (selectedPanel == 0) {
                	opened = loadRootReport();
                } else {
                    // Keeps the last tree that does not belong to a subreport. loadRootReport
                    // reinstates it when returning to a drill-down file.
                    if (((DrillDownNode) drillDownTree.getModel().getRoot()).getFileName().indexOf("SubReport/") < 0) {
                        old_drillDownTree = drillDownTree;
                    }

                    // The top name is recorded once, from the file open before the first
                    // subreport.
                    if (subFilesTable.getTopName() == null) {
                    	subFilesTable.setTopName(getFileName());
                    }

                    SubReportObject subr = subReports.elementAt(selectedPanel - 1);
                    opened = openFile(subr.getFileName(), subr.getFileName(), report, subr.getByteArray());
                    // If openFile left the tree unchanged, the subreport gets its own one-node
                    // ROOT tree. This stops it reusing the root report's navigation.
                    if (opened && drillDownTree == ddt) {
                        DrillDownNode newNode = new DrillDownNode("ROOT");
                        report.currentNode = newNode;
                        setDrillDownTree(new JTree(newNode));
                        newNode.setFileName(subr.getFileName());
                        newNode.setSelected(true);
                        newNode.setDomainPath(this.relativeDomainPath);
                    }
                }
                openSubReport = false;
                // Open failed, so fall back to the tab that was showing. If report is now null,
                // that report is reopened. If the reopen also fails, the frame closes.
                if (!opened) {
                    designPanel = (DesignPanel) reportDesignerPane.getComponentAt(currentReportIndex);
                    editPanel = designPanel.editPanel;
                    if (report == null) {
                        if (currentReportIndex == 0) {
                            opened = openFile(null, ddn.getFileName());
                            menuBar.setMenuEnabled(true);
                            try {
                                designPanel.designToolBar.setEnabled(true);
                                designPanel.designToolBar2.setEnabled(true);
                                previewPanel.previewToolBar.setEnabled(true);
                            } catch (Exception ex) {
                                LOGGER.log(Level.FINEST, "Failed to initialize toolbars", ex);
                            }
                        } else {
                            SubReportObject subr = subReports.elementAt(currentReportIndex - 1);
                            opened = openFile(subr.getFileName());
                        }

                        if (!opened) {
                            close();
                            return;
                        }
                    }
                    report.currentNode = ddn;
                    drillDownTree = ddt;
                    // This re-fires the listener with selectedPanel equal to currentReportIndex,
                    // which skips the reopen branch.
                    reportDesignerPane.setSelectedIndex(currentReportIndex);
                    return;
                } else if (selectedPanel == 0) {
                    report.parentNode = null;
                } else if (oldReportIndex == 0) {
                    if (ddn != null) {
                        report.parentNode = ddn;
                    }
                } else if (oldReportIndex > 0) {
                    report.parentNode = pn;
                }
            } else if (report.isCrossTabFixedField()) {
                currentCursor = getCursor();
                try {
                    do_retrieveWithoutDataUpdate(true);
                    displayRowState = 0;
                    firstTimePreview = true;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Failed to reload report", ex);
                } finally {
                    setCursor(currentCursor);
                }
            }

            // This is reached only after a successful open, so currentReportIndex always names the
            // report actually loaded.
            currentReportIndex = selectedPanel;
            if (currentReportIndex != 0) {
                menuBar.setMenuForSubReport();
                designPanel.designToolBar.setToolbarForSubReport();
            } else if (report.currentNode != null && drillDownTree != null &&
                       !report.currentNode.equals((DrillDownNode)drillDownTree.
                                                  getModel().getRoot())) {
                menuBar.setMenuForDrillDown();
                designPanel.designToolBar.setToolbarForDrillDown();
            } else {
                menuBar.setMenuEnabled(true);
                try {
                    designPanel.designToolBar.setEnabled(true);
                    designPanel.designToolBar2.setEnabled(true);
                    previewPanel.previewToolBar.setEnabled(true);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Cannot enable toolbars", ex);
                }
            }

            menuBar.allowCrosstabElementMove.setSelected(isAllowCrosstabElementMove());
            menuBar.enableToc.setSelected(isEnableToc());
            menuBar.showCellOutline.setSelected(report.showCellOutline);
            menuBar.shift.setSelected(isShiftSelected);
            menuBar.formulaName.setSelected(report.showFormulaNameSelected);
            menuBar.prevParamPrompt.setSelected(report.isPrevParamPrompt);

            if (report != null && report.isCrossTab()) {
                menuBar.allowCrosstabElementMove.setEnabled(true);
            } else {
                menuBar.allowCrosstabElementMove.setEnabled(false);
            }
            designPanel.requestFocus();
            // Paste is restored only when returning from preview to the same design tab it was
            // left from.
            if (prevSelectedPanel == selectedPanel && wasPreviewPanel &&
                prevPasteEnabled) {
                designPanel.rulerPanel.enablePaste();
            }
            prevSelectedPanel = selectedPanel;
            wasPreviewPanel = false;
        } else if (selectedPanel == reportDesignerPane.getTabCount() - 1) {
            if (drillDownNavigationFrame != null) {
                drillDownNavigationFrame.setVisible(false);
                drillDownNavigationFrame.dispose();
            }

            // The first preview without live data asks for data options. Cancelling returns to the
            // design tab without previewing.
            if (firstTimePreview && !useLiveData &&!setPreviewDataOptions()) {
                reportDesignerPane.setSelectedIndex(currentReportIndex);
                return;
            }

            if (useLiveData) {
                report.useBackupData = false;
                if (!promptParamValue()) {
                    reportDesignerPane.setSelectedIndex(currentReportIndex);
                    return;
                }
            }

            isDesignMode = false;
            // The panel is refreshed with the update flag off. The old value is restored even when
            // updatePanel throws, because that exception is caught.
            boolean old = isUpdateReport();
            setUpdateReport(false);
            try {
                previewPanel.updatePanel();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to update preview panel", ex);
            }
            setUpdateReport(old);
            if (isUpdateReport()) {
                currentCursor = getCursor();
                try {
                    // With live data, the first preview (state 0) retrieves and moves to state 2.
                    // A forced refresh retrieves again.
                    if (displayRowState == 0 && useLiveData) {
                        do_retrieve();
                        displayRowState = 2;
                    } else if (forceRetrieveData && useLiveData) {
                        do_retrieve();
                    } else if (report.getReportType() == 2 && (report.dbInfo == null || !(report.dbInfo instanceof QueryFileInfo)) || displayRowState != 1) {
                        if (report.getReportType() == 2 && report.isCrossTabFixedField()) {
                            do_retrieveWithoutDataUpdate(isDesignMode);
                        } else {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            previewPanel.updatePanel();
                        }
                    } else {
                        do_retrieve();
                        displayRowState = 2;
                    }
                    // Both flags are cleared only if no exception escaped, so a failed preview is
                    // retried in full next time.
                    forceRetrieveData = false;
                    firstTimePreview = false;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Failed to update report", ex);
                } finally {
                    setCursor(currentCursor);
                }
            }
            menuBar.setMenuForPreview();
        }
    }

    /**
     * Picks the root file: the parent node's file resolved through subFilesTable if there is one,
     * otherwise the current file name. The name is then mapped to the pak or rpt form. Returns
     * false, never throws, if nothing opens.
     */
    private boolean loadRootReport() {
    	boolean opened = false;
    	
    	String filename = getFileName();
    	
    	if (report.parentNode != null) {
    		filename = report.parentNode.getFileName(subFilesTable);
    		// Returning to a drill-down file restores the tree saved before the subreport was
    		// opened.
    		if (filename.indexOf("DrillDown/") > -1)
    			setDrillDownTree(old_drillDownTree);
    	}
    	if (isReportOpenedInPakFormat()) {
    		filename = SaveReport.getPakFileName(filename);
    	} else {
    		filename = getFileNameWithExtension(filename, getRPTFileName());
    	}   	
    	
        try {
        	 if (Report.fileExists(subFilesTable, filename))
        		 opened = openFile(filename);
        	 else {
        		 // For example, "a/b/rep.xml" becomes "a/b/rep.rpt".
        		 if (filename.endsWith(".xml"))
        			 filename = filename.substring(0, filename.length() - 4) + ".rpt";
        		 
        		 if (Report.fileExists(subFilesTable, filename))
        			 opened = openFile(filename);
        		 else {
        			 // fall back to the templates directory, by file name only
        			 filename = filename.replace('\\', '/');
        			 // For example, "C:\r\rep.rpt" becomes "C:/r/rep.rpt" and then "rep.rpt".
        			 filename = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
        			 opened = openFile(getTemplatesDirectory() + filename);
        		 }
        	 }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot open file", ex);
        }
        
        return opened;
	}

	public void selectDesignPanel() {
        reportDesignerPane.setSelectedIndex(0);
    }

    public void selectPreviewPanel() {
        reportDesignerPane.setSelectedIndex(reportDesignerPane.getTabCount() -
                                            1);
    }

    /**
     * Delete and Backspace both remove the selected element.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE ||
            e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            deleteElt();
        }
    }

    public void keyTyped(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {}

    /**
     * Closing goes through exit() rather than the default frame handling.
     */
    public void windowClosing(WindowEvent e) {
        exit();
    }

    public void windowOpened(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {
        if (logoWindow != null) {
            logoWindow.closeWindow();
        }
    }

    public void windowDeiconified(WindowEvent e) {}

    /**
     * Invoked when the Window is set to be the active Window. Brings the
     * chart editor to the front if it was requested.
     *
     * @param e the event to be processed
     */
    public void windowActivated(WindowEvent e) {
        try {
            if (bringChartEditorToFront && chartEditor != null) {
                ( (Frame) chartEditor).toFront();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to bring chart editor to front", ex);
        }
        // Cleared on every activation, so one request brings the editor forward at most once.
        bringChartEditorToFront = false;
    }

    public void windowDeactivated(WindowEvent e) {

    }

    /**
     * Sends an add-user request to the report server. Returns null on success. Otherwise it
     * returns the server's message, a "can't contact" text with server info, or a stack trace.
     * Name and password are sent, encoded, only when not fromOrganizer. A non-null name is
     * recorded as the org user on success either way.
     */
    public static String addUser(String name, String password, boolean fromOrganizer, boolean fromQbDesigner) {
        String errmessage = null;
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bstream);
            // The leading short and the add/remove boolean are written in the same order as in
            // removeUser.
            dout.writeShort(30831);
            dout.writeBoolean(true); //add user
            dout.writeBoolean(fromOrganizer);
            dout.writeBoolean(fromQbDesigner);
            if (!fromOrganizer) {
                IOUtil.writeString(dout, Coder.encode(name));
                IOUtil.writeString(dout, Coder.encode(password));
            }

            IConnection socket=null;
            try {
                socket = ServerMessage.createConnection();
                byte[] array = bstream.toByteArray();
                // The content length is declared before the body is written.
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Cannot contact Report server", ex);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
                }

                return LanguageEncoder.getText("Can't contact Report Server at") + "\n " + ServerMessage.getServerInfo();
            }

            DataInputStream dstream = null;
            try {
                dstream = new DataInputStream(socket.getInputStream());
                // The reply is an int code. Zero is success; any other code is followed by a
                // message string.
                int code = dstream.readInt();
                if (code != 0) {
                    errmessage = IOUtil.readString(dstream, true);
                }
            }catch(Exception ex) {
                LOGGER.log(Level.FINE, "Failed to read data", ex);
                return IOUtil.getStackTrace(ex);
            } finally {
                if (dstream != null) {
                    dstream.close();
                }
                try {
                    socket.close();
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
                }
            }
        } catch (Exception ex) {
        	LOGGER.log(Level.FINE, "Can't add user", ex);
        	return IOUtil.getStackTrace(ex);
        }
        if (errmessage == null) {
            if (name != null) {
            	ServerMessage.setOrgUserName(name);
            }
        }
        return errmessage;
    }

    /**
     * Does nothing when no server is in use. A nonzero reply code is rethrown as an IOException
     * carrying the server's message. The socket is closed on every path after it is created.
     */
    public static void removeUser(boolean fromOrganizer, boolean fromQbDesigner) throws Exception {
        if (!ServerMessage.useServer) {
            return;
        }
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        dout.writeShort(30831);
        dout.writeBoolean(false); //false means remove
        dout.writeBoolean(fromOrganizer);
        dout.writeBoolean(fromQbDesigner);

        IConnection socket = ServerMessage.createConnection();
        String errmessage = null;
        try {
            byte[] array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();

        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to write data to output stream", ex);
            socket.close();
            throw ex;
        }

        DataInputStream dstream = null;
        try {
            dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) {
                errmessage = IOUtil.readString(dstream, true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to read data", ex);
            throw ex;
        } finally {
            if (dstream != null) {
                dstream.close();
            }
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
            }
        }
        if (errmessage != null) {
            throw new java.io.IOException(errmessage);
        }
    }

    /**
     * Starts the designer without a server. Options are prefix-matched, unknown ones are ignored,
     * and a later duplicate overrides an earlier one. Each substring length equals its prefix
     * length, for example 6 for "-file:".
     */
    public static void main(String[] args) {
        QbUtil.setWindowsLAF();

        try {
        	ServerMessage.useServer = false;

        	if (LCKey.isDashboardOnly()) {
        		throw new Exception("Invalid license key for ReportDesigner: Please contact sales@vendor.example!");
        	}
        	String filename = null,
        	enc = null;
        	String templates_dir = null;
        	boolean metricSys = false;
            String xmlEncoding = null;
            String paperSize = null;
        	for (String arg : args) {
        		if (arg.startsWith("-file:")) {
        			filename = arg.substring(6);
        		} else if (arg.startsWith("-enc:")) {
        			enc = arg.substring(5);
        		} else if (arg.startsWith("-xmlEncoding:")) {
                    xmlEncoding = arg.substring(13);
                    // A blank encoding leaves the current XML encoding in place.
                    if (xmlEncoding != null && !xmlEncoding.trim().equals(""))
                        ServerMessage.setXMLEncoding(xmlEncoding);
                } else if (arg.startsWith("-paperSize:")) {
                    paperSize = arg.substring(11);
                    ServerMessage.setPaperSize(paperSize);
                } else if (arg.startsWith("-metricSystem:")) {
        			// Only the text "true", in any case, turns on the metric system. Anything else
        			// means false.
        			metricSys = arg.substring(14).trim().equalsIgnoreCase("true");
        		} else if (arg.startsWith("-templatesDirectory:")) {
        			templates_dir = arg.substring(20);
        		}
        		else if (arg.startsWith("-debug:")) {
        			QbDebug.setDebugMode(arg.substring(7));
        		}
        	}

        	ReportMain reportMain = new ReportMain(true, filename, enc);
        	reportMain.isCm = metricSys;

        	reportMain.setVisible(true);

        	// The templates directory is applied after the frame is shown.
        	if (templates_dir != null) {
        		reportMain.setTemplatesDirectory(templates_dir);
        	}

        } catch (Throwable t) {
        	// Any startup failure, including the license check, is logged and not rethrown.
        	LOGGER.log(Level.SEVERE, "Cannot start program", t);
        }
    }

    /**
     * The global-format setters differ only in the int passed to GlobalFormatDialog.
     */
    public void setGlobalFormatLabel() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                6);
        gfd.setVisible(true);
    }

    public void setGlobalFormatChart() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                0);
        gfd.setVisible(true);
    }

    public void setGlobalFormatColumn() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                4);
        gfd.setVisible(true);
    }

    public void setGlobalFormatFormula() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                5);
        gfd.setVisible(true);
    }

    public void setGlobalFormatImage() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                3);
        gfd.setVisible(true);
    }

    public void setGlobalFormatGrid() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                1);
        gfd.setVisible(true);
    }

    public void setGlobalFormatLine() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                2);
        gfd.setVisible(true);
    }

    public void setGlobalFormatColumnHeader() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                12);
        gfd.setVisible(true);
    }

    public void setGlobalFormatTitle() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                13);
        gfd.setVisible(true);
    }

    /**
     * Writes the report's global formats to a chosen XML file. Cancelling the dialog or declining
     * overwrite does nothing. The browse directory is remembered before the overwrite check.
     */
    public void exportGlobalFormat() {
        ExportGlobalFormat export = new ExportGlobalFormat(report);
        try {
            String
                    directory = getBrowseDirectories().getGlobalFormatDir();
            OpenFileDialog fDialog = new OpenFileDialog(this,
                    LanguageEncoder.getText("Export Global Formats"),
                    directory, new String[] {"XML"}, directory);
            fDialog.setVisible(true);
            String selectedFile = fDialog.getSelectedFile();
            if (selectedFile == null) {
                return;
            }
            getBrowseDirectories().setGlobalFormatDir(fDialog.
                    getCurrentDirectory());

            // For example, "fmt" becomes "fmt.xml", while "FMT.XML" is kept as is.
            if (!selectedFile.toUpperCase().endsWith(".XML")) {
                selectedFile += ".xml";
            }
            if (!OverWriteDialog.continueSave(this, selectedFile)) {
                return;
            }

            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            export.exportXML(selectedFile);
            setCursor(currentCursor);
        } catch (IOException ex) {
            LOGGER.log(Level.FINE, "Failed to export global format", ex);
            // The cursor is restored on the IOException path as well as after a successful export.
            setCursor(currentCursor);
            String msg = ex.getMessage();
            errorMessage(msg);
        }
    }
}
