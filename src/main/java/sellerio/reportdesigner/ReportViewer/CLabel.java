/*
 * AWT label subclass that re-exports Label's alignment constants, so callers can pass CLabel.LEFT,
 * CENTER or RIGHT.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Label;

public class CLabel extends Label
{
    public final static int LEFT = Label.LEFT;

    public final static int CENTER = Label.CENTER;

    public final static int RIGHT = Label.RIGHT;

    public CLabel()
    {
        super();
    }

    public CLabel(String label)
    {
        super(label);
    }

    public CLabel(String text, int alignment)
    {
        super(text, alignment);
    }
}
