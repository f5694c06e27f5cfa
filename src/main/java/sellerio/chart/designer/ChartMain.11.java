package sellerio.chart.designer;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ColMetaData;
import sellerio.chart.DrillDownNode;
import sellerio.chart.DrillHistory;
import sellerio.chart.HorzVertLine;
import sellerio.chart.LoadChart;
import sellerio.chart.MultiDimData;
import sellerio.chart.ReadDataFile;
import sellerio.chart.TrendLine;
import sellerio.common.client.FileInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.ControlRange;
import sellerio.util.PickData;

public class ChartMain extends JFrame
        implements ActionListener, ItemListener, WindowListener,
        ComponentListener, javax.swing.event.ChangeListener {
    public static final String SAVE_QUESTION = LanguageEncoder.getText("Save changes?");
    private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());
    public ChartPanel chartPanel;
    protected boolean modified;
    protected JMenu drillDownmenu;
    protected JMenuItem closeitem;
    protected JMenuItem saveitem;
    protected JMenuItem saveasitem;
    protected JMenuItem templateitem;
    protected JMenuItem exportitem;
    protected boolean isForBean = false;
    JMenu editmenu;
    JMenu formatmenu;
    JMenu chartTypemenu;
    JMenu datamenu;
    JMenu layoutmenu;
    JMenuItem dialForegroundImage;
    JMenuItem dialBackgroundImage;
    Chart chart;
    JPanel globalPanel;
    String filename;
    boolean isOpen;
    MessageDialog checksaveDialog;
    MessageDialog exitdialog;

    boolean firstErrorEncounter = true;

    JMenuItem gobackItem;
    Vector<Object> linkhistory = new Vector<Object>();
    boolean bgoback2 = false;
    Chart parentChart = null;

    boolean isDrillDownDefined = false;
    String drillTemplateName = null;
    String oldTitle = null;
    DrillHistory drillHistory = null;
    Vector<ColMetaData> originalMetaData = null;
    ColData[] originalColData = null;
    RecordFrame recordFrame;
    ViewTableFrame viewTableFrame;
    DataSourceInfoFrame dataSourceInfoFrame = null;
    private JTree drillDownTree = null;
    private boolean showReportDataHasChangedDialog = false;

    public void do_Open() {
        // Opening another file is refused while a drilled-down chart is shown.
        if (isDrillDownDefined && parentChart != null && parentChart.getDrillNumber() > 0){
            showHint(LanguageEncoder.getText("This function is only available for top level chart."), true);
            return;
        }
        // With unsaved changes only the save question is shown here; isOpen marks that it came
        // from Open.
        if (modified && chart != null) {
            isOpen = true;
            checksaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"),
                true, true, LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + "," + LanguageEncoder.getText("Cancel"));
            checksaveDialog.addActionListener(this);
            checksaveDialog.show(SAVE_QUESTION);
        } else {
            if (chart != null) {
                do_Close();
            }

            OpenSaveDialog dialog = new OpenSaveDialog(this, LanguageEncoder.getText("Open File..."), 1);
            dialog.setCurrentDirectory(getBrowseDirectories().getChartTemplatesDirectory());
            dialog.setVisible(true);

            try {
                // The chosen directory is remembered only if it exists; any failure is logged and
                // ignored.
                if (new FileInfo(dialog.getCurrentDirectory()).exists()) {
                    getBrowseDirectories().setChartTemplatesDirectory(dialog.getCurrentDirectory());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to set templates directory", ex);;
            }
        }
    }

    public boolean do_openChart(String file) {
        // This local isOpen shadows the field and holds only this call's result.
        boolean isOpen = do_openChart(file, (byte[]) null, false);

        if (isOpen) {
            clearUndoRedoList();

            clearItemName();

            // The title is set only by this overload; the byte-array overload leaves it unchanged.
            setTitle(getChartFile());
        }

        return isOpen;
    }

    public boolean do_openChart(String file, byte[] bytes) {
        boolean isOpen = do_openChart(file, bytes, false);
        if (isOpen) {
            clearUndoRedoList();
        }
        return isOpen;
    }

    public boolean do_openChart(String file, byte[] bytes, boolean dontExpandSubFilesForPac) {
        // Clears the flag that do_Open sets before asking to save, so it is false on every early
        // return.
        isOpen = false;
        
        if (file == null) {
            return false;
        }
        
        // Names without a known extension get ".cht" appended, so "sales" becomes "sales.cht" and
        // "sales.txt" becomes "sales.txt.cht"; the URL check below sees the appended name.
        if (!file.toLowerCase().endsWith(".tpl") && !file.toLowerCase().endsWith(".cht") && !file.toLowerCase().endsWith(".xml") && !file.toLowerCase().endsWith(".qch") && !file.toLowerCase().endsWith(".pac")) {
            file += ".cht";
        }

        if (file.toLowerCase().startsWith("http://") || file.toLowerCase().startsWith("https://")) {
            new JMessageDialog(this, LanguageEncoder.getText("Warning"), "Cannot open URL path file in designer", 6);
            return false;
        }

        // The panel stays disabled while loading; every failure path below re-enables it before
        // returning false.
        chartPanel.setEnabled(false);

        Chart newchart;
        ReadDataFile readfile = new ReadDataFile();

        if (IOUtil.isXMLFormat(file)) {
            try {
                newchart = readfile.createXMLChart(file, chartPanel);
                setDrillDownTree(new JTree(new DrillDownTreeModel(newchart.currentNode)));
            } catch (Exception ex) {
                // A failed XML load leaves the current chart and tree unchanged.
                LOGGER.log(Level.FINE, "Cannot create chart", ex);
                new MessageDialog(this, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Cannot create chart!\n") + ex.toString());
                chartPanel.setEnabled(true);
                return false;
            }
        } else {
            DataInputStream din;
            if (bytes != null) {
                din = new DataInputStream(new ByteArrayInputStream(bytes));
            } else {
                try {
                    din = readfile.getInputStream(chart, file);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Can't read file", ex);
                    new MessageDialog(this, LanguageEncoder.getText("Error")).
                            show(LanguageEncoder.getText("File not found!\n") + file);
                    chartPanel.setEnabled(true);
                    return false;
                }

            }

            try {
                LoadChart lchart = new LoadChart();
                lchart.setDontExpandSubFilesForPac(dontExpandSubFilesForPac);
                newchart = lchart.load(chartPanel, din, file.endsWith(".tpl"), null);

                // Carries the current chart's sub-files table into the new chart so its entries
                // outlast the replacement.
                if (chart != null) {
                    newchart.mergeSubFilesTable(chart.getSubFilesTable());
                }
                // When the file holds a drill-down tree, its root is selected, shown in the tree
                // view and made the chart's current node.
                if (lchart.getDrillDownNode() != null) {
                    lchart.getDrillDownNode().setSelected(true);
                    setDrillDownTree(new JTree(new DrillDownTreeModel(lchart.getDrillDownNode())));
                    newchart.currentNode = lchart.getDrillDownNode();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to load chart", ex);
                new MessageDialog(this, LanguageEncoder.getText("Error")).
                        show(LanguageEncoder.getText("Invalid file format!\n") + ex.toString());
                chartPanel.setEnabled(true);
                try {
                    readfile.close();
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Failed to close read data file", ex2);
                }
                return false;
            } catch (Error err) {
                LOGGER.log(Level.FINE, "Failed to load chart", err);
                new MessageDialog(this, LanguageEncoder.getText("Error")).
                        show(LanguageEncoder.getText("Invalid file format!\n") + err.toString());
                chartPanel.setEnabled(true);
                try {
                    readfile.close();
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Failed to close read data file", ex2);
                }
                return false;
            }
            try {
                readfile.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Failed to close read data file", ex2);
            }
        }
        
        setURLForRelativeImagePath(newchart);
        boolean success = openNewChart(newchart, file);
        if (success) {
            insertLastOpenedFile(file);
        }
        // Runs whatever openNewChart returned; the histogram menu state follows the loaded chart.
        if(newchart.isHistogram()){
            setMenuForHistogram(false);
        }
        return success;
    }
    
    // Opens a linked or drilled-down chart; returns the entry to push onto the go-back history, or null on failure.
    private Object do_openChart(String s, Object[] params) {
        Object object = null;

        String chartName = filename;

        java.awt.Cursor currentCursor = getCursor();
        if (!s.toLowerCase().endsWith(".cht") && !s.toLowerCase().endsWith(".tpl") &&
                !s.toLowerCase().endsWith(".xml") && !s.toLowerCase().endsWith(".qch")) {
            return null;
        }
        try {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            Chart cht;
            if (params == null) {
                LoadChart lr = new LoadChart();
                // Shares the current sub-files table so referenced sub-files resolve the same way
                // as in the open chart.
                lr.setSubFilesTable(chart.getSubFilesTable());
                cht = lr.loadChartFromFile(this, s, null);
                if (lr.getDrillDownNode() != null) {
                    cht.currentNode = lr.getDrillDownNode();
                }
                
            } else {
                
                chartName = chart.currentNode.getFileName();

                Vector<Object[]> vect = new Vector<Object[]>();
                vect.addElement(params);
                LoadChart loadChart = new sellerio.chart.LoadChart();
                loadChart.setSubFilesTable(chart.getSubFilesTable());
                // The single parameter row filters the child chart's data to the picked values.
                cht = loadChart.loadChartFromFile(this, s, vect);
                // Drilling moves the current node one level down, always to the first child.
                cht.currentNode = chart.currentNode.getChildAt(0);
                object = chart;
            }
            // The cursor is restored on success here and on failure after the catch.
            setCursor(currentCursor);
            if (object == null) {
                if (chartName != null && !chartName.equals("")) {
                    object = chartName;
                } else {
                    object = chart;
                }
            }
            if (!openNewChart(cht, s)) {
                return null;
            }
            repaint();

            if(chart.isHistogram()){
                setMenuForHistogram(false);
            }
            return object;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to open chart", ex);
        }
        setCursor(currentCursor);
        return null;
    }
    
    protected boolean openNewChart(Chart newchart, String file) {
        return openNewChart(newchart, file, false);
    }

    protected boolean openNewChart(Chart newchart, String file, boolean showReportDataHasChangedDialog) {
        // Stored for later use by checkDataSource and related calls.
        this.showReportDataHasChangedDialog = showReportDataHasChangedDialog;
        if (chart != null) {
            // An existing chart is replaced in place; the first chart instead enables the menus
            // before being set.
            setChart(newchart, true);
            if (isForBean) {
                modified = true;
            }

            chartPanel.setEnabled(true);
        } else {
            do_enable();

            if (isForBean) {
                modified = true;
            }
            
            setNewChart(newchart);
        }
        // For a drill-down tree, the window's file name is the root node's file, unless the file
        // is a .pac or the root has no name; then the opened file is used, and a .pac name is also
        // written into the root.
        if (drillDownTree != null &&
                drillDownTree.getModel().getChildCount(drillDownTree.getModel().getRoot()) > 0) {
            String rootFile = ((DrillDownNode) drillDownTree.getModel().getRoot()).getFileName();
            if ((!file.toLowerCase().endsWith(".pac")) && (rootFile != null) && (!rootFile.trim().equals(""))) {
                setFileName(rootFile);
            } else {
                setFileName(file);
                if (file.toLowerCase().endsWith(".pac")) {
                    ((DrillDownNode) drillDownTree.getModel().getRoot()).setFileName(file);
                }
            }
        } else {
            setFileName(file);
        }
        
        toFront();
        // The newly opened chart becomes the parent for drill-down; drill-down counts as defined
        // only when its drillDownVector is non-empty.
        parentChart = newchart;

        if (parentChart.drillDownVector != null && parentChart.drillDownVector.size() > 0) {
            isDrillDownDefined = true;
        } else {
            isDrillDownDefined = false;
        }
        
        drillTemplateName = parentChart.drillTemplateName;
        // Saved drill state belongs to the previous chart and must not survive the switch.
        oldTitle = null;
        originalMetaData = null;
        originalColData = null;
        drillHistory = null;

        // Zoom and histogram options are available only while drill-down is off; the
        // non-drill-down menu is enabled either way.
        if (isDrillDownEnabled()) {
            enableNonDrillDownMenu(true);
            enableZoomHistOptions(false);
        } else {
            enableNonDrillDownMenu(true);
            enableZoomHistOptions(true);
        }

        checkDataSource();

        return true;
    }
    
    
    protected void do_disable() {
        if (CustomizeElement.isERES()) {
            setTitle(CustomizeElement.getCustomData("[ERES Organizer][Text][Chart Designer Title]",
                LanguageEncoder.getText("Chart Designer")));
        } else {
            setTitle(CustomizeElement.getCustomData("[Organizer][Text][Chart Designer Title]",
                LanguageEncoder.getText("Chart Designer")));
        }

        showHint("");
        if (getChartFile() != null) {
            clearItemName();
        }
        filename = null;

        editmenu.setEnabled(false);
        formatmenu.setEnabled(false);
        drillDownmenu.setEnabled(false);
        chartTypemenu.setEnabled(false);
        datamenu.setEnabled(false);
        layoutmenu.setEnabled(false);

        closeitem.setEnabled(false);
        saveitem.setEnabled(false);
        saveasitem.setEnabled(false);
        templateitem.setEnabled(false);
        exportitem.setEnabled(false);
        
        globalPanel.setEnabled(false);
    }

    protected void do_enable() {
        chartPanel.setEnabled(true);
        
        globalPanel.setEnabled(true);

        editmenu.setEnabled(true);
        formatmenu.setEnabled(true);
        drillDownmenu.setEnabled(true);
        chartTypemenu.setEnabled(true);
        datamenu.setEnabled(true);
        layoutmenu.setEnabled(true);

        closeitem.setEnabled(true);
        saveitem.setEnabled(true);
        saveasitem.setEnabled(true);
        templateitem.setEnabled(true);
        exportitem.setEnabled(true);
        
        // Dial image items are enabled only for chart type 17; for any other type both images are
        // cleared.
        if (chart != null && chart.chartType == 17) {
            dialForegroundImage.setEnabled(true);
            dialBackgroundImage.setEnabled(true);
        } else {
            dialForegroundImage.setEnabled(false);
            dialBackgroundImage.setEnabled(false);
            if (chart != null) {
                chart.setDialPlotBGImage(null, 3);
                chart.setDialPlotFGImage(null, 3);
            }
            repaint();
        }
        
        toFront();

    }

    private void do_viewRecord() {
        // Each frame is created once and reused; later calls only bring it to the front.
        if (recordFrame == null) {
            recordFrame = new RecordFrame(this, LanguageEncoder.getText("View Table"), chart.colData);
            recordFrame.setVisible(true);
        } else {
            recordFrame.toFront();
        }
    }
    
    private void do_viewTable() {
        if (viewTableFrame == null) {
            viewTableFrame = new ViewTableFrame(this, "View Chart Data", chart);
            viewTableFrame.setVisible(true);
        } else {
            viewTableFrame.toFront();
        }
    }
    
    private void do_viewDataSourceInfo() {
        if (dataSourceInfoFrame == null) {
            dataSourceInfoFrame = new DataSourceInfoFrame(this, LanguageEncoder.getText("View Data Source Info"));
            dataSourceInfoFrame.setVisible(true);
        } else {
            dataSourceInfoFrame.toFront();
        }
    }

    void qbpaint() {
        chartPanel.paint();
        // After each paint the flag is reset so the next painting error is reported again.
        firstErrorEncounter = true;
    }

    void qbrepaint() {
        chartPanel.repaint();
        firstErrorEncounter = true;
    }

    void do_DefineControlRange() {
        do_DefineControlRange(null);
    }

    void do_DefineControlRange(ControlRange controlRange) {
        if (!chart.isControlRangeEnabled()) {
            MessageDialog.showError(this, true, LanguageEncoder.getText("This chart type does not support control area!"));
            return;
        }
        new ControlRangeListDialog(this, controlRange).setVisible(true);
    }

    void do_DefineTrendLine() {
        do_DefineTrendLine(null);
    }

    void do_DefineTrendLine(sellerio.chart.TrendLine tline) {
        // && binds tighter than ||: a new line (null) is checked against the chart type, an
        // existing line checks itself.
        if (tline == null && sellerio.chart.TrendLine.invalidchart(chart)
                || tline != null && tline.invalidchart()) {
            MessageDialog.showError(this, true, LanguageEncoder.getText("TrendLine does not support this chart type!"));
            return;
        }
        new TrendLineListDialog(this).show(tline);
    }

    void do_DefineHorzVertLine() {
        do_DefineHorzVertLine(null);
    }

    void do_DefineHorzVertLine(sellerio.chart.HorzVertLine hline) {
        if (hline == null && sellerio.chart.HorzVertLine.invalidchart(chart)
                || hline != null && hline.invalidchart()) {
            MessageDialog.showError(this, true, LanguageEncoder.getText("Horz/Vert Line does not support this chart type!"));
            return;
        }
        new HorzVertLineListDialog(this).show(hline);
    }

    private void do_DefineHyperLink() {
        PickData pd = null;

        // For types other than 12, blank strings mark which pick fields apply: category always,
        // then series or sumBy by dimension; other dimensions leave series and sumBy null.
        if (chart.chartType != 12) {
            pd = new PickData();
            pd.category = "";
            switch (chart.dataDim) {
                case 2:
                    if (chart.isStackType()) {
                        pd.sumBy = "";
                    } else {
                        pd.series = "";
                    }
                    break;
                case 3:
                    pd.sumBy = "";
                    pd.series = "";
                    break;
            }
        }
        do_DefineHyperLink(pd, true);
    }

    void do_DefineHyperLink(PickData pd, boolean showfirst) {
        if (parentChart != null && parentChart.isDrillDownDefined()) {
            MessageDialog.showError(this, true, "Cannot add hyperlink to drill-down chart!");
            return;
        } else {
            // Type 12 uses the surface dialog and never reads pd, which stays null for that type.
            if (chart.chartType == 12) {
                HyperLinkListForSurfaceDialog hs = new HyperLinkListForSurfaceDialog(this,
                        LanguageEncoder.getText("Define HyperLink..."));

                hs.setVisible(true);
                
                // The chart is marked modified as soon as the surface dialog closes, whether or
                // not anything changed.
                setModified();

                if (!showfirst) {
                    hs.show(pd);
                }
            } else {
                // Always true for a PickData built above, since category is set to a blank string.
                if (pd.category != null || pd.series != null || pd.sumBy != null) {
                    HyperLinkListDialog hd = new HyperLinkListDialog(this,
                            LanguageEncoder.getText("Define HyperLink..."), pd);

                    if (!showfirst) {
                        hd.show(pd);
                    }
                    hd.setVisible(true);
                }
            }
        }
    }

    void do_goback() {
        if (linkhistory.size() > 0) {
            // With unsaved changes only the save question is shown; bgoback2 records that it came
            // from go-back.
            if (modified) {
                bgoback2 = true;
                exitdialog = new MessageDialog(this, LanguageEncoder.getText("Question"),
                    true, true, LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + "," + LanguageEncoder.getText("Cancel"));
                exitdialog.addActionListener(this);
                exitdialog.show(SAVE_QUESTION);
            } else {
                // A Chart entry is reopened from memory under the current file name; a String
                // entry is reloaded from disk. Go-back is disabled once the history is empty.
                if (linkhistory.lastElement() instanceof Chart) {
                    Chart tmpCht = (Chart) linkhistory.lastElement();
                    linkhistory.removeElement(tmpCht);
                    if (linkhistory.size() == 0) {
                        gobackItem.setEnabled(false);
                    }
                    openNewChart(tmpCht, filename);
                } else {
                    String s = (String) linkhistory.lastElement();
                    linkhistory.removeElement(s);
                    if (linkhistory.size() == 0) {
                        gobackItem.setEnabled(false);
                    }
                    do_openChart(s);
                }
            }
        }

    }

    boolean isGoBackLinkEnabled() {
        return (linkhistory.size() > 0);
    }
    
    boolean isFieldDrillDownChart() {
        if (drillDownTree == null) {
            return false;
        } else {
            // A chart counts as a field drill-down chart only when the tree's root has at least
            // one child.
            if (((DrillDownNode) drillDownTree.getModel().getRoot()).getChildCount() <= 0) {
                return false;
            }
        }
        return true;
    }
    
    boolean isFieldDrillDownEnabled() {
        // Drill-down is possible only when the current node has children to move to.
        if ((drillDownTree == null) || (chart.currentNode == null)) {
            return false;
        } else if (chart.currentNode.getChildCount() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    void nextFieldDrillDownFromLegend(int x, int y) {
        // Clicks outside any legend entry do nothing; otherwise the pick data is filled from the
        // entry before drilling.
        MultiDimData lData = chart.legend.getSelectedData(x, y);
        if (lData == null) {
            return;
        }
        chart.getInformation(lData);
        nextFieldDrillDown();
    }

    void nextFieldDrillDown() {
        Object obj;
        // Only the first child node is followed; the caller must ensure the current node has one.
        DrillDownNode cNode = chart.currentNode.getChildAt(0);

        int[] mapping = cNode.getColumnMapping();
        if (mapping == null) {
            LOGGER.fine("Mapping is null");
            return;
        }

        // One value per mapped column; unmapped positions get "UnMapped", and a mapped column
        // matching no picked name stays null.
        Object[] value = new Object[mapping.length];
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= 0) {
                String param = chart.colData[mapping[i]].getName();

                if (param.equals(chart.pickdata.valueName)) {
                    try {
                        // The picked value is converted to the column's data type; a failed
                        // conversion yields "" so drilling still proceeds.
                        value[i] = DataType.createObject(chart.pickdata.value + "", chart.colData[mapping[i]].getDataType());
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "ChartMain:  Cannot get field data!", ex);
                        value[i] = "";
                    }
                } else if (param.equals(chart.pickdata.seriesName)) {
                    value[i] = chart.pickdata.series;
                } else if (param.equals(chart.pickdata.categoryName)) {
                    value[i] = chart.pickdata.category;
                } else if (param.equals(chart.pickdata.sumByName)) {
                    value[i] = chart.pickdata.sumBy;
                }

            } else {
                value[i] = "UnMapped";
            }

            // The grouped "others" slice of a pie chart cannot be drilled into
            if (chart.getChartType() == 6) {
                if (chart.getPieGroupOthersLimit() > 0.0) {
                    if (chart.getPieGroupOthersName().equals(value[i])) {
                        return;
                    }
                }
            }
        }
        
        // Unsaved changes are saved before leaving the chart.
        if (modified) {
            do_Save();
        }
        
        obj = do_openChart(cNode.getFileName(), value);
        if (obj != null) {
            gobackItem.setEnabled(true);
            // The returned entry is pushed so do_goback can return to this chart.
            linkhistory.addElement(obj);
        }
    }
}
