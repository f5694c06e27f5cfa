/*
 * Declares the data table drawn with a chart: visibility, position, transposition, alignments,
 * size, column widths, colours and fonts. The parameterless update and refreshTable are declared
 * alongside the setters.
 */
package sellerio.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

/**
 * The data table drawn with a chart.
 */
public interface ITable {
	void update();
	void setVisible(boolean show);
	void setColorSymbolsVisible(boolean showColorSymbols);
	boolean isVisible();
	void setPosition(Position position);
	/**
	 * The table can be placed by a Position, by x and y coordinates, or by a relative direction
	 * int, and getTablePosition returns a Point.
	 */
	void moveTable(int x, int y);
	void refreshTable();
	void setTranspose(boolean isTranspose);
	boolean getTranspose();
	void setSecondaryDataShownInPrimaryTab(boolean b);
	boolean isSecondaryDataShownInPrimaryTab();
	/**
	 * Each alignment is a short, and title and value alignments are set separately for the header,
	 * content and secondary parts.
	 */
	void setHeaderTitleAlignment(short alignment);
	short getHeaderTitleAlignment();
	void setHeaderValueAlignment(short alignment);
	short getHeaderValueAlignment();
	void setContentTitleAlignment(short alignment);
	short getContentTitleAlignment();
	void setContentValueAlignment(short alignment);
	short getContentValueAlignment();
	void setSecondaryTitleAlignment(short alignment);
	short getSecondaryTitleAlignment();
	void setSecondaryValueAlignment(short alignment);
	short getSecondaryValueAlignment();
	void setRelativePosition(int direction);
	int getRelativePosition();
	Point getTablePosition();
	int getTableWidth();
	int getColumnCount();
	void setTableWidth(int width);
	/**
	 * Column widths are set and read by column index, and getColumnCount gives the number of
	 * columns.
	 */
	void setColumnWidth(int columnIndex, int width);
	int getColumnWidth(int columnIndex);
	int getTableHeight();
	boolean isTableDrawn();
	void setTableDrawn(boolean drawn);
	boolean hasTabPanel();
	void setHeaderBackgroundColor(Color headerColor);
	Color getHeaderBackgroundColor();
	void setCellBackgroundColor(Color cellColor);
	Color getCellBackgroundColor();
	void setHeaderTextColor(Color headerTextColor);
	Color getHeaderTextColor();
	void setCellTextColor(Color cellTextColor);
	Color getCellTextColor();
	void setHeaderFont(Font headerFont);
	Font getHeaderFont();
	void setCellFont(Font cellFont);
	Font getCellFont();
}
