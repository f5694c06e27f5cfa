/*
 * Collects static helpers used across the program: binary serialization of strings, colors, fonts
 * and arrays over DataInput/DataOutput (and VersioningDataOutput, which takes a version on every
 * write), turning file names into URL strings, file and stream creation that reroutes paths
 * through ServerMessage when running as a servlet, and environment probes that cache their answers
 * in static Boolean fields. Each write helper pairs with a read helper expecting the same byte
 * layout, such as a boolean null flag before a value or an int length of -1 for a null array, so
 * both sides must call them in the same order. A few methods talk to the server through an
 * IConnection, sending a short request code and reading back a string or a status int. Off-screen
 * image and graphics helpers prefer Java 2D buffers and fall back to a temporary AWT Frame.
 */
package sellerio.common.util.internal;

import java.applet.Applet;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

public final class IOUtil{
	//Maximum chunk length passed to writeUTF (64K byte limit, up to 3 bytes per char)
	private static final int MAX_STRING_LENGTH=21845;

	/**
	 * When true, getCodeBase rewrites the applet code base, and createFileInputStream and
	 * createFile resolve names in a sibling directory one level up, ahead of any servlet path
	 * mapping.
	 */
	public static boolean isUsingEspressOrganizerApplet=false;
	/**
	 * Tri-state caches: null means not yet probed; the first call to the matching is... method
	 * stores TRUE or FALSE and later calls return the stored value without probing again.
	 */
	private static Boolean isJava2D=null;
	private static Boolean isJava14=null;
	private static Boolean isMac=null;
	private static Boolean isJimiIncluded=null;
	private static Boolean isXMLIncluded=null;
	/**
	 * Created lazily by getRandomColor and seeded from the current time.
	 */
	private static Random random=null;

	/**
	 * Pairs with writeString; a null written there comes back as an empty string, since null and
	 * empty produce the same bytes.
	 */
	public static final String readString(DataInput in) throws IOException{
		return in.readUTF();
	}

	/**
	 * The old format is a zero-terminated byte run decoded with the platform default charset; the
	 * zero is consumed but not returned. The buffer starts at 60 bytes and doubles when full, e.g.
	 * storing the 60th byte grows it to 120.
	 */
	public static final String readString(DataInput in, boolean isUTF) throws IOException{
		//This supports reading both new and old format
		if(isUTF){
			return in.readUTF(); //new format
		}

		// read into an array, then turn to a string
		short size=60;
		byte[ ] barray=new byte[size];
		byte c;
		int i=0;
		while((c=in.readByte( ))!=0) {
			barray[i++]=c;
			if (i==size) {
				byte [] barray2=new byte[2*size];
				System.arraycopy(barray,0,barray2,0,size);
				size*=2;
				barray=barray2;
			}
		}
		return (new String(barray,0,i));
	}

	/**
	 * Never writes null; use writeStr when null must survive the round trip.
	 */
	public static final void writeString(DataOutput out, String string) throws IOException{
		if(string==null) {
			out.writeUTF("");
		}else {
			out.writeUTF(string);
		}
	}

	/**
	 * Layout is a short chunk count followed by that many UTF chunks. Example: 50000 chars gives
	 * ceil(50000/21845)=3 chunks of 21845, 21845 and 6310 chars. Null or empty writes count 1 and
	 * one empty chunk, so readLongString returns an empty string, not null.
	 */
	public static final void writeLongString(DataOutput out, String string) throws IOException{
		if(string==null || string.length()==0) {
			out.writeShort(1);
			out.writeUTF("");
		}else{
			//writeUTF is limited to 64K bytes, so the string is split into chunks of MAX_STRING_LENGTH chars.
			out.writeShort((short)(Math.ceil(string.length()/(double)MAX_STRING_LENGTH)));
			while (string.length()>MAX_STRING_LENGTH) {
				out.writeUTF(string.substring(0,MAX_STRING_LENGTH));
				string=string.substring(MAX_STRING_LENGTH);
			}
			out.writeUTF(string);
		}
	}

	/**
	 * Reads the chunk count as a signed short and concatenates the chunks in order, mirroring
	 * writeLongString.
	 */
	public static final String readLongString(DataInput in) throws IOException{
		int count=in.readShort();
		StringBuffer result=new StringBuffer();
		for(int i=0;i<count;i++) {
			result.append(in.readUTF());
		}
		return result.toString();
	}


