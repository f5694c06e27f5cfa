/*
 * Static helpers that write chart settings to a DataOutput and read them back from a DataInput,
 * together with applet, file, image and runtime checks. Each write method emits its fields in a
 * fixed order, and the matching read method must consume them in exactly that order. Array writers
 * store a length of -1 for null so that readers can hand null back. The versioned overloads cast
 * the stream to VersioningDataOutput. File helpers consult the shared public applet flag and
 * ServerMessage to map names, and the class-probing and OS checks cache their answers in static
 * Boolean fields after the first call.
 */
package sellerio.util.internal;

import java.applet.Applet;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.NumberFormat;

import sellerio.chart.Chart;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.util.ColorSpectrum;
import sellerio.util.DateTimeFormat;
import sellerio.util.LocaleDateTimeFormat;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.NumericFormat;

public final class IOUtil {

	/**
	 * When true, getCodeBase rewrites the code base URL, and createFileInputStream and createFile
	 * resolve names inside a fixed sibling folder one level up instead of using the servlet
	 * mapping.
	 */
	public static boolean isUsingEspressOrganizerApplet = false;

	/**
	 * Lazily filled caches for the probes below: null means the check has not run yet, otherwise
	 * the stored answer is returned without probing again.
	 */
	private static Boolean isJava2D = null; //jdk1.2 or higher
	private static Boolean isJava14 = null; //jdk1.4 or higher

	private static Boolean isJimiIncluded = null;
	private static Boolean isSVGIncluded = null;
	private static Boolean isFlashIncluded = null;
	private static Boolean isMac = null;

	/**
	 * Reads a string, either in UTF form or as zero-terminated bytes.
	 */
	public static final String readString(DataInput in, boolean isUTF) throws IOException 
	{	if (isUTF)
			return in.readUTF();

		// Starts with a 60-byte buffer and doubles it each time it fills (60, then 120, then 240),
		// copying the old bytes over, so strings longer than 60 bytes still fit.
		short size = 60, c;
		byte barray[] = new byte[size];
		int i = 0;

		// The zero byte ends the string and is consumed but not stored; if the stream ends before
		// it, readByte throws EOFException.
		while ((c = in.readByte()) != 0) 
		{
			barray[i++] = (byte)c;
			if (i == size) 
			{	byte barray2[] = new byte[2*size];
				System.arraycopy(barray, 0, barray2, 0, size);
				size *= 2;
				barray = barray2;
			}
		}

		// The collected bytes are decoded with the platform default charset.
		return new String(barray, 0, i);
	}

	/**
	 * Delegates entirely to the versioning stream, passing the feature version and type through.
	 */
	public static final String readString(VersioningDataInput in, short featureVersion, short type) throws IOException
	{	return in.readUTF(featureVersion, type);
	}

	/**
	 * A null string is written as the empty UTF string, so it reads back as "" rather than null.
	 */
	public static final void writeString(DataOutput out, String string) throws IOException 
	{	if (string == null)
			out.writeUTF("");
		else
			out.writeUTF(string);
	}

	/**
	 * Same null-to-empty rule as above, but the cast requires the stream to be a
	 * VersioningDataOutput; any other DataOutput throws ClassCastException.
	 */
	public static final void writeString(DataOutput out, String string, short version) throws IOException
	{	
		VersioningDataOutput vdo = (VersioningDataOutput)out;

		if (string == null)
			vdo.writeUTF("", version);
		else
			vdo.writeUTF(string, version);
	}

	/**
	 * Writes a null flag, followed by the string in UTF form when it is not null.
	 */
	public static final void writeStr(DataOutput out, String string) throws IOException 
	{	if (string == null)
			out.writeBoolean(true);
		else 
		{	out.writeBoolean(false);
			out.writeUTF(string);
		}
	}

	/**
	 * Stores the color as the single int from getRGB; readColor rebuilds a Color from that int.
	 */
	public static final void writeColor(DataOutput out, Color color) throws IOException {
		out.writeInt(color.getRGB());
	}

