package sellerio.chartviewer.swing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;
import sellerio.util.internal.IOUtil;

/**
 * Client side of a request/reply protocol over a pair of data streams. Each call writes a command
 * int and its arguments, then reads the reply in the order the peer sends it. Calls must not
 * interleave across threads, or one call may read another call's reply.
 */
public class ParamServer
{
	public static final int UPDATE_RECORD=1;
	public static final int INSERT_RECORD=2;
	public static final int DELETE_RECORD=3;
	public static final int GET_RECORD=4;
	public static final int GET_RECORDNO=5;
	public static final int GET_RECORD_DATATYPE=6;

	/**
	 * REPAINT is a command code and OK is a reply code, so they can both be 0.
	 */
	public static final int REPAINT = 0;
	public static final int OK=0;
	public static final int ERROR=1;


	DataInputStream in;
	DataOutputStream out;
	int []dtype;


	public ParamServer(DataInputStream in,DataOutputStream out) throws IOException
	{
		this.in=in;
		this.out=out;
		// The constructor makes one round trip to fetch the field types. dtype does not change
		// afterwards, so records are checked against the types in force at construction.
		dtype=getDataType();
	}

	/*!
		Update string record to database and display it
		@param rec		   record data
		@param recordNo	   number record to be updated
		@return 0 if success


		\except
 	\par Example

		\verbatim

	double p,t,h;

	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		//You can input the recordno value as 0
		param.updateRecord(new String[]{"22.0","10.0","3.0"},2);

		param.repaint();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/
	public int updateRecord(String []rec,int recordNo) throws IOException
	{
		// Conversion happens before anything is written, so a rejected record sends nothing and
		// the stream stays in step with the peer.
		Object []newrec = convertRecord(rec);

		if(newrec == null)
			return ERROR;

		out.writeInt(UPDATE_RECORD);
		out.writeInt(recordNo);

		// Sends the fields and returns the peer's status int: OK or ERROR.
		return writerecord(newrec);

	}
	/*!
		Update object record to database and display it
		@param rec		   record data
		@param recordNo	   number record to be updated
		@return 0 if success


		\except
 	\par Example

		\verbatim

	double p,t,h;

	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		//You can input the recordno value as 0
		param.updateRecord(new Object[]{new Double(22.0),new Double(10.0),new Double(3.0)},2);

		param.repaint();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/
	public int updateRecord(Object []rec,int recordNo) throws IOException
	{
		// An invalid record returns ERROR before any bytes are sent.
		if(!checkRecord(rec))
			return ERROR;

		out.writeInt(UPDATE_RECORD);
		out.writeInt(recordNo);

		return writerecord(rec);

	}

	/*!
		add string record to database and display it
		@param rec		   record data
		@return 0 if success


		\except
 	\par Example

		\verbatim

	double p,t,h;

	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		param.addRecord(new String[]{"22.0","10.0","3.0"});

		param.repaint();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/

	public int addRecord(String []rec) throws IOException
	{
		Object []newrec = convertRecord(rec);

		if(newrec == null)
			return ERROR;

		out.writeInt(INSERT_RECORD);

		return writerecord(newrec);

	}

		/*!
		add object record to database and display it
		@param rec		   record data
		@return 0 if success


		\except
 	\par Example

		\verbatim

	double p,t,h;

	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		param.addRecord(new Object[]{new Double(22.0),new Double(10.0),new Double(3.0)});

		param.repaint();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/

	public int addRecord(Object []rec) throws IOException
	{
		if(!checkRecord(rec))
			return ERROR;

		out.writeInt(INSERT_RECORD);

		return writerecord(rec);

	}


		/*!
		delete record  from database and display it
		@param recordNo	   number record to be deleted
		@return 0 if success


		\except
 	\par Example

		\verbatim
	//Delete the fourth record
	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);
		param.deleteRecord(4);

		param.repaint();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/

	public int deleteRecord(int recno) throws IOException
	{
		out.writeInt(DELETE_RECORD);
		out.writeInt(recno);
		// The peer replies OK if the record was removed and ERROR otherwise.
		return in.readInt();
	}


	/*!
		refresh display


		\except
 	\par Example

		\verbatim
	//Delete the fourth record
	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);
		param.deleteRecord(4);

		param.repaint();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/
	public void repaint() throws IOException
	{
		out.writeInt(REPAINT);
		// The reply value is ignored, but it must still be read so the next call's reply is not
		// misread.
		in.readInt();

	}

	/**
	 * Returns false for null, for a length other than the field count, or for the first field
	 * whose value does not match its type. The reason is printed.
	 */
	public boolean checkRecord(Object []rec)
	{
		if (rec==null)
			return false;
		if (rec.length!=dtype.length)
		{
			System.out.println("Record size must equal to "+dtype.length);
			return false;
		}

		for(int j=0;j<rec.length;j++)
		{
			if(!DataType.match(dtype[j],rec[j]))
			{
				System.out.println("Record type of field "+j+" must equal to "+DataType.getTypeName(dtype[j]));
				return false;
			}

		}
		return true;
	}

