package sellerio.chart;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.sql.Time;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.util.SimpleSpreadSheet;
import sellerio.util.StreamResultSet;
import sellerio.util.internal.IOUtil;

/**
 * Static helpers that write and read chart objects as fixed-order binary fields, plus the client
 * side of the server export requests.
 */
public final class IOUtil2 {
    private final static Logger LOGGER = Logger.getLogger(IOUtil2.class.getName());
    /**
     * Writes a CString object to a  DataOutput.
     * @param out the DataOutput stream which this CString is written to.
     * @param str the CString object to write.
     * @exception IOException if error occurs while writing to stream.
     */
    public final static void writeCString(DataOutput out, CString str) throws IOException {
	// Field order here must match readCString exactly; the reader takes the same fields in the
	// same order with no tags between them.
	IOUtil.writeString(out, str.str);
	IOUtil.writeFont(out, str.font);
	writePoint3D(out, str.pos);
	IOUtil.writeColor(out, str.color);
	out.writeInt(str.direction);
	out.writeDouble(str.angle);
	out.writeBoolean(str.bshow);
	out.writeInt(str.placement);
	out.writeBoolean(str.automatic);
    }

    /**
     * Writes a PropCString object to a  DataOutput.
     * @param out the DataOutput stream which this PropCString is written to.
     * @param str the PropCString object to write.
     * @exception IOException if error occurs while writing to stream.
     */
    public final static void writePropCString(DataOutput out, PropCString str) throws IOException {
	IOUtil.writeString(out, str.str);
	out.writeFloat(str.xprop);
	out.writeFloat(str.yprop);
	IOUtil.writeFont(out, str.font);
	IOUtil.writeColor(out, str.color);
	// The angle is written as an int, so any fractional part is cut off (for example 45.7 is
	// stored as 45); readPropCString reads it back with readInt.
	out.writeInt((int) str.angle);
    }

    /**
     * Reads a PropCString object from a  Data stream.
     * @param in the DataInput stream which this PropCString reads from.
     */

    public final static PropCString readPropCString(DataInput in, boolean isUTF) throws IOException {
	// Java evaluates constructor arguments left to right, so the reads happen in the same order as
	// the fields were written by writePropCString.
	return new PropCString(IOUtil.readString(in, isUTF), in.readFloat(), in.readFloat(), IOUtil.readFont
			       (in, isUTF), IOUtil.readColor(in), in.readInt());
    }

    /**
     * Reads a CString object from a  Data stream.
     * @param in the DataInput stream which this CString reads from.
     */

    public final static CString readCString(DataInput in, boolean isUTF) throws IOException {
	// The first six fields go through the constructor in stream order; the last three are set
	// afterwards so they are still read in the order writeCString wrote them.
	CString s = new CString(IOUtil.readString(in, isUTF), IOUtil.readFont(in, isUTF), readPoint3D(in),
		IOUtil.readColor(in), in.readInt(), in.readDouble());
	s.bshow = in.readBoolean();
	s.placement = in.readInt();
	s.automatic = in.readBoolean();

	return s;
    }

    /**
     * Writes a Area object to a  DataOutput.
     * @param out the DataOutput stream which this Area is written to.
     * @param area the Area object to write.
     * @exception IOException if error occurs while writing to stream.
     */
    public final static void writeArea(DataOutput out, Area area) throws IOException {
	IOUtil.writeColor(out, area.areaColor);
	out.writeBoolean(area.drawBorder);
	out.writeBoolean(area.drawArea);
	out.writeBoolean(area.automatic);
	writePoint3D(out, area.p1);
	writePoint3D(out, area.p2);

	// The cast means writeArea only works when the caller passes a VersioningDataOutput; a plain
	// DataOutput fails here with ClassCastException after the fixed fields are already written.
	VersioningDataOutput vOut = (VersioningDataOutput) out;
	
	// Every gradient field is tagged with version 0x1007, and readArea reads this block only for
	// versions from 0x1007 through 7099.
	vOut.writeBoolean(area.isGradientEnabled(), (short)0x1007);
	vOut.writeBoolean(area.is3DShadingEnabled(), (short)0x1007);
	vOut.writeDouble(area.getGradientStartX(), (short)0x1007);
	vOut.writeDouble(area.getGradientStartY(), (short)0x1007);
	vOut.writeDouble(area.getGradientEndX(), (short)0x1007);
	vOut.writeDouble(area.getGradientEndY(), (short)0x1007);
	
	// A presence flag comes before the optional color, so a null gradient color costs one boolean
	// and the reader knows whether a color follows.
	vOut.writeBoolean(area.getGradientDesColor() != null, (short)0x1007);
	if(area.getGradientDesColor() != null)
	    IOUtil.writeColor(vOut, area.getGradientDesColor(), (short)0x1007);
	
	vOut.writeInt(area.getGradientShade(), (short)0x1007);
	vOut.writeBoolean(area.isGradientCyclic(), (short)0x1007);
    }

