/*
 * Pools QbReport objects keyed by report path and, for reports, by their Properties. getObject
 * either builds an unpooled object or looks in the pool through getFromPool. On a miss or a stale
 * file, replaceFromPool builds a new object and adds it, overwrites an idle entry, or hands it out
 * unpooled. Callers give objects back with close, which only marks the entry idle. A daemon thread
 * calls cleanup once a day to drop idle entries.
 */
package sellerio.common.server;

import java.applet.Applet;
import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import sellerio.common.util.internal.QbDebug;
import sellerio.reportdesigner.ReportAPI.QbReport;

public class QbObjectPool {
    /**
     * Interval in milliseconds: 24 * 3600 * 1000.
     */
    static final long CLEANUP_TIME = 86400000; // cleanup for 1 day
    /**
     * Static, so setCapacity changes the limit for every pool. A value of 0 or less makes
     * getObject skip the pool entirely.
     */
    static int CAPACITY = 30;
    boolean DEBUG = true;

    Vector pool;
    CleanupThread ct;

    public QbObjectPool () {
        pool = new Vector();
        debug("CAPACITY = " + CAPACITY);
        ct = new CleanupThread(this, CLEANUP_TIME);
        ct.start();
    }

    public static void setCapacity(int c) {
        CAPACITY = c;
    }

    public static int capacity() {
        try {
            return CAPACITY;
        }
        catch (Throwable e) {
            return 0;
        }
    }

    private static void debug(String msg) {
        QbDebug.println(2, "ConnectionPool - " + msg);
    }

    static boolean initDEBUG() {
        File debugFile = new File("debug_conn_pool.conf");
        return debugFile.exists();
    }

    public int size() {
        return pool.size();
    }

    /**
     * Rebuilds the pool from in-use entries only, so an object closed earlier is released at the
     * next daily pass.
     */
    public synchronized void cleanup() {
        debug("running cleanup");
        Vector newPool = new Vector();
        Iterator it = pool.iterator();
        while (it.hasNext()) {
            QbObjectDetail cd = (QbObjectDetail) it.next();
            if (cd.isUsed())
                newPool.add(cd);
        }
        pool = newPool;
        debug("cleanup finished");
    }

    /**
     * Returns a pair: element 0 is the object, element 1 is TRUE when it was newly built or
     * replaced and FALSE when an existing pooled object is reused. With forceAllocate, a new
     * object is always built and added to the pool.
     */
    public Object[] getObject(String rptLoc, Properties props, boolean isReport, boolean forceAllocate) throws Exception {
        debug("size [" + this.size() + "] capacity [" + this.capacity() + "]");
        try {
            if (this.capacity() <= 0)
                return this.allocateObject(rptLoc, props, isReport,false);
            if (forceAllocate)
                return this.allocateObject(rptLoc, props, isReport, true);
        }
        catch (SQLException se) {
            /** fail to allocate object from url, so attempt to get one from the pool **/
            debug("failed to allocate object");
            return this.getFromPool(rptLoc, props, isReport);
        }
        return this.getFromPool(rptLoc, props, isReport);
    }

    /**
     * Matches by identity and only clears the in-use flag. An object that was never pooled is
     * ignored.
     */
    public void close(Object obj) {
        Iterator it = pool.iterator();
        while (it.hasNext()) {
            QbObjectDetail cd = (QbObjectDetail) it.next();
            if (cd.obj == obj) {
                cd.setUsed(false);
                debug("decrementing pool: [" + cd.url + "] use = " + cd.isUsed());
                return;
            }
        }
    }

    /**
     * When added to the pool, the new entry starts out marked in use, because QbObjectDetail sets
     * the flag in its constructor.
     */
    synchronized Object[] allocateObject(String url, Properties info, boolean isReport, boolean addToPool) throws Exception {
        Object[] c = new Object[2];
        c[0] = createObject(url, info,isReport);
        c[1] = Boolean.TRUE;
        debug("allocating new object [" + url + ":" + c[0] + "]");
        if (addToPool) {
            pool.add(new QbObjectDetail(c[0], url, info));
            debug("adding connection to pool");
        }
        return c;
    }

