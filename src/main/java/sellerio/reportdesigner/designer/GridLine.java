/*
 * Turns a drag between two points over a stack of vertically arranged report panels into line or
 * grid cells, one segment per panel crossed. set fixes the points, findStartEndPanel maps a
 * panel-relative y range onto a start panel and offset and an end panel and offset, and the
 * private set builds one cell per covered panel with setVerticalLine or setGrid. It stores each
 * cell through addCell and chains the segments with previous and next links, and remove walks such
 * a chain from its head to take every segment back out.
 */
package sellerio.reportdesigner.designer;

import java.util.Vector;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;

public class GridLine {
	/**
	 * Holds ReportElementPanel objects from top to bottom; the last element is never treated as a
	 * content panel, since every loop and bound stops at size()-1.
	 */
	Vector panelList;
	/**
	 * When false, findStartEndPanel returns the range unchanged in one panel and addCell builds
	 * cells without attaching them to a panel.
	 */
	boolean isDesignMode=true;
	
	public GridLine(Vector panelList) {
		this.panelList=panelList;
	}
	public GridLine(Vector panelList,boolean designMode) {
		this.panelList=panelList;
		this.isDesignMode=designMode;
	}
	private int[] findStartEndPanel(int startPanel, int y1, int y2) {
		return findStartEndPanel(startPanel, y1, y2, false);
	}
	
	public int[] findStartEndPanel(int startPanel, int y1, int y2, boolean canBeNegative) {		
		return findStartEndPanel(startPanel, y1, y2, canBeNegative, false);
	}
	/**
	 * Returns {startPanel, y1, endPanel, y2}, each y relative to its own panel, or null when y1
	 * lies below the last content panel. With content heights 100 and 50, start 0, y1=120 and
	 * y2=180 move to panel 1 as 20 and 80; y2 then runs past 50 and is clamped to the bottom of
	 * panel 1, giving {1,20,1,50}.
	 */
	private int[] findStartEndPanel(int startPanel, int y1, int y2, boolean canBeNegative, boolean adjustForDivider) {
		if(!isDesignMode) return new int [] {startPanel,y1,startPanel,y2};
		ReportElementPanel p;
		//handle cases where from down to up
		if(y1>y2 && canBeNegative) {			
			// Walks upward, adding each higher panel's height to y2 until it is positive, and
			// returns the ends swapped so the top comes first: start 2, y1=30, y2=-20 with panel 1
			// of height 100 gives {1,80,2,30}. Past panel 0 a still negative y2 is clamped to 0.
			int topPanel=startPanel;
			for(;topPanel>0;topPanel--) {			
				p=(ReportElementPanel)panelList.elementAt(topPanel-1);
				if(y2>0) break;				
				y2+=p.getHeight();
			}
			if(topPanel<0 || y2<0) {
				topPanel=0;
				y2=0;
			}
			return new int[] {topPanel,y2,startPanel,y1};
		}		
		//find out start panel
		int i;
		// A negative y1 means the range starts above this panel, so both values are moved into
		// each higher panel's coordinates until y1 is no longer negative.
		for(i=startPanel-1;i>=0&&y1<0;i--) {
			p=(ReportElementPanel)panelList.elementAt(i);
			y1+=p.getHeight();
			y2+=p.getHeight();
			startPanel=i;
		}
		
		if(startPanel<0) startPanel=panelList.size()-2;
		if(startPanel==0&&y1<0) y1=0;
		// Moves down while y1 is past the current panel's bottom, subtracting that height from
		// both values so they stay relative to the new start panel.
		for(;startPanel<panelList.size()-1;startPanel++) {
			p=(ReportElementPanel)panelList.elementAt(startPanel);
			if(y1<=p.getHeight()) break;
			y1-=p.getHeight();
			y2-=p.getHeight();			
		}
		if(startPanel>=panelList.size()-1) {
			return null;
		}
		for(i=startPanel;i<panelList.size()-1;i++) {
			p=(ReportElementPanel)panelList.elementAt(i);
			int curHeight=p.getHeight();
			// With adjustForDivider the divider below each panel counts as part of it when
			// locating y2.
			if(adjustForDivider) curHeight+=p.getDividerSize();
			if(y2<=curHeight) break;
			y2-=curHeight;			
		}		
		if(i>=panelList.size()-1) {
			i=panelList.size()-2;
			y2=((ReportElementPanel)panelList.elementAt(i)).getHeight();
		}
		return new int[] {startPanel,y1,i,y2};
	}
	
