/*
 * A JScrollPane with constructors that map a single option code to both scrollbar policies, plus
 * helpers that expose the visible view rectangle, the view sizes and the scroll bars as
 * Adjustable.
 */
package sellerio.chartviewer.swing;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

class CScrollPane extends JScrollPane
{  
    public CScrollPane(Component c) {
		super(c,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	public CScrollPane(Component c,int option) {
		// Option 0 means as needed and 1 means always; any other value, e.g. 2, means never, and
		// it applies to both bars.
		super(c,option==0?JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED:option==1?JScrollPane.VERTICAL_SCROLLBAR_ALWAYS:JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                option==0?JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED:option==1?JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS:JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}
    public CScrollPane(int vp, int hp) {
		super(vp,hp);
	}
    @Override
    public boolean isValidateRoot() {
    	return super.isValidateRoot();
    }
    
    public CScrollPane() {
	}

    public void setPanelBorder(Object obj) {
        // Only null or a Border is applied; any other object is ignored.
        if (obj == null || obj instanceof Border)
            super.setBorder((Border) obj); 
    }
    
    private Rectangle getViewRect() {
    	return getViewport().getViewRect();
    }
    
    /**
     * Returns the size of the visible part of the view, while getViewportSize returns the size of
     * the whole view.
     */
    public Dimension getViewSize() {
        Rectangle r = getViewRect();
        return new Dimension(r.width, r.height);
    }
    
    /**
     * Intersects g's clip with the view rectangle and returns the same Graphics object.
     */
    public Graphics getClippedGraphics(Graphics g) {
         Rectangle r = getViewRect();
         g.clipRect(r.x, r.y, r.width, r.height);
         return g;
     }
    /**
     * Enables or disables both bars without changing their policies.
     */
    public void setScrollingEnabled(boolean state) {
        getHorizontalScrollBar().setEnabled(state);
        getVerticalScrollBar().setEnabled(state);
    }
    public final Adjustable getVAdjustable() {
    	return getVerticalScrollBar();
    }
    public final Adjustable getHAdjustable() {
    	return getHorizontalScrollBar();
    }
    public final Dimension getViewportSize() {
    	return getViewport().getViewSize();
    }
}
