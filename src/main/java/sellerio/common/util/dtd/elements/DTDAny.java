/*
 * Stands for ANY content. Its occurrence code is all it carries, and it is stored as one int.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Any content, "ANY".
 */
public class DTDAny extends DTDItem {

    public DTDAny() {
    }

    public boolean equals(Object ob) {
        return ob instanceof DTDAny && super.equals(ob);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(cardinal);
    }

    /**
     * Builds and returns a new item filled from the stream; the instance it is called on stays as
     * it was.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDAny item = new DTDAny();
        item.setCardinal(in.readInt());
        return item;
    }
}
