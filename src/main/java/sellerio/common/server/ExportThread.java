/*
 * Runs one scheduled task on its own thread: a package exports each member report in turn, a
 * report is exported once, and any other non-chart task starts its command as an operating-system
 * process. exportReport borrows a QbReport from a pool shared by all threads, applies the
 * schedule's options and parameter rows, then bursts by group or refreshes and writes the file
 * through export. Because run installs emailCenter first, mail requests are merged per recipient
 * and sent together afterwards. The task ends with a callback to a configurable class, a failure
 * log entry when needed, and notifyDone to the Server.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import sellerio.common.client.ServerMessage;
import sellerio.common.formula.Formula;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.param.QueryParam;
import sellerio.common.param.RootQueryParam;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.CastUtil;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbAuthenticator;
import sellerio.ext.ListenerManager;
import sellerio.ext.SchedulerListener;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.TransformQuery;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.scheduler.PackageObject;
import sellerio.scheduler.ScheduleObject;

/**
 * ExportThread is the worker thread which exports the report and does burst export.
 * It is controlled by Server.
 * ExportThread:
 * 1. Does export for all types.
 * 2. Does export for burst report.
 * 3. Does export for multi pages.
 * 4. Does export for package.
 * 5. Does email of export file.
 */
public class ExportThread extends Thread {

	/**
	 * Shared by every ExportThread; getObject hands back the report together with a flag telling
	 * whether it was newly built, and exportReport calls close before each of its normal returns.
	 */
	private static QbObjectPool pool = new QbObjectPool();
	/**
	 * Static, so one thread's outcome affects all later exports: it starts true, and export turns
	 * it off after a path without a colon is written or after writing through the derived network
	 * path fails with IOException; nothing sets it back to true.
	 */
	private static boolean sharedDrive = true;
	private ScheduleObject obj;
	private boolean debug = false;
	private Server server;
	/**
	 * Per-recipient mail, keyed by lower-cased address; run creates it before any export, so
	 * sendEmail and sendFailEmail merge into it instead of sending at once, and sendPackageEmail
	 * sends one message per key.
	 */
	private Hashtable<String, MailInfo> emailCenter = null;
	/**
	 * Caches the location from getExportLocation(ScheduleObject) so every file of one report
	 * shares the same timestamp suffix; run clears it before each package member.
	 */
	private String currentExportLocation = null;

	/**
	 * Creates the ExportThread.
	 * @param server reference to the Server.
	 * @param obj ScheduleObject
	 */
	public ExportThread(Server server, ScheduleObject obj) {
		this.obj = obj;
		this.server = server;
	}

	/**
	 * does the scheduled task.
	 */
	public void run() {

		// Parallel arrays with one slot per exported report: the input file, the path returned by
		// exportReport and the error raised for it; together they feed the failure log.
		String[] lastExportFilePath = null;
		String[] fileLocation = null;
		Throwable[] stackTrace = null;
		boolean ocurrError = false;

		emailCenter = new Hashtable<String, MailInfo>();

		if (obj instanceof PackageObject) {
			//work on package.
			PackageObject pakObj = (PackageObject) obj;
			lastExportFilePath = new String[pakObj.getReportCount()];
			fileLocation = new String[lastExportFilePath.length];
			stackTrace = new Throwable[lastExportFilePath.length];
			// k advances together with i, so each array slot matches the member index.
			int k = 0;
			for (int i = 0; i < pakObj.getReportCount(); i++) {
				ScheduleObject sObj = pakObj.getReportExportObject(i);
				fileLocation[k] = sObj.getFileLocation();
				try {
					// Clearing the cache makes each member compute its own location, which is
					// stored on the member as its last export file before the export starts.
					currentExportLocation = null;
					getExportLocation(sObj);
					sObj.setLastExportFile(currentExportLocation);

					lastExportFilePath[k] = exportReport(sObj, lastExportFilePath[k]);

					if (debug)
						System.out.println("REPORT INPUT FILE LOCATION - " + fileLocation[k]);
					if (debug)
						System.out.println("REPORT EXPORT FILE LOCATION - " + lastExportFilePath[k]);
				} catch (Throwable e) {
					// Any Throwable is recorded against this member and the loop continues, so one
					// failed report does not stop the others.
					ocurrError = true;
					stackTrace[k] = e;
				}
				k++;
			}
		} else
			if (obj.isReport()) {
				//work on a single report.
				fileLocation = new String[] { obj.getFileLocation() };
				lastExportFilePath = new String[1];
				stackTrace = new Throwable[1];
				try {
					lastExportFilePath[0] = exportReport(obj, lastExportFilePath[0]);

				} catch (Throwable e) {
					ocurrError = true;
					stackTrace[0] = e;
				}
			} else
				if (!obj.isChart()) {

					if (debug)
						server.printToLog("EXEC COMMAND : " + obj.getCommand());

					try {
						//write the executed command to the schedule log.
						server.writeScheduleLog("EXEC COMMAND : " + obj.getCommand());
					} catch (Exception e) {
					}

					// exec starts the process and returns without waiting, so only a failure to
					// launch counts as an error; the command's exit status is not checked.
					try {
						Runtime.getRuntime().exec(obj.getCommand());
					} catch (Exception e) {
						ocurrError = true;
						stackTrace = new Throwable[1];
						stackTrace[0] = e;
					}
				}

		// emailCenter is set at the top of run, so this sends all merged mail, failure notices
		// included, after the last export has finished.
		if (emailCenter != null)
			sendPackageEmail(); //send the merged emails, one per recipient.

		if (!ocurrError) {
			//all export succeeded - call back.
			callBack(true, obj, null);

			//do house-cleaning, this allows the released reports to gc.
			if (debug)
				System.out.println("CLEANING....");
			System.gc();
			if (debug)
				System.out.println("DONE!");
		} else {
			//some export has problems - call back.
			callBack(false, obj, getFirstError(stackTrace));
			if (debug)
				System.out.println(combineError(stackTrace));
			//write failed schedule object to a separate log file.
			server.writeScheduleLog("EXPORT FAILS - BEGIN");
			server.writeScheduleLog(obj.getName());
			server.writeScheduleLog(combineString(fileLocation));

			java.sql.Timestamp cTime = new java.sql.Timestamp(System.currentTimeMillis());
			java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();
			server.writeScheduleLog(df.format(cTime));

			cTime = new java.sql.Timestamp(obj.getStartDate());
			server.writeScheduleLog("SCHEDULE START DATE: " + df.format(cTime));
			// An end date of -1 marks a schedule without an end, which is then left out of the
			// log.
			if (obj.getEndDate() != -1) {
				cTime = new java.sql.Timestamp(obj.getEndDate());
				server.writeScheduleLog("SCHEDULE END DATE: " + df.format(cTime));
			}

			server.writeScheduleLog("EXPORT LOC: " + combineString(lastExportFilePath));
			server.writeScheduleLog(combineError(stackTrace));
			server.writeScheduleLog("EXPORT FAILS - END");
		}
		notifyDone();
	}

