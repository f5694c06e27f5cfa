package sellerio.reportdesigner.ReportViewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * A Thread class remember if user moves mouse over a selected ViewComponent on
 * design canvas.
 */

public class MouseThread extends Thread implements MouseMotionListener {
    /**
     * delaytime
     */
    long delaytime = 300;

    /**
     * reference of ReportCanvas
     */
    ReportCanvas reportCanvas = null;

    /**
     * constructor
     *
     * @param reportCanvas reference of ReportCanvas
     */
    public MouseThread(ReportCanvas reportCanvas) {
        super(reportCanvas);
        this.reportCanvas = reportCanvas;
    }

    /**
     * Runs on the event thread, so the sleep pauses UI handling for delaytime milliseconds before
     * the data box reappears at the new position.
     */
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        try {
            reportCanvas.removeDataBox(x, y);
            // Any exception, including an interrupt during the sleep, is ignored and the box is
            // then not shown.
            this.sleep(delaytime);
            reportCanvas.showDataBox(x, y);

        } catch (Exception e1) {
        }
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * make thread interrupt
     */
    public void pleaseStop() {
        this.interrupt();
    }
}
