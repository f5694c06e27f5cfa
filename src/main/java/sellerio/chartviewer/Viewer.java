/*
 * A chart viewer applet that sets up the shared ServerMessage client from applet parameters, then
 * gathers chart data from one source, builds a Chart and shows it in a Viewer3DPanel. The data can
 * come from an inline data string, a data file, a JDBC description or a JNDI description, or a
 * saved chart can be loaded from ChartData or a file name. init parses and checks every parameter;
 * on a problem it calls error, which adds a Label in the centre, and returns at once. start opens
 * the optional parameter-server socket and starts the reload and parameter threads. stop halts
 * them and clears binit, so the next start runs init again. The parser helpers fill fields such as
 * ctype, is2DChart, dburl, query and env, which init reads right after calling them.
 */
package sellerio.chartviewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.DataFileInput;
import sellerio.chart.IOUtil2;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.QbUtil;
import sellerio.util.internal.TransposeRS;

public class Viewer extends OurApplet {
  private final static Logger LOGGER = Logger.getLogger(Viewer.class.getName());

  /**
   * source is 0 by default, 1 after a database or JNDI load, 2 after a file load, or copied from a
   * loaded chart's sourceData; start creates a reload thread only when it is nonzero.
   */
  int ctype, source = 0;
  boolean is2DChart;

  boolean loading = false;
  ReloadThread rThread = null;
  public Viewer3DPanel v3DPanel = null;

  /**
   * Reload interval in seconds; -1 means unset. start multiplies it by 1000, so RefreshInterval
   * "30" gives the thread 30000.
   */
  long reloadTime = -1;

  /**
   * Set by init and cleared by stop, so start can tell whether init must run again.
   */
  boolean binit = false;

  String filename = null;

  /**
   * Opened in start from paramserver and serverportno, which init parses from the ParameterServer
   * parameter.
   */
  Socket serverSocket = null;
  int serverportno;
  InetAddress paramserver = null;
  ParamThread pThread = null;

  /**
   * Filled by getDataBaseInfo or getJNDIInfo; query is shared by both parsers.
   */
  String dburl, username, driver, password, query, JNDIName;
  Hashtable<String, String> env;
  String sourceFile;

