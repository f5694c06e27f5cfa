/*
 * Wraps an integer JSlider so it holds decimal values to two places: each value is multiplied by
 * PRECISION on the way in and divided on the way out. setHint also registers the slider as its own
 * mouse listener. Hovering then sends the hint text to a CanShowHint or an AppletContext, and
 * leaving clears it.
 */
package sellerio.common.swing;

import java.applet.AppletContext;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class ArrowSlideBar extends JSlider implements MouseListener
{ 
    private static final double PRECISION = 100.0;
    
    CanShowHint hint;
    String hintText;

    AppletContext app;
    
	public ArrowSlideBar(double min, double max, boolean horz)
	{
	    // Bounds are truncated rather than rounded, so min 0.567 becomes 56. By contrast,
	    // setDValue(1.234) rounds to 123 and reads back as 1.23.
	    super(horz ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL,
	          (int)(min*PRECISION), (int)(max*PRECISION), (int)(min*PRECISION));
	}

	public double getDValue()
	{
        return 1.0*super.getValue()/PRECISION;
	}
	
	public void setDValue(double f)
	{
		super.setValue((int)Math.round(f*PRECISION));
	}
	
	public float getFValue()
	{
	    return (float)(1.0*super.getValue()/PRECISION);
	}

	public void setFValue(float f)
	{
        super.setValue((int)Math.round(f*PRECISION));
    }

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
        if(hint != null) hint.showHint(hintText);
        if(app != null) app.showStatus(hintText);
	}

	public void mouseExited(MouseEvent e)
	{
        if(hint != null) hint.showHint("");
        if(app != null) app.showStatus("");
	}
	
	public final void setHint(Object app, String hintText)
	{
	    setToolTipText(hintText);
	    addMouseListener(this);
	    // A CanShowHint target takes precedence over an AppletContext; for any other object only
	    // the tooltip is set.
	    if(app instanceof CanShowHint)
	    {
	        hint = (CanShowHint)(app);
	        this.hintText = hintText;
	    }
	    else if(app instanceof AppletContext)
	    {
	        this.app = (AppletContext)app;
	        this.hintText = hintText; 
	    }
	}

}
