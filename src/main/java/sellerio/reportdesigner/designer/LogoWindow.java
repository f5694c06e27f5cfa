/*
 * Shows the logo panel in an undecorated window, centered on screen, while the main frame is
 * hidden. The constructor builds and packs the window. run, on this thread, shows it until
 * closeWindow sets the stop flag or the frame becomes visible, then hides it and calls
 * resetLogoWindow on the frame.
 */
package sellerio.reportdesigner.designer;

import javax.swing.JWindow;

public class LogoWindow extends Thread {

    private ReportMain reportMain;
    private JWindow window;

    private boolean pleaseStop = false;

    public LogoWindow(ReportMain reportMain) {
        this.window = new JWindow(reportMain);
        this.reportMain = reportMain;
        reportMain.addNotify();
        window.addNotify();

        init();
        setPosition();
    }

    private void init() {
        LogoPanel logoPanel = new LogoPanel();
        window.setContentPane(logoPanel);

    }

    private void setPosition() {
        window.pack();
        window.setLocationRelativeTo(null);
    }

    void closeWindow() {
        pleaseStop = true;
        window.setVisible(false);
        window.removeNotify();
        reportMain.resetLogoWindow();
    }

    public void run() {
        window.setVisible(true);
        while (!pleaseStop && !reportMain.isVisible()) {
            try {
                // Polls every three seconds. An interrupt is swallowed, so the loop only re-checks
                // its two conditions.
                sleep(3000);
            } catch (InterruptedException ex) {
            }
        }
        window.setVisible(false);
        reportMain.resetLogoWindow();

    }

}