    /**
     * Writes a Point3D object to a  DataOutput.
     * @param out the DataOutput stream which this Point3D is written to.
     * @param p the Point3D object to write.
     * @exception IOException if error occurs while writing to stream.
     */
    public final static void writePoint3D(DataOutput out, Point3D p) throws IOException {
	out.writeInt(p.x);
	out.writeInt(p.y);
	out.writeInt(p.z);
	out.writeInt(p.shape);
	IOUtil.writeColor(out, p.color);
	out.writeBoolean(p.automatic);
    }


    /**
     * Reads a Point3D object from a  Data stream.
     * @param in the DataInput stream which this Point3D reads from.
     */

    public final static Point3D readPoint3D(DataInput in) throws IOException {
	// The three constructor arguments are read left to right as x, y, z, which matches the order
	// in writePoint3D.
	final Point3D p = new Point3D(in.readInt(), in.readInt(), in.readInt());
	p.shape = in.readInt();
	p.color = IOUtil.readColor(in);
	p.automatic = in.readBoolean();
	return p;
    }

    /**
     * Reads a Area object from a  Data stream.
     * @param in the DataInput stream which this Area reads from.
     * @param version the file format's version.
     * @param ch the chart that creates the area.
     */

    public final static Area readArea(DataInput in, int version, final Chart ch) throws IOException {
	// The area comes from the chart's factory, so its type is whatever that chart creates.
	final Area area = ch.newArea();
	area.areaColor = IOUtil.readColor(in);
	// Files older than version 26 still hold a border color; it is read and dropped so the later
	// fields line up.
	if (version < 26) {
	    IOUtil.readColor(in);       // border color
	}
	area.drawBorder = in.readBoolean();
	area.drawArea = in.readBoolean();
	area.automatic = in.readBoolean();
	area.p1 = readPoint3D(in);
	area.p2 = readPoint3D(in);

	// 0x1007 is 4103, so the gradient block is read only for versions 4103 through 7099; any other
	// version leaves the gradient settings as newArea set them.
	if(version <= 7099 && version >= 0x1007) {
	    area.setGradientEnabled(in.readBoolean());
	    area.set3DShadingEnabled(in.readBoolean());
	    area.setGradientStartX(in.readDouble());
	    area.setGradientStartY(in.readDouble());
	    area.setGradientEndX(in.readDouble());
	    area.setGradientEndY(in.readDouble());
	    
	    if(in.readBoolean())
		area.setGradientDesColor(IOUtil.readColor(in));	    
	    
	    area.setGradientShade(in.readInt());
	    area.setGradientCyclic(in.readBoolean());
	}

	return area;
    }