	/**
	 * Same int as the plain overload, written through VersioningDataOutput with the given version.
	 */
	public static final void writeColor(DataOutput out, Color color, short version) throws IOException 
	{	VersioningDataOutput vdo = (VersioningDataOutput)out;
		vdo.writeInt(color.getRGB(), version);
	}

	public static final Color readColor(DataInput in) throws IOException 
	{	return new Color(in.readInt());
	}

	/**
	 * Writes the length first, -1 for a null array, then one RGB int per element; readColorList
	 * turns a negative length back into null and 0 into an empty array. Elements must be non-null.
	 */
	public static final void writeColorList(DataOutput out, Color carray[]) throws IOException {
		int size = carray != null ? carray.length : -1;
		out.writeInt(size);
		for (int i = 0; i < size; ++i)
			out.writeInt(carray[i].getRGB());
	}

	/**
	 * Same layout as the plain overload, with each int tagged with the version.
	 */
	public static final void writeColorList(DataOutput out, Color carray[], short version) throws IOException {
		int size = carray != null ? carray.length : -1;
		VersioningDataOutput vdo = (VersioningDataOutput) out;		
		vdo.writeInt(size, version);

		for (int i = 0; i < size; ++i)
			vdo.writeInt(carray[i].getRGB(), version);
	}

	public static final Color[] readColorList(DataInput in) throws IOException {
		int size = in.readInt();
		if (size < 0)
			return null;
		Color carray[] = new Color[size];
		for (int i = 0; i < size; ++i)
			carray[i] = new Color(in.readInt());

		return carray;
	}

	/**
	 * Layout is the name as UTF, then style, then size; readFont must be called with isUTF true to
	 * match the UTF name that writeString produces.
	 */
	public static final void writeFont(DataOutput out, Font font) throws IOException {
		writeString(out, font.getName());
		out.writeInt(font.getStyle());
		out.writeInt(font.getSize());
	}

	public static final void writeFont(DataOutput out, Font font, short version) throws IOException 
	{	VersioningDataOutput vdo = (VersioningDataOutput)out;
		writeString(vdo, font.getName(), version);
		vdo.writeInt(font.getStyle(), version);
		vdo.writeInt(font.getSize(), version);
	}

	/**
	 * Java evaluates constructor arguments left to right, so the name is read before the style and
	 * then the size, matching writeFont.
	 */
	public static final Font readFont(DataInput in, boolean isUTF) throws IOException 
	{	return new Font(readString(in, isUTF), in.readInt(), in.readInt());
	}

	/**
	 * No length is written, so the reader must already know the size and pass the same value to
	 * readFloats; size must not exceed the array length.
	 */
	public static final void writeFloats(DataOutput out, float farray[], int size) throws IOException {
		for (int i = 0; i < size; ++i)
			out.writeFloat(farray[i]);
	}

	public static final float[] readFloats(DataInput in, int size) throws IOException {
		float farray[] = new float[size];
		for (int i = 0; i < size; ++i)
			farray[i] = in.readFloat();

		return farray;
	}

	/**
	 * Same contract as writeFloats: the count is not stored, so readInts needs the same size.
	 */
	public static final void writeInts(DataOutput out, int iarray[], int size) throws IOException {
		for (int i = 0; i < size; ++i)
			out.writeInt(iarray[i]);
	}

	public static final int[] readInts(DataInput in, int size) throws IOException {
		int iarray[] = new int[size];
		for (int i = 0; i < size; ++i)
			iarray[i] = in.readInt();

		return iarray;
	}

	/**
	 * A length prefix of -1 marks null, mirrored by readBooleans.
	 */
	public static final void writeBooleans(DataOutput out, boolean barray[]) throws IOException 
	{	int size = barray != null ? barray.length : -1;
		out.writeInt(size);
		for (int i = 0; i < size; ++i)
			out.writeBoolean(barray[i]);
	}

	public static final boolean[] readBooleans(DataInput in) throws IOException {
		int size = in.readInt();
		if (size < 0)
			return null;
		boolean barray[] = new boolean[size];
		for (int i = 0; i < size; ++i)
			barray[i] = in.readBoolean();

		return barray;
	}

