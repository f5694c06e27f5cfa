/*
 * Reads one chart request from a client connection, builds a Chart from the requested source, and
 * sends back the drawn chart, its image map and its layout boxes as one reply with its length set
 * up front. The constructor reads the request header from the socket into fields, choosing what to
 * read by a leading format code. run() must be called afterwards: it checks user limits, picks a
 * loader or builder by dataFormat, and for the mini viewer keeps reading drill-down, pivot and
 * update data from the same stream. cleanup() sends the reply through acknowledge() and then
 * releases the connection and the user slot. The chart field is shared state that the drill-down
 * code replaces and acknowledge and the image-map helper read.
 */
package sellerio.common.server;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.ChartAPI.ColInfo;
import sellerio.ChartAPI.DBInfo;
import sellerio.ChartAPI.DbData;
import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.DrillHistory;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.ImageMapNode;
import sellerio.chart.LoadChart;
import sellerio.chart.MultiDimData;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ReadDataFile;
import sellerio.chart.ReloadChart;
import sellerio.chart.ValueTable;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.ListNode;
import sellerio.chart.xml.XMLChart;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.HyperLink;
import sellerio.util.IColumnMap;
import sellerio.util.IMapConstants;
import sellerio.util.IResultSet;
import sellerio.util.PickData;
import sellerio.util.SimpleSpreadSheet;
import sellerio.util.StreamResultSet;
import sellerio.util.XMLResultSet;
import sellerio.util.internal.TransposeRS;

/**
 * This class uses data received by Server to create a Chart. It sends this chart
 * to client via DataOutputStream. The data received includes Category map,
 * Value map, Value type map, OLAP map, 3D option, Chart type, and data source.
 *
 **/

public class CreateChartSlave implements IMapConstants {

  /**
   * Source format codes, read as the first short of the request; MULTISOURCE also reads some of
   * them as per-source type codes.
   */
  static final int CHARTFILE = 1;
  static final int DATAFILE = 2;
  static final int DATABASE = 3;
  static final int RESULTSET = 4;
  static final int SPREADSHEET = 5;
  static final int MULTISOURCE = 6;
  static final int CHARTDATA = 7;
  static final int XMLFILE = 8;
  static final int CLASSFILE = 9;
  static final int JNDIDATASOURCE = 10;

  /**
   * Viewer types, compared with messageThread.format; MINIVIEWER requests carry extra trailing
   * fields and get extra reply fields.
   */
  static final int MICROVIEWER = 1;
  static final int MINIVIEWER = 2;

  /**
   * Dimension codes; createChart passes dimension == VIEW2D as the 2D flag, so any value other
   * than 0 builds a 3D chart.
   */
  static final int VIEW2D = 0;
  static final int VIEW3D = 1;

