package sellerio.chart.designer;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.DrillDownNode;
import sellerio.chart.DrillHistory;
import sellerio.chart.GraphicsTable;
import sellerio.chart.ReloadChart;
import sellerio.chart.SaveChart;
import sellerio.common.client.FileInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.ToggleButton;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.OrgUtil;

/**
 * Main designer window. It handles its own menu, item, window, component and change events, and
 * keeps the drill-down state of the chart being edited.
 */
public class ChartMain extends JFrame implements ActionListener, ItemListener, WindowListener, ComponentListener,ChangeListener
{
  private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

  public ChartPanel       chartPanel;
  public ChartWizard chartWizard = null;

  protected  boolean modified;
  ToggleButton       animateButton;

  Chart              chart;
 
  String             filename;
  boolean            bchart2d;  
  ExportDialog       exportDialog;
  OptionDialog       optionDialog;
  Chart parentChart = null;
  boolean isDrillDownDefined = false;
  String drillTemplateName = null;
  MessageDialog checkRemoveDialog = null;
  boolean nextDrill = false;
  boolean previousDrill = false;
  boolean isOkToChange = true;
  DrillHistory drillHistory = null;
  
  private IChartIO chartIO;
  private IByPassSaveAsForChart byPassSaveAs;
  private DrillDownNavigationFrame drillDownNavigationFrame;
  private JTree drillDownTree = null;
  private boolean forceNewChart = false;

  /**
   * Save As. A byPassSaveAs hook is tried first. Drill-down charts can only be saved from the top
   * level. Otherwise the user picks a file in the dialog.
   */
  void do_SaveAs()
  {
 
	if(byPassSaveAs!=null)
	{
		String tmp=null;
		if (filename!=null)
			tmp=filename;
		
		// Both calls receive the current filename, or null for a chart that was never saved. The
		// returned name, not the one passed in, decides whether the hook handles the save.
		Properties prop = byPassSaveAs.getSaveAsProperties(tmp);
		tmp =byPassSaveAs.getFileName(tmp);
		// viewerType is always 0 on this path. Only the three flags come from the hook's
		// properties.
		boolean generateHtml=getBoolean(prop.getProperty("CREATE_HTML"),false);
		int viewerType=0;
		boolean useSwing=getBoolean(prop.getProperty("USE_SWINGVIEWER"),false);
		boolean generateXML=getBoolean(prop.getProperty("GENERATE_XML"),false);
		
		// A null name from the hook falls through to the normal dialog below.
		if (tmp!=null)
		{
			do_saveChart(tmp,generateHtml,viewerType,useSwing,generateXML);
			return;
		}
	}    
	  
    // drillNumber > 0 means a child level is displayed. Saving it alone would split it from its
    // drill tree.
    if (this.isDrillDownDefined == true && parentChart!=null && parentChart.getDrillNumber()>0)
    {
      showHint(LanguageEncoder.getText("This function is only available for top level chart."), true);
      return;
    }  
    String defaultDir   = getBrowseDirectories().getChartTemplatesDirectory();
    // The directory is made to end in exactly one backslash, e.g. "c:/tpl/" becomes "c:/tpl\" and
    // "c:\tpl" becomes "c:\tpl\".
    if (defaultDir.endsWith("/"))
      defaultDir = defaultDir.substring(0, defaultDir.length()-1);
    if (defaultDir.endsWith("\\") == false) {
 	    defaultDir += "\\";
 	}
    String defaultFileName = null;
    // save format follows the extension of the current file
    int    defaultSaveFormat = 0;
    if (filename != null)
    {
      String str = filename.toLowerCase();
      if (str.endsWith(".cht") || str.endsWith(".tpl")|| str.endsWith(".pac") || str.endsWith(".xml"))
      {
    	 // Format codes passed to the dialog: 1 for .cht, 2 for .tpl, 3 for .xml. A .pac file
    	 // keeps 0.
    	 if (str.endsWith(".cht"))
        	 defaultSaveFormat = 1;
        else if (str.endsWith(".tpl"))
        	defaultSaveFormat = 2;
        else if (str.endsWith(".xml"))
        	defaultSaveFormat = 3;
         // All four extensions are four characters long, so "sales.cht" becomes "sales".
         defaultFileName = filename.substring(0, filename.length()-4);
      }
      else
        defaultFileName = filename;
      // Both kinds of separator are accepted. The current file's own folder overrides the stored
      // templates directory.
      int index = filename.replace('\\','/').lastIndexOf('/');
      if (index >= 0)
      {
        defaultDir = filename.substring(0, index);
      }  
    }
    OpenSaveDialog dialog = new OpenSaveDialog(this, LanguageEncoder.getText("Save As..."), 3, defaultSaveFormat);
    dialog.setCurrentDirectory(defaultDir, defaultFileName);
    dialog.setVisible(true);
    // The chosen folder is stored only if it exists. Any failure is logged and ignored, because
    // the save itself does not depend on it.
    try {
    	if (new FileInfo(dialog.getCurrentDirectory()).exists()) {
    		getBrowseDirectories().setChartTemplatesDirectory(dialog.getCurrentDirectory()); 
    	}
	    } catch (Exception ex) {
	    	LOGGER.log(Level.FINEST, "Failed to set templates directory", ex);
	    }
    // When the saved chart is the drill tree's root, the child templates are copied to names
    // derived from the new file. The tree is then rebuilt so it shows the copied nodes.
    if (this.chart!=null &&this.drillDownTree!=null &&
    		this.chart.currentNode.equals((DrillDownNode)(drillDownTree.getModel().getRoot())))
    {
    	chart.currentNode.setFileName(filename);
    	copyChildNodes(chart.currentNode);
    	setDrillDownTree(new JTree(new DrillDownTreeModel(chart.currentNode)));
    }
  }

  
  /**
   * A null property gives the default. Any value other than "true" (ignoring case) gives false.
   */
  private boolean getBoolean(String property, boolean defaultVal)
  {
	  
	  if (property==null)
		  return defaultVal;
	  else
		  return property.equalsIgnoreCase("true");
  }
 
