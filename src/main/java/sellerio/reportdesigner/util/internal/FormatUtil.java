/*
 * Converts the report designer's cell formats (IFormat kinds) to and from two encodings: a binary
 * stream through DataOutput/DataInput, and XML elements written to a Writer and read back from DOM
 * nodes. writeDataFormat and readDataFormat frame the binary form with an int type code and
 * delegate to per-kind writers and readers. Each writer and its reader must keep exactly the same
 * field order. The XML readers dispatch on element name and match attributes ignoring case. The
 * class also hands out default or newly built formats per data type code, holds process-wide
 * placeholder values for nulls, and parses fixed-layout date and time text into Date and Timestamp
 * values.
 */
package sellerio.reportdesigner.util.internal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.XMLReport;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.TextURLFormat;

/**
 * Format utility class
 * 
 */
final public class FormatUtil {
	/**
	 * Placeholder values for null data, one per column kind. They are public and static, so a
	 * change made through the setters below applies to every caller in the process. formatLabel
	 * returns nullString when it has no format and a null object.
	 */
	public static String nullString = "Null";
	public static Object nullNumeric = "Null";
	public static Object nullDateTime = "Null";
	public static Object nullBoolean = "Null";
	public static Object nullBarCode = "Null";

	/**
	 * Shared default formats that getDefaultFormat returns when no locale or time zone is
	 * requested. Every such caller gets the same instance, so changing a returned format changes
	 * the default for all later callers.
	 */
	private static LocaleDateTimeFormat defaultDateFormat = LocaleDateTimeFormat.getDateInstance();
	private static LocaleDateTimeFormat defaultTimeFormat = LocaleDateTimeFormat.getTimeInstance();
	private static LocaleDateTimeFormat defaultDateTimeFormat = LocaleDateTimeFormat.getDateTimeInstance();
	private static LogicalFormat defaultLogicalFormat = new LogicalFormat(1);
	private static LocaleNumericFormat defaultWholeNumberFormat = LocaleNumericFormat.getNumberInstance();
	private static LocaleNumericFormat defaultDecimalNumberFormat = LocaleNumericFormat.getNumberInstance();
	private static StringFormat defaultStringFormat = new StringFormat();
	static {
		// The whole-number default keeps no fraction digits, so its wrapped NumberFormat renders
		// 12.6 as "13" under its default half-even rounding.
		defaultWholeNumberFormat.getNumberFormat().setMaximumFractionDigits(0);
	}

	/**Write locale numeric format*/
	public static final void writeLocaleNumericFormat(DataOutput out, LocaleNumericFormat lnf)
			throws IOException {
		// Binary layout: instance type, then maximum fraction, maximum integer, minimum fraction
		// and minimum integer digits as ints, then the grouping and parse-integer-only flags.
		// readLocaleNumericFormat reads these seven values back in the same order, so the two
		// methods must change together.
		out.writeInt(lnf.getInstanceType());
		NumberFormat nf = lnf.getNumberFormat();
		out.writeInt(nf.getMaximumFractionDigits());
		out.writeInt(nf.getMaximumIntegerDigits());
		out.writeInt(nf.getMinimumFractionDigits());
		out.writeInt(nf.getMinimumIntegerDigits());

		out.writeBoolean(nf.isGroupingUsed());
		out.writeBoolean(nf.isParseIntegerOnly());
	}

	/**Write locale numeric format in XML format*/
	public static final void writeXMLLocaleNumericFormat(Writer out, LocaleNumericFormat lnf)
			throws IOException {
		NumberFormat nf = lnf.getNumberFormat();

		// Writes one self-closing element whose attribute names are the ones
		// readXMLLocaleNumericFormat looks for. The booleans are concatenated into the string as
		// "true" or "false".
		out.write("<LOCALE_NUMERIC_FORMAT Type=\""
				+ lnf.getInstanceType()
				+ "\" MaximumFractionDigits=\""
				+ nf.getMaximumFractionDigits()
				+ "\" MaximumIntegerDigits=\""
				+ nf.getMaximumIntegerDigits()
				+ "\" MinimumFractionDigits=\""
				+ nf.getMinimumFractionDigits()
				+ "\" MinimumIntegerDigits=\""
				+ nf.getMinimumIntegerDigits()
				+ "\" GroupingUsed=\"" + nf.isGroupingUsed() + "\" ParseIntegerOnly=\""
				+ nf.isParseIntegerOnly() + "\" />\n");
	}

