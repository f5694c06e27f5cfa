package sellerio.chart;

import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.util.IResultSet;
import sellerio.util.SalesForceResultSet;
import sellerio.util.internal.TransposeRS;

/**
 * Reads the data of a chart from a Salesforce query, transposed and pre-processed as the chart
 * asks.
 */
public class SalesForceAccess {

	private SalesForceAccess() {
	}

	public static ColData[] getColData(SalesForceQueryFileInfo sfQueryInfo) throws Exception {
		// No transposition and no pre-processing: the records as the query returns them.
		return getColData(sfQueryInfo, false, null, null);
	}

	public static ColData[] getColData(SalesForceQueryFileInfo sfQueryInfo, boolean transposeData,
			boolean[] transposeCol) throws Exception {
		return getColData(sfQueryInfo, transposeData, transposeCol, null);
	}

	/** Transposes the columns of the given indexes. */
	public static ColData[] getColData(SalesForceQueryFileInfo sfQueryInfo, boolean transposeData,
			int[] transposeCol) throws Exception {
		// The indexes become the flag array that the other overloads take.
		return getColData(sfQueryInfo, transposeData, TransposeRS.getTransposeColumn(transposeCol), null);
	}

	/**
	 * Runs the query and turns its records into columns.
	 * @param procInfo the grouping and aggregation of the data, or null for the records as they are.
	 */
	public static ColData[] getColData(SalesForceQueryFileInfo sfQueryInfo, boolean transposeData,
			boolean[] transposeCol, PreprocInfo procInfo) throws Exception {
		IResultSet rs = new SalesForceResultSet(sfQueryInfo);
		// Transposition and, with procInfo, grouping are applied before the records become
		// columns.
		rs = DBAccess.processResultSet(rs, false, transposeData, transposeCol, null, procInfo);
		return ColData.getColData(rs);
	}
}