  MessageThread messageThread;
  Server server;
  IConnection client_socket;
  String urlFile;
  /**
   * Raw serialized chart bytes for CHARTDATA requests, read by loadChartFromData.
   */
  byte[] chartData;
  FileOutputStream fstream = null;
  /**
   * Decides both which fields the constructor reads and which builder run() calls; a value
   * matching no branch leaves chart unset.
   */
  int dataFormat;
  int dimension; // 0=2D, 1=3D
  int chartType;
  boolean doTransposeData;
  /**
   * Per-column transpose flags, always read together with doTransposeData.
   */
  boolean[] transposeCol;
  ColInfo colInfo;
  DBInfo dbInfo;
  DbData dbData;
  SimpleSpreadSheet sheet;
  /**
   * sourceList, sourceType, sourceTranspose and sourceTransposeCol are parallel arrays indexed by
   * source position, filled only for MULTISOURCE requests.
   */
  Object[] sourceList;
  int[] sourceType;
  boolean[] sourceTranspose;
  Object[] sourceTransposeCol;
  /**
   * Null when the client sent a blank name, which makes createChart skip template loading.
   */
  String templateFile;
  //Socket connection:
  DataInputStream in;
  /**
   * The chart being served; replaced by the drill-down reload, doDrillDown and ExtractMethodList,
   * then read by acknowledge.
   */
  Chart chart;
  /**
   * Picks from the last drill that still has deeper levels left; exported with the image map.
   */
  PickData[] drillDownData;
  /**
   * Set by doDrillDown, read by acknowledge and reset there after the image map is exported.
   */
  boolean doDrillDownMap = false;
  boolean doFieldDrillDownMap = false;
  int viewerType;
  /**
   * Four flags handed to QbGraphics when drawing; all true for the micro viewer, read from the
   * stream for the mini viewer.
   */
  boolean[] update = new boolean[4];
  /**
   * Key passed to every Coder.decode call on strings read from the request.
   */
  private int version = 147;
  /**
   * Constructor reads the chart request from the client.
   * The data source is read according to the requested
   * data format.
    * @param server parent server class to use its methods and info
   * @param socket network socket to the client
   */
  public CreateChartSlave(MessageThread messageThread, Server server,
      IConnection socket) {
    this.messageThread = messageThread;
    this.server = server;
    client_socket = socket;
    // The viewer type comes from the message thread, not from this request's stream.
    viewerType = messageThread.format;

    // A read failure is only printed: fields read so far keep their values, the rest stay at
    // defaults, and run() still goes ahead.
    try {
      //Create stream to retrieve data from client
      in = new DataInputStream(socket.getInputStream());
      // Each branch below reads its own layout in a fixed order that must match how the client
      // writes it; one extra or missing read shifts every later field.
      dataFormat = in.readShort();

      if (dataFormat == CHARTFILE) {
  // A chart-file request carries only the encoded file name.
  urlFile = Coder.decode(IOUtil.readString(in, true), version);
      }
      else if (dataFormat == CHARTDATA) {
        // The chart bytes arrive as an int length followed by exactly that many bytes; readFully
        // blocks until all have arrived.
        int count = in.readInt();
        chartData = new byte[count];
        in.readFully(chartData, 0, count);
      }
      else if (dataFormat == DATAFILE || dataFormat == XMLFILE ||
    dataFormat == CLASSFILE) {
        // Data requests begin with dimension and chart type, then the source, transpose flags,
        // column map and template name.
        dimension = in.readShort();
        chartType = in.readShort();
        urlFile = Coder.decode(IOUtil.readString(in, true), version);
        doTransposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);
        colInfo = createColInfo(in);
        templateFile = Coder.decode(IOUtil.readString(in, true), version);
        // Trimming means a name of only spaces also counts as no template.
        if (templateFile.trim().equals(""))
          templateFile = null;
      }
      else if (dataFormat == DATABASE) {
        dimension = in.readShort();
        chartType = in.readShort();
        // Five encoded strings become the DBInfo; the last is read with readLongString, unlike the
        // other four.
        dbInfo = new DBInfo(
          Coder.decode(IOUtil.readString(in, true), version), Coder.decode(IOUtil.readString(
          in, true), version),
          Coder.decode(IOUtil.readString(in, true), version), Coder.decode(IOUtil.readString(
          in, true), version),
          Coder.decode(IOUtil.readLongString(in), version));
        doTransposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);
        colInfo = createColInfo(in);
        templateFile = Coder.decode(IOUtil.readString(in, true), version);
        if (templateFile.trim().equals(""))
          templateFile = null;
      }
      else if (dataFormat == JNDIDATASOURCE) {
        // JNDI requests carry no transpose flags, column map or template, so those fields keep
        // their defaults (false and null) for createFromDatabase.
        dimension = in.readShort();
        chartType = in.readShort();
        String jndiName = Coder.decode(IOUtil.readString(in, true), version);
        // An int count comes first, then that many key/value pairs; a repeated key keeps its last
        // value because Hashtable.put replaces it.
        int size = in.readInt();
        Hashtable<String,String> env = new Hashtable<String,String>();
        for (int i = 0; i < size; i++) {
          String key = Coder.decode(IOUtil.readString(in, true), version);
          String value = Coder.decode(IOUtil.readString(in, true), version);
          env.put(key, value);
        }
        String query = Coder.decode(IOUtil.readLongString(in), version);
        dbInfo = new DBInfo(jndiName, query, env);
      }
      else if (dataFormat == RESULTSET) {
        dimension = in.readShort();
        chartType = in.readShort();
        // Sizes come first, then a type code and name for each column, then every cell row by row;
        // with nRow 2 and nCol 3, three type/name pairs are followed by six cell strings.
        int nRow = in.readInt();
        int nCol = in.readInt();
        String[] dataType = new String[nCol];
        String[] fieldName = new String[nCol];
        String[][] records = new String[nRow][nCol];

        for (int i = 0; i < nCol; i++) {
          // The numeric type code is turned into a type name before it is stored in DbData.
          dataType[i] = DataType.getTypeName(in.readInt());
          fieldName[i] = Coder.decode(IOUtil.readString(in, true), version);
        }
        for (int i = 0; i < nRow; i++)
          for (int j = 0; j < nCol; j++)
            records[i][j] = Coder.decode(IOUtil.readString(in, true), version);
        dbData = new DbData(dataType, fieldName, records);
        doTransposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);
        colInfo = createColInfo(in);
        templateFile = Coder.decode(IOUtil.readString(in, true), version);
        if (templateFile.trim().equals(""))
          templateFile = null;
      }
      else if (dataFormat == SPREADSHEET) {
        dimension = in.readShort();
        chartType = in.readShort();
        // Spreadsheet requests send row labels, column labels and values, each with its own type
        // code; no transpose flags are read for this format.
        int nRow = in.readInt();
        int nCol = in.readInt();
        // Each wire type code is mapped once and then used to turn every decoded string of that
        // group into a typed object.
        int rowType = DataType.mapType(in.readInt());
        int colType = DataType.mapType(in.readInt());
        int valType = DataType.mapType(in.readInt());
        Object[] row = new Object[nRow];
        Object[] col = new Object[nCol];
        Object[][] val = new Object[nRow][nCol];

        for (int i = 0; i < nRow; i++)
          row[i] = DataType.createObject(Coder.decode(IOUtil.readString(in, true),
            version), rowType);
        for (int i = 0; i < nCol; i++)
          col[i] = DataType.createObject(Coder.decode(IOUtil.readString(in, true),
            version), colType);
        for (int i = 0; i < nRow; i++)
          for (int j = 0; j < nCol; j++)
            val[i][j] = DataType.createObject(Coder.decode(IOUtil.readString(in,
              true), version), valType);
        sheet = new SimpleSpreadSheet(row, col, val);
        colInfo = createColInfo(in);
        templateFile = Coder.decode(IOUtil.readString(in, true), version);
        if (templateFile.trim().equals(""))
          templateFile = null;
      }
      else if (dataFormat == MULTISOURCE) {
        dimension = in.readShort();
        chartType = in.readShort();
        // The source count is read as a short and sizes all four per-source arrays.
        int sourceCount = in.readShort();
        sourceList = new Object[sourceCount];
        sourceType = new int[sourceCount];
        sourceTranspose = new boolean[sourceCount];
        sourceTransposeCol = new Object[sourceCount];
        for (int i = 0; i < sourceCount; i++) {
          sourceType[i] = in.readShort();
          // Each source's type is read, its payload parsed, and the type then rewritten to the
          // code ColData.getColData expects: both database kinds become 1, XML 4, class 6, and a
          // data file keeps its code. A type matching no branch reads no payload and leaves a null
          // entry.
          if (sourceType[i] == DATABASE) {
            sourceList[i] = new DBInfo(
              Coder.decode(IOUtil.readString(in, true), version), Coder.decode(IOUtil.readString(
              in, true), version),
              Coder.decode(IOUtil.readString(in, true), version), Coder.decode(IOUtil.readString(
              in, true), version),
              Coder.decode(IOUtil.readLongString(in), version));
            sourceType[i] = 1;  // source type code for database sources
          }
          else if (sourceType[i] == JNDIDATASOURCE) {
            String jndiName = Coder.decode(IOUtil.readString(in, true), version);
            Hashtable<String,String> env = new Hashtable<String,String>();
            int size = in.readInt();
            for (int j = 0; j < size; j++) {
              String key = Coder.decode(IOUtil.readString(in, true), version);
              String value = Coder.decode(IOUtil.readString(in, true), version);
              env.put(key, value);
            }
            String query = Coder.decode(IOUtil.readLongString(in), version);
            sourceList[i] = new DBInfo(jndiName, query, env);
            sourceType[i] = 1;  // source type code for database sources
          }
          else if (sourceType[i] == DATAFILE) {
            sourceList[i] = Coder.decode(IOUtil.readString(in, true), version);
            sourceType[i] = DATAFILE;
          }
          else if (sourceType[i] == XMLFILE) {
            sourceList[i] = Coder.decode(IOUtil.readString(in, true), version);
            sourceType[i] = 4;  // source type code for XML files
          }
          else if (sourceType[i] == CLASSFILE) {
            sourceList[i] = Coder.decode(IOUtil.readString(in, true), version);
            sourceType[i] = 6;  // source type code for class files
          }
          // Transpose flags follow every source whatever its type, so they are read even for an
          // unrecognized type.
          sourceTranspose[i] = in.readBoolean();
          sourceTransposeCol[i] = IOUtil.readBooleans(in);
        }
        // Overall transpose flags, column map and template follow the whole source list.
        doTransposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);
        colInfo = createColInfo(in);
        templateFile = Coder.decode(IOUtil.readString(in, true), version);
        if (templateFile.trim().equals(""))
          templateFile = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads thirteen shorts into a new ColInfo, in a fixed order that must match the client's write
   * order.
   */
  private ColInfo createColInfo(DataInputStream in) throws Exception {
    ColInfo colInfo = new ColInfo();

    colInfo.category = in.readShort();
    colInfo.series = in.readShort();
    colInfo.sumBy = in.readShort();
    colInfo.value = in.readShort();
    colInfo.subvalue = in.readShort();
    colInfo.xvalue = in.readShort();
    colInfo.yvalue = in.readShort();
    colInfo.zvalue = in.readShort();
    colInfo.high = in.readShort();
    colInfo.low = in.readShort();
    colInfo.open = in.readShort();
    colInfo.close = in.readShort();
    colInfo.subseries = in.readShort();

    return colInfo;
  }

  /**
   * Serves the parsed request: reserves a user slot, checks access, builds the chart, reads any
   * remaining mini-viewer input, and always ends by sending a reply.
   */
  public void run() {
    try {
      server.writeLog(getHeader() + "start...\n");

      // On failure, code 4 is sent and the socket closed without going through cleanup, so
      // userCounter(false) is not called on this path.
      if (!server.userCounter(true)) { //If too many users connected
        acknowledge(4, ""); //Exceed_Concurrent_User
        try {
          client_socket.close();
        } catch (Exception ex) {}
        return;
      }

      // Any answer other than "OK" is sent back as code 5 through cleanup, which also releases the
      // user slot.
      String mess = server.userCheck(3, null, null,
        client_socket.getPeerAddress(), 37588);
      if (!mess.equals("OK")) {
        cleanup(5, mess);
        return;
      }

      //read sublevel param chart flag
      boolean isSubLevelParamChart = false;
      // Only the mini viewer sends this flag; for the micro viewer nothing is read here.
      if(viewerType == MINIVIEWER) {
        isSubLevelParamChart = in.readBoolean();
      }

      if (isSubLevelParamChart) {
        // A sub-level request always loads urlFile as a chart, whatever dataFormat is, with a
        // parameter string read next from the stream and parsed by parseObject.
        chart = loadChartFromFile(urlFile, IOUtil.readString(in, true));
      }
      else if (dataFormat == CHARTFILE) {
        chart = loadChartFromFile(urlFile);
  }
  else if (dataFormat == CHARTDATA)
  {
    chart = loadChartFromData();
  }
  else if (dataFormat == DATAFILE || dataFormat == XMLFILE ||
    dataFormat == CLASSFILE) {
        chart = createFromDataFile();
      }
      else if (dataFormat == DATABASE || dataFormat == JNDIDATASOURCE) {
        chart = createFromDatabase();
      }
      else if (dataFormat == RESULTSET) {
        chart = createFromResultSet();
      }
      else if (dataFormat == SPREADSHEET) {
        chart = createFromSpreadSheet();
      }
      else if (dataFormat == MULTISOURCE) {
        chart = createFromMultiSource();
      }

      // The rest of the mini-viewer request is read in this order: drill-click flag, drill
      // parameter string, pivot method list, then four update flags.
      if (viewerType == MINIVIEWER) {
        boolean drillDownClick = in.readBoolean();
        // After a drill click on an ordinary chart the data is reloaded before drilling; any error
        // is swallowed and the current chart is kept.
        if(drillDownClick && !isSubLevelParamChart) {
          try {
            //recover table state
            chart.gt.keepPosition = true;
            GraphicsTable.recoverTableSize(chart);
            if (chart.getTable() != null) {
              chart.getTable().clear();
            }

            // usedColumns is cleared before ReloadChart.reloadData; a null result keeps the old
            // chart.
            chart.usedColumns = null;
            Chart newChart = ReloadChart.reloadData(chart, false);
            if (newChart != null) {
              chart = newChart;
              if(!newChart.is2DimChart()) {
                // Only non-2D charts revalidate their position after the reload.
                newChart.validatePosition();
              }
            }
          }
          catch(Exception e){}
        }

        //go to subLevel chart
        isFieldDrillDownMapEnabled();
        // The drill parameter is read even when no drill-down is set up; doDrillDown then returns
        // the chart unchanged.
        chart = doDrillDown(IOUtil.readString(in, true));
        //retrieve method invocation from pivot table
        chart = new ExtractMethodList(server, chart, in).extract();
        //retrieve update field array
        for (int i = 0; i < update.length; i++) {
          // Read after the pivot list; acknowledge passes these flags to every QbGraphics it
          // creates.
          update[i] = in.readBoolean();
        }
      }
      else if (viewerType == MICROVIEWER) {
        for (int i = 0; i < update.length; i++) {
          // The micro viewer sends no update flags, so all four are set.
          update[i] = true;
        }
      }

      // Code 0 marks success; the text goes to the log.
      cleanup(0, "Finish.\n");
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any uncaught failure is reported to the client as code 6 with the exception text.
      cleanup(6, ex.toString());
    }
  }

  /**
   * Plain load with no parameter field.
   */
  private Chart loadChartFromFile(String urlname) throws java.io.IOException {
    return loadChartFromFile(urlname, null);
  }

  /**
   * Names in XML format go to createXMLChart and ignore paramStr; other files load through
   * readChart, as a template when the name ends in ".tpl". Any failure is rethrown as an
   * IOException carrying only the original message text.
   */
  private Chart loadChartFromFile(String urlname, String paramStr)
    throws java.io.IOException {

    try {
      Vector parameters = null;
      if (paramStr != null) {
        parameters = new Vector();
        // The parameter vector holds a single entry, the Object[] parsed from paramStr.
        Object[] param = parseObject(paramStr);
        parameters.addElement(param);
      }

      if (IOUtil.isXMLFormat(urlname))
        return createXMLChart(urlname);

      DataInputStream din = getInputStream(urlname);

      Chart newchart = readChart(din, urlname.endsWith(".tpl"), parameters);
      din.close();
      return newchart;
    } catch (Exception ex) {
      throw new java.io.IOException(ex.toString());
    }
  }

  private Chart loadChartFromData() throws Exception {
    // Inline chart bytes are never loaded as a template and take no parameters.
    return readChart(new DataInputStream(new ByteArrayInputStream(chartData)), false, null);
  }

  /**
   * Returns null when loading fails, after printing the error; the stream is closed in every case.
   * LoadChart.load is given a Frame whose native peer is created before the call and released
   * after it.
   */
  private Chart readChart(DataInputStream din, boolean btemplate,
                        Vector parameters) {
    Chart newchart = null;

    try {
    LoadChart lc = new LoadChart();
    lc.setParameterField(parameters);

    java.awt.Frame f = new java.awt.Frame();
    f.addNotify();

    newchart = lc.load(f, din, btemplate, null);

    f.removeNotify();
    } catch (Exception ex) {
    ex.printStackTrace();
    } finally {
      if (din != null) {
        try { din.close(); } catch (Exception ex) {}
      }
    }

    return newchart;
  }

  /**
   * DBInfo.getColData does the transposing itself; the chart then records the transpose flags,
   * source kind 1 and the DBInfo, and its query-file settings are cleared.
   */
  private Chart createFromDatabase() throws Exception {
    ColData[] colData = DBInfo.getColData(dbInfo,
      doTransposeData, transposeCol);

    Chart chart = createChart(dimension, chartType, colData, colInfo,
      templateFile);

    if (chart == null) {
      Server.println(server, "CreateChartSlave:  Chart is null!");
    }
    else {
      chart.setTransposed(doTransposeData, transposeCol);
      chart.sourceData = 1;
      chart.dbInfo = dbInfo;
      chart.queryFilename = null;
      chart.setQueryFileInfo(null);
    }

    return chart;
  }

  private Chart createFromResultSet() throws Exception {
    // Result-set data is transposed here through TransposeRS, and a null result keeps the
    // untransposed columns; the chart records source kind 0 and no transpose flags.
    ColData[] colData = dbData.getColData();

    if (doTransposeData) {
      IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
      if (rs != null)
        colData = ColData.getColData(rs);
    }

    Chart chart = createChart(dimension, chartType, colData, colInfo,
      templateFile);

    if (chart == null) {
      Server.println(server, "CreateChartSlave:  Chart is null!");
    }
    else {
      chart.sourceData = 0;
    }

    return chart;
  }

  private Chart createFromMultiSource() throws Exception {
    // One combined column set is built from every source plus the overall transpose flags; the
    // chart keeps the source list and per-source flags and records source kind 3.
    ColData[] colData = ColData.getColData(sourceList, sourceType,
      sourceTranspose, sourceTransposeCol, doTransposeData, transposeCol, true);

    Chart chart = createChart(dimension, chartType, colData, colInfo,
      templateFile);

    if (chart == null) {
      Server.println(server, "CreateChartSlave:  Chart is null!");
    }
    else {
      chart.setTransposed(doTransposeData, transposeCol);
      chart.sourceData = 3;
      chart.sourceList = sourceList;
      chart.doTranspose = sourceTranspose;
      chart.transposeColList = sourceTransposeCol;
    }

    return chart;
  }

  private Chart createFromSpreadSheet() throws Exception {
    // Spreadsheet data is not transposed; the chart records source kind 0.
    ColData[] colData = ColData.getColData(sheet);

    Chart chart = createChart(dimension, chartType, colData, colInfo,
      templateFile);

    if (chart == null) {
      Server.println(server, "CreateChartSlave:  Chart is null!");
    }
    else {
      chart.sourceData = 0;
    }


    return chart;
  }

  private Chart createFromDataFile() throws Exception {
    IResultSet rs;

    // A name in XML format is read as XML even if the format code says DATAFILE.
    if (IOUtil.isXMLFormat(urlFile) || dataFormat == XMLFILE)
      rs = createXMLResultSet(urlFile);
    else if (dataFormat == CLASSFILE)
      rs = createClassResultSet(urlFile);
    else
      rs = new StreamResultSet(getInputStream(urlFile));

    // processResultSet applies the transpose flags before the columns are built; the chart records
    // source kind 2 and the file name.
    rs = DBAccess.processResultSet(rs, false, doTransposeData, transposeCol,
      null, null);
    ColData[] colData = ColData.getColData(rs);

    Chart chart = createChart(dimension, chartType, colData, colInfo,
      templateFile);

    if (chart == null) {
      Server.println(server, "CreateChartSlave:  Chart is null!");
    }
    else {
      chart.sourceData = 2;
      chart.sourceFile = urlFile;
      chart.setTransposed(doTransposeData, transposeCol);
    }

    return chart;
  }

  /**
   * A ColInfo maps its columns onto the chart itself; any other IColumnMap is read by index. Chart
   * types 9 and 10 take columns 8, 9, 11 and 10 with -1 in the third slot, while every other type
   * takes columns 2, 3, 5, 6 and 7; category, series, subvalue and subseries come from 0, 1, 4 and
   * 12 in both cases.
   */
  private Chart setDataMap(IColumnMap c, Chart chart) throws IllegalArgumentException {
    if (c instanceof ColInfo) {
      ((ColInfo) c).setDataColumn(chart);
      return chart;
    }

    int category = c.getColumn(0);
    int series = c.getColumn(1);
    int subvalue = c.getColumn(4);
    int subseries = c.getColumn(12);

    if (chart.getChartType() == 9 || chart.getChartType() == 10) {
      chart.setDataColumn(series, category, -1, c.getColumn(8),
          c.getColumn(9),
          c.getColumn(11), c.getColumn(10), subvalue, subseries);
    }
    else {
      chart.setDataColumn(series, category, c.getColumn(2),
          c.getColumn(3), c.getColumn(5), c.getColumn(6),
          c.getColumn(7), subvalue, subseries);
    }

    return chart;
  }

  /**
   * Builds from the given columns, or, when data is null, from the current chart field, throwing
   * if that is also null. Errors during creation are printed and yield null; a template failure is
   * printed and the chart built so far is returned.
   */
  private Chart createChart(int dimension, int chartType, ColData[] data,
      IColumnMap cinfo, String templatename) {

    Chart newChart = null;
    try {
      java.awt.Frame f = new java.awt.Frame();
      f.addNotify();

      if (data != null) {
        newChart = Chart.createChart(f, chartType, dimension == VIEW2D, null,
          data);
      }
      else {
        if (chart == null) { throw new IllegalArgumentException("Null data argument"); }

        newChart = Chart.createChart(f, chartType, dimension == VIEW2D, chart,
          null);
      }

      f.removeNotify();

      if (cinfo != null) {
        newChart = setDataMap(cinfo, newChart);
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (templatename != null) {
      try {
        newChart = loadTemplate(templatename, newChart);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return newChart;
  }

  private Chart loadTemplate(String templatename, Chart chart) throws Exception {
    return chart.loadTemplate(templatename);
  }

  private DataInputStream getInputStream(String filename) throws IOException {
    InputStream conn = null;

    server.getPathInside(filename, ""); // refuses a name outside the server's folder
    // URLs with http or https are opened directly; a name with no leading slash and no drive-style
    // ":/" or ":\" is resolved under server.mainPath, so "data/a.txt" opens mainPath/data/a.txt,
    // and any other name is opened as given.
    String urlfile = IOUtil.nameToURL(server.mainPath, filename);

    server.writeLog(getHeader() + "start...\n");


    if (urlfile.startsWith("http://") || urlfile.startsWith("https://"))
      conn = new java.net.URL(urlfile).openStream();
    else if (!filename.startsWith("/") &&
    filename.indexOf(":/") < 0 && filename.indexOf(":\\") < 0) {
      java.io.File connFile = new java.io.File(server.mainPath, filename);
      conn = new FileInputStream(connFile);
    }
    else {
      conn = new FileInputStream(filename);
    }

    return new DataInputStream(conn);
  }

  private IResultSet createXMLResultSet(String filename) throws Exception {
    server.getPathInside(filename, ""); // refuses a name outside the server's folder
    String urlfile = IOUtil.nameToURL(server.mainPath, filename);
    // Names resolve as in getInputStream, except that the absolute test here looks only for a
    // leading slash or ":/".
    if (urlfile.startsWith("http://") || urlfile.startsWith("https://"))
      return new XMLResultSet(urlfile);
    if (filename.startsWith("/") ||
    filename.indexOf(":/") >= 0)
      return new XMLResultSet(new File(filename));
    return new XMLResultSet(new File(server.mainPath, filename));
  }

  /**
   * Loads the named class, creates it through its public no-argument constructor and calls its
   * public getResultSet method; a missing class or method, or a result that is not an IResultSet,
   * throws to the caller.
   */
  private IResultSet createClassResultSet(String className) throws Exception {
  //dynamically creating object from the class
  Class objClass = Class.forName(className);
  Constructor objCons = objClass.getConstructor();
  Object resultSetClass = objCons.newInstance();
  Method objMethod = objClass.getMethod("getResultSet");
  return (IResultSet)objMethod.invoke(resultSetClass);
  }

  private Chart createXMLChart(String filename) throws Exception {
    // Names resolve as in createXMLResultSet, and XMLChart is given a Frame whose peer exists only
    // while the chart is built.
    server.getPathInside(filename, ""); // refuses a name outside the server's folder
    Frame comp = new Frame();
    comp.addNotify();

    String urlfile = IOUtil.nameToURL(server.mainPath, filename);
    Chart chart;
    if (urlfile.startsWith("http://") || urlfile.startsWith("https://"))
      chart = new XMLChart(urlfile, comp).createChart();
    else if (filename.startsWith("/") ||
    filename.indexOf(":/") >= 0)
      chart = new XMLChart(new File(filename), comp).createChart();
    else
      chart = new XMLChart(new File(server.mainPath, filename), comp).createChart();

    comp.removeNotify();
    return chart;
  }

  /**
   * The field drill-down map is enabled only when the current node has at least one child;
   * acknowledge later reads that first child's file name.
   */
  private void isFieldDrillDownMapEnabled() {
    doFieldDrillDownMap = ((chart.currentNode != null) && (chart.currentNode.getChildCount() > 0));
  }

  /**
   * Replays the client's picks through a DrillHistory and returns the sub-level chart, or the
   * current chart when there is nothing to drill or too little data. doDrillDownMap and
   * drillDownData tell acknowledge whether to export drill links.
   */
  private Chart doDrillDown(String drillParam) throws java.lang.Exception {

    // assumes that if you got to the Mini-Viewer with drillParam, then it is valid
    doDrillDownMap = false;
    if (chart.drillDownVector == null || chart.drillDownVector.size() <= 0) {
      return chart;
    }
    //retrieve pickData information from client
    PickData[] pickData = toPickData(drillParam);
    if (pickData == null || pickData.length == 0) {
      doDrillDownMap = true;
      return chart;
    }

    //start drill down
    Chart sChart = chart;
    // level is one less than the pick count; with three picks it is 2, the loop raises the drill
    // number to at least 2, and the later increment makes the template suffix num 2.
    int level = pickData.length - 1;

    chart.resetDrillNumber();

    // Save the chart's original metaData for later processing
    Vector originalMetaData = ReloadChart.getMetaDataInfo(chart);

    // Setup a DrillHistory object and assign it to the current chart's ValueTable.
    //  Note: The historical data within the DrillHistory object var should be used
    //  for all check operations, etc. Use the chart's original metaData only to
    //  initialize the DrillHistory object.
    DrillHistory drillHistory = new DrillHistory(chart, originalMetaData);

    // Set it to the current chart ValueTable.
    sChart.valueTable.setDrillHistory(drillHistory);

    while (chart.getDrillNumber() < level) {
      chart.incrementDrillNumber();
    }

    // Get the current chart's variables in case we need to save it as meta-data as
    //  the preprocessor data for that point in time.
    int[] map = chart.getDrillDownMap();
    int dim = chart.getDrillDownDimension();
    int cType = chart.getDrillDownType();
    boolean dType = chart.isDrillDown2D();
    int valCol = chart.getValueMap();
    int subvalCol = chart.getSubValueMap();
    if (chart.summaryChart) {
      // For summary charts the value columns are mapped back through originalMap, so the history
      // works with original column indices.
      valCol = chart.originalMap[valCol];
      if (subvalCol >= 0) {
        subvalCol = chart.originalMap[subvalCol];
      }
    }

    // Since the map, dim, cType and dType are initially set to the original chart's
    //  variables, and since once used, they will be permantly modified upon each separate
    //  drill down, we need to make sure we are saving the correct data set in our history list.
    PreprocInfo tsInfo = drillHistory.createPreprocInfo(map, dim, valCol, subvalCol,
      cType, dType, chart.primaryAggregate, chart.secondaryAggregate);

    ValueTable valueTableSave = sChart.valueTable;
    ColData[] colData = null;

    // Drill down through the history data for each picked level
    for (PickData element : pickData) {
      // Each pick narrows the data further; only the columns from the last pick are plotted.
      colData = drillHistory.nextDrill(element, tsInfo);
    }

    java.awt.Frame f = new java.awt.Frame();
    f.addNotify();
    // The sub chart uses the drill-down type and 2D flag, and shares the parent's sub-file table.
    Chart tempChart = Chart.createChart(f, cType, dType, null, colData, null);
    tempChart.setSubFilesTable(chart.getSubFilesTable());
    f.removeNotify();

    if (tempChart.notEnoughData()) {
      // With too little data the drill is undone: template use is cancelled, no history is kept,
      // the level resets and the parent chart is returned.
      Server.println(server, "DrillDown: Not enough data available to plot");
      chart.usedColumns = null; // cancel template
      chart.valueTable.setDrillHistory(null); // don't save the data
      chart.resetDrillNumber(); // go back to original level
      doDrillDownMap = true;
      return chart;
    }
    else {
      sChart = tempChart;

      // apply the drill history's chart type to the new chart
      drillHistory.setChartType(sChart, tsInfo);

      // and increment to keep track of the previous chart
      chart.incrementDrillNumber();

      if (valueTableSave != null) {
        // The saved value table is copied onto the new chart so its settings carry over.
        sChart.valueTable = (new ValueTable(sChart, valueTableSave));
      }

      //load template for subLevel chart.
      String tplName = null;
      int num = chart.getDrillNumber() - 1;
      if (num < 0) {
        num = 0;
      }

      // A name without ':' is prefixed with drillTemplatePath; with drillTemplatePath "tpl/", name
      // "sub" and num 1 the template is "tpl/sub1.tpl".
      if (chart.drillTemplateName != null && !chart.drillTemplateName.trim().equals("")) {
        int index = chart.drillTemplateName.indexOf(':');
        if (index < 0) {
          tplName = chart.drillTemplatePath + chart.drillTemplateName + num + ".tpl";
        }
        else {
          tplName = chart.drillTemplateName + num + ".tpl";
        }
      }

      if (tplName != null) {
        ReadDataFile readfile = new ReadDataFile();
        DataInputStream din = null;
        try {
          din = readfile.getInputStream(chart, tplName);
          sChart = new LoadChart().loadTemplate(sChart, din);
        }
        catch (Exception ex) {
          try {
            readfile.close();
          }
          catch (Exception e) {}
        }
      }

      if(sChart.showTable()) {
        //table size recovery
        GraphicsTable.recoverTableSize(sChart);
      }

      // When the chart defines more drill levels than were picked, the drill map stays on and the
      // picks are kept for export.
      if (chart.drillDownVector.size() > pickData.length) {
        doDrillDownMap = true;
        drillDownData = pickData;
      }
    }

    return sChart;
  }

  /**
   * Parses "count$_$" followed by six fields per level, each ending in "$_$": categoryName,
   * category, seriesName, series, sumByName, sumBy.
   * "1$_$Region$_$East$_$null$_$null$_$null$_$null$_$" gives one PickData with categoryName
   * "Region", category "East" and the rest null. A count below 1 gives null, and a missing
   * separator makes substring throw.
   */
  private static PickData[] toPickData(String param){
    if (param == null || param.trim().equals("")) {
      return null;
    }

    String sep = "$_$";
    int slen = sep.length();
    String tmp = param.substring(0, param.indexOf(sep));
    param = param.substring(param.indexOf(sep) + slen);
    int level = Integer.valueOf(tmp).intValue();
    if (level < 1) {
      return null;
    }
    PickData[] pickData = new PickData[level];

    for (int i = 0; i < level; i++) {
      pickData[i] = new PickData();
      pickData[i].categoryName = param.substring(0, param.indexOf(sep));
      // The literal text "null" stands for a null field.
      if(pickData[i].categoryName.equals("null"))
        pickData[i].categoryName = null;
      param = param.substring(param.indexOf(sep) + slen);
      pickData[i].category = param.substring(0, param.indexOf(sep));
      if(pickData[i].category.equals("null"))
        pickData[i].category = null;
      param = param.substring(param.indexOf(sep) + slen);
      pickData[i].seriesName= param.substring(0, param.indexOf(sep));
      if(pickData[i].seriesName.equals("null"))
        pickData[i].seriesName = null;
      param = param.substring(param.indexOf(sep) + slen);
      pickData[i].series= param.substring(0, param.indexOf(sep));
      if(pickData[i].series.equals("null"))
        pickData[i].series = null;
      param = param.substring(param.indexOf(sep) + slen);
      pickData[i].sumByName= param.substring(0, param.indexOf(sep));
      if(pickData[i].sumByName.equals("null"))
        pickData[i].sumByName = null;
      param = param.substring(param.indexOf(sep) + slen);
      pickData[i].sumBy= param.substring(0, param.indexOf(sep));
      if(pickData[i].sumBy.equals("null"))
        pickData[i].sumBy = null;
      param = param.substring(param.indexOf(sep) + slen);
    }
    return pickData;
  }
  /**
   * Collects up to five values: each token starts after the next '=' and runs to the next
   * "&PARAM". For "&PARAM1=10&PARAM2=abc" the tokens are "10" and "abc", each URL-decoded and
   * typed by DataType.read. Text without "&PARAM" gives an empty array, and a token that fails to
   * parse is printed and skipped.
   */
  private Object[] parseObject(String param) {
          if (param == null || param.trim().equals("")) return null ;

    int idx = param.indexOf("&PARAM") ;
    Vector vec = new Vector() ;
    String token = null;
    for (int k=0 ; idx >= 0 && k < 5 ; k++) {
      param = param.substring(param.indexOf('=') + 1) ;
      int nextIdx = param.indexOf("&PARAM") ;
      if (nextIdx >= 0)
        token = param.substring(0, nextIdx) ;
      else
        token = param ;
      idx = nextIdx ;
      try {
              token = QbUtil.urlDecode(token);
              Object obj = DataType.read(token) ;
              vec.addElement(obj) ;
      } catch (Exception ex) { ex.printStackTrace() ; }
    }

    Object[] objs = new Object[vec.size()] ;
    for (int i=0 ; i < objs.length ; i++)
      objs[i] = vec.elementAt(i) ;
    return objs ;
  }

  /**
   * Sends the reply before closing the socket, logs it as an error when code is nonzero, and
   * releases the user slot taken in run().
   */
  private void cleanup(int code, String err) {
    acknowledge(code, err);
    try {
      client_socket.close();
    } catch (Exception ex) {}
    server.writeLog(getHeader() + err, code != 0);
    server.userCounter(false);
  }

  /**
   * Builds the whole reply in memory so its length can be set before any byte is sent. The order
   * is code, chart properties, mini-viewer extras, the drawn image, the image map, the chart box
   * and then the table box; the client must read in the same order.
   */
  private void acknowledge(int code, String s) {
    try {
      java.awt.Frame f = new java.awt.Frame() ;
      f.addNotify() ;

      ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
      DataOutputStream dsout = new DataOutputStream(bstream);
      //Write ERROR_MSG to client
      dsout.writeShort(code);
      // A zero or negative window size falls back to 500 by 500 before any drawing.
      if (chart.winWidth <= 0 || chart.winHeight <= 0)
        chart.setSize(500, 500) ;

      if(chart.showTable()) {
        // Table charts are first drawn to a QbGraphics with no output stream; only the second draw
        // writes into the reply.
        chart.draw(new QbGraphics(chart.winWidth, chart.winHeight, null, update), f, chart.winWidth, chart.winHeight);
      }
      //Write Chart properties to client;
      dsout.writeShort(chart.getChartType());
      dsout.writeBoolean(chart.is2DimChart());
      dsout.writeShort(chart.getScrollBarOption());
      dsout.writeShort(chart.winWidth);
      dsout.writeShort(chart.winHeight);
      long refreshInterval = chart.refreshInterval;
      if (chart.disableSchedule)
        refreshInterval = -1;  // if disabled, let client know by specifying -1

      // additional chart properties for MiniViewer only
      if (viewerType == MINIVIEWER) {
        // The refresh interval, including -1 for a disabled schedule, is sent only to the mini
        // viewer.
        dsout.writeLong(refreshInterval);
        dsout.writeShort(chart.getDataDimension());
        dsout.writeShort(chart.getComboType());
        dsout.writeShort(chart.getLayout());
        // Scale bounds of axis 1 are narrowed to floats for the wire.
        dsout.writeFloat((float) chart.axis[1].minScale);
        dsout.writeFloat((float) chart.axis[1].maxScale);
        dsout.writeFloat((float) chart.axis[1].stepScale);
        dsout.writeBoolean( chart.isPopupMenuEnabled() );
        dsout.writeBoolean( chart.isTypeMenuEnabled() );
        dsout.writeBoolean( chart.isDimMenuEnabled() );
        if (!chart.is2DimChart()) {
          // The 3D draw type and series-axis flag are sent only for non-2D charts.
          dsout.writeShort(chart.get3DDrawType());
          dsout.writeBoolean(chart.isDrawSeriesOnCategoryAxis());
        }
      }

      //Write Image info to client;
      chart.imagemap = true;
      // These static CGraphics flags are set only for this draw and cleared right after it, so the
      // image map is built only while the reply is drawn.
      CGraphics.drillDownMap = doDrillDownMap;
      CGraphics.fieldDrillDownMap = doFieldDrillDownMap;
      CGraphics.qbImageMap = true;
      QbGraphics graphics = new QbGraphics(chart.winWidth, chart.winHeight, dsout, update) ;
      chart.draw(graphics, f, chart.winWidth, chart.winHeight) ;
          if (!chart.is2DimChart())
            createImageMapForFaceObject(chart);

      CGraphics.qbImageMap = false;
      CGraphics.drillDownMap = false;
      CGraphics.fieldDrillDownMap = false;
      chart.imagemap = false;
      f.removeNotify() ;
      // done() is called on the graphics only after the map flags are cleared.
      graphics.done();

      //Add drill down image map data to the image map list if drill down is enabled
      String childNodeFileLoc = null;
      if(doFieldDrillDownMap) {
        childNodeFileLoc = chart.currentNode.getChildAt(0).getFileName();
      }
      // The collected map list is written after the image, with drill picks and the child file
      // name when enabled.
      QbImageMap qbImageMap = new QbImageMap(chart.cgraphics.maplist, dsout);
      qbImageMap.exportMap(doDrillDownMap, drillDownData, doFieldDrillDownMap, childNodeFileLoc);
      doDrillDownMap = false;
      //Write coordinates of the chart's bounding box to client
      if(chart.is2DimChart()){
        // 2D charts already hold their box as proportions; left, top, right and bottom are
        // written.
        dsout.writeFloat(chart.chart_XProp);
        dsout.writeFloat(chart.chart_YProp);
        dsout.writeFloat(chart.chart_XProp+chart.chart_widthProp);
        dsout.writeFloat(chart.chart_YProp+chart.chart_heightProp);
      }
      else{
        // 3D bounds are pixels divided by window size; xboundmin 50 in a 500-pixel window gives
        // 0.1.
        chart.computeBoundingBox();
        dsout.writeFloat((float)chart.xboundmin / (float)chart.winWidth);
        dsout.writeFloat((float)chart.yboundmin / (float)chart.winHeight);
        dsout.writeFloat((float)chart.xboundmax / (float)chart.winWidth);
        dsout.writeFloat((float)chart.yboundmax / (float)chart.winHeight);

      }
      //Write coordinates of table and its height
      if(chart.showTable()) {
        int dy = chart.gt.y;
        // With a tab panel the table top is pushed down by the tab height, and the bottom leaves
        // out tInterval.
        if(chart.gt.tabPanel) dy += chart.gt.tab_height;
        dsout.writeFloat((float)chart.gt.x/(float)chart.winWidth);
        dsout.writeFloat((float)dy/(float)chart.winHeight);
        dsout.writeFloat((float)(chart.gt.x+chart.gt.totalLength)/(float)chart.winWidth);
        dsout.writeFloat((float)(dy+chart.gt.getHeight()-chart.gt.tInterval)/(float)chart.winHeight);
        if (viewerType == MINIVIEWER) {
          // The mini viewer gets a tab count, 0 when there are no borders, followed by that many
          // border values.
          if (chart.gt.tBorder == null) dsout.writeShort(0);
          else {
            dsout.writeShort(chart.gt.tab_num);
            for(int i = 0; i < chart.gt.tab_num; i++)
              dsout.writeShort(chart.gt.tBorder[i]);
          }
        }
      }

      byte[] array = bstream.toByteArray();
      // The content length is set before the bytes are written and flushed.
      client_socket.setContentLength(array.length);
      client_socket.getOutputStream().write(array);
      client_socket.getOutputStream().flush();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // On failure nothing is sent; the error is printed and logged as an error.
      server.writeLog(getHeader() + "Fail to Acknowledge client " + ex.toString(), true);
    }
  }

  // method to create image map list for face object of 3D charts
  private void createImageMapForFaceObject(Chart chart){
    // Walks the 3D face list from the node after the head; only shown faces whose data is
    // MultiDimData with a link from CGraphics.getLink, or FaceData with a non-blank hyperlink, get
    // a map entry.
    ListNode currNode = ((Chart3D)chart).space.getFaceList().getHeadNode();
    while(currNode.getNext() != null){
      currNode = currNode.getNext();
      Face face = (Face)currNode.getElement();
      String link = null;
      String target = null;
      String hint = null;
      if (face.bshow && face.object instanceof MultiDimData) {
            HyperLink lnk = CGraphics.getLink( (MultiDimData) face.object);
            if (lnk != null) {
              link = lnk.link;
              target = lnk.target;
              hint = lnk.hint;
            }
      }
      else if (face.bshow && face.object instanceof FaceData) {
        FaceData faceData = (FaceData)face.object;
        if(faceData.getHyperLink() != null && !faceData.getHyperLink().trim().equals("")) {
          link = faceData.getHyperLink();
          target = faceData.getTarget();
          hint= faceData.getHint();
        }
      }
      if(link != null)
        chart.cgraphics.maplist.addElement(new ImageMapNode(face, link, target, hint));
    }
  }

  private String getHeader() {
    // Log prefix with the current time and the peer host, or "Unknown" when there is no socket.
    return "[" + new Date().toString() + " from " +
    (client_socket != null ? client_socket.getPeerHost() : "Unknown") +
    "]\n";
  }
}
