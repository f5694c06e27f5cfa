/*
 * Places report elements on a grid of row and column boundaries and writes that grid to a
 * spreadsheet sheet. Element geometry is snapped to boundary indexes, and an occupancy matrix
 * stops data cells from overlapping: a blocked cell is shrunk to the largest free rectangle, or
 * dropped if none is free. Each committed cell is listed under its start row. Lines, grid edges
 * and element borders never occupy space; they become border flags on the cell that starts at the
 * affected column, or on one-column placeholder cells created for that purpose. Sections can be
 * stacked with append or interleaved with merge, and export then derives element borders and
 * writes row heights, pictures, charts, values, formulas, styles and merged regions from
 * initialRow down.
 */
package sellerio.reportdesigner.report.excel;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ChartObject;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.internal.BarcodeUtil;

/**
 * Lays out report cells on a row/column grid and exports them to an Excel sheet.
 *
 */
public class MatrixGriddedSection {
	private static final Logger LOGGER = Logger.getLogger(MatrixGriddedSection.class.getName());
	/**
	 * Added to every grid row index on export and in picture anchors, so grid row r becomes sheet
	 * row initialRow + r.
	 */
	protected int initialRow = 0;					// first sheet row of this section
	/**
	 * Indexed [row][column]; a slot turns true once a data cell claims it, while border-only
	 * placeholders never set it.
	 */
	protected boolean occupancyGrid[][] = null;		// to keep track of the occupied area
	/**
	 * Grid row r spans yPos[r] to yPos[r + 1], so n boundaries give n - 1 rows.
	 */
	protected double yPos[] = null;					// row boundary positions
	/**
	 * One Vector per row boundary; a cell is stored only under its start row, and entries with
	 * neither element nor value carry border flags alone.
	 */
	protected Vector<Cell> commitedCells[] = null;	// to keep the output cells
	/**
	 * Column c spans xPos[c] to xPos[c + 1]; merge hands the same array to its new grid.
	 */
	private double xPos[] = null;					// column boundary positions
	/**
	 * Passed to chart export together with the section's data when the owning report has no chart
	 * record for the chart.
	 */
	private ReportTable tbl =null;
	private ReportSection section = null;
	/**
	 * Owner supplying index lookup, margins, the workbook, the drawing patriarch and cell-style
	 * creation.
	 */
	private ExcelReport excel = null;

	/**
	 * Both boundary arrays are kept by reference, not copied, and every slot starts free with an
	 * empty cell list per row boundary.
	 */
	public MatrixGriddedSection(ExcelReport excel, ReportTable tbl, ReportSection section, int initRow, double xP[], double yP[]) {
		this.tbl = tbl;
		this.section = section;
		
		this.initialRow = initRow;
		
		this.xPos = xP;
		this.yPos = yP;
		
		//here we are establishing the occupancy grid
		occupancyGrid = new boolean[yPos.length][xPos.length];
		
		// Java cannot create a generic array directly, so a raw Vector array is assigned here.
		commitedCells = new Vector[yPos.length];
		
		for (int i = 0; i < occupancyGrid.length; i++) {
			commitedCells[i] = new Vector<Cell>();
			
			for (int j = 0; j < occupancyGrid[i].length; j++) {
				// if i, j is set to true, it can't fit there
				occupancyGrid[i][j] = false;
			}
		}
		
		this.excel = excel;
	}
	
	/**
	 * Get row count
	 * @return row count
	 */
	public int getRowCount() {
		// Rows lie between adjacent boundaries, so three boundaries give two rows.
		return yPos.length - 1;
	}
	
	/**
	 * Get total heights
	 * @return total heights
	 */
	public double getTotalHeight() {
		// The last boundary is taken as the height, which append also uses as the offset for the
		// next section.
		return yPos[yPos.length - 1];
	}
	
	/**
	 * Append next section below current section
	 * @param nextSection next section
	 */
	public void append(MatrixGriddedSection nextSection) {
		// The next section's first boundary is dropped because it coincides with this section's
		// last one, so the merged array has one entry fewer than the two arrays combined.
		if (nextSection == null) return;
		
		double newYPos[] = null;
		newYPos = new double[yPos.length + nextSection.yPos.length - 1];
		
		for (int i = 0; i < yPos.length; i++) {
			newYPos[i] = yPos[i];
		}
		
		// The next section's boundaries are shifted by this section's total height; for example
		// {0,10,25} followed by {0,5,12} becomes {0,10,25,30,37}.
		for (int i = 0; i < nextSection.yPos.length - 1; i++) {
			newYPos[i + yPos.length] = nextSection.yPos[i + 1] + yPos[yPos.length - 1];
		}
		
		boolean newOccupancyGrid[][] = new boolean[newYPos.length][xPos.length];
		Vector<Cell> newCommitedCells[] = new Vector[newYPos.length];
		
		// Only this section's real rows are kept; its last list, which sits at the shared
		// boundary, is replaced by the next section's first list.
		for (int i = 0; i < yPos.length - 1; i++) {
			newCommitedCells[i] = commitedCells[i];
			newOccupancyGrid[i] = occupancyGrid[i];
		}
		
		Cell cell = null;
		
		// The lists and occupancy rows of the next section are reused, not copied, so its cells
		// are changed in place here.
		for (int i = 0; i < nextSection.yPos.length; i++) {
			newCommitedCells[i + yPos.length - 1] = nextSection.commitedCells[i];
			
			for (int j = 0; j < nextSection.commitedCells[i].size(); j++) {
				cell = nextSection.commitedCells[i].elementAt(j);
				
				// Row indexes are shifted by yPos.length - 1 while the span is kept; a cell at
				// rows 0 to 2 after a 3-boundary section moves to rows 2 to 4.
				cell.endRow = i + yPos.length + (cell.endRow - cell.startRow) - 1;
				cell.startRow = i + yPos.length - 1;
			}
			
			// The grid rows are shared with the next section, so later occupancy changes appear in
			// both objects.
			newOccupancyGrid[i + yPos.length - 1] = nextSection.occupancyGrid[i];
		}
		
		cell = null;
		
		// All three arrays are swapped together so that boundary, occupancy and cell indexes stay
		// aligned.
		yPos = newYPos;
		occupancyGrid = newOccupancyGrid;
		commitedCells = newCommitedCells;
		
		newCommitedCells = null;
		newOccupancyGrid = null;
		newYPos = null;
	}
	
