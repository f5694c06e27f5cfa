/*
 * Converts date strings from XML into java.sql date values. A format listed in DATETYPE is split
 * by hand at its '-' or '/' separators and built into a java.sql.Date through the private getDate.
 * Any other format string is treated as a SimpleDateFormat pattern, and the result type follows
 * the requested java.sql.Types code.
 */
package sellerio.common.util.internal;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XMLDataTypeUtil
{
	private static final Logger LOGGER = Logger.getLogger(XMLDataTypeUtil.class.getName());
	private static final int Y1900 = 1900; /** to start with year 0 instead of 1900*/
	private static final int MONTHSINYEAR = 12;
	private static final int MAXDAYSINMONTH = 31;	/** Maximum day for ONE month*/

	public static final String MM_DD_YYYY = "MM-DD-YYYY";
	public static final String MMDDYYYY = "MM/DD/YYYY";
	public static final String YYYY_MM_DD = "YYYY-MM-DD";
	public static final String YYYYMMDD = "YYYY/MM/DD";
	public static final String DD_MM_YYYY = "DD-MM-YYYY";
	public static final String DDMMYYYY = "DD/MM/YYYY";
	public static final String MM_DD_YY = "MM-DD-YY";
	public static final String MMDDYY = "MM/DD/YY";
	public static final String YY_MM_DD = "YY-MM-DD";
	public static final String YYMMDD = "YY/MM/DD";
	public static final String DD_MM_YY = "DD-MM-YY";
	public static final String DDMMYY = "DD/MM/YY";
	/**
	 * Matched exactly and case-sensitively against the format argument; these names are not
	 * SimpleDateFormat patterns, so they are parsed by hand.
	 */
	public final static String DATETYPE[] = { MM_DD_YYYY, MMDDYYYY,
	                                          YYYY_MM_DD, YYYYMMDD,
								         	  DD_MM_YYYY, DDMMYYYY,
											  MM_DD_YY, MMDDYY,
											  YY_MM_DD, YYMMDD,
											  DD_MM_YY, DDMMYY
		 								   };

	/**
	 * Returns null with a warning when str or format is null or a pattern parse fails. A malformed
	 * string in a predefined format instead throws from Integer.parseInt or substring.
	 */
	public static Date getDate(String str, String format, int dataType)
	{
		if (format != null && str != null)
		{
			boolean bPredefinedFormat = false;

			for (int i = 0; i < DATETYPE.length && !bPredefinedFormat; i++)
			{
				if (DATETYPE[i].equals(format))
				{
					bPredefinedFormat = true;
				}
			}

			if (bPredefinedFormat)
			{
				//Find the position of dash ("-") and slash ("/")
				// in order to set comparison of YYYY_MM_DD, MM_DD_YYYY and DD_MM_YYYY  later
				int iFstDashPos = str.indexOf('-') > 0 ? str.indexOf('-') : str.indexOf('/');
				int iLstDashPos = str.lastIndexOf('-') > 0 ? str.lastIndexOf('-') : str.lastIndexOf('/');

				if (format.equals(MM_DD_YYYY) || format.equals(MMDDYYYY) ||
					 format.equals(MM_DD_YY) || format.equals(MMDDYY))
				{
					int iYear = Integer.parseInt(str.substring(iLstDashPos + 1));
					int iMon = Integer.parseInt(str.substring(0, iFstDashPos));
					int iDay = Integer.parseInt(str.substring(iFstDashPos + 1, iLstDashPos));
					
					return getDate(iYear, iMon, iDay);
				}
			   else if (format.equals(YYYY_MM_DD) || format.equals(YYYYMMDD) ||
			      	    format.equals(YY_MM_DD) || format.equals(YYMMDD))
				{
					int iYear = Integer.parseInt(str.substring(0, iFstDashPos));
					int iMon = Integer.parseInt(str.substring(iFstDashPos + 1, iLstDashPos));
					int iDay = Integer.parseInt(str.substring(iLstDashPos + 1));

					return getDate(iYear, iMon, iDay);
				}
			   else if (format.equals(DD_MM_YYYY) || format.equals(DDMMYYYY) ||
			            format.equals(DD_MM_YY) || format.equals(DDMMYY))
				{
					int iYear = Integer.parseInt(str.substring(iLstDashPos + 1));
					int iMon = Integer.parseInt(str.substring(iFstDashPos + 1, iLstDashPos));
					int iDay = Integer.parseInt(str.substring(0, iFstDashPos));

					return getDate(iYear, iMon, iDay);
				}
				else
				{
					LOGGER.log(Level.WARNING, "Not a supported date format");
				}
			}
			else
			{
				try
				{
					java.util.Date d;
					SimpleDateFormat simpleformat;
					simpleformat = new SimpleDateFormat(format);
					d =  simpleformat.parse(str);
					// DATE gives a java.sql.Date, TIME gives a Time and any other code gives a
					// Timestamp; the predefined branch above always returns java.sql.Date whatever
					// dataType is.
					if (dataType == java.sql.Types.DATE)
					{
						return new java.sql.Date(d.getTime());
					}
					else if (dataType == java.sql.Types.TIME)
					{
						return new Time(d.getTime());
					}

					return new Timestamp(d.getTime());
				}
				catch (ParseException ex)
				{
					LOGGER.log(Level.WARNING, "Problem with parsing Date.", ex);
					ex.printStackTrace();

					return null;
				}
			}
		}
		else
		{
			LOGGER.log(Level.WARNING, "XMLDataTypeUtil Not VALID");
		}

		return null;
	}

	/**
	 * Converts to the arguments of the deprecated java.sql.Date(year, month, day) constructor,
	 * which counts years from 1900 and months from 0. A two-digit year such as 24 becomes 124,
	 * meaning 2024, and 2024 also becomes 124.
	 */
	private static java.sql.Date getDate( int year, int month, int day)
	{
		if (year >= Y1900)
		{
			year -= Y1900;  // to start with year 0 instead of 1900
		}
		else
		{
			year += 100;
		}

		// An out-of-range month or day is logged and then passed on unchanged instead of being
		// rejected.
		if (month < 1 || month > MONTHSINYEAR)
		{
			LOGGER.log(Level.WARNING, "MONTH is not from Jan to Dec");
		}
		else
		{
			month--;
		}

		if (day < 1 || day > MAXDAYSINMONTH)
		{
			LOGGER.log(Level.WARNING, "DAY is not within 1 to 31");
		}

		return new java.sql.Date(year, month, day);
	}
}
