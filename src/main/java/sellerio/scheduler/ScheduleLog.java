/*
 * Reads the schedule log and returns its failed export records as FailedScheduledJob objects. Each
 * call to getFailedScheduledJob rebuilds the static list by re-reading the whole file through
 * ReadDataFile, scanning for the begin marker and handing the reader to readFailedScheduledJob,
 * which consumes lines up to the matching end marker. Each call replaces the list with a new
 * Vector, so a list returned earlier does not change.
 */
package sellerio.scheduler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import sellerio.common.util.internal.ReadDataFile;

public class ScheduleLog {

  public static String SCHEDULE_LOG = "schedule.log";

  private static Vector<FailedScheduledJob> failedJobs;

  public static Vector<FailedScheduledJob> getFailedScheduledJob() throws Exception {
    init();
    return failedJobs;
  }

  private static void init() throws Exception {
    failedJobs = new Vector<FailedScheduledJob>();
    ReadDataFile readDataFile = new ReadDataFile();
    DataInputStream in = readDataFile.getInputStream(SCHEDULE_LOG);
    InputStreamReader inputStream = new InputStreamReader(in);
    BufferedReader reader = new BufferedReader(inputStream);
    String text = reader.readLine();

    while (text != null) {
      // The marker must match the whole line; any line outside a record is skipped.
      if (text.equals("EXPORT FAILS - BEGIN")) {
        FailedScheduledJob fJob = readFailedScheduledJob(reader);
        failedJobs.addElement(fJob);
      }
      text = reader.readLine();
    }
    // Close errors are ignored, so a completed parse is still returned.
    try {
      reader.close();
    } catch (Exception e) {}
    try {
      inputStream.close();
    } catch (Exception e) {}
    try {
      in.close();
    } catch (Exception e) {}
    try {
      readDataFile.close();
    } catch (Exception e) {}
  }

  private static FailedScheduledJob readFailedScheduledJob(BufferedReader reader)
      throws Exception {
    // A record holds three fixed lines (name, file location, time), then optional prefixed lines
    // in this order, then trace lines up to the end marker.
    String name = reader.readLine();
    String fileLoc = reader.readLine();
    String time = reader.readLine();
    StringBuffer stackTrace = new StringBuffer();
    String startDate = null;
    String endDate = null;
    String exportLoc = null;
    String tmp = reader.readLine();
    if (tmp != null && tmp.startsWith("SCHEDULE START DATE: ")) {
      // 21 is the length of "SCHEDULE START DATE: ", so only the value after the prefix is kept;
      // likewise 19 and 12 below.
      startDate = tmp.substring(21);
      tmp = reader.readLine();
    }
    if (tmp != null && tmp.startsWith("SCHEDULE END DATE: ")) {
      endDate = tmp.substring(19);
      tmp = reader.readLine();
    }
    if (tmp != null && tmp.startsWith("EXPORT LOC: ")) {
      exportLoc = tmp.substring(12);
      tmp = reader.readLine();
    }
    // Without an end marker this reads to end of file, and the outer loop then stops on null.
    while (tmp != null && !tmp.equals("EXPORT FAILS - END")) {
      stackTrace.append(tmp).append("\n");
      tmp = reader.readLine();
    }
    FailedScheduledJob fJob = new FailedScheduledJob(name, fileLoc, time,
        stackTrace.toString());
    fJob.setScheduleStartDate(startDate);
    fJob.setScheduleEndDate(endDate);
    fJob.setExportLocation(exportLoc);

    return fJob;
  }
}
