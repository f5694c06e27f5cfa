/*
 * Reads a binary report-style stream and builds a styled Report from it. loadData reads, in a
 * fixed order, the format version, an encoded column-data block, column info, the report type, the
 * header, table and footer sections, and a run of default element settings, then applies those
 * styles to a freshly built report. Every read advances the shared DataInput, so the call order in
 * loadData must match the byte layout exactly. Files open through ReadDataFile, and in-memory
 * blocks are wrapped as streams.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.util.ColInfo;

public class LoadReportStyle {

	/**
	 * Format version read first by loadData; it is passed to every element reader and also selects
	 * the trailing background fields.
	 */
	int version;
	String filename;

	/**
	 * Opens the named resource through ReadDataFile, parses it, and closes the reader only after
	 * loading returns.
	 */
	public Report loadReportFromFile(String urlname) throws Exception {
		ReadDataFile readfile = new ReadDataFile();
		Report newreport = this.loadReport(readfile.getInputStream(null,
				urlname));
		readfile.close();
		return newreport;
	}

	public Report loadReport(DataInputStream in) throws Exception {
		return loadData(in);
	}

	/**
	 * Each read consumes the stream in sequence, so reordering any step shifts every later field
	 * and corrupts the rest of the load.
	 */
	private Report loadData(DataInput in) throws Exception {
		version = in.readInt();

		ColData[] colData;
		ColInfo[] colInfo;

		// Column data must come before column info because the encoded block directly follows the
		// version int.
		colData = createColData(in, version);

		colInfo = new ColInfo[readCount(in)];
		for (int i = 0; i < colInfo.length; i++) {
			colInfo[i] = ColInfo.read(in, version);
		}

		int reportType = in.readInt();
		// The report and its table are built from the column data and column info before any style
		// is read, because the styles are applied onto these existing elements.
		Report report = new Report(colData);

		report.createTable(reportType, colInfo);

		// Load style
		ReportSection pageHeader = new ReportSection();
		pageHeader.readSTL(in, version);

		ReportSection reportHeader = new ReportSection();
		reportHeader.readSTL(in, version);

		int len = readCount(in);
		ReportTable[] table = new ReportTable[len];
		for (int i = 0; i < len; i++) {
			table[i] = createTable(reportType, in, version);
		}

		ReportSection reportFooter = new ReportSection();
		reportFooter.readSTL(in, version);

		ReportSection pageFooter = new ReportSection();
		pageFooter.readSTL(in, version);

		// Default settings are appended in the same order they are read: label, chart and image,
		// four formula cells, five columns, then line, grid, column header and title, for 16
		// entries.
		Vector<ReportElement> temp = new Vector<ReportElement>();

		ReportCell labelSetting = ReportCell.createCell(in, version);
		ReportChartObject chartSetting = ReportChartObject.createChartObject(
				in, version);
		ReportImage imageSetting = ReportImage.createImage(in, version);
		temp.addElement(labelSetting);
		temp.addElement(chartSetting);
		temp.addElement(imageSetting);

		ReportCell stringFormulaSetting = ReportCell.createCell(in, version);
		ReportCell logicFormulaSetting = ReportCell.createCell(in, version);
		ReportCell numericFormulaSetting = ReportCell.createCell(in, version);
		ReportCell timeFormulaSetting = ReportCell.createCell(in, version);
		temp.addElement(stringFormulaSetting);
		temp.addElement(logicFormulaSetting);
		temp.addElement(numericFormulaSetting);
		temp.addElement(timeFormulaSetting);

		ReportColumn stringColumnSetting = ReportColumn
				.createColumn(in, version);
		ReportColumn logicColumnSetting = ReportColumn.createColumn(in, version);
		ReportColumn numericColumnSetting = ReportColumn.createColumn(in,
				version);
		ReportColumn timeColumnSetting = ReportColumn.createColumn(in, version);
		ReportColumn barcodeColumnSetting = ReportColumn.createColumn(in,
				version);
		temp.addElement(stringColumnSetting);
		temp.addElement(logicColumnSetting);
		temp.addElement(numericColumnSetting);
		temp.addElement(timeColumnSetting);
		temp.addElement(barcodeColumnSetting);

		ReportLine lineSetting = ReportLine.createLine(in, version);
		ReportGrid gridSetting = ReportGrid.createGrid(in, version);
		ColumnHeader columnHeaderSetting = ColumnHeader.createColumnHeader(in,
				version);
		ReportTitle titleSetting = ReportTitle.createReportTitle(in, version);
		temp.addElement(lineSetting);
		temp.addElement(gridSetting);
		temp.addElement(columnHeaderSetting);
		temp.addElement(titleSetting);

		report.setSetting(temp);

		// Styles are applied in a different order from the read order: report header, page header,
		// table, page footer, report footer.
		report.applyStyle(report);
		report.getReportHeader().loadStyle(report, reportHeader);
		report.getPageHeader().loadStyle(report, pageHeader);
		// TODO Report with more table
		ReportTable originalTable = report.getReportTables()
				.elementAt(0);
		ReportTable styleTable = table[0];

		originalTable.loadStyle(report, styleTable);
		report.getPageFooter().loadStyle(report, pageFooter);
		report.getReportFooter().loadStyle(report, reportFooter);

		// Background colour and the optional image exist only in version 285 or later, so older
		// streams end before these fields.
		if (version >= 285) {
			report.setBackgroundColor(IOUtil.readColor(in));
		}

		if (version >= 285) {
			boolean hasImage = in.readBoolean();
			if (hasImage) {
				report.setBackgroundImage(ReportImage.createImage(in, version,
						true, null));
			}
		}

		return report;
	}

	/**
	 * Types 0 and 4 read a plain ReportTable and types 1 to 3 a ReportMultiSectionTable; any other
	 * type returns null.
	 */
	private ReportTable createTable(int reportType, DataInput in, int version)
			throws Exception {
		switch (reportType) {
		case 0:
		case 4:
			ReportTable table = new ReportTable();
			table.readSTL(in, version);
			return table;
		case 1:
		case 2:
		case 3:
			ReportMultiSectionTable mtable = new ReportMultiSectionTable();
			mtable.readSTL(in, version);
			return mtable;
		default:
			return null;
		}
	}

	/**
	 * Reads a length-prefixed block, decodes it with IOUtil.decode, and parses columns from the
	 * decoded bytes, leaving the outer stream positioned after the block. One extra column named
	 * qbCount is appended to hold row indexes; for example, nCol 2 and nRow 3 give an array of
	 * length 3 whose last column holds 0, 1, 2.
	 */
	private ColData[] createColData(DataInput in, int version)
			throws IOException {
		byte[] encrypb = readBytes(in, in.readInt());

		DataInput newin = new java.io.DataInputStream(
				new java.io.ByteArrayInputStream(IOUtil.decode(encrypb)));

		int nCol = readCount(newin);
		int nRow = readCount(newin);
		// nCol + 1 would overflow to a negative array size at Integer.MAX_VALUE, so that count is
		// rejected first.
		if (nCol == Integer.MAX_VALUE) {
			throw new IOException("Invalid column count: " + nCol);
		}
		ColData[] colData = new ColData[nCol + 1];
		for (int i = 0; i < nCol; i++) {
			String name = IOUtil.readString(newin, true);
			int dtype = newin.readInt();
			colData[i] = new ColData(name, dtype, nRow, colData.length);
			for (int j = 0; j < nRow; j++) {
				colData[i].add(DataType.read(newin, dtype, version, true));
			}
		}
		colData[nCol] = new ColData("qbCount", 4,
				colData.length);
		for (int i = 0; i < nRow; i++) {
			colData[nCol].add(i);
		}
		return colData;
	}

	/**
	 * Rejects negative counts so that they fail as IOException instead of as a negative array
	 * size.
	 */
	private static int readCount(DataInput in) throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("Invalid count: " + count);
		}
		return count;
	}

	/**
	 * Copies in chunks of at most 8192 bytes, so memory grows only as data actually arrives rather
	 * than trusting len up front; for example, len 20000 reads 8192, 8192, then 3616 bytes.
	 */
	private static byte[] readBytes(DataInput in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid data length: " + len);
		}
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			in.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
