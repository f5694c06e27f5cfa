/*
 * Holds one scheduled export job: what it runs (a chart, a report or a command), how the output is
 * shaped (image, style sheet, PDF, delimiter and e-mail settings), and when it runs (once, at a
 * repeating interval, or on fixed days of the month or week). Callers poll exportNow with the
 * current time. It decides whether the job is due and moves exportTime forward through the private
 * getNextExportTime, getNextFixedDate and getNextFixedDay, and it calls setDeleted once the
 * schedule is used up. updateTime reports whether exportTime or startDate changed since the values
 * saved at the last exportNow. write and setValues (used by read) share a binary layout whose
 * later fields are gated by format version; writeComplete and readComplete add exportTime at the
 * end. The static runMissedJob flag is shared by every instance and decides whether an overdue run
 * still fires.
 */
package sellerio.scheduler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.util.internal.NumberCompare;
import sellerio.util.internal.SortObject;

/**
 * Fields are copied, compared and persisted by hand-written lists in copy, equals, write and
 * setValues. A new field is only carried along if it is added to those lists, and write and
 * setValues must place it at the same position.
 */
public class ScheduleObject implements Serializable
{

	/**
	 * Values of scheduleType. isChart, isReport and isCommand test against them, and the boolean
	 * constructor and setChart can only produce CHARTOBJ or REPORTOBJ.
	 */
	public static final int CHARTOBJ = 0;
	public static final int REPORTOBJ = 1;
	public static final int COMMANDOBJ = 2;

	/**
	 * Values kept in pngCompression; a new object starts with PNG_COMPRESSSION_DEFAULT.
	 */
	public static final int PNG_COMPRESSSION_DEFAULT = 0;
	public static final int PNG_COMPRESSSION_FAST = 1;
	public static final int PNG_COMPRESSSION_MAX = 2;
	public static final int PNG_COMPRESSSION_NONE = 3;

	public static final int removeScheduleIconInterval = 1;

	// email types
	public static final int ASATTACHMENT = 0;
	/**
	 * emailType starts as ASATTACHMENT and exportType starts as ASHTML from this same set.
	 */
	public static final int ASLINK = 1;
	public static final int ASHTML = 2;

	/**
	 * Values of taskOption. ONE_TIME fires once at startDate, TIME_INTERVAL steps by intervalType,
	 * and FIXED_DAYS uses specifyDates (days of the month) ahead of specifyDays (days of the
	 * week).
	 */
	public static final int ONE_TIME = 0;
	public static final int TIME_INTERVAL = 1;
	public static final int FIXED_DAYS = 2;

	/**
	 * Display labels indexed by the taskOption values above, looked up through LanguageEncoder
	 * when the class is loaded.
	 */
	public static final String[] TYPE =
	{
			LanguageEncoder.getText("ONE TIME"),
			LanguageEncoder.getText("TIME INTERVAL"),
			LanguageEncoder.getText("FIXED DAYS")
	};

	/**
	 * Values of intervalType. In getNextExportTime, TIME adds timeInterval minutes, DAYS adds
	 * dayInterval days and MONTHS adds monthInterval months.
	 */
	public static final int TIME = 0;
	public static final int DAYS = 1;
	public static final int MONTHS = 2;

	// bursting options
	public static int NOBURSTING = 0;
	/**
	 * burstReport holds one of these values; the code here only stores, compares, copies and
	 * persists it.
	 */
	public static int GROUPBURSTING = 1;
	public static int ALLBURSTING = -1;

	/**
	 * Static, so one setting applies to every schedule. When true, exportNow returns true for a
	 * run whose time has already passed instead of skipping it.
	 */
	private static boolean runMissedJob = false;

	/**
	 * -1 means the job belongs to no package, and getFullID then returns the bare id.
	 */
	protected int packageID = -1;
	private int scheduleType = REPORTOBJ;
	private String name = "";

	/**
	 * Persisted only from format version 147 on; older streams leave it at -1.
	 */
	private int id = -1;

	private int exportType = ASHTML;
	private int jpegQuality = 99;
	private boolean gifTransparent = false;
	private int pngCompression = PNG_COMPRESSSION_DEFAULT;

	private int imageWidth = -1;
	private int imageHeight = -1;

	private String chartLocation = "";
	private String reportLocation = "";
	private String exportLocation = "";

	/**
	 * Chooses the branch that exportNow and getNextExportTime take.
	 */
	private int taskOption = ONE_TIME;

	/**
	 * Days of the month, written back into the caller's array in sorted order by setSpecifyDates.
	 * getNextFixedDate skips any entry larger than the length of the month it is checking.
	 */
	private int[] specifyDates = new int[0];
	/**
	 * Days of the week numbered as Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is
	 * 6.
	 */
	private int[] specifyDays = new int[0];
	/**
	 * Minutes after midnight. For example, 570 becomes 9:30 through element / 60 and element % 60.
	 */
	private int[] specifyTime = new int[0];

	/**
	 * Epoch milliseconds, with -1 for unset. Only an endDate above 0 ends a recurring schedule.
	 */
	private long startDate = -1;
	private long endDate = -1;

	/**
	 * Minutes after midnight that bound the interval runs on a fixed day. A start of -1 is read as
	 * 0 and an end of -1 as 719, which the loop turns into 11:59.
	 */
	private int startTime = -1;
	private int endTime = -1;

	/**
	 * Step sizes that getNextExportTime uses according to intervalType. A step of 0 leaves the
	 * time unchanged, which ends the stepping loop.
	 */
	private int timeInterval = 0;
	private int monthInterval = 0;
	private int dayInterval = 0;

	private int intervalType = TIME;

	private String userName = "";

	private boolean isChartObject = true;

	private boolean multiPages = false;
	private boolean oneShotExport = false;

	private String securityLevel = null;

	/**
	 * The next due time in epoch milliseconds, rounded down to the whole minute by exportNow. -1
	 * means it is not yet calculated, and setDeleted sets it back to -1.
	 */
	private long exportTime = -1;
	/**
	 * Once true, exportNow returns false and getNextExportTime returns -1.
	 */
	private boolean deleteJob = false;

	private int reportType = 4;
	private String command = "";

	/**
	 * Rows of Object[]. An element is either a Vector of values or a single value, and write tags
	 * the two kinds differently.
	 */
	private Vector paramList = null;

	// email
	private boolean sendEmail = true;
	private String fromAddress = "";
	private String[] toAddresses = new String[0];
	private String subject = "";
	private String bodyText = "";
	private int emailType = ASATTACHMENT;
	private String urlMapping = "";
	// email sent when this job fails
	private String subjectFail = "";
	private String bodyTextFail = "";
	private String toAddressFail = "";

	// report server
	private String serverName = "";
	private int portNumber = -1;
	private String servletDir = "";

	// bursting
	private int burstReport = NOBURSTING;
	/**
	 * Maps a parameter set name to its String[] recipients. It is persisted only while sendEmail
	 * is true.
	 */
	private Hashtable burstEmail;
	private int emailColumnIndex = -1;

	private boolean isExportToSingleWPagination = false;

	private boolean isUseInternalStyleSheet = false;
	private boolean isUseExternalStyleSheet = false;
	private String externalStyleSheetName = "";

	private boolean isEncodePDF = false;
	private String pdfUserPassword = "";
	private String pdfOwnerPassword = "";

	private int textDelimiter = -1;
	private int newlineDelimiter = -1;

	private boolean attachTimestamp = false;

	/**
	 * Copied and compared, but not part of the binary format.
	 */
	private String lastExportFile = null;

	// values at the last export calculation, used by updateTime()
	private long originalExportTime = -1;
	private long startExportTime = -1;

	private boolean limitExcelCellSplit = false;

	/**
	 * Creates a chart schedule by default.
	 */
	public ScheduleObject(String name) {
		this(name, true);
	}

	public ScheduleObject(String name, boolean isChartObject) {
		this(name, isChartObject ? CHARTOBJ : REPORTOBJ);
	}

	/**
	 * The constructor sets name and type, then copy(this) fills in every other copied field.
	 * Arrays, toAddresses and burstEmail end up shared with tmp, and paramList is a shallow Vector
	 * clone.
	 */
	public ScheduleObject(ScheduleObject tmp) {
		this(tmp.getName(), tmp.scheduleType);
		tmp.copy(this);
	}