	/**Read locale numeric format in XML format*/
	public static final LocaleNumericFormat readXMLLocaleNumericFormat(Node node)
			throws IOException {
		// Each value is paired with a flag that records whether its attribute was seen, because
		// the -1 and false starting values cannot be told apart from missing data.
		int type = -1;
		LocaleNumericFormat result;

		int maxFraction = -1;
		int maxInteger = -1;
		int minFraction = -1;
		int minInteger = -1;
		boolean groupingUsed = false;
		boolean parseInteger = false;
		boolean minFractionCheck = false;
		boolean maxIntegerCheck = false;
		boolean maxFractionCheck = false;
		boolean typeCheck = false;
		boolean parseIntegerCheck = false;
		boolean groupingUsedCheck = false;
		boolean minIntegerCheck = false;

		NamedNodeMap map = node.getAttributes();

		// Attributes may appear in any order, and names are compared ignoring case. Attributes
		// with any other name are skipped.
		for (int i = 0; i < map.getLength(); ++i) {
			Node attr = map.item(i);

			if (attr.getNodeName().equalsIgnoreCase("Type")) {
				// Integer.parseInt throws an unchecked NumberFormatException on a non-numeric
				// value. That exception leaves this method as is and is not turned into a null
				// result.
				type = Integer.parseInt(attr.getNodeValue());
				typeCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("MaximumFractionDigits")) {
				maxFraction = Integer.parseInt(attr.getNodeValue());
				maxFractionCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("MaximumIntegerDigits")) {
				maxInteger = Integer.parseInt(attr.getNodeValue());
				maxIntegerCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("MinimumFractionDigits")) {
				minFraction = Integer.parseInt(attr.getNodeValue());
				minFractionCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("MinimumIntegerDigits")) {
				minInteger = Integer.parseInt(attr.getNodeValue());
				minIntegerCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("GroupingUsed")) {
				groupingUsed = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				groupingUsedCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("ParseIntegerOnly")) {
				parseInteger = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				parseIntegerCheck = true;
			}
		}

		// All seven attributes are required. If any one is absent, the element is treated as
		// holding no format and null is returned, rather than a partly filled format.
		if (!(typeCheck && maxFractionCheck && maxIntegerCheck && minFractionCheck
				&& minIntegerCheck && groupingUsedCheck && parseIntegerCheck)) {
			return null;
		}

		// 0 = currency, 1 = number, 2 = percent
		if (type == 0) {
			// A Type value outside 0 to 2, for example 5, passes the presence check above but is
			// rejected here with an IOException.
			result = LocaleNumericFormat.getCurrencyInstance();
		} else if (type == 1) {
			result = LocaleNumericFormat.getNumberInstance();
		} else if (type == 2) {
			result = LocaleNumericFormat.getPercentInstance();
		} else {
			throw new IOException("Illegal LocaleNumericFormat: " + type);
		}

		NumberFormat nf = result.getNumberFormat();

		// Maximums are set before minimums. NumberFormat raises a maximum when a larger minimum is
		// set, so a stored pair whose minimum exceeds its maximum ends up with the maximum equal
		// to the minimum.
		nf.setMaximumFractionDigits(maxFraction);
		nf.setMaximumIntegerDigits(maxInteger);
		nf.setMinimumFractionDigits(minFraction);
		nf.setMinimumIntegerDigits(minInteger);

		nf.setGroupingUsed(groupingUsed);
		nf.setParseIntegerOnly(parseInteger);

		return result;
	}

	/**Read locale numeric format*/
	public static final LocaleNumericFormat readLocaleNumericFormat(DataInput in, int version) throws IOException {
		// The type code comes first, so the matching factory instance exists before the six
		// remaining values are applied to its NumberFormat.
		int type = in.readInt();
		LocaleNumericFormat result;

		// 0 = currency, 1 = number, 2 = percent
		if (type == 0) {
			result = LocaleNumericFormat.getCurrencyInstance();
		} else if (type == 1) {
			result = LocaleNumericFormat.getNumberInstance();
		} else if (type == 2) {
			result = LocaleNumericFormat.getPercentInstance();
		} else {
			// An unknown code stops the read with the six following values still unread in the
			// stream.
			throw new IOException("Illegal LocaleNumericFormat: " + type);
		}

		NumberFormat nf = result.getNumberFormat();

		// The four digit counts and the two flags are read in exactly the order
		// writeLocaleNumericFormat wrote them.
		nf.setMaximumFractionDigits(in.readInt());
		nf.setMaximumIntegerDigits(in.readInt());
		nf.setMinimumFractionDigits(in.readInt());
		nf.setMinimumIntegerDigits(in.readInt());

		nf.setGroupingUsed(in.readBoolean());
		nf.setParseIntegerOnly(in.readBoolean());

		return result;
	}

	/**Write numeric format*/
	public static final void writeNumericFormat(DataOutput out, NumericFormat nf) throws IOException {
		// Layout: currency symbol char, one-symbol-per-page flag, then currency position, decimal,
		// rounding and negative as ints, then the decimal and thousand separator chars, the
		// leading-zero flag, and the scientific flag last. readNumericFormat depends on this
		// order.
		out.writeChar(nf.currencySymbol);
		out.writeBoolean(nf.oneSymPerPage);
		out.writeInt(nf.currencyPos);
		out.writeInt(nf.decimal);
		out.writeInt(nf.rounding);
		out.writeInt(nf.negative);
		out.writeChar(nf.decimalSep);
		out.writeChar(nf.thousandSep);
		out.writeBoolean(nf.leadingZero);
		out.writeBoolean(nf.sciExp);
	}

	/**Write numeric format in XML format*/
	public static final void writeXMLNumericFormat(Writer out, NumericFormat nf) throws IOException {
		// The three single-character fields are turned into strings and passed through
		// XMLReport.encodeXML before they go inside attribute quotes. The numeric and boolean
		// fields are written as they are.
		out.write("<NUMERIC_FORMAT CurrencySymbol=\"" + XMLReport.encodeXML(nf.currencySymbol + "")
				+ "\" OneSymbolPerPage=\"" + nf.oneSymPerPage + "\" CurrencyPosition=\""
				+ nf.currencyPos + "\" Decimal=\"" + nf.decimal + "\" Rounding=\"" + nf.rounding
				+ "\" NegativePosition=\"" + nf.negative + "\" DecimalSeparator=\""
				+ XMLReport.encodeXML(nf.decimalSep + "") + "\" ThousandSeparator=\""
				+ XMLReport.encodeXML(nf.thousandSep + "") + "\" LeadingZero=\"" + nf.leadingZero
				+ "\" ScientificExpression=\"" + nf.sciExp + "\" />\n");
	}

