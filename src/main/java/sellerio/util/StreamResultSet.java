/*
 * Adapts a result set read from a text stream to IResultSet and IRSMetaData. The constructor
 * tokenizes the stream, passes what IOUtil2.readRecord returns to ColData.getResultSet, and keeps
 * the result as a delegate. Every cursor and metadata call is then forwarded to that delegate.
 * Failures come back as IOException from stream operations and as IllegalArgumentException from
 * accessors, carrying only the original exception's toString text. The static helpers split a
 * tokenized line into values and convert a value to the type chosen by a numeric code, normalizing
 * number and date text on the way.
 */
package sellerio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

import sellerio.chart.ColData;
import sellerio.chart.IOUtil2;

/**
 * Reads a result set from an input stream.
 */
public class StreamResultSet implements IResultSet, IRSMetaData{
	static final int US=0;
	static final int FRANCE=1;
	/**
	 * Decides how removeComma treats commas; with US they are dropped as thousands separators.
	 */
	private static int region = US;
    InputStream inStream;
	IResultSet resultSet;
	
	public StreamResultSet(InputStream in) throws IOException{
		this(in, null);
	}
	/**
	 * A null encoding reads with the platform default charset; an unknown charset name fails here
	 * with an IOException from InputStreamReader.
	 */
	public StreamResultSet(InputStream in, String encoding) throws IOException{
		inStream = in;
		StreamTokenizer tokenizer;
		if (encoding == null){
			tokenizer = new StreamTokenizer(new BufferedReader(new InputStreamReader(in)));
		}else{
			tokenizer = new StreamTokenizer(new BufferedReader(new InputStreamReader(in, encoding)));
		}
		try{
			// Any exception from reading or building the delegate, checked or not, becomes an
			// IOException holding its toString text.
			resultSet = ColData.getResultSet(IOUtil2.readRecord(tokenizer));
		}catch(Exception ex){
			throw new IOException(ex.toString());
		}
	}
	
	public boolean next() throws IOException{
		try{
			return resultSet.next();
		}catch(Exception ex){
			throw new IOException(ex.toString());
		}
	}
	
	/**
	 * Closes the delegate before the underlying stream.
	 */
	public void close() throws IOException{
		try{
			resultSet.close();
			inStream.close();
		}catch(Exception ex){
			throw new IOException(ex.toString());
		}
	}
	
