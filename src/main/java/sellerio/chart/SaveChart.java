/*
 * Serializes a Chart into the binary chart format and, on request, into an XML companion file. The
 * public saveTo... methods buffer the bytes in memory through saveToDataOutput. That method writes
 * a header and, for non-template output, the data-source IDs and column data, then hands off to
 * saveData, which writes the body through a VersioningDataOutput wrapper. Drill-down trees are
 * written by saveTree and saveTreeNode, which also load each child chart and record its file name
 * in the shared subFiles vector; when pack is set, writeSubFiles embeds those files at the end of
 * the stream. The static saveTree methods rewrite an existing chart file with a new drill-down
 * tree and copy the rest of its bytes unchanged.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.ControlRange;
import sellerio.util.DateTimeFormat;
import sellerio.util.IFormat;
import sellerio.util.LocaleDateTimeFormat;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.LogicalFormat;
import sellerio.util.NumericFormat;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.QbUtil;

/**
* SaveChart class is used to save the chart template
* 
* Following two versions of every chart are saved
* <li> Template version
* <li> Chart version with data
* 
* To generate the chart file, call one of the functions
* <p><blockquote><pre>
*     save(String filename)  // filename is complete physical name including directory name 
* </pre></blockquote>
*/
public class SaveChart {
  
  /**
   * Logs failures. Where a failure is rethrown it is wrapped in an IOException. Failures with
   * embedded images, sub-files and drill-down sub-charts are only logged, and saving goes on.
   */
  private static final Logger LOGGER = Logger.getLogger(SaveChart.class.getName());

  /**
   * Chart being serialized. The static saveTree passes null here because its tree writer only
   * reads the node it is given.
   */
  protected Chart chart;
  /**
   * Attributes of the primary data. saveToDataOutput builds them before calling saveData, and
   * saveData writes them after the column names, so saveData must only be reached through
   * saveToDataOutput.
   */
  DataAttribute dataAttr;

  /**
   * Format number written at the start of the body by saveData and, for non-template output, also
   * right after the header. The static saveTree reads it back and branches on it at 302 and 394.
   */
  public static final int VERSION = 6612;
  public static final String VERSIONNAME = "ESPRESSCHART " + ServerMessage.getProductVersion();
  public static final String UPDATE_VERSION =ServerMessage.getUpdateVersion();

  /**
   * Source code written when the chart has no external source; saveData then stores in-memory
   * column data instead of a connection description.
   */
  public static final int SOURCENONE = 0;

  /**
   * Backup-data code. saveData treats it like SOURCENONE, and when the chart knows an original
   * source it writes that original code instead.
   */
  public static final int SOURCE_BACKUP_DATA = 14;

  /**
   * Source codes are written as an int by saveData, which uses the value to choose the connection
   * details that follow. The multi-source list reuses 1, 2, 4, 5, 6 and 7 as per-entry tags.
   */
  public static final int SOURCEDB = 1;
  public static final int SOURCEFILE = 2;
  public static final int SOURCEMULTI = 3;
  public static final int SOURCEXML = 4;
  public static final int SOURCEXMLFILEQUERY = 7;
  public static final int SOURCEXMLDBQUERY = 8;
  public static final int SOURCEEJB = 5;
  public static final int SOURCECLASS = 6;
  public static final int SOURCESOAP = 12;
  public static final int SOURCEOLAP = 10;
  public static final int SOURCESALESFORCE = 11;
  /**
   * Old SOAP code. saveData refuses to save such a chart, and the exception reaches the caller as
   * an IOException.
   */
  public static final int SOURCESOAPOLD = 9;
  public static final int SOURCEEXCEL = 13;
  /**
   * Extension used instead of .tpl or .cht whenever pack is set; isPacFile tests for the same
   * suffix.
   */
  public static final String PAC_EXT=".pac";

  /**
   * Output options forwarded to WriteDataFile by saveToFile; generateHtmlFile and generateXMLFile
   * set them.
   */
  public boolean createHtml = false;
  public boolean createXML = false;
  public int viewerType = 0;
  public boolean useSwing = false;
  /**
   * Set by saveToDataOutput for non-template output and read by the database branch of saveData.
   * When true, only the encoded query file name is stored; otherwise the query parameters are
   * stored. Template saves do not reset it, so it keeps the value from an earlier call on this
   * instance, or false on a new one.
   */
  private boolean hasQueryFilename = false;
  
  /**
   * Row cap for the backup copy of column data that saveData stores after every external source
   * code.
   */
  protected final static int BACKUPROWCOUNT = 10;

  /**
   * When true, the output gets the .pac extension and embeds background and dial images,
   * drill-down sub-charts and their files in the stream.
   */
  public boolean pack = false;
  /**
   * When true, saveData records the source as SOURCENONE and stores the chart's current column
   * data in place of its memory-source data.
   */
  private boolean saveChartWithFixData = false;
  /**
   * Copied from the template flag by saveToDataOutput; saveData handles sub-files only when this
   * is false.
   */
  private boolean isTemplateFormat = false;
  
  /**
   * Drill-down tree written near the start of the body. When it is set, database query parameters
   * keep their stored defaults instead of taking the parameters' latest values.
   */
  protected DrillDownNode drillDownNode = null;
  
  /**
   * File names of drill-down sub-charts. saveTreeNode and the drill-down section of saveData fill
   * it while saving, and packSubLevelCharts shares it with nested SaveChart instances, so
   * writeSubFiles can embed every name collected.
   */
  Vector<String> subFiles = new Vector<String>();

  /**
  * Class constructor. 
  *
  * @param chart Chart object to be saved.
  */
  public SaveChart(Chart chart) {
    // Only stores the reference; nothing is read from the chart until a save method runs.
    this.chart = chart; 
  }
  
  /**
   * Lets a nested saver append to the caller's list instead of its own, so names found at deeper
   * drill-down levels end up in the top-level pack.
   */
  private void setSubFiles(Vector<String> subFiles){
    this.subFiles = subFiles; 
  }
  
  /**
  * Set Drill Down node.
  * @param t drill down node.
  */
  public void setDrillDownNode(DrillDownNode t) {
    // Must be set before saving, since saveData writes this tree first and its database parameter
    // handling depends on whether it is null.
    drillDownNode = t;
  }
  
  /**
   * Takes effect on the next save, where it decides both the source code written and which column
   * data is stored for a memory source.
   */
  public void saveChartWithFixData(boolean b) {
    this.saveChartWithFixData = b;
  }


  /**
  * Generate HTML file for the chart template
  */
  public void generateHtmlFile(boolean createHtml, int viewerType, boolean useSwing) {
    // Only records the options; they take effect on the next call to saveToFile with a file name.
    this.createHtml = createHtml;
    this.viewerType = viewerType;
    this.useSwing = useSwing;
  }
  
  /**
  * Generate XML file for the chart data and template
  * 
  * @param createXML Specify whether the file will be generated 
  */
  public void generateXMLFile(boolean createXML) {
    // When set, saveToFile writes the XML file after the binary file, using the same base name
    // with .xml added.
    this.createXML = createXML;
  }
  
  /**
    * Save the template
    * 
    * @param cname complete filename
    * @throws IOException File cannot be created
  */
  public void saveTemplate(String cname) throws IOException{
    // Template output leaves out the source IDs and column data that saveToDataOutput writes for
    // charts, and uses the .tpl extension unless pack is set.
    saveToFile(cname, true);
  }

  /**
  * Write the template details to a file
  *
  * @param cname complete filename
  * @throws IOException
  */
  public void saveToFile(String cname) throws IOException {
    // Chart output with data, using the .cht extension, or .pac when pack is set.
    saveToFile(cname, false);
  }

  /**
  * Write the template/chart detail to a file
  *
  * @param cname complete filename
  * @param template true if the chart does not have any data
  * @throws IOException
  */
  public void saveToFile(String cname, boolean template) throws IOException {
    saveToFile(cname, template, false);
  }

  /**
  * Write the template/chart detail to a file
  *
  * @param cname complete filename
  * @param template true if the chart does not have any data
  * @param isReportPakFile true if chart is saved for report.
  * @throws IOException
  */
  public void saveToFile(String cname, boolean template, boolean isReportPakFile) throws IOException {
    // Blank or whitespace-only names are rejected before any serializing work is done.
    if (cname == null || cname.trim().equals(""))
      throw new IOException("No file name selected !");
    
    // The whole chart is serialized into memory first, so a serializing failure throws before any
    // file is written.
    ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048); 
    DataOutputStream out = new DataOutputStream(fstream);
    
    // Runs outside the try, so its IOException reaches the caller as is rather than being wrapped
    // again.
    saveToDataOutput(out, template);
    
