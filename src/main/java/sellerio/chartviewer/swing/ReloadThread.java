/*
 * Reloads the viewer's 3D panel every delaytime milliseconds, skipping a pass while it is still
 * loading; finish becomes true once a sleep is interrupted or the loop ends.
 */
package sellerio.chartviewer.swing;

public class ReloadThread extends Thread
{
	Viewer viewer;
	long delaytime = 0;
	public boolean please_stop = false;
	boolean finish = false;

	public ReloadThread(Viewer vp)
	{
		viewer = vp;
	}

	public void setTime(long millsec)
	{
		delaytime = millsec;
	}

	public void pleaseStop()
	{
		please_stop = true;
		interrupt();
	}

	public void run()
	{
		while(!please_stop)
		{
			try{
				sleep(delaytime);

			}catch(Exception ex)
			{
				finish = true;
				continue;
			}
			// Rechecked after waking, so a stop requested during the sleep skips the reload.
			if(please_stop)
				break;

			if(!viewer.v3DPanel.loading)
				viewer.v3DPanel.do_Reload();
		}

		finish = true;

	}
}
