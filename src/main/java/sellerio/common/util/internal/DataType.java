/*
 * Converts values between JDBC SQL type codes, a small set of internal type codes, and Java
 * objects. mapType folds java.sql.Types codes into the internal constants, which the is*
 * predicates and isSuperSet classify; findType, getTypeName and match map between objects, names
 * and SQL codes. Values travel in two encodings: a binary stream in which each value starts with a
 * null-marker boolean (write and read with DataOutput/DataInput), and a single string made of '1',
 * the SQL code, a space and the text (write(Object) and read(String)). The binary form stores no
 * type tag, so the reader must be given the same SQL type the writer used. getDefaultObject and
 * createObject build values from result set columns and from text, creating image and document
 * values by reflection and spilling large binary or text data into temporary files.
 */
package sellerio.common.util.internal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import sellerio.common.client.ServerMessage;

public final class DataType
{
	// internal data types
	public static final int BOOLEAN = 0;
	/**
	 * The predicates below depend on this numeric order: isNumeric treats every code below CHAR
	 * (BOOLEAN through NUMERIC) as numeric, and isSuitableForTranspose takes those from LONG
	 * through NUMERIC, so inserting a code before CHAR changes both.
	 */
	public static final int LONG = 1;
	public static final int INT = 2;
	public static final int FLOAT = 3;
	public static final int DOUBLE = 4;
	public static final int NUMERIC = 5;
	public static final int CHAR = 6;
	public static final int STRING = 7;
	public static final int DATE = 8;
	public static final int TIME = 9;
	public static final int TIMESTAMP = 10;
	public static final int BYTE = 11;
	public static final int SHORT = 12;
	public static final int BIGDECIMAL = 13;
	/**
	 * mapType never returns UNKNOWN; isSuperSet lists it as one of the types that STRING does not
	 * cover.
	 */
	public static final int UNKNOWN = 14;
	public static final int BINARY = 15;
	public static final int CLOB = 16;
	public static final int VALUE = 99;

	/**
	 * These equal java.sql.Types NCHAR, NVARCHAR, LONGNVARCHAR and NCLOB, and the code handles
	 * them like CHAR, VARCHAR, LONGVARCHAR and CLOB.
	 */
	public static final int JDBC_4_NCHAR = -15;
	public static final int JDBC_4_NVARCHAR = -9;
	public static final int JDBC_4_LONGNVARCHAR = -16;
	public static final int JDBC_4_NCLOB = 2011;

	/**
	 * write(DataOutput,int,Object) writes this sentinel in place of an empty string for character
	 * SQL types, because the plain binary writer turns "" into the null marker; checkEmptyString
	 * maps it back to "" when reading.
	 */
	public static final String EMPTY_STRING = "^QB_EMPTY_STRING";

	/**
	 * Relies on the code order: BOOLEAN, LONG, INT, FLOAT, DOUBLE and NUMERIC all fall below CHAR,
	 * so BOOLEAN counts as numeric here. For example, isNumeric(BOOLEAN) is true and
	 * isNumeric(STRING) is false.
	 */
	public static final boolean isNumeric(int datatype)
	{
		return (datatype < CHAR || datatype == BYTE || datatype == SHORT
				|| datatype == BIGDECIMAL);
	}

	/**
	 * Same set as isNumeric, but BOOLEAN is excluded by the datatype>0 test and TIME is added.
	 * Since && binds tighter than ||, the first term reads (datatype<CHAR && datatype>0).
	 */
	public static final boolean isSuitableForTranspose(int datatype)
	{
		return (datatype<CHAR && datatype>0 || datatype == BYTE 
				|| datatype == SHORT || datatype == BIGDECIMAL
				|| datatype == TIME);
	}

	/**
	 * NUMERIC and BIGDECIMAL count as real alongside the floating types, and isInt below includes
	 * BOOLEAN along with the integer widths.
	 */
	public static final boolean isReal(int datatype)
	{
		return (datatype == DOUBLE || datatype == FLOAT || datatype == NUMERIC
				|| datatype == BIGDECIMAL);
	}

	public static final boolean isInt(int datatype)
	{
		return (datatype == BOOLEAN || datatype == INT || datatype == LONG
				|| datatype == BYTE || datatype == SHORT);
	}

	public static final boolean isDate(int datatype)
	{
		return (datatype == DATE);
	}

	public static final boolean isTimestamp(int datatype)
	{
		return (datatype == TIMESTAMP);
	}

	public static final boolean isTime(int datatype)
	{
		return (datatype == TIME);
	}

	public static final boolean isDateTime(int datatype)
	{
		return (datatype == TIME || datatype == TIMESTAMP || datatype == DATE);
	}

	/**
	 *  Map SQL type number to well-known types
	 *  - To ease by not supporting different types of numbers,
	 *    chars, etc.
	 */
	public static int mapType(int t)
	{
		// Character types, including the JDBC 4 national ones, collapse to STRING. NUMERIC and
		// DECIMAL become BIGDECIMAL, so mapType never yields NUMERIC or CHAR. SQL REAL maps to
		// FLOAT, while SQL FLOAT and DOUBLE both map to DOUBLE.
		if (t == Types.CHAR || t == Types.VARCHAR 
				|| t == JDBC_4_NCHAR || t == JDBC_4_NVARCHAR
				|| t == Types.LONGVARCHAR || t == JDBC_4_LONGNVARCHAR){
			return DataType.STRING;
		}else if(t == Types.NUMERIC || t == Types.DECIMAL)
			return DataType.BIGDECIMAL;
		else if(t == Types.BIT)
			return DataType.BOOLEAN;
		else if(t == Types.BOOLEAN)
			return DataType.BOOLEAN;
		else if(t == Types.TINYINT)
			return DataType.BYTE;
		else if(t == Types.SMALLINT)
			return DataType.SHORT;
		else if(t == Types.INTEGER)
			return DataType.INT;
		else if(t == Types.BIGINT)
			return DataType.LONG;
		else if(t == Types.REAL)
			return DataType.FLOAT;
		else if(t == Types.DOUBLE || t == Types.FLOAT)
			return DataType.DOUBLE;
		else if(t == Types.DATE)
			return DataType.DATE;
		else if(t == Types.TIME)
			return DataType.TIME;
		else if(t == Types.TIMESTAMP)
			return DataType.TIMESTAMP;
		else if(t == Types.BLOB || t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY)
			return DataType.BINARY;
		else if(t == Types.CLOB || t == JDBC_4_NCLOB)
			return DataType.CLOB;

		// Any code not matched above, such as Types.OTHER or Types.ARRAY, falls back to STRING.
		return DataType.STRING;
	}

