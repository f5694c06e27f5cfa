/*
 * Keeps short most-recent-first lists of template file paths, one set per user plus a shared
 * default set for the null user, in static memory, and writes them back to a properties file.
 * getFilePaths fills the caches lazily through init, which reads the default file once or a user's
 * userdb/<user>.cfg once per type. insertFilePath moves or adds a path to the front, and
 * syncFilePaths then stores the whole list either to a local file or through ReadDataFile and
 * WriteDataFile. Each type is one property whose entries are wrapped in angle brackets, and lists
 * are parsed back into arrays of LIMIT slots with nulls in unused positions. All state is static
 * and shared by every caller.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;

/**
 * manages recent files for shortcut loading
 */
public class RecentFiles {
	public static final int REPORT_TEMPLATE=1;
	public static final int CHART_TEMPLATE=2;
	public static final int STYLE_TEMPLATE=3;
	/**
	 * Number of slots in a list; toStringArr always returns this many, and insertFilePath drops
	 * whatever is in the last slot when a new path is added.
	 */
	private static final int LIMIT=4;
	/**
	 * Set only after the default lists load without an exception, so a failed load is retried on
	 * the next null-user call.
	 */
	private static boolean init=false;
	/**
	 * Per-user caches keyed by user name, mapping to the String[] list; a missing key makes init
	 * read the user's file.
	 */
	private static Hashtable reportPaths=new Hashtable();
	private static Hashtable chartPaths=new Hashtable();
	/**
	 * Lists for the null user; loadDefaultFilePaths and setFilePaths replace these arrays
	 * wholesale.
	 */
	private static String[] defaultReportPaths=new String[LIMIT];
	private static String[] defaultChartPaths=new String[LIMIT];
	private static String[] defaultStylePaths=new String[LIMIT];
	/**
	 * Relative file holding the null user's lists; loadDefaultFilePaths reads it, and
	 * syncFilePaths writes it when no server is used.
	 */
	static String defaultFileName="espressdefault.cfg";

