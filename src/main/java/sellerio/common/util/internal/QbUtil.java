package sellerio.common.util.internal;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jnlp.BasicService;
import javax.servlet.http.HttpServletRequest;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import sellerio.chart.ColData;
import sellerio.common.client.ReadDatabase;
import sellerio.common.client.ServerMessage;
import sellerio.common.pak.PakFile;
import sellerio.reportorganizer.data.OrganizerDataImpl;

public class QbUtil {
	private static final Logger LOGGER =
	      Logger.getLogger(QbUtil.class.getName());
	
	public static int pixelPerInch=-1;  // monitor resolution in pixels per inch
	public static int pixelPerInchExport=-1;  //export resolution in pixels per inch
	/**
	 * Static fields initialise in text order, so pixelPerInch and pixelPerInchExport must stay
	 * declared above this line. Here both are still -1, so toPixel(1) asks the screen for its
	 * resolution. At 96 ppi this gives 96 / 2.54 = 37.79, truncated to 37 pixels per cm.
	 */
	private static int pixelPerCm=(int)(QbUtil.toPixel(1)/2.54);	
	/**
	 * The default grid step is a quarter centimetre. At 37 pixels per cm that is (int)(37 * .25) =
	 * 9 pixels.
	 */
	private static int cmUnit=(int)(pixelPerCm*.25);
	
	private static float POINTS_PER_INCH=72f;
	public static boolean usePatch = false; //use patch (changes)
	
	private static int nextNumber = -1;
		
	public static String[] invalidChar={"*","?","\"","<",">","|"};
	public static String invalidCharSet="* ? < > |";	
	
	public static final char[] NON_PARAMETER_DELIMITERS = { '#', '"', '\'' };
	public static final char[] PARAMETER_DELIMITERS = { ')',' ','\n' };
	
	public static boolean containInvalidChar(String document){
		for(String line:invalidChar){
			if(document.indexOf(line)>=0) 
				return true;
		}
		return false;
	}
	
    /**
     *  Counts the number of occurence of a substring in a string. 
     *  Simple trick, The number of occurence of the substring is 
     *  found by comparing the length of the original string with the
     *  length of the string after removing the substring from the original string.
     *  Simple maths will work.
     *  
     *  @return -1 on error
     **/
    public static int countOccurences(String where, String what) {
        if ((where == null) || (what == null)) {
            // invalid arguments!
            return -1;
        }
        else if (where.length() == 0 || what.length() == 0) {
            return -1;
        }    
        // Non-overlapping matches are counted from the length lost by removing them. "abcabc" and
        // "bc" give (6 - 2) / 2 = 2. "aaa" and "aa" give 1.
        return ((where.length() - where.replace(what, "").length()) / what.length());
    }    
	
    public static String removeExtension(String name)
    {
        String[] ext = {
            ".html",
            ".cht",
            ".rpt",
            ".tpl",
            ".xml",
            ".rtf",
            ".svg",
            ".png",
            ".jpg",
            ".jpeg",
            ".gif",
            ".pdf",
            ".csv",
            ".txt",
            ".xls",
            ".view",
            ".swf",
            ".wmf"
        };
        
        for(String element : ext){
            // The first matching suffix in this list wins. The match ignores case, but the result
            // keeps the original case.
            if (name.toLowerCase().endsWith(element)) {
               return name.substring(0, name.length() - element.length());
            }
        }
        
        return name;
    }
    
	/**
	 * converts URL to File object
	 * 
	 * @param url
	 * @return
	 */
	public static File urlToFile(URL url) {
		String filename = url.getFile();
		StringBuffer sb = new StringBuffer(128);
		int i = 0;
		/*
		 * if first slash followed by C| pattern (or similar one
		 * replace pattern by C:)
		 */
		if (filename.length() > 3 && filename.charAt(0) == '/'
				&& filename.charAt(2) == '|') {
			sb.append(filename.charAt(1));
			sb.append(':');
			i = 3;
		}

		String slashReplacement = System.getProperty("file.separator");

		/* copy the rest */
		for (; i < filename.length(); i++) {
			if (filename.charAt(i) == '/' || filename.charAt(i) == '\\') {
				sb.append(slashReplacement);
			} else {
				sb.append(filename.charAt(i));
			}
		}

		return new File(sb.toString());
	}

	/**
	 * Adds component in the container using gridbaglayout specified
	 */
	public static final void add(Container container, Component component,
			GridBagLayout layout, GridBagConstraints constraints, int gx,
			int gy, int w, int h) {
		constraints.gridx = gx;
		constraints.gridy = gy;
		constraints.gridwidth = w;
		constraints.gridheight = h;
		// GridBagLayout stores a copy of the constraints, so the same object can be reused for the
		// next component.
		layout.setConstraints(component, constraints);
		container.add(component);
	}

	/**
	 * Makes an AWT Panel containing buttons with names specified in argument
	 * 
	 * @see java.awt.Panel
	 * @param buttonNames
	 *            names of buttons, buttons are delimited by comma
	 * @param alignment
	 *            alignment of buttons
	 * @return the new Panel
	 */
	public static Panel makeButtonPanel(String buttonNames, int alignment) {
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(alignment));

		// Empty tokens are skipped, so "OK,,Cancel" gives two buttons. Spaces stay in the labels.
		StringTokenizer st = new StringTokenizer(buttonNames, ",");

		while (st.hasMoreTokens()) {
			buttonPanel.add(new Button(st.nextToken()));
		}