	/**Read numeric format in XML format*/
	public static final NumericFormat readXMLNumericFormat(Node node) {
		// Only the seven non-string fields carry a seen flag. The currency symbol and the two
		// separators have none, and they stay null when their attributes are absent.
		String currencySymbol = null;
		boolean oneSymPerPage = false;
		int currencyPos = -1;
		int decimal = -1;
		int rounding = -1;
		int negative = -1;
		String decimalSep = null;
		String thousandSep = null;
		boolean leadingZero = false;
		boolean sciExp = false;
		boolean negativeCheck = false;
		boolean roundingCheck = false;
		boolean decimalCheck = false;
		boolean currencyPosCheck = false;
		boolean oneSymPerPageCheck = false;
		boolean sciExpCheck = false;
		boolean leadingZeroCheck = false;

		NamedNodeMap map = node.getAttributes();

		for (int i = 0; i < map.getLength(); ++i) {
			Node attr = map.item(i);

			if (attr.getNodeName().equalsIgnoreCase("CurrencySymbol")) {
				currencySymbol = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("OneSymbolPerPage")) {
				oneSymPerPage = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				oneSymPerPageCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("CurrencyPosition")) {
				currencyPos = Integer.parseInt(attr.getNodeValue());
				currencyPosCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("Decimal")) {
				decimal = Integer.parseInt(attr.getNodeValue());
				decimalCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("Rounding")) {
				rounding = Integer.parseInt(attr.getNodeValue());
				roundingCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("NegativePosition")) {
				negative = Integer.parseInt(attr.getNodeValue());
				negativeCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("DecimalSeparator")) {
				decimalSep = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("ThousandSeparator")) {
				thousandSep = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("LeadingZero")) {
				leadingZero = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				leadingZeroCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("ScientificExpression")) {
				sciExp = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				sciExpCheck = true;
			}
		}

		// If any of the seven flagged attributes is missing, the result is null. Past this check,
		// CurrencySymbol, DecimalSeparator and ThousandSeparator must each be present and
		// non-empty, because the first character of each is taken.
		if (!(oneSymPerPageCheck && currencyPosCheck && decimalCheck && roundingCheck
				&& negativeCheck && leadingZeroCheck && sciExpCheck)) {
			return null;
		}
		NumericFormat nf = new NumericFormat();

		// A value longer than one character is cut to its first character. For example, a
		// DecimalSeparator of ".," sets '.'.
		nf.setFormat(currencySymbol.charAt(0), oneSymPerPage, currencyPos, decimal, rounding,
				negative, decimalSep.charAt(0), thousandSep.charAt(0), leadingZero);

		// Scientific notation is applied after setFormat and receives the same Decimal value as
		// its argument.
		if (sciExp) {
			nf.setScientifExp(decimal);
		}

		return nf;
	}

	/**Read numeric format*/
	public static final NumericFormat readNumericFormat(DataInput in) throws IOException {
		// Java evaluates the arguments of setFormat from left to right, so the nine reads consume
		// the stream in the order writeNumericFormat wrote it. The fourth read is also kept in
		// decimal for the scientific step.
		NumericFormat nf = new NumericFormat();

		int decimal;

		nf.setFormat(in.readChar(), in.readBoolean(), in.readInt(), decimal = in.readInt(),
				in.readInt(), in.readInt(), in.readChar(), in.readChar(), in.readBoolean());

		// The trailing flag, which writeNumericFormat writes last, decides whether scientific
		// notation is turned on with the stored decimal count. It is read even when it is false,
		// so the stream stays aligned for whatever follows.
		if (in.readBoolean()) nf.setScientifExp(decimal);

		return nf;
	}

	/**Write locale datetime format*/
	public static final void writeLocaleDateTimeFormat(DataOutput out, LocaleDateTimeFormat ldtf)
			throws IOException {
		// Three ints: instance type, date style and time style. Both styles are written whatever
		// the type is, so a reader always finds three values.
		out.writeInt(ldtf.getInstanceType());
		out.writeInt(ldtf.getDateStyle());
		out.writeInt(ldtf.getTimeStyle());
	}

	/**Write locale datetime format in XML format*/
	public static final void writeXMLLocaleDateTimeFormat(Writer out, LocaleDateTimeFormat ldtf)
			throws IOException {
		// All three values are written as attributes, even though a date-only or time-only
		// instance uses just one of the two styles.
		out.write("<LOCALE_DATETIME_FORMAT Type=\"" + ldtf.getInstanceType() + "\" DateStyle=\""
				+ ldtf.getDateStyle() + "\" TimeStyle=\"" + ldtf.getTimeStyle() + "\" />\n");
	}

	/**Read locale datetime format in XML format*/
	public static final LocaleDateTimeFormat readXMLLocaleDateTimeFormat(Node node)
			throws IOException {
		int type = -1;
		int dateStyle = -1;
		int timeStyle = -1;
		boolean timeStyleCheck = false;
		boolean dateStyleCheck = false;
		boolean typeCheck = false;

		NamedNodeMap map = node.getAttributes();

		for (int i = 0; i < map.getLength(); ++i) {
			Node attr = map.item(i);

			if (attr.getNodeName().equalsIgnoreCase("Type")) {
				type = Integer.parseInt(attr.getNodeValue());
				typeCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("DateStyle")) {
				dateStyle = Integer.parseInt(attr.getNodeValue());
				dateStyleCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("TimeStyle")) {
				timeStyle = Integer.parseInt(attr.getNodeValue());
				timeStyleCheck = true;
			}

		}

		// Type, DateStyle and TimeStyle must all be present, including the style that the chosen
		// type ignores. Otherwise null is returned.
		if (!(typeCheck && dateStyleCheck && timeStyleCheck)) {
			return null;
		}

		// DATE uses only dateStyle, TIME uses only timeStyle, and DATETIME uses both. Any other
		// type raises an IOException.
		if (type == LocaleDateTimeFormat.DATE) {
			return LocaleDateTimeFormat.getDateInstance(dateStyle);
		} else if (type == LocaleDateTimeFormat.TIME) {
			return LocaleDateTimeFormat.getTimeInstance(timeStyle);
		} else if (type == LocaleDateTimeFormat.DATETIME) {
			return LocaleDateTimeFormat.getDateTimeInstance(dateStyle, timeStyle);
		} else {
			throw new IOException("Illegal LocaleDateTimeFormat: " + type);
		}
	}

	/**Read locale datetime format*/
	public static final LocaleDateTimeFormat readLocaleDateTimeFormat(DataInput in, int version) throws IOException {
		// All three ints are read before the type is checked, so the stream is fully consumed even
		// when one style goes unused.
		int type = in.readInt();
		int dateStyle = in.readInt();
		int timeStyle = in.readInt();

		if (type == LocaleDateTimeFormat.DATE) {
			return LocaleDateTimeFormat.getDateInstance(dateStyle);
		} else if (type == LocaleDateTimeFormat.TIME) {
			return LocaleDateTimeFormat.getTimeInstance(timeStyle);
		} else if (type == LocaleDateTimeFormat.DATETIME) {
			return LocaleDateTimeFormat.getDateTimeInstance(dateStyle, timeStyle);
		} else {
			throw new IOException("Illegal LocaleDateTimeFormat: " + type);
		}
	}

