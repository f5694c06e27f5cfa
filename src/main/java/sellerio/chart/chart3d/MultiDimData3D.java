/*
 * Builds and draws one node of a 3D chart's data tree: the constructor creates children down to
 * chart.dataDim levels, and only the leaves hold a PlotData value. The prepare3D* methods walk the
 * tree from the root, pass down the colour the automatic flags resolve to, and have Space add
 * faces to each node's lineFaceList or area. drawFace, drawLine and drawHLCOArea only draw faces
 * already stored, so the matching prepare call must run first. The label methods turn box corners,
 * points and chart alignment settings into 3D positions for addLabels and addStackTotalLabel; hit
 * testing returns nothing in 3D.
 */
package sellerio.chart.chart3d;

import java.awt.Color;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.Area;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.HiLowData;
import sellerio.chart.IHLCOChart;
import sellerio.chart.IPieChart;
import sellerio.chart.MultiDimData;
import sellerio.chart.PieChart;
import sellerio.chart.PlotData;
import sellerio.chart.Point3D;
import sellerio.chart.QbPattern;
import sellerio.chart.chart2d.Area2D;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.common.util.internal.IFlashGraphics;

public class MultiDimData3D extends MultiDimData
{
	private static final Logger LOGGER = Logger.getLogger(MultiDimData3D.class.getName());
	
	/**
	 * Faces built by the prepare3D* methods for this node: line segments, area boxes, pie arcs or
	 * HLCO symbols. Each prepare call replaces the list, and the draw methods read it.
	 */
	public java.util.Vector lineFaceList;
	/**
	 * 3D marker for this node's point; its faces are built by prepare3DPoint and recoloured by
	 * setColor and randomColor.
	 */
	private Point3D_3D point_3d;
	/**
	 * Height unit, in chart coordinates, for placing and hiding labels. It starts at 50 and
	 * set3DLabelHeight only ever raises it.
	 */
	private int labelHeight3D = 50;

	/**
	 * Children are built before this node's own area because an interior node takes its area
	 * colour from its first child. So mDataLen[level] must be at least one at every interior
	 * level.
	 */
	public MultiDimData3D(int lv,Chart ch,MultiDimData p)
	{
		super(lv,ch,p);

		if(level < ch.dataDim)
		{
			int len = ch.mDataLen[level];
			multiData = new MultiDimData[len];
			for ( int i = 0; i < len; i++ )
			{
				multiData[i] = new MultiDimData3D(level+1,ch,this);
			}
			area = new Area3D(multiData[0].area.areaColor);
		}
		else
		{
			plotData = new PlotData(chart);
			area = new Area3D();
		}
		// Only the series level, one above the leaves, gets an order array. It starts as the
		// identity order, and prepare3DLine walks the children through it.
		if(level == ch.dataDim - 1)
		{
			order = new int[ch.mDataLen[level]];
			for(int i = 0 ; i < order.length ; i++)
				order[i] = i;
		}
		point = new Point3D(area.areaColor);
		flashPoint = new Point3D (area.areaColor);
		point_3d = new Point3D_3D(point);
	}

	/**
	 * Used only by copyMultiDimData; the superclass copy fills in the inherited fields.
	 */
	private MultiDimData3D()
	{
	}
	
    @Override
    public MultiDimData copyMultiDimData()
    {
        MultiDimData3D newData = new MultiDimData3D();
        
        // The copy points to the same face list and point marker objects as this node, so a later
        // change to their faces is seen by both.
        newData.labelHeight3D = labelHeight3D;
        newData.lineFaceList = lineFaceList;
        newData.point_3d = point_3d;
        
        return super.copyMultiDimData(newData);
    }

