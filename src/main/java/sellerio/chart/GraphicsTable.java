/*
 * Lays out and paints a data table next to a chart, and moves the chart's plot, legends, strings,
 * annotations and title so the table has room. Each paint first resyncs the data set for the
 * selected axis. It then picks a layout routine by chart kind and data dimension; that routine
 * sizes the grid through drawTable and fills headings and cells through setHeading, setContent or
 * setHiLowRow, all of which draw text through drawText. Column widths, measured text widths, the
 * sampled shown columns and rows, and the flags clear, draw, change and firstShown are instance
 * state shared by every step. On a first showing, one pass measures all text, then autoAdjust
 * widens the columns and a second pass draws. The mouse hit tests read the same geometry, and
 * saveTable and loadTable write and read it in one fixed order.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.chart2d.Area2D;
import sellerio.chart.chart3d.Area3D;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.util.IAnnotation;

/**
 * Draws a data table on the chart component.
 *
 */

public class GraphicsTable {

    private static final Logger LOGGER = Logger.getLogger(GraphicsTable.class.getName());

	private static final String DEFAULT_FONT = "Dialog";
	/**
	 * Side in pixels of the colour swatch drawn before a row or column title; drawText reserves
	 * twice this width in front of the text whenever a swatch is drawn.
	 */
	private static final short COLOR_SYMBOL_SIZE = 8;

  /**
   * When true, show_tab keeps the current tab widths instead of splitting totalLength evenly
   * across the tabs.
   */
  public boolean dragged = false;
  /**
   * Gates every real drawing call. When false, the layout routines still run and record text
   * widths through autoAdjustPrepare but paint nothing.
   */
  public boolean draw = true;
  /**
   * When true, drawTable keeps the stored x and y instead of centring the table, and the public
   * paint sets isCenter to the negation of this flag.
   */
  public boolean keepPosition = true;
  /**
   * Space already reserved for the table on the axis it occupies. shiftWithTable treats it as the
   * old size, and clear keeps one of the two so the space survives while the table is hidden.
   */
  public int tableWidth = 0;
  public int tableHeight = 0;
  public boolean shift = true;
  /**
   * Upper bound on shown columns when the table does not fit its columns to the window width, and
   * on shown rows when it does not fit its rows to the height.
   */
  int maxColumn = 31;
  int maxRow = 31;
  /**
   * Target of all drawing. paint substitutes an off-screen graphics from IOUtil when this is null,
   * so font metrics stay available.
   */
  public Graphics g;
  public int x = -1;
  public int y = -1;
  /**
   * Table position as fractions of the window, with y counted up from the bottom; -1 means no
   * fraction is stored, and draw then derives one from x or y.
   */
  public float relX = -1.0f;
  public float relY = -1.0f;
  /**
   * Origin of the last paint; left unchanged while rect is true.
   */
  public int ox, oy;
  public int width, height;
  /**
   * Default cell size in pixels. Newly shown columns start at widthPerCell until autoAdjust
   * replaces it with a measured width.
   */
  public int widthPerCell = 80;
  public int heightPerCell = 20;
  static final String headstr = "HEADING";
  /**
   * Data set being tabulated. paint replaces it with the chart's primary or secondary data
   * according to select_axis and drops cBorder whenever it changes.
   */
  MultiDimData rootData;
  Chart chart;
  /**
   * Counts of data columns and rows, heading excluded. rcolumn and rrow count the shown ones,
   * heading column or row included.
   */
  public int column;
  public int row;//without heading
  public int rcolumn;
  public int rrow;//without heading
  /**
   * Set by setProperty from the table size; fitSize works out its own limit from the real column
   * width instead.
   */
  public int maxChar = 13;
  /**
   * Horizontal padding subtracted from a cell's width before text is fitted, and added three times
   * when a measured text width becomes a column width.
   */
  public int cellWidthOffset = 5;//for each column
  public int cellHeightOffset = 4;//for each column
  /**
   * tab_height is the height of the series tab strip, and every drawing y is pushed down by it
   * while tabPanel is true.
   */
  public int tab_width = 10;
  public int tab_height = 25;
  /**
   * Index of the selected series tab; the three-dimension and series hi-low layouts draw
   * rootData.multiData[select_tab].
   */
  public int select_tab = 0;
  /**
   * Width of each of the two axis tabs; show_Ctab recomputes it from the measured text before
   * drawing.
   */
  public int axisTabWidth = 95;
  /**
   * Data column and row indexes chosen for display, in display order; their lengths are rcolumn -
   * 1 and rrow - 1.
   */
  int[] shown;
  int[] rowShown;

  static final String[] axisName = {
      "X", "Y", "Z"
  };
  /**
   * Margin added to the table size in getWidth and getHeight, which leaves a gap between the table
   * and the plot.
   */
  public int tInterval = 40; //10 * 2 + 20

  /**
   * Height taken by the last layout, recomputed by getHeight and by the layout routines.
   */
  int heightOffset = 0;
  /**
   * Direction 2 places the table at the bottom of the window and adds height to it; direction 3
   * places it at the right edge and adds width.
   */
  public int direction = 2;
  /**
   * Counter of display rows already drawn, used when direction is 3. Every layout routine resets
   * it to -1, and the row code advances it for each shown record.
   */
  int rowOffset = -1;//increment when direction is right

  public Color headColor;
  public Color cellColor;
  public Font headFont = null;
  public Font cellFont = null;
  public Color headTextColor;
  public Color cellTextColor;
  /**
   * Hit code set by selectItem: 0 heading, 1 cell, 2 heading text, 3 cell text.
   */
  public int select;
  boolean isShownHead = true;

  /**
   * When true, drawTable recomputes x and y to centre the table on its edge of the window, unless
   * keepPosition holds them.
   */
  public boolean isCenter = true;
  /**
   * True for layouts with series tabs above the grid. Drawing, hit testing and getHeight all add
   * tab_height while it is set.
   */
  public boolean tabPanel = false;

  /**
   * Kinds passed to autoAdjustPrepare; only HEAD measures with the heading font, and every other
   * value measures with the cell font.
   */
  public static final int HEAD = 0;
  public static final int CELL = 1;
  public static final int HEADTEXT = 2;
  public static final int CELLTEXT = 3;

  /**
   * Pixel width of each display column, index 0 being the heading column; 0 marks a hidden data
   * column, and null makes drawTable rebuild the default widths.
   */
  public int[] cBorder = null;
  /**
   * Widest measured text per column plus padding. autoAdjustPrepare grows it and autoAdjust copies
   * it into cBorder.
   */
  public int[] eWidth = null;
  /**
   * Pixel width of each series tab, summed left to right by the drawing and hit tests.
   */
  public int[] tBorder = null; //tab Border
  /**
   * Measured text width for each [column][row] cell, row 0 being the heading row and column 0 the
   * heading column; selectItem tests clicks against it.
   */
  public int[][] cellMatrix = null;
  /**
   * Sum of the shown column widths in pixels, that is, the grid width.
   */
  public int totalLength;
  public int tab_num = 0;
  /**
   * True puts data items across columns and records down rows; false transposes the grid.
   */
  public boolean isHorizontal = true;
  private boolean showColorSymbols = true;

	/**
	 * Copied by copy, together with framearea.
	 */
	public Area area;
  public Area framearea;

  /**
   * Carried only through saveTable and loadTable.
   */
  public int tmplen;
  /**
   * True while the table is hidden. getWidth and getHeight then return 0, and the next paint
   * discards every layout array.
   */
  public boolean clear = true;
  /**
   * True until the first complete paint, which triggers autoAdjust and a repaint with fitted
   * widths.
   */
  public boolean firstShown = true;

  public CGraphics cg;

  /**
   * While true, paint leaves ox and oy alone.
   */
  public boolean rect = false;

  /**
   * 0 selects the primary axis data and 1 the secondary, as atAxisTab reports.
   */
  public int select_axis = 0;
  /**
   * Count of extra columns found to fit after the window widened. While it is non-zero, drawing is
   * skipped and paint repaints with the new layout.
   */
  public int change = 0;
  private FontMetrics fm = null;

	/**
	 * Alignment codes read by getStringX and drawText.
	 */
	public static final short ALIGN_LEFT = 0, ALIGN_CENTER = 1, ALIGN_RIGHT = 2;

  /**
   * Alignment for each kind of text. saveTable writes them in the order category, series, primary,
   * secondary, with the title before the value.
   */
  public short alignCatTitle = ALIGN_LEFT, alignCatValue = ALIGN_LEFT;

  public short alignSeriesTitle = ALIGN_LEFT, alignSeriesValue = ALIGN_LEFT;

  public short alignPrimTitle = ALIGN_LEFT, alignSecTitle = ALIGN_LEFT;

  public short alignPrimValue = ALIGN_RIGHT, alignSecValue = ALIGN_RIGHT;

  /**
   * whether relX and relY are kept in sync with the table position
   */
  boolean calculateRelativePos = true;

  /**
   * Sampling state of drawTable and init: how many data columns or rows are dropped, and how many
   * each kept one skips.
   */
  int omitNumber;
  int omitInterval;
  int omitRowNumber;
  int omitRowInterval;

  //default constructor
  public GraphicsTable() {
    cBorder = null;
    tBorder = null;
    tabPanel = false;
    // Fonts stay null here, so setProperty chooses a size from the table area on the first paint.
    headColor = new Color(200, 200, 200);
    cellColor = new Color(255, 255, 255);
    headTextColor = Color.black;
    cellTextColor = Color.black;
  }

  //normal constructor
  public GraphicsTable(Chart chart,MultiDimData root, int x, int y, int width, int height,
                       int direction, boolean isHorizontal, Area area) {
    // Runs the default constructor first, so the default colours are in place before the fields
    // below are set.
    this();
    rootData = root;
    this.chart = chart;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.direction = direction;
    this.isHorizontal = isHorizontal;
    isCenter = false;
    framearea = area;
    ox = x;
    oy = y;
    // relX is the left edge as a fraction of the chart width; relY counts from the bottom, so y =
    // 150 on a 600 pixel chart gives 0.75.
    relX = (float) (x / chart.getSize().getWidth());
    relY = (float) ((chart.getSize().getHeight() - y) / chart.getSize().getHeight());
    // init builds the layout arrays only when column is at least one.
    init();

  }

  public void setGraphics(CGraphics cgraphics) {
  	this.cg = cgraphics;
  }

  private void setProperty() {
    // Areas of at least 700 by 600 get 13 point default fonts and smaller ones 9 point; fonts that
    // are already set are kept.
    if (width >= 700 && height >= 600) {
      widthPerCell = 80;
      maxChar = 11;
      cellWidthOffset = 5;
      cellHeightOffset = 4;
      tInterval = 40;
      if (headFont == null) {
        headFont = new Font(DEFAULT_FONT, Font.PLAIN, 13);
      }
      if (cellFont == null) {
        cellFont = new Font(DEFAULT_FONT, Font.PLAIN, 13);
      }
    }
    else {
      widthPerCell = 80;
      maxChar = 13;
      cellWidthOffset = 5;
      cellHeightOffset = 4;
      tInterval = 40;
      if (headFont == null) {
        headFont = new Font(DEFAULT_FONT, Font.PLAIN, 9);
      }
      if (cellFont == null) {
        cellFont = new Font(DEFAULT_FONT, Font.PLAIN, 9);
      }
    }
  }

	/**
	 * This method sets the data which the table contain.
	 *
	 */
  public void setData(Chart chart,MultiDimData root) {
		this.chart = chart;
		rootData = root;
  }

	/**
	 * This method returns the height of table.
	 */
  public int getHeight() {
    if (clear) {
      return 0;
    }
    // Grid height plus margin, also stored in heightOffset. For example rrow 4, heightPerCell 20
    // and tInterval 40 give 120, and tab_height is added when tabs are drawn.
    heightOffset = heightPerCell * (rrow) + tInterval;
    if(tabPanel){
      return heightOffset + tab_height;
    }else{
      return heightOffset;
    }
  }

	/**
	 * This method returns the width of table.
	 */
  public int getWidth() {
    if (clear) {
      return 0;
    }
    // Sum of the shown column widths plus the margin; 0 while hidden.
    return totalLength + tInterval;
  }

	public boolean isShowColorSymbols() {
		return showColorSymbols;
	}

	public void setShowColorSymbols(boolean showColorSymbols) {
		this.showColorSymbols = showColorSymbols;
	}

  public void paint() {
    // Repaints with the stored position, size and graphics.
    paint(x, y, width, height, g);
  }

  public void resizeTable(int w, int h) {
    // Only the coordinate along the table's edge is rescaled, using the direction read through
    // chart.gt. With direction 2, y 300 and a height change from 400 to 600 give y 450.
    if (chart.gt.direction == 2) {
      if (h != height) {
        y = (int) ( ( (double) h / (double) height) * (double) y);
      }
    }
    else {
      if (w != width) {
        x = (int) ( ( (double) w / (double) width) * (double) x);
      }
    }
  }

  public void paint(Chart chart,MultiDimData root, Graphics g, int x, int y, int width, int height,
                    int direction, boolean isHorizontal, Area area,CGraphics cgraphics) {
    this.g = g;
    this.x = x;
    this.y = y;
    this.direction = direction;
    this.isHorizontal = isHorizontal;
    this.width = width;
    this.height = height;
    this.chart = chart;
    rootData = root;
    // A table without a kept position is centred by drawTable.
    isCenter = !keepPosition;
    framearea = area;
    this.cg = cgraphics;
    paint(x, y, width, height, g);
  }

  /**
   * clear(): sets the position of table to invisible
   */
  public void clear(){
    // Saves the size on the axis the table occupies before clear is set, so getWidth and getHeight
    // still see the visible layout.
    tableWidth = direction == 2 ? 0 : getWidth();
    tableHeight =  direction == 2 ? getHeight() : 0;
    firstShown = true;
  	tabPanel = false;
  	heightOffset = 0;
  	select_tab = 0;
  	dragged = false;
    clear = true;
  }

  /**
   * clearNoSave(): sets the position of table to invisible without saving any information
   */
  public void clearNoSave() {
  	clear();
    // Also forgets the saved size, so the next shiftWithTable reserves no old space.
    tableWidth = 0;
    tableHeight = 0;
  }

  private void paint(int x, int y, int width, int height, Graphics g) {
  	paint(x, y, width, height, g, true);
  }

  /**
   * On any exception the first attempt clears the table and retries once with firstTry false; a
   * second failure is only logged.
   */
  private void paint(int x, int y, int width, int height, Graphics g, boolean firstTry) {

    try {
    	if(g == null) {
    		// Off-screen graphics lets font metrics and text measurement work without a visible
    		// target.
    		g = IOUtil.getOffScreenGraphics();
    	}

      // show_tab sets tab_num again for the layouts with tabs; the other layouts leave it at 0.
      tab_num = 0;

      // follow the chart's current data for the selected axis
      if(select_axis == 0 && chart.mData != rootData) {
        // Dropping cBorder makes drawTable build fresh widths for the new data.
        rootData = chart.mData;
        cBorder = null;
      }
      if(select_axis == 1 && chart.mData2 != rootData) {
        rootData = chart.mData2;
        cBorder = null;
      }
  	// With no data for the selected axis, fall back to the primary axis.
  	if(rootData == null) {
  		select_axis = 0;
  		rootData = chart.mData;
  		cBorder = null;
  	}
  	  
      // Discards all geometry from the previous showing, so drawTable starts from defaults.
      if (clear) {
      	cBorder = null;
        tBorder = null;
      	tabPanel = false;
      	eWidth = null;
      	cellMatrix = null;
      }
      this.x = x;
      this.y = y;
      if(!rect){
        ox = x;
        oy = y;
      }

      this.width = width;
      this.height = height;
      this.g = g;
      heightOffset = 0;
      setProperty();
      // A first paint with draw set becomes a measuring pass with drawing off; in every other case
      // draw is switched on here.
      if (firstShown && draw) {
        draw = false;
      }
      else {
        draw = true;
      }
      // Coordinate chart types get no table: it is cleared and nothing is drawn.
      if(Chart.isCoordinateType(chart.chartType)) {
      	clear();
      	return;
      }
      // Hi-low data of the primary axis uses the hi-low layouts and box charts the five-statistic
      // layout. Everything else is chosen by data dimension, and stacked two-dimension charts get
      // a sum column.
      if (chart.isHiLow() && rootData == chart.mData) {
        if (chart.dataDim == 1) {
          show_hilow(chart);
        }
        else {
          show_series_hilow(chart);
        }
      } else if (chart.getChartType() == Chart.BOX
    		  && rootData == chart.mData) {
        show_boxData(chart);
      }
      else {
        switch (rootData.chart.dataDim) {
          case 1:
            show_category(rootData.chart);
            break;
          case 2:
            if(chart.isStackType()) {
              show_series_category2(rootData.chart);
            } else {
              show_series_category(rootData.chart);
            }
            break;
          case 3:
            show_sum_series_category(rootData.chart);
        }
      }
      clear = false;
      // A widened window added columns during this pass while drawing was suppressed, so repaint
      // to draw the new layout.
      if (change != 0) {
        paint();
      }
      if (firstShown) {

        // After the first pass has measured every text, widen the columns to fit and repaint with
        // drawing on.
        autoAdjust();
        firstShown = false;
        paint();
      }

    } catch(Exception ex) {
    	if(firstTry) {
    		clear();
    		paint(x, y, width, height, g, false);
    	} else {
            LOGGER.log(Level.WARNING, "Painting failed", ex);
    	}
    }
  }