	/**Write datetime format*/
	public static final void writeDateTimeFormat(DataOutput out, DateTimeFormat dt)
			throws IOException {
		// The 18 fields are written in a fixed order. Shorts and booleans are written directly,
		// and the five separator strings go through IOUtil.writeString. readDateTimeFormat mirrors
		// this order one to one.
		out.writeShort(dt.yearSymbol);
		out.writeShort(dt.monthSymbol);
		out.writeShort(dt.orderSymbol);
		IOUtil.writeString(out, dt.separator1);
		IOUtil.writeString(out, dt.separator2);
		out.writeBoolean(dt.hour24);
		out.writeBoolean(dt.showMinute);
		out.writeBoolean(dt.showSecond);
		IOUtil.writeString(out, dt.hourMinuteSep);
		IOUtil.writeString(out, dt.minuteSecondSep);
		out.writeShort(dt.nanoDecimal);
		out.writeBoolean(dt.timeBeforeDate);
		IOUtil.writeString(out, dt.timeDateSep);
		out.writeBoolean(dt.hidedate);
		out.writeBoolean(dt.hidemonth);
		out.writeBoolean(dt.hideyear);
		out.writeBoolean(dt.fixDigitLen);
		out.writeBoolean(dt.hideTimestampTime);
	}

	/**Write datetime format in XML format*/
	public static final void writeXMLDateTimeFormat(Writer out, DateTimeFormat dt)
			throws IOException {
		// The five separator strings pass through XMLReport.encodeXML. Several attribute names
		// differ from the field names, for example DisplayOrder for orderSymbol and
		// NanoSecondDisplay for nanoDecimal. These names must match the ones readXMLDateTimeFormat
		// compares against.
		out.write("<DATETIME_FORMAT YearFormat=\"" + dt.yearSymbol + "\" MonthFormat=\""
				+ dt.monthSymbol + "\" DisplayOrder=\"" + dt.orderSymbol + "\" Separator1=\""
				+ XMLReport.encodeXML(dt.separator1) + "\" Separator2=\""
				+ XMLReport.encodeXML(dt.separator2) + "\" Use24Hours=\"" + dt.hour24
				+ "\" ShowMinute=\"" + dt.showMinute + "\" ShowSecond=\"" + dt.showSecond
				+ "\" HourMinuteSeparator=\"" + XMLReport.encodeXML(dt.hourMinuteSep)
				+ "\" MinuteSecondSeparator=\"" + XMLReport.encodeXML(dt.minuteSecondSep)
				+ "\" NanoSecondDisplay=\"" + dt.nanoDecimal + "\" TimeBeforeDate=\""
				+ dt.timeBeforeDate + "\" TimeDateSeparator=\""
				+ XMLReport.encodeXML(dt.timeDateSep) + "\" HideDate=\"" + dt.hidedate
				+ "\" HideMonth=\"" + dt.hidemonth + "\" HideYear=\"" + dt.hideyear
				+ "\" FixDigitLength=\"" + dt.fixDigitLen + "\" HideTimestampTime=\""
				+ dt.hideTimestampTime + "\" />\n");
	}

	/**Read datetime format in XML format*/
	public static final DateTimeFormat readXMLDateTimeFormat(Node node) {
		// The thirteen short and boolean fields carry seen flags; the five separator strings do
		// not. A missing separator therefore leaves null in the built format instead of making the
		// whole result null.
		short yearSymbol = -1;
		short monthSymbol = -1;
		short orderSymbol = -1;
		String separator1 = null;
		String separator2 = null;
		boolean showMinute = false;
		boolean showSecond = false;
		boolean hour24 = false;
		String hourMinuteSep = null;
		String minuteSecondSep = null;
		short nanoDecimal = -1;
		boolean timeBeforeDate = false;
		String timeDateSep = null;
		boolean hidedate = false;
		boolean hidemonth = false;
		boolean hideyear = false;
		boolean fixDigitLen = false;
		boolean hideTimestampTime = false;

		boolean hideTimestampTimeCheck = false;
		boolean showMinuteCheck = false;
		boolean orderSymbolCheck = false;
		boolean monthSymbolCheck = false;
		boolean yearSymbolCheck = false;
		boolean timeBeforeDateCheck = false;
		boolean nanoDecimalCheck = false;
		boolean hour24Check = false;
		boolean showSecondCheck = false;
		boolean fixDigitLenCheck = false;
		boolean hideyearCheck = false;
		boolean hidemonthCheck = false;
		boolean hidedateCheck = false;

		NamedNodeMap map = node.getAttributes();
		for (int i = 0; i < map.getLength(); ++i) {
			Node attr = map.item(i);

			if (attr.getNodeName().equalsIgnoreCase("YearFormat")) {
				// Short.parseShort rejects values outside the short range, for example 40000, with
				// an unchecked NumberFormatException.
				yearSymbol = Short.parseShort(attr.getNodeValue());
				yearSymbolCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("MonthFormat")) {
				monthSymbol = Short.parseShort(attr.getNodeValue());
				monthSymbolCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("DisplayOrder")) {
				orderSymbol = Short.parseShort(attr.getNodeValue());
				orderSymbolCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("Separator1")) {
				separator1 = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("Separator2")) {
				separator2 = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("ShowMinute")) {
				showMinute = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				showMinuteCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("ShowSecond")) {
				showSecond = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				showSecondCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("Use24Hours")) {
				hour24 = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				hour24Check = true;
			} else if (attr.getNodeName().equalsIgnoreCase("HourMinuteSeparator")) {
				hourMinuteSep = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("MinuteSecondSeparator")) {
				minuteSecondSep = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("NanoSecondDisplay")) {
				nanoDecimal = Short.parseShort(attr.getNodeValue());
				nanoDecimalCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("TimeBeforeDate")) {
				timeBeforeDate = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				timeBeforeDateCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("TimeDateSeparator")) {
				timeDateSep = attr.getNodeValue();
			} else if (attr.getNodeName().equalsIgnoreCase("HideDate")) {
				hidedate = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				hidedateCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("HideMonth")) {
				hidemonth = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				hidemonthCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("HideYear")) {
				hideyear = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				hideyearCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("FixDigitLength")) {
				fixDigitLen = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				fixDigitLenCheck = true;
			} else if (attr.getNodeName().equalsIgnoreCase("HideTimestampTime")) {
				hideTimestampTime = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
				hideTimestampTimeCheck = true;
			}
		}

		// All thirteen flagged attributes are required before any object is built.
		if (!(yearSymbolCheck && monthSymbolCheck && orderSymbolCheck && showMinuteCheck
				&& showSecondCheck && hour24Check && nanoDecimalCheck && timeBeforeDateCheck
				&& hidedateCheck && hidemonthCheck && hideyearCheck && fixDigitLenCheck && hideTimestampTimeCheck)) {
			return null;
		}

		// Fields are assigned directly, not through a setter, so the values go in exactly as
		// parsed, with no range checks here.
		DateTimeFormat dt = new DateTimeFormat();
		dt.yearSymbol = yearSymbol;
		dt.monthSymbol = monthSymbol;
		dt.orderSymbol = orderSymbol;
		dt.separator1 = separator1;
		dt.separator2 = separator2;
		dt.hour24 = hour24;
		dt.showMinute = showMinute;
		dt.showSecond = showSecond;
		dt.hourMinuteSep = hourMinuteSep;
		dt.minuteSecondSep = minuteSecondSep;
		dt.nanoDecimal = nanoDecimal;
		dt.timeBeforeDate = timeBeforeDate;
		dt.timeDateSep = timeDateSep;
		dt.hidedate = hidedate;
		dt.hidemonth = hidemonth;
		dt.hideyear = hideyear;
		dt.fixDigitLen = fixDigitLen;
		dt.hideTimestampTime = hideTimestampTime;
		return dt;
	}

