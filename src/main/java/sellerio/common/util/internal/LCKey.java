/*
 * Reads the license key once for each server mode and turns it into static product flags and
 * limits on users, CPUs, viewers and host. The key comes from the classpath resource or, when that
 * resource is absent and a server is in use, from a server connection. readLicense decodes the key
 * with Coder and tells the plain-string 4X format from the XML format by prefix. It then hands off
 * to one of four process methods, each ending in setType to set the product flags. The static
 * initializer runs readLicense at class load, and resetLicense reads again only after
 * ServerMessage.useServer changes. The isValid guards throw IllegalArgumentException when a
 * product is off and may then check the machine through isValidMachine.
 */
package sellerio.common.util.internal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

/**
 * This class is used for verifying if the license key in this release is a
 * valid one.
 * 
 */
public class LCKey
{
    public static final String FREE_VERSION_TOOLTIP = "This feature is only included in full version, " +
    "please contact sales@vendor.example for more information.";
    public static final String FREE_VERSION_MSG = "This report contains charts/subreports/drilldowns,\n" +
    "and only can be opened in full version,\n" +
    "please contact sales@vendor.example for more information.";
    public static final String FREE_VERSION_ABOUT_MSG = "<html> This is a free trial version of EspressReport, with limited functionality." + 
    		"<br> If you want advanced functionality, such as Insert Charts, Sub-Reports," +
    		"<br> and Drill-Down reports in your report design, please contact sales@vendor.example.</html>";
    public static final String FREE_VERSION_SCHEDULER_MSG = "Report Scheduler is only included in full version.\n" +
    		"With Report Scheduler, you can export reports at a specific time or specific interval.\n" +
    		"For more information, please contact sales@vendor.example.";
    /**
     * Marker at the end of a decoded key; readLicense removes it and sets isFree, which makes
     * setType withhold the chart flag from ER keys.
     */
    public static final String FREE = "FREE";
    public static final String ERES = "ERES"; // ER and Dashboard
    public static final String ER = "ER";
    public static final String EC = "EC"; // chart 
    public static final String DASH = "DASH"; // dashboard
	/**
	 * Host value that isValidMachine accepts on any machine.
	 */
	private static final String SKIPHOST = "SELLERIO-I";
	/**
	 * Prefix of a host value followed by digits that hold an expiry; isValidMachine accepts it on
	 * any machine, but the process methods check that expiry against the clock.
	 */
	private static final String SKIPHOST_WITH_TIMEBOMB = "SELLERIO-E";

	/**
	 * A full match on the VERSION attribute of an XML key marks a release key, and group 1 is the
	 * major version, e.g. "R-V7X" gives "7".
	 */
	private static final String RELEASE_VERSION = "R-V([0-9]+)X";
	private static final String DOWNLOAD_VERSION = "D-V([0-9]+)X";

	/**
	 * Prefixes of the plain-string key formats, tested with startsWith before any XML parsing is
	 * tried.
	 */
	private static final String RELEASE_VERSION_4X = "R-V4X"; // 4x release key
	private static final String DOWNLOAD_VERSION_4X = "D-V4X"; // 4x key for download version check
	
    private static boolean isFree = false;
	private static boolean isChart = false;
	private static boolean isReport = false;
    private static boolean isERES = false;
	private static boolean isDashboard = false;
	/**
	 * Starts true, so a key that was never read counts as download, and isValidMachine then skips
	 * its CPU and host checks.
	 */
	private static boolean isDownload = true;
	/**
	 * Expiry in epoch milliseconds after the offset is removed; zero means no time bomb, as tested
	 * by isTimeBombVersion.
	 */
	private static long expirationDate = 0;
	private static int maxNoOfUser = 1;
	private static int maxNoOfCPU = 2; 
	private static String licenseHostName = null;