	/**
	 * Writes the instance type, then max fraction, max integer, min fraction and min integer
	 * digits, then the two flags; readLocaleNumericFormat reads them in this order.
	 */
	public static final void writeLocaleNumericFormat(DataOutput out, LocaleNumericFormat lnf) throws IOException {
		out.writeInt(lnf.getInstanceType());
		NumberFormat nf = lnf.getNumberFormat();
		out.writeInt(nf.getMaximumFractionDigits());
		out.writeInt(nf.getMaximumIntegerDigits());
		out.writeInt(nf.getMinimumFractionDigits());
		out.writeInt(nf.getMinimumIntegerDigits());
		out.writeBoolean(nf.isGroupingUsed());
		out.writeBoolean(nf.isParseIntegerOnly());
	}

	public static final LocaleNumericFormat readLocaleNumericFormat(DataInput in, int version) throws IOException {
		LocaleNumericFormat result;

		// An unknown type throws before the remaining fields are read.
		int type = in.readInt();
		if (type == LocaleNumericFormat.CURRENCY) {
			result = LocaleNumericFormat.getCurrencyInstance();
		}
		else if (type == LocaleNumericFormat.NUMBER) {
			result = LocaleNumericFormat.getNumberInstance();
		}
		else if (type == LocaleNumericFormat.PERCENT) {
			result = LocaleNumericFormat.getPercentInstance();
		}
		else {
			throw new java.io.IOException("Illegal LocaleNumericFormat: " + type);
		}

		// The stored digit settings are applied to the new instance's NumberFormat, replacing its
		// defaults.
		NumberFormat nf = result.getNumberFormat();

		nf.setMaximumFractionDigits(in.readInt());
		nf.setMaximumIntegerDigits(in.readInt());
		nf.setMinimumFractionDigits(in.readInt());
		nf.setMinimumIntegerDigits(in.readInt());
		nf.setGroupingUsed(in.readBoolean());
		nf.setParseIntegerOnly(in.readBoolean());

		return result;
	}

	/**
	 * Order matters: symbol, per-page flag, four ints, the two separators, leading zero, and the
	 * scientific flag last, which readNumericFormat reads on its own after setFormat.
	 */
	public static final void writeNumericFormat(DataOutput out, NumericFormat nf) throws IOException {
		out.writeChar(nf.currencySymbol);
		out.writeBoolean(nf.oneSymPerPage);

		out.writeInt(nf.currencyPos);
		out.writeInt(nf.decimal);
		out.writeInt(nf.rounding);
		out.writeInt(nf.negative);
		out.writeChar(nf.decimalSep);
		out.writeChar(nf.thousandSep);
		out.writeBoolean(nf.leadingZero);
		out.writeBoolean(nf.sciExp);
	}

	public static final NumericFormat readNumericFormat(DataInput in) throws IOException 
	{	NumericFormat nf = new NumericFormat();

		int decimal;

		// Arguments are evaluated left to right, so these reads follow the write order; decimal is
		// captured here because setScientifExp needs it once the final flag has been read.
		nf.setFormat(in.readChar(), in.readBoolean(),
				in.readInt(), 
				(decimal = in.readInt()), //must assign as it is used later
				in.readInt(), 
				in.readInt(), 
				in.readChar(), in.readChar(),
				in.readBoolean());
		// The last boolean is the sciExp flag; when it is true, scientific notation is enabled
		// with the same decimal count.
		if (in.readBoolean())
			nf.setScientifExp(decimal);
		return nf;
	}

	/**
	 * Writes the type, date style and time style; all three are written whatever the type.
	 */
	public static final void writeLocaleDateTimeFormat(DataOutput out, LocaleDateTimeFormat ldtf) throws IOException 
	{	out.writeInt(ldtf.getInstanceType());
		out.writeInt(ldtf.getDateStyle());
		out.writeInt(ldtf.getTimeStyle());
	}