	/**Read datetime format*/
	public static final DateTimeFormat readDateTimeFormat(DataInput in, int version) throws IOException {
		// Every string is read with the flag fixed to true. The five string reads sit at the same
		// positions as the writeString calls in writeDateTimeFormat.
		boolean isUTF = true;

		DateTimeFormat dt = new DateTimeFormat();

		dt.yearSymbol = in.readShort();
		dt.monthSymbol = in.readShort();
		dt.orderSymbol = in.readShort();
		dt.separator1 = IOUtil.readString(in, isUTF);
		dt.separator2 = IOUtil.readString(in, isUTF);
		dt.hour24 = in.readBoolean();
		dt.showMinute = in.readBoolean();
		dt.showSecond = in.readBoolean();
		dt.hourMinuteSep = IOUtil.readString(in, isUTF);
		dt.minuteSecondSep = IOUtil.readString(in, isUTF);
		dt.nanoDecimal = in.readShort();
		dt.timeBeforeDate = in.readBoolean();
		dt.timeDateSep = IOUtil.readString(in, isUTF);
		dt.hidedate = in.readBoolean();
		dt.hidemonth = in.readBoolean();
		dt.hideyear = in.readBoolean();
		dt.fixDigitLen = in.readBoolean();
		dt.hideTimestampTime = in.readBoolean();

		return dt;
	}

	/**Write data format*/
	public static void writeDataFormat(DataOutput out, IFormat dataFormat) throws IOException {
		// A null format is written as the type code -1 with no payload. readDataFormat has no case
		// for -1 and so returns null, which makes null survive the round trip.
		if (dataFormat == null) {
			out.writeInt(-1);
			return;
		}
		// readDataFormat switches on this code, mapping 0 to 8 back to the logical, numeric,
		// locale numeric, datetime, locale datetime, string, barcode, image URL and text URL
		// readers.
		out.writeInt(dataFormat.getFormatType());
		// Logical, string and barcode formats carry a single int payload. Image and text URL
		// formats match none of these branches, so they are written as the type code alone. That
		// matches readDataFormat, which creates them without reading anything further.
		if (dataFormat instanceof NumericFormat)
			FormatUtil.writeNumericFormat(out, (NumericFormat) dataFormat);
		else if (dataFormat instanceof DateTimeFormat)
			FormatUtil.writeDateTimeFormat(out, (DateTimeFormat) dataFormat);
		else if (dataFormat instanceof LogicalFormat)
			out.writeInt(((LogicalFormat) dataFormat).getformat());
		else if (dataFormat instanceof LocaleNumericFormat)
			FormatUtil.writeLocaleNumericFormat(out, (LocaleNumericFormat) dataFormat);
		else if (dataFormat instanceof LocaleDateTimeFormat)
			FormatUtil.writeLocaleDateTimeFormat(out, (LocaleDateTimeFormat) dataFormat);
		else if (dataFormat instanceof StringFormat)
			out.writeInt(((StringFormat) dataFormat).getMaxCharacter());
		else if (dataFormat instanceof BarcodeFormat)
			out.writeInt(((BarcodeFormat) dataFormat).getformat());
		return;
	}