  public void init() {
    initJNLP();

    // initJNLP runs before this guard, so JNLP handling happens on every call even when init has
    // already run.
    if (binit)
      return;
    binit = true;

    ServerMessage.setCheckMachineName(false);

    // Use a Viewer proeprty
    String ChartServerUsed = getParameter("ChartServerUsed");
    if(ChartServerUsed != null){
      // Both parameters set the same flag, so when both are given EspressManagerUsed wins because
      // it is applied second.
      ServerMessage.useServer = getboolean(ChartServerUsed);
    }

    String EspressManagerUsed = getParameter("EspressManagerUsed");
    if(EspressManagerUsed != null){
      ServerMessage.useServer = getboolean(EspressManagerUsed);
    }

    String c_proto = getParameter("comm_protocol");
    if(c_proto != null){
      // Any other protocol value leaves ServerMessage's protocol as it was.
      if(c_proto.equalsIgnoreCase("http")){
        ServerMessage.useHttp();
      }
      else if(c_proto.equalsIgnoreCase("servlet")){
        ServerMessage.useServlet();
      }
    }

    String comm_url = getParameter("comm_url");
    if(comm_url != null){
      // comm_url is routed by the protocol chosen just above, so comm_protocol must be handled
      // first.
      if(ServerMessage.isServlet()){
        ServerMessage.setConnectServlet(comm_url);
      }
      else{
        ServerMessage.setConnectURL(comm_url);
      }
    }

    String servletContext = this.getParameter("servlet_context");
    if(servletContext != null){
      ServerMessage.setServletContext(servletContext);
    }

    String address = getParameter("server_address");
    if(address != null){
      // A bad address is only printed; init carries on with the previous setting.
      try{
        ServerMessage.setAddress(address);
      }
      catch(Exception ex){
        System.out.println(ex.toString());
      }
    }
    String portno = getParameter("server_port_number");
    if(portno != null){
      try{
        // A non-numeric port prints the NumberFormatException and keeps the previous port.
        int portnumber = Integer.parseInt(portno);
        ServerMessage.setPortNumber(portnumber);
      }
      catch(Exception ex){
        System.out.println(ex.toString());
      }
    }
    String hosts = getParameter("server_hosts");
    if(hosts != null){
      ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
    }

    //load lanuage and encoding file to client.
    String filename = getParameter("file");
    String enc = getParameter("enc");

    // Both file and enc must be given, or no language file is loaded.
    if(filename != null && enc != null){
      try {
        LanguageEncoder.loadFromServer(filename, enc);
      }
      catch (Exception e){
        System.out.println(e);
      }
    }

    ServerMessage.setApplet(this);

    // set the layout to border.layout
    this.setBorderLayout();

    String filename1, chartData;
    // This assigns the local filename declared above as well as filename1, so from here on the
    // local holds the "filename" parameter.
    filename = filename1 = getParameter("filename");
    chartData = getParameter("ChartData");
    boolean doTranspose, showpanel, showXRuler, showYRuler, showSRuler;
    String navpanel, xRuler, yRuler, sRuler;

    navpanel = getParameter("navpanel");
    xRuler = getParameter("xAxisRuler");
    yRuler = getParameter("yAxisRuler");
    sRuler = getParameter("sAxisRuler");
    // Rulers default to "f", which getboolean reads as false; navpanel has no default, and
    // getboolean reads a null as true, so the panel shows unless turned off.
    if (xRuler == null)
      xRuler = "f";
    if (yRuler == null)
      yRuler = "f";
    if (sRuler == null)
      sRuler = "f";

    String sourceData, sourceDB, sourceJNDI, dataMap, chartType;
    String mainTitle, xTitle, yTitle, zTitle, reloadstr, serverPortnoStr;
    String transposeData, dataHint;

    sourceData = getParameter("sourceData");
    sourceFile = getParameter("sourceFile");
    sourceDB = getParameter("sourceDB");
    sourceJNDI = getParameter("sourceJNDI");
    dataMap = getParameter("dataMap");
    chartType = getParameter("chartType");
    mainTitle = getParameter("mainTitle");
    xTitle = getParameter("xTitle");
    yTitle = getParameter("yTitle");
    zTitle = getParameter("zTitle");
    reloadstr = getParameter("RefreshInterval");
    serverPortnoStr = getParameter("ParameterServer");

    transposeData = getParameter("transposeData");
    if (transposeData == null)
      transposeData = "f";

    dataHint = getParameter("ShowDataHint");
    showpanel = getboolean(navpanel);
    showXRuler = getboolean(xRuler);
    showYRuler = getboolean(yRuler);
    showSRuler = getboolean(sRuler);
    doTranspose = getboolean(transposeData);

    boolean transposeCol[] = getTransposeColumn(getParameter("transposedColumn"));
    // Any valid transposedColumn list forces transposition even when transposeData is false or
    // absent.
    if (transposeCol != null)
      doTranspose = true;

    ColData[] colData = null;
    int[] map = null;
    DBInfoBasic dbInfo = null;

    // parameter server given as "host:port"
    if (serverPortnoStr != null) {
      // lastIndexOf splits at the final colon: "host:8080" gives port 8080 and host "host", while
      // ":8080" leaves an empty host, which falls back to the code base host.
      int idx = serverPortnoStr.lastIndexOf(':');
      if (idx < 0) {
        error("No port no specify for the server !");
        return;
      }

      try {
        // convert the string to int and check value.
        if ( (serverportno = Integer.parseInt(serverPortnoStr.substring(idx + 1)))<=0)
          throw new Exception("");
      }
      catch (Exception ex) {
        error(
            "Invalid value for ServerPortno. It must be an interger > 0.");
        return;
      }

      String s = serverPortnoStr.substring(0, idx).trim();
      try {
        if (s.equals(""))
          paramserver = InetAddress.getByName(getCodeBase().getHost());
        else
          paramserver = InetAddress.getByName(s);
      }
      catch (Exception ex) {
        error("Invalid parameter server name. \n" + IOUtil.getStackTrace(ex));
        return;
      }
    }

    try {
      if (reloadstr != null) {
        // Same rule as the port: a value that does not parse or is not positive stops init.
        if ( (reloadTime = Long.parseLong(reloadstr))<= 0)
          throw new Exception("");
      }
    }
    catch (Exception ex) {
      error("Invalid value for RefreshInterval. It must be an integer > 0.");
      return;
    }

    //......... Getting the data:
    if (sourceData != null) {
      try {
        colData = IOUtil2.getColData(sourceData);
        // Transposition goes through a result set: the column data is turned into one, transposed
        // on the chosen columns, and turned back into column data.
        if (doTranspose)
          colData = ColData.getColData(
            TransposeRS.doTranspose(ColData.getResultSet(colData),
                                    transposeCol));
      }
      catch (Exception ex) {
        error("Failed to read data from parameter sourceData !\n" +
              IOUtil.getStackTrace(ex));
        return;
      }
    }
    else if (sourceFile != null) {
      try {
        colData = new DataFileInput().readProcessedData(sourceFile, doTranspose, transposeCol, null, (String) null);
        this.source = 2;
      }
      catch (Exception ex) {
        error("Failed to read data from source data file !\n" +
              IOUtil.getStackTrace(ex));
        return;
      }
    }
    else if (sourceDB != null) {
      try {
        // Parsing is kept apart from the query so that a malformed description gets its own
        // message.
        getDataBaseInfo(sourceDB);
      }
      catch (Exception ex) {
        error("Failed to get database connection information !\n" +
              IOUtil.getStackTrace(ex));
        return;
      }
      try {
        dbInfo = new DBInfoBasic(dburl, driver, username, password, query);
        colData = DBAccess.retrieveResult(null,
                                          dbInfo,
                                          true,
                                          doTranspose,
                                          transposeCol,
                                          null,
                                          null);
        this.source = 1;
      }
      catch (Exception ex) {
        ex.printStackTrace();
        error("Failed to retrieve data from database !\n" +
              IOUtil.getStackTrace(ex));
        return;
      }
    }
    else if (sourceJNDI != null) {
      try {
        getJNDIInfo(sourceJNDI);
      }
      catch (Exception ex) {
        error(
            "Failed to get JNDI DataSource information !\n" +
            IOUtil.getStackTrace(ex));
        return;
      }
      try {
        // The JNDI form carries the naming environment built by getJNDIInfo instead of a driver
        // and credentials.
        dbInfo = new DBInfoBasic(JNDIName, query, env);
        colData = DBAccess.retrieveResult(null,
                                          dbInfo,
                                          true,
                                          doTranspose,
                                          transposeCol, null,
                                          null);
        this.source = 1;
      }
      catch (Exception ex) {
        ex.printStackTrace();
        error("Failed to retrieve data from database !\n" +
              IOUtil.getStackTrace(ex));
        return;
      }
    }

    // dataMap and chartType are required only when data came from a source parameter; a loaded
    // chart brings its own type and column mapping.
    if (colData != null) {
      if (dataMap == null) {
        error("Missing parameter dataMap !");
        return;
      }
      try {
        map = getDataMap(dataMap);
      }
      catch (Exception ex) {
        error("Incorrect dataMap parameters !\n" + IOUtil.getStackTrace(ex));
        return;
      }
      if (chartType == null) {
        error("Missing parameter chartType !");
        return;
      }
      try {
        getChartType(chartType);
      }
      catch (Exception ex) {
        error("Invalid chart Type !\n" + IOUtil.getStackTrace(ex));
        return;
      }
    }

    Chart chart = null;
    // create chart in 2 ways.
    ReadDataFile readfile = new ReadDataFile();
    try {
      if (colData == null) {
        try {
          if (chartData != null) {
            // ChartData holds the saved chart as whitespace-separated decimal byte values, which
            // convertStringToByteArray turns back into a stream.
            chart = new LoadChart().load(this, new DataInputStream(new
              ByteArrayInputStream(convertStringToByteArray(chartData))), false, null);
          }
          else {
            if (IOUtil.isXMLFormat(filename1))
              chart = readfile.createXMLChart(filename1, this);
            else {
              // The third argument is true only when the file name ends in ".tpl".
              chart = new LoadChart().load(this, readfile.getInputStream(filename1), filename1.endsWith(".tpl"), null);
            }
          }
        }
        catch (Exception ex) {
          error("Failed to load data from file " + filename1 + ".\n" +
                IOUtil.getStackTrace(ex));
          return;
        }
        // The loaded chart's own source decides whether start sets up reloading.
        source = chart.sourceData;
      }
      else {

        chart = Chart.createChart(this,
                                  ctype,
                                  is2DChart,
                                  null, colData);

        // Coordinate charts read map entries 0 to 4, HiLow charts 0 to 7 and the rest 0 to 5, with
        // -1 for unused columns; with dataMap "0 1 2" a plain chart gets 0, 1, 2 and then -1 for
        // map[3] to map[5] from getDataMap's defaults.
        if (Chart.isCoordinateType(ctype)) {
          chart.setDataColumn(map[0], -1, -1, -1, map[1], map[2],
                              map[3], map[4], -1);
        }
        else if (chart.isHiLow())
          chart.setDataColumn(map[0], map[1], -1, map[2], map[3],
                              map[4], map[5], map[6], map[7]);
        else
          chart.setDataColumn(map[0], map[1], map[2], map[3], -1, -1,
                              -1, map[4], map[5]);

        // loadTemplate returns the chart to use from here on, so the source fields are set on the
        // returned chart, after the template is applied.
        if (filename1 != null)
          chart = chart.loadTemplate(filename1);
        chart.sourceData = source;
        chart.sourceFile = sourceFile;
        chart.dbInfo = dbInfo;
      }

      //set titles
      if (mainTitle != null)
        chart.setTitle(mainTitle);

      if (xTitle != null)
        chart.setAxisTitle(xTitle, 0);

      if (yTitle != null)
        chart.setAxisTitle(yTitle, 1);

      if (zTitle != null)
        chart.setAxisTitle(zTitle, 2);

      if (dataHint == null)
        chart.getShowDataState();
      else {
        boolean showDataHint = getboolean(dataHint);
        chart.setShowDataState(showDataHint);
      }

      String drawmode = getParameter("drawmode");
      // Draw modes apply only to 3D charts and map to codes 0 to 4; an unknown name leaves the
      // chart's mode as it was.
      if (drawmode != null && !chart.is2DChart) {
        if (drawmode.equalsIgnoreCase("flat"))
          chart.set3DDrawType(1);
        else if (drawmode.equalsIgnoreCase("wireframe"))
          chart.set3DDrawType(0);
        else if (drawmode.equalsIgnoreCase("flat border"))
          chart.set3DDrawType(2);
        else if (drawmode.equalsIgnoreCase("gouraud"))
          chart.set3DDrawType(3);
        else if (drawmode.equalsIgnoreCase("gouraud border"))
          chart.set3DDrawType(4);
      }
    }
    catch (Exception ex) {
      error("Failed to create chart.\n " + IOUtil.getStackTrace(ex));
      return;
    }finally{
      try {
        readfile.close();
      }
      catch (Exception ex1) {}
    }

    // finally we add the components....
    v3DPanel = new Viewer3DPanel(chart);
    v3DPanel.filename = filename;
    v3DPanel.setNavControl(showpanel);

    // The ruler is fetched, changed and set back so the panel takes up the new visibility.
    AxisRuler ruler = v3DPanel.getRuler();
    ruler.setVisibleXRuler(showXRuler);
    ruler.setVisibleYRuler(showYRuler);
    ruler.setVisibleSRuler(showSRuler);
    v3DPanel.setRuler(ruler);
    v3DPanel.hidepanel = !showpanel;

    ViewPanel vp = v3DPanel.viewPanel;
    // getDragVal treats a missing parameter as true, so each of these features is on unless set to
    // something other than "true".
    vp.btogglepanel = getDragVal("Toggle3DPanel");
    vp.resizeChart = getDragVal("resizeChart");
    vp.resizeCanvas = getDragVal("resizeCanvas");
    vp.dragChart = getDragVal("dragChart");
    vp.showLink = getDragVal("ShowLinkHint");

    // Each colour keeps the panel's current value when its parameter is missing or is not a hex
    // number.
    vp.dataBgColor = getColor("DataHintBgColor", vp.dataBgColor);
    vp.dataFontColor = getColor("DataHintFontColor", vp.dataFontColor);
    vp.dataBorderColor = getColor("DataHintBorderColor", vp.dataBorderColor);
    vp.linkBgColor = getColor("LinkHintBgColor", vp.linkBgColor);
    vp.linkFontColor = getColor("LinkHintFontColor", vp.linkFontColor);
    vp.linkBorderColor = getColor("LinkHintBorderColor", vp.linkBorderColor);
    vp.dataFont = getFont("DataHintFont", CString.defaultFontForViewer);
    vp.linkFont = getFont("LinkHintFont", CString.defaultFontForViewer);

    String hintX = getParameter("DataHintOffsetX");
    String hintY = getParameter("DataHintOffsetY");
    // Both offsets must be given; parseInt is not caught here, so a non-numeric offset throws out
    // of init.
    if (hintX != null && hintY != null) {
      vp.setHintBoxOffset(new java.awt.Dimension(Integer.parseInt(hintX),
           Integer.parseInt(hintY)));
    }

    hintX = getParameter("LinkHintOffsetX");
    hintY = getParameter("LinkHintOffsetY");
    if (hintX != null && hintY != null) {
      vp.setHyperLinkOffset(new java.awt.Dimension(Integer.parseInt(hintX),
           Integer.parseInt(hintY)));
    }

    vp.printing = getDragVal("Printing");
    vp.refreshData = getDragVal("RefreshData");

    // popup menu options
    chart.setPopupMenuEnabled(getPopupOption("PopupMenu",
                             chart.isPopupMenuEnabled()));
    chart.setTypeMenuEnabled(getPopupOption("TypeMenu", chart.isTypeMenuEnabled()));
    chart.setDimMenuEnabled(getPopupOption("DimensionMenu",
                                           chart.isDimMenuEnabled()));

    String drillTplPath = getParameter("DrillDownTemplatePath");
    if (drillTplPath != null)
      chart.drillTemplatePath = drillTplPath;

    // The control panel buttons exist only for 3D charts.
    if (!chart.is2DChart) {
      v3DPanel.getControlPanel().setBackground(getColor("NavColor", Color.
          lightGray));
      v3DPanel.getControlPanel().setGouraudButton(getDragVal("GouraudButton"));
      v3DPanel.getControlPanel().setAnimateButton(getDragVal("AnimateButton"));
      v3DPanel.getControlPanel().setSpeedControl(getDragVal("SpeedControl"));
      v3DPanel.getControlPanel().setToolTipEnabled(getDragVal("ShowToolTip"));

      if (chart.isAutoRotate())
        v3DPanel.getControlPanel().setAnimationButtonOn(true);
    }

    this.add("Center", v3DPanel);

    // fall back to the chart's own refresh interval
    if (reloadTime <= 0 && !chart.disableSchedule) {
      reloadTime = chart.refreshInterval / 1000L;
    }
  }