    try {
      WriteDataFile wdfile = new WriteDataFile();
      
      //Generate HTML file
      wdfile.generateHtmlFile(createHtml, viewerType, useSwing, createXML);
      // The file name is cname plus an extension: pack gives .pac, otherwise a template gives .tpl
      // and a chart gives .cht. For example, "reports/sales" saved as a chart without pack becomes
      // "reports/sales.cht".
      wdfile.output(chart, fstream.toByteArray(), cname + (pack?PAC_EXT: (template ? ".tpl" : ".cht")), isReportPakFile);
      
      //Generate XML file
      if(createXML) {
          // The XML file takes the bare base name, so "reports/sales" becomes "reports/sales.xml",
          // and it is told the name of the binary file it accompanies.
          createXMLChartFile(cname, cname + (pack?PAC_EXT: (template ? ".tpl" : ".cht")));
      }
    } catch (Exception ex) {
      LOGGER.log(Level.FINE, "Can't create file", ex);
      // Any failure while writing either file is rethrown as an IOException that carries only the
      // cause's text.
      throw new IOException(ex.toString());
    } finally {
      // Runs whether or not writing succeeded; both streams are in-memory ones.
      out.close();
      fstream.close();
    }
  }


 /**
  * Write the bytes of the template/chart to the given DataOutputStream
  *
  * @param cname complete filename
  * @param out DataOutputStream
  * @param template true if the chart does not have any data
  * @return the chart file name
  * @throws Exception
  */
  public String saveToFile(String cname, DataOutputStream out, boolean template) throws Exception {
     // Same name check as the file-writing variant, but here the bytes go to the caller's stream
     // and no file is created.
     if (cname == null || cname.trim().equals(""))
      throw new IOException("No file name selected !");

      // Computed with the same extension rule as saveToFile and only returned, so the caller can
      // store the bytes under the expected name.
      String chartName = cname + (pack?PAC_EXT: (template ? ".tpl" : ".cht"));
      saveToDataOutput(out, template);
      return chartName;

  }

  /**
   * Saves chart with data information to an XML file.
   * @param xmlFile Complete name of the file to which chart will be saved.
   * @param chartFile Complete name of the chart file that will be saved.
   */

  public void createXMLChartFile(String xmlFile, String chartFile) throws Exception{
    if (xmlFile == null || xmlFile.trim().equals(""))
      throw new IOException("No file name provided!");
    ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
    createXMLChartFile(fstream, chartFile);

    try {
      WriteDataFile wdfile = new WriteDataFile();
      // Adds the suffix only when it is absent: "a.xml" stays "a.xml" and "a" becomes "a.xml".
      if(!xmlFile.endsWith(".xml"))
        xmlFile += ".xml";
      wdfile.output(fstream.toByteArray(), xmlFile);
    } catch (Exception ex) {
      LOGGER.log(Level.FINE, "Can't write to XML file", ex);
      // Unlike saveToFile, this keeps only the cause's message, not its toString text.
      throw new IOException(ex.getMessage());
    } finally {
      fstream.close();
    }
  }

    /**
     * Builds the XML form by reflection: sellerio.chart.xml.SaveChartToXML is looked up by name,
     * constructed with this chart, given the drill-down node, and then asked to write to out along
     * with the binary chart file name. Lookup and call failures propagate as reflection
     * exceptions, for example ClassNotFoundException when that class is not on the class path, or
     * InvocationTargetException wrapping a failure inside it.
     */
    public void createXMLChartFile(OutputStream out, String chartFile) throws Exception {
        Class[] argsClass = new Class[]{Chart.class};
        Object[] argsValue = new Object[]{this.chart};
        
        Class[] paramClass0 = new Class[] { DrillDownNode.class };
        Object[] paramDrillDownNode = new Object[] { this.drillDownNode };

        Class[] paramClass = new Class[]{OutputStream.class, String.class};
        Object[] paramValue = new Object[]{out, chartFile};
        
        Class objClass = Class.forName("sellerio.chart.xml.SaveChartToXML");
        Constructor objCons = objClass.getConstructor(argsClass);
        Object xmlChart = objCons.newInstance(argsValue);

        Method objMethod0 = objClass.getMethod("setDrillDownNode", paramClass0);
        // The drill-down node is handed over before saveToOutputStream, the call that produces the
        // output.
        objMethod0.invoke(xmlChart, paramDrillDownNode);

        Method objMethod = objClass.getMethod("saveToOutputStream", paramClass);
        objMethod.invoke(xmlChart, paramValue);
    }

  /**
  * Write the chart properties to a data output stream
  *
  * @param out an output data stream receiving the chart properties
  * @param template true if the chart does not have any data
  * @throws IOException
  */
  public  void saveToDataOutput(DataOutput out, boolean template) throws IOException {
    //write int 22071
    out.writeInt(22071);
    // The integer 22071 opens every stream. For non-template output it is followed by VERSION, the
    // three data-source IDs, the query-file flag and, when there is no query file, the full column
    // data. The static saveTree reads this prefix back for .cht and .pac files.
    if(!template) {
      out.writeInt(VERSION);
      IOUtil.writeString(out, chart.registryID);
      IOUtil.writeString(out, chart.dataSourceID);
      IOUtil.writeString(out, chart.dataSourceLoc);
      // A null or empty query file name counts as none.
      hasQueryFilename = chart.queryFilename != null && !chart.queryFilename.equals("");
      out.writeBoolean(hasQueryFilename);
      if (!hasQueryFilename) {
        // Full column data, chart.nCol columns by chart.nRow rows, unlike the ten-row backup that
        // saveData writes.
        saveColData(out, chart.colData, chart.nCol, chart.nRow);     
      }
    }
    this.isTemplateFormat = template;
    // Built before saveData because saveData writes it after the column names. The last argument
    // passes the chart's unique-colour setting.
    dataAttr = new DataAttribute(chart.mData, false, chart.is2DChart, chart.chartType, true, chart.isUniqueColorForCol());
    saveData(out);
  }

  /**
  * Save template/chart to a file (.cht)
  * 
  * @param cname complete filename
  * @exception Exception
  */
  public void save(String cname) throws Exception {
    // Unlike saveToFile, a blank name here raises IllegalArgumentException rather than
    // IOException.
    if(cname == null || cname.trim().equals("")) 
        throw new IllegalArgumentException("No file name selected !"); 
    
    // Always saves with data, as a .cht file, or as a .pac file when pack is set.
    saveToFile(cname);
  }

  /**
   * Assemble all the dataOutput 
   * Includes the the following:
   * <li>Writes the Title and Limit Control 
   * <li>Save Columns Data info
   * <li>Save Axis Properties data
   * @param orgOut an output data file
   */
  
  private void saveData(DataOutput orgOut) throws IOException {
    // Writes the chart body in a fixed order that a reader must follow step for step: source
    // details, drill-down, chart-type specifics, titles, legends, data maps, appearance, column
    // attributes, colours, hyperlinks, tables, gradients and finally sub-files. Any exception,
    // including the refusal of old SOAP sources, is logged and rethrown as an IOException carrying
    // the cause's text.
    try {      
      //write int 6612
      orgOut.writeInt(VERSION);
      // Writes that take a short argument need a VersioningDataOutput, so the stream is wrapped
      // here unless the caller already passed one. Every later cast to VersioningDataOutput in
      // this method and in its helpers relies on this wrapping.
      DataOutput out = orgOut;
      if(!(orgOut instanceof VersioningDataOutput)){
        out = new VersioningDataOutput(orgOut);
      }
        
      // The same three IDs as in the non-template prefix, repeated here so template output carries
      // them too.
      IOUtil.writeString(out, chart.registryID);
      IOUtil.writeString(out, chart.dataSourceID);
      IOUtil.writeString(out, chart.dataSourceLoc);

      // The drill-down tree comes before the source code, which is where the static saveTree
      // expects it.
      saveTree(out, drillDownNode);

      //Fall back to the original source when the current one is memory or backup data
      int sourceData = chart.getOriginalSourceData() > 0 && (chart.sourceData == SOURCENONE || chart.sourceData == SOURCE_BACKUP_DATA) ?
          chart.getOriginalSourceData() : chart.sourceData;

      // For example, a chart whose current source is 14 and whose original source is 1 is written
      // as a database chart. saveChartWithFixData then overrides any choice with SOURCENONE.
      if (saveChartWithFixData) {
        sourceData = 0;
      }
      out.writeInt(sourceData);
      // Every external source is followed by an encoded backup of up to BACKUPROWCOUNT rows, which
      // the three-argument saveColData takes from all but the last column.
      if(sourceData != SOURCENONE && sourceData != SOURCE_BACKUP_DATA){
        saveColData(out, chart.colData, BACKUPROWCOUNT);    //Number of backup rows
      }

      // Database source: the connection info, then either the encoded query file name or the query
      // parameters.
      if( sourceData == SOURCEDB) {
        //Save database information for the chart source
        chart.dbInfo.write(out);
      
        //Save parameter location if exists
        if (hasQueryFilename) {
          //write the query filename
          IOUtil.writeString(out, Coder.encode(chart.queryFilename));
        } else {
            // Stays true unless every parameter was written. While it is true, only a zero count
            // reaches the stream, so a half-written parameter list never does.
            boolean failed = true;
          
            // Parameters are serialized into this separate buffer, with its own versioning
            // wrapper, so they can be dropped as a whole on failure.
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            DataOutput dout = new DataOutputStream(bytestream);
            dout = new VersioningDataOutput(dout);
            if( chart.dbInfo instanceof IQueryFileInfo ) {
              try {
                //Save the parameters
                IQueryInParam[] params = QbUtil.getInParam(chart.dbInfo);
                if(params != null) {
                    //write length of parameters
                    dout.writeInt(params.length);
                    //write save parameter
                    for(IQueryInParam param : params) {
                        // Each parameter is copied into a new QueryInParam, or into a
                        // QueryMultiValueInParam for multi-value parameters, bound to the chart's
                        // query.
                        QueryInParam currP = null;
                        boolean multiValue = false;
                        if (param instanceof IQueryMultiValueInParam) {
                            multiValue = true;
                            currP = new QueryMultiValueInParam(
                                    (IQueryMultiValueInParam) param, chart.dbInfo.getQuery());
                        } else {
                            currP = new QueryInParam(param, chart.dbInfo.getQuery());
                        }
                        if (drillDownNode == null) { //for drilldown template, lets not use latest param
                          // Outside drill-down, the copy's default and current value both take the
                          // live value, and multi-value parameters also get their whole value
                          // list.
                          currP.setDefaultValue(param.getValue());
                          if (multiValue){
                              ((QueryMultiValueInParam)currP).setValues(
                                      ((IQueryMultiValueInParam) param).getValues());
                          } else {
                              currP.setValue(param.getValue());  //latest values
                          }
                        }
                        currP.write(dout);
                    }// end of for

                    // Flushes so that the buffer holds every parameter byte before it is copied.
                    if( dout instanceof VersioningDataOutput ) {
                        VersioningDataOutput vout = (VersioningDataOutput)dout;
                        vout.flush();
                    } else if( dout instanceof DataOutputStream ) {
                        DataOutputStream dos = (DataOutputStream)dout;
                        dos.flush();
                    }
                    // Reached only when getInParam returned a non-null array and every parameter
                    // was written without an exception.
                    failed = false;
                }
              } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to get parameter values", ex);
              }
            }

            if (failed) {
              // A zero count is written when dbInfo is not an IQueryFileInfo, when getInParam
              // returned null, or when any parameter failed.
              out.writeInt(0);
            } else {
              // The buffer already holds data written through its own versioning wrapper, so it
              // goes to the underlying output directly rather than through out's wrapper.
              if( out instanceof VersioningDataOutput ) {
                ((VersioningDataOutput)out).getOriginalDataOutput().write(bytestream.toByteArray());
              } else {
                out.write(bytestream.toByteArray());
              }
            }
        }
        //End of Save Parameter info
      } else if(sourceData == SOURCEFILE || sourceData == SOURCEXML || sourceData == SOURCECLASS) {
              
        //For File source
        IOUtil.writeString( out, Coder.encode( chart.sourceFile ) );
      
        //Class Data Source
        out.writeBoolean(sourceData == SOURCECLASS && chart.dbInfo != null && chart.dbInfo instanceof QueryClassFileInfo);
      } else if( sourceData == SOURCEXMLFILEQUERY ) {
        // XML file query source: a leading false, the query description, and then a flag telling
        // whether dbInfo is a QueryXMLFileInfo.
        out.writeBoolean(false);
          
        XMLFileQueryInfo xmlFileQueryInfo = chart.xmlFileQueryInfo;
        // When dbInfo is not a QueryXMLFileInfo, the stored description is written unchanged.
        XMLFileQueryInfo temp = xmlFileQueryInfo;
        //Save parameter info for XML query data source
        if( chart.dbInfo instanceof QueryXMLFileInfo)  {
            
          //Get the parameters        
          QueryInParam[] params = xmlFileQueryInfo.getInSet().getParameter();
          // Parameters are copied one for one, each bound to the query's condition, and the copies
          // rather than the originals go into the rebuilt description.
          QueryInParam[] temp_params = new QueryInParam[params.length];
          
          for(int i = 0 ; i < params.length ; i++) {
              QueryInParam currP  = null;
              if(params[i] instanceof IQueryMultiValueInParam)
                  currP = new QueryMultiValueInParam((IQueryMultiValueInParam)params[i], xmlFileQueryInfo.getCondition());
              else
                  currP = new QueryInParam(params[i], xmlFileQueryInfo.getCondition());
              temp_params[i] = currP;
          }//end of for

          // A file-based query is rebuilt from its file and DTD names; otherwise it is rebuilt
          // from its in-memory data and DTD bytes, keeping the parameter prompt order.
          if(xmlFileQueryInfo.getFileName() != null) {
              temp = new XMLFileQueryInfo(xmlFileQueryInfo.getFileName(),
                                          xmlFileQueryInfo.getFieldInfo(),
                                          xmlFileQueryInfo.getCondition(),
                                          xmlFileQueryInfo.getConditionInfo(),
                                          xmlFileQueryInfo.getDTDName(),
                                          xmlFileQueryInfo.isVerify(), 
                                          new QueryInParamSet(temp_params));
          } else {
              temp = new XMLFileQueryInfo(new ByteArrayInputStream(xmlFileQueryInfo.getData()),
                                          xmlFileQueryInfo.getFieldInfo(),
                                          xmlFileQueryInfo.getCondition(),
                                          xmlFileQueryInfo.getConditionInfo(),
                                          new ByteArrayInputStream(xmlFileQueryInfo.getDTD()),
                                          xmlFileQueryInfo.isVerify(), 
                                          new QueryInParamSet(temp_params, xmlFileQueryInfo.getInSet().getParameterInPromptSequence()));
          }
        }//end of Save parameter if XMLFILEQUERY Data Source used
        //Save Chart info about XMLFILE QUERY info
        temp.write(out);
        out.writeBoolean(chart.dbInfo instanceof QueryXMLFileInfo);
      } else if( sourceData == SOURCESOAPOLD) {
        //throw an exception saying that old SOAP source cannot be saved
        throw new Exception(LanguageEncoder.getText("Cannot save chart with the old SOAP data source. Please update your datasource before saving."));
      } else if( sourceData == SOURCESOAP) {
        // SOAP, Salesforce and Excel sources each delegate to the write method of their own info
        // object.
        chart.soapInfo.write(out, (short) 395);
      }

      //Save the Sales Force Datasource
      
      else if( sourceData == SOURCESALESFORCE) {
        chart.sfQueryInfo.write(out);
      }  
      
      else if( sourceData == SOURCEEXCEL) {
        chart.excelInfo.write(out);
      }

      else if( sourceData == SOURCEOLAP) {
        // OLAP: five encoded strings in this fixed order, then the input method as an int.
        IOUtil.writeString(out, Coder.encode( chart.mondrianConnectionString ));
        IOUtil.writeString(out, Coder.encode( chart.MDXQuery ));
        IOUtil.writeString(out, Coder.encode( chart.xmlaURI ));
        IOUtil.writeString(out, Coder.encode( chart.xmlaDataSource ));
        IOUtil.writeString(out, Coder.encode( chart.xmlaCatalog ));
        out.writeInt( chart.inputMethod );
      }
      //if data source is EJB
      else if( sourceData == SOURCEEJB ) {
        //EJB lookupInfo is written 
        out.writeInt( 2 );
        // Preceded by the constant 2, then four encoded names.
        IOUtil.writeString(out, Coder.encode( chart.jndiName ));
        IOUtil.writeString(out, Coder.encode( chart.homeName ));
        IOUtil.writeString(out, Coder.encode( chart.remoteName ));
        IOUtil.writeString(out, Coder.encode( chart.selectedMethodName ));
                
        // Each method argument is stored as its encoded class name and toString text; arguments
        // must be non-null, since getClass is called on each one.
        Object [] vals = chart.selectedMethodParamVal;
        out.writeInt( vals.length );
        for(Object val : vals) {
              IOUtil.writeString(out, Coder.encode( val.getClass().getName() ) );
              IOUtil.writeString(out, Coder.encode( val.toString() ));
        }
                
        // A null environment is written as a zero count with no entries; otherwise each key and
        // value is written in Hashtable enumeration order.
        int envsize = 0;
        if(chart.environment != null)
              envsize = chart.environment.size();
        out.writeInt( envsize );
        if(chart.environment != null) {
           Enumeration<String> e = chart.environment.keys();
           while(e.hasMoreElements()) {
               Object key = e.nextElement();
               IOUtil.writeString(out, Coder.encode( (String)key ));
               IOUtil.writeString(out, Coder.encode( chart.environment.get(key) ));
           }
        }
      } else if(sourceData == SOURCEMULTI ) {
          // MULTI SOURCE TYPE
          out.writeInt( chart.sourceList.length );
          // Each source starts with a tag. Any DBInfoBasic gets 1, checked before the declared
          // type. Otherwise the type decides: 4, 7, 5 or 6, and 2 for anything else, whose entry
          // is then cast to String. After the entry come its transpose flag and transpose column
          // list.
          for(int i=0; i<chart.sourceList.length; i++) {
            Object temp = chart.sourceList[i];
            if(temp instanceof DBInfoBasic) {
              out.writeInt( 1 );
              ((DBInfoBasic)temp).write( out );
            } else if(chart.sourceType[i] == SOURCEXML) {
              out.writeInt( 4 );
              IOUtil.writeString(out, Coder.encode((String)temp));
            } else if(chart.sourceType[i] == SOURCEXMLFILEQUERY) {
              out.writeInt( 7 );
              XMLFileQueryInfo xmlFileQueryInfo = (XMLFileQueryInfo)temp;
              xmlFileQueryInfo.write(out);
            } else if(chart.sourceType[i] == SOURCEEJB) {
              out.writeInt( 5 );
              // The 2 after the tag matches the one written before the names of a single EJB
              // source.
              out.writeInt( 2 );
              EJBInfo ejbInfo = (EJBInfo)temp;
              IOUtil.writeString(out, Coder.encode( ejbInfo.getJNDIName() ));
              IOUtil.writeString(out, Coder.encode( ejbInfo.getHomeName() ));
              IOUtil.writeString(out, Coder.encode( ejbInfo.getRemoteName() ));
              IOUtil.writeString(out, Coder.encode( ejbInfo.getSelectedMethodName() ));
              
              Object [] vals = ejbInfo.getSelectedMethodParamVal();
              out.writeInt( vals.length );
              for(Object val : vals) {
                IOUtil.writeString(out, Coder.encode(val.getClass().getName()) ); 
                IOUtil.writeString(out, Coder.encode(val.toString())); 
              }
              
              int envsize = 0;
              Hashtable<String, String> thisEnvironment = ejbInfo.getEnvironment();
              if( thisEnvironment != null )
                envsize = thisEnvironment.size();
              
              out.writeInt( envsize );
              if(thisEnvironment != null) {
                Enumeration<String> e = thisEnvironment.keys();
                while(e.hasMoreElements()) {
                  Object key = e.nextElement();
                  IOUtil.writeString(out, Coder.encode((String)key)); 
                  IOUtil.writeString(out, Coder.encode(thisEnvironment.get(key))); 
                }
              }
            } else if(chart.sourceType[i] == SOURCECLASS) {
              out.writeInt( 6 );
              IOUtil.writeString(out, Coder.encode((String)temp));
            } else {
              out.writeInt( 2 );
              IOUtil.writeString(out, Coder.encode((String)temp));
            }
            out.writeBoolean( chart.doTranspose[i] );
            IOUtil.writeBooleans( out, (boolean[])chart.transposeColList[i] );
          }
      } else if( sourceData == SOURCENONE || sourceData == SOURCE_BACKUP_DATA) {
        // NO DATA SOURCE TYPE
        ColData[] memDataSrc = chart.originalColDataFromMemSource;
        // With saveChartWithFixData, the chart's current column data replaces the data that came
        // from the memory source.
        if (saveChartWithFixData) {
          memDataSrc = chart.colData;
        }
        // Presence flag; null memory data writes only false.
        out.writeBoolean(memDataSrc != null);
        if (memDataSrc != null) {
          saveColData(out, memDataSrc);
        }
      }
      
      //Save the transpose information
      out.writeBoolean(chart.isTransposed);
      IOUtil.writeBooleans(out, chart.transposeCol);

      boolean isDrillDownPresent;

      //Save the drilldown information
      if (chart.summaryChart && ((chart.drillDownVector != null && chart.drillDownVector.size() > 0) || chart.isDynamicDrillDown)) {

        isDrillDownPresent = true;
        // Drill-down block: the presence flag, the dynamic flag, two aggregate codes and the
        // encoded template name.
        out.writeBoolean(isDrillDownPresent);
        out.writeBoolean(chart.isDynamicDrillDown);
        out.writeInt(chart.primaryAggregate);
        out.writeInt(chart.secondaryAggregate);
        IOUtil.writeString(out, Coder.encode(chart.drillTemplateName));

        //*Important*Save all the sub templates names into the subFiles vector
        if (chart.drillDownVector != null) {
          for (int i = 0; i < chart.drillDownVector.size(); i++) {
            // Sub-template names are path + name + index + ".tpl". For example, path "tpl/", name
            // "drill" and two entries give "tpl/drill0.tpl" and "tpl/drill1.tpl", which
            // writeSubFiles later embeds when packing.
            String drillPath = chart.drillTemplatePath + chart.drillTemplateName + i + ".tpl";
            subFiles.add(drillPath);
          }
        }
        // Dynamic drill-down stores no static level list.
        if (!chart.isDynamicDrillDown) {
          DrillDownInfo.write(out, chart.drillDownVector);
        }
      } else {
        isDrillDownPresent = false;
        out.writeBoolean(isDrillDownPresent);
      }

      chart.checkPreprocInfo();

      out.writeBoolean(chart.isTSChart);
      out.writeBoolean(chart.isHistogram());
      ((VersioningDataOutput) out).writeBoolean(chart.isShowPercentage(), (short) 6606);
      ((VersioningDataOutput) out).writeInt(chart.getBinNumber(), (short) 6607);
      ((VersioningDataOutput) out).writeBoolean(chart.isAggregationChart(), (short) 410);

      // The time-series info block is written whenever any of these four features is on, and a
      // reader must use the same condition to know whether it follows.
      if(chart.isTSChart || chart.isHistogram() || isDrillDownPresent || chart.isAggregationChart()) {
        chart.tsInfo.writeAsStream(out, true);
      }

      out.writeBoolean(chart.isPrevParamPrompt());

      out.writeInt(chart.getChartType());
      out.writeBoolean(chart.is2DimChart());

      ((VersioningDataOutput) out).writeBoolean(chart.isDrawNullColumn(),
              (short) 411);
      IOUtil.writeString(out, chart.getNullColumnName(),
              (short) 411);

      // Chart size, width first and then height.
      Dimension d = chart.getSize();
      out.writeInt( d.width );
      out.writeInt( d.height );

      ((VersioningDataOutput) out).writeBoolean(this.pack,
              (short) 503);

      out.writeInt(chart.getScrollBarOption());
      out.writeBoolean(chart.isAutoRotate());
      out.writeBoolean(chart.isAdjustFont());

      // The dimension and type menu flags are written only when the popup menu is enabled, so a
      // reader must read them under the same condition.
      out.writeBoolean(chart.isPopupMenuEnabled());
      if(chart.isPopupMenuEnabled()) {
        out.writeBoolean(chart.isDimMenuEnabled());
        out.writeBoolean(chart.isTypeMenuEnabled());
      }
    
      //Save axis information e.g. axis label and label properties
      if(!chart.isCircularChart()) {
        // The axis section exists only for non-circular charts: the axis colour, four axes through
        // writeAxis, then the layout flags.
        IOUtil.writeColor(out, chart.getAxisColor());
        for(int i=0; i < 4; i++)
            writeAxis(chart.axis[i], out);
        out.writeBoolean(chart.isSwapAxis());
        out.writeBoolean(chart.isJoinAxis());
        out.writeBoolean(chart.isSynchronizeRadarAxis());
        out.writeBoolean(chart.isDrawCircularGrid());
          
        // Presence flag, followed by the cut-off value only when one is set.
        out.writeBoolean(chart.getAreaCutOffPoint() != null);
        if (chart.getAreaCutOffPoint() != null) {
          out.writeDouble(chart.getAreaCutOffPoint().doubleValue());
        }
          
        out.writeBoolean(chart.isGridAlignedWithTicker());
        out.writeBoolean(chart.isGridInFront());  
      }// end of save of axis
    
      //**********SAVE GRAPH SPECIFIC INFORMATION ************/
    
      switch (chart.chartType) {
        
          // Scatter charts: date/time and week display flags for three axes, then two flags
          // written with a short argument.
          case Chart.SCATTER:  
                
              //save information related to axises
              for (int i = 0; i < 3; i++){
                  out.writeBoolean(chart.isLabelDateTimeDisplay(i));
                  out.writeBoolean(chart.isDisplayByWeek(i));
              }
              ((VersioningDataOutput) out).writeBoolean(
                      chart.isLineInOriginalOrder(),
                      (short) 6604);
              ((VersioningDataOutput) out).writeBoolean(
                      chart.isDrawConnectLineArrows(),
                      (short) 6604);
              break;
                
          // Line charts: the step selection is written only when selective or shown step lines are
          // on; otherwise writeBooleans receives null.
          case Chart.LINE:
          
              //save information for the step effect
              //bar related information like dropbar grouping 
              if(chart.isSelectiveStep || chart.showStepLine)
                  IOUtil.writeBooleans(out, chart.selectStep);
              else
                  IOUtil.writeBooleans(out, null);
                
              out.writeBoolean(chart.getStepLineState());
              out.writeDouble(chart.getStepLineRatio());
              out.writeBoolean(chart.isShowDoubleValueForLine());
              out.writeBoolean(chart.isSyncPointColorForLine());
              out.writeBoolean(chart.isShowDropBarForLine());
              // Drop-bar details are written only when drop bars are shown.
              if(chart.isShowDropBarForLine()) {
                  out.writeBoolean(chart.getDropBarBorderState());
                  IOUtil.writeColor(out, chart.getDropBarColor());
                  IOUtil.writeColor(out, chart.getDropBarColor2());
                  out.writeInt(chart.getDropBarSeries1());
                  out.writeInt(chart.getDropBarSeries2());
              }
              out.writeInt(chart.getLayout());
              break;
       
          case Chart.PIE:
          case Chart.DOUGHNUT:
          {
            // Pie and doughnut charts must implement IPieChart, as this cast requires.
            PieChart pieChart = ((IPieChart)chart).getPieChart();
            out.writeInt( pieChart.pieSectors );
            ((VersioningDataOutput) out).writeInt(chart.getDoughnutArcLength(),
                    (short) 501);
            ((VersioningDataOutput) out).writeBoolean(
                    chart.getConcentricDoughnut(),
                    (short) 6609);

          
            //write the doughut/pie label value and percentage values
            out.writeDouble(pieChart.fontdistance); 
            out.writeDouble(pieChart.sliceDistance);        
            out.writeInt(pieChart.initangle);
          
            IOUtil.writeFont(out, pieChart.pieLabelFont);
            IOUtil.writeFont(out, pieChart.pieValueFont);
            IOUtil.writeFont(out, pieChart.piePercentFont);
          
            IOUtil.writeColor(out, pieChart.pieLabelColor);
            IOUtil.writeColor(out, pieChart.pieValueColor);
            IOUtil.writeColor(out, pieChart.piePercentColor);
          
            out.writeDouble(pieChart.pieLabelAngle);
            out.writeDouble(pieChart.pieValueAngle);
            out.writeDouble(pieChart.piePercentAngle);

            out.writeBoolean(chart.getLabelState());
            out.writeBoolean(chart.getPercentState());
            out.writeBoolean(chart.getValueState());      
            out.writeBoolean(pieChart.smartlabel);
            out.writeBoolean(pieChart.valInLegend);          
            out.writeBoolean(pieChart.isSectorGapEnabled());
            out.writeBoolean(pieChart.pieExtendLine); //write the extended line state
            out.writeBoolean(pieChart.labelAtTheSide);
            out.writeBoolean(chart.dataDim == 2);
          
            out.writeDouble(pieChart.catLabelDistance);
            IOUtil.writeFont(out, pieChart.catLabelFont);
            IOUtil.writeColor(out, pieChart.catLabelColor);
            out.writeDouble(pieChart.catLabelAngle);
            out.writeBoolean(chart.getCatLabelState());
          
            out.writeBoolean(pieChart.isBestFit());
            out.writeBoolean(pieChart.isDrawLinearly());
            out.writeInt(pieChart.piePerRow);
            out.writeDouble(pieChart.getGapRatioBetweenPies());
          
            //Write the pie label offset
            out.writeInt(pieChart.pieLabel.length);
            // Offsets are written as a grid of pies by sectors, with the sector count taken from
            // the first pie, or 0 when there are no pies. Each sector adds six floats, and with
            // two-dimensional data each pie adds two more; for example, 2 pies of 5 sectors with
            // dataDim 2 give 2 × (5 × 6 + 2) = 64 floats.
            int sector = 0;
            if(pieChart.pieLabel.length > 0)
                sector = pieChart.pieLabel[0].length;
            out.writeInt( sector );
            for(int i = 0; i < pieChart.pieLabel.length; i++) {
                for (int j = 0; j < sector; j++) {
                    out.writeFloat(pieChart.pieLabel[i][j].xoffset);
                    out.writeFloat(pieChart.pieLabel[i][j].yoffset);
                  
                    out.writeFloat(pieChart.pieValue[i][j].xoffset);
                    out.writeFloat(pieChart.pieValue[i][j].yoffset);
                  
                    out.writeFloat(pieChart.piePercent[i][j].xoffset);
                    out.writeFloat(pieChart.piePercent[i][j].yoffset);
                }
                if(chart.dataDim == 2) {
                    out.writeFloat(pieChart.catLabel[i].xoffset);
                    out.writeFloat(pieChart.catLabel[i].yoffset);
                }
            }
          }
          break;

          case Chart.SURFACE:
              //save surface info
              IOUtil.writeColor(out, chart.get3DSurfaceColor());
              // Surface charts: the surface colour, then their hyperlink list through the chart's
              // own writer.
              chart.writeSurfaceHyperLinkList(out);
              break;
               
          case Chart.BUBBLE:
              out.writeInt(chart.bubbleDrawMode);
              out.writeDouble(chart.axisUnitToRadiusRatio);
              out.writeBoolean(chart.is3DBubblesDrawn());
              out.writeInt(chart.bubble3DLight);
              break;
               
          case Chart.BOX:
              out.writeInt(chart.getLayout());
              break;

          // Radar, dial and polar charts share saveLabelOffset; dial and polar charts add their
          // own fields after or before it.
          case Chart.RADAR:
              saveLabelOffset(out, chart);
              break;

         case Chart.DIAL:
            saveLabelOffset(out, chart);
            out.writeDouble(chart.getStartAngleForDial());
            out.writeDouble(chart.getEndAngleForDial());
            out.writeDouble(chart.getRadiusForInternalDial());
            IOUtil.writeColor(out, chart.getCenterColorForDial()); //fill color for the center circle
            out.writeBoolean(chart.isDrawFullCircleForDial());
            out.writeInt(chart.getSubTickerLength());
            out.writeInt(chart.getTickerLength());
            out.writeBoolean(chart.is3DShadowForTickerOn());
            out.writeInt(chart.getSubTickerCount());
            out.writeInt(chart.getSubTickerThickness());
            out.writeBoolean(chart.isPointerUsed());
            ((VersioningDataOutput)out).writeInt(chart.getNeedleOption(),
                    (short) 410);
            break;
            
         case Chart.GANTT:
            out.writeBoolean(chart.isLabelDateTimeDisplay(0));
            out.writeBoolean(chart.isDisplayByWeek(0));
            out.writeBoolean(chart.isGanttArrowsDrawn());
            break; 
            
          case Chart.POLAR:
              out.writeInt(chart.getNoSectionForPolar());
              out.writeDouble(chart.getStartAngleForPolar());
              out.writeBoolean(chart.isRadianForPolar());
              out.writeBoolean(chart.isClockWiseForPolar());
              saveLabelOffset(out, chart);
              break;

        default:
              break;
      }
    
      IOUtil2.writeCString(out, chart.mainTitle);
      out.writeFloat(chart.getFontResizeRatio());

      // Primary legend, then secondary legend, each in the layout saveLegend uses.
      saveLegend(out, chart.legend);
      saveLegend(out, chart.legend2);
    
      //save the fontMapping information
      int fontMappingSize = 0;
      // Font mapping: a count, 0 when null, then key and value strings in Hashtable enumeration
      // order.
      if(chart.fontMapping!=null)
          fontMappingSize = chart.fontMapping.size();
      out.writeInt(fontMappingSize);
      if(chart.fontMapping!=null) {
          for (Enumeration<String> e = chart.fontMapping.keys(); e.hasMoreElements();) {
              Object key = e.nextElement();
              IOUtil.writeString(out, (String) key);
              IOUtil.writeString(out, chart.fontMapping.get(key));
          }
      }

    
      //Save value labels information
      out.writeBoolean(chart.getTopValueState());
      out.writeBoolean(chart.getStackLabelState());
      out.writeBoolean(chart.getStackTotalLabelState());
      
      // Primary value-label details are written only when top values are shown. The offsets are
      // the 2D or the 3D pair, depending on is2DChart.
      if( chart.getTopValueState()) {
          out.writeInt(chart.topLabel_Alignment);
          out.writeInt(chart.stackLabel_Alignment);
          IOUtil.writeFont(out, chart.topvalueLabel_font);
          IOUtil.writeColor(out, chart.topvalueLabel_color);
          out.writeBoolean(chart.topvalueNegativeLabel_color != null);
          if(chart.topvalueNegativeLabel_color != null) {
            IOUtil.writeColor(out, chart.topvalueNegativeLabel_color);
          }
          out.writeInt(chart.topvalueLabel_angle);
          if (chart.is2DChart) {
              out.writeInt(chart.toplabel_offset_up);
              out.writeInt(chart.toplabel_offset_side);
          } else {
              out.writeInt(chart.toplabel_offset3D_up);
              out.writeInt(chart.toplabel_offset3D_side);
          }
      }
    
      //Secondary value labels
      out.writeBoolean(chart.getTopValueState2());
      // Secondary value-label details follow the same pattern and are written only when secondary
      // top values are shown.
      if (chart.getTopValueState2() && chart.getTopValueState2()) {
        IOUtil.writeFont(out, chart.topvalueLabel2_font);
        IOUtil.writeColor(out, chart.topvalueLabel2_color);
        out.writeInt(chart.topvalueLabel2_angle);
        if (chart.is2DChart) {
            out.writeInt(chart.toplabel2_offset_up);
            out.writeInt(chart.toplabel2_offset_side);
        } else {
            out.writeInt(chart.toplabel2_offset3D_up);
            out.writeInt(chart.toplabel2_offset3D_side);
        }
      }

      out.writeBoolean(chart.isLabelOnPositiveSide());
      out.writeBoolean(chart.isLabelOnNegativeSide());
      out.writeBoolean(chart.isShowSeriesInTopLabel());
      out.writeBoolean(chart.processedChart);

      // Captures the current value, sub-value and high-low mappings so they can be put back after
      // saving a processed chart.
      int newValCol = chart.valueCol;
      int newSubValCol = chart.getSubValueMap();
      HiLowMap newHiLowMap = chart.hilowCol;

      // following variables are used in case of Chart resize to save only current values for dataMap
      int[] oldMap = null;
      HiLowMap oldHiLowMap = null;

      // For processed charts, the current maps are saved first and then the original ones. The
      // generic map fields below then receive the original map, so a reader gets both.
      if (chart.processedChart) {
        //for resize case we need to backup these variables
        out.writeInt(chart.dataDim);
        IOUtil.writeInts(out, chart.mDataMap, chart.dataDim);
        out.writeInt(chart.getSubValueMap());
        out.writeInt(chart.valueCol);
        IOUtil.writeInts(out, chart.originalMap, 5);
        chart.hilowCol.write(out, (short) 4100);
        chart.originalHiLowMap.write(out, (short) 4100);
        // oldMap and oldHiLowMap hold the original mapping that the generic section below writes.
        oldMap = chart.createOriginalMap();//backup of old map
        
        oldHiLowMap = new HiLowMap(); // backup of old hilow col
        oldHiLowMap.copy(chart.originalHiLowMap);
      }
      // The generic map block: the dimension count, dataDim map entries, the sub-value map and the
      // combo series.
      out.writeInt(chart.dataDim);

      if (!chart.processedChart){
        IOUtil.writeInts(out, chart.mDataMap, chart.dataDim);
      } else{
        IOUtil.writeInts(out, oldMap, chart.dataDim);
      }
      out.writeInt(chart.getSubValueMap());
      out.writeInt(chart.getComboSeries());


      // Coordinate charts always write three ints: all three columns when the third is used,
      // otherwise the first two and -1. For example, columns 2 and 5 without a third give 2, 5,
      // -1.
      if (Chart.isCoordinateType(chart.chartType)) {
        if (chart.bcoordCol[2]) {

          IOUtil.writeInts(out, chart.coordCol, 3);
          
        } else {
          out.writeInt(chart.coordCol[0]);
          out.writeInt(chart.coordCol[1]);
          out.writeInt(-1);
        }
      } else if (chart.isHiLow()) {
        // Processed high-low charts write the backup copy of the original map, and other high-low
        // charts their current map; all other charts write a single value column.
        if (!chart.processedChart){
          chart.hilowCol.write(out);
        } else if (oldHiLowMap != null) {
          oldHiLowMap.write(out);
        }
      } else {
        out.writeInt(chart.valueCol);
      }

      // Restores the three fields captured above, so the chart keeps its current mapping after
      // saving.
      if (chart.processedChart) {
        // reset variables
        chart.valueCol = newValCol;
        chart.subvalueCol = newSubValCol;
        chart.hilowCol = newHiLowMap;
      }

        
      //store the legend, title and chart position and size
      out.writeFloat(chart.legend_XProp);
      out.writeFloat(chart.legend_YProp);
      out.writeFloat(chart.legend2_XProp);
      out.writeFloat(chart.legend2_YProp);
      out.writeFloat(chart.title_XProp);
      out.writeFloat(chart.title_YProp);
      out.writeFloat(chart.chart_XProp);
      out.writeFloat(chart.chart_YProp);
      out.writeFloat(chart.chart_widthProp);
      out.writeFloat(chart.chart_heightProp);
       
      //Save database Source type, (from XML or Database)
      out.writeInt(chart.getDBSourceType());
              
      // Query file bytes: a presence flag, then a count, and for each entry a flag and, when it is
      // present, the raw bytes prefixed by their length.
      byte[][] queryFileBytes = chart.getQueryFileBytes();
      if(queryFileBytes == null) {
        out.writeBoolean(false);
      } else {
        out.writeBoolean(true);
        out.writeInt(queryFileBytes.length);
        for(byte [] queryFileByte : queryFileBytes) {
          if(queryFileByte == null) {
            out.writeBoolean(false);
          } else {
            out.writeBoolean(true);
            //no encoding
            int count = queryFileByte.length;
            out.writeInt(count);
            out.write(queryFileByte);
          }
        }
      }
    
      IOUtil2.writeArea(out, chart.getBackground());
      out.writeInt(chart.getBackground().appearance);
      out.writeInt(chart.getBackground().depth);
    
      out.writeInt(chart.axisThickness);
    
      //save border property
      IOUtil2.writeArea(out, chart.getBorder());
      out.writeInt(chart.getBorderThickness());

      out.writeBoolean(chart.getAreaState());
      out.writeBoolean(chart.getPointState());
      out.writeBoolean(chart.isDrawPointBorder());
      IOUtil.writeColor(out, chart.getDrawPointBorderColor(),
              (short) 413);
      out.writeBoolean(chart.getLineState());
      out.writeBoolean(chart.getPointState2());
      out.writeBoolean(chart.isDrawPointBorder2());
      IOUtil.writeColor(out, chart.getDrawPointBorderColor2(),
              (short) 413);
      out.writeBoolean(chart.getLineState2());
      out.writeBoolean(chart.getArrowState());
    
      out.writeBoolean(chart.isXAxisAtTop());
      out.writeBoolean(chart.isAntiAliasEnabled());
      out.writeBoolean(chart.setAntiAliasForChartOnly);
      out.writeBoolean(chart.isShowShadowOnLine());
      ((VersioningDataOutput) out).writeBoolean(chart.isShowShadowOnPoint(),
              (short) 6605);
      // Secondary step selection, written as null when neither selective nor shown step lines are
      // on.
      if(chart.isSelectiveStep2 || chart.showStepLine2) {
          IOUtil.writeBooleans(out, chart.selectStep2);
      } else {
          IOUtil.writeBooleans(out, null);
      }
      out.writeBoolean(chart.getStepLineState2());
      out.writeDouble(chart.getStepLineRatio2());

      out.writeBoolean(chart.getTopValueState());
      out.writeBoolean(chart.getWallFrameState());

      out.writeDouble(chart.getAnimateSpeed());
      
      IOUtil2.writeArea(out, chart.getDesktopArea());
      out.writeBoolean(chart.isBackgroundTransparent()); 
      out.writeBoolean(chart.isTranslucent());
      ((VersioningDataOutput) out)
              .writeFloat(chart.getTranslucentValue(),
              (short) 410);
      // Save the state of the Java2D rotation
      out.writeBoolean(chart.isJ2DRotateEnabled());  
      // Save disableJava2DForStraightText property
      out.writeBoolean(chart.isDisableJava2DForStraightText());
      // Save cutoff threshold for text
      out.writeInt(chart.getCutOffThresholdForText());
      IOUtil.writeString(out, chart.getNoDataToPlotMessage(),
              (short) 412);
      ((VersioningDataOutput) out).writeInt(chart.getNoDataToPlotMessageAngle(),
              (short) 412);
      IOUtil.writeColor(out, chart.getNoDataToPlotMessageColor(),
              (short) 412);
      IOUtil.writeFont(out, chart.getNoDataToPlotMessageFont(),
              (short) 412);
      ((VersioningDataOutput) out).writeBoolean(chart.isNoDataToPlotMessageVisible(),
              (short) 412);
      // save the x-Shift property
      out.writeInt(chart.get_xshift());
      out.writeBoolean(chart.getDataBorder());
      out.writeBoolean(chart.isDrawBorderForWhiteArea());
      IOUtil.writeColor(out, chart.getDataBorderColor());
      out.writeInt(chart.getDataBorderThickness());
      out.writeDouble(chart.getBarwidthRatio());
      out.writeBoolean(chart.showOffsetTicker());
      out.writeInt(chart.get_xlabelrow());
      out.writeBoolean(chart.getNullDataLine());
      out.writeBoolean(chart.isApplyLineStyleToNullData());
      // For scatter charts the null flag is the show-null setting; for other charts it is the
      // negation of null-as-zero.
      if(chart.getChartType()==Chart.SCATTER) {
          out.writeBoolean(chart.isShowNullInScatter());
      } else {
          out.writeBoolean(!chart.isNullDataAsZero());
      }
      ((VersioningDataOutput) out).writeBoolean(chart.isZeroAsNullData(),
              (short) 6612);
      ((VersioningDataOutput) out).writeBoolean(chart.isDrawNullColumn(),
              (short) 411);
      IOUtil.writeString(out, chart.getNullColumnName(),
              (short) 411);

      out.writeBoolean(chart.getFormatHint());
      out.writeInt(chart.getComboType());
      out.writeBoolean(chart.getCandleStick());

      // 3D properties are written only for charts that are not 2D.
      if(!chart.is2DChart) {
          // Save 3D properties
          out.writeDouble(chart.getThickRatio());
          IOUtil2.writeArea(out, chart.getWallBackground());
          out.writeInt(chart.get3DDrawType());
          // View Point
          IOUtil.writeFloats(out, chart.getViewPoint(), 6);
          // View Translate
          IOUtil.writeFloats(out, chart.getViewTranslate(), 3);

          IOUtil.writeFloats(out, chart.getLightPos(), 3);
          IOUtil.writeFloats(out, chart.getAmbient(), 3);
          IOUtil.writeFloats(out, chart.getIntensity(), 3);

          out.writeFloat(chart.getZoomfactor());
          out.writeFloat(chart.getX_scale());
          out.writeFloat(chart.getY_scale());
          out.writeFloat(chart.getZ_scale());

          out.writeFloat((float) chart.thickRatio);
      }

      // Property strings: a count, then each string in IOUtil2's property form.
      out.writeInt(chart.stringList.size());
      for (int i = 0; i < chart.stringList.size(); i++){
          IOUtil2.writePropCString( out, chart.stringList.elementAt( i ) );
      }

      String pieGroupOthersName = chart.getPieGroupOthersName();
      Color[] colorArrayForPieThreshold = chart.getColorArrayForPieThreshold();

      // Candle-stick settings travel inside the pie group fields: a "#CANDLE_STICK#" marker is
      // appended to the group name, and the up and down colours are appended to the threshold
      // colours. For example, 3 threshold colours become 5, and a null list becomes just the two
      // candle colours.
      if (chart.getCandleStick()) {
        pieGroupOthersName = pieGroupOthersName + "#CANDLE_STICK#";
        if (colorArrayForPieThreshold == null) {
          colorArrayForPieThreshold = new Color[] {chart.getCandleUpColor(), chart.getCandleDownColor()};
        } else {
          Color[] newArr = new Color[colorArrayForPieThreshold.length + 2];
          int i = 0;
          for (i = 0; i < colorArrayForPieThreshold.length; i++) {
            newArr[i] = colorArrayForPieThreshold[i];
          }
          newArr[i] = chart.getCandleUpColor();
          newArr[i + 1] = chart.getCandleDownColor();
          colorArrayForPieThreshold = newArr;
        }
      }
      IOUtil.writeString(out, pieGroupOthersName);
      out.writeDouble(chart.getPieGroupOthersLimit());
      out.writeDouble(chart.getColorThresholdForPie());
      IOUtil.writeColorList(out, colorArrayForPieThreshold);
      out.writeBoolean(chart.isUniqueColorForCol());
      ((VersioningDataOutput) out).writeInt(chart.maxDataLen,
              (short) 4102);
      
      //Column name
      ByteArrayOutputStream enstream = new ByteArrayOutputStream(2048); 
      DataOutputStream enout = new DataOutputStream(enstream);
      // Column names for each data dimension. A custom ordering entry is used when the ordering
      // has exactly dataDim entries and this one is non-null; otherwise the field names of the
      // mapped column are used. Each is written as a count followed by the strings, or 0 when
      // null, and the whole block is encoded and prefixed by its length.
      for(int i=0; i<chart.dataDim; i++) {
          Object [] name = null;
          if(chart.customDataOrdering!=null && chart.dataDim==chart.customDataOrdering.length && chart.customDataOrdering[i]!=null) 
              name = chart.customDataOrdering[i];
          else
              name = chart.colData[chart.mDataMap[i]].getFieldName();
          if(name==null)
              enout.writeInt(0);
          else {
              enout.writeInt(name.length);
              for( Object element : name) {
                IOUtil.writeString(enout, element.toString() );
              }  
          }
      }
      //Write encoded column information
      byte[] encrypb = IOUtil.encode(enstream.toByteArray());
      out.writeInt(encrypb.length);
      out.write(encrypb, 0, encrypb.length);
      
      // Primary data attributes built by saveToDataOutput.
      dataAttr.save(out);
    
      //Save the secondary data range for overlap chart
      if(chart.mData2 != null) {
        // Secondary data attributes follow a presence flag and are built from the settings of
        // mData2's own chart.
        out.writeBoolean(true);
        new DataAttribute(chart.mData2, true, chart.mData2.chart.is2DChart, 
            chart.mData2.chart.chartType, true, false).save(out);
      } else {
        out.writeBoolean(false); 
      } 
    
      //save refresh interval, disable schedule and background image
      out.writeLong(chart.refreshInterval);
      out.writeBoolean(chart.disableSchedule);
      out.writeBoolean(chart.showbackgroundImage);
      // Background image: URL, relative URL and option, then the image bytes. The bytes are
      // embedded only when packing or when the chart holds a sub-files table; otherwise a false
      // flag is written.
      if( chart.showbackgroundImage ) {
          IOUtil.writeString(out, chart.getBackgroundImage().getUrl().toString() );
          IOUtil.writeString(out, chart.getBackgroundImage().getRelativeUrl(),
                  (short) 395);
          out.writeInt(chart.getBackgroundImage().getOption());
       
          //write background image file
          String filename = chart.getBackgroundImage().getUrl().toString();
          // Removes the first six characters of a file: URL to get the name passed to
          // ReadDataFile.
          if(filename.startsWith("file:"))
              filename= filename.substring(6);
          if (!this.pack && this.chart.subFilesTable == null) {
            out.writeBoolean(false);
          } else {
                try {
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
                    ReadDataFile readfile = new ReadDataFile();
                    DataInputStream in = readfile.getInputStream(filename);
                    // Bytes are copied one at a time until read returns -1.
                    for(int c = in.read(); c != -1; c = in.read())
                        bytestream.write(c);
                    in.close();
                    bytestream.close();
                    byte [] barray= bytestream.toByteArray();
                    ((VersioningDataOutput) out).writeBoolean(true,
                            (short) 503);
                    ((VersioningDataOutput) out).writeInt(barray.length,
                            (short) 503); //write length
                    ((VersioningDataOutput) out).write(barray, 0, barray.length,
                            (short) 503);
                } catch (Exception ex) {
                 // On a read failure, a false flag is written and saving goes on without the
                 // image.
                 LOGGER.log(Level.FINER, "Failed to save background image", ex);
                 out.writeBoolean(false);
                }
            }
        }

        // Dial foreground image: a state flag, then URL, relative URL, option and size ratio, then
        // a flag and, when packing, the image bytes.
        if (out instanceof VersioningDataOutput) {
          VersioningDataOutput vout = (VersioningDataOutput) out;
          vout.writeBoolean(chart.getDialPlotFGImageState(),
                  (short) 406);
          if (chart.getDialPlotFGImageState()) {
            IOUtil.writeString(out, chart.getDialPlotFGImage().getUrl().toString(),
                  (short) 406);
            IOUtil.writeString(out, chart.getDialPlotFGImage().getRelativeUrl(),
                  (short) 406);
            vout.writeInt(chart.getDialPlotFGImage().getOption(),
                  (short) 406);
            vout.writeDouble(chart.getDialPlotFGRatio(),
                  (short) 406);

            String filename = chart.getDialPlotFGImage().getUrl().toString();
            if (filename.startsWith("file:")) {
              filename = filename.substring(6);
            }

            // Only pack causes embedding here, not a sub-files table. A read failure is not caught
            // locally, so it ends the whole save with an IOException.
            if (!this.pack) {
              vout.writeBoolean(false, (short) 406);
            } else {
              vout.writeBoolean(true, (short) 406);
              ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
              ReadDataFile readfile = new ReadDataFile();
              DataInputStream in = readfile.getInputStream(filename);
              for (int c = in.read(); c != -1; c = in.read()) {
                bytestream.write(c);
              }
              in.close();
              bytestream.close();
              byte[] barray = bytestream.toByteArray();
              vout.writeInt(barray.length, (short) 406); //write length
              vout.write(barray, (short) 406);
            }
          }
        }

        if (out instanceof VersioningDataOutput) {
          VersioningDataOutput vout = (VersioningDataOutput) out;
          // Dial background image, in the same layout as the foreground one.
          vout.writeBoolean(chart.getDialPlotBGImageState(),
                    (short) 406);
          if (chart.getDialPlotBGImageState()) {
            IOUtil.writeString(out, chart.getDialPlotBGImage().getUrl().toString(),
                    (short) 406);
            IOUtil.writeString(out, chart.getDialPlotBGImage().getRelativeUrl(),
                    (short) 406);
            vout.writeInt(chart.getDialPlotBGImage().getOption(),
                    (short) 406);
            vout.writeDouble(chart.getDialPlotBGRatio(),
                    (short) 406);

            if (!this.pack) {
              vout.writeBoolean(false, (short) 406);
            } else {
              // The image is read from its relative URL when there is one, otherwise from the
              // absolute URL text unchanged.
              String filename = chart.getDialPlotBGImage().getRelativeUrl();
              if (filename == null) {
                filename = chart.getDialPlotBGImage().getUrl().toString();
              }

              vout.writeBoolean(true, (short) 406);
              ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
              ReadDataFile readfile = new ReadDataFile();
              DataInputStream in = readfile.getInputStream(filename);
              for (int c = in.read(); c != -1; c = in.read()) {
                bytestream.write(c);
              }
              in.close();
              bytestream.close();
              byte[] barray = bytestream.toByteArray();
              vout.writeInt(barray.length, (short) 406); //write length
              vout.write(barray, (short) 406);
            }
          }
        }

      //save the lines
      out.writeInt(chart.lineList.size());
      // Lines: a count, then each line in its own serialized form.
      for(int i = 0; i < chart.lineList.size(); i++){
          (chart.lineList.elementAt(i)).write(out);
      }

      // Per-column attributes for every entry of colData, not only the mapped ones.
      saveColDataAttr(out, chart.colData);
      out.writeBoolean(chart.secData != null);
      if (chart.secData != null) {
        out.writeInt(chart.secData.sepSize);
        out.writeInt(chart.secData.tickerSepSize);
        ((VersioningDataOutput) out).writeInt(chart.secData.maxNumOfTickerAndLabel,
                (short) 409);
        writeDataFormat(out, chart.secData.dataFormat);
      }

      // Axis data per column: a presence flag, then a count and, for each entry, a flag, separator
      // settings, format and the column's axis.
      out.writeBoolean(chart.axisData != null);
      if (chart.axisData != null) {
        out.writeInt(chart.axisData.length);
        for (int i = 0; i < chart.axisData.length; i++) {
          out.writeBoolean(chart.axisData[i] != null);
          if (chart.axisData[i] != null) {
              out.writeInt(chart.axisData[i].sepSize);
              out.writeInt(chart.axisData[i].tickerSepSize);
              ((VersioningDataOutput) out).writeInt(chart.axisData[i].maxNumOfTickerAndLabel,
                      (short) 409);
              writeDataFormat(out, chart.axisData[i].dataFormat);
              writeAxis(chart.colDataAxis[i], out);
          }
        }
      }
      out.writeBoolean(chart.isAutoAxisPosition());
      out.writeInt(chart.getAxisGapOffset());
      
      // for primary chart data colors
      int chartColorIndex = chart.chartColorSet.getColorSetIndex();

      // A colour set index inside the known range is written with its data-point colours; any
      // other index is written as -1 with no colours.
      if (chartColorIndex >= 0 && chartColorIndex < ChartColorSet.colorSetArr.length) {
        ((VersioningDataOutput) out).writeInt(chartColorIndex, (short) 505);

        // in case of multiple data point color for each column
        if (chart.isSaveColorsForCategories()) {          
          // When colours are kept per category, the data-point colours are first refreshed from a
          // new DataAttribute of the primary data.
          chart.chartColorSet.setChartDataPointsColors(
                  new DataAttribute(chart.mData, false, chart.is2DChart, chart.chartType).dataColor);
        }

        IOUtil.writeColorList(out, chart.chartColorSet.getChartDataPointsColors(),
                (short) 505);
      } else {
        ((VersioningDataOutput) out).writeInt(-1, (short) 505);
      }

      ((VersioningDataOutput) out).writeBoolean(chart.isSaveColorsForCategories(),
              (short) 506);

      // Secondary colours are written only when both secondary data and a secondary colour set
      // exist, with no flag of their own, so a reader has to apply the same test.
      if (chart.mData2 != null && chart.chartColorSet2 != null) {
        // for secondary chart data colors
        chartColorIndex = chart.chartColorSet2.getColorSetIndex();
        if (chartColorIndex >= 0 && chartColorIndex < ChartColorSet.colorSetArr.length) {
          ((VersioningDataOutput) out).writeInt(chartColorIndex, (short) 506);

          // in case of multiple data point color for each column
          if (chart.isSaveColorsForCategories()) {
            chart.chartColorSet2.setChartDataPointsColors(
                  new DataAttribute(chart.mData2, true,
                  chart.is2DChart, chart.chartType).dataColor);
          }

          IOUtil.writeColorList(out, chart.chartColorSet2.getChartDataPointsColors(),
                  (short) 506);
        } else {
          ((VersioningDataOutput) out).writeInt(-1, (short) 506);
        }
      }

      ((VersioningDataOutput) out).writeBoolean(chart.singleColorForCategories,
              (short) 507);
      
      //store hyperlinks in a chart.
      int hsize = chart.hyperlinkList.size();
      // Hyperlinks: a count, then each link's data followed by its hint.
      out.writeInt(hsize);
      for (int i = 0; i < hsize; i++) {
          chart.hyperlinkList.elementAt(i).write(out);
          chart.hyperlinkList.elementAt(i).writeHint(out);
      }
      
      //save the state of displaying the data and information hints at data.
      out.writeBoolean(chart.getShowDataState());
      
      //save the information for flash plugin
      ((VersioningDataOutput)out).writeBoolean(chart.flashEnableHintBox,
              (short) 500);
      IOUtil.writeFont(out, chart.flashHintFont, (short) 500);
      IOUtil.writeColor(out, chart.flashHintFontColor, (short) 500);
      IOUtil.writeColor(out, chart.flashHintBgColor, (short) 500);
      IOUtil.writeColor(out, chart.flashHintBorderColor, (short) 500);
      
      ///save the control range
      out.writeInt(chart.getControlRangeList().size());
      // Control ranges: a count, then each range.
      for (int i = 0; i < chart.getControlRangeList().size(); i++) {
          chart.getControlRangeList().elementAt(i).write(out);
      }

      //write the dataline state
      chart.dataLineSet.write(out);
      //write the annotation
      chart.annotationSet.write(out);

      //write the table information
      chart.valueTable.write(out);
      out.writeBoolean(chart.showTable());
      out.writeBoolean(chart.isSecondaryDataShownInPrimaryTab());
      // Table layout is written only when the table is shown.
      if( chart.showTable() ) {
          GraphicsTable.saveTable(chart, out);
      }

      // save color spectrum and 3D approximation info
      IOUtil.writeColorSpectrum(out, chart.colorSpectrum);
      // 3D approximation flag and threshold, then the primary gradient settings.
      out.writeBoolean(chart.is3DApproximationUsed);
      out.writeInt(chart.approximationThreshold);

      out.writeBoolean(chart.getPrimaryDataGradientSupport().isGradientEnabled());
      out.writeBoolean(chart.getPrimaryDataGradientSupport().is3DShadingEnabled());
      ((VersioningDataOutput) out).writeBoolean(chart.getPrimaryDataGradientSupport().isApplyGradientToChartDataOnly(),
              (short) 414);
      ((VersioningDataOutput) out).writeDouble(chart.getPrimaryDataGradientSupport().getGradientStartX(),
              (short) 410);
      ((VersioningDataOutput) out).writeDouble(chart.getPrimaryDataGradientSupport().getGradientStartY(),
              (short) 410);
      ((VersioningDataOutput) out).writeDouble(chart.getPrimaryDataGradientSupport().getGradientEndX(),
              (short) 410);
      ((VersioningDataOutput) out).writeDouble(chart.getPrimaryDataGradientSupport().getGradientEndY(),
              (short) 410);

      ((VersioningDataOutput) out).writeBoolean(chart.getPrimaryDataGradientSupport().getGradientDesColor() != null,
              (short) 410);

      if (chart.getPrimaryDataGradientSupport().getGradientDesColor() != null) {
        IOUtil.writeColor(out, chart.getPrimaryDataGradientSupport().getGradientDesColor(),
                (short) 410);
      }

      ((VersioningDataOutput) out).writeInt(chart.getPrimaryDataGradientSupport().getGradientShade(),
              (short) 410);
      ((VersioningDataOutput) out).writeBoolean(chart.getPrimaryDataGradientSupport().isGradientCyclic(),
              (short) 410);

      // Secondary gradient settings mirror the primary ones, with every write versioned.
      VersioningDataOutput vOut = (VersioningDataOutput) out;
      vOut.writeBoolean(chart.getSecondaryDataGradientSupport().isGradientEnabled(),
              (short) 4103);
      vOut.writeBoolean(chart.getSecondaryDataGradientSupport().is3DShadingEnabled(),
              (short) 4103);

      vOut.writeDouble(chart.getSecondaryDataGradientSupport().getGradientStartX(),
              (short) 4103);
      vOut.writeDouble(chart.getSecondaryDataGradientSupport().getGradientStartY(),
              (short) 4103);

      vOut.writeDouble(chart.getSecondaryDataGradientSupport().getGradientEndX(),
              (short) 4103);

      vOut.writeDouble(chart.getSecondaryDataGradientSupport().getGradientEndY(),
              (short) 4103);

      vOut.writeBoolean(chart.getSecondaryDataGradientSupport().getGradientDesColor() != null,
              (short) 4103);
      if (chart.getSecondaryDataGradientSupport().getGradientDesColor() != null) {
        IOUtil.writeColor(vOut, chart.getSecondaryDataGradientSupport().getGradientDesColor(),
                (short) 4103);
      }
      vOut.writeInt(chart.getSecondaryDataGradientSupport().getGradientShade(),
              (short) 4103);

      vOut.writeBoolean(chart.getSecondaryDataGradientSupport().isGradientCyclic(),
              (short) 4103);
     
      //Save whether series are drawn on the category axis
      out.writeBoolean(chart.isDrawSeriesOnCategoryAxis());
      //Xml chart location
      IOUtil.writeString(out, chart.getXMLChartLocation());
      //Sort information
      out.writeInt(chart.getSortValue());
      
      // The current drill-down node's children, without their subtrees.
      writeDrillDownNodes(out, chart.currentNode);
      
      // Sub-files are handled only for chart output. Packing embeds them in the stream; otherwise
      // a non-empty sub-files table is written back out to files.
      if(!isTemplateFormat) {
        if(this.pack) {
          writeSubFiles(out);
        } else {
          if(this.chart.getSubFilesTable().size() > 0)
            unpackSubFiles();
        }
      }
    } catch (Exception ex) {
        LOGGER.log(Level.FINE, "Failed to save chart data", ex);
        throw new IOException(ex.toString());
    }
  }
  
  /**
   * Collects every name in subFiles with its bytes, taken from the chart's sub-files table or read
   * from disk, plus the background image of each template among them. It then writes a count
   * followed by the name, length and bytes of each entry, and stores each in the chart's in-memory
   * file table. A file that cannot be read is logged and left out, so the count covers only what
   * was collected.
   */
  private void writeSubFiles(DataOutput out) throws Exception{
    Vector<String> fileKey = new Vector<String>();
    Vector<byte []> fileValue = new Vector<byte []>();

    if(this.subFiles != null) {
      for(int i = 0; i < this.subFiles.size(); i++) { //get all files
        byte [] barray = null; //cache the current file
        String filename = subFiles.elementAt(i);//the filename
        try{
            // Bytes already held in the sub-files table take precedence over reading the file.
            barray = chart.getSubFilesTable().get(filename);

            //get the file only it has not been cached
            if (barray == null){
              ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
              ReadDataFile readfile = new ReadDataFile();
              DataInputStream in = readfile.getInputStream(filename);
              for (int c = in.read(); c != -1; c = in.read()) {
                bytestream.write(c);
              }
              in.close();
              bytestream.close();
              barray = bytestream.toByteArray();
            }
            
            //add to vectors
            fileKey.add(filename);
            fileValue.add(barray);
            
            //get the bg image file for this file
            if( filename.toUpperCase().endsWith("TPL") ) {
              //get relative image url and type
              boolean showBGImage = chart.showbackgroundImage;
              // Captures this chart's background settings so they can be put back after the
              // template has been loaded.
              int bgImageType = 3;
              URL bgImageURL = null;
              String bgImageRelativeURL = null;
              
              if(showBGImage) {
                bgImageType = chart.getBackgroundImage().getOption();
                bgImageURL = chart.getBackgroundImage().getUrl();
                bgImageRelativeURL = chart.getBackgroundImage().getRelativeUrl();
              }
              try{
                  // The template is loaded into a temporary chart created from this one, only to
                  // find its own background image.
                  Chart tmpCht = Chart.createChart(new Frame(), chart.chartType, chart.is2DimChart(), chart, null);
                  tmpCht = tmpCht.loadTemplate(filename);
                  if(tmpCht.showbackgroundImage) { 
                    String bgFile = tmpCht.getBackgroundImage().getUrl().toString();
                    if( bgFile.startsWith("file:") )
                      bgFile = bgFile.substring(6);
                    
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
                    ReadDataFile readfile = new ReadDataFile();
                    DataInputStream in = readfile.getInputStream(bgFile);
                    for(int c = in.read(); c != -1; c = in.read())
                        bytestream.write(c);
                    in.close();
                    bytestream.close();
                    byte [] barray2= bytestream.toByteArray();
                    
                    // The template's image is stored under its path after the URL prefix has been
                    // cut.
                    fileKey.add(bgFile);
                    fileValue.add(barray2);
                    
                    //restore the background image of this chart
                    chart.showbackgroundImage = showBGImage;
                    if(showBGImage) {
                      chart.setBackgroundImage(bgImageURL, bgImageRelativeURL, bgImageType);
                    }
                  }
                } catch(Exception ex) { 
                    LOGGER.log(Level.WARNING, "Failed to save sub-chart background image", ex);
                }
            }
        } catch (Exception ex2) {
          LOGGER.log(Level.SEVERE, "Failed to save sub-files", ex2);
        }
      }

      //save all sub-chart files
      out.writeInt(fileKey.size());
      byte[] barray;
      // Each entry goes out as name, byte count and raw bytes, in the order collected.
      for(int i = 0; i < fileKey.size(); i++) {
          String filename = fileKey.elementAt(i);
          barray = fileValue.elementAt(i);
          IOUtil.writeString(out, filename);
          out.writeInt(barray.length);
          out.write(barray);
                
          //add into the Chart filetables
          this.chart.putChartFileIntoMemoryTable(filename, barray);
      }//end of for
    }//end of if
  }
    
  /**
   * Writes each entry of the chart's sub-files table to a file named by its key. A failure on one
   * entry is logged, and the remaining entries are still written.
   */
  private void unpackSubFiles(){
    Enumeration<String> e = this.chart.subFilesTable.keys();
    while(e.hasMoreElements()) {
      String key = e.nextElement();
      byte[] value = this.chart.subFilesTable.get(key);
      try{
          WriteDataFile wdfile = new WriteDataFile();
          wdfile.output(value, key);
      } catch (Exception ex) {
          LOGGER.log(Level.SEVERE, "Failed to unpack sub-files", ex);
      }
    }//end of while
  }

  /**
   * Legend fields in fixed order. The versioned writes need out to be a VersioningDataOutput,
   * which saveData provides.
   */
  private void saveLegend(DataOutput out, Legend legend) throws IOException {
    IOUtil.writeFont( out, legend.getFont());
    out.writeInt(legend.getAngle());
    out.writeInt(legend.getPointSizeRatio());
    IOUtil.writeColor( out, legend.getfontColor());
    IOUtil2.writeArea(out, legend.getBackground());
    IOUtil2.writeArea(out, legend.getBorder());
    out.writeInt(legend.getBackground().appearance);
    out.writeInt(legend.getBackground().depth);
    out.writeBoolean(legend.isVertical());
    ((VersioningDataOutput) out).writeInt(legend.getLayout(),
            (short) 4101);
    ((VersioningDataOutput) out).writeInt(legend.getFixedColumnCount(),
            (short) 4101);
    out.writeBoolean(legend.showLegend);
    //Save the one set of legend including labels and their values
    ((VersioningDataOutput) out).writeBoolean(legend.useOneLegendSet,
            (short) 6610);
    out.writeBoolean(legend.reverse);
    out.writeBoolean(legend.drawSymbols);
  }

  /**
   * A count, then width and height for each label offset.
   */
  private void saveLabelOffset(DataOutput out, Chart chart) throws IOException {
    out.writeInt(chart.countLabelOffset());
    Dimension dim;
    for(int i = 0; i < chart.countLabelOffset(); i++) {
        dim = chart.getLabelOffset(i);
        out.writeInt(dim.width);
        out.writeInt(dim.height);
    }
  }

  /**
   * Writes all columns, with the row count of the first column's data set; null or empty input
   * writes 0 columns and 0 rows. The static saveTree uses it to write back column data it has
   * read.
   */
  private static void saveColData(DataOutput out, ColData[] colData) throws IOException {
    if (colData != null && colData.length > 0) {
      saveColData(out, colData, colData.length, colData[0].getDataSet().size());
    } else{
      saveColData(out, colData, 0, 0);
    }
  }

  /**
   * Backup copy: all columns except the last and at most nRow rows. For example, 4 columns of 250
   * rows with nRow 10 give 3 columns of 10 rows, and fewer than two columns give 0 and 0.
   */
  private void saveColData(DataOutput out, ColData[] colData, int nRow) throws IOException {
    if (colData != null && colData.length > 1) {
      saveColData(out, colData, colData.length - 1, colData[0].getDataSet().size() >= nRow ? nRow : colData[0].getDataSet().size());
    } else{
      saveColData(out, colData, 0, 0);
    }
  }

  /**
   * Writes the column and row counts and each column's first nRow rows into a buffer, encodes the
   * buffer with IOUtil.encode, and writes its length followed by the bytes. colData must hold at
   * least nCol entries.
   */
  private static void saveColData(DataOutput out, ColData[] colData, int nCol, int nRow) throws IOException{
    ByteArrayOutputStream enstream = new ByteArrayOutputStream(2048);
    DataOutputStream enout = new DataOutputStream(enstream);
    enout.writeInt(nCol);
    enout.writeInt(nRow);

    for(int i = 0; i < nCol; i++) {
        colData[i].save(enout, nRow);
    }

    //Write encoded column data
    byte[] encrypb = IOUtil.encode(enstream.toByteArray());
    out.writeInt(encrypb.length);
    out.write(encrypb, 0, encrypb.length);
  }

  /**
   * Per column: separator settings, axis type, optional start and end dates as epoch milliseconds,
   * sort direction, null-column settings, data order, format, legend and data visibility, field
   * types with axis positions, and hand lengths.
   */
  private void saveColDataAttr(DataOutput out, ColData [] colData) throws IOException {
    out.writeInt(colData.length);
    for (ColData cd : colData) {
        out.writeInt(cd.sepSize);
        out.writeInt(cd.tickerSepSize);
        ((VersioningDataOutput) out).writeInt(cd.maxNumOfTickerAndLabel,
                (short) 409);
        out.writeInt(cd.axisType);
        out.writeInt(cd.sepUnit);
        out.writeBoolean(cd.startingDate != null);
        if(cd.startingDate != null)
          out.writeLong(cd.startingDate.getTime());
        out.writeBoolean(cd.endingDate != null);
        if(cd.endingDate != null)
          out.writeLong(cd.endingDate.getTime());

        out.writeBoolean(cd.isAscending);
        //write the null data column related information 
        ((VersioningDataOutput) out).writeBoolean(cd.isDrawNullColumn(),
                (short) 411);
        IOUtil.writeString(out, cd.getNullColumnName(), (short) 411);

        ((VersioningDataOutput) out).writeInt(cd.getDataOrder(), (short) 504);
        writeDataFormat(out,cd.dataFormat);

        // hideData is read at the same indexes, so it must be at least as long as hideLegend.
        int len = cd.hideLegend==null?0:cd.hideLegend.length;
        out.writeInt(len);

        for(int j=0; j<len; j++) {
          out.writeBoolean(cd.hideLegend[j]);
          out.writeBoolean(cd.hideData[j]);
        }

        // field types and axis positions
        int[] fieldType = cd.getFieldType();
        int[] axisPosition = cd.getAxisPosition();
        // Pairs are limited to the shorter array and are 0 when either array is null. For example,
        // 4 field types and 3 axis positions give 3 pairs.
        int typeLen = fieldType == null ? 0 : fieldType.length;
        typeLen = axisPosition == null ? 0 : Math.min(typeLen, axisPosition.length);
        out.writeInt(typeLen);
        for( int j=0; j<typeLen; j++ ) {
          out.writeInt(cd.fieldType[j]);
          out.writeInt(axisPosition[j]);
        }
        
        // Hand Length
        double[] handLength = cd.getHandLength();
        int handLen = handLength == null ? 0 : handLength.length;
        out.writeInt(handLen);
        if (handLength != null) {
            for (int j = 0; j < handLen; j++) {
                out.writeDouble(handLength[j]);
            }
        }
    }
  }

    /**
     * Writes the format type, or -1 for null, then a body for the five format classes handled
     * below; any other format gets only its type code.
     */
    private void writeDataFormat(DataOutput out, IFormat dataFormat) throws IOException {
        if(dataFormat == null) out.writeInt(-1);
        else out.writeInt(dataFormat.getFormatType());
        if (dataFormat instanceof NumericFormat) {
            IOUtil.writeNumericFormat(out, (NumericFormat) dataFormat);
        } else if (dataFormat instanceof DateTimeFormat) {
            IOUtil.writeDateTimeFormat(out, (DateTimeFormat) dataFormat);
        } else if (dataFormat instanceof LogicalFormat) {
            out.writeInt(((LogicalFormat) dataFormat).getformat());
        } else if (dataFormat instanceof LocaleNumericFormat) {
            IOUtil.writeLocaleNumericFormat(out, (LocaleNumericFormat) dataFormat);
        } else if (dataFormat instanceof LocaleDateTimeFormat) {
            IOUtil.writeLocaleDateTimeFormat(out, (LocaleDateTimeFormat) dataFormat);
        }
    }

  /**
   * Writes a false flag when there is no tree; otherwise it writes true and then the whole tree,
   * depth first.
   */
  private void saveTree(DataOutput out, DrillDownNode node) throws Exception {
	    //If no tree return false
	    if (node == null) {
	      out.writeBoolean(false);
	      return;
	    }

	    out.writeBoolean(true);

	    saveTreeNode(out, node, true);
  }

  /**
   * Writes name, file name and column mapping. With saveChildren, it then writes the child count
   * and each child's subtree; after each child it loads that child's chart file, packs it when
   * pack is set, and records its file name in subFiles. Because a child's own subtree is handled
   * first, deeper file names are added before their parent's.
   */
  private void saveTreeNode(DataOutput out, DrillDownNode node, boolean saveChildren) throws Exception {
    IOUtil.writeString(out, node.getName());
    IOUtil.writeString(out, node.getFileName());

    int mapping [] = node.getColumnMapping();
    out.writeInt(mapping.length);
    for(int element : mapping) {
        out.writeInt(element);
    }

    if (saveChildren) {
      out.writeInt(node.getChildCount());
      for (int i = 0; i < node.getChildCount(); i++) {
        saveTreeNode(out, node.getChildAt(i), true);

        String fileName = node.getChildAt(i).getFileName();
        Chart subchart = getChart(fileName);
        if(pack)
          packSubLevelCharts(subchart);
        subFiles.add(fileName);
      }
    }
  }

  /**
   * The bytes written here are discarded. What matters is that the nested saver shares subFiles,
   * so names found in the sub-chart's drill-down levels are added to this saver's list. A null
   * chart from getChart throws inside the try and is only logged.
   */
  private final void packSubLevelCharts(Chart chart){
      try{
          SaveChart saveChart = new SaveChart(chart);
          saveChart.setSubFiles(subFiles);
          saveChart.pack = true;
          
          ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
          DataOutputStream out = new DataOutputStream(fstream);
          
          saveChart.saveToDataOutput(out, false);
          out.close();
          fstream.close();
      } catch(Exception ex) {
          LOGGER.log(Level.FINE, "Failed to pack sub-charts", ex);
      }
  }

  /**
   * Loads a chart file: XML files through ReadDataFile.createXMLChart, others through LoadChart,
   * treated as a template when the name ends in .tpl. Returns null when the file cannot be opened
   * or read; load exceptions and Errors are logged.
   */
  private Chart getChart(String file) {
      ReadDataFile readfile = new ReadDataFile();
      Chart chart = null;
      if(IOUtil.isXMLFormat(file)) {
        try {
            chart = readfile.createXMLChart(file, sellerio.common.util.internal.IOUtil.getOffScreenComponent());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Can't create chart", ex);
            return null;
        }
      } else {
        DataInputStream din = null;
        try {
            din = readfile.getInputStream(file);        
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Can't create chart", ex);
            return null;
        }
        
        try{
          chart = new LoadChart().load(sellerio.common.util.internal.IOUtil.getOffScreenComponent(), din, file.endsWith(".tpl"), null, true);
        } catch (Exception ex) {
          LOGGER.log(Level.SEVERE, "Can't create chart", ex);
          try {
            readfile.close();
          } catch (Exception ex2) {
            LOGGER.log(Level.FINEST, "Can't close readfile", ex2);
          }
        } catch (Error err) {
          LOGGER.log(Level.SEVERE, "Can't create chart", err);
        }
      }
      
      return chart;
  }

  /**
    * Save drill down node
    * @param chart Chart to be saved
    * @param url URL of the chart to be saved
    * @param node tree of the chart to be saved
    * @exception Exception
    */
  public static void saveTree(Chart chart, String url, DrillDownNode node) throws Exception {
    // Rewrites the chart file named by url with the given drill-down tree. The new content is
    // built in memory by the stream variant and then written over the file with WriteDataFile.
    ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
    DataOutputStream out = new DataOutputStream(fstream);

    String filename = LoadChart.generateFullName(url);
    saveTree(filename, node, out);
    out.close();
    fstream.close();

    WriteDataFile wdfile = new WriteDataFile();
    wdfile.output(chart, fstream.toByteArray(), filename);
  }

  /**
    * Save drill down node to an output stream
    * @param url URL of the chart to be saved
    * @param node tree of the chart to be saved
    * @param out destination DataOutputStream where to save the node
    * @exception Exception
    */
  public static void saveTree(String url, DrillDownNode node, DataOutputStream out) throws Exception {
      // Reads the start of an existing binary file up to and including its drill-down tree, writes
      // the same start back with the new tree, then copies the rest byte for byte. The read must
      // follow the layout of saveToDataOutput: the header, the chart-only prefix for .cht and .pac
      // names, the body's version, and the IDs from version 302 on.
      ReadDataFile readfile = new ReadDataFile();
      DataInput in = null;
      DataInput orgIn = null;
      int header = -1;
      int version = -1;
      boolean hasQueryFileName = false;
      String registryID = null;
      String dataSourceID = null;
      String dataSourceLoc = null;
      String filename = LoadChart.generateFullName(url);
      ColData[] colData = null;
      if (!IOUtil.isXMLFormat(filename)) {
          in = readfile.getInputStream(filename);
          orgIn = in;
          header = in.readInt();
          // Only chart and pack files carry the prefix with the version, IDs and column data.
          if (filename.toUpperCase().endsWith("CHT") || filename.toUpperCase().endsWith("PAC")) {
              version = in.readInt();
              if (version >= 302) {
                  registryID = IOUtil.readString(in, true);
                  dataSourceID = IOUtil.readString(in, true);
                  dataSourceLoc = IOUtil.readString(in, true);
              }

              hasQueryFileName = in.readBoolean();
              if(!hasQueryFileName) {
                // Column data is decoded so that saveColData can encode it again for the output.
                colData = LoadChart.createColData(in, version, true);
              }
          }

          version = in.readInt();
          // From version 394 on, the body is read through a versioning wrapper, matching the
          // writer in saveData.
          if (version >= 394) {
              in = new VersioningDataInput(in, (short) 6612);
          }

          if (version >= 302) {
              registryID = IOUtil.readString(in, true);
              dataSourceID = IOUtil.readString(in, true);
              dataSourceLoc = IOUtil.readString(in, true);
          }

          LoadChart loadChart = new LoadChart();
          // Reads past the old tree; the result is discarded because node replaces it.
          loadChart.loadTree(in);
      }

      // The header is echoed as read, followed for .cht and .pac names by the prefix with its
      // column data.
      out.writeInt(header);
      if (filename.toUpperCase().endsWith("CHT") || filename.toUpperCase().endsWith("PAC")) {
          out.writeInt(version);
          if (version >= 302) {
              IOUtil.writeString(out, registryID);
              IOUtil.writeString(out, dataSourceID);
              IOUtil.writeString(out, dataSourceLoc);
          }

          out.writeBoolean(hasQueryFileName);
          if(!hasQueryFileName) {
            saveColData(out, colData);
          }
      }

      // The body's version is written again in front of the wrapped stream, just as saveData
      // writes VERSION before wrapping.
      out.writeInt(version);
      DataOutput vout = out;
      if (version >= 394) {
          vout = new VersioningDataOutput(out);
      }

      if (version >= 302) {
          IOUtil.writeString(vout, registryID);
          IOUtil.writeString(vout, dataSourceID);
          IOUtil.writeString(vout, dataSourceLoc);
      }

      // A throwaway instance writes the new tree; its tree writer does not read the null chart.
      new SaveChart(null).saveTree(vout, node);

      // need to copy the rest of the file
      boolean stop = false;
      // Copies the remaining bytes of the original stream until EOFException. in is reset to the
      // unwrapped stream so the bytes pass through unchanged.
      while (!stop) {
          try {
              in = orgIn;
              vout = out;
              out.writeByte(in.readByte());
          } catch (EOFException ex) {
              LOGGER.log(Level.FINEST, "Unexpected end of file", ex);
              stop = true;
          }
      }
      readfile.close();
  }

  /**
   * Writes a presence flag, then the node's child count and each child's name, file and mapping,
   * without grandchildren or sub-file loading.
   */
  private void writeDrillDownNodes(DataOutput out, DrillDownNode node) throws Exception {
	    //If no tree return false
	    if (node == null) {
	      out.writeBoolean(false);
	      return;
	    }

	    out.writeBoolean(true);

	    out.writeInt(node.getChildCount());
	    for (int i = 0; i < node.getChildCount(); i++) {
	        saveTreeNode(out, node.getChildAt(i), false);
      }
  }

    /**
     * Axis fields in fixed order; the grid line style needs a VersioningDataOutput. Ticker details
     * follow a presence flag, with the label list written as a count, 0 when null, followed by the
     * strings.
     */
    private void writeAxis(Axis ax, DataOutput out) throws IOException {
        out.writeBoolean(ax.bshow);
        IOUtil2.writeCString(out, ax.title);
        out.writeInt(ax.titleoffset);
        out.writeInt(ax.titlevoffset);
        IOUtil.writeColor(out, ax.color);
        IOUtil.writeColor(out, ax.grid.color);
        out.writeBoolean(ax.grid.bshow);
        out.writeInt(ax.gridThickness);
        ((VersioningDataOutput) out).writeInt(ax.gridLineStyle,
                (short) 6608);
        out.writeBoolean(ax.logScale);
        out.writeBoolean(ax.isShowLogValue());
        out.writeDouble(ax.getBaseForLog());
        out.writeBoolean(ax.isShowSubTickers());
        out.writeBoolean(ax.autoscale);
        out.writeBoolean(ax.autoOrigin);
        out.writeBoolean(ax.addAxisPadding);
        out.writeBoolean(ax.isLabelOutsidePlotArea());
        out.writeDouble(ax.maxScale);
        out.writeDouble(ax.minScale);
        //call dynamic ticker part here
        if(ax.isDynamicAutoScale()) {
            out.writeDouble(-99);//Just a place holder value as it is not be used for dial plot
        } else {
             out.writeDouble(ax.stepScale);
        }
        out.writeInt(ax.stepScaleMonth);
        out.writeDouble(ax.getAxisShift());
        out.writeBoolean(ax.ticker != null);
        if( ax.ticker != null ) {
            out.writeBoolean(ax.showTicker);
            IOUtil.writeColor(out, ax.ticker.color);
            IOUtil.writeColor(out, ax.ticker.label_color);
            IOUtil.writeFont(out, ax.ticker.font);
            out.writeInt(ax.ticker.angle);
            out.writeInt(ax.ticker.twidth);
            out.writeInt(ax.ticker.displacement);
            out.writeBoolean(ax.ticker.showline);
            out.writeBoolean(ax.ticker.tickerInward);
            if(ax.ticker.tickerLabel == null)
            out.writeInt(0);
            else {
                out.writeInt(ax.ticker.tickerLabel.length);
                for( String element : ax.ticker.tickerLabel) {
                    IOUtil.writeString(out, element);
                }
            }
            out.writeInt(ax.ticker.radarXOffset);
            out.writeInt(ax.ticker.radarYOffset);
        }
    }

    /**
     * Returns the same source as UPDATE_VERSION, but asks again on each call.
     */
    public static String getUpdateVersion(){
        return ServerMessage.getUpdateVersion();
    }

    /**
     * Case-insensitive ".pac" test that returns false for null, so "Sales.PAC" gives true.
     */
    public static boolean isPacFile(String filename){
        return (filename !=null && filename.toLowerCase().endsWith(PAC_EXT));
    }	
}
