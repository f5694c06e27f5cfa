package sellerio.reportdesigner.designer;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import sellerio.common.param.ParamUtil;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Main designer window. It holds the open report, the design and preview panels, and a set of
 * insert-mode flags. Their setters keep at most one of these modes on at a time.
 */
public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener,IReportMain
{
   private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());
   public Report report;
   protected ReportWizard wizard;

   boolean insertLine = false;
   boolean isVerticalLine = false;

   boolean insertGuideLine = false;
   boolean isVerticalGuideLine = false;
   boolean insertGrid = false;
   boolean isPasteOp = false;

   JTabbedPane reportDesignerPane;
   public ReportMenuBar menuBar;
   public PreviewPanel previewPanel;

   public DesignPanel designPanel;

   ReportElement selectedObject;
   ReportElementPanel selectedPanel;

   boolean insertLabel = false;
   boolean insertFormula = false;
   boolean insertDatabaseField = false;
   boolean insertChart = false;
   boolean insertImage = false;
   boolean insertBoundingBox = false;
   boolean insertSubReport = false;
   boolean insertTOC = false;
   boolean insertRichTextField = false;
   boolean insertColumnHeader = false;

   public boolean isDesignMode = true;

   String defaultFormula = "STR(\"New Formula\")";
   int defaultType = java.sql.Types.VARCHAR;

   RecordFrame recordFrame = null;
   ColInfoFrame colInfoFrame = null;
   DataSourceInfoFrame dataSourceInfoFrame = null;

   /**
    * Starts at -1 until a row is picked in the preview data options. displayRowState becomes 1
    * once the user changes it.
    */
   public int displayRow = -1;
   public int displayRowState = 0;
   public boolean useLiveData = false;
   private String securityLevel=null;

   DatabaseFieldDialog dbFieldDialog = null;
   
   public Script currentScript;
   public ScriptDialog scriptDialog;

   void updateDataSource()
   {
      String msg = null;
      if(report == null)
      {
         msg = LanguageEncoder.getText("Please open a report first!");
      }

      if(msg != null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      // Only parameterized-query reports are checked here. A parameter shared with another report
      // blocks the data source change.
      if(report.dbInfo instanceof QueryFileInfo)
      {
         Vector<Parameter> vec = report.getQueryParameters();
         for( int i = 0; i < vec.size(); i++)
         {
            Parameter param = vec.elementAt(i);
            boolean sharedParamFound = false;
            try
            {
               Report mr = report;
               // A main report shares under this fixed ID. A subreport uses the share ID of its
               // own entry in the main report, found below by matching file name.
               String rptShareName="MAIN_REPORT";
               if (mr.parentNode != null) 
               {
                  mr = getMainReport();
               }
               Report subs[] = mr .getSubReportArray(true);
               if (mr != report) 
               {
                  for (int subI = 0; subI < subs.length; subI++) 
                  {
                     // The index found in subs is reused on mr.subReports, so the two are taken to
                     // list subreports in the same order.
                     if (subs[subI].currentNode.getFileName().equals(report.currentNode.getFileName())) {
                        rptShareName=mr.subReports.get(subI).getParamShareReportID();
                     }
                  }
               }
               for (Report sub:subs) 
               {
                  if (new ParamUtil().findSharedParamsInSubReport(rptShareName, param, sub) != null) {
                     sharedParamFound = true;
                     break;
                  }
               }
               // A shared parameter always blocks the change. A parameter that only references a
               // share blocks it only when some subreport holds the matching shared parameter.
               if (param.isShared() || (param.isShareReferenced() && sharedParamFound)) 
               {

                  new JMessageDialog(ReportMain.this, 
                        LanguageEncoder.getText("Warning"),
                     "This report contains parameter that shares with other report, please remove the sharing before changing Data Source");
                  return;
               }                  
            }
            catch (Exception e)
            {
               // A failed lookup is logged and the loop moves on to the next parameter, so it does
               // not block the change.
               LOGGER.warning(e.getMessage());
            }
         }
      }

      // Group options are cleared before the wizard rebuilds the report against the new source.
      if(groupFormatFlag())
      {
         deselectGroupOption();
      }
      UpdateDataSourceWizard wizard = new UpdateDataSourceWizard(this);
      this.wizard  = wizard;
      wizard.updateReport();

   }

   void updateDatabase()
   {
      String msg = null;
      if(report == null)
      {
         msg = LanguageEncoder.getText("Please open a report first!");
      }
      else if((report.sourceData != 1 && report.getOriginalSourceData() != 1))
      {
         // Reached only when neither the current nor the original source type is 1. A report whose
         // original type is 1 still qualifies after its current type changes.
         msg = LanguageEncoder.getText("This report does not use a database data source. Please try changing the data source instead.");
      }

      if(msg != null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      if(groupFormatFlag())
      {
         deselectGroupOption();
      }

      UpdateDatabaseWizard wizard = new UpdateDatabaseWizard(this);
      wizard.updateReport(true);

   }

   void updateQuery()
   {
      String msg = null;
      if (this.report == null) {
         msg = LanguageEncoder.getText("Please open a report first!");
      } else if ((report.sourceData!=1&&report.getOriginalSourceData()!=1) && 
            (report.sourceData!=7&&report.getOriginalSourceData()!=7))
      {
         // The warning needs all four tests to hold: neither the current nor the original type may
         // be 1 or 7.
         msg = LanguageEncoder.getText("This report does not use a database or XML query as data source. Please try changing the data source instead.");
      }

      if (msg != null) {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      if (groupFormatFlag()) {
         deselectGroupOption();
      }

      UpdateQueryWizard wizard = new UpdateQueryWizard(this);
      wizard.updateReport();
   }

   boolean setPreviewDataOptions()
   {
      PreviewDataOptionDialog dialog = new PreviewDataOptionDialog(this);

      dialog.setVisible(true);
      // Cancel leaves the live-data choice and the display row unchanged and returns false.
      if (dialog.isCancel)
      {
         return false;
      }

      // Applied even when the row is unchanged. Only a row change marks the report modified and
      // repaints it.
      useLiveData = dialog.isUseLiveData;
      if (displayRow != dialog.getDisplayRow())
      {
         setDisplayRow(dialog.getDisplayRow());
         displayRowState = 1;

         setModified();
         repaintPanel();
      }
      
      return true;
   }

   void setPreviewSecurityLevel()
   {
      menuBar.setUndoEnabled(false);
      String[] levels = report.getSecurityLevels();
      // Slot 0 holds an empty choice, which stands for no preview level. It is mapped back to null
      // below.
      String[] choices = new String[levels.length+1];
      choices[0] = "";
      for(int i = 0; i < levels.length; i++)
         choices[i+1] = levels[i];

      String initialChoice = report.getPreviewSecurityLevel();
      if(initialChoice == null)
         initialChoice = "";
      Object selectedValue = JOptionPane.showInputDialog(this,
         LanguageEncoder.getText("Choose Preview Security Level:"),
         LanguageEncoder.getText("Preview Security Level"),
         JOptionPane.INFORMATION_MESSAGE,
         null,
         choices,
         initialChoice);
      // A null value means the dialog was cancelled, so the level is left as it was.
      if (selectedValue != null)
      {
         if (selectedValue.toString().equals(""))
            report.setPreviewSecurityLevel(null);
         else
            report.setPreviewSecurityLevel(selectedValue.toString());
         setUpdateReport(true);
      }
   }

   protected void setSecuredQueryParameters()
   {
      if(report == null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please open a report first!"));
         return;
      }

      boolean isNotParamQuery = report.dbInfo == null || ! (report.dbInfo instanceof QueryFileInfo);
      if(report.dbInfo != null && report.dbInfo instanceof QueryFileInfo)
      {
         SecurityQueryParameterDialog securityDialog = null;
         if(isNotParamQuery)
         {
            securityDialog = new SecurityQueryParameterDialog(this, null, report.getSecurityQueryParameterMap());
         }
         else
         {
            securityDialog = new SecurityQueryParameterDialog(this,
               (QueryFileInfo)report.dbInfo, report.getSecurityQueryParameterMap());
         }
         securityDialog.setVisible(true);
         if(securityDialog.isModified())
         {
            report.setSecurityQueryParameterMap(securityDialog.getSecurityMap());
            setModified();
         }
      }
      else
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("This report does not contain a parameterized query."));
      }

   }

   protected void setSecurityLevel(String level)
   {
      securityLevel = level;
   }

   protected String getSecurityLevel()
   {
      return securityLevel;
   }

   public Vector<String> getPresetSecurityLevels()
   {
      return null;
   }


   void do_ViewRecord()
   {
      // One frame of each kind is kept. It is built on first use and afterwards only brought to
      // the front while this field still holds it.
      if (recordFrame == null)
      {
         recordFrame = new RecordFrame(this, LanguageEncoder.getText("View table"), report.colData);
         recordFrame.setVisible(true);
      }
      else
      {
         recordFrame.toFront();
      }
   }

   void do_ColInfoRecord()
   {
      if (colInfoFrame == null)
      {
         colInfoFrame = new ColInfoFrame(this, LanguageEncoder.getText("View Column Mapping"));
         colInfoFrame.setVisible(true);
      }
      else
      {
         colInfoFrame.toFront();
      }
   }

   void do_ViewDataSourceInfo()
   {
      if (dataSourceInfoFrame == null)
      {
         dataSourceInfoFrame = new DataSourceInfoFrame(this, LanguageEncoder.getText("View Data Source Info"));
         dataSourceInfoFrame.setVisible(true);
      }
      else
      {
         dataSourceInfoFrame.toFront();
      }
   }


   void repaintTablePanel()
   {
      Vector<JPanel> list = designPanel.rulerPanel.getVisiblePanel();
      for(int i = 0 ; i <list.size() ; i ++)
      {
         if(list.elementAt(i) instanceof ReportElementPanel)
         {
            if(((ReportElementPanel)(ReportElementPanel)list.elementAt(i)).getElement() instanceof ReportTable)
            {
               repaintPanel(list.elementAt(i));
            }
         }
      }
   }
   void repaintPanel()
   {
      // Every entry of panelList except the last is cast to ReportElementPanel and repainted. The
      // master section panel, when present, is repainted after.
      for(int i = 0; i <  designPanel.rulerPanel.panelList.size() - 1; i++)
      {
         ((ReportElementPanel)(ReportElementPanel)designPanel.rulerPanel.panelList.elementAt(i)).repaintPanel();
      }
      if(designPanel.rulerPanel.getMasterSectionPanel()!= null)
      {
         designPanel.rulerPanel.getMasterSectionPanel().repaintPanel();
      }
   }

   void repaintPanel(JPanel panel)
   {
      // Cross-section lines and grids span several panels, so everything is repainted
      if(selectedObject!=null && ((selectedObject instanceof ReportLine && ((ReportLine)selectedObject).isCrossSection())
         || (selectedObject instanceof ReportGrid && ((ReportGrid)selectedObject).isCrossSection())))
      {
         repaintPanel();
         return;
      }
      if (panel instanceof ReportElementPanel)
      {
         ((ReportElementPanel)panel).resetOffScreenImage();
      }
      panel.repaint();
      // Keeps an open database field dialog above the frame after the repaint.
      if(dbFieldDialog!=null)
         dbFieldDialog.toFront();

   }

   boolean isInsertObject()
   {
      // The bounding box flag is not part of this test, though resetInsertion clears it.
      return this.isInsertChart() || this.isInsertColumnHeader()
          || this.isInsertDatabaseField() || this.isInsertFormula()
          || this.isInsertGrid() || this.isInsertGuideLine()
          || this.isInsertImage() || this.isInsertLabel()
          || this.isInsertLine() || this.isInsertRichTextField()
          || this.isInsertSubReport() || this.isInsertTOC()
          || this.isPasteOp();
   }

   /**
    * Clears every insert mode and the paste flag. The vertical line and vertical guide line flags
    * are left as they are.
    */
   void resetInsertion()
   {
      insertChart = false;
      insertColumnHeader = false;
      insertDatabaseField = false;
      insertFormula = false;
      insertGrid = false;

      insertGuideLine = false;
      insertImage = false;
      insertLabel = false;
      insertLine = false;
      insertRichTextField = false;
      insertSubReport = false;
      insertTOC = false;
      isPasteOp = false;
      insertBoundingBox = false;
   }

   void setInsertLine(boolean b)
   {
      // Turning a mode on clears all the others first, so only one insert or paste mode is active.
      // Turning it off touches nothing else.
      if (b) {
         resetInsertion();
      }
      insertLine = b;
   }

   boolean isInsertLine()
   {
      return insertLine;
   }

   void setVerticalLine(boolean b)
   {
      isVerticalLine = b;
   }


   boolean isVerticalLine()
   {
      return isVerticalLine;
   }


   void setInsertGuideLine(boolean b)
   {
      if(b) resetInsertion();
      insertGuideLine = b;
   }

   boolean isInsertGuideLine()
   {
      return insertGuideLine;
   }

   void setVerticalGuideLine(boolean b)
   {
      isVerticalGuideLine = b;
   }

   boolean isVerticalGuideLine()
   {
      return isVerticalGuideLine;
   }

   void setInsertGrid(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertGrid = b;
   }

   boolean isInsertGrid()
   {
      return insertGrid;
   }

   public void setInsertBoundingBox(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertBoundingBox = b;
   }

   public boolean isInsertBoundingBox()
   {
      return insertBoundingBox;
   }
   boolean isPasteOp()
   {
      return isPasteOp;
   }

   void setIsPasteOp(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      isPasteOp = b;
   }

   void setInsertChart(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertChart = b;
   }

   boolean isInsertChart()
   {
      return insertChart;
   }

   void setInsertImage(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertImage = b;

   }

   boolean isInsertImage()
   {
      return insertImage;
   }

   void setInsertLabel(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertLabel = b;
   }

   boolean isInsertLabel()
   {
      return insertLabel;
   }

   void setInsertSubReport(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      this.insertSubReport = b;
   }

   boolean isInsertSubReport()
   {
      return insertSubReport;
   }

   private void setInsertTOC(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      this.insertTOC = b;
   }

   boolean isInsertTOC()
   {
      return insertTOC;
   }

   private void setInsertColumnWrap()
   {
      // Half the page width, rounded down to a whole pixel and turned back to inches. A 613-pixel
      // page puts the wrap at 306 pixels.
      double wrapPos = QbUtil.toInch(Math.floor(QbUtil.toPixel(
            report.getActualPageWidth()) / 2.0));

      ColumnWrap wrap = designPanel.rulerPanel.createColumnWrap(wrapPos);
      report.setColumnWrap(wrap);

      // Adding a column wrap turns off the page-break and repeat options of the first table's
      // groups, header and footer, and the report footer's new-page option.
      setFitGroupOnPage(report, false);

      repaintPanel();
   }

   private void setFitGroupOnPage(Report report, boolean b)
   {

      Vector<ReportTable> tbls = report.getReportTables();
      // Only the first table is changed. A report with no tables, or with a null first table, is
      // left as is.
      if(tbls == null || tbls.size() <= 0 || tbls.elementAt(0) == null) return;

      ReportTable table = tbls.elementAt(0);

      for(int i =0; i < table.countRowBreakHeader(); i++)
      {

         // breakColIndex[i] is the column that row break i groups on. Its fit-on-page flag follows
         // b, like the section options.
         report.colInfo[report.breakColIndex[i]].setFitGroupOnPage(b);

         ReportSection section = (ReportSection) table.getRowBreakHeader(i);
         section.setRepeatOnEveryPage(b);
         section.setResetPageNumber(b);
         section.setNewExcelSheet(b);
         section.setPrintOnNewPage(b);
         section.setSkipFirstValue(b);
         section.setSkipFirstGroupValue(b);

         section = (ReportSection) table.getRowBreakFooter(i);
         section.setPrintOnNewPage(b);
         section.setSkipFirstValue(b);
      }

      table.setPrintOnNewPage(b);
      //table header page options
      ((ReportSection)table.getHeader()).setRepeatOnEveryPage(b);
      ((ReportSection)table.getHeader()).setPrintOnNewPage(b);
      ((ReportSection)table.getHeader()).setSkipFirstValue(b);
      //table footer page options
      ((ReportSection)table.getFooter()).setPrintOnNewPage(b);
      ((ReportSection)table.getFooter()).setSkipFirstValue(b);
      //report footer print on new page option
      ((ReportSection)report.getReportFooter()).setPrintOnNewPage(b);
   }

   void setInsertRichTextField(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertRichTextField = b;
   }

   boolean isInsertRichTextField()
   {
      return insertRichTextField;
   }

   void setInsertColumnHeader( boolean b)
   {
      // Unlike the other insert setters, this one does not clear the other modes.
      insertColumnHeader = b;
   }

   void setInsertFormula(boolean b)
   {
      // b only decides whether other insert modes are cleared. insertFormula itself is not set
      // here; the formula is made through the dialog.
      if(b) resetInsertion();
      // The default becomes the plain translated text, not the STR(...) expression the field
      // starts with.
      defaultFormula = LanguageEncoder.getText("New Formula");
      defaultType = java.sql.Types.VARCHAR;
      FormulaDialog dlg =new FormulaDialog(this);
      dlg.setVisible(true);
      repaintPanel();

   }

   void setInsertFormula(boolean b, String name, String text, int type)
   {
      setInsertFormula(b, name, text, type, true);
   }

   private void setInsertFormula(boolean b, String name, String text, int type, boolean addToFormulaList)
   {
      if(b) resetInsertion();

      insertFormula = b;
      defaultType = type;

      // A name already in use is replaced by the next free one from the main report's formula
      // list.
      if (report.formulaExists(name)) {
         name = NewEditDialog.getNextFormulaName(report.formulas, name);
      }


      // The parser sees the formulas of the main report and of every non-null subreport, so a new
      // formula can refer to them.
      Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
      formulaVec.add(report.formulas);
      for( int i =0; report.subReports != null && i < report.subReports.size(); i++)
      {
         Report rpt = report.getSubReportArray()[i];
         if(rpt != null) formulaVec.add(rpt.formulas);
      }
      Formula formula = new Formula(name, text);
      formula.getDatatype(report);
      try
      {
         // The text goes to UTF-8 bytes and is read back as UTF-8, so the parser gets characters
         // with non-ASCII text kept.
         java.io.ByteArrayInputStream ba = new java.io.ByteArrayInputStream(text.getBytes("UTF-8"));
         InputStreamReader ir = new InputStreamReader(ba,"UTF-8");
         NewFormulaParser parser = new NewFormulaParser(ir);
         formula.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(),name));

         // The column field and parameter value paths always pass true here.
         if (addToFormulaList) {
            report.formulas.addElement(formula);
         }

         setSelectedFormula(formula);
      }
      catch(Exception e)
      {
         // On a parse error the formula is neither added nor selected, and the parser's message is
         // shown.
         LOGGER.log(Level.FINE, "Cannot process formula", e);
         new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
      }
   }


   boolean isInsertFormula()
   {
      return insertFormula;
   }

   boolean isInsertDatabaseField()
   {
      return insertDatabaseField;
   }
   boolean isInsertColumnHeader()
   {
      return insertColumnHeader;
   }

   void setInsertColumnField()
   {

      if(report == null) return;
      ColumnFieldDialog columnFieldDialog = new ColumnFieldDialog(this);
      columnFieldDialog.setVisible(true);
      if(columnFieldDialog.isModified())
      setInsertFormula(true, columnFieldDialog.getFormulaName(), columnFieldDialog.getFormula(), columnFieldDialog.getSQLType());
      return;
   }


   void setInsertDatabaseField()
   {
      if(report == null) return;
      if(report.dbInfo == null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Data is not from database!"));
         return;
      }


      try {
         dbFieldDialog = new DatabaseFieldDialog(this);
      }
      catch (Exception e) {
         LOGGER.log(Level.FINE, "Failed to initialize DatabaseFieldDialog.", e);
         new JMessageDialog(ReportMain.this, LanguageEncoder.getText("Error"),
               LanguageEncoder.getText("Cannot insert database field when custom SQL query is used."));
         return;
      }
      dbFieldDialog.setVisible(true);
   }

   void setInsertParameterValue()
   {

      if(report == null) return;

      ParameterValueDialog parameterValueDialog = new ParameterValueDialog(this);
      parameterValueDialog.setVisible(true);

      if(parameterValueDialog.isModified())
      setInsertFormula(true, parameterValueDialog.getName(), parameterValueDialog.getFormula(), parameterValueDialog.getSQLType());
      return;
   }


   void setInsertColumnHeader()
   {
      if(report == null) return;

      ColumnHeaderDialog columnHeaderDialog = new ColumnHeaderDialog(this);
      columnHeaderDialog.setVisible(true);

      if(columnHeaderDialog.isModified())
      {
         // The header formula has no name. It is only selected, never added to report.formulas.
         insertColumnHeader = true;

         Formula formula = new Formula(null, columnHeaderDialog.getColumnHeaderString());
         formula.getDatatype(report);

         Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
         formulaVec.add(report.formulas);
         for( int i =0; report.subReports != null && i < report.subReports.size(); i++)
         {
            Report rpt = report.getSubReportArray()[i];
            if(rpt != null) formulaVec.add(rpt.formulas);
         }

         try {
            java.io.ByteArrayInputStream ba = new java.io.ByteArrayInputStream(columnHeaderDialog.
               getColumnHeaderString().getBytes("UTF-8"));
            InputStreamReader ir = new InputStreamReader(ba, "UTF-8");
            NewFormulaParser parser = new NewFormulaParser(ir);
            formula.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(), null));
            setSelectedFormula(formula);
         }
         catch (Exception e) {
            LOGGER.log(Level.FINE, "Cannot process column header", e);
            new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
         }
      }

   }

   int addColInfo(ColInfo newCol)
   {

      setModified();
      // setReport takes the report returned by addColInfo, which may be a different object.
      setReport(report.addColInfo(newCol, false), true, false);

      // The index is found by identity. If the column is not found, the last index is returned.
      for (int i = 0; i < report.colInfo.length; i++) {
         if (report.colInfo[i] == newCol) {
            return i;
         }
      }
      return report.colInfo.length - 1;

   }

   void printReport()
   {
      String msg = null;
      sellerio.reportdesigner.ReportViewer.swing.ReportCanvas canvas = null;

      // Tab 0 is the design view, where printing is refused.
      if(reportDesignerPane.getSelectedIndex() == 0)
      {
         msg = LanguageEncoder.getText("Cannot print in Design Mode!");
      }

      if(msg == null)
      {
         if(report != null && previewPanel.viewer != null)
            canvas = previewPanel.viewer.getReportCanvas();
         if(canvas == null)
         {
            msg = LanguageEncoder.getText("No report to print!");
         }
      }
      if(msg != null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      if(canvas != null)
      {
         canvas.print();
      }
   }


    public void setEltRotate(double deg)
    {

        // Outside design mode the angle is not set, yet the report is still marked modified and
        // the panel repainted.
        if(isDesignMode)
        {
            selectedObject.setRotateAngle(deg);
        }

        setModified();
        repaintPanel(selectedPanel);
    }

    public void setEltScript()
    {
        // Only one script dialog is open at a time. The old one is disposed and the current script
        // cleared before the new one is shown.
        if (scriptDialog != null) {
          scriptDialog.setVisible(false);
            scriptDialog.dispose();
          currentScript=null;
      }

        this.scriptDialog = new ScriptDialog(this);
        scriptDialog.setVisible(true);
    }
}