	/**
	 * Caches a passed machine check, so the CPU and host checks stop running once one call
	 * succeeds.
	 */
	private static boolean isValidMachine = false;
	/**
	 * Together with wasServerUsed, this lets readLicense and resetLicense return at once when a
	 * key was already read under the same useServer setting.
	 */
	private static boolean init = false; // has it been initialized?
	private static boolean wasServerUsed = false; // was the last run of this class using server?
		
	/**
	 * Attribute names in XML keys, which also serve as separators inside the 4X string keys.
	 */
	private static final String KEY_VERSION = "VERSION";
	private static final String USER = "USER";
	private static final String CPU = "CPU";
	private static final String VIEWER = "VIEWER";
	private static final String TYPE = "TYPE";
	private static final String HOST = "HOST";
	private static final String EXPIRE = "EXPIRE";
	
	/**
	 * Zero means no limit, which getMaxNoOfViewer reports as Integer.MAX_VALUE.
	 */
	private static int maxNoOfViewer = 0;
	private static String lcProdVersion = null;
 	/**
 	 * Text of the exception thrown during the read at class load, or null if that read succeeded.
 	 */
 	private static String error = null;
	
 	static{
		try
		{
		    // A failure here is printed and kept in error rather than thrown, so the class still
		    // loads, with the flags left as the failed read set them.
		    QbDebug.println(3, "INIT LCKEY...");
			readLicense();
		}catch(Exception ex)
 		{
			ex.printStackTrace();
			error = ex.toString();
 		}
 		
	}
	
	public static boolean isFree(){
	    return isFree;
	}

	public static boolean isChart()
	{
		return isChart;
	}
	
	public static boolean isReport()
	{
		return isReport;
	}
	
	public static boolean isERES()
    {
        return isERES;
    }
	
	public static boolean isDashboard()
	{
	    return isDashboard;
	}

	public static boolean isDashboardOnly(){
	    // True only for a DASH key, because setType turns isDashboard on without isERES only for
	    // that type.
	    return isDashboard && !isERES;
	}
	
    public static boolean isDownload()
    {
        return isDownload;
    }
	
	public static int getMaxNoOfUser()
	{
		return maxNoOfUser;
	}
	
	public static int getMaxNoOfCPU()
	{
		return maxNoOfCPU;
	}
	
	public static String getLicenseHostName()
	{
		if(licenseHostName == null)
			return ""; // return empty string instead of null
		return licenseHostName;
	}
	
	public static int getMaxNoOfViewer()
	{
		// An unset VIEWER limit, or a VIEWER value equal to its offset, counts as unlimited.
		if(maxNoOfViewer == 0)
		{
			return Integer.MAX_VALUE;
		}
		
		return maxNoOfViewer;
	}
	
    /**
     * Reset license when ServerMessage.useServer changed
     *
     */
    public static void resetLicense(){
        try{
	        // Proceeds only when no key has been read yet or the server mode has changed, so the
	        // readLicense call below sees the same condition and reads again.
	        if(init && ServerMessage.useServer == wasServerUsed)
	            return;
	        
	        QbDebug.println(3, "RESET LCKEY.....");
	        isChart = false;
	        isReport = false;
	        isERES = false;
	        isDashboard = false;
	        isDownload = true;
	        maxNoOfUser = 1;
	        maxNoOfCPU = 2;
	        licenseHostName = null;
	        isValidMachine = false;
	        readLicense();
        }catch(Exception ex){
            ex.printStackTrace();
            // Any read failure reaches the caller as an IllegalArgumentException that carries the
            // original exception's text.
            throw new IllegalArgumentException(ex.toString());
        }
    }

