/*
 * Polls the server's shared schedule list on a daemon thread and starts an ExportThread for each
 * entry whose exportNow accepts the current time, with a cap on how many run at once. Exports past
 * the cap wait in a queue. When scheduleFinished is called with a finished export, it starts
 * queued exports in arrival order. The scan and the promotion are both synchronized on this
 * object, so the running and waiting queues change under one lock.
 */
package sellerio.common.server;

import java.util.Vector;

import sellerio.scheduler.ScheduleObject;

public class RunScheduleThread extends Thread{

    private long delaytime = 1000; //default delay time = 1sec.

    private boolean please_stop = false;

    private Server scheduler;

    private boolean debug = false;
    
    private int limit = -1;
    
    private Vector running = new Vector();
    
    private Vector waiting = new Vector();

    public RunScheduleThread(Server scheduler)
    {
        setDaemon(true);
        this.scheduler = scheduler;
        // A limit of -1 disables the cap; any other value bounds the size of running.
        limit = scheduler.getExportThreadLimit();
    }

    public void setTime(long millsec)
    {
        delaytime = millsec;
    }

    public void pleaseStop()
    {
        please_stop = true;
        // Interrupting wakes the thread from sleep, so it exits without waiting out delaytime.
        this.interrupt();
    }

    @Override
	public void run()
    {
        while (!please_stop) {
            try {

                sleep(delaytime);

                if(scheduler.scheduleList.size() == 0) {
                    continue;
                }

                long curTime = System.currentTimeMillis();
		    // The scan runs only in the first 999 ms of each 30-second window. Example: a time of
		    // 60,500 ms leaves 500, so it scans; 61,200 leaves 1,200, so it is skipped.
		    if (curTime%30000 < 999) {
                    runScheduleTask(curTime);
		    }
            } catch (Exception ex) {

                continue;
            }

            if (please_stop) break;
        }
    }

    synchronized void runScheduleTask(long cal)throws Exception
    {
        
        int listSize = scheduler.scheduleList.size();
        for(int i=0;i<listSize;i++) {
            ScheduleObject obj = scheduler.scheduleList.elementAt(i);
            if(debug)
                System.out.println(" \t\t>> EXPORT TO " + obj.getExportLocation());
            if(obj.exportNow(cal)) {
                if(debug)
                    System.out.println(" EXPORT NOW!!");
                ExportThread exportThread = new ExportThread(scheduler, obj);
                if (limit != -1 && running.size() >= limit)
				{
					System.out.println("adding thread to waiting queue");
					waiting.add(exportThread);
				}
				else
				{
					System.out.println("starting thread and add to run queue");
					exportThread.start();
					running.add(exportThread);
				}
            }
            //check the deletion of this schedule obj., delete job once it's finished
            if(obj.deleteJob()) {
                // Decrementing both listSize and i makes the loop visit the next entry, which has
                // shifted into index i, instead of skipping it.
                scheduler.scheduleList.removeElementAt(i);
                listSize--;
                i--;
            }
            
            
        }
    }
    
    synchronized void scheduleFinished(ExportThread et)
	{
		 running.remove(et);
		 System.out.println("removing thread from waiting queue");
		 // Starts queued exports first in, first out until the cap is reached again; with limit -1
		 // nothing is ever queued here.
		 while (waiting.size() > 0 && running.size() < limit)
		 {
		 	System.out.println("waiting size [" + waiting.size() + "] running size [" + running.size() + "]");
			et = (ExportThread) waiting.remove(0);
			et.start();
			running.add(et);
		 }
	}
}
