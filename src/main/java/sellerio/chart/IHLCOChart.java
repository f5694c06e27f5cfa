package sellerio.chart;

import java.awt.Color;
import java.util.Vector;

/**
 * A hi-low-close-open chart: draws (2D) or builds as 3D boxes (3D) the symbol of one data item,
 * either as a bar with open and close ticks or as a candle stick.
 */
public interface IHLCOChart {

	/**
	 * Draws the symbol of one item on a 2D chart.
	 * @param g the graphics to draw on.
	 * @param barcolor the colour of the bar.
	 * @param vleft the left pixel of the item.
	 * @param vright the right pixel of the item.
	 * @param buf the hi, low, open and close values in pixels.
	 * @param mdata the data item.
	 * @param candleStick true to draw a candle stick.
	 */
	void drawSym(CGraphics g, Color barcolor, int vleft, int vright, HiLowData buf, MultiDimData mdata, boolean candleStick);

	/**
	 * Adds the 3D boxes of the symbol of one item to the space.
	 */
	void prepareSym(Object spaceObj, Vector facetList, Color barcolor, int xmin, int xmax, int ymin, int ymax,
			HiLowData buf, Object dobj, boolean connected);
}
