/*
 * Draws a ruler strip WIDTH pixels thick beside a chart view for one axis: a baseline plus the
 * axis ticker's tick positions, shifted by the scroll offset. paint borrows the shared ticker and
 * axis; saveValues records their label settings and overrides them for ruler drawing, and
 * restoreValues puts them back after ticker.draw, so the two calls must stay paired around each
 * draw. Orientation 0 gives a horizontal ruler, 1 a vertical one, and 3 a vertical one for a
 * secondary axis.
 */
package sellerio.chartviewer.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Point3D;
import sellerio.chart.Ticker;

public class RulerPanel extends OurPanel {

    final static int WIDTH = 28;
    final static int INSET = 4;
    final static int H_WIDTH = 28;
    final static int V_WIDTH = 28;

    int shift;

    Axis axis;
    Component pane;
    int scroll;
    ViewPanel viewPanel;
    Ticker ticker;
    boolean yAxisPresent,sAxisPresent,showLabels;
    Font f;
    int hLabel,vLabel,angle;
    boolean reverse,auto;
    boolean showTicker;

    public RulerPanel(Axis a, Component p, ViewPanel vp, boolean bLabels) {
        axis = a;
        ticker = a.ticker;
        pane = p;
	viewPanel = vp;
	showLabels = bLabels;
    }

    public RulerPanel(Axis a, Component p,ViewPanel vp,boolean bLabels,boolean hasYAxis,boolean hasSAxis) {
	this(a,p,vp,bLabels);
	yAxisPresent=hasYAxis;
	sAxisPresent=hasSAxis;
    }

    public void setScroll(int value) {
        scroll = value;
    }

    /**
     * Length follows the watched component's current size along the axis, while the thickness
     * stays fixed at WIDTH.
     */
    public Dimension getPreferredSize() {
        // orient 0: horizontal (x) axis
        if (axis.orient == 0) {
            return new Dimension(pane.getSize().width, WIDTH);
        }
        return new Dimension(WIDTH, pane.getSize().height);
    }

    /**
     * fontAngle sets the label angle, insetVal replaces twidth and reverseVal sets reverseSide;
     * the automatic font flag keeps its saved value, and a second call before restoreValues would
     * overwrite the saved settings.
     */
    void saveValues(int fontAngle,int insetVal,boolean reverseVal)
    {
	hLabel=ticker.displacement;
	vLabel=ticker.twidth;
	reverse=ticker.reverseSide;
	CString str=ticker.getString();
	angle=str.getAngle();
	f=str.getFont();
	auto=str.automatic;
	showTicker=axis.showTicker;

	ticker.displacement=0;
	axis.showTicker=true;
	ticker.setFont(new Font("Helvetica", Font.PLAIN, 12),fontAngle,auto);
	ticker.twidth=insetVal;
	ticker.reverseSide=reverseVal;
    }

    void restoreValues()
    {
	ticker.displacement=hLabel;
	ticker.twidth=vLabel;
	ticker.reverseSide=reverse;
	ticker.setFont(f,angle,auto);
	axis.showTicker=showTicker;
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
	Point3D []oldPoint,point;
	CGraphics cg;
	int disp;
	int i;

        // orient 0: x axis, 1: y axis, 3: secondary axis
        if (axis.orient == 0) {
            // With scroll 50 and a y ruler present, disp is -50 + 28 = -22, so a tick at chart x
            // 100 is drawn at x 78.
            disp = -scroll;
            if (yAxisPresent)
		disp+=RulerPanel.WIDTH;	//yaxis ruler size

            g.drawLine(0, WIDTH - RulerPanel.INSET, size.width, WIDTH - RulerPanel.INSET);
	    oldPoint=ticker.getPoints();
	    if(oldPoint!=null)
	    {
	    	point=new Point3D[oldPoint.length];
		for(i=0;i<point.length;i++)
		    point[i]=new Point3D(oldPoint[i].x+disp,-WIDTH+RulerPanel.INSET);

	    	cg= new CGraphics(g, this, 0, WIDTH, null);

	    	saveValues(0,0,true);
	    	// saveValues forces showTicker on, and this line replaces it with the panel's own
	    	// label choice; restoreValues later brings back the chart's value.
	    	axis.showTicker=showLabels;

	    	ticker.draw(cg,point);
	    	restoreValues();
	    }

	    if(yAxisPresent)
	    {
	    	// Clears the corner square where the vertical ruler meets this one and marks it with a
	    	// small INSET-sized square.
	    	g.clearRect(0,0,WIDTH,WIDTH);
		g.fillRect(WIDTH-RulerPanel.INSET,WIDTH-RulerPanel.INSET,RulerPanel.INSET,RulerPanel.INSET);
	    }

	    if(sAxisPresent)
	    {
		g.clearRect(size.width-WIDTH,size.height-WIDTH,WIDTH,WIDTH);
		g.fillRect(size.width-WIDTH,WIDTH-RulerPanel.INSET,RulerPanel.INSET,RulerPanel.INSET);
	    }
        } else if (axis.orient == 1) {
	    disp = -scroll;
	    g.drawLine(WIDTH-RulerPanel.INSET, size.height, WIDTH-RulerPanel.INSET, 0);
	    oldPoint=ticker.getPoints();
	    if(oldPoint!=null)
	    {
	    	// With a ruler height of 400 and a view height of 360, disp becomes -scroll - 40, and
	    	// since each y is oldPoint.y - disp, ticks move down by scroll + 40.
	    	disp-=(size.height-viewPanel.getSize().height);

	    	point=new Point3D[oldPoint.length];
	    	for(i=0;i<point.length;i++)
	    	    point[i]=new Point3D(WIDTH-RulerPanel.INSET,oldPoint[i].y-disp);

	    	cg= new CGraphics(g, this, size.height, 0, null);
	    	saveValues(90,RulerPanel.INSET,false);
		axis.showTicker=showLabels;

	    	ticker.draw(cg,point);
	    	restoreValues();
	    }
	} else if (axis.orient == 3) {
	    disp = -scroll;
	    // The secondary ruler's baseline sits at x = INSET - 1 = 3, near the left edge, while the
	    // primary vertical ruler's sits at x = 24.
	    g.drawLine(RulerPanel.INSET-1, size.height, RulerPanel.INSET-1, 0);
	    oldPoint=ticker.getPoints();
	    if(oldPoint!=null)
	    {
	    	disp-=(size.height-viewPanel.getSize().height);

	    	point=new Point3D[oldPoint.length];
	    	for(i=0;i<point.length;i++)
	    	    point[i]=new Point3D(RulerPanel.INSET-1,oldPoint[i].y-disp);

	    	cg= new CGraphics(g, this, size.height, 0, null);
	    	// Differs from the orient 1 case only in the x position and in passing true for
	    	// reverseSide.
	    	saveValues(90,RulerPanel.INSET,true);
		axis.showTicker=showLabels;

	    	ticker.draw(cg,point);
	    	restoreValues();
	    }
	}

    }

}
