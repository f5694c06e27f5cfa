/*
 * Launches the chart designer window behind a loading screen. The constructor creates and starts
 * an Alarm with 100L and this manager as its target, and loadView shows the loading screen and
 * restarts that alarm. onAlarm, the AlarmTarget callback, builds a ChartPanel and a ChartMain and
 * updates the loading text at each stage. It then shows the designer, hides the loading screen and
 * calls resumeButton on the InitPanel. On any failure it shows an error, attempts a server logout
 * and still resumes the button.
 */
package sellerio.chart.designer;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.ImageCanvas;
import sellerio.common.swing.LoadingScreen;
import sellerio.common.swing.MessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartDesignManager	implements AlarmTarget
{
    private static final Logger LOGGER = Logger.getLogger(ChartDesignManager.class.getName());

    /**
     * Created lazily on the first showLoadingScreen and reused afterwards; hideLoadingScreen and
     * setLoadingScreenText do nothing while it is null.
     */
    LoadingScreen loadscr;
    ImageCanvas logo = null;
    String query;
    Alarm alarm;
    boolean runview = false;
    InitPanel initPanel;
    JFrame parentFrame;
    ChartMain designer;
    
    String loginUser;
    
    public ChartDesignManager(JFrame f, InitPanel p)
    {
        alarm = new Alarm(100L, this);
        alarm.start();
        parentFrame = f;
        initPanel = p;
    }

    private void hideLoadingScreen()
    {
        if(loadscr != null)
        {
            loadscr.setVisible(false);
        }
    }

    private void setLoadingScreenText(String text)
    {
        if(loadscr != null)
        {
            loadscr.setText(text);
        }
    }

    private void showLoadingScreen()
    {
        try {
            if(loadscr == null)
            {
                String logoName = ServerMessage.imagesPath + "cyberLogo.gif";
                Applet applet = ServerMessage.getApplet();
                // Without an applet, the logo is read through the frame's toolkit and MediaTracker
                // waits at most 5000 ms for it. With an applet, the path is resolved against the
                // applet's document base.
                if(applet == null)
                {
                	Image image = parentFrame.getToolkit().getImage(logoName);
                    logo = new ImageCanvas(image);
                    MediaTracker tracker = new MediaTracker(logo);
                    tracker.addImage(image, 0);
                    tracker.waitForID(0, 5000L);
                }
                else
                {
                    URL u = new URL(applet.getDocumentBase(), logoName);
                    logo = new ImageCanvas(u);
                }
                loadscr = new LoadingScreen(parentFrame, logo);
                setLoadingScreenText(LanguageEncoder.getText("Loading..."));
            }
            loadscr.setVisible(true);
        } catch (Throwable t) {
        	LOGGER.log(Level.WARNING, "Failed to load splash screen", t);
        }
    }
    
    public boolean loadView()
    {
        runview = false;
        // Always returns true, because loadchartView does.
        return loadchartView();
    }

    private boolean loadchartView()
    {
        query = null;
        showLoadingScreen();
        // restart is used because the alarm was already started in the constructor.
        alarm.restart();
        return true;
    }
  
    /**
     * synchronized, so two calls on the same manager run one after the other rather than
     * interleaving.
     */
    @Override
    public synchronized void onAlarm(Alarm alarmSource)
    {
        setLoadingScreenText(LanguageEncoder.getText("Retrieving data..."));
        try
        {
        		ChartPanel cpanel = new ChartPanel(null);
        		setLoadingScreenText(LanguageEncoder.getText("Loading..."));
        		designer = new ChartMain(cpanel);
                designer.manager = this;
        		setLoadingScreenText(LanguageEncoder.getText("Initializing..."));
        		designer.init();
        		setLoadingScreenText(LanguageEncoder.getText("Launching..."));
  	            // The login user is applied after init and before the window becomes visible; it
  	            // is null if setLoginUser was never called.
  	            designer.setLoginUser(loginUser);
        		designer.setVisible(true);
        		hideLoadingScreen();
        		initPanel.resumeButton();
        } 
        catch(Throwable t)
        {
        	LOGGER.log(Level.SEVERE, "Failed to launch ChartDesigner", t);
        	// The error dialog shows the Throwable's toString.
        	new MessageDialog(parentFrame, LanguageEncoder.getText("Error")).show(t.toString());
            hideLoadingScreen();
            try
            {
                // Logout failures are logged at FINEST and swallowed, so resumeButton below always
                // runs.
                initPanel.logoutFromServer();
            }
            catch(Exception logoutEx)
            {
	        	LOGGER.log(Level.FINEST, "Failed to log out from server", logoutEx);
            }
        	initPanel.resumeButton();
        }
    }
  
    public ChartMain getDesigner()    {
        return designer;
    }

    public InitPanel getInitPanel() {
        return initPanel;
    }
    
    public void setLoginUser(String user) {
    		loginUser = user;
    }

}
