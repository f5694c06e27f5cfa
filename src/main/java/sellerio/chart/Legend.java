/*
 * Builds, sizes, places and paints a chart legend for one data set, either the chart's primary
 * data or a secondary-axis set. initialize() derives names, colours, shapes and data nodes from
 * the chart's column data into the parallel arrays legendstr, legendColor, legendData and
 * legendShape. It also picks a column count, computes width and height for the vertical,
 * horizontal, square or fixed-column layout, and calls checkpos() to place the labels. draw() runs
 * initialize() whenever init is false, paints background, border, title and data-line entries,
 * then hands off to a layout painter that draws swatches and records hit rectangles in dataRec and
 * image-map nodes. Setters that change layout, font, colour or order clear init so the next draw,
 * getWidth or getHeight rebuilds.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Vector;

import sellerio.awt.RotateText;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.ControlRange;
import sellerio.util.HyperLink;
import sellerio.util.IGradientSupport;
import sellerio.util.internal.IWMFGraphics;

public class Legend {
/**
 * HORZ and VERT share the values of HORIZONTAL_LAYOUT and VERTICAL_LAYOUT. getMaxWidth compares
 * its layout argument with HORZ: for HORZ it sums label widths, and for any other layout it keeps
 * the widest label.
 */
public static final int HORZ = 0;
public static final int VERT = 1;
/**
 * When false, cannotDraw returns true, so draw, select and checkpos all return without doing
 * anything.
 */
public boolean showLegend = true;
public MultiDimData mData;
public Point3D pos;
public Font font;
/**
 * Rotation passed to every CString built here. A non-zero angle makes draw measure a RotateText
 * before the first full initialization to compute delta.
 */
public int fontangle;
/**
 * Set by setFont and setAngle. While it is true, draw recomputes delta even when init is already
 * true.
 */
public boolean fontchanged = false;
public Color fontcolor;
public int orient = 1;
/**
 * Body height from initialize. It leaves out delta, titleheight and dataLineheight, which draw
 * adds when it sizes the background box.
 */
public int height;
/**
 * Per-column heights for the square and fixed-column layouts. height is read from index 0, the
 * first and fullest column.
 */
public int[] heightArr;
/**
 * Items per column. Earlier columns take the ceiling share and the last takes the rest, so 7 items
 * in 3 columns give 3, 3 and 1.
 */
public int[] numberOfItemPerCol;
public int maxNumberOfItemPerCol;
/**
 * Width of one legend column. The square and fixed-column box spans width times numberOfColumn, or
 * the sum of colWidth when one legend set is shared with data lines.
 */
public int width;
public Chart chart;
public Area area;
public Area framearea;
/**
 * Offset of the swatch's left edge inside a column. The label x (start2x) sits two widths further
 * right.
 */
private int startx;
/**
 * Running vertical offset shared by checkpos and the painters as they walk rows. Each of them
 * resets it before use, so its value between calls has no meaning.
 */
private double starty;
/**
 * Width of 'A' in the resized legend font. It is the base unit for gaps, symbol size and row
 * heights.
 */
private int charWidth;
/**
 * Half the spare space per row, so the row pitch maxCharWidth + 2 * distGap spreads the rows
 * evenly over height.
 */
private double distGap;
private int len;
/**
 * Secondary names under each primary name. initialize resets it to 1, and only the
 * three-dimensional stacked branch raises it.
 */
private int len2;
public boolean init = false;
/**
 * Labels stored in reverse name order: entry 0 holds the last name unless reverse is set. With
 * legend2d, each primary group is len2 sub-labels followed by the group's header label.
 */
public CString[] legendstr;
public Color[] legendColor;
public MultiDimData[] legendData;
/**
 * Hit rectangles from the last paint, index-aligned with legendData. Their y is flipped through
 * chart.winHeight, and getSelectedData searches them.
 */
public Rectangle[] dataRec;
public int[] legendShape;
/**
 * True for a stacked chart with dataDim 3. In that case legendstr holds len * (len2 + 1) entries
 * instead of len.
 */
private boolean legend2d;
/**
 * Padding added above and below the box for rotated text. It is half the difference between the
 * rotated text height and charWidth.
 */
private int delta;
private int ypos;
private int xpos;
/**
 * Widest primary label, or the summed widths when measured with the HORZ layout. maxwidth2 plays
 * the same role for the secondary names.
 */
private int maxwidth;
private int maxwidth2;

public static final int HORIZONTAL_LAYOUT = 0;
public static final int VERTICAL_LAYOUT = 1;
public static final int SQUARE_LAYOUT = 2;
public static final int FIXED_COLUMN_LAYOUT = 3;
/**
 * One of the four layout constants. Changing it through setLayout clears init.
 */
private int legendLayout = VERTICAL_LAYOUT;
private int fixedColumnCount = 1;
/**
 * Columns actually used, recomputed in initialize from the layout, the name count and the
 * data-line count.
 */
private int numberOfColumn = 1;
/**
 * When true, initialize assigns names to legendstr in the opposite order.
 */
public boolean reverse = false;
public String lgName1;
public String lgName2;
/**
 * Names from the last initialize, possibly cut to chart.maxDataLen or extended with pie values.
 * fname2 holds the secondary names for the three-dimensional stacked case.
 */
public Object[] fname;
public Object[] fname2;

public ColData cd = null;
public ColData cd2 = null;

/**
 * Heading naming the value column. It is built only for the chart kinds tested in initialize and
 * is null otherwise.
 */
public CString titleStr;

/**
 * Titles of the data lines and then the control ranges shown in the legend, index-aligned with
 * dataLineColor. It is null when none qualify.
 */
public CString[] dataLineStr = null;
public Color[] dataLineColor = null;
/**
 * True when this legend's data is not the chart's primary data. It selects the secondary value
 * column, point colours instead of area colours, and the secondary point-border settings.
 */
boolean secondAxis;

/**
 * True when this legend belongs to an overlay combo's second chart. It forces a title in
 * initialize.
 */
private boolean overlayCombo = false;
/**
 * Passed to the column data's name and visibility queries, so names and colours are filtered the
 * same way. Computed in initialize from the stacked-area chart and combo types.
 */
boolean hidedata;
FontMetrics fm;
/**
 * Percentage that scales symWidth from charWidth, using integer division before rounding.
 * charWidth 7 and ratio 150 give 1050 / 100 = 10.
 */
public int pointSizeRatio = 100;

/**
 * The larger of symWidth and charWidth. checkpos and the painters use it as the row height so that
 * large symbols don't overlap.
 */
private int maxCharWidth;
/**
 * Extra height per row for symbols wider than the text. The horizontal layout always sets it to
 * symWidth - charWidth, so there it can be negative and shrink the width.
 */
private int offsetH = 0;
private int symWidth;
/**
 * Sizes of the title and the data-line block. draw adds titlewidth and dataLinewidth to the right
 * in the horizontal layout, and adds titleheight and dataLineheight beyond height in the other
 * layouts.
 */
int titlewidth, titleheight, dataLineheight, dataLinewidth;
public int[] dataLineHeightArr;
public int[] numberOfLinePerCol;
public int maxNumberOfLinePerCol;
/**
 * When true and the chart is two-dimensional, the painters draw point symbols instead of swatches
 * for entries whose shape is not 7.
 */
boolean drawSymbols = false;
boolean drawSymbolWithLine = false;
/**
 * Separator written before each percentage or value that getPieFname appends to a pie label.
 */
char sepSymbol = ',';
/**
 * In the square and fixed-column layouts, puts data lines and legend items in one shared grid with
 * per-column widths from colWidth, instead of two separate blocks.
 */
public boolean useOneLegendSet = false;
private int xIndex; //store the X-coordinate index of the first node to be drawn.
private int[] colWidth; //store width of each column.

/**
 * The chart used for layout is taken from data, not from ch; ch only creates the areas and is
 * compared for the overlay test. With null data, chart stays null and cannotDraw returns true.
 */
public Legend(MultiDimData data, Chart ch) {
	mData = data;
	Font oldDefaultFont = new Font("TimesRoman", Font.PLAIN, 10);
	Font newDefaultFont = new Font("Dialog", Font.PLAIN, 8);
	// QbUtil.getDefaultFont chooses between the two candidate fonts.
	font = QbUtil.getDefaultFont(oldDefaultFont, newDefaultFont);
	fontangle = 0;
	fontcolor = Color.black;
	area = ch.newArea();
	area.areaColor = Color.lightGray;
	framearea = ch.newArea();
	framearea.areaColor = Color.black;
	framearea.drawArea = false;
    // QbUtil.usePatch decides which area shows. Either the background is filled and the frame has
    // no border, or the frame border is drawn and the background is not filled.
    if(QbUtil.usePatch){
        area.drawArea=true;
        framearea.drawBorder=false;
    }
	else{
        area.drawArea=false;
        framearea.drawBorder=true;
	}
	pos = new Point3D();
	if(mData != null) {
        chart = mData.chart;
		// A legend built for data other than the chart's own mData is a secondary-axis legend.
		secondAxis = (chart.mData != mData);
		overlayCombo = (ch.mData != mData && chart.getChartType() == Chart.OVERLAY
				&& ch.getComboType() == Chart.COMBO_OVERLAY);
		// Only stacked charts with three data dimensions nest secondary names under primary names.
		legend2d = chart.isStackType() && chart.dataDim == 3;
	}
}

/**
 * Resolves a label through the chart's value table, then shortens it to the chart's text
 * threshold.
 */
private String getRunTimeValue(String target) {
	return cutOffThreshold(chart.valueTable.getRunTimeValue(target));
}

private String cutOffThreshold(String str) {
	return cutOffThreshold(str, 0);
}

/**
 * Shortens str so that its length plus buffer fits the threshold, appending up to three dots; a
 * negative threshold disables this. With threshold 10, "Revenue by region" (17 characters) and
 * buffer 0: cutoff is 7, the first 10 characters are kept, and 3 dots are added, giving "Revenue
 * by...". getPieFname passes the length of the appended value text as buffer, so the label plus
 * that text respects the threshold.
 */
private String cutOffThreshold(String str, int buffer) {
	if(chart != null && chart.getCutOffThresholdForText() >= 0
			&& str != null
			&& str.length() + buffer > chart.getCutOffThresholdForText()) {
		// Keeps at least one character. With threshold 5 and buffer 8, buffer becomes 4 and only
		// the first character survives, followed by three dots.
		if((chart.getCutOffThresholdForText() - buffer) < 1)
			buffer = chart.getCutOffThresholdForText() - 1;
		StringBuffer sb = new StringBuffer();
		int cutoff = str.length() + buffer - chart.getCutOffThresholdForText();
		sb.append(str.substring(0, chart.getCutOffThresholdForText() - buffer));
		for(int i = 0; i < cutoff && i < 3; i++)
			sb.append(".");
		return sb.toString();
	}
	return str;
}

/**
 * Forces the next draw, getWidth or getHeight to rerun initialize.
 */
public void invalidate() {
	init =false;
}

