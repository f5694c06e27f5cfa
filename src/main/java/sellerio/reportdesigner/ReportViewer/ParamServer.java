/*
 * Client side of a record-editing protocol over a pair of data streams: each call writes a command
 * code and its arguments, then blocks to read the peer's reply. The constructor first asks for the
 * field types and keeps them in dtype, which every check and conversion uses. String records are
 * converted through DataType, and Object records are type-checked; when invalid, both return ERROR
 * without writing anything. The command codes match the switch in ParamThread.
 */
package sellerio.reportdesigner.ReportViewer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportViewer.swing.ViewerMessage;

public class ParamServer {
    public final static int UPDATE_RECORD = 1;
    public final static int INSERT_RECORD  = 2;
    public final static int DELETE_RECORD = 3;
    public final static int GET_RECORD    = 4;
    public final static int GET_RECORDNO  = 5;
    public final static int GET_RECORD_DATATYPE = 6;

    /**
     * REPAINT and OK are both 0; they are told apart by direction, one being a command and the
     * other a reply.
     */
    public final static int REPAINT = 0;
    public final static int OK = 0;
    public final static int ERROR = 1;
    DataInputStream in;
    DataOutputStream out;
    int[] dtype;

    public ParamServer(DataInputStream in,  DataOutputStream out)throws IOException {
        this.in = in;
        this.out = out;
        // The constructor blocks until the peer answers the type request.
        dtype = getDataType();    //throw IOException
    }
    public int updateRecord(String[] rec, int recordNo)throws IOException {
	Object[] newrec = convertRecord(rec);
	if(newrec==null)
		return ERROR;

	out.writeInt(UPDATE_RECORD);
	out.writeInt(recordNo);
	return writerecord(newrec);
    }
    public int updateRecord(Object[] rec, int recordNo)throws IOException {
	if(!checkRecord(rec))
		return ERROR;
	out.writeInt(UPDATE_RECORD);
	out.writeInt(recordNo);
	return writerecord(rec);
    }
	
    public int addRecord(String[] rec)throws IOException {
	Object[] newrec = convertRecord(rec);
	if(newrec==null)
		return ERROR;

	out.writeInt(INSERT_RECORD);
	return writerecord(newrec);
    }

    public int addRecord(Object[] rec)throws IOException {
	if(!checkRecord(rec))
		return ERROR;
	out.writeInt(INSERT_RECORD);
	return writerecord(rec);
    }

    public int deleteRecord(int recordNo)throws IOException {
	out.writeInt(DELETE_RECORD);
	out.writeInt(recordNo);
	// Returns the peer's status, OK or ERROR.
	return in.readInt();
    }

    public void repaint()throws IOException {
	out.writeInt(REPAINT);
	// The reply is read and discarded so the stream stays in step for the next command.
	in.readInt();
    }

    public boolean checkRecord(Object[] rec) {
        if (rec == null)
	  return false ;
	// A record is rejected unless it has one field per type; for example, two fields against three
	// types returns false.
	if (rec.length != dtype.length) {
	 	System.out.println("Record size must equal to "+dtype.length);
			return false;
	}
	for (int j=0; j<rec.length; j++)
		if (!DataType.match(dtype[j], rec[j])) {
			System.out.println("Record type of field "+j+" must equal to "+DataType.getTypeName(dtype[j]));
			return false;
		}
	return true;
    }

    int writerecord(Object[] rec)throws IOException {
	// Fields are written in order with no count, since the peer already knows the record size.
	for(Object obj:rec)
		DataType.write(out, obj);
	return in.readInt();
    }

    public int getRecordNo()throws IOException {
	out.writeInt(GET_RECORDNO);
	return in.readInt();
    }

    public int[] getDataType()throws IOException {
	out.writeInt(GET_RECORD_DATATYPE);
	// The reply is a count followed by that many ints.
	return IOUtil.readInts(in,in.readInt());
    }
	
     public int getRecordSize() {
        return dtype.length;
    }

    public Object[] getRecord(int recordNo) throws IOException {
	out.writeInt(GET_RECORD);
	out.writeInt(recordNo);
	// A boolean flag comes before the record; false means no such record and gives null.
	return in.readBoolean() ? ViewerMessage.readRecord(in,dtype) : null;
    }

    public Object[] convertRecord( String[] rec) {
	if(rec==null)
		return null;

	if (rec.length != dtype.length) {
	 	System.out.println("Record size must equal to "+getRecordSize());
			return null;
	}

	Object[] newrecord = new Object[dtype.length];
	// j is declared outside the loop so the catch can name the field that failed.
	int j=0;
      try {
	for (j=0; j<rec.length; j++) 
		newrecord[j] = DataType.createObject(rec[j],DataType.mapType(dtype[j]));
      } catch(Exception ex) {
		System.out.println("Can't convert "+rec[j]+" to type "+DataType.getTypeName(dtype[j])+" in field "+j);
			return null;
      }
   return newrecord;
  }

}