	int getOffset(int startPanel, int y1, int y2) {
		int []res=findStartEndPanel(startPanel, y1, y2);
		if(res==null) return 0;
		return getOffset(res[0], res[2]);
	}
	/**
	 * Adds 4.5 for each boundary crossed whose lower panel is visible and rounds up: two such
	 * boundaries give 9, three give 14.
	 */
	private int getOffset(int startPanel, int endPanel) {
		double tmp=0.0;
		for(int i=startPanel;i<endPanel;i++) {
			if(((ReportElementPanel)panelList.elementAt(i+1)).isElementVisible()) tmp+=4.5; 
		}
		return (int)Math.ceil(tmp);
	}
	/**
	 * y1 and y2 are relative Y values for this panel  
	 */
	public ReportCell set(	int startPanel, int x1, int y1, int x2, int y2,
				boolean isLine, boolean isVert, ReportElement tplCell) {		
		return set(startPanel, x1, y1, x2, y2, isLine, isVert, tplCell, false);			
	}
	
	ReportCell set(	int startPanel, int x1, int y1, int x2, int y2,
			boolean isLine, boolean isVert, ReportElement tplCell, boolean canBeNegative) {
		return set(	startPanel, x1, y1, x2, y2,
		    		isLine, isVert, tplCell, canBeNegative, false);			
	}
	
	/**
	 * Returns null when the range starts below the last content panel; x values are passed on in
	 * ascending order.
	 */
	ReportCell set(	int startPanel, int x1, int y1, int x2, int y2,
			boolean isLine, boolean isVert, ReportElement tplCell,
			boolean canBeNegative, boolean adjustForDivider) {
		
		//a vertical line keeps one X value, a horizontal line keeps one Y value
		if(isLine&&isVert) {
			x2=x1;
		} else if(isLine&&!isVert) y2=y1;
		int[] res=findStartEndPanel(startPanel, y1, y2, canBeNegative, adjustForDivider);
		if(res==null) return null;		
		return set(res[0], x1<x2 ? x1 : x2, res[1], res[2] , x1<x2?x2:x1, res[3], tplCell);
	}
	
	/**
	 * A range inside one panel at one y becomes a single horizontal ReportLine whose height comes
	 * from the template, which must then be a ReportLine. Any other range gets one cell per panel,
	 * vertical line segments when x1 equals x2 and grid segments otherwise, and the head of the
	 * chain is returned.
	 */
	private ReportCell set(int startPanel, int x1, int y1, int endPanel,int x2, int y2, ReportElement tplCell) {		
		((ReportElementPanel)panelList.elementAt(startPanel)).selectedObject=null;
		((ReportElementPanel)panelList.elementAt(endPanel)).selectedObject=null;		
		if(y1==y2&&startPanel==endPanel) {
			ReportLine cell=new ReportLine(false);
			if(tplCell!=null) cell.applyTemplate((ReportLine)tplCell, true);
			int x = (x1 <x2) ? x1 : x2;			
			return addCell(cell, x, y1, Math.abs(x2-x1), QbUtil.toPixel(cell.getHeight()), (ReportElementPanel)panelList.elementAt(startPanel));			
		}
		ReportCell []cells=new ReportCell[endPanel-startPanel+1];
		int ct=0;
		for(int i=startPanel;i<=endPanel;i++) {
			if(x1==x2) {
				cells[ct++]=setVerticalLine((ReportElementPanel)panelList.elementAt(i), i==startPanel, i==endPanel, x1, y1, y2, tplCell);
			} else {
				cells[ct++]=setGrid((ReportElementPanel)panelList.elementAt(i), i==startPanel, i==endPanel, x1, y1, x2, y2, tplCell);				
			}
		}
		/*set the cell linking*/
		for(int i=0;i<cells.length;i++) {
			if(x1==x2) {
				if(i>0) ((ReportLine)cells[i]).setPrevious((ReportLine)cells[i-1]);
				if(i+1<cells.length) ((ReportLine)cells[i]).setNext((ReportLine)cells[i+1]);
			} else {
				if(i>0) ((ReportGrid)cells[i]).setPrevious((ReportGrid)cells[i-1]);
				if(i+1<cells.length) ((ReportGrid)cells[i]).setNext((ReportGrid)cells[i+1]);
			}
		}
		return cells[0];
	}
	