public boolean isVertical() {
	return legendLayout == VERTICAL_LAYOUT;
}

public boolean isHorizontal() {
	return legendLayout == HORIZONTAL_LAYOUT;
}

public boolean isSquare() {
	return legendLayout == SQUARE_LAYOUT;
}

public boolean isFixedColumn() {
	return legendLayout == FIXED_COLUMN_LAYOUT;
}

public int getFixedColumnCount() {
	return fixedColumnCount;
}

/**
 * Ignores non-positive counts, while setNumberOfFixedColumn turns them into 1. Neither clears
 * init, so the new count takes effect at the next initialize.
 */
public void setFixedColumnCount(int ct) {
	if(ct > 0)
	fixedColumnCount = ct;
}

/**
 * Before the first initialize there are no labels to move, so it only clears init. Afterwards
 * checkpos re-places the box and every label immediately.
 */
public void setpos(Point3D p) {
	pos = p;
	if(legendstr == null) {
		init = false;
		return;
	}
	checkpos();
}

public void setpos(int x, int y) {
	setpos(new Point3D(x, y));
}

/**
 * Recomputes the box origin and every label position from pos and the sizes found by initialize.
 * It also runs after draw sets xIndex, which is why it rebuilds colWidth when legend items share a
 * grid with data lines.
 */