	public ScheduleObject(String name, int scheduleType)
	{
		this.name = name;
		this.scheduleType = scheduleType;
	}

	/**
	 * Reads the flag shared by all schedules.
	 */
	public static boolean isRunMissedJob()
	{
		return runMissedJob;
	}

	public static void setRunMissedJob(boolean b)
	{
		runMissedJob = b;
	}

	/**
	 * Any path without one of the four listed extensions gets ".rpt" appended, so "sales" is
	 * loaded as "sales.rpt". The chart file is loaded first into the same read-only LoadReport,
	 * and any error from it is printed and ignored. The report is then loaded into that
	 * LoadReport. The method returns null if reportLocation is null or if loading the report
	 * throws.
	 */
	public static Report createReport(String reportLocation, String chartLocation) {
		if( reportLocation == null ) 
			return null;
		else if ( !reportLocation.endsWith(".rpt") && !reportLocation.endsWith(".pak") && !reportLocation.endsWith(".xml") && !reportLocation.endsWith(".qrp")) {
			reportLocation += ".rpt";
		}
		LoadReport readfile = new LoadReport();
		readfile.readOnly = true;
		try{
			readfile.setBackupDataUsed(true);
			if( chartLocation != null )
			{
				if ( !chartLocation.endsWith(".rpt") && !chartLocation.endsWith(".pak") && !chartLocation.endsWith(".xml") && !chartLocation.endsWith(".qrp")) {
					chartLocation += ".rpt";
				}
				readfile.loadReportFromFile(chartLocation, null, null, true, false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		Report report = null;
		try{
			report = readfile.loadReportFromFile(reportLocation, null, null, true, false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return report;
	}

	public static ScheduleObject read(DataInput orgIn, int version) throws Exception {
		DataInput in = orgIn;
		// From version 147 on, the stream is wrapped so that the version-tagged fields can be
		// read. The name comes first because the constructor needs it, and setValues reads
		// everything after it.
		if( version >= 147 && !(orgIn instanceof VersioningDataInput)) in = new VersioningDataInput(orgIn, (short) version);
		ScheduleObject obj = new ScheduleObject(Coder.decode(IOUtil.readString(in, true)));
		obj.setValues(in, version);
		return obj;
	}

	public static ScheduleObject readComplete(DataInput orgIn, int version) throws Exception {
		DataInput in = orgIn;
		// Same as read, followed by the trailing exportTime. Only streams produced by
		// writeComplete have that trailing value.
		if( version >= 147 && !(orgIn instanceof VersioningDataInput)) in = new VersioningDataInput(orgIn, (short) version);
		ScheduleObject obj = new ScheduleObject(Coder.decode(IOUtil.readString(in, true)));
		obj.setValues(in, version);
		obj.exportTime = in.readLong();
		return obj;
	}

	/**
	 * Dumps a subset of the fields to standard output.
	 */
	public void print()
	{
		System.out.println("NAME = " + name);
		System.out.println("ID = " + id);
		System.out.println("SCHEDULE TYPE = " + scheduleType);
		System.out.println("EXPORT TYPE = " + exportType);
		System.out.println("JPEG QUALITY = " + jpegQuality);
		System.out.println("GIF TRANSPARENT = " + gifTransparent);
		System.out.println("PNG COMPRESSION = " + pngCompression);
		System.out.println("IMAGE WIDTH = " + imageWidth);
		System.out.println("IMAGE HEIGHT = " + imageHeight);
		System.out.println("CHART LOCATION = " + chartLocation);
		System.out.println("IS CHART = " + isChartObject);
		System.out.println("REPORT LOCATION = " + reportLocation);
		System.out.println("EXPORT LOCATION = " + exportLocation);
		System.out.println("COMMAND = " + command);
		System.out.println("MULTI PAGES = " + multiPages);
		System.out.println("OPTIMIZE MEMORY = " + oneShotExport);
		System.out.println("TASK OPTION = " + taskOption);
		System.out.println("SPECIFY DAYS = " + print(specifyDays));
		System.out.println("SPECIFY DATES = " + print(specifyDates));
		System.out.println("SPECIFY TIME = " + print(specifyTime));
		System.out.println("START DATE = " + startDate);
		System.out.println("END DATE = " + endDate);
		System.out.println("TIME INTERVAL = " + timeInterval);
		System.out.println("MONTH INTERVAL = " + monthInterval);
		System.out.println("DAY INTERVAL = " + dayInterval);
		System.out.println("INTERVAL TYPE = " + intervalType);
		System.out.println("USER NAME = " + userName);
		System.out.println("EXPORT TIME = " + exportTime);
		System.out.println("DELETE JOB = " + deleteJob);
		System.out.println("SEND EMAIL = " + sendEmail);
		System.out.println("FROM ADDRESS = " + fromAddress);
		System.out.println("ATTACH TIMESTAMP = " + attachTimestamp);
		System.out.println("SUBJECT = " + subject);
	}

	/**
	 * Joins the values with a trailing space, so {1, 15} becomes "1 15 ".
	 */
	private String print(int[] val)
	{
		String str = "";
		for (int element : val) {
			str += element + " ";
		}
		return str;
	}
	//is it a chart schedule?
	public boolean isChart()
	{
		return (scheduleType == CHARTOBJ);
	}
	//set flag
	public void setChart(boolean b)
	{
		scheduleType = (b ? CHARTOBJ : REPORTOBJ);
	}

	public boolean isReport()
	{
		return (scheduleType == REPORTOBJ);
	}

	public boolean isCommand()
	{
		return (scheduleType == COMMANDOBJ);
	}

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}

	public int getID()
	{
		return id;
	}
	public void setID(int id)
	{
		this.id = id;
	}

	public int getPackageID()
	{
		return packageID;
	}
	public void setPackageID(int packageID)
	{
		this.packageID = packageID;
	}
	/**
	 * With packageID 3 and id 12 the result is "3-12"; with packageID -1 it is just "12".
	 */
	public String getFullID()
	{
		if (packageID == -1)
		{
			return getID() + "";
		}
		return packageID + "-" + getID();
	}

	public int getReportType()
	{
		return reportType;
	}
	public void setReportType(int type)
	{
		reportType = type;
	}

	public int getExportType()
	{
		return exportType;
	}

	public int getJPEGQuality()
	{
		return jpegQuality;
	}

	public void setJPEGQuality(int qual)
	{
		jpegQuality = qual;
	}

	public boolean isGIFTransparent()
	{
		return gifTransparent;
	}

	public void setGIFTransparent(boolean b)
	{
		gifTransparent = b;
	}

	public int getPNGCompression()
	{
		return pngCompression;
	}

	public void setPNGCompression(int c)
	{
		pngCompression = c;
	}

	// image size
	public int getImageWidth()
	{
		return imageWidth;
	}
	public void setImageWidth(int w)
	{
		imageWidth = w;
	}

	public int getImageHeight()
	{
		return imageHeight;
	}
	public void setImageHeight(int h)
	{
		imageHeight = h;
	}

	/**
	 * Only chart schedules use chartLocation, so report and command schedules both map to
	 * reportLocation.
	 */
	public String getFileLocation()
	{
		if (isChart())
		{
			return getChartLocation();
		}
		return getReportLocation();
	}
	public void setFileLocation(String loc)
	{
		if (isChart())
		{
			setChartLocation(loc);
		}
		else
		{
			setReportLocation(loc);
		}
	}

	public String getChartLocation()
	{
		return chartLocation;
	}
	public void setChartLocation(String loc)
	{
		chartLocation = loc;
	}

	public String getReportLocation()
	{
		return reportLocation;
	}
	public void setReportLocation(String loc)
	{
		reportLocation = loc;
	}

	public String getExportLocation()
	{
		return exportLocation;
	}
	public void setExportLocation(String loc)
	{
		exportLocation = loc;
	}

	public String getCommand()
	{
		return command;
	}
	public void setCommand(String cmd)
	{
		command = cmd;
	}

	//types of task 
	public int getTaskOption()
	{
		return taskOption;
	}
	public void setTaskOption(int opt)
	{
		taskOption = opt;
	}

	//export dates
	public int[] getSpecifyDates()
	{
		return specifyDates;
	}
	/**
	 * Wraps each value in NumberCompare, sorts them with SortObject, and writes the sorted
	 * Integers back into the same array, which is then kept by reference. The caller's array is
	 * therefore reordered, and a null array throws at dates.length. An empty array stays empty.
	 */
	public void setSpecifyDates(int[] dates)
	{
		NumberCompare[] num = new NumberCompare[dates.length];
		for( int i=0; i<dates.length; i++ )
		{
			num[i] = new NumberCompare(Integer.valueOf(dates[i]));
		}
		
		Object[] obj = SortObject.sort(num, true);
		for( int i=0; i<obj.length; i++ )
		{
			dates[i] = ((Integer) obj[i]).intValue();
		}
		
		this.specifyDates = dates;
	}

	//export days
	public int[] getSpecifyDays()
	{
		return specifyDays;
	}
	/**
	 * Sorts in place into the caller's array exactly as setSpecifyDates does.
	 */
	public void setSpecifyDays(int[] days)
	{
		NumberCompare[] num = new NumberCompare[days.length];
		for( int i=0; i<days.length; i++ )
		{
			num[i] = new NumberCompare(Integer.valueOf(days[i]));
		}
		
		Object[] obj = SortObject.sort(num, true);
		for( int i=0; i<obj.length; i++ )
		{
			days[i] = ((Integer) obj[i]).intValue();
		}
		
		this.specifyDays = days;
	}

	//time of day to export, in minutes
	public int[] getSpecifyTime()
	{
		return specifyTime;
	}
	/**
	 * Sorts in place into the caller's array exactly as setSpecifyDates does.
	 */
	public void setSpecifyTime(int[] time)
	{
		NumberCompare[] num = new NumberCompare[time.length];
		for( int i=0; i<time.length; i++ )
		{
			num[i] = new NumberCompare(Integer.valueOf(time[i]));
		}
		
		Object[] obj = SortObject.sort(num, true);
		for( int i=0; i<obj.length; i++ )
		{
			time[i] = ((Integer) obj[i]).intValue();
		}
		this.specifyTime = time;
	}

	//start export date
	public long getStartDate()
	{
		return startDate;
	}
	public void setStartDate(long sDate)
	{
		startDate = sDate;
	}

	//end
	public long getEndDate()
	{
		return endDate;
	}
	public void setEndDate(long eDate)
	{
		endDate = eDate;
	}

	//interval type
	public int getIntervalType()
	{
		return intervalType;
	}
	public void setIntervalType(int type)
	{
		intervalType = type;
	}

	//start time
	public int getStartTime()
	{
		return startTime;
	}
	public void setStartTime(int stTime)
	{
		startTime = stTime;
	}

	//end time
	public int getEndTime()
	{
		return endTime;
	}
	public void setEndTime(int edTime)
	{
		endTime = edTime;
	}

	public int getTimeInterval()
	{
		return timeInterval;
	}
	public void setTimeInterval(int timeInt)
	{
		timeInterval = timeInt;
	}

	public int getMonthInterval()
	{
		return monthInterval;
	}
	public void setMonthInterval(int monInt)
	{
		monthInterval = monInt;
	}

	public int getDayInterval()
	{
		return dayInterval;
	}
	public void setDayInterval(int dayInt)
	{
		dayInterval = dayInt;
	}

	//user name
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String name)
	{
		userName = name;
	}

	//Burst Schedule
	public int getBurstReport()
	{
		return burstReport;
	}
	public void setBurstReport(int i)
	{
		burstReport = i;
	}

	public boolean isExportToMultiPages()
	{
		return multiPages;
	}
	public void setExportToMultiPages(boolean b)
	{
		multiPages = b;
	}

	public boolean isMemoryOptimized()
	{
		return oneShotExport;
	}
	public void setMemoryOptimized(boolean b)
	{
		oneShotExport = b;
	}

	/**
	 * The field is a raw Vector; the rows are Object[] as built by setParamList and setValues.
	 */
	public Vector<Object[]> getParamList()
	{
		return paramList;
	}
	public void setParamList(Vector paramList)
	{
		this.paramList = paramList;
	}

	public boolean isSendEmail()
	{
		return sendEmail;
	}
	public void setSendEmail(boolean state)
	{
		sendEmail = state;
	}

	public String getFromAddress()
	{
		return fromAddress;
	}
	public void setFromAddress(String from)
	{
		fromAddress = from;
	}

	public String[] getToAddresses()
	{
		return toAddresses;
	}
	public void setToAddresses(String[] to)
	{
		toAddresses = to;
	}

	public String getSubject()
	{
		return subject;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getBodyText()
	{
		return bodyText;
	}
	public void setBodyText(String bodyText)
	{
		this.bodyText = bodyText;
	}

	//Failure Email
	public String getFailSubject()
	{
		return subjectFail;
	}
	public void setFailSubject(String subjectFail)
	{
		this.subjectFail = subjectFail;
	}

	public String getFailBodyText()
	{
		return bodyTextFail;
	}
	public void setFailBodyText(String bodyTextFail)
	{
		this.bodyTextFail = bodyTextFail;
	}

	public String getFailToAddress()
	{
		return toAddressFail;
	}
	public void setFailToAddress(String toAddressFail)
	{
		this.toAddressFail = toAddressFail;
	}

	public int getEmailType()
	{
		return emailType;
	}
	public void setEmailType(int type)
	{
		emailType = type;
	}

	public String getURLMapping()
	{
		return urlMapping;
	}
	public void setURLMapping(String urlMapping)
	{
		this.urlMapping = urlMapping;
	}

	public String getSecurityLevel()
	{
		return securityLevel;
	}
	public void setSecurityLevel(String sl)
	{
		securityLevel = sl;
	}

	public String getServerName()
	{
		return serverName;
	}
	public void setServerName(String sn)
	{
		serverName = sn;
	}

	public int getPortNumber()
	{
		return portNumber;
	}
	public void setPortNumber(int pn)
	{
		portNumber = pn;
	}

	public String getServletDirectory()
	{
		return servletDir;
	}
	public void setServletDirectory(String sd)
	{
		servletDir = sd;
	}

	public boolean isExportToSingleWPagination()
	{
		return isExportToSingleWPagination;
	}

	public void setExportToSingleWPagination(boolean b)
	{
		isExportToSingleWPagination = b;
	}

	public boolean isUseInternalStyleSheet()
	{
		return isUseInternalStyleSheet;
	}

	public void setUseInternalStyleSheet(boolean b)
	{
		isUseInternalStyleSheet = b;
	}

	public boolean isUseExternalStyleSheet()
	{
		return isUseExternalStyleSheet;
	}

	public void setUseExternalStyleSheet(boolean b)
	{
		isUseExternalStyleSheet = b;
	}

	public String getExternalStyleSheetName()
	{
		return externalStyleSheetName;
	}

	public void setExternalStyleSheetName(String s)
	{
		externalStyleSheetName = s;
	}

	public boolean isEncodePDF()
	{
		return isEncodePDF;
	}

	public void setEncodePDF(boolean b)
	{
		isEncodePDF = b;
	}

	public String getPDFUserPassword()
	{
		return pdfUserPassword;
	}

	public void setPDFUserPassword(String s)
	{
		pdfUserPassword = s;
	}

	public String getPDFOwnerPassword()
	{
		return pdfOwnerPassword;
	}

	public void setPDFOwnerPassword(String s)
	{
		pdfOwnerPassword = s;
	}

	public int getTextDelimiter()
	{
		return textDelimiter;
	}

	public void setTextDelimiter(int i)
	{
		textDelimiter = i;
	}

	public int getNewLineDelimiter()
	{
		return newlineDelimiter;
	}

	public void setNewLineDelimiter(int i)
	{
		newlineDelimiter = i;
	}

	public boolean isTimestampAttached()
	{
		return attachTimestamp;
	}

	public void setTimestampAttached(boolean attach)
	{
		attachTimestamp = attach;
	}

	/**
	 * Alias for the bursting address table.
	 */
	public Hashtable getParamAddresses() {
		return getBurstEmail();
	}

	public void setParamAddresses(Hashtable table) {
		setBurstEmail(table);
	}

	public Hashtable getBurstEmail()
	{
		return burstEmail;
	}

	public void setBurstEmail(Hashtable table)
	{
		burstEmail = table;
	}

	public int getEmailColumnIndex()
	{
		return emailColumnIndex;
	}

	public void setEmailColumnIndex(int i)
	{
		emailColumnIndex = i;
	}

	/**
	 * The file name comes from QbUtil.findName applied to getFileLocation(), with the current time
	 * in milliseconds appended so that each call gives a new path. The path goes under
	 * ScheduleReportDialog.SCHEDULEDREPORT. The result is stored as the export location and also
	 * returned.
	 */
	public String pickDefaultExportLocation() throws Exception {
		String name = QbUtil.findName(getFileLocation());
		String absPath = new FileInfo(ScheduleReportDialog.SCHEDULEDREPORT + ScheduleReportDialog.SEPARATOR + name+System.currentTimeMillis()).getAbsolutePath();
		setExportLocation(absPath);
		return absPath;
	}
	// appends each parameter set's name as the last element of its row
	public void setParamList(Vector paramListName, Vector paramList)
	{
		// paramListName needs an entry for every row index. Each row is copied into a new array
		// one slot longer, so a row {a, b} with name "Set1" becomes {a, b, "Set1"} and the
		// caller's arrays are left unchanged.
		Vector newParamList = new Vector();
		Object[] tmp;

		for( int i=0; i<paramList.size(); i++ )
		{
			tmp = (Object[]) paramList.elementAt(i);
			Object[] newList = new Object[tmp.length+1];

			for( int j=0; j<tmp.length; j++ )
			{
				newList[j] = tmp[j];
			}

			newList[tmp.length] = paramListName.elementAt(i);
			newParamList.add(newList);
		}

		setParamList(newParamList);
	}

	public void setLastExportFile(String str)
	{
		lastExportFile = str;
	}

	// mark this job as deleted from the scheduler
	public void setDeleted()
	{
		// For a one-time job with no end date, the start date is kept in endDate so that
		// deleteJobPermanently has a time to measure from. Clearing startDate and exportTime
		// afterwards means a repeated call leaves endDate unchanged.
		deleteJob = true;
		if( taskOption == ONE_TIME && endDate == -1 )
			endDate = startDate;
		startDate = -1;
		exportTime = -1;
	}

	public long getExportTime()
	{
		return exportTime;
	}

	public void setExportTime(long time)
	{
		exportTime = time;
	}
	
	public void resetExportTime()
	{
		exportTime = -1;
	}

	// get expected export time; if deleted, return -1
	public long getNextExportTime()
	{

		// Checked before and after exportNow, because exportNow can itself delete the job, for
		// example a one-time job whose time has already passed.
		if( deleteJob )
			return -1;

		// An uncalculated time is filled in by running exportNow with the current time; its true
		// or false result is not used here.
		if( exportTime == -1 )
			exportNow(System.currentTimeMillis());

		if( deleteJob )
			return -1;

		return exportTime;
	}

	// check whether this schedule needs to export now
	// if it does, advance to the next export time
	// if deleted, do not re-schedule
	public boolean exportNow(long curTime)
	{
		Calendar exportCal = null;

		if( deleteJob )
			return false;

		// Saved here so that updateTime can later tell whether this call moved exportTime or
		// startDate.
		originalExportTime = exportTime;
		startExportTime = startDate;

		boolean firstTimeCalcExportTime = false;
		//if it's the first time to calculate export time
		if( exportTime == -1 )
		{
			// On the first calculation the schedule starts from startDate.
			firstTimeCalcExportTime = true;
			exportTime = startDate;
		}

		// Rounds down to the whole minute, so 9:00:42.500 becomes 9:00:00.000. The equals helper
		// and the fixed-day time setters work in whole minutes.
		exportTime = (long) (Math.floor(exportTime/60000.0) * 60000.0);

		exportCal = Calendar.getInstance();
		exportCal.setTime(new Date(exportTime));
		// Continues if the time is due or past. A FIXED_DAYS job also continues on its first
		// calculation even when startDate is in the future, so it can move to its first matching
		// day. Any other future time returns false below.
		if( (firstTimeCalcExportTime && taskOption == FIXED_DAYS) || exportTime <= curTime )
		{
			if( taskOption == ONE_TIME )
			{
				// A one-time job counts as due within one minute either side of curTime. It fires
				// once and is deleted.
				if( equals(exportTime,curTime) )
				{
					this.setDeleted();
					return true;
				}
				else if( exportTime > curTime )
				{
					return false;
				}
				else
				{
					// A one-time job whose time has passed is always deleted; runMissedJob only
					// decides whether that missed run is still reported as due.
					if( runMissedJob )
					{
						this.setDeleted();
						return true;
					}
					else
					{
						this.setDeleted();
						return false;
					}
				}
			}
			else // not one-time
			{
				// past the end date
				if( endDate > 0 && endDate < exportTime )
				{
					// The schedule already ran past its end date, so the job is deleted. Whether
					// it still reports a run depends on runMissedJob.
					this.setDeleted();
					return runMissedJob;
				}

				boolean exportNow = false;

				// current time is next export time

				if( equals(exportTime,curTime) )
				{
					// Due within a minute: exportTime moves on before returning true, and the job
					// is deleted if the new time falls after endDate. With a 15-minute interval,
					// exportTime 9:00 and curTime 9:00:30, the time moves to 9:15.
					exportTime = this.getNextExportTime(curTime, exportTime);
					if( endDate > 0 && endDate < exportTime )
					{
						this.setDeleted();
					}
					return true;
				}
				//run missed job
				if( runMissedJob && curTime > exportTime )
				{
					// The time is more than a minute overdue. Because getNextExportTime steps over
					// every missed slot, the whole gap produces a single run.
					exportTime = this.getNextExportTime(curTime, exportTime);
					if( endDate > 0 && endDate < exportTime )
					{
						this.setDeleted();
					}
					return true;
				}
				//advance to the next export time
				exportTime = this.getNextExportTime(curTime, exportTime);
				// Not due and missed runs are not wanted, so the time simply moves forward. A jump
				// past endDate deletes the job without a run.
				if( endDate > 0 && endDate < exportTime )
				{
					this.setDeleted();
					return false;
				}

				// The recalculated time can land within a minute of now, for example a FIXED_DAYS
				// job's first matching slot. That slot counts as due.
				if( equals(exportTime,curTime) )
				{
					exportTime = this.getNextExportTime(curTime, exportTime);
					if( endDate > 0 && endDate < exportTime )
					{
						this.setDeleted();
					}
					return true;
				}

				return false;
			}
		}

		return false;
	}

	// delete schedule if needed
	public boolean deleteJob()
	{
		// Applying setDeleted again for an already flagged job brings startDate, endDate and
		// exportTime back to their deleted values.
		if( deleteJob )
			setDeleted();
		return deleteJob;
	}

	public boolean deleteJobPermanently(long curTime)
	{
		// 24*60*60*1000 is 86,400,000 ms, one day after endDate. With an endDate of -1 the
		// difference is larger than that for any real current time.
		return deleteJob() && (curTime-endDate)>24*60*60*1000;
	}

	public boolean updateTime()
	{
		// Returns true when exportTime or startDate differs from the values saved at the last
		// exportNow or updateTime call, and saves the new values. A second call with no change in
		// between returns false.
		if( originalExportTime == exportTime &&
				startDate == startExportTime )
		{
			return false;
		}
		else
		{
			originalExportTime = exportTime;
			startExportTime = startDate;
			return true;
		}
	}
	/**
	 * The exportTime parameter hides the field, and this method changes only the parameter. For
	 * ONE_TIME the input comes back unchanged.
	 */
	private long getNextExportTime(long curTime, long exportTime)
	{
		Calendar exportCal = Calendar.getInstance();
		exportCal.setTime(new Date(exportTime));

		long expT;
		if( this.taskOption == TIME_INTERVAL )
		{
			// Steps by the chosen interval until the time is no earlier than curTime. A 9:00 start
			// with a 15-minute interval and curTime 9:40 steps to 9:15, 9:30 and 9:45, and returns
			// 9:45.
			while( exportTime < curTime )
			{
				expT = exportTime;
				if( intervalType == TIME )
				{
					exportCal.add(Calendar.MINUTE, timeInterval);
					expT = exportCal.getTime().getTime();
				}
				else if( intervalType == DAYS )
				{
					exportCal.add(Calendar.DATE, dayInterval);
					expT = exportCal.getTime().getTime();
				}
				else if( intervalType == MONTHS )
				{
					exportCal.add(Calendar.MONTH, monthInterval);
					expT = exportCal.getTime().getTime();
				}

				// A zero interval or an unknown intervalType leaves expT equal to exportTime;
				// stopping here is what ends the loop in that case.
				if (exportTime == expT) // no way that we can reach next export
				{	// time
					break;
				}
				else
				{
					exportTime = expT;
				}
			}
		}
		else if( this.taskOption == FIXED_DAYS )
		{
			try
			{
				// Days of the month take priority, and days of the week are used only when no
				// dates are listed. If neither list has entries, the time is returned unchanged.
				if (specifyDates.length > 0)
				{
					// Helpers return only times strictly later than their limit, so passing
					// startDate - 1 lets a slot exactly at startDate be chosen when startDate is
					// still ahead of curTime.
					exportTime = getNextFixedDate(Math.max(curTime, startDate - 1), exportTime);
				}
				else if (specifyDays.length > 0)
				{
					exportTime = getNextFixedDay(curTime, exportTime);
				}
			}
			catch(Exception ex)
			{ex.printStackTrace();}
		}

		return exportTime;
	}

	private long getNextFixedDate(long curTime, long exportTime)
	{
		// Walks month by month from exportTime's month. Within a month it tries each listed date
		// in array order and returns the first candidate time later than curTime. The seconds and
		// milliseconds of every candidate come from exportTime, which exportNow rounds to the
		// whole minute. With dates {1, 15}, specifyTime {540}, exportTime 20 January 09:00 and
		// curTime 20 January 10:00, it tries 1 and 15 January at 9:00, both too early, and then
		// returns 1 February 9:00.
		Calendar exportDate = Calendar.getInstance();
		exportDate.setTime(new Date(exportTime));
		while( true )
		{
			int month = exportDate.get(Calendar.MONTH);
			for (int i = 0; i < this.specifyDates.length; i++)
			{
				// Dates the month lacks are skipped, so 31 is not used in a 30-day month.
				if( specifyDates[i] > exportDate.getActualMaximum(Calendar.DATE) )
					continue;
				exportDate.set(Calendar.DATE, specifyDates[i]);
				exportTime = exportDate.getTime().getTime();
				// Put the month back after getTime(), so the calendar stays in this month.
				// The next entry in the list is then set
				// within the same month.
				exportDate.set(Calendar.MONTH, month);
				// Explicit times of day take priority over interval runs. Failing both, the time
				// of day already in the calendar is kept.
				if( this.specifyTime != null && this.specifyTime.length > 0 )
				{
					for (int element : specifyTime) {
						exportDate.set(Calendar.HOUR_OF_DAY, element / 60);
						exportDate.set(Calendar.MINUTE, element % 60);
						exportTime = exportDate.getTime().getTime();
						if (exportTime > curTime) {
							return exportTime;
						}
					}
				}
				else if( timeInterval > 0 )
				{
					// An interval run from startTime 480 to endTime 600 with a 60-minute step
					// tries 8:00, 9:00 and 10:00 on that date.
					int startPt = startTime;
					if( startTime == -1 )
					{
						startPt = 0;
					}

					int endPt = endTime;
					if( endTime == -1 )
					{
						endPt = 719;
					}

					for (int j = startPt; j <= endPt; j += timeInterval)
					{
						exportDate.set(Calendar.HOUR_OF_DAY, j / 60);
						exportDate.set(Calendar.MINUTE, j % 60);
						exportTime = exportDate.getTime().getTime();
						if (exportTime > curTime) {
							return exportTime;
						}
					}
				}
				else
				{
					exportTime = exportDate.getTime().getTime();
					if (exportTime > curTime)
					{
						return exportTime;
					}
				}
			}
			// Calendar.add keeps the day within the new month's length, for example 31 January
			// plus one month gives the end of February. Each listed date is set again on the next
			// pass anyway.
			exportDate.add(Calendar.MONTH, 1);
		}
	}

	private boolean equals(long time1, long time2)
	{
		// Two times count as equal when they are less than one minute apart in either direction,
		// so 9:00:00 and 9:00:59.999 match.
		return Math.abs(time1 - time2) < 60000.0;
	}

	private long getNextFixedDay(long curTime, long exportTime)
	{
		try
		{
			// Tries the weekday of exportTime itself first, then jumps from one listed weekday to
			// the next, trying the same candidate times each day, until a time later than curTime
			// is found. Any exception is printed, and the last calculated time is returned.
			Calendar exportDate = Calendar.getInstance();
			exportDate.setTime(new Date(exportTime));
			// Calendar numbers Sunday as 1, so subtracting one gives the 0-6 range stored in
			// specifyDays.
			int curDayOfWeek = exportDate.get(Calendar.DAY_OF_WEEK)-1;
			if( isExportDay(curDayOfWeek, this.specifyDays) )
			{
				if( this.specifyTime != null && this.specifyTime.length > 0 )
				{
					for (int element : specifyTime) {
						exportDate.set(Calendar.HOUR_OF_DAY, element / 60);
						exportDate.set(Calendar.MINUTE, element % 60);
						exportTime = exportDate.getTime().getTime();
						if (exportTime > curTime) {
							return exportTime;
						}
					}
				}
				else if( timeInterval > 0 )
				{
					int startPt = startTime;
					if( startTime == -1 )
					{
						startPt = 0;
					}

					int endPt = endTime;
					if( endTime == -1 )
					{
						endPt = 719;
					}

					for (int j = startPt; j <= endPt; j += timeInterval)
					{
						exportDate.set(Calendar.HOUR_OF_DAY, j / 60);
						exportDate.set(Calendar.MINUTE, j % 60);
						exportTime = exportDate.getTime().getTime();
						if (exportTime > curTime) {
							return exportTime;
						}
					}
				}
				else
				{
					exportTime = exportDate.getTime().getTime();
					if (exportTime > curTime)
					{
						return exportTime;
					}
				}
			}

			// Each pass moves the calendar forward to the next listed weekday. The loop returns
			// only from inside, once a candidate is later than curTime.
			while( true )
			{
				int nextDay;
				curDayOfWeek = exportDate.get(Calendar.DAY_OF_WEEK)-1;
				nextDay = getNextExportDay(curDayOfWeek, this.specifyDays);
				// When the next listed day is not later in the week, the jump wraps into the next
				// week. From Friday (5) to Monday (1) is 7 - 5 + 1 = 3 days. A single listed day
				// equal to today gives a jump of 7.
				if( nextDay <= curDayOfWeek )
				{
					exportDate.add(Calendar.DAY_OF_MONTH, (7-curDayOfWeek + nextDay));
				}
				else
				{
					exportDate.add(Calendar.DAY_OF_MONTH, (nextDay-curDayOfWeek));
				}

				curDayOfWeek = nextDay;

				if( this.specifyTime != null && this.specifyTime.length > 0 )
				{
					for (int element : specifyTime) {
						// Each candidate time is printed to standard output as it is tried.
						System.out.println("SPECIFY TIME = " + element);
						exportDate.set(Calendar.HOUR_OF_DAY, element / 60);
						exportDate.set(Calendar.MINUTE, element % 60);
						exportTime = exportDate.getTime().getTime();
						if (exportTime > curTime) {
							return exportTime;
						}
					}
				}
				else if( timeInterval > 0 )
				{
					int startPt = startTime;
					if( startTime == -1 )
					{
						startPt = 0;
					}

					int endPt = endTime;
					if( endTime == -1 )
					{
						endPt = 719;
					}

					for (int j = startPt; j <= endPt; j += timeInterval)
					{
						exportDate.set(Calendar.HOUR_OF_DAY, j / 60);
						exportDate.set(Calendar.MINUTE, j % 60);
						exportTime = exportDate.getTime().getTime();
						if (exportTime > curTime) {
							return exportTime;
						}
					}
				}
				else
				{
					exportTime = exportDate.getTime().getTime();
					if (exportTime > curTime)
					{
						return exportTime;
					}
				}
			}
		}
		catch(Exception ex)
		{ex.printStackTrace();}

		return exportTime;
	}

	/**
	 * Linear search for curDay among the listed days.
	 */
	public boolean isExportDay(int curDay, int[] specifyDays)
	{
		for (int specifyDay : specifyDays) {
			if (curDay == specifyDay) {
				return true;
			}
		}
		return false;
	}

	public int getNextExportDay(int curDay, int[] specifyDays)
	{
		// 8 is larger than any weekday 0-6, so it marks "not found". The method returns the
		// smallest listed day after curDay, or else the smallest listed day overall, meaning the
		// same day next week. With days {1, 4, 6}, curDay 3 gives 4 and curDay 6 gives 1. An empty
		// array returns 8.
		int firstDay = 8;
		int nextDay = 8;
		for (int specifyDay : specifyDays) {
			if (specifyDay < firstDay) {
				firstDay = specifyDay;
			}
			if (specifyDay > curDay && specifyDay < nextDay) {
				nextDay = specifyDay;
			}
		}

		if( nextDay != 8 )
			return nextDay;
		else
			return firstDay;
	}

	ScheduleObject copy()
	{
		// The new object takes this object's name and type before copy fills in the rest.
		return copy(new ScheduleObject(this.getName(), scheduleType), false);
	}

	ScheduleObject copy(ScheduleObject tmp) {
		return copy(tmp, false);
	}

	/**
	 * With skipPackageItemAttr true, the target keeps its own id, name, locations, recipients,
	 * parameters, bursting, deleted flag, URL mapping and last export file, and only the shared
	 * settings below are copied. scheduleType, exportTime and the values saved for updateTime are
	 * never copied. Arrays and the Hashtable are shared by reference, while paramList is a shallow
	 * clone.
	 */
	ScheduleObject copy(ScheduleObject tmp, boolean skipPackageItemAttr)
	{
		if( !skipPackageItemAttr ) {
			tmp.id = id;
			tmp.name = name;
			tmp.isChartObject = isChartObject;
			tmp.reportLocation = reportLocation;
			tmp.exportLocation = exportLocation;
			if( paramList != null )
				tmp.paramList = (Vector) paramList.clone();
			else
				tmp.paramList = null;
			tmp.toAddresses = toAddresses;
			tmp.burstReport = burstReport;
			tmp.emailColumnIndex = emailColumnIndex;
			tmp.deleteJob = deleteJob;
			tmp.burstEmail = burstEmail;
			tmp.urlMapping = urlMapping;   
			tmp.lastExportFile = lastExportFile;
		}

		// Copied in both modes.
		tmp.reportType = reportType;
		tmp.packageID = packageID;
		tmp.exportType = exportType;
		tmp.multiPages = multiPages;
		tmp.oneShotExport = oneShotExport;
		tmp.jpegQuality = jpegQuality;
		tmp.gifTransparent = gifTransparent;
		tmp.pngCompression = pngCompression;
		tmp.imageWidth = imageWidth;
		tmp.imageHeight = imageHeight;

		// Repeats the location copies from the first block; chartLocation is copied only here.
		if( !skipPackageItemAttr ) {
			tmp.chartLocation = chartLocation;
			tmp.reportLocation = reportLocation;
			tmp.exportLocation = exportLocation;
		}
		tmp.command = command;

		//schedule options
		tmp.taskOption = taskOption;
		tmp.specifyDates = specifyDates;
		tmp.specifyDays = specifyDays;
		tmp.specifyTime = specifyTime;
		tmp.startDate = startDate;
		tmp.endDate = endDate;

		tmp.intervalType = intervalType;
		tmp.timeInterval = timeInterval;
		tmp.monthInterval = monthInterval;
		tmp.dayInterval = dayInterval;
		tmp.userName = userName;

		tmp.sendEmail = sendEmail;
		tmp.fromAddress = fromAddress;
		tmp.subject = subject;
		tmp.bodyText = bodyText;

		tmp.subjectFail = subjectFail;
		tmp.bodyTextFail = bodyTextFail;
		tmp.toAddressFail = toAddressFail;

		tmp.emailType = emailType;

		tmp.securityLevel = securityLevel;

		tmp.serverName = serverName;
		tmp.portNumber = portNumber;
		tmp.servletDir = servletDir;

		tmp.isExportToSingleWPagination = isExportToSingleWPagination;

		tmp.isUseInternalStyleSheet = isUseInternalStyleSheet;
		tmp.isUseExternalStyleSheet = isUseExternalStyleSheet;
		tmp.externalStyleSheetName = externalStyleSheetName;

		tmp.isEncodePDF = isEncodePDF;

		tmp.pdfUserPassword = pdfUserPassword;
		tmp.pdfOwnerPassword = pdfOwnerPassword;

		tmp.textDelimiter = textDelimiter;
		tmp.newlineDelimiter = newlineDelimiter;
		tmp.attachTimestamp = attachTimestamp;
		tmp.startTime = startTime;
		tmp.endTime = endTime;
		
		tmp.limitExcelCellSplit = limitExcelCellSplit;
		return tmp;
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections that use equals(Object) do not
	 * call it, and obj must not be null. It does not compare exportTime, deleteJob, paramList,
	 * burstEmail or isChartObject. Arrays match only when they hold the same values in the same
	 * order.
	 */
	public boolean equals(ScheduleObject obj)
	{
		if (obj == this)
			return true;

		if (!name.equals(obj.name)) return false;
		if (id != obj.id) return false;
		if (packageID != obj.packageID) return false;

		if (scheduleType != obj.scheduleType) return false;
		if (reportType != obj.reportType) return false;
		if (exportType != obj.exportType) return false;


		if (multiPages != obj.multiPages) return false;
		if (oneShotExport != obj.oneShotExport) return false;

		if (jpegQuality != obj.jpegQuality) return false;
		if (gifTransparent != obj.gifTransparent) return false;
		if (pngCompression != obj.pngCompression) return false;


		if (imageWidth != obj.imageWidth) return false;
		if (imageHeight != obj.imageHeight) return false;

		if (!chartLocation.equals(obj.chartLocation)) return false;
		if (!reportLocation.equals(obj.reportLocation)) return false;
		if (!exportLocation.equals(obj.exportLocation)) return false;
		if( !command.equals(obj.command) ) return false;

		//schedule options
		if (taskOption != obj.taskOption) return false;

		if (specifyDates.length != obj.specifyDates.length) return false;
		for (int i = 0; i < specifyDates.length; i++)
		{
			if (specifyDates[i] != obj.specifyDates[i]) return false;
		}

		if (specifyDays.length != obj.specifyDays.length) return false;
		for (int i = 0; i < specifyDays.length; i++)
		{
			if (specifyDays[i] != obj.specifyDays[i]) return false;
		}

		if (specifyTime.length != obj.specifyTime.length) return false;
		for (int i = 0; i < specifyTime.length; i++)
		{
			if (specifyTime[i] != obj.specifyTime[i]) return false;
		}

		if (startDate != obj.startDate) return false;
		if (endDate != obj.endDate) return false;
		if (startTime != obj.startTime) return false;
		if (endTime != obj.endTime) return false;
		if (obj.intervalType != intervalType) return false;

		if (obj.timeInterval != timeInterval) return false;
		if (obj.monthInterval != monthInterval) return false;
		if (obj.dayInterval != dayInterval) return false;
		if (!userName.equals(obj.userName)) return false;

		if (obj.sendEmail != sendEmail) return false;
		if (!fromAddress.equals(obj.fromAddress)) return false;

		// compare toAddresses
		if (toAddresses != null)
		{
			if (toAddresses.length != obj.toAddresses.length) return false;

			for (int i = 0; i < toAddresses.length; i++)
			{
				if (!toAddresses[i].equals(obj.toAddresses[i])) return false;
			}
		}

		if (!subject.equals(obj.subject)) return false;
		if (!bodyText.equals(obj.bodyText)) return false;

		if (!toAddressFail.equals(obj.toAddressFail)) return false;
		if (!subjectFail.equals(obj.subjectFail)) return false;
		if (!bodyTextFail.equals(obj.bodyTextFail)) return false;

		if( emailType != obj.emailType ) return false;
		if( !urlMapping.equals(obj.urlMapping)) return false;

		// Two null values count as equal, and one null against one non-null does not; the same
		// rule is used for the other nullable strings below.
		if( securityLevel != null && obj.getSecurityLevel() != null )
		{
			if( !securityLevel.equals(obj.getSecurityLevel()) )
				return false;
		}
		else if( !(securityLevel == null && obj.getSecurityLevel() == null) )
		{
			return false;
		}

		if( !serverName.equals(obj.getServerName()) ) return false;
		if( !servletDir.equals(obj.getServletDirectory()) ) return false;
		if( portNumber != obj.getPortNumber() ) return false;

		if( isExportToSingleWPagination != obj.isExportToSingleWPagination )
			return false;

		if( isUseInternalStyleSheet != obj.isUseInternalStyleSheet )
			return false;
		if( isUseExternalStyleSheet != obj.isUseExternalStyleSheet )
			return false;
		if( externalStyleSheetName != null && obj.externalStyleSheetName != null )
		{
			if( !externalStyleSheetName.equals(obj.externalStyleSheetName) ) return false;
		}
		else if( !(externalStyleSheetName == null && obj.externalStyleSheetName == null) )
		{
			return false;
		}

		if( obj.isEncodePDF != isEncodePDF )
			return false;

		if( pdfUserPassword != null && obj.pdfUserPassword != null )
		{
			if( !pdfUserPassword.equals(obj.pdfUserPassword) ) return false;
		}
		else if( !(pdfUserPassword == null && obj.pdfUserPassword == null) )
		{
			return false;
		}

		if( pdfOwnerPassword != null && obj.pdfOwnerPassword != null )
		{
			if( !pdfOwnerPassword.equals(obj.pdfOwnerPassword) ) return false;
		}
		else if( !(pdfOwnerPassword == null && obj.pdfOwnerPassword == null) )
		{
			return false;
		}

		if( textDelimiter != obj.textDelimiter )
			return false;

		if( attachTimestamp != obj.attachTimestamp )
			return false;

		if( burstReport != obj.burstReport )
			return false;

		if (emailColumnIndex != obj.emailColumnIndex) return false;

		if( newlineDelimiter != obj.newlineDelimiter )
			return false;
		
		if( limitExcelCellSplit != obj.limitExcelCellSplit )
			return false;

		if( lastExportFile != null && obj.lastExportFile != null )
		{
			if( !lastExportFile.equals(obj.lastExportFile) ) return false;
		}
		else if( !(lastExportFile == null && obj.lastExportFile == null) )
		{
			return false;
		}

		return true;
	}

	public void write( DataOutput orgOut ) throws Exception
	{
		// Output is always wrapped, so the fields from version 147 on can be written with a
		// version tag. The order below is the read order in setValues, and the version markers
		// match its gates. Strings go through Coder.encode, except securityLevel, which uses
		// writeStr, and burst parameter names, which are written without encoding.
		DataOutput out = orgOut;
		if( !(orgOut instanceof VersioningDataOutput) )
			out = new VersioningDataOutput(orgOut);
		System.out.println("WRITE OUTPUT = " + (out instanceof VersioningDataOutput));
		
		IOUtil.writeString(out,Coder.encode(name));
		
		out.writeInt(scheduleType);
		
		out.writeInt(exportType);
		
		out.writeInt(reportType);

		out.writeBoolean(multiPages);

		out.writeBoolean(oneShotExport);

		out.writeInt(jpegQuality);
		
		out.writeBoolean(gifTransparent);
		
		out.writeInt( pngCompression );

		out.writeInt(imageWidth);
		out.writeInt(imageHeight);

		IOUtil.writeString(out,Coder.encode(chartLocation));
		IOUtil.writeString(out,Coder.encode(reportLocation));
		IOUtil.writeString(out,Coder.encode(exportLocation));
		IOUtil.writeString(out,Coder.encode(command));

		out.writeInt(taskOption);

		// Each array is written as its length followed by its values, which lets setValues size
		// the array before reading it.
		out.writeInt(specifyDates.length);
		IOUtil.writeInts(out,specifyDates,specifyDates.length);

		out.writeInt(specifyDays.length);
		IOUtil.writeInts(out,specifyDays,specifyDays.length);

		out.writeLong(startDate);
		out.writeLong(endDate);

		out.writeInt(intervalType);
		
		out.writeInt(timeInterval);
		out.writeInt(monthInterval);
		out.writeInt(dayInterval);
		
		IOUtil.writeString(out,Coder.encode(userName));
		
		//>=104
		out.writeBoolean( paramList != null );
		// Written as a presence flag, then the row count, then each row's length. Each element
		// carries tag 1 followed by a count and values for a Vector, or tag 2 followed by one
		// value. setValues treats any tag other than 1 as a single value.
		if( paramList != null )
		{
			out.writeInt(paramList.size());
			Object[] obj;
			for( int i=0; i<paramList.size(); i++ )
			{
				obj = (Object[]) paramList.elementAt(i);
				out.writeInt(obj.length);
				for (Object element : obj)
				{
					if (element instanceof Vector)
					{
						out.writeInt(1);

						Vector values = (Vector) element;
						out.writeInt(values.size());
						for (int j = 0; j < values.size(); j++)
						{
							IOUtil.writeString(out, Coder.encode(DataType.write(values.elementAt(j))));
						}
					}
					else
					{
						out.writeInt(2);
						IOUtil.writeString(out, Coder.encode(DataType.write(element)));
					}
				}
			}
		}

		//>=133
		out.writeBoolean( sendEmail );
		IOUtil.writeString(out,Coder.encode(fromAddress));
		// When the flag is false, setValues leaves toAddresses at the value it already holds.
		out.writeBoolean( toAddresses != null );
		if( toAddresses != null )
		{
			out.writeInt(toAddresses.length);

			for (String toAddresse : toAddresses) {
				IOUtil.writeString(out, Coder.encode(toAddresse));
			}
		}

		IOUtil.writeString(out,Coder.encode(subject));
		IOUtil.writeString(out,Coder.encode(bodyText));
		out.writeInt(emailType);
		IOUtil.writeString(out,Coder.encode(urlMapping));
		
		//>=143
		IOUtil.writeStr(out, securityLevel);
		//<143

		//>=144
		IOUtil.writeString(out,Coder.encode(serverName));
		// The server fields belong to the version 144 block and the flags below to 145 and 146,
		// matching the gates in setValues.
		IOUtil.writeString(out,Coder.encode(servletDir));
		out.writeInt(portNumber);
		//<144

		//>=145
		out.writeBoolean(isExportToSingleWPagination);

		out.writeBoolean(isUseInternalStyleSheet);
		out.writeBoolean(isUseExternalStyleSheet);
		IOUtil.writeString(out,Coder.encode(externalStyleSheetName));

		out.writeBoolean(isEncodePDF);
		IOUtil.writeString(out,Coder.encode(pdfUserPassword));
		IOUtil.writeString(out,Coder.encode(pdfOwnerPassword));
		out.writeInt(textDelimiter);
		//<145
		
		//>= 146
		out.writeBoolean( attachTimestamp );
		//<146
		
		//>=147
		VersioningDataOutput vout = (VersioningDataOutput) out;
		// out is always a VersioningDataOutput at this point because of the wrapping at the top.
		// Every field from here on carries tag 147, except limitExcelCellSplit, which carries 148.
		vout.writeInt(id, (short) 147);
		vout.writeInt(packageID, (short) 147);
		vout.writeInt(specifyTime.length, (short) 147);
		IOUtil.writeInts(vout,specifyTime,specifyTime.length, (short) 147);
		
		vout.writeInt(startTime, (short) 147);
		vout.writeInt(endTime, (short) 147);
		IOUtil.writeString(vout,Coder.encode(toAddressFail), (short) 147);
		IOUtil.writeString(vout,Coder.encode(subjectFail), (short) 147);
		IOUtil.writeString(vout,Coder.encode(bodyTextFail), (short) 147);
		
		vout.writeInt(burstReport, (short) 147);
		vout.writeInt(emailColumnIndex, (short) 147);
		// The address table is written only when e-mail is on. Otherwise a count of 0 is written,
		// and setValues then sets burstEmail to null.
		if( burstEmail != null && sendEmail )
		{
			vout.writeInt( burstEmail.size(), (short) 147 );
			Enumeration e = burstEmail.keys();
			String paramSetName;
			String[] addresses;
			while( e.hasMoreElements() )
			{
				paramSetName = (String) e.nextElement();
				addresses = (String[]) burstEmail.get(paramSetName);
				
				IOUtil.writeString(vout, paramSetName, (short) 147 );
				// A parameter set with no address array is written with a count of 0. The reader
				// reads 0 back as an empty address array for that key.
				if( addresses == null )
				{
					vout.writeInt(0, (short) 147);
					continue;
				}
				
				vout.writeInt(addresses.length, (short) 147);

				for (String addresse : addresses) {
					IOUtil.writeString(vout, Coder.encode(
							addresse), (short) 147);
				}
			}
		}
		else
		{
			vout.writeInt( 0, (short) 147 );	
		}
		// limitExcelCellSplit comes last; setValues reads it only for version 148 and later.
		vout.writeInt( newlineDelimiter, (short) 147 );
		
		//>=148
		vout.writeBoolean( limitExcelCellSplit, (short) 148 );
	}

	public void writeComplete( DataOutput orgOut ) throws Exception
	{
		// Wraps before calling write so that write and the trailing exportTime go to the same
		// VersioningDataOutput; readComplete reads that value back last.
		DataOutput out = orgOut;
		if( !(orgOut instanceof VersioningDataOutput) )
			out = new VersioningDataOutput(orgOut);
		write( out );			
		out.writeLong(exportTime);
	}

	private void setValues( DataInput orgIn, int version ) throws Exception
	{
		
		// Prints the format version to standard output before reading.
		System.out.println("SET VALUE - VERSION = " + version);
		
		DataInput in = orgIn;
		// Fields are read in the order write emits them. Each version gate skips fields that older
		// streams do not contain, and those fields keep their current values. read has usually
		// wrapped the stream already, in which case it is used as it is.
		if( version >= 147 && !(orgIn instanceof VersioningDataInput) )
			in = new VersioningDataInput(orgIn, (short) version);
				
		int ct;
		// Streams of version 40 or older store only a chart/report boolean. Version 41 reads the
		// type as an int and reads command, but not oneShotExport, which needs version 42 or
		// later.
		if( version <= 40 )
			scheduleType = (in.readBoolean() ? CHARTOBJ : REPORTOBJ);
		else
			scheduleType = in.readInt();
		exportType = in.readInt();
		reportType = in.readInt();

		multiPages = in.readBoolean();

		if( version > 41 )
		{
			oneShotExport = in.readBoolean();
		}

		jpegQuality = in.readInt();
		gifTransparent = in.readBoolean();
		pngCompression = in.readInt();

		imageWidth = in.readInt();
		imageHeight = in.readInt();

		chartLocation = Coder.decode(IOUtil.readString(in,true));
		reportLocation = Coder.decode(IOUtil.readString(in,true));
		exportLocation = Coder.decode(IOUtil.readString(in,true));

		if( version > 40 )
			command = Coder.decode(IOUtil.readString(in,true));

		taskOption = in.readInt();

		ct = in.readInt();
		specifyDates = IOUtil.readInts(in,ct);

		ct = in.readInt();
		specifyDays = IOUtil.readInts(in,ct);

		startDate = in.readLong();
		endDate = in.readLong();

		intervalType = in.readInt();

		timeInterval = in.readInt();
		monthInterval = in.readInt();
		dayInterval = in.readInt();
		userName = Coder.decode(IOUtil.readString(in,true));
		//>=104
		if( version >= 104 )
		{
			// Decodes the layout written by write: a presence flag, rows, and per element a tag (1
			// for a Vector, otherwise a single value).
			if( in.readBoolean() )
			{
				paramList = new Vector<>();
				int size = in.readInt();
				for( int i=0; i<size; i++ )
				{
					int nCol = in.readInt();
					Object[] row = new Object[nCol];
	
					for( int k=0; k<nCol; k++ )
					{
						int choice = in.readInt();
						if( choice == 1 )
						{
							Vector vec = new Vector();
							int arr = in.readInt();
							for( int j=0; j<arr; j++ )
							{
								vec.addElement(DataType.read(Coder.decode(IOUtil.readString(in,true))));
							}
							
							row[k] = vec;
						}
						else
						{
							row[k] = DataType.read(Coder.decode(IOUtil.readString(in,true)));
						}
					}
					paramList.addElement(row);
				}
			}
			else
			{
				paramList = null;
			}
		}
		//>=133
		if( version >= 133 )
		{
			// From version 133 on. The recipient array is replaced only when the presence flag is
			// set.
			sendEmail = in.readBoolean();
			fromAddress = Coder.decode(IOUtil.readString(in,true));
	
			boolean hasToAddress = in.readBoolean();
			if( hasToAddress )
			{
				int size = in.readInt();
				toAddresses = new String[size];
				for( int i=0; i<size; i++ )
				{
					toAddresses[i] = Coder.decode(IOUtil.readString(in,true));
				}
			}
	
			subject = Coder.decode(IOUtil.readString(in,true));
			bodyText = Coder.decode(IOUtil.readString(in, true));
			emailType = in.readInt();
			urlMapping = Coder.decode(IOUtil.readString(in, true));
		}
		//<133

		//>=143
		if( version >= 143 )
		{
			// Read with readStr to match writeStr in write.
			securityLevel = IOUtil.readStr(in);
		}
		//<143
		
		//>=144
		if( version >= 144 )
		{
			serverName = Coder.decode(IOUtil.readString(in, true));
			servletDir = Coder.decode(IOUtil.readString(in, true));
			portNumber = in.readInt();
		}
		//<144

		//>=145
		if( version >= 145 )
		{
			isExportToSingleWPagination = in.readBoolean();

			isUseInternalStyleSheet = in.readBoolean();
			isUseExternalStyleSheet = in.readBoolean();
			externalStyleSheetName = Coder.decode(IOUtil.readString(in, true));

			isEncodePDF = in.readBoolean();
			pdfUserPassword = Coder.decode(IOUtil.readString(in, true));
			pdfOwnerPassword = Coder.decode(IOUtil.readString(in, true));

			textDelimiter = in.readInt();
		}
		//<145

		//>=146
		if( version >= 146 )
		{
			attachTimestamp = in.readBoolean();
		}
		//<146
		
		//>=147
		if( version >= 147 )
		{
			// in is a VersioningDataInput here because of the wrapping above for version 147 and
			// later.
			VersioningDataInput vi = (VersioningDataInput) in;
			id = vi.readInt();
			packageID = vi.readInt();
			ct = vi.readInt();
			specifyTime = IOUtil.readInts(vi,ct);
			startTime = vi.readInt();
			endTime = vi.readInt();
			toAddressFail = Coder.decode(IOUtil.readString(vi,true));
			subjectFail = Coder.decode(IOUtil.readString(vi,true));
			bodyTextFail = Coder.decode(IOUtil.readString(vi,true));
			burstReport = vi.readInt();
			emailColumnIndex = vi.readInt();
			ct = vi.readInt();
			// A count of 0 means no table; write sends 0 whenever burstEmail is null or sendEmail
			// is false.
			if( ct > 0 )
			{
				burstEmail = new Hashtable();
				String paramName;
				int ct2;
				String[] toAddresses2;

				for( int i=0; i<ct; i++ )
				{
					// Parameter names are read without Coder.decode, matching write, which writes
					// them unencoded.
					paramName = IOUtil.readString(vi, true);
					ct2 = vi.readInt();
					toAddresses2 = new String[ct2];
					for( int ii=0; ii<ct2; ii++ )
					{
						toAddresses2[ii] = Coder.decode(IOUtil.readString(vi, true));
					}

					burstEmail.put(paramName, toAddresses2);
				}
			}
			else
			{
				burstEmail = null;
			}
			// Read through in, which refers to the same stream object as vi.
			newlineDelimiter = in.readInt();
			if( version >= 148 )
				limitExcelCellSplit = in.readBoolean();
		}

	}

	/**
	 * Formats epoch milliseconds with the default date-time format of the default locale.
	 */
	String print(long time)
	{
		return DateFormat.getDateTimeInstance().format(new Date(time));
	}

	public boolean isLimitExcelCellSplit() {
		return limitExcelCellSplit;
	}

	public void setLimitExcelCellSplit(boolean limitExcelCellSplit) {
		this.limitExcelCellSplit = limitExcelCellSplit;
	}
}