	/**
	 * Merge the cells of the next section into a grid combining the row positions of both sections
	 * @param nextSection next section
	 */
	public void merge(MatrixGriddedSection nextSection) {
		// Builds a fresh grid on the union of both sections' row boundaries, then re-places every
		// cell of both sections by its physical y range.
		if (nextSection == null) return;
		
		// Each boundary of both sections goes through excel.insertXPos, and the result is then
		// grouped by excel.groupPositionHelper with the row minimum height.
		Vector<Double> newYPos = new Vector<Double>();
		
		for (double yPo : yPos) {
			excel.insertXPos(yPo, newYPos);
		}
		
		for (double yPo : nextSection.yPos) {
			excel.insertXPos(yPo, newYPos);
		}
		
		newYPos = excel.groupPositionHelper(newYPos, excel.ROW_MINIMUM_HEIGHT);
		
		double yPoss[] = new double[newYPos.size()];
		for (int i = 0; i < newYPos.size(); i++) {
			yPoss[i] = newYPos.elementAt(i).doubleValue();
		}
		
		ReportSection section = nextSection.section;
		ReportTable table = nextSection.tbl;
		
		// The new grid reuses this section's column boundaries and takes the next section's
		// section and table; only its grid fields are copied back at the end.
		MatrixGriddedSection matrixGrid = new MatrixGriddedSection(excel, table, section, this.initialRow, this.xPos, yPoss);
		
		// Data cells from both sections are placed before any border-only cell, so each border can
		// attach to a data cell that is already in the new grid instead of adding a placeholder.
		// Row indexes are turned back into y coordinates with each cell's own boundary array,
		// because they are only valid there.
		Cell cell = null;
		
		// move data area first for one matrix to a place holder
		for (Vector<Cell> rowCells : commitedCells) {
			for (int j = 0; j < rowCells.size(); j++) {
				cell = rowCells.elementAt(j);
				
				if (cell.element != null || cell.value != null) {
					matrixGrid.add(yPos[cell.startRow], yPos[cell.endRow], cell);
				}
			}
		}
		
		// move data area first for one matrix to a place holder
		for (Vector<Cell> rowCells : nextSection.commitedCells) {
			for (int j = 0; j < rowCells.size(); j++) {
				cell = rowCells.elementAt(j);
				
				if (cell.element != null || cell.value != null) {
					matrixGrid.add(nextSection.yPos[cell.startRow], nextSection.yPos[cell.endRow], cell);
				}
			}
		}
		
		// move line area
		for (Vector<Cell> rowCells : commitedCells) {
			// Border-only cells go through addLine, which copies their flags but never claims
			// occupancy.
			for (int j = 0; j < rowCells.size(); j++) {
				cell = rowCells.elementAt(j);
				
				if (cell.element == null && cell.value == null) {
					matrixGrid.addLine(yPos[cell.startRow], yPos[cell.endRow], cell);
				}
			}
		}
		
		// move line area
		for (Vector<Cell> rowCells : nextSection.commitedCells) {
			for (int j = 0; j < rowCells.size(); j++) {
				cell = rowCells.elementAt(j);
				
				if (cell.element == null && cell.value == null) {
					matrixGrid.addLine(nextSection.yPos[cell.startRow], nextSection.yPos[cell.endRow], cell);
				}
			}
		}
		cell = null;
		
		// Only the grid state is taken over; this object's section and table stay as they were.
		this.occupancyGrid = matrixGrid.occupancyGrid;
		this.yPos = matrixGrid.yPos;
		this.commitedCells = matrixGrid.commitedCells;
	}
	
	/**
	 * Add cell to occupancyGrid
	 * @param startY start top
	 * @param endY end bottom
	 * @param cell cell to be added
	 */
	public void add(double startY, double endY, Cell cell) {
		// Places a cell whose column indexes are already set, with rows taken from y coordinates;
		// merge uses it to re-home cells into a grid with different row boundaries.
		LOGGER.finest("adding cell");
		if (cell == null) {
			return;
		}
		
		if (cell.element != null && !cell.element.isVisible()) {
			return;
		}
		// Rows are looked up by y with excel.getMatchIndexHelper, while the columns are kept
		// because merge does not change xPos.
		int startRow = excel.getMatchIndexHelper(startY, yPos);
		int endRow = excel.getMatchIndexHelper(endY, yPos);
		int startColumn = cell.startColumn;
		int endColumn = cell.endColumn; 
		
		LOGGER.finest("" + startRow + " " + endRow + " " + startColumn + " " + endColumn);
		
		//here we are making the rows and columns into an occupancy region.
		if (startRow >= endRow || startColumn >= endColumn) {
			// An empty or inverted range places nothing, so the cell disappears from this grid.
			return;
		}
		
		// If part of the range is occupied, the cell is shrunk to the largest free rectangle; if
		// no part is free the method returns null and the cell is dropped.
		Point points[] = findLargestAvailableArea(startRow, endRow, startColumn, endColumn);
		
		if (points != null) {
			setOccupancy(points[0].y, points[1].y, points[0].x, points[1].x);
			
			cell.startRow = points[0].y;
			cell.endRow = points[1].y;
			cell.startColumn = points[0].x;
			cell.endColumn = points[1].x;
			// After the cell is committed, addLine copies its border flags to the first column of
			// its rows, using the original y range rather than the shrunk one.
			commitedCells[points[0].y].addElement(cell);
			
			//Generates lines
			addLine(startY, endY, cell);
		}
		
		points = null;
	}
	
	/**
	 * Add cell to occupancyGrid
	 * @param cell to be added
	 */
	public void add(Cell cell) {
		// Uses no vertical offset and lets the element's geometry decide rows and columns.
		add(cell, false, 0.0d);
	}
	
	/**
	 * Add cell to occupancyGrid
	 * @param cell cell to be added
	 * @param startY startY start height
	 */
	public void add(Cell cell, double startY) {
		// startY is added to the element's top and bottom before the row lookup, which places an
		// element of a repeated band lower down.
		add(cell, false, startY);
	}
	
	public void add(Cell cell, boolean empty, double startY) {
		// The element's geometry is read before the empty flag is checked, so cell.element must be
		// set even when the caller supplies the indexes.
		if (cell == null) return;
		
		if (cell.element != null && !cell.element.isVisible()){
			return;
		}
		
		//Heights and widths
		int startRow = excel.getMatchIndexHelper(cell.element.getY() + startY, yPos);
		// Columns are found from the element's x plus excel.leftMargin, and rows from its y plus
		// startY, in the boundary arrays.
		int endRow = excel.getMatchIndexHelper(cell.element.getY() + cell.element.getHeight() + startY, yPos);
		int startColumn = excel.getMatchIndexHelper(cell.element.getX() + excel.leftMargin, xPos);
		int endColumn = excel.getMatchIndexHelper(cell.element.getX() + cell.element.getWidth() + excel.leftMargin, xPos);
		
		if (empty) {
			// When empty is true the indexes already on the cell win; fit-cell clones use this to
			// pin themselves to a single grid slot.
			startRow = cell.startRow;
			endRow = cell.endRow;
			startColumn = cell.startColumn;
			endColumn = cell.endColumn;
		}
		
		//Check against the occupancy matrix
		if (startRow >= endRow || startColumn >= endColumn) return;
		
		// A partly blocked range is cut down to the largest free rectangle by physical area.
		Point points[] = findLargestAvailableArea(startRow, endRow, startColumn, endColumn);
		
		if (points != null) {
			cell.startRow = points[0].y;
			cell.endRow = points[1].y;
			cell.startColumn = points[0].x;
			cell.endColumn = points[1].x;
			
			//add copy of cell to all cells in the matrix instead of miscellaneous cell
			if (Report.Excel_fitCell || Report.Excel_NonNumericFitCell) {
				// Fit-cell applies to numeric formats when Excel_fitCell is set, and to string,
				// date-time and logical formats when Excel_NonNumericFitCell is set.
				if (Report.Excel_fitCell && (cell.element.getDataFormat() instanceof NumericFormat || cell.element.getDataFormat() instanceof LocaleNumericFormat) ||
					Report.Excel_NonNumericFitCell && (cell.element.getDataFormat() instanceof StringFormat || cell.element.getDataFormat() instanceof DateTimeFormat ||
							cell.element.getDataFormat() instanceof LocaleDateTimeFormat || cell.element.getDataFormat() instanceof LogicalFormat)) {
					// Only a cell spanning more than one row or column is split; a one-slot cell
					// is placed unchanged.
					if (cell.endColumn - cell.startColumn > 1 || cell.endRow - cell.startRow > 1) {
						//Get the largest width
						if (cell.endColumn - cell.startColumn > 1) {
							// Shrinks the cell to its widest column; strict > keeps the leftmost
							// on a tie. With columns 2 to 5 of widths 10, 30 and 20, column 3 is
							// kept.
							startColumn = cell.startColumn;
							endColumn = cell.endColumn;
							
							double biggest = 0.0d;
							int column = 0;
							
							// startColumn and endColumn now hold the placed range, so the clone
							// loop below can cover it.
							for (int i = startColumn; i < endColumn; i++) {
								double width = xPos[i + 1] - xPos[i];
								
								if (width > biggest) {
									biggest = width;
									column = i;
								}
							}
							
							cell.startColumn = column;
							cell.endColumn = column + 1;
						}
						
						//get the largest height
						if (cell.endRow - cell.startRow > 1) {
							// Shrinks the cell to its tallest row the same way; with rows 4 to 6
							// of heights 12 and 8, row 4 is kept.
							startRow = cell.startRow;
							endRow = cell.endRow;
							
							double biggest = 0.0d;
							int row = 0;
							
							for (int i = startRow; i < endRow; i++) {
								double height = yPos[i + 1] - yPos[i];
								
								if (height > biggest) {
									biggest = height;
									row = i;
								}
							}
							
							cell.startRow = row;
							cell.endRow = row + 1;
						}
						
						ReportCell rc = null;
						Cell newCell = null;
						
						// Each other slot of the original area gets a clone; a 3 by 2 area
						// therefore gives 5 clones around the kept slot.
						for (int i = startColumn; i < endColumn; i++) {
							for (int j = startRow; j < endRow; j++) {
								// The kept slot is skipped because the main cell has not claimed
								// its occupancy yet and a clone would take it first.
								if (i == cell.startColumn && j == cell.startRow) continue;
								
								// Each clone is a Cell built from an empty string and a copy of
								// the element, so it carries the element's style but no value.
								rc = ReportCell.clone(cell.element);
								newCell = new Cell("", rc);
								
								newCell.startColumn = i;
								newCell.endColumn = i + 1;
								newCell.startRow = j;
								newCell.endRow = j + 1;
								
								// The recursive call with empty true keeps the one-slot indexes;
								// the clone's own area is a single slot, so the fit-cell branch
								// does not run again.
								add(newCell, true, startY);
							}
						}
						
						rc = null;
						newCell = null;
					}
				}
			}
			//Check the occupancy matrix and set one
			setOccupancy(cell.startRow, cell.endRow, cell.startColumn, cell.endColumn);
			// The cell is listed under its final start row, which export and the border routines
			// read from.
			commitedCells[cell.startRow].addElement(cell);
		}
		
		points = null;
	}
	