    /**
	 * Read the license key from QbKey.dat, or from the server when the key
	 * file is missing and a server is used, and determine which products are enabled.
	 * 
	 * @throws Exception
	 * 
	 */
	public static void readLicense() throws Exception
	{
	    if(init && ServerMessage.useServer == wasServerUsed)
	        return;
	    // Cleared first, so a failed read leaves the class uninitialized and the next call tries
	    // again.
	    init = false;
	    
		BufferedReader reader = null;
		try
		{
			// The encoded key is the first line of the classpath resource /QbKey.dat.
			InputStream in = LCKey.class.getResourceAsStream("/QbKey.dat");
			// Without the resource, a client in server mode takes all its flags from the server;
			// without the resource and without a server, the IOException below is thrown.
			if(in == null && ServerMessage.useServer)
			{
			    QbDebug.println(3, "CHECK LICENSE -- CLIENT...");
				getFromServer();
			}else
			{
			    QbDebug.println(3, "CHECK LICENSE -- SERVER...");
				if (in == null)
					throw new IOException("Please include qblicense.jar into your classpath");
				
				reader = new BufferedReader(new InputStreamReader(in));
				String code = reader.readLine();
				QbDebug.println(3, "READ CODE: " + code);
				// The decoded text is either a 4X string key or an XML document whose root
				// attributes hold the fields.
				String s = Coder.decode(code);
				QbDebug.println(3, "DECODE: " + s);
				
				boolean isKey4X = false;
				Element root = null;
                // String.replace removes every occurrence of the marker, so the rest is parsed
                // like a full key.
                if(s.endsWith(FREE)){
                    isFree = true;
                    s = s.replace(FREE, ""); // make it same as full version
                }
				// The 4X prefixes are tested first because those keys are not XML; any other text
				// must parse as XML, and its VERSION attribute then decides release or download.
				if(s.startsWith(RELEASE_VERSION_4X))
				{
				    QbDebug.println(3, "Release 4X Key");
    			    isDownload = false;
    			    isKey4X = true;
				}else if(s.startsWith(DOWNLOAD_VERSION_4X))
				{
				    QbDebug.println(3, "Download 4X Key");
    			    isDownload = true;
    			    isKey4X = true;
				}else
				{
    			    if((root = isValidLicense(s)) == null)
    			    {
    			        throw new IOException("Cannot Read License Key!");
    			    }
    			    
    			    if(isReleaseVersion(root))
    			    {
    			        QbDebug.println(3, "Release 6X Key");
    			        isDownload = false;
    			    }else
    			    {
    			        QbDebug.println(3, "Download 6X Key");
    			        isDownload = true;
    			    }
				}
				    
			    // Release keys carry user, CPU and host limits; download keys carry only the type
			    // and the expiry.
			    if(!isDownload)
			    {
			    	if(isKey4X)
			    		process4XReleaseLicense(s);
			    	else
						processReleaseLicense(root);
				}else
				{
					if(isKey4X)
						process4XDownloadLicense(s);
					else
						processDownloadLicense(root);
				}
			}
		} catch (IOException ex)
		{
			// An empty type matches no code in setType, so every product flag ends up false and
			// the key counts as download before the exception is rethrown; init stays false.
			setType("");
            isDownload = true; // fail check download type

			throw ex;
		}finally
		{
		    CloseUtils.close(reader);
		}

	    // Reached only after a successful read, so later calls under the same useServer return
	    // early.
	    wasServerUsed = ServerMessage.useServer;
	    init = true;
            QbDebug.println(3, "isRelease = " + !isDownload);
            QbDebug.println(3, "maxNoOfUser = " + maxNoOfUser);
            if(maxNoOfViewer > 0)
            	QbDebug.println(3, "maxNoOfViewer = " + maxNoOfViewer);
            else
            	QbDebug.println(3, "maxNoOfViewer = Unlimited");
            	
            QbDebug.println(3, "maxNoOfCPU = " + maxNoOfCPU);
            QbDebug.println(3, "licenseHostName = " + licenseHostName);
            QbDebug.println(3, "ORGANIZER = " + isERES);
            QbDebug.println(3, "REPORT = " + isReport);
            QbDebug.println(3, "CHART = " + isChart);
            QbDebug.println(3, "DASH = " + isDashboard);
	    
	    // ServerMessage.product is 1 when reports are enabled and 0 otherwise.
	    if(isReport)
	        ServerMessage.product = 1;
	    else
	        ServerMessage.product = 0;
	}