    Object createObject(String url, Properties info, boolean isReport) throws Exception {
	debug("NEW QBREPORT..............................");
	return new QbReport ((Applet)null,url,(Object[])null,(Object[])null,info);
    }

    /**
     * Checks run in order for each entry. First, an entry recorded before the file's current
     * modification time sends the whole request to replaceFromPool. Then, for reports, the
     * Properties must match, the path must match, and the object must be non-null.
     */
    synchronized Object[] getFromPool(String url, Properties info, boolean isReport) throws Exception {
        debug("looking for object from pool [" + url + "]");
        Object[] c = new Object[2];
        Iterator it = pool.iterator();
        while (it.hasNext()) {
            QbObjectDetail cd = (QbObjectDetail) it.next();
	    File file = new File (url);

	    if (cd.lastModified < file.lastModified())
		 return replaceFromPool (url, info, isReport);

	    if (isReport && !cd.info.equals (info))
		continue;

            if (!cd.url.equals(url))
                continue;

	    if (cd.obj == null)
		continue;

	    else {
	    	// setUsed(true) returns null for an entry that is already in use, so a busy object is
	    	// skipped and never shared.
	    	c[0] = cd.setUsed(true);

		if (c[0] == null)
		    continue;

		debug("using object from pool [" + url + "] use = " + cd.obj);
		c[1] = Boolean.FALSE;
		return c;
	    }
        }
        return replaceFromPool(url, info, isReport);
    }

    /**
     * Always builds a new object first. It is added while the pool is under capacity; otherwise it
     * overwrites the first idle entry. If every entry is busy, it is returned without being
     * pooled.
     */
    Object[] replaceFromPool(String url, Properties info, boolean isReport) throws Exception {
        Object[] c = this.allocateObject(url, info, isReport,false);
        if (this.size() < this.capacity()) {
            pool.add(new QbObjectDetail(c[0], url, info));
            debug("adding connection to pool");
            return c;
        }

        Iterator it = pool.iterator();
        while (it.hasNext()) {
            QbObjectDetail cd = (QbObjectDetail) it.next();
            if (cd.isUsed())
                continue;
            return replace(cd, url, info, c[0]);
        }
        debug("pool is over capacity limit, allocating new connection outside of pool");
        return c;
    }

    /**
     * Reuses the entry slot in place for the new object and marks it in use. The entry's
     * lastModified is not refreshed here.
     */
    synchronized Object[] replace(QbObjectDetail cd, String url, Properties info, Object newObj) throws Exception {
        debug("replacing from pool");
        cd.obj = newObj;
        cd.url = url;
        cd.info = info;
        cd.setUsed(true);
        Object[] c = new Object[2];
        c[0] = cd.obj;
        c[1] = Boolean.TRUE;
        return c;
    }

    class QbObjectDetail {
        boolean use = false;
        Object obj;
        String url;
        Properties info;
	long lastModified;

        QbObjectDetail(Object object, String url, Properties dbinfo) {
            this.obj = object;
            this.url = url;
            this.info = dbinfo;
	    // File.lastModified returns 0 for a missing file, so such an entry never counts as stale.
	    lastModified = (new File (url)).lastModified();
            use = true;
        }

        boolean isUsed() {
            return use;
        }

        /**
         * Synchronized so two callers cannot both claim an idle entry. Claiming a busy entry
         * returns null; every other call sets the flag and returns the object.
         */
        synchronized Object setUsed(boolean b) {
            if (use && b) /** already in use, so it cannot be handed out again **/
                return null;
            else {
                use = b;
                return obj;
            }
        }
    }

    class CleanupThread extends Thread {
        QbObjectPool conPool;
        long myInterval;
        boolean myState = true;

        CleanupThread(QbObjectPool cp, long interval) {
            super();
            setDaemon(true);
            conPool = cp;
            myInterval = interval;
        }

        /**
         * An interrupt only cuts the sleep short and triggers an early cleanup. setState(false)
         * ends the loop after the current pass.
         */
        public void run() {
            while (myState) {
                try {
                    sleep(myInterval);
                }
                catch (InterruptedException ie) {
                }
                conPool.cleanup();
            }
        }

        void setState(boolean state) {
            myState = state;
        }
    }

}