	public static final LocaleDateTimeFormat readLocaleDateTimeFormat(DataInput in, int version) throws IOException
	{	int type = in.readInt();
		// Both styles are read before the type is checked so the stream stays aligned; DATE
		// ignores timeStyle and TIME ignores dateStyle.
		int dateStyle = in.readInt();
		int timeStyle = in.readInt();

		if (type == LocaleDateTimeFormat.DATE)
			return LocaleDateTimeFormat.getDateInstance(dateStyle);
		if (type == LocaleDateTimeFormat.TIME)
			return LocaleDateTimeFormat.getTimeInstance(timeStyle);
		if (type == LocaleDateTimeFormat.DATETIME)
			return LocaleDateTimeFormat.getDateTimeInstance(dateStyle, timeStyle);
		throw new java.io.IOException("Illegal LocaleDateTimeFormat: " + type);
	}

	/**
	 * Field order here must match readDateTimeFormat exactly; strings go through writeString, so
	 * null separators come back as empty strings.
	 */
	public static final void writeDateTimeFormat(DataOutput out, DateTimeFormat dt) throws IOException 
	{	out.writeShort(dt.yearSymbol);
		out.writeShort(dt.monthSymbol);
		out.writeShort(dt.orderSymbol);
		writeString(out, dt.separator1);
		writeString(out, dt.separator2);
		out.writeBoolean(dt.hour24);
		out.writeBoolean(dt.showMinute);
		out.writeBoolean(dt.showSecond);
		writeString(out, dt.hourMinuteSep);
		writeString(out, dt.minuteSecondSep);

		out.writeShort(dt.nanoDecimal);
		out.writeBoolean(dt.timeBeforeDate);
		writeString(out, dt.timeDateSep);
		out.writeBoolean(dt.hidedate);
		out.writeBoolean(dt.hidemonth);
		out.writeBoolean(dt.hideyear);
		out.writeBoolean(dt.fixDigitLen);
		out.writeBoolean(dt.hideTimestampTime);
	}

	public static final DateTimeFormat readDateTimeFormat(DataInput in, int version) throws IOException {
		// The strings were written with writeUTF, so they are always read in UTF form here.
		boolean isUTF = true;

		DateTimeFormat dt = new DateTimeFormat();

		dt.yearSymbol = in.readShort();
		dt.monthSymbol = in.readShort();
		dt.orderSymbol = in.readShort();
		dt.separator1 = readString(in, isUTF);
		dt.separator2 = readString(in, isUTF);
		dt.hour24 = in.readBoolean();
		dt.showMinute = in.readBoolean();
		dt.showSecond = in.readBoolean();
		dt.hourMinuteSep = readString(in, isUTF);
		dt.minuteSecondSep = readString(in, isUTF);

		dt.nanoDecimal = in.readShort();
		dt.timeBeforeDate = in.readBoolean();
		dt.timeDateSep = readString(in, isUTF);
		dt.hidedate = in.readBoolean();
		dt.hidemonth = in.readBoolean();
		dt.hideyear = in.readBoolean();
		dt.fixDigitLen = in.readBoolean();
		dt.hideTimestampTime = in.readBoolean();

		return dt;
	}

	/**
	 * Get the host name of the applet's code base.
	 * @param applet the applet
	 * @return host name from the code base.  If that fails, the local host name, or "" if that fails too.
	 */
	public static final String getHostName(Applet applet) 
	{
		String hostname;

		try 
		{	hostname = applet.getCodeBase().getHost();
		}
		catch (Exception ex1) 
		{	try {  
				hostname = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception ex2) 
			{   hostname = "";
			}
		}

		return hostname;
	}

	/**
	 * Get the code base for the applet.  When running as the EspressOrganizer applet,
	 * the path from "EspressOrganizer" on is replaced by "EspressChart/".
	 * Returns "" on failure.
	 */
	public static final String getCodeBase(Applet applet) 
	{	try 
		{	String s = applet.getCodeBase() + "";
			if (!isUsingEspressOrganizerApplet)
				return s;

			int i = s.lastIndexOf("EspressOrganizer");
			if (i >= 0)
				s = s.substring(0, i) + "EspressChart/";
			return s;
		}
		catch (Exception ex) 
		{
			return "";
		}
	}

