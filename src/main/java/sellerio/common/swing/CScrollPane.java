/*
 * JScrollPane with shorthand constructors for scrollbar policies, plus helpers that work through
 * the viewport. The helpers read the visible rectangle, clip a Graphics to it, enable or disable
 * both scrollbars and move the view position. getViewSize gives the size of the visible part,
 * whereas getViewportSize gives the size of the whole view.
 */
package sellerio.common.swing;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class CScrollPane extends JScrollPane
{
	public CScrollPane(Component c)
	{
	    super(c, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	public CScrollPane(Component c, int option)
	{
	    // option 0 means scrollbars as needed, 1 means always, and any other value means never,
	    // applied alike to both bars.
	    super(c,
	          (option == 0 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED :
	           option == 1 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS :
	               ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER),
	          (option == 0 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED :
	           option == 1 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS :
	               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
	}
	
	public CScrollPane(int vp, int hp)
	{
	    super(vp, hp);
	}
	
	@Override
	public boolean isValidateRoot()
	{
	    return super.isValidateRoot();
	}
	
	public CScrollPane()
	{
	    super();
	}
	
	public void setPanelBorder(Object obj)
	{
	   // null removes the border; a non-Border object is ignored and leaves the current border
	   // unchanged.
	   if(obj == null || obj instanceof Border)
	   {
	        super.setBorder((Border)obj);
	   }
	}

	private Rectangle getViewRect()
	{
	    return getViewport().getViewRect();
	}
	
	public Dimension getViewSize()
	{
	    Rectangle r = getViewRect();
	    return new Dimension(r.width, r.height);
	}

	public Graphics getClippedGraphics(Graphics g)
	{
	    Rectangle r = getViewRect();
	    // The given Graphics is narrowed in place and returned; the rectangle is in the view's
	    // coordinates.
	    g.clipRect(r.x, r.y, r.width, r.height);
	    return g;
	}

	public void setScrollingEnabled(boolean state)
	{
	    getHorizontalScrollBar().setEnabled(state);
	    getVerticalScrollBar().setEnabled(state);
	}

    public final Adjustable getVAdjustable()
	{
        return getVerticalScrollBar();
	}
   
    public final Adjustable getHAdjustable()
    {
        return getHorizontalScrollBar();
    }
    
    public final Dimension getViewportSize()
    {
        return getViewport().getViewSize();
    }

    /**
     * Scrolls so that the given point of the view is at the top left corner of the viewport.
     */
    public void setScrollPosition(Point p)
    {
        getViewport().setViewPosition(p);
    }
}