	/**
	 * Same null-to-empty rule as writeString, with the version handed to the versioning stream.
	 */
	public static final void writeString(VersioningDataOutput vdo, String string, short version) throws IOException{
		if(string==null) {
			vdo.writeUTF("",version);
		}else {
			vdo.writeUTF(string,version);
		}
	}

	/**
	 * A true flag means null and nothing follows; otherwise false is followed by the UTF string.
	 * readStr reads this layout back and restores null.
	 */
	public static final void writeStr(DataOutput out, String string) throws IOException{
		if(string==null){
			out.writeBoolean(true);
		}else{
			out.writeBoolean(false);
			out.writeUTF(string);
		}
	}

	public static final void writeStr(VersioningDataOutput vout,String string,short version) throws IOException{
		if(string==null){
			vout.writeBoolean(true,version);
		}else{
			vout.writeBoolean(false,version);
			vout.writeUTF(string,version);
		}
	}

	public static final String readStr(DataInput in) throws IOException{
		if(in.readBoolean()){
			return null;
		}else{
			return in.readUTF();
		}
	}


	/**
	 * Writes a null flag, then the packed ARGB int from getRGB. readColor rebuilds it with
	 * Color(int), which ignores the top byte, so the color comes back opaque.
	 */
	public static final void writeColor(DataOutput out, Color color) throws IOException{
		if(color==null){
			out.writeBoolean(true);
		}else{
			out.writeBoolean(false);
			out.writeInt(color.getRGB());
		}
	}

	public static final Color readColor(DataInput in) throws IOException{
		if(in.readBoolean()) {
			return null;
		}
		return new Color(in.readInt());
	}

	/**
	 * Writes name, style and size; font must not be null. readFont reads them in the same order
	 * because Java evaluates constructor arguments left to right.
	 */
	public static final void writeFont(DataOutput out, Font font) throws IOException{
		writeString(out,font.getName());
		out.writeInt(font.getStyle());
		out.writeInt(font.getSize());
	}

	public static final Font readFont(DataInput in) throws IOException{
		return new Font(readString(in,true),in.readInt(),in.readInt());
	}

	/**
	 * Writes the first size elements with no length prefix, so the reader must pass the same size
	 * to readInts.
	 */
	public static final void writeInts(DataOutput out,int iarray[],int size) throws IOException{
		for(int i=0;i<size;i++) {
			out.writeInt(iarray[i]);
		}
	}

	public static final void writeInts(VersioningDataOutput out,int[] iarray,int size,short featureVersion) throws IOException
	{
		for(int i=0;i<size;i++) {
			out.writeInt(iarray[i],featureVersion);
		}
	}

	public static final int [] readInts(DataInput in,int size) throws IOException{
		int iarray[]=new int[size];
		for(int i=0;i<size;i++) {
			iarray[i]=in.readInt();
		}
		return iarray;
	}


	//barray can be null
	public static final void writeBooleans(VersioningDataOutput out, boolean barray[],short featureVersion) throws IOException
	{
		// -1 marks a null array; readBooleans treats any negative length as null.
		int size = barray!=null ? barray.length : -1;
		out.writeInt(size,featureVersion);
		if(barray != null) {
			for(int i =0;i < size;i++) {
				out.writeBoolean(barray[i],featureVersion);
			}
		}
	}
	//barray can be null
	public static final void writeBooleans(DataOutput out,boolean barray[]) throws IOException{
		int size=barray!=null ? barray.length : -1;
		out.writeInt(size);
		if(barray!=null) {
			for(int i=0;i<size;i++) {
				out.writeBoolean(barray[i]);
			}
		}
	}

	//barray can be null
	public static final boolean[] readBooleans(DataInput in) throws IOException{
		int size=in.readInt();
		if(size<0) {
			return null;
		}
		boolean barray[]=new boolean[size];
		for(int i=0;i<size;i++) {
			barray[i]=in.readBoolean();
		}
		return barray;
	}

	//farray can be null
	public static final void writeFloats(DataOutput out, float farray[]) throws IOException{
		// Same -1 convention for null; the loop never runs then because size is negative.
		int size=farray!=null ? farray.length : -1;
		out.writeInt(size);
		for(int i=0;i<size;i++) {
			out.writeFloat(farray[i]);
		}
	}