  private void saveToFile(SaveChart saveChart, String fileName) throws Exception
  {
	  saveToFile(saveChart,fileName,true,false);
  }

  /**
   * Writes the chart as binary (.tpl/.cht) or as XML, depending on saveChart.createXML. With a
   * chartIO, bytes are buffered in memory and handed to it instead of written to a path.
   */
  private void saveToFile(SaveChart saveChart, String fileName,boolean template,boolean pack)  throws Exception
  {
	     saveChart.pack=pack;
		 
		 if (!saveChart.createXML)
		 {
		      // The root node records its file name with the extension that matches the template
		      // flag.
		      if (this.chart.currentNode != null &&this.drillDownTree!=null &&
		    		  this.chart.currentNode.equals((DrillDownNode)(drillDownTree.getModel().getRoot())))
		      {
		    	  chart.currentNode.setFileName(fileName + (template?".tpl" : ".cht"));
		      }
			  if (chartIO==null)
			    saveChart.saveToFile(this.getPath(fileName),template,isReportPakFile());
			  else
			  {  
				ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
				DataOutputStream out=new DataOutputStream(fstream);
				
				// The streams are closed before toByteArray, so all buffered data is flushed.
				// filename becomes whatever name chartIO reports.
				String name=saveChart.saveToFile(fileName,out,template);
				out.close();
				fstream.close();
				this.filename=chartIO.saveChartFile(fstream.toByteArray(),name);
			  } 
		  }
		  else
		  {
		      String xmlName = null;
		      // The XML name replaces a four-character extension or appends one, e.g. "a.pac"
		      // becomes "a.xml" and "a" becomes "a.xml".
		      if (fileName.toLowerCase().endsWith(".pac") ||
		    		  fileName.toLowerCase().endsWith(".cht") || fileName.toLowerCase().endsWith(".tpl"))
		      {
		        xmlName = fileName.substring(0, fileName.length()-4) + ".xml";
		      }
		      else if (!fileName.toLowerCase().endsWith(".xml"))
		        xmlName = fileName.substring(0, fileName.length()) + ".xml";
			  // Returns without writing anything if the user declines to overwrite.
			  if (!OverWriteDialog.continueSave(this, xmlName))
			    return; 
		      ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
			     
		      saveChart.createXMLChartFile(fstream,fileName);
			    
			  fstream.close();
	  
			  if (chartIO!=null)
			  {
				this.filename=chartIO.saveChartFile(fstream.toByteArray(),xmlName);
			  }
			  else
				  saveChart.saveToFile(getPath(fileName),template,isReportPakFile());
		 }
	  }
	  