  /**
   * Exports the chart image to the server.
   * @param dtype the file image type.
   * @param image the chart's image.
   * @param filename the target file name on the server.
   * @param url indicates whether the target file name is a valid URL or relative path name.
   * @param quality the image quality parameter.
   * @exception Exception if error occurs while writing to stream.
   * @exception IOException if error occurs while writing to stream.
   */
  public static void exportToServer(int dtype, Image image, String filename, boolean url, int quality)
    throws Exception {
    // Backslashes become forward slashes first so the prefix and ":/" checks below also work on
    // Windows-style paths.
    filename = filename.replace('\\', '/');
    boolean absolutePath;
    if (filename.startsWith("file:/")) {
      absolutePath = true;
      filename = filename.substring(6);
      if ((filename.startsWith("//")) || ((filename.startsWith("/")) && (filename.indexOf(":/") >= 0))) {
        filename = filename.substring(1);
      }
    } else if (filename.startsWith("http:/") || filename.startsWith("https:/")) {
      // An http or https name is never treated as absolute, so it is always passed through
      // extractHostPath below.
      absolutePath = false;
    } else {
      // A leading slash or a drive-style ":/" anywhere in the name counts as an absolute path.
      absolutePath = filename.startsWith("/") || (filename.indexOf(":/") >= 0);
    }

    if (!absolutePath) {
      filename = IOUtil.extractHostPath(filename, ServerMessage.getApplet());
    }
    
    IConnection socket = ServerMessage.createConnection();
    try {
      final ByteArrayOutputStream bstream = new ByteArrayOutputStream();
      final DataOutputStream dsout = new DataOutputStream(bstream);
      // The header goes into a memory buffer first so its length is known before the content
      // length is set.
      dsout.writeShort(29203); // request code
      dsout.writeBoolean(false);

      IOUtil.writeString(dsout, filename);
      dsout.writeInt(quality);
      dsout.writeBoolean(absolutePath);
      int width, height;
      dsout.writeInt(width = image.getWidth(null));
      dsout.writeInt(height = image.getHeight(null));
      dsout.writeInt(dtype);
      dsout.writeBoolean(url);
      dsout.flush();

      // The pixel count is taken from the sizes reported by the image; a width or height of -1
      // (not yet known) gives a wrong count.
      final int size = width * height;
      int[] buffer = IOUtil.getImageBuffer(width, height, image);
      byte[] array = bstream.toByteArray();
      // Content length is four bytes per pixel plus the header; for a 100x50 image that is 20000
      // bytes plus the header length.
      socket.setContentLength(buffer.length * 4 + array.length);
      socket.getOutputStream().write(array);

      // Pixels go through a 1 KB buffered stream so each int does not become a separate write on
      // the socket; bs.flush() below is what pushes the last ones out.
      final BufferedOutputStream bs = new BufferedOutputStream(socket.getOutputStream(), 1024);
      final DataOutputStream out = new DataOutputStream(bs);

      for (int i = 0; i < size;) {
        out.writeInt(buffer[i++]);
      }

      bs.flush();

      final DataInputStream din = new DataInputStream(socket.getInputStream());
      // The reply is an int status and then a reason string; the reason is always read, even on
      // success, so the whole reply is taken before the socket is closed.
      String errMessage = getErrorString(din.readInt());
      String reason = IOUtil.readString(din, true);

      socket.close();
      if (errMessage != null) {
        throw new IOException(errMessage + "\n" + reason);
      }
    } catch (Exception ex) {
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINE, "Failed to close socket", ex2);
            }
      LOGGER.log(Level.SEVERE, "Failed to export image", ex);
      throw ex;
    }
  }
  
    /**
     * Exports the chart to the server.
     * @param dtype the file type.
     * @param chart Chart
     * @param filename the target file name on the server.
     * @param width the desired width of the image.
     * @param height the desired height of the image.
     */
    public static void exportToServer(int dtype, Chart chart, String filename, int width, int height) throws Exception {
        // Uses the frame count and frame rate stored on the chart.
        exportToServer( dtype, chart, filename, width, height, chart.flashFrameCount, chart.flashFrameRate );
    }

  /**
   * Exports the chart to the server.
   * @param dtype the file type.
   * @param filename the target file name on the server.
   * @param width the desired width of the image.
   * @param height the desired height of the image.
   * @param flashFrameCount the number of frames into which the animation is divided when
   *         the chart saved to a flash file.
   * @param flashFrameRate the number of frames per second of in the animation 
   *         when the chart saved in a flash file.
   */
  public static void exportToServer(int dtype, Chart chart, String filename, int width, int height, int flashFrameCount, float flashFrameRate) throws Exception {
    filename = filename.replace('\\', '/');
    boolean absolutePath;
    if (filename.startsWith("file:/")) {
      absolutePath = true;
      filename = filename.substring(6);
      if ((filename.startsWith("//")) || ((filename.startsWith("/")) && (filename.indexOf(":/") >= 0))) {
        filename = filename.substring(1);
      }
    } else if (filename.startsWith("http:/") || filename.startsWith("https:/")) {
      absolutePath = false;
    } else {
      absolutePath = filename.startsWith("/") || (filename.indexOf(":/") >= 0);
    }

    if (!absolutePath) {
      filename = IOUtil.extractHostPath(filename, ServerMessage.getApplet());
    }

    IConnection socket = ServerMessage.createConnection();
    try {
      final ByteArrayOutputStream bstream = new ByteArrayOutputStream();
      final DataOutputStream dsout = new DataOutputStream(bstream);
      // Request 29302 sends the whole saved chart instead of pixels, so the server builds the file
      // from the chart data in the requested size and type.
      dsout.writeShort(29302); // request code
      dsout.writeBoolean(false);

      IOUtil.writeString(dsout, filename);
      dsout.writeBoolean(absolutePath);
      dsout.writeInt(dtype);
      dsout.writeInt(width);
      dsout.writeInt(height);

      dsout.writeInt(flashFrameCount);
      dsout.writeFloat(flashFrameRate);

      byte[] buffer = exportChartToByteArray(chart);

      dsout.flush();
      byte[] array = bstream.toByteArray();
      // The content length must count both the header bytes and the serialized chart bytes, in the
      // order they are written below.
      socket.setContentLength(buffer.length + array.length);
      socket.getOutputStream().write(array);
      socket.getOutputStream().write(buffer);

      final DataInputStream din = new DataInputStream(socket.getInputStream());
      String errMessage = getErrorString(din.readInt());
      String reason = IOUtil.readString(din, true);

      socket.close();
      if (errMessage != null) {
        throw new IOException(errMessage + "\n" + reason);
      }
    } catch (Exception ex) {
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.INFO, "Failed to close socket", ex2);
            }
      LOGGER.log(Level.SEVERE, "Failed to export flash chart", ex);
      throw ex;
    }
  }
  
    /**
     * Returns a String object describing the error code, or null for code 0.
     */
    public final static String getErrorString(int code) {

	// Code 0 means success and is the only code that gives null; the callers throw only when the
	// result is not null.
	if (code == 0) {
	    return null;
	}

	String scode;

	switch (code) {
	case 1:
	case 3:
	    // Codes 1 and 3 give an empty message that is still not null, so the callers still treat
	    // them as errors and throw with just the server's reason.
	    scode = "";
	    break;
	case 2:
	    scode = "Server out of memory.\n Please try again later.";
	    break;
	case 4:
	    scode = "Too many users logged onto the server. \n Please try again later.";
	    break;
	case 5:
	    scode = "Access Denied.";
	    break;

	default:
	    scode = LanguageEncoder.getText("Unknown error code") + " " + code + "!";
	}

	return scode;
    }

    /**
     * Turns a string with '|' as the line break into ColData columns; a '|' inside single quotes
     * stays as text.
     */
    public static ColData[] getColData(String s) throws Exception {
	String s2 = "";
	boolean outside = true;
	int len = s.length();

	// '|' outside quotes separates lines
	for (int i = 0; i < len; i++) {
	    char c;
	    
	    if ((c = s.charAt(i)) == '\'') {
		outside = !outside;
	    } else if (c == '|' && outside ) {
		c = '\n';
	    }
	    // Building the string with += copies it on every character, so the cost grows with the
	    // square of the input length.
	    s2 += c;
	}

	final StreamTokenizer st = new StreamTokenizer(new StringReader(s2));

	return readRecord(st);
    }

    public static ColData[] readRecord(StreamTokenizer st) throws Exception {
	// Line ends must be tokens so that readLine can split the records.
	st.eolIsSignificant(true);

	final Vector vec1 = new Vector();

	// read type names
	do {
	    // Blank lines before the first record are skipped; running out of input before any fields
	    // are found throws an IOException.
	    if (StreamResultSet.readLine(st, vec1, true) == 0) {
		throw new java.io.IOException("Premature EOF encountered when reading column types!");
	    }
	} while (vec1.size() == 0);
	
	// If every field in the first line is a known type name, the input is read as column format;
	// otherwise that line is taken as a spreadsheet column header.
	if(isTypeHeader(vec1))
	    return readColumnFormat(st, vec1);
	else
	    return readSpreadSheetFormat(st, vec1);
    }
    
    /**
     * Test if a vector contains type header, e.g. string, double, etc.
     */
    private static boolean isTypeHeader(Vector vec1) {
	final int nCol = vec1.size();
	for (int i = 0; i < nCol; i++) {
	    Object current = vec1.elementAt(i);
	    // A numeric token can never be a type name, so the line cannot be a type header.
	    if (current instanceof Number) {
		return false;
	    }
	    try {
		DataType.findType((String) current);
	    } catch (Exception ex) {
	        LOGGER.log(Level.FINE, "Invalid type name", ex);
		return false;
	    }
	}
	
	return true;
    } // isTypeHeader

    /**
     * Reads data given as a line of type names, a line of column names and data lines.
     */
    private static ColData[] readColumnFormat(StreamTokenizer st, Vector vec1) throws Exception {
	final Vector vec2 = new Vector();
	// read column names
	do {
	    if (StreamResultSet.readLine(st, vec2, false) == 0) {
		throw new java.io.IOException("Premature EOF encountered when reading column names!");
	    }
	} while (vec2.size() == 0);

	final int nCol = vec1.size();

	if (vec2.size() != nCol) {
	    throw new java.io.IOException("The number of column names must be = " + nCol);
	}
	
	// One extra column is kept at the end for the "qbCount" row index.
	ColData[] colData = new ColData[nCol + 1];

	for (int i = 0; i < nCol; i++) {
	    colData[i] = new ColData((String) vec2.elementAt(i), DataType.findType((String) vec1.elementAt(i)), colData.length);
	}

	// keep reading if not 'EOF'
	while (!ServerMessage.exceedLimit(colData[0].getSize()) && StreamResultSet.readLine(st, vec1, true) == 1) {
	    if (vec1.size() == 0) {
		continue;
	    }

	    if (vec1.size() != nCol) {
                // Every data row must have exactly one field per column; too many fields also take
                // this path.
                throw new java.io.IOException("Insufficient fields for record on line " + st.lineno());
	    }

	    for (int i = 0; i < nCol; i++) {
		colData[i].add(StreamResultSet.createObject(colData[i].getDataType(), vec1.elementAt(i), st));
	    }
	}

	colData[nCol] = new ColData("qbCount", 4, colData.length);

	// The count column holds 0, 1, 2 ... up to the number of rows read.
	for (int i = 0; i < colData[0].getSize(); i++) {
	    colData[nCol].add(i);
	}
	return colData;
    }

    /**
     * Reads two-dimensional data in spread sheet format, e.g. column names \t row Name
     */
    private static ColData[] readSpreadSheetFormat(StreamTokenizer st, Vector vec1) throws Exception {
	Vector columnHeaderObject = new Vector();
	// Every column header value must have the type of the first one, so a mixed header is refused.
	Object temp = DataType.makeDefaultObject(vec1.elementAt(0));
	int columnHeaderType = DataType.findType(temp);
	columnHeaderObject.addElement(temp);
	
	final int nCol = vec1.size();	
	for(int i=1; i<nCol; i++) {
	    temp = DataType.makeDefaultObject(vec1.elementAt(i));
	    int currentType = DataType.findType(temp);
	    if(currentType != columnHeaderType) {
		throw new IllegalArgumentException("All values on the column header must use the same data type.\nThe first column header type detected is " 
						   + DataType.getTypeName(columnHeaderType) + ", but the type of " + temp + " is " + DataType.getTypeName(currentType) + ".");
	    }
	    columnHeaderObject.addElement(temp);
	}
	
	Vector[] arrayBuffer = new Vector[nCol];
	for(int i=0; i<nCol; i++)
	    arrayBuffer[i] = new Vector();
	Vector rowHeaderObject = new Vector();
	// The value 14 marks that no row type has been seen yet; the first data row sets the type that
	// all later rows must match.
	int rowHeaderType = 14;
	
	final Vector rowBuffer = new Vector();
	// keep reading if not 'EOF'
	while (StreamResultSet.readLine(st, rowBuffer, true) == 1) {
	    if (rowBuffer.size() == 0) {
		continue;
	    }

	    // A data row holds a row header and then one value per column, so it needs nCol + 1
	    // fields.
	    if (rowBuffer.size() != nCol + 1) {
                throw new java.io.IOException("Insufficient fields for record on line " + st.lineno());
	    }
	    
	    temp = DataType.makeDefaultObject(rowBuffer.elementAt(0));
	    if(rowHeaderType == 14)
		rowHeaderType = DataType.findType(temp);
	    else {
		int currentType = DataType.findType(temp);
		if(currentType != rowHeaderType) {
		    throw new IllegalArgumentException("All values on the row header must have the same data type.\nThe first row header type detected is " 
						       + DataType.getTypeName(rowHeaderType) + ", but the type of " + temp + " is " + DataType.getTypeName(currentType) + ".");
		}
	    }
	    rowHeaderObject.addElement(temp);
	    
	    for(int i=1; i<=nCol; i++) {
		temp = DataType.makeDefaultObject(rowBuffer.elementAt(i));
		int arrayDataType = DataType.mapType(DataType.findType(temp));
		// Only numeric values that map to a nonzero numeric type are allowed in the grid.
		if(!DataType.isNumeric(arrayDataType) || arrayDataType == 0) {
		    throw new IllegalArgumentException("All values in the array must be numeric");
		}
		arrayBuffer[i-1].addElement(temp);
	    }
	}
	
	Object[] columnHeaderArray = new Object[nCol];
	for(int i=0; i<nCol; i++)
	    columnHeaderArray[i] = columnHeaderObject.elementAt(i);

	int nRow = rowHeaderObject.size();			
	Object[] rowHeaderArray = new Object[nRow];
	for(int i=0; i<nRow; i++)
	    rowHeaderArray[i] = rowHeaderObject.elementAt(i);
	
	Object valueArray[][] = new Object[nRow][nCol];

	for(int i=0; i<nRow; i++) {
	    for(int j=0; j<nCol; j++) {
		temp = arrayBuffer[j].elementAt(i);
		if(temp instanceof Double)
		    valueArray[i][j] = temp;
		else {
		    // Any non-Double number is widened to Double so the whole grid holds only Doubles.
		    valueArray[i][j] = ((Number)temp).doubleValue();
		}
	    }
	}
	
	final SimpleSpreadSheet sss = new SimpleSpreadSheet(rowHeaderArray, columnHeaderArray, valueArray);
	return ColData.getColData(sss);
    }
    
    /**
     * Converts the object to a double value.
     * The object type can only be Number, Boolean, Time, Date or HiLowData. 
     * Otherwise, zero is returned
     */