	//strings can be null
	public static final String[] readStrings(DataInput in) throws IOException
	{
		// Elements go through readString, so null elements written by writeStrings come back as
		// empty strings.
		int size=in.readInt();
		if(size<0) {
			return null;
		}
		String result[]=new String[size];
		for(int i=0;i<size;i++) {
			result[i]=readString(in);
		}
		return result;
	}

	//strings can be null
	public static final void writeStrings(DataOutput out,String array[]) throws IOException
	{
		int size=array!=null ? array.length : -1;
		out.writeInt(size);
		if(array!=null) {
			for(int i=0;i<size;i++) {
				writeString(out,array[i]);
			}
		}
	}

	/**
	 * Delegates with no base path; a non-URL name is prefixed with the applet's code base.
	 */
	public static String nameToURL(Applet applet,String name){
		return nameToURL(applet,null,name);
	}

	public static String nameToURL(String path,String name){
		return nameToURL(null,path,name);

	}

	/**
	 * Name is first normalized by nameToURL2 and must not be null. An absolute URL is returned as
	 * is; with an applet, the code base is prefixed; otherwise path and the raw name are joined
	 * with the platform separator and normalized again, e.g. path "C:\data" and name "a.txt" give
	 * "file:/C:/data/a.txt".
	 */
	public static String nameToURL(Applet applet,String path,String name){
		String newname=nameToURL2(name);
		if(newname.startsWith("http://") || newname.startsWith("https://") || newname.startsWith("file:/")) {
			return newname;
		}
		if(applet!=null) {
			return getCodeBase(applet)+newname;
		}

		return nameToURL2(path+File.separatorChar+name);
	}

	/**
	 * Backslashes are turned into forward slashes before the prefix test, so "file:\x" also counts
	 * as a URL.
	 */
	public static boolean isURL(String name){
		if(name == null) {
			return false;
		}

		name = name.replace('\\','/');
		if(name.startsWith("http://") || name.startsWith("https://") || name.startsWith("file:/")) {
			return true;
		}

		return false;
	}

	public static String nameToURL2(String name){
		int idx;
		if(name==null) {
			return null;
		}

		name=name.replace('\\','/');
		if(name.startsWith("http://") || name.startsWith("https://") || name.startsWith("file:/")) {
			return name;
		}
		if(name.startsWith("/")){
			String userdir=System.getProperty("user.dir");
			idx=userdir.indexOf(':');
			if(idx<0) {
				return "file://"+name;
			}

			return "file:/"+userdir.substring(0,idx)+"|"+name;
		}

		if(name.length()>1){
			String name2=name.substring(1);
			if(name2.startsWith(":/")) {
				return "file:/"+name;
			}

			if(name.length()>2){
				name2=name.substring(2);
				if(name2.startsWith(":/")) {
					return "file:/"+name;
				}
			}
		}
		return name;
	}

	//Like nameToURL2, but without reading the user.dir system property
	public static String nameToURL3(String name){
		if(name==null) {
			return null;
		}

		name=name.replace('\\','/');
		if(name.startsWith("http://") || name.startsWith("https://") || name.startsWith("file:/")) {
			return name;
		}

		if(name.startsWith("/")) {
			return "file://"+name;
		}

		if(name.length()>1){
			String name2=name.substring(1);
			if(name2.startsWith(":/")) {
				return "file:/"+name;
			}

			if(name.length()>2){
				name2=name.substring(2);
				if(name2.startsWith(":/")) {
					return "file:/"+name;
				}
			}
		}
		return name;
	}

	/**
	 * Uses the applet code base host; any exception, including a null applet, falls back to the
	 * local host name, and failing that to an empty string.
	 */
	public static final String getHostName(Applet applet){
		String hostname;
		try{
			hostname=(applet.getCodeBase()).getHost();
		}catch(Exception ex){
			try {
				hostname=InetAddress.getLocalHost().getHostName();
			} catch(Exception ex2){
				hostname="";
			}
		}
		return hostname;
	}
	/**
	 * With the flag set, the last occurrence of the directory name in the literal and everything
	 * after it are replaced by the sibling directory name. Any exception, e.g. a null applet,
	 * gives an empty string.
	 */
	public static final String getCodeBase(Applet applet){
		try{
			String s=applet.getCodeBase()+"";
			if(!isUsingEspressOrganizerApplet) {
				return s;
			}

			int i=s.lastIndexOf("EspressOrganizer");
			if(i>=0){
				s=s.substring(0,i)+"EspressQuery/";
				return s;
			}

			return s;
		}catch(Exception ex){
			return "";
		}
	}

