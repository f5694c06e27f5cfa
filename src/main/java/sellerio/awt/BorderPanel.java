package sellerio.awt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * AWT panel framed by an etched line, with an optional label set into the top of the frame. The
 * gap is the space between the frame and the panel's contents.
 */
public class BorderPanel extends Panel
{
    private String label;
    private int gap = 5;

    public BorderPanel()
    {
        this(null);
    }

    public BorderPanel(String label)
    {
        this.label = label;
    }

    public void setGap(int gap)
    {
        this.gap = gap;
        invalidate();
    }

    /**
     * The height of the label, or 0 when there is none.
     */
    private int labelHeight()
    {
        if (label == null || label.length() == 0 || getFont() == null)
            return 0;
        return getFontMetrics(getFont()).getHeight();
    }

    @Override
    public Insets getInsets()
    {
        int top = Math.max(2, labelHeight());
        return new Insets(top + gap, 2 + gap, 2 + gap, 2 + gap);
    }

    @Override
    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        int lh = labelHeight();
        int top = lh / 2;

        // etched frame: a dark line with a light one inside it
        g.setColor(Color.gray);
        g.drawRect(0, top, w - 2, h - top - 2);
        g.setColor(Color.white);
        g.drawRect(1, top + 1, w - 2, h - top - 2);

        if (lh > 0)
        {
            FontMetrics fm = g.getFontMetrics(getFont());
            int x = 8;
            g.setColor(getBackground());
            g.fillRect(x - 2, 0, fm.stringWidth(label) + 4, lh);
            g.setColor(getForeground());
            g.setFont(getFont());
            g.drawString(label, x, fm.getAscent());
        }
        super.paint(g);
    }
}
