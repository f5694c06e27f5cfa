/*
 * AWT ScrollPane with scroll-pane style extras: the header and corner setters do nothing,
 * getClippedGraphics returns its argument, getViewSize is the viewport size and
 * setScrollingEnabled enables or disables the whole pane.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.ScrollPane;

public class CScrollPane extends ScrollPane
{
   public static final int AS_NEEDED = 0;

   public static final int ALWAYS = 1;

   public static final int NEVER = 2;

   /**
    * Uses the default ScrollPane scrollbar policy.
    */
   public CScrollPane(Component c)
   {
      super();
      add(c);
   }

   public CScrollPane(int option)
   {
      // AS_NEEDED and ALWAYS map to the matching ScrollPane policy; any other value, e.g. 5, gives
      // SCROLLBARS_NEVER.
      super((option==AS_NEEDED) ? ScrollPane.SCROLLBARS_AS_NEEDED :
         ((option==ALWAYS) ? ScrollPane.SCROLLBARS_ALWAYS :
            ScrollPane.SCROLLBARS_NEVER));
   }
   
   public CScrollPane(Component c, int option)
   {
      super((option==AS_NEEDED) ? ScrollPane.SCROLLBARS_AS_NEEDED :
         ((option==ALWAYS) ? ScrollPane.SCROLLBARS_ALWAYS :
            ScrollPane.SCROLLBARS_NEVER));
      add(c);
   }

   public Graphics getClippedGraphics(Graphics g)
   {
      return g;
   }

   public Dimension getViewSize()
   {
      return this.getViewportSize();
   }

   public void setScrollingEnabled(boolean state)
   {
      this.setEnabled(state);
   }

   public void setColumnHeaderView(Component comp)
   {
   }

   public void setRowHeaderView(Component comp)
   {
   }

   public void setCorner(String key, Component comp)
   {
   }
   
   public Point getScrollPosition()
   {
      return super.getScrollPosition();
   }
   
   public void setScrollPosition(Point p)
   {
      super.setScrollPosition(p);
   }
}