	/**
	 * The applet flag is checked before servlet mapping, so in that mode ServerMessage.getPath is
	 * never applied.
	 */
	public static final FileInputStream createFileInputStream(String fileName) throws IOException{
		if(isUsingEspressOrganizerApplet) {
			return new FileInputStream(".."+File.separator+"EspressQuery"+File.separator+fileName);
		}
		if(ServerMessage.isServlet()) {
			fileName=ServerMessage.getPath(fileName);
		}
		return new FileInputStream(fileName);
	}

	/**
	 * Unlike the input side, there is no applet-flag branch here; only servlet mapping applies.
	 */
	public static final FileOutputStream createFileOutputStream(String fileName) throws IOException{
		if(ServerMessage.isServlet()) {
			fileName=ServerMessage.getPath(fileName);
		}
		return new FileOutputStream(fileName);
	}

	public static final File createFile(String fileName){
		if(isUsingEspressOrganizerApplet) {
			return new File(".."+File.separator+"EspressQuery"+File.separator+fileName);
		}
		if(ServerMessage.isServlet()) {
			fileName=ServerMessage.getPath(fileName);
		}
		return new File(fileName);
	}

	/**
	 * Closes quietly: any exception from close is ignored so callers can use it in finally blocks.
	 */
	public static final void closestream(InputStream stream){
		if(stream!=null){
			try{
				stream.close();
			}catch(Exception ex){
			}
		}
	}

	public static final void closestream(OutputStream stream){
		if(stream!=null){
			try{
				stream.close();
			}catch(Exception ex){
			}
		}
	}

	/**
	 * With an applet, reads from the code base URL plus filename; otherwise from the absolute
	 * local path. Returns the trimmed first line, or defaultstr on any failure, including an empty
	 * file where readLine returns null. The stream is always closed in finally.
	 */
	public static final String readLineFromFile(String filename, String defaultstr, Applet applet){
		InputStream instream=null;
		String s=defaultstr;
		try{
			File file=new File(filename);
			String absFilePath=file.getAbsolutePath();
			instream=applet!=null ? (new URL(getCodeBase(applet)+filename)).openStream() : new FileInputStream(absFilePath);
			s=(new BufferedReader(new InputStreamReader(instream))).readLine().trim();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closestream(instream);
		}

		return s;
	}

	/**
	 * writeBytes keeps only the low byte of each char, and a newline is appended. Returns false on
	 * any failure after closing the stream.
	 */
	public static final boolean writeLineToFile(String filename, String line) {
		DataOutputStream outstream=null;
		try {
			outstream=new DataOutputStream(new FileOutputStream(filename));
			outstream.writeBytes(line+"\n");
		} catch(Exception ex) {
			closestream(outstream);
			return false;
		}
		closestream(outstream);
		return true;
	}

	public static final String convertString(byte[] b){
		int i=b.length;
		char[] value=new char[i];
		while(i-->0) {
			value[i]=(char)(b[i]&0xFF);
		}
		return new String(value);
	}

	public static final byte[] convertByte(String s){
		int n=s.length();
		byte[] b=new byte[n];
		int i=-1;
		while(++i<n) {
			b[i]=(byte)s.charAt(i);
		}
		return b;
	}

	/**
	 * Passes bytes through Coder using the one-byte-per-char mapping above; decode reverses it the
	 * same way.
	 */
	public static final byte[] encode(byte[] b){
		return convertByte(Coder.encode(convertString(b)));
	}

	public static final byte[] decode(byte[] b){
		return convertByte(Coder.decode(convertString(b)));
	}

