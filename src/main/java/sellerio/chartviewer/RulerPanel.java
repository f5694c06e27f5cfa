/*
 * Draws a ruler strip beside a scrolled pane by reusing an Axis's Ticker. paint shifts the
 * ticker's points by the scroll offset into the strip's own coordinates. saveValues then
 * temporarily overrides the ticker's displacement, width, side and font, the ticker draws, and
 * restoreValues puts the old settings back. The orient value picks a ruler along the top (0), on
 * the left (1) or on the right (3), and any other value paints nothing. yAxisPresent and
 * sAxisPresent mark corner squares where another ruler meets this one.
 */
package sellerio.chartviewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Point3D;
import sellerio.chart.Ticker;

public class RulerPanel extends OurPanel{
	/**
	 * WIDTH is the strip's thickness in pixels; INSET is how far the baseline sits from the
	 * strip's inner edge.
	 */
	static final int WIDTH=28;
	static final int INSET=4;
	static final int H_WIDTH=WIDTH;
	static final int V_WIDTH=WIDTH;
	int shift;
	
	Axis axis;
	Component pane;
	int scroll;
	ViewPanel viewPanel;
	Ticker ticker;

	boolean yAxisPresent;
	boolean sAxisPresent;
	boolean showLabels;
	
	//for saving old ticker
	int hLabel,vLabel,angle;
	Font f;
	boolean reverse,auto,showTicker;

	public RulerPanel(Axis a,Component p,ViewPanel vp,boolean bLabels){
		super();
		axis=a;
		ticker=a.ticker;
		pane=p;
		viewPanel=vp;
		showLabels=bLabels;
	}
	public RulerPanel(Axis a,Component p,ViewPanel vp,boolean bLabels,
					  boolean hasYAxis,boolean hasSAxis){
		this(a,p,vp,bLabels);
		yAxisPresent=hasYAxis;
		sAxisPresent=hasSAxis;
	}
	public void setScroll(int value){
		scroll=value;
	}
	/**
	 * Only the thickness is fixed; the length follows the pane, so the ruler spans the pane's full
	 * width or height.
	 */
	public Dimension getPreferredSize(){
		if(axis.orient==0)
			return new Dimension(pane.getSize().width,H_WIDTH);
		else
			return new Dimension(V_WIDTH,pane.getSize().height);
	}

	/**
	 * Must be paired with restoreValues after drawing, because it changes the shared Ticker and
	 * Axis in place. auto is saved before setFont, so the font switch keeps the ticker's automatic
	 * flag unchanged.
	 */
	void saveValues(int fontAngle,int insetVal,boolean reverseVal){
		hLabel=ticker.displacement;
		vLabel=ticker.twidth;
		reverse=ticker.reverseSide;
		CString str = ticker.getString();
		angle = str.getAngle();
		f = str.getFont();
		auto = str.automatic;
		showTicker=axis.showTicker;
		
		ticker.displacement=0;
		axis.showTicker=true;
		ticker.setFont(new Font("Helvetica",Font.PLAIN,12),fontAngle,auto);
		ticker.twidth=insetVal;
		ticker.reverseSide=reverseVal;
	}
	
	void restoreValues(){
		ticker.displacement=hLabel;
		ticker.twidth=vLabel;
		ticker.reverseSide=reverse;
		ticker.setFont(f,angle,auto);
		axis.showTicker=showTicker;
	}
	
	public void paint(Graphics g){
		Dimension size=getSize();

		// orientation 0: horizontal ruler along the top
		if(axis.orient==0){
			// Example: scroll 50 with a left ruler present gives dx = -50 + 28 = -22, so tick x
			// positions move 22 pixels left.
			int dx=-scroll;
			
			if(yAxisPresent)
				dx+=H_WIDTH;

			g.drawLine(0,H_WIDTH-INSET,size.width,H_WIDTH-INSET);

			//	set relative points for axis drawing routine
			Point3D[] oldPoint=ticker.getPoints();
			if(oldPoint!=null){
				Point3D[] point=new Point3D[oldPoint.length];
				for(int i=0;i<point.length;i++){
					// Every tick is placed on the baseline, at y = -(28 - 4) = -24.
					point[i]=new Point3D(oldPoint[i].x+dx,-(H_WIDTH-INSET));
				}
				CGraphics cg=new CGraphics(g,this,0,H_WIDTH,null);
				saveValues(0,0,true);
				// This must follow saveValues, which forces showTicker to true; it decides whether
				// labels are drawn.
				axis.showTicker=showLabels;
				//draw axis according to the arrays of points
				ticker.draw(cg,point);
				restoreValues();
			}

			if(yAxisPresent){
				// Blanks the top-left corner square shared with the left ruler and marks it with a
				// small block at the baseline.
				g.clearRect(0,0,WIDTH,WIDTH);
				g.fillRect(WIDTH-INSET,WIDTH-INSET,INSET,INSET);
			}
			
			if(sAxisPresent){
				g.clearRect(size.width-WIDTH,size.height-WIDTH,WIDTH,WIDTH);
				g.fillRect(size.width-WIDTH,WIDTH-INSET,INSET,INSET);
			}
		}
		// orientation 1: vertical ruler on the left
		else if(axis.orient==1){
			int dy=-scroll;
			
			g.drawLine(WIDTH-INSET,size.height,WIDTH-INSET,0);
			
			//	set relative points for axis drawing routine
			Point3D[] oldPoint=ticker.getPoints();
			if(oldPoint!=null){
				// Example: strip height 500, view height 400 and scroll 10 give dy = -10 - 100 =
				// -110, so each tick y moves down by 110.
				dy-=(size.height-viewPanel.getSize().height);
				Point3D[] point=new Point3D[oldPoint.length];
				for(int i=0;i<point.length;i++){
					point[i]=new Point3D(H_WIDTH-INSET,oldPoint[i].y-dy);
				}
				CGraphics cg=new CGraphics(g,this,size.height,0,null);
				saveValues(90,INSET,false);
				axis.showTicker=showLabels;
				//draw axis according to the arrays of points
				ticker.draw(cg,point);
				restoreValues();
			}
		}
		// orientation 3: vertical ruler on the right
		else if(axis.orient==3){
			int dy=-scroll;
			
			// The right-hand ruler draws its baseline 3 pixels from its left edge, next to the
			// view, instead of at WIDTH-INSET.
			g.drawLine(3,size.height,3,0);
			
			//	set relative points for axis drawing routine
			Point3D[] oldPoint=ticker.getPoints();
			if(oldPoint!=null){
				dy-=(size.height-viewPanel.getSize().height);
				Point3D[] point=new Point3D[oldPoint.length];
				for(int i=0;i<point.length;i++){
					point[i]=new Point3D(3,oldPoint[i].y-dy);
				}
				CGraphics cg=new CGraphics(g,this,size.height,0,null);
				saveValues(90,INSET,true);
				axis.showTicker=showLabels;
				//draw axis according to the arrays of points
				ticker.draw(cg,point);
				restoreValues();
			}
		}
	}
}