  /**
   * Database saves are always packed, and the record is stored under fileName + ".pac".
   */
  private void saveToDatabase(SaveChart saveChart, String fileName,boolean template,boolean newID) throws Exception
  {
	  	 
	     saveChart.pack=true;
		 
	      if (this.chart.currentNode != null &&this.drillDownTree!=null &&
	    		  this.chart.currentNode.equals((DrillDownNode)(drillDownTree.getModel().getRoot())))
	      {
	    	  chart.currentNode.setFileName(fileName + (template?".tpl" : ".cht"));
	      }
	   
		  	ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		    DataOutputStream out=new DataOutputStream(fstream);
			
			saveChart.saveToFile(fileName,out,template);
			out.close();
			fstream.close();
			this.saveToDatabase(fstream.toByteArray(),fileName + ".pac",newID);
		 
	  }
   
  public String createChartDataName()
  {
	  return null;  
  }

  /**
   * Without a chartIO the tree is written straight to url. Otherwise it is serialized in memory
   * and filename takes the name chartIO returns.
   */
  void saveTree(String url, DrillDownNode rootNode) throws Exception
  {
	   if (chartIO==null)
		 SaveChart.saveTree(chart,url,rootNode);
	   else
	   {  
		  ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		  DataOutputStream out=new DataOutputStream(fstream);
		  SaveChart.saveTree(url,rootNode,out);
		  out.close();
		  fstream.close();
		  filename=chartIO.saveChartFile(fstream.toByteArray(),url);
	   } 
	  
  }

  void do_Export()
  {
    exportDialog = null;
    try
    {
      exportDialog = new ExportDialog(this, LanguageEncoder.getText("Export..."));
    }
    catch (Exception ex)
    {
      LOGGER.log(Level.FINE, "Failed to initialize export dialog", ex);
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
      return;
    }
    // Table cell sizes are restored on both charts the export dialog uses before it renders them.
    if (chartPanel.chart.tableInPanel)
    {
      GraphicsTable.recoverTableSize(exportDialog.chartmain.chart);
      GraphicsTable.recoverTableSize(exportDialog.chartmain.chartPanel.chart);
    }
    exportDialog.setVisible(true);
  }

