/*
 * Models a report cell that shows an image. The image source is either a URL or a file path, and
 * the cell also holds output-format settings, a placement option and, optionally, the raw image
 * bytes read from the source. Setting a URL or path clears the other one and, by default, reads
 * the file into imageData through ReadDataFile. The cell is stored two ways: a binary form, where
 * write and read must keep the same field order and read gates each field on the stream version,
 * and an XML form that holds settings and source but never the bytes. Export code sets save
 * directory, URL and file name through setHTMLParameters, and the two getSaved methods build the
 * output location and link from them.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IReportImage;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportdesigner.report.WriteDataFile;

public class ReportImage extends ReportCell implements IReportImage, Serializable {



	/**
	 * The setters keep imageURL and imagePath exclusive: a non-null value for one sets the other
	 * to null. readXML and read assign both fields directly, so a loaded cell can hold both, and
	 * getImageURL then prefers the path.
	 */
	URL imageURL = null;
	String imagePath = null;
	int imageType = 7;
	int pdfImageType = 10;
	boolean isGIFTransparent = false;
	int jpegQuality = 99;
	int pngCompression = 0;
	int flashFrameCount = 12;
	float flashFrameRate = 20;

	/**
	 * These are set only by setHTMLParameters and by copy; they are not serialized in either
	 * format.
	 */
	private String saveDir = null;
	private String saveURL = null;
	private String saveFileName = null;
	private boolean fromDatabase = false;
	private String relativePath = null;
	/**
	 * The setBytes(byte[]) method stores the array reference, so copy, deepCopy, copyTemplate and
	 * applyTemplate leave both cells sharing the same array.
	 */
	private byte[] imageData = null;
	public static final String DBImageDir = "DBImages";


	public static final String XMLTAG = "REPORTIMAGE";

	/**
	 * These are the allowed values of imageOption. setImageOption maps anything outside 0..2 to
	 * CENTER, but readXML and read store the raw integer unchecked.
	 */
	public static final int CENTER = 0;
	public static final int FIT = 1;
	public static final int TILE = 2;
	private int imageOption = CENTER; //center, fit to cell, tile



	/**
	 * Both constructors set vertical alignment 1 and a 3 by 3 size; createReportImage repeats the
	 * same values.
	 */
	public ReportImage()
	{
		setVAlign((short)1);
		setWidth(3);
		setHeight(3);
	}
	public ReportImage(String name)
	{
		super(name);
		setVAlign((short)1);
		setWidth(3);
		setHeight(3);
	}

	/**
	 * The superclass fields are copied first. The source is set with setBytes false so no file is
	 * reread, and the shared byte array is assigned afterwards. Because a non-null path clears the
	 * URL, a source cell holding both ends up with only the path here. Only this copy variant also
	 * carries the HTML save parameters.
	 */
	public void copy(ReportImage _cell)
	{
		super.copy(_cell);
		setRelativePath(_cell.getRelativePath());
		setDBImage(_cell.isDBImage());
		setImageType(_cell.getImageType());
		setPdfImageType(_cell.getPdfImageType());
		setJPEGQuality(_cell.getJPEGQuality());
		setPNGCompression(_cell.getPNGCompression());
		setGIFTransparent(_cell.isGIFTransparent());
		setFlashFrameRate(_cell.getFlashFrameRate());
		setFlashFrameCount(_cell.getFlashFrameCount());
		setImageURL(_cell.getImageURL(), false);
		setImagePath(_cell.getImagePath(), false);
		setBytes(_cell.getBytes());
		setImageOption(_cell.getImageOption());
		saveDir = _cell.saveDir;
		saveURL = _cell.saveURL;
		saveFileName = _cell.saveFileName;
	}

	/**
	 * This copies the same image fields as copy but not the HTML save parameters; the byte array
	 * is still shared, not cloned.
	 */
	public void deepCopy(ReportImage _cell)
	{
		super.deepCopy(_cell);
		setRelativePath(_cell.getRelativePath());
		setDBImage(_cell.isDBImage());
		setImageType(_cell.getImageType());
		setPdfImageType(_cell.getPdfImageType());
		setJPEGQuality(_cell.getJPEGQuality());
		setPNGCompression(_cell.getPNGCompression());
		setGIFTransparent(_cell.isGIFTransparent());
		setFlashFrameRate(_cell.getFlashFrameRate());
		setFlashFrameCount(_cell.getFlashFrameCount());
		setImageURL(_cell.getImageURL(), false);
		setImagePath(_cell.getImagePath(), false);
		setBytes(_cell.getBytes());
		setImageOption(_cell.getImageOption());
	}

	public void copyTemplate(ReportImage _cell)
	{
		super.copyTemplate(_cell);
		setRelativePath(_cell.getRelativePath());
		setDBImage(_cell.isDBImage());
		setImageType(_cell.getImageType());
		setPdfImageType(_cell.getPdfImageType());
		setJPEGQuality(_cell.getJPEGQuality());
		setPNGCompression(_cell.getPNGCompression());
		setGIFTransparent(_cell.isGIFTransparent());
		setFlashFrameRate(_cell.getFlashFrameRate());
		setFlashFrameCount(_cell.getFlashFrameCount());
		setImageURL(_cell.getImageURL(), false);
		setImagePath(_cell.getImagePath(), false);
		setBytes(_cell.getBytes());
		setImageOption(_cell.getImageOption());
	}

	/**
	 * This overload does not apply the template script.
	 */
	public void applyTemplate(ReportImage _cell)
	{
		applyTemplate(_cell, false);
	}

	/**
	 * Only the format settings, placement option and bytes are taken from the template. URL, path,
	 * relative path and the database flag of this cell are kept.
	 */
	public void applyTemplate(ReportImage _cell, boolean applyScript)
	{
		super.applyTemplate(_cell, applyScript);
		setImageType(_cell.getImageType());
		setPdfImageType(_cell.getPdfImageType());
		setJPEGQuality(_cell.getJPEGQuality());
		setPNGCompression(_cell.getPNGCompression());
		setGIFTransparent(_cell.isGIFTransparent());
		setFlashFrameRate(_cell.getFlashFrameRate());
		setFlashFrameCount(_cell.getFlashFrameCount());
		setBytes(_cell.getBytes());
		setImageOption(_cell.getImageOption());
	}

	/**
	 * This overload takes a ReportImage, so calls through an Object reference do not reach it. It
	 * compares format settings and placement only; the source, bytes and flash values are ignored.
	 */
	public boolean equals(ReportImage _cell)
	{
		if(_cell == this) return true;
		if(super.equals(_cell) == false) return false;
		if(imageType != _cell.imageType) return false;
		if(pdfImageType != _cell.pdfImageType) return false;
		if(jpegQuality != _cell.jpegQuality) return false;
		if(pngCompression != _cell.pngCompression) return false;
		if(isGIFTransparent != _cell.isGIFTransparent) return false;
		if(imageOption != _cell.imageOption) return false;
		return true;
	}

	public int getImageType() {
		return imageType;
	}
	public void setImageType(int type) {
		imageType = type;
	}
	public int getPdfImageType() {
		return pdfImageType;
	}
	public void setPdfImageType(int type) {
		pdfImageType = type;
	}
	public int getJPEGQuality() {
		return jpegQuality;
	}
	public void setJPEGQuality(int q) {
		jpegQuality = q;
	}
	public int getPNGCompression() {
		return pngCompression;
	}
	public void setPNGCompression(int q) {
		pngCompression = q;
	}
	public boolean isGIFTransparent() {
		return isGIFTransparent;
	}
	public void setGIFTransparent(boolean b) {
		isGIFTransparent = b;
	}


	public int getFlashFrameCount() {
			return flashFrameCount;
	}

	public void setFlashFrameCount(int ct) {
			flashFrameCount = ct;
	}

	public float getFlashFrameRate() {
			return flashFrameRate;
	}

	public void setFlashFrameRate(float rate) {
			flashFrameRate = rate;
	}


	/**
	 * For example, setImageOption(5) or setImageOption(-1) both store CENTER (0).
	 */
	public void setImageOption(int i) {
		if(i >= 0 && i <=2 ) imageOption = i;
		else imageOption = CENTER;
	}
	public int getImageOption() {
		return imageOption;
	}

	public URL getImageURL() {
		// a direct file path takes precedence over the stored URL
		if (imagePath != null)
		{
			try {
				// The path is made absolute and turned into URL text by IOUtil.nameToURL3. If that
				// throws, the stack trace is printed and the stored imageURL is returned instead.
				String path = new FileInfo(imagePath).getAbsolutePath();
				return new java.net.URL(IOUtil.nameToURL3(path));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return imageURL;
	}
	public void setImageURL(URL url) {
		setImageURL(url, true);
	}
	/**
	 * Passing setBytes true reads the file named by the URL text into imageData. A null URL clears
	 * only imageURL and leaves the path and the bytes as they were.
	 */
	public void setImageURL(URL url, boolean setBytes) {
		imageURL = url;
		if (url != null) {
			imagePath = null;
			if (setBytes) {
				setBytes(url.toString());
			}
		}
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String path) {
		setImagePath(path, true);
	}
	/**
	 * Passing setBytes true loads the file's bytes at once. A null path leaves the URL and the
	 * bytes untouched.
	 */
	public void setImagePath(String path, boolean setBytes) {
		imagePath = path;
		if (path != null)
		{
			imageURL = null;
			if (setBytes) setBytes(path);
		}
	}

	/**
	 * Reads a whole file into imageData. It accepts a plain path or a file: URL. Any exception is
	 * printed and imageData stays unchanged.
	 */
	public void setBytes(String filename)
	{
		try
		{
				ByteArrayOutputStream bytestream =
					new ByteArrayOutputStream(2048);
				ReadDataFile readfile = new ReadDataFile();

				// Backslashes are turned into forward slashes first so the prefix test and the
				// slash scan below also handle Windows-style input.
				filename = filename.replace('\\', '/');

				if (filename.startsWith("file:/")) {
					int  loc = 5;

					for (int i = 5; i < filename.length(); i ++) {
						if (filename.charAt(i) != '/') {
							loc = i - 1;
							break;
						}
					}
					if (filename.indexOf(":", loc) > 0) { //file:/C:/
						filename = filename.substring(loc+1); //loc = index of "/" before ":"
					}
					else {
						filename = filename.substring(loc);//file:///
					}
				}

				DataInputStream in = readfile.getInputStream(null, filename);

				//note - byte c = (byte)in.read() is wrong: (byte) -1 = 255
				for(int c = in.read(); c!=-1; c = in.read())
				{
					bytestream.write(c);
				}

				in.close();

				bytestream.close();
				byte barray [] = bytestream.toByteArray();
				setBytes(barray);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Values are stored raw. Normalization happens only when both dir and URL are non-null: a
	 * separator is added to a non-empty dir and "/" to a non-empty URL. For example, ("out",
	 * "img", "a.png") gives location "out" plus File.separator plus "a.png" and URL "img/a.png".
	 */
	public void setHTMLParameters(String dirLocation, String url,
		String fileName)
	{
		saveDir = dirLocation;
		saveURL = url;
		saveFileName = fileName;
		if (saveURL == null || saveDir == null) return;
		if (!saveDir.equals("")
			&& !saveDir.endsWith("/")
			&& !saveDir.endsWith("\\"))
			saveDir = saveDir + File.separator;
		if (!saveURL.equals("") && !saveURL.endsWith("/")) saveURL = saveURL + "/";
	}
	public String getSavedFileLocation()
	{
		if(saveDir == null) return null;
		return saveDir + saveFileName;
	}
	public String getSavedFileURL()
	{
		if(saveURL == null) return null;
		return saveURL + saveFileName;
	}
	public void setDBImage(boolean fdb) {
		fromDatabase = fdb;
	}
	public boolean isDBImage() {
		return fromDatabase;
	}

	public void setRelativePath(String rpath) {
		relativePath = rpath;
	}
	public String getRelativePath() {
		return relativePath;
	}

	public void setBytes(byte[] b) {
		imageData = b;
	}
	public byte[] getBytes() {
		return imageData;
	}

	//------------------------------------------------------------

	public void write(DataOutput out) throws IOException
	{
		write(out, false);
	}

	/**
	 * The field order here must match read exactly. All fields are always written, while read
	 * skips some for old versions, so a stream written here is only read back correctly at a
	 * version that enables every field.
	 */
	public void write(DataOutput out, boolean pack) throws IOException
	{
		super.write(out);
		out.writeInt(imageType);
		out.writeInt(pdfImageType);
		out.writeInt(jpegQuality);
		out.writeInt(pngCompression);
		out.writeBoolean(isGIFTransparent);

		// The flash values go only to a VersioningDataOutput, tagged with 299. This matches read,
		// which takes them only from a VersioningDataInput at version 299 or later.
		if (out instanceof VersioningDataOutput)
			((VersioningDataOutput)out).writeInt(flashFrameCount, (short)299);

		if (out instanceof VersioningDataOutput)
			((VersioningDataOutput)out).writeFloat(flashFrameRate, (short)299);

		out.writeInt(imageOption);

		IOUtil.writeStr(out, (imageURL==null)?null:imageURL.toString());
		IOUtil.writeStr(out, (imagePath==null)?null:imagePath);
		writeImageData(out, pack);
	}

	/**
	 * The image block is a boolean flag, followed by an int length and the bytes only when the
	 * flag is true. With pack set, the bytes are reread from imageURL, stripping a six-character
	 * "file:/" prefix, and cached through setBytes. Any failure, including a null imageURL, falls
	 * back to the cached bytes, or to a false flag when there are none.
	 */
	protected void writeImageData(DataOutput out, boolean pack) throws IOException
	{
		if (pack)
		{
			try
			{
					ByteArrayOutputStream bytestream =
						new ByteArrayOutputStream(2048);
					ReadDataFile readfile = new ReadDataFile();
					String filename = imageURL.toString();

					filename = filename.replace('\\', '/');
					if (filename.startsWith("file:/")) filename = filename.substring(6);

					DataInputStream in = readfile.getInputStream(null, filename);

					//note - byte c = (byte)in.read() is wrong: (byte) -1 = 255
					for(int c = in.read(); c!=-1; c = in.read())
					{
						bytestream.write(c);
					}

					in.close();

					bytestream.close();
					byte barray [] = bytestream.toByteArray();
					out.writeBoolean(true);
					out.writeInt(barray.length);
					out.write(barray);
					setBytes(barray);
			} catch (Exception ex)
			{
				if (this.getBytes() != null) 
				{
					out.writeBoolean(true);
					out.writeInt(this.getBytes().length);
					out.write(this.getBytes());
				} else
					out.writeBoolean(false);
			}
		} else {
			if (this.getBytes() != null) 
			{
				out.writeBoolean(true);
				out.writeInt(this.getBytes().length);
				out.write(this.getBytes());
			} else
				out.writeBoolean(false);

		}

	}

	//------------------------------------------------------------------

	public void writeXML(Writer out, boolean writeElementTag) throws IOException
	{
		// With writeElementTag false, only the child tags are written so a caller can wrap them
		// itself. The URL and path tags appear only when non-null, and the image bytes are never
		// written.
		if (writeElementTag) out.write("<" + XMLTAG + ">\n");
		super.writeXML(out, false);
		out.write("<" + XMLTAG + "_IMAGETYPE>" + imageType + "</" + XMLTAG + "_IMAGETYPE>\n");
		out.write("<" + XMLTAG + "_PDFIMAGETYPE>" + pdfImageType + "</" + XMLTAG + "_PDFIMAGETYPE>\n");
		out.write("<" + XMLTAG + "_JPEGQUALITY>" + jpegQuality + "</" + XMLTAG + "_JPEGQUALITY>\n");
		out.write("<" + XMLTAG + "_PNGCOMPRESSION>" + pngCompression + "</" + XMLTAG + "_PNGCOMPRESSION>\n");
		out.write("<" + XMLTAG + "_TRANSPARENT_GIF>" + isGIFTransparent + "</" + XMLTAG + "_TRANSPARENT_GIF>\n");
		out.write("<" + XMLTAG + "_FRAMECOUNT_FLASH>" + flashFrameCount + "</" + XMLTAG + "_FRAMECOUNT_FLASH>\n");
		out.write("<" + XMLTAG + "_FRAMERATE_FLASH>" + flashFrameRate + "</" + XMLTAG + "_FRAMERATE_FLASH>\n");
		out.write("<" + XMLTAG + "_IMAGEOPTION>" + imageOption + "</" + XMLTAG + "_IMAGEOPTION>\n");
		if(imageURL!=null)
			out.write("<" + XMLTAG + "_URL>" + XMLUtil.encodeCDATA(imageURL.toString()) + "</" + XMLTAG + "_URL>\n");
		if(imagePath!=null)
			out.write("<" + XMLTAG + "_PATH>" + XMLUtil.encodeCDATA(imagePath) + "</" + XMLTAG + "_PATH>\n");
		if (writeElementTag)
			out.write("</" + XMLTAG + ">\n");
	}

	//------------------------------------------------------------------

	public static ReportImage createImage(Node node, int version) throws Exception
	{
		// The tag name is matched case-insensitively; any other element raises an exception before
		// a cell is built.
		if(node.getNodeName().equalsIgnoreCase(XMLTAG) == false)
			throw new Exception("'" + XMLTAG + "' element expected, but found '" +
				node.getNodeName() + "' element.");

		ReportImage cell = new ReportImage();
		cell.readXML(node, version);
		return cell;
	}

	//------------------------------------------------------------------

	public void readXML(Node node, int version) throws Exception
	{
		super.readXML(node, version);
		boolean check4 = false;
		boolean check3 = false;
		boolean check2 = false;
		boolean check1 = false;
		NodeList nodeList = node.getChildNodes();
		int i;
		for(i=0; i<nodeList.getLength(); i++)
		{
			Node child = nodeList.item(i);
			if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_IMAGETYPE"))
			{
				imageType = Integer.parseInt(LoadXMLReportHelper.readText(child));
				check1 = true;
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_PDFIMAGETYPE"))
			{
				pdfImageType = Integer.parseInt(LoadXMLReportHelper.readText(child));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_JPEGQUALITY"))
			{
				jpegQuality = Integer.parseInt(LoadXMLReportHelper.readText(child));
				check2 = true;
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_PNGCOMPRESSION"))
			{
				pngCompression = Integer.parseInt(LoadXMLReportHelper.readText(child));
				check3 = true;
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_TRANSPARENT_GIF"))
			{
				isGIFTransparent = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
				check4 = true;
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_FRAMECOUNT_FLASH"))
			{
				flashFrameCount = Integer.parseInt(LoadXMLReportHelper.readText(child));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_FRAMERATE_FLASH"))
			{
				flashFrameRate = Float.parseFloat(LoadXMLReportHelper.readText(child));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_IMAGEOPTION"))
			{
				imageOption = Integer.parseInt(LoadXMLReportHelper.readText(child));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_URL"))
				imageURL = new URL(LoadXMLReportHelper.readCDATA(child));
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG + "_PATH"))
				imagePath = LoadXMLReportHelper.readCDATA(child);
		}
		if(check1 == true && check2 == true
			&& check3 == true && check4 == true)
			return;
		else
			throw new Exception("Missing '" + XMLTAG + "' attributes.");
	}

	//------------------------------------------------------------------

	public static ReportImage createImage(DataInput in, int version)
		throws Exception
	{
		return createImage(in, version, false, null);
	}

	public static ReportImage createImage(DataInput in, int version, boolean pack, FileInMemTable subFilesTable)
		throws Exception
	{
		ReportImage cell = new ReportImage();
		cell.read(in, version, pack, subFilesTable);
		return cell;
	}

	//------------------------------------------------------------------

	public void read(DataInput in, int version) throws Exception
	{
		read(in, version, false, null);
	}

	/**
	 * The order must mirror write. For example, at version 150 the method reads pdfImageType (140
	 * or later), the quality fields (8 or later), imageOption (133 or later), the URL (11 or
	 * later) and the path (146 to 159). It skips the flash values, and reads the image block only
	 * when pack is set. At version 162 the path is not read.
	 */
	public void read(DataInput in, int version, boolean pack, FileInMemTable subFilesTable) throws Exception
	{
		super.read(in, version);
		imageType = in.readInt();

		if (version >= 140)
			pdfImageType = in.readInt();

		if(version >= 8)
		{
			jpegQuality = in.readInt();
			pngCompression = in.readInt();
			isGIFTransparent = in.readBoolean();
		}
		if (in instanceof VersioningDataInput && version >= 299)
		{
			flashFrameCount = in.readInt();
			flashFrameRate = in.readFloat();
		}
		if(version >= 133)
		{
			
			imageOption = in.readInt();
		}
		if(version >= 11)
		{
			String tmp = IOUtil.readStr(in);
			imageURL = (tmp==null)?null:new URL(tmp);
		}
		if((version >= 146 && version < 160) || version >= 164)
		{
			String tmp = IOUtil.readStr(in);
			imagePath = (tmp==null)?null:tmp;
		}

		// Image bytes follow when pack is set or the version is 201 or later. For a file: URL, the
		// prefix is stripped, imageURL is rebuilt through IOUtil.nameToURL2, and the bytes go to
		// WriteDataFile with subFilesTable instead of imageData. Otherwise, including when there
		// is no URL, or when WriteDataFile throws IOException, the bytes are kept through
		// setBytes.
		if(pack || version >= 201)
		{
			boolean hasImageData = in.readBoolean();
			if (hasImageData) 
			{
				int count = in.readInt();
				byte barray [] = readImageBytes(in, count);

				try
				{
					WriteDataFile wdfile = new WriteDataFile();

					String filename = "";
					if (imageURL != null)
						filename = imageURL.toString();

					filename = filename.replace('\\', '/');
					if (filename.startsWith("file:/"))
					{
						filename = filename.substring(6);
						imageURL = new URL(IOUtil.nameToURL2(filename));
						wdfile.output(subFilesTable, barray, filename);
					}
					else
	 					setBytes(barray);
				} catch (IOException ex) {
					setBytes(barray);	
				}
			}
		}
	}

	/**
	 * A negative length is rejected before the array is allocated. readFully throws EOFException
	 * if the stream ends before count bytes.
	 */
	private static byte[] readImageBytes(DataInput in, int count) throws IOException
	{
		if (count < 0)
			throw new IOException("Invalid image data length: " + count);
		byte barray [] = new byte[count];
		in.readFully(barray);
		return barray;
	}

	public String toString()
	{
		return getText();
	}

	/**
	 * This gives callers that know only IReportImage a way to create a new cell. The settings
	 * match what the constructor already applies.
	 */
	public IReportImage createReportImage(String name)
	{
		ReportImage ret = new ReportImage(name);
		ret.setVAlign((short)1);
		ret.setWidth(3);
		ret.setHeight(3);
		return ret;
	}

	//------------------------------------------------------------------

}