  //convert string to byte array
  private byte[] convertStringToByteArray(String the_string) throws Exception {
    // The array is sized from the token count; the cast keeps the low 8 bits, so "255" becomes -1
    // and "300" becomes 44.
    StringTokenizer st = new StringTokenizer(the_string);
    int count = st.countTokens();
    byte[] byte_array = new byte[count];
    int i = 0;
    while (st.hasMoreTokens()) {
      byte_array[i] = (byte) Integer.parseInt(st.nextToken());
      i++;
    }
    return byte_array;
  }

  /**
   *  Return chart font for a parameter s.
   *
   *@param  s  parameter name
   *@param  f  default font
   */
  private final Font getFont(String s, Font f) {
    try {
      // Viewer parameters format
      // font , style , size
      // fontname, fontstyle(1, 2, 3), fontsize.
      s = getParameter(s);
      // Expects "name, style, size", e.g. "Dialog, 1, 12"; with a single comma idx1 equals idx2,
      // the style substring is empty and the default is returned, as it is for a missing
      // parameter.
      int idx1 = s.indexOf(',');
      int idx2 = s.lastIndexOf(',');

      return new Font(s.substring(0, idx1).trim(),
                      Integer.parseInt(s.substring(idx1 + 1, idx2).trim()),
                      Integer.parseInt(s.substring(idx2 + 1).trim()));
    }
    catch (Exception ex) {}
    return f;
  }

