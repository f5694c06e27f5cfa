package sellerio.reportdesigner.ReportViewer.swing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

/**
 * Client side of the record protocol served by ParamThread. Each request writes a command int and
 * its arguments, then blocks reading the reply.
 */
public class ParamServer
{   //record must be in the exactly same order and exactly same type
    public static final int UPDATE_RECORD = 1; //to update specific record
    public static final int INSERT_RECORD = 2; //to insert new record to end of the report
    public static final int DELETE_RECORD = 3; //to delete specific record
    public static final int GET_RECORD = 4; //to get specific record
    public static final int GET_RECORDNO = 5; //to get total # of data records
    public static final int GET_RECORD_DATATYPE = 6; //to get data record datatypes
    /**
     * REPAINT and OK share 0. One is only sent as a command and the other only comes back as a
     * reply.
     */
    public static final int REPAINT = 0; //to repaint the screen, call after other methods are called if needed
    public static final int OK = 0; //return value
    public static final int ERROR = 1; //return value

    DataInputStream in;
    DataOutputStream out;
    int dtype[];

    public ParamServer(DataInputStream din, DataOutputStream dout)
    throws IOException
    {
        in = din;
        out = dout;
        // Round trip in the constructor. Every later size check, type check and conversion uses
        // this array.
        dtype = getDataType();
    }

    //row starts from 0
    public int updateRecord(String[] rec, int recordNo) throws IOException
    {
        // All strings are converted before anything is written, so a bad value sends nothing and
        // the stream stays in step.
        Object[] newrec = convertRecord(rec);
        if(newrec == null)
        {
            return ERROR;
        }

        out.writeInt(UPDATE_RECORD);
        out.writeInt(recordNo);

        return writerecord(newrec);
    }

    //row starts from 0
    public int updateRecord(Object rec[], int recordNo) throws IOException
    {
        if(!checkRecord(rec))
            return ERROR;
        out.writeInt(UPDATE_RECORD);
        out.writeInt(recordNo);
        return writerecord(rec);
    }

    public int addRecord(String[] rec) throws IOException
    {
        Object[] newrec = convertRecord(rec);
        if(newrec == null)
            return ERROR;
        out.writeInt(INSERT_RECORD);
        return writerecord(newrec);
    }

    //record must be in the exactly same order and exactly same type
    public int addRecord(Object rec[]) throws IOException
    {
        if(!checkRecord(rec))
            return ERROR;
        out.writeInt(INSERT_RECORD);
        return writerecord(rec);
    }


    //row starts from 0
    public int deleteRecord(int recordNo) throws IOException
    {
        out.writeInt(DELETE_RECORD);
        out.writeInt(recordNo);
        // The reply is OK or ERROR, as for the record updates.
        return in.readInt();
    }

    public void repaint() throws IOException
    {
        out.writeInt(REPAINT);
        // The reply is read and discarded so the next request's reply lines up.
        in.readInt();
    }

    //check whether record has the expected size and field types
    public boolean checkRecord(Object rec[])
    {
        if(rec == null)
            return false;
        if(rec.length != dtype.length)
        {
            System.out.println("Record size must equal to " + dtype.length);
            return false;
        }
        for(int j = 0; j < rec.length; j++)
            if(!DataType.match(dtype[j],rec[j]))
            {
                System.out.println("Record type of field " + j + " must equal to " + DataType.getTypeName(dtype[j]));
                return false;
            }

        return true;
    }

    /**
     * Fields are written without a count. The receiver decodes them by its own field types, so
     * length and order must match dtype.
     */
    int writerecord(Object rec[]) throws IOException
    {
        for(Object element : rec)
        	DataType.write(out, element);
        return in.readInt();
    }

    //return the number of records
    public int getRecordNo() throws IOException
    {
        out.writeInt(GET_RECORDNO);
        return in.readInt();
    }

    //returns the datatype of each detail row
    public int[] getDataType() throws IOException
    {
        out.writeInt(GET_RECORD_DATATYPE);
        // The reply is a count followed by that many ints.
        return IOUtil.readInts(in, in.readInt());
    }

    //returns the size of each detail row
    public int getRecordSize()
    {
        return dtype.length;
    }

    //get a specific detail row, row starts from 0
    public Object[] getRecord(int recordNo) throws IOException
    {
        out.writeInt(GET_RECORD);
        out.writeInt(recordNo);
        // false means there is no record at that row and nothing more follows. true is followed by
        // one value per field.
        boolean notnull = in.readBoolean();
        return notnull ? ViewerMessage.readRecord(in,dtype) : null;
    }

    public Object[] convertRecord(String rec[])
    {
        if(rec == null)
            return null;
        if(rec.length != dtype.length)
        {
            System.out.println("Record size must equal to " + getRecordSize());
            return null;
        }
        Object new_rec[] = new Object[dtype.length];
        // Declared outside the try so the catch can name the field that failed.
        int j = 0;
        try {
        for(j = 0; j < rec.length; j++)
            new_rec[j] = DataType.createObject(rec[j], DataType.mapType(dtype[j]));
        } catch(Exception ex)
        {
            System.out.println("Can't convert " + rec[j] + " to type " +
                DataType.getTypeName(dtype[j]) + " in field " + j);
            return null;
        }
        return new_rec;
    }

    


}