	/**
	 * get recent file paths
	 *
	 * @param user name of user
	 * @param filetype REPORT_TEMPLATE or CHART_TEMPLATE ... or STYLE_TEMPLATE
	 */
	public static String[] getFilePaths(String user,int filetype) {
		// Whatever the cache lacks is loaded before the lookup, so the first call for a user may
		// read the user's file.
		init(user);
		// A null user gets the shared default arrays; an unknown filetype yields null.
		if (user == null) {
			if (filetype == REPORT_TEMPLATE) {
				return defaultReportPaths;
			} else if (filetype == CHART_TEMPLATE) {
				return defaultChartPaths;
			} else if (filetype == STYLE_TEMPLATE) {
				return defaultStylePaths;
			} else {
				return null;
			}
		}
		// For named users only report and chart lists are cached; STYLE_TEMPLATE and any other
		// value give null.
		switch(filetype) {
			case REPORT_TEMPLATE:
				// The cached array itself is returned, so writes into it change the cache;
				// insertFilePath relies on this.
				return (String[])reportPaths.get(user);
			case CHART_TEMPLATE:
				return (String[])chartPaths.get(user);
			default:
				return null;
		}
	}
	/**
	 * insert a filepath record
	 * existing records will get shifted down and oldest will be dropped
	 *
	 * @param user
	 * @param filetype RecentFiles.REPORT_TEMPLATE or RecentFiles.CHART_TEMPLATE
	 * @param filepath absolute path; backslashes are converted to slashes
	 */
	public static void insertFilePath(String user,int filetype,String filepath) {
		if (filepath==null) { return; }
		// Normalising separators lets "C:\a" and "C:/a" match as the same entry below.
		filepath=filepath.replace('\\','/');
		String[] filepaths=getFilePaths(user,filetype);
		// The first insert for a type with no list creates an empty one and registers it, so later
		// lookups return the same array.
		if (filepaths==null) {
			filepaths=new String[LIMIT];
			setFilePaths(user,filetype,filepaths);
		}
		// Defaults to the last slot, so a new path pushes everything down and drops the oldest; a
		// path already present moves to the front instead of appearing twice. Example: [a,b,c,d]
		// inserting c gives i=2, the shift makes [a,a,b,d], then slot 0 becomes c, giving
		// [c,a,b,d].
		int i=filepaths.length-1;
		for (int j=0;j<filepaths.length;j++) {
			if (filepaths[j]!=null && filepath!=null && filepath.equals(filepaths[j])) { i=j; break; }
		}
		for (;i>0;i--) { filepaths[i]=filepaths[i-1]; }
		filepaths[0]=filepath;
		// A failed write is only printed; the in-memory list keeps the change.
		try {
			syncFilePaths(user,filetype,filepaths);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * local storage of user file paths
	 */
	static void init(String user) {
		// Default lists are read only for a null user, and only until one load succeeds.
		if (init == false && user == null) {
			try {
				loadDefaultFilePaths();
				init=true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		if (user == null) {
			return;
		}
		// Each type loads separately, so a user's file may be read twice on first access; an
		// exception in the report load skips the chart load and is only printed.
		try {
			if (reportPaths.get(user) == null) {
				init(REPORT_TEMPLATE, user);
			}
			if (chartPaths.get(user) == null) {
				init(CHART_TEMPLATE, user);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	static void init(int filetype, String user) throws Exception {
		// In servlet mode, unless LCKey.isERES() or LCKey.isDashboard() is true, an empty user
		// file is created first so the read below has a file to open.
		if (ServerMessage.isServlet() && !LCKey.isERES() && !LCKey.isDashboard()) {
            String path = ServerMessage.getPath("userdb/" + user + ".cfg");
            // only create the file if the path is a 'local' path
            Pattern pattern = Pattern.compile("^(([a-zA-Z]:[\\\\\\/])|(/))(?:[a-zA-Z0-9])", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(path);
            // Matches a drive letter, a colon and a slash or backslash, or a leading slash,
            // followed by a letter or digit; "C:/x" and "/srv/x" match, while a relative
            // "userdb/x.cfg" does not.
            boolean isLocalPath = matcher.find();

            File file = new File(path);
			if (!file.exists() && isLocalPath) {
				file.createNewFile();
			}
		}

		InputStream in=null;
        
        // without the server in load balancer mode, read the user file directly from disk
        if ((!ServerMessage.useServer && ServerMessage.isLoadBalancer)) {
        	in = new FileInputStream(new File(ServerMessage.getPath("userdb/" + user + ".cfg")));
        } else {
		    ReadDataFile readfile=new ReadDataFile();
		    in=readfile.getInputStream("userdb/"+user+".cfg");
        }
		Properties prop=new Properties();
		// A missing key makes getProperty return null, which toStringArr turns into an all-null
		// array, so the cache entry is set even when empty and the file is not read again.
		prop.load(in);
		{
			String[] strPaths=null;
			// Only the requested type is stored, even though the whole file has been read.
			switch(filetype) {
				case REPORT_TEMPLATE:
					strPaths=toStringArr(prop.getProperty("REPORT_TEMPLATE"));
					reportPaths.put(user,strPaths);
					break;
				case CHART_TEMPLATE:
					strPaths=toStringArr(prop.getProperty("CHART_TEMPLATE"));
					chartPaths.put(user,strPaths);
					break;
			}
		}
	}
	/**
	 * Chooses storage the same way getFilePaths does; a named user with STYLE_TEMPLATE stores
	 * nothing.
	 */
	static void setFilePaths(String user,int filetype,String[] filepaths) {
		if (user == null) {
			if (filetype == REPORT_TEMPLATE) {
				defaultReportPaths = filepaths;
			} else if (filetype == CHART_TEMPLATE) {
				defaultChartPaths = filepaths;
			} else if (filetype == STYLE_TEMPLATE) {
				defaultStylePaths = filepaths;
			}
			return;
		}
		switch(filetype) {
			case REPORT_TEMPLATE:
				reportPaths.put(user,filepaths);
				break;
			case CHART_TEMPLATE:
				chartPaths.put(user,filepaths);
				break;
		}
	}
	static void syncFilePaths(String user, int filetype, String[] filepaths) throws IOException {
		if (!ServerMessage.useServer) {
			// A null user writes the default file; other users write userdb/<user>.cfg relative to
			// the working directory.
			String filename=(user==null ? defaultFileName : "userdb/"+user+".cfg");
				try {
					// Failures from either write are printed rather than rethrown.
					syncFilePathsLocal(new File(filename),filetype,filepaths);
				} catch(Exception e) {
					System.out.println("failed to write user preference file");
				}
		} else {
				try {
					syncFilePathsServer(user,filetype,filepaths);
				} catch(Exception e) {
					System.out.println("failed to write user preference file");
				}
		}
	}
	static void syncFilePathsLocal(File cfg,int filetype,String[] filepaths) throws IOException {
		Properties prop=new Properties();
		// Existing properties are loaded first so the other types' entries survive the rewrite;
		// only this type's key is replaced.
		if (cfg.exists()) {
			FileInputStream in=new FileInputStream(cfg);
			prop.load(in);
		}
		// Example: CHART_TEMPLATE with [x,y,null,null] is stored as CHART_TEMPLATE=<x><y>.
		prop.setProperty(toString(filetype),toString(filepaths));
		FileOutputStream out=new FileOutputStream(cfg);
		prop.store(out,"espress user preferences");
	}
	static void syncFilePathsServer(String user,int filetype,String[] filepaths) throws Exception {
		// Does the same read-modify-write as syncFilePathsLocal, but the properties are serialised
		// into memory and written in one call.
		ReadDataFile readfile=new ReadDataFile();
		InputStream in=readfile.getInputStream("userdb/"+user+".cfg");
		Properties prop=new Properties();
		prop.load(in);
		prop.setProperty(toString(filetype),toString(filepaths));
		ByteArrayOutputStream data=new ByteArrayOutputStream();
		prop.store(data,"espress user preferences");
		WriteDataFile writefile=new WriteDataFile();
		writefile.output(data.toByteArray(),"userdb/"+user+".cfg");
	}
	static void loadDefaultFilePaths() throws IOException {
		try {
			InputStream in=null;
            FileInfo fileInfo = new FileInfo(defaultFileName);
            // A missing default file returns without changing the arrays, and init still counts it
            // as success.
            if (!fileInfo.exists()) { return; }
			if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
				in=new FileInputStream(new File(defaultFileName));
			} else {
				ReadDataFile readfile=new ReadDataFile();
				in=readfile.getInputStream(defaultFileName);
			}
			Properties prop=new Properties();
			prop.load(in);
			{
				defaultReportPaths=toStringArr(prop.getProperty("REPORT_TEMPLATE"));
				defaultChartPaths=toStringArr(prop.getProperty("CHART_TEMPLATE"));
				defaultStylePaths=toStringArr(prop.getProperty("STYLE_TEMPLATE"));
			}
		} catch(IOException ioException) {
			throw ioException;
		} catch(Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Gives the property key for a type; these names must match the keys that init and
	 * loadDefaultFilePaths read.
	 */
	static String toString(int filetype) {
		switch (filetype) {
			case REPORT_TEMPLATE:
				return "REPORT_TEMPLATE";
			case CHART_TEMPLATE:
				return "CHART_TEMPLATE";
			case STYLE_TEMPLATE:
				return "STYLE_TEMPLATE";
			default:
				return "unknown_property";
		}
	}
	/**
	 * Null slots are skipped, so gaps close up when the list is read back: [a,null,b] becomes
	 * "<a><b>", and an all-null list becomes "".
	 */
	static String toString(String[] list) {
		String result="";
		for (String element : list) {
			if (element != null) {
				result = result + "<" + element + ">";
			}
		}
		return result;
	}
	/**
	 * Each pass takes the text between the first '<' and the first '>' and then cuts the string
	 * after that '>'. For example, "<a><b>" gives a, then b, then stops when no '<' remains.
	 */
	static String[] toStringArr(String list) {
		String[] result=new String[LIMIT];
		if (list!=null && list.length()!=0) {
			int startIndex=-1;
			int endIndex;
			int i=0;
			while ((startIndex=list.indexOf('<'))!=-1) {
				endIndex=list.indexOf('>');
				// Stops when the closing bracket is missing or comes before the opening one,
				// keeping the entries already parsed.
				if (endIndex<=startIndex) { break; }
				result[i]=list.substring(startIndex+1,endIndex);
				i++;
				list=list.substring(endIndex+1,list.length());
			}
		}
		return result;
	}
}