	/**Write data format in XML format*/
	public static void writeXMLDataFormat(Writer out, IFormat dataFormat) throws IOException {
		// Unlike the binary writer, a null format writes nothing here, so a reader finds no
		// element for it.
		if (dataFormat == null)
			return;
		if (dataFormat instanceof NumericFormat)
			FormatUtil.writeXMLNumericFormat(out, (NumericFormat) dataFormat);
		else if (dataFormat instanceof DateTimeFormat)
			FormatUtil.writeXMLDateTimeFormat(out, (DateTimeFormat) dataFormat);
		else if (dataFormat instanceof LogicalFormat)
			out.write("<LOGICAL_FORMAT Format=\"" + ((LogicalFormat) dataFormat).getformat()
					+ "\" />\n");
		else if (dataFormat instanceof LocaleNumericFormat)
			FormatUtil.writeXMLLocaleNumericFormat(out, (LocaleNumericFormat) dataFormat);
		else if (dataFormat instanceof LocaleDateTimeFormat)
			FormatUtil.writeXMLLocaleDateTimeFormat(out, (LocaleDateTimeFormat) dataFormat);
		else if (dataFormat instanceof StringFormat)
			out.write("<STRING_FORMAT MaximumCharacters=\""
					+ ((StringFormat) dataFormat).getMaxCharacter() + "\" />\n");
		else if (dataFormat instanceof BarcodeFormat)
			out.write("<BARCODE_FORMAT Format=\"" + ((BarcodeFormat) dataFormat).getformat()
					+ "\" />\n");
		else if (dataFormat instanceof ImageURLFormat) {
			// The URL formats have no settings, so an empty element is enough for
			// readXMLDataFormat to rebuild them from the element name.
			out.write("<IMAGEURL_FORMAT/>\n");
		} else if (dataFormat instanceof TextURLFormat) {
			out.write("<TEXTURL_FORMAT/>\n");
		}
		return;
	}

	/**Read data format*/
	public static IFormat readDataFormat(DataInput in, int version) throws IOException {

		IFormat dataFormat = null;
		// A type code with no case, including the -1 written for null, leaves dataFormat null and
		// reads nothing more from the stream.
		int formatType = in.readInt();
		switch (formatType) {
		case 0: // logical
			dataFormat = new LogicalFormat(in.readInt());
			break;
		case 1: // numeric
			dataFormat = FormatUtil.readNumericFormat(in);
			break;
		case 2: // locale numeric
			dataFormat = FormatUtil.readLocaleNumericFormat(in, version);
			break;
		case 3: // datetime
			dataFormat = FormatUtil.readDateTimeFormat(in, version);
			break;
		case 4: // locale datetime
			dataFormat = FormatUtil.readLocaleDateTimeFormat(in, version);
			break;
		case 5: // string
			dataFormat = new StringFormat(in.readInt());
			break;
		case 6: // barcode
			dataFormat = new BarcodeFormat(in.readInt());
			break;
		case 7: // image URL
			dataFormat = new ImageURLFormat();
			break;
		case 8: // text URL
			dataFormat = new TextURLFormat();
			break;
		}
		return dataFormat;
	}

	/**Read data format in XML format*/
	public static IFormat readXMLDataFormat(Node node, int version) throws IOException {

		String nodename = node.getNodeName();

		// For the three kinds with a single attribute, the first attribute whose name matches is
		// parsed and returned at once. If that attribute is missing, the loop ends and control
		// falls through to the final return of null.
		if (nodename.equalsIgnoreCase("LOGICAL_FORMAT")) {
			NamedNodeMap map = node.getAttributes();

			for (int i = 0; i < map.getLength(); ++i) {
				if (map.item(i).getNodeName().equalsIgnoreCase("Format")) {
					return new LogicalFormat(Integer.parseInt(map.item(i).getNodeValue()));
				}
			}
		} else if (nodename.equalsIgnoreCase("STRING_FORMAT")) {

			NamedNodeMap map = node.getAttributes();

			for (int i = 0; i < map.getLength(); ++i) {
				if (map.item(i).getNodeName().equalsIgnoreCase("MaximumCharacters")) {
					return new StringFormat(Integer.parseInt(map.item(i).getNodeValue()));
				}
			}
		} else if (nodename.equalsIgnoreCase("BARCODE_FORMAT")) {

			NamedNodeMap map = node.getAttributes();

			for (int i = 0; i < map.getLength(); ++i) {
				if (map.item(i).getNodeName().equalsIgnoreCase("Format")) {
					return new BarcodeFormat(Integer.parseInt(map.item(i).getNodeValue()));
				}
			}
		} else if (nodename.equalsIgnoreCase("NUMERIC_FORMAT")) {
			// The structured kinds delegate to their own readers, which also return null when a
			// required attribute is missing.
			return FormatUtil.readXMLNumericFormat(node);
		} else if (nodename.equalsIgnoreCase("DATETIME_FORMAT")) {
			return FormatUtil.readXMLDateTimeFormat(node);
		} else if (nodename.equalsIgnoreCase("LOCALE_NUMERIC_FORMAT")) {
			return FormatUtil.readXMLLocaleNumericFormat(node);
		} else if (nodename.equalsIgnoreCase("LOCALE_DATETIME_FORMAT")) {
			return FormatUtil.readXMLLocaleDateTimeFormat(node);
		} else if (nodename.equalsIgnoreCase("IMAGEURL_FORMAT")) {
			return new ImageURLFormat();
		} else if (nodename.equalsIgnoreCase("TEXTURL_FORMAT")) {
			return new TextURLFormat();
		}
		return null;
	}

	/**Format the object as a string with the given format.*/
	public static String formatLabel(Object obj, IFormat dataFormat) {
		// When a format is given, the format decides how to render null. The global nullString
		// placeholder appears only when there is no format.
		if (dataFormat != null) {
			return dataFormat.format(obj);
		} else {
			if (obj == null)
				return nullString;
			return obj.toString();
		}
	}

	public static IFormat createBarcodeFormat(int dataType) {
		IFormat format = null;
		// Each call returns a new BarcodeFormat built with the setting 0.
		format = new BarcodeFormat(0);
		return format;
	}

	public static IFormat createFormat(int dataType) {
		// Passes no locale and no zone, so the new format keeps whatever locale and zone its
		// factory gave it.
		return createFormat(dataType, null, null);
	}