  void calculatePosition(Chart chart, CGraphics cgraphics) {
    draw = false;
    // Only a cleared table is laid out afresh here. The data follows select_axis when the
    // secondary legend is shown and is primary otherwise.
    if (clear) {
      MultiDimData root = null;
      if (chart.dataDim == 1 &&
          chart.isSecondaryDataShownInPrimaryTab()) {
        root = chart.mData;
      }
      if (chart.showLegend2()) {
        if (select_axis == 0) {
          root = chart.mData;
        }
        else {
          root = chart.mData2;
        }
      }
      else {
        root = chart.mData;
      }
      int tmpx,tmpy;
      if (keepPosition) {
      	tmpx = x;
      	tmpy = y;
      }
      else {
        // A table without a kept position goes back from the bottom-right corner by its saved
        // size; winWidth 800 and tableWidth 200 give x 600.
        tmpx = chart.winWidth - tableWidth;
        tmpy = chart.winHeight - tableHeight;
      }
      paint(chart, root, cgraphics.g, tmpx, tmpy, chart.winWidth, chart.winHeight,
          direction,
          isHorizontal, chart.farea,cgraphics);
    }
    // Runs even when the table was already visible, so the chart proportions are recomputed on
    // every call.
    shiftWithTable(chart);
    draw = true;
  }

  /**
   * calculateRelativePos()
   * if b == true, then this class calculates relX, relY
   * based on the result of paint(), shiftWithTable(), and
   * recoverTableSize(), otherwise, the calculation is skipped.
   * this variable is initialized to true.
   * @param b boolean
   */
  public void calculateRelativePos(boolean b) {
  	// Without a chart there is no window size to measure against.
  	if(chart == null) return;

    calculateRelativePos = b;
    int winWidth   = chart.winWidth;
    int winHeight  = chart.winHeight;
    if(b) {
      // x 200 in an 800 pixel window gives relX 0.25; relY counts from the bottom, as in the
      // constructor.
      if(x != 0) relX = (float) x / winWidth;
      relY = (float) (winHeight - y) / winHeight;
    } else {
      // -1 makes draw recompute the fractions later.
      relY = -1;
      relX = -1;
    }
  }

  void draw(Chart chart, CGraphics cgraphics) {
    int winWidth   = chart.winWidth;
    int winHeight  = chart.winHeight;

    // Reapplies the stored fractions so the table follows window resizes. relX 0.25 in a 1000
    // pixel window puts x at 250, and relY 0.25 in a 600 pixel window puts y at 450.
    if(calculateRelativePos) {
      if(relX >= 0) {
          x = (int) (winWidth * relX);
      }
      else if(x != 0) {
		  relX = (float)x / winWidth;
      }

      if(relY >= 0) {
          int newy = (int)(winHeight - winHeight * relY);
		  // The net effect is y = newy.
		  y += newy - y;
      } else {
        relY = (float) (winHeight - y) / winHeight;

	  }
    }

    // IQbGraphics targets are told where the table's drawing starts and where it ends.
    if(cgraphics.g instanceof IQbGraphics) {
      ((IQbGraphics)cgraphics.g).setTableTab();
    }

    // A cleared table is placed at the bottom edge for direction 2 or at the right edge for
    // direction 3. With the secondary legend shown, a row of axis tabs goes above the grid, so the
    // grid is pushed down one cell height.
    if (clear && direction == 2) {
      if (chart.showLegend2()) {
        int dy = winHeight + heightPerCell;
        // Single-dimension charts that show secondary data in the primary tab always use the
        // primary data.
        if (chart.dataDim == 1 && chart.isSecondaryDataShownInPrimaryTab() ||
            select_axis == 0) {
          paint(chart, chart.mData, cgraphics.g, 0, dy, winWidth, winHeight, direction,
                isHorizontal, chart.farea,cgraphics);
        }
        else {
          paint(chart, chart.mData2, cgraphics.g, 0, dy, winWidth, winHeight, direction,
                isHorizontal, chart.farea,cgraphics);
        }
        show_Ctab();
      }
      else {
        paint(chart, chart.mData, cgraphics.g, 0, winHeight, winWidth, winHeight, direction,
              isHorizontal, chart.farea,cgraphics);
      }
    }
    else if (clear && direction == 3) {
      if (chart.showLegend2()) {
        int dy = heightPerCell;
        if (chart.dataDim == 1 && chart.isSecondaryDataShownInPrimaryTab() ||
            select_axis == 0) {
          paint(chart, chart.mData, cgraphics.g, winWidth, dy, winWidth, winHeight, direction,
                isHorizontal, chart.farea,cgraphics);
        }
        else {
          paint(chart, chart.mData2, cgraphics.g, winWidth, dy, winWidth, winHeight, direction,
                isHorizontal, chart.farea,cgraphics);
        }
        show_Ctab();
      }
      else {
        paint(chart, chart.mData, cgraphics.g, winWidth, 0, winWidth, winHeight, direction,
              isHorizontal, chart.farea,cgraphics);
      }
    }
	else if (direction == 2) {
	    Chart pChart = chart;
	    int tx = x;
	    int ty = y;
	    // Records the table's offset from the plot's left edge and bottom edge in aTCX and aTCY;
	    // saveTable stores the same offsets.
	    pChart.aTCX = x - (int) (winWidth * pChart.chart_XProp);
	    pChart.aTCY = y - (int) (winHeight * (pChart.chart_YProp + pChart.chart_heightProp));
		this.setGraphics(cgraphics);
	    paint(tx, ty, winWidth, winHeight, cgraphics.g);
	    if (chart.showLegend2()) {
	      show_Ctab();
	    }
	  }
	  else if (direction == 3) {
		Chart pChart = chart;
	    int tx = x;
	    int ty = y;
	    // For a right-hand table the offset is taken from the plot's right edge and top edge
	    // instead.
	    pChart.aTCX = x - (int) (winWidth * (pChart.chart_XProp + pChart.chart_widthProp));
	    pChart.aTCY = y - (int) (winHeight * pChart.chart_YProp);
		this.setGraphics(cgraphics);
	    paint(tx, ty, winWidth, winHeight, cgraphics.g);
	    if (chart.showLegend2()) {
	      show_Ctab();
	    }
	  }

    if(cgraphics.g instanceof IQbGraphics) {
      ((IQbGraphics)cgraphics.g).setEndTab();
    }
  }

  /**
   * Draws the frame area behind a region in the heading colour; skipped while draw is off.
   */
  private void drawArea(int x1, int y1, int x2, int y2) {
    if (!draw) {
      return;
    }

    framearea.areaColor = headColor;
    // Area coordinates count up from the bottom, so with height 600 a y of 500 becomes 100.
    int dy1 = height - y1;
    int dy2 = height - y2;
    framearea.setpos(x1, dy1, x2, dy2);
    framearea.draw(cg);

  }

  /**
   * Returns the index of an exponent 'E' when the text before and after it both parse as numbers,
   * else -1; "1.5E10" gives 3. Only the first 'E' after index 0 is tried.
   */
  private int containE(String str) {
    for (int i = 1; i < str.length(); i++) {
      String sub = str.substring(i);
      if (sub.startsWith("E")) {
        try {
          Double.parseDouble(str.substring(0, i));
          Double.parseDouble(str.substring(i + 1));
          return i;
        }

        catch (Exception ex) {
          return -1;
        }
      }
    }
    return -1;
  }

  private String fitSize(String str, int col) {
	  return fitSize(str, col, cellFont);
  }

  private String fitSize(String text, int col, Font f) {
  	// Only the first token of the resolved run-time value is shown.
  	String str = CString.tokenizer(chart.valueTable.getRunTimeValue(text))[0];
  	Font font = f;

    // Column indexes past the last data column use the last column's width.
    if (col > column) {
      col = column;
    }

    // A hidden column with width zero falls back to the default width.
    int w = cBorder[col] == 0 ? widthPerCell : cBorder[col];
    // Treats an average character as half the font size wide: width 80, padding 5 and size 9 allow
    // (75 * 2) / 9 = 16 characters, and never fewer than 1.
    int maxChar = Math.max(1, (w - cellWidthOffset) * 2 /font.getSize());
    if (str.length() < maxChar) {
      return str;
    }
    int pos = containE(str);
    if (pos == -1) {
      // Plain text is cut to one character below the limit.
      return str.substring(0, maxChar - 1);
    }
    else {
      // Scientific notation keeps its exponent. "1.2345678901234E10" with a limit of 16 has a 3
      // character exponent part, leaving 12 mantissa characters, so the result is
      // "1.2345678901E10".
      int last = str.length() - pos;
      last = maxChar - last - 1;
      if (last < 1) {
        last = 1;
      }
      return str.substring(0, last) + str.substring(pos);
    }
  }

  private void drawTable(int x, int y, int row, int column, boolean sum) {
    // With no widths yet, drawTable builds the default layout; otherwise it adapts the existing
    // widths to the current window width. Both paths then sample rows, position the table and draw
    // the background.
    int tp = 0;

    if (cBorder == null) //set default table
    {
      cBorder = new int[column + 1];
      eWidth = new int[column + 1];
      // The extra record row for secondary data changes only this method's local row count.
      if(chart.isSecondaryDataShownInPrimaryTab()) row++;//addition for second data
      cellMatrix = new int[column + 1][row + 1];

      for (int i = 0; i < eWidth.length; i++) {
        cBorder[i] = 0;
        eWidth[i] = 0;
        for(int j = 0;j < row + 1;j++){
        	cellMatrix[i][j] = 0;
        }
      }

      //column
      rcolumn = direction == 2 ? Math.min(column + 1, width / widthPerCell) :
          Math.min(maxColumn, column + 1);
      // Bottom tables show as many columns as fit the width, heading included (800 / 80 gives 10);
      // other tables show up to maxColumn. shown gets one slot per shown data column.
      shown = new int[rcolumn - 1];
      for (int i = 0; i < rcolumn - 1; i++) {
        shown[i] = 0;
      }
      // Columns to drop and the step between kept ones, rounded up: 20 data columns with rcolumn
      // 10 drop 11, and 11 over 9 slots gives an interval of 2.
      omitNumber = Math.max(0, column - rcolumn + 1);

      if(rcolumn > 1){
        if (omitNumber % (rcolumn - 1) == 0) {
          omitInterval = omitNumber / (rcolumn - 1);
        }
        else {
          omitInterval = omitNumber / (rcolumn - 1) + 1;
        }
      }else{
        // With only the heading column there is nothing to sample.
        omitInterval = 10000;
      }

      // While drops remain, each kept column skips omitInterval more. In the example that keeps 0,
      // 3, 6, 9, 12 and 15, then 18 and 19 once the drops are used up.
      int no = 0;
      if(rcolumn > 1){
        for (int i = 0; i < column; i++) {
          shown[no] = i;
          if (omitNumber > 0) {
            i = i + omitInterval;
          }
          omitNumber = omitNumber - omitInterval;
          no++;
        }
      }

      //insure sum is shown
      if (isHorizontal && sum) {
        // The sum is the last data column and always takes the last slot.
        shown[rcolumn - 2] = column - 1;
      }

      // The heading and every shown column start at the default width.
      tp = widthPerCell;
      cBorder[0] = widthPerCell;
      for (int i = 0; i < column; i++) {
       if (isShown(i)) {
         cBorder[i + 1] = widthPerCell;
         tp += widthPerCell;
        }
        else {
          cBorder[i + 1] = 0;
        }
      }
      totalLength = tp;
    }

    else {
      //calculate changes of shown cell
      if (width > totalLength) {
        // Whole extra columns that fit in the spare width: width 900 and totalLength 640 give 3. A
        // table wider than the window gives a negative count, which is clamped to 0.
        change = (width - totalLength) / widthPerCell;
      }
      else {
        change = (width - totalLength) / widthPerCell - 1;
      }
      if (change < 0) {
        change = 0;
      }
      // The shown count never exceeds all data columns plus the heading; if nothing is gained,
      // change falls back to 0.
      int tmpRcolumn = Math.min(column + 1, rcolumn + change);
      if (tmpRcolumn == rcolumn) {
        change = 0;
      }
      else {
        rcolumn = tmpRcolumn;
      }

      // The position is kept unless this is a first showing, or columns were added, and the
      // position is free.
      if ( (!firstShown && change == 0) || keepPosition) {
        isCenter = false;
      }
      else {
        isCenter = true;
      }
      //set shown
      if(change != 0){
        // shown is reallocated only when its length changes.
        shown = new int[rcolumn - 1];
      }
      omitNumber = Math.max(0, column - rcolumn + 1);
      if(rcolumn > 1){
        if (omitNumber % (rcolumn - 1) == 0) {
          omitInterval = omitNumber / (rcolumn - 1);
        }
        else {
          omitInterval = omitNumber / (rcolumn - 1) + 1;
        }
      }else{
        omitInterval = 10000;
      }
      int no = 0;
      if(rcolumn > 1){
        for (int i = 0; i < column; i++) {
          shown[no] = i;
          if (omitNumber > 0) {
            i = i + omitInterval;
          }
          omitNumber = omitNumber - omitInterval;
          no++;
        }
        // Slots left empty are filled going back from the last kept column, one interval apart.
        int k = no;
        if(k <= rcolumn - 2  && omitInterval > 0){
          for(int j = 0;j < rcolumn - 1 - k;j++){
            shown[no++] = shown[k - 1] - j * omitInterval - 1;
          }
        }
      }
      if (isHorizontal && sum) {
        shown[rcolumn - 2] = column - 1;
      }

      //reset cell width
      tp = cBorder[0];
      // Shown columns keep their current width, columns just revealed take their measured width
      // from eWidth, and hidden columns drop to 0.
      for (int i = 0; i < column; i++) {
        if (isShown(i)) {
          if(cBorder[i + 1] == 0){
            cBorder[i + 1] = eWidth[i + 1];
          }
          tp += cBorder[i + 1];
        }
        else {
          cBorder[i + 1] = 0;
        }
      }
      totalLength = tp;
    }
    // Rows mirror the columns: right-hand tables fit the height, the others are capped at maxRow.
    rrow = direction == 3 ? Math.min(row + 1, height / heightPerCell) : Math.min(maxRow,
		row + 1);
    rowShown = new int[Math.max(0, rrow - 1)];

    for (int i = 0; i < rrow - 1; i++) {
      rowShown[i] = 0;
    }
    //adding row number
    omitRowNumber = Math.max(0, row - rrow + 1);
    // Rows are sampled the same way as columns, with their own drop count and interval.
    if (rrow > 1) {
      if (omitRowNumber % (rrow - 1) == 0) {
        omitRowInterval = omitRowNumber / (rrow - 1);
      }
      else {
        omitRowInterval = omitRowNumber / (rrow - 1) + 1;
      }
    }
    else {
      omitRowInterval = 10000;
    }
    int no = 0;
    if(rrow > 1){
      for (int i = 0; i < row; i++) {
        rowShown[no] = i;
        if (omitRowNumber > 0) {
          i = i + omitRowInterval;
        }
        omitRowNumber = omitRowNumber - omitRowInterval;
        no++;
      }
    }
    // Row slots left over take indexes half an interval after the earliest kept rows.
    if( no < rrow - 1 ){
      int k = no;
      for( int i = 0;i < rrow - k - 1;i++){
        rowShown[no++] = rowShown[i] + ( omitRowInterval/2 + 1 );
      }
    }
    if (!isHorizontal && sum) { //if sum
      // In a transposed table the sum is the last record row and takes the last slot.
      rowShown[rrow - 2] = row - 1;
    }
    //insure sum is shown
    if (no >= rrow - 1) {
      no = rrow - 2;
    }
    if (!isHorizontal && sum) { //if sum
      rowShown[no] = row - 1;
    }

    // Bottom tables are centred horizontally on the bottom edge, so width 800 and totalLength 640
    // give x 80; keepPosition retains the stored x and y.
    if (isCenter && (direction == 2 || direction == 1)) {
      x = keepPosition ? this.x : (width - totalLength) / 2;

      this.x = x;
      ox = x;
      y = keepPosition ? this.y : height;

      this.y = y;
      oy = y;
    }
    else if (isCenter && direction == 3) {
      // Right-hand tables sit at the right edge, centred vertically with the tab strip counted in.
      if (!tabPanel) {
        y = keepPosition ? this.y : (height - rrow * heightPerCell) / 2;

      }
      else {
        y = keepPosition ? this.y : (height - rrow * heightPerCell - tab_height) / 2;
      }
      this.y = y;
      oy = y;
      x = keepPosition ? this.x : width;
      this.x = x;
      ox = x;
    }

    // Tabs take the top tab_height pixels, so the grid starts below them.
    if (tabPanel) {
      y += tab_height;
    }

    // Without graphics only the layout numbers are updated.
    if (g == null) {
      return;
    }
    // Background and grid are drawn only when no columns were just added and drawing is on.
    if (change == 0 && draw) {
      drawArea(x, y, x + totalLength, y + rrow * heightPerCell);
      //heading
      g.setColor(headColor);
      g.fillRect(x, y, totalLength, heightPerCell);
      // Heading column below the heading row.
      g.fillRect(x, y + heightPerCell, cBorder[0], (rrow - 1) * heightPerCell);
      //cell
      g.setColor(cellColor);
      g.fillRect(x + cBorder[0], y + heightPerCell, totalLength - cBorder[0],
                 (rrow - 1) * heightPerCell);
      //line
      g.setColor(headColor);
      g.setColor(Color.black);
      g.drawRect(x, y, totalLength, rrow * heightPerCell);

      // Vertical lines at each display column's right border; hidden columns add 0, so their lines
      // coincide with a neighbour's.
      int xx = cBorder[0];
      for (int i = 0; i < column; i++) {
        g.drawLine(x + xx, y, x + xx, y + heightPerCell * rrow);
        xx += cBorder[i + 1];
      }
      for (int i = 1; i < rrow + 1; i++) {
        g.drawLine(x, y + heightPerCell * i, x + totalLength, y + heightPerCell * i);
      }
    }
  }