	public Object getObject(int colNo){
		try{
			return resultSet.getObject(colNo);
		}catch(Exception ex){
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	public IRSMetaData getMetaData(){
		try{
			return resultSet.getMetaData();
		}catch(Exception ex){
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	public int getColumnCount(){
		try{
			return resultSet.getMetaData().getColumnCount();
		}catch(Exception ex){
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	public String getColumnName(int col){
		try{
			return resultSet.getMetaData().getColumnName(col);
		}catch(Exception ex){
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	public String getTableName(int col){
		try{
			return resultSet.getMetaData().getTableName(col);
		}catch(Exception ex){
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	public int getColumnType(int col){
		try{
			return resultSet.getMetaData().getColumnType(col);
		}catch(Exception ex){
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	
	
	/**
	 * Fills vec with one line's tokens and returns 1 if a line was read, or 0 only when end of
	 * file comes before any token; an empty line ended by TT_EOL also returns 1. Line ends are
	 * reported only if the caller enabled eolIsSignificant on the tokenizer; otherwise the loop
	 * runs to end of file.
	 */
	public static int readLine(StreamTokenizer tokenizer, Vector vec, boolean acceptNo) throws IOException{
		vec.removeAllElements();
		int tokenType;
    	while ((tokenType=tokenizer.nextToken()) != StreamTokenizer.TT_EOL){		
			if (tokenType == StreamTokenizer.TT_EOF){
		    	if (vec.size() > 0)
		    		return 1;
		    	else
		    		return 0;
			}else if (tokenType == StreamTokenizer.TT_NUMBER){
				if (!acceptNo)
					throw new IOException("Data Type Format error !");
				// Integral numbers are stored as Integer: 3.0 becomes 3 and 2.5 stays Double, and
				// 1e10 also stays Double because the int cast saturates at Integer.MAX_VALUE and
				// no longer equals it.
				if ((int)tokenizer.nval == tokenizer.nval)
					vec.addElement((int)tokenizer.nval);
				else
					vec.addElement(Double.valueOf(tokenizer.nval));
			}else if (tokenizer.sval != null){
				vec.addElement(tokenizer.sval);
			}
    	}
		return 1;
	}
    
    //convert values from different countries to US
    private static String removeComma(String s){
    	// Keeps only digits, '.', 'e', 'E', '+' and '-': in US mode "1,234.5" becomes "1234.5",
    	// while in FRANCE mode each comma becomes a point, so "3,5" becomes "3.5"; null is
    	// returned unchanged.
    	if (s == null)
    		return s;
    	StringBuffer sb = new StringBuffer(s.length());
    	for(int i=0; i<s.length(); i++){
    		char c = s.charAt(i);
			if (c >= '0' && c <= '9' || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-')
				sb.append(s.charAt(i));
			if (c == ',' && region == FRANCE){//French comma decimal point
				sb.append('.');
			}
    	}
    	return sb.toString();
    }

    /**
     * Converts a parsed value to the given data type code.
     */
    public static Object createObject(int dataType, Object elem, StreamTokenizer tokenizer) throws IOException{
    	  // Null and the empty string map to null before the type code is checked, so even an
    	  // unknown code returns null for them.
    	  if (elem == null || (elem instanceof String) && ((String) elem).equals(""))
    		  return null;
    	  // Numbers are narrowed with the Number conversions, so a Double 2.7 under code 2 yields
    	  // 2 and an Integer 300 under code 11 yields 44; strings go through the matching valueOf,
    	  // whose NumberFormatException is not wrapped in IOException.
    	  switch(dataType){
    	  case 6:
    	  case 7:
    		  if (elem instanceof String)
    			  return elem;
    		  try{
    			  return elem.toString();
    		  }catch(Exception ex){
    			  throw new IOException("Invalid type integer, line " + tokenizer.lineno() + " expecting char.");
    		  }
    	  case 5:
    	  case 13:
    		  // Strings are parsed as given, without removeComma, as are strings for codes 12 and
    		  // 11.
    		  if (elem instanceof BigDecimal)
    			  return elem;
    		  else if (elem instanceof Number)
    			  return new BigDecimal(elem.toString());
				else
    		      return new BigDecimal((String)elem);
    	  // Numbers are accepted only as 0 or 1, and text only as true/t/on/1 or false/f/off/0 in
    	  // any case; anything else raises an IOException naming the tokenizer's line.
    	  case 0:
    		  if (elem instanceof Double){
    			  double val = ((Double)elem).doubleValue();
    			  if (val == 0)
    				  return Boolean.FALSE;
    			  else if (val == 1)
    				  return Boolean.TRUE;
    			  else
    				  throw new IOException("Invalid boolean value " + val + ", line " + tokenizer.lineno());
    		  }else if (elem instanceof Integer){
    			  int val = ((Integer)elem).intValue();
    			  if (val == 0)
    				  return Boolean.FALSE;
    			  else if (val == 1)
    				  return Boolean.TRUE;
    			  else
    				  throw new IOException("Invalid boolean value " + val + ", line " + tokenizer.lineno());
    		  }else{
    			  String s = (String)elem;
    			  if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("on") || s.equalsIgnoreCase("1"))
    				  return Boolean.TRUE;
    			  else if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("off") || s.equalsIgnoreCase("0"))
    				  return Boolean.FALSE;
    			  else
    				  throw new IOException("Invalid boolean value " + s + ", line " + tokenizer.lineno());
    		  }
    	  case 1:
    		  if (elem instanceof Number)
    			  return Long.valueOf(((Number)elem).longValue());
    		  else
    			  return Long.valueOf(removeComma((String)elem));
    	  case 2:
    		  if (elem instanceof Number)
    			  return Integer.valueOf(((Number)elem).intValue());
    		  else
    			  return Integer.valueOf(removeComma((String)elem));
    	  case 12:
    		  if (elem instanceof Number)
    			  return Short.valueOf(((Number)elem).shortValue());
    		  else
    			  return Short.valueOf((String)elem);
    	  case 11:
    		  if (elem instanceof Number)
    			  return Byte.valueOf(((Number)elem).byteValue());
    		  else
    			  return Byte.valueOf((String)elem);
    	  case 3:
    		  if (elem instanceof Number)
    			  return Float.valueOf(((Number)elem).floatValue());
    		  else
    			  return Float.valueOf(removeComma((String)elem));
    	  // Date text first passes through convertDate, so "2021-7" becomes "2021-07-01" before
    	  // Date.valueOf parses it.
    	  case 8:
    		  if (elem instanceof String){
    			  long millis = Date.valueOf(convertDate((String)elem)).getTime();
    			  return new java.sql.Date(millis);
    		  }
    		  throw new IOException("Invalid type integer, line " + tokenizer.lineno() + " expecting date.");
    	  // Codes 8, 9 and 10 accept only strings; a number reaching them raises an IOException.
    	  case 9:
    		  if (elem instanceof String){
    			  long millis = Time.valueOf((String)elem).getTime();
    			  return new Time(millis);
    		  }
    		  throw new IOException("Invalid type integer, line " + tokenizer.lineno() + " expecting time.");
    	  case 10:
    		  if (elem instanceof String)
    			  return Timestamp.valueOf((String)elem);
    		  throw new IOException("Invalid type integer, line " + tokenizer.lineno() + " expecting timestamp.");
    	  case 4:
    		  if (elem instanceof Number)
    			  return Double.valueOf(((Number)elem).doubleValue());
    		  else
    			  return Double.valueOf(removeComma((String)elem));
    	  default:
    		  throw new IOException("Invalid data type " + dataType + ", line " + tokenizer.lineno());
    	  }
    	}
    
    /**
     * Appends "-01" when the text has exactly one dash after its first character, then zero-pads a
     * one-digit month and day, so "2021-7-4" becomes "2021-07-04"; text whose first dash is at the
     * start, or whose second dash is the last character, is returned without padding.
     */
    private static String convertDate(String s){
    	int idx;
    	if ((idx=s.indexOf('-')) > 0)
    		if ((idx=s.indexOf('-', idx+1)) < 0)
    			s += "-01"; //missing day
    	int firstDash = s.indexOf('-');
    	int secondDash = s.indexOf('-', firstDash+1);
    	// The & operators evaluate all three tests; the second dash must come before the last
    	// character so the day is non-empty.
    	if (( firstDash > 0) & (secondDash > 0) & (secondDash < s.length()-1)){
    		String year = s.substring(0, firstDash);
    		String month = s.substring(firstDash+1, secondDash);
    		if (month.length() == 1)
    			month = "0" + month;
    		String day = s.substring(secondDash+1);
    		if (day.length() == 1)
    			day = "0" + day;
            return year + "-" + month + "-" + day;
    	}
    	return s;
    }
}
