package sellerio.common.server;

/**
 * Thread class that periodically deletes generated page files and
 * DHTML viewer buffer files to avoid running out of disk space.
 * 
 * The default interval is 1 hour = 3600000 millisec.
 */
public class CleanupPageFilesTableThread extends Thread {

    /** Default sleep time. */
    private long delaytime = 3600000; // default is 1 hour = 3600000 millisec

    /** Flag to stop the thread. */
    private boolean please_stop = false;

    /** Server object. */
    private Server server;
    
    /** 
     * Constructor, makes the thread a daemon and does the initial cleanup.
     */
    public CleanupPageFilesTableThread(Server server) {
        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
        this.server = server;
        // remove the page files
        server.deleteAllPageFiles();
        // remove the files in the dhtml viewer buffer
        server.deleteAllDHTMLViewerFiles();
    }

    /**
     * Set time interval.
     */
    public void setTime(long millsec) {
        // A sleep already in progress keeps the old interval; the new one applies from the next
        // cycle.
        delaytime = millsec;
    }
    /**
     * Set value of stop flag to true.
     */
    public void pleaseStop() {
        please_stop = true;
        // The interrupt ends the current sleep so the thread can stop without waiting out the
        // interval.
        interrupt();
    }

    /**
     * This is the main method of thread class.
     */
    public void run() {
        while (!please_stop) {
        	try {
                // Old files are first removed after one full interval, since the constructor
                // already cleared everything. Each cleanup swallows its own exceptions, so one
                // failure does not skip the other.
                sleep(delaytime);
	            // delete old page files
	            try {
	            	server.cleanupPageFiles();
	            } catch (Exception e) {}
	            // delete old files in the dhtml viewer buffer
	            try {
	            	server.cleanupdhtmlViewerBuffer();
	            } catch (Exception e) {}
        	} catch (Exception ex) {}
            // The interrupt from pleaseStop lands in the outer catch, and this check exits before
            // the next sleep.
            if (please_stop) {
            	break;
            }
        }
    }
}
