package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.SimpleSpreadSheet;
import sellerio.reportdesigner.util.StreamResultSet;

/**
* This class provides the utility methods used by other classes
*/ 
public final class IOUtil2
{        
	private static final Logger LOGGER = Logger.getLogger(IOUtil2.class.getName());

	/**
	* Returns the error message string corresponding to the error code
	* @param code the error code
	* @return the error message string
	*/	
	public static final String getErrorString(int code)
	{
		// Code 0 means no error and gives null, not an empty string.
		if (code == 0)
			return null;
		String scode;
		switch (code)
		{
			// Codes 1 and 3 give an empty message, not null.
			case 1:
			case 3:
				scode = "";
				break;
			case 2:
				scode = "Server out of memory.\n Please try again later.";
				break;
			case 4:
				scode = "Too many users logged onto the server. \n Please try again later.";
				break;
			case 5:
				scode = "Access Denied.";
				break;
			default:
				scode = LanguageEncoder.getText("Unknown error code") + " " + code + "!";
		}
		return scode;
	}
		
	/** 
	* This function is used to read the column format from a format string
	* Prepare the ColData structure for displaying the data		
	* @param	s		the format string
	* @return 	the ColData containing the prepared data		
	* @exception Exception throws in case of an error		
	*/	
	public static ColData[] getColData(String s)
		throws Exception
	{
		// A '|' outside single quotes becomes a line break, so each '|'-separated part is read as
		// its own record line. Quotes flip the state and are kept; "a|'b|c'" becomes "a", newline,
		// "'b|c'".
		String s2 = "";
		boolean outside = true;
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			char c;
			if ((c = s.charAt(i)) == '\'')
				outside = !outside;
			else if (c == '|' && outside)
				c = '\n';
			s2 = s2 + c;
		}
		StreamTokenizer st = new StreamTokenizer(new StringReader(s2));
		return readRecord(st);
	}
		
	/** 
	* Called by getColData()		
	*		
	* This function will try to determine the type of the received record.  The format can either be of
	* column-based or spreadsheet; it is then the function's responsibility to read through the input and then
	* to return the desired output.		
	* @param	st	StreamTokenizer that takes care of the input
	* @return	A ColDataArray containing the column's information 
	* @exception Exception
	*/ 
	public static ColData[] readRecord(StreamTokenizer st)
		throws Exception
	{
		// Line ends must be tokens so readLine can split the input into records.
		st.eolIsSignificant(true);
	
		Vector vec1 = new Vector(); // Gather a line, if possible
		while (true)
		{
			// Blank lines before the first record are skipped; a return of 0 means end of input.
			if (StreamResultSet.readLine(st, vec1, true) == 0)
			{
				throw new IOException("Premature EOF encountered when reading column types!");
			}
			
			if (vec1.size() != 0)
				break;
		}
		
		// If the first line is all valid type names, the input is column based; otherwise the
		// first line is taken as spreadsheet column headers.
		if (isTypeHeader(vec1))
			return readColumnFormat(st, vec1);
		else
			return readSpreadSheetFormat(st, vec1);
	}
		
	/** 
	* This function is to check whether the is Type header
	* @param		vec1	Value buffer filled by the tokenizer
	* @return 		boolean
	*/ 
	private static boolean isTypeHeader(Vector vec1)
	{
		int nCol = vec1.size();
		
		for (int i = 0; i < nCol; i++)
		{
			Object current = vec1.elementAt(i);
			// A number can never be a type name.
			if (current instanceof Number)
				return false;
			try
			{
				DataType.findType((String) current);
			}
			catch (Exception ex)
			{
                LOGGER.log(Level.FINEST, "Invalid data type name", ex);
				return false;
			}
		}
		return true;
	}
	
	/**
	* The record is presumed to be column-based, where each column is described along with its data
	*/ 
	private static ColData[] readColumnFormat(StreamTokenizer st, Vector vec1)
		throws Exception
	{
		// Get the column names
		Vector vec2 = new Vector();
		while (true) {
			if (StreamResultSet.readLine(st, vec2, false) == 0)
				throw new IOException("Premature EOF encountered when reading column names!");
			if (vec2.size() != 0)
				break;
		}
		// One name per type; a different count is rejected.
		int nCol = vec1.size();
		if (vec2.size() != nCol)
			throw new IOException("The number of column names must be = " + nCol);
			
		// Prepare
		ColData[] colData = new ColData[nCol + 1];
		
		for (int i = 0; i < nCol; i++)
		{
			String colName = (String)vec2.elementAt(i);
            int dataType = DataType.findType((String)vec1.elementAt(i));
			
			colData[i] = new ColData(colName, dataType, colData.length);
		}
		
		// Read all column data
		while (!ServerMessage.exceedLimit(colData[0].getSize()) && StreamResultSet.readLine(st, vec1, true) == 1)
		{
			if (vec1.size() == 0) // skip empty line
				continue;
			if (vec1.size() != nCol)
				throw new IOException("Insufficient fields for record on line " + st.lineno());
			for (int i = 0; i < nCol; i++)
			{
				colData[i].add(StreamResultSet.createObject(colData[i].getDataType(), vec1.elementAt(i), st));
			}
		} //while

		//Add qbCount column
		colData[nCol] = new ColData("qbCount", 4, colData.length);
		for(int i = 0; i < colData[0].getSize(); i++)
		{
			colData[nCol].add(i);
		}

		return colData;
	}
		
	/**
	* The record is presumed to be spreadsheet-style, the received string will be parsed for the 
	* row headers, column headers and then data field
	*/ 
	private static ColData[] readSpreadSheetFormat(StreamTokenizer st, Vector vec1)
		throws Exception
	{
		Vector columnHeaderObject = new Vector();
		
		Object temp = DataType.makeDefaultObject(vec1.elementAt(0));
		int columnHeaderType = DataType.findType(temp);
		columnHeaderObject.addElement(temp);
		
		int nCol = vec1.size();
		for (int i = 1; i < nCol; i++)
		{
			temp = DataType.makeDefaultObject(vec1.elementAt(i));
			int currentType = DataType.findType(temp);
			
			if (currentType != columnHeaderType)
				throw new IllegalArgumentException("All values on the column header must use the same data type." + 
					"\nThe first column header type detected is " + 
					DataType.getTypeName(columnHeaderType) + ", but the type of " + 
					temp + " is " + DataType.getTypeName(currentType) + ".");
			
			columnHeaderObject.addElement(temp);
		}
		
		// Prepare to read all column data
		Vector[] arrayBuffer = new Vector[nCol];
		for (int i = 0; i < nCol; i++)
		{
			arrayBuffer[i] = new Vector();
		}
		Vector rowHeaderObject = new Vector();
		// 14 marks that no row header type has been seen yet; the first data row sets it.
		int rowHeaderType = 14;
		
		// Read all column data
		Vector rowBuffer = new Vector();
		while (StreamResultSet.readLine(st, rowBuffer, true) == 1)
		{
			if (rowBuffer.size() == 0)
				continue;
				
			// Each data row has a row header followed by one value per column header, so it has
			// nCol + 1 fields.
			if (rowBuffer.size() != nCol + 1)
				throw new IOException("Insufficient fields for record on line " + st.lineno());
			
			//Process the row header
			temp = DataType.makeDefaultObject(rowBuffer.elementAt(0));
			if (rowHeaderType == 14)
			{
				rowHeaderType = DataType.findType(temp);
			} 
			else
			{
				int currentType = DataType.findType(temp);
				
				if (currentType != rowHeaderType)
					throw new IllegalArgumentException("All values on the row header must have the same data type." + 
						"\nThe first row header type detected is " + 
						DataType.getTypeName(rowHeaderType) + ", but the type of " + temp + " is " + 
						DataType.getTypeName(currentType) + ".");
			}
			rowHeaderObject.addElement(temp);
			
			//Process the array of data
			for (int i = 1; i <= nCol; i++)
			{
				temp = DataType.makeDefaultObject(rowBuffer.elementAt(i));
				int arrayDataType = DataType.mapType(DataType.findType(temp));
				
				// Only numeric values are allowed in the grid; type code 0 is rejected even though
				// it is numeric.
				if ( (!DataType.isNumeric(arrayDataType)) || (arrayDataType == 0) )
					throw new IllegalArgumentException("All values in the array must be numeric");
				
				arrayBuffer[i-1].addElement(temp);
			}
		}
			
		//Transfer column header data from Vector to Object[]
		Object[] columnHeaderArray = new Object[nCol];
		for (int i = 0; i < nCol; i++)
		{
			columnHeaderArray[i] = columnHeaderObject.elementAt(i);
		}
		
		//Transfer row header data from Vector to Object[]
		int nRow = rowHeaderObject.size();
		Object[] rowHeaderArray = new Object[nRow];
		for (int i = 0; i < nRow; i++)
		{
			rowHeaderArray[i] = rowHeaderObject.elementAt(i);
		}
		
		//Transfer array data from Vector to Object[][] of Double values
		Object[][] valueArray = new Object[nRow][nCol];
		for (int i = 0; i < nRow; i++)
		{
			for (int j = 0; j < nCol; j++)
			{
				temp = arrayBuffer[j].elementAt(i);
				
				// Values are stored as Double; a value of another Number type is converted.
				if (temp instanceof Double)
					valueArray[i][j] = temp;
				else
					valueArray[i][j] = ((Number)temp).doubleValue();
			}
		}
				
		SimpleSpreadSheet sss = new SimpleSpreadSheet(rowHeaderArray, columnHeaderArray, valueArray);
		ColData[] colData = ColData.getColData(sss);
		
		return colData;
	}
	
	/**
	 * Converts the given object to a double value; unsupported or unparsable values give 0.
	 */
	public static final double getValue(Object obj)
	{
		if (obj == null)
			return 0;
		
		if (obj instanceof Number)
			return ((Number)obj).doubleValue();
		
		if (obj instanceof Boolean)
			return ((boolean)((Boolean)obj)) ? 1 : 0;
		
		if (obj instanceof String)
		{
			try
			{
				// Parsed in US locale so '.' is the decimal point whatever the default locale;
				// "1,234.5" gives 1234.5. Trailing text is ignored, so "12abc" gives 12.
				return NumberFormat.getInstance(Locale.US).parse((String)obj).doubleValue();
			}
			catch (java.text.ParseException ex)
			{
				return 0;
			}
		}
		
		// If given an unsupported data type
		return 0;
	}

}
