package sellerio.reportdesigner.ReportViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

    private javax.swing.Timer showTimer = null;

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
     * Runs on the event thread; the data box reappears at the new position delaytime milliseconds
     * after the last move, without pausing UI handling.
     */
    public void mouseMoved(MouseEvent e) {
        final int x = e.getX();
        final int y = e.getY();
        try {
            reportCanvas.removeDataBox(x, y);
            // Any exception is ignored and the box is then not shown.
            if (showTimer != null) {
                showTimer.stop();
            }
            showTimer = new javax.swing.Timer((int) delaytime, new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    try {
                        reportCanvas.showDataBox(x, y);
                    } catch (Exception e2) {
                    }
                }
            });
            showTimer.setRepeats(false);
            showTimer.start();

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
