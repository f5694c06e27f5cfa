/*
 * Builds the chart designer's button bar and forwards each click to the owning ChartMain. Buttons
 * live in an array indexed by the public constants. Which slots get filled depends on the mode:
 * bean use, the report toolbar, or standalone. Slots that are never created stay null, and the
 * enabling and dispatch code tolerates them. setAllEnabledWithSave lets callers disable the whole
 * bar and later restore each button's earlier state. Every click first asks ChartMain for a backup
 * of the chart, then dispatches.
 */
package sellerio.chart.designer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartToolbar extends JToolBar implements ActionListener {
	
private static final Logger LOGGER = Logger.getLogger(ChartToolbar.class.getName());
	
  ChartMain chartmain;

  /**
   * Indices into button and enableSave. No constant uses 17, and REMOVE is never created here, so
   * those slots stay null. NBUTTON sizes both arrays and must stay above the largest index.
   */
  public static final int NEW = 0;
  public static final int SAVE = 1;
  public static final int OPEN = 2;
  public static final int EXPORT = 3;
  public static final int MAPPING = 4;
  public static final int RELOAD = 5;
  public static final int PERIODRELOAD = 6;
  public static final int HELP = 7;
  public static final int ADDTEXT = 8;
  public static final int ADDBACKGROUND = 9;
  public static final int ADDLINE = 10;
  public static final int REMOVE = 11;
  public static final int FORMATAXIS = 12;
  public static final int FORMATVALUE = 13;
  public static final int FORMATLEGEND = 14;
  public static final int DATAORDER = 15;
  public static final int QUERY = 16;
  public static final int DATAPROPERTIES = 18;
  public static final int CHARTOPTIONS = 19;
  public static final int LINEANDPOINTS = 20;
  public static final int UNDO = 21;
  public static final int REDO = 22;
  public static final int NBUTTON = 23;
  
  JButton[] button;
  /**
   * Snapshot of each button's enabled state, taken when the bar is disabled as a whole; every
   * entry starts as false.
   */
  boolean[] enableSave;

  ChartToolbar(ChartMain dm) {

    this.setFloatable(false);
    this.chartmain = dm;
    button = new JButton[NBUTTON];
    enableSave = new boolean[NBUTTON];
    this.setBorder(new TitledBorder(""));

    // Bean mode offers only Open here, and report-toolbar mode only Save and Export. Otherwise the
    // bar gets New, Open, Save and Export.
    if(dm.isForBean) {
      addNewButton(button[OPEN] = new JButton(), LanguageEncoder.getText("Open chart"), "OPEN_FILE","OpenIcon.png");
      this.addSeparator();
    } else if(dm.isUsingReportToolBar()) {
      addSaveAndExportToolbarIcons();
      this.addSeparator();
    } else {
      addNewButton(button[NEW] = new JButton(), LanguageEncoder.getText("New chart"), "NEW_FILE","NewIcon.png");
      addNewButton(button[OPEN] = new JButton(), LanguageEncoder.getText("Open chart"), "OPEN_FILE","OpenIcon.png");
      this.addSeparator();
      addSaveAndExportToolbarIcons();
      this.addSeparator();
    }
    button[UNDO] = new JButton();
    addNewButton(button[UNDO], LanguageEncoder.getText("Undo"), "UNDO","UndoIcon.png");
    button[REDO] = new JButton();
    addNewButton(button[REDO], LanguageEncoder.getText("Redo"), "REDO","RedoIcon.png");
    this.addSeparator();
    addNewButton(button[MAPPING] = new JButton(), LanguageEncoder.getText("Change data mapping"), "MAPPING","DataMappingIcon.png");
    addNewButton(button[DATAPROPERTIES] = new JButton(), LanguageEncoder.getText("Change data properties"), "DATAPROPERTIES","DataPropertiesIcon.png");
    addNewButton(button[CHARTOPTIONS] = new JButton(), LanguageEncoder.getText("Change chart options"), "CHARTOPTIONS","ChartOptionsIcon.png");
    addNewButton(button[LINEANDPOINTS] = new JButton(), LanguageEncoder.getText("Format line and points"), "LINEANDPOINTS","FormatLineAndPointsIcon.png");

    addNewButton(button[FORMATAXIS] = new JButton(), LanguageEncoder.getText("Format axis scale"), "FORMAT_AXIS","FormatAxisScaleIcon.png");
    addNewButton(button[FORMATVALUE] = new JButton(), LanguageEncoder.getText("Format value elements"), "FORMATVALE","FormatAxisElementsIcon.png");

    addNewButton(button[FORMATLEGEND] = new JButton(), LanguageEncoder.getText("Format legend"), "FORMATLEGEND","LegendIcon.png");
    addNewButton(button[DATAORDER] = new JButton(), LanguageEncoder.getText("Change data ordering"), "DATAORDER","DataOrderingIcon.png");
    this.addSeparator();
    addNewButton(button[ADDTEXT] = new JButton(), LanguageEncoder.getText("Add text"), "ALL_TEXT","AddTextIcon.png");
    addNewButton(button[ADDLINE] = new JButton(), LanguageEncoder.getText("Add line"), "ALL_LINE","AddLineIcon.png");
    addNewButton(button[ADDBACKGROUND] = new JButton(), LanguageEncoder.getText("Change background image"), "ADD_BACKGROUND","AddBackgroundImageIcon.png");

    // Data source buttons appear in bean mode and standalone mode, with Schedule refresh only in
    // standalone. Report-toolbar mode gets none of them.
    if(dm.isForBean) {
      this.addSeparator();
      addNewButton(button[QUERY] = new JButton(), LanguageEncoder.getText("Modify data source"), "QUERY","ChangeDataSourceIcon.png");
      addNewButton(button[RELOAD] = new JButton(), LanguageEncoder.getText("Refresh data source"), "RELOAD","ReloadIcon.png");
    } else if(!dm.isUsingReportToolBar()) {
      this.addSeparator();
      addNewButton(button[QUERY] = new JButton(), LanguageEncoder.getText("Modify data source"), "QUERY","ChangeDataSourceIcon.png");
      addNewButton(button[RELOAD] = new JButton(), LanguageEncoder.getText("Refresh data source"), "RELOAD","ReloadIcon.png");
      addNewButton(button[PERIODRELOAD] = new JButton(), LanguageEncoder.getText("Schedule refresh"), "PERIODRELOAD","ScheduleReloadIcon.png");
    }
  }

  private void addSaveAndExportToolbarIcons() {
    addNewButton(button[SAVE] = new JButton(), LanguageEncoder.getText("Save chart"), "SAVE_FILE","SaveIcon.png");
    // The Export button is always created, so button[EXPORT] is non-null, but it goes on the
    // toolbar only outside SaaS mode.
    button[EXPORT] = new JButton();
    if( !chartmain.isSaas() )
        addNewButton(button[EXPORT], LanguageEncoder.getText("Export chart"), "EXPORT_FILE","ExportIcon.png");
  }

  /**
   * Prefixes the icon name with the server image path. An icon that fails to load is logged, and
   * the button is still added without an icon.
   */
  private void addNewButton(JButton newBtn, String tip, String command, String img) {

    img = ServerMessage.imagesPath + img;
    try {
      setIcon(newBtn, img);
    } catch(Exception e) {
    	LOGGER.log(Level.WARNING, "Error loading image icon: " + img, e);
    }
    this.add(newBtn);
    newBtn.setToolTipText(tip);
    newBtn.setMargin(new Insets(0, 3, 0, 3));
    newBtn.addActionListener(this);
    newBtn.setActionCommand(command);
  }

  private void setIcon(AbstractButton b, String img) throws MalformedURLException {
	  b.setIcon(IOUtil.getImageIcon(img));
  }

  /**
   * Ignores indices whose button was not created in the current mode. An index outside 0 to 22
   * still throws ArrayIndexOutOfBoundsException.
   */
  public void setEnabled(int index, boolean state){


    JButton target = button[index];
    if (target == null)
        return;
    target.setEnabled(state);
  }

  /**
   * Calling with false records each button's current state and then disables it. Calling with true
   * restores that record rather than enabling everything. The calls must come in that order:
   * because enableSave starts all false, calling with true first disables every button.
   */
  public void setAllEnabledWithSave(boolean state) {

      for(int i=0; i<button.length; i++) {
          JButton target = button[i];
          if(target == null)
              continue;
          
          if(state)
              target.setEnabled(enableSave[i]);
          else {
              enableSave[i] = target.isEnabled();
              target.setEnabled(false);
          }
      }
  }
  public void actionPerformed(ActionEvent e) {

    // Every click first triggers createBackupChart, then the source is matched by identity against
    // the slots. Null slots never match.
    JButton target = (JButton)e.getSource();

    chartmain.createBackupChart();
    if(target == button[SAVE]) {
        chartmain.onDocSave();
    } else if(target == button[OPEN]) {
        chartmain.do_Open();
    } else if(target == button[NEW]) {
    	  chartmain.do_New();
    }
    else if(target ==  button[EXPORT]) {
        chartmain.do_Export();
    }
    else if(target == button[UNDO]) {
    	chartmain.do_undo();
    } else if(target == button[REDO]) {
    	chartmain.do_redo();
    }
    else if(target == button[MAPPING]) {
      chartmain.do_ChangeDataMappingOption( chartmain.isShowReportDataHasChangedDialog() );
    } else if(target == button[RELOAD]) {
    	chartmain.do_Refresh();
    } else if(target == button[ADDTEXT]) {
    	chartmain.do_Text();
    } else if(target == button[REMOVE]) {
    	chartmain.do_Remove();
    } else if(target == button[FORMATAXIS]) {
        chartmain.do_AxisDialog();
    } else if(target == button[PERIODRELOAD]) {
    	chartmain.do_PeriodicRefresh();
    } else if(target == button[DATAORDER]) {
        chartmain.do_DataOrder();
    } else if(target == button[FORMATVALUE]) {
    	chartmain.do_FormatValue();
    } else if(target == button[FORMATLEGEND]) {
    	chartmain.do_Legend();
    } else if(target == button[ADDLINE]) {
        chartmain.do_AddLine();
    } else if(target == button[ADDBACKGROUND]) {
    	chartmain.do_ImageDialog();
    } else if(target == button[QUERY]) {
    	chartmain.doQuery();
    } else if(target == button[DATAPROPERTIES]) {
    	chartmain.do_DataProp();
    } else if(target == button[CHARTOPTIONS]) {
    	chartmain.do_ChartOption();
    } else if(target == button[LINEANDPOINTS]) {
        chartmain.do_PointLine();
    }
  }
}
