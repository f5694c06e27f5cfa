package sellerio.awt;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

/**
 * Button showing an image, drawn raised while its state is off and sunken while it is on. A click
 * fires an action event and leaves the state alone: the listener reads the state and sets the new
 * one with setState.
 */
public class ImageToggle extends CanvasAction
{
    private Image image;
    /**
     * Starts off, so the button is drawn raised.
     */
    private boolean state = false;
    String hintText;
    AppletContext app;

    public ImageToggle(Image image)
    {
        this.image = image;
    }

    public boolean getState()
    {
        return state;
    }

    public void setState(boolean state)
    {
        this.state = state;
        repaint();
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        repaint();
    }

    public void setHint(AppletContext app, String hintText)
    {
        this.app = app;
        this.hintText = hintText;
    }

    @Override
    public Dimension getPreferredSize()
    {
        // getWidth and getHeight are -1 while the image loads, so at least 1 pixel is used. The
        // extra 6 pixels leave room for the 3D edge.
        int w = image == null ? 16 : Math.max(1, image.getWidth(this));
        int h = image == null ? 16 : Math.max(1, image.getHeight(this));
        return new Dimension(w + 6, h + 6);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    @Override
    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        g.setColor(Color.lightGray);
        // fill3DRect draws raised when its last argument is true, so the off state looks raised.
        g.fill3DRect(0, 0, w, h, !state);
        if (image != null)
        {
            // a pressed button's image sits one pixel lower and to the right
            int d = state ? 1 : 0;
            // The image is centred; an image larger than the button has a negative offset and is
            // cut at its edges.
            g.drawImage(image, (w - image.getWidth(this)) / 2 + d, (h - image.getHeight(this)) / 2 + d, this);
        }
        if (!isEnabled())
        {
            // A half-transparent grey over everything marks the button as disabled.
            g.setColor(new Color(192, 192, 192, 128));
            g.fillRect(0, 0, w, h);
        }
    }

    public void mousePressed(MouseEvent e)
    {
        // A disabled button fires nothing. The id is always 0, and the listener reads getState to
        // tell the state.
        if (isEnabled())
            fireEvent(this, 0);
    }

    public void mouseEntered(MouseEvent e)
    {
        if (app != null) app.showStatus(hintText);
    }

    public void mouseExited(MouseEvent e)
    {
        if (app != null) app.showStatus("");
    }
}
