/*
 * Holds the details of one failed scheduled job. Its name, file location, export time and error
 * stack trace are fixed by the constructor, while the export location and the schedule's start and
 * end dates stay null until code in this package sets them. Each getter returns its value as
 * stored.
 */
package sellerio.scheduler;

public class FailedScheduledJob {
    String name;
    String fileLoc;
    String exportTime;
    String stackTrace;
    String startDate = null;
    String endDate = null;
    String exportLoc = null;

    /**
     * the constructor
     * @param name the scedule job name
     * @param fileLoc the SCD file location
     * @param exportTime the export time
     * @param stackTrace the Error Stack Trace
     */

    public FailedScheduledJob(String name, String fileLoc, String exportTime, String stackTrace) {
        this.name = name;
        this.fileLoc = fileLoc;
        this.exportTime = exportTime;
        this.stackTrace = stackTrace;
    }

    /**
     * These setters are package-private, so only scheduler classes can fill in the optional fields
     * after construction.
     */
    void setExportLocation(String loc) {
        exportLoc = loc;
    }

    void setScheduleStartDate(String sDate) {
        startDate = sDate;
    }

    void setScheduleEndDate(String eDate) {
        endDate = eDate;
    }
    
    public String getScheduledJobName(){
        return name;
    }
    
    public String getFileLocation(){
        return fileLoc;
    }
    
    public String getExportTime(){
        return exportTime;
    }
    
    public String getStackTrace(){
        return stackTrace;
    }
    
    public String getExportLocation(){
        return exportLoc;
    }
    
    public String getScheduleStartDate(){
        return startDate;
    }
    
    public String getScheduleEndDate(){
        return endDate;
    }
}
