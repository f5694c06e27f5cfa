/*
 * Label that paints its whole area in one color, inside a black line border, with a fixed 50x20
 * minimum and preferred size.
 */
package sellerio.common.swing.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

/**
 * Shows a single color inside a black border of the given thickness.
 */
public class ColorLabel extends JLabel
{
    /**
     * When null, nothing is filled.
     */
    Color color;

    public ColorLabel(Color color, int borderWidth)
    {
        this.color = color;
        setBorder(new LineBorder(Color.black, borderWidth));
        setMinimumSize(new Dimension(50, 20));
        setPreferredSize(new Dimension(50, 20));
    }

    public void setColor(Color color)
    {
        this.color = color;
        // Repaints so that the new color shows at once.
        repaint();
    }

    public Color getColor()
    {
        return color;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (color != null)
        {
            g.setColor(color);
            // Fills the whole component; the border is drawn afterwards, and the label's own text
            // or icon is never painted.
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
