/*
 * Paints a small 3D button with a filled triangle pointing up, down, left or right, and reports
 * presses through the inherited fireEvent. Pressing sets a flag that paints a sunken edge until
 * the mouse is released. The triangle is laid out on a grid of fifths of the current size, so it
 * scales with the component.
 */
package sellerio.common.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class ArrowButton extends PanelAction
{
    public static final int UP    = 0;
    public static final int DOWN  = 1;
    public static final int LEFT  = 2;
    public static final int RIGHT = 3;
    
    private int direction;
    
    /**
     * True only between mousePressed and mouseReleased; paintComponent reads it to draw the sunken
     * edge.
     */
    private boolean mouse_press = false;

    public ArrowButton(int direction)
    {
        addMouseListener(this);
        this.direction = direction;
    }
    
    @Override
	public Dimension getMinimumSize()
    {
        return new Dimension(10, 10);
    }

    @Override
	public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    @Override
	public void paintComponent(Graphics g)
    {
        int width = getSize().width;
        int height = getSize().height; 

        g.setColor(Color.lightGray);
        g.fill3DRect(0, 0, width, height, true);

        if(mouse_press)
        {
            g.setColor(Color.black);
            g.drawLine(0, 0, width, 0);
            g.drawLine(0, 0, 0, height);

            g.setColor(Color.white);
            g.drawLine(width, 0, width, height);
            g.drawLine(0, height, width, height);
        }

        g.setColor(Color.black); 
        // From here width and height hold one fifth of the size. For a 10x10 button width=2, w45=8
        // and w2=5, so UP gives the points (5,2), (2,8) and (8,8), with the apex at top center.
        width /= 5;
        height /= 5;
        int w45 = (4*width);
        int h45 = (4*height);
        int w2 = (5*width)/2;
        int h2 = (5*height)/2;
              
        int[] xpoints;
        int[] ypoints;
        
        switch(direction)
        {
	        case UP:
                xpoints = new int[]{w2,       width, w45    };
                ypoints = new int[]{height,   h45,   h45    };
                break;
	        case DOWN:
	            xpoints = new int[]{width, w45,    w2    };
                ypoints = new int[]{height+1, height+1,  h45    };
	            break;
	        case RIGHT:
                xpoints = new int[]{width, w45,    width     };
                ypoints = new int[]{height,  h2,   h45     };
                break;
            case LEFT:
	        // Any value other than UP, DOWN or RIGHT paints the left-pointing triangle.
	        default:
            xpoints = new int[]{w45, width,  w45     };
            ypoints = new int[]{height,    h2,   h45     };
            break; 
        }
        
        g.fillPolygon(xpoints, ypoints, 3);
    }

    @Override
	public void mousePressed(MouseEvent e)
    {
        mouse_press = true;
        // The event fires on press rather than on release, before the sunken state is repainted.
        fireEvent(this, 0);
        repaint();
    }

    @Override
	public void mouseReleased(MouseEvent e)
    {
        mouse_press = false;
        repaint();
    }
}