	/**
	 * Add report image to the occupancyGrid
	 * @param image image to be added
	 */
	public void addReportImage(ReportImage image) {
		// The image is wrapped as an element with no value and placed purely by its geometry, with
		// no vertical offset.
		Cell cell = new Cell(null, image);
		add(cell);
		cell = null;
	}
	
	/**
	 * Add report line to the occupancyGrid
	 * @param line line to be added
	 * @param leftMargin left padding
	 * @param topMargin top padding
	 */
	public void addReportLine(ReportLine line, double leftMargin, double topMargin) {
		// Lines no more than 2 units thick across their direction are skipped, as are lines
		// without a colour and column-wrap or guide lines.
		if ((line.isVertical() && line.getWidthOfElement() <= 2) ||
				(!line.isVertical() && line.getHeightOfElement() <= 2) ||
				line.getBgColor() == null ||
				line instanceof ColumnWrap || line instanceof GuideLine){
			return;
		}
		
		// A negative reportWidth turns this check off; otherwise a line whose right end passes the
		// report width is left out.
		if (excel.reportWidth >= 0 && line.getX() + line.getWidth() + leftMargin > excel.reportWidth) {
			return;
		}

		// Line style 3 maps to dashed and 2 to double; any other style takes its weight from the
		// thickness.
		BorderStyle style = BorderStyle.THIN;

		if (line.getLineStyle() == 3) {
			style = BorderStyle.DASHED;
		} else if (line.getLineStyle() == 2) {
			style = BorderStyle.DOUBLE;
		} else {
			int thickness = line.getWidthOfElement() - 2; //check for if its vertical
			
			if (!line.isVertical()) {
				thickness = line.getHeightOfElement() - 2;
			}

			// Thickness 5 to 8 gives MEDIUM and 9 or more gives THICK; anything smaller stays
			// THIN.
			if (thickness >= 5 && thickness < 9) {
				style = BorderStyle.MEDIUM;
			} else if (thickness >= 9) {
				style = BorderStyle.THICK;
			}
		}

		// x is shifted by both the caller's left margin and the report's left margin, and the
		// length is the height for vertical lines and the width otherwise.
		addLine(line.getX()+leftMargin + excel.leftMargin, line.getY()+topMargin, line.isVertical()?line.getHeight():line.getWidth(), line.isVertical(), line.getBgColor(), style);
	}

	/**
	 * Add report grid to the occupancyGrid
	 * @param grid grid to be added
	 * @param leftMargin left padding
	 * @param topMargin top padding
	 */
	public void addReportGrid(ReportGrid grid, double leftMargin, double topMargin) {
		// A grid with no border colour or with borders turned off adds nothing.
		if (grid.getBorderColor() == null || !grid.hasBorder()) return;
		
		// As for lines, a non-negative reportWidth drops a grid whose right edge passes it.
		if (excel.reportWidth >= 0 && grid.getX() + grid.getWidth() + leftMargin > excel.reportWidth) {
			return;
		}
		
		// Grid style 3 maps to dashed and 2 to double; otherwise the border thickness picks THIN,
		// MEDIUM or THICK with the same 5 and 9 limits.
		BorderStyle style = BorderStyle.THIN;
		
		if (grid.getGridStyle() == 3) {
			style = BorderStyle.DASHED;
		} else if (grid.getGridStyle() == 2) {
			style = BorderStyle.DOUBLE;
		} else {
			int thickness = grid.getBorderThickness();

			if (thickness >= 5 && thickness < 9) {
				style = BorderStyle.MEDIUM;
			} else if (thickness >= 9) {
				style = BorderStyle.THICK;
			}
		}
		
		// The top edge is drawn only for a grid with no previous grid, so chained grids do not
		// repeat a shared edge.
		if (grid.previous() == null) {
			addLine(grid.getX() + leftMargin + excel.leftMargin, grid.getY() + topMargin, grid.getWidth(), false, grid.getBorderColor(), style);
		}
		
		// The left edge is always drawn; a negative height makes the vertical addLine run to the
		// grid's last row.
		addLine(grid.getX() + leftMargin + excel.leftMargin, grid.getY() + topMargin, grid.getHeight(), true, grid.getBorderColor(), style);
		
		// The bottom edge is drawn only for a grid with no next grid; a negative height passes -1
		// as the y value instead of a computed bottom.
		if (grid.next() == null) {
			addLine(grid.getX() + leftMargin + excel.leftMargin, (grid.getHeight() < 0) ? -1 : grid.getY() + grid.getHeight() + topMargin, grid.getWidth(), false, grid.getBorderColor(), style);
		}
		
		// The right edge is always drawn, at x plus width.
		addLine(grid.getX() + grid.getWidth() + leftMargin + excel.leftMargin, grid.getY() + topMargin, grid.getHeight(), true, grid.getBorderColor(), style);
	}
	