private void checkpos() {
	if(cannotDraw()) return;

    // xIndex returns to 0 unless a square or fixed-column legend shares one set with data lines.
    // In that case the per-column widths are rebuilt into colWidth, and the return value is not
    // needed here.
    if(isVertical() || (!isSquare() && !isFixedColumn()) || !useOneLegendSet || (dataLineStr == null || dataLineStr.length <= 0)){ //Reset the start point of drawing legend elements to 0.
        xIndex = 0;
    }else{
        getRunTimeMaxColWidth(fm, cd, getLayout(), numberOfColumn);
    }

	// Keeps the anchor point inside the chart window with a 2-pixel margin.
	if(pos.x <= 0) pos.x = 2;
	else if(pos.x >= chart.winWidth) pos.x = chart.winWidth - 2;
	// With the reference not at the top, pos is the box centre. Otherwise pos.x is the left edge
	// and y is measured from the far window edge: winHeight 400, pos.y 50 and height 100 give ypos
	// 250.
	if(chart.isReferenceAtTop() == false) {
		if(pos.y <= 0) pos.y = 2;
		else if(pos.y >= chart.winHeight) pos.y = chart.winHeight - 2;
		ypos = pos.y - height/2;
		xpos = pos.x - width/2;
	}
	else {
		if(pos.y <= 0) pos.y = 2;
		else if(pos.y >= chart.winHeight - height) pos.y = chart.winHeight - height - 2;
		ypos = chart.winHeight - pos.y - height;
		xpos = pos.x;
	}

	// Centres the swatch plus label block in the column. With width 120, symWidth 10 and maxwidth
	// 80, startx is (120 - 100) / 2 = 10 and labels start at 30. If the block is too wide, startx
	// becomes 0 and labels start at charWidth.
	startx = (int)((width - (2*symWidth + maxwidth))/2.0);
	int start2x = startx + 2 * symWidth;
	if(startx < 0) {
		startx = 0;
		start2x = charWidth;
	}
	// Spreads the rows over height. With height 100, 4 rows and maxCharWidth 10, distGap is (25 -
	// 10) / 2 = 7.5, so each row pitch is exactly 25.
	distGap = legend2d ? 	((double)height / (len*len2 + len) -
				maxCharWidth) / 2.0 :
			  ((double)height/len - maxCharWidth)/2.0;
	if(distGap < 0.0) distGap = 0.0;
	starty = distGap + charWidth/5;

   	int k = 0;
	// Labels are placed in legendstr index order with one row pitch per entry, matching the order
	// in which drawVertical walks the swatches.
	if(isVertical()) {

		if(legend2d == false) {
		    int i = len - 1;
			for(; i >= 0; i--) {
            	legendstr[k++].setpos(new Point3D(start2x + xpos, (int)starty + ypos + maxCharWidth/2));
        	    starty += maxCharWidth + 2.0 * distGap;
        	}
		} else {
		    // Per group, the len2 sub-labels come first at start2x, then the group header at the
		    // less indented startx.
		    int i = len - 1;
			for(; i >= 0; i--) {
				int j = len2 - 1;
				for(; j >= 0; j--) {
                	legendstr[k++].setpos(new Point3D(start2x + xpos, (int)starty + ypos + maxCharWidth/2));
            	    starty += maxCharWidth + 2.0 * distGap;
            	}
                legendstr[k++].setpos(new Point3D(startx + xpos, (int)starty + ypos + maxCharWidth/2));
            	starty += maxCharWidth + 2.0 * distGap;
        	}
		}
	} else if(isSquare() || isFixedColumn()) {
        // Items are laid out row by row across the columns, starting from the top row and moving
        // down one pitch each time a row is full.
        int curXPos;

		// When data lines share the grid, the row count covers both sets. len 5, 3 data lines and
		// 3 columns give ceil(8 / 3) = 3 rows; with separate sets the row count is ceil(max(5, 3)
		// / 3) = 2.
		if( (dataLineStr != null && dataLineStr.length > 0)
			&& (!chart.isStackType() || ( chart.dataDim == 2 )) ){
				if(useOneLegendSet && numberOfColumn > 1) //Decrease number of items in column to reserve space for dataLineStr.
					maxNumberOfItemPerCol = (int) Math.ceil( ( (double) (len + dataLineStr.length) ) / numberOfColumn);
				else
					maxNumberOfItemPerCol = (int) Math.ceil( ( (double) Math.max(len, dataLineStr.length) ) / numberOfColumn );
		}
		else
			maxNumberOfItemPerCol = (int) Math.ceil(( (double) len) / numberOfColumn);
		// The row pitch is recomputed so that one column's rows, rather than all items, fill
		// height.
		distGap = legend2d ?((double)height / (maxNumberOfItemPerCol*len2 + maxNumberOfItemPerCol) - maxCharWidth) / 2.0:((double)height/maxNumberOfItemPerCol - maxCharWidth)/2.0;

		if(distGap < 0.0) distGap = 0.0;
	
		starty = distGap + charWidth/5;
		if(legend2d == false) {
			k = len - 1;
			// Starts at the top row, maxNumberOfItemPerCol - 1 pitches above the base, and assigns
			// labels from k = len - 1 downward, so the first name is placed first.
			starty +=  (maxCharWidth + 2.0 * distGap)*(maxNumberOfItemPerCol - 1);

			curXPos = xpos;

			// When data lines occupy the first xIndex slots of the first legend row, this adds the
			// blank-line gap and skips past those columns' widths, so the first item lands in the
			// next free slot.
			if(xIndex > 0 && dataLineStr != null){
				if (dataLineStr.length > numberOfColumn)
					starty += maxCharWidth*1.5 + 2.0*distGap; //The blank line between legend & dataLineStr will be reserved.
				else
					starty += maxCharWidth + distGap * 1.2;
					
				for (int n = 0; n < xIndex; n++)
					curXPos += colWidth[n];
			}
								
			for(int i = xIndex; i < len + xIndex; i++) {
				// Slot numbers run on from xIndex, so a new row starts whenever the slot number is
				// a multiple of numberOfColumn, not only after a full set of this legend's own
				// items.
				if(i != 0 && (i % numberOfColumn == 0)) {
					curXPos = xpos;

					if (useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
						starty -= maxCharWidth*1.5;
					else
						starty -= maxCharWidth + 2.0 * distGap;
				}
				
				legendstr[k--].setpos(new Point3D(start2x + curXPos, (int)starty + ypos + maxCharWidth/2));
				// (i + numberOfColumn) % numberOfColumn equals i % numberOfColumn, the column of
				// the current slot.
				if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
					curXPos += colWidth[(i+numberOfColumn) % numberOfColumn];
				else
					curXPos += width;
			}
		}
		else {
			// Each primary group is a vertical stack: the header, then its len2 sub-labels, each
			// one pitch lower. Groups sit side by side, and starty is restored afterwards so the
			// next group in the row starts at the same height.
			k = (len2 + 1)*len - 1;
			double curYPos;
			starty +=  (maxCharWidth + 2.0 * distGap)*((len2 + 1)*maxNumberOfItemPerCol - 1);
			curXPos = xpos;
			
			if(xIndex > 0 && dataLineStr != null && legendstr != null){
				if (numberOfColumn < dataLineStr.length + legendstr.length)
					starty += maxCharWidth + 2.0*distGap; //The blank line between legend & dataLineStr will be reserved.
				else
					starty += maxCharWidth + distGap * 1.2;
					
				for (int n = 0; n < xIndex; n++)
					curXPos += colWidth[n];
			}
			
			
			for(int i = xIndex; i < len + xIndex; i++) {
			   curYPos = starty;
			   if(i != 0 && (i % numberOfColumn == 0)) {
			   	if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
					starty -= maxCharWidth*1.5;
				else
					starty -= (maxCharWidth + 2.0 * distGap) * (len2 + 1);
					
				curYPos = starty;
				curXPos = xpos;
			   }
			   legendstr[k--].setpos(new Point3D(startx + curXPos, (int)starty + ypos + maxCharWidth/2));
			   starty -= maxCharWidth + 2.0 * distGap;

			   for(int j = 0; j < len2; j++) {
				legendstr[k--].setpos(new Point3D(start2x +
				curXPos, (int)starty + ypos + maxCharWidth/2));
				starty -= maxCharWidth + 2.0 * distGap;
			   }
			   if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
					curXPos += colWidth[(i+numberOfColumn) % numberOfColumn];
			   else
					curXPos += width;
			   starty = curYPos;
			}
		}
	}
}

/**
 * Only a real change clears init, so setting the same layout again keeps the cached layout.
 */
public void setLayout(int layout) {
	if(legendLayout != layout) {
		legendLayout = layout;
		init = false;
	}
}

/***********
 * Returns the number of columns in the fixed column display of legends.
 */
public final int getNumberOfFixedColumn() {
    return fixedColumnCount;
}

/***********
 * Sets the number of columns in the fixed column display of legends.
 */
public final void setNumberOfFixedColumn(int val) {
    if(val <= 0)
      this.fixedColumnCount = 1;
    else
      this.fixedColumnCount = val;
}

/**
 * Recomputes everything draw needs, in order: data-line titles, font metrics, title, names,
 * colours, shapes and data nodes, column count, sizes, then the label objects, and finally
 * checkpos. It returns early without metrics when cannotDraw is true or the chart has no graphics;
 * init stays false, so the work is retried on the next draw.
 */
public void initialize() {
	if(cannotDraw()) return;
	// Chart geometry must be valid before the chart's columns and data are read.
	if(chart.isComputed() == false) chart.validatePosition();
	hidedata = chart.is2DChart && ( (secondAxis == false && chart.chartType == Chart.STACKAREA) ||
								  (secondAxis == true && chart.comboType == Chart.COMBO_STACKAREA &&
								   chart.chartType == Chart.STACKCOL));
	// Runs before the graphics check, so dataLineStr reflects the current data lines even when no
	// metrics are available.
	getDataLineName();
	if(chart.cgraphics == null) return;
	// The metrics come from the resized viewer font, so every width below matches the font that is
	// actually drawn.
	fm = chart.cgraphics.component.getFontMetrics(QbUtil.resizeViewerFont(font, chart.isAdjustFont()));
	charWidth = fm.charWidth('A');
	symWidth = (int)(Math.rint(charWidth * pointSizeRatio / 100));
	maxCharWidth = (symWidth > charWidth) ? symWidth : charWidth;
	// Only horizontal layout takes a negative offset; the other layouts add height only for
	// symbols wider than the text.
	if(isHorizontal()) offsetH = symWidth - charWidth;
	else if(symWidth > charWidth) offsetH = symWidth - charWidth;
	// A title is shown for secondary-value charts that are not coordinate, circular,
	// one-dimensional, or primary hi-low charts, and for overlay combos. The extra "A  " in the
	// measured text leaves padding beside the title.
	if(chart.subvalueCol >= 0 && !Chart.isCoordinateType(chart.chartType) && !chart.isCircularChart() && (!chart.isHiLow() || secondAxis) && chart.dataDim != 1 || overlayCombo) {
		titleStr = new CString(chart.colData[secondAxis ? chart.subvalueCol : chart.valueCol].getName(),
						   font, new Point3D(), fontcolor, 2, fontangle);
		titlewidth = fm.stringWidth(getRunTimeValue(titleStr.str) + "A  ");
		titleheight = 2 * maxCharWidth;
	}
	else {
		titleStr = null;
		titleheight = 0;
		titlewidth = 0;
	}

	// Resets the counters the branches below fill in, so an empty branch leaves len 0 and no
	// names.
	maxwidth = 0;
	len = 0;
	len2 = 1;
	cd2 = null;
	cd = null;


	// Square layout keeps its previous count here; the branches below derive it from the square
	// root of the item count.
	if(isFixedColumn())
		numberOfColumn = fixedColumnCount;
	else if(!isSquare()) //!Horizontal, Vertical
        numberOfColumn = 1;

	//*****************************************************************
	// Find out the names of the plots to be put in legend
	//*****************************************************************
	MultiDimData[] fdata;
	Color[] fcolor;
	int[] fshape;
	boolean isLegendStrFixed = false;
	if(chart.isStackType()) {

		// For two-dimensional stacks the names come from the series column. Colours, shapes and
		// nodes come from the first category's children, and j advances only for series that
		// showLegend keeps, so the arrays stay aligned with fname.
		if(chart.dataDim == 2) {
			cd = chart.colData[chart.mDataMap[1]];
            
			fname = getLegendNames(cd, hidedata);

			fcolor = new Color[fname.length];
			fshape = new int[fname.length];
			fdata = new MultiDimData[fname.length];
			MultiDimData mdd = mData.multiData[0]; // all 3D plots should have identical names
			int j = 0;
			for(int i = 0; i < mdd.multiData.length; i++) {
				if(cd.showLegend(i, hidedata)) {
				    
					// Secondary-axis legends use the point colour and primary legends use the area
					// colour, matching how the plot draws each kind.
					fcolor[j] = (secondAxis) ? mdd.multiData[i].point.color : mdd.multiData[i].area.areaColor;
					fdata[j] = mdd.multiData[i];
					fshape[j++] = mdd.multiData[i].point.shape;
				}
			}
			len = fname.length;
			lgName2 = cd.getName();
			// The square layout uses the ceiling of the square root of the count. With a shared
			// set, 7 names plus 2 data lines give 3 columns, while exactly 2 entries give 1
			// column. With separate sets, the larger square root of the two counts wins.
			if ( isSquare() ) {
					if ( useOneLegendSet ) {
							if ( dataLineStr != null && dataLineStr.length > 0 ) {
									if ( (len + dataLineStr.length) == 2) 
											numberOfColumn = 1;
									else 
											numberOfColumn = (int) Math.ceil( Math.sqrt(len + dataLineStr.length) );
							}
							else 
									numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
					}
					else {
							numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
							if ( dataLineStr != null && dataLineStr.length > 0 ){
									int nCol = (int) Math.ceil( Math.sqrt(dataLineStr.length) );
									if (nCol > numberOfColumn) numberOfColumn = nCol;
							}
					}
			}
			maxwidth = getRunTimeMaxWidth(fm, fname, cd, legendLayout, numberOfColumn);
			
		} else {
			// Three-dimensional stacks use two name columns. The colour, data and shape arrays are
			// sized len * (len2 + 1) but filled in i * len2 + j order, the order later used when
			// labels are built.
			cd = chart.colData[chart.mDataMap[0]];
			cd2 = chart.colData[chart.mDataMap[2]];

			fname = getLegendNames(cd, hidedata);
			len = fname.length;
			lgName1 = getRunTimeValue(cd.colName);
			lgName2 = getRunTimeValue(cd2.colName);
			maxwidth2 = 0;
			maxwidth = 0;

			fname2 = getLegendNames(cd2, hidedata);
			len2 = fname2.length;
			fcolor = new Color[len*(len2 + 1)];
			fdata = new MultiDimData[fcolor.length];
			fshape = new int[fcolor.length];

			int k = 0;
			for(int i = 0; i < mData.multiData.length; i++) {
				if(cd.showLegend(i, hidedata)) {
					MultiDimData mdd2 = mData.multiData[i].multiData[0];
					for(int j = 0; j < mdd2.multiData.length; j++) {
						if(cd2.showLegend(j, hidedata)) {
							fcolor[k] = (secondAxis) ? mdd2.multiData[j].point.color :
							mdd2.multiData[j].area.areaColor;
							fdata[k] = mdd2.multiData[j];
							fshape[k++] = mdd2.multiData[j].point.shape;
						}
					}
				}
			}
			// Nested names cannot share a grid with data lines, so the shared-set option is
			// switched off here.
			useOneLegendSet = false;
			if ( isSquare() ) {
					numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
					if ( dataLineStr != null && dataLineStr.length > 0 ){
							int nCol = (int) Math.ceil( Math.sqrt(dataLineStr.length) );
							if (nCol > numberOfColumn) numberOfColumn = nCol;
					}
			}
			// Primary names are measured as a single vertical column, taking the widest label
			// rather than the sum.
			maxwidth = getRunTimeMaxWidth(fm, fname, cd, Legend.VERTICAL_LAYOUT, 1);
			maxwidth2 = getRunTimeMaxWidth(fm, fname2, cd2, legendLayout, numberOfColumn);
		}
	} else {
		// Single-value charts, and secondary legends of them, show one entry named after the value
		// column instead of one entry per category.
		if(chart.dataDim == 1 && !chart.isCircularChart() && ((chart.chartType != Chart.COL &&
														chart.chartType != Chart.BOX &&
														chart.chartType != Chart.BAR &&
														chart.chartType != Chart.DIAL) ||
		   secondAxis || ((chart.chartType == Chart.COL ||
							 chart.chartType == Chart.BAR) &&
							chart.isSingleColorForCategories()))) {

			cd = null;

			// Primary hi-low and coordinate charts get no entries here; only data lines remain for
			// them.
			if(secondAxis || !chart.isHiLow() && !Chart.isCoordinateType(chart.chartType)) {
				fname =  new String[1];
				fcolor = new Color[1];
				fcolor[0] = mData.point.color;
				fdata = new MultiDimData[1];
				fdata[0] =  mData.getAnyLeafNode();
				fshape = new int[1];
				fshape[0] = mData.point.shape;
				fname[0] = chart.colData[secondAxis ? chart.subvalueCol :
										 chart.valueCol].getName();
				len = fname.length;
				maxwidth = getRunTimeMaxWidth(fm, fname, null, legendLayout, 1);
			} else {
				fname = null;
				fcolor = null;
				fdata = null;
				fshape = null;
				len =  0;
			}
			// Without data lines there is only one entry, so a single column is enough unless the
			// square rule below overrides it.
			if (dataLineStr == null || dataLineStr.length==0) numberOfColumn = 1;
			if ( isSquare() ) {
					if ( useOneLegendSet ) {
							if ( dataLineStr != null && dataLineStr.length > 0 ) {
									if ( (len + dataLineStr.length) == 2) 
											numberOfColumn = 1;
									else 
											numberOfColumn = (int) Math.ceil( Math.sqrt(len + dataLineStr.length) );
							}
							else 
									numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
					}
					else {
							numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
							if ( dataLineStr != null && dataLineStr.length > 0 ){
									int nCol = (int) Math.ceil( Math.sqrt(dataLineStr.length) );
									if (nCol > numberOfColumn) numberOfColumn = nCol;
							}
					}
			}
		} else {
			cd = chart.colData[chart.mDataMap[0]];

			fname = getLegendNames(cd, hidedata);
			len = fname.length;
			// Pie labels get their percentages or values appended and are marked fixed, so the
			// later measurement and drawing do not cut them off.
			if (chart.isCircularChart()) {
				fname = getPieFname(fname, cd);
				isLegendStrFixed = true;
			}
			fcolor = new Color[len];
			fdata = new MultiDimData[len];
			fshape = new int[len];
			int ct = mData.multiData.length;
			// Walks data rows and legend names together, advancing j only for rows that showLegend
			// keeps and stopping once len entries exist.
			for(int i = 0, j = 0; i < ct && j < len; i++) {
				if(cd.showLegend(i, hidedata)) {
					// Bubble entries use the point colour with shape 1. Primary non-coordinate,
					// non-line or three-dimensional charts use area colours. Everything else uses
					// point colour and shape.
					if(chart.chartType == Chart.BUBBLE) {
						fcolor[j] = mData.multiData[i].point.color;
						fdata[j] = mData.multiData[i].getAnyLeafNode();
						fshape[j++] = 1;
					} else if(!secondAxis && ((!Chart.isCoordinateType(chart.chartType)
							&& chart.chartType != Chart.LINE) || !chart.is2DChart)) {
						fcolor[j] = mData.multiData[i].area.areaColor;
						fdata[j] = mData.multiData[i].getAnyLeafNode();
						if(chart.dataDim==1)
							fshape[j++] = mData.point.shape;
						else
							fshape[j++] = mData.multiData[i].point.shape;
					} else {
						fcolor[j] = mData.multiData[i].point.color;
						fdata[j] = mData.multiData[i].getAnyLeafNode();
						fshape[j++] = mData.multiData[i].point.shape;
					}
				}
			}
			lgName1 = cd.getName();
			if ( isSquare() ) {
					if ( useOneLegendSet ) {
							if ( dataLineStr != null && dataLineStr.length > 0 ) {
									if ( (len + dataLineStr.length) == 2) 
											numberOfColumn = 1;
									else 
											numberOfColumn = (int) Math.ceil( Math.sqrt(len + dataLineStr.length) );
							}
							else 
									numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
					}
					else {
							numberOfColumn = (int) Math.ceil( Math.sqrt(len) );
							if ( dataLineStr != null && dataLineStr.length > 0 ){
									int nCol = (int) Math.ceil( Math.sqrt(dataLineStr.length) );
									if (nCol > numberOfColumn) numberOfColumn = nCol;
							}
					}
			}
			maxwidth = getRunTimeMaxWidth(fm, fname, cd, legendLayout, numberOfColumn, !isLegendStrFixed);

		}
	}

	// Never uses more columns than there are entries. Two names with no data lines shrink 3
	// columns to 2; with a shared set, the bound is both counts added together.
	if (dataLineStr != null && dataLineStr.length > 0){
			if((len + dataLineStr.length) < numberOfColumn){
					if(useOneLegendSet)
							numberOfColumn = len + dataLineStr.length;
					else
							numberOfColumn = Math.max(len, dataLineStr.length);
			}
	}
	else if (len < numberOfColumn)
        numberOfColumn = len;


	// Each data line takes two maxCharWidth rows. The width is measured with layout 0 (HORZ), so
	// the titles' widths are summed, and each line adds 3 * symWidth for its line sample.
	dataLineheight = dataLineStr == null ? 0 :
		  maxCharWidth * 2 * dataLineStr.length;
	dataLinewidth = dataLineStr == null ? 0 : getRunTimeMaxWidth(fm, dataLineStr, null,
													  0,
													  1) +
		  dataLineStr.length * 3 * symWidth;
	if(isVertical()) {
		if(maxwidth2 > maxwidth) maxwidth = maxwidth2;
		// offsetH applied even if symWidth = charWidth
		height = ((legend2d == false) ? (int)(charWidth +  1.5 * charWidth * (1 + len)) : (int)(charWidth + 1.5 * charWidth * (1 + len * (len2 + 1)))+ offsetH * len * (len2 + 1)) + offsetH * len;
		// A legend with no names of its own drops the rows reserved for them.
		if (fname == null) height -= 2*charWidth;
		if(dataLineStr != null) maxwidth = Math.max(maxwidth, getRunTimeMaxWidth(fm, dataLineStr,
																 null,
																 1,
																 1));
		if(len == 0 && titleStr != null) height -= 2*charWidth;
		// Four symbol widths leave room for the swatch and the gaps around it; the title can widen
		// the box further.
		width = maxwidth + 4*symWidth;
		if (titleStr != null) width = Math.max(width, titlewidth);
	} else if(isHorizontal()) {
		// The width sums every label, because maxwidth was measured with the HORZ layout. With
		// charWidth 8, 4 items, offsetH 0 and 200 pixels of text, the width is 96 + 8 + 200 = 304.
		if(offsetH > 0)
			height = legend2d ?
					(int)((1 + len)*1.5 * charWidth) + offsetH
					:
					3 * charWidth + offsetH;
		else
			height = legend2d ?
					(int)((1 + len)*1.5 * charWidth)
					:
					3 * charWidth;
		// offsetH applied even if symWidth = charWidth
		width = ((legend2d == false) ? 3*charWidth*len + charWidth + maxwidth : 3*charWidth*len2 + maxwidth + 4*charWidth + maxwidth2 + offsetH * len2) + offsetH * len;
	} else if(isFixedColumn() || isSquare()) {
		// A legend with no entries still gets one column, so the per-column arrays below are never
		// empty.
		if(numberOfColumn < 1) numberOfColumn = 1;
		if(maxwidth2 > maxwidth) maxwidth = maxwidth2;
		heightArr = new int[numberOfColumn]; //each column has different heights.
		numberOfItemPerCol = new int[numberOfColumn];
		//maxHeight of the column become the height of the legend.
		maxNumberOfItemPerCol = (int) Math.ceil((((double) len) / numberOfColumn));
		// With len 7 and 3 columns, maxNumberOfItemPerCol is 3 and the checks give 3, 3 and 7 - 6
		// = 1 items.
		for (int ii = 0; ii < numberOfColumn; ii++){
			numberOfItemPerCol[ii] = maxNumberOfItemPerCol;
			if ( (len - (ii+1) * maxNumberOfItemPerCol) < 0 )
        		numberOfItemPerCol[ii] = len - maxNumberOfItemPerCol * ii;

			// offsetH applied even if symWidth = charWidth
			heightArr[ii] = ((legend2d == false) ?
							 (int)(charWidth +  1.5 * charWidth * (1 + numberOfItemPerCol[ii]))
							 :
							 (int)(charWidth + 1.5 * charWidth * (1 + numberOfItemPerCol[ii] * (len2 + 1))) + offsetH * numberOfItemPerCol[ii] * (len2 + 1)) + offsetH * numberOfItemPerCol[ii];
		}
		// Column 0 is the fullest, so its height serves as the legend height.
		height = heightArr[0];
		if (fname == null) height -= 2*charWidth;
		if(dataLineStr != null){
			if (dataLineStr.length > 0){
				dataLineHeightArr = new int[numberOfColumn];
				numberOfLinePerCol = new int[numberOfColumn];
				maxNumberOfLinePerCol = (int) Math.ceil((((double) dataLineStr.length) / numberOfColumn));
				if(maxNumberOfLinePerCol <= 0)
					maxNumberOfLinePerCol = 1;
				// Data lines are split over the same columns. heightArr entries are replaced here
				// using data-line counts, after height has already been taken from the item
				// counts.
				for(int ii = 0; ii < numberOfColumn; ii++){
					numberOfLinePerCol[ii] = maxNumberOfLinePerCol;
					if( (dataLineStr.length - (ii+1) * maxNumberOfLinePerCol) < 0 )
						numberOfLinePerCol[ii] = dataLineStr.length - maxNumberOfLinePerCol * ii;
					heightArr[ii] = ((legend2d == false) ?
									 (int)(charWidth + 1.5 * charWidth * (1 + numberOfLinePerCol[ii])) :
									 (int)(charWidth + 1.5 * charWidth * (1 + numberOfLinePerCol[ii] * (len2 + 1))) + offsetH * numberOfLinePerCol[ii] * (len2 + 1)) + offsetH * numberOfLinePerCol[ii];
					dataLineHeightArr[ii] = 2 * maxCharWidth * numberOfLinePerCol[ii];
				}
				// Only the first column's data-line height is reserved above the items.
				dataLineheight = dataLineHeightArr[0];
			}
			maxwidth = Math.max(maxwidth, getRunTimeMaxWidth(fm, dataLineStr, null,
																	 legendLayout, numberOfColumn));
		}

		if(len == 0 && titleStr != null) height -= 2*charWidth;
		width = maxwidth + 4*symWidth;
		if (titleStr!= null) width = Math.max(width, titlewidth);
	}
	// Same anchor rule as checkpos, needed here because the label positions below are built from
	// xpos and ypos.
	if(chart.isReferenceAtTop() == false) {
		ypos = pos.y - height/2;
		xpos = pos.x - width/2;
	}
	else {
		ypos = chart.winHeight - pos.y - height;
		xpos = pos.x;
	}

	// Each primary group needs len2 sub-labels plus a header label in the nested case.
	legendstr = new CString[legend2d ? len*(len2+1): len];
	legendColor = new Color[legendstr.length];
	legendData  = new MultiDimData[legendstr.length];
	legendShape = new int[legendstr.length];

	// These positions use charWidth as the row unit. The checkpos call at the end replaces them
	// with maxCharWidth-based positions.
	startx = (int)((width - (2*charWidth + maxwidth))/2.0);
	int start2x = startx + 2 * charWidth;
	if(startx < 0) {
		startx = 0;
		start2x = charWidth;
	}
	distGap = legend2d ? ((double)height / (len*len2 + len) - charWidth) / 2.0:
		  ((double)height/len - charWidth)/2.0;
	if(distGap < 0.0) distGap = 0.0;
	starty = distGap + charWidth/5;

	int k = 0;
	if(legend2d == false) {
	 	int i = len - 1;
		for(; i >= 0; i--) {
			// With reverse, idx runs 0..len-1 instead of len-1..0, so the names flip order while
			// legendstr is still filled from index 0.
			int idx = reverse ? len - i - 1 : i;
			legendstr[k] = new CString(formatLabel(fname[idx], cd), font,
						 new Point3D(start2x + xpos,
									 (int)starty +
									 ypos + charWidth/2),
						 fontcolor, 2, fontangle);
			// Fixed pie labels already carry their own truncation from getPieFname.
			legendstr[k].setAllowCutOff(!isLegendStrFixed);
			legendColor[k] = fcolor[idx];
			legendData[k] = fdata[idx];
			legendShape[k++] = fshape[idx];
			starty += charWidth + 2 * distGap;
		}
	} else {
		int i = len - 1;
		for(; i >= 0; i--) {
			int j = len2 - 1;
			for(; j >= 0; j--) {
				int idx = reverse ? (len2 - j - 1) : j;
				legendstr[k] = new CString(formatLabel(fname2[idx], cd2), font,
							 new Point3D(start2x + xpos,
										 (int)starty + ypos + charWidth/2),
							 fontcolor, 2, fontangle);
				// The colour for sub-label idx of group i sits at i * len2 + idx, the order used
				// when the arrays were filled above.
				legendColor[k] = fcolor[i * len2 + idx];
				legendData[k] =  fdata[i * len2 + idx];
				legendShape[k++] =  fshape[i * len2 + idx];
				starty += charWidth + 2 * distGap;
			}
			legendstr[k] = new CString(formatLabel(fname[i], cd), font,
							 new Point3D(startx + xpos,
										 (int)starty + ypos + charWidth/2),
									   fontcolor, 2, fontangle);
			// Header entries get black and no data node or shape, which leaves their hit
			// rectangles null unless a painter sets them.
			legendColor[k++] = Color.black;
			starty += charWidth + 2 * distGap;
        }
	}
	// Final placement uses the real row pitch and any shared-grid offset.
	checkpos();
}

/**
 * Secondary legends need a secondary value column and a non-coordinate, non-circular chart.
 * Primary one-dimensional hi-low or coordinate charts draw only when at least one data line is
 * listed.
 */
public boolean cannotDraw() {
	if(chart == null || !showLegend) return true;
	if(secondAxis) return chart.subvalueCol < 0 || Chart.isCoordinateType(chart.chartType) ||
		   chart.isCircularChart();
	else return (chart.dataDim == 1 && (chart.isHiLow() || Chart.isCoordinateType(chart.chartType)) && getDataLineSize() == 0);
}

public void draw(CGraphics g) {
	if(cannotDraw()) return;
	// Tells graphics that support it that legend output begins; the matching end call closes the
	// section at the bottom.
	if (g.g instanceof IQbGraphics) {
		((IQbGraphics)g.g).setLegendTab();
	}
	if(!init) initialize();
	// Marks text drawn from here on as lying outside the plot area, until the reset at the end.
	CString.setOutsidePlotAreaText(true);
	
	// Sizes the rotated text with the longest string available, either a data-line title or a
	// legend label, because that string sets the tallest rotated extent.
	if ( (fontangle != 0 && !init) || fontchanged ) {
			String txt = (legendstr != null && legendstr.length != 0) ?
					chart.valueTable.getRunTimeValue(legendstr[0].str) :
					titleStr != null ?
					getRunTimeValue(titleStr.str) : dataLineStr != null && dataLineStr.length != 0 ?
					getRunTimeValue(dataLineStr[0].str) : "H";

			if ((dataLineStr != null) &&  (txt.equals(dataLineStr[0].str) ) ) {
					for (int i = 0; i < dataLineStr.length; i++) {
							String tmpStr= chart.valueTable.findUniqueKeyValue(dataLineStr[i].str);
							if ( txt.length() < tmpStr.length() )
									txt = tmpStr;
					}
			}
			else if ((legendstr != null && legendstr.length != 0) &&  (txt.equals(legendstr[0].str) ) ) {
					for (int i = 0; i < legendstr.length; i++) {
							String tmpStr= chart.valueTable.findUniqueKeyValue(legendstr[i].str);
							if ( txt.length() < tmpStr.length() )
									txt = tmpStr;
					}
			}
			boolean isJ2DRotate = g.chart.isJ2DRotateEnabled();
			boolean isAdjustFont = g.chart.isAdjustFont();
			RotateText rText = new RotateText(txt, g.component, 0, 0,
																				fontangle, isJ2DRotate, isAdjustFont);

			rText.setFont(font);
			rText.prepareImage(g.g);
			// A rotated height of 30 with charWidth 8 gives delta (30 - 8) / 2 = 11 pixels of
			// padding on each side.
			delta = (rText.getHeight() - g.getFontMetrics(QbUtil.resizeViewerFont(font, chart.isAdjustFont())).charWidth('A'))/2;

			// WMF output takes the magnitude, so a rotation that shrinks the text never gives
			// negative padding.
			if (g.g instanceof IWMFGraphics)
					delta = Math.abs(delta);
	}
	init = true;
	if(isVertical()) {
		// The box grows beyond the body by the data-line rows and the title.
		int h = ypos + height + delta + titleheight + dataLineheight;
		area.setpos(xpos, ypos - delta, xpos + width, h);
		framearea.setpos(xpos, ypos - delta, xpos + width, h);
		area.setCutCornerWidth(charWidth);
		area.draw(g, area, null, true, area);
		framearea.setAppearance(area.appearance);
		framearea.setCutCornerWidth(charWidth);
		framearea.draw(g);
		if(titleStr != null) {
			titleStr.setpos(new Point3D(xpos+charWidth,
									ypos + dataLineheight + height + charWidth - delta/2));
			titleStr.draw(g);
		}
		if (dataLineStr != null) {
			for (int i=0; i < dataLineStr.length; i++){
				// Data lines stack above the item rows, two charWidth apart; each entry gets a
				// line sample, then its title three charWidth from the left.
				h = ypos + height + (i * charWidth * 2) + charWidth;
				fillSetLine(g, dataLineColor[i], xpos + charWidth, h,
						xpos + (2 * charWidth),
						h,
						2, (i >= chart.dataLineSet.getSize()) ? 0 :
							chart.dataLineSet.elementAt(i).getLineStyle());
				dataLineStr[i].setpos(new Point3D(xpos + (3*charWidth), h));
		   		dataLineStr[i].draw(g);
			}
	    }
		drawVertical(g);

	} else if(isHorizontal()) {
		// The box grows to the right by the title and data-line widths, which come before the
		// items in this layout.
		int h = xpos + width + titlewidth + dataLinewidth;
		area.setpos(xpos, ypos - delta, h, ypos + height + delta);
		framearea.setpos(xpos, ypos - delta, h, ypos + height + delta);
		area.setCutCornerWidth(charWidth);
		area.draw(g);
		framearea.setAppearance(area.appearance);
		framearea.setCutCornerWidth(charWidth);
		framearea.draw(g);
		// The title, data lines and items share this baseline, 1.5 charWidth inside the box.
		h =  ypos + height - (3* charWidth / 2);
		if(titleStr != null) {
			titleStr.setpos(new Point3D(xpos + charWidth/2, h));
			titleStr.draw(g);
		}
		if (dataLineStr != null) {
			int lx;
		 	lx = xpos + titlewidth + charWidth/2;
			for (int i=0; i < dataLineStr.length; i++){
				fillSetLine(g, dataLineColor[i], lx, h,
						lx + charWidth,
						h,
						2, (i >= chart.dataLineSet.getSize()) ? 0 :
							chart.dataLineSet.elementAt(i).getLineStyle());

				dataLineStr[i].setpos(new Point3D(lx + 2*charWidth, h));
		   		dataLineStr[i].draw(g);

				// Each title advances by its resolved text width plus the sample and the gaps.
				lx += fm.stringWidth(getRunTimeValue(dataLineStr[i].str)) + 3*charWidth;
			}
		}
		drawHorizontal(g);
	} else if(isSquare() || isFixedColumn()) {

		int y1;
		int h = ypos + height + delta + titleheight + dataLineheight;
		// A shared grid uses the summed column widths and moves the bottom edge out by two
		// charWidth for the blank row between the two sets.
		int w = width * numberOfColumn;
		y1 = ypos - delta;
		if ( useOneLegendSet && legendstr != null && legendstr.length != 0 && dataLineStr != null && dataLineStr.length != 0 && numberOfColumn > 1) { //Increase length to paint the blank line between legendstr and datalineStr.
			w = 0;
			for (int n = 0; n < numberOfColumn; n++)
					w += colWidth[n];
			y1 += charWidth * 2;
		}
		area.setpos(xpos, y1, xpos + w, h);
		framearea.setpos(xpos, y1, xpos + w, h);
		area.setCutCornerWidth(charWidth);
		area.draw(g, area, null, true, area);
		
		framearea.setAppearance(area.appearance);
		framearea.setCutCornerWidth(charWidth);
		framearea.draw(g);
		if(titleStr != null) {
			titleStr.setpos(new Point3D(xpos+charWidth, ypos + dataLineheight + height
											  + charWidth - delta/2));
			titleStr.draw(g);
		}
		if (dataLineStr != null) {
				int i, curXPos = xpos;
				// Data-line rows are drawn from the top downward, 1.6 charWidth apart, wrapping at
				// every multiple of numberOfColumn.
				h = ypos + height + (maxNumberOfLinePerCol - 1) * charWidth * 2 + charWidth;
				for (i=0; i < dataLineStr.length; i++){
					if(i != 0 && (i % numberOfColumn == 0)) {
							h =  (int) ( h - charWidth*1.6);
							curXPos = xpos;
					}
					
					fillSetLine(g, dataLineColor[i], curXPos + charWidth, h,
						curXPos + (2*charWidth),
						h,
						2, (i >= chart.dataLineSet.getSize()) ? 0 :
							chart.dataLineSet.elementAt(i).getLineStyle());
					dataLineStr[i].setpos(new Point3D(curXPos + (3*charWidth), h));
			   		dataLineStr[i].draw(g);
					
					if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
							curXPos += colWidth[(i+numberOfColumn) % numberOfColumn];
					else
							curXPos += width;
				}
				
				// With a shared set, legend items continue in the slot after the last data line: 5
				// data lines in 3 columns leave xIndex 2.
				if (useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1) //Legend items continue in the column after the last data line.
							xIndex = i % numberOfColumn;		
				else
							xIndex = 0;

		}
		// Reruns the placement so the labels move to the slots that follow the data lines before
		// the painter uses them.
		if(useOneLegendSet)
			checkpos();
		drawFixedColumn(g);
	}
	CString.setOutsidePlotAreaText(false);
	if (g.g instanceof IQbGraphics) {
		((IQbGraphics)g.g).setEndTab();
	}
}


public void drawSymbols(boolean drawSym) {
	drawSymbols = drawSym;
}

public boolean areSymbolsDrawn() {
	return drawSymbols;
}

public void setDrawSymbolWithLine(boolean drawSymWithLine) {
	drawSymbolWithLine = drawSymWithLine;
}

public boolean isDrawSymbolWithLine() {
	return drawSymbolWithLine;
}

/**
 * Draws all labels, then walks the entries in legendstr order with the same row pitch as checkpos,
 * drawing each swatch, symbol or line sample and recording a hit rectangle. Header rows in the
 * nested case get no rectangle.
 */
private synchronized void drawVertical(CGraphics g) {
	HyperLink lnk;
	CString.drawCStrings(g, legendstr);
	starty = distGap + charWidth/5;
	int i, j;
	
	// Only the chart's own legend uses primary gradients; any other legend uses the secondary
	// ones.
	IGradientSupport gradientSupport = g.chart.legend == this ? g.chart.getPrimaryDataGradientSupport() : g.chart.getSecondaryDataGradientSupport();
	int cx = (int)(xpos + startx + symWidth/2.0);
	// Symbol radius leaves a 3-pixel margin inside half the symbol width: symWidth 10 gives 2, and
	// anything under 6 gives 0.
	int ptSize = (int) (symWidth / 2.0 - 3.0);
	if(ptSize < 0) ptSize = 0;
	int idx = 0;
	// Hit rectangles split the height equally over the entries, so their heights follow entry
	// count and not the drawn rows.
	float segment =    (float)height / legendstr.length;
	dataRec =  new Rectangle[legendData.length];
	if(chart.isStackType()) {
		if(chart.dataDim == 2) {
			for( i = len - 1; i >= 0; i--) {
				lnk = CGraphics.getLink(legendData[idx], true);
				dataRec[idx] = new Rectangle(xpos,
											 (int)(chart.winHeight - ypos - starty
												   - segment), width, (int)segment);
				if(lnk != null) {
					chart.cgraphics.enableImageMap();
					chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[idx],
										   lnk.link, lnk.target, lnk.hint));
				}

				// Symbols take priority when enabled. Secondary line combos get a line sample, and
				// everything else gets a filled square of symWidth.
				if(drawSymbols && chart.is2DChart && legendShape[idx] != 7) {
					int cy = (int) (ypos + starty + symWidth/2.0);
					new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
				}
				else if (secondAxis && chart.comboType == Chart.COMBO_LINE)
				{
					int cy = (int)(ypos + starty + maxCharWidth/2.0);
					fillSetLine(g, legendColor[idx], cx - symWidth/4, cy,
								 (int)(cx + 1.25 * symWidth), cy, 2, legendShape[idx]);
				}					
				else
					fillSetArea(g, legendColor[idx], xpos + startx, (int)(ypos + starty),
								symWidth + xpos + startx,
								(int)(symWidth + ypos + starty), (this == g.chart.legend));
		        starty += maxCharWidth + 2.0 * distGap;
				idx++;
			}
		} else {
			for(i = len - 1; i >= 0; i--) {
				j = len2 - 1;
				for(; j >= 0; j--) {
					lnk = CGraphics.getLink(legendData[idx], true);
					dataRec[idx] = new Rectangle(xpos,
												 (int)(chart.winHeight - ypos - starty - segment), width, (int)segment);
					if(lnk != null) {
						chart.cgraphics.enableImageMap();
						chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[idx],
											   lnk.link, lnk.target, lnk.hint));
					}
					if(drawSymbols && chart.is2DChart && legendShape[idx] != 7) {
						int cy = (int) (ypos + starty + symWidth/2.0);
						new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
					}
					else if(secondAxis) {
						int cy = (int) (ypos + starty + symWidth/2.0);
						fillSetLine(g, legendColor[idx], cx - symWidth/4, cy,
									 (int)(cx + 1.25 * symWidth), cy, 2, legendShape[idx]);
					} else	fillSetArea(g, legendColor[idx], xpos + startx,
										(int)(ypos + starty), symWidth + xpos + startx,
										(int)(symWidth + ypos + starty), (this == g.chart.legend));
					starty += maxCharWidth + 2.0 * distGap;
					idx++;
				}
			    // Skips the header row and its index; the header label itself was already drawn by
			    // drawCStrings.
			    starty += maxCharWidth + 2.0 * distGap;
				idx++;
			}
		}
	}
	else {
		for(i = len - 1; i >= 0; i--) {
			lnk = CGraphics.getLink(legendData[idx], true);
			dataRec[idx] = new Rectangle(xpos,
										 (int)(chart.winHeight - ypos - starty - segment), width, (int)segment);
			if(lnk != null) {
				chart.cgraphics.enableImageMap();
				chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[idx],
									   lnk.link, lnk.target, lnk.hint));
			}
			// Same choice as initialize used for colours: area-coloured entries get squares,
			// coordinate charts get symbols, column combos get squares, and the rest get line
			// samples.
			if(drawSymbols && chart.is2DChart && legendShape[idx] != 7) {
						int cy = (int) (ypos + starty + symWidth/2.0);
						new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
			}
			else if(!secondAxis && ((!Chart.isCoordinateType(chart.chartType) &&
									chart.chartType != Chart.LINE) || !chart.is2DChart))
				fillSetArea(g, legendColor[idx], xpos + startx,
								(int)(ypos + starty), symWidth + xpos + startx,
								(int)(symWidth + ypos + starty), (this == g.chart.legend));
			else {
				int cy = (int) (ypos + starty + symWidth/2.0);
				if(Chart.isCoordinateType(chart.chartType)) {

					new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
				}
				else if (chart.comboType == Chart.COMBO_COL)
					fillSetArea(g, legendColor[idx], xpos + startx,
								(int)(ypos + starty), symWidth + xpos + startx,
								(int)(symWidth + ypos + starty), (this == g.chart.legend));
				else fillSetLine(g, legendColor[idx], cx - symWidth/4, cy,
								 (int)(cx + 1.25 * symWidth), cy, 2, legendShape[idx]);
			}
			starty += maxCharWidth + 2.0 * distGap;
			idx++;
		}
	}
}

