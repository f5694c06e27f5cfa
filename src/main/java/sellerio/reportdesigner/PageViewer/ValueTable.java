/*
 * Resolves placeholders in report text at run time. Words prefixed by # are looked up among the
 * registered variable names; TP and TOTALPAGES are registered, and both resolve to the report's
 * total page count. After that step, whole-word replacements from a key-to-value table are
 * applied. getRunTimeValue is the entry point that runs both steps in that order, while
 * addUniqueKeyValue fills the replacement table.
 */
package sellerio.reportdesigner.PageViewer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ValueTable {
    static final String PREFIX = "#";    
    ReportInfo reportInfo;
    Hashtable uniqueKey;
    Vector key;

    public ValueTable(ReportInfo reportInfo) {
        super();
        this.reportInfo = reportInfo;
        uniqueKey = null;
        addBasicKeys();
    }

    private void addBasicKeys() {
        addKey("TP");
        addKey("TOTALPAGES");
    }

    private void addKey(String newKey) {
        if (key == null)
            key = new Vector();
        key.removeElement(newKey);  // drop an earlier copy so the key is kept once
        key.addElement(newKey);
    }

    /**
     * Returns null rather than an empty array when no keys exist.
     */
    public String [] getAllVariables() {
        if (key == null) return null;
        int nKey = key.size();
        if (nKey == 0) return null;
        String[] result = new String [nKey];
        for (int i=0; i<nKey; i++) {
            result[i] = (String) key.elementAt(i);
        }
        return result;
    }

    /**
     * Matching is case-insensitive, so #tp and #TP both resolve; a registered name with no value
     * rule below returns null.
     */
    public String findValue(String target) {
        if ((target == null) || (key == null))
            return null;
        boolean find = false;
        int nKey = key.size();
        for (int i=0; i<nKey; i++) {
            if (target.equalsIgnoreCase((String) key.elementAt(i))) {
                find = true;
                break;
            }
        }
        if (!find) return null;
        if (target.equalsIgnoreCase("TP")) 
            return getTotalPages();
        else if (target.equalsIgnoreCase("TOTALPAGES"))
            return getTotalPages();
        return null;
    }

    String getTotalPages() {
        int i = reportInfo.getTotalPages();
        // When the count is not known yet (0 or less), the literal TOTALPAGES is returned, so #TP
        // becomes the word TOTALPAGES rather than a number.
        if (i > 0) return i+"";
        else 
            return "TOTALPAGES";
    }

    public String findUniqueKeyValue(String inString) {        
        if (uniqueKey == null) return inString;
	Object value = uniqueKey.get(inString);
	if (value == null) return inString;
        return (String) value;
    }

    /**
     * Any earlier mapping for the key is removed first; a key mapped to itself is then not stored,
     * so adding (a, a) clears an earlier (a, b).
     */
    public void addUniqueKeyValue(String key, String value) {
        if (uniqueKey == null)
            uniqueKey = new Hashtable();
        else             
            uniqueKey.remove(key);            
        if (!key.equals(value))
            uniqueKey.put(key, value);
    }

    public Enumeration getUniqueKeyList() {
        if (uniqueKey == null) return null;
        return uniqueKey.keys();
    }

    public Enumeration getUniqueElementList() {
        if (uniqueKey == null) return null;
        return uniqueKey.elements();
    }

    
    /**
     * Walks keys() and elements() side by side, pairing the nth key with the nth value, and
     * applies each replacement to the text in turn.
     */
    private String getRunTimeUniqueKeyValue(String inString) {
        if (uniqueKey == null) return inString;
        Enumeration key = uniqueKey.keys();
        Enumeration value = uniqueKey.elements();
        while (key.hasMoreElements()) 
            inString=replace(inString, (String) key.nextElement(), (String) value.nextElement());
        return inString;
    }

    // Replaces only whole-word occurrences, bounded by whitespace or the string ends.
    private static String replace(String text, String oldChars, String newChars) {
        int i = text.indexOf(oldChars);
        int oldCharLen = oldChars.length();
        while (i >= 0) {
            if (i > 0 && !(text.charAt(i-1) == '\t' || text.charAt(i-1) == '\n' || 
                    text.charAt(i-1) == '\r' || text.charAt(i-1) == '\f' || text.charAt(i-1)== ' ')) {
                i = text.indexOf(oldChars, i+oldCharLen);
                continue;
            }
            if (i+oldCharLen < text.length() && 
                !(text.charAt(i + oldCharLen) == '\t' || text.charAt(i + oldCharLen) == '\n' || 
                 text.charAt(i + oldCharLen) == '\r' || text.charAt(i + oldCharLen) == '\f' || 
                 text.charAt(i + oldCharLen) == ' ')) {
                i = text.indexOf(oldChars, i + oldCharLen);
                continue;
            }
            String head = "", tail = "";
            if (i != 0) head = text.substring(0, i);
            if (i + oldCharLen < text.length()) tail = text.substring(i + oldCharLen);
            text = head + newChars + tail;
            // Searching resumes after the inserted text, so a replacement that contains oldChars
            // is not replaced again. Example: replacing a with x in "a ab a" gives "x ab x",
            // because the a in ab is followed by b.
            if (i + newChars.length() >= text.length()) break;
            i = text.indexOf(oldChars, i + newChars.length());
        }
        return text;
    }

    String getRunTimeValue(String inString) {
        // Text starting with this fixed marker is returned untouched, skipping both substitution
        // steps.
        if (inString.startsWith("Evaluation copy by Sample Reports Ltd."))
            return inString;
        if (inString.indexOf(ValueTable.PREFIX) < 0) return getRunTimeUniqueKeyValue(inString);

        // A token ends at whitespace or at the next #, so #TP#TP yields two separate tokens.
        String delimiter=" \t\n\r"+ValueTable.PREFIX;
        String inStringCopy = inString;
        String subString;

        // Example: with 12 total pages, "Page 3 of #TP" finds # at index 10, the token TP resolves
        // to 12 and the text becomes "Page 3 of 12". Unknown tokens such as #X are left as
        // written, and the scan continues one character past each #.
        for (int currentIndex=0; ((currentIndex = inStringCopy.indexOf(ValueTable.PREFIX, currentIndex))>=0) ; currentIndex++ ) {
            int length = inStringCopy.length();
            if (currentIndex < length-1) {
                subString = inStringCopy.substring(currentIndex+1, length);
                StringTokenizer st = new StringTokenizer(subString, delimiter);
                if (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    String value = findValue(token);
                    if (value != null) {
                        inStringCopy = inStringCopy.substring(0, currentIndex) + value
                                + inStringCopy.substring(currentIndex+1+token.length(), length);
                    }
                }
            }
        }
        return getRunTimeUniqueKeyValue(inStringCopy);
    }
}
