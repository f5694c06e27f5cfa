/*
 * Maps the high, low, open and close series to column indices, where -1 means not mapped. Both
 * write methods emit four ints in the order hi, low, open, close, and read consumes them in that
 * same order. The versioned writer needs the stream to be a VersioningDataOutput.
 */
package sellerio.chart;

import sellerio.common.util.internal.VersioningDataOutput;

public class HiLowMap {

    public int hi=-1, low=-1, close=-1, open=-1;

    public HiLowMap() {};

    public HiLowMap(int hi, int low, int open, int close) {
        this.hi = hi;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public void copy(HiLowMap map)
    {
      this.hi    = map.hi;
      this.low   = map.low;
      this.open  = map.open;
      this.close = map.close;
    }

    public void write(java.io.DataOutput out)
        throws java.io.IOException
    {
      out.writeInt(hi);
      out.writeInt(low);
      out.writeInt(open);
      out.writeInt(close);
    }

    public void write(java.io.DataOutput out, short version)
        throws java.io.IOException
    {
      VersioningDataOutput vdo = (VersioningDataOutput)out;
      vdo.writeInt(hi, version);
      vdo.writeInt(low, version);
      vdo.writeInt(open,version);
      vdo.writeInt(close,version);
    }

    public static HiLowMap read(java.io.DataInput in, int version)
        throws java.io.IOException
    {
      // Java evaluates arguments left to right, so the four reads land in hi, low, open and close
      // in stream order.
      HiLowMap map = new HiLowMap(in.readInt(), in.readInt(), in.readInt(),
                                  in.readInt());
        // Streams older than version 48 carry a fifth int, which is read and discarded.
        if (version < 48) {
            in.readInt(); // Read unused value
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuffer buf=new StringBuffer();
        buf.append("<< HiLowMap >>\n");
        buf.append("hi\t= ").append(this.hi);
        buf.append("low\t= ").append(this.low);
        buf.append("open\t= ").append(this.open);
        buf.append("close\t= ").append(this.close);
        return buf.toString();
    }

};