	/**
	 * Recolours this node and every node below it: the six faces of the area box, the second box
	 * one shade darker, and the six faces of the point marker. The cast means this is only meant
	 * for a Chart3D.
	 */
	public void setColor(Color color)
	{
		super.setColor(color);

		if(area.getFaceList() != null)
		{
			// The fixed count of six assumes the area is a box, one face per side.
			for(int i = 0 ; i < 6 ; i++)
			{
				Face temp = (Face)area.getFaceList(i);
				temp.setColor(((Chart3D)chart).space,color);
			}
            
            if ( area2 != null )
            {
                Color darker = color.darker();        
                for(int i = 0 ; i < 6 ; i++)
                {
                    Face temp = (Face)area2.getFaceList(i);
                    temp.setColor(((Chart3D)chart).space,darker);
                }
            }
		}

		if(point_3d.faceList != null)
		{
			for(int i = 0 ; i < 6 ; i++)
				point_3d.faceList[i].setColor(((Chart3D)chart).space,color);
		}

		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
				element.setColor(color);
		}
	}

	/**
	 * The 2D coordinate setters do nothing here; positions come in through the overloads that take
	 * z.
	 */
	public void setPointCoord(int x,int y,int[] loc)
	{
	}

	public void setFlashPointCoord (int x,int y,int[] loc)
	{
	}
	
	/**
	 * loc holds one child index per level. Each interior node picks child loc[level] and passes
	 * the same array on, so only the leaf at that path gets the coordinates.
	 */
	public void setPointCoord(int x,int y,int z,int[] loc)
	{
		if(level < chart.dataDim)
		{
			multiData[loc[level]].setPointCoord(x,y,z,loc);
		}
		else
		{
			point.x = x;
			point.y = y;
			point.z = z;
		}
	}

	/**
	 * Routes the same way as setPointCoord, but fills flashPoint, which the AREA and stacked-label
	 * code use as the second position of a label.
	 */
	public void setFlashPointCoord (int x,int y,int z,int[] loc)
	{
		if (level < chart.dataDim)
		{
			multiData[loc[level]].setFlashPointCoord(x,y,z,loc);
		}
		else
		{
			flashPoint.x = x;
			flashPoint.y = y;
			flashPoint.z = z;
		}
	}

	/**
	 * Children are drawn before this node's own faces, so faces stored higher in the tree are
	 * painted over those of lower nodes.
	 */
	public void drawFace(CGraphics g)
	{
		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
				element.drawFace(g);
		}

		if(lineFaceList != null)
			Space.drawFrameBox(g,lineFaceList);
	}

	/**
	 * Levels above the series level only pass on the point style. At the series level this draws
	 * the segments from prepare3DLine; leaves are never reached from here.
	 */
	public void drawLine(CGraphics g,Point3D p,int thickness)
	{
		if(level < chart.dataDim - 1)
		{
			for(MultiDimData element : multiData)
			{
				// An automatic point inherits its style from the caller, and a non-automatic one
				// replaces both the style and the thickness for the whole subtree.
				element.drawLine(g,point.automatic ? p:point,
						point.automatic ? thickness:lineThickness);
			}
		}
		else if(lineFaceList != null)
			Space.drawFrameBox(g,lineFaceList);
	}

	public void drawLine(CGraphics g,Point3D p,int thickness,MultiDimData mdata)
	{
	}

	/**
	 * Interior nodes pass the resolved point style down. A leaf builds its marker only when the
	 * point is visible and has a value.
	 */
	public void prepare3DPoint(Object sp,double thick,Point3D p)
	{
		Space space = (Space)sp;
		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
				element.prepare3DPoint(space,thick,point.automatic ? p:point);
		}
		else
		{
			if(isPointVisible() && !plotData.isEmpty())
			{
                Color orgColor = point.automatic ? p.color:point.color;
                Color color = orgColor;
                // When flashRatio is not 1 the colour gets a partial alpha. For example, a ratio
                // of 0.5 gives rint(127.5) = 128.
                if (chart.flashRatio != 1) {
                    color = new Color(orgColor.getRed(), orgColor.getGreen(), orgColor.getBlue(),
                            (int) Math.rint(255 * chart.flashRatio));
                }
                    
				point_3d.prepare3D_3D(space,color,thick,this);
			}
		}
	}

	/**
	 * At the series level this joins the points of consecutive non-empty children, taken in order,
	 * with 3D segments. A point with no non-empty neighbour gets a marker instead.
	 */
	public void prepare3DLine(Object sp,double thick,double height,Point3D p,boolean bvertical)
	{
		Space space = (Space)sp;
		if(level < chart.dataDim - 1)
		{
			for(MultiDimData element : multiData)
				element.prepare3DLine(space,thick,height,point.automatic ? p:point,bvertical);
		}
		else
		{
			Vertex currv = new Vertex();
			Vertex lastv = new Vertex();
			// The list is replaced on each call, so segments from an earlier prepare are dropped.
			lineFaceList = new Vector();
			Point3D lastpoint = null;
			boolean drawPoint = false;
			double pointWidth = thick;

			//handle the case where the width of point is larger than the height
			if(pointWidth > height)
				pointWidth = height;

			// drawPoint marks a non-empty point that has not yet been joined to anything. For
			// example, with values [empty, 5, empty, 3, 4]: i=1 sets drawPoint, i=2 gives index 1
			// a marker, i=3 sets drawPoint again, and i=4 joins 3 to 4 and clears it.
			for(int i = 0;i < multiData.length; i++)
			{
				if(multiData[order[i]].plotData.isEmpty())
				{
					if(lastpoint != null && drawPoint)
					{
						// The lone point is the previous child in order, so the marker is given to
						// it, with this node's point as its inherited style.
						multiData[order[i-1]].prepare3DPoint(space,pointWidth,point);
						drawPoint = false;
					}
					lastpoint = null;
				}
				else
				{
					Point3D currpoint = multiData[order[i]].point;
					currv.x = currpoint.x;
					currv.y = currpoint.y;
					currv.z = currpoint.z;
					if(lastpoint != null)
					{
						drawPoint = false;
						if(!bvertical)
							space.addLine(lineFaceList,lastv,currv,thick,height,
									point.automatic ? p.color:point.color,
									multiData[order[i-1]]);
						else
							space.addLine2(lineFaceList,lastv,currv,thick,height,
									point.automatic ? p.color:point.color,
									multiData[order[i-1]]);
					}
					else if(i == multiData.length - 1)
					{
						multiData[order[i]].prepare3DPoint(space,pointWidth,point);
					}
					else
					{
						drawPoint = true;
					}
					lastpoint = currpoint;
					// The coordinates are copied rather than the vertex shared, because currv is
					// reused on the next step.
					lastv.x = currv.x;
					lastv.y = currv.y;
					lastv.z = currv.z;
				}
			}
		}
	}

	public void prepare3DBox(Object sp)
	{
		Space space = (Space)sp;
		prepare3DBox(space,area);
	}

	public void prepare3DPie(Object sp,double thick)
	{
		Space space = (Space)sp;
		prepare3DPie(space,thick,area,0);
	}

	public void prepare3DDoughnut(Object sp,double thick)
	{
		Space space = (Space)sp;
		prepare3DDoughnut(space,thick,area,0);
	}

	public void prepare3DPoint(Object sp,double thick)
	{
		Space space = (Space)sp;
		prepare3DPoint(space,thick,point);
	}

	/**
	 * Entry point from the chart: it starts from this node's own point style and builds segments
	 * with addLine2.
	 */
	public void prepare3DLine(Object sp,double thick,double height,boolean bvertical)
	{
		Space space = (Space)sp;
		prepare3DLine(space,thick,height,point,true);
	}

	/**
	 * Same entry point, but builds segments with addLine.
	 */
	public void prepare3DLine(Object sp,double thick,double height)
	{
		Space space = (Space)sp;
		prepare3DLine(space,thick,height,point,false);
	}

	public void prepare3DArea(Object sp,double thick,int zeroAxis)
	{
		Space space = (Space)sp;
		prepare3DArea(space,thick,zeroAxis,area);
	}

	public void prepare3DStackArea(Object sp,double thick,int zeroAxis)
	{
		Space space = (Space)sp;
		prepare3DStackArea(space,thick,zeroAxis,area);
	}

	/**
	 * At the series level this builds one box between each pair of adjacent points, reaching down
	 * to zeroAxis. For example, three points give at most two boxes.
	 */
	public void prepare3DArea(Object sp,double thick,int zeroAxis,Area parea)
	{
		Space space = (Space)sp;
		if(level < chart.dataDim - 1)
		{
			for(MultiDimData element : multiData)
				element.prepare3DArea(space,thick,zeroAxis,area.automatic ? parea:area);
		}
		else
		{
			// p1 and p2 are the baseline corners. They take x and z from the previous and current
			// points and keep y at zeroAxis.
			Point3D p1 = new Point3D(0, zeroAxis, 0);
			Point3D p2 = new Point3D(0, zeroAxis, 0);
			Point3D prev = null;
			lineFaceList = new Vector();

			if(multiData.length > 0)
			{
				prev = multiData[0].point;
				p1.x = prev.x;
				p1.z = prev.z;
			}

			for(int i = 1; i < multiData.length ;i++)
			{
				Point3D curr = multiData[i].point;
				p2.x = curr.x;
				p2.z = curr.z; 
				// A pair with an empty end gets no box, but the corners still move on, so the next
				// pair starts at the right x.
				if(!multiData[i].plotData.isEmpty() && !multiData[i-1].plotData.isEmpty())
				{	
					space.addBox(lineFaceList,p1,prev,curr,p2,thick,
							area.automatic ? parea.areaColor : area.areaColor,multiData[i]);
				}

				p1.x = p2.x;
				p1.z = p2.z;
				prev = curr;
			}
		}
	}

	/**
	 * Recursion stops one level above the series level. There, children are neighbouring columns
	 * and grandchildren are the stacked layers in each column.
	 */
	public void prepare3DStackArea(Object sp,double thick,int zeroAxis,Area parea)
	{
		Space space = (Space)sp;
		if(level < chart.dataDim - 2)
		{
			for(MultiDimData element : multiData)
				element.prepare3DStackArea(space,thick,zeroAxis,area.automatic ? parea:area);
		}
		else
		{
			for(int i = 0 ; i < multiData.length - 1 ;i++)
			{
				// The bottom edge of the first layer lies on zeroAxis, at the x and z of the
				// layer's first point.
				Point3D p1 = new Point3D(multiData[i].multiData[0].point.x,zeroAxis,
						multiData[i].multiData[0].point.z);

				Point3D p2 = new Point3D(multiData[i+1].multiData[0].point.x,zeroAxis,
						multiData[i+1].multiData[0].point.z);

				for(int j = 0; j < multiData[i].multiData.length ;j++)
				{
					Point3D p3 = multiData[i].multiData[j].point;
					Point3D p4 = multiData[i+1].multiData[j].point;
					if(!multiData[i].multiData[j].plotData.isEmpty() && !multiData[i+1].multiData[j].plotData.isEmpty())
					{
						// Colour choice: this node's parent colour if this area is automatic,
						// otherwise the column's own area if it is not automatic, otherwise this
						// node's area.
						multiData[i].multiData[j].addArea(space,p1,p3,p4,p2,thick,
								area.automatic ? parea : 
									(multiData[i].area.automatic ? area : multiData[i].area));
					}
					// The top edge of this layer becomes the bottom edge of the next layer, even
					// when this layer was skipped as empty, so the layers stay stacked on each
					// other.
					p1 = p3;
					p2 = p4;
				}
			}
		}
	}

	/**
	 * Replaces the receiving layer's face list with one box: bottom left p1, top left p2, top
	 * right p3, bottom right p4.
	 */
	public void addArea(Object sp,Point3D p1,Point3D p2,Point3D p3,Point3D p4,double thick,Area parea)
	{
		Space space = (Space)sp;
		lineFaceList = new Vector();
		space.addBox(lineFaceList,p1,p2,p3,p4,thick,
							area.automatic ? parea.areaColor : area.areaColor,this);
	}

	public void prepare3DPie(Object sp,double thick,Area parea)
	{
		prepare3DPie(sp,thick,parea,0);
	}

	/**
	 * idx picks the entries in the chart's center, piewidth and pieheight arrays. Each child gets
	 * its own position as idx; with one-dimensional data it is forced to 0, so every slice uses
	 * the first pie.
	 */
	private void prepare3DPie(Object sp,double thick,Area parea,int idx)
	{
		if(chart.dataDim == 1)
			idx = 0;

		Space space = (Space)sp;
		if(level < chart.dataDim)
		{
			for(int i = 0; i < multiData.length;i++)
			{
				((MultiDimData3D)multiData[i]).prepare3DPie(space,thick,
					area.automatic ? parea : area,i);
			}
		}
		else
		{
            PieChart pchart = ((IPieChart)chart).getPieChart();
			lineFaceList = new Vector();
			// When the first dimension has one entry, a leaf is drawn as a full disc rather than
			// an arc.
			if(chart.mDataLen[0] == 1)
			{
				space.addCircle(lineFaceList,pchart.center[idx].x,pchart.center[idx].y,
					pchart.piewidth[idx],pchart.pieheight[idx],thick,
						area.automatic ? parea.areaColor:area.areaColor,this);
			}
			else
			{
				Color arcColor = area.automatic ? parea.areaColor : area.areaColor;
				// A slice below the angle threshold gets a substitute colour. With one-dimensional
				// data the colour is also stored in the area, so later recolouring keeps it.
				if (isAngleLessThanThreshold()) 
				{
				    Color thresholdColor = getThresholdColor(arcColor);
                    if (chart.dataDim == 1)
                        area.areaColor = thresholdColor;
				    arcColor = thresholdColor;
				}
				// The slice stays at the centre when it is not sliced, when sliceDistance is 0, or
				// in gap mode when its sweep is 320 degrees or more.
				if(!plotData.bSlice || pchart.sliceDistance == 0 
					|| (pchart.isSectorGapEnabled() && !(arcAngle.angle < 360 - 40)))
				{
					space.addArc(lineFaceList,pchart.center[idx].x,pchart.center[idx].y,
						pchart.piewidth[idx],pchart.pieheight[idx],
						arcAngle.start * Math.PI / 180,arcAngle.angle * Math.PI / 180,
							thick,arcColor,this);
				}
				else  if(!pchart.isSectorGapEnabled())
				{
					// The slice moves out along its bisector by sliceDistance times the radius on
					// each axis. For example, start 0 and sweep 90 give 45 degrees, and a width of
					// 100 with distance 0.1 moves x by about 7.07, cut to 7.
					double angle = (arcAngle.start + arcAngle.angle / 2) * Math.PI/180;

					space.addArc(lineFaceList,(int)(pchart.center[idx].x +
						pchart.piewidth[idx] * pchart.sliceDistance * Math.cos(angle)),
							(int)(pchart.center[idx].y + pchart.pieheight[idx] *
									pchart.sliceDistance * Math.sin(angle)),
						pchart.piewidth[idx],pchart.pieheight[idx],
						arcAngle.start * Math.PI / 180,arcAngle.angle * Math.PI / 180,
								thick,arcColor,this);
				}
				else
				{
					// Gap mode: d is half the wanted gap, and a is the distance from the centre at
					// which two edges d apart clear each other. For example, width 100, distance
					// 0.1 and a 90 degree sweep give d = 5, a ≈ 7.07 and rw ≈ 85.9. A zero sweep
					// makes a infinite.
					double d = pchart.piewidth[idx] * pchart.sliceDistance / 2;
					double a = d / Math.sin(arcAngle.angle / 2 * Math.PI / 180);
					double rw = pchart.piewidth[idx] - a * 2;
					double rh = pchart.pieheight[idx] - a * 2;
					double angle = (arcAngle.start + arcAngle.angle / 2) * Math.PI/180;
					// Angular gap in degrees. With d = 5 and width 100 this is asin(5/400)*4,
					// about 2.86 degrees.
					double gap = Math.asin(d/2/pchart.piewidth[idx]/2)*4*180/Math.PI;
					
					if (pchart.isExplodedAll() && pchart.isSectorAlike()) 
					{
					    if(gap*2 > arcAngle.angle - 2)
					    {
					        gap = Math.floor((arcAngle.angle - 2)/2);
					        if (gap < 0)
					            gap = 0;
					    }
	                    // When every slice is exploded and all are alike, the slice moves out by
	                    // 2a and its radii shrink by 2a.
	                    space.addArc(lineFaceList,(int)Math.rint(pchart.center[idx].x +  a * Math.cos(angle) * 2),
                            (int)Math.rint(pchart.center[idx].y + a * Math.sin(angle) * 2),
                            (int)Math.rint(rw),(int)Math.rint(rh),
                            arcAngle.start * Math.PI / 180,arcAngle.angle * Math.PI / 180,
                                    thick,arcColor,this);
					}
					else
					{
					    // Otherwise the arc stays at the centre and is trimmed by gap at both
					    // ends. Nothing is added unless a, rw and rh are all positive, so a zero
					    // sweep adds no arc.
					    if (a > 0 && rw > 0 && rh > 0) {
					        space.addArc(lineFaceList, (int) Math.rint(pchart.center[idx].x), 
					            (int) Math.rint(pchart.center[idx].y), pchart.piewidth[idx], pchart.pieheight[idx],
					            (arcAngle.start + gap) * Math.PI / 180,
			                    (arcAngle.angle - gap*2) * Math.PI / 180,
			                            thick, arcColor, this);
					    }
					}
				}
			}
		}
	}

	/**
	 * Same path as prepare3DPie, but builds doughnut faces and passes the ring thickness from
	 * pieThickness[idx].
	 */
	private void prepare3DDoughnut(Object sp,double thick,Area parea,int idx)
	{
		if(chart.dataDim == 1)
			idx = 0;

		Space space = (Space)sp;
		if(level < chart.dataDim)
		{
			for(int i = 0; i < multiData.length;i++)
			{
				((MultiDimData3D)multiData[i]).prepare3DDoughnut(space,thick,
					area.automatic ? parea : area,i);
			}
		}
		else
		{
			PieChart pchart = ((IPieChart)chart).getPieChart();
			lineFaceList = new Vector();
			if(chart.mDataLen[0] == 1)
			{
				space.addDoughnutCircle(lineFaceList,pchart.center[idx].x,pchart.center[idx].y,
				pchart.piewidth[idx],pchart.pieheight[idx],thick,
				area.automatic ? parea.areaColor:area.areaColor,this,pchart.pieThickness[idx]);
			}
			else
			{
				Color arcColor = area.automatic ? parea.areaColor : area.areaColor;
				if (isAngleLessThanThreshold()) 
				{
				    Color thresholdColor = getThresholdColor(arcColor);
	                if (chart.dataDim == 1)
	                    area.areaColor = thresholdColor;
				    arcColor = thresholdColor;
				}
				if(!plotData.bSlice || pchart.sliceDistance == 0 
					|| (pchart.isSectorGapEnabled() && !(arcAngle.angle < 360 - 40)))
				{
					space.addDoughnutArc(lineFaceList,pchart.center[idx].x,pchart.center[idx].y,
						pchart.piewidth[idx],pchart.pieheight[idx],
						arcAngle.start * Math.PI / 180,arcAngle.angle * Math.PI / 180,
						thick,arcColor,this,pchart.pieThickness[idx]);
				}
				else  if(!pchart.isSectorGapEnabled())
				{
					double angle = (arcAngle.start + arcAngle.angle / 2) * Math.PI/180;

					space.addDoughnutArc(lineFaceList,(int)(pchart.center[idx].x +
						pchart.piewidth[idx] * pchart.sliceDistance * Math.cos(angle)),
							(int)(pchart.center[idx].y + pchart.pieheight[idx] *
									pchart.sliceDistance * Math.sin(angle)),
						pchart.piewidth[idx],pchart.pieheight[idx],
						arcAngle.start * Math.PI / 180,arcAngle.angle * Math.PI / 180,
						thick,arcColor,this,pchart.pieThickness[idx]);
				}
				else
				{
					double d = pchart.piewidth[idx] * pchart.sliceDistance / 2;
					double a = d / Math.sin(arcAngle.angle / 2 * Math.PI / 180);
					double rw = pchart.piewidth[idx] - a * 2;
					double rh = pchart.pieheight[idx] - a * 2;
					// In gap mode the doughnut uses a fixed gap in whole degrees,
					// rint(sliceDistance*90). For example, 0.1 gives 9, so a 90 degree slice
					// starts 9 degrees later and sweeps 71.
					int gap = (int)Math.rint(pchart.sliceDistance * 360 / 4);
					
					if (a > 0 && rw > 0 && rh > 0) {
		                space.addDoughnutArc(lineFaceList, (int) Math.rint(pchart.center[idx].x),
		                    (int) Math.rint(pchart.center[idx].y), pchart.piewidth[idx], pchart.pieheight[idx],
		                    (arcAngle.start + gap) * Math.PI / 180,
		                    (arcAngle.angle - (gap * 2 + 1)) * Math.PI / 180,
		                            thick, arcColor, this,pchart.pieThickness[idx]);
					}
				}
			}
		}
	}

	/**
	 * Draws the faces built for this node, which for HLCO charts are the symbols made by
	 * prepareSym in prepare3DBox.
	 */
	public void drawHLCOArea(CGraphics g,Area parea)
	{
		if(lineFaceList != null)
			Space.drawFrameBox(g,lineFaceList);
	}

	public void drawPoint3D(CGraphics g,Point3D p)
	{
		point_3d.drawPt_3D(g,point.automatic ? p:point);
	}

	/**
	 * Above the series level it only recurses. The series level colours its own line faces and
	 * then its leaves, and a leaf colours its own faces. Every node then recolours its point
	 * marker.
	 */
	public void randomColor(Point3D p)
	{
		if(level < chart.dataDim - 1)
		{
			for(MultiDimData element : multiData)
				element.randomColor(point.automatic ? p:point);
		}
		else
		{
			setFaceColor(point.automatic ? p.color:point.color);
			if(level == chart.dataDim - 1)
			{
				for(MultiDimData element : multiData)
					element.randomColor(point.automatic ? p:point);
			}
		}
		if(point != null)
			point_3d.setColor_3D(((Chart3D)chart).space,point.automatic ? p.color : point.color);
	}

	/**
	 * A leaf above the angle threshold is coloured from its area. A leaf below it reapplies the
	 * colour its first face already has, keeping the pattern type if that colour is a QbPattern.
	 */
	public void setFaceColor(Area parea)
	{
		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
				element.setFaceColor(area.automatic ? parea:area);
		}
		else if (!isAngleLessThanThreshold())
		{
			setFaceColor (area.automatic ? parea.areaColor : area.areaColor);
		}
		else if (lineFaceList != null)
		{
			int size = lineFaceList.size();
			if (size == 0)
			    return;
			Color color = ((Face)lineFaceList.elementAt(0)).getColor();
            Color faceColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
            if ( color instanceof QbPattern )
                faceColor = new QbPattern( faceColor, ((QbPattern)color).getPatternTypeID() );
            setFaceColor (faceColor);
            // With one-dimensional data the reapplied colour is written back to the area, and to
            // the parent's area when this one is automatic, so the next pass starts from it.
            if (chart.dataDim == 1) {
                if (area.automatic) {
                    parea.areaColor = faceColor;
                    area.areaColor = faceColor;
                }
                else {
                    area.areaColor = faceColor;
                }
            }
		}
	}

	/**
	 * Applies one colour to every face in lineFaceList. Below the angle threshold it keeps the
	 * red, green, blue and alpha of the first face and takes only the pattern type from the
	 * argument.
	 */
	public void setFaceColor(Color color)
	{
		if(lineFaceList != null)
		{
			int size = lineFaceList.size();

			//a candlestick HiLo chart is always treated as having faces to color
			if(chart.chartType == Chart.HLCO && chart.candleStick)
				size = 12;
			
			if(size > 0)
			{
				if (isAngleLessThanThreshold())
				{
					Color orgColor = ((Face)lineFaceList.elementAt(0)).getColor();
	                if(color instanceof QbPattern)
	                    color = new QbPattern(orgColor,((QbPattern)color).getPatternTypeID());
	                else
	                    color = new Color(orgColor.getRed(), orgColor.getGreen(), orgColor.getBlue(), orgColor.getAlpha());
				}
				for(int i = 0; i < lineFaceList.size() ;i++)
					((Face)lineFaceList.elementAt(i)).setColor(((Chart3D)chart).space,color);
			}
		}
	}

	/**
	 * Builds each non-empty leaf's bar. An HLCO leaf with hilow data gets a symbol from the chart
	 * in a fresh face list; any other leaf has its area box built, plus a second box one shade
	 * darker when area2 exists.
	 */
	public void prepare3DBox(Object sp,Area parea)
	{
		Space space = (Space)sp;
		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
				element.prepare3DBox(space,area.automatic ? parea:area);
		}
		else
		{
			if(!plotData.isEmpty())
			{
				if(chart.chartType == Chart.HLCO  && hilow != null)
				{
					lineFaceList = new Vector();
					((IHLCOChart)chart).prepareSym(space,lineFaceList,
								area.automatic ? parea.areaColor : area.areaColor,
								area.p1.x,area.p2.x,area.p1.z,area.p2.z,hilow,this,chart.candleStick);
				}
				else
				{
					area.prepare3D(space,area.automatic ? parea:area,this);
                    if ( area2 != null )
                    {
                        area2.setColor(area.automatic ? parea.areaColor.darker() : area.areaColor.darker());
                        area2.prepare3D(space,area2,this);
                    }
				}
			}
		}
	}

	//No features in 3D format
	public Object select(CGraphics g,int x,int y,int chartType)
	{
		return null;
	}

	/**
	 * Like the other select methods, this finds nothing in 3D; callers get null, or -1 from
	 * selectLine.
	 */
	public Object select2(CGraphics g,int x,int y)
	{
		return null;
	}

	public int selectLine(CGraphics g,int x,int y)
	{
		LOGGER.finest("MDD3D: selectLine");
		return -1;
	}

	public MultiDimData selectArea(CGraphics g,int x,int y)
	{
		return null;
	}

	public MultiDimData selectStackArea(CGraphics g,int x,int y)
	{
		return null;
	}

	public MultiDimData selectPie(CGraphics g,int x,int y)
	{
		return null;
	}

	/**
	 * The 2D label builders do nothing here; the label3D versions build the labels.
	 */
	public void prepare_stacklabel(boolean bcreate)
	{
	}

	public void prepare_label(boolean bcreate)
	{
	}

	public void prepare_secondary_label(boolean bcreate)
	{
	}

	public void prepare_label(boolean bcreate,MultiDimData secondaryData)
	{
	}

	/**
	 * A bar shorter than two label heights always gets its label in the middle. For example, with
	 * labelHeight3D 50 a bar 80 units tall goes to alignment 1 whatever is set.
	 */
	private int getStackYPos(Area area,boolean reverse)
	{
		int alignment = chart.stackLabel_Alignment;

		int areaH = Math.abs(area.p1.y - area.p2.y);
		if(areaH < labelHeight3D * 2)
		{
			alignment = 1;
		}
		return getYPos(area,reverse,alignment);
	}

	private int getYPos(Area area,boolean reverse)
	{
		return getYPos(area,reverse,chart.topLabel_Alignment);
	}

	/**
	 * Alignments 0 and 3 use the p2 edge and 2 and 4 the p1 edge; reverse swaps the edges for bars
	 * below the axis. Any other value gives the midpoint.
	 */
	private int getYPos(Area area,boolean reverse,int alignment)
	{
		int y = 0;

		switch(alignment)
		{
			case 0:
			case 3:
					y = !reverse ? area.p2.y : area.p1.y;
					break;
			case 2:
			case 4:
					y = !reverse ? area.p1.y : area.p2.y;
					break;
			default:
				y = (area.p1.y + area.p2.y)/2;
		}

		return y;
	}

	/**
	 * Alignments 0 and 3 use the p1 edge, 2 and 4 the p2 edge, and any other value the horizontal
	 * midpoint.
	 */
	private int getStackXPos(Area area)
	{
		int alignment = chart.stackLabel_Alignment;
		int x = 0;

		switch(alignment)
		{
			case 0 :
			case 3 :
					x = area.p1.x;
					break;
			case 2 :
			case 4 :
					x = area.p2.x;
					break;
			default :
					x = (area.p1.x + area.p2.x)/2;
		}
		return x;
	}

	private boolean showStackY (Area area)
	{
		return (Math.abs(area.p1.y - area.p2.y)) >= labelHeight3D;
	}

	/**
	 * A stacked bar label shows only when the bar is at least five times the text width plus the
	 * border and 2. Without graphics to measure the text, one label height is used instead. For
	 * example, 20 units of text need 102 plus the border.
	 */
	private boolean showStackX (Area area, String str)
	{
		int width;
		if (chart.cgraphics != null) 
		{
		    CString tmpString = new CString(str, chart.topvalueLabel_font, null,
                chart.topvalueLabel_color,0,chart.topvalueLabel_angle);
		    width = tmpString.getWidth(chart.cgraphics) * 5;
		}
		else
		{
		    width = labelHeight3D;
		}
		width += chart.dataBorderThickness  + 2;
		return (Math.abs(area.p1.x - area.p2.x)) >= width;
	}

	private int getOffsetUp()
	{
		return getOffsetUp(chart.topLabel_Alignment,-1);
	}

	private int getStackOffsetUp(int pt1,int pt2)
	{
		return getOffsetUp(chart.stackLabel_Alignment,Math.abs(pt1 - pt2));
	}

	/**
	 * An areaHeight of -1 means no height check. A bar shorter than two label heights drops one
	 * label height; otherwise alignments 2 and 3 drop two label heights, 1 drops one, and others
	 * keep the configured offset.
	 */
	private int getOffsetUp(int alignment,int areaHeight)
	{
		int offset = chart.toplabel_offset3D_up;
		if(areaHeight > -1 && (areaHeight < labelHeight3D * 2))
		{
			offset -= labelHeight3D;
		}
		else
		{
			switch(alignment)
			{
				case 3:
				case 2:
						offset -= labelHeight3D * 2;
						break;
				case 1:
						offset -= labelHeight3D;
			}
		}
		return offset;
	}

	private int getStackZPos(Area area)
	{
		return getZPos(area,chart.stackLabel_Alignment);
	}

	private int getZPos(Area area)
	{
		return getZPos(area,chart.topLabel_Alignment);
	}

	/**
	 * Alignments 1 to 4 put the label 10 units past the front face in z; any other value puts it
	 * at the middle of the depth.
	 */
	private int getZPos(Area area,int alignment)
	{
		int z;
		switch(alignment)
		{
			case 1:
			case 2:
			case 3:
			case 4:
					z = Math.max(area.p1.z,area.p2.z) + 10;
					break;
			default: z = (area.p1.z + area.p2.z)/2;
		}
		return z;
	}

	/**
	 * Raises the label unit to twice the measured label height when that height is over 50; for
	 * example, 60 gives 120. Smaller heights leave the field unchanged.
	 */
	private void set3DLabelHeight()
	{
		int h = getTopLabelHeight();
		if (h > 50)
			labelHeight3D = h * 2;
	}

	/**
	 * Moves the area's corners toward the axes for labels: alignments 2 and 4 set them to the zero
	 * axis, and 1 sets them halfway there. For example, p1Y 200 with the zero axis at 100 becomes
	 * 150. Returns p1X, p1Y, p2X, p2Y.
	 */
	private int[] getAreaPoints(Area area)
	{
		int p1Y=area.p1.y,p1X=area.p1.x;
		int p2Y=area.p2.y,p2X=area.p2.x;

		if(chart.topLabel_Alignment == 2 ||
						chart.topLabel_Alignment == 4)
		{

			if(chart.a_y.stepsize != null)
			{
				p1Y = chart.a_y.stepsize.zeroAxis;
				p2Y = chart.a_y.stepsize.zeroAxis;
			}
			if(chart.a_x.stepsize != null)
			{
				p1X = chart.a_x.stepsize.zeroAxis;
				p2X = chart.a_x.stepsize.zeroAxis;
			}
		}
		else if(chart.topLabel_Alignment == 1)
		{
			if(chart.a_y.stepsize != null)
			{
				p1Y = (p1Y + chart.a_y.stepsize.zeroAxis) / 2;
				p2Y = (p2Y + chart.a_y.stepsize.zeroAxis) / 2;
			}
			if(chart.a_x.stepsize != null)
			{
				p1X = (p1X + chart.a_x.stepsize.zeroAxis) / 2;
				p2X = (p2X + chart.a_x.stepsize.zeroAxis) / 2;
			}
		}
		return new int[] {p1X,p1Y,p2X,p2Y};
	}

	/**
	 * Only leaves with a data element get labels. The label height is refreshed first, because the
	 * offsets below depend on it.
	 */
	public void prepare_label3D(boolean bcreate)
	{
		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
				element.prepare_label3D(bcreate);
		}
		else
		{
			int fx = 0;
			int fy = 0;
			int fz = 0;

			if(plotData.element != null)
			{
				set3DLabelHeight();
				
				int offset = getOffsetUp();
				int x = 0;
				int y = 0;
				int z = getZPos(area);
				Color strColor = chart.topvalueLabel_color;
				if(plotData.element instanceof HiLowData)
				{
				    double baseValue = chart.a_y.getAxisShift();
					HiLowData hilow = (HiLowData)plotData.element;
					x = (area.p1.x + area.p2.x)/2 + chart.toplabel_offset3D_side;
					y = getYPos(area,false) + offset;
					// A close of -Double.MAX_VALUE means there is none. The top label then shows
					// the high, and a second label below the bar shows the low.
					boolean bclose = hilow.vclose != -Double.MAX_VALUE;
					double value = bclose ? hilow.vclose : hilow.vhi;
					if (value < baseValue && chart.topvalueNegativeLabel_color != null)
	                    strColor = chart.topvalueNegativeLabel_color;

					addLabels(bcreate,strColor,new Point3D(x,y,z), 
					    chart.getFormatValue (this, bclose ? hilow.vclose : hilow.vhi),
					        0);

					if(!bclose)
					{
						x = (area.p1.x + area.p2.x)/2 + chart.toplabel_offset3D_side;
						// The low label goes at the reversed edge of the second box when there is
						// one, because that box marks the bottom of the range.
						y = (area2 == null ? getYPos(area,true): getYPos(area2,true)) - offset;
						value = hilow.vlow;
						strColor = chart.topvalueLabel_color;
						if (value < baseValue && chart.topvalueNegativeLabel_color != null)
		                    strColor = chart.topvalueNegativeLabel_color;
						addLabels (bcreate,strColor,new Point3D (x,y,z),
						    chart.getFormatValue (this,hilow.vlow),
						    0);
					}
				}
				else
				{
    				double baseValue = chart.a_y.getAxisShift();
					int[] pts = getAreaPoints(area);
					int p1X = pts[0];
					int p1Y = pts[1];
					int p2X = pts[2];
					int p2Y = pts[3];

					z = (area.p1.z + area.p2.z)/2;
                    double value = plotData.getValue();
                    String str;
					switch (chart.chartType)
					{
						case Chart.COL:
							x = (area.p1.x + area.p2.x)/2 + chart.toplabel_offset3D_side;
                            // The positive-side or negative-side setting wins. Otherwise a value
                            // at or above the axis shift goes above the bar and a value below it
                            // goes underneath.
                            if (chart.isLabelOnPositiveSide())
                                y = Math.max(p2Y,p1Y) + offset;
                            else if (chart.isLabelOnNegativeSide())
                                y = Math.min(p2Y,p1Y) - offset;
                            else {
                                if ( value >= baseValue )
                                    y = Math.max(p1Y,p2Y) + offset;
                                else
                                    y = Math.min(p1Y,p2Y) - offset; 
                            }
                            if ( (value < baseValue) && (chart.topvalueNegativeLabel_color != null) )
                                strColor = chart.topvalueNegativeLabel_color;
                            str = chart.getFormatValue(this, plotData);
							break;
						case Chart.BAR:
                            value = plotData.getValue();
                            
                            // Same rule as for columns, but on x, because bars grow sideways.
                            if (chart.isLabelOnPositiveSide())
                                x = Math.max(p2X,p1X) + offset;
                            else if (chart.isLabelOnNegativeSide())
                                x = Math.min(p2X,p1X) - offset;
                            else {
                                if ( value >= baseValue )
                                    x = Math.max(p1X,p2X) + offset;
                                else
                                    x = Math.min(p1X,p2X) - offset; 
                            }
                            
							y = (this.area.p2.y + this.area.p1.y)/2 + chart.toplabel_offset3D_side;
                            if ( (value < baseValue) && (chart.topvalueNegativeLabel_color != null) )
                                strColor = chart.topvalueNegativeLabel_color;
                            str = chart.getFormatValue(this, plotData);
							break;
						case Chart.PERCENTCOL:
							x = (area.p1.x + area.p2.x)/2 + chart.toplabel_offset3D_side;
							z = Math.max(area.p1.z,area.p2.z) + 10;

							// Percent columns place the label from the alignment directly: 0 at
							// the top, 3 two label heights below the top, 2 two label heights
							// below the bottom edge, 4 at the bottom edge, and any other value in
							// the middle.
							if(chart.topLabel_Alignment == 0)
							{
								y = Math.max(area.p1.y,area.p2.y) + chart.toplabel_offset3D_up;
							}
							else if(chart.topLabel_Alignment == 3)
							{
								y = Math.max(area.p1.y,area.p2.y) +
										chart.toplabel_offset3D_up - labelHeight3D * 2;
							}
							else if(chart.topLabel_Alignment == 2)
							{
								y = Math.min(area.p1.y,area.p2.y) +
										chart.toplabel_offset3D_up - labelHeight3D * 2;
							}
							else if(chart.topLabel_Alignment == 4)
							{
								y = Math.min(area.p1.y,area.p2.y) + chart.toplabel_offset3D_up;
							}
							else
							{
								y = (area.p1.y + area.p2.y)/2 +
										chart.toplabel_offset3D_up - labelHeight3D;
							}
							str = chart.getFormatPercent(plotData);
							break;
						default:
							x = this.point.x + chart.toplabel_offset3D_side;
                            // Point-based charts put the label above the point, or below it for
                            // zero and negative values, except scatter and surface, which always
                            // go above.
                            if (chart.chartType == Chart.SCATTER || chart.chartType == Chart.SURFACE
                                    || plotData.getValue() > 0)
                                y = this.point.y + chart.toplabel_offset3D_up;
                            else 
                                y = this.point.y - chart.toplabel_offset3D_up;
                            
							z = this.point.z;

							// Area charts also get a label position at the flash point, passed to
							// addLabels as the second position.
							if((flashPoint != null) && chart.chartType == Chart.AREA)
							{
								fx = flashPoint.x + chart.toplabel_offset3D_side;
								
								if (plotData.getValue() > 0)
								    fy = flashPoint.y + chart.toplabel_offset3D_up;
								else 
								    fy = flashPoint.y - chart.toplabel_offset3D_up;

								fz = flashPoint.z;
							}
							str = chart.getFormatValue(this, plotData);
							if ( (value < baseValue) && (chart.topvalueNegativeLabel_color != null) )
                                strColor = chart.topvalueNegativeLabel_color;
							break;
					}
					if(isPointVisible())
                    {
                        // Only bar charts get a text alignment, taken from the top-label alignment
                        // and the sign of the value.
                        int align = 0;
                        if (chart.getChartType() == Chart.BAR || chart.getChartType() == Chart.STACKBAR)
                        {
                            align = getCStringAlignForBarChart(chart.topLabel_Alignment, value < baseValue);
                        }
						if((flashPoint != null) && chart.chartType ==  Chart.AREA)
						{
							addLabels(bcreate,strColor,new Point3D(x,y,z), str, align, this, new Point3D(fx,fy,fz));
						}
						else
						{
						    addLabels (bcreate,strColor,new Point3D(x,y,z), str, align);
						}
					}
				}
			}
		}
	}

	/**
	 * Labels for the secondary axis. Combo columns use the secondary axis shift a_s to decide
	 * above or below; other charts use the point, offset on x for bar types and on y otherwise.
	 */
	public void prepare_secondary_label3D(boolean bcreate)
	{
		if(level < chart.dataDim)
		{
			for(MultiDimData element : multiData)
			{
				element.prepare_secondary_label3D(bcreate);
			}
		}
		else if(plotData.element != null)
		{
			int x;
			int y;
			int z;
            String s;
			switch(chart.comboType)
			{
				case Chart.COMBO_COL:
                    double value = plotData.getValue();
                    double baseValue = chart.a_s.getAxisShift();
					x = (area.p1.x + area.p2.x)/2 + chart.toplabel2_offset3D_side;
                    
                    if (chart.isLabelOnPositiveSide())
                        y = Math.max(area.p2.y,area.p1.y) + chart.toplabel2_offset3D_up;
                    else if (chart.isLabelOnNegativeSide())
                        y = Math.min(area.p2.y,area.p1.y) - chart.toplabel2_offset3D_up;
                    else
                    {
                        if ( value >= baseValue )
                            y = Math.max(area.p1.y, area.p2.y) + chart.toplabel2_offset3D_up;
                        else
                            y = Math.min(area.p1.y,area.p2.y) - chart.toplabel2_offset3D_up;
                    }
					z = (area.p1.z + area.p2.z)/2;
					s = chart.getFormatValue(this, plotData);
					break;
				default:
					if(chart.chartType == Chart.BAR || chart.chartType == Chart.STACKBAR)
					{
                        if ( plotData.getValue() > 0 )
                            x = this.point.x + chart.toplabel2_offset3D_up;
                        else
						    x = this.point.x - chart.toplabel2_offset3D_up;
						y = this.point.y + chart.toplabel2_offset3D_side;
					}
					else
					{
						x = this.point.x + chart.toplabel2_offset3D_side;
                        if ( plotData.getValue() > 0 )
                            y = this.point.y + chart.toplabel2_offset3D_up;
                        else
						    y = this.point.y - chart.toplabel2_offset3D_up;
					}
					z = this.point.z;
					s = chart.getFormatValue(this, plotData);
			}

			if(isPointVisible())
				addLabels2(bcreate,new Point3D(x,y,z),s,0);
		}
	}

	/**
	 * Runs at the series level, whose children are the segments of one stack. Clearing the last
	 * segment's total label first means a total is only set again when the code below adds one.
	 */
	public void prepare_stacklabel3D(boolean bcreate)
	{
		if(level < chart.dataDim - 1)
		{
			for(MultiDimData element : multiData)
				element.prepare_stacklabel3D(bcreate);
		}
		else
		{
			double total1 = 0;
			double total2 = 0;
			Point3D pmax,pmin;
			Area armax = null;
			Area armin = null;

			set3DLabelHeight();
			if(multiData != null && multiData.length > 0)
				multiData[multiData.length-1].stackTotalLabel = null;

			// Positive and negative segments are summed apart. armax and armin end as the last
			// segment seen of each sign, and their boxes anchor the totals. For example, values 3,
			// -2, 4 give 7 and -2.
			if(chart.chartType == Chart.STACKCOL)
			{
				for(MultiDimData element : multiData)
				{
					double t;
					if((t = element.plotData.getValue()) >= 0 )
					{
						total1 += t;
						armax = element.area;
						// With Flash graphics the label is always added, and the last argument
						// records whether it should actually show.
						if ( ( chart.getStackLabelState() && showStackY(armax) )
							         || chart.cgraphics.g instanceof IFlashGraphics)
						{
							addLabels(bcreate,chart.topvalueLabel_color,
								new Point3D((armax.p1.x + armax.p2.x)/2 + chart.toplabel_offset3D_side,
								getStackYPos(armax,false) + getStackOffsetUp(armax.p1.y,armax.p2.y),
								getStackZPos(armax)),
								(t == 0 && element.plotData.isEmpty()) ? " " : chart.getFormatValue(this, t),
								0, element, null,
								(chart.getStackLabelState() && showStackY (armax)));
						}
					}
					else
					{
						total2 += t;
						armin = element.area;
						Color strColor = chart.topvalueLabel_color; 
						if (chart.topvalueNegativeLabel_color != null)
						    strColor = chart.topvalueNegativeLabel_color;
						if ( ( chart.getStackLabelState() && showStackY(armin) )
							         || chart.cgraphics.g instanceof IFlashGraphics)
						{
                            addLabels(bcreate, strColor,
								new Point3D((armin.p1.x + armin.p2.x)/2 + chart.toplabel_offset3D_side,
								getStackYPos(armin,true) + getStackOffsetUp(armin.p1.y,armin.p2.y),
								getStackZPos(armin)),
								(t == 0 && element.plotData.isEmpty()) ? " " : chart.getFormatValue(this, t),
								0, element, null,
								(chart.getStackLabelState() && showStackY (armin)));
						}
					}
				}
				// The positive total goes at the adjusted top edge of the last positive box, and
				// the negative total at the adjusted bottom edge of the last negative box.
				if(armax != null && ( chart.getStackTotalLabelState() || !chart.getStackLabelState()))
				{
					int[] pts = getAreaPoints(armax);
					addStackTotalLabel(bcreate,chart.topvalueLabel_color,
						new Point3D((armax.p1.x + armax.p2.x)/2 + chart.toplabel_offset3D_side,
						pts[3] + getOffsetUp(),getZPos(armax)),
						chart.getFormatValue(this, total1));
				}
				if(armin != null && (chart.getStackTotalLabelState() || !chart.getStackLabelState()))
				{
					int[] pts = getAreaPoints(armin);
					Color strColor = chart.topvalueLabel_color;
	                if (chart.topvalueNegativeLabel_color != null)
	                    strColor = chart.topvalueNegativeLabel_color;
					addStackTotalLabel(bcreate,strColor,
						new Point3D((armin.p1.x + armin.p2.x)/2 + chart.toplabel_offset3D_side,
						pts[1] - getOffsetUp(),getZPos(armin)),
							chart.getFormatValue(this, total2));
				}
			}
			else if(chart.chartType == Chart.STACKBAR)
			{
				for(MultiDimData element : multiData)
				{
					double t;
					if((t = element.plotData.getValue()) >= 0)
					{
						total1 += t;
						armax = element.area;
						String str = (t == 0 && element.plotData.isEmpty())
									? " " : chart.getFormatValue(this, t);
									
						if ((chart.getStackLabelState() && showStackX(armax, str))
						        || chart.cgraphics.g instanceof IFlashGraphics)
						{
						    // Bar segment labels take their alignment from the stack-label
						    // setting, with the flag set for the negative side.
						    int align = getCStringAlignForBarChart(chart.stackLabel_Alignment, false);
							addLabels(bcreate,chart.topvalueLabel_color,
									new Point3D(getStackXPos(armax) + getOffsetLeft(chart.stackLabel_Alignment),
									(armax.p2.y + armax.p1.y)/2 + chart.toplabel_offset3D_side,
									getStackZPos(armax)),
									str, align, element, null, (chart.getStackLabelState() && showStackX(armax,str)));
						}
					}
					else
					{
						total2 += t;
						armin = element.area;
						Color strColor = chart.topvalueLabel_color;
		                if (chart.topvalueNegativeLabel_color != null)
		                    strColor = chart.topvalueNegativeLabel_color;
						String str = chart.getFormatValue(this, t);
						if((chart.getStackLabelState () && showStackX(armin, str))
						        || chart.cgraphics.g instanceof IFlashGraphics)
						{
							int align = getCStringAlignForBarChart(chart.stackLabel_Alignment, true);
							addLabels(bcreate,strColor,
									new Point3D(getStackXPos(armin) - getOffsetLeft(chart.stackLabel_Alignment),
									(armin.p2.y + armin.p1.y)/2 + chart.toplabel_offset3D_side,
									getStackZPos(armin)),
									str, align, element, null, chart.getStackLabelState () && showStackX(armin,str));
						}
					}
				}
				// Bar totals sit beyond the end of the last positive or negative segment on x,
				// using its adjusted corners from getAreaPoints.
				if(armax != null && (chart.getStackTotalLabelState() || !chart.getStackLabelState()))
				{
					int[] pts = getAreaPoints(armax);
				    addStackTotalLabel(bcreate,chart.topvalueLabel_color,
						new Point3D(pts[0] + getOffsetUp(),
								(armax.p2.y + armax.p1.y)/2 + chart.toplabel_offset3D_side,
								getZPos(armax)),
									chart.getFormatValue(this, total1));
					}
				if(armin != null && ( chart.getStackTotalLabelState() || !chart.getStackLabelState()))
				{
					int[] pts = getAreaPoints(armin);
					Color strColor = chart.topvalueLabel_color;
	                if (chart.topvalueNegativeLabel_color != null)
	                    strColor = chart.topvalueNegativeLabel_color;
					addStackTotalLabel(bcreate,strColor,
						new Point3D(pts[2] - getOffsetUp(),
								(armin.p2.y + armin.p1.y)/2 + chart.toplabel_offset3D_side,
								getZPos(armin)),
									chart.getFormatValue(this, total2));
				}
			}
			else
			{
				// Stacked line or area: total1 becomes the running sum, and t and t2 track the
				// highest and lowest running sums from the second child on. There must be at least
				// one child.
				pmax = multiData[0].point;
				pmin = pmax;
				total1 = multiData[0].plotData.getValue();
				double t = -Double.MAX_VALUE;
				double t2 = Double.MAX_VALUE;
				for(int i = 1 ; i < multiData.length ;i++)
				{
					if((total1 += multiData[i].plotData.getValue()) > t)
						t = total1;
					if(total1 < t2)
						t2 = total1;
					// pmax and pmin are the highest and lowest points by y; they place the total
					// label and give the z depth.
					if(multiData[i].point.y > pmax.y)
						pmax = multiData[i].point;
					else if(multiData[i].point.y < pmin.y)
						pmin = multiData[i].point;
				}

				// The total label shows the highest running sum when the final sum is
				// non-negative, otherwise the lowest. For example, [2, 3, -1] gives running sums 5
				// and 4, so it shows 5. With a single child the sentinels stay, and the final sum
				// is used.
				double value = (total1  >= 0) ? t : t2;
				if(value == -Double.MAX_VALUE || value == Double.MAX_VALUE)
					value = total1;

				if(chart.getStackLabelState() || chart.cgraphics.g instanceof IFlashGraphics)
				{
					// Each segment's label is placed on a temporary area from the previous
					// cumulative point down to this one, so showStackY can judge the segment's own
					// height.
					int previousPt = chart.a_y.stepsize.zeroAxis;

					for(MultiDimData element : multiData)
					{
					    Point3D tmp = element.point;
						Point3D ftmp = element.flashPoint;
						double value1 = element.plotData.getValue();
						boolean isEmpty = element.plotData.isEmpty();
						Color strColor = chart.topvalueLabel_color;
		                if (chart.topvalueNegativeLabel_color != null && element.plotData.getValue() < 0)
		                    strColor = chart.topvalueNegativeLabel_color;
						armax = new Area2D();
						armax.p2.y = previousPt;
						armax.p1.y = tmp.y;

						if (showStackY (armax))
                            addLabels (bcreate, strColor,
						    new Point3D(tmp.x + chart.toplabel_offset3D_side,
						    getStackYPos(armax,true) + getStackOffsetUp(armax.p1.y,armax.p2.y), pmax.z), 
						    (value1 == 0 && isEmpty) ? " " : chart.getFormatValue(this, value1), 
						        0, element, 
						        new Point3D(ftmp.x + chart.toplabel_offset_side, 
						        element.plotData.getValue() >= 0 ?
						            ftmp.y + chart.toplabel_offset_up : ftmp.y - chart.toplabel_offset_up, pmin.z),
						            showStackY (armax));
						// The next segment starts where this one ends.
						previousPt = tmp.y;
					}
				}
				// The total shows above the highest point for a non-negative final sum and below
				// the lowest point otherwise, in the negative colour when one is set.
				if(chart.getStackTotalLabelState() || !chart.getStackLabelState())
				{
				    Color strColor = chart.topvalueLabel_color;
	                if (chart.topvalueNegativeLabel_color != null &&  total1 < 0)
	                    strColor = chart.topvalueNegativeLabel_color;
					addStackTotalLabel(bcreate,strColor,
						    new Point3D(pmax.x + chart.toplabel_offset3D_side,
						    total1 >= 0 ? pmax.y + chart.toplabel_offset3D_up : pmin.y - chart.toplabel_offset3D_up,		    
							pmax.z), chart.getFormatValue(this, value));
				}
			}
		}
	}
}