/**
 * First pass lays out swatches and labels left to right after the title and data lines. Second
 * pass derives each entry's hit rectangle from the gaps between neighbouring label x positions and
 * draws the labels.
 */
private synchronized void drawHorizontal(CGraphics g) {
	HyperLink lnk;
	IGradientSupport gradientSupport = g.chart.legend == this ? g.chart.getPrimaryDataGradientSupport() : g.chart.getSecondaryDataGradientSupport();
	int ptSize = (int) (symWidth / 2.0 - 3.0);
	if(ptSize < 0) ptSize = 0;

	int i, j, index;
	// Without names there is nothing to lay out; data lines were already drawn by draw.
	if(fname == null) return;
	float segment = (float)height/fname.length;
	dataRec =  new Rectangle[legendData.length];
	if(chart.isStackType()) {
		if(chart.dataDim == 2) {
			int x = xpos + charWidth + titlewidth + dataLinewidth, lgdIndex;
			int h =  ypos + height - (3* charWidth / 2);
			int y = h - symWidth/2;
			int w2 = 2 * symWidth;
			int y2 = y + symWidth;
			int xOffset = 0, segmentX = 0;
			for(i = 0; i < len; i++) {
				index = len - i - 1;
				if(index < len - 1) {
					xOffset += legendstr[index].pos.x - legendstr[index+1].pos.x;
				}
				if(drawSymbols && chart.is2DChart && legendShape[index] != 7)
					new Point3D(x + symWidth/2, y + symWidth/2, legendColor[index], legendShape[index], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
				else if (secondAxis && chart.comboType == Chart.COMBO_LINE)
						fillSetLine(g, legendColor[index], x - symWidth/4, h,
									 (int)(x + 1.25 * symWidth), h, 2, legendShape[index]);
				else
					fillSetArea(g, legendColor[index], x, y,
								x + symWidth, y2, (this == g.chart.legend));
				x += w2;
				legendstr[index].setpos(new Point3D(x, h));
				// Label widths come from the drawing context's string bounds, so the next swatch
				// starts right after the rendered text.
				x += fm.getStringBounds(getRunTimeValue(legendstr[index].str),
											  g.g).getWidth() + charWidth;
			}
			for(i = 0; i < len; i++) {
				index =  len - i - 1;
				lgdIndex = len - i - 1;
				lnk = CGraphics.getLink(legendData[index], true);
 				segmentX = 0;
				if(lgdIndex == 0) {
					// The last-drawn entry takes the remaining width. For the others the span runs
					// to the next label: labels at x 300 and 220 give segmentX 80.
					segmentX =  width - (legendstr[0].pos.x - legendstr[len-1].pos.x);
				} else
					segmentX =  legendstr[lgdIndex - 1].pos.x - legendstr[lgdIndex].pos.x;
				dataRec[index] =   new Rectangle(xpos + (width - (legendstr[0].pos.x - legendstr[lgdIndex].pos.x)) - segmentX,
													   chart.winHeight - ypos - height, segmentX, height);
				if(lnk != null) {
					chart.cgraphics.enableImageMap();
					chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[index],
											   lnk.link, lnk.target, lnk.hint));
				}
				legendstr[index].draw(g);

			}
		} else {
			// Nested stacks draw one row per primary group: the header, a colon, then each
			// sub-entry with its swatch, moving down 1.5 charWidth per row.
			int y = ypos + charWidth;
			int k;
			for(i = len - 1; i >= 0; i--) {
			   	int x = xpos + charWidth + titlewidth + dataLinewidth;
				k = (len - i - 1) * (len2 + 1) + len2;
				 legendstr[k].setpos(new Point3D(x, y + charWidth/2 + 2));
			   	legendstr[k--].draw(g);
				x += maxwidth + charWidth;
				new CString(":", legendstr[0].font,
						  new Point3D(x, y + charWidth/2 + 2),
							 legendstr[0].color,
							 2).draw(g);
				x += charWidth;
				for(j = 0; j < len2; j++) {
					int segmentX;
					index = len2 - j - 1;
					lnk = CGraphics.getLink(legendData[k], true);
					segmentX = 0;
					if(index == 0) {
						segmentX =  width - (legendstr[0].pos.x - legendstr[len2-1].pos.x) - (legendstr[len2 - 1].pos.x - legendstr[len2].pos.x);
					} else
						segmentX =  legendstr[index - 1].pos.x - legendstr[index].pos.x;

					dataRec[index] =   new Rectangle(legendstr[index].pos.x -
															segmentX /2,
															chart.winHeight - ypos - ((int)(segment*(len - i))), segmentX, (int)segment);
					if(lnk != null) {
						chart.cgraphics.enableImageMap();
						chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[index],
										lnk.link, lnk.target, lnk.hint));
					}
					if(drawSymbols && chart.is2DChart && legendShape[k] != 7)
						new Point3D(x + charWidth/2, y + charWidth/2, legendColor[k], legendShape[k], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
					else if(secondAxis) fillSetLine(g, legendColor[k], x - charWidth/4, y + charWidth/2,
											  (int)(x + 1.25 * charWidth), y + charWidth/2, 2, legendShape[k]);
					else
						fillSetArea(g, legendColor[k], x, y,
								x + charWidth, y + charWidth, (this == g.chart.legend));
					x += 2 * charWidth;
					legendstr[k].setpos(new Point3D(x, y + charWidth/2 + 2));
					legendstr[k].draw(g);
					x += fm.stringWidth(getRunTimeValue(legendstr[k--].str)) + charWidth;
				}
				y += charWidth + charWidth/2;
			}
		}
	}
	else {
		int x = xpos + charWidth + titlewidth + dataLinewidth;
		int h =  ypos + height - (3* charWidth / 2);
		int y = h - symWidth/2;
		int w2 = charWidth + symWidth;
		int y2 = y + symWidth;
		for(i = 0; i < len; i++) {
			index = len - i - 1;
			if(drawSymbols && chart.is2DChart && legendShape[index] != 7)
				new Point3D(x + symWidth/2, y + symWidth/2, legendColor[index], legendShape[index], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
			else if(!secondAxis && ((!Chart.isCoordinateType(chart.chartType) &&
									chart.chartType != Chart.LINE) || !chart.is2DChart))
				fillSetArea(g, legendColor[index], x, y,
						x + symWidth, y2, (this == g.chart.legend));
			else if(Chart.isCoordinateType(chart.chartType))
				new Point3D(x + symWidth/2, y + symWidth/2, legendColor[index], legendShape[index], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
			else if (chart.comboType == Chart.COMBO_COL)
				fillSetArea(g, legendColor[index], x, y,
				x + symWidth, y2, (this == g.chart.legend));
			else fillSetLine(g, legendColor[index], x - symWidth/4, h,
				(int)(x + 1.25 * symWidth), h, 2, legendShape[index]);
			x += w2;
			legendstr[index].setpos(new Point3D(x, h));
			x += fm.getStringBounds(getRunTimeValue(legendstr[index].str),
											  g.g).getWidth() + charWidth;
		}
		for(i = 0; i < len; i++) {
			index = len - i - 1;
			int lgdIndex = len - i - 1;
			lnk = CGraphics.getLink(legendData[index], true);
			int segmentX = 0;
			if(lgdIndex == 0) {
				segmentX =  width - (legendstr[0].pos.x - legendstr[len-1].pos.x);
			} else
				segmentX =  legendstr[lgdIndex - 1].pos.x - legendstr[lgdIndex].pos.x;
			dataRec[index] =   new Rectangle(xpos + (width - (legendstr[0].pos.x - legendstr[lgdIndex].pos.x)) - segmentX,
			                                       chart.winHeight - ypos - height, segmentX, height);
			if(lnk != null) {
				chart.cgraphics.enableImageMap();
				chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[index],
									   lnk.link, lnk.target, lnk.hint));
			}

			legendstr[index].draw(g);
		}
	}
}
/**
 * Mirrors the slot walk in checkpos, with the same wrapping, xIndex offset and column widths. Each
 * swatch therefore lines up with the label checkpos placed for the same entry.
 */