    /**
     * Process the license information in Download version.
     * 
     * @param root
     * @throws Exception
     */
    private static void processDownloadLicense(Element root) throws Exception
    {
        // check EXPIRE
        {
            // A missing EXPIRE attribute reads as an empty string, so missing, empty and "0" all
            // mean no expiry. Otherwise the stored number minus the offset gives the expiry, e.g.
            // 1000247809 gives 1000000000.
            String tmp = root.getAttribute(EXPIRE);
            if(tmp != null && !tmp.equals("0") && !tmp.equals(""))
            {
                long expire = Long.parseLong(tmp) - 247809L;
                expirationDate = expire;
                if (System.currentTimeMillis() >= expire) // if license expires
                {
                    throw new IOException("Your evaluation copy has expired!" +
                            "  Please contact sales@vendor.example for purchasing information.");
                }
            }
        }

        // The type is set only after the expiry check, so an expired key throws first and
        // readLicense's catch clears the flags.
        String tmp = root.getAttribute(TYPE);
        setType(tmp);
    }

    private static void process4XDownloadLicense(String s) throws IOException
    {
    	// 4X download key do not have user and cpu info, so no need to obtain those info
    	// just obtain type and expire;
    	s = s.substring(DOWNLOAD_VERSION_4X.length());
		// After the prefix the layout is <expiry digits>TYPE<type>, e.g. "1000247809TYPEER" gives
		// expiry 1000000000 and type "ER".
		int k = s.indexOf(TYPE);
		long ext =  Long.parseLong(s.substring(0, k)) - 247809L;
		expirationDate = ext;
		if (System.currentTimeMillis() >= ext) 
		{
			throw new IOException("Your evaluation copy has expired!" +
					"  Please contact sales@vendor.example for purchasing information.");
		}
		
		String type = s.substring(k + TYPE.length());
		setType(type);
	}


	/**
	 * Parses the license as an XML document.
	 * @param s
	 * @return  Element
	 * The root element of the parsed document, or null if it cannot be parsed.
	 */
	private static Element isValidLicense(String s)
	{
		 // Any parse failure returns null, which readLicense reports as "Cannot Read License
		 // Key!".
		 Element root;
		
	     //Set the document factory and build it
	     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	     try
	     {
	            try
	            {
	                // Parsers that don't support this feature throw, and that failure is ignored,
	                // leaving entity expansion turned off on the next line.
	                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            }catch (Exception ignore)
	            {
	            }
	            factory.setExpandEntityReferences(false);
	            DocumentBuilder builder = factory.newDocumentBuilder();
	
	            byte[] currentXMLBytes = s.getBytes();
	            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(currentXMLBytes);
	            Document document = builder.parse(byteArrayInputStream);
	            root = document.getDocumentElement();
	            
	            return root;
     	 }catch (Exception ioe)
	     {
	    	 QbDebug.println(3, "Error checking is valid license: " + ioe.getMessage());
			 return null;
	     }
	}

	private static boolean isTimeBombVersion()
	{
	    // Any positive expiry, whether from EXPIRE or from a time-bomb host, turns on the
	    // access-key checks below.
	    return expirationDate > 0;
	}
	
    /**
     * Checks whether the stored access key is out of date and should be
     * rewritten with the current time.
     * 
     * @param lastAccessKey
     * @throws Exception
     */
    public static boolean isRewriteNewKey(String lastAccessKey) throws Exception
    {
        // Keys without an expiry never need rewriting. A stored key decodes to a time plus 153287,
        // e.g. "1000153287" gives 1000000000. A decoded time past expirationDate throws, and a
        // time not ahead of the clock returns true, so the caller rewrites the key with
        // getCurrentKey.
        if(!isTimeBombVersion())
            return false;
        
        long lastAccessTime = Long.parseLong(Coder.decode(lastAccessKey)) - 153287L;
        
        if(lastAccessTime > expirationDate)
            throw new IOException("Your evaluation copy has expired!  Please contact sales@vendor.example for purchasing information.");
        
        return !isLatestTime(lastAccessTime);
    }
    
