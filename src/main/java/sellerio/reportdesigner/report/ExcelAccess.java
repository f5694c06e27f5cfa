/*
 * Loads an Excel sheet as report columns, either through the server when ServerMessage.useServer
 * is set or locally with ExcelReader, and can also list a file's sheet names. The overloads all
 * lead into the full getColData. Locally, that method adds a final qbCount column and can then
 * transpose or preprocess the data through DBAccess.processResultSet.
 */
package sellerio.reportdesigner.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.Types;
import java.util.Vector;

import sellerio.common.client.MessageSender;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.ExcelReader;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.internal.TransposeRS;

/**
 * Provides the access to excel data file for the report.
 */
public class ExcelAccess {

	/**
	 * Loads an Excel sheet as report columns, with no transpose or preprocessing.
	 */
	public static ColData[] getColData(ExcelFileInfo excelInfo) throws Exception {
		return getColData(excelInfo, false, (boolean[]) null);
	}

	public static ColData[] getColData(ExcelFileInfo excelInfo, boolean doTranspose, int[] transposeCol) throws Exception {
		// Turns the listed column indices into the per-column flags that the other overloads take.
		boolean[] transposeColBool = TransposeRS.getTransposeColumn(transposeCol);
		return getColData(excelInfo, doTranspose, transposeColBool);
	}

	public static ColData[] getColData(ExcelFileInfo excelInfo, boolean doTranspose, boolean[] transposeCol) throws Exception {
		return getColData(excelInfo, doTranspose, transposeCol, null, 0, -1);
	}

	/**
	 * Also performs transform after loading the data
	 */
	public static ColData[] getColData(ExcelFileInfo excelInfo, boolean doTranspose, boolean[] transposeCol, PreprocInfo procInfo, int startIndex,
			int count) throws Exception {
		// The request carries the file info, the transpose flag (followed by its column flags only
		// when it is set), a flag for whether preprocessing info follows, then the start row and
		// the count. The first int of the reply is skipped before the columns are read.
		if (ServerMessage.useServer) {
			MessageSender ms = new MessageSender(12001);
			DataOutputStream dout = ms.getDataOutput();
			dout.writeInt(12002);
			excelInfo.write(dout);
			dout.writeBoolean(doTranspose);
			if (doTranspose) {
				IOUtil.writeBooleans(dout, transposeCol);
			}
			dout.writeBoolean(procInfo != null);
			if (procInfo != null) {
				procInfo.writeAsStream(dout);
			}
			dout.writeInt(startIndex);
			dout.writeInt(count);
			DataInputStream in = ms.sendAndReceive();
			try {
				in.readInt();
				return DataFileInput.getColDataFromStream(in);
			} finally {
				in.close();
			}
		} else {
			ExcelReader reader = new ExcelReader(excelInfo, startIndex, count);
			String[] columnNames = reader.getColumnNames();
			int[] dataTypes = reader.getDataTypes();
			// A sheet with no typed columns yields only the qbCount column.
			if (dataTypes == null || dataTypes.length == 0) {
				ColData[] colData = new ColData[1];
				colData[0] = new ColData("qbCount", Types.INTEGER, 1);
				return colData;
			}
			Vector data = reader.getData();
			ColData[] colData = new ColData[columnNames.length + 1];
			// add the columns
			for (int i = 0; i < colData.length - 1; i++) {
				colData[i] = new ColData(columnNames[i], dataTypes[i], data.size(), colData.length);
			}
			// Add the last column qbCount
			colData[colData.length - 1] = new ColData("qbCount", Types.INTEGER, colData.length);
			// qbCount gets the row index, which is 0 for the first data row.
			for (int i = 0; i < data.size(); i++) {
				Vector row = (Vector) data.get(i);
				// Rows shorter than the header get null for later columns; cells beyond the header are ignored.
				for (int j = 0; j < colData.length - 1; j++) {
					colData[j].add(j < row.size() ? row.get(j) : null);
				}
				colData[colData.length - 1].add(i);
			}
			// Processing runs only when a transpose or preprocessing is asked for, and no filter
			// is passed. A null result keeps the unprocessed columns.
			if (doTranspose || procInfo != null) {
				ColDataResultSet cdrs = new ColDataResultSet(colData);
				IResultSet rs = DBAccess.processResultSet(cdrs, false, doTranspose, transposeCol, null, procInfo);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}
			return colData;
		}
	}

	/**
	 * Returns all sheet names in the excel file.
	 */
	public static String[] getSheetNames(String path) throws Exception {
		if (ServerMessage.useServer) {
			MessageSender ms = new MessageSender(12001);
			DataOutputStream dout = ms.getDataOutput();
			dout.writeInt(12003);
			IOUtil.writeString(dout, path);
			DataInputStream in = ms.sendAndReceive();
			try {
				in.readInt();
				return IOUtil.readStrings(in);
			} finally {
				in.close();
			}
		} else {
			ExcelFileInfo excelInfo = new ExcelFileInfo(path);
			return new ExcelReader(excelInfo, 0, -1).getSheetNames();
		}
	}
}