  /**
   * Data mapping is refused while any derived view is active: field drill-down, drill-down layers,
   * zoom, histogram or aggregation. Each must be undone first.
   */
  void do_ChangeDataMappingOption(boolean reloadData)
  {
	 if (isFieldDrillDownChart())
	 {
		 showHint(LanguageEncoder.getText("Please undo field drill-down before modify data mapping!"), true);
		 return;
	 }  
    if (isDrillDownEnabled())
    {
    	showHint(LanguageEncoder.getText("Please remove drill-down layer before modify data mapping!"), true);
    	return;
    }
    if (chart.isTimeChart())
	{
		(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
			.show(LanguageEncoder.getText("Please undo zooming before modify data mapping!"));
		return;
	}
	if (chart.isHistogram())
	{
		(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
			.show(LanguageEncoder.getText("Please remove histogram before modify data mapping!"));
		return;
	}
	if (chart.isAggregationChart())
	{
		(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
			.show(LanguageEncoder.getText("Please remove aggregation before modify data mapping!"));
		return;
	}
    if (chartPanel.chart.tableInPanel)
    {
      GraphicsTable.recoverTableSize(chart);
    }
    // Animation is turned off for charts that are not two-dimensional, and the navigation controls
    // are refreshed to match.
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation  = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    this.bchart2d = chart.is2DimChart();
    // The option dialog is reused unless it was built for a chart-type change. In that case a
    // fresh one is built.
    if (optionDialog == null || optionDialog.isChartType || optionDialog.changeType)
    {
      optionDialog = new OptionDialog(this);
      optionDialog.init();
    }  
    optionDialog.initialize (reloadData);
    optionDialog.setVisible(true);
  }
  
  private void do_drillDynamic()
  {
    DrillDynamicDialog dynamicDialog = null;
    // Dynamic drill-down is not offered once a drill-down is already defined.
    if (this.isDrillDownDefined == true)
    	return;
    if(chart.hyperlinkList != null && chart.hyperlinkList.size() > 0)
	{
      MessageDialog.showError(this, true, LanguageEncoder.getText("Please remove all the hyperlinks before contine."));
      return;
	}
    // The value and subvalue columns must not be of data type 0, the boolean/logical type. A
    // subvalueCol below zero means there is no subvalue column.
    if (chartPanel.chart.colData[chartPanel.chart.valueCol].dataType == 0)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of vaue column cannot be boolean/logical."));
	  return;
	}
    if (chartPanel.chart.subvalueCol >= 0 && chartPanel.chart.colData[chartPanel.chart.subvalueCol].dataType == 0)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of subvalue column cannot be boolean/logical."));
	  return;
	}
    // Aggregates are reset only when no drill-down exists yet. Zoom, histogram and aggregation
    // charts cannot start one.
    if (isDrillDownEnabled() == false)
    {
    	drillTemplateName = null;
    	chartPanel.chart.primaryAggregate = -1;
    	chartPanel.chart.secondaryAggregate = -1;
    	if (chart.isHistogram())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for historgram plots!"));
    		return;
    	}
    	if (chart.isAggregationChart())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for aggregation plots!"));
    		return;
    	}
    	if (chart.isTimeChart())
		{
			(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
				.show(LanguageEncoder.getText("Please undo zooming before drill-down!"));
			return;
		}
    }
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    GraphicsTable.recoverTableSize(chart);
    dynamicDialog = new DrillDynamicDialog(this);
    dynamicDialog.setVisible(true);
  }

  
  public JTree getDrillDownTree()
  {
	return drillDownTree;
  }

  /**
   * A null tree closes and disposes the navigation frame. A different tree is pushed into the open
   * frame. The field is assigned last so the comparison sees the old tree.
   */
  public void setDrillDownTree(JTree t)
  {
	  this.getTitle();
	  
	  if (t==null&&this.drillDownNavigationFrame!=null)
	  {
		  drillDownNavigationFrame.setVisible(false);
		  drillDownNavigationFrame.dispose();
		  drillDownNavigationFrame=null;
	  }
	  else if (t!=this.drillDownTree&&this.drillDownNavigationFrame!=null)
	  {
		  this.drillDownNavigationFrame.updateTree(t);  
	  }
	  
	  if (t!=null)
	  {
	    t.validate();
	    t.repaint();
	  }  
	   
	  this.drillDownTree=t;
  }