  private void init() {
    int tp = 0;
    // Builds the same default layout as drawTable's first path, without drawing; nothing happens
    // until column is at least one.
    if (column < 1) {
      return;
    }
    cBorder = new int[column + 1];
    eWidth = new int[column + 1];
    if(chart.isSecondaryDataShownInPrimaryTab()) row++;//addition for second data
    cellMatrix = new int[column + 1][row + 1];

    for (int i = 0; i < eWidth.length; i++) {
      eWidth[i] = 0;
    }

    rcolumn = direction == 2 ? Math.min(column + 1, width / widthPerCell) :
        Math.min(maxColumn, column + 1);
    shown = new int[rcolumn - 1];
    for (int i = 0; i < rcolumn - 1; i++) {
      shown[i] = 0;
    }

    totalLength = widthPerCell * rcolumn;
    omitNumber = Math.max(0, column - rcolumn + 1);

    if(rcolumn > 1){
      if (omitNumber % (rcolumn - 1) == 0) {
        omitInterval = omitNumber / (rcolumn - 1);
      }
      else {
        omitInterval = omitNumber / (rcolumn - 1) + 1;
      }
    }else{
      omitInterval = 10000;
    }
    int no = 0;
    if(rcolumn > 1){
      for (int i = 0; i < column; i++) {
        shown[no] = i;
        if (omitNumber > 0) {
          i = i + omitInterval;
        }
        omitNumber = omitNumber - omitInterval;
        no++;
      }
    }
    tp = widthPerCell;
    cBorder[0] = widthPerCell;
    for (int i = 0; i < column; i++) {
      if (isShown(i)) {
        cBorder[i + 1] = widthPerCell;
        tp += widthPerCell;
      }
      else {
        cBorder[i + 1] = 0;
      }
    }
    totalLength = tp;
    // Marks the table visible, so the next paint keeps this layout.
    clear = false;
    //rrow
    rrow = direction == 3 ? Math.min(row + 1, height / heightPerCell) : Math.min(maxRow,
		row + 1);
  }

  private void drawGrid() {
    // Redraws the border and lines after the cells are filled, so the fills cannot cover them;
    // skipped while columns are being added or drawing is off.
    if (change != 0 || !draw) {
      return;
    }
    else {
      int y = this.y;
      if (tabPanel) {
        y += tab_height;
      }

      g.setColor(Color.black);
      g.drawRect(x, y, totalLength, rrow * heightPerCell);

      int xx = cBorder[0];
      for (int i = 0; i < column; i++) {
        g.drawLine(x + xx, y, x + xx, y + heightPerCell * rrow);
        xx += cBorder[i + 1];
      }
      for (int i = 0; i < rrow; i++) {
        g.drawLine(x, y + heightPerCell * i, x + totalLength, y + heightPerCell * i);
      }
    }
  }

  private boolean isRowShown(int no) {
    // A record row is shown when rowShown holds it; with fewer than two display rows nothing is.
    if (rrow < 2) {
      return false;
    }
    for (int i = 0; i < rowShown.length; i++) {
      if (rowShown[i] == no) {
        return true;
      }
    }
    return false;
  }

  private int getDisplayRow(int rowno) {
    // The slot of a record in rowShown is its display row below the heading; -1 means it was
    // sampled out.
    if (rrow < 2) {
      return -1;
    }
    for (int i = 0; i < rowShown.length; i++) {
      if (rowShown[i] == rowno) {
        return i;
      }
    }
    return -1;
  }

  private boolean isShown(int no) {
    // A data column is shown when shown holds it; with fewer than two display columns nothing is.
    if (rcolumn < 2) {
      return false;
    }
    for (int i = 0; i < shown.length; i++) {
      if (shown[i] == no) {
        return true;
      }
    }
    return false;
  }

  private String fitHeader(String text, int cn, FontMetrics fm) {
  	String str = CString.tokenizer(chart.valueTable.getRunTimeValue(text))[0];

    int w = 0;
    // Transposed tables put every header in the heading column, so that column's width applies.
    int d = isHorizontal ? cn : 0;
    int i;
    // Adds character widths until the text plus both paddings passes the column width. With width
    // 80 and padding 5, the result keeps the characters that fit within 70 pixels.
    for (i = 0; i < str.length(); i++) {
      w += fm.charWidth(str.charAt(i));
      if (cBorder[d] < w + 2 * cellWidthOffset) {
        break;
      }
    }
    return str.substring(0, i);
  }

  private void setHeading(int x, int y, String heading1, Object[] heading2,
                          boolean sum) {
    setHeading(x, y, heading1, heading2, sum, false, null);
  }

  private void setHeading(int x, int y, String heading1, Object[] heading2,
                          boolean sum, boolean hideLastColumn, MultiDimData[] mdData) {

    g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
    fm = g.getFontMetrics(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
    // Every text row below is placed at y - 10, so this offset cancels out.
    y = y + 10;

    if (tabPanel) {
      y += tab_height;
    }

    // The top-left cell holds heading1, or the text "null" when it is absent; only a present
    // heading1 is measured for autoAdjust.
    if (heading1 != null) {
      heading1 = fitHeader(heading1, 0, fm);
      if (change == 0 && draw) {
        g.setColor(headColor);
        g.fillRect(x + 1, y - 10 + 1, cBorder[0] - 2, heightPerCell - 2);
        g.setColor(headTextColor);
        //draw string in (x,y,w,h) considering align
          drawString(g, heading1, x + 1, y - 10 + 1, cBorder[0] - 2,
        		  heightPerCell - 2, alignCatTitle);
      }
      autoAdjustPrepare(heading1, 0, 0, HEAD);
    }
    else {
      if (change == 0 && draw) {
        g.setColor(headColor);
        g.fillRect(x + 1, y - 10 + 1, cBorder[0] - 2, heightPerCell - 2);
        g.setColor(headTextColor);
        String r = fitHeader("null", 0, fm);

        //draw string in (x,y,w,h) considering align
        drawString(g, r, x + 1, y - 10 + 1, cBorder[0] - 2, heightPerCell - 2,
            alignCatTitle);
      }
    }

    // c bounds the headers drawn, one fewer when hideLastColumn is set.
    int c = heading2.length + 1;
    if(hideLastColumn) c--;

    // Pie and stacked charts draw a colour swatch next to each column header.
    boolean drawColorSymbolsForSpecificCharts = false;
    if(chart.getChartType() == Chart.PIE ||
       chart.isStackType()
       ) {
      drawColorSymbolsForSpecificCharts = true;
    }

    if (isHorizontal) {
      // Sum tables reserve their last shown slot for the Sum header.
      int count = sum ? rcolumn - 2 : rcolumn - 1;
      int xx = cBorder[0] + x;
      for (int i = 1; i < c; i++) {
        if (heading2[i - 1] == null) {
          continue;
        }
        String rec = heading2[i - 1].toString().trim();
        // Every header is measured, hidden ones included, so eWidth already covers columns that
        // may be revealed later.
        autoAdjustPrepare(rec, i, 0, HEAD);
        if (isShown(i - 1) && count > 0) {
          rec = fitHeader(rec, i, fm);
          if (change == 0 && draw) {
            g.setColor(headColor);
            g.fillRect(xx + 1, y - 10 + 1, cBorder[i] - 2, heightPerCell - 2);
            g.setColor(Color.black);
            g.setColor(headTextColor);
            MultiDimData mDat = null;
            if(mdData != null) {
              // Each header takes the swatch of its own data item when one exists, else that of
              // the first item.
              mDat = (drawColorSymbolsForSpecificCharts && (i-1)  < mdData.length ?
                      mdData[i-1] : mdData[0]);
            }

            //draw string in (x,y,w,h) considering align
            drawString(g, rec, xx + 1, y - 10 + 1, cBorder[i] - 2,
            		heightPerCell - 2, alignCatValue,
            		drawColorSymbolsForSpecificCharts, mDat, i-1);
          }
          // Only shown headers advance the x position.
          xx += cBorder[i];
          count--;
        }

      }
      //if sum
      if (sum) {
        // The Sum header is measured into the last column.
        autoAdjustPrepare("Sum", column, 0, HEAD);
        if (change == 0 && draw) {
          g.setColor(headColor);
          g.fillRect(xx + 1, y - 10 + 1, cBorder[column] - 2, heightPerCell - 2);
          g.setColor(headTextColor);

          //draw string in (x,y,w,h) considering align
          drawString(g, fitHeader("Sum", cBorder.length - 1, fm), xx + 1, y - 10 + 1,
        		  cBorder[column] - 2,
        		  heightPerCell - 2, alignCatValue);
        }
      }
    } else if (!isHorizontal) {
      // Transposed headers run down the heading column; offset counts display rows from 1, under
      // the heading row.
      int count = sum ? rrow - 2 : rrow - 1;
      int offset = 1;

      for (int i = 1; i < c; i++) {
        if (heading2[i - 1] == null) {
          continue;
        }
        String rec = heading2[i - 1].toString().trim();
        autoAdjustPrepare(rec, 0, i, HEAD);
        rec = fitHeader(rec, i, fm);
        if (isRowShown(i - 1) && count > 0) {
          if (change == 0 && draw) {
            g.setColor(headColor);
            g.fillRect(x + 1, y - 10 + 1 + offset * heightPerCell,
                       cBorder[0] - 2, heightPerCell - 2);
            g.setColor(headTextColor);
            MultiDimData mDat = null;
            if (mdData != null) {
              mDat = drawColorSymbolsForSpecificCharts && (i - 1) < mdData.length ?
                  mdData[i - 1] : mdData[0];
            }
            //draw string in (x,y,w,h) considering align
            drawString(g, rec, x + 1, y - 10 + 1 + offset * heightPerCell, cBorder[0] - 2,
	            	heightPerCell - 2, alignCatValue,
	            	drawColorSymbolsForSpecificCharts, mDat, i-1);
          }
          count--;
          offset++;
        }
      }
      //if sum
      if (sum) {
        autoAdjustPrepare("Sum", 0, row, HEAD);
        if (change == 0 && draw) {
          g.setColor(headColor);
          g.fillRect(x + 1, y - 10 + heightPerCell * (offset) + 1, cBorder[0] - 2,
                     heightPerCell - 2);
          g.setColor(headTextColor);
          //draw string in (x,y,w,h) considering align
          drawString(g, fitHeader("Sum", row, fm), x + cellWidthOffset,
                     y - 10 + heightPerCell * (offset) + 1, cBorder[0] - 2,
		        	 heightPerCell - 2, alignCatValue);
        }
      }
    }

  }

  private boolean isPrimary(MultiDimData[] data) {
    // Missing or empty data counts as primary.
    if (data != null && data.length > 0) {
      return data[0].isPrimary();
    }
    return true;
  }

  private boolean isSecondary(MultiDimData[] data) {
    return !isPrimary(data);
  }

  private short getAlignContentTitle(MultiDimData[] data) {
    // Secondary data uses the secondary alignments and primary data the primary ones.
    if (isPrimary(data)) {
      return alignPrimTitle;
    }
    else if (isSecondary(data)) {
      return alignSecTitle;
    }
    else {
      return alignPrimTitle;
    }
  }

  private short getAlignContentValue(MultiDimData[] data) {
    if (isPrimary(data)) {
      return alignPrimValue;
    }
    else if (isSecondary(data)) {
      return alignSecValue;
    }
    else {
      return alignPrimValue;
    }
  }

  /**
   * setContent(int x, int y, String firstname, MultiDimData[] data, int rowno, boolean sum)
   * sets table contents
   * @param x int x-axis value of the table origin
   * @param y int y-axis value of the table origin
   * @param firstname String the string shown on the leftmost column
   * @param data MultiDimData[]
   * @param rowno int
   * @param sum boolean
   */  
  
  private void setContent(int x, int y, String firstname, MultiDimData[] data,
                          int rowno, boolean sum) {
    // valueType 0 is the value passed to PlotData.getValue by default.
    setContent(x, y, firstname, data, rowno, sum, 0);
  }
  
  private void setContent(int x, int y, String firstname, MultiDimData[] data,
          int rowno, boolean sum,int valueType) {
	  // axisPos -1 selects the a_y formatter for overlay charts.
	  setContent(x, y, firstname, data, rowno, sum, valueType, -1);
  }

  private void setContent(int x, int y, String firstname, MultiDimData[] data,
				          int rowno, boolean sum,int valueType,int axisPos) {
    if(g == null) {
      return;
    }
    // Display row of this record, -1 when it is sampled out; horizontal drawing stops at that
    // point.
    int drowno = getDisplayRow(rowno);
    String rec = "";
    PlotData pd;
    int d = 0;

    y = y + 10;
    if (tabPanel) {
      y += tab_height;
    }
    // The record title uses the heading font; values switch to the cell font further down.
    g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));

    //draw the first column of table
    if (firstname != null) {
      firstname = firstname.trim();
      // Horizontal tables put the title in the heading column and transposed ones in the heading
      // row, which decides the cellMatrix cell it is measured into.
      if (isHorizontal) {
        firstname = fitSize(firstname, 0, headFont);
        autoAdjustPrepare(firstname, 0, rowno + 1, HEAD);
      }
      else {
        firstname = fitSize(firstname, rowno + 1, headFont);
        autoAdjustPrepare(firstname, rowno + 1, 0, HEAD);
      }

      short contentTitleAlign = getAlignContentTitle(data);
      // No title swatch is drawn for stacked charts, or for circular charts whose series index is
      // -1.
      boolean doNotDrawColorSymbolForSpecificChartTypes = chart.isCircularChart() && chart.getSeriesIndex() == -1 ||
                                                          chart.isStackType() ? true : false;

      if (isHorizontal && isRowShown(rowno)) {

      	int xStart = x + 1;
      	int width = cBorder[0] - 2;
      	int height = heightPerCell - 2;

        // Right-hand tables place records by rowOffset instead of by the record's slot.
        if (direction == 3) {
          rowOffset++;
          if (change == 0 && draw) {
            g.setColor(headColor);
            int yStart = y - 10 + heightPerCell + heightPerCell * (rowOffset) + 1;
            g.fillRect(xStart, yStart, width, height);
            g.setColor(headTextColor);

            drawString(g, firstname, xStart, yStart, width, height, contentTitleAlign,
                  !doNotDrawColorSymbolForSpecificChartTypes,
                  data != null ? data[0] : null,
                  drowno);
          }

        }
        else if (change == 0 && draw) {
          if(drowno < 0) {
            return;
          }
          g.setColor(headColor);
          int yStart = y -10 + heightPerCell + heightPerCell * (drowno) + 1;
          g.fillRect(xStart, yStart, width, height);
          g.setColor(headTextColor);

			drawString(g, firstname, xStart, yStart, width, height, contentTitleAlign,
		            	!doNotDrawColorSymbolForSpecificChartTypes,
		            	data != null ? data[0] : null,
		            	drowno);
        }
      }
      else if (!isHorizontal && isShown(rowno)) {
        int xStart, yStart;
        yStart = y - 10 + 1;

        int width = cBorder[rowno + 1] - 2;
        int height = heightPerCell - 2;
        if (direction == 3 || direction == 2) {
          d = 0;
          // d is the x offset of this record's column, the sum of the widths before it; widths
          // 100, 80, 80 and rowno 1 give 180.
          for (int k = 0; k < rowno + 1; k++) {
            d += cBorder[k];
          }
          xStart = x + d + 1;
          if (change == 0 && draw) {
            g.setColor(headColor);

            g.fillRect(xStart, yStart, width, height);
            g.setColor(headTextColor);

            //draw string in (x,y,w,h) considering align
            drawString(g, firstname, xStart, yStart, width, height, contentTitleAlign,
		            	!doNotDrawColorSymbolForSpecificChartTypes,
		            	data != null ? data[0] : null,
		            	drowno);
          }
        }
      }
    }
    g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
    g.setColor(cellTextColor);

    double sumValue = 0.0;
    // c is how many value cells may be drawn, one fewer when the last slot holds the sum.
    int c = sum ? rcolumn - 2 : rcolumn - 1;
    if (!isHorizontal) {
      c = sum ? rrow - 2 : rrow - 1;
    }
    int count = 0;

    // With pie grouping active, the last data item is left out of the table.
    boolean pieWithOthers = chart.isCircularChart() &&
    			  chart.getPieGroupOthersLimit() > 0.0 && chart.dataDim == 1;