private synchronized void drawFixedColumn(CGraphics g) {
	HyperLink lnk;
	CString.drawCStrings(g, legendstr);
	IGradientSupport gradientSupport = g.chart.legend == this ? g.chart.getPrimaryDataGradientSupport() : g.chart.getSecondaryDataGradientSupport();
	starty = distGap + charWidth/5;
	int i, j;
	int ptSize = (int) (symWidth / 2.0 - 3.0);
	if(ptSize < 0) ptSize = 0;
	int idx =0;
	float segment =    (float)height / legendstr.length;
	dataRec =  new Rectangle[legendData.length];
	
	if(chart.isStackType()) {
		if(chart.dataDim == 2) {
			starty +=  (maxCharWidth + 2.0 * distGap)*(maxNumberOfItemPerCol -  1);
			idx = len - 1;
			int curXPos = xpos;
			if(xIndex > 0 && dataLineStr != null) {
				if (dataLineStr.length > numberOfColumn)
					starty += maxCharWidth*1.5 + 2.0*distGap; //The blank line between legend & dataLineStr will be reserved.
				else
					starty += maxCharWidth + distGap * 1.2;
				for (int n = 0; n < xIndex; n++)
					curXPos += colWidth[n];
			}

			// Items fill from slot xIndex on, so a shared grid continues after the data lines.
			for(int ii = xIndex; ii < len + xIndex; ii++) { // ii is the slot index of the node to be drawn, starting at xIndex.
				if(ii != 0 && (ii % numberOfColumn == 0)){
					if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
							starty -= maxCharWidth*1.5;
					else
							starty -= maxCharWidth + 2.0 * distGap;
					curXPos = xpos;	
				}
				lnk = CGraphics.getLink(legendData[idx], true);
				dataRec[idx] = new Rectangle(curXPos,
											 (int)(chart.winHeight - ypos - starty - segment), width, (int)segment);
				if(lnk != null) {
					chart.cgraphics.enableImageMap();
					chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[idx],
										   lnk.link, lnk.target, lnk.hint));
				}

				int cx = (int)(curXPos + startx + symWidth/2.0);
				if(drawSymbols && chart.is2DChart && legendShape[idx] != 7) {
					int cy = (int) (ypos + starty + symWidth/2.0);
					new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
				}
				else if (secondAxis && chart.comboType == Chart.COMBO_LINE)
				{
					int cy = (int)(ypos + starty + maxCharWidth/2.0);
					fillSetLine(g, legendColor[idx], cx - symWidth/4, cy,
								 (int)(cx + 1.25 * symWidth), cy, 2, legendShape[idx]);
				}					
				else
					fillSetArea(g, legendColor[idx], curXPos + startx, (int)(ypos + starty),
							  symWidth + curXPos + startx,
							  (int)(symWidth + ypos + starty), (this == g.chart.legend));
				if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
					curXPos += colWidth[(ii+numberOfColumn) % numberOfColumn];
				else
					curXPos += width;
				idx--;
			}
		} else {
			idx = (len2 + 1)*len - 1;
			// Groups start from the top. Each group's header row is skipped before its len2
			// sub-entries are drawn, and starty returns to the group top for the next column.
			starty +=  (maxCharWidth + 2.0 * distGap)*((len2 + 1)*maxNumberOfItemPerCol - 1);
			double curYPos;
			int curXPos;
			curYPos = starty;
			curXPos = xpos;
			i = 0;
			for(; i < len; i++) {
			   	if(i != 0 && (i % numberOfColumn == 0)) {
					starty -= (maxCharWidth + 2.0 * distGap) * (len2 + 1);
					curYPos = starty;
					curXPos = xpos;
			   	}

			   	starty -= maxCharWidth + 2.0 * distGap;
				idx--;

				j = 0;
			   	for(; j < len2; j++) {
					lnk = CGraphics.getLink(legendData[idx], true);
					dataRec[idx] = new Rectangle(curXPos,
												 (int)(chart.winHeight - ypos - starty - segment), width, (int)segment);
					if(lnk != null) {
						chart.cgraphics.enableImageMap();
						chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[idx],
											   lnk.link, lnk.target, lnk.hint));
					}

					int cx = (int)(curXPos + startx + symWidth/2.0);
					if(drawSymbols && chart.is2DChart && legendShape[idx] != 7) {
						int cy = (int) (ypos + starty + symWidth/2.0);
						new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
					}
					else if(secondAxis) {
						int cy = (int) (ypos + starty + symWidth/2.0);
						fillSetLine(g, legendColor[idx], cx - symWidth/4, cy,
									 (int)(cx + 1.25 * symWidth), cy, 2, legendShape[idx]);
					} else
						fillSetArea(g, legendColor[idx], curXPos + startx,
									(int)(ypos + starty), symWidth + curXPos + startx,
									(int)(symWidth + ypos + starty), (this == g.chart.legend));
					starty -= maxCharWidth + 2.0 * distGap;
					idx--;
			   	}
           		curXPos += width;
			   	starty = curYPos;
			}
		}
	}
	else {
		starty +=  (maxCharWidth + 2.0 * distGap)*(maxNumberOfItemPerCol - 1);
		idx = len - 1;
		int curXPos = xpos;
		if(xIndex > 0 && dataLineStr != null) {
				if (dataLineStr.length > numberOfColumn)
					starty += maxCharWidth*1.5 + 2.0*distGap; //The blank line between legend & dataLineStr will be reserved.
				else
					starty += maxCharWidth + distGap * 1.2;
					
				for (int n = 0; n < xIndex; n++)
					curXPos += colWidth[n];
		}
		// Line charts in a shared grid shift the column x by 1 percent: curXPos 200 becomes 198.
		if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0){
			if(chart.chartType == Chart.LINE)
				curXPos = (int) (curXPos*.99);
		}
		for(int ii = xIndex; ii < len + xIndex; ii++) {
			if(ii != 0 && (ii % numberOfColumn == 0)){
				if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1){
					starty -= maxCharWidth*1.5;
					curXPos = xpos;
					if(chart.chartType == Chart.LINE)
						curXPos = (int) (xpos*.99);	
				}
				else{
					starty -= maxCharWidth + 2.0 * distGap;
					curXPos = xpos;
				}
			}
			lnk = CGraphics.getLink(legendData[idx], true);
			dataRec[idx] = new Rectangle(curXPos,
										 (int)(chart.winHeight - ypos - starty - segment), width, (int)segment);
			if(lnk != null) {
				chart.cgraphics.enableImageMap();
				chart.cgraphics.maplist.addElement(new ImageMapNode(dataRec[idx],
										   lnk.link, lnk.target, lnk.hint));
			}

			int cx = (int)(curXPos + startx + symWidth/2.0);
			if(drawSymbols && chart.is2DChart && legendShape[idx] != 7) {
						int cy = (int) (ypos + starty + symWidth/2.0);
						new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
			}
			else if(!secondAxis && ((!Chart.isCoordinateType(chart.chartType) &&
									chart.chartType != Chart.LINE) || !chart.is2DChart))
				fillSetArea(g, legendColor[idx], curXPos + startx, (int)(ypos + starty),
							symWidth + curXPos + startx,
							(int)(symWidth + ypos + starty), (this == g.chart.legend));
			else {
				int cy = (int) (ypos + starty + symWidth/2.0);
				if(Chart.isCoordinateType(chart.chartType))
					new Point3D(cx, cy, legendColor[idx], legendShape[idx], ptSize, getDrawPointBorderColor()).drawPt(g, isDrawPointBorder(), drawSymbolWithLine, gradientSupport);
				else if (chart.comboType == Chart.COMBO_COL)
					fillSetArea(g, legendColor[idx], curXPos + startx,
								(int)(ypos + starty), symWidth + curXPos + startx,
								(int)(symWidth + ypos + starty), (this == g.chart.legend));
				else fillSetLine(g, legendColor[idx], cx - symWidth/4, cy,
								 (int)(cx + 1.25 * symWidth), cy, 2, legendShape[idx]);
			}
			if(useOneLegendSet && dataLineStr != null && dataLineStr.length > 0 && numberOfColumn > 1)
					curXPos += colWidth[(ii+numberOfColumn) % numberOfColumn];
			else
					curXPos += width;
			idx--;
		}
	}
}

