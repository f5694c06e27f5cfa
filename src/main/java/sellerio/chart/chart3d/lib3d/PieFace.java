/*
 * Models one elliptical pie slice as a face whose four vertices are the centre, the start-angle
 * rim point, the mid-arc rim point and the end-angle rim point, with matching arc shapes for
 * outline and fill. draw copies the vertices' screen coordinates into the caller's arrays and then
 * picks one of three paths: wireframe only, a flat, pattern or gradient fill, or per-vertex shaded
 * fill. pieType selects which radial edges drawEdges adds. Which vertex forms each edge depends on
 * the sign of z, because the constructor swaps v2 and v4 when z > 0.
 */
package sellerio.chart.chart3d.lib3d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.QbPattern;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.internal.Graphics2DTool;
import sellerio.util.internal.RenderingChart;

public class PieFace extends Face
{
	private static final Logger LOGGER = Logger.getLogger(PieFace.class.getName());
	
	static final double MAX_SPAN_ANGLE = Math.PI / 6; // 30 degrees
	
	/**
	 * pieType holds one of these values; drawEdges compares by equality, so BOTH_EDGE is what
	 * draws both radial lines.
	 */
	static final byte NO_EDGE = 0;
	static final byte LEFT_EDGE = 1;
	static final byte RIGHT_EDGE = 2;
	static final byte BOTH_EDGE = 3;
	
	protected byte pieType;
	protected Shape3D shapeOpen;
	protected Shape3D shapeFill;
	protected Shape3D clipShape;

	protected PieFace(Vertex _v1,Vertex _v2,Vertex _v3, Vertex _v4,Color color,Space space,Object object) 
	{
		super(_v1, _v2, _v3, _v4, color, space, object);
	}

	/**
	 * Rim vertices use the cosine and sine of the angles scaled by width and height, so with
	 * cx=cy=0, width=10, height=5, startangle=0 and spanangle=PI/2, v2=(10,0), v3=(7.07,3.54) and
	 * v4=(0,5).
	 */
	public PieFace(double cx, double cy, double z, double width, double height, double startangle, double spanangle,Color color,Space space,Object object,byte pieType) 
	{
		super(
				new Vertex((float)cx, (float)cy, (float)z, space), 
				new Vertex((float)(cx+width*Math.cos(startangle)), (float)(cy+height*Math.sin(startangle)), (float)z, space), 
				new Vertex((float)(cx+width*Math.cos(startangle+spanangle/2.)), (float)(cy+height*Math.sin(startangle+spanangle/2.)), (float)z, space), 
				new Vertex((float)(cx+width*Math.cos(startangle+spanangle)), (float)(cy+height*Math.sin(startangle+spanangle)), (float)(z), space),
				color,space,object);

		// Faces with positive z have their v2 and v4 swapped, reversing the vertex order;
		// drawEdges reads v1.z to undo this when choosing an edge.
		if(z>0)
		{
			Vertex tmp = v2;
			v2=v4;
			v4=tmp;
		}
		
		this.pieType = pieType;
		shapeOpen = Shape3D.createArc3D(space, cx, cy, z, width, height, startangle, spanangle, Arc2D.OPEN);
		shapeFill = Shape3D.createArc3D(space, cx, cy, z, width, height, startangle, spanangle, Arc2D.PIE);
		// Covers the whole ellipse with the same centre and radii, regardless of the slice's own
		// angles.
		clipShape = Shape3D.createArc3D(space, cx, cy, z, width, height, 0, 360.0, Arc2D.PIE);
	}

	@Override
	public void draw(CGraphics cg,int drawType,int xpoints[],int ypoints[],boolean isDataPoint)
	{
		// A hidden face returns before writing into the shared coordinate arrays.
		if( !bshow )
			return;
		
		Graphics g = cg.g;
	    g.setColor(color.color);
	    
		// The arrays need at least four slots, and a fifth when drawing to IFlashGraphics with a
		// nonzero drawType.
		xpoints[0] = v1.screen_x;
		ypoints[0] = v1.screen_y;
		xpoints[1] = v2.screen_x;
		ypoints[1] = v2.screen_y;
		xpoints[2] = v3.screen_x;
		ypoints[2] = v3.screen_y;
		xpoints[3] = v4.screen_x;
		ypoints[3] = v4.screen_y;
		
		for(int i=0; i<4; i++)
		{
			// If any single vertex lies beyond -500 on either axis, the whole face is skipped
			// rather than clipped.
			if(xpoints[i] < -500 || ypoints[i] < -500) 
			{
				LOGGER.finest("Negative coordinates - Skipped drawing of a plane");
				return;
			}
		}

		if(drawType != 0)
		{
			if(cg.g instanceof IFlashGraphics)
			{
				xpoints[4] = v1.screen_x;
				ypoints[4] = v1.screen_y;
			}
			
			// Shaded mode computes a colour for each vertex from the base colour and the chart's
			// space, then blends between them.
			if( (drawType==3 || drawType==4) && g instanceof Graphics2D)//3D effect
			{
				Graphics2D g2d = (Graphics2D) g;
				Color c = originalColor.color;
				// voila gradient fill in Graphics2D
				Space sp = (Space)cg.chart.getSpace();
				Color color1 = computeColor(v1,sp,c);
				Color color2 = computeColor(v2,sp,c);
				Color color3 = computeColor(v3,sp,c);
				Color color4 = computeColor(v4,sp,c);
				
				// smooth linear gradient along the surface of the pie.
				GradientPaint gradient = new GradientPaint(
					v2.screen_x, v2.screen_y, color2,
					v4.screen_x, v4.screen_y, color4);
				g2d.setPaint(gradient);
				
				Object oldValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				RenderingChart.setRenderingHint(cg.g, cg.chart.renderingKey, cg.chart.renderingValue);
				// Antialiasing is off for the fill and the triangles and is restored only before
				// the radial lines are drawn.
				g2d.fill(shapeFill);
				
				// Two triangles fanned from the centre, v1-v2-v3 and v1-v3-v4, cover the face's
				// quadrilateral with interpolated vertex colours.
				drawShadeTriangle(g,v1.screen_x,v1.screen_y,v2.screen_x,v2.screen_y,v3.screen_x,v3.screen_y,color1,color2,color3);
				drawShadeTriangle(g,v1.screen_x,v1.screen_y,v3.screen_x,v3.screen_y,v4.screen_x,v4.screen_y,color1,color3,color4);
				
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
				// Each radial edge gets its own gradient from the centre colour to that rim
				// vertex's colour.
				g2d.setPaint(new GradientPaint(v1.screen_x, v1.screen_y, color1,
						v2.screen_x, v2.screen_y, color2));
				g2d.draw(new Line2D.Float(v1.screen_x, v1.screen_y, v2.screen_x, v2.screen_y));
				g2d.setPaint(new GradientPaint(v1.screen_x, v1.screen_y, color1,
						v4.screen_x, v4.screen_y, color4));
				
				g2d.draw(new Line2D.Float(v1.screen_x, v1.screen_y, v4.screen_x, v4.screen_y));
				g2d.setPaint(gradient);
				
				smoothEdges(g, xpoints, ypoints, false);
			}
			else
			{
				fillShape(cg, xpoints, ypoints, color.color,isDataPoint);
				smoothEdges(g, xpoints, ypoints, true);
			}
			
			// drawType 2 and 4 add a wireframe on top of the fill; types 1 and 3 do not.
			if( (drawType==4) || (drawType==2) )
			{
				drawWire(cg, xpoints, ypoints,isDataPoint);
			}
		}
		else // only wire frame
			drawWire(cg, xpoints, ypoints,false);
	}