	/**
	 * Joins entries with " || ", writing "" back into the caller's array for each null. While the
	 * result is still empty the join restarts, so leading empties vanish: {null, "b", "c"} gives
	 * "b || c", while {"a", null, "c"} gives "a ||  || c". A null array gives "".
	 */
	String combineString(String strs[]) {
		if (strs == null)
			return "";
		String val = "";
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null)
				strs[i] = "";
			if (val.equals(""))
				val = strs[i];
			else val = val + " || " + strs[i];
		}
		return val;
	}

	/**
	 * Same joining rule as combineString, applied to stack traces; a null slot contributes ""
	 * without changing the array.
	 */
	String combineError(Throwable error[]) {
		if (error == null)
			return "";
		String val = "";
		for (int i = 0; i < error.length; i++) {
			String stackText = "";
			if (error[i] != null)
				stackText = IOUtil.getStackTrace(error[i]);

			if (val.equals(""))
				val = stackText;
			else val = val + " || " + stackText;
		}
		return val;
	}

	//get the first export error.
	Throwable getFirstError(Throwable eList[]) {
		// Returns null when no slot holds an error; the array itself must not be null.
		for (int i = 0; i < eList.length; i++) {
			if (eList[i] != null)
				return eList[i];
		}
		return null;
	}

	//export a single report.
	String exportReport(ScheduleObject obj, String lastExportFilePath) throws Throwable {

		// Errors met while exporting are held here and thrown only after the report has been
		// closed back into the pool; exceptions outside the inner handlers reach the outer catch
		// instead.
		Exception errorEx = null;
		try {
			server.printToLog("[Task : " + obj.getName() + "] EXPORT FILE : " + obj.getFileLocation());

			String secLevel = null;

			if (obj.getSecurityLevel() != null) {
				secLevel = obj.getSecurityLevel();
			}

			// Each element is an Object[] with one value per prompt parameter, in the order given
			// by getParametersInSequence, optionally followed by a parameter-set name.
			Vector paramList = obj.getParamList();

			QbReport.setEspressManagerUsed(false);

			//setup report properties.
			Properties props = new Properties();
			// The multi-page flag here is read from QbReport's static setting; the schedule's own
			// multi-page flag is applied to the pooled report afterwards.
			props.put("enterprise server", "true");
			props.put("optimize memory", obj.isMemoryOptimized() + "");
			props.put("multi-page export", (QbReport.isExportToMultiPages() + ""));
			props.put("prompt parameter", "false");

			if (secLevel != null && !secLevel.equals("")) {
				props.put("security level", secLevel);
			}

			//bursting does not use the in-memory backup data
			if (obj.getBurstReport() == ScheduleObject.GROUPBURSTING || obj.getBurstReport() == ScheduleObject.ALLBURSTING)
				props.put("useBackupData", "false");

			//get a report from the pool.
			Object pooled[] = pool.getObject(obj.getReportLocation(), props, true, false);

			// Slot 0 holds the report and slot 1 a Boolean that is true for a newly built report;
			// a reused report is refreshed with its original data before a non-burst export
			// without parameters.
			QbReport report = (QbReport) pooled[0];
			boolean newCreated = ((Boolean) pooled[1]).booleanValue();
			
			report.setMultiPageExp(obj.isExportToMultiPages());
			if(obj.isExportToSingleWPagination()){
				report.setExportToSingleWPagination(true);
			}
				
			if (obj.isUseExternalStyleSheet()){
				report.setExternalStyleSheetName(obj.getExternalStyleSheetName());
			}
			
			// Negative delimiter values leave the report's current delimiters in place.
			if (obj.getTextDelimiter()>=0)
				report.setExportDelimiter(obj.getTextDelimiter());

			if (obj.getNewLineDelimiter()>=0)
				report.setExportNewlineDelimiter(obj.getNewLineDelimiter());

			// A port above -1 sets the dynamic export server and port while keeping the report's
			// current dynamic flag.
			if (obj.getPortNumber() > -1) {
				report.setDynamicExport(report.isDynamicExport(), obj.getServerName(), obj.getPortNumber());
				report.setServletDirectory(obj.getServletDirectory());
			}

			//get the prompt parameters in sequence.
			Parameters allPromptParams = report.getReportObj().getParametersInSequence();
			System.out.println("ALL PROMPT PARAMS SIZE = " + allPromptParams.size());
			if (allPromptParams.size() > 0) {
				if (paramList != null) {
					//get the export location.
					String exportLoc = getExportLocation(obj);
					for (int i = 0; i < paramList.size(); i++) //go through all the values for all parameters.
					{
						// Burst recipients for this row; null makes sendEmail and sendFailEmail
						// fall back to the schedule's own To addresses.
						String paramAddr[] = null;
						boolean burstTried = false;
						try {
							Object row[] = (Object[]) paramList.elementAt(i);
							//check if there is a burst mail for the paramset.
							if (obj.isSendEmail()) {
								String paramSetName = null;
								// A row longer than the parameter count carries the parameter-set
								// name last: with two parameters, a three-element row has its set
								// name in row[2], which keys the burst email table.
								if (row.length > allPromptParams.size())
									paramSetName = (String) row[row.length - 1];
								if (obj.getBurstEmail() != null) {
									paramAddr = paramSetName == null ? null : (String[]) obj.getBurstEmail().get(paramSetName);
									if (debug) {
										System.out.println("PARAM SET NAME = " + paramSetName);
										System.out.println("BURST EMAIL COUNT = " + obj.getBurstEmail().size());
										if (paramAddr == null)
											System.out.println("PARAM ADDR IS NULL!");
										else for (int k = 0; k < paramAddr.length; k++) {
											System.out.println("paramAddr[" + k + "] = " + paramAddr[k]);
										}
									}
								} else if (debug)
									System.out.println("BURST EMAIL = null!");
							}
							// Values are applied by position, so row[j] must belong to parameter
							// j; each value is also pushed into the subreports.
							for (int j = 0; j < allPromptParams.size(); j++) {
								Param param = allPromptParams.get(j);
								if (debug)
									System.out.println("PARAM1[" + i + "][" + j + "] = " + row[j].toString());

								if (!param.isFormulaParam()) {
									if (param.multiValue()) {
										// Multi-value parameters expect a Vector in the row, whose
										// elements are converted to the parameter's SQL type.
										Vector rowVec = (Vector) row[j];
										Object tmp[] = new Object[rowVec.size()];
										for (int t = 0; t < tmp.length; t++)
											tmp[t] = rowVec.elementAt(t);
										Vector multiVal = ReportUtil.getMultiValueObject(param.getSqlType(), tmp, null);
										param.setValues(multiVal);
									} else {
										try {
											// Date, time and timestamp values starting with
											// "current" in any case on a root query parameter
											// become a Formula evaluated later; a value equal to
											// the parameter's All option label stays a raw string;
											// anything else is converted to the SQL type.
											if (((param.getSqlType() == java.sql.Types.DATE || param.getSqlType() == java.sql.Types.TIME || param.getSqlType() == java.sql.Types.TIMESTAMP) && ((String) row[j]).toLowerCase().startsWith("current"))
													&& (param instanceof RootQueryParam)) {

												//"current..." date values are evaluated at run time as a formula
												Formula formula = new Formula(null, (String) row[j]);
												((RootQueryParam) param).setValueVariable(formula);
											} else
												if (param instanceof QueryParam && ((QueryParam) param).findParam().isAllOptionEnabled() && ((QueryParam) param).findParam().getAllOptionLabel() != null && ((QueryParam) param).findParam().getAllOptionLabel().equals(row[j]))
													param.setValue(row[j]);
												else param.setValue(ReportUtil.getValueObject(param.getSqlType(), row[j]));
										} catch (Exception ex) {
											// If the checks above throw, for example a
											// ClassCastException when the value is not a String,
											// the plain type conversion is used instead.
											param.setValue(ReportUtil.getValueObject(param.getSqlType(), row[j]));
										}
									}
								} else {
									param.setValue(row[j]);
								}

								// Both the parameter's own report and the top report receive the
								// value, so linked subreports see it.
								param.getReport().setSubReportParamValues(param);
								report.getReportObj().setSubReportParamValues(param);
							}
							//export to file.
							//whether use group or all bursting.
							if (obj.getBurstReport() == ScheduleObject.GROUPBURSTING || obj.getBurstReport() == ScheduleObject.ALLBURSTING) {
								// Group or all bursting exports per group and returns after the
								// first parameter row. Later rows are not processed.
								burstTried = true;
								// burstReport wraps its failures in RuntimeException, which lands
								// in the catch below with burstTried already set.
								burstReport(report, obj);
								pool.close(report);
								return lastExportFilePath;
							} else {
								report.refresh();
							}

							// Each row gets its own suffix: with exportLoc "/out/sales", row 2 is
							// written as "/out/sales_2", and chart HTML output goes to directory
							// "/out" under the name "sales_2".
							if (setHTMLParameters(obj, report))
								report.setChartExportHTMLParameters(getTruncatedFilePath( exportLoc + "_" + i), getURLMapping(obj.getURLMapping()), getTruncatedFileName(exportLoc + "_" + i));
							
							report.setServletDirectory(obj.getServletDirectory());
							
							
							lastExportFilePath = exportLoc + "_" + i;
							
							// A report that failed to initialize is not exported; its message
							// becomes the error thrown at the end, and the next row is still
							// tried.
							if (report.getReportObj().getInitializeReportError() == null) {

								export(report, obj.getReportType(), lastExportFilePath, obj);

								//cleans all the exported files at the external location
								if (setHTMLParameters(obj, report))
									report.cleanExportedFiles();

								//send email if required.
								sendEmail(obj, exportLoc + "_" + i, null, paramAddr);
							} else {
								if (isSendFailEmail(obj))
									sendFailEmail(obj, paramAddr);
								errorEx = new Exception(report.getReportObj().getInitializeReportError());
							}
						} catch (Exception ex) {
							// A failing row is recorded and the loop moves on to the next row;
							// only the latest error is kept in errorEx.
							if (isSendFailEmail(obj))
								sendFailEmail(obj, paramAddr);
							errorEx = ex;
						}

						// A failed burst is not run again; its error is thrown below.
						if (burstTried)
							break;
						if (obj.getBurstReport() == ScheduleObject.ALLBURSTING) {
							burstReport(report, obj);
							pool.close(report);
							return lastExportFilePath;
						}
					}
				} else
				if (!isMapToColumn(allPromptParams)) {
					// Without rows, the task stops here when some parameter neither maps to a
					// column nor has a default; otherwise control goes on to the pool release
					// below with no file written.
					server.printToLog("task finished, no more parameters for file [" + obj.getFileLocation() + "]");
					pool.close(report);
					return lastExportFilePath; //not all the prompt parameters map to a column or have a default value
				}
			} else {
				//export to file.
				try {
					//whether use group or all bursting.
					if (obj.getBurstReport() == ScheduleObject.GROUPBURSTING || obj.getBurstReport() == ScheduleObject.ALLBURSTING) {
						burstReport(report, obj);
						pool.close(report);
						return lastExportFilePath;
					} else {
						if (!newCreated)
							report.refreshWithOriginalData(); //refresh the report for the changed schedule parameters.
					}

					if (debug)
						System.out.println("EXPORTING REPORT");

					String exportLoc = getExportLocation(obj);

					if (setHTMLParameters(obj, report))
						report.setChartExportHTMLParameters(getTruncatedFilePath(exportLoc), getURLMapping(obj.getURLMapping()), getTruncatedFileName(exportLoc));

					lastExportFilePath = exportLoc;

					if (debug)
						System.out.println("EXPORT FILE = " + exportLoc);

					if (report.getReportObj().getInitializeReportError() == null) {
						export(report, obj.getReportType(), exportLoc, obj);

						//cleans all the exported files at the external location

						if (setHTMLParameters(obj, report))
							report.cleanExportedFiles();

						sendEmail(obj, exportLoc, null, null);
					} else {

						System.out.println("IS SEND FAIL EMAIL - " + isSendFailEmail(obj));
						if (isSendFailEmail(obj))
							sendFailEmail(obj, null);
						errorEx = new Exception(report.getReportObj().getInitializeReportError());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (isSendFailEmail(obj))
						sendFailEmail(obj, null);
					errorEx = ex;
				}
			}
			// On normal completion the report goes back to the pool before any held error is
			// thrown.
			pool.close(report);
			server.printToLog("task finished for file [" + obj.getID() + "]");
		} catch (Exception ex2) {
			ex2.printStackTrace();
			// Unexpected errors send the failure notice to every burst address at once,
			// deduplicated by getAllAddresses, and are then rethrown to run.
			if (isSendFailEmail(obj))
				if (obj.getBurstEmail() != null)
					sendFailEmail(obj, getAllAddresses(obj.getBurstEmail()));
				else sendFailEmail(obj, null);
			throw ex2;
		}
		if (errorEx != null) {
			throw errorEx;
		}
		return lastExportFilePath;
	}

	/**
	 * Computed once per run or package member: the schedule's export location, plus "_" and the
	 * export time when a timestamp is requested.
	 */
	private String getExportLocation(ScheduleObject obj) {
		if (currentExportLocation != null)
			return currentExportLocation; //location has already been computed for this run
		//If the schedule is dated then attach the timestamp suffix
		if (obj.isTimestampAttached()) {
			currentExportLocation = obj.getExportLocation() + "_" + getExportTime();
		} else {
			currentExportLocation = obj.getExportLocation();
		}
		return currentExportLocation;
	}

	private String getExportLocation(ScheduleObject obj, Object groupValue) {
		// Burst groups get their own uncached name: location "/out/sales" and group value "East"
		// give "/out/sales_East", followed by the time suffix if requested.
		String exportLocation = obj.getExportLocation() + "_" + groupValue.toString();
		if (obj.isTimestampAttached()) {
			exportLocation = exportLocation + "_" + getExportTime();
		}
		return exportLocation;
	}

	private String getExportTime() {
		// Short date and time in the default locale, with slashes and backslashes turned into '-'
		// and colons into '.', so the text can sit inside a file name.
		String timeVar = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(new java.util.Date());
		timeVar = timeVar.replace('/', '-');
		timeVar = timeVar.replace('\\', '-');
		timeVar = timeVar.replace(':', '.');
		return timeVar;
	}

	/**
	 * Collects every address in the burst table, lower-cased and kept once each, in the order the
	 * Hashtable enumerates its keys; sets with no address array are skipped.
	 */
	String[] getAllAddresses(Hashtable emailList) {
		Vector addressTBL = new Vector();
		Enumeration e = emailList.keys();
		while (e.hasMoreElements()) {
			String paramSetName = (String) e.nextElement();
			String addresses[] = (String[]) emailList.get(paramSetName);
			if (addresses == null)
				continue;
			for (int i = 0; i < addresses.length; i++) {
				if (!addressTBL.contains(addresses[i].toLowerCase()))
					addressTBL.add(addresses[i].toLowerCase());
			}
		}
		String vals[] = new String[addressTBL.size()];
		for (int i = 0; i < addressTBL.size(); i++) {
			vals[i] = (String) addressTBL.elementAt(i);
		}
		return vals;
	}

	private void export(QbReport report, int reportType, String path, ScheduleObject obj) throws Throwable {
		try {
			//do scheduler listener for scheduled report	
			report = doSchedulerListener(report, path, obj);
			// While sharedDrive holds, a path with a drive letter is rewritten to a network path:
			// "C:/out/r" becomes two backslashes, the server host, a backslash, then
			// "C_drive/out/r", passed through Report.getFullName for the report type.
			if (sharedDrive) {
				try {

					//mapped drive format check!
					int index = path.indexOf(':');
					// A path with no colon is written directly and sharedDrive is then cleared for
					// all threads; this return skips the per-file success callback at the end of
					// the method.
					if (index == -1) {
						if (reportType == QbReport.PDF && obj.isEncodePDF()) {
							report.export(reportType, path, obj.getPDFUserPassword(), obj.getPDFOwnerPassword(), 3900);
						} else
							report.export(reportType, path);

						sharedDrive = false;
						return;
					} else
					{
						String driver = path.substring(0, index);
						String fileName = Report.getFullName("\\\\" + ServerMessage.serverHost + "\\" +
								driver + "_drive" +
								path.substring(index + 1), reportType);

						// Closing the stream in finally releases the file handle even when the
						// export throws.
						java.io.FileOutputStream fout = new java.io.FileOutputStream(fileName);
						
						try {
							if (reportType == QbReport.PDF && obj.isEncodePDF()) {
								report.export(reportType, fout, obj.getPDFUserPassword(), obj.getPDFOwnerPassword(), 3900);
							} else
								report.export(reportType, fout, path);
						} finally {
							fout.close();
						}
					}
				} catch (java.io.IOException ex) {
					// If the network path cannot be written, the original path is used instead and
					// the network route is given up from then on.
					if (reportType == QbReport.PDF && obj.isEncodePDF()) {
						report.export(reportType, path, obj.getPDFUserPassword(), obj.getPDFOwnerPassword(), 3900);
					} else report.export(reportType, path);
					sharedDrive = false;
				}
			} else
				if (reportType == QbReport.PDF && obj.isEncodePDF()) {
					report.export(reportType, path, obj.getPDFUserPassword(), obj.getPDFOwnerPassword(), 3900);
				} else {
					// Once sharedDrive is off, exports that are not encrypted PDF go through the
					// overload taking properties, which carries the Excel cell-split limit.
					Properties props = new Properties();
					props.setProperty("limit excel cell split", obj.isLimitExcelCellSplit() + "");
					report.export(reportType, path, props, null);
				}
			// Each written file is reported to the callback with its extension from toExportExt;
			// on failure the callback gets the error and the error is rethrown.
			callBack(true, obj, path + toExportExt(reportType), null);
		} catch (Throwable e) {
			callBack(false, obj, path + toExportExt(reportType), e);
			throw e;
		}
	}

	private static String toExportExt(int type) {
		// Unknown types map to an empty extension, so the callback then receives the bare path.
		switch (type) {
			case QbReport.CSV:
				return ".csv";
			case QbReport.DHTML:
				return ".html";
			case QbReport.EXCEL:
				return ".xls";
			case QbReport.EXCEL2007:
				return ".xlsx";
			case QbReport.PDF:
				return ".pdf";
			case QbReport.PAK:
				return ".pak";
			case QbReport.RTF:
				return ".rtf";
			case QbReport.REPORT:
				return ".rpt";
			case QbReport.TEXT:
				return ".txt";
			case QbReport.XML:
			case QbReport.XML_PURE_DATA:
			case QbReport.REPORT_XML:
				return ".xml";
			default:
				return "";
		}
	}

	//joins the values with commas, null for a null or empty array
	static String flatten(String s[]) {
		// Example: {"a", "b", "c"} gives "a,b,c"; a single element comes back unchanged.
		if (s == null || s.length == 0)
			return null;
		String result = s[0];
		for (int i = 1; i < s.length; i++)
			result = result + "," + s[i];
		return result;
	}

	//joins the values with commas, null for a null or empty vector
	static String flatten(Vector s) {
		if (s == null || s.size() == 0)
			return null;
		// Every element must be a String, otherwise the cast throws.
		String result = (String) s.elementAt(0);
		for (int i = 1; i < s.size(); i++)
			result = result + "," + (String) s.elementAt(i);
		return result;
	}

	// function to burst/iterate report by group column and export the bursted portion information
	private void burstReport(QbReport qbreport, ScheduleObject obj) {
		Report report = qbreport.getReportObj();
		// Report types 0 and 4 are not burst; the call returns without exporting anything.
		if (report.reportType == 0 || report.reportType == 4)
			return;

		try {
			Object groupValue = null;
			Vector vec = new Vector();

			// Rows are read straight from the database; a null result set, returned when the query
			// fails, means nothing is exported.
			IResultSet rs = getResult(report);
			if (rs != null) {
				IRSMetaData md = rs.getMetaData();
				int rowLength = md.getColumnCount();

				// Rows are grouped on the first break column, cutting a group where the value
				// changes between neighbours, so rows must arrive sorted on that column: values A,
				// A, B export a two-row group when B is read, then a one-row group after the loop.
				while (rs.next()) {
					Object[] row = new Object[rowLength];
					for (int i = 0; i < rowLength; i++) {
						row[i] = rs.getObject(i + 1);
					}
					if (groupValue != null) {
						// end of one group and start of next group
						if (!row[report.breakColInfo[0].getMapping()].equals(groupValue)) {
							exportGroup(qbreport, obj, vec, groupValue, md);
							// update group and add first row
							groupValue = row[report.breakColInfo[0].getMapping()];
							// add first element of new group to vector vec
							vec = new Vector();
							vec.add(row);
						}
						// record added to existing vector
						else {
							groupValue = row[report.breakColInfo[0].getMapping()];
							vec.addElement(row);
						}
					}
					// first record
					else {
						groupValue = row[report.breakColInfo[0].getMapping()];
						vec.addElement(row);
					}
				}

				// export the last group
				exportGroup(qbreport, obj, vec, groupValue, md);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Failures are rethrown unchecked, keeping RuntimeExceptions as they are, so
			// exportReport can record them as its error.
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

	}

	// function to export bursted report group wise
	private void exportGroup(QbReport qbreport, ScheduleObject obj, Vector vec, Object groupValue, IRSMetaData md) {
		try {
			// Work happens only for all-bursting; the group's rows replace the report data before
			// its file is written.
			if (obj.getBurstReport() == ScheduleObject.ALLBURSTING)
			{
				// rebuild the report data from the rows of this group, plus a row counter column
				int rowLength = md.getColumnCount();
				Report report = qbreport.getReportObj();
				// One column per result column plus a trailing qbCount column that numbers the
				// group's rows from 0.
				ColData colData[] = new ColData[rowLength + 1];
				for (int i = 0; i < rowLength; i++) {
					colData[i] = new ColData(md.getColumnName(i + 1), md.getTableName(i + 1), md.getColumnType(i + 1), -1, CastUtil.getColumnDisplaySize(md, i + 1), rowLength + 1);
				}
				colData[rowLength] = new ColData("qbCount", java.sql.Types.INTEGER, colData.length);

				for (int i = 0; i < vec.size(); i++) {
					Object[] aRow = (Object[]) vec.elementAt(i);
					for (int j = 0; j < rowLength; j++)
						colData[j].add(aRow[j]);
					colData[rowLength].add(Integer.valueOf(i));
				}
				// setNewData returns the report built on the new columns, which replaces the
				// QbReport's report before the export.
				qbreport.report = report.setNewData(colData, report.colDataSorted);
				if (debug)
					System.out.println("EXPORTING REPORT");

				// Each group is written to its own file named after its group value.
				String exportLoc = getExportLocation(obj, groupValue);

				if (setHTMLParameters(obj, qbreport))
					report.setChartExportHTMLParameters(getTruncatedFilePath(exportLoc), getURLMapping(obj.getURLMapping()), getTruncatedFileName(exportLoc));
				export(qbreport, obj.getReportType(), exportLoc, obj);

				//clean the exported files after they are exported
				if (setHTMLParameters(obj, qbreport))
					qbreport.cleanExportedFiles();
				

				if (obj.getBurstReport() == ScheduleObject.ALLBURSTING) {
					String addressStr = "";
					// Recipients come from the configured email column: a mapped column is read
					// from the group's first row, otherwise its formula is evaluated at row 0. The
					// text is split on commas, so "first,second" yields two addresses.
					ColInfo colInfo = report.colInfo[obj.getEmailColumnIndex()];
					if (colInfo.getMapping() > -1)
						addressStr = (String) qbreport.report.colData[colInfo.getMapping()].getData(0);
					else
						addressStr = (String) colInfo.getFormulaObj().getValue(qbreport.report.getReportTables().elementAt(0), 0, 0, 0, 0, 0, qbreport.report, null, null);
					String toAddress[] = addressStr.split(",");
					// The addresses are stored on the schedule object itself, so each group
					// overwrites the previous group's recipients.
					obj.setToAddresses(toAddress);
					// A non-null group value lets the mail go out even when the schedule's
					// send-email flag is off.
					sendEmail(obj, exportLoc, groupValue, null);
				} else
					sendEmail(obj, exportLoc, groupValue, null);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException(t);
		}

	}

	// Method to get result
	private IResultSet getResult(Report report) {
		IResultSet rs = null;
		Vector params = null;

		//transform the query so that the data comes back sorted
		if ((report.reportType == 1 || report.reportType == 2 || report.reportType == 3) && !report.isTransposed()) {
			// For report types 1 to 3 that are not transposed, the query is swapped for its
			// transformed form while the data is fetched and then restored; colDataSorted becomes
			// true only if that fetch succeeds.
			String originalQuery = report.dbInfo.getQuery();
			report.dbInfo.setQuery(TransformQuery.transform(originalQuery, report.colInfo));
			report.colDataSorted = false;

			if (report.dbInfo instanceof QueryFileInfo) {
				params = new Vector();

				Vector parameters = QueryFileInfo.getParameter(report.getQueryFileInfo());
				// The first entry of the query file's parameter list supplies the input parameter
				// set.
				QueryInParamSet inSet = (QueryInParamSet) parameters.elementAt(0);
				params.addElement(inSet);
			}
			try {
				rs = DBAccess.retrieveIResultSet(params, report.dbInfo, false, false, null, null, null, 0, -1, report.isForExportOnly());
				report.colDataSorted = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			//REVERT BACK TO THE ORIGINAL QUERY
			report.dbInfo.setQuery(originalQuery);

			// When the transformed query fails, the original query is run instead and the data
			// stays marked unsorted.
			if (!report.colDataSorted) {
				try {
					rs = DBAccess.retrieveIResultSet(params, report.dbInfo, false, false, null, null, null, 0, -1, report.isForExportOnly());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// Other report types, and transposed reports, fetch with the report's transpose
			// settings and the query file's own input set.
			if (report.dbInfo instanceof QueryFileInfo) {
				params = new Vector();
				params.addElement(((QueryFileInfo) report.dbInfo).getInSet());
			}
			try {
				rs = DBAccess.retrieveIResultSet(params, report.dbInfo, false, report.isTransposed(), report.getTransposeColumn(), null, null, 0, -1, report.isForExportOnly());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return rs;
	}

	private boolean isSendFailEmail(ScheduleObject obj) {
		// Failure mail needs sending switched on and at least one of the failure subject or body
		// to be non-empty.
		if (!obj.isSendEmail())
			return false;
		else if ((obj.getFailBodyText() == null || obj.getFailBodyText().equals("")) && (obj.getFailSubject() == null || obj.getFailSubject().equals("")))
			return false;
		else return true;
	}

	private void sendFailEmail(ScheduleObject obj, String[] toAddresses) {
		if (!obj.isSendEmail())
			return;

		// Within run emailCenter is always set, so the notice is merged here; the direct send
		// below applies only when no table exists.
		if (emailCenter != null) {
			mergeFailEmail(obj, toAddresses);
			return;
		}

		String fromAddress = "";
		String subject = "";
		String bodyText = "";
		fromAddress = obj.getFromAddress();
		if (toAddresses == null)
			toAddresses = obj.getToAddresses();
		bodyText = obj.getFailBodyText();
		subject = obj.getFailSubject();
		if (toAddresses == null)
			toAddresses = new String[0];
		Properties props = new Properties();
		// SMTP settings come from Server's static fields: SSL adds STARTTLS and an SSL socket
		// factory on the configured port, and secure mode adds authentication through
		// QbAuthenticator.
		props.put("mail.smtp.host", Server.smtpHostName);
		if (Server.smtpSSL) {
			props.put("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.port", Integer.toString(Server.smtpPort));
		}
		if (Server.smtpSecure) {
			props.put("mail.smtp.auth", Boolean.toString(Server.smtpSecure));
			props.put("mail.smtp.ssl", Boolean.toString(Server.smtpSSL));
			props.put("mail.smtp.port", Integer.toString(Server.smtpPort));
		}

		Session session = null;
		if (Server.smtpSecure)
			session = Session.getInstance(props, new QbAuthenticator(Server.smtpUserName, Server.smtpPassword));
		else session = Session.getInstance(props, null);
		MimeMessage message = new MimeMessage(session);
		try {
			// Set the message body part
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(bodyText);

			// Create a Multiple-part message
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			// Set the multiple-part as the message's content
			message.setContent(multipart);
			message.setSubject(subject);
			message.setFrom(new InternetAddress(fromAddress));
			// An empty recipient list still reaches Transport.send; messaging errors are logged
			// and not rethrown.
			for (int i = 0; i < toAddresses.length; i++) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddresses[i]));
			}
			// Send message
			Transport.send(message);
		} catch (MessagingException me) {
			me.printStackTrace();
			server.printToLog(IOUtil.getStackTrace(me));
		}
	}

	private void sendPackageEmail() {
		Enumeration e = emailCenter.keys();

		while (e.hasMoreElements()) {
			String address = (String) e.nextElement();
			// Keys are stored lower-cased, so this lookup finds the entry for each key, and each
			// recipient gets exactly one message.
			MailInfo mailInfo = emailCenter.get(address.toLowerCase());

			sendEmail(address, mailInfo);
		}
	}

	private void mergeFailEmail(ScheduleObject obj, String toAddresses[]) {

		MailInfo info = new MailInfo();
		// Null addresses fall back to the schedule's own list, then to an empty list.
		if (toAddresses == null)
			toAddresses = obj.getToAddresses();
		if (toAddresses == null)
			toAddresses = new String[0];
		for (int i = 0; i < toAddresses.length; i++) {
			info = emailCenter.get(toAddresses[i].toLowerCase());
			if (info == null) {
				info = new MailInfo();
				info.fromAddress = obj.getFromAddress();
				info.emailType = obj.getEmailType();
			}
			// An existing entry keeps its sender, type and collected attachments or links, but its
			// subject and body become the failure text, so one failing package member turns that
			// recipient's whole message into a failure notice.
			info.bodyText = obj.getFailBodyText();
			info.subject = obj.getFailSubject();
			emailCenter.put(toAddresses[i].toLowerCase(), info);
		}
	}

	private void mergeEmail(ScheduleObject obj, String exportLoc, String toAddresses[]) {

		MailInfo info = new MailInfo();
		if (toAddresses == null)
			toAddresses = obj.getToAddresses();
		if (toAddresses == null)
			toAddresses = new String[0];
		for (int i = 0; i < toAddresses.length; i++) {
			// The first schedule naming an address sets its sender, type, subject and body; later
			// ones only add files, so a package whose two reports mail the same address sends one
			// message with both attachments.
			info = emailCenter.get(toAddresses[i].toLowerCase());
			if (info == null) {
				info = new MailInfo();
				info.fromAddress = obj.getFromAddress();
				info.emailType = obj.getEmailType();
				info.bodyText = obj.getBodyText();
				info.subject = obj.getSubject();
			}
			String urlMapping = "";
			urlMapping = obj.getURLMapping();
			// Type 0 attaches the export file under its last path segment; type 1 adds a
			// percent-encoded link under the URL mapping; other types add nothing.
			if (info.emailType == 0) {
				try {
					BodyPart messageBodyPart = new MimeBodyPart();
					// Create data source and pass it to the data handler
					DataSource source = new FileDataSource(getFullName(obj, exportLoc));
					messageBodyPart.setDataHandler(new DataHandler(source));
					messageBodyPart.setFileName(getTruncatedFileName(getFullName(obj, exportLoc)));
					info.attachmentBodyParts.add(messageBodyPart);
				} catch (MessagingException me) {
					me.printStackTrace();
					server.printToLog(IOUtil.getStackTrace(me));
				}
			} else if (info.emailType == 1) {
				String link = getURLMapping(urlMapping) + getTruncatedFileName(getFullName(obj, exportLoc));
				link = convertToUnicode2(link);
				info.links.add(link);
			}
			emailCenter.put(toAddresses[i].toLowerCase(), info);
		}
	}

	/**
	 * @param obj ScheduleObject
	 * @param exportLoc export location.
	 * @return String full name
	 */
	private String getFullName(ScheduleObject obj, String exportLoc) {
		return Report.getFullName(exportLoc, obj.getReportType());
	}

	private void sendEmail(ScheduleObject obj, String exportLoc, Object groupValue, String toAddresses[]) {
		if (obj.isExportToMultiPages() && obj.getReportType() == QbReport.DHTML)
			return;
		// Multi-page DHTML exports are not mailed; otherwise mail needs the send-email flag or a
		// burst group value.
		if (!obj.isSendEmail() && groupValue == null)
			return;

		if (emailCenter != null) {
			mergeEmail(obj, exportLoc, toAddresses);
			return;
		}

		String fromAddress = "";
		String subject = "";
		String bodyText = "";
		int emailType = 0;
		String urlMapping = "";

		fromAddress = obj.getFromAddress();
		if (toAddresses == null)
			toAddresses = obj.getToAddresses();
		emailType = obj.getEmailType();
		bodyText = obj.getBodyText();
		urlMapping = obj.getURLMapping();
		subject = obj.getSubject();
		if (toAddresses == null)
			toAddresses = new String[0];

		server.printToLog("sending email for [" + exportLoc + "], from address [" + fromAddress + "] to [" + flatten(toAddresses) + "]");

		Properties props = new Properties();
		props.put("mail.smtp.host", Server.smtpHostName);
		if (Server.smtpSSL) {
			props.put("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.port", Integer.toString(Server.smtpPort));
		}
		if (Server.smtpSecure) {
			props.put("mail.smtp.auth", Boolean.toString(Server.smtpSecure));
			props.put("mail.smtp.port", Integer.toString(Server.smtpPort));
		}

		Session session = null;
		if (Server.smtpSecure)
			session = Session.getInstance(props, new QbAuthenticator(Server.smtpUserName, Server.smtpPassword));
		else session = Session.getInstance(props, null);
		MimeMessage message = new MimeMessage(session);

		try {
			// Type 0 attaches the file, type 1 sends HTML with the body text and a link, and type
			// 2 inlines a DHTML export's own HTML or, for charts, an image tag pointing at the
			// mapped file.
			if (emailType == 0) {
				// Set the message body part
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setText(bodyText);

				// Create a Multiple-part message
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);

				// Attach attachments
				messageBodyPart = new MimeBodyPart();
				// Create data source and pass it to the data handler
				DataSource source = new FileDataSource(getFullName(obj, exportLoc));
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName(getTruncatedFileName(getFullName(obj, exportLoc)));
				multipart.addBodyPart(messageBodyPart);

				// Set the multiple-part as the message's content
				message.setContent(multipart);
			} else if (emailType == 1) {
				String link = getURLMapping(urlMapping) + getTruncatedFileName(getFullName(obj, exportLoc));
				link = convertToUnicode2(link);
				String content = "<HTML><HEAD><TITLE></TITLE></HEAD><BODY>";
				content = content + bodyText;
				content = content + "<p><a href=\"" + link + "\">" + link + "</a></BODY></HTML>";
				message.setContent(content, "text/html");
			} else if (emailType == 2) {
				// chart sent inline with an image inserted into the html
				if (!obj.isChart()) {
					try {
						// The file is copied byte by byte into memory and becomes the body only
						// for DHTML output; for other types the message gets no content.
						FileInputStream in = new FileInputStream(getFullName(obj, exportLoc));
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int nextByte = in.read();
						while (nextByte != -1) {
							out.write(nextByte);
							nextByte = in.read();
						}
						out.flush();
						if (obj.getReportType() == QbReport.DHTML)
							message.setContent(out.toString(), "text/html");
						else System.out.println("Only DHTML can be send as HTML!");
						out.close();
						in.close();
					} catch (FileNotFoundException fe) {
						fe.printStackTrace();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				} else {
					String link = getURLMapping(urlMapping) + getTruncatedFileName(getFullName(obj, exportLoc));
					String content = "<HTML><HEAD><TITLE></TITLE></HEAD><BODY>";
					content = content + "<P><IMG SRC=\"" + link + "\"></BODY></HTML>";
					message.setContent(content, "text/html");
				}
			}
			message.setSubject(subject);
			// Set From: header field of the header.
			message.setFrom(new InternetAddress(fromAddress));
			for (int i = 0; i < toAddresses.length; i++) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddresses[i]));
			}
			// Send message
			Transport.send(message);
		} catch (MessagingException me) {
			me.printStackTrace();
			server.printToLog(IOUtil.getStackTrace(me));
		}
		server.printToLog("email sent for [" + exportLoc + "]");
	}

	private void sendEmail(String toAddress, MailInfo mailInfo) {
		server.printToLog("sending email for [" + flatten(mailInfo.exportLocs) + "], from address [" + mailInfo.fromAddress + "] to [" + toAddress + "]");

		Properties props = new Properties();
		props.put("mail.smtp.host", Server.smtpHostName);
		if (Server.smtpSSL) {
			props.put("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.port", Integer.toString(Server.smtpPort));
		}
		if (Server.smtpSecure) {
			props.put("mail.smtp.auth", Boolean.toString(Server.smtpSecure));
			props.put("mail.smtp.port", Integer.toString(Server.smtpPort));
		}

		Session session = null;
		if (Server.smtpSecure)
			session = Session.getInstance(props, new QbAuthenticator(Server.smtpUserName, Server.smtpPassword));
		else session = Session.getInstance(props, null);
		MimeMessage message = new MimeMessage(session);

		try {
			if (mailInfo.emailType == 0) {
				// Set the message body part
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setText(mailInfo.bodyText);

				// Create a Multiple-part message
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);
				if (debug)
					System.out.println("ATTACHMENT SIZE = " + mailInfo.attachmentBodyParts.size());
				// Every attachment collected for this address across the package goes into this
				// single message.
				for (int i = 0; i < mailInfo.attachmentBodyParts.size(); i++) {
					// Attach attachments
					multipart.addBodyPart((MimeBodyPart) mailInfo.attachmentBodyParts.elementAt(i));
				}

				// Set the multiple-part as the message's content
				message.setContent(multipart);
			} else if (mailInfo.emailType == 1) {
				String content = "<HTML><HEAD><TITLE></TITLE></HEAD><BODY>";
				content = content + mailInfo.bodyText;
				if (debug)
					System.out.println("LINKS SIZE = " + mailInfo.links.size());
				// Each collected link becomes its own paragraph after the body text.
				for (int i = 0; i < mailInfo.links.size(); i++) {
					String link = (String) mailInfo.links.elementAt(i);
					content = content + "<p><a href=\"" + link + "\">" + link + "</a><BR>\n";
				}
				content = content + "</BODY></HTML>";
				if (debug)
					System.out.println("CONTENT = " + content);
				message.setContent(content, "text/html");
			}
			message.setSubject(mailInfo.subject);
			// Set From: header field of the header.
			message.setFrom(new InternetAddress(mailInfo.fromAddress));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
			// Send message
			Transport.send(message);
		} catch (MessagingException me) {
			me.printStackTrace();
			server.printToLog(IOUtil.getStackTrace(me));
		}
		server.printToLog("email sent for [" + flatten(mailInfo.exportLocs) + "]");
	}

	void notifyDone() {
		// Tells the Server this thread's task has finished; run calls it last, after the callbacks
		// and logging.
		server.scheduleFinished(this);
	}

	private String getTruncatedFilePath(String fullname) {
		if (fullname == null)
			return null;
		// Backslashes become slashes and the part before the last slash is returned:
		// "C:\out\sales_0" gives "C:/out"; with no slash, or a slash at the very end, the
		// normalized string is returned whole.
		fullname = fullname.replace('\\', '/');
		int index = fullname.lastIndexOf('/');
		if (index == -1 || index >= fullname.length() - 1) {
			return fullname;
		} else {
			return fullname.substring(0, index);
		}
	}

	private String getTruncatedFileName(String fullname) {
		if (fullname == null)
			return null;
		// Same split, keeping the part after the last slash: "C:\out\sales_0" gives "sales_0".
		fullname = fullname.replace('\\', '/');
		int index = fullname.lastIndexOf('/');
		if (index == -1 || index >= fullname.length() - 1) {
			return fullname;
		} else {
			return fullname.substring(index + 1);
		}
	}

	private String getURLMapping(String url) {
		// Blank mappings give null; otherwise a trailing slash is ensured, so "reports" becomes
		// "reports/" before a file name is appended.
		if (url == null || url.trim().equals(""))
			return null;
		if (!url.endsWith("/")) {
			return url + "/";
		} else {
			return url;
		}
	}

	private void callBack(boolean success, ScheduleObject obj, Throwable e) {
		callBack(success, obj, null, e);
	}

	private void callBack(boolean success, ScheduleObject obj, String exportPath, Throwable e) {
		// With no callback class configured nothing is called.
		if (server.getSchedulerCallBackClass() == null)
			return;

		String methodName = "exportSucceeded";
		if (!success)
			methodName = "exportFailed";

		try {
			// The class is loaded and built through its no-argument constructor on every call,
			// then exportSucceeded(ScheduleObject, String) or exportFailed(ScheduleObject, String,
			// Throwable) is invoked; reflection errors are printed and swallowed so the export
			// goes on.
			Class objClass = Class.forName(server.getSchedulerCallBackClass());
			Constructor objCons = objClass.getConstructor(new Class[0]);
			Object callBackClass = objCons.newInstance(new Object[0]);
			Class schObj = Class.forName("sellerio.scheduler.ScheduleObject");
			Class stringObj = Class.forName("java.lang.String");
			Class throwableObj = Class.forName("java.lang.Throwable");
			Method objMethod = null;

			if (success) {
				objMethod = objClass.getMethod(methodName, new Class[] { schObj, stringObj });
				objMethod.invoke(callBackClass, new Object[] { obj, exportPath });
			} else {
				objMethod = objClass.getMethod(methodName, new Class[] { schObj, stringObj, throwableObj });
				objMethod.invoke(callBackClass, new Object[] { obj, exportPath, e });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private QbReport doSchedulerListener(QbReport report, String exportPath, ScheduleObject obj) {
		ListenerManager lm = server.getListenerManager();
		if (lm == null)
			return report;
		SchedulerListener sl = lm.getSchedulerListener();
		if (sl == null)
			return report;
		// The listener may return a different report, and that returned report is the one
		// exported.
		return sl.modifyBeforeExport(report, obj, exportPath);
	}

	private boolean setHTMLParameters(ScheduleObject obj, QbReport report) {
		// True for email types 0 and 2 when the report is not exporting dynamically; it decides
		// both whether chart HTML parameters are set and whether exported files are cleaned
		// afterwards.
		if (obj.getEmailType() == 0 || obj.getEmailType() == 2) {
			if (report.isDynamicExport())
				return false;
			else return true;
		} else return false;
	}

	private boolean isMapToColumn(Parameters params) {
		// True when every parameter maps to a column or has a default, and also true for an empty
		// list.
		for (int i = 0; i < params.size(); i++) {
			Param param = params.get(i);
			if (!param.isMapToColumn() && param.getDefaultValue() == null)
				return false;
		}
		return true;
	}

	/**
	 * Percent-encodes the characters that are unsafe in a link.
	 */
	public static String convertToUnicode2(String str) {
		// '#' is encoded first; a tab becomes five spaces, each then turning into %20 because
		// spaces are handled afterwards. The '%' character itself is left unchanged.
		str = replace(str, "#", "%" + Integer.toHexString('#'));
		str = replace(str, "\t", "     ");
		str = replace(str, " ", "%" + Integer.toHexString(' '));
		str = replace(str, "\\", "%" + Integer.toHexString('\\'));
		str = replace(str, "\n", "%" + Integer.toHexString('\n'));
		str = replace(str, "\"", "%" + Integer.toHexString('"'));
		str = replace(str, "\'", "%" + Integer.toHexString('\''));
		str = replace(str, ";", "%" + Integer.toHexString(';'));
		str = replace(str, ">", "%" + Integer.toHexString('>'));
		str = replace(str, "<", "%" + Integer.toHexString('<'));
		return str;
	}

	/**
	 *  Replace portion of string with new string
	 */
	public static String replace(String str, String pattern, String replace) {
		// Scans left to right and resumes after the inserted text, so a replacement containing the
		// pattern is not scanned again: replace("a#b#", "#", "%23") gives "a%23b%23".
		int patternInd = str.indexOf(pattern);
		int patternLen = pattern.length();
		int replaceLen = replace.length();
		while (patternInd >= 0) {
			String part1 = "";
			String part2 = "";
			if (patternInd != 0)
				part1 = str.substring(0, patternInd);

			if (patternInd + patternLen < str.length())
				part2 = str.substring(patternInd + patternLen);

			str = part1 + replace + part2;

			if (patternInd + replaceLen < str.length()) {
				patternInd = str.indexOf(pattern, patternInd + replaceLen);
			} else patternInd = -1;
		}
		return str;
	}

	/**
	 * Mail gathered for one recipient across a package: sender, type, subject and body from the
	 * first schedule naming it, plus attachments for type 0 and links for type 1; exportLocs feeds
	 * only the log lines.
	 */
	class MailInfo {
		String fromAddress = "";
		String subject = "";
		String bodyText = "";
		int emailType = 0;
		Vector attachmentBodyParts = new Vector();
		Vector links = new Vector();
		Vector exportLocs = new Vector();

		public MailInfo() {
		}
	}
}
