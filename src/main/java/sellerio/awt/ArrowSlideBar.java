package sellerio.awt;

import java.applet.AppletContext;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Slide bar with arrows at its ends for a value in [min, max]; the arrows move it by step. It
 * holds the value as an int scaled by PRECISION, giving two decimal places. While the knob is
 * dragged it fires action events with id 1, and id 0 once the value has settled.
 */
public class ArrowSlideBar extends Panel implements AdjustmentListener
{
    /**
     * 100 scrollbar units per unit of value: a value of 1.25 is held as 125.
     */
    private static final double PRECISION = 100.0;

    private Scrollbar bar;
    private transient ActionListener listener;
    String hintText;
    AppletContext app;

    public ArrowSlideBar(double min, double max, double step, boolean horz)
    {
        // min and max are swapped if given the wrong way round. The cast truncates toward zero, so
        // 0.129 becomes 12.
        int lo = (int) (Math.min(min, max) * PRECISION);
        int hi = (int) (Math.max(min, max) * PRECISION);
        // a Scrollbar's largest value is its maximum less the visible amount, here 1
        bar = new Scrollbar(horz ? Scrollbar.HORIZONTAL : Scrollbar.VERTICAL, lo, 1, lo, hi + 1);
        // A step below 0.01 would truncate to 0, so at least one unit is kept for both the arrows
        // and the track clicks.
        bar.setUnitIncrement(Math.max(1, (int) (step * PRECISION)));
        bar.setBlockIncrement(Math.max(1, (int) (step * PRECISION)));
        bar.setPreferredSize(horz ? new Dimension(100, 16) : new Dimension(16, 100));
        bar.addAdjustmentListener(this);
        bar.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                // Without an applet context no hint is shown.
                if (app != null) app.showStatus(hintText);
            }

            public void mouseExited(MouseEvent e)
            {
                if (app != null) app.showStatus("");
            }
        });

        setLayout(new BorderLayout());
        add("Center", bar);
    }

    public double getValue()
    {
        // 125 units give 1.25.
        return bar.getValue() / PRECISION;
    }

    /**
     * A value outside the range is set to the nearer end.
     */
    public void setValue(double value)
    {
        // Rounding, not truncating: 0.29 * 100 is 28.999999999999996, which would otherwise give
        // 28.
        bar.setValue((int) Math.round(value * PRECISION));
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        bar.setEnabled(b);
    }

    public void setHint(AppletContext app, String hintText)
    {
        this.app = app;
        this.hintText = hintText;
    }

    public synchronized void addActionListener(ActionListener l)
    {
        // AWTEventMulticaster chains every listener added into one field.
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // Id 1 while the knob is dragged, and 0 for a change that is not part of a drag.
        if (listener != null)
            listener.actionPerformed(new ActionEvent(this, e.getValueIsAdjusting() ? 1 : 0, ""));
    }
}
