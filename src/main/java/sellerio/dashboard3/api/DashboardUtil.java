package sellerio.dashboard3.api;

import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportorganizer.data.Util;

/***********************************************************************************************
  Collect common utility functions used by all components.

  1) getInteger(String, int)
  2) getIntFromPX(String)
  3) convertToColorRGB(String)
  4) convertToColorStr(int[])
  5) convertToColorJSONArray(int[])
  6) convertToColorRGB(JSONArray)
  7) isSelected(String, Vector)
  8) encodeString(String)
  9) decodeString(String)
  10) tokenizeValues(String)
  11) tokenizeValues(String, int, String)
  12) isChart()
  13) isReport()
  14) isPakReport()
  15) isMap()
  16) isDashboard()

************************************************************************************************/
public class DashboardUtil
{
	/*
	 * Parse the given string as int, return failValue if it cannot be parsed
	 */ 
	public static int getInteger(String str, int failValue) {		
		// Any parse failure yields failValue, including null or text with spaces or a unit. For
		// example, getInteger("12", -1) is 12 and getInteger("12px", -1) is -1.
		int val = failValue;
		try {
			val = Integer.parseInt(str);
		} catch (Exception nfe)
			{ }
		return val;
	}

	/*
	 * Convert the "px" value into integer
	 */
	public static int getIntFromPX(String pxStr) {
		if (pxStr == null || pxStr.length() == 0) return 0;
		// Everything before the first "px", in any case, is parsed. "12PX" gives 12, and "1.5px"
		// gives 0 because only whole numbers parse.
		int loc = pxStr.toLowerCase().indexOf("px");
		if (loc < 0)
			return getInteger(pxStr, 0);
		String s = pxStr.substring(0, loc);
		return getInteger(s, 0);
	}

	/*
	 * Convert given color string (rgb(r,g,b)) to rgb int values
	 */
	public static int[] convertToColorRGB(String rgbStr) {
		// White is returned when the string holds fewer than three values, e.g. "rgb(10,20)".
		int[] rgb = new int[] {255, 255, 255};
		// nothing for transparent
		if (rgbStr.equals("transparent"))
			return null;
		// rgbStr must be non-null and hold '(' before ')'; otherwise the substring call throws.
		int loc1 = rgbStr.indexOf('(');
		int loc2 = rgbStr.indexOf(')');
		String val = rgbStr.substring(loc1+1, loc2);
		// Commas and spaces both separate, so "rgb(1, 2, 3)" gives 1,2,3. A non-numeric part
		// becomes 0, and parts past the third are ignored.
		StringTokenizer st = new StringTokenizer(val, ", ");
		if (st.countTokens() < 3) 
			return rgb;
		rgb[0] = getInteger(st.nextToken(), 0);
		rgb[1] = getInteger(st.nextToken(), 0);
		rgb[2] = getInteger(st.nextToken(), 0);
		return rgb;
	}

	/*
	 * Convert rgb values to color string
	 */
	public static String convertToColorStr(int[] rgb) {
		// null is the counterpart of "transparent" in convertToColorRGB, so the two round-trip.
		if (rgb == null) {
			return "transparent";
		}
		String colorStr = "rgb(";
		// No spaces are written, so {10,20,30} gives "rgb(10,20,30)". rgb needs at least three
		// entries.
		colorStr += rgb[0] + "," + rgb[1] + "," + rgb[2];
		colorStr += ")";
		return colorStr;
	}
	
	/*
	 * Convert rgb values to color JSONArray
	 */
	public static JSONArray convertToColorJSONArray(int[] rgb) {
		JSONArray ja = new JSONArray();
		// A null array gives an empty JSONArray.
		for (int i = 0; rgb != null && i < rgb.length; i++) {
			ja.put(rgb[i]);
		}
		return ja;
	}