	@Override
	void drawWire(CGraphics cg, int[] xpoints, int[] ypoints, boolean isDataPoint) {
		// Only data points switch to the chart's border colour; otherwise the line keeps whatever
		// colour is current on the graphics.
		if(isDataPoint)
			cg.g.setColor(cg.chart.getDataBorderColor());
		drawShape(cg.g, xpoints, ypoints);
	}
	
	private void fillShape(CGraphics cg, int[] xpoints, int[] ypoints, Color fillColor, boolean isDataPoint)
	{
		Graphics g = cg.g;
		
		Object oldValue = null;
		Graphics2D g2d = null;
		if(g instanceof Graphics2D)
		{
			g2d = (Graphics2D) g;
			oldValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
		// Checks run in order: pattern, then chart gradient, then Flash, then Java2D, then
		// polygon. A pattern whose type ID is 0 falls through to the next option.
		if(isDataPoint && fillColor instanceof QbPattern && ((QbPattern)fillColor).getPatternTypeID() != 0)
			Graphics2DTool.fillPatternShape(g, (QbPattern)fillColor, shapeFill);
		else if((cg.chart.getPrimaryDataGradientSupport()).isGradientEnabled())
			Graphics2DTool.fillGradientShape(g, cg.chart, fillColor, shapeFill);
		else if(g instanceof IFlashGraphics)
			((IFlashGraphics)g).fill(shapeFill);
		else if(g instanceof Graphics2D)
			((Graphics2D)g).fill(shapeFill);
		else
			g.fillPolygon(xpoints, ypoints, 4);
		
		if(g2d != null) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
	}
	
	/**
	 * The composite and stroke are set to SrcOver and a 2-pixel width for this call only and
	 * restored afterwards. A Flash graphics that is not a Graphics2D gets nothing drawn here.
	 */
	protected void smoothEdges(Graphics g, int[] xpoints, int[] ypoints, boolean drawEdges)
	{
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.SrcOver);
			Stroke oldStroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(2));
			if(drawEdges)
				drawShape(g, xpoints, ypoints);
			else
				g2d.draw(shapeOpen);
			g2d.setStroke(oldStroke);
			g2d.setComposite(oldComposite);
		} else if(!(g instanceof IFlashGraphics)) {
			drawShape(g, xpoints, ypoints);
		}
	}

	protected void drawShape(Graphics g, int[] xpoints, int[] ypoints)
	{
		if(g instanceof IFlashGraphics)
			((IFlashGraphics)g).draw(shapeOpen);
		else if(g instanceof Graphics2D)
			((Graphics2D)g).draw(shapeOpen);
		else
		{
			// Without shape support, the arc is drawn as the two chords v2-v3 and v3-v4.
			g.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
			g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
		}
		
		drawEdges(g);
	}
	
	/**
	 * Because of the constructor's swap, RIGHT_EDGE always draws the radius at startangle and
	 * LEFT_EDGE the radius at startangle plus spanangle, for either sign of z.
	 */
	protected void drawEdges(Graphics g)
	{
		if(pieType==RIGHT_EDGE || pieType==BOTH_EDGE)
		{
			if(v1.z > 0)
				g.drawLine(v1.screen_x, v1.screen_y, v4.screen_x, v4.screen_y);
			else
				g.drawLine(v1.screen_x, v1.screen_y, v2.screen_x, v2.screen_y);
		}					
		
		if(pieType==LEFT_EDGE || pieType==BOTH_EDGE)
		{
			if(v1.z > 0)
				g.drawLine(v1.screen_x, v1.screen_y, v2.screen_x, v2.screen_y);
			else
				g.drawLine(v1.screen_x, v1.screen_y, v4.screen_x, v4.screen_y);
		}	
	}
}