	/**
	 * Grabs width*height pixels in row-major order with scan width equal to width, and throws
	 * AWTException with the grabber status when grabbing fails.
	 */
	public static int[] getImageBuffer(int width,int height,Image image) throws Exception{
		int imagebuffer[]=new int[width*height];
		PixelGrabber grabber=new PixelGrabber(image,0,0,width,height,imagebuffer,0,width);
		if(!grabber.grabPixels()) {
			throw new AWTException("Grabber fail : "+grabber.status());
		}
		return imagebuffer;
	}


	public final static String extractHostName(String filename,Applet applet){
		int idx,idxS=filename.indexOf("https://",0);
		if(idxS>=0) {
			int idx2=filename.indexOf("/",idxS+8);
			if(idx2<0) {
				return getHostName(applet);
			}

			return filename.substring(idxS+8,idx2);
		}
		if((idx=filename.indexOf("http://",0))<0) {
			return (getHostName(applet));
		}

		int idx2=filename.indexOf("/",idx+7);
		if(idx2<0) {
			return (getHostName(applet));
		}

		return (filename.substring(idx+7,idx2));
	}

	public final static String extractHostPath(String filename,Applet applet){
		int idx,idxS=filename.indexOf("https://",0);
		if(idxS>=0) {
			int idx2=filename.indexOf("/",idxS+8);
			if(idx2<0) {
				return (getHostName(applet));
			}

			return filename.substring(idx2+1);
		}

		if((idx=filename.indexOf("http://",0))<0) {
			return filename;
		}

		int idx2=filename.indexOf("/",idx+7);
		if(idx2<0) {
			return (getHostName(applet));
		}

		return (filename.substring(idx2+1));
	}

	public static String getStackTrace(Throwable e){
		ByteArrayOutputStream bstream=new ByteArrayOutputStream();
		// The PrintWriter autoflushes on println, which printStackTrace uses, so the buffer is
		// full when read.
		e.printStackTrace(new PrintWriter(bstream,true));
		return bstream.toString();
	}

	/**
	 * Probes by loading the Graphics2D class; a load exception is cached as false.
	 */
	public static boolean isJava2D(){
		if(isJava2D!=null) {
			return isJava2D.booleanValue();
		}

		try{
			Class<?> objClass=Class.forName("java.awt.Graphics2D");
			if(objClass==null){
				isJava2D=Boolean.FALSE;
				return isJava2D.booleanValue();
			}
		}catch(Exception ex){
			isJava2D=Boolean.FALSE;
			return isJava2D.booleanValue();
		}
		isJava2D=Boolean.TRUE;
		return isJava2D.booleanValue();
	}

	/**
	 * Probes for javax.print.PrintService and caches the result.
	 */
	public static boolean isJava14(){
		if(isJava14!=null) {
			return isJava14.booleanValue();
		}

		try{
			Class<?> objClass=Class.forName("javax.print.PrintService");
			if(objClass==null){
				isJava14=Boolean.FALSE;
				return isJava14.booleanValue();
			}
		}catch(Exception ex){
			isJava14=Boolean.FALSE;
			return isJava14.booleanValue();
		}
		isJava14=Boolean.TRUE;
		return isJava14.booleanValue();
	}

	/**
	 * Compares the lower-cased os.name prefix with "mac"; cached after the first call.
	 */
	public static boolean isMac(){
		if(isMac!=null) {
			return isMac.booleanValue();
		}

		String osSystem=System.getProperty("os.name");
		isMac=Boolean.valueOf(osSystem.toLowerCase().startsWith("mac"));
		return isMac.booleanValue();
	}

	/**
	 * Probes for the named class and caches whether it loaded.
	 */
	public static boolean isJimiIncluded(){
		if(isJimiIncluded!=null) {
			return isJimiIncluded.booleanValue();
		}

		try{
			Class<?> objClass=Class.forName("com.sun.jimi.core.Jimi");
			if(objClass==null){
				isJimiIncluded=Boolean.FALSE;
				return isJimiIncluded.booleanValue();
			}
		}catch(Exception ex){
			isJimiIncluded=Boolean.FALSE;
			return isJimiIncluded.booleanValue();
		}
		isJimiIncluded=Boolean.TRUE;
		return isJimiIncluded.booleanValue();
	}

