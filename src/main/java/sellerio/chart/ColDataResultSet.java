/*
 * Turns a spreadsheet model into four parallel columns with one entry per cell and reads them back
 * through a forward-only cursor result-set interface. getColData builds the columns, the
 * constructor takes the row count from the first column, next moves the cursor, and getObject
 * reads the current row. Column accessors use 1-based indexes and reach only the first
 * dataSet.length - 1 columns.
 */
package sellerio.chart;

import java.sql.Types;

import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.ISpreadSheetModel;

public class ColDataResultSet implements IResultSet, IRSMetaData, Cloneable {
	/**
	 * Parallel columns that must all hold the same number of entries, since size comes from the
	 * first one only.
	 */
	ColData [] dataSet;
        /**
         * Starts before the first row, so a caller must call next before reading any values.
         */
        int cursor = -1;
        boolean isClosed = false;
        int size;
        
        public int getSize() { return size; }
	
	public ColDataResultSet ( ColData [] data ) {
		dataSet = data;
                // An empty array makes this index throw ArrayIndexOutOfBoundsException.
                size = dataSet[0].getSize();
	}
        
        public int getCursor() { return cursor; }
        public void resetCursor() { cursor = -1; }
        
	/**
	 * The cursor keeps moving even after the rows run out, so further calls keep returning false.
	 */
	public final boolean next() { if ( ++cursor >= size ) return false; return true; }
	public final void close() { isClosed = true; }
	public final IRSMetaData getMetaData() { return this; }
	public final Object getObject( int col ) {
		// Column col maps to dataSet[col - 1]; the bound excludes the last array entry, so with
		// getColData's four columns only indexes 1 to 3 are valid.
		if ( col > 0 && col <= dataSet.length - 1) return dataSet[ col - 1 ].getData( cursor );
		throw new IllegalArgumentException( "Invalid column index :" + col );
	}	
	
	public final int getColumnCount() { return dataSet.length - 1; }
	public final String getColumnName( int col ) { 
		if ( col > 0 && col <= dataSet.length - 1 ) return dataSet[ col - 1 ].getName();
		throw new IllegalArgumentException( "Invalid column index :" + col );
	}
	public final String getTableName(int col) {
		if ( col > 0 && col <= dataSet.length - 1 ) return dataSet[ col - 1 ].getTableName();
		throw new IllegalArgumentException( "Invalid column index :" + col );
	}
	public final int getColumnType( int col ) { 
		if ( col > 0 && col <= dataSet.length - 1 ) return dataSet[ col - 1 ].getOriginalDataType();
		throw new IllegalArgumentException( "Invalid column index :" + col );
	}
	public final int getColumnDisplaySize(int col) { 
		if ( col > 0 && col <= dataSet.length - 1 ) return dataSet[ col - 1 ].getStringDisplaySize();
		throw new IllegalArgumentException( "Invalid column index :" + col );
	}

	/**
	 * Emits cells row by row. For example, with 2 rows and 3 columns the result holds 6 records:
	 * the row label repeated 3 times per row, the column labels cycling, each cell value, and
	 * sequence numbers 0 to 5.
	 */
	public static final ColData[] getColData( ISpreadSheetModel ss ) {
		ColData [] colData = new ColData [ 4 ];
		int rowCount = ss.getRowCount(),columnCount = ss.getColumnCount(), vectorSize = rowCount * columnCount ;
		colData[ 0 ] = new ColData( "RowLabel", ss.getRowLabelType(), vectorSize, colData.length ); 
		colData[ 1 ] = new ColData( "ColumnLabel", ss.getColumnLabelType(), vectorSize, colData.length );
		colData[ 2 ] = new ColData( "Value", ss.getValueType(), vectorSize, colData.length );
		colData[ 3 ] = new ColData( "qbCount", Types.INTEGER, vectorSize, colData.length );

		for( int recNo = 0, i = 1; i <= rowCount ; i++ ) {
			Object rowValue = ss.getRowLabel( i );
			for( int j = 1; j <= columnCount; j++ ) {
				colData[ 0 ].add( rowValue );
				Object columnValue = ss.getColumnLabel( j );
				colData[ 1 ].add( columnValue );
				Object value = ss.getValueAt( i , j );
				colData[ 2 ].add( value );
				// The sequence number counts across all rows, because recNo is declared in the
				// outer loop and never reset.
				colData[ 3 ].add( recNo++ );
			}
		}
		return colData;
	}
}