	/*
	 * Convert given color JSONArray to rgb values
	 */
	public static int[] convertToColorRGB(JSONArray jo) {
		// The result always has three entries; missing or non-numeric positions become 0 through
		// optInt.
		int[] rgb = new int[3];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = jo.optInt(i);
		}
		return rgb;
	}
	/**
	 * Encode URL string
	 */
	public static String encodeString(String str) {
		return QbUtil.encodeURIComponent(str);
	}

	/**
	 * Decode URL string
	 */
	public static String decodeString(String str) {
		return QbUtil.urlDecode(str);
	}	
		
	//----------------------------
	// Utility functions
	
	/*
	 * Find the given item in the list
	 * return true if contains, else false
	 */	
	public static boolean isSelected(String item, Vector list) {		
		for (int i = 0; i < list.size(); i++) {
			// Matching ignores case. item must not be null, and list elements must be Strings.
			if ( item.equalsIgnoreCase((String)list.elementAt(i)))
				return true;
		}
		return false;
	}
	
	/**
	 * Tokenize given values
	 */
	public static Vector tokenizeValues (String str) {
		// -108: keep the tokens as strings
		return tokenizeValues(str, -108, null);
	}

	/**
	 * Tokenize given values to the data type  
	 */	
	public static Vector tokenizeValues(String str, int dataType, String custDateFormat) {
		Vector vec = new Vector();
		if (str == null) 
			return vec;
		// StringTokenizer skips empty tokens and does not trim, so "a,,b" yields two values.
		StringTokenizer st = new StringTokenizer(str, ",");
		while (st.hasMoreTokens()) {
			// Any type other than -108 is converted per token. A token that fails conversion stays
			// a String, so the Vector may mix types.
			if (dataType != -108) {
				Object nextToken = st.nextToken();
				try {
					nextToken = DataType.createObject((String) nextToken, dataType, custDateFormat);
				} catch (Exception e) {
					// failed to convert, then keep the string as it is
				}
			    vec.addElement(nextToken);
			}
			else
				vec.addElement(st.nextToken());
		}
		return vec;
	}

	/**
	 * Check if current file Location represent the chart object 
	 */	
	public static boolean isChart(String fileLocation) {
		if (fileLocation == null)
			return false;
		// Extension checks ignore case. An ".XML" file counts only if QbUtil.isXMLChart accepts
		// it.
		if (fileLocation.toUpperCase().endsWith(".CHT") || fileLocation.toUpperCase().endsWith(".QCH") ||
			fileLocation.toUpperCase().endsWith(".TPL")	|| fileLocation.toUpperCase().endsWith(".PAC") ||
			(fileLocation.toUpperCase().endsWith(".XML") && QbUtil.isXMLChart(fileLocation)))
			return true;
		else 
			return false;
	}

	/**
	 * Check if current file Location represent the report object 
	 */		
	public static boolean isReport(String fileLocation) {
		if (fileLocation == null)
			return false;
		// ".PAK" files count as reports, so every isPakReport match is also a report.
		if (fileLocation.toUpperCase().endsWith(".RPT") || fileLocation.toUpperCase().endsWith(".QRP") ||
			fileLocation.toUpperCase().endsWith(".PAK") || 
			(fileLocation.toUpperCase().endsWith(".XML") && QbUtil.isXMLReport(fileLocation) ) )
			return true;
		else 
			return false;
	}

	/**
	 * Check if current file Location represent the PAK report object 
	 */		
	public static boolean isPakReport(String fileLocation) {
		if (fileLocation == null)
			return false;
		if (fileLocation.toUpperCase().endsWith(".PAK"))
			return true;
		else 
			return false;
	}

	/**
	 * Check if current file Location represent the google map object 
	 */		
	public static boolean isGoogleMap(String fileLocation) {
		if (fileLocation == null)
			return false;
		fileLocation = fileLocation.toLowerCase();
		if (fileLocation.endsWith(".gxml") || fileLocation.endsWith(".gpak")) 
			return true;
		else 
			return false;
	}

	/**
	 * Check if current file Location represent the PAK GoogleMap object 
	 */		
	public static boolean isPakGoogleMap(String fileLocation) {
		// isGoogleMap returns false for null before toLowerCase is reached.
		return (isGoogleMap(fileLocation) && fileLocation.toLowerCase().endsWith(".gpak"));
	}

	/**
	 * Check if current file Location represent the svg map object 
	 */		
	public static boolean isSvgMap(String fileLocation) {
		if (fileLocation == null)
			return false;
		fileLocation = fileLocation.toLowerCase();
		if (fileLocation.endsWith(".sxml") || fileLocation.endsWith(".spak")) 
			return true;
		else 
			return false;
	}

	/**
	 * Check if current file Location represent the PAK svg map object 
	 */		
	public static boolean isPakSvgMap(String fileLocation) {
		// isSvgMap returns false for null before toLowerCase is reached.
		return (isSvgMap(fileLocation) && fileLocation.toLowerCase().endsWith(".spak"));
	}

	/**
	 * Check if current file Location represent the svg or google map object 
	 */		
	public static boolean isMap(String fileLocation) {
		return (isGoogleMap(fileLocation) || isSvgMap(fileLocation));
	}

	/**
	 * Check if current file Location represent the DSB object 
	 */		
	public static boolean isDashboard(String fileLocation) {
		if (fileLocation == null)
			return false;
		if (fileLocation.toUpperCase().endsWith(".DSB"))
			return true;
		else 
			return false;
	}
	
	/**
	 * check if the given two templateInfo ids are identical
	 */ 
	public static boolean isTemplateInfoIDEqual(String id1, String id2) {
		// Ids are compared as three comma-separated parts. An id without exactly three parts is
		// taken as URL-encoded and decoded first.
		if ( id1.equals(id2))
			return true;
		StringTokenizer st1 = new StringTokenizer(id1, ",");
		StringTokenizer st2 = new StringTokenizer(id2, ",");
		
		String nodeID1, nodeID2, itemID1, itemID2;
		
		// check if encoded first
		if (st1.countTokens() != 3)
			st1 = new StringTokenizer(decodeString(id1), ",");		
		
		// The first part is discarded; only the second and third parts, trimmed, decide equality.
		// After decoding, fewer than three parts makes nextToken throw.
		nodeID1 = st1.nextToken();
		nodeID1 = st1.nextToken().trim();
		itemID1 = st1.nextToken().trim();		
		
		if (st2.countTokens() != 3)
			st2 = new StringTokenizer(decodeString(id2), ",");
		
		nodeID2 = st2.nextToken();
		nodeID2 = st2.nextToken().trim();
		itemID2 = st2.nextToken().trim();	
				
		return ( nodeID1.equals(nodeID2) && itemID1.equals(itemID2) );
		
	}
	
	
	
}