/**
 * Returns the data node of the first rectangle from the last paint that contains the point, or
 * null before any paint or on a miss.
 */
public MultiDimData getSelectedData(int x, int y) {
	if(dataRec == null)return null;

	for(int i = 0; i < dataRec.length; i++)
		if(dataRec[i] != null && dataRec[i].contains(x, y)) return legendData[i];
	return null;
}

/**
 * Copies appearance settings only, with the areas copied into the existing objects. Positions,
 * computed arrays and init stay as they are, so the copied layout applies at the next initialize.
 */
void copyAttrib(Legend lg) {
	if(lg == null) return;
	showLegend = lg.showLegend;
	area.copy(lg.area);
	framearea.copy(lg.framearea);
	font = lg.font;
	fontangle = lg.fontangle;
	fontchanged = lg.fontchanged;
	fontcolor = lg.fontcolor;
	legendLayout = lg.legendLayout;
	fixedColumnCount = lg.fixedColumnCount;
	reverse = lg.reverse;
	useOneLegendSet = lg.useOneLegendSet;
	drawSymbols = lg.drawSymbols;
	sepSymbol = lg.sepSymbol;
	pointSizeRatio = lg.pointSizeRatio;
}

// It is possible that nothing is selected, in which case null is returned
public Object select(CGraphics g, int x, int y) {
	// Hits are checked in order: labels and title return the legend, data-line titles return the
	// legend, then the background area, then the frame border.
	if (cannotDraw())
		return null;
	CString cs = CString.selectStrings(g, x, y, legendstr);
	if (cs != null || (titleStr != null && titleStr.select(g, x, y)))
		return this;
	cs = (dataLineStr == null) ? null : CString.selectStrings(g, x, y, dataLineStr);
	if (cs != null)
		return this;
	if (area.select(g, x, y))
		return area;
	if(framearea.borderSelect(g, x, y)) return framearea;
	return null;
}

