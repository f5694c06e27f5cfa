package sellerio.chart.chart3d;

import java.awt.Color;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.DataLineSet;
import sellerio.chart.FunctionLine;
import sellerio.chart.HorzVertLine;
import sellerio.chart.TrendLine;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.util.IDataLine;
import sellerio.util.IFunction;
import sellerio.util.Point_2D;

/**
 * Line set of a 3D chart: trend, control and reference lines are built as slabs through the
 * chart's walls, whose faces join the hidden surface of the chart.
 */
public class DataLineSet3D extends DataLineSet {
	private static final Logger LOGGER = Logger.getLogger(DataLineSet3D.class.getName());

	public DataLineSet3D(Chart chart) {
		super(chart);
	}

	/**
	 * The lines of the given set are rebuilt for this chart. Trend, control and reference lines
	 * become their 3D forms. A line of any other type is logged and left out, so the new set can
	 * hold fewer lines.
	 */
	public DataLineSet3D(Chart chart, DataLineSet set) {
		super(chart);
		Vector oldList = set.getDataLineList();
		for (int i = 0; i < oldList.size(); i++) {
			DataLine target = (DataLine) oldList.elementAt(i);
			DataLine tempLine;
			if (target instanceof TrendLine) {
				tempLine = new TrendLine3D(chart, (TrendLine) target);
			} else if (target instanceof ControlLine) {
				tempLine = new ControlLine3D(chart, (ControlLine) target);
			} else if (target instanceof HorzVertLine) {
				tempLine = new HorzVertLine3D(chart, (HorzVertLine) target);
			} else if (target instanceof FunctionLine) {
				// Function lines have no 3D form and are copied as they are.
				tempLine = new FunctionLine(chart, (FunctionLine) target);
			} else {
				LOGGER.warning("DataLineSet3D: unknown line type " + target);
				continue;
			}
			// The copy belongs to the new chart, whatever chart the copied line had.
			tempLine.setChart(chart);
			dataLineList.addElement(tempLine);
		}
	}

	/**
	 * A changed line is computed again, and the scene is cleared so that the line's slab is
	 * built with the other faces on the next draw.
	 */
	@Override
	public final void updateDataLine(IDataLine dline) {
		// Clearing the scene drops the old slab's faces. Otherwise they would stay in the hidden
		// surface next to the rebuilt ones.
		super.updateDataLine(dline);
		((DataLine) dline).compute();
		((Chart3D) chart).newSurface();
	}

	@Override
	public void removeDataLine(IDataLine dline) {
		// Without a new scene the faces of the removed line would still be drawn.
		super.removeDataLine(dline);
		((Chart3D) chart).newSurface();
	}

	/**
	 * @param prepareLine true to build the slabs of the lines too, which is done while the scene
	 *            of the chart is being built.
	 */
	@Override
	public void computeDataLines(boolean prepareLine) {
		for (int i = 0; i < dataLineList.size(); i++) {
			DataLine dl = dataLineList.elementAt(i);
			dl.compute();
			// Slabs are built only once the chart has a space: prepare3DLine adds the faces to it.
			if (prepareLine && ((Chart3D) chart).space != null)
				dl.prepare3DLine();
		}
	}

	@Override
	public TrendLine newTrendLine(Chart chart) {
		return new TrendLine3D(chart);
	}

	@Override
	public TrendLine newTrendLine(int linetype, int coeff, String title) {
		return new TrendLine3D(chart, linetype, coeff, title);
	}

	@Override
	protected TrendLine newTrendLine(TrendLine tline) {
		return new TrendLine3D(chart, tline);
	}

	@Override
	public HorzVertLine newHorzVertLine(int lineType, String title) {
		return new HorzVertLine3D(chart, lineType, title);
	}

	@Override
	protected HorzVertLine newHorzVertLine(HorzVertLine hline) {
		return new HorzVertLine3D(chart, hline);
	}

	@Override
	public ControlLine newControlLine(int lineType, String title) {
		return new ControlLine3D(chart, lineType, title);
	}

	@Override
	public ControlLine newControlLine(int lineType, String title, int level) {
		return new ControlLine3D(chart, lineType, title, level);
	}

	@Override
	protected ControlLine newControlLine(ControlLine cline) {
		return new ControlLine3D(chart, cline);
	}

	/** Function lines are drawn on 2D coordinate charts only; on a 3D chart they stay empty. */
	@Override
	public FunctionLine newFunctionLine(IFunction function, String title) {
		return new FunctionLine(chart, function, title);
	}

	@Override
	protected FunctionLine newFunctionLine(FunctionLine fline) {
		return new FunctionLine(chart, fline);
	}

	/**
	 * A horizontal or vertical reference line of a 3D chart: a slab at the line's value that
	 * spans the walls, built like the slab of a control line.
	 */
	static class HorzVertLine3D extends HorzVertLine {
		Face[] faceList;

		HorzVertLine3D(Chart chart, int linetype, String title) {
			super(chart, linetype, title);
		}

		HorzVertLine3D(Chart chart, HorzVertLine line) {
			super(chart, line);
		}

		@Override
		public void setColor(Color color) {
			// The colour is kept even before the slab exists. Built faces are recoloured in place,
			// so the scene need not be rebuilt.
			super.color = color;
			if (faceList != null && ((Chart3D) chart).space != null)
				Face.setFaceListColor(((Chart3D) chart).space, faceList, color);
		}

		@Override
		public void prepare3DLine() {
			// Without a second set of data there is no subvalue to take the line's value from.
			if (chart.mData2 == null)
				useSubvalue = false;
			Chart3D c = (Chart3D) chart;
			// The slab runs from pixelValue - thick to pixelValue + thick. For value 100 and
			// thickness 2 it spans 98 to 102 across the whole wall.
			int thick = getThickness();
			int pixelValue = getPixelValue();
			if (showHorzLine()) {
				c.space.addBox(faceList = new Face[6], c.wall_xlength, pixelValue + thick, c.wall_zlength,
						0f, pixelValue - thick, 0f, getColor(), true, this);
			} else if (showVertLine()) {
				c.space.addBox(faceList = new Face[6], pixelValue + thick, c.wall_ylength, c.wall_zlength,
						pixelValue - thick, 0f, 0f, getColor(), true, this);
			}
		}

		@Override
		protected void drawLine(CGraphics g) {
			// Faces are drawn here only for draw type 0.
			if (faceList != null && ((Chart3D) chart).drawType == 0)
				for (Face element : faceList)
					element.draw(g, 0);
		}

		@Override
		protected Point_2D getAbsPosition() {
			// The label sits at the slab's lower edge, at the origin of the other two axes.
			int pixelValue = getPixelValue();
			int thick = getThickness();
			int x = 0, y = 0;
			if (showHorzLine())
				y = pixelValue - thick;
			else if (showVertLine())
				x = pixelValue - thick;
			Vertex v = new Vertex(x, y, 0f);
			((Chart3D) chart).space.transform(v);
			// The projected y is flipped against the window height.
			return new Point_2D(v.screen_x, chart.winHeight - v.screen_y);
		}
	}
}