	/**
	 * Create the file input stream for a local file.
	 * @param fileName The file name and path, relative to the folder "EspressChart" when running as the EspressOrganizer applet.
	 */
	public static final FileInputStream createFileInputStream(String fileName) throws java.io.IOException 
	{	if (isUsingEspressOrganizerApplet)
			return new FileInputStream(".." + File.separator + "EspressChart" + File.separator + fileName);

		// Outside applet mode, a servlet context maps the name through ServerMessage.getPath
		// before the file is opened.
		if (ServerMessage.isServlet()) 
			fileName = ServerMessage.getPath(fileName);

		return new FileInputStream(fileName);
	}

	/**
	 * Create the file output stream for a local file.
	 * @param fileName The file name and path.
	 */
	public static final FileOutputStream createFileOutputStream(String fileName) throws java.io.IOException 
	{	if (ServerMessage.isServlet()) 
			fileName = ServerMessage.getPath(fileName);

		// Only the servlet mapping applies here; the applet flag is not consulted.
		return new FileOutputStream(fileName);
	}

	/**
	 * Create the file for a local file.
	 * @param fileName The file name and path, relative to the folder "EspressChart" when running as the EspressOrganizer applet.
	 */
	public static final File createFile(String fileName) throws java.io.IOException 
	{	if (isUsingEspressOrganizerApplet)
			return new File(".." + File.separator + "EspressChart" + File.separator + fileName);

		if (ServerMessage.isServlet()) 
			fileName = ServerMessage.getPath(fileName);

		return new File(fileName);
	}

	/**
	 * Convert each byte to a character.
	 */
	private static final String convertString(byte[] b) 
	{	int i = b.length;
		// Each byte becomes the char with the same unsigned value, 0 to 255, so the mapping is one
		// to one and convertByte reverses it.
		char[] value = new char[i];

		while (i-- > 0)
			value[i] = (char)(b[i] & 0xff);

		return new String(value);
	}

	/**
	 * Convert each character to a byte.
	 */
	private static final byte[] convertByte(String s) {

		int n = s.length();
		byte[] b = new byte[n];

		int i = -1;

		// The cast keeps only the low eight bits of each char, so chars 0 to 255 map back to the
		// bytes that convertString produced.
		while (++i < n)
			b[i] = (byte)s.charAt(i);

		return b;
	}

	/**
	 * Encode the bytes with Coder.
	 */
	public static final byte[] encode(byte[] b) 
	{	return convertByte(Coder.encode(convertString(b)));
	}

	/**
	 * Decode the bytes with Coder.
	 */
	public static final byte[] decode(byte[] b, int version) 
	{	return convertByte(Coder.decode(convertString(b), version));
	}

	/**
	 * Grabs the pixels of the image into an array.
	 */
	public static int[] getImageBuffer(int width, int height, Image image) throws Exception {
		// One int per pixel in row-major order: scansize equals width, so pixel (x, y) lands at
		// index y*width + x.
		int imagebuffer[] = new int[width*height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, imagebuffer, 0, width);

		// grabPixels blocks until the pixels are delivered; false means the grab was aborted or
		// failed, which is reported with the grabber status.
		if (!grabber.grabPixels()) {
			throw new AWTException( "Grabber fail : " + grabber.status() );
		}

		return imagebuffer;
	}

	/**
	 * This function is to extract the file name from
	 * "http://[hostname]/[path]" ==> "[path]"
	 * (https likewise).  Without a path, the applet's host name is returned.
	 */
	public static final String extractHostPath(String filename, Applet applet) {
		// The https prefix is checked first; its host ends at the next slash after the 8-character
		// prefix.
		int idxS = filename.indexOf("https://", 0);
		if (idxS >= 0) {
			int idx2 = filename.indexOf("/", idxS + 8);

			if (idx2 < 0)
				return getHostName(applet);
			else
				return filename.substring(idx2 + 1);
		}

		int idx = filename.indexOf("http://", 0);
		if (idx < 0)
			return filename;

		int idx2 = filename.indexOf("/", idx + 7);
		if (idx2 < 0)
			return getHostName(applet);
		else
			return filename.substring(idx2 + 1);
	}

	public static String getStackTrace(Throwable e) 
	{	ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		// Autoflush makes the println calls inside printStackTrace push the text into the byte
		// stream before toString reads it.
		e.printStackTrace(new PrintWriter(bstream, true));
		return bstream.toString();
	}