	/**
	 * Add a line to occupancyGrid;
	 * @param x start left
	 * @param y start top
	 * @param length line length
	 * @param isVertical vertical or horizontal
	 * @param color line color
	 * @param style border style
	 */
	private void addLine(double x, double y, double length, boolean isVertical, Color color, BorderStyle style) {
		// A vertical line marks each row it spans, at the column found for x.
		if (isVertical) {
			int startRow = excel.getMatchIndexHelper(y, yPos);
			int endRow = 0;
			
			if (length < 0) {
				// A negative length extends the line to the last row boundary.
				endRow = yPos.length - 1;
			} else {
				endRow = excel.getMatchIndexHelper(y + length, yPos);
			}
			
			if (endRow <= startRow) {
				return;
			}
			
			Vector<Cell> row = null;
			Cell cell = null;
			for (int i = startRow; i < endRow; i++) {
				// The column is looked up again in every row, though x does not change within the
				// loop.
				int startColumn = excel.getMatchIndexHelper(x, xPos);
				row = commitedCells[i];
				
				boolean inserted = false;
				
				// Only the first matching cell in the row is marked: a cell starting at this
				// column gets a left border.
				for (int j = 0; j < row.size() && !inserted; j++) {
					cell = row.elementAt(j);
					
					if (cell.startColumn == startColumn) {
						cell.left = true;
						cell.leftColor = color;
						cell.leftStyle = style;
						inserted = true;
					} else if (cell.endColumn == startColumn && cell.endColumn == cell.startColumn + 1) {
						cell.right = true;
						cell.rightColor = color;
						cell.rightStyle = style;
						inserted = true;
					}
				}
				
				// With no matching cell, a one-slot placeholder with a left border is added; it
				// claims no occupancy.
				if (!inserted) {
					cell = new Cell(null, null);
					cell.startColumn = startColumn;
					cell.endColumn = startColumn + 1;
					cell.startRow = i;
					cell.endRow = i + 1;
					cell.left = true;
					cell.leftColor = color;
					cell.leftStyle = style;
					row.addElement(cell);
				}
			}
			
			row = null;
			cell = null;
		} else {
			boolean top = true;
			// A horizontal line marks columns from x up to x + length in a single row.
			int startColumn = excel.getMatchIndexHelper(x, xPos);
			int endColumn = excel.getMatchIndexHelper(x + length, xPos);
			int startRow = excel.getMatchIndexHelper(y, yPos);
			
			// A line on the last boundary has no row below it, so it becomes the bottom border of
			// the last row instead of a top border.
			if (startRow == yPos.length - 1) {
				startRow--;
				top = false;
			}
			
			// Besides an empty span, a negative row ends here; a grid with only one boundary
			// reaches -1 through the decrement above.
			if (endColumn <= startColumn || startRow < 0) {
				return;
			}
			
			Vector<Cell> row = commitedCells[startRow];
			Cell cell = null;
			
			for (int i = startColumn; i < endColumn; i++) {
				boolean inserted = false;
				
				// The first cell in the row that starts at the column takes the border; a wide
				// cell therefore gets it only at its own start column.
				for (int j = 0; j < row.size() && !inserted; j++) {
					cell = row.elementAt(j);
					
					if (cell.startColumn == i) {
						if (top) {
							cell.top = true;
							cell.topColor = color;
							cell.topStyle = style;
						} else {
							cell.bottom = true;
							cell.bottomColor = color;
							cell.bottomStyle = style;
						}
						inserted = true;
					}
				}
				
				// Columns with no starting cell get a one-slot placeholder carrying the top or
				// bottom border.
				if (!inserted) {
					cell = new Cell(null, null);
					cell.startColumn = i;
					cell.endColumn = i + 1;
					cell.startRow = startRow;
					cell.endRow = startRow + 1;
					
					if (top) {
						cell.top = true;
						cell.topColor = color;
						cell.topStyle = style;
					} else {
						cell.bottom = true;
						cell.bottomColor = color;
						cell.bottomStyle = style;
					}
					
					row.addElement(cell);
				}
			}
			
			cell = null;
		}
	}
	
	/**
	 * Add line to the report
	 * @param startY start top
	 * @param endY end bottom
	 * @param cell cell to be added
	 */
	public void addLine(double startY, double endY, Cell cell) {
		// Copies a cell's border flags onto cells at its start column, row by row, with different
		// imposeBorderProperties flags for the first, middle and last rows.
		if (cell == null) return;
		
		int startRow = excel.getMatchIndexHelper(startY, yPos);
		int endRow = excel.getMatchIndexHelper(endY, yPos);
		
		// Rows come from y coordinates while columns come from the cell, and an empty range copies
		// nothing.
		if (startRow >= endRow || cell.startColumn >= cell.endColumn) {
			return;
		}
		
		// The first row takes top, left and right borders; when add has just committed an unshrunk
		// cell there, the lookup finds that cell itself.
		if (cell.top || cell.left || cell.right) {
			boolean found = false;
			Vector<Cell> row = commitedCells[startRow];
			Cell existing = null;
			
			for (int j = 0; j < row.size() && !found; j++) {
				existing = row.elementAt(j);
				
				// Matching is by start column only; the first such cell in the row receives the
				// properties.
				if (existing.startColumn == cell.startColumn) {
					excel.imposeBorderProperties(existing, cell, true, true, false, true);
					found = true;
				}
			}
			existing = null;
			
			// A one-column placeholder at the start column holds the properties when no cell
			// matches.
			if (!found) {
				Cell c1 = new Cell(null, null);
				
				c1.startColumn = cell.startColumn;
				c1.endColumn = cell.startColumn + 1;
				c1.startRow = startRow;
				c1.endRow = startRow + 1;
				
				excel.imposeBorderProperties(c1, cell, true, true, false, true);
				
				row.addElement(c1);
			}
		}
		
		// Middle rows run from startRow + 1 to endRow - 2 and carry only side borders, so a one-
		// or two-row cell skips this loop.
		if (cell.left || cell.right) {
			boolean found = false;
			Vector<Cell> row = null;
			Cell existing = null;
			Cell c1 = null;
			
			for (int i = startRow + 1; i < endRow - 1; i++) {
				found = false;
				row = commitedCells[i];
				
				for (int j = 0; j < row.size() && !found; j++) {
					existing = row.elementAt(j);
					
					if (existing.startColumn == cell.startColumn) {
						excel.imposeBorderProperties(existing, cell, false, true, false, true);
						found = true;
					}
				}
				if (!found) {
					c1 = new Cell(null, null);
					
					c1.startColumn = cell.startColumn;
					c1.endColumn = cell.startColumn + 1;
					c1.startRow = i;
					c1.endRow = i + 1;
					
					excel.imposeBorderProperties(c1, cell, false, true, false, true);
					row.addElement(c1);
				}
			}
			row = null;
			existing = null;
			c1 = null;
		}
		
		// The last row takes bottom and side borders; for a one-row cell this is the same row as
		// the first.
		if (cell.bottom || cell.left || cell.right) {
			boolean found = false;
			// The row is endRow - 1 because endRow is an exclusive boundary index.
			Vector<Cell> row = commitedCells[endRow - 1];
			Cell existing = null;
			
			for (int j = 0; j < row.size() && !found; j++) {
				existing = row.elementAt(j);
				
				if (existing.startColumn == cell.startColumn) {
					excel.imposeBorderProperties(existing, cell, false, true, true, true);
					found = true;
				}
			}
			existing = null;
			
			if (!found) {
				Cell c1 = new Cell(null, null);
				
				c1.startColumn = cell.startColumn;
				c1.endColumn = cell.startColumn + 1;
				c1.startRow = endRow - 1;
				c1.endRow = endRow;
				
				excel.imposeBorderProperties(c1, cell, false, true, true, true);
				
				row.addElement(c1);
			}
		}
	}
	
