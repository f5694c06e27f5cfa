/*
 * Reloads the viewer's report canvas over and over: run sleeps delaytime milliseconds, then
 * reloads unless a load is in progress. pleaseStop sets the flag and interrupts the sleep.
 */
package sellerio.reportdesigner.ReportViewer.swing;

public class ReloadThread extends Thread
{
Viewer viewer;
long delaytime;
public boolean please_stop=false;
boolean finish=false;
public ReloadThread(Viewer vp)
 {
  delaytime=0;
  viewer=vp;
 }
public void setTime(long millsec)
{
 delaytime=millsec ;
}

public void pleaseStop()
{
 please_stop=true;
 interrupt();
}
public void run()
{
 while(!please_stop)
 {
  try{
    sleep(delaytime);
   }
  catch(Exception ex)
  {
   finish=true;	
   continue;
   }
  if(please_stop) break;
   if(!viewer.reportCanvas.loading) viewer.reportCanvas.do_Reload();
 }	
 finish=true;
}
}