	/**
	 * Write some primitive object
	 * 
	 * @param out
	 * @param obj
	 *            value to write; null or "" is written as a null marker
	 */
	public static final void write(DataOutput out, Object obj) throws IOException
	{
		// The leading boolean is the null marker, and true means no value follows. Empty strings
		// share this marker with null, so "" reads back as null unless the typed overload has
		// first replaced it with EMPTY_STRING.
		if (obj == null || obj.equals(""))
		{
			out.writeBoolean(true);
			return;
		}

		// false marks a present value. The bytes that follow depend only on the Java class, so the
		// reader has to learn the type from elsewhere.
		out.writeBoolean(false);
		// BigDecimal travels as its text, keeping scale, while BigInteger is written through
		// longValue, which keeps only the low 64 bits of values outside the long range.
		// java.sql.Timestamp does not extend java.sql.Date or Time, so it reaches its own branch.
		if (obj instanceof String)
			IOUtil.writeString(out, obj.toString());
		else if (obj instanceof BigDecimal)
			IOUtil.writeString(out, ((BigDecimal) obj).toString());
		else if (obj instanceof BigInteger)
			out.writeLong(((BigInteger) obj).longValue());
		else if (obj instanceof Boolean)
			out.writeBoolean(((Boolean) obj).booleanValue());
		else if (obj instanceof Character)
			out.writeChar(((Character) obj).charValue());
		else if (obj instanceof Double)
			out.writeDouble(((Double) obj).doubleValue());
		else if (obj instanceof Float)
			out.writeFloat(((Float) obj).floatValue());
		else if (obj instanceof Integer)
			out.writeInt(((Integer) obj).intValue());
		else if (obj instanceof Long)
			out.writeLong(((Long) obj).longValue());
		else if (obj instanceof Date)
			out.writeLong(((Date) obj).getTime());
		else if (obj instanceof Time)
			out.writeLong(((Time) obj).getTime());
		else if (obj instanceof Timestamp)
		{
			// timestamp && nano second
			out.writeLong(((Timestamp) obj).getTime());
			// A Timestamp takes 12 bytes: the millisecond time, then the nanosecond field. The
			// TIMESTAMP case of read(DataInput...) reads them back in the same order.
			out.writeInt(((Timestamp) obj).getNanos());
		}
		else if (obj instanceof Byte)
			out.writeByte(((Byte) obj).byteValue());
		else if (obj instanceof Short)
			out.writeShort(((Short) obj).shortValue());
		else if (obj instanceof IReportDocument)
		{
			// Documents write their text and then their relative path, the same order in which the
			// CLOB case of read(DataInput...) reads them with readStr.
			IOUtil.writeStr(out, ((IReportDocument) obj).getTextString());
			IOUtil.writeStr(out, ((IReportDocument) obj).getRelativePath());
		}	
		else if (obj instanceof IReportImage)
			IOUtil.writeString(out, ((IReportImage) obj).getRelativePath());
		else
			IOUtil.writeString(out, obj == null ? null : obj.toString());

	}

	/**
	 * Coerces obj to the Java class that read(DataInput...) produces for sqlType, then delegates
	 * to write(DataOutput,Object), so writer and reader agree on the byte layout. For example,
	 * sqlType INTEGER with the String "42" becomes Integer 42 and is written as a 4-byte int after
	 * the marker.
	 */
	public static final void write(DataOutput out, int sqlType, Object obj)
			throws IOException
	{
		if (obj != null && !obj.equals("")){
			//Note that we might need to make sure that
			//obj is of right type. For example, sqlType
			//is int but obj is not an int.
			if(sqlType == Types.CHAR){
				// CHAR values of any class are written as their text, so a Character 'x' becomes
				// the string "x", which matches the string read for CHAR.
				write(out, obj.toString());
				return;
			}else if(sqlType == Types.INTEGER && !(obj instanceof Integer)){
				// Parsing uses the toString text, so a non-numeric value throws
				// NumberFormatException out of this method. A Double 1.5 under INTEGER also
				// throws, because Integer parsing rejects "1.5".
				write(out, new Integer(obj.toString()));
				return;
			}else if(sqlType == Types.SMALLINT && !(obj instanceof Short)){
				write(out, new Short(obj.toString()));
				return;
			}else if(sqlType == Types.TINYINT && !(obj instanceof Byte)){
				write(out, new Byte(obj.toString()));
				return;
			}else if(sqlType == Types.BIGINT && !(obj instanceof Long)){
				write(out, new Long(obj.toString()));
				return;
			}else if((sqlType == Types.FLOAT || sqlType == Types.DOUBLE)
					&& !(obj instanceof Double)){
				write(out, new Double(obj.toString()));
				return;
			}else if(sqlType == Types.REAL && !(obj instanceof Float)){
				write(out, new Float(obj.toString()));
				return;
			}else if((sqlType == Types.NUMERIC || sqlType == Types.DECIMAL)
					&& !(obj instanceof BigDecimal)){
				// A Double such as 0.1 converts through its shortest text "0.1", not through its
				// exact binary value.
				write(out, new BigDecimal(obj.toString()));
				return;
			}else if(sqlType == Types.DATE && !(obj instanceof Date)){
				// A java.util.Date, including a Timestamp, is reduced to a java.sql.Date with the
				// same millisecond value.
				if(obj instanceof java.util.Date){
					write(out, new Date(((java.util.Date)obj).getTime()));
				}else if(obj instanceof String){
					try{
					// createObject with DATE and no format uses Date.valueOf, so the text must be
					// yyyy-[m]m-[d]d; any other text throws and lands in the catch.
					write(out, createObject((String)obj, DATE, null));
					}catch(Exception e){
						// A String that does not parse as a date is logged and written as null.
						e.printStackTrace();
						out.writeBoolean(true);
					}
				}else{
					out.writeBoolean(true);
				}
				// A DATE value that is neither a java.util.Date nor a String is written as
				// null; the same holds for TIME and TIMESTAMP below.
				return;
			}else if(sqlType == Types.TIME && !(obj instanceof Time)){
				if(obj instanceof java.util.Date){
					// The Time keeps the full millisecond value, date part included.
					write(out, new Time(((java.util.Date)obj).getTime()));
				}else if(obj instanceof String){
					try{
					// With no format, Time.valueOf requires hh:mm:ss text.
					write(out, createObject((String)obj, TIME, null));
					}catch(Exception e){
						e.printStackTrace();
						out.writeBoolean(true);
					}
				}else{
					out.writeBoolean(true);
				}
				return;
			}else if(sqlType == Types.TIMESTAMP && !(obj instanceof Timestamp)){
				if(obj instanceof java.util.Date){
					write(out, new Timestamp(((java.util.Date)obj).getTime()));
				}else if(obj instanceof String){
					try{
					// With no format, Timestamp.valueOf requires yyyy-mm-dd hh:mm:ss with an
					// optional fraction.
					write(out, createObject((String)obj, TIMESTAMP, null));
					}catch(Exception e){
						e.printStackTrace();
						out.writeBoolean(true);
					}
				}else{
					out.writeBoolean(true);
				}
				return;
			}
		}else if(obj != null && obj.equals("") && 
					(sqlType == JDBC_4_LONGNVARCHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.VARCHAR  ||
					sqlType == Types.CHAR           || sqlType == JDBC_4_NCHAR       || sqlType == JDBC_4_NVARCHAR    ||
				    sqlType == Types.OTHER          || sqlType == JDBC_4_NVARCHAR)){
			// Character types and OTHER write the EMPTY_STRING sentinel instead of the null
			// marker, so read(DataInput...) can return "" through checkEmptyString. For other SQL
			// types an empty string falls through to the plain writer and becomes the null marker.
			write(out, DataType.EMPTY_STRING);
			return;
		}
		
		// Reached for null, for values already of the expected class, for SQL types with no
		// coercion branch, and for empty strings under non-character types.
		write(out, obj);
	}