    int xx = x + cBorder[0];
    int i;
    for (i = 0; i < data.length; i++) {
      if(pieWithOthers && i == data.length - 1) continue;
      pd = data[i].plotData;

      // Empty points show the text "null".
      if (pd.isEmpty() && count < c) {
        if (isHorizontal) {
          autoAdjustPrepare("null", i + 1, rowno + 1, CELL);
          if (isShown(i) && isRowShown(rowno)) {
            if (change == 0 && draw) {
              if(drowno < 0) {
                return;
              }
              g.setColor(cellColor);
              g.fillRect(xx + 1, y - 10 + heightPerCell + heightPerCell * (drowno) + 1,
                         cBorder[i + 1] - 2, heightPerCell - 2);
              g.setColor(cellTextColor);
              drawString(g, "null", xx + 1, y - 10 + heightPerCell + heightPerCell * (drowno) +
                   1, cBorder[i + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
            }
            // Only drawn cells advance xx and count.
            xx += cBorder[i + 1];
            count++;
          }
        }
        else {
          autoAdjustPrepare("null", rowno + 1, i + 1, CELL);
          if (isShown(rowno) && isRowShown(i)) {
            if (change == 0 && draw) {
              g.setColor(cellColor);
              g.fillRect(x + d + 1, y - 10 + heightPerCell + heightPerCell * (count) + 1,
                         cBorder[rowno + 1] - 2, heightPerCell - 2);
              g.setColor(cellTextColor);
              drawString(g, "null", x + d + 1,
                   y - 10 + heightPerCell + heightPerCell * (count) + 1,
                   cBorder[rowno + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
            }
            count++;
          }
        }
      }
      else {

        // sumValue adds every value, including values in hidden columns.
        double val = pd.getValue(valueType);
        sumValue += val;

        // Values use the formatter of the axis that plots them: the pie formatter, the overlay
        // axis chosen by axisPos (-1 a_y, -2 a_s, else colDataAxis), a_x for bar charts, and a_y
        // otherwise.
        if(chart.isCircularChart()) {
          rec = ((IPieChart) chart).getPieChart().formatingValue(val);
        } else if(chart.getChartType() == Chart.OVERLAY){

		  if (axisPos == -1) {
			  rec = chart.a_y.formating(val);
		  } else if (axisPos == -2) {
			  rec = chart.a_s.formating(val);
		  } else if(chart.colDataAxis != null && axisPos < chart.colDataAxis.length) {
			  rec = chart.colDataAxis[axisPos].formating(val);
		  }

	  } else if(DataLine.isBarChartType(chart)) { //bar chart values are formatted with the x axis
          rec = chart.a_x.formating(val);
        } else {
          rec = chart.a_y.formating(val);
        }

        // Cut to the width of the column the value will occupy.
        if (isHorizontal) {
          rec = fitSize(rec, i + 1);
        }
        else {
          rec = fitSize(rec, rowno + 1);
        }

        if (isHorizontal) {
        	
          // Measured before the visibility test, so hidden columns still get a width.
          autoAdjustPrepare(rec, i + 1, rowno + 1, CELL);
          if (count < c && isShown(i) && isRowShown(rowno)) {
            if (direction == 3) {
              if (change == 0 && draw) {
                g.setColor(cellColor);

                g.fillRect(xx + 1,
                           y - 10 + heightPerCell + heightPerCell * (rowOffset) + 1,
                           cBorder[i + 1] - 2, heightPerCell - 2);
                g.setColor(cellTextColor);
                drawString(g, rec, xx + 1,
                     y - 10 + heightPerCell + heightPerCell * (rowOffset) + 1,
                     cBorder[i + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
              }
              xx += cBorder[i + 1];
              count++;
            }
            else {
              if (change == 0 && draw) {
                if( drowno < 0) {
                  return;
                }

                g.setColor(cellColor);

                g.fillRect(xx + 1,
                           y - 10 + heightPerCell + heightPerCell * (drowno) + 1,
                           cBorder[i + 1] - 2, heightPerCell - 2);
                g.setColor(cellTextColor);
                drawString(g, rec, xx + 1,
                           y - 10 + heightPerCell + heightPerCell * (drowno) + 1,
                           cBorder[i + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
              }
              xx += cBorder[i + 1];
              count++;
            }
          }
        }
        else if (!isHorizontal) {
          autoAdjustPrepare(rec, rowno + 1, i + 1, CELL);
          if (count < c && isShown(rowno) && isRowShown(i)) {
            if (change == 0 && draw) {
              g.setColor(cellColor);

              if (direction == 2) {
                g.fillRect(x + d + 1,
                           y - 10 + heightPerCell + heightPerCell * (count) + 1,
                           cBorder[rowno + 1] - 2, heightPerCell - 2);
              }
              else {
                g.fillRect(x + d + 1,
                           y - 10 + heightPerCell + heightPerCell * (count) + 1,
                           cBorder[rowno + 1] - 2, heightPerCell - 2);
              }
              g.setColor(cellTextColor);
              drawString(g, rec, x + d + 1,
                   y - 10 + heightPerCell + heightPerCell * (count) + 1,
                   cBorder[rowno + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
            }
          	count++;
          }
        }
      }
    }
    // The sum cell follows the last value. After the loop i equals data.length, so i + 1 addresses
    // the column after the values.
    if (sum) {
      String sumValueStr = "";
        // Sums use the same axis formatter as the values they add up.
        if(DataLine.isBarChartType(chart)) {
          sumValueStr = chart.a_x.formating(sumValue);
        } else {
          sumValueStr = chart.a_y.formating(sumValue);
        }
      if (isHorizontal) {
        if (change == 0 && draw) {
          if(drowno < 0) {
            return;
          }
          g.setColor(cellColor);

          g.fillRect(xx + 1, y - 10 + heightPerCell + heightPerCell * (drowno) + 1,
                     cBorder[i + 1] - 2, heightPerCell - 2);

          g.setColor(cellTextColor);
        }

        String st = fitSize(sumValueStr, column);
        autoAdjustPrepare(st, column, rowno + 1, CELL);
        if (change == 0 && draw) {
          drawString(g, st,xx + 1,
               y - 10 + heightPerCell + heightPerCell * (drowno) + 1,
               cBorder[i + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
        }
      }
      else if (isShown(rowno)) {
        if (change == 0 && draw) {
          g.setColor(cellColor);
          g.fillRect(x + d + 1, y - 10 + heightPerCell + heightPerCell * (count) + 1,
                     cBorder[rowno + 1] - 2, heightPerCell - 2);
          g.setColor(cellTextColor);
        }
        String st = fitSize(sumValueStr, rowno + 1);
        autoAdjustPrepare(st, rowno + 1, row, CELL);
        if (change == 0 && draw) {
          drawString(g, fitSize(sumValueStr, rowno + 1), x + d + 1,
                     y - 10 + heightPerCell + heightPerCell * (count) + 1,
                     cBorder[rowno + 1] - 2, heightPerCell - 2, getAlignContentValue(data));
        }
      }
    }
    // Redraws the grid lines over the filled cells.
    drawGrid();
  }

  private void drawColorSymbol(MultiDimData mdData, int xStart, int yStart, int height, int mdDataIndex) {

	// Nothing is drawn without an area to take the colour from.
	if(mdData == null || mdData.area == null) return;

	Color backupColor = g.getColor();

	Color rowColor = mdData.area.areaColor;
	// A new Color built from the RGB parts is opaque whatever the area colour's alpha.
	Color symbolColor = new Color(rowColor.getRed(), rowColor.getGreen(), rowColor.getBlue());
	g.setColor(symbolColor);

	Area2D dataPointArea = new Area2D(symbolColor);

    int dpaX = xStart + 4;
	// Converts to the chart's bottom-up y: chart height 600, yStart 100 and cell height 18 give
	// 600 - 100 - 9 + 4 = 495.
	int dpaY = (int)(-(yStart - chart.getSize().getHeight()) - height/2.0 + 4); //keep consistency of y value with the chart

	//symbol
	if(chart.legend != null) {

		Legend legend = chart.legend;

		// A plain square is drawn when the legend has no usable shape for this index, or draws no
		// symbols on a chart that is not a line chart.
		if(!legend.drawSymbols && chart.getChartType() != Chart.LINE || mdDataIndex == -1 || legend.legendShape == null ||
      mdDataIndex >= legend.legendShape.length) {
        dataPointArea.copy(mdData.area);
        dataPointArea.p1.x = dpaX;
        dataPointArea.p1.y = dpaY;

        dataPointArea.p2.x = dpaX + COLOR_SYMBOL_SIZE;
        dataPointArea.p2.y = dpaY - COLOR_SYMBOL_SIZE;

        dataPointArea.draw(cg);

      } else {
        int[] legendShapes = legend.legendShape;
        
        // Shapes are read in reverse unless the legend is itself reversed, so index mdDataIndex
        // matches the data order.
        if(!legend.reverse){//legend shapes are stored in reverse order
        	legendShapes = new int[legend.legendShape.length];
        	int right = legend.legendShape.length - 1;
        	for(int left = 0; left <= right; left++, right--){
        		int temp = legend.legendShape[left];
        		legendShapes[left] = legend.legendShape[right];
        		legendShapes[right] = temp;
        	}
        }
        
						
            // Line charts without legend symbols use a fixed shape code; other charts take the
            // legend's shape for this item.
            new Point3D(dpaX + 4, dpaY - 4, symbolColor,
                    (chart.getChartType() == Chart.LINE && !legend.drawSymbols ? 6 : legendShapes[mdDataIndex]),
                        1, legend.getDrawPointBorderColor())
                        .drawPt(cg, legend.isDrawPointBorder(), legend.isDrawSymbolWithLine(),
                                cg.chart.getPrimaryDataGradientSupport());
      }
	}

	// Restores the caller's colour.
	g.setColor(backupColor);
  }

  private void show_category(Chart chart) {
    tabPanel = false;
    rowOffset = -1;
    String heading1;
    String valName;
    Chart pChart = chart;

    // One-dimension data: the headers are the category names, and the values form a single record
    // row, or two when secondary data is shown.
    ColData cdata = pChart.colData[pChart.mDataMap[0]];

	valName = pChart.colData[pChart.valueCol].getName();
	if(rootData == chart.mData2){
	  // Secondary data is labelled with the name of the secondary value column.
	  valName = pChart.colData[pChart.subvalueCol].getName();
	}
    Object[] head2 = cdata.fieldName;

	boolean pieWithOthers = false;
	// Grouped pies hide their last category.
	pieWithOthers = chart.isCircularChart() &&
			  	chart.getPieGroupOthersLimit() > 0.0;

    //isHorizontal
    if (isHorizontal) {
      // The record count becomes the row count when horizontal and the column count when
      // transposed.
      if(pChart.isSecondaryDataShownInPrimaryTab()) row = 2; //2 rows for drawing table
      else row = 1;
      column = pChart.mDataLen[0];
      if(pieWithOthers) {
          column--;
      }
      drawTable(x, y, row, column, false);
      heading1 = cdata.getName();
      setHeading(x, y, heading1, head2, false, pieWithOthers, pChart.mData.multiData);

      // Primary and secondary values are drawn as records 0 and 1.
      if(pChart.isSecondaryDataShownInPrimaryTab()){
    	  setContent( x, y,  pChart.colData[pChart.valueCol].getName(), pChart.mData.multiData, 0, false);
        setContent(x, y,  pChart.colData[pChart.subvalueCol].getName(), pChart.mData2.multiData, 1, false);
      }else{
    	  setContent(x, y, valName, rootData.multiData, 0, false);
      }
    }
    //top
    else {
      if(pChart.isSecondaryDataShownInPrimaryTab()) column = 2; //2 columns for drawing table
      else column = 1;
      row = pChart.mDataLen[0];
      if(pieWithOthers) {
          row--;
      }

      drawTable(x, y, row, column, false);
      heading1 = cdata.getName();
      setHeading(x, y, heading1, head2, false, pieWithOthers, pChart.mData.multiData);
      setContent(x, y, valName, rootData.multiData, 0, false);
      if(pChart.isSecondaryDataShownInPrimaryTab()){
    	  setContent(x, y,  pChart.colData[pChart.valueCol].getName(), pChart.mData.multiData, 0, false);
        setContent(x, y,  pChart.colData[pChart.subvalueCol].getName(), pChart.mData2.multiData, 1, false);
      }else{
        setContent(x, y, valName, rootData.multiData, 0, false);
      }
    }

    // Height of the grid plus the margin.
    heightOffset = heightPerCell * (rrow) + tInterval;
  }

  private void show_series_category2(Chart chart) {
    tabPanel = false;
    rowOffset = -1;
    Chart pChart = chart;
    // Stacked two-dimension data with a sum: series across and categories down, swapped when
    // transposed, plus one extra line for the sums.
    ColData cdata = pChart.colData[pChart.mDataMap[1]]; //series
    ColData cdata2 = pChart.colData[pChart.mDataMap[0]]; //categoryCol
    row = pChart.mDataLen[0];
    column = pChart.mDataLen[1] + 1;
    if (!isHorizontal) {
      column = pChart.mDataLen[0];
      row = pChart.mDataLen[1] + 1;
    }
    // Corner text names both dimensions, row dimension first, joined by a backslash.
    String heading1 = cdata2.getName() + "\\" + cdata.getName();
    if (!isHorizontal) {
      heading1 = cdata.getName() + "\\" + cdata2.getName();
    }

    drawTable(x, y, row, column, true);
    setHeading(x, y, heading1, cdata.fieldName, true, false, rootData.multiData[0].multiData);
    // One setContent call per category in either orientation.
    int d = isHorizontal ? row : column;
    for (int i = 0; i < d; i++) {
      setContent(x, y, cdata2.fieldName[i].toString(), rootData.multiData[i].multiData, i,
                 true);
    }
    heightOffset = heightPerCell * (rrow) + tInterval;
  }

  private void show_series_category(Chart chart) {
    tabPanel = false;
    rowOffset = -1;
    boolean pieWithOthers = false;
    pieWithOthers = chart.isCircularChart() &&
    			  chart.getPieGroupOthersLimit() > 0.0;


    // Plain two-dimension data without sums: categories as records and series as columns, swapped
    // when transposed.
    int mDataLen0 = chart.mDataLen[0];
    int mDataLen1 = chart.mDataLen[1];
    if(pieWithOthers) {
        mDataLen0--;
    }

    if (isHorizontal) {
      row = mDataLen0;
      column = mDataLen1;
    }
    else {
      row = mDataLen1;
      column = mDataLen0;
    }

    ColData cdata = chart.colData[chart.mDataMap[1]];
    ColData cdata2 = chart.colData[chart.mDataMap[0]];

    String heading1 = cdata2.getName() + "\\" + cdata.getName();
    if (!isHorizontal) {
      heading1 = cdata.getName() + "\\" + cdata2.getName();
    }

    drawTable(x, y, row, column, false);
    setHeading(x, y, heading1, cdata.fieldName, false);
    // Overlay charts pass each record's axis position, so its values use that axis's formatter.
    if(chart.getChartType() == Chart.OVERLAY){
    	int axisPos[] = chart.getAxisPosition();
	    for (int i = 0; i < mDataLen0; i++) {
	    	setContent(x, y, cdata2.fieldName[i].toString(),
                rootData.multiData[i].multiData, i, false, 0, axisPos[i]);
	    }
    }else{
	    for (int i = 0; i < mDataLen0; i++) {
	      setContent(x, y, cdata2.fieldName[i].toString(),
	                 rootData.multiData[i].multiData, i, false);
	    }
    }
  }

  private void show_boxData(Chart pChart) {
    tabPanel = false;
    rowOffset = -1;
    String heading1;
    Chart chart = pChart;

    // Box charts show five statistic records against the categories.
    ColData cdata = chart.colData[chart.mDataMap[0]];
    Object[] head2 = cdata.fieldName;
    //isHorizontal
    if (isHorizontal) {
      row = 5;
      column = chart.mDataLen[0];
      drawTable(x, y, row, column, false);
      heading1 = cdata.getName();
      setHeading(x, y, heading1, head2, false);
    }
    else {
      column = 5;
      row = chart.mDataLen[0];

      drawTable(x, y, row, column, false);
      heading1 = cdata.getName();
      setHeading(x, y, heading1, head2, false);
    }
    // The valueType passed with each label picks that statistic from PlotData.getValue.
    setContent(x, y, "MIN", rootData.multiData, 0, false, 2);
    setContent(x, y, "25%", rootData.multiData, 1, false, 3);
    setContent(x, y, "50%", rootData.multiData, 2, false, 4);
    setContent(x, y, "75%", rootData.multiData, 3, false, 5);
    setContent(x, y, "MAX", rootData.multiData, 4, false, 1);

    heightOffset = heightPerCell * (rrow) + tInterval;
  }

  //methods for autoAdjust
  private void autoAdjustPrepare(String str, int col, int row, int head) {
    // Stores the run-time text width in cellMatrix, at least the default width less three
    // paddings, and grows eWidth to fit. With widthPerCell 80 and padding 5, 120 pixels of text
    // stores 120 and sets eWidth to 135; 30 pixels stores 65 and eWidth stays at least 80.
    FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(head == HEAD ? headFont : cellFont,
                                                  chart.isAdjustFont()));
    int width = fm.stringWidth(chart.valueTable.getRunTimeValue(str));
    cellMatrix[col][row] = Math.max(widthPerCell - 3 * cellWidthOffset, width);
    //set max width to eWidth
    if (eWidth[col] < cellMatrix[col][row] + 3 * cellWidthOffset) {
      eWidth[col] = Math.max(widthPerCell, cellMatrix[col][row] + 3 * cellWidthOffset);
    }
  }

  /**
   * Width of the run-time text with the font resized the way the table draws it.
   */
  private int calcStringWidth(String str, Font font) {
    FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(font,
    		  chart.isAdjustFont()));
    return fm.stringWidth(chart.valueTable.getRunTimeValue(str));
  }

  /**
   * bestFitCellHeight() updates heightPerCell and tab_height
   * to the taller of the head and cell fonts.
   */
  private void bestFitCellHeight() {
    // Cell and tab height become the taller of the two fonts' ascent plus descent.
    FontMetrics fm1 = g.getFontMetrics(QbUtil.resizeViewerFont(headFont,chart.isAdjustFont()));
    int fm1_H = fm1.getMaxAscent() + fm1.getMaxDescent();
    FontMetrics fm2 = g.getFontMetrics(QbUtil.resizeViewerFont(cellFont,chart.isAdjustFont()));
    int fm2_H = fm2.getMaxAscent() + fm2.getMaxDescent();
    heightPerCell = fm1_H > fm2_H ? fm1_H : fm2_H;
    tab_height = heightPerCell;
  }

  public void resizeTableByFontSize() {
    if(chart==null) return;
    // Only for a table in the panel. paint runs first with the old height, so the fitted height
    // applies from the next paint.
    if(chart.tableInPanel) {
      this.paint();
      this.bestFitCellHeight();
    }
  }

  private void autoAdjust() {
    // Replaces widths with measured ones for the heading and the shown columns; the next drawTable
    // brings totalLength up to date.
    cBorder[0] = eWidth[0];
    for (int i = 1; i < cBorder.length; i++) {
      if (isShown(i - 1)) {
        cBorder[i] = eWidth[i];
      }
      else {
        cBorder[i] = 0;
      }
    }
  }

  private void show_Ctab() {
    // No axis tabs are drawn for single-dimension charts that show secondary data in the primary
    // tab.
    if(rootData.chart.dataDim == 1 && chart.isSecondaryDataShownInPrimaryTab()) return;

    int x = this.x;
    int y = this.y;

    if (change != 0) {
      return;
    }

    int p;
    // The unselected tab is 20 lighter per channel, capped at 255, so 200 becomes 220.
    Color c = headColor;
    p = 20;
    Color unselect = new Color(Math.min(255, c.getRed() + p),
                               Math.min(255, c.getGreen() + p), Math.min(255, c.getBlue() + p));

    Font tmpFont = QbUtil.resizeViewerFont(headFont, chart.isAdjustFont());
    // Both tabs share the width of "Secondary Axis", limited to half the grid.
    axisTabWidth = this.calcStringWidth("Secondary Axis", tmpFont);
    if(axisTabWidth > totalLength / 2){
      axisTabWidth = totalLength / 2;
    }

    // The tabs sit in the cell height above y; the unselected one is shorter by the frame depth,
    // at most 8 pixels.
    drawArea(x, y - heightPerCell, x + axisTabWidth * 2,
             y - Math.min(framearea.depth, 8));

    g.setFont(tmpFont);


    // The selected tab is drawn at full height in the heading colour.
    if (select_axis == 0) {
      g.setColor(headColor);
      g.fillRect(x, y - heightPerCell, axisTabWidth, heightPerCell);
      g.setColor(headTextColor);
      drawString(g, "Primary Axis", x, y - heightPerCell, axisTabWidth,
          heightPerCell, ALIGN_CENTER);
      g.setColor(unselect);
      g.fillRect(x + axisTabWidth, y - heightPerCell, axisTabWidth,
                 heightPerCell - Math.min(framearea.depth, 8));
      g.setColor(Color.black);
      drawString(g, "Secondary Axis", x + axisTabWidth, y - heightPerCell, axisTabWidth,
          heightPerCell - Math.min(framearea.depth, 8), ALIGN_CENTER);
      g.setColor(Color.black);
      g.drawRect(x, y - heightPerCell, axisTabWidth, heightPerCell);
      g.drawRect(x + axisTabWidth, y - heightPerCell, axisTabWidth,
                 heightPerCell - Math.min(framearea.depth, 8));
    } else {
      g.setColor(unselect);
      g.fillRect(x, y - heightPerCell, axisTabWidth,
                 heightPerCell - Math.min(framearea.depth, 8));
      g.setColor(Color.black);
      drawString(g, "Primary Axis", x, y - heightPerCell, axisTabWidth,
          heightPerCell - Math.min(framearea.depth, 8), ALIGN_CENTER);
      g.setColor(headColor);
      g.fillRect(x + axisTabWidth, y - heightPerCell, axisTabWidth, heightPerCell);
      g.setColor(headTextColor);
      drawString(g, "Secondary Axis", x + axisTabWidth, y - heightPerCell,
          axisTabWidth, heightPerCell, ALIGN_CENTER);

      g.setColor(Color.black);
      g.drawRect(x, y - heightPerCell, axisTabWidth,
                 heightPerCell - Math.min(framearea.depth, 8));
      g.drawRect(x + axisTabWidth, y - heightPerCell, axisTabWidth, heightPerCell);
    }
  }

  private void show_tab(int len, ColData seriesCol) {
    Color tmpColor = g.getColor();
    // tab_num is set before the early return, so the hit tests see the tab count.
    tab_num = len;
    if (change != 0) {
      return;
    }

    // New widths are allocated when the tab count changed.
    if (tBorder == null || tBorder.length != len) {
      tBorder = new int[len];
      for (int i = 0; i < len; i++) {
        tBorder[i] = tab_width;
      }
    }

    if (!dragged) {
      // Tabs that were not dragged split the grid width evenly, the last taking the remainder: 500
      // over 3 gives 166, 166 and 168.
      int tabwidth = (int) ( (float) totalLength / (float) len);

      // A zero width triggers one more paint, with draw cleared around the call and restored after
      // it.
      if (tabwidth == 0) {
        boolean tmpdraw = draw;
        draw = false;
        paint();
        draw = tmpdraw;
      }

      for (int i = 0; i < len - 1; i++) {
        tBorder[i] = tabwidth;
      }
      tBorder[len - 1] = totalLength - tabwidth * (len - 1);
    }

    FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
    int tab_length = 0;

    int xx = x;
    for (int i = 0; i < len; i++) {
      tab_length += tBorder[i];
    }

    // Frame area behind the tab strip, lowered by the frame depth, at most 8 pixels.
    drawArea(x, y, tab_length + x, y + tab_height - Math.min(8, framearea.depth));

    for (int i = 0; i < len; i++) {
      //draw rect of tab
      if (i == select_tab) {
        g.setColor(headColor);
        g.fillRect(xx, y, tBorder[i], tab_height);
      }
      else {
        g.setColor(new Color(Math.min(255, headColor.getRed() + 20),
                             Math.min(255, headColor.getGreen() + 20),
                             Math.min(255, headColor.getBlue() + 20)));
        g.fillRect(xx, y, tBorder[i], tab_height - Math.min(8, framearea.depth));
      }
      g.setColor(Color.black);

      if (i == select_tab) {
        g.drawRect(xx, y, tBorder[i], tab_height);
      }else {
        g.drawRect(xx, y, tBorder[i], tab_height - Math.min(8, framearea.depth));
      }

      //draw content of tab
      String tab = seriesCol.fieldName[i].toString();
      int w = 0, j;

      // Tab labels are cut by character widths at the tab width less one padding.
      for (j = 0; j < tab.length(); j++) {
        w += fm.charWidth(tab.charAt(j));
        if (w >= tBorder[i] - cellWidthOffset) {
          break;
        }
      }
      tab = tab.substring(0, j);
      g.setColor(headTextColor);
      g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
        if (i == select_tab) {
      	  drawString(g, tab, xx, y, tBorder[i], tab_height, alignSeriesTitle);
        } else {
      	drawString(g, tab, xx, y, tBorder[i], tab_height - Math.min(8, framearea.depth),
      			alignSeriesTitle);
        }

      xx += tBorder[i];
    }
    g.setColor(tmpColor);
  }

  private void show_sum_series_category(Chart chart) {
    tabPanel = true;
    rowOffset = -1;
    heightOffset = 0;
    // Three-dimension data: one tab per first-dimension item, each showing a two-dimension grid
    // with a sum column for the selected tab.
    ColData seriesCol = chart.colData[chart.mDataMap[0]];
    int len = rootData.multiData.length;
    if (isHorizontal) {
      row = chart.mDataLen[1];
      // The extra line holds the sums.
      column = chart.mDataLen[2] + 1;
    }
    else {
      column = chart.mDataLen[1];
      row = chart.mDataLen[2] + 1;
    }

    ColData cdata = chart.colData[chart.mDataMap[2]];
    ColData cdata2 = chart.colData[chart.mDataMap[1]];

    // Grid, frame area, tabs, grid lines and then text are drawn in that order, so the text lands
    // on top.
    drawTable(x, y + heightOffset, row, column, true);
    drawArea(x, y + tab_height, x + totalLength,
             y + rrow * heightPerCell + tab_height);

    show_tab(len, seriesCol);
    drawGrid();

    String heading1 = cdata2.getName() + "\\" + cdata.getName();
    if (!isHorizontal) {
      heading1 = cdata.getName() + "\\" + cdata2.getName();
    }
    Object head2[] = cdata.fieldName;
    if (isHorizontal) {
      setHeading(x, y + heightOffset, heading1, head2, true, false,
                 rootData.multiData[select_tab].multiData[0].multiData);
    }
    else {
      setHeading(x, y, heading1, head2, true, false,
                 rootData.multiData[select_tab].multiData[0].multiData);
    }
    // An out-of-range tab index is reset to the first tab.
    if (select_tab >= rootData.multiData.length) {
      select_tab = 0;
    }

    // One record per second-dimension item of the selected tab.
    for (int j = 0; j < chart.mDataLen[1]; j++) {
      setContent(x, y + heightOffset, cdata2.fieldName[j].toString(),
                 rootData.multiData[select_tab].multiData[j].multiData, j, true);
    }
    heightOffset = rrow * heightPerCell + tInterval;
  }

  private void show_hilow(Chart chart) {
    tabPanel = false;
    rowOffset = -1;
    int len = rootData.multiData.length;
    // Low and high are always present; close and open add a column each when they are mapped
    // (index 0 or more).
    int col = 2;
    HiLowMap hilow = chart.hilowCol;
    if (hilow.close >= 0) {
      col++;
    }
    if (hilow.open >= 0) {
      col++;
    }

    if (isHorizontal) {
      column = col;
      row = len;
      drawTable(x, y, len, col, false);
    }
    else {
      column = len;
      row = col;
      drawTable(x, y, col, len, false);
    }

    // Gantt charts label the range as start and end instead of low and high.
    Object name[] = new String[col];
    name[0] = chart.colData[hilow.low].getName() + (chart.chartType == Chart.GANTT ? " (Start)" : " (Low)");
    name[1] = chart.colData[hilow.hi].getName() + (chart.chartType == Chart.GANTT ? " (End)" : " (High)");
    if (hilow.close >= 0) {
      name[2] = chart.colData[hilow.close].getName() + " (Close)";
    }
    if (hilow.open >= 0) {
      // Open takes the last column whether or not close is mapped.
      name[col - 1] = chart.colData[hilow.open].getName() + " (Open)";
    }

    // Records are numbered rather than named.
    setHeading(x, y, "No. / Value", name, false);
    for (int i = 0; i < len; i++) {
      setHiLowRow(x, y, i, rootData.multiData[i].plotData, col);
    }
    drawGrid();
  }

  private void setHiLowRow(int x, int y, int row, PlotData pd, int col) {


    //offset
    int d = 0;

    y = y + 10;
    if (tabPanel) {
      y += tab_height;
    }
    // Records are labelled with 1-based numbers, so record 0 shows "1".
    String rec = row + 1 + "";

    g.setColor(headTextColor);

    if (isHorizontal) {
      // Bottom tables place records by index and right-hand tables by rowOffset.
      if (direction == 2) {
        if (change == 0 && draw) {
          g.setColor(headColor);

          g.fillRect(x + 1, y - 10 + row * heightPerCell + heightPerCell + 1,
                     cBorder[0] - 2, heightPerCell - 2);
          g.setColor(headTextColor);
        }

        autoAdjustPrepare(rec, 0, row + 1, HEAD);
        if (change == 0 && draw) {
          g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
          //draw string in (x,y,w,h) considering align
          drawString(g, rec, x + 1, y - 10 + row * heightPerCell + heightPerCell + 1,
               cBorder[0] - 2, heightPerCell - 2, alignPrimTitle);
        }
      }
      else { //right
        if (change == 0 && draw) {
          g.setColor(headColor);

          g.fillRect(x + 1,
                     y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                     cBorder[0] - 2, heightPerCell - 2);
          g.setColor(headTextColor);
        }
        autoAdjustPrepare(rec, 0, row + 1, HEAD);
        if (change == 0 && draw && isRowShown(row)) {
          g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
          //draw string in (x,y,w,h) considering align
          drawString(g, rec, x + 1,
               y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
               cBorder[0] - 2, heightPerCell - 2, alignPrimTitle);
        }
      }
    }
    else {
      autoAdjustPrepare(rec, row + 1, 0, HEAD);
      if (change == 0 && draw) {
        if (direction == 2 && isShown(row)) {
          d = 0;
          for (int k = 0; k < row + 1; k++) {
            d += cBorder[k];
          }
          g.setColor(headColor);
          g.fillRect(x + d + 1, y - 10 + 1, cBorder[row + 1] - 2,
                     heightPerCell - 2);

          g.setColor(headTextColor);
          g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
          //draw string in (x,y,w,h) considering align
          drawString(g, rec, x + d + 1, y - 10 + 1, cBorder[row + 1] - 2,
                 heightPerCell - 2, alignPrimTitle);

        }
        else if (direction == 3) {
          d = 0;
          for (int k = 0; k < row + 1; k++) {
            d += cBorder[k];
          }
          g.setColor(headColor);
          g.fillRect(x + d + 1, y - 10 + 1, cBorder[row + 1] - 2,
                     heightPerCell - 2);

          g.setColor(headTextColor);
          g.setFont(QbUtil.resizeViewerFont(headFont, chart.isAdjustFont()));
          //draw string in (x,y,w,h) considering align
          drawString(g, rec, x + d + 1, y - 10 + 1, cBorder[row + 1] - 2,
                   heightPerCell - 2, alignPrimTitle);

        }
      }
    }
    //for cell
    int xx = cBorder[0];
    // Empty points show "null" in every value column, and each one is measured.
    if (pd.isEmpty()) {
      int count = 0;
      for (int i = 0; i < col; i++) {

        if (isHorizontal) {
          autoAdjustPrepare("null", i + 1, row + 1, CELL);
        }
        else {
          autoAdjustPrepare("null", row + 1, i + 1, CELL);
        }
        // Measurement still happens for every column even when drawing is skipped.
        if (change != 0 || !draw) {
          continue;
        }
        if (direction == 2) {

          if (isHorizontal && isShown(i) && isRowShown(row)) {
            g.setColor(cellColor);
            g.fillRect(x + xx + 1,
                       y - 10 + row * heightPerCell + heightPerCell + 1,
                       cBorder[i + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));

            drawString(g, fitSize("null", i + 1), x + xx + 1,
            		y - 10 + row * heightPerCell + heightPerCell + 1,
                       cBorder[i + 1] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[i + 1];

          }
          else if (!isHorizontal && isShown(row) && isRowShown(i)) {
            g.setColor(cellColor);
            g.fillRect(x + d + 1,
                       y - 10 + i * heightPerCell + heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);

            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));

            drawString(g, fitSize("null", row + 1), x + d + 1,
            		y + i * heightPerCell + heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[row + 1];
          }

        }
        else if (direction == 3) {

          if (isHorizontal && isRowShown(row) && isShown(i)) {
            g.setColor(cellColor);
            g.fillRect(x + xx + 1,
                       y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                       cBorder[i + 1] - 2, heightPerCell - 2);

            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            drawString(g, fitSize("null", i + 1), x + xx + 1,
                    y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                       cBorder[i + 1] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[i + 1];

          }
          else if (!isHorizontal && isRowShown(i) && isRowShown(row)) {
            g.setColor(cellColor);
            g.fillRect(x + d + 1,
                       y - 10 + count * heightPerCell + heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            drawString(g, fitSize("null", row + 1), x + d + 1,
                       y - 10 + count * heightPerCell + heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[row + 1];

          }
        }

      }
    }
    else if (pd.element instanceof HiLowData) {
      // Low and high are formatted with a_x for Gantt charts and a_y otherwise; close and open
      // always use a_y.
      HiLowData hilow = (HiLowData) pd.element;

      //Draw low
      if(chart.chartType != Chart.GANTT) {
        rec = chart.a_y.formating(hilow.vlow);
      } else {
        rec = chart.a_x.formating(hilow.vlow);
      }
      if (isHorizontal) {
        // Value columns are 1 to 4 in cellMatrix, 0 being the record label.
        autoAdjustPrepare(rec, 1, row + 1, CELL);
      }
      else {
        autoAdjustPrepare(rec, row + 1, 1, CELL);
      }
      if (change == 0 && draw) {
        if (direction == 2) {
          if (isHorizontal && isShown(0) && isRowShown(row)) {
            g.setColor(cellColor);
            g.fillRect(x + xx + 1,
                       y - 10 + row * heightPerCell + heightPerCell + 1,
                       cBorder[1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            //draw string in (x,y,w,h) considering align
            drawString(g, fitSize(rec, 1), x + xx + 1,
                     y - 10 + row * heightPerCell + heightPerCell + 1,
                     cBorder[1] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[1];

          }
          else if (!isHorizontal && isShown(row) && isRowShown(0)) {
            g.setColor(cellColor);
            g.fillRect(x + d + 1, y - 10 + heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            //draw string in (x,y,w,h) considering align
            drawString(g, fitSize(rec, row + 1), x + d + 1,
                     y - 10 + heightPerCell + 1, cBorder[row + 1] - 2,
                     heightPerCell - 2, alignPrimValue);
          }
        }
        else if (direction == 3) {
          if (isHorizontal && isRowShown(row) && isShown(0)) {
            g.setColor(cellColor);
            g.fillRect(x + xx + 1,
                       y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                       cBorder[1] - 2, heightPerCell - 2);

            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            drawString(g, fitSize(rec, 1), x + xx + 1,
                    y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
			                   cBorder[1] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[1];
          }
          else if (!isHorizontal && isRowShown(0) && isShown(row)) {
            g.setColor(cellColor);
            g.fillRect(x + d + 1, y - 10 + heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            drawString(g, fitSize(rec, row + 1), x + d + 1,
                     y - 10 + heightPerCell + 1, cBorder[row + 1] - 2,
                     heightPerCell - 2, alignPrimValue);
          }
        }
      }

      //Draw hi
      if(chart.chartType != Chart.GANTT) {
        rec = chart.a_y.formating(hilow.vhi);
      } else {
        rec = chart.a_x.formating(hilow.vhi);
      }



      if (isHorizontal) {
        autoAdjustPrepare(rec, 2, row + 1, CELL);
      }
      else {
        autoAdjustPrepare(rec, row + 1, 2, CELL);
      }
      if (change == 0 && draw && direction == 2) {
        if (isHorizontal && isShown(1) && isRowShown(row)) {
          g.setColor(cellColor);
          g.fillRect(x + xx + 1,
                     y - 10 + row * heightPerCell + heightPerCell + 1,
                     cBorder[2] - 2, heightPerCell - 2);
          g.setColor(cellTextColor);
          g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
          //draw string in (x,y,w,h) considering align
          drawString(g, fitSize(rec, 2), x + xx + 1,
                   y - 10 + row * heightPerCell + heightPerCell + 1,
                   cBorder[2] - 2, heightPerCell - 2, alignPrimValue);
          xx += cBorder[2];
        }
        else if (!isHorizontal && isShown(row) && isRowShown(1)) {
          g.setColor(cellColor);
          g.fillRect(x + d + 1, y - 10 + 2 * heightPerCell + 1,
                     cBorder[row + 1] - 2, heightPerCell - 2);
          g.setColor(cellTextColor);
          g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
          //draw string in (x,y,w,h) considering align
          drawString(g, fitSize(rec, row + 1), x + d + 1,
                   y - 10 + heightPerCell * 2 + 1, cBorder[row + 1] - 2,
                   heightPerCell - 2, alignPrimValue);

        }
      }
      else if (change == 0 && draw && direction == 3) {
        if (isHorizontal && isRowShown(row) && isShown(1)) {
          g.setColor(cellColor);
          g.fillRect(x + xx + 1,
                     y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                     cBorder[2] - 2, heightPerCell - 2);

          g.setColor(cellTextColor);
          g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
          drawString(g, fitSize(rec, 2), x + xx + 1,
                   y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
			                   cBorder[2] - 2, heightPerCell - 2, alignPrimValue);
          xx += cBorder[2];
        }
        else if (!isHorizontal && isRowShown(1) && isShown(row)) {
          g.setColor(cellColor);
          g.fillRect(x + d + 1, y - 10 + heightPerCell * 2 + 1,
                     cBorder[row + 1] - 2, heightPerCell - 2);
          g.setColor(cellTextColor);
          g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
          drawString(g, fitSize(rec, row + 1), x + d + 1,
                   y - 10 + heightPerCell * 2 + 1, cBorder[row + 1] - 2,
                   heightPerCell - 2, alignPrimValue);
        }
      }


      // col of 3 or more means a third value column exists.
      if (col >= 3) {
        //Draw close
    	  rec = chart.a_y.formating(hilow.vclose);
        if (isHorizontal) {
          autoAdjustPrepare(rec, 3, row + 1, CELL);
        }
        else {
          autoAdjustPrepare(rec, row + 1, 3, CELL);
        }
        if (change == 0 && draw && direction == 2) {
          if (isHorizontal && isShown(2) && isRowShown(row)) {
            g.setColor(cellColor);
            g.fillRect(x + xx + 1,
                       y - 10 + row * heightPerCell + heightPerCell + 1,
                       cBorder[3] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            //draw string in (x,y,w,h) considering align
            drawString(g, fitSize(rec, 3),
            		x + xx + 1,
                     y - 10 + row * heightPerCell + heightPerCell + 1,
                     cBorder[3] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[3];
          }
          else if (!isHorizontal && isShown(row) && isRowShown(2)) {
            g.setColor(cellColor);
            g.fillRect(x + d + 1, y - 10 + 3 * heightPerCell + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            //draw string in (x,y,w,h) considering align
            drawString(g, fitSize(rec, row + 1), x + d + 1,
                     y - 10 + heightPerCell * 3 + 1, cBorder[row + 1] - 2,
                     heightPerCell - 2, alignPrimValue);

          }
        }
        else if (change == 0 && draw && direction == 3) {
          if (isHorizontal && isRowShown(row) && isShown(2)) {
            g.setColor(cellColor);
            g.fillRect(x + xx + 1,
                       y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                       cBorder[3] - 2, heightPerCell - 2);

            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            drawString(g, fitSize(rec, 3), x + xx + 1,
                    y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
			                   cBorder[3] - 2, heightPerCell - 2, alignPrimValue);
            xx += cBorder[3];
          }
          else if (!isHorizontal && isRowShown(2) && isShown(row)) {
            g.setColor(cellColor);
            g.fillRect(x + d + 1, y - 10 + heightPerCell * 3 + 1,
                       cBorder[row + 1] - 2, heightPerCell - 2);
            g.setColor(cellTextColor);
            g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
            drawString(g, fitSize(rec, row + 1), x + d + 1,
                     y - 10 + heightPerCell * 3 + 1, cBorder[row + 1] - 2,
                     heightPerCell - 2, alignPrimValue);
          }
        }

        if (col >= 4) {
          //Draw open
    	  rec = chart.a_y.formating(hilow.vopen);
          if (isHorizontal) {
            autoAdjustPrepare(rec, 4, row + 1, CELL);
          }
          else {
            autoAdjustPrepare(rec, row + 1, 4, CELL);
          }
          if (change == 0 && draw && direction == 2) {
            if (isHorizontal && isShown(3) && isRowShown(row)) {
              g.setColor(cellColor);
              g.fillRect(x + xx + 1,
                         y - 10 + row * heightPerCell + heightPerCell + 1,
                         cBorder[4] - 2, heightPerCell - 2);
              g.setColor(cellTextColor);
              g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
              //draw string in (x,y,w,h) considering align
              drawString(g, fitSize(rec, 4),
            		  x + xx + 1,
                       y - 10 + row * heightPerCell + heightPerCell + 1,
                       cBorder[4] - 2, heightPerCell - 2, alignPrimValue);
            }
            else if (!isHorizontal && isShown(row) && isRowShown(3)) {
              g.setColor(cellColor);
              g.fillRect(x + d + 1, y - 10 + 4 * heightPerCell + 1,
                         cBorder[row + 1] - 2, heightPerCell - 2);
              g.setColor(cellTextColor);
              g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
              //draw string in (x,y,w,h) considering align
              drawString(g, fitSize(rec, row + 1), x + d + 1,
                       y - 10 + heightPerCell * 4 + 1, cBorder[row + 1] - 2,
                       heightPerCell - 2, alignPrimValue);
            }
          }
          else if (change == 0 && draw && direction == 3) {
            if (isHorizontal && isRowShown(row) && isShown(3)) {
              g.setColor(cellColor);
              g.fillRect(x + xx + 1,
                         y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
                         cBorder[4] - 2, heightPerCell - 2);

              g.setColor(cellTextColor);
              g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
              drawString(g, fitSize(rec, 4), x + xx + 1,
                      y - 10 + (rowOffset + 1) * heightPerCell + heightPerCell + 1,
			                     cBorder[4] - 2, heightPerCell - 2, alignPrimValue);
            }
            else if (!isHorizontal && isRowShown(3) && isShown(row)) {
              g.setColor(cellColor);
              g.fillRect(x + d + 1, y - 10 + heightPerCell * 4 + 1,
                         cBorder[row + 1] - 2, heightPerCell - 2);
              g.setColor(cellTextColor);
              g.setFont(QbUtil.resizeViewerFont(cellFont, chart.isAdjustFont()));
              drawString(g, fitSize(rec, row + 1), x + d + 1,
                       y - 10 + heightPerCell * 4 + 1, cBorder[row + 1] - 2,
                       heightPerCell - 2, alignPrimValue);
            }
          }
        }
      }
    }

    // After the record, rowOffset advances if it was shown, for bottom transposed and right-hand
    // horizontal tables.
    if (direction == 2 && !isHorizontal) {
      if (isShown(row)) {
        rowOffset++;
      }
    }
    if (direction == 3 && isHorizontal) {
      if (isRowShown(row)) {
        rowOffset++;
      }
    }
  }

  private void show_series_hilow(Chart chart) {
    tabPanel = true;
    rowOffset = -1;
    Chart pChart = chart;

    // Hi-low data per series: tabs for the series and the selected series' records in the grid.
    int len = rootData.multiData.length;
    int col = 2; //column
    HiLowMap hilow = pChart.hilowCol;
    if (hilow.close >= 0) {
      col++;
    }
    if (hilow.open >= 0) {
      col++;
    }

    ColData seriesCol = pChart.colData[pChart.mDataMap[0]];

    Object name[] = new String[col];
    name[0] = pChart.colData[hilow.low].getName() + (pChart.chartType == Chart.GANTT ? " (Start)" : " (Low)");
    name[1] = pChart.colData[hilow.hi].getName() + (pChart.chartType == Chart.GANTT ? " (End)" : " (High)");
    // k puts close right after high and open after that.
    int k = 2;
    if (hilow.close >= 0) {
      name[k++] = pChart.colData[hilow.close].getName() + " (Close)";
    }
    if (hilow.open >= 0) {
      name[k] = pChart.colData[hilow.open].getName() + " (Open)";
    }

    int len2 = rootData.multiData[select_tab].multiData.length;
    // Records beyond the number of original tick labels on axis[1] are left out.
    int tmpLen2 = chart.axis[1].ticker.getOriginalTickerLabels(true).length;

    if(tmpLen2 < len2) { //ticker size is smaller than category size
      len2 = tmpLen2;
    }

    if (isHorizontal) {
      column = col;
      row = len2;
    }
    else {
      row = col;
      column = len2;
    }
    if (isHorizontal) {
      drawTable(x, y, len2, col, false);
    }
    else {
      drawTable(x, y, col, len2, false);
    }

    drawArea(x, y + tab_height, x + totalLength,
             y + rrow * heightPerCell + tab_height);

    show_tab(len, seriesCol);
    if (isHorizontal) {
      setHeading(x, y, "No. / Values", name, false);
    }
    else {
      setHeading(x, y, "Values / No.", name, false);
    }
    for (int j = 0; j < len2; j++) {
      setHiLowRow(x, y, j, rootData.multiData[select_tab].multiData[j].plotData, col);
    }
    drawGrid();
  }

  /**
   * If the mouse position is at a column border of the header of table, the column number is returned. Otherwise, (-1) is returned.
   *
   * @param mx int X-axis position of mouse
   * @param my int Y-axis position of mouse
   */
  public int atCBorder(int mx, int my) {
    if(cBorder == null){
      return -1;
    }
    int x = this.x;
    int y = this.y;
    if (tabPanel) {
      y += tab_height;
    }
    // Walks the column right borders; a point within 1 pixel of one, below the heading row and
    // above the bottom given by getHeight less the margin, hits that display column.
    for (int i = 0; i < column + 1; i++) {
      x += cBorder[i];
      if (Math.abs(x - mx) < 2 &&
          my > y + heightPerCell && my < y + getHeight() - tInterval) {
        return i;
      }
    }
    return -1;
  }

  /**
   * If the mouse position is at a tab border of the tab in super Tab, the tab number after tab border is returned. Otherwise, (-1) is returned.
   *
   * @param mx int X-axis position of mouse
   * @param my int Y-axis position of mouse
   */
  public int atTBorder(int mx, int my) {
    // Same 1 pixel tolerance for series tab right borders, inside the tab strip.
    if (tabPanel && tBorder != null) {
      int x = this.x;
      int y = this.y;
      for (int i = 0; i < tab_num; i++) {
        x += tBorder[i];
        if (Math.abs(x - mx) < 2 && y < my && my < y + tab_height) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * If the mouse position is at the header of the table, true is returned. Otherwise, false is returned.
   *
   * @param mx int X-axis position of mouse
   * @param my int Y-axis position of mouse
   */
  public boolean atHead(int mx, int my) {
    int x = this.x;
    int y = this.y;

    if (tabPanel) {
      y += tab_height;
    }
    // True for the heading row across the full width or the heading column down the grid.
    if ( (mx > x && mx < x + getWidth() && my > y && my < y + heightPerCell) ||
        (mx > x && mx < x + cBorder[0] && my > y && my < y + rrow * heightPerCell)) {
      return true;
    }
    return false;
  }

  /**
   * If the mouse position is at the area tab of Primary or Secondary axis, the primary axis is 0 and the secondary axis is 1. Otherwise, (-1) is returned.
   *
   * @param mx int X-axis position of mouse
   * @param my int Y-axis position of mouse
   */
  public int atAxisTab(int mx, int my) {
    if(chart.dataDim == 1 &&
       chart.isSecondaryDataShownInPrimaryTab()) return -1;
    int x = this.x;
    int y = this.y;

    // The axis tabs lie in the cell height above y, each axisTabWidth wide.
    if (mx > x && mx < x + axisTabWidth   //first tab
        && my < y && my > y - heightPerCell) {
      return 0;
    }
    if (mx > x + axisTabWidth && mx < x + axisTabWidth * 2 //second tab
        && my < y && my > y - heightPerCell) {
      return 1;
    }
    return -1;
  }

  /**
   * If the mouse position is at the series tab, the series tab number is returned. Otherwise, (-1) is returned.
   *
   * @param mx int X-axis position of mouse
   * @param my int Y-axis position of mouse
   */
  public int atSeriesTab(int mx, int my) {

    if(tBorder == null){
      return -1;
    }

    int x = this.x;
    int y = this.y;
    int xx = x;
    // Walks the tabs left to right by their widths.
    for (int i = 0; i < tab_num; i++) {
      if (mx > xx && mx < xx + tBorder[i] && my > y && my < y + tab_height) {
        return i;
      }
      xx += tBorder[i];
    }
    return -1;
  }

  /**
   * For judging which position the mouse is at, this method considers the width of the text in the cell,
   * not only the cell borders.
   *
   * @param mx int the X-axis of the mouse position,which is returned from event.
   * @param my int the Y-axis of the mouse position,which is returned from event.
   */
  public void selectItem(int mx, int my) {
    int dy = y;
    if (tabPanel) {
      dy += tab_height;
    }
    // Three regions: value cells right of the heading column and below the heading row, the
    // heading row, and otherwise the heading column.
    if (mx > x + cBorder[0] && my > dy + heightPerCell) { //cell content
      //column
      int xx = cBorder[0] + x;
      int i;
      // Finds the display column holding mx by adding widths; xx is left at that column's left
      // edge.
      for (i = 0; i < column; i++) {
        xx += cBorder[i + 1];
        if (mx < xx) {
          xx -= cBorder[i + 1];
          break;
        }
      }
      // Row from the y offset: dy 100, heightPerCell 20 and my 165 give row 3.
      int row = (my - dy) / heightPerCell;
      row = Math.min(row, maxRow - 1);

      // Rows beyond the measured matrix select nothing.
      if(row >= cellMatrix[i+1].length) {
        return;
      }

      int contentWidth = cellMatrix[i + 1][row];
      // A hit on the text itself, tested against its aligned measured width plus padding, selects
      // the text rather than the cell.
      boolean hit = withinText(mx, contentWidth + cellWidthOffset, xx, cBorder[i + 1], i + 1, row);
      if (hit) {
        select = 3; //cell text
      }
      else {
        select = 1; //cell
      }
    }else if ( my < dy + heightPerCell) {
      int xx = x;//offset
      int i;
      for (i = 0; i < column + 1; i++) {
        xx += cBorder[i];
        if (mx < xx) {
          xx -= cBorder[i];
          break;
        }
      }
      int contentWidth = cellMatrix[i][0];
      boolean hit = withinText(mx, contentWidth + cellWidthOffset, xx, cBorder[i], i, 0);
      if (hit) {
        select = 2; //heading text
      }
      else {
        select = 0; //heading
      }
    }
    else {
      int row = (my - dy) / heightPerCell;

      if(row >= cellMatrix[0].length) {
        return;
      }
      int contentWidth = cellMatrix[0][row];
      boolean hit = withinText(mx, contentWidth + cellWidthOffset, x, cBorder[0], 0, row);
      if (hit) {
        select = 2; //heading text
      }
      else {
        select = 0; //heading
      }
    }
  }

  public static void saveTable(Chart chart,DataOutput out) throws IOException {
    // Nothing is written while no table is shown; loadTable and loadDummyTable read the fields
    // back in exactly this order.
    if (!chart.showTable()) {
      return;
    }

    out.writeInt(chart.gt.direction);
    out.writeBoolean(chart.gt.isHorizontal);

    IOUtil2.writeArea(out, chart.gt.framearea);
    out.writeInt(chart.gt.framearea.appearance);
    out.writeInt(chart.gt.framearea.depth);

    //alignment
    out.writeShort(chart.gt.alignCatTitle);
    out.writeShort(chart.gt.alignCatValue);
    out.writeShort(chart.gt.alignSeriesTitle);
    out.writeShort(chart.gt.alignSeriesValue);
    out.writeShort(chart.gt.alignPrimTitle);
    out.writeShort(chart.gt.alignPrimValue);
    out.writeShort(chart.gt.alignSecTitle);
    out.writeShort(chart.gt.alignSecValue);

    //x,y
    int rx, ry;
    // Position is stored relative to the plot: right-hand tables from its right edge and top,
    // others from its left edge and bottom. winWidth 800, chart_XProp 0.05 and x 100 give rx 60.
    if (chart.gt.direction == 3) {
      rx = chart.gt.x - (int) (chart.winWidth *
                               (chart.chart_XProp +
                                chart.chart_widthProp));
      ry = chart.gt.y - (int) (chart.winHeight * chart.chart_YProp);
    }
    else {
      rx = chart.gt.x - (int) (chart.winWidth * chart.chart_XProp);
      ry = chart.gt.y - (int) (chart.winHeight *
                               (chart.chart_YProp + chart.chart_heightProp));
    }
    out.writeInt(rx);
    out.writeInt(ry);
    out.writeInt(chart.gt.select_axis);
    // Grid width and grid height; loadTable rebuilds the saved table size from them.
    out.writeInt(chart.gt.totalLength);
    out.writeInt(chart.gt.rrow * chart.gt.heightPerCell);

    out.writeInt(chart.gt.widthPerCell);
    out.writeInt(chart.gt.heightPerCell);
    out.writeInt(chart.gt.cellWidthOffset);
    out.writeInt(chart.gt.cellHeightOffset);
    out.writeInt(chart.gt.tab_width);
    out.writeInt(chart.gt.tab_height);
    out.writeInt(chart.gt.select_tab);
    out.writeInt(chart.gt.tInterval);
    out.writeInt(chart.gt.tab_num);
    out.writeInt(chart.gt.tmplen);

    sellerio.util.internal.IOUtil.writeColor(out, chart.gt.headColor);
    sellerio.util.internal.IOUtil.writeColor(out, chart.gt.cellColor);
    sellerio.util.internal.IOUtil.writeColor(out, chart.gt.headTextColor);
    sellerio.util.internal.IOUtil.writeColor(out, chart.gt.cellTextColor);
    sellerio.util.internal.IOUtil.writeFont(out, chart.gt.headFont);
    sellerio.util.internal.IOUtil.writeFont(out, chart.gt.cellFont);

    // Number of cBorder entries, 0 when there are none; the loader takes it as column plus one.
    out.writeInt(chart.gt.cBorder == null ? 0 : chart.gt.cBorder.length);
    out.writeInt(chart.gt.row);
    out.writeInt(chart.gt.rrow);
    //WriteATCPoint
    out.writeInt(chart.aTCX);
    out.writeInt(chart.aTCY);
    //writecBorder
    if (chart.gt.cBorder != null) {
      for(int element : chart.gt.cBorder){
        out.writeInt(element);
      }
    }
    //write Tab
    boolean tp = chart.gt.tabPanel;
    out.writeBoolean(tp);
    // tBorder must exist whenever tabPanel is true.
    if (tp) {
      out.writeInt(chart.gt.tBorder.length);
      for(int element : chart.gt.tBorder){
        out.writeInt(element);
      }
    }
    // cellMatrix must be at least (column + 1) by (row + 1) here.
    for(int i = 0;i < chart.gt.column + 1;i++){
      for(int j = 0;j < chart.gt.row + 1;j++){
        out.writeInt(chart.gt.cellMatrix[i][j]);
      }
    }

    //Version 6602 update
    ((VersioningDataOutput)out).writeBoolean(
    	chart.gt.isShowColorSymbols(), (short) 6602);

  }

  public static void loadTable(DataInput in, int version, Chart chart,boolean isUTFString,
		  boolean istemplate) throws
      IOException {

    // Reads fields in saveTable's order into the current object, then replaces it with a new table
    // built from them.
    chart.gt.direction = in.readInt();

    chart.gt.isHorizontal = in.readBoolean();

    chart.farea = IOUtil2.readArea(in, version, chart);
    chart.farea.appearance = in.readInt();
    chart.farea.depth = in.readInt();

    //alignment
    //8 short

    short alignCatTitle = chart.gt.alignCatTitle;
    short alignCatValue = chart.gt.alignCatValue;
    short alignSeriesTitle = chart.gt.alignSeriesTitle;
    short alignSeriesValue = chart.gt.alignSeriesValue;
    short alignPrimTitle = chart.gt.alignPrimTitle;
    short alignPrimValue = chart.gt.alignPrimValue;
    short alignSecTitle = chart.gt.alignSecTitle;
    short alignSecValue = chart.gt.alignSecValue;

    // Alignment shorts are present only in versions 287 to 300 and 311 or later; other versions
    // keep the current alignment.
    if(version >= 311 ||
       (version >= 287 && version <= 300)) {
      alignCatTitle = in.readShort();
      alignCatValue = in.readShort();
      alignSeriesTitle = in.readShort();
      alignSeriesValue = in.readShort();
      alignPrimTitle = in.readShort();
      alignPrimValue = in.readShort();
      alignSecTitle = in.readShort();
      alignSecValue = in.readShort();
    }

    //x,y
    int rx = in.readInt();
    int ry = in.readInt();

    // Turns the plot-relative offsets back into window positions, inverting saveTable.
    if (chart.gt.direction == 2) {
      rx = rx + (int) (chart.winWidth * chart.chart_XProp);
      ry = ry + (int) (chart.winHeight *
                       (chart.chart_YProp + chart.chart_heightProp));
    }
    else {
      rx = rx + (int) (chart.winWidth *
                       (chart.chart_XProp + chart.chart_widthProp));
      ry = ry + (int) (chart.winHeight * chart.chart_YProp);
    }
    int select_axis = in.readInt();
    chart.gt.totalLength = in.readInt();
    // The saved size uses the current object's tInterval, which is read before the stored one.
    chart.gt.tableWidth = chart.gt.totalLength + chart.gt.tInterval;
    chart.gt.tableHeight = in.readInt() + chart.gt.tInterval;
    int tw = chart.gt.tableWidth;
    int th = chart.gt.tableHeight;

    // Data for the saved axis, primary when no secondary legend is shown.
    MultiDimData mData =
    	chart.showLegend2() ? (select_axis == 0 ? chart.mData : chart.mData2) :
                               chart.mData;

    // The right side is evaluated before the assignment, so direction and isHorizontal still come
    // from the object being replaced.
    chart.gt =
		new GraphicsTable(chart, mData, rx, ry, chart.winWidth, chart.winHeight,
                            chart.gt.direction, chart.gt.isHorizontal,
                            chart.farea);
    chart.gt.alignCatTitle = alignCatTitle;
    chart.gt.alignCatValue = alignCatValue;
    chart.gt.alignSeriesTitle = alignSeriesTitle;
    chart.gt.alignSeriesValue = alignSeriesValue;
    chart.gt.alignPrimTitle = alignPrimTitle;
    chart.gt.alignPrimValue = alignPrimValue;
    chart.gt.alignSecTitle = alignSecTitle;
    chart.gt.alignSecValue = alignSecValue;
    chart.gt.select_axis = select_axis;
    chart.gt.widthPerCell = in.readInt();
    chart.gt.heightPerCell = in.readInt();
    chart.gt.cellWidthOffset = in.readInt();
    chart.gt.cellHeightOffset = in.readInt();
    chart.gt.tab_width = in.readInt();
    chart.gt.tab_height = in.readInt();
    chart.gt.select_tab = in.readInt();
    chart.gt.tInterval = in.readInt();
    chart.gt.tab_num = in.readInt();
    chart.gt.tmplen = in.readInt();

    //colors
    if(version < 115) {
      // Versions before 115 carry three colour ints and a flag, which are read and dropped.
      in.readInt();  //rightclickcolor.getRed();
      in.readInt();  //rightclickcolor.getGreen();
      in.readInt();  //rightclickcolor.getBlue();
      in.readBoolean(); //rightClickEnable
    }

    chart.gt.headColor = sellerio.util.internal.IOUtil.readColor(in);
    chart.gt.cellColor = sellerio.util.internal.IOUtil.readColor(in);
    chart.gt.headTextColor = sellerio.util.internal.IOUtil.readColor(in);
    chart.gt.cellTextColor = sellerio.util.internal.IOUtil.readColor(in);

    chart.gt.headFont = sellerio.util.internal.IOUtil.readFont(in,isUTFString);
    chart.gt.cellFont = sellerio.util.internal.IOUtil.readFont(in,isUTFString);

    int size = in.readInt();
    // cBorder holds the heading column plus each data column.
    chart.gt.column = size - 1;

    chart.gt.row = in.readInt();
    int maxRow = chart.gt.row;

    chart.gt.rrow = in.readInt();
    // Non-template loads restore the saved widths and measurements; templates read past them and
    // clear cBorder, so the layout is rebuilt.
    if(!istemplate){
      chart.aTCX = in.readInt();

      chart.aTCY = in.readInt();

      chart.gt.cBorder = readIntArray(in, size);
      chart.gt.eWidth = new int[size];
      chart.gt.cellMatrix = new int[size][];

      chart.gt.tabPanel = in.readBoolean();
      if (chart.gt.tabPanel) {
        int tabSize = in.readInt();
        chart.gt.tBorder = readIntArray(in, tabSize);
      }

      for (int i = 0; i < size; i++) {
        // Each cellMatrix column holds row + 1 measured widths, matching saveTable's loop.
        chart.gt.cellMatrix[i] = readIntArray(in, maxRow + 1);
      }
    }else{
      in.readInt();
      in.readInt();
      for( int i = 0;i < size;i++){
        in.readInt();
      }
      boolean readTab = in.readBoolean();
      if(readTab){
        size = in.readInt();
        for(int i = 0;i < size;i++){
          in.readInt();
        }
      }
      for(int i = 0;i < chart.gt.column + 1;i++){
        for(int j = 0;j < chart.gt.row + 1;j++){
          in.readInt();
        }
      }
      chart.gt.cBorder = null;
    }

    // A template table is hidden but keeps its saved size on its own axis, so showing it reserves
    // that space.
    if(istemplate){
      chart.gt.clear();
      if(chart.gt.direction == 2){
        chart.gt.tableHeight = th;
      }else{
        chart.gt.tableWidth = tw;
      }
    }

    // Marked as already shown and visible, so the loaded widths are used without autoAdjust.
    chart.gt.firstShown = false;
    chart.gt.clear = false;

    //Version 6602 update
    if(version >= 6602) {
      // Older versions default to no colour swatches.
      chart.gt.setShowColorSymbols(in.readBoolean());
    } else {
      chart.gt.setShowColorSymbols(false);
    }
  }

  private static int[] readIntArray(DataInput in, int length) throws IOException {
    // Negative lengths are rejected before anything is allocated.
    if (length < 0) {
      throw new IOException("Invalid array length: " + length);
    }
    // Grows the buffer as ints arrive, starting at no more than 1024 and doubling, so a large
    // declared length allocates only as the stream supplies data; 3000 goes 1024, 2048, 3000.
    int[] values = new int[Math.min(length, 1024)];
    for (int i = 0; i < length; i++) {
      if (i == values.length) {
        values = Arrays.copyOf(values, (int) Math.min(length, 2L * values.length));
      }
      values[i] = in.readInt();
    }
    return values;
  }

  public static void loadDummyTable(DataInput in, int version, Chart chart,boolean isUTFString) throws
      IOException {
    // Reads and discards one saved table in saveTable's layout, with the same version checks as
    // loadTable.
    in.readInt(); //chart.gt.direction
    in.readBoolean(); //chart.gt.isHorizontal

    IOUtil2.readArea(in, version, chart); //chart.gt.framearea
    in.readInt(); //chart.gt.framearea.appearance
    in.readInt(); //chart.gt.framearea.depth

    //alignment //8
    if(version >= 311 ||
       (version >= 287 && version <= 300)) {
      for (int c = 0; c < 8; c++) {
        in.readShort();
      }
    }

    // Fifteen ints: the two offsets, select_axis, grid width and height, cell sizes and paddings,
    // tab sizes, select_tab, tInterval, tab_num and tmplen.
    for (int c = 0; c < 15; c++) { //position, sizes and tab settings
      in.readInt();
    }

    if(version < 115) {
      in.readInt(); //rightclickcolor.getRed()
      in.readInt(); //rightclickcolor.getGreen()
      in.readInt(); //rightclickcolor.getBlue()
      in.readBoolean(); //rightClickEnable
    }

    //headcolor
    //cellcolor
    //head text
    //cell text
    //head font
    //cell font
    sellerio.util.internal.IOUtil.readColor(in);
    sellerio.util.internal.IOUtil.readColor(in);
    sellerio.util.internal.IOUtil.readColor(in);
    sellerio.util.internal.IOUtil.readColor(in);
    sellerio.util.internal.IOUtil.readFont(in, isUTFString);
    sellerio.util.internal.IOUtil.readFont(in, isUTFString);

    int size = in.readInt();
    int columnCount = size; //one cellMatrix column per cBorder entry
    int row = in.readInt(); //chart.gt.row
    in.readInt(); //chart.gt.rrow
    in.readInt(); //chart.aTCX
    in.readInt(); //chart.aTCY

    for( int i = 0;i < size;i++){ //cBorder
      in.readInt();
    }

    boolean readTab = in.readBoolean(); //chart.gt.tabPanel
    if (readTab) {
      size = in.readInt();
      for (int i = 0; i < size; i++) { //tBorder
        in.readInt();
      }
    }

    // cellMatrix has one column per cBorder entry, each holding row + 1 values.
    for(int i = 0;i < columnCount;i++){ //cellMatrix
      for(int j = 0;j < row + 1;j++){
        in.readInt();
      }
    }

    //Version 6602 update
    if(version >= 6602) {
      in.readBoolean(); //showColorSymbols
    }
  }

  public void setVisible(Chart pchart,boolean state){
    if(state){
      addTable(pchart);
    }else{
      removeTable();
    }
  }

  private void addTable(Chart pchart){
	 this.chart = pchart;

   // A table that is already shown is left alone.
   if (chart.showTable()) return;

    if(clear) {
      MultiDimData root = chart.showLegend2() && select_axis != 0 ? chart.mData2 : chart.mData;
      draw = false;

      // A table never placed, at (-1, -1), is laid out freely.
      if (x == -1 && y == -1) {
        keepPosition = false;
      }
      // An unknown window size is taken from the component.
      if(chart.winWidth == 0 && chart.winHeight == 0) {
         chart.winWidth = this.chart.component.getSize().width;
         chart.winHeight = this.chart.component.getSize().height;
      }
      // Layout pass with draw cleared before shiftWithTable moves the chart.
      this.paint(chart, root, this.chart.g, x, y, chart.winWidth, chart.winHeight,
                 direction,isHorizontal, this.chart.farea, this.chart.cgraphics);

      draw = true;
    }
    this.chart.tableInPanel = true;
    shiftWithTable(this.chart);
  }

  private void removeTable(){
    // Restores the plot proportions and drops the reserved size.
    if(chart.showTable()){
      shiftWithoutTable(chart);
      chart.tableInPanel = false;
      tableHeight = 0;
      tableWidth = 0;
    }
  }
   private static void shiftWithTable(Chart chart){
    //set chart width and chart height and others
    int dx;
    int dy;
    int oldx;
    int oldy;

    // Refits the table, then rescales every proportional position so the plot, legends, strings,
    // annotations and title keep their pixel positions while the window grows to hold the table.
    chart.gt.draw = false;
    chart.gt.firstShown = true;
    chart.gt.paint();
    chart.gt.draw = true;

    // New extent: width for direction 3 and height for direction 2, the other being 0, and none at
    // all when no table is shown.
    dx = chart.gt.direction == 2 ? 0 :
        chart.gt.getWidth();
    dy = chart.gt.direction == 3 ? 0 :
        chart.gt.getHeight();
    if(!chart.showTable()) {
		dy = 0;
		dx = 0;
	}

    oldx = chart.gt.tableWidth;
    oldy = chart.gt.tableHeight;
    // Each proportion is scaled by old window over new. winWidth 800, no old table and a 200 pixel
    // table give 800/1000, so chart_XProp 0.05 becomes 0.04, still 40 pixels once the window is
    // 1000 wide.
    chart.chart_XProp = chart.winWidth * chart.chart_XProp /
        (chart.winWidth - oldx + dx);
    chart.chart_YProp = chart.winHeight * chart.chart_YProp /
        (chart.winHeight - oldy + dy);
    chart.chart_widthProp = chart.winWidth * chart.chart_widthProp /
        (chart.winWidth - oldx + dx);
    chart.chart_heightProp = chart.winHeight * chart.chart_heightProp /
        (chart.winHeight - oldy + dy);

    
    chart.legend_XProp = chart.winWidth * chart.legend_XProp /
        (chart.winWidth - oldx + dx);
    // Legend y keeps its pixel distance from the opposite end, hence the complement.
    chart.legend_YProp = 1 -
        chart.winHeight * (1 - chart.legend_YProp) /
        (chart.winHeight - oldy + dy);
    chart.legend2_XProp = chart.winWidth * chart.legend2_XProp /
    (chart.winWidth - oldx + dx);
    chart.legend2_YProp = 1 -
    chart.winHeight * (1 - chart.legend2_YProp) /
    (chart.winHeight - oldy + dy);

    //Move string
    for (int i = 0; i < chart.stringList.size(); i++) {
      PropCString pcs = chart.stringList.elementAt(i);
      pcs.xprop = chart.winWidth * pcs.xprop / (chart.winWidth - oldx + dx);
      pcs.yprop = chart.winHeight * pcs.yprop / (chart.winHeight - oldy + dy);
      chart.stringList.removeElementAt(i);
      chart.stringList.insertElementAt(pcs, i);
    }

		// Move annotation
		Vector<IAnnotation> annV = chart.getAnnotations();
		if (annV != null) {
			for (int i = 0; i < annV.size(); i++) {
				CAnnotation ca = (CAnnotation) annV.elementAt(i);
        ca.relativePos.x *= (float)chart.winWidth / (chart.winWidth - oldx + dx);
				ca.relativePos.y *= (float)chart.winHeight / (chart.winHeight - oldy + dy);
				ca.pos.x *= (float)chart.winWidth / (chart.winWidth - oldx + dx);
				ca.pos.y *= (float)chart.winHeight / (chart.winHeight - oldy + dy);
			}
		}

    //Move Title
    chart.title_XProp *= (float)chart.winWidth / (chart.winWidth - oldx + dx);

    //change chart.width,height
    if (dx - oldx > 0) {
      // The window only grows; a smaller table leaves it as it is.
      chart.winWidth += dx - oldx;
    }
    if (dy - oldy > 0) {
      chart.winHeight += dy - oldy;
    }

	// Panel components are resized to match.
	if(chart.component instanceof Panel) {
		((Panel)chart.component ).setSize(chart.winWidth, chart.winHeight);
	}

    chart.gt.width = chart.winWidth;
    chart.gt.height = chart.winHeight;
    chart.gt.shift = true;
  }

   public static void shiftWithoutTable(Chart pchart) {
    int origWinWidth;
    int origWinHeight;
    float chartWidth;
    float chartHeight;
    // Refits the table and records its size before the chart is restored.
    if(pchart.showTable()){
      pchart.gt.draw = false;
      pchart.gt.firstShown = true;
      pchart.gt.paint();
      pchart.gt.draw = true;
      recoverTableSize(pchart);
    }

    origWinWidth = pchart.winWidth;
    origWinHeight = pchart.winHeight;

    // The plot's pixel size before the proportions are reset.
    chartWidth = pchart.chart_widthProp * pchart.winWidth;
    chartHeight = pchart.chart_heightProp * pchart.winHeight;

    // Default plot proportions.
    pchart.chart_heightProp = 0.7f;
    pchart.chart_widthProp = 0.7f;
    pchart.chart_XProp = 0.05f;
    pchart.chart_YProp = 0.1f;

    // The window shrinks so the plot keeps its pixel size: a 560 pixel wide plot at 0.7 gives a
    // window 800 wide.
    pchart.winWidth = (int) (chartWidth / pchart.chart_widthProp);
    pchart.winHeight = (int) (chartHeight / pchart.chart_heightProp);

    //Move Legend
    pchart.legend_XProp = origWinWidth * pchart.legend_XProp /
        pchart.winWidth;
    // Legends, strings, annotations and the title are rescaled by old window over new, so they
    // keep their pixel positions.
    pchart.legend_YProp = 1 -
        origWinHeight * (1 - pchart.legend_YProp) / pchart.winHeight;
    
    pchart.legend2_XProp = origWinWidth * pchart.legend2_XProp /
    pchart.winWidth;
	pchart.legend2_YProp = 1 -
	origWinHeight * (1 - pchart.legend2_YProp) / pchart.winHeight;

    //Move string
    for (int i = 0; i < pchart.stringList.size(); i++) {
      PropCString pcs = pchart.stringList.elementAt(i);
      pcs.xprop = origWinWidth * pcs.xprop / pchart.winWidth;
      pcs.yprop = origWinHeight * pcs.yprop /
          pchart.winHeight;
      pchart.stringList.removeElementAt(i);
      pchart.stringList.insertElementAt(pcs, i);
    }

		// Move annotation
		Vector<IAnnotation> annV = pchart.getAnnotations();
		if (annV != null) {
			for (int i = 0; i < annV.size(); i++) {
				CAnnotation ca = (CAnnotation) annV.elementAt(i);
				ca.relativePos.x *= (float)origWinWidth / pchart.winWidth;
				ca.relativePos.y *= (float)origWinHeight / pchart.winHeight;
				ca.pos.x *= (float)origWinWidth / pchart.winWidth;
				ca.pos.y *= (float)origWinHeight / pchart.winHeight;
			}
		}

    //Move Title
        pchart.title_XProp *= (float)origWinWidth / pchart.winWidth;

	if(pchart.component instanceof Panel) {
		((Panel)pchart.component ).setSize(pchart.winWidth, pchart.winHeight);
	}

    pchart.gt.width = pchart.winWidth;
    pchart.gt.height = pchart.winHeight;
    pchart.gt.shift = true;
  }

  public static void recoverTableSize(Chart pChart){
    if(!pChart.showTable()){
      return;
    }
    // Saved size on the table's own axis: grid height plus margin for bottom tables, grid width
    // plus margin otherwise.
    if(pChart.gt.direction == 2){
      pChart.gt.tableHeight = pChart.gt.rrow * pChart.gt.heightPerCell + pChart.gt.tInterval;
      pChart.gt.tableWidth = 0;
    }else{
      pChart.gt.tableWidth = pChart.gt.totalLength + pChart.gt.tInterval;
      pChart.gt.tableHeight = 0;
    }
  }

  private void drawString(Graphics g, String str, int x, int y, int w, int h, short align) {
	  drawString(g, str, x, y, w, h, align, false, null, -1);
  }

  private void drawString(Graphics g, String str, int x, int y, int w, int h, short align,
		  boolean drawColorSymbol, MultiDimData mdData, int mdDataIndex){
    // The flag marks the text as outside the plot area only for the duration of this call.
    CString.setOutsidePlotAreaText(true);
    drawText(g, str, g.getFont(), x, y, w, h, align,
    		drawColorSymbol, mdData, mdDataIndex);
    CString.setOutsidePlotAreaText(false);
  }

  /**
   *
   * direction
   * @param direction int
   */
  public void setDirection(int direction) {
    // Stored only; it takes effect at the next paint or draw.
    this.direction = direction;
  }

  /**
   *
   * getDirection
   * @return int
   */
  public int getDirection() {
    return direction;
  }

  /**
   *
   * setDefaultCellWidth
   * @param wpc int
   */
  public void setDefaultCellWidth(int wpc) {
    // Used for new layouts and as the fallback width in fitSize.
    widthPerCell = wpc;
  }

  /**
   *
   * getDefaultCellWidth
   */
  public int getDefaultCellWidth() {
    return widthPerCell;
  }

  /**
   *
   * setDefaultCellHeight
   * @param hpc int
   */
  public void setDefaultCellHeight(int hpc) {
    // Height of every row, including the heading row.
    heightPerCell = hpc;
  }

  /**
   *
   * getDefaultCellHeight
   * @return int
   */
  public int getDefaultCellHeight() {
    return heightPerCell;
  }

  public Point getLocation() {
    return new Point(x, y);
  }

  public Dimension getSize() {
    return new Dimension(width, height);
  }

  public void setShownHead(boolean isShown) {
    isShownHead = isShown;
  }

  public boolean getShownHead() {
    return isShownHead;
  }

  public void setHeadBackgroundColor(Color color) {
    headColor = color;
  }

  public Color getHeadBackgroundColor() {
    return headColor;
  }

  public void setCellBackgroundColor(Color color) {
    cellColor = color;
  }

  public Color getCellBackgroundColor() {
    return cellColor;
  }

  public void setHeadTextColor(Color color) {
    headTextColor = color;
  }

  public Color getHeadTextColor() {
    return headTextColor;
  }

  public void setCellTextColor(Color color) {
    cellTextColor = color;
  }

  public Color getCellTextColor() {
    return cellTextColor;
  }

  public void setHeadFont(Font font) {
    this.headFont = font;
  }

  public Font getHeadFont() {
    return headFont;
  }

  public void setCellFont(Font font) {
    this.cellFont = font;
  }

  public Font getCellFont() {
    return cellFont;
  }

  public int getColumnNumber() {
    return column;
  }

  public int getRowNumber() {
    return row;
  }

  public int getShownColumnNumber() {
    return rcolumn;
  }

  public int getShownRowNumber() {
    return rrow;
  }

  public int getDefaultWidthInterval() {
    return cellWidthOffset;
  }

  //Set the interval margin to mark the beginning position of text in each cell
  public void setDefaultWidthInterval(int wc) {
    cellWidthOffset = wc;
  }

  public int getDefaultHeightInterval() {
    return cellHeightOffset;
  }

  public void setDefaultHeightInterval(int hc) {
    cellHeightOffset = hc;
  }

  /**
   * Returns the internal array itself, so changes to it alter the layout.
   */
  public int[] getShownColumn() {
    return shown;
  }

  public int[] getShownRow() {
    return rowShown;
  }

  public boolean isTransposed() {
    // Transposed means isHorizontal is false.
    return !isHorizontal;
  }

  public void setTransposed(boolean t) {
    isHorizontal = !t;
  }

  private boolean withinText(int mx, int strLen, int x, int w, int col, int row) {
    short align = alignPrimValue;

    // Picks the alignment that drew the cell: corner, heading column, heading row or value, with
    // title and value alignment swapped when transposed.
    if(col == 0 && row == 0) {
      align = alignCatTitle;
    } else if (col == 0 && !isTransposed()) {
      align = alignPrimTitle;
    } else if (col == 0) {
      align = alignCatValue;
    } else if (row == 0 && !isTransposed()) {
      align = alignCatValue;
    } else if (row == 0) {
      align = alignPrimTitle;
    }


    // A hit when mx lies over the aligned text span.
    int strX = getStringX(strLen,x,w,align);
    return (mx >= strX &&
            mx <= strX + strLen);
  }


  /**
   *
   * drawText draw text string considering align.
   * @param text String
   * @param font Font
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   * @param align short
   */
	private void drawText(Graphics g, String text, Font font, int x,  int y, int w, int h,
			short align, boolean drawColorSymbol, MultiDimData mdData, int mdDataIndex) {
		FontMetrics fm = g.getFontMetrics(font);

		// Half the width of 'b' pads left-aligned text and trims the width available to
		// right-aligned text.
		int offset = fm.charWidth('b')/2; //adjust

		if(align == GraphicsTable.ALIGN_LEFT ) {
			x += offset;
			w -= offset;
		} else if(align == GraphicsTable.ALIGN_RIGHT) {
			w -= offset;
		}

		// w is kept at least 1.
		if(w < 1) {
			w = 1;
		}

		// A swatch reserves twice its size in front of the text.
		int textLeftMargin =
			(drawColorSymbol && showColorSymbols && mdData != null) ?
				(COLOR_SYMBOL_SIZE * 2) : 0;

		// Right-aligned text is measured without the margin, so the text itself ends at the right
		// edge.
		int strWidth = fm.stringWidth(text) + (align != ALIGN_RIGHT ? textLeftMargin : 0);
		int strBaseX =  getStringX(strWidth, x, w, align);

		if(drawColorSymbol && showColorSymbols && mdData != null) {

			// Left alignment puts the swatch at the cell edge, dropping the padding; right
			// alignment moves it left by the margin so the text still ends at the right edge.
			if(align == GraphicsTable.ALIGN_LEFT) {
				strBaseX -= offset;
			} else if(align == GraphicsTable.ALIGN_RIGHT) {
				strBaseX -= textLeftMargin;
			}

			drawColorSymbol(mdData, strBaseX, y, h, mdDataIndex);
		}

                // Baseline from the font's full height and descent.
                int charH = fm.getMaxAscent() + fm.getMaxDescent();
                int strBaseY = getStringY(y,h,charH,fm.getMaxDescent());

		// The text starts after the swatch margin.
		g.drawString(text,strBaseX + textLeftMargin, strBaseY);
	}

  /**
   *
   * getStringX returns x position of baseline.
   * @param strLen int
   * @param x int
   * @param w int
   * @param align short
   * @return int
   */
  private int getStringX(int strLen, int x, int w, short align) {
    // Centre alignment with width 80 and text 40 gives x + 20; right alignment gives x + w -
    // strLen; left or any other code gives x.
    switch (align) {
	case GraphicsTable.ALIGN_CENTER:
		return x +  (int)(  Math.rint(  (w  - strLen) /2.0) );
	case GraphicsTable.ALIGN_RIGHT:
		return x + w  -strLen;
    }
    return x;
  }
  /**
   *
   * getStringY
   * @param y int
   * @param h int
   * @param charH int
   * @param descent int
   */
  private int getStringY(int y, int h, int charH,int descent) {
    int r = 0;

    // A cell no taller than the text but at least its descent is top-aligned; otherwise the text
    // is centred. Cell height 18, text height 14 and descent 3 give offset 2 and baseline y + 13.
    if( (h <= charH) &&  (h >= descent) ) {
      r = 0;
    } else {
    //try to set baseline center
    	r =  (int)(  Math.rint(  (h  - charH) /2.0) );
      if(r < 0) {
        r = 0;
      }
    }
    return y + r + charH - descent;
  }

  /**
   *
   * copy copies data to current GraphicsTable object
   */
  public void copy(GraphicsTable _gt,Chart _chart){
    // A null source leaves this object unchanged.
    if(_gt==null){
      return;
    }
    clear             = _gt.clear;
    shift             = _gt.shift;
    firstShown        = _gt.firstShown;
    keepPosition      = _gt.keepPosition;
    // Data comes from the given chart's primary set, not from the source's rootData.
    setData(_chart, _chart.mData);
    x                 = _gt.x;
    y                 = _gt.y;
    relX              = _gt.relX;
    relY              = _gt.relY;
    width             = _gt.width;
    height            = _gt.height;
    cellColor         = _gt.cellColor;
    headColor         = _gt.headColor;
    cellTextColor     = _gt.cellTextColor;
    headTextColor     = _gt.headTextColor;
    headFont          = _gt.headFont  ;
    cellFont          = _gt.cellFont  ;
    widthPerCell      = _gt.widthPerCell ;
    heightPerCell     = _gt.heightPerCell ;
    tab_width         = _gt.tab_width ;
    tab_height        = _gt.tab_height;
    tab_num           = _gt.tab_num;
    axisTabWidth      = _gt.axisTabWidth;
    totalLength       = _gt.totalLength ;
    direction         = _gt.direction;
    select_axis       = _gt.select_axis ;
    isHorizontal      = _gt.isHorizontal ;
    alignCatTitle     = _gt.alignCatTitle  ;
    alignCatValue     = _gt.alignCatValue;
    alignSeriesTitle  = _gt.alignSeriesTitle  ;
    alignSeriesValue  = _gt.alignSeriesValue ;
    alignPrimTitle    = _gt.alignPrimTitle ;
    alignPrimValue    = _gt.alignPrimValue  ;
    alignSecTitle     = _gt.alignSecTitle  ;
    alignSecValue     = _gt.alignSecValue ;
    g                 = _gt.g;
    cg                = _gt.cg;
    calculateRelativePos = _gt.calculateRelativePos;

    // Arrays are cloned; cellMatrix.clone copies only the outer array, so its rows stay shared
    // with the source.
    if(_gt.cBorder != null){
      cBorder         = _gt.cBorder.clone();
    }
    if(_gt.eWidth != null){
      eWidth          = _gt.eWidth.clone();
    }
    if(_gt.tBorder != null){
      tBorder         = _gt.tBorder.clone();
    }
    if(_gt.cellMatrix != null){
      cellMatrix      = _gt.cellMatrix.clone();
    }
    // The frame area is recreated as the same 2D or 3D kind and filled by copyArea.
    if(_gt.framearea != null){
      framearea    = null;
      if(_gt.framearea instanceof Area3D){
        framearea = new Area3D();
      }else{
        framearea = new Area2D();
      }
      _gt.framearea.copyArea( framearea );
    }
    if(_gt.area != null){
      area    = null;
      if(_gt.area instanceof Area3D){
        area = new Area3D();
      }else{
        area = new Area2D();
      }
      _gt.area.copyArea( area );
    }
  }
}