	/**
	 * Write the colorSpectrum data object to output stream.
	 */
	public static final void writeColorSpectrum(DataOutput out, ColorSpectrum colorSpectrum) throws IOException {

		// A leading boolean marks whether a spectrum follows; readColorSpectrum returns null when
		// it is false.
		boolean isSpectrumDefined = colorSpectrum != null;
		out.writeBoolean(isSpectrumDefined);

		if (!isSpectrumDefined)
			return;

		double[] value = colorSpectrum.getValue();
		Color[] color = colorSpectrum.getColor();

		// A null value array is written as a count of 0.
		int nValue = value == null ? 0 : value.length;
		out.writeInt(nValue);
		for (int i = 0; i < nValue; ++ i)
			out.writeDouble(value[i]);
		// There is always one more color than there are values; for example, 2 boundary values
		// give 3 colors. The color array must therefore hold at least nValue + 1 entries.
		int nColor = nValue + 1;
		for (int i = 0; i < nColor; ++ i)
			writeColor(out, color[i]);
	}

	/**
	 * Read the colorSpectrum data object from the input stream.
	 * Returns null for versions before 102 or when no spectrum was written.
	 */
	public static final ColorSpectrum readColorSpectrum(DataInput in, int version) throws IOException {

		// Streams older than version 102 carry no spectrum fields, so nothing is read.
		if (version < 102)
			return null;

		boolean isSpectrumDefined = in.readBoolean();
		if (isSpectrumDefined) {
			int nValue = in.readInt();
			// A count of 0 leaves value null, matching how a null array was written, while one
			// color is still read.
			double[] value = null;
			if (nValue > 0) {
				value = new double[nValue];
				for (int i = 0; i < nValue; ++ i)
					value[i] = in.readDouble();
			}
			int nColor = nValue + 1;
			Color[] color = new Color[nColor];
			for (int i = 0; i < nColor; ++ i)
				color[i] = readColor(in);
			return new ColorSpectrum(color, value);
		}
		else
			return null;
	}

	/**
	 * Check whether the application is using JDK1.2 or higher (aka Java2D).
	 */
	public static boolean isJava2D() {

		// Class.forName throws when Graphics2D cannot be loaded, and that case is recorded as
		// false.
		if (isJava2D != null)
			return isJava2D.booleanValue();

		try {
			Class objClass = Class.forName("java.awt.Graphics2D");
			if (objClass == null) {
				isJava2D = Boolean.FALSE;
				return isJava2D.booleanValue();
			}
		} catch (Exception ex) {
			isJava2D = Boolean.FALSE;
			return isJava2D.booleanValue();
		}

		isJava2D = Boolean.TRUE;
		return isJava2D.booleanValue();
	}

	/**
	 * Check whether the Jimi library is installed.
	 */
	public static boolean isJimiIncluded() {

		if (isJimiIncluded != null)
			return isJimiIncluded.booleanValue();

		try {
			// Finding this class is taken to mean the image library is available; the answer is
			// cached like the others.
			Class objClass = Class.forName("com.sun.jimi.core.Jimi");
			if (objClass == null) {
				isJimiIncluded = Boolean.FALSE;
				return isJimiIncluded.booleanValue();
			}
		} catch (Exception ex) {
			isJimiIncluded = Boolean.FALSE;
			return isJimiIncluded.booleanValue();
		}

		isJimiIncluded = Boolean.TRUE;
		return isJimiIncluded.booleanValue();
	}

	/**
	 * Check whether the Apache Batik library is installed for writing SVG.
	 */
	public static boolean isSVGIncluded() {

		if (isSVGIncluded != null)
			return isSVGIncluded.booleanValue();

		try {
			// The SVG check probes this generator class the same way.
			Class objClass = Class.forName("org.apache.batik.svggen.SVGGraphics2D");
			if (objClass == null) {
				isSVGIncluded = Boolean.FALSE;
				return isSVGIncluded.booleanValue();
			}
		} catch (Exception ex) {
			isSVGIncluded = Boolean.FALSE;
			return isSVGIncluded.booleanValue();
		}

		isSVGIncluded = Boolean.TRUE;
		return isSVGIncluded.booleanValue();
	}