		return buttonPanel;
	}

	/**
	 * Makes a SQL-syntax safe string. single quotes are escaped.
	 * 
	 * @param s
	 *            in string
	 * @return the converted string
	 */
	public static String escapeSqlString(String s) {
		// The same instance is returned when there is no quote. O'Brien becomes O''Brien. Null
		// input throws.
		if (s.indexOf('\'') == -1) {
			return s;
		}

		StringBuffer sb = new StringBuffer(s.length() + 10);

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c == '\'') { // this is the important part
				sb.append("''");
			} else {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * prepends a label to a component without modifying component's internal
	 * properties
	 * 
	 * @param label
	 *            label of the component
	 * @param component
	 *            that have to be labeled
	 * @return the result Panel
	 */
	public static Panel labelComponent(String label, Component component) {
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		panel.add(new Label(label));
		panel.add(component);
		return panel;
	}

	/*
	 * Encodes a file name for use in HTML; URLs are passed to fixUrlString.
	 */
	public static String convertToHTMLFileName(String fileName) {
		if (fileName == null) {
			return null;
		} else if (fileName.toLowerCase().startsWith("file:/")
				|| fileName.indexOf("://") != -1) {
			return fixUrlString(fileName);
		} else {
			// Commas are restored after encoding.
			fileName = encodeURIComponent(fileName);
			return fileName.replaceAll("%2C", ",");
		}
	}

	/**
	 * Change strings containing '&' '<' '>' '\'' '"' to HTML escape characters
	 * cannot modify original string, since the string is actually read-only and
	 * we have to return a parsed string in another memory block
	 * 
	 * @param text
	 *            source string, may be null
	 * @return converted string
	 */
	public static String escapeHTML(String text) {
		if (text == null) {
			return null;
		}

		// Line breaks are parked in a placeholder so the "<" and ">" escaping does not touch them.
		text = text.replaceAll("<br>", "##BBB#RRR###");
		text = text.replaceAll("<br/>", "##BBB#RRR###");
		// '&' must be escaped before '<', '>' and '"'. Otherwise the '&' of the entities just
		// produced would be escaped again.
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("\"", "&quot;");
		text = text.replaceAll("##BBB#RRR###", "<br>");
		text = text.replaceAll("##BBB#RRR###", "<br/>");
		// Newlines become "<br>" only after the placeholder is restored, so the tags added here
		// are never escaped.
		text = text.replaceAll("\n", "<br>");
		text = text.replaceAll("'", "&#39;");
		return text;
	}
	
	/**
	 * Reverts string containing escaped escapeHtml characters like '&','<' etc.
	 * cannot modify original string, since the string is actually read-only and
	 * we have to return a parsed string in another memory block
	 * 
	 * @param text
	 *            source string, may be null
	 * @return converted string
	 */
	public static String RevertEscapeHTML(String text) {
		if (text == null) {
			return null;
		}

		text = text.replaceAll("&amp;", "&");
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&quot;", "\"");
		text = text.replaceAll("<br>", "\n");
		text = text.replaceAll("&#39;", "'");
		return text;
	}
	
	public static String escapeHTMLIfNecessary(String text) {
		if(!isEscapedHTML(text))
			return escapeHTML(text);
		else 
			return text;
	}
	
	public static boolean isEscapedHTML(String text) {
		if(text == null)
			return false;
		
		// Without DOTALL, '.' does not match a line break. Text containing a newline therefore
		// never counts as escaped.
		return text.matches(".*(&amp;|&lt;|&gt;|&quot;).*");
	}
		
	
	public static String escapeFormulaText(String text) {
		if (text == null) {
			return null;
		}

		// Backslashes are doubled first, so the backslashes added for quotes and newlines are not
		// doubled as well. For example, a"b becomes a\"b.
		text = text.replaceAll("\\\\", "\\\\\\\\");
		text = text.replaceAll("\"", "\\\\\"");	
		text = text.replaceAll("\n", "\\\\n");
		return text;
	}	

	/**
	 * All occurrences of replace words in the input strings are replaced with
	 * the replacement string
	 */
	public static String replace(String sOriginal, String sReplace,
			String sNew) {
		int nIndex = 0;
		String sReturn = new String();

		if (sOriginal != null) {
			sReturn = sOriginal;
			nIndex = sOriginal.indexOf(sReplace);

			while (nIndex != -1) {
				sReturn = sReturn.substring(0, nIndex) + sNew
						+ sReturn.substring(nIndex + sReplace.length(), sReturn.length());
				// The search resumes after the inserted text, so a replacement that contains the
				// searched text is not replaced again. The match is literal, not a regex.
				nIndex = sReturn.indexOf(sReplace, nIndex + sNew.length());
			}
		} else {
			// A null original gives an empty string.
			sReturn = "";
		}

		return sReturn;
	}
	
	public static String replaceUnicode(String sOriginal) 
	{
		int nIndex = 0;
		int endIndex = 0;
		StringBuffer sb = new StringBuffer();
		if (sOriginal != null) 
		{
			nIndex = sOriginal.indexOf("\\u");

			while (nIndex != -1) 
			{
				sb.append(sOriginal.substring(endIndex,nIndex));
				String unicode = sOriginal.substring(nIndex + 2, nIndex + 6);			
				char c = (char) Integer.parseInt(unicode, 16);
				sb.append(Character.valueOf(c).toString());
				endIndex = nIndex+6;
				nIndex = sOriginal.indexOf("\\u",nIndex+6);
			}
			if(endIndex < sOriginal.length())
				sb.append(sOriginal.substring(endIndex));
		}
		return sb.toString();
	}
	
	public static Font getDefaultFont(Font oldFont ,Font newFont)
	{
		if(usePatch)
			return oldFont;
		else
			return newFont;
	}
	
	/**
	 *  if set to non-zero value, the method (get) ToPixel, ToPixel_export, ToInch etc method will use exportPixelPerInch
	 */
	public static void setPixelPerInchForExport(int ppi){
	    pixelPerInchExport = ppi;
        pixelPerInch = ppi;
	    // The two resolution fields must be assigned before this line, because toPixel reads them.
	    // The grid values are then rebuilt from the new resolution, which also resets any step set
	    // through setCM_UNIT back to a quarter centimetre.
	    pixelPerCm=(int)(QbUtil.toPixel(1)/2.54);    
        cmUnit=(int)(pixelPerCm*.25);
	}
	
	/**
	 * obtains the number of pixels per inch from the current environment
	 */
	public static int getPixelPerInch() {
	    if(pixelPerInchExport>0)
	        return   pixelPerInchExport;
	    else{
    		if(pixelPerInch<=0){
    			try{
    				pixelPerInch=Toolkit.getDefaultToolkit().getScreenResolution();
    			}catch(Exception ex){ //in case this fails
    				pixelPerInch = 75; //set default to some value
    			}
    		}
    		
	        return pixelPerInch;
	    }
	}

	/**
	 * This returns the same value as getPixelPerInch, because that method also prefers the export
	 * resolution.
	 */
	public static int getPixelPerInch_export(){
	    if(pixelPerInchExport>0)
	        return   pixelPerInchExport;
	    else
	        return getPixelPerInch();
	}

	/**
	 * converts inch to pixels using current number of pixel per inch.
	 * 
	 * @param inch
	 * @return
	 */
	public static int toPixel(double inch) {
		// Math.rint rounds halves to even. At 75 ppi, 0.5 in gives 37.5 and rounds to 38, while
		// 1.5 in gives 112.5 and rounds to 112.
		return (int) Math.rint(getPixelPerInch() * inch);
	}

    /**
     *  converts inch to pixels using current number of pixel per inch, rounding up.
     */
	public static int toPixelCeil(double inch) {
        // This never returns fewer pixels than the exact product. At 75 ppi, 0.01 in gives 0.75
        // and rounds up to 1.
        return (int) Math.ceil(getPixelPerInch() * inch);
    }
	
	/**
	 * converts inch to pixels using current number of pixel per inch.
	 * 
	 * @param inch
	 * @return
	 */
	public static int toPixel_export(double inch) {
		return (int) Math.rint(getPixelPerInch_export() * inch);
	}

	/**
	 * converts pixels to inch using current number of pixel per inch.
	 * 
	 * @param pixel
	 * @return
	 */
	public static double toInch(double pixel) {
		return pixel / getPixelPerInch();
	}
	/**
	 * converts pixels to inch using current number of pixel per inch.
	 * 
	 * @param pixel
	 * @return
	 */
	public static double toInch_export(double pixel) {
		return pixel / getPixelPerInch_export();
	}

	/**
	 * converts inch to points.
	 * 
	 * @param inch
	 * @return
	 */
	public static float toPoints(double inch) {
		return ((float) inch) * POINTS_PER_INCH;
	}

	public static double pointsToInch(float points) {
		return (double) points / POINTS_PER_INCH;
	}

	/**
	 * converts pixels to points using pixels per inch from screen.
	 * 
	 * @param pixel
	 * @return
	 */
	public static float pixelToPoints(int pixel) {
		// This divides by the export resolution, not the screen one. At 96 ppi, 96 px is 1 in,
		// which is 72 pt.
		return toPoints(toInch_export(pixel));
	}

	/**
	 * the following resize method will resize the font when we need to make fix
	 * up to match chart measurement.
	 */
	
	public static int resizeViewerFont(int size, boolean isViewerAdjustFont) {
	    if(usePatch)
	        return size;
	    
		if (isViewerAdjustFont)
			return (int) Math.ceil((size * getPixelPerInch_export()) / 72.0);
		else
			return size;
	}
	
	public static int resizeViewerFontRTF(int size, boolean isViewerAdjustFont) {
	    if(usePatch)
            return size;
	    
		if (isViewerAdjustFont)
			return (int) Math.rint((size * getPixelPerInch_export()) / 72.0);
		else
			return size;
	}
	
	public static int getAdjustedFont(int size,boolean isViewerAdjustFont)
	{
	    if(usePatch)
            return size;
	    
		if (isViewerAdjustFont)
			return (int) Math.rint((size * 72.0) / getPixelPerInch_export());
		else
			return size;
	}

	public static int resizeExportFont(int size, boolean isViewerAdjustFont) {
	    if(usePatch)
            return size;
		// Here the flag works the other way: sizes are converted only when viewer adjustment is
		// off. At 96 ppi, size 13 gives 9.75, floored to 9.
		if (isViewerAdjustFont)
			return size;
		else
			return (int) Math.floor((size * 72.0) / getPixelPerInch());
	}
	/**
	 * 
	 * @return the resized font, that only works on viewer
	 */
	public static Font resizeViewerFont(Font font, boolean adjust) {
	    if(usePatch)
            return font;
	    
		if (!adjust)
			return font;
		else
			return new Font(font.getName(), font.getStyle(), resizeViewerFont(
					font.getSize(), adjust));
	}

	/**
	 * 
	 * @return the resized fontMetrics, that only works on viewer
	 */
	public static FontMetrics getViewerFontMetrics(FontMetrics fm,
			boolean isAdjustFont) {
	    if(usePatch)
            return fm;
		if (!isAdjustFont)
			return fm;
		else{
			return IOUtil.getOffScreenGraphics().getFontMetrics(resizeViewerFont(fm.getFont(), isAdjustFont));
		}
	}

	/**
	 * 
	 * @param vec
	 *            Vector object
	 * @return array of Object which contains all elements within vector object
	 */
	public static Object[] toArray(Vector vec) {
		Object[] tmp = new Object[vec.size()];

		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = vec.elementAt(i);
		}

		return tmp;
	}
	
	/**
	 * 
	 * @param vec
	 *            IDataSet object
	 * @return array of Object which contains all elements within IDataSet object
	 */
	public static Object[] toArray(IDataSet vec) {
		Object[] tmp = new Object[vec.size()];

		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = vec.elementAt(i);
		}

		return tmp;
	}
	
	/**
	 * adds the elements in the array to the vector
	 * 
	 * @param vec
	 *            Vector object
	 * @param array
	 *            array of object
	 */
	public static void addArrayToVector(Vector vec, Object[] array) {
		if (vec == null) {
			vec = new Vector();
		}

		if (array == null) {
			return;
		}

		for (Object element : array) {
			vec.addElement(element);
		}
	}

    /**
     * converts given array of Objects to string. The Object are separated with
     * given separator string.
     */
	public static String arrayToString(Object[] array, String separator) {
		if (array == null || array.length == 0) {
			return "";
		} else {
			// String.valueOf prints a null element as "null". For example, ["a","b"] with ","
			// gives "a,b".
			StringBuffer buf = new StringBuffer(String.valueOf(array[0]));

			for (int i = 1; i < array.length; i++) {
				buf.append(separator);
				buf.append(array[i]);
			}

			return buf.toString();
		}
	}
	
	/**
     * converts given collection of Objects to string. The Object are separated with
     * given separator string.
     */
    public static String collectionToString(Collection col, String separator) {
        
        if (col == null || col.size() == 0) {
            return "";
        } else {
            
            StringBuffer buf = new StringBuffer();
            for(Iterator it = col.iterator(); it.hasNext();) {
                buf.append(it.next());
                // The separator goes only between elements.
                if (it.hasNext()) {
                    buf.append(separator);
                }
            }

            return buf.toString();
        }
    }

	/**
	 * returns the file extension from full pathname
	 */
	public static String getExtension(String filepath) {
		if (filepath == null) {
			return "";
		}

		// The directory part is removed first, so a dot in a directory does not count. "/a.b/c"
		// gives "", and "x.tar.gz" gives "gz".
		filepath = filepath.replace('\\', '/');

		int idx = filepath.lastIndexOf('/');

		if (idx >= 0) {
			filepath = filepath.substring(idx + 1);
		}

		idx = filepath.lastIndexOf('.');

		if (idx >= 0) {
			return filepath.substring(idx + 1);
		} else {
			return "";
		}
	}

	/**
	 * returns file path without extension. If there is no extension returns the
	 * pathname unchanged
	 */
	public static String getFilePathWithoutExtension(String name) {
		int index = name.lastIndexOf(".");

		// The whole path is searched, so a dot in a directory counts: "a.b/c" gives "a". A name
		// starting with a dot is kept whole.
		if (index > 0)
			return name.substring(0, index);
		else
			return name;
	}

	/*
	 * return the directory from path name. e.g. /usr/local/bin/java -->
	 *        /usr/local/bin /usr/local/bin/ -->        /usr/local/bin/
	 */
	public static String getDirectoryFromPathName(String path) {
		String tmp = path.replace('\\', '/');

		int idx = tmp.lastIndexOf('/');

		if (idx < 0) {
			return "";
		} else if ((idx + 1) < path.length()) {
			return path.substring(0, idx);
		} else {
			return path;
		}
	}

    /**
     * return the filename from path name. If the pathname is a directory a full
     * pathname is returned. e.g. /usr/local/bin/java --> java /usr/local/bin/
     * --> /usr/local/bin/
     */
	public static String getFileName(String path) {
		String tmp = path.replace('\\', '/');

		int idx = tmp.lastIndexOf('/');

		if (idx < 0) {
			return path;
		} else if ((idx + 1) < path.length()) {
			return path.substring(idx + 1);
		} else {
			return path;
		}
	}

	/**
	 * return the directory from path name. If the pathname contains no
	 * directories a full pathname is returned. Tha pathname should not end
	 * with /
	 * e.g.
	 *          /usr/local/bin/java --> /usr/local/bin
	 *          usr --> usr
	 */
	public static String getFileDirectory(String path) {
		String tmp = path.replace('\\', '/');

		int idx = tmp.lastIndexOf('/');

		if (idx < 0) {
			return path;
		} else if (idx < path.length()) {
			return path.substring(0, idx);
		} else {
			return path;
		}
	}
		
	/**
     * return the filename from path name. 
     * If the extension exists, it is stripped away
     * e.g. /usr/local/bin/java --> java
     * /usr/local/bin/ --> /usr/local/bin/
     */
	public static String getFileNameWithoutExtension(String path) {
   		String name = getFileName(path);
   		// Only the last component is looked at, so ".profile" gives "".
   		int index = name.lastIndexOf("."); 
  		if (index >= 0)
  			return name.substring(0, index);
   		else
   			return name;
   	}

	public static String getFileNameForPak(String path) {
		if(path.toLowerCase().startsWith("zip:")) {
			try {
				return new PakFile(path).getFileName();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return getFileName(path);
	}
	
	public static int[] convertVectorToIntArray(Vector<Integer> v) {
		int[] intArray = new int[v.size()];
		for (int i = 0; i < v.size(); i++) {
			intArray[i] = v.elementAt(i).intValue();
		}
		return intArray;
	}


	public static String getValidFilename(String filename) {
		if (filename == null) return null;
		String ret = "";
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			// Anything outside ASCII letters and digits becomes '_', including dots, so "a b.txt"
			// becomes "a_b_txt". The length is unchanged.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				ret += c;
			} else {
				ret += '_';
			}
		}
		return ret;
	}

	public static boolean isValidName(String s) {
		if (s == null) return false;
		if (s.equals("")) return false;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Character.isLetter accepts non-ASCII letters, unlike getValidFilename.
			if (!Character.isDigit(c) && !Character.isLetter(c) && c != '_') {
				return false;
			}
		}
		return true;
	}
	public static String getIntegerString(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; text != null && i < text.length(); i ++) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * This method reads string and returns containing double value  
	 * @param text
	 * @return double type string
	 */
		public static String getDoubleString(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; text != null && i < text.length(); i ++) {
			char c = text.charAt(i);
			// Signs and exponents are dropped and every dot is kept, so "-1.5e3" becomes "1.53".
			if (Character.isDigit(c)||c=='.') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
	/**
	 * This method reads string and removes all escape character '\' which is followed by ' or "   
	 * @param originalString
	 * @return new String with trimmed excape characters
	 */
	public static String removeSkipChar(String originalString){
		StringBuffer buffer=new StringBuffer(originalString);
		int i=0;
		// The scan stays at the same index after a removal. That index now holds the quote, so the
		// next pass moves on. For example, a\"b becomes a"b.
		while(i+1<buffer.length()){
			if(buffer.charAt(i)=='\\'&&(buffer.charAt(i+1)=='"'||buffer.charAt(i+1)=='\'')){
				StringBuffer temp=new StringBuffer();
				for(int j=0;j<buffer.length();j++){
					if(j!=i){
						temp.append(buffer.charAt(j));
					}
				}
			  buffer=temp;  
			  
			}else{
				i++;
			}
		}	
		
		return buffer.toString();		
	}

	/**
	 * This method replaces the escape sequences \n and \r in the text with a newline character
	 * @param text
	 * @return new String with the escape sequences replaced
	 */

	public static String makeNewLine(String text) {
		// The pairs "\n" and "\r" both become a newline, and "\\" becomes one backslash. Any other
		// escaped character keeps its backslash. A lone trailing backslash is dropped.
		String result = "";
		int len = text.length();
		char c;
		boolean isSlash = false;

		for (int i = 0; i < len; i++) {
			if (((c = text.charAt(i)) == '\\') && !isSlash) {
				isSlash = true;
			} else {
				if (((c == 'n') || (c == 'r')) && isSlash) {
					c = '\n';
				} else if ((c != '\\') && isSlash) {
					result += '\\';
				}

				isSlash = false;
				result += c;
			}
		}
		return result;
	}

	public static String buildSelectQuery(ReadDatabase readDB, String columnName,
			String tableName) {
	    return buildSelectQuery(readDB, columnName, tableName, false);
	}
	
    public static String buildSelectQuery(ReadDatabase readDB, String columnName,
            String tableName, boolean showDistinct) {

		StringBuffer query = new StringBuffer("select ");

		if (showDistinct) {
			query.append("distinct ");
		}

		try {
			columnName = readDB.addQuotes(columnName);
			query.append(columnName);

			query.append(" from ");

			// A table name already containing a backtick is left unquoted. If quoting throws, the
			// query built so far is returned.
			if (!tableName.contains("`")) {
				tableName = readDB.addQuotes(tableName);
			}
			query.append(tableName);
		} catch (Exception e) {
            System.out.println(e);
		}

		return query.toString();
	}
	
	public static int getPosAfterSnapToGrid(int x){		
		// Integer division keeps only whole centimetres, and the rest is snapped to the nearest
		// grid step. With 37 px/cm and a 9 px step, x = 50 splits into 37 + 13. Then 13 / 9 = 1.44
		// rounds to one step, so the result is 37 + 9 = 46.
		int wholeCmPixel=(int)(Math.floor(x/pixelPerCm)*pixelPerCm);
		int remainingPixel=x-wholeCmPixel;
		remainingPixel=(int)((Math.round((double)remainingPixel/(double)cmUnit))*cmUnit);
		x=wholeCmPixel+remainingPixel;
		return x;
	}
	  
	/**
	 * The input and output are in inches. The value is snapped in pixels at the current resolution
	 * and then converted back.
	 */
	public static double getPosAfterSnapToGrid(double x){		
		int xInPixel=toPixel(x);
		int wholeCmPixel=(int)(Math.floor(xInPixel/pixelPerCm)*pixelPerCm);
		int remainingPixel=xInPixel-wholeCmPixel;
		remainingPixel=(int)((Math.round((double)remainingPixel/(double)cmUnit))*cmUnit);
		xInPixel=wholeCmPixel+remainingPixel;
		x=((double)xInPixel)/getPixelPerInch();
		return x;
	}
	
	/**
	 * The step is a fraction of a centimetre. At 37 px/cm, 0.5 gives an 18 pixel step.
	 */
	public static void setCM_UNIT(double CmGridStepSize){
		cmUnit=(int)(pixelPerCm*CmGridStepSize);
	}

	public static Vector readMultiValues(String valueString) {
		if(valueString == null)
			return null;

		try {
			Vector<String> vect = new Vector<String>();
			// A default StreamTokenizer parses numbers as doubles, so "3" becomes "3.0". Quoted
			// strings and words are kept. Single characters such as ',' are dropped. A '/' starts
			// a comment that hides the rest of the line.
			StreamTokenizer st = new StreamTokenizer(new StringReader(valueString));

			for (int ttype = st.nextToken(); ttype != st.TT_EOF; ttype = st
					.nextToken()) {
				if (ttype == st.TT_NUMBER) {
					vect.addElement(st.nval + "");
				} else if (st.sval != null) {
					vect.addElement(st.sval);
				}
			}

			return vect;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A ':' outside quotes or a '#' comment starts a parameter name. The name ends at ')', a space
	 * or a newline. A '#' region runs to the end of the line. Names that begin with '=' are
	 * skipped, so ":=" is not a parameter. For example, "a = :p # :q\n" yields only "p".
	 */
	public static String[] getQueryParamNames(String[] conditions) {
		Hashtable<Character, String> nonParamDelimiters = getHashTable(NON_PARAMETER_DELIMITERS);
		Hashtable<Character, String> paramDelimiters = getHashTable(PARAMETER_DELIMITERS);

		LinkedList<String> paramNames = new LinkedList<String>();
		StringBuffer buf = null;
		for(String condition : conditions) {
			char[] characters = condition.toCharArray();
			boolean parseParam = false;
			boolean isInsideNonParamDelimiter = false;
			Character delim = null;
			for(char character : characters) {
				// A quote or '#' opens a region only when none is open. The region closes on the
				// same character, or on a newline when it was opened by '#'.
				if(((delim == null) && (nonParamDelimiters.get(character) != null)) || ((delim != null) && (delim.charValue() == character)) || ((delim != null) && (delim.charValue() == '#') && (character == '\n'))) {
					isInsideNonParamDelimiter = !isInsideNonParamDelimiter;
					if(!isInsideNonParamDelimiter) {
						delim = null;
					} else {
						delim = character;
					}
				}
				
				boolean isParamDelimiter = paramDelimiters.get(character) != null;
				
				switch (character) {
		            case ':':   
		                if(!isInsideNonParamDelimiter) {
		                	buf = new StringBuffer();
		                	parseParam = true;
		                }
		                break;
		            default:
		            	if(isParamDelimiter && parseParam && (buf.charAt(0) != '=')) {
		            		paramNames.add(buf.toString());
		            		parseParam = false;
		            	}
		            	if(parseParam)
		            		buf.append(character);
		            	break;
				}
			}
			// A name still being read when the condition ends is kept.
			if(parseParam && (buf.charAt(0) != '=')) {
				paramNames.add(buf.toString());
			}
		}
		return toStringArray(paramNames);
	}
	
	public static Hashtable<Character, String> getHashTable(char[] names) {
		if(names == null)
			return null;

		Hashtable<Character, String> result = new Hashtable<Character, String>();
		for (char name : names) {
			result.put(name, "");
		}

		return result;
	}

	public static <T> String[] toStringArray(List<T> list) {
		Iterator<T> it = list.iterator();
		String[] result = new String[list.size()];
		int i = 0;
		while (it.hasNext()) {
			// Null elements become "null".
			result[i] = it.next() + "";
			i++;
		}
		return result;
	}

	/**
	 * This is a hack to decode string which is now escaped as UTF-8
	 * intended for request parameters
	 * @param str
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getDecodedString(String str) throws UnsupportedEncodingException {
		if(str == null)
			return null;

		// The UTF-8 bytes are read back as ISO-8859-1, one character per byte. So "é" becomes the
		// two characters "Ã©".
		return new String(str.getBytes("UTF-8"), "ISO-8859-1");
	}

	/**
	 * Handles URL character problem by encoding the last part of the path.
	 */
	public static String encodePath(String s) {
		if(s == null)
			return null;

		if(s.endsWith("*"))
			return "*" + Coder.encode(s);
		else {
			int idx = s.replace('\\', '/').lastIndexOf('/');
			String result = s.substring(0, idx + 1) + "*" + Coder.encode(s.substring(idx + 1));
			return result;
		}
	}

	/* Reverses the above path encoding */
	public static String decodePath(String s) {
		if(s == null)
			return null;

		// A leading '*' means the whole rest is encoded. Otherwise everything up to the first '*'
		// is kept as it is.
		if(s.startsWith("*"))
			return Coder.decode(s.substring(1));
		else {
			int idx = s.indexOf('*');
			String result = s.substring(0, idx) + Coder.decode(s.substring(idx + 1));
			return result;
		}
	}

	/**
	 * Remove some unsafe characters
	 * @param s
	 * @return
	 */
	public static String removeUnsafeChars(String s) {
		if (s == null)
			return s;
		// Single quotes are kept in strings that contain "javascript:". Both literal and
		// percent-encoded forms are removed, in upper and lower case.
		if (!s.contains("javascript:")) {
			s = s.replaceAll("'", "");
		}
		s = s.replaceAll("\"", "");
		s = s.replaceAll("%27", "");
		s = s.replaceAll("%22", "");

		s = s.replaceAll("</", "");
		s = s.replaceAll("<", "");
		s = s.replaceAll("%3C", "");
		s = s.replaceAll("%3c", "");
		s = s.replaceAll(">", "");
		s = s.replaceAll("%3E", "");
		s = s.replaceAll("%3e", "");
		s = s.replaceAll(";", "");
		s = s.replaceAll("%3B", "");
		s = s.replaceAll("%3b", "");

		return s;
	}

	/**
	 * Separate the query string from the base url and remove
	 * any unsafe characters while keeping all parameters (& and =)
	 * @param s
	 * @return
	 */
	public static String tokenizeAndEscapeGETParameters(String s) {
		if(s == null)
			return null;
		s = removeUnsafeChars(s);

		StringBuffer buf = new StringBuffer();
		int uriIndex = s.indexOf('?') + 1;

		if ( uriIndex == -1) {
			String uriPart = s.substring(uriIndex);
			buf.append(s.substring(0, uriIndex));
			StringTokenizer st = new StringTokenizer(uriPart, "&");

			int counter = 0;

			while (st.hasMoreTokens()) {
				String pairStr = st.nextToken();

				if (counter > 0) {
					buf.append("&");
				}
				buf.append(escapeGETPair(pairStr));
				counter ++;
			}
			return buf.toString();
		} else {
			return s;
		}
	}

	/**
	 * Needed to ensure escaping of '=' and '&' chars should they occur in the value of a parameter
	 * @param s a string containing the key=value pair
	 * @return
	 */
	public static String escapeGETPair(String s) {
		// The key and the '=' are kept as they are, and only the value is encoded. For example,
		// "a=b=c" becomes "a=b%3Dc". With no '=', or '=' first, the result is null.
		int splitInt = s.indexOf('=');
		if(splitInt <= 0)
			return null;

		splitInt++;
		String result = s.substring(0, splitInt);
		String value = s.substring(splitInt);
		result += urlEncode(value);

		return result;
	}

    public static String urlEncode (String s)  {
        if(s == null)
        	return null;
        
        try {
            // This is form encoding, so spaces become '+'. For example, "a b&c" becomes "a+b%26c".
            // If encoding fails, the input is returned unchanged.
            s=URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println("Failed to encode URL");
            e.printStackTrace();
        }

        return s;
    }
    /**
     * Escapes the input with the algorithm used by window.encodeURIComponent
     * @param s
     * @return s escaped
     */
    public static String encodeURIComponent (String s)  {
        if(s == null)
        	return null;

        try {
            s=URLEncoder.encode(s, "utf-8");
            // This is form encoding adjusted to match encodeURIComponent. For example, "a b(1)"
            // becomes "a%20b(1)".
            s = s.replaceAll("\\+", "%20"); //URLEncoder.encode encodes spaces as '+'
            s = s.replaceAll("%5B", "["); //keep "[" and "]" unescaped
            s = s.replaceAll("%5D", "]");

            /* these are incompatibilities with encodeURIComponent */
            s = s.replaceAll("%7E", "~");
            s = s.replaceAll("%28", "(");
            s = s.replaceAll("%29", ")");
            s = s.replaceAll("%21", "!");
        } catch (UnsupportedEncodingException e) {
            System.err.println("Failed to encode URL");
            e.printStackTrace();
        }

        return s;
    }

    public static String urlEncode2IfNecessary (String s)  {
        if(s == null)
        	return null;

        //if encoded once, do not encode again
    	if (s.matches(".*%[0-9A-Z]{2,}.*"))
            return s;
        else
            return encodeURIComponent(s);
    }

    public static String urlDecode(String s) {
        if(s == null)
        	return null;

        try {
        	// '+' decodes to a space. On malformed escapes the input is returned unchanged.
        	s = URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {}

        return s;
    }

    /**
     * Strings that are not URLs are returned unchanged. A "zip:" URL is unwrapped to its main file
     * path, processed, and rewrapped as "zip:" + path + "?" + zip path.
     */
    public static String fixUrlString(String url) {
		if(url == null)
			return null;
		String lowerUrl = url.toLowerCase();
		if(!(lowerUrl.startsWith("file:/") || url.indexOf("://") != -1))
				return url;
		PakFile pakFile = null;
		if(lowerUrl.startsWith("zip:")) {
			try {
				pakFile = new PakFile(url);
			} catch (MalformedURLException e) {
				// URL is malformed, leave it as it is
				return url;
			}
			url = pakFile.getMainFilePath();
		}
        // URLs with a query, fragment or '&' skip URI normalisation, so their parts are not
        // re-encoded.
        if(!url.matches(".*[#&?].*")) {
            // URI rejects square brackets in a path, so they are escaped first.
            url=url.replace("[", "%5B").replace("]", "%5D");
            try {
                url = new URI(url).toASCIIString();
            } catch (URISyntaxException e1) {
                try {
                    // The multi-argument constructor quotes illegal characters, but it also quotes
                    // '%'. That turns the bracket escapes into "%255B" and "%255D", so they are
                    // turned back.
                    url = new URI(null, url, null).toASCIIString();
                    url = url.replace("%255B", "%5B").replace("%255D", "%5D");
                } catch (URISyntaxException e2) {
                    e2.printStackTrace();
                }
            }
        }
		// Every remaining '&' becomes "%26".
		url = url.replaceAll("&", urlEncode("&"));
		if(pakFile != null) {
			return "zip:" + url + "?" + pakFile.getZipPath();
		} else
			return url;
	}

    /**
     * Given an URL, return the filename portion minus any file extension. 
     */
    public static String findName(String url) {
    	if(url == null || url.trim().equals(""))
			return "";
		// The last separator of either kind bounds the name. A dot before it is ignored, so
		// "c:\dir.v\report" gives "report".
		int backslash = url.lastIndexOf('\\');
		int forwardslash = url.lastIndexOf('/');
		int separatorIndex = backslash > forwardslash ? backslash : forwardslash;
		if (separatorIndex < 0) separatorIndex = -1;
		int index = url.lastIndexOf('.');
		if (index == -1 || index < separatorIndex) {
			index = url.length();
		}
		String str = url.substring(separatorIndex + 1, index);
		// A leading '*' is dropped, which is the marker encodePath puts before the last segment.
		if(str.startsWith("*")) {
			return str.substring(1);
		} else {
			return str;
		}
    }

    /**
     * Get running numbers
     */
    public static synchronized int nextNumber() {
		// The counter is shared across the process, and the first call returns 0.
		nextNumber++;
		return nextNumber;
	}

    /**
     * parse comma separated joins of fields
     */
    public static String[] parseMultiValues(String in) {
		// Without a comma, the input comes back as a one-element array, even when it is null or
		// empty.
		if(in == null || in.length() == 0 || in.indexOf(',') == -1) {
			return new String[] { in };
		} else {
			Pattern pat = Pattern.compile("\"([^\"]+)\"");
			Matcher matcher = pat.matcher(in);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				// Quotes are removed, and commas inside them are hidden behind a placeholder so
				// the split ignores them. For example, a, "b,c", d gives ["a", "b,c", "d"].
				matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1)).replaceAll(",", "#C!o#M!a"));
			}
			matcher.appendTail(sb);
			// String.split drops trailing empty items, so "a,b," gives two elements.
			String[] result = sb.toString().split(",");
			for(int i = 0; i < result.length; i++) {
				result[i]= (result[i] != null) ? result[i].replaceAll("#C!o#M!a", ",").trim() : "";
			}
			return result;
		}
	}

    public static void setConnectTimeout(URLConnection conn, int timeout) {
    	// A timeout of -1 leaves the connection's default in place.
    	if(timeout == -1) {
    		return;
    	}
    	conn.setConnectTimeout(timeout);
    }
    
    public static boolean isInDirectory(String file, String dir) {
        // make sure that the file lies directly inside the directory
        File file1=new File(file);
        File file2=new File(dir+"/"+file1.getName());
        // File.equals compares paths as written, without canonicalising. So "d/a.txt" is in "d",
        // but "d/s/a.txt" and "./d/a.txt" are not.
        return file1.equals(file2);
    }

    public static String createRelativeUrl(String absoluteUrl) {
    	// The base URL is the connect servlet plus the servlet context. Leading slashes and the
    	// first "servlet" segment are removed from the context.
    	String baseUriString = ServerMessage.getConnectServlet() + "/" +
    			ServerMessage.getServletContext()
    				.replaceFirst("\\/*", "")
    				.replaceFirst("\\/*servlet\\/*", "");
    	URI uri, baseUri;
		try {
			uri = new URI(absoluteUrl);
			baseUri = new URI(baseUriString);
		} catch (URISyntaxException e) {
			LOGGER.log(Level.WARNING, "Invalid URL", e);
			return absoluteUrl;
		}
        // relativize returns the uri unchanged when baseUri is not its parent / ancestor
		return urlDecode(baseUri.relativize(uri).toString());
    }

    public static String createRelativePath(String absolutePath, String relativeTo) {

    	if (absolutePath.matches("(?i)^(http:\\/\\/|https:\\/\\/).*")) {
    		return createRelativeUrl(absolutePath);
    	}

        // This walks up from relativeTo, adding "../" per level, until it reaches an ancestor of
        // the file. For example, "/a/b/c.txt" relative to "/a/d" gives "../b/c.txt". relativeTo is
        // always treated as a directory.
        File directory=new File(relativeTo);
        File file=new File(absolutePath);
        File dir=directory;
        StringBuffer dots=new StringBuffer(absolutePath.length());

        do{
            StringBuffer path=new StringBuffer(absolutePath.length());
            File parent=file;
            path.append(file.getName());

            while((parent=parent.getParentFile())!=null&&!parent.equals(dir)){
                 path.insert(0,parent.getName()+"/");
            }
            if(parent!=null){

                String res=dots.append(path).toString();
                // A trailing slash on the input is carried over to the result.
                if(!(absolutePath.endsWith("\\") || absolutePath.endsWith("/")) || res.endsWith("/"))
                	return res;
                else
                	return res + "/";
            }
            dots.append("../");
        }while((dir=dir.getParentFile())!=null);
        return null; // there was no common ancestor
    }

    /*
     * This method converts a relative path to an absolute path
     * based on the absolute path of a base file or directory.
     */
    public static String createAbsolutePath(String relativePath, String relativeTo) {
    	File directory = new File(relativeTo);
    	relativePath = relativePath.replace('\\', '/');
    	// Each leading "../" climbs one level and stops at the root. For example, "../x/y" against
    	// "/a/b" gives "/a/x/y". A relative base is resolved against the working directory.
    	while(relativePath.startsWith("../")) {
			relativePath = relativePath.substring(3);
			if (directory.getParentFile() != null) {
				directory = directory.getParentFile();
			}
		}
    	String absolutePath = directory.getAbsolutePath().replace('\\', '/');
    	// Trailing slashes are stripped so the join adds exactly one.
    	while (absolutePath.endsWith("/")) {
    		absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
		}
    	return absolutePath + "/" + relativePath;
    }

    /*
     * Switches to the Windows look and feel if it is installed.
     */
    public static void setWindowsLAF() {
    	UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();
    	if (lookAndFeels != null && lookAndFeels.length > 0) {
    		int i = 0;
    		for (i = 0; i < lookAndFeels.length; i++) {
    			if (lookAndFeels[i].getName().equals("Windows")) {
    				break;
				}
			}
    		if(i < lookAndFeels.length) {
    			try {
    				UIManager.setLookAndFeel(lookAndFeels[i].getClassName());
    				// The text area font is set only after the look and feel switch succeeds.
    				UIManager.put("TextArea.font",new FontUIResource(new Font("monospaced", Font.PLAIN, 12)));
    			} catch (Exception ignore){
    			}
    		}
		}
	}

	public static boolean isXMLChart(String url) {
        try {
            Reader instream;
            if (url.toLowerCase().startsWith("file:/") || url.toLowerCase().startsWith("http:/")) {
                url=fixUrlString(url);
                instream=new InputStreamReader(new URL(url).openStream());
            } else if (url.toLowerCase().startsWith("https:/")) {
                instream=new InputStreamReader(HttpsIO.getHttpsInputStream(url));
            } else {
                instream=new FileReader(url);
            }
            return isXMLChart(instream);
        } catch (Exception ex) {
        	LOGGER.log(Level.FINE, "failed to find chart [" + url + "]", ex);
            return false;
        }
    }

	private static boolean isXMLChart(Reader instream) throws IOException {
		BufferedReader buffer = new BufferedReader(instream);
		String tmp = null;
		// Only the first five lines are checked, ignoring case. The reader uses the platform
		// default charset.
		for (int i = 0; i < 5 && (tmp = buffer.readLine()) != null; i++) {
		    if (tmp.toUpperCase().indexOf("ESPRESSCHARTATTR") >= 0) {
		        buffer.close();
		        instream.close();
		        return true;
		    }
		}
		buffer.close();
		instream.close();

		return false;
	}

    public static boolean isXMLChart(byte[] bytes) {
        Reader instream = new InputStreamReader(new ByteArrayInputStream(bytes));
        try {
			return isXMLChart(instream);
		} catch (IOException ex) {
        	LOGGER.log(Level.FINE, "failed to detect XML chart from byte array", ex);
			return false;
		}
    }
    
    public static boolean isXMLReport(String url) {
    	Reader instream = null;
    	BufferedReader buffer =null;
        try {
            if (url.toLowerCase().startsWith("file:/") || url.toLowerCase().startsWith("http:/")) {
                url=fixUrlString(url);
                instream=new InputStreamReader(new URL(url).openStream());
            } else if (url.toLowerCase().startsWith("https:/")) {
                instream=new InputStreamReader(HttpsIO.getHttpsInputStream(url));
            } else {
                instream=new FileReader(url);
            }
                
            buffer = new BufferedReader(instream);
            String tmp = null;
            // Only the first five lines are checked. The finally block closes both readers on
            // every path.
            for (int i = 0; i < 5 && (tmp = buffer.readLine()) != null; i++) {
                if (tmp.toUpperCase().indexOf("<REPORT NAME")>=0) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
        	LOGGER.log(Level.WARNING, "failed to find report [" + url + "]", ex);
            return false;
        } finally {
        	CloseUtils.close(buffer);
        	CloseUtils.close(instream);
        }
    }
	
	public static void showDocumentation() {
		String url="http://docs.vendor.example/Docs70/ec/help/manual/index.html";
		if(LCKey.isERES()){
			url="http://docs.vendor.example/Docs70/eres/help/manual/index.html";
		}else if(LCKey.isDashboardOnly()){
			url="http://docs.vendor.example/Docs70/edab/help/manual/index.html";
		}else if(LCKey.isReport()){
			url="http://docs.vendor.example/Docs70/er/help/manual/index.html";
		}
		
		// Without an applet, an external browser is started. Otherwise the absolute URL is opened
		// in a new window.
		Applet applet = ServerMessage.getApplet();
		if(applet == null) {
			StartBrowser.startBrowser(url);
		} else {
			try {
				applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), url), "_blank");
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to show documentation in browser", ex);
			}
		}
	}
	
	public static boolean isImageFile(String filename) {
        
        String[] ext = {
                ".png",
                ".jpg",
                ".jpeg",
                ".gif",
        };
        
        for(String element : ext){
            if (filename.toLowerCase().endsWith(element)) {
               return true;
            }
        }
        
        return false;
    }
	
	public static boolean isEspressMobile(HttpServletRequest request) {
		String ua = request.getHeader("User-Agent");
		if(ua == null)
			ua = "";
		ua = ua.toLowerCase();
		// A missing User-Agent header gives false, and the match ignores case.
		return ua.indexOf("espressmobile") != -1;
	}
	
	public static void checkExtensionsBlacklist(String filename) {
		if(filename == null)
			return;
		
		String lowerCase = filename.toLowerCase();
		// The check ignores case. Null passes.
		if(lowerCase.endsWith(".jsp") || lowerCase.endsWith(".jspx")) {
			throw new IllegalArgumentException("Blacklisted file extension.");
		}
	}
	
	public static String generateFileNameWithTimestamp(String orgFileName, String username, String extension) {
		orgFileName = getFileNameOnly(orgFileName, extension);
		// For example, "sales.xls", "u1", ".xls" gives "sales_u1_<millis>.xls".
		String fileName = orgFileName + "_" + username + "_" + System.currentTimeMillis();
		fileName += extension;
        return fileName;
	}
	
	public static String getFileNameOnly(String fileName, String extension) {
        // The name is lower-cased before comparing, so the extension must be given in lower case
        // to be stripped.
        if (fileName.toLowerCase().endsWith(extension)) {
        	fileName = fileName.substring(0, fileName.length() - extension.length());
        }
        return fileName;
	}
	
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}
	
	public static String emptyStringIfNull(String string) {
		if(string == null)
			return "";
		
		return string;
	}

	public static boolean isThisMyIpAddress(String url) {
		// Check if the address is defined on any interface
		if(url == null)
			return false;
		
		// Anything that is not an http or https URL is treated as local.
		if(!url.toLowerCase().startsWith("http"))
			return true;
		
		URL aURL;
		try {
			aURL = new URL(urlDecode(url));
		} catch (MalformedURLException e4) {
			LOGGER.log(Level.FINEST, "Can't parse URL", e4);
			return false;
		}
		// The host is checked against the server name, then against each interface address and its
		// host name. Last, the host is resolved and compared byte for byte with the interface
		// addresses.
		url = aURL.getHost();
		if(url == null)
			return false;

		try {
			if (url.equalsIgnoreCase(OrganizerDataImpl.getServerName()))
				return true;
		} catch (Exception e1) {
			LOGGER.log(Level.FINEST, "Failed to get the server name", e1);
			return false;
		}

        try {
            // Loop through all of the network interfaces
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                // Get the interface's addresses
                List<InterfaceAddress> addrs = iface.getInterfaceAddresses();
                // Loop through the addresses
                for (InterfaceAddress ia : addrs) {
                    // Cutoff the leading / character
                    String ipadr = ia.getAddress().toString().substring(1);
                    
                    // Check if the url host is the ip address
                    if(url.equalsIgnoreCase(ipadr)) {
                        return true;
                    }
                    // check if the url host is the hostname
                    try {
                        InetAddress addr = InetAddress.getByName(ipadr);
                        if(url.equalsIgnoreCase(addr.getHostName())){
                            return true;
                        }
                    } catch(UnknownHostException ex){
                        // we don't handle this case
                    }
                }
            }
        } catch (SocketException e) {
        	LOGGER.log(Level.FINEST, "Failed to get local IP addresses", e);
        }

        /* We will try and resolve the supplied url and compare all returned IP addresses
         * to all of the interfaces on this machine */

        /* Get all of the IP addresses from the hostname, I need this in byte array form
         * for a direct comparison which can't be done with the InetAddress objects */
        InetAddress[] addresses = null;
        try {
            /* This method will throw an exception if the hostname cant be resolved */
            addresses = InetAddress.getAllByName(url);
        } catch (UnknownHostException e) {
        	// we don't handle this case
        }
        if (addresses != null && addresses.length > 0) {
            // Loop through all of the addresses provided
            for (InetAddress address : addresses) {
                try {
                    // Loop through all of the network interfaces
                    Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
                    while (ifaces.hasMoreElements()) {
                        NetworkInterface iface = ifaces.nextElement();
                        // Get the interface's addresses
                        List<InterfaceAddress> addrs = iface.getInterfaceAddresses();
                        // Loop through the addresses
                        for (InterfaceAddress ia : addrs) {
                            // If we find a local IP address that matches one of the supplied addresses,
                            //  that is an indication that this supplied address was intended for the localhost
                            if (Arrays.equals(ia.getAddress().getAddress(), address.getAddress())) {
                                return true;
                            }
                        }
                    }
                } catch (Exception ignore) {
                	// we don't handle this case
                }
            }
        }
        return false;
	}
	
	public static boolean openLinkInBrowserFromJNLP(String link) {
		BasicService basicService = ServerMessage.getBasicService();
		if(basicService != null) {
			try {
				// Only spaces are escaped before parsing. Without a BasicService the result is
				// false.
				URL url = new URL(link.replaceAll(" ", "%20"));
				basicService.showDocument(url);
				return true;
			} catch (MalformedURLException e) {
				LOGGER.log(Level.WARNING, "Cannot create URL: " + link, e);
				return false;
			} 
		} else {
			return false;
		}
		
	}

	/**
     * Method to calculate the scale value for getting the bins in histogram for a scaled axis or for getting the bins for  (CV) tab.
     * 
     * @param bin
     *            integer for number of bins
     * @param colData
     *            Objects from ColData class
     * @param sorted
     *            boolean value for checking required sorted result or not.
     * @param lBound
     *            Lower bound for the scale for histogram & bins for (CV).
     * @param uBound
     *            Upper bound for the scale for histogram & bins for (CV).
     * @return Returns the scale value for getting the bins for histogram & bins for (CV).
     */
	public static double getScaleValue(int bin, ColData colData,boolean sorted,Object lBound,Object uBound) {
	    return getScaleValue(bin, colData, sorted, lBound, uBound, false);
	}
	
	/**
     * Method to calculate the scale value for getting the bins in histogram for a scaled axis or for getting the bins for  (CV) tab.
     * 
     * @param bin
     *            integer for number of bins
     * @param colData
     *            Objects from ColData class
     * @param sorted
     *            boolean value for checking required sorted result or not.
     * @param lBound
     *            Lower bound for the scale for histogram & bins for (CV).
     * @param uBound
     *            Upper bound for the scale for histogram & bins for (CV).
     * @param toRound boolean value if true then values above 10 are rounded to their leading digit, eg 11->10, 257->300
     * @return Returns the scale value for getting the bins for histogram & bins for (CV).
     */
	public static double getScaleValue(int bin, ColData colData,boolean sorted,Object lBound,Object uBound, boolean toRound) {
		double dataRange = 0;
		// Sorted data uses its first and last values as the range. Otherwise the distinct values
		// are sorted to find them.
		if (sorted) {
			dataRange = getDataRange(colData.getValue(0),
					colData.getValue(colData.getSize() - 1), lBound,uBound);
		} else {
			Vector vData = colData.getDistinctValue();
			Collections.sort(vData);
			dataRange = getDataRange(Double.valueOf(vData.get(0).toString()), Double.valueOf(vData.get(vData.size() - 1).toString()),lBound,uBound);
		}

		double ratio = dataRange/ Double.valueOf(bin);
		double scaleVal=ratio;
		// A ratio above 0.5 is rounded to half steps: 3.3 becomes round(6.6) / 2 = 3.5. With
		// toRound and a ratio above 10, it goes to the nearest power of ten below its leading
		// digit. For example, 0 to 100 in 10 bins gives a range of 101 and a ratio of 10.1, which
		// becomes 10.
		if(ratio > 0.5) {
		    if(toRound && scaleVal > 10) {
		        int cnt = countDigits((int)scaleVal);
		        cnt--;
		        scaleVal = round(scaleVal, Math.pow(10, cnt));
		    } else {
		        scaleVal = (Math.round(ratio * 2) / 2.0);
		    }
        } else if (ratio == 0) {
		    // A zero range still gives a step of 1.
		    scaleVal=1;
		} else {
		    // A small ratio keeps four decimals, so 0.034321 becomes 0.0343.
		    scaleVal=Double.valueOf(new BigDecimal(ratio).setScale(4, RoundingMode.HALF_UP).doubleValue());
        }
		
		return scaleVal;
	}
	
	/**
     * Method to round the value to the nearest multiple of the precision.
     * eg: number=257 & precision =100, gives 300. number=0.0343 and precision =0.01, gives 0.03.
     * 
     * @param value the value, which will be rounded.
     * @param precision the precision of number, for example 0.01 as precision will give number upto 2 decimal places. 
     *
     * @return Returns the rounded value.
     */
	public static double round(double value, double precision){
		return Math.round(value/precision)*precision;
    }
	
	/**
     * Method to calculate the floor value, with the precision.
     * eg: number=257 & precision =100, gives 200. number=0.0343 and precision =0.01, gives 0.03.
     * 
     * @param value the value, which will be rounded.
     * @param precision the precision of number, for example 0.01 as precision will give number upto 2 decimal places.
     * 
     * @return Returns the floor value.
     */
    public static double floor(double value, double precision){
        return Math.floor(value/precision)*precision;
    }
	
	 /**
     * count the number of the digits for the given number.
     * For eq: number = 374513 gives count =6,
     * number = 882  gives count = 3.
     * 
     * @param num the given number 
     * @return count, the number of the digits.
     */
	public static int countDigits(int num){
        // Zero gives 0. The sign is ignored, so -45 gives 2.
        int count =0;

        while(num!=0){
            num = num/10;
            count++;
        };
        return count;
	}
	

	
	public static double getDataRange(double min, double max, Object lBound, Object uBound){
		double lbound=0;
		double ubound=0;
		if(lBound != null && !lBound.toString().equals("")){
			lbound = Double.valueOf(lBound.toString());
		}else{
			lbound = min;
		}
		
		if(uBound != null && !uBound.toString().equals("")){
			ubound = Double.valueOf(uBound.toString());
		}else{
			ubound = max;
		}
		
		// The range is widened by 1%, so that the top value stays inside the last bin. For
		// example, 0 to 100 gives 101. Empty bounds fall back to the data values. Non-numeric
		// bounds throw NumberFormatException.
		return (ubound- lbound)*1.01;
	}
	
	
    /**
     * Column 0 holds the categories and column 1 the counts. Each count becomes its share of the
     * total, to two decimals, so counts 1, 1, 2 give 0.25, 0.25, 0.5. Null counts add nothing and
     * give 0.
     */
    public static ColData[] probabilityHistogram(ColData[] colData){
        int nRow=colData[0].getSize();
        int nCol=colData.length-1;
        ColData[] colData2 = new ColData[nCol+1];
        
        int total=0;
        
        for(int i=0; i<nRow; i++){
            Object cellValue = colData[1].getData(i);
            if(cellValue != null){
                total += (Integer)(colData[1].getData(i));
            }
        }     
        
        //create new ColData object 
        for(int i=0; i<nCol;i++){
            // The "count" in column and table names becomes "probability". Column 1 is retyped as
            // DOUBLE.
            String colName = colData[i].getName().replace("count", "probability");
            String tblName = colData[i].getTableName().replace("count", "probability");
            int dtype = colData[i].getOriginalDataType();
            if(i==1) dtype = Types.DOUBLE;
            colData2[i]= new ColData(colName, tblName, dtype, nRow, nCol);
        }
        //create one column object for count values
        colData2[nCol]=new ColData("qbCount", Types.INTEGER, nRow, colData.length);

        for(int i=0; i<nRow;i++){
            colData2[0].add(colData[0].getData(i));
            Object cData = colData[1].getData(i);
            Object value=null;
            if(cData != null){
                value=new BigDecimal((Integer)cData*1.0/total).setScale(2, RoundingMode.HALF_UP).doubleValue();
            }else{
                value=0;
            }
            colData2[1].add(value);
        }
        return colData2;
        
    }
    
    /*
    * Custom export to data file.
    */
    public static void exportDataFile(String filename, int separator, int format, sellerio.reportdesigner.report.ColData[] colData ) throws Exception {
        // The data is formatted in memory first, then written by WriteDataFile in a single call.
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(1024);
        PrintStream  pout = new PrintStream(fstream);
        try {
            pout = new PrintStream(fstream);
            sellerio.reportdesigner.report.ColData.print(pout,colData,separator,format);
            sellerio.chart.WriteDataFile wdf=new sellerio.chart.WriteDataFile();
            wdf.output(fstream.toByteArray(),filename);
        } finally {
            fstream.close();
        }
    }
    
    public static void exportDataFile(String filename, int separator, int format, ColData[] colData ) throws Exception {
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(1024);
        PrintStream  pout = new PrintStream(fstream);
        try {
            pout = new PrintStream(fstream);
            ColData.print(pout,colData,separator,format);
            sellerio.chart.WriteDataFile wdf=new sellerio.chart.WriteDataFile();
            wdf.output(fstream.toByteArray(),filename);
        } finally {
            fstream.close();
        }
    }
    
    /**
     * Check whether the dashboard name consists of a single special character. 
     * @param dname dashboard name to validate.
     * @return true if the whole name is one special character, otherwise false.
     */
    public static boolean isValidDashboardName(String dname) {
        // This is true only when the whole name is one of these characters. "?" gives true, and
        // "a?" gives false.
        return Pattern.compile("[\\\\\\/\\:\\*\\?\\\"\\<\\>\\|\\.]").matcher(dname).matches();
    }
}
