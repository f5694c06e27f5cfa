/*
 * Runs as a daemon thread that sleeps for a set delay, 60000 ms by default, then calls refreshList
 * on the scheduler, until pleaseStop sets the flag and interrupts the sleep.
 */
package sellerio.scheduler;

public class RefreshScheduleThread extends Thread
{ private long delaytime = 60000;
  private boolean please_stop = false;
  private Scheduler data;

  public RefreshScheduleThread(Scheduler data)
  { setDaemon(true);
    this.data = data;
  }

  public void setTime(long millsec)
  { delaytime = millsec;
  }

  public void pleaseStop()
  { please_stop = true;
    interrupt();
  }

  public void run()
  { while (please_stop == false)
    { try
      { sleep(delaytime);
        data.refreshList();
      }
      catch (Exception ex)
      {
      }
    }
  }
}
