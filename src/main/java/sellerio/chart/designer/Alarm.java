package sellerio.chart.designer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Alarm is a single-shot or periodic alarm. Time is in millisecond.
 * 
 */

public class Alarm extends Thread {
	
	/**
	 * Used only to log the SecurityException that interrupt may throw in pleaseStop.
	 */
	private static final Logger LOGGER = Logger.getLogger(Alarm.class.getName());

	long sleepTime = 500;
	AlarmTarget target;
	long wakeTime = 0;
	boolean periodic;

	boolean pleaseStop = false;

	public Alarm(long mills, AlarmTarget at) {
		this(at, mills, (ThreadGroup) null);
	}

	public Alarm(AlarmTarget at, long mills) {
		this(at, mills, (ThreadGroup) null);
	}

	public Alarm(AlarmTarget at) {
		this(at, 500, (ThreadGroup) null);
	}

	/**
	 * Create an alarm.
	 */
	public Alarm(AlarmTarget at, long mills, ThreadGroup tg) {
		super(tg, "alarm");
		target = at;
		sleepTime = mills;
	}

	/**
	 * Set the alarm to be auto-repeat
	 */
	synchronized public void setPeriodic(boolean periodic) {
		this.periodic = periodic;
	}

	/**
	 * Change the sleeptime. If the new time is shorter than the old one, the
	 * pending alarm is cancelled (a periodic alarm is rescheduled instead).
	 */
	synchronized public void setSleepTime(long mill) {
		long old = sleepTime;

		sleepTime = mill;

		if (mill < old) // Cancel or reschedule the pending alarm.
			cancelSleep();
	}

	/**
	 * Restart the alarm.
	 */
	synchronized public void restart() {
		// wakeTime 0 means no alarm is pending; the run loop is woken only in that case.
		boolean wakeNow = (wakeTime == 0);

		wakeTime = System.currentTimeMillis() + sleepTime;

		if (wakeNow) {
			notify();
		}
	}

	/**
	 * Restart the alarm with the given sleep time.
	 */
	synchronized public void restart(long mills) {
		sleepTime = mills;
		restart();
	}

	/**
	 * Cancel the pending alarm. For a periodic alarm, the next wake time is
	 * recalculated from now instead.
	 */
	synchronized public void cancelSleep() {
		if (periodic) {
			restart();
		} else {
			wakeTime = 0;
		}
	}

	/**
	 * Invoke the target's onAlarm method when the wake time is reached.
	 */
	@Override public synchronized void run() {
		long now = 0;

		while (!pleaseStop) {
			try {
				// Polls at least every 100 ms, so an alarm can fire up to about 100 ms after its
				// wake time.
				wait(100);
			} catch (InterruptedException e) {
			}

			// A wakeTime of 0 or below means idle; the loop keeps polling without calling the
			// target.
			if (wakeTime <= 0 || pleaseStop)
				continue;

			now = System.currentTimeMillis();
			if (now < wakeTime)
				continue;

			// onAlarm runs on this thread while it holds the Alarm's lock, so a slow target delays
			// every synchronized method here.
			target.onAlarm(this);

			if (periodic) {
				// calculate the next wake time
				restart();
			} else {
				// A single-shot alarm goes idle until restart is called.
				wakeTime = 0;
			}
		}
	}

	/** Suspend the alarm */
	public void suspendAlarm() {
		// These fields are written without the lock, so the running thread may see the change only
		// after its next wait.
		periodic = false;
		wakeTime = 0;
	}

	public void resumeAlarm() {
		periodic = true;
		restart();
	}

	/**
	 * Ask the thread to stop and return immediately.
	 */
	public void pleaseStop() {
		// The loop checks this flag after each wait, so the thread stops within one poll interval
		// even if interrupt is not permitted.
		pleaseStop = true;

		// Interrupt the thread so it leaves its wait promptly.
		try {
			interrupt();
		}catch(SecurityException e){
			LOGGER.log(Level.FINEST,"Security exception",e);
		}
	}
}