	/**
	 * Find already set location and fill area around it
	 * @param startRow start top row
	 * @param endRow end bottom row
	 * @param startColumn start left column
	 * @param endColumn end right column
	 * @return top-left and bottom-right corners of the largest free area, or null
	 */
	private Point[] findLargestAvailableArea(
			int startRow, 
			int endRow, 
			int startColumn,
			int endColumn) {
		
		// An empty span has no area, and it also ends the recursion below.
		if (startRow == endRow || startColumn == endColumn) {
			return null;
		}
		
		// The first occupied slot found in row-major order is the blocker; x is its column and y
		// is its row.
		Point rock = checkOccupancy(startRow, endRow, startColumn, endColumn);
		
		// A free range is returned whole as two corners, (startColumn, startRow) and (endColumn,
		// endRow), with the ends exclusive.
		if (rock == null) {
			Point ret[] = new Point[2];
			
			ret[0] = new Point(startColumn, startRow);
			ret[1] = new Point(endColumn, endRow);
			
			return ret;
		}
		
		Point ret[] = null;
		// Rows above the blocker are free across the full width because the scan is row-major, so
		// this candidate needs no recursion; its area is zero when the blocker is in the first
		// row.
		double maxArea = calculateArea(startRow, rock.y, startColumn, endColumn);
		
		if (maxArea > 0) {
			ret = new Point[2];
			ret[0] = new Point(startColumn, startRow);
			ret[1] = new Point(endColumn, rock.y);
		}
		
		Point points[] = null;
		
		// Next comes the part left of the blocker's column, which may hold other blockers further
		// down and so is searched recursively.
		points = findLargestAvailableArea(startRow, endRow, startColumn, rock.x);
		
		if (points != null) {
			if (calculateArea(points[0].y, points[1].y, points[0].x, points[1].x) > maxArea) {
				ret = points;
				maxArea = calculateArea(points[0].y, points[1].y, points[0].x, points[1].x);
			}
		}
		
		// Then the part right of the blocker's column.
		points = findLargestAvailableArea(startRow, endRow, rock.x + 1, endColumn);
		
		if (points != null) {
			if (calculateArea(points[0].y, points[1].y, points[0].x, points[1].x) > maxArea) {
				ret = points;
				maxArea = calculateArea(points[0].y, points[1].y, points[0].x, points[1].x);
			}
		}
		
		// Then the rows below the blocker's row. For a 5 by 5 range blocked at column 2, row 1,
		// the candidates are rows 0 to 1 full width, columns 0 to 2, columns 3 to 5, and rows 2 to
		// 5.
		points = findLargestAvailableArea(rock.y + 1, endRow, startColumn, endColumn);
		
		if (points != null) {
			if (calculateArea(points[0].y, points[1].y, points[0].x, points[1].x) > maxArea) {
				ret = points;
				maxArea = calculateArea(points[0].y, points[1].y, points[0].x, points[1].x);
			}
		}
		
		// Candidates are compared by physical area and a later one must be strictly larger, so
		// ties keep the earlier one in the order above, left, right, below; null means nothing is
		// free.
		return ret;
	}
	
	/**
	 * Calculate matrix area
	 * @param startRow start top row
	 * @param endRow end bottom row
	 * @param startColumn start left column
	 * @param endColumn end right column
	 * @return area
	 */
	private double calculateArea(int startRow, int endRow, int startColumn, int endColumn) {
		// Area is in boundary units, not slot counts, so a few wide slots can beat many narrow
		// ones; a negative span is clamped to 0.
		double area = (yPos[endRow] - yPos[startRow]) * (xPos[endColumn] - xPos[startColumn]);
		
		if (area < 0) {
			return 0;
		}
		
		return area;
	}

