package sellerio.util.internal;

import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import sellerio.chart.Chart;
import sellerio.chart.ColData;

/**
 * Exports a chart as an Excel workbook (.xls): a sheet with the picture of the chart, and a
 * sheet with the chart's data, one column of the sheet for each data column.
 */
public class ExcelEncoder {

	public void export(Chart chart, OutputStream out, int width, int height) throws Exception {
		Workbook book = new HSSFWorkbook();

		// the chart, drawn at the export size
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// TYPE_INT_RGB has no alpha and starts black, so anything the chart leaves undrawn comes
		// out black.
		chart.draw(g, new Panel(), width, height);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Sheet chartSheet = book.createSheet("Chart");
		int picture = book.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
		Drawing<?> drawing = chartSheet.createDrawingPatriarch();
		ClientAnchor anchor = book.getCreationHelper().createClientAnchor();
		anchor.setCol1(0);
		anchor.setRow1(0);
		// resize() scales the picture to its own pixel size, with its top-left corner at cell A1.
		drawing.createPicture(anchor, picture).resize();

		// the data; the last column of the chart's data is its own and is left out
		Sheet dataSheet = book.createSheet("Data");
		ColData[] colData = chart.getColData();
		CellStyle dateStyle = book.createCellStyle();
		// Created once and shared by every date cell, since a workbook holds a limited number of
		// cell styles.
		dateStyle.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
		// An empty colData gives -1 here; every loop below then does nothing.
		int ncol = colData.length - 1;
		Row header = dataSheet.createRow(0);
		for (int j = 0; j < ncol; j++)
			header.createCell(j).setCellValue(colData[j].getName());
		// The row count comes from the first column; the other columns are read at the same
		// indices.
		int nrow = ncol > 0 ? colData[0].getSize() : 0;
		for (int i = 0; i < nrow; i++) {
			Row row = dataSheet.createRow(i + 1);
			for (int j = 0; j < ncol; j++) {
				Object value = colData[j].getData(i);
				// A null leaves the cell absent rather than empty text.
				if (value == null)
					continue;
				Cell cell = row.createCell(j);
				if (value instanceof Number)
					cell.setCellValue(((Number) value).doubleValue());
				else if (value instanceof Boolean)
					cell.setCellValue(((Boolean) value).booleanValue());
				else if (value instanceof Date) {
					cell.setCellValue((Date) value);
					cell.setCellStyle(dateStyle);
				}
				else
					cell.setCellValue(value.toString());
			}
		}
		book.write(out);
		book.close();
		// The stream is flushed but not closed; it belongs to the caller.
		out.flush();
	}
}