	/**
	 * Fields are written in order with no count or type tags. The peer decodes them using its own
	 * type list, so the order and number must match dtype.
	 */
	int writerecord(Object []rec) throws IOException
	{
		for(Object val:rec)
		{
			DataType.write(out,val);
		}

		return in.readInt();
	}
	/*!
		Get number of records in database.
		To get the last record of the database, <i> recno </i> argument of
		getRecord method must be passed " (<i>getRecordNo</i> value) - 1"

		@return number records in database

		\except
 	\par Example

		\verbatim
	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		int recordCount = param.getRecordNo();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}

		\endverbatim
	*/

	public int getRecordNo() throws IOException
	{
		out.writeInt(GET_RECORDNO);
		// Returns the record count; the last valid index is count - 1.
		return in.readInt();
	}

	/*!
		Get data type of records in database.
		The data type of each field can be one of :<br>

		- DataType.STRING : String

		- DataType.BYTE : Byte

		- DataType.INT : Integer

		- DataType.LONG : Long

		- DataType.FLOAT : Float

		- DataType.DOUBLE : DOUBLE

		- DataType.TIME : Time

		- DataType.DATE : Date

		@return data type of records in database

		\except
 	\par Example

		\verbatim
	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		int dataType[]= param.getDataType();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}

		\endverbatim
	*/
	public int[] getDataType() throws IOException
	{
		out.writeInt(GET_RECORD_DATATYPE);
		// The reply is a length followed by that many type ints.
		int type[] = IOUtil.readInts(in,in.readInt());
		return type;

	}
	/*!
		Get number of fields in each record.
		@return number of fields

		\except
 	\par Example

		\verbatim
	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		int columnCount = param.getRecordSize();

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/

	public int getRecordSize()
	{
		return dtype.length;
	}

	/*!
		Get record object from database which is located at input <i> recno </i>.
		The type of object is :
		\li String : if data type is DataType.STRING
		\li Byte : if data type is DataType.BYTE
		\li Integer : if data type is DataType.INT
		\li Long : if data type is DataType.LONG
		\li Float : if data type is DataType.FLOAT
		\li Double : if data type is DataType.DOUBLE
		\li Time : if data type is DataType.TIME
		\li Date : if data type is DataType.DATE

		@param recno record index of database
		@return record at input recno index


		\except
 	\par Example

		\verbatim
	try{
		ParamServer param = new ParamServer(dataInputStream,dataOutputStream);

		Object[] record = param.getRecord(0);

		//Print all values in the first record
		for(int i=0;i<record.length;i++)
		{
			System.out.println(record[i]);
		}

	}catch(IOException e)
	{
	     System.out.println(e.getMessage());
	     return;
	}
		\endverbatim
	*/

	public Object []getRecord(int recno) throws IOException
	{
		out.writeInt(GET_RECORD);
		out.writeInt(recno);
		// The reply starts with a flag. False means there is no record at recno, and the method
		// returns null without reading any fields.
		if( in.readBoolean())
			return ViewerMessage.readRecord(in,dtype);

		return null;
	}

	/*!
		Convert input string array of record data to
		object array of record data such as int,long,float,double,string etc. and
		check the size and type of record also.
		@param rec 	record data
		@return object array of record data

	*/


	public Object []convertRecord(String []rec)
	{
		// Returns null on null input, on a length mismatch, or on the first field that fails to
		// convert; a partial array is never returned. For example, with three numeric fields,
		// {"22.0","x","3.0"} gives null.
		if (rec==null)
			return null;

		if (rec.length!=dtype.length)
		{
			System.out.println("Record size must equal to "+getRecordSize());
			return null;
		}
		Object []newrecord = new Object[dtype.length];
		int j;
		for(j=0;j<rec.length;j++)
		{
		   try{
			newrecord[j] = DataType.createObject(rec[j],
				DataType.mapType(dtype[j]));
		   } catch(Exception ex) {
			System.out.println("Can't convert "+rec[j]+" to type "+DataType.getTypeName(dtype[j])+" in field "+j);
			return null;
		   }
		}

		return newrecord;
	}


}