	/**
	 * Eval versions and licenses of 20 or more always pass; otherwise the license must cover
	 * availableProcessors, e.g. license 4 on 8 CPUs returns false. An exception while counting
	 * returns true.
	 */
	public static boolean checkCPU(int license){

		if(ServerMessage.isEvalVersion()) {
			return true;
		}

		if(license>=20) {
			return true;
		}

		String os_name=System.getProperty("os.name");
		QbDebug.println(3,"Operating System Name = "+os_name);
		int noOfCPU=1;
		try{
			Runtime runtime=Runtime.getRuntime();
			noOfCPU=runtime.availableProcessors();
			QbDebug.println(3,noOfCPU+" CPU");
			return (license>=noOfCPU);
		}catch(Exception e){
		}
		return true;
	}

	public static boolean isXMLFormat(String fileName){
		// Case-insensitive extension test, so "A.XML" also matches.
		return fileName.toLowerCase().endsWith(".xml");
	}

	/**
	 * Both the DOM Node class and DocumentBuilder must load for the cached answer to be true.
	 */
	public static boolean isXMLIncluded(){
		if(isXMLIncluded!=null) {
			return isXMLIncluded.booleanValue();
		}

		try{
			Class<?> objClass=Class.forName("org.w3c.dom.Node");
			if(objClass==null){
				isXMLIncluded=Boolean.FALSE;
				return isXMLIncluded.booleanValue();
			}
			objClass=Class.forName("javax.xml.parsers.DocumentBuilder");
			if(objClass==null){
				isXMLIncluded=Boolean.FALSE;
				return isXMLIncluded.booleanValue();
			}
		}catch(Exception ex){
			isXMLIncluded=Boolean.FALSE;
			return isXMLIncluded.booleanValue();
		}
		isXMLIncluded=Boolean.TRUE;
		return isXMLIncluded.booleanValue();
	}

	/**
	 * Not cached: every call probes the class again.
	 */
	public static boolean isChartPackageExisted(){
		boolean temp=false;
		try{
			Class<?> objClass=Class.forName("sellerio.chart.Chart");
			if(objClass!=null) {
				temp=true;
			}
		}catch(Exception e){
		}
		return temp;
	}

	public static Color getRandomColor(){
		if(random==null) {
			random=new Random(System.currentTimeMillis());
		}

		int red=0,green=0,blue=0;
		try{
			// nextInt()%256 lies in -255..255 and abs brings it to 0..255, e.g. -300%256 is -44,
			// giving 44.
			red=Math.abs(random.nextInt()%256);
			green=Math.abs(random.nextInt()%256);
			blue=Math.abs(random.nextInt()%256);
			return new Color(red,green,blue);
		}catch(Exception ex){
			return Color.green;
		}
	}

	/**
	 * Code 0 means no error and returns null; codes 1-4 have fixed English text; any other code
	 * uses the localized unknown-code text plus the number, e.g. 7 ends in " 7!".
	 */
	public static final String getErrorString(int code){
		if(code==0) {
			return null;
		}

		String scode;
		switch(code){
			case 1:
				scode="Unable to read data from database !";
				break;

			case 2:
				scode="Server out of memory.\nPlease go to the Data menu and change the display row and refresh the page.";
				break;

			case 3:
				scode="Failed to write the file to disk !";
				break;

			case 4:
				scode="Too many users are currently logged onto the server.\n Please try again later.";
				break;

			default:
				scode=LanguageEncoder.getText("Unknown error code")+" "+code+"!";
				break;
		}// end of switch
		return scode;
	}


	/**
	 * Without a server but behind a load balancer, the local user.dir is used. Otherwise one short
	 * request code is sent, the content length set before the body is written, and a UTF string
	 * read back. Any failure closes the connection and returns an empty string.
	 */
	public static String getWorkingDirectory(){
		if((!ServerMessage.useServer) && ServerMessage.isLoadBalancer) {
			return System.getProperty("user.dir");
		}

		IConnection socket=null;
		String directory="";
		try{
			socket=ServerMessage.createConnection();
			//writing data format to the stream
			ByteArrayOutputStream bstream=new ByteArrayOutputStream(1024);
			DataOutputStream out=new DataOutputStream(bstream);
			out.writeShort(26002);
			//writing data to the stream				
			byte[] array=bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			//sending request to server for send back data
			socket.getOutputStream().flush();
			//reading the data from server in stream format.
			DataInputStream din=new DataInputStream(socket.getInputStream());
			directory=readString(din,true);
			socket.close();
		}catch(Exception ex){
			try{
				if(socket!=null) {
					socket.close();
				}
			}catch(Exception exp){
			}
		}
		return directory;
	}