	private ReportCell setVerticalLine(ReportElementPanel panel,
			boolean startPanel, boolean endPanel,
			int x1, int y1, int y2, ReportElement tplCell) {
		// -1 is handed to addCell for a segment that does not start in this panel or does not end
		// in it; only the start panel receives y1. Width comes from the template line.
		int stY=-1;
		int height=-1;
		if(startPanel) {
			stY=y1;
		}
		if(endPanel) {
			height=y2-stY;
		}
        ReportLine cell = new ReportLine(true);
        if(tplCell!=null) cell.applyTemplate((ReportLine)tplCell, true);	
        return addCell(cell, x1, stY, QbUtil.toPixel(cell.getWidth()), height, panel);		
	}
	
	private ReportCell setGrid(ReportElementPanel panel,boolean startPanel,
			boolean endPanel,int x1, int y1, int x2, int y2, 
			ReportElement tplCell) {		
		ReportGrid cell = new ReportGrid();
		if(tplCell!=null) cell.applyTemplate((ReportGrid)tplCell, true);
		// Width is x2-x1, kept non-negative by the caller. A segment starting here keeps y1 with
		// height -1, one ending here starts at -1 with height y2, and a middle segment gets -1 for
		// both.
		if(startPanel && endPanel) {
			return addCell(cell, x1, y1, x2-x1, y2-y1, panel);
		}
		if(startPanel) {
			return addCell(cell, x1, y1, x2-x1, -1, panel);
		}
		if(endPanel) {
			return addCell(cell, x1, -1, x2-x1, y2, panel);
		}
		return addCell(cell, x1, -1, x2-x1, -1, panel);
	}
	
	private ReportCell addCell(ReportCell cell, int x, int y, int w, int h, 
			ReportElementPanel panel) {
		// Converts pixels to inches with QbUtil. A y of -1 also sets YY to 0, and a negative h is
		// stored as -1, overriding the earlier setHeight.
		cell.setX(QbUtil.toInch(x));
		cell.setY(QbUtil.toInch(y));
		if(y==-1) {
				cell.setYY(QbUtil.toInch(0.0));
		}
		cell.setWidth(QbUtil.toInch(w));
		cell.setHeight(QbUtil.toInch(h));
		//h determines the height of detail section grid
		
		if(h>=0) {
			cell.setHeight(QbUtil.toInch(h));
		} else {
			cell.setHeight(-1);
		}
		// The cell goes into the panel's section data, or otherwise becomes an image of the
		// panel's original report table, which requires it to be a ReportImage.
		if(!this.isDesignMode) return cell;
		if(panel.getElement() instanceof ReportSection)
				((ReportSection)panel.getElement()).addData(cell);
			else
				panel.getOriginalReportTable().addImage((ReportImage)cell);
		return cell;
	}
	
	private void removeGrid(ReportGrid cell) {
		// Starts from the chain's head, so every linked segment goes whichever one was passed, and
		// tries each segment against every content panel.
		cell=cell.getHeadNode();
		while(cell!=null) {
			for(int i=0;i<panelList.size()-1;i++) {
				ReportElementPanel panel=(ReportElementPanel)panelList.elementAt(i);
				if(panel.getElement() instanceof ReportSection)
					((ReportSection)panel.getElement()).removeData(cell);
				else
					panel.getOriginalReportTable().removeImage(cell);
			}
			cell=cell.next();			
		}
	}
	
	private void removeLine(ReportLine cell) {
		cell=cell.getHeadNode();
		while(cell!=null) {
			for(int i=0;i<panelList.size()-1;i++) {
				ReportElementPanel panel=(ReportElementPanel)panelList.elementAt(i);
				if(panel.getElement() instanceof ReportSection)
					((ReportSection)panel.getElement()).removeData(cell);
				else
					panel.getOriginalReportTable().removeImage(cell);
			}
			cell=cell.next();			
		}
	}
	
	public void remove(ReportElement cell) {
		// An element that is neither a grid nor a line is ignored.
		if(cell instanceof ReportGrid) removeGrid((ReportGrid)cell);
		else if(cell instanceof ReportLine) removeLine((ReportLine)cell);		
	}
}
