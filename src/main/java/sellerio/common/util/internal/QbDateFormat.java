package sellerio.common.util.internal;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 
 * Format the output of a SQL query, converting default
 * DATE, TIME and TIMESTAMP formats into configurable formats 
 * according to the data type
 * 
 *
 */
public class QbDateFormat {
        
	/**
	 * Null until a vector is supplied; both getFormattedDate overloads that format then return
	 * null instead of a vector.
	 */
	Vector originalDate = null;

	// Used for non date type columns
	private static String defaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss"; 
	private static String defaultDateFormat     = "yyyy-MM-dd";
	private static String defaultTimeFormat     = "HH:mm:ss";

	// Formats used to parse non-Date values in getFormattedDate(short, String)
	public static final String  sqlDefaultDateTimeFormat= "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String  sqlDefaultTimeFormat    = "HH:mm:ss";
	public static final String  sqlDefaultDateFormat    = "yyyy-MM-dd";
	
	/**
	 * These codes sit apart from the java.sql.Types values for DATE (91), TIME (92) and TIMESTAMP
	 * (93), so the int switch below takes either set.
	 */
	public final static int DATE = 1, DATETIME = 2, TIME = 3;

	/**
	 * Constructor.
	 */
	public QbDateFormat(){
		originalDate = null;
	}
	
	/**
	 * Constructor with an array of values
	 */
	public QbDateFormat(Object[] datetime) {
		// Copies the array into a new vector, so later changes to the array are not seen here.
		originalDate = new Vector();
		for(Object element : datetime)
			originalDate.add(element);
	}
	
	/**
	 * Constructor with a vector of values
	 * @param datetime Vector
	 */
	public QbDateFormat(Vector datetime){
		// Keeps the caller's vector itself, so changes made through either reference are seen by
		// both.
		this.originalDate = datetime;
	}
	

    /**
     * Returns a formatted vector using the default format defined for
     * each data type, otherwise it leaves the data unchanged :TIMESTAMP
     * (Timestamp), DATE (java.sql.Date), TIME (java.sql.Time)
     *  
     * @param type DATE, DATETIME or TIME, or the matching SQL type
     * @param displayNull Value that is passed through unformatted
     * @return Vector
     * @throws Exception
     */
    public Vector getFormattedDate(int type, String displayNull) throws Exception {
    	switch (type){
    		case QbDateFormat.DATE:
            case Types.DATE:
    			return getFormattedDate(defaultDateFormat, displayNull);	
    		case QbDateFormat.DATETIME:
            case Types.TIMESTAMP:
    			return getFormattedDate(defaultDateTimeFormat, displayNull);	
    		case QbDateFormat.TIME:
            case Types.TIME:
    			return getFormattedDate(defaultTimeFormat, displayNull);	
    	}
    	// Any other type code hands back the original vector unformatted, not a copy.
    	return originalDate;	
    }
    
    /**
     * Returns a formatted vector DATE, TIMESTAMP, TIME format, using the supplied parameter
     * @param dateformat custom format
     * @param displayNull Value that is passed through unformatted
     * @return Vector
     * @throws Exception
     */
    public Vector getFormattedDate(String dateformat, String displayNull) throws Exception {
        if (originalDate == null) return null;  

        Vector result = new Vector();
        for (int i = 0; i < originalDate.size(); i++) {
            // A new SimpleDateFormat is built for each element because instances are not thread
            // safe and parse keeps state.
            SimpleDateFormat	format = new SimpleDateFormat (dateformat);
            Object elem = originalDate.get(i);
            // Values equal to displayNull are passed through as they are; a null displayNull means
            // nothing is skipped, and a null element then fails on toString.
            if(displayNull != null && displayNull.equals(elem))
            	result.add(elem);
            else if (elem instanceof Date )
                result.add(format.format(elem));
            else
                result.add(format.format(new Date(format.parse(elem.toString()).getTime())));
        }
        return result;
    }
    
    /**
     * Returns a formatted vector using the desired format with the supplied parameters
     *  
     * @param type The SQL type for the column 
     * @param dateformat The custom format supplied by the user
     * @return Vector
     * @throws Exception
     */
	public Vector getFormattedDate(short type, String dateformat) throws Exception {
	
        if (originalDate == null) return null;
        
        Vector result = new Vector();
        for (int i = 0; i < originalDate.size(); i++) {
            SimpleDateFormat format = new SimpleDateFormat(dateformat);
            Object elem = originalDate.get(i);
           // Date instances, which include java.sql.Date, Time and Timestamp, are formatted
           // directly whatever the column type says.
           if( elem instanceof Date )                //If original Object is date, time or timestamp
                result.add( format.format(elem));
            else if( type == Types.DATE ){          //DATE
                            SimpleDateFormat origFormat = new SimpleDateFormat( sqlDefaultDateFormat );
                            result.add(format.format(new java.sql.Date( origFormat.parse (elem.toString()).getTime()) ) );
            }else if( type == Types.TIMESTAMP  ){   //TIMESTAMP
                            SimpleDateFormat origFormat = new SimpleDateFormat( sqlDefaultDateTimeFormat );
                            result.add(format.format(new Timestamp( origFormat.parse( elem.toString()).getTime()) ));
            }else if( type == Types.TIME ){         //TIME
                            SimpleDateFormat origFormat = new SimpleDateFormat( sqlDefaultTimeFormat );
                            // A non-Date element of any other type adds nothing, so the result can
                            // be shorter than the original vector and positions no longer line up.
                            result.add(format.format(new Time( origFormat.parse ( elem.toString()).getTime()) ));            
            }         
        }
        return result;
    }