	/**
	 * Falls back to a new, never-shown Frame when ServerMessage has no component.
	 */
	public static Component getOffScreenComponent(){
		Component comp=ServerMessage.getComponent();
		if(comp==null) {
			comp=new Frame();
		}

		return comp;
	}

	public static Graphics getOffScreenGraphics(){
		return getOffScreenGraphics(10,10);
	}

	/**
	 * Tries the Java 2D buffered graphics first; otherwise a temporary Frame gets a peer via
	 * addNotify, because AWT createImage returns null on a non-displayable component, and the peer
	 * is released afterwards. Returns null if both fail.
	 */
	public static Graphics getOffScreenGraphics(int width, int height){
		Graphics g=null;
		if(isJava2D()) {
			g=Java2DUtil.getBufferedGraphics(width,height);
		}
		if(g!=null) {
			return g;
		}

		//fall back to an image created by a temporary frame
		try{
			Frame frame=new Frame();
			frame.addNotify();
			Image image=frame.createImage(width,height);
			frame.removeNotify();
			return image.getGraphics();
		}catch(Exception e){
		}
		return g;
	}

	/**
	 * Synchronized on the class, like the three-argument overload it calls.
	 */
	public synchronized static Image getOffScreenImage(int w, int h){
		return getOffScreenImage(null, w, h);
	}

	/**
	 * Tries, in order, an RGB BufferedImage without alpha, the component's createImage, then a
	 * temporary Frame with a peer, each only if the previous step gave null.
	 */
	public synchronized static Image getOffScreenImage(Component component, int w,int h){
		Image image=null;
		if(IOUtil.isJava2D()) {
			image=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		}

		if((image==null)&&(component!=null)) {
			image=component.createImage(w,h);
		}

		if(image==null){
			Frame frame=new Frame();
			frame.addNotify();
			image=frame.createImage(w, h);
			frame.removeNotify();
		}
		return image;
	}

	/**
	 * Does nothing unless useServer is set. The request is the request code, false, then the file
	 * name; the reply is an int status, and nonzero raises an exception.
	 */
	public static void releaseFileLock(String filename) throws Exception{
		if(!ServerMessage.useServer) {
			return;
		}
		//writing data into stream
		ByteArrayOutputStream bstream=new ByteArrayOutputStream(50);
		DataOutputStream dout=new DataOutputStream(bstream);
		dout.writeShort(26000);
		dout.writeBoolean(false);
		IOUtil.writeString(dout,filename);

		IConnection socket=ServerMessage.createConnection();
		String errmsg;
		try{
			byte[] array=bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
			errmsg=null;
		}
		catch(Exception ex){
			// Closes the connection before rethrowing so a failed write does not leave it open.
			socket.close();
			throw ex;
		}
		try{
			DataInputStream dstream=new DataInputStream(socket.getInputStream());
			int code=dstream.readInt();
			if(code!=0) {
				errmsg=LanguageEncoder.getText("Failed to release lock on file '")+filename+"'.";
			}
			dstream.close();
			socket.close();
		}
		catch(Exception ex){
			try{
				socket.close();
			}
			catch(Exception e){
			}
			throw ex;
		}
		// Thrown after the connection is already closed, outside the try blocks, so the close path
		// is not run twice.
		if(errmsg!=null) {
			throw new Exception(errmsg);
		}
	}
	/**
	 * True when any char is 0x80 or above, that is outside 7-bit ASCII; an empty string gives
	 * false.
	 */
	public static boolean containsUnicode(String str){
		for(int i=0;i<str.length();i++) {
			if(str.charAt(i)>=0x80) {
				return true;
			}
		}
		return false;
	}

	/**
	* Converts a byte [] array to String, each byte is represented as a 2-digit hex number.
	*/
	public static  String bytesToText(byte[] data){
		// toHexString of a negative byte gives eight digits, e.g. -1 gives "ffffffff", trimmed to
		// "ff"; 5 gives "5", padded to "05".
		StringBuffer datastr=new StringBuffer();
		for(int i=0;i<data.length;i++) {
			String bstr=Integer.toHexString((int)data[i]);
			while(bstr.length()<2) {
				bstr="0"+bstr;
			}
			bstr=bstr.substring(bstr.length()-2);
			datastr.append(bstr);
		}
		return datastr.toString();
	}