	public static IFormat createFormat(int dataType, Locale locale, TimeZone zone) {
		IFormat format = null;
		// Maps a data type code to a new format. Code 0 gives a logical format; 1, 2, 11 and 12
		// give a number format with no fraction digits; 3, 4, 5 and 13 give a plain number format;
		// 8, 9 and 10 give date, time and date-time formats; every other code gives a string
		// format.
		switch (dataType) {
		case 0:
			format = new LogicalFormat(1);
			break;
		case 1:
		case 2:
		case 11:
		case 12:
			// whole numbers
			format = LocaleNumericFormat.getNumberInstance();
			((LocaleNumericFormat) format).getNumberFormat().setMaximumFractionDigits(0);
			break;
		case 3:
		case 4:
		case 5:
		case 13:
			format = LocaleNumericFormat.getNumberInstance();
			break;
		case 8:
			format = LocaleDateTimeFormat.getDateInstance();
			break;
		case 9:
			format = LocaleDateTimeFormat.getTimeInstance();
			break;
		case 10:
			format = LocaleDateTimeFormat.getDateTimeInstance();
			break;
		default:
			format = new StringFormat();
		}
		// The locale applies only to locale numeric and locale date-time formats, and the zone
		// only to locale date-time ones. Both calls return at once when their argument is null.
		setLocale(format, locale);
		setTimeZone(format, zone);
		return format;
	}

	/**Get default format of the label*/
	public static IFormat getDefaultFormat(int dataType, Locale locale, TimeZone zone) {
		IFormat format = null;
		// Uses the same code mapping as createFormat but picks the shared static instances, so the
		// two switches have to be kept in step.
		switch (dataType) {
		case 0:
			format = defaultLogicalFormat;
			break;
		case 1:
		case 2:
		case 11:
		case 12:
			format = defaultWholeNumberFormat;
			break;
		case 3:
		case 4:
		case 5:
		case 13:
			format = defaultDecimalNumberFormat;
			break;
		case 8:
			format = defaultDateFormat;
			break;
		case 9:
			format = defaultTimeFormat;
			break;
		case 10:
			format = defaultDateTimeFormat;
			break;
		default:
			format = defaultStringFormat;
		}
		// A locale or a zone bypasses the shared defaults and builds a new format, so per-call
		// settings never change the static instances. With both null, the shared instance is
		// returned.
		if (locale != null || zone != null)
			return createFormat(dataType, locale, zone);
		return format;
	}

	/**Return true if the format1 can use format2, otherwise false.*/
	public static boolean isFormatAppliabled(IFormat format1, IFormat format2) {
		// A missing format on either side counts as compatible.
		if (format1 == null || format2 == null)
			return true;
		// Compatibility is symmetric and depends only on type codes: equal codes, a barcode (6) on
		// either side, numeric with locale numeric (1 and 2), datetime with locale datetime (3 and
		// 4), or string with image or text URL (5 with 7 or 8). For example, codes 3 and 4 give
		// true, while 1 and 3 give false.
		int formatType1 = format1.getFormatType();
		int formatType2 = format2.getFormatType();

		if (formatType1 == formatType2) {
			return true;
		}
		// barcode
		if (formatType1 == 6 || formatType2 == 6) {
			return true;
		}
		// numeric and locale numeric
		if (formatType1 == 1 && formatType2 == 2)
			return true;
		if (formatType2 == 1 && formatType1 == 2)
			return true;
		// datetime and locale datetime
		if (formatType1 == 3 && formatType2 == 4)
			return true;
		if (formatType2 == 3 && formatType1 == 4)
			return true;
		// string and image/text URL
		if (formatType1 == 5 && formatType2 == 7) {
			return true;
		}
		if (formatType1 == 5 && formatType2 == 8) {
			return true;
		}

		if (formatType2 == 5 && formatType1 == 7) {
			return true;
		}
		if (formatType2 == 5 && formatType1 == 8) {
			return true;
		}
		return false;
	}

	public static void setLocale(IFormat format, Locale locale) {
		if (locale == null || format == null)
			return;
		// Format kinds other than the two locale-aware ones are left unchanged.
		if (format instanceof LocaleNumericFormat)
			((LocaleNumericFormat) format).setLocale(locale);
		else if (format instanceof LocaleDateTimeFormat)
			((LocaleDateTimeFormat) format).setLocale(locale);
	}

	public static void setTimeZone(IFormat format, TimeZone zone) {
		if (zone == null || format == null)
			return;
		// Only locale date-time formats take a time zone; other kinds are left as they are.
		if (format instanceof LocaleDateTimeFormat)
			((LocaleDateTimeFormat) format).setTimeZone(zone);
	}

	/**Get the null data value for Numeric column*/
	public static Object getNumericNULLDataValue() {
		return nullNumeric;
	}

	/**Set the null data value for Numeric column*/
	public static void setNumericNULLDataValue(Object value) {
		// A null argument is ignored, so this placeholder cannot be cleared through the setter and
		// the previous value stays. The other null-value setters follow the same rule.
		if (value != null)
			nullNumeric = value;
	}

	/**Get the null data value for DateTime column*/
	public static Object getDateTimeNULLDataValue() {
		return nullDateTime;
	}

	/**Set the null data value for DateTime column*/
	public static void setDateTimeNULLDataValue(Object value) {
		if (value != null)
			nullDateTime = value;
	}

	/**Get the null data value for Boolean column*/
	public static Object getBooleanNULLDataValue() {
		return nullBoolean;
	}

	/**Set the null data value for Boolean column*/
	public static void setBooleanNULLDataValue(Object value) {
		if (value != null)
			nullBoolean = value;
	}

	/**Get the null data value for string column*/
	public static String getStringNULLDataValue() {
		return nullString;
	}

	/**Set the null data value for string column*/
	public static void setStringNULLDataValue(String value) {
		// As with the other setters, a null argument leaves the current string placeholder
		// unchanged.
		if (value != null)
			nullString = value;
	}

	/**Get the null data value for Barcode column*/
	public static Object getBarcodeNULLDataValue() {
		return nullBarCode;
	}

	/**Set the null data value for Barcode column*/
	public static void setBarcodeNULLDataValue(Object value) {
		if (value != null)
			nullBarCode = value;
	}

	/**Get date time string with given pattern, locale and timezone.*/
	public static String getDateTimeText(Locale locale, TimeZone zone, String pattern, Date date) {
		SimpleDateFormat dateFormat;
		// Each call builds its own SimpleDateFormat, so no formatter state is shared between
		// callers. A null locale falls back to the default locale, and a null zone leaves the JVM
		// default time zone in place.
		if (locale == null) {
			dateFormat = new SimpleDateFormat(pattern);
		} else {
			dateFormat = new SimpleDateFormat(pattern, locale);
		}
		if (zone != null) {
			dateFormat.setTimeZone(zone);
		}
		return dateFormat.format(date);
	}

