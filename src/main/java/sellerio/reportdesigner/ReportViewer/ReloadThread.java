/*
 * Background reload loop: after each delaytime sleep, it reloads the viewer's canvas unless a load
 * is already running, until pleaseStop sets the flag and interrupts the sleep.
 */
package sellerio.reportdesigner.ReportViewer;

public class ReloadThread extends Thread{

	Viewer viewer;
	long delaytime = 0;
	public boolean please_stop = false;
	boolean finish = false;

	public ReloadThread(Viewer vp) {
		viewer = vp;
	}

	public void setTime(long millsec) {
		delaytime = millsec;
	}

	public void pleaseStop() {
		please_stop = true;
		interrupt();
	}

	public void run() {

		while(!please_stop) {
			try {
				sleep(delaytime);
			}catch(Exception ex) {
				finish = true;
				continue;
			}

			if(please_stop){
				break;
			}

			if(!viewer.reportCanvas.loading) {
				viewer.reportCanvas.do_Reload();
			}
		}
		finish = true;
	}
}