    /**
     * Get the key with current time that will be used to rewrite the access key
     * 
     */
    public static String getCurrentKey()
    {
        if(!isTimeBombVersion())
            return null;
        
        // Adds the same offset that isRewriteNewKey and isLatestKey subtract, so a key written now
        // decodes back to the current time.
        return Coder.encode(System.currentTimeMillis() + 153287L + "");
    }
    
    public static boolean isLatestKey(String lastAccessKey)
    {
        // True only while the decoded time is ahead of the clock; unlike isRewriteNewKey, this
        // checks neither expiry nor time-bomb state.
        long lastAccessTime = Long.parseLong(Coder.decode(lastAccessKey)) - 153287L;
        
        return isLatestTime(lastAccessTime);
    }
    
    private static boolean isLatestTime(long lastAccessTime)
    {
        return lastAccessTime > System.currentTimeMillis();
    }
	
	
    /**
     * Process the license information in Release version.
     * 
     * @param root
     * @throws Exception
     */
    private static void processReleaseLicense(Element root) throws Exception
    {
        // Veriy Version Here
        String version = root.getAttribute(KEY_VERSION);
		Pattern releasePattern = Pattern.compile(RELEASE_VERSION);
		Matcher matcher = releasePattern.matcher(version);
		// readLicense has already confirmed the match through isReleaseVersion, and this call is
		// needed before group(1) can be read.
		matcher.matches();

		lcProdVersion = matcher.group(1);

		// Verify that the key's version matches the current release version
		if (!lcProdVersion.equals("0")) { // always match the version 
			String curProdVersion = "7.0";
			int periodInd = curProdVersion.indexOf('.');
			String curMajorVersion = "";
			if (periodInd == -1)
				curMajorVersion = curProdVersion;
			else
				curMajorVersion = curProdVersion.substring(0, periodInd);

			if (!curMajorVersion.equals(lcProdVersion)) {
				throw new IOException("The license key is for major version " + lcProdVersion + " and does not match the current release version.");
			}
		}
    
        // check USER
        String tmp = root.getAttribute(USER);
        // Each count is stored plus its own fixed offset, e.g. a USER value of 101081 gives 5
        // users.
        maxNoOfUser = (int) (Long.parseLong(tmp) - 101076L);
        
        // check CPU
        tmp = root.getAttribute(CPU);
        maxNoOfCPU = (int) (Long.parseLong(tmp) - 42666L);
  
        // check HOST
        tmp = root.getAttribute(HOST);
        licenseHostName = tmp;
        
        // A host of the form SELLERIO-E<digits> also holds an expiry, stored with the same offset
        // as EXPIRE. isValidMachine accepts such a host on any machine.
        if(licenseHostName.startsWith(SKIPHOST_WITH_TIMEBOMB))
        {
            // The digits after the prefix use the same offset as EXPIRE, e.g. SELLERIO-E1000247809
            // gives an expiry of 1000000000.
            long ext =  Long.parseLong(licenseHostName.substring(SKIPHOST_WITH_TIMEBOMB.length())) - 247809L;
            expirationDate = ext;
            if (System.currentTimeMillis() >= ext) // if license expires
            {
                throw new IOException("Your copy has expired!  Please contact sales@vendor.example for purchasing information");
            }
        }

        // check EXPIRE
        {
            tmp = root.getAttribute(EXPIRE);
            // A host time bomb and EXPIRE can both be present; when both are set, the EXPIRE value
            // replaces the expiry taken from the host.
            if(tmp != null && !tmp.equals("0") && !tmp.equals(""))
            {
                long ext = Long.parseLong(tmp) - 247809L;
                System.out.println(new Date(ext).toLocaleString());
                expirationDate = ext;
                if (System.currentTimeMillis() >= ext) // if license expires
                {
                    throw new IOException("Your copy has expired!  Please contact sales@vendor.example for purchasing information.");
                }
            }
        }
        
        // check TYPE
        tmp = root.getAttribute(TYPE);
        setType(tmp);
        
        // check VIEWER
        tmp = root.getAttribute(VIEWER);
        // The offset is subtracted here too, e.g. a VIEWER value of 902565 gives 0, which means
        // unlimited.
        maxNoOfViewer = (int) (Long.parseLong(tmp) - 902565L);
    }
    