  /**
   *  Get color of a parameter
   *
   *@param  s  parameter name
   *@param  c  default color
   */
  private final Color getColor(String s, Color c) {
    try {
      // The parameter is read as hex RGB, so "00FF00" gives green.
      return new Color(Integer.parseInt(getParameter(s), 16));
    }
    catch (Exception ex) {}
    return c;
  }

  /**
   *  Return boolean value for a parameter s
   *
   *@param  s  parameter name
   *@param  b  default value
   */
  private boolean getPopupOption(String s, boolean b) {
    s = getParameter(s);
    if (s == null)
      return b;
    // Only "true", in any case, gives true; "yes" or "1" gives false.
    return s.equalsIgnoreCase("true");
  }

  final boolean getDragVal(String s) {
    return getboolean(getParameter(s));
  }

  /**
   *  return true if s is null or s = true, ignore case.
   *
   *@param  s  parameter string
   */
  static final boolean getboolean(String s) {
    // Note the null case: a missing parameter counts as true.
    return s == null || s.equalsIgnoreCase("true");
  }

  /**
   * Builds a flag array indexed by column number and sized to the largest number plus one, so "0
   * 2" gives {true, false, true}. An empty string, a non-numeric token, or a negative index, which
   * makes the array store fail, all return null.
   */
  private boolean[] getTransposeColumn(String str) {
    try {
      if (str == null || str.equals(""))
        return null;

      StreamTokenizer st;
      Vector<Integer> vec = new Vector<Integer>();
      int i = 0, ttype, max = -1;
      boolean[] tmp;
      st = new StreamTokenizer(new StringReader(str));

      // The tokenizer does not report line ends by default, so the loop in practice ends at end of
      // input.
      while ( (ttype = st.nextToken()) != StreamTokenizer.TT_EOL &&
             ttype != StreamTokenizer.TT_EOF) {
        if (ttype != StreamTokenizer.TT_NUMBER) {
          throw new IllegalArgumentException(
              "Format shall be \"n1 n2 n3 n4 ...\" where n1, n2..  . are integers");
        }
        if (st.nval > max)
          max = (int) st.nval;
        vec.addElement( (int) st.nval);
      }
      if (max < 0)
        return null;
      tmp = new boolean[max + 1];

      for (int j = 0; j < vec.size(); j++)
        tmp[ vec.elementAt(j).intValue()] = true;
      return tmp;
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   *  Show an error message in the applet and print it.
   *
   *@param  s  error string
   */
  void error(String s) {
    // Because init returns after each error call, the label is normally the only thing added to
    // the centre.
    this.add("Center", new Label(s));
    System.out.println(s);
  }

  /**
   *  Start the application
   */
  public void start() {
    // Reruns init after stop has cleared binit.
    if (!binit)
      init();

    if (paramserver != null) {
      try {
        // A new socket is opened on each start; destroy closes it.
        serverSocket = new Socket(paramserver, serverportno);
      }
      catch (Exception ex) {
        error("Failed to open socket for parameter server ! \n" +
              IOUtil.getStackTrace(ex));
        return;
      }
    }

    // Reloading needs both a positive interval and a database or file source.
    if (reloadTime > 0 && this.source != 0) {
      // setup and start the reload thread.
      rThread = new ReloadThread(this);
      rThread.setTime(reloadTime * 1000);
      rThread.start();
    }

    if (this.serverSocket != null) {
      // The parameter thread pushes changes received on the socket to the panel.
      pThread = new ParamThread(serverSocket, v3DPanel);
      pThread.start();
    }
  }

  /**
   * Only the socket is closed here; the threads are ended in stop.
   */
  public void destroy() {
    if (this.serverSocket != null) {
      try {
        this.serverSocket.close();
      }
      catch (Exception ex) {}
    }
  }

  /**
   *  Stop the application
   */
  public void stop() {
    if (rThread != null) {
      rThread.pleaseStop();
      rThread = null;
    }

    if (v3DPanel != null) {
      v3DPanel.stopAnimation();
      ViewPanel vpanel = v3DPanel.viewPanel;
      // The panel's chart reference is cleared and its images flushed; since binit is reset below,
      // the next start builds a new panel through init.
      vpanel.chart = null;
      vpanel.flushImage();
      vpanel.flushImage2();
    }

    if (pThread != null) {
      pThread.pleaseStop();
      pThread = null;
    }
    binit = false;
  }

  /**
   *  Parse the data column map from a list of integers.
   *
   *@exception  Exception  exception thrown
   */
  int[] getDataMap(String s) throws Exception{
    // Returns eight column indices, each -1 unless given; numbers past the eighth are ignored, a
    // non-numeric token throws, and decimals are truncated, so "2.7" becomes 2.
    int[] val = new int[8];
    int i;
    for (i = 0; i < 8; i++)
      val[i] = -1;

    StreamTokenizer st;

    i = 0;
    st = new StreamTokenizer(new StringReader(s));

    for (int ttype; (ttype = st.nextToken()) != StreamTokenizer.TT_EOL; ) {
      if (ttype == StreamTokenizer.TT_EOF) {
        return val;
      }
      if (ttype != StreamTokenizer.TT_NUMBER) {
        throw new IllegalArgumentException(
            "Format shall be \"n1 n2 n3 n4 ...\" where n1, n2... are integers");
      }
      if (i < 8)
        val[i++] = (int) st.nval;
    }

    return val;
  }

  /**
   *  Get chart type from string s
   */
  void getChartType(String s) throws Exception{
    // For "  3d  Name " the trim gives "3d  Name", the prefix "3d" sets a 3D chart, and
    // substring(3) trimmed gives "Name", which is matched case-insensitively against the first 21
    // names in Chart.stypeName; the match's index becomes ctype. The third character is skipped
    // whatever it is.
    s = s.trim();
    if (s.length() < 6) {
      throw new IllegalArgumentException("No such type " + s);
    }

    String dim = s.substring(0, 2);
    if (dim.equalsIgnoreCase("2d")) {
      is2DChart = true;
    }
    else if (dim.equalsIgnoreCase("3d")) {
      is2DChart = false;
    }
    else {
      throw new IllegalArgumentException(
          "Chart type must start with \'2D\'or \'3D\'");
    }

    String s2 = s.substring(3).trim();
    for (int i = 0; i < 21; i++) {
      if (s2.equalsIgnoreCase(Chart.stypeName[i])) {
        ctype = i;
        return;
      }
    }
    throw new IllegalArgumentException("No such type " + s2);
  }

  /**
   * Expects "url, driver, user, password, query"; the query is everything after the fourth comma,
   * so it may hold commas, but the earlier fields cannot.
   */
  void getDataBaseInfo(String info) throws IllegalArgumentException {
    int idx1, idx2;

    idx1 = info.indexOf(',');
    if (idx1 < 0)
      throw new IllegalArgumentException("url name not find");
    dburl = info.substring(0, idx1).trim();

    idx2 = info.indexOf(',', idx1 + 1);
    if (idx2 < 0)
      throw new IllegalArgumentException("driver name not find");
    driver = info.substring(idx1 + 1, idx2).trim();

    idx1 = info.indexOf(',', idx2 + 1);
    if (idx1 < 0)
      throw new IllegalArgumentException("user name not find");
    username = info.substring(idx2 + 1, idx1).trim();

    idx2 = info.indexOf(',', idx1 + 1);
    if (idx2 < 0)
      throw new IllegalArgumentException("password not find");
    password = info.substring(idx1 + 1, idx2).trim();

    query = info.substring(idx2 + 1).trim();
  }

  /**
   * Expects "jndiName, factoryClass, providerUrl, query"; the two middle values go into the
   * environment under the standard JNDI initial-factory and provider-URL keys.
   */
  void getJNDIInfo(String info) throws IllegalArgumentException {
    int idx1, idx2;

    idx1 = info.indexOf(',');
    if (idx1 < 0)
      throw new IllegalArgumentException("JNDI name not find");
    JNDIName = info.substring(0, idx1).trim();

    idx2 = info.indexOf(',', idx1 + 1);
    if (idx2 < 0)
      throw new IllegalArgumentException(
          "INITIAL_CONTEXT_FACTORY not find");
    String ctxFactory = info.substring(idx1 + 1, idx2).trim();

    idx1 = info.indexOf(',', idx2 + 1);
    if (idx1 < 0)
      throw new IllegalArgumentException("PROVIDER_URL not find");
    String providerUrl = info.substring(idx2 + 1, idx1).trim();
    query = info.substring(idx1 + 1).trim();

    env = new Hashtable<String, String>();
    env.put("java.naming.factory.initial", ctxFactory);
    env.put("java.naming.provider.url", providerUrl);
  }

  /**
   * Starts a parameter thread only if none is running and a socket is open.
   */
  void startThread() {
    // start a new thread to wait for the
    // parameter changes from another program
    if (pThread == null && serverSocket != null) {
      pThread = new ParamThread(serverSocket, v3DPanel);
      pThread.start();
    }
  }

  public static final int LEFT_SINGLECLICK = 0;
  public static final int RIGHT_SINGLECLICK = 1;
  public static final int LEFT_DOUBLECLICK = 2;
  public static final int RIGHT_DOUBLECLICK = 3;

  private static void initJNLP() {
    // JNLP handling is skipped when the viewer is not launched through JNLP.
    if( ServerMessage.isJnlp() ) {
      deleteJNLPFile();
      registerJNLPSingleton();
    }
  }

  /** Delete the temporary JNLP file that was used to start the Viewer applet */
  private static void deleteJNLPFile()
  {
    String jnlpPath =
      System.getProperty("jnlpx.origFilenameArg");

    // With no path in the property there is nothing to delete; a failed delete is only logged.
    if (jnlpPath != null) {
      File jnlpFile = new File(jnlpPath);
      if (!jnlpFile.delete()) {
        LOGGER.warning("Failed to delete JNLP file " + jnlpPath);
      }
    }
  }

  /** Register a singleton listener with the JNLP container. This is then notified every time
   *  another instance of the applet tries to start. At that point the JNLP file is deleted.
   */
  private static void registerJNLPSingleton() {
    try {
      // lookup throws UnavailableServiceException when the container offers no single-instance
      // service; that is logged and the viewer starts anyway.
      SingleInstanceService singleInstanceService = (SingleInstanceService)
          ServiceManager.lookup("javax.jnlp.SingleInstanceService");
      singleInstanceService.addSingleInstanceListener(new SingleInstanceListener(){
        // The arguments of the new activation are ignored; each new activation only deletes the
        // JNLP file.
        public void newActivation(String[] strings) {
          deleteJNLPFile();
        }
      });
    }
    catch (UnavailableServiceException e) {
      LOGGER.log(Level.WARNING, "Failed to register SingleInstanceService", e);
    }
  }
}
