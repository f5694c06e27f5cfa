/*
 * Wraps a DataOutput so that each value is written as a record: a short version, a short type tag
 * from VersioningDataType, then the value in the wrapped stream's own encoding. The versioned
 * overloads do the writing. The plain DataOutput methods forward to them with OLD_VERSION, so code
 * that only knows DataOutput still produces tagged records. A FileInMemTable can be attached
 * through the constructor or the setter, and here it is only stored and handed back. The static
 * debug flag is shared by all instances and echoes each record's tag to standard output.
 */
package sellerio.common.util.internal;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

//#VERSIONER#
public class VersioningDataOutput implements DataOutput, VersioningDataType {
    /**
     * Every record goes through this wrapped stream. getOriginalDataOutput exposes it, and bytes
     * written there directly get no version or tag header.
     */
    DataOutput out = null;
    /**
     * Version stamped on records written through the plain DataOutput methods; for example
     * writeInt(7) emits short 1, short INT (6), then int 7, eight bytes in all.
     */
    final short OLD_VERSION = 1;
    public static boolean debug = false;
    /**
     * Held only for callers through the getter and setter; no write method here reads it.
     */
    private FileInMemTable subFilesTable = null;

    public VersioningDataOutput(DataOutput out) {
        this(out, null);
    }

    public VersioningDataOutput(DataOutput out, FileInMemTable subFilesTable) {
        this.out = out;
        this.subFilesTable = subFilesTable;
    }

    public void setSubFilesTable(FileInMemTable table){
      subFilesTable = table;
    }

    public FileInMemTable getSubFilesTables(){
      return subFilesTable;
    }

    /**
     * Writes the low eight bits of b after the header, five bytes per record. The layout and BYTE
     * tag are the same as writeByte, so the two records look identical in the stream.
     */
    public void write(int b, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(BYTE);
        out.write(b);
        if (debug)
            System.out.println("WRITE TYPE = " + BYTE);
    }

    /**
     * Byte-array records carry a longer header: version, BYTE_ARRAY tag, the length, an int 0,
     * then the length again before the bytes. A 3-byte array takes 2+2+4+4+4+3 = 19 bytes.
     */
    public void write(byte[] b, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(BYTE_ARRAY);
        out.writeInt(b.length);
        out.writeInt(0);

        out.writeInt(b.length);
        out.write(b);
        if (debug)
            System.out.println("WRITE TYPE = " + BYTE_ARRAY);
    }

    /**
     * The header records len, so when off/len select a slice the stored length matches the
     * bytes written.
     */
    public void write(byte[] b, int off, int len, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(BYTE_ARRAY);
        out.writeInt(len);
        out.writeInt(0);

        out.writeInt(len);
        out.write(b, off, len);
        if (debug)
            System.out.println("WRITE TYPE = " + BYTE_ARRAY);
    }

    public void writeBoolean(boolean v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(BOOLEAN);
        out.writeBoolean(v);
        if (debug)
            System.out.println("WRITE TYPE = " + BOOLEAN);
    }

    public void writeByte(int v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(BYTE);
        out.writeByte(v);
        if (debug)
            System.out.println("WRITE TYPE = " + BYTE);
    }

    public void writeShort(int v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(SHORT);
        out.writeShort(v);
        if (debug)
            System.out.println("WRITE TYPE = " + SHORT);
    }

    public void writeChar(int v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(CHAR);
        out.writeChar(v);
        if (debug)
            System.out.println("WRITE TYPE = " + CHAR);
    }

    public void writeInt(int v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(INT);
        out.writeInt(v);
        if (debug)
            System.out.println("WRITE TYPE = " + INT);
    }

    public void writeLong(long v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(LONG);
        out.writeLong(v);
        if (debug)
            System.out.println("WRITE TYPE = " + LONG);
    }

    public void writeFloat(float v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(FLOAT);
        out.writeFloat(v);
        if (debug)
            System.out.println("WRITE TYPE = " + FLOAT);
    }

    public void writeDouble(double v, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(DOUBLE);
        out.writeDouble(v);
        if (debug)
            System.out.println("WRITE TYPE = " + DOUBLE);
    }

    /**
     * Each char is written as its low byte, and no length goes ahead of the data, unlike writeUTF,
     * whose data carries its own two-byte length.
     */
    public void writeBytes(String s, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(BYTES_STRING);
        out.writeBytes(s);
        if (debug)
            System.out.println("WRITE TYPE = " + BYTES_STRING);
    }

    /**
     * Two bytes per char with no length ahead, so "ab" gives the 4-byte header plus 4 data bytes.
     */
    public void writeChars(String s, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(CHARS);
        out.writeChars(s);
        if (debug)
            System.out.println("WRITE TYPE = " + CHARS);
    }

    /**
     * DataOutput.writeUTF prefixes a two-byte length and throws UTFDataFormatException when the
     * encoded string exceeds 65535 bytes.
     */
    public void writeUTF(String str, short version) throws IOException {
        out.writeShort(version);
        out.writeShort(UTF_STRING);
        out.writeUTF(str);
        if (debug)
            System.out.println("WRITE TYPE = " + UTF_STRING);
    }

    /**
     * A possibly null string becomes a boolean record saying whether it is null, followed by a UTF
     * record only when it is not; both records carry the same version. A null takes 5 bytes, while
     * "ab" takes 5 + (4 + 2 + 2) = 13.
     */
    public final void writeStr(String string, short version) throws IOException {
        if (string == null)
          writeBoolean(true, version);
        else{
          writeBoolean(false, version);
          writeUTF(string, version);
        }
    }


//******************************************
// version of DataOutput
//******************************************

    public void write(int b) throws IOException {
        // Each plain DataOutput method below forwards to its versioned overload with OLD_VERSION,
        // so its record layout matches that overload exactly.
        write(b, OLD_VERSION);
    }

    public void write(byte[] b) throws IOException {
        write(b, OLD_VERSION);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        write(b, off, len, OLD_VERSION);
    }

    public void writeBoolean(boolean v) throws IOException {
        writeBoolean(v, OLD_VERSION);
    }


    public void writeByte(int v) throws IOException {
        writeByte(v, OLD_VERSION);
    }

    public void writeShort(int v) throws IOException {
        writeShort(v, OLD_VERSION);
    }

    public void writeChar(int v) throws IOException {
        writeChar(v, OLD_VERSION);
    }

    public void writeInt(int v) throws IOException {
        writeInt(v, OLD_VERSION);
    }

    public void writeLong(long v) throws IOException {
        writeLong(v, OLD_VERSION);
    }

    public void writeFloat(float v) throws IOException {
        writeFloat(v, OLD_VERSION);
    }

    public void writeDouble(double v) throws IOException {
        writeDouble(v, OLD_VERSION);
    }

    public void writeBytes(String s) throws IOException {
        writeBytes(s, OLD_VERSION);
    }

    public void writeChars(String s) throws IOException {
        writeChars(s, OLD_VERSION);
    }

    public void writeUTF(String str) throws IOException {
        writeUTF(str, OLD_VERSION);
    }

//******************************************

    public void flush() throws IOException {
        // DataOutput declares no flush, so only a wrapped DataOutputStream is flushed; any other
        // implementation is left as is.
        if (out instanceof DataOutputStream)
            ((DataOutputStream)out).flush();
    }

    public DataOutput getOriginalDataOutput(){
        return out;
    }
}