	/**
	 * Builds the text read by read(String): "0" for null or an unsupported class, otherwise "1",
	 * the SQL type code, a space and the value. For example, Integer 7 gives "14 7" because
	 * Types.INTEGER is 4, and "ab" gives "112 ab" because Types.VARCHAR is 12.
	 */
	public static final String write(Object obj)
	{
		if (obj == null)
			return "0";
		String ret = "1";

		// Most classes come back from read(String) as the same class. The exceptions are
		// BigInteger, which is tagged BIGINT and returns as a Long, Float, which is tagged FLOAT
		// and returns as a Double, and Character, which returns as a String. A Timestamp adds a
		// second space and its nanos, e.g. "193 1000 5".
		if (obj instanceof String)
			return ret + Types.VARCHAR + " " + obj.toString();
		else if (obj instanceof BigDecimal)
			return ret + Types.DECIMAL + " " + obj.toString();
		else if (obj instanceof BigInteger)
			return ret + Types.BIGINT + " " + obj.toString();
		else if (obj instanceof Boolean)
			return ret + Types.BIT + " " + obj.toString();
		else if (obj instanceof Character)
			return ret + Types.CHAR + " " + obj.toString();
		else if (obj instanceof Double)
			return ret + Types.DOUBLE + " " + obj.toString();
		else if (obj instanceof Float)
			return ret + Types.FLOAT + " " + obj.toString();
		else if (obj instanceof Integer)
			return ret + Types.INTEGER + " " + obj.toString();
		else if (obj instanceof Long)
			return ret + Types.BIGINT + " " + obj.toString();
		else if (obj instanceof Date)
			return ret + Types.DATE + " " + ((Date) obj).getTime();
		else if (obj instanceof Time)
			return ret + Types.TIME + " " + ((Time) obj).getTime();
		else if (obj instanceof Timestamp)
		{
			// timestamp && nano second
			return ret + Types.TIMESTAMP + " " + ((Timestamp) obj).getTime()
					+ " " + ((Timestamp) obj).getNanos();
		}
		else if (obj instanceof Byte)
			return ret + Types.TINYINT + " " + obj.toString();
		else if (obj instanceof Short)
			return ret + Types.SMALLINT + " " + obj.toString();
		else if (obj instanceof IReportImage)
			return ret + Types.BLOB + " " + ((IReportImage) obj).getRelativePath();
		else if (obj instanceof IReportDocument)
		{
			// Documents carry a one-character flag after the space: '0' followed by the text when
			// text is set, otherwise '1' followed by the relative path. Text "hi" gives "12005
			// 0hi".
			IReportDocument doc = (IReportDocument) obj;
			if (doc.getTextString() != null)
				return ret + Types.CLOB + " 0" + doc.getTextString();
			else
				return ret + Types.CLOB + " 1" + doc.getRelativePath();
		}
		else
			return "0";
	}

	/**
	 * Parses the form built by write(Object). Malformed input, including null, an empty string or
	 * a string with no space, throws inside the try and yields null.
	 */
	public static final Object read(String in)
	{
		try
		{
			// Only the first character is tested, so any string starting with '0' gives null.
			if ((in.substring(0, 1)).equals("0"))
				return null;
			// The type code is the text from index 1 up to the first space, so "14 7" gives 4
			// (INTEGER).
			int type = Integer.parseInt(in.substring(1, in.indexOf(' ')));
			switch (type)
			{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case JDBC_4_NCHAR:
			case JDBC_4_NVARCHAR:
			case JDBC_4_LONGNVARCHAR:
			case Types.OTHER:
				// Everything after the first space is kept, including any further spaces.
				return in.substring(in.indexOf(' ') + 1);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(in.substring(in.indexOf(' ') + 1));
			case Types.BIT:
			case Types.BOOLEAN:
				// The Boolean constructor gives true only for "true" in any case; any other text
				// gives false instead of failing.
				return new Boolean(in.substring(in.indexOf(' ') + 1));
			case Types.TINYINT:
				return new Byte(in.substring(in.indexOf(' ') + 1));
			case Types.BIGINT:
				return new Long(in.substring(in.indexOf(' ') + 1));
			case Types.FLOAT:
			case Types.DOUBLE:
				return new Double(in.substring(in.indexOf(' ') + 1));
			case Types.REAL:
				return new Float(in.substring(in.indexOf(' ') + 1));
			case Types.INTEGER:
				return new Integer(in.substring(in.indexOf(' ') + 1));
			case Types.SMALLINT:
				return new Short(in.substring(in.indexOf(' ') + 1));
			case Types.DATE:
				return new Date(Long.parseLong(in.substring(in.indexOf(' ') + 1)));
			case Types.TIME:
				return new Time(Long.parseLong(in.substring(in.indexOf(' ') + 1)));
			case Types.TIMESTAMP:
				{
					// For "193 1000 5", index is 4, the millis are the text up to the next space
					// (1000) and the nanos are the rest (5). setNanos sets the whole fractional
					// second, which the writer took from getNanos.
					int index = in.indexOf(' ') + 1;
					Timestamp ts = new Timestamp(Long.parseLong(in.substring(index, in
							.indexOf(" ", index))));
					ts.setNanos(Integer.parseInt(in.substring(in.indexOf(" ", index) + 1)));
					return ts;
				}
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				try
				{
					// The image class is loaded and built by name through reflection, and any
					// failure to load or construct it gives null. The value text becomes the
					// image's relative path.
					Class ri_Class = Class
							.forName("sellerio.reportdesigner.ReportElements.ReportImage");
					Constructor constructor = ri_Class.getConstructor(Class
							.forName("java.lang.String"));
					IReportImage imagecell = (IReportImage) constructor
							.newInstance("<BINARY DATA>");
					imagecell.setRelativePath(in.substring(in.indexOf(' ') + 1));
					imagecell.setDBImage(true);
					return imagecell;
				}
				catch (Exception ex)
				{
					return null;
				}
			case JDBC_4_NCLOB:
			case Types.CLOB:
				try
				{
					Class ri_Class = Class
							.forName("sellerio.reportdesigner.ReportElements.ReportDocument");

					Constructor constructor = ri_Class.getConstructor(Class
							.forName("java.lang.String"));
					IReportDocument doccell = (IReportDocument) constructor
							.newInstance("<DOCUMENT DATA>");
					// s is the one-character flag after the space and data is the rest, so "12005
					// 0hi" gives flag "0" and text "hi".
					String s = in.substring(in.indexOf(' ') + 1, in.indexOf(' ') + 2);
					String data = in.substring(in.indexOf(' ') + 2);
					if (s.equals("0"))
					{
						doccell.setTextString(data);
						return doccell;
					}
					else
					{
						doccell.setRelativePath(data);
						return doccell;
					}

				}
				catch (Exception ex)
				{
					// fall through to default
				}				
				default:
					return null;
			}
		}
		catch (Exception ex1)
		{
			return null;
		}
	}