	/**
	 * Check whether already occupied
	 * @param startRow start top row
	 * @param endRow end bottom row
	 * @param startColumn start left column
	 * @param endColumn end right column
	 * @return Point
	 */
	private Point checkOccupancy(int startRow, int endRow, int startColumn, int endColumn) {
		// The scan returns at the first occupied slot, going row by row.
		for (int i = startRow; i < endRow; i++) {
			for (int j = startColumn; j < endColumn; j++) {
				if (occupancyGrid[i][j]) {
					return new Point(j, i);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Set as occupied
	 * @param startRow start top row
	 * @param endRow end bottom row
	 * @param startColumn start left column
	 * @param endColumn end right column
	 */
	private void setOccupancy(
			int startRow, 
			int endRow, 
			int startColumn, 
			int endColumn) {
		// Marks the half-open range, excluding endRow and endColumn.
		for (int i = startRow; i < endRow; i++) {
			for (int j = startColumn; j < endColumn; j++) {
				occupancyGrid[i][j] = true;
			}
		}
	}

	/**
	 * Set border to cell
	 */
	private void setupCellBorders() {
		// Turns each bordered element into border flags on grid cells; export runs it before any
		// style is built because styles are made from these flags.
		for (int i = 0; i < commitedCells.length; i++) {
			Vector<Cell> rowCells = commitedCells[i];
			Cell cell = null;
			Color color = null;
			Cell c1 = null;
			Vector<Cell> row = null;
			
			for (int j = 0; j < rowCells.size(); j++) {
				cell = rowCells.elementAt(j);
				
				// Only cells with an element, borders turned on and a border colour take part;
				// placeholders appended to the list during the loop are skipped by this test.
				if (cell.element != null && cell.element.hasBorder() && cell.element.getBorderColor() != null) {
					// Each side has its own style from its own thickness, but all four sides share
					// one colour.
					BorderStyle topStyle = getBorderStyle(cell, BorderSide.TOP);
					BorderStyle leftStyle = getBorderStyle(cell, BorderSide.LEFT);
					BorderStyle rightStyle = getBorderStyle(cell, BorderSide.RIGHT);
					BorderStyle bottomStyle = getBorderStyle(cell, BorderSide.BOTTOM);
					color = cell.element.getBorderColor();
					
					// Every cell in the start row that begins at a spanned column gets a top
					// border, not just the first, and any missing column gets a placeholder.
					for (int k = cell.startColumn; k < cell.endColumn; k++) {
						boolean inserted = false;
						for (int m = 0; m < rowCells.size(); m++) {
							c1 = rowCells.elementAt(m);
							
							if (c1.startColumn == k) {
								c1.top = true;
								c1.topColor = color;
								c1.topStyle = topStyle;
								inserted = true;
							}
						}
						if (!inserted) {
							c1 = new Cell(null, null);
							c1.startColumn = k;
							c1.endColumn = k + 1;
							c1.startRow = i;
							c1.endRow = i + 1;
							c1.top = true;
							c1.topColor = color;
							c1.topStyle = topStyle;
							rowCells.addElement(c1);
						}
					}
					
					// Side borders are set on each spanned row, i + n, on the cells at the
					// element's first and last columns.
					for (int n = 0; n < cell.endRow - cell.startRow; n++) {
						row = commitedCells[i + n];
						boolean leftInserted = false;
						boolean rightInserted = false;
						
						for (int m = 0; m < row.size(); m++) {
							c1 = row.elementAt(m);
							if (c1.startColumn == cell.startColumn) {
								c1.left = true;
								c1.leftColor = color;
								c1.leftStyle = leftStyle;
								leftInserted = true;
							}
							// The right border goes only to one-column cells ending at the
							// element's end column, so a wider cell there does not take it.
							if (c1.endColumn == cell.endColumn && c1.endColumn - c1.startColumn == 1) {
								c1.right = true;
								c1.rightColor = color;
								c1.rightStyle = rightStyle;
								rightInserted = true;
							}
						}
						c1 = null;
						
						if (!leftInserted) {
							c1 = new Cell(null, null);
							c1.startColumn = cell.startColumn;
							c1.endColumn = cell.startColumn + 1;
							c1.startRow = i + n;
							c1.endRow = i + 1 + n;
							c1.left = true;
							c1.leftColor = color;
							c1.leftStyle = leftStyle;
							row.addElement(c1);
						}
						
						// A left placeholder created just above can take the right border too when
						// the element is one column wide, so column 3 gets one placeholder with
						// both borders instead of two.
						if (!rightInserted) {
							boolean reuseCell = false;
							
							// c1 was reset to null after the scan, so it is non-null here only
							// when the left placeholder was just created.
							if (c1 != null && c1.startColumn == cell.endColumn - 1 && c1.endColumn == cell.endColumn) {
								reuseCell = true;
							} else {
								c1 = new Cell(null, null);
							}
							c1.startColumn = cell.endColumn - 1;
							c1.endColumn = cell.endColumn;
							c1.startRow = i + n;
							c1.endRow = i + 1 + n;
							c1.right = true;
							c1.rightColor = color;
							c1.rightStyle = rightStyle;
							
							if (!reuseCell) {
								row.addElement(c1);
							}
						}
					}
					
					// row still holds the last spanned row from the loop above, so bottom borders
					// land on the element's last row; the current row is used only if that loop
					// never ran.
					if (row == null) {
						row = rowCells;
					}
					
					for (int k = cell.startColumn; k < cell.endColumn; k++) {
						boolean inserted = false;
						for (int m = 0; m < row.size(); m++) {
							c1 = row.elementAt(m);
							if (c1.startColumn == k) {
								c1.bottom = true;
								c1.bottomColor = color;
								c1.bottomStyle = bottomStyle;
								inserted = true;
							}
						}
						if (!inserted) {
							c1 = new Cell(null, null);
							c1.startColumn = k;
							c1.endColumn = k + 1;
							c1.startRow = i;
							c1.endRow = i + 1;
							c1.bottom = true;
							c1.bottomColor = color;
							c1.bottomStyle = bottomStyle;
							row.addElement(c1);
						}
					}
				}
			}
			
			cell = null;
			color = null;
			c1 = null;
			row = null;
		}
	}
	
	/**
	 * Get border style
	 * @param cell cell to be decorated
	 * @param borderSide border side
	 * @return BorderStyle style of border
	 */
	private BorderStyle getBorderStyle(Cell cell, BorderSide borderSide) {
		// The thickness of the requested side is read from the element, and TOP is also the
		// fallback for any other side.
		int borderThickness = 0;
		BorderStyle style;
		
		switch (borderSide) {
		case BOTTOM:
			borderThickness = cell.element.getBottomBorder(); break;
		case LEFT:
			borderThickness = cell.element.getLeftBorder(); break;
		case RIGHT:
			borderThickness = cell.element.getRightBorder(); break;
		case TOP:
		default:
			borderThickness = cell.element.getTopBorder();
		}
		
		// Thickness 0 or less gives NONE, 1 to 4 THIN, 5 to 8 MEDIUM and 9 or more THICK.
		if (borderThickness <= 0) {
			style = BorderStyle.NONE;
		} else if (borderThickness >= 5 && borderThickness < 9) {
			style = BorderStyle.MEDIUM;
		} else if (borderThickness >= 9) {
			style = BorderStyle.THICK;
		} else {
			style = BorderStyle.THIN;
		}	
		return style;
	}

	/**
	 * Set up paper size of the sheet
	 * @param page PrintSetup
	 */
	private void setPaperSize(PrintSetup page) {
		//Set the paper size and portrait or landscape orientation
		double ph = excel.report.getPageHeight();
		// Landscape is chosen when the page is wider than it is tall; a square page stays
		// portrait.
		double pw = excel.report.getPageWidth();
		
		page.setLandscape(pw>ph);
		
		// After this swap ph is the short side and pw the long side, which getPaperSize expects
		// whatever the orientation.
		if (ph>pw) {
			double h = ph;
			ph = pw;
			pw = h;
		}
		
		// The sizes are matched against paper thresholds that read as inches, with A4 at 8.27 by
		// 11.69.
		page.setPaperSize(getPaperSize(ph, pw));
	}
		
	/**
	 * Set page margins of the sheet
	 * @param sheet Excel sheet
	 */
	private void setPageMargins(Sheet sheet) {
		//Set the margins
		sheet.setMargin((short)0, excel.report.getLeftMargin());
		// Indexes 0 to 3 are POI's left, right, top and bottom margins, taken straight from the
		// report.
		sheet.setMargin((short)1, excel.report.getRightMargin());
		sheet.setMargin((short)2, excel.report.getTopMargin());
		sheet.setMargin((short)3, excel.report.getBottomMargin());
		// An XSSF sheet sets the header and footer margins through indexes 4 and 5.
		if (sheet instanceof XSSFSheet){
			sheet.setMargin((short)4, 0);
			sheet.setMargin((short)5, 0);
		}else if (sheet instanceof HSSFSheet){
			// An HSSF sheet sets the header and footer margins through its print setup.
			sheet.getPrintSetup().setFooterMargin(0);
			sheet.getPrintSetup().setHeaderMargin(0);
		}

	}
	
	/**
	 * Get the size of the paper
	 * 
	 * @param ph paper height
	 * @param pw paper width
	 * @return short code for paper size
	 */
	private short getPaperSize(double ph, double pw) {
		// The largest sizes are tested first so a page picks the biggest paper it fills; 11 by 17
		// fails A3 on its short side and matches Ledger, and 8.5 by 11 falls through to Letter.
		if (ph >= 11.69d && pw >= 16.54d) {//A3
			return 8;
		} else if (ph >= 11.000d && pw >= 17.000d) {//Ledger
			return 4;
		} else if (ph >= 8.5d && pw >= 14.0d) {//Legal
			return 5;
		} else if (ph >= 8.5d && pw >= 11.0d) {//Letter
			return 1;
		} else if (ph >= 8.27d && pw >= 11.69d) {//A4
			return 9;
		}
		// A page below every threshold gets code 11, which POI defines as A5.
		return 11;
	}
	
	/**
	 * Export matrix grid to Excel sheet
	 * @param sheet Excel Sheet
	 * @throws Exception 
	 */
	public void export(Sheet sheet) throws Exception {
		// Page setup and border flags are completed before any row is written.
		PrintSetup page = sheet.getPrintSetup();
		
		setPaperSize(page);
		setPageMargins(sheet);
		// Must run before the row loop, because each cell style is built from the border flags it
		// sets.
		setupCellBorders();
		
		Vector<Cell> rowCells = null;
		Row row = null;
		Cell inCell = null;
		
		Object[] res = null;
		InputStream bis = null;
		byte[] ba = null;
		ByteArrayOutputStream bos = null;
		ClientAnchor anchor = null;
		String filename = null;
		ReportChartObject chart = null;
		Report temp_report = null;
		ReportCell[] cells = null;
		
		ExcelChartRecord chartRecord = null;
		ReadDataFile rdf = null;
		String v = null;
		org.apache.poi.ss.usermodel.Cell cell = null;
		ExcelCellStyle excelCellStyle = null;
		// The last list sits at the bottom boundary and starts no row, so it is not written.
		for (int i = 0; i < commitedCells.length - 1; i++) {
			rowCells = commitedCells[i];
			
			// Row height is the gap between boundaries, converted to twips by the owner.
			double cRowH = yPos[i + 1] - yPos[i];
			
			// Every grid row gets a sheet row, offset by initialRow so stacked sections do not
			// collide.
			row = sheet.createRow(initialRow + i);
			row.setHeight(excel.toTwips(cRowH));
			
			// A row with no cells still gets one blank cell at column 0.
			if (rowCells.size() > 0) {
				
				for (int j = 0; j < rowCells.size(); j++) {
					inCell = rowCells.elementAt(j);
					
					// Barcode cells are drawn as a PNG picture instead of a value.
					if (inCell.element != null && inCell.element.getDataFormat() instanceof BarcodeFormat) {
						byte [] imageData = null;
						res = BarcodeUtil.getBarCodeImage(inCell.element, imageData);
						// The barcode image bytes are the first entry of the returned array.
						imageData = (byte[]) res[0];
						bis = new ByteArrayInputStream(imageData);

						// PNG picture type
						int type = 6;

						// The picture type is 6, POI's PNG type, and the stream is copied byte by
						// byte into a buffer for addPicture.
						bos = new ByteArrayOutputStream(bis.available());
						int c;
						while ((c = bis.read()) != -1) {
							bos.write(c);
						}
						bis.close();
						// The workbook stores the picture and returns an index that the drawing
						// refers to.
						int imgindex = excel.wb.addPicture(bos.toByteArray(), type);
						// The drawing patriarch is created on the first picture and kept on the
						// owner for later pictures.
						if (excel.patriarch == null) {
							excel.patriarch = sheet.createDrawingPatriarch();
						}	
						anchor = excel.helper.createClientAnchor();
						anchor.setDx1(0);
						anchor.setDy1(0);
						anchor.setDx2(0);
						anchor.setDy2(0);
						// Zero offsets with the end column and row as exclusive ends make the
						// picture cover exactly the cell's area.
						anchor.setCol1(inCell.startColumn);
						anchor.setRow1(initialRow + inCell.startRow);
						anchor.setCol2(inCell.endColumn);
						anchor.setRow2(initialRow + inCell.endRow);
						
						excel.patriarch.createPicture(anchor, imgindex);
					} else {
						// Line and grid elements are excluded even though they pass the
						// ReportImage test.
						if (inCell.element instanceof ReportImage && !(inCell.element instanceof ReportLine) && !(inCell.element instanceof ReportGrid)) {
							try {
								// if there is a bitmap in this cell, add it to the 
								//Excel file as a picture
								// get the filename
								filename = null;
								bis = null;
								ba = null;
								if (inCell.element instanceof ReportChartObject){
									// A chart whose value is an empty string gets no image, so bis
									// stays null.
									if (!inCell.value.toString().equalsIgnoreCase("")){
										chart = (ReportChartObject) inCell.element;
										temp_report = excel.report;
										cells = null;
										
										// Section data is passed to the chart only when a section
										// is set; otherwise cells stays null.
										if (section != null) {
											cells = section.getData();
										}
										
										try {
											// getting bytes of the chart
											double areaWidth = 0;
											// Column widths are summed in POI units of 1/256 of a
											// character, and row heights in twips.
											for (int k= inCell.startColumn;k<inCell.endColumn;k++){
												areaWidth += (double) sheet.getColumnWidth(k);
											}
											double areaHeight = 0;
											for (int k=inCell.startRow;k<inCell.endRow;k++){
												areaHeight += (double) excel.toTwips(yPos[k+1] - yPos[k]);
											}
											
											int pxW =  0;
											int pxH = 0;
											
											// Pixel size uses about 7 pixels per character width
											// and 15 twips per pixel, so width 2560 gives 70
											// pixels and height 300 twips gives 20 pixels.
											pxW = ((int) (areaWidth/256)) * 7; // This will resize the picture.
											pxH = (int) (areaHeight/15); // This will resize the picture
											
											byte[] chartbytes;
											chartRecord = excel.getExcelChartRecord(chart);
											// A chart record held by the owner supplies its own
											// report, table and cells; otherwise the current
											// report, table and section data are used.
											if (chartRecord!=null) {
												chartbytes = ChartObject.export(10, chartRecord.getReport(), chartRecord.getReportTable(), chartRecord.getReportCells(), chart, pxW, pxH,null,"")[0];
											} else {
												chartbytes = ChartObject.export(10, temp_report, tbl, cells, chart, pxW, pxH,null,"")[0];
											}
											// If chart rendering throws, the error is logged and
											// bis stays null, so the chart is written below as its
											// text value.
											bis = new ByteArrayInputStream(chartbytes);
										} catch (Exception e) {
											LOGGER.log(Level.FINEST, "Failed to get chart export bytes", e);
										}
									}
								} else {
									// For a file: URL only the path is kept; QbUtil.fixUrlString
									// then adjusts the string before it is read.
									filename = ((ReportImage) inCell.element).getImageURL().toString();
									
									if (filename.startsWith("file:")){
										filename = ((ReportImage) inCell.element).getImageURL().getPath();
									}
									filename = QbUtil.fixUrlString(filename);
									
									rdf = new ReadDataFile();
									try{
										bis = rdf.getInputStream(null, filename);
									}catch(Exception ex){
										// If reading the file fails, the element's stored bytes
										// are used instead.
										LOGGER.log(Level.FINE, "Excel Export: Image file not found", ex);
										ba = ((ReportImage) inCell.element).getBytes();
									}
								}
								if (bis != null || ba != null) {
									// set the image type for the Excel file copy
									//   of the bitmap if it is recognised
									int type = -1;
									// Charts have no filename and are written as PNG; .PNG maps to
									// 6, .JPG to 5 and .DIB to 7, and any other suffix such as
									// .jpeg leaves -1.
									if (filename == null) {
										type = 6;
									} else if (filename.toUpperCase().endsWith(".PNG")) {
										type = 6;
									} else if (filename.toUpperCase().endsWith(".JPG")) {
										type = 5;
									} else if (filename.toUpperCase().endsWith(".DIB")) {
										type = 7;
									}
									
									//Setting up image
									if (bis != null) {
										bos = new ByteArrayOutputStream(bis.available());
										
										// An unsupported type is decoded with ImageIO and
										// re-encoded as PNG; an unreadable image throws and is
										// logged by the catch below.
										if (type == -1) {
											//image was not PNG, JPG, or DIB
											//  try to convert it to PNG
											BufferedImage image = ImageIO.read(bis);
											
											if (image == null) {
												throw new Exception("Cannot read image " + filename);
											}
		
											// ImageIO.write returns false when no PNG writer is
											// available, which is treated as a failure.
											if (!ImageIO.write(image, "png", bos)){
												throw new Exception("Cannot convert image " + filename + " to PNG");
											}
											type = 6;
										} else {
											//just write out the already
											//  supported image
											int c;
											while ((c = bis.read()) != -1) {
												bos.write(c);
											}
										}
										
										bis.close();
										ba = bos.toByteArray();
									} else if (type == -1) {
										bos = new ByteArrayOutputStream();
										InputStream in = new ByteArrayInputStream(ba);
										BufferedImage image = ImageIO.read(in);
										
										if (image == null) {
											throw new Exception("Cannot read image " + filename);
										}
	
										if (!ImageIO.write(image, "png", bos)){
											throw new Exception("Cannot convert image " + filename + " to PNG");
										}
										type = 6;
										ba = bos.toByteArray();
									}
									
									//Saving the image
									int imgindex = excel.wb.addPicture(ba, type);
									// The picture is anchored like a barcode, over the cell's
									// whole area.
									if (excel.patriarch==null) {
										excel.patriarch = sheet.createDrawingPatriarch();
									}	
									anchor = excel.helper.createClientAnchor();
									anchor.setDx1(0);
									anchor.setDy1(0);
									anchor.setDx2(0);
									anchor.setDy2(0);
									anchor.setCol1(inCell.startColumn);
									anchor.setRow1(initialRow + inCell.startRow);
									anchor.setCol2(inCell.endColumn);
									anchor.setRow2(initialRow + inCell.endRow);
									
									excel.patriarch.createPicture(anchor, imgindex);
									// Skips the value cell, since the picture stands in for it.
									continue;
								}
								// Only reached when a chart produced no image; its value is
								// written as text with a default style and merged over its area.
								if (inCell.element instanceof ReportChartObject){
									cell = row.createCell(inCell.startColumn);
									v = inCell.value.toString();

									cell.setCellValue(v);

									cell.setCellStyle(excel.getCellStyle(new ExcelCellStyle()));
									
									if (inCell.endRow - inCell.startRow > 1 || inCell.endColumn - inCell.startColumn > 1) {
										sheet.addMergedRegionUnsafe(new CellRangeAddress(
											inCell.startRow + initialRow, inCell.endRow - 1 + initialRow, inCell.startColumn, inCell.endColumn - 1));
									}
									continue;
								}
							} catch (Exception ex) {
								// A failure here is logged, and the element then falls through to
								// an ordinary cell, written blank when its value is null.
								LOGGER.log(Level.WARNING, "Export: operation failed", ex);
							}
						}
						
						// Each cell is written at its start column; the rest of its area is
						// covered by the merged region set below.
						cell = row.createCell(inCell.startColumn);
						
						excelCellStyle = new ExcelCellStyle();
						
						// Each side's style and colour come from the flags set by placement, line
						// handling and setupCellBorders.
						if (inCell.left) {
							excelCellStyle.setBorderLeft(inCell.leftStyle);
							excelCellStyle.setLeftBorderColor(inCell.leftColor);
						}
						if (inCell.right) {
							excelCellStyle.setBorderRight(inCell.rightStyle);
							excelCellStyle.setRightBorderColor(inCell.rightColor);
						}
						
						if (inCell.top) {
							excelCellStyle.setBorderTop(inCell.topStyle);
							excelCellStyle.setTopBorderColor(inCell.topColor);
						}
						if (inCell.bottom) {
							excelCellStyle.setBorderBottom(inCell.bottomStyle);
							excelCellStyle.setBottomBorderColor(inCell.bottomColor);
						}

						if (inCell.element != null) {
							//getting the horizontal align
							short angle = (short) inCell.element.getRotateAngle();
							// With no rotation, align 1 is left, 2 is right and anything else is
							// centred.
							HorizontalAlignment halign = HorizontalAlignment.CENTER;
							VerticalAlignment valign = VerticalAlignment.CENTER;

							if (angle==0){
								if (inCell.element.getAlign()==1){
									halign = HorizontalAlignment.LEFT;
								}else if (inCell.element.getAlign()==2){
									halign = HorizontalAlignment.RIGHT;
								}
								excelCellStyle.setAlignment(halign);
							}else if (angle>0){
								valign = VerticalAlignment.CENTER;
								if (inCell.element.getAlign()==1){
									valign = VerticalAlignment.TOP;
								}else if (inCell.element.getAlign()==2){
									valign = VerticalAlignment.BOTTOM;
								}
								excelCellStyle.setVerticalAlignment(valign);
							}else{
								// For negative rotation the mapping is reversed: align 1 is bottom
								// and 2 is top.
								valign = VerticalAlignment.CENTER;
								if (inCell.element.getAlign()==1){
									valign = VerticalAlignment.BOTTOM;
								}else if (inCell.element.getAlign()==2){
									valign = VerticalAlignment.TOP;
								}
								excelCellStyle.setVerticalAlignment(valign);
							}

							//getting the vertical align                    
							valign = VerticalAlignment.CENTER;
							// With no rotation, vertical align 1 is top and 2 or 3 is bottom,
							// which overrides the vertical value set above.
							if (angle==0){
								if (inCell.element.getVAlign()==1){
									valign = VerticalAlignment.TOP;
								}else if (inCell.element.getVAlign()==2 || inCell.element.getVAlign()==3){
									valign = VerticalAlignment.BOTTOM;
								}
								excelCellStyle.setVerticalAlignment(valign);
							}else if (angle>0){
								// For positive rotation the vertical setting moves to the
								// horizontal axis: 1 is right and 2 or 3 is left.
								halign = HorizontalAlignment.CENTER;
								if (inCell.element.getVAlign()==1){
									halign = HorizontalAlignment.RIGHT;
								}else if (inCell.element.getVAlign()==2 || inCell.element.getVAlign()==3){
									halign = HorizontalAlignment.LEFT;
								}
								excelCellStyle.setAlignment(halign);
							}else{
								halign = HorizontalAlignment.CENTER;
								if (inCell.element.getVAlign()==1){
									halign = HorizontalAlignment.LEFT;
								}else if (inCell.element.getVAlign()==2 || inCell.element.getVAlign()==3){
									halign = HorizontalAlignment.RIGHT;
								}
								excelCellStyle.setAlignment(halign);
							}
							
							// Font, colour, underline, background and rotation follow the element;
							// placeholders with no element keep only their borders.
							excelCellStyle.setFont(inCell.element.getRefFont());
							excelCellStyle.setFontColor(inCell.element.getFontColor());
							
							excelCellStyle.setUnderline(inCell.element.isUnderline());
							
							excelCellStyle.setBgColor(inCell.element.getBgColor());
							excelCellStyle.setRotation(angle);
						}
						
						// A null value gives a blank cell, which still carries its border style.
						if (inCell.value == null) {
							cell.setCellType(CellType.BLANK);
						} else if (inCell.value instanceof Number) {
							double val = ((Number)inCell.value).doubleValue();

							// Numbers without a formula are written as plain values.
							if (inCell.formula == null) {
								cell.setCellValue(val);
							} else if (excel.newSheetOption > 0 && inCell.formula.indexOf(',') != -1) {
								cell.setCellFormula(null);
								cell.setCellValue(val);
							} else if (inCell.formula.startsWith("COUNTA(")) {
								cell.setCellFormula(null);
								cell.setCellValue(val);
							} else {
								// If the sheet rejects the formula, the value is written instead.
								try {
									cell.setCellFormula(inCell.formula);
								} catch (Exception e) {
									LOGGER.log(Level.FINEST, "Failed to set cell formula", e);
									cell.setCellFormula(null); 
									cell.setCellValue(val);
								}
							}
							
							// excel.findFormat maps the value and the element's data format to a
							// format index, and only a positive index is applied.
							short format = excel.findFormat(inCell.value, inCell.element.getDataFormat());
							
							if (format > 0) {
								excelCellStyle.setDataFormat(format);
							}
							// check if the cell number is valid
							if (Double.isNaN(val) || Double.isInfinite(val)) {
								// NaN or infinite numbers are written as zero, after any formula
								// or value set above.
								cell.setCellValue(0);  // write zero instead
							}
						} else if (inCell.value instanceof Date) {
							// Dates are written as date values unless a formula is given, and then
							// take a date format from findFormat.
							if (inCell.formula==null){
								cell.setCellValue((Date)inCell.value);
							} else {
								cell.setCellFormula(inCell.formula);
							}

							short format = excel.findFormat(inCell.value, inCell.element.getDataFormat());
							if (format>0){
								excelCellStyle.setDataFormat(format);
							}
						} else {
							// process the cell value
							if (inCell.formula == null) {
								// Any other value is written as text, wrapping unless the element
								// sets no-wrap.
								v = inCell.value.toString();
								cell.setCellValue(v);
								
								excelCellStyle.setWrapText(true);
								if (inCell.element != null) {
									if (inCell.element.isNoWrap()) {
										excelCellStyle.setWrapText(false);
									}
								}

							} else {
								cell.setCellFormula(inCell.formula);
							} 
						}
						
						// The style is built only after value handling, because the data format
						// and wrap setting are decided there.
						cell.setCellStyle(excel.getCellStyle(excelCellStyle));
						
						// A cell spanning more than one row or column is merged over its area,
						// with inclusive ends one less than the exclusive grid ends; the unsafe
						// variant skips POI's overlap check.
						if (inCell.endRow - inCell.startRow > 1 || inCell.endColumn - inCell.startColumn > 1) {
							sheet.addMergedRegionUnsafe(new CellRangeAddress(
								inCell.startRow + initialRow, inCell.endRow - 1 + initialRow, inCell.startColumn, inCell.endColumn - 1));
						}
					}
				}
			} else {
				// The blank cell keeps the otherwise empty row present in the sheet.
				cell = row.createCell(0);
				cell.setCellType(CellType.BLANK);
			}
		}
		
		// The working references are cleared once all rows are written.
		rowCells = null;
		row = null;
		inCell = null;
		
		res = null;
		bis = null;
		bos = null;
		anchor = null;
		filename = null;
		chart = null;
		temp_report = null;
		cells = null;
		
		chartRecord = null;
		rdf = null;
		v = null;
		cell = null;
		excelCellStyle = null;
	}
}
