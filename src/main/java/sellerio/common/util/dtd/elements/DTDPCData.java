/*
 * Stands for #PCDATA. Only its occurrence code is kept, and it is written and read as one int.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Text content, "#PCDATA".
 */
public class DTDPCData extends DTDItem {

    public DTDPCData() {
    }

    public boolean equals(Object ob) {
        return ob instanceof DTDPCData && super.equals(ob);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(cardinal);
    }

    /**
     * Builds and returns a new item filled from the stream; the instance it is called on stays as
     * it was.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDPCData item = new DTDPCData();
        item.setCardinal(in.readInt());
        return item;
    }
}