	/**
	 * Line breaks are removed, then hex pairs are parsed; values of 128 or more become negative,
	 * e.g. "ff" gives 255 and then -1. An odd trailing digit is ignored, input with no pairs
	 * returns null, and non-hex text throws NumberFormatException.
	 */
	public static  byte[] textToBytes(String datastr){
		Vector<Byte> bytes=new Vector<Byte>();
		datastr=QbUtil.replace(datastr,"\n","");
		datastr=QbUtil.replace(datastr,"\r","");
		for(int j=0;j<datastr.length()-1;j+=2){
			int b=Integer.parseInt(datastr.substring(j,j+2),16);
			if(b>=128) {
				b=-(256-b);
			}
			bytes.addElement((byte)b);
		}
		if(bytes.size()==0) {
			return null;
		}

		byte[] data=new byte[bytes.size()];
		for(int j=0;j<bytes.size();j++) {
			data[j]=bytes.elementAt(j).byteValue();
		}
		return data;
	}

	/**
	 * On Mac, ctrl alone is returned when the Java 1.4 probe succeeds, and ctrl or button 2
	 * otherwise; other systems use button 3.
	 */
	public static int getRightMouseClickMask(){
		if(isMac()){
			if(isJava14()) {
				return InputEvent.CTRL_MASK;
			}
			return InputEvent.BUTTON2_MASK | InputEvent.CTRL_MASK;
		}
		return InputEvent.BUTTON3_MASK;
	}

	public static int getMultiObjSelectionMask(){
		if(isMac()) {
			// On Mac the command key selects multiple objects; elsewhere ctrl does.
			return InputEvent.META_MASK; //cmd key
		}
		return InputEvent.CTRL_MASK;
	}

	/**
	 * The working directory, with backslashes turned into slashes, is located in filepath, and the
	 * text after it plus one separator is returned, e.g. "C:/app/rpt/a.xml" with "C:/app" gives
	 * "rpt/a.xml". filepath is not normalized, so it must already use forward slashes to match.
	 */
	public static String toRelativePath(String filepath){
		String s=ServerMessage.getWorkingDirectory().replace('\\','/');
		int index=filepath.indexOf(s);
		if(index>=0) {
			return filepath.substring(index+s.length()+1);
		}
		return filepath;
	}

	public static ImageIcon getImageIcon(String iconPath) {
		Image image = getImage(iconPath);
		if (image != null) {
			return new ImageIcon(image);
		}
		return null;
	}

	/**
	 * A leading slash is added so the classpath lookup below starts at the root.
	 */
	public static Image getImage(String imgPath) {
		if (!imgPath.startsWith("/")) {
			imgPath = "/" + imgPath;
		}
		if(ServerMessage.isServlet() && !LCKey.isERES() && !LCKey.isDashboard()){
			String path = ServerMessage.getPath(imgPath);
			Pattern pattern = Pattern.compile("^(([a-zA-Z]:[\\\\\\/])|(/))(?:[a-zA-Z0-9])",Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(path);
			boolean isLocalPath = matcher.find();
			if(isLocalPath){
				path = "file:///" + path;
			}
			URL url = null;
			try {
				url = new URL(path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try{
				return ImageIO.read(url);
			}catch(IOException e){
				e.printStackTrace();
			}
			
		}

		// Returns null and prints a message when the resource is missing or cannot be decoded.
		InputStream inputStream = IOUtil.class.getResourceAsStream(imgPath);
		if (inputStream == null) {
			System.err.println(imgPath + " image not found.");
			return null;
		}
		try {   
			return ImageIO.read(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies in 1 KB blocks until read returns 0 or less, then flushes and closes both streams, so
	 * callers must not reuse either.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.flush();
		out.close();
	}

	/**
	 * The input is closed by copyStream.
	 */
	public static byte[] streamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		copyStream(in, bos);
		return bos.toByteArray();
	}

	/**
	 * Only ClassNotFoundException maps to false; forName also initializes the class when it loads.
	 */
	public static boolean isClassAvailable(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException c) {
			return false;
		}
	}
}
