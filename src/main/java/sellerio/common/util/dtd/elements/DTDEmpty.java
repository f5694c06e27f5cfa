/*
 * Stands for EMPTY content. Only its occurrence code is kept, and it is written and read as one
 * int.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * No content, "EMPTY".
 */
public class DTDEmpty extends DTDItem {

    public DTDEmpty() {
    }

    public boolean equals(Object ob) {
        return ob instanceof DTDEmpty && super.equals(ob);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(cardinal);
    }

    /**
     * Builds and returns a new item filled from the stream; the instance it is called on stays as
     * it was.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDEmpty item = new DTDEmpty();
        item.setCardinal(in.readInt());
        return item;
    }
}
