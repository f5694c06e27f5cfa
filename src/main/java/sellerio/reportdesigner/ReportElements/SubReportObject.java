/*
 * A report cell that embeds another report, a sub-report, and fills it for each row of the main
 * report. The sub-report can live in its own file, in memory as bytes, or in the parent's
 * in-memory file table. The constructor derives a unique file name under SUBREPORT_DIR. The
 * write/read, writeByteArray/readByteArray and writeXML/readXML pairs persist the name, share ID,
 * resize flag, optional embedded file bytes and parameter map. At run time loadReport either runs
 * one combined query for all linked main rows (fetchColData fills colDataVec and valueRowMapping,
 * then reloadReportWithParameters slices the rows) or falls back to loadReport_std, which resolves
 * parameters from the main report and reloads data per parameter combination held in reportCache
 * and diskCache.
 */
package sellerio.reportdesigner.ReportElements;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.ISubReport;

/**
 * Holds both design-time state (file name, share ID, parameter map, embedded bytes) and run-time
 * state (caches and fetched column data). loadReport and its helpers read and update this state
 * between calls, so one instance serves every main-report row.
 */
public class SubReportObject extends ReportCell implements Serializable{

    private static final Logger LOGGER = Logger.getLogger(SubReportObject.class.getName());

    /**
     * Directory prefix under which sub-report files are stored.
     */
    public static final String SUBREPORT_DIR = "SubReport/";


    /**
     * Xml element tag code for this object.
     */
    public static final String XMLTAG = "SUBREPORTOBJECT";

    /**
     * Path of the sub-report file; it may include SUBREPORT_DIR and, depending on how it was set,
     * a domain prefix that getFileName strips or re-adds.
     */
    private String filename = "";
    /**
     * Key used to look up this sub-report's unshared parameters in the main report's
     * subQueryParamTable and subFormulaParamTable; blank means getParamShareReportID builds a name
     * from filename instead.
     */
    private String paramShareReportID = "";
    /**
     * API view built lazily by getSubReport; once set it is returned as is until replaced.
     */
    private ISubReport subReport = null;
    /**
     * Prefix joined to the stored file name by getFileName; null switches getFileName to a
     * file-existence check instead.
     */
    private String domainPath = "";
    private boolean useAbsolutePath = false;

    /**
     * Bytes given to setBytes; when present, getBytes returns them instead of exporting the loaded
     * sub-report.
     */
    private byte[] subreportData=null;

    /**
     * Entry i names the main-table column ID whose value feeds the sub-report's i-th query
     * parameter, or is null when that parameter is not linked; order follows the sub-report's
     * parameter list.
     */
    private String[] parameterMap = null;
    /**
     * Maps parameter-value Vectors to loaded Reports. It also holds special keys:
     * temporarySpecialParameterizedReport (the base report reused by loadReport), lastInsertedKey
     * (the most recent key, used for eviction) and the no-parameter key.
     */
    private Hashtable reportCache = new Hashtable();

    /**
     * Maps parameter-value keys to .cd files holding column data, saved when reportCache grows
     * past CACHE_SIZE.
     */
    private Hashtable diskCache = new Hashtable();
    /**
     * Upper bound on reportCache entries; the special keys count toward it too.
     */
    private int CACHE_SIZE = 51;

    private String chartPath = null;
    private String imagePath = null;

    /**
     * Whole sub-report file kept in memory; when set, loading and writing use it instead of
     * reading the file.
     */
    private byte[] bytearray;
    private String saveDir = null;
    private String saveURL = null;

    private boolean resizeWidth = false;

    /**
     * Element 0, once filled by loadReport, holds the result columns of the combined linked query:
     * the linked key columns first, then the sub-report's own columns.
     */
    private Vector colDataVec = new Vector();
    /**
     * Maps a Vector of linked key values to an int pair {first row, last row} marking that key's
     * block in the combined result.
     */
    private Hashtable valueRowMapping = new Hashtable();

    /**
     * Query that replaces the generated combined query in fetchColData when set.
     */
    private String customerQuery = null;


    public SubReportObject(String parentFile) {
        this(parentFile, null);
    }


    public SubReportObject(String parentFile, String id) {
        this(parentFile, id, null, null);
    }


