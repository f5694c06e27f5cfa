package sellerio.chartviewer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;
import sellerio.util.internal.IOUtil;

/**
 * This class is used to send parameter query record data to a server.
 */
public class ParamServer {
  public static final int UPDATE_RECORD=1;
  public static final int INSERT_RECORD=2;
  public static final int DELETE_RECORD=3;
  public static final int GET_RECORD=4;
  public static final int GET_RECORDNO=5;
  public static final int GET_RECORD_DATATYPE=6;
  /**
   * REPAINT shares the value 0 with OK; command codes and status codes are separate spaces.
   */
  public static final int REPAINT=0;

  public static final int OK=0;
  public static final int ERROR=1;

  DataInputStream in;
  DataOutputStream out;
  int[] dtype;

/**
 * Constructor
 *
 * @param	in a data input stream used to read data from a server.
 * @param	out a data output stream used to write data to a server.
 * @exception	IOException such as a broken connection
 */ 
  public ParamServer(DataInputStream in, DataOutputStream out) throws IOException{
	this.in = in;
	this.out = out;

	// Performs a round trip in the constructor; field types are fixed for this object's lifetime
	// and drive all record checks.
	dtype = getDataType();
  }

/**
 * Update a query result record.
 *
 * @param	rec a String array record that needs to be updated at the server end.
 * @param	recordNo the record no within all filtered result of a query.
 * @return	a status value: 0 => Ok, 1 => Error.
 * @exception	IOException such as a broken connection
 */
  public int updateRecord(String[] rec, int recordNo) throws IOException{
	// Conversion errors return ERROR before anything is written, so the stream never holds a
	// partial command.
	Object[] newrec= convertRecord(rec);
	if (newrec==null)
	  return ERROR;

	out.writeInt(UPDATE_RECORD);
	out.writeInt(recordNo);
	return writerecord(newrec);
  }

/**
 * Update a query result record.
 *
 * @param	rec an Object array record that needs to be updated at the server end.
 * @param	recordNo the record no within all filtered result of a query.
 * @return	a status value: 0 => Ok, 1 => Error.
 * @exception	IOException such as a broken connection
 */
  public int updateRecord(Object[] rec, int recordNo) throws IOException{
	if (!checkRecord(rec))
	  return ERROR;

	out.writeInt(UPDATE_RECORD);
	out.writeInt(recordNo);
	return writerecord(rec);
  }

/**
 * Add a new query result record to the result.
 *
 * @param	rec a String array record that needs to be added at the server end.
 * @return	a status value: 0 => Ok, 1 => Error.
 * @exception	IOException such as a broken connection
 */
  public int addRecord(String[] rec) throws IOException{
	Object[] newrec= convertRecord(rec);
	if (newrec==null)
	  return ERROR;

	out.writeInt(INSERT_RECORD);
	return writerecord(newrec);
  }

/**
 * Add a new query result record to the result.
 *
 * @param	rec an Object array record that needs to be added at the server end.
 * @return	a status value: 0 => Ok, 1 => Error.
 * @exception	IOException such as a broken connection
 */
  public int addRecord(Object[] rec) throws IOException{
	if (!checkRecord(rec))
	  return ERROR;

	out.writeInt(INSERT_RECORD);
	return writerecord(rec);
  }

/**
 * Delete a query result record from the result.
 *
 * @param	recordNo the record no within all filtered result of a query.
 * @return	a status value: 0 => Ok, 1 => Error.
 * @exception	IOException such as a broken connection
 */
  public int deleteRecord(int recordNo) throws IOException{
	out.writeInt(DELETE_RECORD);
	out.writeInt(recordNo);
	return in.readInt();
  }

/**
 * Repaint the chart at the server end.
 *
 * @exception	IOException such as a broke connection
 */
  public void repaint() throws IOException{
	out.writeInt(REPAINT);
	// The reply is read only to wait for the server; its value is ignored.
	in.readInt();
  }

/**
 * Check if all data type matchs.
 *
 * @param	rec an object array record.
 * @return	true if the data type matchs.
 */
  public boolean checkRecord(Object[] rec) {
	if (rec==null)
	  return false;

	// Length must match the field count exactly, and each field must match its column type.
	if (rec.length!=dtype.length){
	  System.out.println("Record size must equal to "+dtype.length);
	  return false;
	}

	for(int j=0; j<rec.length; j++) {
	  if (!DataType.match(dtype[j], rec[j])) {
		System.out.println("Record type of field "+j+
			" must equal to "+DataType.getTypeName(dtype[j]));
		return false;
	  }
	}

	return true;
  }

/**
 * Write all field objects in a record to the server.
 *
 * @param	rec an object array record.
 * @return	a status value: 0 => Ok, 1 => Error.
 * @exception	IOException such as a broke connection
 */
  int writerecord(Object[] rec) throws IOException{
	// Fields are written in column order with no count, so the server relies on the known field
	// count.
	for(Object element : rec)
	  DataType.write(out, element);
	return in.readInt();
  }

/**
 * Get the record no of all filtered result
 *
 * @return	the record no.
 * @exception	IOException such as a broke connection
 */
  public int getRecordNo() throws IOException{
	out.writeInt(GET_RECORDNO);
	return in.readInt();
  }

/**
 * Get the date type of all fields
 *
 * @return	the date type of all fields
 * @exception	IOException such as a broke connection
 */
  public int[] getDataType() throws IOException{
	out.writeInt(GET_RECORD_DATATYPE);
	// Reply is a count followed by that many ints.
	return IOUtil.readInts(in, in.readInt());
  } 

/**
 * a size of a record. A record has the same number of fields.
 */
  public int getRecordSize() {
	return dtype.length;
  }

/**
 * Get a record from the server
 *
 * @param	recordNo record no 
 * @return	The object array of a record that belongs to the recordNo. Null if not exists.
 * @exception	IOException such as a broke connection
 */
  public Object[] getRecord(int recordNo) throws IOException{
	out.writeInt(GET_RECORD);
	out.writeInt(recordNo);
	// A leading boolean reports whether the record exists.
	if (in.readBoolean())
	  return ViewerMessage.readRecord(in, dtype);
	else
	  return null;
  }

/**
 * convert a String array to an object array based on the data type of query result table columns.
 *
 * @param	rec a String array record
 * @return	a converted object array record
 */
  public Object[] convertRecord(String[] rec) {
	if (rec==null)
	  return null;

	if (rec.length!=dtype.length){
	  System.out.println("Record size must equal to "+getRecordSize());
	  return null;
	}

	// Converts each string by its column's type; the first failure returns null, so callers send
	// nothing.
	Object[] newrecord = new Object[dtype.length];
	for(int j=0; j<rec.length;j++) {
	  try {
		newrecord[j]=DataType.createObject(rec[j],
			DataType.mapType(dtype[j]));
	  } catch (Exception ex) {
		System.out.println("Can't convert "+rec[j]+
			" to type "+ DataType.getTypeName(dtype[j]) +" in field "+ j);
		return null;
	  }
	}
	return newrecord;
  }
}