	public static Date createDate(String text) throws Exception {
		try {
			Calendar cal = Calendar.getInstance();

			// Text must be month/day/year, with i and j at the first and second slash. With a
			// one-digit month and a two-digit day, i is 1 and j is 4, so the day is substring(2,
			// 4) and the year runs from index 5 to the end. The month is reduced by one because
			// Calendar months start at 0.
			int i = text.indexOf('/');
			int j = text.indexOf("/", i + 1);
			int month = Integer.parseInt(text.substring(0, i)) - 1;
			int date = Integer.parseInt(text.substring(i + 1, j));
			int year = Integer.parseInt(text.substring(j + 1));
			// Only year, month and day are set, so hour, minute, second and millisecond keep the
			// values from the moment Calendar.getInstance ran. Calendar is lenient by default, so
			// a month of 13 rolls into the next year instead of failing.
			cal.set(year, month, date);
			return cal.getTime();
		} catch (Exception e) {
			throw new Exception(LanguageEncoder.getText("Date format: mm/dd/yyyy"));
		}
	}

	public static Date createDate2(String text) throws Exception {
		try {
			Calendar cal = Calendar.getInstance();

			// Same scheme with hyphens in year-month-day order. i and j are the two hyphen
			// positions, the year lies before i, and the day lies after j.
			int i = text.indexOf('-');
			int j = text.indexOf("-", i + 1);
			int year = Integer.parseInt(text.substring(0, i));
			int month = Integer.parseInt(text.substring(i + 1, j)) - 1;
			int date = Integer.parseInt(text.substring(j + 1));

			cal.set(year, month, date);
			return cal.getTime();
		} catch (Exception e) {
			throw new Exception(LanguageEncoder.getText("Date format: yyyy-mm-dd"));
		}
	}

	public static Date createTime(String text) throws Exception {
		try {
			Calendar cal = Calendar.getInstance();
			// Fields are read at fixed positions 0-2, 3-5 and 6-8, so hours, minutes and seconds
			// each need two digits. The characters at indexes 2 and 5 are skipped without being
			// checked, and anything after index 8 is ignored.
			int hour = Integer.parseInt(text.substring(0, 2));
			int minute = Integer.parseInt(text.substring(3, 5));
			int sec = Integer.parseInt(text.substring(6, 8));

			// Only the time fields are set, so the result carries the current date and
			// millisecond. Leniency turns a minute value of 75 into one hour and 15 minutes.
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, sec);

			return cal.getTime();
		} catch (Exception e) {
			throw new Exception(LanguageEncoder.getText("Time format: hh:mm:ss"));
		}
	}

	public static Timestamp createTimestamp(String text) throws Exception {
		try {
			Calendar cal = Calendar.getInstance();

			// After the two slashes are found, the rest is read at fixed offsets from the second
			// slash j. The year is four digits at j+1 to j+5, one character is skipped, the hour
			// is at j+6, the minute at j+9, and the seconds run from j+12 to the end. For a
			// one-digit month and a two-digit day, j is 4, so the hour sits at indexes 10 and 11.
			int i = text.indexOf('/');
			int j = text.indexOf("/", i + 1);
			int month = Integer.parseInt(text.substring(0, i)) - 1;
			int date = Integer.parseInt(text.substring(i + 1, j));
			int year = Integer.parseInt(text.substring(j + 1, j + 5));
			int hour = Integer.parseInt(text.substring(j + 6, j + 8));
			int minute = Integer.parseInt(text.substring(j + 9, j + 11));
			int sec = Integer.parseInt(text.substring(j + 12));

			// This Calendar.set overload does not touch milliseconds, so the Timestamp keeps the
			// milliseconds of the current instant.
			cal.set(year, month, date, hour, minute, sec);

			return new Timestamp(cal.getTime().getTime());
		} catch (Exception e) {
			throw new Exception(LanguageEncoder.getText("Timestamp format: mm/dd/yyyy hh:mm:ss"));
		}
	}

	public static Timestamp createTimestamp2(String text) throws Exception {
		try {
			Calendar cal = Calendar.getInstance();

			// In this year-first variant the day is two characters at j+1, and the hour, minute
			// and seconds start at j+4, j+7 and j+10, each after one skipped separator. With a
			// four-digit year and a two-digit month, j is 7, so the hour occupies indexes 11 and
			// 12.
			int i = text.indexOf('-');
			int j = text.indexOf("-", i + 1);
			int year = Integer.parseInt(text.substring(0, i));
			int month = Integer.parseInt(text.substring(i + 1, j)) - 1;
			int date = Integer.parseInt(text.substring(j + 1, j + 3));
			int hour = Integer.parseInt(text.substring(j + 4, j + 6));
			int minute = Integer.parseInt(text.substring(j + 7, j + 9));
			int sec = Integer.parseInt(text.substring(j + 10));
			cal.set(year, month, date, hour, minute, sec);

			return new Timestamp(cal.getTime().getTime());
		} catch (Exception e) {
			throw new Exception(LanguageEncoder.getText("Timestamp format: yyyy-mm-dd hh:mm:ss"));
		}
	}

	/**Convert the date/time value to short message format, good for displaying*/
	public static String formatValue(Object value) {
		// java.sql.Date, Time and Timestamp each get a fixed pattern in the default locale and
		// zone, with the slashes quoted as literals. Any other value, including a plain
		// java.util.Date, is rendered with toString, so value must not be null.
		if (value instanceof java.sql.Date) {
			return getDateTimeText(null, null, "MM'/'dd'/'yyyy", (Date) value);
		} else if (value instanceof Time) {
			return getDateTimeText(null, null, "HH:mm:ss", (Date) value);
		} else if (value instanceof Timestamp) {
			return getDateTimeText(null, null, "MM'/'dd'/'yyyy HH:mm:ss", (Date) value);
		} else {
			return value.toString();
		}
	}
}
