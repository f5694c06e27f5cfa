package sellerio.common.swing;

import java.applet.AppletContext;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JToggleButton;

/**
 * Toggle button of a toolbar that shows its hint in the status bar while the mouse is over it.
 */
public class ToggleButton extends JToggleButton implements MouseListener
{
    CanShowHint hint;
    String hintText;
    AppletContext app;

    public ToggleButton()
    {
    }

    /**
     * The tooltip is always set; the hint goes to a CanShowHint target or, failing that, to an
     * AppletContext's status line.
     */
    public final void setHint(Object app, String hintText)
    {
        // Each call adds this listener again, so a button should get setHint once.
        setToolTipText(hintText);
        addMouseListener(this);
        this.hintText = hintText;
        // A CanShowHint target takes precedence; any other object, or null, leaves just the
        // tooltip.
        if (app instanceof CanShowHint)
            hint = (CanShowHint) app;
        else if (app instanceof AppletContext)
            this.app = (AppletContext) app;
    }

    public void mouseEntered(MouseEvent e)
    {
        if (hint != null) hint.showHint(hintText);
        if (app != null) app.showStatus(hintText);
    }

    public void mouseExited(MouseEvent e)
    {
        // An empty text clears what mouseEntered showed.
        if (hint != null) hint.showHint("");
        if (app != null) app.showStatus("");
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }
}
