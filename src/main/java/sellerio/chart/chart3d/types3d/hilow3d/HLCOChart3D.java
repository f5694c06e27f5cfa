package sellerio.chart.chart3d.types3d.hilow3d;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.HiLowData;
import sellerio.chart.IHLCOChart;
import sellerio.chart.MultiDimData;
import sellerio.chart.chart3d.lib3d.Space;

/**
 * 3D HLCO chart
 *
 */
public class HLCOChart3D extends HiLowChart3D implements IHLCOChart {

	private static final Logger LOGGER = Logger.getLogger(HLCOChart3D.class.getName());

	/**
	 * constructor
	 */
	public HLCOChart3D(Component component, ColData[] colData) {
		// Chart type code 10 marks this chart as HLCO; the plain hi-low chart uses 9.
		super(component, colData, 10);
	}

	/**
	 * constructor for Data
	 */
	public HLCOChart3D(Chart _chart) {
		super(_chart, 10);
	}

	@Override
	public void draw(CGraphics g) {

		draw3D(g, 1);
	}

	@Override
	public void drawSym(CGraphics g, Color barcolor, int vleft, int vright, HiLowData buf, MultiDimData mdata, boolean candleStick) {
		// Symbols are built as 3D boxes in prepareSym, so nothing is drawn here.
		LOGGER.fine("HLCOChart3D: drawSym");
	}

	/**
	 * prepare the 3D boxes of a hilow symbol
	 * 
	 * @param spaceObj
	 *            the Space to add the boxes to
	 * @param facetList
	 *            list receiving the boxes
	 * @param barcolor
	 *            fill color
	 * @param xmin
	 *            left x coordinate
	 * @param xmax
	 *            right x coordinate
	 * @param ymin
	 *            front z coordinate
	 * @param ymax
	 *            back z coordinate
	 * @param buf
	 *            hilow values in pixel
	 * @param dobj
	 *            data object of the symbol
	 * @param connected
	 *            draw as candle stick
	 */
	@Override
	public void prepareSym(Object spaceObj, Vector facetList, Color barcolor, int xmin, int xmax, int ymin, int ymax,
	        HiLowData buf, Object dobj, boolean connected) {

		Space space = (Space) spaceObj;
		// The stick half-width is STRIPRATIO of the slot width, halved; for xmin 100 and xmax 140
		// the stick is 12 wide and flen is 6.
		double flen = (int) ((xmax - xmin) * STRIPRATIO) / 2;
		double center = (xmin + xmax) / 2.0;
		if (connected) {
			// The wicks take the middle third of the depth while the body fills the full depth, so
			// the body stands out from its wicks.
			int split = (ymax - ymin) / 3;
			// A missing open or close is marked by -Double.MAX_VALUE; with either one absent only
			// the high-low stick is drawn, narrowed to the middle third of the depth.
			if (buf.vopen == -Double.MAX_VALUE || buf.vclose == -Double.MAX_VALUE) {
				space.addBox(facetList, (int) Math.round(center - flen), (int) buf.vhi, ymin + split, (int) Math.round(center + flen), (int) buf.vlow,
				        ymax - split, barcolor, true, dobj);
			} else {
				Color scolor;
				int opbot, clop;
				MultiDimData mdata = (MultiDimData) dobj;
				HiLowData buf1 = mdata.orgHilow;
				// The direction is taken from the raw values in orgHilow, not from the pixel
				// values in buf, so the body color follows the data whatever the pixel direction
				// of the axis.
				if (buf1.vopen > buf1.vclose) {
					// falling: red body
					opbot = (int) buf.vopen + 1;
					clop = (int) buf.vclose - 1;
					scolor = Color.red;
				} else {
					opbot = (int) buf.vclose + 1;
					clop = (int) buf.vopen - 1;
					scolor = Color.green;
				}
				// high to open
				space.addBox(facetList, (int) Math.round(center - flen), (int) buf.vhi, ymin + split, (int) Math.round(center + flen), opbot,
				        ymax - split, barcolor, true, dobj);
				// low to close
				space.addBox(facetList, (int) Math.round(center - flen), clop, ymin + split, (int) Math.round(center + flen), (int) buf.vlow, ymax - split,
				        barcolor, true, dobj);
				// open to close
				space.addBox(facetList, xmin, clop, ymin, xmax, opbot, ymax, scolor, true, dobj, true);
			}
		} else {

			// high to low
			space.addBox(facetList, (int) Math.round(center - flen), (int) buf.vhi, ymin, (int) Math.round(center + flen), (int) buf.vlow, ymax, barcolor, true,
			        dobj);
			// connect open to the line (left)
			if (buf.vopen != -Double.MAX_VALUE)
				space.addBox(facetList, xmin, (int) Math.round(buf.vopen + flen), ymin, (int) Math.round(center - flen), (int) Math.round(buf.vopen - flen),
				        ymax, barcolor, true, dobj);
			// connect close to the line (right)
			if (buf.vclose != -Double.MAX_VALUE)
				space.addBox(facetList, (int) Math.round(center + flen), (int) Math.round(buf.vclose + flen), ymin, xmax, (int) Math.round(buf.vclose - flen),
				        ymax, barcolor, true, dobj);
		}
	}
}