	private static void process4XReleaseLicense(String s) throws IOException
	{
		// obtain user, cpu, host info and type; expiration is only checked for time bomb hosts
		s = s.substring(RELEASE_VERSION_4X.length());
		// After the prefix the layout is <users>CPU<cpus>TYPE<type>HOST<host>, e.g.
		// "101081CPU42668TYPEERHOSTSELLERIO-I" gives 5 users, 2 CPUs, type ER and host SELLERIO-I.
		int k = s.indexOf(CPU);
		maxNoOfUser = (int) (Long.parseLong(s.substring(0, k)) - 101076L);
		int l = s.indexOf(TYPE);
		String cpuStr = s.substring(k + CPU.length(), l);
		maxNoOfCPU = (int) (Long.parseLong(cpuStr) - 42666L);
		
		String type = null;
		int m = s.indexOf(HOST);
		type = s.substring(l + TYPE.length(), m);
		licenseHostName = s.substring(m + HOST.length());
		
		// This format has no EXPIRE field, so only a time-bomb host can make the key expire.
		if(licenseHostName.startsWith(SKIPHOST_WITH_TIMEBOMB))
        {
            long ext =  Long.parseLong(licenseHostName.substring(SKIPHOST_WITH_TIMEBOMB.length())) - 247809L;
            expirationDate = ext;
            if (System.currentTimeMillis() >= ext) // if license expires
            {
                throw new IOException("Your copy has expired!  Please contact sales@vendor.example for purchasing information.");
            }
        }
		
		setType(type); // set report type
	}

	private static boolean isReleaseVersion(Element root) throws Exception
    {
		String version = root.getAttribute(KEY_VERSION);
		Pattern releasePattern = Pattern.compile(RELEASE_VERSION);
		Matcher matcher = releasePattern.matcher(version);
		// A VERSION that is missing, or anything other than a full R-V<digits>X, makes the key a
		// download key.
		boolean matchResult = matcher.matches();
		return matchResult;
    }
	
	//Get the license key from server
	private static void getFromServer() throws Exception
	{
	    if(!ServerMessage.useServer && ServerMessage.isLoadBalancer)
	        return;
	    
		IConnection socket = ServerMessage.createConnection();
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout; 
		dout = new DataOutputStream(bstream);
	
		// The request is one short code, and its byte length is set on the connection before the
		// bytes are written.
		short slaveType = 31010;
		
        dout.writeShort(slaveType);
 		try
		{
            byte[] array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
		}catch (Exception ex)
		{
		    // A failed send closes the connection before the exception is rethrown.
		    socket.close();
		    throw ex;
		}
		try
		{
			//Wait for the server response. 
			DataInputStream dstream =
		      new DataInputStream(socket.getInputStream());
			
			int code = dstream.readInt();
			// A nonzero status becomes an IOException holding IOUtil's error text followed by a
			// message read from the reply.
			if (code != 0)
			{
				throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream, true));
			}
			