    /**
     * Returns the original date
     * @param i the column of the vector
     */
    public Object getOriginalDateAt(int i){
    	// Fails if no vector was ever supplied, or if i is out of range.
    	return originalDate.get(i);
    }
    
    /**
     * Returns the the original vector
     * @return Vector
     */
    public Vector getOriginalDateVect(){
    	return originalDate;
    } 
    
    /**
     * Returns a formatted default date/time according to 
     * the defaultDateTimeFormat. It can be changed
     * using setDefaultTimestampFormat() 
     * and getDefaultTimestampFormat()  
     * @param datetime a Date object
     * @return a DATETIME formatted object
     */
    public synchronized static String getFormattedDateTime(Date datetime)  {
        // Reads the shared default, which setDefaultTimestampFormat can change for every caller.
        return getFormattedDateTime(datetime, defaultDateTimeFormat);
    }

    /**
     * Returns a formatted DATETIME using the supplied format 
     * @param datetime a Date object
     * @param format The custom format 
     * @return a DATETIME formatted object
     */
    public synchronized static String getFormattedDateTime(Date datetime, String format) {
        // Builds a formatter per call; being synchronized on the class also serializes every
        // caller of these static methods.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(datetime);
    }

    /**
     * Returns default timestamp format or defaultDateTimeFormat 
     */
    public static String getDefaultTimestampFormat() {
        return defaultDateTimeFormat;
    }

    /**
     * Sets the default timestamp/DATETIME format
     * @param defaultDateTimeFormat
     */
    public static void setDefaultTimestampFormat(String defaultDateTimeFormat) {
        // Static setters change the defaults for all instances at once, with no synchronization.
        QbDateFormat.defaultDateTimeFormat = defaultDateTimeFormat;
    }

    /**
     * Returns the default DATE format
     * @return the defaultDateFormat
     */
    public static String getDefaultDateFormat() {
        return defaultDateFormat;
    }

    /**
     * Sets the default DATE format
     * @param defaultDateFormat the defaultDateFormat to set
     */
    public static void setDefaultDateFormat(String defaultDateFormat) {
        QbDateFormat.defaultDateFormat = defaultDateFormat;
    }

    /**
     * Returns the default TIME format
     * @return the defaultTimeFormat
     */
    public static String getDefaultTimeFormat() {
        return defaultTimeFormat;
    }

    /**
     * Sets the default TIME format
     * @param defaultTimeFormat the defaultTimeFormat to set
     */
    public static void setDefaultTimeFormat(String defaultTimeFormat) {
        QbDateFormat.defaultTimeFormat = defaultTimeFormat;
    }
    

    /** 
    checkDateFormat(String date) method is to check
    the legal form of a date. If invalid symbols are
    detected, returns an error message, else returns null
    @param  format A date format
    @return The error message or null if a valid date
    */

    public static String checkDateFormat(String format) {

        String mdp = format;
        // A doubled quote is an escaped literal quote and is dropped first, so the next step sees
        // only the quotes that open or close text.
        mdp = mdp.replaceAll("''", "");
        // Quoted literal text is removed, e.g. "yyyy 'at' HH" becomes "yyyy  HH", so letters
        // inside quotes are never checked.
        mdp = mdp.replaceAll("\\'[^\\']*'", "");

        for( int i = 0; i< mdp.length(); i++){

            char val = mdp.charAt(i);
            switch (val){
             case 'G':
             case 'y':
             case 'M':
             case 'w':
             case 'W':
             case 'D':
             case 'd':
             case 'F':
             case 'E':
             case 'a':
             case 'H':
             case 'k':
             case 'K':
             case 'h':
             case 'm':
             case 's':
             case 'S':
             case 'z':
             case 'Z':
             case '/':
             case '-':
             case ' ':
             case ',':
             case '.':
             case ':':
             case '_':
                 break;
             // A quote left over after stripping has no partner.
             case '\'':
                 return "Date format missing closing quote (')";
             default:
                 // Returns at the first bad character; an empty format returns null.
                 return val+" is invalid symbol for date format!";
           }
        }
        return null;
    }
 
}