	/**
	 * Read some primitive object
	 * 
	 * @param in
	 * @param isUTF
	 *            if true, read strings by utf encoding format
	 * @param version
	 *            data file version
	 * @param type
	 *            Java SQL type
	 * @return domain value
	 */
	public static final Object read(DataInput in, int type, int version,
			boolean isUTF) throws IOException
	{
		// The marker written first by write(DataOutput,Object). true stands for null, or for an
		// empty string that the writer did not replace with EMPTY_STRING.
		if (in.readBoolean())
			return null; // null or ""

		// type must be the SQL type used when writing, after the coercions of
		// write(DataOutput,int,Object), because the payload length depends on it. A mismatch reads
		// the wrong number of bytes and can misalign the values that follow.
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case JDBC_4_NCHAR:
		case JDBC_4_NVARCHAR:
		case Types.OTHER:
		case JDBC_4_LONGNVARCHAR:
			// checkEmptyString turns the EMPTY_STRING sentinel back into "".
			return checkEmptyString(IOUtil.readString(in, isUTF));
		case Types.DECIMAL:
		case Types.NUMERIC:
			// Decimals travel as text, matching the BigDecimal branch of the writer.
			return new BigDecimal(IOUtil.readString(in, isUTF));
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(in.readBoolean());
		case Types.TINYINT:
			return Byte.valueOf(in.readByte());
		case Types.BIGINT:
			return Long.valueOf(in.readLong());
		case Types.FLOAT:
		case Types.DOUBLE:
			// FLOAT and DOUBLE both read 8 bytes, matching the Double the typed writer produces
			// for these codes; REAL reads 4 bytes into a Float.
			return Double.valueOf(in.readDouble());
		case Types.REAL:
			return Float.valueOf(in.readFloat());
		case Types.INTEGER:
			return Integer.valueOf(in.readInt());
		case Types.SMALLINT:
			return Short.valueOf(in.readShort());
		case Types.DATE:
			return new Date(in.readLong());
		case Types.TIME:
			return new Time(in.readLong());
		case Types.TIMESTAMP:
			{
				Timestamp ts = new Timestamp(in.readLong());
				ts.setNanos(in.readInt());
				return ts;
			}
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			// Binary columns are stored as a relative path string, not as the bytes themselves.
			String relPath = IOUtil.readString(in, isUTF);
			// A VARBINARY value whose text lacks the DBImages folder name is returned as a plain
			// string. This matches getDefaultObject, which can return a String for VARBINARY
			// columns.
			if(type == Types.VARBINARY && relPath.indexOf("DBImages") < 0){
				return checkEmptyString(relPath);
			}
			try{
				Class ri_Class = Class
				.forName("sellerio.reportdesigner.ReportElements.ReportImage");
				Constructor constructor = ri_Class.getConstructor(Class
					.forName("java.lang.String"));
				IReportImage imagecell = (IReportImage) constructor
					.newInstance("<BINARY DATA>");
				imagecell.setRelativePath(relPath);
				imagecell.setDBImage(true);
				return imagecell;
			}
			catch (Exception ex)
			{
				return null;
			}
		case JDBC_4_NCLOB:
		case Types.CLOB:
			try
			{
				Class ri_Class = Class
						.forName("sellerio.reportdesigner.ReportElements.ReportDocument");

				Constructor constructor = ri_Class.getConstructor(Class
						.forName("java.lang.String"));
				IReportDocument doccell = (IReportDocument) constructor
						.newInstance("<DOCUMENT DATA>");
				// Text first, then relative path, the order written by the IReportDocument branch
				// of write(DataOutput,Object).
				String textString = IOUtil.readStr(in);
				doccell.setTextString(textString);
				String relativePath = IOUtil.readStr(in);
				doccell.setRelativePath(relativePath);
				return doccell;
			}
			catch (Exception ex)
			{
				return null;
			}
		default:
			// An unknown type code consumes a single byte after the marker and yields null.
			in.readByte();
			return null;
		}

	}

	/**
	 * Picks the SQL code for a value's class. It agrees with write(Object) for most classes but
	 * gives LONGVARBINARY instead of BLOB for images. Null and unlisted classes, Character
	 * included, throw IllegalArgumentException.
	 */
	public static int findType(Object s) throws IllegalArgumentException
	{
		if (s instanceof Integer)
		{
			return Types.INTEGER;
		}
		else if (s instanceof Long)
		{
			return Types.BIGINT;
		}
		else if (s instanceof Double)
		{
			return Types.DOUBLE;
		}
		else if (s instanceof Float)
		{
			return Types.FLOAT;
		}
		else if (s instanceof String)
		{
			return Types.VARCHAR;
		}
		else if (s instanceof Date)
		{
			return Types.DATE;
		}
		else if (s instanceof Time)
		{
			return Types.TIME;
		}
		else if (s instanceof Timestamp)
		{
			// timestamp && nano second
			return Types.TIMESTAMP;
		}
		else if (s instanceof Boolean)
		{
			return Types.BIT;
		}
		else if (s instanceof BigInteger)
		{
			return Types.BIGINT;
		}
		else if (s instanceof BigDecimal)
		{
			return Types.DECIMAL;
		}
		else if (s instanceof Byte)
		{
			return Types.TINYINT;
		}
		else if (s instanceof Short)
		{
			return Types.SMALLINT;
		}
		else if (s instanceof IReportImage)
			return Types.LONGVARBINARY;
		else if (s instanceof IReportDocument)
			return Types.CLOB;
		else
			throw new IllegalArgumentException("Unsupported type " + s);
	}

	/**
	 * Matches names without regard to case. "real" yields FLOAT and "float" yields DOUBLE,
	 * "longnvarchar" folds into LONGVARCHAR, and every binary name maps to LONGVARBINARY. An
	 * unknown name throws IllegalArgumentException, and a null name throws NullPointerException at
	 * the first comparison.
	 */
	public static int findType(String s) throws IllegalArgumentException
	{
		if (s.equalsIgnoreCase("int") || s.equalsIgnoreCase("integer"))
		{
			return Types.INTEGER;
		}
		else if (s.equalsIgnoreCase("smallint") || s.equalsIgnoreCase("short"))
		{
			return Types.SMALLINT;
		}
		else if (s.equalsIgnoreCase("tinyint") || s.equalsIgnoreCase("byte"))
		{
			return Types.TINYINT;
		}
		else if (s.equalsIgnoreCase("long") || s.equalsIgnoreCase("bigint"))
		{
			return Types.BIGINT;
		}
		else if (s.equalsIgnoreCase("numeric"))
		{
			return Types.NUMERIC;
		}
		else if (s.equalsIgnoreCase("decimal"))
		{
			return Types.DECIMAL;
		}
		else if (s.equalsIgnoreCase("real"))
		{
			return Types.FLOAT;
		}
		else if (s.equalsIgnoreCase("float") || s.equalsIgnoreCase("double"))
		{
			return Types.DOUBLE;
		}
		else if (s.equalsIgnoreCase("time"))
		{
			return Types.TIME;
		}
		else if (s.equalsIgnoreCase("date"))
		{
			return Types.DATE;
		}
		else if (s.equalsIgnoreCase("timestamp"))
		{
			// timestamp && nano second
			return Types.TIMESTAMP;
		}
		else if (s.equalsIgnoreCase("string") || s.equalsIgnoreCase("varchar"))
		{
			return Types.VARCHAR;
		}
		else if (s.equalsIgnoreCase("longvarchar") || s.equalsIgnoreCase("longnvarchar"))
		{
			return Types.LONGVARCHAR;
		}
		else if (s.equalsIgnoreCase("boolean") || s.equalsIgnoreCase("logical")
				|| s.equalsIgnoreCase("bit"))
		{
			return Types.BIT;
		}
		else if (s.equalsIgnoreCase("blob") || s.equalsIgnoreCase("binary")
				|| s.equalsIgnoreCase("varbinary") || s.equalsIgnoreCase("longvarbinary"))
		{
			return Types.LONGVARBINARY;
		}
		else if (s.equalsIgnoreCase("clob"))
		{
			return Types.CLOB;
		}
		
		throw new IllegalArgumentException("Invalid data type " + s);
	}

	/**
	 * Renders a value for display. Null becomes "", and a Vector becomes its elements joined by ",
	 * ", each rendered recursively, so a Vector of 1, null and 2 gives "1, , 2". Any
	 * java.util.Date, SQL subclasses included, is formatted with dateFormat when one is given.
	 */
	public static String toString(Object obj, String dateFormat)
	{
		if (obj == null)
			return "";
		if(obj instanceof Vector){
			StringBuilder builder = new StringBuilder();
			Vector vec = (Vector)obj;
			for(int i=0;i<vec.size();i++){
				Object o = vec.get(i);
				builder.append(toString(o, dateFormat));
				if(i<vec.size()-1)
					builder.append(", ");
			}
			return builder.toString();
		}
		if (dateFormat == null)
			return obj.toString();
		if (obj instanceof java.util.Date)
		{
			// An invalid pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException.
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			return format.format((java.util.Date) obj);
		}
		return obj.toString();
	}

	/**
	 * With a null format the date cases use the valueOf methods, which throw
	 * IllegalArgumentException rather than ParseException, so callers see those exceptions
	 * directly.
	 */
	public static final Object createObject(String value, int dtype)
			throws IllegalArgumentException, NumberFormatException
	{
		try
		{
			return createObject(value, dtype, null);
		}
		catch (ParseException ex)
		{
		}
		return null;
	}

	public static final Object createObject(String value, int dtype,
			String dateFormat) throws IllegalArgumentException, NumberFormatException,
			ParseException
	{

		// Takes internal DataType codes, not SQL codes.
		if (value == null)
			return null;

		// Empty text means no value for every type except STRING, so "" as CHAR also gives null.
		if (value.length() == 0 && dtype != DataType.STRING)
			return null;

		switch (dtype)
		{
		case DataType.BOOLEAN:
			// Only the first character is checked for digits, so "10" gives true and "0.5" gives
			// false; the words are matched whole, without regard to case.
			if (value.startsWith("1"))
				return Boolean.TRUE;
			if (value.startsWith("0"))
				return Boolean.FALSE;
			if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"))
				return Boolean.TRUE;
			if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("f"))
				return Boolean.FALSE;
			throw new IllegalArgumentException("Invalid boolean value " + value);

		case DataType.BYTE:
			return Byte.valueOf(value);
		case DataType.SHORT:
			return parseShort(value);
		case DataType.INT:
			// parseInt and the other helpers fall back to decimal text, so "3.9" becomes 3.
			return parseInt(value);
		case DataType.LONG:
			return parseLong(value);
		case DataType.FLOAT:
			return Float.valueOf(value);
		case DataType.DOUBLE:
			return Double.valueOf(value);
		case DataType.NUMERIC:
		case DataType.BIGDECIMAL:
			return new BigDecimal(value);
		case DataType.DATE:
			// Without a format the text must be yyyy-[m]m-[d]d.
			if (dateFormat == null)
				return Date.valueOf(value);
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);

			try
			{
				// The parse uses the default time zone and SimpleDateFormat's lenient rules, and
				// only the millisecond value is carried into the java.sql.Date.
				return new Date(format.parse(value).getTime());
			}
			catch (ParseException e)
			{ // just try SQL format
				return Date.valueOf(value);
			}
		case DataType.TIME:
			if (dateFormat == null)
				return Time.valueOf(value);

			format = new SimpleDateFormat(dateFormat);
			// Unlike DATE, the TIME and TIMESTAMP cases have no fallback, so a ParseException from
			// the format propagates to the caller.
			return new Time(format.parse(value).getTime());
		case DataType.TIMESTAMP:

			if (dateFormat == null)
				return Timestamp.valueOf(value);

			format = new SimpleDateFormat(dateFormat);
			return new Timestamp(format.parse(value).getTime());
		case DataType.STRING:
			return value;
		case DataType.CHAR:	
			return value;
		case DataType.BINARY:
			//Instantiate as ReportImage
			try{
			Class ri_Class = Class
				.forName("sellerio.reportdesigner.ReportElements.ReportImage");
			Constructor constructor = ri_Class.getConstructor(Class
					.forName("java.lang.String"));
			IReportImage imagecell = (IReportImage) constructor
					.newInstance("<BINARY DATA>");
			URL imageurl = new URL(value);			
			imagecell.setImageURL(imageurl, false);
			return imagecell;
			}catch(Exception ex){
				// fall back to a document
			}
		case DataType.CLOB:
			try
			{
				Class ri_Class = Class
						.forName("sellerio.reportdesigner.ReportElements.ReportDocument");
				

				Constructor constructor = ri_Class.getConstructor(Class
						.forName("java.lang.String"));
				IReportDocument doccell = (IReportDocument) constructor
						.newInstance("<DOCUMENT DATA>");
				// Text under 10000 characters is stored with setTextString and longer text with
				// setRelativePath. getDefaultObject uses the same cutoff.
				if(value.length()<10000)
					doccell.setTextString(value);
				else
					doccell.setRelativePath(value);
				return doccell;
			}
			catch (Exception ex)
			{
				return null;
			}
		default:
			// Codes with no case, such as UNKNOWN or VALUE, throw IllegalArgumentException.
			throw new IllegalArgumentException("Invalid data type " + dtype + " value = " + value);
		}
	}

	/**
	 * Falls back to parsing as a double and truncating toward zero, so "1.0" gives 1 and "-2.7"
	 * gives -2. Text that is not numeric at all throws NumberFormatException from Double.valueOf.
	 */
	private static Object parseInt(String value) throws NumberFormatException {
		try{
			return Integer.valueOf(value);
		}catch(Exception ex){
			//for parameter, value might be like "1.0"
			return (int)(Double.valueOf(value).doubleValue());
		}
	}

	/**
	 * Uses the same fallback. The double step loses precision above 2^53, and the cast clamps
	 * values beyond the long range.
	 */
	private static Object parseLong(String value) throws NumberFormatException {
		try{
			return Long.valueOf(value);
		}catch(Exception ex){
			//for parameter, value might be like "1.0"
			return (long)(Double.valueOf(value).doubleValue());
		}
	}


	/**
	 * The fallback goes through int first, so "70000" fails Short.valueOf, becomes 70000 and then
	 * wraps to 4464 as a short.
	 */
	private static Object parseShort(String value) throws NumberFormatException {
		try{
			return Short.valueOf(value);
		}catch(Exception ex){
			//for parameter, value might be like "1.0"
			return (short)(int)(Double.valueOf(value).doubleValue());
		}
	}
	
	/**
	 * Diff from #getTypeName(int), this method will give STRING to any string
	 * type, DECIMAL for numeric/decimal and DOUBLE for float/double.
	 * @param t
	 * @return String type name.
	 */
	public static String getTypeName2(int t){
		// CHAR, VARCHAR, LONGVARCHAR and the national variants all report "String", NUMERIC
		// reports "Decimal" and FLOAT reports "Double". Other codes go to getTypeName unchanged.
		if(t == Types.CHAR || t == Types.VARCHAR 
				 || t == JDBC_4_NCHAR || t == JDBC_4_NVARCHAR
				|| t == Types.LONGVARCHAR || t == JDBC_4_LONGNVARCHAR)
			return getTypeName(Types.CHAR);
		else if(t == Types.NUMERIC || t == Types.DECIMAL)
			return getTypeName(Types.DECIMAL);
		else if(t == Types.FLOAT || t == Types.DOUBLE)
			return getTypeName(Types.DOUBLE);
		else
			return getTypeName(t);
	}

	public static String getTypeName(int t)
	{
		// Several codes share a name: OTHER and NCHAR give "String", NVARCHAR gives "Varchar",
		// NCLOB gives "Clob" and every binary code gives "Binary". Unmatched codes give the text
		// "Unsupport Type".
		switch (t)
		{
		case Types.CHAR:
		case Types.OTHER:
			return "String";
		case Types.BIT:
			return "Bit";
		case Types.BOOLEAN:
			return "Boolean";
		case Types.TINYINT:
			return "Tinyint";
		case Types.SMALLINT:
			return "Smallint";
		case Types.INTEGER:
			return "Integer";
		case Types.BIGINT:
			return "Bigint";
		case Types.FLOAT:
			return "Float";
		case Types.REAL:
			return "Real";
		case Types.DOUBLE:
			return "Double";
		case Types.NUMERIC:
			return "Numeric";
		case Types.DECIMAL:
			return "Decimal";
		case Types.VARCHAR:
			return "Varchar";
		case Types.DATE:
			return "Date";
		case Types.TIME:
			return "Time";
		case Types.TIMESTAMP:
			return "Timestamp";
		case Types.CLOB:
			return "Clob";
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "Binary";
		case JDBC_4_NVARCHAR:
			return "Varchar";
		case JDBC_4_LONGNVARCHAR:
			return "Longnvarchar";
		case JDBC_4_NCLOB:
			return "Clob";
		case JDBC_4_NCHAR:
			return "String";
		case Types.LONGVARCHAR:
			return "Longvarchar";
		default:
			return "Unsupport Type";
		}
	}

	/**
	 * Checks that obj has the class read(DataInput...) returns for dtype, and null matches every
	 * type. FLOAT expects a Double because the reader builds Doubles for it, and an unknown code
	 * matches nothing except null.
	 */
	public static final boolean match(int dtype, Object obj)
	{
		if (obj == null)
			return true;
		switch (dtype)
		{
		case Types.BIT:
		case Types.BOOLEAN:
			return (obj instanceof Boolean);
		case Types.TINYINT:
			return (obj instanceof Byte);
		case Types.SMALLINT:
			return (obj instanceof Short);
		case Types.INTEGER:
			return (obj instanceof Integer);
		case Types.BIGINT:
			return (obj instanceof Long);
		case Types.FLOAT:
		case Types.DOUBLE:
			return (obj instanceof Double);
		case Types.REAL:
			return (obj instanceof Float);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return (obj instanceof BigDecimal);
		case JDBC_4_LONGNVARCHAR:
		case Types.LONGVARCHAR:
		case JDBC_4_NVARCHAR:
		case Types.VARCHAR:
		case JDBC_4_NCHAR:
		case Types.CHAR:
		case Types.OTHER:
			return (obj instanceof String);
		case Types.DATE:
			return (obj instanceof Date);
		case Types.TIME:
			return (obj instanceof Time);
		case Types.TIMESTAMP:
			return (obj instanceof Timestamp);
		case Types.BINARY:
			return (obj instanceof IReportImage);
		case JDBC_4_NCLOB:
		case Types.CLOB:
			return (obj instanceof IReportDocument);
		case Types.VARBINARY:
			// varbinary columns may also hold plain strings
			return (obj instanceof IReportImage || obj instanceof String);
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return (obj instanceof IReportImage);
		default:
			return false;
		}
		
	}

	/**
	 * Reads column colNo of the current row as the class the binary reader would return for
	 * sqlType. Binary columns are copied into a temporary file under DBImages in the working
	 * directory and returned as an image pointing to that file. CLOB text of 10000 characters or
	 * more is written to a temporary file under docs.
	 */
	public static Object getDefaultObject(ResultSet rs, int colNo, int sqlType)
			throws SQLException
	{
		Object res = null;

		switch (sqlType)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.OTHER:
			String s= rs.getString(colNo);
			// wasNull refers to the last getter called, so each case checks it right after reading
			// its column.
			return rs.wasNull() ? null : s;

		case JDBC_4_NCHAR:
		case JDBC_4_NVARCHAR:
		case JDBC_4_LONGNVARCHAR:
			res = rs.getString(colNo);
			return rs.wasNull() ? null : res;
		case Types.DECIMAL:
		case Types.NUMERIC:
			res = rs.getBigDecimal(colNo);
			return rs.wasNull() ? null : res;

		case Types.BIT:
		case Types.BOOLEAN:			
			// Primitive getters return false or 0 for SQL NULL, so without the wasNull check a
			// NULL would come back as a real value.
			res = Boolean.valueOf(rs.getBoolean(colNo));
			return rs.wasNull() ? null : res;

		case Types.TINYINT:
			res = new Byte(rs.getByte(colNo));
			return rs.wasNull() ? null : res;
		case Types.BIGINT:
			res = new Long(rs.getLong(colNo));
			return rs.wasNull() ? null : res;

		case Types.FLOAT:
		case Types.DOUBLE:
			res = new Double(rs.getDouble(colNo));
			return rs.wasNull() ? null : res;

		case Types.REAL:
			res = new Float(rs.getFloat(colNo));
			return rs.wasNull() ? null : res;

		case Types.INTEGER:
			res = new Integer(rs.getInt(colNo));
			return rs.wasNull() ? null : res;

		case Types.SMALLINT:
			res = new Short(rs.getShort(colNo));
			return rs.wasNull() ? null : res;

		case Types.DATE:
			res = rs.getDate(colNo);
			return rs.wasNull() ? null : res;

		case Types.TIME:
			res = rs.getTime(colNo);
			return rs.wasNull() ? null : res;

		case Types.TIMESTAMP:
			res = rs.getTimestamp(colNo);
			return rs.wasNull() ? null : res;

		case Types.VARBINARY: // a varbinary column may return a plain string
			// getObject runs before getBinaryStream on the same column. A String is returned as
			// is; anything else falls through to the stream copy.
			res = rs.getObject(colNo);
			if (res instanceof String)
			{							
				return rs.wasNull() ? null : res;
			}
			else
				res = null;
			// continue without break;
		case Types.BINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			// A null stream means SQL NULL.
			InputStream data = rs.getBinaryStream(colNo);
			String urlStr = "";
			File imagefile = null;
			if (data == null)
				return null;

			FileOutputStream output = null;
			try
			{
				// urlStr is the URL of the DBImages folder, built by IOUtil.nameToURL and joined
				// below with the temp file name.
				urlStr = IOUtil.nameToURL(null, ServerMessage.getWorkingDirectory(), "DBImages");
				File tempdir = new File(ServerMessage.getWorkingDirectory(), "DBImages");
				// A plain file named DBImages is deleted and replaced with a directory, so
				// createTempFile has a folder to write into.
				if (!tempdir.exists())
					tempdir.mkdir();
				else if (!tempdir.isDirectory())
				{
					tempdir.delete();
					tempdir.mkdir();
				}

				imagefile = File.createTempFile("img", null, tempdir);
				// deleteOnExit removes the copy when the JVM shuts down normally.
				imagefile.deleteOnExit();
				output = new FileOutputStream(imagefile);
				boolean finished = false;
				// count starts at -1 and is bumped once more for the final read that returns -1,
				// so after the loop it equals the number of bytes copied: 3 bytes give 3 and an
				// empty stream gives 0. Bytes are read one call at a time.
				int count = -1;
				while (!finished)
				{
					count++;
					int b = data.read();
					if (b == -1)
						finished = true;
					else
						output.write(b);
				}
				// An empty column leaves no file behind and yields null.
				if (count <= 0)
				{
					imagefile.delete();
					return null;
				}

				Class ri_Class = Class
						.forName("sellerio.reportdesigner.ReportElements.ReportImage");
				Constructor constructor = ri_Class.getConstructor(Class
						.forName("java.lang.String"));
				IReportImage imagecell = (IReportImage) constructor
						.newInstance("<BINARY DATA>");
				URL imageurl = new URL(urlStr + File.separatorChar + imagefile.getName());
				imagecell.setImageURL(imageurl, false);
				// The binary writer stores this relative path, and because it contains DBImages,
				// the reader rebuilds an image from it even for VARBINARY.
				imagecell.setRelativePath("DBImages" + File.separatorChar + imagefile.getName());
				imagecell.setDBImage(true);
				return imagecell;
			}
			catch (Exception e)
			{				
				// Any I/O or reflection failure is rethrown as an SQLException that carries only
				// the message text.
				throw new SQLException(e.toString());
			}
			finally
			{
				// The file output is closed in the finally block whether the copy succeeds or
				// fails.
				CloseUtils.close(output);
			}
		case Types.CLOB:
		case JDBC_4_NCLOB:
			String string = null;
			try{
				// getSubString is 1-based, and casting the length to int limits the text to 2^31-1
				// characters. If getClob throws, getString is tried instead.
				Clob clobData = rs.getClob(colNo);
				if(clobData == null) return null;
				string = clobData.getSubString(1, (int)clobData.length());
			}catch(Exception ex){
			//use default
			string = rs.getString(colNo);
			}
			try
			{
				Class ri_Class = Class
						.forName("sellerio.reportdesigner.ReportElements.ReportDocument");
				

				Constructor constructor = ri_Class.getConstructor(Class
						.forName("java.lang.String"));
				IReportDocument doccell = (IReportDocument) constructor
						.newInstance("<DOCUMENT DATA>");
				// Same 10000-character cutoff as createObject. Longer text goes into a temp file
				// in a docs folder relative to the current directory, and only its relative path
				// is kept.
				if(string.length()<10000)
					doccell.setTextString(string);
				else{					
					FileWriter fwOut = null;
					try{
						File docFile = null;
						File tempdir = new File("docs");
						if (!tempdir.exists())
							tempdir.mkdir();
						else if (!tempdir.isDirectory())
						{
							tempdir.delete();
							tempdir.mkdir();
						}

						docFile = File.createTempFile("doc", ".txt", tempdir);
						docFile.deleteOnExit();
						fwOut = new FileWriter(docFile);
						fwOut.write(string);
						doccell.setRelativePath("docs" + File.separatorChar + docFile.getName());
					}catch (Exception e)
					{				
						throw new SQLException(e.toString());
					}
					finally{
						CloseUtils.close(fwOut);
					}
				}
				return doccell;
			}
			catch (Exception ex)
			{
			}
		default:
			return null;
		}

	}

	/**
	 * Numbers pass through unchanged. Strings are tried as SQL Time, then Date, then Timestamp
	 * text, and the first parse that succeeds wins: "12:30:00" becomes a Time and yyyy-mm-dd text
	 * becomes a Date. Anything that fails all three is returned unchanged, and null comes back as
	 * null.
	 */
	public static Object makeDefaultObject(Object obj)
	{
		if (obj instanceof Number)
			return obj;

		try
		{ //first to check time
			return Time.valueOf((String) obj);
		}
		catch (Exception ex1)
		{
			try
			{
				return Date.valueOf((String) obj);
			}
			catch (Exception ex2)
			{
				try
				{
					return Timestamp.valueOf((String) obj);
				}
				catch (Exception ex3)
				{
					return obj;
				}
			}
		}

	}

	/**
	 * Widens each signed integer code by one step so the unsigned range fits; an unsigned TINYINT
	 * (0 to 255) needs SMALLINT, for example. BIGINT and all other codes are returned unchanged.
	 */
	public static int convertUnsigned(int sqlType)
	{
		if (sqlType == Types.TINYINT)
			return Types.SMALLINT;
		else if (sqlType == Types.SMALLINT)
			return Types.INTEGER;
		else if (sqlType == Types.INTEGER)
			return Types.BIGINT;
		return sqlType;
	}
	
	public static String checkEmptyString(String str){
		// Only the exact sentinel maps to "", and a null str throws NullPointerException.
		if(str.equals(EMPTY_STRING)) return "";
		else
		return str;
	}
	
	/*
	 * If type1 is super set of type2, return true.
	 */
	public static boolean isSuperSet(int type1, int type2){		
		// Both SQL codes are first folded by mapType, so VARCHAR and NVARCHAR compare equal, and
		// NUMERIC and DECIMAL both become BIGDECIMAL.
		type1 = mapType(type1);
		type2 = mapType(type2);
		if(type1 == type2)
			return true;
		// Numeric types form a widening chain BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE,
		// BIGDECIMAL, where each covers every type before it. For example,
		// isSuperSet(Types.DOUBLE, Types.INTEGER) is true and the reverse is false.
		switch(type1){
		case BOOLEAN:
		case CHAR:
			return false;
		// STRING covers every folded type except BINARY, CLOB and UNKNOWN.
		case STRING:
			return type2 != BINARY &&
			        type2 != CLOB &&
			        type2 != UNKNOWN;
		case SHORT:
			return type2 == BOOLEAN ||
			        type2 == BYTE;
		case BYTE:
			return type2 == BOOLEAN;
		case INT:
			return type2 == BOOLEAN ||
			        type2 == BYTE ||
			        type2 == SHORT;
		case LONG:
			return type2 == BOOLEAN ||
		            type2 == BYTE ||
			        type2 == SHORT ||
			        type2 == INT;
		case FLOAT:
			return type2 == BOOLEAN ||
			        type2 == BYTE ||
		            type2 == SHORT ||
				    type2 == INT ||
				    type2 == LONG;
		case DOUBLE:
			return type2 == BOOLEAN || 
			        type2 == BYTE ||
			        type2 == SHORT ||
				    type2 == INT ||
				    type2 == LONG ||
				    type2 == FLOAT;
		case BIGDECIMAL:
			return type2 == BOOLEAN || 
			        type2 == BYTE ||
			        type2 == SHORT ||
				    type2 == INT ||
				    type2 == LONG ||
				    type2 == FLOAT ||
				    type2 == DOUBLE;
		// TIMESTAMP covers DATE and TIME, while DATE and TIME cover only themselves, through the
		// equality test.
		case TIMESTAMP:
			return type2 == DATE ||
			        type2 == TIME;
			
		case BINARY:
		case CLOB:
		default:
			return false;
		}
	}
	
	/*
	 * returns true if both input sqlTypes are compatible 
	 * for a master/slave relationship.
	 */
	public static boolean isCompatibleSQLTypes(int masterType, int slaveType) {
	
		// Compares raw SQL codes without mapType, so a BOOLEAN or REAL master, national character
		// types and binary types give false. A master accepts slaves of the same or a narrower
		// kind: INTEGER accepts SMALLINT, but SMALLINT rejects INTEGER.
		switch (masterType) {
		
		case java.sql.Types.TINYINT: //supported data type NUMERIC
			return (slaveType == java.sql.Types.TINYINT);
		
		case java.sql.Types.SMALLINT:
			return (slaveType == java.sql.Types.SMALLINT ||
					slaveType == java.sql.Types.TINYINT);
		
		case java.sql.Types.INTEGER:
			return (slaveType == java.sql.Types.INTEGER ||
					slaveType == java.sql.Types.SMALLINT ||
					slaveType == java.sql.Types.TINYINT);
		
		case java.sql.Types.BIGINT:
			return (slaveType == java.sql.Types.BIGINT ||
					slaveType == java.sql.Types.INTEGER ||
					slaveType == java.sql.Types.SMALLINT ||
					slaveType == java.sql.Types.TINYINT);
		
		// FLOAT does not accept DOUBLE, while NUMERIC and DECIMAL accept every listed numeric
		// code.
		case java.sql.Types.FLOAT: //supported data type NUMERIC
				return (slaveType == java.sql.Types.FLOAT		||
						slaveType == java.sql.Types.REAL		||
						slaveType == java.sql.Types.BIGINT		||
						slaveType == java.sql.Types.INTEGER		||
						slaveType == java.sql.Types.SMALLINT	||
						slaveType == java.sql.Types.TINYINT);
			
		case java.sql.Types.DOUBLE: //supported data type NUMERIC
			return (slaveType == java.sql.Types.DOUBLE		||
					slaveType == java.sql.Types.FLOAT		||
					slaveType == java.sql.Types.REAL		||
					slaveType == java.sql.Types.BIGINT		||
					slaveType == java.sql.Types.INTEGER		||
					slaveType == java.sql.Types.SMALLINT	||
					slaveType == java.sql.Types.TINYINT);
		
		case java.sql.Types.DATE: //other sql data types
			return (slaveType == java.sql.Types.DATE);
		
		case java.sql.Types.TIME:
			return (slaveType == java.sql.Types.TIME);
		
		case java.sql.Types.TIMESTAMP:
			return (slaveType == java.sql.Types.TIMESTAMP);
		
		case java.sql.Types.BIT: //supported data types BOOL
				return (slaveType == java.sql.Types.BIT ||
						slaveType == java.sql.Types.BOOLEAN);
			
		case java.sql.Types.CHAR: //supported data type STRING
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
			return (slaveType == java.sql.Types.CHAR ||
					slaveType == java.sql.Types.VARCHAR ||
					slaveType == java.sql.Types.LONGVARCHAR);
		
		case java.sql.Types.NUMERIC: //supported data types NUMERIC
		case java.sql.Types.DECIMAL:
			return (slaveType == java.sql.Types.NUMERIC		||
					slaveType == java.sql.Types.DECIMAL		||
					slaveType == java.sql.Types.FLOAT		||
					slaveType == java.sql.Types.DOUBLE		||
					slaveType == java.sql.Types.REAL		||
					slaveType == java.sql.Types.BIGINT		||
					slaveType == java.sql.Types.INTEGER		||
					slaveType == java.sql.Types.SMALLINT	||
					slaveType == java.sql.Types.TINYINT);
		
		} // end switch
		// Master codes with no case reach this line and give false.
		return false;
	}
}
