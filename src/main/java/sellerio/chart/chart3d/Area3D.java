/*
 * Adapts a chart area to 3D: prepare3D builds a six-face box between p1 and p2 in the given Space,
 * using the reference area's color, then clears is2D so draw adds the box frame after the
 * inherited drawing.
 */
package sellerio.chart.chart3d;

import java.awt.Color;

import sellerio.chart.Area;
import sellerio.chart.CGraphics;
import sellerio.chart.MultiDimData;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Space;

public class Area3D extends Area {
    
    private Face[] faceList;

    @Override
    public Object getFaceList()
        { return faceList; }

	@Override
	public Object getFaceList(int index)
		{ return faceList[index]; }

	public Area3D() {
		super();
	}

	public Area3D(Color color) {
		super(color);
	}
	
	@Override
	public void prepare3D(Object obj, Area refArea, Object node) {
		Space space = (Space) obj;
		// Faces are allocated once and reused by later prepare3D calls, so getFaceList(index)
		// takes indexes 0 to 5.
		if (faceList == null)
			faceList = new Face[6];    
        space.addBox(faceList, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, 
        		refArea.areaColor, true, node);
        is2D = false;
	}

	@Override
	public void setColor(Object obj, Color _areaColor) {
		areaColor = _areaColor;
		Face.setFaceListColor((Space)obj, faceList, _areaColor);
	}
		
	@Override
	public void draw(CGraphics g, Area fmtArea, MultiDimData dataMap) {
		super.draw(g, fmtArea, dataMap);
		// Before prepare3D runs, is2D keeps its inherited value.
		if (!is2D)
			Space.drawFrameBox(g, faceList);
	}
}