  private void do_drillNavigate()
  {
    if (this.isDrillDownDefined == true)
    	return;
    if(chart.hyperlinkList != null && chart.hyperlinkList.size() > 0)
	{
      MessageDialog.showError(this, true, LanguageEncoder.getText("Please remove all the hyperlinks before contine."));
      return;
	}
    if (chartPanel.chart.colData[chartPanel.chart.valueCol].dataType == 0)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of vaue column cannot be boolean/logical."));
	  return;
	}
    if (chartPanel.chart.subvalueCol >= 0 && chartPanel.chart.colData[chartPanel.chart.subvalueCol].dataType == 0)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of subvalue column cannot be boolean/logical."));
	  return;
	}
    if (isDrillDownEnabled() == false)
    {
    	drillTemplateName = null;
        chartPanel.chart.primaryAggregate = -1;
        chartPanel.chart.secondaryAggregate = -1;
    	if (chart.isHistogram())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for historgram plots!"));
    		return;
    	}
    	if (chart.isAggregationChart())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for aggregation plots!"));
    		return;
    	}
    	if (chart.isTimeChart())
		{
			(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
				.show(LanguageEncoder.getText("Please undo zooming before drill-down!"));
			return;
		}
    }
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    // The navigation frame is created once and reused. If creation fails, the error is shown and
    // the frame stays null.
    if(null == this.drillDownNavigationFrame)
    {
    	try
    	{
    		this.drillDownNavigationFrame = new DrillDownNavigationFrame(this);
    	}
    	catch (final Exception e)
	    {
	      LOGGER.log(Level.FINE, "Failed to initialize drilldown navigation frame", e);
	      (new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error"))).show(e.toString());
	      return;
	    }
    }
    this.drillDownNavigationFrame.setPosition();
    this.drillDownNavigationFrame.setVisible(true);
  }  
  
  /**
   * Inserting a drill-down requires a saved chart. Response 5 cancels.
   */
  public void addDrillDown()
  {
    if (isModified())
    {
      JMessageDialog msgDialog = new JMessageDialog(this, "Question", LanguageEncoder.getText("Current Chart must be saved before inserting a drill-down chart. Continue?"), 2);
      int response = msgDialog.getResponse();
      if (response == 5)
      { 
        return;
      }
    }
    // setModified forces onDocSave to run. If the chart is still modified afterwards, the save did
    // not complete, so the old flag is restored and nothing is inserted.
    boolean old_state = isModified();
    setModified();
    onDocSave();
    if (isModified())
    {
      modified = old_state;
      return;
    }  
    chartWizard = new ChartWizard(this, null, null, false);
    chartWizard.init();
    chartWizard.setFieldDrillDownOp(true);
    // With forceNewChart, the wizard goes straight to a new chart without being shown.
    if(forceNewChart)
    {
    	chartWizard.newChart(false, null);
    }
    else       
    chartWizard.setVisible(true);
  }  

  private void do_drillDown()
  {
    DrillNameDialog dnameDialog = null;
    if(chart.hyperlinkList != null && chart.hyperlinkList.size() > 0)
	{
      MessageDialog.showError(this, true, LanguageEncoder.getText("Please remove all the hyperlinks before continue."));
      return;
	}
    if (chartPanel.chart.colData[chartPanel.chart.valueCol].dataType == 0)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of vaue column cannot be boolean/logical."));
	  return;
	}
    if (chartPanel.chart.subvalueCol >= 0 && chartPanel.chart.colData[chartPanel.chart.subvalueCol].dataType == 0)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of subvalue column cannot be boolean/logical."));
	  return;
	}
    if (isDrillDownEnabled() == false)
    {
    	drillTemplateName = null;
    	chartPanel.chart.primaryAggregate = -1;
    	chartPanel.chart.secondaryAggregate = -1;
    	if (chart.isHistogram())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for historgram plots!"));
    		return;
    	}
    	if (chart.isAggregationChart())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for aggregation plots!"));
    		return;
    	}
    	if (chart.isTimeChart())
		{
			(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
				.show(LanguageEncoder.getText("Please undo zooming before drill-down!"));
			return;
		}
    }
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    // The first drill-down needs an aggregate. Date/time categories go through zooming; all other
    // categories go through the aggregates dialog.
    if (chartPanel.chart.primaryAggregate < 0 && isDrillDownEnabled() == false)
    {
    	int categoryType = chartPanel.chart.getCategoryType();
    	// date/time categories are zoomed instead of aggregated
    	if (categoryType == 92 || categoryType == 91 || categoryType == 93)
    	{
    		do_ZoomOptions(true);
    		// Continues only if zooming actually produced a time chart.
    		if (!chart.isTimeChart())
    			return;
    	}
    	else
    	{
    		displayAggregatesDialog(true);
    		return;
    	}
    }
    // A known base name skips the naming dialog.
    if (drillTemplateName != null && !drillTemplateName.equals(""))
    {
    	displayDrillDown();
    	return;
    }
    dnameDialog = new DrillNameDialog(this, LanguageEncoder.getText("Enter a base drill-down name to use."), null);
    dnameDialog.pack();
    dnameDialog.setVisible(true);
  }

  /**
   * Rebuilds every child through createNewChild, so each gets a file name derived from its
   * parent's current name. The old template file is copied to that name. The function then
   * recurses into grandchildren, which are moved under the new child.
   */
  private void copyChildNodes(DrillDownNode node)
  {
	Vector<DrillDownNode> children = new Vector<DrillDownNode>();
  	for(int i=0;i<node.getChildCount();i++)
  	{
  		children.addElement((DrillDownNode)node.getChildAt(i));
  	}
  	node.removeAllChildren();
  	for(int i =0; i< children.size(); i++)
  	{
  		DrillDownNode oldChild = (DrillDownNode)children.elementAt(i);
  		DrillDownNode newChild = (DrillDownNode)node.createNewChild(oldChild.getName());
  		newChild.setColumnMapping(oldChild.getColumnMapping());
  		try
        {
  			CopyFile.copy(oldChild.getFileName(), newChild.getFileName());
        }
  		catch (Exception ex)
  		{
  			// A failed copy is only logged. The node is still rebuilt.
  			LOGGER.log(Level.WARNING, "Failed to rename drilldown template", ex);
  		}
  		if(!oldChild.isLeaf())
  		{
  			for (int j = 0; j < oldChild.getChildCount(); j++)
  			{
  				newChild.add((DrillDownNode)oldChild.getChildAt(j));
  			}
  			copyChildNodes(newChild);
  		}
  	}
  }

  private void do_drillRemove()
  {
	// The reply arrives through actionPerformed, since this window listens to the dialog.
	checkRemoveDialog = new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Question"), true, true, 
		LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + "," + LanguageEncoder.getText("Cancel"));
    checkRemoveDialog.addActionListener(this);
	checkRemoveDialog.show(LanguageEncoder.getText("Remove this drill-down chart from list?"));
  }

  private void do_drillRemoveAll()
  {
	if (isDrillDownEnabled())
	{
	    // The dialog is expected to clear isOkToChange when the user declines. The flag is set
	    // back to true so later checks start from true.
	    isOkToChange = true;
	    (new DrillYesNoDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("It will lose all the drill-down charts. Continue?"))).setVisible(true);
	    if (isOkToChange == false)
    	{
	    	isOkToChange = true;
	    	return;
    	}
	}
  }

  /**
   * Discards every drill-down level on parentChart and reloads its data. The frame then shows the
   * reloaded chart under the same filename and is marked modified.
   */
  void resetDrillDownChart()
  {
	GraphicsTable.recoverTableSize(parentChart);
	Chart tempChart = parentChart;  
	
	tempChart.drillDownVector = null;
	tempChart.usedColumns = null;
	tempChart.summaryChart = false;
	tempChart.drillNumber = 0;
	tempChart.valueTable.setDrillHistory(null);
	tempChart.setTimeChart(false);
	tempChart.isDynamicDrillDown = false;
	// reloadData returns the chart to use, which may be a different object, so parentChart is
	// reassigned.
	tempChart = ReloadChart.reloadData(tempChart, true, true);
	this.parentChart=tempChart;
	this.nextDrill = false;
	this.previousDrill = false;
	drillHistory = null;
	enableZoomHistOptions(true);
	isDrillDownDefined = false;
	enableNonDrillDownMenu(true);
	this.setNewChart(tempChart);
	this.setFileName(filename);
	setModified();
  }

  
  /**
   * For chart data files with no name yet, a template name derived from the filename is created
   * and stored on first request.
   */
  public String getDrillDownName()
  {
    
    if (this.filename!=null &&this.drillTemplateName==null  &&this.isChartData(filename))
    {  
      setDrillDownName(OrgUtil.createTemplateName(filename));
    }
    
    return drillTemplateName;
  }
  
  public void setDrillDownName(String dName)
  {
    // The name is mirrored into the chart so it is kept with the chart's own data.
    drillTemplateName=dName;
    this.chart.drillTemplateName=this.drillTemplateName;
   
  }
}