    /**
     * Builds a file name from the parent's. It strips any directory and the .rpt/.xml/.pak
     * extension, turns spaces into underscores, prefixes SUBREPORT_DIR and appends _sub, then adds
     * _0, _1 and so on until no file of that name exists. Example: parentFile C:\rep\My Sales.xml
     * with no domain gives SubReport/My_Sales_sub.xml, or SubReport/My_Sales_sub_0.xml if that one
     * exists.
     */
    public SubReportObject(String parentFile, String id, String domainPath, FileInMemTable subFilesTable) {

        boolean useXML = false;
        boolean usePAK = false;

        // A null parent is treated as empty, which yields the name SubReport/_sub.rpt.
        if (parentFile == null)
            parentFile = "";

        // Only a non-null argument replaces the empty default; the name building below uses the
        // argument itself, so a null argument adds no prefix.
        if(domainPath != null) {
            this.domainPath = domainPath;
        }

        String newFile = parentFile;
        // Both separators are stripped in turn so Windows and URL-style parent paths reduce to the
        // bare file name.
        newFile = newFile.substring(newFile.lastIndexOf('\\') + 1);
        newFile = newFile.substring(newFile.lastIndexOf('/') + 1);

        // The extension check is case-insensitive; any other extension stays in the name and the
        // result gets .rpt.
        if (newFile.toUpperCase().endsWith(".RPT")) {
            newFile = newFile.substring(0, newFile.length() - 4);
        } else if (newFile.toUpperCase().endsWith(".XML")) {
            newFile = newFile.substring(0, newFile.length() - 4);
            useXML = true;
        } else if (newFile.toUpperCase().endsWith(".PAK")) {
            newFile = newFile.substring(0, newFile.length() - 4);
            usePAK = true;
        }

        newFile = newFile.replace(' ', '_');
        newFile = SUBREPORT_DIR + newFile;


        Applet applet = ServerMessage.getApplet();

        // Absolute mode prefixes the applet code base when running as an applet behind a load
        // balancer without the server, and the working directory otherwise; relative mode only
        // appends _sub.
        if (useAbsolutePath) {
            if (!ServerMessage.useServer && ServerMessage.isLoadBalancer && applet != null) {
                newFile = IOUtil.getCodeBase(applet) + newFile + "_sub";
            }else {
                newFile =
                        IOUtil.getWorkingDirectory() +
                        File.separator +
                        newFile +
                        "_sub";
            }
        } else
            newFile += "_sub";

        int ct = 0;

        String tmp = (domainPath == null) ?  newFile : domainPath+newFile ;
        String fName = tmp + (usePAK ? ".pak" : (useXML ? ".xml" : ".rpt"));

        // PAK sub-reports with an in-memory table are checked against that table; every other case
        // checks the file system. A failing check is logged at FINEST and keeps the name reached
        // so far.
        if (usePAK && subFilesTable != null) {
            try {
                while (Report.fileExists(subFilesTable, fName)){
                    fName = tmp + "_" + (ct++) + (usePAK ? ".pak" : (useXML ? ".xml" : ".rpt"));
                }
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "SubReport - File in memory exist check - Failed: ", e);
            }
        } else {
            try {
                FileInfo file = new FileInfo(fName);
                while (file.exists()) {
                    fName = tmp + "_" + (ct++) + (usePAK ? ".pak" : (useXML ? ".xml" : ".rpt"));
                    file = new FileInfo(fName);
                }
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "SubReport - File exist check - Failed: ", e);
            }
        }

        this.filename = fName;

        // Without an explicit id, the share ID is the final file name followed by the current time
        // in milliseconds.
        if (id == null)
            this.paramShareReportID = this.filename + System.currentTimeMillis();
        else
            this.paramShareReportID = id;

        // The cell shows the display name from getFileName and is set to resize to fit its
        // content, width included.
        setText(getFileName());
        setResizeToFitContent(true);
        setResizeWidth(true);
    }



    /**
     * Used by the factory methods, which fill the fields through read, readByteArray or readXML.
     */
    public SubReportObject() {

    }

    /** Allows controlled copying mechanism of Report elements.
     * @param _cell SubReportObject to copy
     */
    public void copy(SubReportObject _cell) {
        // Copies the base cell, then this class's fields. The byte array, parameter map, caches
        // and fetched column data are assigned by reference, so later cache changes in either cell
        // show in both.
        super.copy(_cell);
        this.filename = _cell.filename;
        this.domainPath = _cell.domainPath;
        this.paramShareReportID = _cell.getParamShareReportID();

        setByteArray(_cell.getByteArray());

        // A new API sub-report is built around the source's Report through reflection; if that
        // fails, the exception is ignored and this cell keeps its previous subReport.
        if (_cell.subReport != null) {
          try {
            Class qbSubreportClass = Class.forName("sellerio.reportdesigner.ReportAPI.SubReport");
            Constructor qbSubreportConstructor = qbSubreportClass.getConstructor(new Class[]{Class.forName("sellerio.reportdesigner.report.Report")});
            this.subReport = (ISubReport) qbSubreportConstructor.newInstance(new Object[]{_cell.subReport.getReportInfo()});
          }catch(Exception ex) {
          }
        }

        setParameterMap(_cell.getParameterMap());

        this.CACHE_SIZE = _cell.CACHE_SIZE;
        this.reportCache = _cell.reportCache;
        this.diskCache = _cell.diskCache;

        this.colDataVec = _cell.colDataVec;
        this.valueRowMapping = _cell.valueRowMapping;

        this.customerQuery = _cell.customerQuery;

        chartPath = _cell.chartPath;
        imagePath = _cell.imagePath;
        setResizeWidth(_cell.isResizeWidth());
    }

    /** Replica of copy method
     * @param _cell SubReportObject to copy
     */
    public void deepCopy(SubReportObject _cell) {
        // Follows the same steps as copy, so the caches and column data are still shared with the
        // source.
        super.deepCopy(_cell);
        this.filename = _cell.filename;
        this.domainPath = _cell.domainPath;
        this.paramShareReportID = _cell.getParamShareReportID();

        setByteArray(_cell.getByteArray());


        if (_cell.subReport != null) {
          try {
            Class qbSubreportClass = Class.forName("sellerio.reportdesigner.ReportAPI.SubReport");
            Constructor qbSubreportConstructor = qbSubreportClass.getConstructor(new Class[]{Class.forName("sellerio.reportdesigner.report.Report")});
            this.subReport = (ISubReport) qbSubreportConstructor.newInstance(new Object[]{_cell.subReport.getReportInfo()});
          }catch(Exception ex) {
          }
        }

        setParameterMap(_cell.getParameterMap());

        this.CACHE_SIZE = _cell.CACHE_SIZE;
        this.reportCache = _cell.reportCache;
        this.diskCache = _cell.diskCache;

        this.colDataVec = _cell.colDataVec;
        this.valueRowMapping = _cell.valueRowMapping;

        this.customerQuery = _cell.customerQuery;

        chartPath = _cell.chartPath;
        imagePath = _cell.imagePath;
        setResizeWidth(_cell.isResizeWidth());
    }

    /**
     * Compares two SubReportObject for equality.
     *
     * @param _cell SubReportObject object to compare for equality to current.
     * @return True, if if all key attributes of the objects are equal.
     */
    public boolean equals(SubReportObject _cell) {
        // Beyond the base cell, only filename, chartPath and imagePath are compared, each treating
        // two nulls as equal; the share ID, parameter map and embedded bytes do not affect the
        // result.
        if (_cell == null)
            return false;
        if (_cell == this)
            return true;
        if (!super.equals(_cell))
            return false;

        // Compare the file name
        if ((filename != null) && (_cell.filename != null)) {
            if (!filename.equals(_cell.filename))
                return false;
        } else if ((filename != null) || (_cell.filename != null))
            return false;


        // Compare the chart path
        if ((chartPath != null) && (_cell.chartPath != null)) {
            if (!chartPath.equals(_cell.chartPath))
                return false;
        } else if ((chartPath != null) || (_cell.chartPath != null))
            return false;

        // Compare the image path
        if ((imagePath != null) && (_cell.imagePath != null)) {
            if (!imagePath.equals(_cell.imagePath))
                return false;
        } else if ((imagePath != null) || (_cell.imagePath != null))
            return false;

        return true;
    }

    public String getFileName() {
        return getFileName(null);
    }

    /**
     * With a domain path, returns the domain path joined to the part of filename from its last
     * SubReport/ segment (any case), or to the bare name if there is none. The cut is made on the
     * original string, whose indices match the slash-normalized copy. Example: domain d/ and
     * filename x\SubReport\A_sub.rpt give d/SubReport\A_sub.rpt.
     */
    public String getFileName(FileInMemTable subFilesTable) {
        if (domainPath != null) {
           String file = filename.replaceAll("\\\\", "/");
           if(file.toLowerCase().indexOf("subreport/") > -1) {
             file = filename.substring(file.toLowerCase().lastIndexOf("subreport/"));
           }else {
             file = filename.substring(file.lastIndexOf('/') + 1);
           }
           file = domainPath + file;
           return file;
        } else {
          // Without a domain path, a name that cannot be found (in the in-memory table or on disk)
          // is shortened to start at its last /SubReport/ segment. Found names, names without that
          // segment and any failure keep filename as is. Example: a missing /old/SubReport/A.rpt
          // gives SubReport/A.rpt.
          try {
            if (subFilesTable != null) {
              if (!Report.fileExistsInMemoryTable(subFilesTable, filename)) {
                String normalizedName = filename.replaceAll("\\\\", "/");
                if (normalizedName.indexOf("/SubReport/") > -1) {
                  return normalizedName.substring(normalizedName.lastIndexOf("/SubReport/") + 1);
                }
              }
            } else {
              FileInfo file = new FileInfo(filename);
              if (!file.exists()) {
                String normalizedName = filename.replaceAll("\\\\", "/");
                if (normalizedName.indexOf("/SubReport/") > -1) {
                  return normalizedName.substring(normalizedName.lastIndexOf("/SubReport/") + 1);
                }
              }
            }
          } catch (Exception ex) {
          }

          return filename;
        }
    }

    public void setFileName(String fn) {
      // Drops a leading non-empty domain path so filename stays relative and getFileName can
      // re-add it; fn must not be null when a domain path is set.
      if (domainPath != null && !domainPath.equals("") && fn.startsWith(domainPath)) {
        filename = fn.substring(domainPath.length());
      } else {
        filename = fn;
      }
    }

  /** Returns the ID under which this sub-report's parameters are shared with the main report.
   * Falls back to the sub-report directory plus file name when no ID is set.
   */
    public String getParamShareReportID() {
      // A whitespace-only ID counts as missing.
      if (paramShareReportID == null || paramShareReportID.trim().equals("")) {
        return SubReportObject.SUBREPORT_DIR + QbUtil.getFileName(filename);
      } else {
        return paramShareReportID;
      }
    }

    public void setParamShareReportID(String id) {
      this.paramShareReportID = id;
    }

    public void write(DataOutput out) throws IOException{
        // A VersioningDataOutput carries the in-memory file table, so the embedded file can be
        // read from there; a plain stream looks for it by file name only.
        if (out instanceof VersioningDataOutput)
            write(((VersioningDataOutput)out).getSubFilesTables(), out);
        else
            write(null, out);
    }

    /**
     * Writes the base cell, filename, share ID and resize flag. Then a boolean plus
     * length-prefixed bytes of the sub-report file (false when no file is available), and finally
     * a boolean plus count-prefixed parameter strings. read and readByteArray consume the same
     * order.
     */
    public void write(FileInMemTable subFilesTable, DataOutput out) throws IOException{
        super.write(out);

        IOUtil.writeStr(out, filename);
        IOUtil.writeStr(out, this.paramShareReportID);
        out.writeBoolean(resizeWidth);
        // Without bytes in memory, the file is first read byte by byte into a buffer so its length
        // can be written before its content.
        if(bytearray == null) {
          try {

            if(Report.fileExists(subFilesTable, filename)){
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
                ReadDataFile readfile = new ReadDataFile();
                String fname = LoadReport.generateFullName(filename);
                DataInputStream in = readfile.getInputStream(subFilesTable,fname);
                for (int c = in.read(); c != -1; c = in.read()) {
                    bytestream.write(c);
                }
                in.close();
                bytestream.close();
                byte[] barray = bytestream.toByteArray();
                out.writeBoolean(true);
                out.writeInt(barray.length);
                out.write(barray);
            } else {
                out.writeBoolean(false);
            }
          } catch (Exception ex) {
            // A failure while reading the file is written as no embedded file rather than thrown.
            out.writeBoolean(false);
          }
        } else {
            out.writeBoolean(true);
            out.writeInt(getByteArray().length);
            out.write(getByteArray());
        }
        // A null map is written as a single false flag.
        if (parameterMap == null)
            out.writeBoolean(false);
        else {
            out.writeBoolean(true);
            out.writeInt(parameterMap.length);
            for (int x = 0; x < parameterMap.length; x++)
                IOUtil.writeStr(out, parameterMap[x]);
        }
    }

    /**
     * Writes the same layout as write. When no bytes are held, it loads them from the file named
     * by getFileName, preferring its PAK-named counterpart when that exists. It keeps them in
     * bytearray for later calls and deletes the PAK file once its bytes are captured.
     */
    public void writeByteArray(DataOutput out, FileInMemTable subFilesTable) throws IOException{
        super.write(out);

        IOUtil.writeStr(out, filename);
        IOUtil.writeStr(out, this.paramShareReportID);
        out.writeBoolean(resizeWidth);
        if(bytearray == null){
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
            ReadDataFile readfile = new ReadDataFile();
            String fname = LoadReport.generateFullName(getFileName());
            String pakFileName = SaveReport.getPakFileName(fname);
            try{
                boolean pakExists = false;
                if (Report.fileExists(subFilesTable, pakFileName)){
                    pakExists = true;
                    fname = pakFileName;
                }
                DataInputStream in = readfile.getInputStream(subFilesTable, fname);
                for (int c = in.read(); c != -1; c = in.read()) {
                    bytestream.write(c);
                }
                in.close();
                bytestream.close();
                byte[] barray = bytestream.toByteArray();
                out.writeBoolean(true);
                out.writeInt(barray.length);
                out.write(barray);
                setByteArray(barray);

                if(pakExists)
                new DeleteFile(pakFileName).delete();
            }catch(Exception ex){
                // Here a failure prints the stack trace and writes false for the file slot.
                ex.printStackTrace();
                out.writeBoolean(false);
            }
        }else {
            out.writeBoolean(true);
            out.writeInt(getByteArray().length);
            out.write(getByteArray());
        }
        if(parameterMap == null)
            out.writeBoolean(false);
        else {
            out.writeBoolean(true);
            out.writeInt(parameterMap.length);
            for(int x=0; x < parameterMap.length; x++)
                IOUtil.writeStr(out,parameterMap[x]);
        }
    }

    /**
     * Writes filename, share ID, resize flag and one PARAMETERMAP element per map entry in order;
     * the embedded file bytes are not part of the XML form. Passing false for writeElementTag lets
     * an enclosing writer supply the element.
     */
    public void writeXML(Writer out, boolean writeElementTag) throws IOException {
        if(writeElementTag)
           out.write("<" + XMLTAG + ">\n");

        super.writeXML(out, false);
        out.write("<SUBREPORT_FILENAME>" + XMLUtil.encodeCDATA(filename) + "</SUBREPORT_FILENAME>\n");
        out.write("<SUBREPORT_PARAMSHAREREPORTID>" + XMLUtil.encodeCDATA(this.paramShareReportID) + "</SUBREPORT_PARAMSHAREREPORTID>\n");
        out.write("<SUBREPORT_RESIZEWIDTH>" + resizeWidth + "</SUBREPORT_RESIZEWIDTH>");

        if(parameterMap != null){
            // an unmapped slot is written empty, so the positions read back
            for(int x=0; x < parameterMap.length; x++){
                out.write("<PARAMETERMAP>" + XMLUtil.encodeXML(parameterMap[x]) + "</PARAMETERMAP>");
            }
        }
        if(writeElementTag)
            out.write("</" + XMLTAG + ">\n");
    }


    public static SubReportObject createSubReportObject(Node node, int version) throws Exception {
        // Rejects any element not named SUBREPORTOBJECT (case-insensitive) before reading it into
        // a blank cell.
        String nodename = node.getNodeName();
        if (!nodename.equalsIgnoreCase(XMLTAG))
            throw new Exception("'" + SubReportObject.XMLTAG + "' element expected, but found '" + nodename + "' element.");

        SubReportObject cell = new SubReportObject();
        cell.readXML(node, version);
        return cell;
    }

    public void readXML(Node node, int version) throws Exception {
        // Reads child elements in any order and ignores unknown ones. filename is reset to null
        // first so a missing SUBREPORT_FILENAME is caught, while share ID and resize flag keep
        // their defaults when absent.
        super.readXML(node, version);
        String nodename;
        Node child;
        filename = null;
        Vector params = new Vector();
        NodeList nodeList = node.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            child = nodeList.item(i);
            nodename = child.getNodeName();
            if(nodename.equalsIgnoreCase("SUBREPORT_FILENAME"))
                filename = LoadXMLReportHelper.readCDATA(child);
          if(nodename.equalsIgnoreCase("SUBREPORT_PARAMSHAREREPORTID"))
            paramShareReportID = LoadXMLReportHelper.readCDATA(child);
          if(nodename.equalsIgnoreCase("SUBREPORT_RESIZEWIDTH"))
            resizeWidth = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
          if(nodename.equalsIgnoreCase("PARAMETERMAP")) {
                String param = LoadXMLReportHelper.readText(child);
                // An empty PARAMETERMAP element becomes null, restoring an unlinked slot in its
                // original position.
                params.addElement(param.length() > 0 ? param : null);
          }
        }
        if (filename == null)
            throw new Exception("Invalid '" + XMLTAG + "' element. Missing 'SUBREPORT_FILENAME' attribute.");
        // The map is only replaced when at least one PARAMETERMAP element was present.
        if(params.size() > 0){
            parameterMap = new String[params.size()];
            for(int i=0; i < parameterMap.length; i++)
                parameterMap[i] = (String)params.elementAt(i);
        }
    }

    public static SubReportObject createSubReportObject(DataInput in, int version) throws Exception {
        // Reads the plain layout with no file table and an empty domain path.
        return createSubReportObject(in, version, false, false, null);
    }

    public static SubReportObject createSubReportObject(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable) throws Exception {
        return createSubReportObject(in, version, pack, fromReportDesigner, subFilesTable, false);
    }

    public static SubReportObject createSubReportObject(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, boolean writeToFileSystem) throws Exception {
        return createSubReportObject(in, version, pack, fromReportDesigner, subFilesTable, writeToFileSystem, "");
    }

    public static SubReportObject createSubReportObject(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, boolean writeToFileSystem, String domainPath) throws Exception {
        return createSubReportObject(in, version, pack, fromReportDesigner, subFilesTable, writeToFileSystem, domainPath, false);
    }

        public static SubReportObject createSubReportObject(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, boolean writeToFileSystem, String domainPath,boolean loadNewOnly) throws Exception {
        // The domain path is set before reading so readByteArray's getFileName resolves its target
        // against it. pack selects the packed layout, which can keep or write out the embedded
        // file, over the plain one.
        SubReportObject cell = new SubReportObject();
        cell.domainPath = domainPath;
        if(!pack)
            cell.read(in, version);
        else
            cell.readByteArray(in, version, fromReportDesigner, subFilesTable, writeToFileSystem,loadNewOnly);
        return cell;
    }
    public void readByteArray(DataInput in, int version, boolean fromReportDesigner, FileInMemTable subFilesTable, boolean write) throws Exception{
        readByteArray(in, version,fromReportDesigner, subFilesTable, write, false);
    }

    public void readByteArray(DataInput in, int version, boolean fromReportDesigner, FileInMemTable subFilesTable, boolean writeToFileSystem, boolean loadNewOnly) throws Exception{
        // Reads the layout written by write and writeByteArray. The stored name passes through
        // SaveReport.getPakFileName. For streams older than version 182, the share ID falls back
        // to that converted name; the resize flag is present from version 181.
        super.read(in, version);
        filename = SaveReport.getPakFileName(IOUtil.readStr(in));
        if(version >= 182)
          this.paramShareReportID = IOUtil.readStr(in);
        else
          this.paramShareReportID = filename;
        if(version >= 181)
            resizeWidth = in.readBoolean();
        boolean hasByteArray = in.readBoolean();
        if(hasByteArray){
            int count = in.readInt();
            byte[] barray = new byte[count];
            in.readFully(barray, 0, count);

            // In the designer with writing enabled, the bytes become a file or table entry under
            // getFileName's target; otherwise they stay in memory in bytearray.
            if(fromReportDesigner && writeToFileSystem) {
              String target = getFileName(subFilesTable);
              // Only the part after the domain path is checked; a '..' segment in it stops the
              // load with an IOException before anything is written.
              String relative = (domainPath != null && target.startsWith(domainPath)) ? target.substring(domainPath.length()) : target;
              if (hasParentSegment(relative))
                throw new IOException("Invalid sub-report file name: " + target);
              WriteDataFile wdfile = new WriteDataFile();
              wdfile.output(subFilesTable, barray, target);
            } else
              setByteArray(barray);

            // The cell text shows the resolved name whenever a file was embedded.
            setText(getFileName(subFilesTable));
        }
        // Streams up to version 34 end here without a parameter map.
        if (version > 34) {
            boolean hasMap = in.readBoolean();
            if (hasMap) {
                int count = in.readInt();
                parameterMap = new String[count];
                for(int x=0; x < count; x++)
                    parameterMap[x] = IOUtil.readStr(in);
            }
        }
    }

    public void read(DataInput in, int version) throws Exception{
        // Plain-layout reader with the same field order as readByteArray, except that the file
        // slot only exists from version 141 on.
        super.read(in, version);

        filename = IOUtil.readStr(in);

        if(version >= 182)
          this.paramShareReportID = IOUtil.readStr(in);
        else
          this.paramShareReportID = filename;

        if(version >= 181)
            resizeWidth = in.readBoolean();

        if(version >= 141){
            boolean hasByteArray = in.readBoolean();
            if(hasByteArray){
                // The embedded bytes are read so the stream stays aligned for the parameter map
                // that follows.
                int count = in.readInt();
                byte[] barray = new byte[count];
                in.readFully(barray, 0, count);
                setText(getFileName());
            }
        }
        if (version > 34) {
            boolean hasMap = in.readBoolean();
            if (hasMap) {
                int count = in.readInt();
                parameterMap = new String[count];
                for(int x=0; x < count; x++)
                    parameterMap[x] = IOUtil.readStr(in);
            }
        }
    }

    public SubReportObject(ISubReport sr) {
        // Wraps an existing API sub-report without a file name; other fields keep their defaults.
        this.subReport = sr;
    }


    /**
     * Transforms the subreport and its properties so intrinsic SubReport Report
     * properties can be accessed/modified.
     * @return SubReport object containing primary properties of the sub-Report.
     * @throws Exception On errors.
     */
    public ISubReport getSubReport() throws Exception {
      return getSubReport(null);
    }

    public ISubReport getSubReport(IReport qbreport) throws Exception {
        // Reads the static QbReport.isForExportOnly through reflection to decide memory
        // optimization; if that lookup fails, it stays false. Enterprise-server mode and backup
        // data are always off on this path.
        boolean isEnterpriseServer = false;
        boolean useBackupData = false;
        boolean optimizeMemory = false;
        try {
          Class qbReportClass = Class.forName("sellerio.reportdesigner.ReportAPI.QbReport");
          Method isForExportOnlyMethod = qbReportClass.getMethod("isForExportOnly", null);
          optimizeMemory = ((Boolean)isForExportOnlyMethod.invoke(null, null)).booleanValue();
        }catch(Exception ex) {
        }
        return getSubReport(isEnterpriseServer, optimizeMemory, useBackupData, qbreport);
    }


  /**
   * @deprecated Use getSubReport(IReport qbreport)
   */
    @Deprecated
    public ISubReport getSubReport(boolean isEnterpriseServer, boolean optimizeMemory, boolean useBackupData) throws Exception {
      return getSubReport(isEnterpriseServer, optimizeMemory, useBackupData, null);
    }

    public ISubReport getSubReport(boolean isEnterpriseServer, boolean optimizeMemory, boolean useBackupData, IReport ireport) throws Exception {
        // Returns the stored subReport if one exists. Otherwise it builds one from bytearray when
        // present, or else opens getFileName through a reflected QbReport constructor with
        // properties for server mode, memory, backup data and the domain path. Either way the
        // result gets this cell's domain path and filename and the parent's prompting setting. Any
        // exception prints a trace and returns null.
        if (subReport != null) {
            return subReport;
        }

        QbReport qbReport = (QbReport) ireport;
        LoadReport loadReport;
        if (bytearray != null) {
            try {
                                loadReport = new LoadReport(false, optimizeMemory);
                  // With a parent, sub-files are resolved from the parent's in-memory table.
                  if (ireport != null)
                      loadReport.setSubFilesTable(ireport.getReportInfo().getSubFilesTable());
                  loadReport.setRelativeDomainPath(domainPath);
                                loadReport.setBackupDataUsed(useBackupData);
                                Report r = loadReport.loadReport(new DataInputStream(new ByteArrayInputStream(bytearray)), null, isEnterpriseServer);
              Class qbSubreportClass = Class.forName("sellerio.reportdesigner.ReportAPI.SubReport");
              Constructor qbSubreportConstructor = qbSubreportClass.getConstructor(new Class[]{Class.forName("sellerio.reportdesigner.report.Report")});
              Class qbReportClass = Class.forName("sellerio.reportdesigner.ReportAPI.QbReport");


              subReport = (ISubReport)qbSubreportConstructor.newInstance(new Object[]{r});
              // Registration checks the exact class name, so only a QbReport parent learns of the
              // new sub-report, keyed by getFileName.
              if(ireport != null && ireport.getClass().getName().equals("sellerio.reportdesigner.ReportAPI.QbReport")) {
                Method setReportObjectForSubReports = qbReportClass.getMethod("setReportObjectForSubReports", new Class[]{Class.forName("java.lang.String"), ISubReport.class});
                setReportObjectForSubReports.invoke(ireport, new Object[]{getFileName(), subReport});
              }

              QbReport qbSubReport = (QbReport)subReport;
              qbSubReport.report.domainPath = this.domainPath;
              qbSubReport.setFileName(filename);
              if(qbReport != null)
                qbSubReport.setPromptForParamValues(qbReport.isPromptForParamValues());
              return subReport;
            } catch (Exception ex) {
              ex.printStackTrace();
              return null;
            }

        }

      try {
        Class qbReportClass = Class.forName("sellerio.reportdesigner.ReportAPI.QbReport");
        Constructor qbReportConstructor = qbReportClass.getConstructor(new Class[]{Class.forName("java.lang.Object"), Class.forName("java.lang.String"), Class.forName("java.util.Properties")});

        Method getReportInfoMethod = qbReportClass.getMethod("getReportInfo", null);

        Properties props = new Properties();
        props.put("enterprise server", (isEnterpriseServer ? "true" : "false"));
        props.put("optimize memory", (optimizeMemory ? "true" : "false"));
        props.put("multi-page export", "false");
        props.put("use backup data", (useBackupData ? "true" : "false"));
        if (domainPath != null) {
          props.put("relative domain path", domainPath);
        }
        Object qbReportInstance = qbReportConstructor.newInstance(new Object[]{ServerMessage.getParent(), getFileName(), props});
        Report r = (Report)getReportInfoMethod.invoke(qbReportInstance, null);

        Class qbSubreportClass = Class.forName("sellerio.reportdesigner.ReportAPI.SubReport");
        Constructor qbSubreportConstructor = qbSubreportClass.getConstructor(new Class[]{Class.forName("sellerio.reportdesigner.report.Report")});
        subReport = (ISubReport)qbSubreportConstructor.newInstance(new Object[]{r});
        QbReport qbSubReport = (QbReport)subReport;
        // A QbReport parent registers the sub-report under filename, and passes on any of its
        // sub-report, drill-down, chart and image paths that are set.
        if(ireport != null && ireport instanceof QbReport)
        {
          Method setReportObjectForSubReports = qbReportClass.getMethod("setReportObjectForSubReports", new Class[]{Class.forName("java.lang.String"), ISubReport.class});
          setReportObjectForSubReports.invoke(ireport, new Object[]{filename, subReport});
          if (qbReport.getSubReportPath() != null)
            qbSubReport.setSubReportPath(qbReport.getSubReportPath());
          if (qbReport.getDrillDownPath() != null)
            qbSubReport.setDrillDownPath(qbReport.getDrillDownPath());
          if (qbReport.getChartPath() != null)
            qbSubReport.setChartPath(qbReport.getChartPath());
          if (qbReport.getImagePath() != null)
            qbSubReport.setImagePath(qbReport.getImagePath());

          qbSubReport.setPromptForParamValues(qbReport.isPromptForParamValues());
        }
        if(filename != null)
          qbSubReport.setFileName(filename);
        qbSubReport.report.domainPath = this.domainPath;

        return subReport;
      } catch(Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }


    /**
     * Check if the subreport can provide report object.
     * @return True is yes.
     */
    public boolean hasUsableReport() {
        // True only once getSubReport, setSubReport, setBytes, copy or the wrapping constructor
        // has stored a sub-report; it never loads one itself.
        return (subReport != null);
    }


    /**
     * This maps parameter(s) from main and subreport(s).
     * @param p String Array containing the name of columns from the main report results. The sub-report
     * parameters assume the same order in which this string is built.
     */
    public void setParameterMap(String[] p) {
        parameterMap = p;
    }


    /**
     * @return String[] array containing the map for sub-report parameter to main report columns.
     */
    public String[] getParameterMap() {
        return parameterMap;
    }


  public Report loadReport(Report mainreport, ReportTable tbl) throws Exception{
    // Loads without default parameter values.
    return loadReport(mainreport, tbl, false);
  }

  /**
   * Fills the sub-report for the main table's current row. A stored
   * temporarySpecialParameterizedReport is reused: sliced from the prefetched block when
   * colDataVec is filled, otherwise reloaded with freshly resolved parameters. On the first call
   * only the data header is read to compare data sources. The combined-query path runs only when
   * the main report limits sub-report queries, a parameter is linked, both use the same database
   * apart from the query, and no block exists; otherwise loadReport_std is used.
   */
  public Report loadReport(Report mainreport, ReportTable tbl, boolean useDefaultParamValue) throws Exception{

        //does not reload the report for the same parameter combination if it was already
        //loaded once
        Report sr = null;

        if ((sr = (Report) reportCache.get("temporarySpecialParameterizedReport")) != null) {
            if (this.isColDataPopulated())
                return reloadReportWithParameters(sr, mainreport, tbl);
            else
                return reloadReportWithParameters_std(sr, mainreport, tbl);
        } else {
            //first load only the dbInfo
            LoadReport lr = new LoadReport();
            lr.setSubFilesTable(mainreport.getSubFilesTable());

            String fileName;
            // When the main report is an .rpt file, the sub-report name is switched to its .rpt
            // form, and that name replaces filename for all later calls.
            if(mainreport.getFileName() != null && SaveReport.isRPTFile(mainreport.getFileName()))
              fileName = SaveReport.getRptFileName(getFileName());
            else
              fileName = getFileName();
            this.filename = fileName;
            if (bytearray != null)
                lr.loadDataHeaderOnly(new DataInputStream(new ByteArrayInputStream(bytearray)));
            else
                lr.loadDataHeaderOnly(fileName);

            if (mainreport.limitSubReportQueryExecution && linkedParameterCount() > 0 && mainreport.dbInfo != null && mainreport.dbInfo.equalsIgnoreQuery(lr.getDBInfo()) && !this.isColDataPopulated()) {
                LoadReport loadReport = new LoadReport();
                loadReport.setSubFilesTable(mainreport.getSubFilesTable());

              loadReport.setRelativeDomainPath(domainPath);
                Report subreport;
                if (bytearray != null)
                    subreport = loadReport.loadReport(new DataInputStream(new ByteArrayInputStream(bytearray)), null);
                else {
                    loadReport.setBackupDataUsed(true);
                    subreport = loadReport.loadReportFromFile(fileName);
                }

                subreport.sourceData = subreport.getOriginalSourceData();
                ColData[] newColData = fetchColData(mainreport, subreport, tbl);

                // Only a non-empty result is kept; the loaded report becomes the base that every
                // later row reuses.
                if (newColData != null) {
                    colDataVec.addElement(newColData);
                    reportCache.put("temporarySpecialParameterizedReport", subreport);

                    return reloadReportWithParameters(subreport, mainreport, tbl);
                }
            }

            QbDebug.println(0, "use loadReport_std!!!!!!!!!!!!!!!");
            return loadReport_std(mainreport, tbl, useDefaultParamValue);
        }

  }

  /**
   * Runs one query returning the sub-report rows for all main-report values of the linked
   * parameters, ordered and grouped by the linked columns. It then records in valueRowMapping the
   * contiguous row range of each distinct key. Returns null when the query fails or yields no
   * rows, which makes loadReport fall back to the standard path.
   */
  private ColData[] fetchColData(Report mainreport, Report subreport, ReportTable tbl) {
        try {
            setSubReportParameterValues(subreport, mainreport, tbl, false);
            DBInfoBasic newDBInfo = null;

            Vector parameters = new Vector();
            // A customer query replaces the generated one but only gets the unlinked parameters
            // bound; without it, the query is derived from both reports' queries.
            if (this.customerQuery != null) {
                newDBInfo = constructNewDBInfo(subreport.dbInfo, this.customerQuery, parameters);
            } else {
                newDBInfo = constructNewDBInfo(mainreport.dbInfo, subreport.dbInfo, parameters);
            }

            ColData[] cData = DBAccess.retrieveResult(parameters, newDBInfo, false, false, null, null, null, false);
            if (cData != null && cData[0] != null && cData[0].getSize() != 0) {
            } else
                return null;

       	    // With no linked parameter there is nothing to group, so the whole result is returned
       	    // and valueRowMapping is left as it was.
       	    if (linkedParameterCount() == 0)
            	return cData;

            //populate valueRowMapping
            Vector currentValues = new Vector();

            // The first linkedParameterCount columns hold the key values; rows are compared on
            // them alone.
            for (int j=0; j<linkedParameterCount(); j++) {
                currentValues.addElement(cData[j].getData(0));
            }

            // Walks rows in order and closes a range whenever any key column changes, relying on
            // the ORDER BY so each key forms one block. Example: key column A, A, B, B, B stores
            // [A] to {0, 1} at row 2 and, after the loop, [B] to {2, 4}.
            int startIndex = 0;
            boolean different = false;
            for (int i=1; i<cData[0].getSize(); i++) {
                Vector temp = new Vector();
                for (int j=0; j<linkedParameterCount(); j++) {
                    temp.addElement(cData[j].getData(i));
                }

                for (int j=0; j<linkedParameterCount(); j++) {
                    if (!currentValues.elementAt(j).equals(temp.elementAt(j))) {
                        different = true;
                    }
                }

                if (different) {
                    // Vector keys compare by their elements, so a fresh Vector of the same values
                    // finds this range later.
                    valueRowMapping.put(currentValues, new int[]{startIndex, i-1});
                    currentValues = new Vector();
                    for (int k=0; k<temp.size(); k++)
                        currentValues.addElement(temp.elementAt(k));
                    startIndex = i;
                    different = false;
                }
            }
            valueRowMapping.put(currentValues, new int[]{startIndex, cData[0].getSize()-1});

            return cData;
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, ex.getMessage());
            QbDebug.println(0, ex);
            return null;
        }
    }

    private DBInfoBasic constructNewDBInfo(DBInfoBasic dbInfo, String query, Vector parameters){
        // Used with a customer query. It copies the sub-report's connection info, swaps in the
        // query and rebinds each unlinked parameter (a null map entry within the map's length)
        // with its current value. On return, parameters holds one QueryInParamSet if any were
        // bound, else it is empty. Without query info or a map, the original dbInfo comes back
        // unchanged.
        if (dbInfo instanceof QueryFileInfo && parameterMap != null) {
            DBInfoBasic newDbInfo = new DBInfoBasic(dbInfo);
            newDbInfo.setQuery(query);

            //combine existing unlinked parameters with the new ones created here
            QueryInParam[] pArray = ((QueryFileInfo)dbInfo).getInSet().getParameter();

            for (int i=0; i<pArray.length; i++) {
                if (i < parameterMap.length && parameterMap[i] == null) {
                    QueryInParam p = new QueryInParam(pArray[i], query);
                    p.setValue(pArray[i].getValue());
                    parameters.addElement(p);
                }
            }

            if (parameters.size() > 0) {
                QueryInParam[] qip = new QueryInParam[parameters.size()];
                for (int i=0; i<parameters.size(); i++)
                    qip[i] = (QueryInParam) parameters.elementAt(i);
                QueryInParamSet inSet = new QueryInParamSet(qip, query);

                newDbInfo = new QueryFileInfo(null, 0, newDbInfo, inSet);

                parameters.clear();
                parameters.addElement(inSet);
            }

            return newDbInfo;
        } else {
            return dbInfo;
        }
    }

    private DBInfoBasic constructNewDBInfo(DBInfoBasic dbInfo_main, DBInfoBasic dbInfo_sub, Vector parameters) throws Exception{

        // Builds the combined query from the sub-report's query. Unlinked sub parameters keep
        // their values; each linked parameter's compared column is added to the select list, and
        // its parameter in the WHERE clause is replaced using the main query. The result is
        // grouped and ordered by those columns. Bound parameters run unlinked sub ones first, then
        // all main-report ones, and end up as one QueryInParamSet in parameters.
        if (dbInfo_sub instanceof QueryFileInfo && parameterMap != null) {
            DBInfoBasic dbInfo = new DBInfoBasic(dbInfo_sub);

            String query_main = dbInfo_main.getQuery();
            String query_sub = dbInfo_sub.getQuery();
            String query_new = query_sub;

            //add sub query parameters to array 'parameters'
            QueryInParam[] pArray = ((QueryFileInfo)dbInfo_sub).getInSet().getParameter();

            String[] linkedParamNames = new String[linkedParameterCount()];
            int count = 0;

            for (int i=0; i<pArray.length; i++) {
                // Sub parameters beyond the map's length are neither bound nor linked.
                if (i < parameterMap.length) {
                    if (parameterMap[i] == null) {
                        QueryInParam p = new QueryInParam(pArray[i], query_sub);
                        p.setValue(pArray[i].getValue());
                        parameters.addElement(p);
                    } else{
                        linkedParamNames[count++] = pArray[i].getParamName();
                    }
                }
            }

            //get subquery's linked column name
            String[] linkedColumnNames = new String[count];
            // A linked parameter whose column QueryParser cannot find leaves a null entry in the
            // column list.
            for (int i=0; i<linkedColumnNames.length; i++) {
                Vector temp = QueryParser.getTableAndColumnName(query_new, linkedParamNames[i]);
                if (temp != null && temp.size() > 0)
                    linkedColumnNames[i] = (String)temp.elementAt(0);
            }

            //add column for linked param to subquery's select list
            query_new = QueryParser.addSelectField(query_new, linkedColumnNames);

            //add parameter to parameter array for main query
            if (dbInfo_main instanceof QueryFileInfo) {
                QueryInParam[] mainParams = ((QueryFileInfo)dbInfo_main).getInSet().getParameter();

                for (int i=0; i<mainParams.length; i++) {
                    QueryInParam p = new QueryInParam(mainParams[i], query_main);
                    p.setValue(mainParams[i].getValue());
                    parameters.addElement(p);
                }
            }

            //substitute the linked parameters in the where clause using the main query
            query_new = QueryParser.substituteParameterInWhereClause(query_new, linkedColumnNames, linkedParamNames, query_main);

            //add group by
            query_new = QueryParser.addGroupBy(query_new, linkedColumnNames);

            //add order by
            query_new = QueryParser.addOrderBy(query_new, linkedColumnNames);


            QbDebug.println(0, "query===============================================");
            QbDebug.println(0, query_new);
            QbDebug.println(0, "***************************************************");

            if (parameters.size() > 0) {
                QueryInParam[] qip = new QueryInParam[parameters.size()];
                for (int i = 0; i < parameters.size(); i++) {
                    qip[i] = (QueryInParam) parameters.elementAt(i);
                }
                QueryInParamSet inSet = new QueryInParamSet(qip, query_new);

                dbInfo = new QueryFileInfo(null, 0, dbInfo, inSet);
                parameters.clear();
                parameters.addElement(inSet);
            }

            dbInfo.setQuery(query_new);
            return dbInfo;
        }

        return dbInfo_sub;
    }

    public Report reloadReportWithParameters(Report subreport, Report mainreport, ReportTable tbl) throws Exception{
        // Fills the base sub-report with the prefetched rows for the current main row. For each
        // linked slot, it evaluates the formula COL(index) of the mapped column against the main
        // table to get the key value. getColData then copies that key's block into the report's
        // columns. Without a prefetched block it delegates to reloadReportWithParameters_std.
        subreport.setDHTMLViewerUsed(mainreport.isDHTMLViewerUsed());
        if (!isColDataPopulated())
            return reloadReportWithParameters_std(subreport, mainreport, tbl);

        Vector values = new Vector();
        if (parameterMap != null) {
            for (int i=0; i<parameterMap.length; i++) {
                if (parameterMap[i] != null) {
                    try {
                        // A missing column gives index -1; any failure here prints a trace and
                        // that value is left out of the key.
                        int index = getColumnIndex(tbl, parameterMap[i]);
                        String form = "COL(" + index + ")";

                        ByteArrayInputStream inputStream = new ByteArrayInputStream(form.getBytes("UTF-8"));
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                        Formula formula = new Formula("IVAN", form);
                        NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                        formula.setFormula(parser.parse(mainreport.formulas, mainreport.getQueryParameters(), mainreport.getFormulaParameters(),"IVAN"));

                        values.addElement(formula.getValue(tbl, 0, 1, 1, 1, 1, mainreport, new ReportCell(), new Object()));
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                }
            }
        }

        ColData[] subColData = getColData(subreport.colData, values);
        subreport = subreport.setNewData(subColData);
        subreport.setPreviewSecurityLevel(mainreport.getPreviewSecurityLevel());

        if(chartPath!=null)
            subreport.setChartPath(chartPath);
        if(imagePath != null)
        	subreport.setImagePath(imagePath);

        return subreport;
    }

    ColData[] getColData(ColData[] tempColData, Vector values) {
        // Empties the template columns and refills them from the prefetched block, skipping the
        // leading key columns. The key's range comes from valueRowMapping; a key without a range
        // sets the end to -1, so no rows are copied and the sub-report comes out empty. Example:
        // range {2, 4} copies block rows 2, 3 and 4 into rows 0 to 2 of each column.
        for (int i=0; i<tempColData.length; i++)
            tempColData[i].getDataSet().removeAllElements();

        ColData[] colData = (ColData[])colDataVec.elementAt(0);

        int startIndex = 0;
        int endIndex = 0;
        if (colData != null && colData[0] != null)
            endIndex = colData[0].getSize();
        if (valueRowMapping != null && valueRowMapping.size() > 0) {
            int[] range = (int[])valueRowMapping.get(values);
            startIndex = (range != null) ? range[0] : 0;
            endIndex = (range != null) ? range[1] : -1;
        }
        for (int i=0; i<=endIndex-startIndex; i++) {
            for (int j=0; j<tempColData.length; j++) {
                Object object = colData[linkedParameterCount()+j].getData(i+startIndex);
                try {tempColData[j].add(object);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return tempColData;
    }

  /**
   * Loads the sub-report once and stores it as temporarySpecialParameterizedReport. Sources are
   * tried in order: the main report's in-memory file table, then bytearray, then the file. Without
   * query or formula parameters, it is loaded again with the main report's backup-data setting
   * and, when the sub-report cache is on, stored under the no-parameter key. With parameters, it
   * is reloaded for this row's values unless the main report uses backup data.
   */
  public Report loadReport_std(Report mainreport, ReportTable tbl, boolean useDefaultParamValue) throws Exception{

    //does not reload the report for the same parameter combination if it was already
    //loaded once
    Report sr = null;
    if ((sr = (Report) reportCache.get("temporarySpecialParameterizedReport")) != null) {
        return reloadReportWithParameters_std(sr, mainreport, tbl);
    } else {
        LoadReport loadReport = new LoadReport();
        loadReport.setSubFilesTable(mainreport.getSubFilesTable());
      loadReport.useDefaults = useDefaultParamValue;
      loadReport.setBackupDataUsed(true);
      loadReport.setRelativeDomainPath(domainPath);

      Report r = null;
      if(mainreport.getSubFilesTable().containsKey(getFileName())){
        byte[] bytes = mainreport.getSubFilesTable().get(getFileName());
        // A table hit is also kept in bytearray, so the second load below reads the same bytes.
        bytearray = bytes;
        r = loadReport.loadReport(new DataInputStream(new ByteArrayInputStream(bytes)), null);
      }else if (bytearray != null)
        r = loadReport.loadReport(new DataInputStream(new ByteArrayInputStream(bytearray)), null);
      else
        r = loadReport.loadReportFromFile(getFileName());

      // Query-backed data or any formula parameter counts as parameterized.
      boolean hasParam = (r.dbInfo instanceof IQueryFileInfo || r.getFormulaParameters() != null && r.getFormulaParameters().size() != 0);
      if(!hasParam){
        loadReport = new LoadReport();
        loadReport.setSubFilesTable(mainreport.getSubFilesTable());
        loadReport.useDefaults = useDefaultParamValue;
        loadReport.setBackupDataUsed(mainreport.useBackupData);
        loadReport.setRelativeDomainPath(domainPath);

        if(bytearray != null)
          r = loadReport.loadReport(new DataInputStream(new ByteArrayInputStream(bytearray)), null);
        else if(bytearray==null)
          r = loadReport.loadReportFromFile(getFileName());

        Object key = "<QB>No Parameter<QB>";
        if(Report.useSubReportCache()){
          reportCache.put(key, r);
          // Recording the key as last inserted makes it the entry evicted first by
          // reloadReportWithParameters_std.
          reportCache.put("lastInsertedKey", key);
        }
      }
      r.setPreviewSecurityLevel(mainreport.getPreviewSecurityLevel());
      if(chartPath!=null)
          r.setChartPath(chartPath);
      if(imagePath != null)
        r.setImagePath(imagePath);

      r.setDHTMLViewerUsed(mainreport.isDHTMLViewerUsed());

      reportCache.put("temporarySpecialParameterizedReport", r);
      if(hasParam && !mainreport.useBackupData){
        r.sourceData = r.getOriginalSourceData();
        r = reloadReportWithParameters_std((Report) reportCache.get("temporarySpecialParameterizedReport"), mainreport, tbl);
      }

      return r;
    }
  }

  /**
   * Assigns values to the sub-report's query parameters, then formula parameters, then security
   * parameters. It returns those values as a cache key, with multi-value parameters contributing
   * each value in order, or null when none of the three applies. Example: query parameters holding
   * 10 and the list A, B give the key [10, A, B].
   */
  private Object setSubReportParameterValues(Report subreport, Report mainreport, ReportTable tbl, boolean checkParameterMap) throws Exception{

    Vector key = null;

    if(subreport.dbInfo instanceof QueryFileInfo){
      Vector queryParam = subreport.getQueryParameters();
      QueryFileInfo qfInfo = (QueryFileInfo)subreport.dbInfo;
      QueryInParam[] pArray = qfInfo.getInSet().getParameter();
      key = new Vector();
      for(int i=0; i<pArray.length; i++){

        Parameter param;
        // The Parameter at the same index describes how in-parameter i is shared; the two lists
        // are read in step.
        param = (Parameter)(queryParam.elementAt(i));

        // A mapped column wins only when checkParameterMap is set; its value comes from the
        // current main-table row and is ignored if null.
        if (checkParameterMap && parameterMap != null && i < parameterMap.length && parameterMap[i] != null) {
            Object value = null;

            try {
                int index = getColumnIndex(tbl, parameterMap[i]);
                String form = "COL(" + index + ")";

                ByteArrayInputStream inputStream = new ByteArrayInputStream(form.getBytes("UTF-8"));
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Formula formula = new Formula("IVAN", form);
                NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                formula.setFormula(parser.parse(mainreport.formulas, mainreport.getQueryParameters(), mainreport.getFormulaParameters(),"IVAN"));

                value = formula.getValue(tbl, 0, 1, 1, 1, 1, mainreport, new ReportCell(), new Object());
            } catch (Exception ex) {
              ex.printStackTrace();
            }

            if(value!=null)
                pArray[i].setValue(value);
        } else if (!param.isShared()) {
          if (mainreport.subQueryParamTable != null) {
            Parameter[] p = mainreport.subQueryParamTable.get(this.getParamShareReportID());
            Parameter refParam = null;
            for (int x = 0; p != null && x < p.length; x++) {
              if (p[x].getName().equals(param.getName())) {
                refParam = p[x];
              }
            }

            if (refParam != null) {
              if (pArray[i] instanceof IQueryMultiValueInParam && refParam.isMultiValueParam()) {
                Vector values = refParam.getValues();
                // Empty value lists and null values leave the parameter's current value in place.
                if (values != null && values.size() > 0) {
                  ((IQueryMultiValueInParam) pArray[i]).setValues(values);
                }
              } else {
                Object value = refParam.getValue();
                if (value != null) {
                  pArray[i].setValue(value);
                }
              }
            }
          }
        } else if(param.getSharedReportName().equals("MAIN_REPORT")){
          Vector mainQueryParam = mainreport.getQueryParameters();
          for(int x=0; x<mainQueryParam.size(); x++){
            Parameter refParam = (Parameter)mainQueryParam.elementAt(x);
            if(param.getSharedParamName().equals(refParam.getName())){
              if(pArray[i] instanceof IQueryMultiValueInParam && refParam.isMultiValueParam()){
                Vector values = refParam.getValues();
                if(values != null && values.size() > 0)
                  ((IQueryMultiValueInParam)pArray[i]).setValues(values);
              }else{
                Object value = refParam.getValue();
                if(value!=null)
                  pArray[i].setValue(value);
              }
            }
          }
        } else {
          // Any other shared report name is looked up in subQueryParamTable under that name,
          // matching the shared parameter name.
          if (mainreport.subQueryParamTable != null) {
            Parameter[] p = mainreport.subQueryParamTable.get(param.getSharedReportName());
            Parameter refParam = null;
            for (int x = 0; p != null && x < p.length; x++) {
              if (p[x].getName().equals(param.getSharedParamName())) {
                refParam = p[x];
              }
            }

            if (refParam != null) {
              if (pArray[i] instanceof IQueryMultiValueInParam && refParam.isMultiValueParam()) {
                Vector values = refParam.getValues();
                if (values != null && values.size() > 0) {
                  ((IQueryMultiValueInParam) pArray[i]).setValues(values);
                }
              } else {
                Object value = refParam.getValue();
                if (value != null) {
                  pArray[i].setValue(value);
                }
              }
            }
          }
        }
        // The key records the value in effect after assignment, whether or not it was changed
        // above.
        if(pArray[i] instanceof IQueryMultiValueInParam){
          Vector vec = ((IQueryMultiValueInParam)pArray[i]).getValues();
          for(int x=0; vec != null && x< vec.size(); x++){
            key.addElement(vec.elementAt(x));
          }
        }else{
          key.addElement(pArray[i].getValue());
        }
      }
    }

    // Formula parameters follow the same three cases, but only those shared with MAIN_REPORT add
    // to the key, and a null main value is still added.
    Vector formulaParam = subreport.getFormulaParameters();
    if(formulaParam != null && formulaParam.size() > 0){
          if(key==null)
          key = new Vector();
      for(int i=0; i<formulaParam.size(); i++) {
        Parameter fParam = (Parameter)formulaParam.elementAt(i);
        if(!fParam.isShared()){

          if (mainreport.subFormulaParamTable != null) {
            Parameter[] p = mainreport.subFormulaParamTable.get(this.getParamShareReportID());
            Parameter refParam = null;
            for (int x = 0; p != null && x < p.length; x++) {
              if (p[x].getName().equals(fParam.getName())) {
                refParam = p[x];
              }
            }

            if (refParam != null) {
              if (fParam.isMultiValueParam() && refParam.isMultiValueParam()) {
                Vector values = refParam.getValues();
                if (values != null && values.size() > 0) {
                  fParam.setValues(values);
                }
              } else {
                Object value = refParam.getValue();
                if (value != null) {
                  fParam.setValue(value);
                }
              }
            }
          }
        } else if(fParam.getSharedReportName().equals("MAIN_REPORT")) {
          Vector mainFormulaParam = mainreport.getFormulaParameters();
          for(int x=0; x<mainFormulaParam.size(); x++){
            Parameter refParam = (Parameter)mainFormulaParam.elementAt(x);
            if(fParam.getSharedParamName().equals(refParam.getName())){
              if(fParam.isMultiValueParam() && refParam.isMultiValueParam()){
                Vector values = refParam.getValues();
                if(values != null && values.size() > 0)
                  fParam.setValues(values);

                for(int y=0; values != null && y<values.size(); y++){
                  key.addElement(values.elementAt(y));
                }
              }else{
                Object value = refParam.getValue();
                if(value!=null)
                  fParam.setValue(value);
                key.addElement(value);
              }
            }
          }
        } else {
          if (mainreport.subFormulaParamTable != null) {
            Parameter[] p = mainreport.subFormulaParamTable.get(fParam.getSharedReportName());
            Parameter refParam = null;
            for (int x = 0; p != null && x < p.length; x++) {
              if (p[x].getName().equals(fParam.getSharedParamName())) {
                refParam = p[x];
              }
            }

            if (refParam != null) {
              if (fParam.isMultiValueParam() && refParam.isMultiValueParam()) {
                Vector values = refParam.getValues();
                if (values != null && values.size() > 0) {
                  fParam.setValues(values);
                }
              } else {
                Object value = refParam.getValue();
                if (value != null) {
                  fParam.setValue(value);
                }
              }
            }
          }
        }
      }
    }

    // When the sub-report defines per-level security parameters and the main report has a preview
    // security level, the verified parameters for that level overwrite the query's values and are
    // appended to the key, so each level caches separately.
    if(subreport.getSecurityQueryParameterMap() != null &&
       mainreport.getPreviewSecurityLevel() != null &&
       subreport.dbInfo instanceof QueryFileInfo) {
      QueryInParam[] masterParams = ((QueryFileInfo)subreport.dbInfo).getInSet().getParameter();
      IQueryInParam[] securityParams = QueryParser.verifyParameters(masterParams, (IQueryInParam[])subreport.getSecurityQueryParameterMap().get(mainreport.getPreviewSecurityLevel()));
      if(securityParams != null) {
        if(key==null)
          key = new Vector();

        boolean different = false;
        for(int x=0; x < masterParams.length; x++){
          if(masterParams[x] instanceof QueryMultiValueInParam) {
            Object sourceObj = ((QueryMultiValueInParam)securityParams[x]).getValues();
            if(!different) {
              Object destObj =((QueryMultiValueInParam)masterParams[x]).getValues();
              if(sourceObj != null && destObj != null) {
                if(!sourceObj.equals(destObj))
                  different = true;
              } else if (sourceObj != null || destObj != null) {
                different = true;
              }
            }
            (
                    (QueryMultiValueInParam) masterParams[x]).setValues((Vector)sourceObj);
            for(int y=0; sourceObj != null && y< ((Vector)sourceObj).size(); y++){
              key.addElement(((Vector)sourceObj).elementAt(y));
            }
          }else {
            Object sourceObj = securityParams[x].getValue();
            if(!different) {
              Object destObj = masterParams[x].getValue();
              if(sourceObj != null && destObj != null) {
                if(!sourceObj.equals(destObj))
                  different = true;
              } else if (sourceObj != null || destObj != null) {
                different = true;
              }
            }
            masterParams[x].setValue(sourceObj);
            key.addElement(sourceObj);
          }
        }
      }//security param exists
    }//has security params

    return key;
  }

  /**
   * Resolves this row's parameter key, then returns a cached report, a report filled from a
   * disk-cached .cd file, or freshly reloaded data, in that order. A null key skips caching and
   * only applies the main report's security level and paths.
   */
  public Report reloadReportWithParameters_std(Report subreport, Report mainreport, ReportTable tbl) throws Exception{
    subreport.setDHTMLViewerUsed(mainreport.isDHTMLViewerUsed());
    Object key = setSubReportParameterValues(subreport, mainreport, tbl, true);

    if(key != null){
      boolean found = false;
      Object ref = reportCache.get(key);
      if (Report.useSubReportCache()) {
        // A memory hit is returned at once, without applying this cell's security level or paths
        // again.
        if (ref != null) {
          ((Report) ref).getQueryParameters();

          return (Report) ref;
        }
        Object fileName = diskCache.get(key);
        if (fileName != null) {
          // If the recorded .cd file no longer exists, the whole disk cache is cleared, not just
          // this entry.
          if (new FileInfo((String) fileName).exists()) {
            LoadReport loadReport = new LoadReport();
            ColData[] colData = loadReport.loadColData((String) fileName);
            subreport = subreport.setNewData(colData);
            found = true;
          } else {
            diskCache.clear();
          }
        }
      }

      if (!found) {
        try {
          // Data is reloaded on a copy of the report; a null result keeps the old data.
          Report temp = ReloadReport.reloadData(new Report(subreport), false);
          if (temp != null) {
            subreport = temp;

            //if any error.. then temp will be null
            //so subreport will have same old values
          }
        } catch (Exception ex) {
            // On failure the sub-report's first table is hidden, this cell's height becomes 0, and
            // the error is recorded on the main report instead of thrown.
            subreport.getReportTables().elementAt(0).setVisible(false);
            this.setHeight(0);

            mainreport.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!") + "\n" + IOUtil.getStackTrace(ex));
        }
      }
      subreport.setPreviewSecurityLevel(mainreport.getPreviewSecurityLevel());
      if(chartPath!=null)
          subreport.setChartPath(chartPath);
      if(imagePath != null)
        subreport.setImagePath(imagePath);

      if (Report.useSubReportCache()) {
        // Over the limit, the entry under lastInsertedKey is removed before the new one is stored,
        // and the new key becomes the last inserted. Example: with CACHE_SIZE 51 and 52 entries,
        // the previous row's report is dropped.
        if (reportCache.size() > CACHE_SIZE) {
          Object lastInsertedKey = reportCache.get("lastInsertedKey");
          if (lastInsertedKey != null) {
            reportCache.remove(lastInsertedKey);
          }
        }
        reportCache.put(key, subreport);
        reportCache.put("lastInsertedKey", key);

        // If the table is still over the limit, this key's column data is also saved to filename
        // plus the current disk-cache size plus .cd, such as SubReport/A_sub.rpt0.cd for the
        // first; save failures are ignored.
        if (reportCache.size() > CACHE_SIZE && diskCache.get(key) == null) {
          try {
            String fileName = filename + diskCache.size() + ".cd";
            SaveReport sr = new SaveReport();
            sr.saveColData(subreport.colData, fileName);
            diskCache.put(key, fileName);
          } catch (Exception ex) {
          }
        }
      }
    }else{
      subreport.setPreviewSecurityLevel(mainreport.getPreviewSecurityLevel());
      if(chartPath!=null)
          subreport.setChartPath(chartPath);
      if(imagePath != null)
        subreport.setImagePath(imagePath);
    }
    return subreport;
  }


    /**
     * This writes an array of bytes to memory, the subreport data belongs to a loaded subreport.
     * @param barray Array of bytes from source. Usually from memory.
     * @throws Exception On errors.
     */
    public void setBytes(byte[] barray) throws Exception {
        // Null clears the stored sub-report; otherwise a QbReport built from the bytes through its
        // reflected (Object, byte[]) constructor becomes the new subReport. bytearray is not
        // touched.
        subreportData = barray;

        if (subreportData == null)
            subReport = null;
        else {
          Class qbReportClass = Class.forName("sellerio.reportdesigner.ReportAPI.QbReport");
          Constructor qbReportConstructor = qbReportClass.getConstructor(new Class[]{Class.forName("java.lang.Object"), Array.newInstance(Byte.TYPE, 0).getClass()});
          Method getReportInfoMethod = qbReportClass.getMethod("getReportInfo", null);
          Object qbReportInstance = qbReportConstructor.newInstance(new Object[]{ServerMessage.getParent(), subreportData});

          Report r = (Report)getReportInfoMethod.invoke(qbReportInstance, null);
          Class qbSubreportClass = Class.forName("sellerio.reportdesigner.ReportAPI.SubReport");
          Constructor qbSubreportConstructor = qbSubreportClass.getConstructor(new Class[]{Class.forName("sellerio.reportdesigner.report.Report")});
          subReport = (ISubReport)qbSubreportConstructor.newInstance(new Object[]{r});
        }
    }


    /**
     * @return the saved reference to the subReport object as byte array.
     * @throws Exception On errors.
     */
    public byte[] getBytes() throws Exception {
        // Returns the bytes from setBytes if any. Otherwise it loads the sub-report through
        // getSubReport and exports it into a memory buffer, or returns null when none can be
        // loaded.
        if (subreportData != null)
            return subreportData;

        ISubReport sreport = getSubReport();
        if (sreport != null) {
            Report sr = sreport.getReportInfo();
            ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
            sr.export(1, fstream, null);
            fstream.close();
            return fstream.toByteArray();
        }
        return null;
    }


    /**
     * Clear the cached SubReport data.
     */
    public void clearReportCache(){
        clearReportCache(1.0d);
    }


    /**
     * Clear the cached SubReport data, according to percentage.
     * @param percent Double range 0.0 to 1.0. The lowest values means nothing to clear, whereas 1.0 means clear all.
     */
    public void clearReportCache(double percent){
        // Removes ceil(percent * size) entries in the table's enumeration order, which may include
        // the special keys; diskCache is left alone. Example: 10 entries and 0.25 remove 3, and
        // 0.0 removes none.
        Enumeration keys = reportCache.keys();

        int top = (int)Math.ceil(percent * (double)reportCache.size());

        for (int count= 0; keys.hasMoreElements() && count < top; count++){
            reportCache.remove(keys.nextElement());
        }
    }


    /**
     * @return int value for maximum number of cache entries.
     */
    public int getCacheSize() {
        return CACHE_SIZE;
    }


    /**
     * @param size maximum number of cached entries.
     */
    public void setCacheSize(int size) {
        // Values below 1 become 1. Shrinking removes as many entries as the limit dropped, in
        // enumeration order, whatever the current count; growing removes none. Example: 51 to 40
        // removes up to 11 entries.
        if (size < 1)
            size = 1;

        int difference = CACHE_SIZE - size;

        CACHE_SIZE = size;
        Enumeration keys = reportCache.keys();
        for (; difference > 0 && keys.hasMoreElements(); difference--)
            reportCache.remove(keys.nextElement());
    }


    /**
     * Sets the directory and URL used for HTML export, adding a trailing separator to each.
     * @param dirLocation Directory location to save HTML file(s).
     * @param url URL of the directory where files were saved.
     * @param fileName Filename for HTML page.
     */
    public void setHTMLParameters(String dirLocation, String url, String fileName){
        // Both values are stored even when one is null; separators are added only when both are
        // set. The directory gets the platform separator unless it already ends in either slash;
        // the URL always gets a forward slash.
        saveDir = dirLocation;
        saveURL = url;

        if (saveURL == null || saveDir == null)
            return ;

        if (!saveDir.endsWith("/") && !saveDir.endsWith("\\"))
            saveDir += File.separator;

        if (!saveURL.endsWith("/"))
            saveURL += "/";
    }


    @Deprecated
    public void setChartPath(String path){
        chartPath = path;
    }


    @Deprecated
    public void setImagePath(String path) {
      imagePath = path;
    }


    @Deprecated
    public String getChartPath() {
      return chartPath;
    }


    @Deprecated
    public String getImagePath() {
        return imagePath;
    }


    public void setByteArray(byte[] barray) {

        // Held by reference, so changing the array afterwards changes what is later written and
        // loaded.
        bytearray = barray;
    }


    public byte[] getByteArray() {

        return bytearray;
    }


    /**
     * Sets the sub-report and uses the file name as its parameter share ID.
     * @param report QbReport object.
     */
    public void setSubReport(ISubReport report) {
        // The share ID becomes the current filename, replacing any previous ID.
        subReport = report;
        setParamShareReportID(filename);
    }


    public String getText() {
        return getText(null);
    }

    public String getText(FileInMemTable subFilesTable) {
        // Uses the base cell's text only when the resolved file name is null.
        if (getFileName(subFilesTable) != null)
            return getFileName(subFilesTable);
        else
            return super.getText();
    }

    public boolean isResizeWidth() {
        return resizeWidth;
    }

    public void setResizeWidth(boolean b) {
        resizeWidth = b;
    }

    private static boolean hasParentSegment(String name) {
        // Splits on both separators, so a\..\b and a/../b are both caught; a name that merely
        // contains two dots, like a..b, is not.
        String[] parts = name.replace('\\', '/').split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(".."))
                return true;
        }
        return false;
    }

    private int getColumnIndex(ReportTable table, String id) {
        // Linear search by column ID; returns -1 when no column matches.
        for(int x=0; x < table.getColumnCount(); x++) {
            if(id.equals(table.getColumn(x).getID())) {
                return x;
            }
        }
        return -1;
    }

  /**
   * Returns the cached sub-report object.
   */
  public ISubReport getCachedSubReport() {

    return this.subReport;
  }


  /**
   * Deletes the column data cache files named after the sub-report file with an
   * increasing index and a .cd extension, stopping at the first missing one.
   */
  public void deleteSubReportColDataFiles() {

      try {

          // Entries in diskCache are not removed here.
          boolean exists = true;
          int i = 0;
          while (exists) {
            String s = filename + i + ".cd";
            FileInfo file = new FileInfo(s);

            if (file.exists()) {
              new DeleteFile(s).delete();
              exists = true;
              i++;
            } else {
              exists = false;
            }
          }

      } catch (Exception ex) {

      }
   }


    private int linkedParameterCount(){
        // Counts non-null map entries. Example: [CUST, null, ID] gives 2.
        if (parameterMap == null)
            return 0;

        int count = 0;
        for (int i=0; i<parameterMap.length; i++) {
            if (parameterMap[i] != null)
                count ++;
        }

        return count;
    }

    public void refreshColData() {
        // Forces the next loadReport to reload the base report and fetch a new block.
        colDataVec = new Vector();

        reportCache.remove("temporarySpecialParameterizedReport");
    }

    public boolean isColDataPopulated() {
        // True only when a block was fetched and stored as element 0.
        if (colDataVec == null)
            return false;
        else if (colDataVec.size() == 0)
            return false;
        else if (colDataVec.get(0) == null)
            return false;

        return true;
    }

  public void setDomainPath(String path) {
    // Unlike setDomainAndCheckForUniqueFileName, leaves filename unchanged.
    this.domainPath = path;
  }

  public void setDomainAndCheckForUniqueFileName(String path) {
    // Resolves the display name the way getFileName does, then cuts the last four characters as
    // the extension. It appends _0, _1 and so on until neither name.rpt nor, for XML, name.xml
    // exists, then keeps .xml or uses .rpt. The new filename includes the domain path. Example:
    // d/SubReport/A_sub.rpt becomes d/SubReport/A_sub_0.rpt if the first name exists.
    this.domainPath = path;
    String newFile = "";

    if (domainPath != null) {
      String file = filename.replaceAll("\\\\", "/");
      if (file.toLowerCase().indexOf("subreport/") > -1) {
        file = filename.substring(file.toLowerCase().lastIndexOf("subreport/"));
      } else {
        file = filename.substring(file.lastIndexOf('/') + 1);
      }
      newFile = domainPath + file;
    }else {
      try {
        FileInfo f = new FileInfo(filename);
        if (!f.exists()) {
          String normalizedName = filename.replaceAll("\\\\", "/");
          if (normalizedName.indexOf("/SubReport/") > -1) {
            newFile = normalizedName.substring(normalizedName.lastIndexOf("/SubReport/") + 1);
          } else {
            newFile = filename;
          }
        } else {
          newFile = filename;
        }
      } catch(Exception ex) {
        newFile = filename;
      }
    }


    boolean useXML = newFile.toLowerCase().endsWith(".xml");
        newFile = newFile.substring(0, newFile.length() - 4);
    String tmp = newFile;

        int ct = 0;
        try {
            while (new FileInfo(newFile + ".rpt").exists() || (useXML && new FileInfo(newFile + ".xml").exists())) {
                newFile = tmp + "_" + (ct++);
            }
        } catch (Exception e) {
        }

        if (!useXML)
            filename = newFile + ".rpt";
        else
            filename = newFile + ".xml";

    setText(getFileName());
  }

  public String getDomainPath(){
    return domainPath;
  }


    public void setCustomerQueryForLinkedSubReport(String query) {
        // Set before loadReport; fetchColData then runs this query instead of the generated
        // combined one.
        this.customerQuery = query;
    }

    public String getCustomerQueryForLinkedSubReport() {
        return this.customerQuery;
    }
}