public int getPointSizeRatio() {
	return pointSizeRatio;
}

/**
 * Does not clear init, so the new ratio changes the symbol size only at the next initialize.
 */
public void setPointSizeRatio(int s) {
	pointSizeRatio = s;
}

public Font getFont() {
	return font;
}

public int getAngle() {
	return fontangle;
}

public void setfontColor(Color color) {
	fontcolor = color;
	init = false;
}

public Color getfontColor() {
		return fontcolor;
}
public void setFont(Font font, int angle) {
	this.font = font;
	fontangle = angle;
	init = false;
	fontchanged = true;
}

public void setAngle(int angle) {
    fontangle = angle;
    init = false;
	fontchanged = true;
}

/**
 * Replaces the background object that draw paints and select tests.
 */
public void setBackground(Area area) {
	this.area = area;
}
public void setBorder(Area area) {
	framearea = area;
}
public Area getBackground() {
	return area;
}
public Area getBorder() {
	return framearea;
}

/**
 * Fills a swatch with the primary or secondary gradient support, chosen by isPrimary.
 */
private static void fillSetArea(CGraphics g, Color c,
							 int x1, int y1, int x2, int y2, boolean isPrimary) {
	g.setColor(c);
	IGradientSupport gradientSupport = g.chart.getPrimaryDataGradientSupport();
	if (!isPrimary) 
		gradientSupport = g.chart.getSecondaryDataGradientSupport();
	g.fillArea(x1, y1, x2, y2, 1, 1, null, false, 0, gradientSupport);
}

