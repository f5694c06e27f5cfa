/*
 * Expands variables in report text at run time. Words written with a '#' prefix are looked up
 * case-insensitively among the registered keys; TP and TOTALPAGES both resolve to the report's
 * total page count. A second pass then replaces whole words from the uniqueKey table when that
 * table is set.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ValueTable
{
	static final String PREFIX = "#";
	ReportInfo reportInfo;
	/**
	 * Maps words to their replacement text for the whole-word pass; when it is null, that pass
	 * returns its input unchanged.
	 */
	Hashtable uniqueKey;
	// TP & TOTALPAGES
	Vector key;

	public ValueTable(ReportInfo reportInfo)
	{
		this.reportInfo = reportInfo;
		uniqueKey = null;
		addBasicKeys();
	}

	private void addBasicKeys()
	{
		addKey("TP");
		addKey("TOTALPAGES");
	}

	private void addKey(String newKey)
	{
		if (key==null) {
			key = new Vector();
		}

		// Removing the key first keeps keys unique and moves a re-added key to the end.
		key.removeElement(newKey);
		key.addElement(newKey);
	}

	/**
	 * Returns null rather than an empty array when no keys are registered.
	 */
	public String[] getAllVariables()
	{
		if (key == null) {
			return null;
		}
  
		int nKey = key.size();
		if (nKey == 0) {
			return null;
		}

		String result[] = new String[nKey];
		for (int i=0; i< nKey; i++) {
			result[i] = (String) key.elementAt(i);
		}

		return result;
	}

	public String findValue(String target)
	{
		if (target == null || key==null) {
			return null;
		}

		boolean find = false;
		int nKey = key.size();
		
		for (int i=0; i< nKey; i++) {
			// The comparison ignores case, so '#tp' matches TP.
			if (target.equalsIgnoreCase( (String) key.elementAt(i))) {
				find = true;
				break;
			}
		}

		if (!find) {
			return null;
		}

		if(target.equalsIgnoreCase("TP") ) {
			return getTotalPages();
		} else if (target.equalsIgnoreCase("TOTALPAGES")) {
			return getTotalPages();
		}

		return null;
	}
	private String getTotalPages()
	{
		int i = reportInfo.getTotalPages();
		if(i>0)
			return i+"";
		// Until the page count is known, this returns the literal TOTALPAGES, so '#TP' becomes
		// 'TOTALPAGES'; with 5 pages it becomes '5'.
		return "TOTALPAGES";
	}

	public Enumeration getUniqueKeyList()
	{
		if (uniqueKey == null) {
			return null;
		}
		return uniqueKey.keys();
	}

	public Enumeration getUniqueElementList()
	{
		if (uniqueKey == null) {
			return null;
		}
		return uniqueKey.elements();
	}
    private String getRunTimeUniqueKeyValue(String inString)
	{
		if (uniqueKey == null) {
			return inString;
		}

		Enumeration key, value;
		key = uniqueKey.keys();
		value = uniqueKey.elements();

		while(key.hasMoreElements()) {
			// Each key is paired with a value by advancing both enumerations together.
			inString = replace(inString, (String) key.nextElement(), (String) value.nextElement() );
		}
		return inString;
	}
	// Replaces only whole-word occurrences of oldChars (bounded by whitespace or string ends)
	private static String replace(String str, String oldChars, String newChars)
	{
		int i, l;
		i = str.indexOf(oldChars);
		l = oldChars.length();

		while (i >= 0) {
			// A match with a non-whitespace character on either side is skipped. For example,
			// replacing 'a' with 'X' in 'a ab a' gives 'X ab X' and leaves 'ab' alone.
			if (i>0 && str.charAt(i-1)!='\t'&& str.charAt(i-1)!='\n'&&
						str.charAt(i-1)!='\r'&&str.charAt(i-1)!='\f'&&
						str.charAt(i-1)!=' '){
				i=str.indexOf(oldChars, i+l);
				continue;
			}
			if (i+l<str.length() && str.charAt(i+l)!='\t'&& str.charAt(i+l)!='\n'&&
					str.charAt(i+l)!='\r' && str.charAt(i+l)!='\f'&&str.charAt(i+l)!=' '){
				i=str.indexOf(oldChars, i+l);
				continue;
			}

			String str1 = "", str2 = "";
			if (i != 0) {
				str1 = str.substring(0, i);
			}
			if (i + l < str.length()) {
				str2 = str.substring(i + l);
			}
			str = str1 + newChars + str2;
			// Stops once the replacement reaches the end of the string.
			if (i+newChars.length()>= str.length())
				break;
			i = str.indexOf(oldChars, i + newChars.length());
		}
		return str;
    }
	String getRunTimeValue(String inString)
	{
        // Text that starts with this fixed marker is returned as is, skipping both passes.
        if( inString.startsWith("Evaluation copy by Sellerio Systems Inc.") ) {
            return inString;
        }
		if( inString.indexOf(PREFIX)<0 )
			return getRunTimeUniqueKeyValue(inString);

		String subString, token, value;
		StringTokenizer st;

		// delim's
		String delimiter=" \t\n\r"+PREFIX;
		int currentIndex = 0, length;

		// Parser start
		String inStringCopy = inString;

		while ( (currentIndex = inStringCopy.indexOf(PREFIX, currentIndex)) >= 0 ) {
			length = inStringCopy.length();

			// A '#' as the final character has no token and is left in place.
			if (currentIndex < length-1) {
				subString = inStringCopy.substring(currentIndex+1, length);
				st = new StringTokenizer(subString, delimiter);
				if (st.hasMoreTokens()) {
					token = st.nextToken();

					value = findValue(token);

					// An unknown token leaves both the '#' and the token untouched.
					if (value!=null) {
						inStringCopy = inStringCopy.substring(0, currentIndex)
							+value+inStringCopy.substring(currentIndex+1+token.length(), length);
					}
				}
			}
			// Moves one position forward before searching for the next '#'.
			currentIndex++;
		}

		return getRunTimeUniqueKeyValue(inStringCopy);
	}

}