	/**
	 * Check whether the flagstone transform library is installed.
	 */
	public static boolean isFlashIncluded() {

		if (isFlashIncluded != null)
			return isFlashIncluded.booleanValue();

		try {
			// The Flash check probes this class the same way.
			Class objClass = Class.forName("com.flagstone.transform.FSBounds");
			if (objClass == null) {
				isFlashIncluded = Boolean.FALSE;
				return isFlashIncluded.booleanValue();
			}
		} catch (Exception ex) {
			isFlashIncluded = Boolean.FALSE;
			return isFlashIncluded.booleanValue();
		}

		isFlashIncluded = Boolean.TRUE;
		return isFlashIncluded.booleanValue();
	}

	/**
	 * Check whether the file suffix is .xml or not.
	 */
	public static boolean isXMLFormat(String fileName) {
		// The check ignores case, so "Chart.XML" counts as XML.
		return fileName.toLowerCase().endsWith(".xml");
	}

	/**
	 * Draws the chart into an off-screen image of size w x h, then restores
	 * the chart's original proportions and size.
	 */
	public static Image getOffScreenImage(Chart chart, Component component, int w, int h) {
		// The image comes from the common IOUtil helper and may be null, in which case nothing is
		// drawn but the chart state is still restored.
		Image image = sellerio.common.util.internal.IOUtil.getOffScreenImage(component, w, h);

		// Size and proportions are saved before drawing and put back afterwards, so drawing at w x
		// h leaves these chart fields as they were.
		int oldwidth = chart.winWidth;
		int oldheight= chart.winHeight;

		float chart_XProp = chart.chart_XProp;
		float chart_YProp = chart.chart_YProp;
		float chart_widthProp = chart.chart_widthProp;
		float chart_heightProp = chart.chart_heightProp;

		if (image != null) {
			Graphics g = image.getGraphics();
			chart.draw(g, component, w, h);

			// Releases the Graphics obtained from the image.
			g.dispose();
		}

		chart.chart_XProp = chart_XProp;
		chart.chart_YProp = chart_YProp;
		chart.chart_widthProp = chart_widthProp;
		chart.chart_heightProp = chart_heightProp;

		// Restores the window size saved before drawing.
		chart.setSize(oldwidth, oldheight);

		return image;
	}

	/**
	 * Check whether it is running in Macintosh.
	 * @return true if is Mac
	 */
	public static boolean isMac() 
	{	if (isMac != null)
		return isMac.booleanValue();

		// The name is lowercased before testing for the "mac" prefix, so "Mac OS X" matches; the
		// answer is cached in isMac.
		String osSystem = System.getProperty("os.name");
		isMac = Boolean.valueOf(osSystem.toLowerCase().startsWith("mac"));
		return isMac.booleanValue();
	}

	/**
	 * Get the mask for right mouse click.
	 * @return the mouse mask
	 */
	public static int getRightMouseClickMask() 
	{	return sellerio.common.util.internal.IOUtil.getRightMouseClickMask();
	}

	/**
	 * Is it right mouse clicked.
	 * @param e
	 * @return true if is right mouse click
	 */
	public static boolean isRightMouseClicked(MouseEvent e)
	{	int mouseMask = e.getModifiers();
		// For example, an event reporting BUTTON1 together with the right-click mask still
		// matches, because the left bit is cleared before the comparison; any other extra modifier
		// makes it fail.
		mouseMask = mouseMask & ~InputEvent.BUTTON1_MASK; //ignore the left button bit
		return mouseMask == getRightMouseClickMask();
	}

	/**
	 * Check whether the application is using JDK1.4 or higher.
	 */
	public static boolean isJava14() {

		if (isJava14 != null)
			return isJava14.booleanValue();

		try {
			// Loading PrintService is the marker for a 1.4 or later runtime.
			Class objClass = Class.forName("javax.print.PrintService");
			if (objClass == null) {
				isJava14 = Boolean.FALSE;
				return isJava14.booleanValue();
			}
		} catch (Exception ex) {
			isJava14 = Boolean.FALSE;
			return isJava14.booleanValue();
		}

		isJava14 = Boolean.TRUE;
		return isJava14.booleanValue();
	}
}