private static void fillSetLine(CGraphics g, Color c,
							 int x1, int y1, int x2, int y2, int thick, int shape) {
	g.setColor(c);
	g.fillLine(x1, y1, x2, y2, thick, shape);
}

/**
 * Strings and CStrings are trimmed. Any other object is formatted with the column's data format,
 * so cd must be non-null for those.
 */
private static String formatLabel(Object obj, ColData cd) {
	if(obj instanceof String) return ((String)obj).trim();
	if(obj instanceof CString) return ((CString) obj).str.trim();
	return Chart.formatLabel(obj, cd.dataFormat);
}

/**
 * Clears init only on a real change, so the cached labels are reused otherwise.
 */
public void setReverse(boolean state) {
	if(reverse != state) {
		init = false;
	}
	reverse = state;
}

public boolean getReverse() {
	return reverse;
}

public int getLayout() {
	return legendLayout;
}

/**
 * For one-dimensional pies with smart labels or values in the legend, each shown row's label gets
 * its percentage and value appended after the separator. The label is cut so that label plus
 * suffix respects the text threshold. If formatingPercent returns "25%" and formatingValue "120",
 * North becomes "North, 25%, 120".
 */
private Object[] getPieFname(Object[] fname, ColData cd) {
	PieChart pchart = ((IPieChart)chart).getPieChart();

	if(chart.dataDim == 1 && (pchart.smartlabel || pchart.valInLegend)) {
		int j = 0;
		Object[] fname2 = new Object[fname.length];
		String[] vals = new String[fname.length];
		// Data rows and names advance together, with j moving only for rows that showLegend keeps;
		// the output array keeps the name count.
		for(int i = 0; i < chart.mDataLen[0] && j < fname.length;  i++) {
			if(cd.showLegend(i, hidedata)) {
				    fname2[j] = formatLabel(fname[j], cd);
					vals[j] = "";
					if(pchart.smartlabel) {
						vals[j] = getPieSepSymbol() + " " +
						pchart.formatingPercent(mData.multiData[i].plotData.percentage);
					}
					if (pchart.valInLegend) {
						// An others sector shows the summed value of the slices it groups rather
						// than its own value.
						if (mData.multiData[i].plotData.isPieOthersSector())
							vals[j] = vals[j] + getPieSepSymbol()  + " " +
							pchart.formatingValue(mData.multiData[i].plotData.getPieOthersSum());
						else
							vals[j] = vals[j] + getPieSepSymbol()  + " " +
							pchart.formatingValue(mData.multiData[i].plotData.getValue());
					}
					fname2[j] = "" + cutOffThreshold((String)fname2[j], vals[j].length()) + vals[j];
				j++;
			}
	   }
	   return fname2;
	}
	return fname;
}

public void setPieSepSymbol(char symbol) {
	sepSymbol = symbol;
}

public char getPieSepSymbol() {
	return sepSymbol;
}

/**
 * Counts the same data lines and control ranges that getDataLineName lists, so the array it sizes
 * is filled exactly.
 */
private int getDataLineSize() {
	int size = 0;
	for (int i = 0; i < chart.dataLineSet.getSize(); i++) {
		if (displayDataLineName(chart.dataLineSet.elementAt(i)))
			size++;
	}
	for (int i = 0; i < chart.getControlRangeList().size(); i++) {
		if (displayControlRangeName(chart.getControlRangeList().elementAt(i)))
			size++;
	}
	return size;
}

private boolean displayDataLineName(DataLine tl) {
	return tl.isTitleVisibleInLegend() && tl.isVisible() &&
		  secondAxis == tl.isSecondaryValueUsed();
}

private boolean displayControlRangeName(ControlRange cc) {
	return chart.isControlRangeEnabled() && cc.isShowInLegend();
}

/**
 * Rebuilds the titles and colours, data lines first and control ranges after. It leaves
 * dataLineStr null and returns false when none qualify.
 */
private boolean getDataLineName() {
	dataLineStr = null;
	Vector list = chart.dataLineSet.getDataLineList();
	int size2 = getDataLineSize();
	if (size2 == 0)
		return false;

	dataLineStr = new CString[size2];
	dataLineColor = new Color[size2];
	int j = 0;
	for (int i = 0; i < list.size(); i++) {
		DataLine dl = (DataLine)list.elementAt(i);
		if (dl.isVisible() && displayDataLineName(dl)) {
			dataLineStr[j] = new CString(dl.getTitle(), font, new Point3D(),
										 fontcolor, 2, fontangle);
			dataLineColor[j++] = dl.getColor();
		}
	}
	list = chart.getControlRangeList();
	for (int i = 0; i < list.size(); i++) {
		ControlRange cc = (ControlRange)list.elementAt(i);
		if (displayControlRangeName(cc)) {
			dataLineStr[j] = new CString(cc.getTitle(), font, new Point3D(),
										 fontcolor, 2, fontangle);
			dataLineColor[j++] = cc.getColor();
		}
	}
	return true;
}

private int getRunTimeMaxWidth(FontMetrics fm, Object[] obj, ColData cd, int layout,
								int numberOfColumn) {
	return getRunTimeMaxWidth(fm, obj, cd, layout, numberOfColumn, true);
}

/**
 * Null entries in obj are replaced with empty strings in the caller's array. Labels resolve
 * through the value table and are cut to the threshold unless isCutOffAllowed is false.
 */
int getRunTimeMaxWidth(FontMetrics fm, Object[] obj, ColData cd, int layout,
								int numberOfColumn, boolean isCutOffAllowed) {
	String[] str = new String[obj.length];	
	for(int i = 0; i < obj.length; i++){
			if(obj[i] == null)
				obj[i] = "";
			if (isCutOffAllowed)
				str[i] = getRunTimeValue(formatLabel(obj[i], cd));
			else
				str[i] = chart.valueTable.getRunTimeValue(formatLabel(obj[i], cd));
	}
	
	return getMaxWidth(fm, str, cd, layout, numberOfColumn);
}

//consider multi columns
int[] getRunTimeMaxColWidth(FontMetrics fm, ColData cd, int layout, int numberOfColumn){
		// Builds colWidth for a shared grid. Data-line titles come first, then the legend labels
		// in name order, dealt round-robin into columns. Each column is as wide as its widest text
		// plus four symbol widths.
		Object[][] str;
		Object[] allStr;
		int totalStrNumber;
		int maxInCol;
		
		colWidth = new int[numberOfColumn];
		if( (dataLineStr != null && dataLineStr.length > 0) && (legendstr != null && legendstr.length > 0) ){
			totalStrNumber = dataLineStr.length + legendstr.length;
			allStr = new CString[totalStrNumber];
			for (int i = 0; i < dataLineStr.length; i++)
				allStr[i] = (Object) dataLineStr[i]; 
			// legendstr holds names in reverse, so it is read backwards to restore name order
			// after the data lines.
			for (int i = 0; i < legendstr.length; i++)
				allStr[i+dataLineStr.length] = (Object)legendstr[legendstr.length-i-1]; //Reversed because the items stored in legendStr is reversed.
		}
		else if(legendstr != null && legendstr.length > 0){
			totalStrNumber = legendstr.length;
			allStr = (Object[]) legendstr;
		}	
		else if(dataLineStr != null && dataLineStr.length > 0){
			totalStrNumber = dataLineStr.length;
			allStr = (Object[]) dataLineStr;
		}
		else{
			totalStrNumber = 0;
			allStr = null;
		}
		
		if(allStr != null){
			// One spare slot per column covers the remainder. 8 strings in 3 columns give 3 slots:
			// column 0 gets 0, 3, 6, column 1 gets 1, 4, 7, and column 2 gets 2, 5 plus a null
			// slot that measures as empty.
			maxInCol = (totalStrNumber / numberOfColumn) + 1;
			str = new Object[numberOfColumn][maxInCol];
			for(int i = 0; i < numberOfColumn; i++){
				int j = 0;
				for(int k = 0; k < totalStrNumber; k++){
					if( (k % numberOfColumn) == i ){
						str[i][j] = allStr[k];
						j++;
					}
				}
				colWidth[i] = getRunTimeMaxWidth(fm, str[i], cd, layout, numberOfColumn, true) + 4*symWidth;
			}
		}
		return colWidth;
}

boolean isDrawPointBorder() {
	if(!secondAxis) 
		return chart.isDrawPointBorder();
	else 
		return chart.isDrawPointBorder2();
}

Color getDrawPointBorderColor() {
	if(!secondAxis) 
		return chart.getDrawPointBorderColor();
	else 
		return chart.getDrawPointBorderColor2();
}

/**
 * Caps the names at chart.maxDataLen when that limit is positive.
 */
private Object[] getLegendNames(ColData cd, boolean b) {
	Object[] names = cd.getLegendNames(b);
	if (chart.maxDataLen > 0 && names.length > chart.maxDataLen) {
		Object[] newNames = new Object[chart.maxDataLen];
		for (int i=0; i<newNames.length; i++)
			newNames[i] = names[i];
		return newNames;
	}
	return names;
}

private int getMaxWidth(FontMetrics fm, Object[] obj, ColData cd, int layout,
								int numberOfColumn) {
	int maxwidth = 0;
	for(int i = 0; i < obj.length; i++) {
		// For the HORZ layout the widths are summed, because entries sit side by side; for other
		// layouts the widest label wins.
		int wid = fm.stringWidth(formatLabel(obj[i], cd));
		if(layout == HORZ) maxwidth += wid;
		else if(wid > maxwidth) maxwidth = wid;
	}

	return maxwidth;
}

@Override
public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("<< Legend >>\n");
	sb.append("showLegend\t= ").append(showLegend).append("\n");
	sb.append("font\t\t= ").append(font).append("\n");
	sb.append("fontColor\t= ").append(fontcolor).append("\n");
	sb.append("background\t= ").append(area);
	sb.append("border\t\t= ").append(framearea);
	sb.append("legend layout\t= ").append(legendLayout).append("\n");
	sb.append("reverse\t\t= ").append(reverse).append("\n");
	return sb.toString();
}

/**
 * Both size getters run initialize first when needed, so callers can size the legend before
 * drawing it.
 */
public int getWidth(){
		if(!init) initialize();
		return width;
}
public int getHeight(){
		if(!init) initialize();
		return height;
}

/**
 * Slot index where legend items begin after the data lines; draw sets it and checkpos and
 * drawFixedColumn read it.
 */
public int getxIndex() {
		return xIndex;
}

public void setxIndex(int xIndex) {
		this.xIndex = xIndex;
}
}