			// Fields are read in a fixed order that must match the server's reply: five booleans,
			// two ints, then the host string. No viewer limit or expiry is read, so both keep
			// their current values.
			isDownload = dstream.readBoolean();
			isERES = dstream.readBoolean();
			isDashboard = dstream.readBoolean();
			isReport = dstream.readBoolean();
			isChart = dstream.readBoolean();
			maxNoOfUser = dstream.readInt();
			maxNoOfCPU = dstream.readInt();
			licenseHostName = IOUtil.readString(dstream, true);
		}catch(Exception ex)
		{
			try
			{
				socket.close();
			}catch(Exception e){ }
			
			throw ex;
		}catch(Error err)
		{
		    try
			{
				socket.close();
			}catch(Exception e){ }
		    
		    // An Error is rethrown as a plain Exception that carries only its message.
		    throw new Exception(err.getMessage());
		}
	}
	
	public static final void isValidEC()
	{
	    if (!isChart)
		{
			String err = "Invalid license key for chart:  Please contact sales@vendor.example!";
			System.out.println(err);
	    	throw new IllegalArgumentException(err);
		}

	    // Chart and report checks test the machine only in standalone mode when
	    // ServerMessage.isCheckMachineName() is true; the ERES, Dashboard and server checks always
	    // call isValidMachine.
	    if (!ServerMessage.useServer && ServerMessage.isCheckMachineName())  {
	    	isValidMachine();
	    }
	}
	
	public static final void isValidER()
	{
	    if (!isReport)
		{
			String err = "Invalid license key for report:  Please contact sales@vendor.example!";
			System.out.println(err);
	    	throw new IllegalArgumentException(err);
		}
	    
	    if (!ServerMessage.useServer && ServerMessage.isCheckMachineName())  {
	    	isValidMachine();
	    }
	}
	
	public static final void isValidERES()
	{
		if (!isERES)
		{
			String err = "Invalid license key for ERES:  Please contact sales@vendor.example!";
			System.out.println(err);
	    	throw new IllegalArgumentException(err);
		}
	    
		isValidMachine();
	}
	
	public static final void isValidDASH()
	{
		if (!isDashboard)
		{
			String err = "Invalid license key for Dashboard:  Please contact sales@vendor.example!";
			System.out.println(err);
	    	throw new IllegalArgumentException(err);
		}
	    
		isValidMachine();
	}

	public static final void isValidServer()
	{
	    // Server use needs either the report or the chart product.
	    if (!isReport && !isChart)
		{
			String err = "Invalid license key for server:  Please contact sales@vendor.example!";
			System.out.println(err);
	    	throw new IllegalArgumentException(err);
		}
	    
	    isValidMachine();
	}
	
	//Check the machine name if have valid usage
	private static final void isValidMachine()
	{
	    // Only release keys are tied to a machine. In server mode the check returns without
	    // caching a pass.
	    if(!isValidMachine && !isDownload)
	    {
	    	if(ServerMessage.useServer)
	    	    return;
	    	
	    	QbDebug.println(3, "CHECK IS VALID MACHINE...");
	        //  Check the Processors

	        String err = null;

	        // IOUtil.checkCPU decides whether this machine is within the licensed CPU count.
	        if(!IOUtil.checkCPU(maxNoOfCPU))
	        {
	            err = "Your machine has more than " + maxNoOfCPU + " CPU!";
	            System.out.println(err);
	            throw new IllegalArgumentException(err);
	        }
	        
			String curHostName = getHostName();
			String curHostAddress = getHostAddress();
			
			QbDebug.println(3, "curHostName = " + curHostName);
			QbDebug.println(3, "curHostAddress = " + curHostAddress);

			// Passes for the wildcard host SELLERIO-I, any time-bomb host, or an exact match with
			// the local name or IP address, ignoring case.
			if(licenseHostName != null && (licenseHostName.equals(SKIPHOST) || licenseHostName.startsWith(SKIPHOST_WITH_TIMEBOMB)
			        || licenseHostName.equalsIgnoreCase(curHostName) || licenseHostName.equalsIgnoreCase(curHostAddress)))
			{
			    isValidMachine = true;
			    
			    return;
			}

 			// Otherwise a prefix match counts. A longer license name passes when it begins with
 			// the local name plus a dot, e.g. license "buildhost.example.org" and host
 			// "buildhost". A longer local name passes when it begins with the license name, e.g.
 			// license "buildhost" and host "buildhost7". Different names of equal length fail.
 			String partialName = "";
			if (curHostName != null && licenseHostName != null) {
				if (licenseHostName.length() > curHostName.length()) {
					partialName = licenseHostName.substring(0, curHostName.length()+1); // +1 because of the ending dot (reverse DNS names have the ending dot too)
					String tempCurHostName = curHostName + ".";
					if (tempCurHostName.equalsIgnoreCase(partialName)) {
					    isValidMachine = true;
					    
						return;
					}
				} 
 				
 				else if (curHostName.length() > licenseHostName.length()) {
					partialName = curHostName.substring(0, licenseHostName.length());
					if (licenseHostName.equalsIgnoreCase(partialName)) {
					    isValidMachine = true;
					    
						return;
					}
				} else {
					// do nothing; same length
				}
			}

			err = "This program can only run in host " + licenseHostName +
			        " but not host " + curHostName + "!";

			System.out.println(err);

			throw new IllegalArgumentException(err);
	    }
	    
	}
	
	public static final String getHostName()
	{
	    // Tries a reverse lookup of the local IP address, then the local host name, then the bare
	    // IP address, moving on after an exception or a null. It returns null only when all three
	    // fail.
	    String hostName = null;
	    
	    try{
	        String ipaddress = InetAddress.getLocalHost().getHostAddress();
            hostName = InetAddress.getByName(ipaddress).getHostName();
            
            if(hostName != null)
                return hostName;
	    }catch(Exception e){}

        try{
            hostName = InetAddress.getLocalHost().getHostName();
            if(hostName != null)
                return hostName;
        }catch(Exception e){}
        
        try{
            hostName = InetAddress.getLocalHost().getHostAddress();
            if(hostName != null)
                return hostName;
            else
                return null;
        }catch(Exception e){}
		
		return null;
	}
	
	public static final String getHostAddress()
	{
	    // Returns the local IP address as text, or null if it cannot be found.
	    String ipaddress = null;
	    
        try{
            ipaddress = InetAddress.getLocalHost().getHostAddress();
            if(ipaddress != null)
                return ipaddress;
        }catch(Exception e){}
        
        try{
            ipaddress = InetAddress.getLocalHost().getHostAddress();
            if(ipaddress != null)
                return ipaddress;
            else
                return null;
        }catch(Exception e){}
		
		return null;
	}
	
	private static void setType(String type)
	{
	    // Flags go from widest to narrowest. ERES enables all four products, DASH all but ERES,
	    // and ER report and chart, or report alone when isFree. EC enables chart only, and any
	    // other value, including empty, enables none. A null type throws in equals, and the catch
	    // clears every flag.
	    try
	    {
		    isChart = true;
		    isReport = true;
			isERES = true;
			isDashboard = true;
		    if (type.equals(ERES))
		    {
		        return;
		    }

			isERES = false;
			if (type.equals(DASH))
		    {
		        return;
		    }
			
			isDashboard = false;
		    if (type.equals(ER))
		    {
		        if(!isFree)
		            return;
		        else
		        {
		            isChart = false;
		            return;
		        }
		    }
		    
		    isReport = false;
		    if (type.equals(EC))
		    {
		        return;
		    }
		    
		    isChart = false;
	    }catch(Exception ex)
	    {
	        isChart = false;
	        isReport = false;
	        isERES = false;
	        isDashboard = false; 
	    }
	}
    
	public static String getError()
	{
	    // Set only by the read at class load; later failures in resetLicense throw instead of
	    // updating this.
	    return error;
	}
}