public final static double getValue(Object obj) {
    // Null and any unsupported type both give 0, so 0 cannot be told apart from a real zero.
    if (obj == null) {
        return 0;
    }

    if (obj instanceof Number) {
        return ((Number) obj).doubleValue();
    }

    if (obj instanceof Boolean) {
        return ((Boolean) obj).booleanValue() ? 1 : 0;
    }

    if (obj instanceof Time) {
        // Adds the default zone's offset at the epoch, so a Time becomes milliseconds in local
        // wall-clock time.
        final int offset = TimeZone.getDefault().getOffset(0L);
        return ((Time) obj).getTime() + offset;
    }

    // This check comes after the Time check; Time is a subclass of Date and would otherwise never
    // get the offset.
    if (obj instanceof Date) {
        return ((Date) obj).getTime();
    }

    if (obj instanceof HiLowData) {
        return ((HiLowData) obj).getcloseValue();
    }

    return 0;
}
    public final static byte[] exportChartToByteArray(Chart chart) throws Exception {
     
     final SaveChart saveChart = new SaveChart(chart);
     ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
     final DataOutputStream out = new DataOutputStream(fstream);
     // Closing flushes the DataOutputStream, so the buffer holds every byte before it is copied
     // out.
     saveChart.saveToDataOutput(out, false);
     out.close();
     fstream.close();
     return fstream.toByteArray();
    }
}
