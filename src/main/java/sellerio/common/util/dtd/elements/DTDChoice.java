/*
 * Holds the alternatives of a choice group. It writes them as an item count, then each item
 * through DTDUtil, then the group's occurrence code; read takes them back in that same order.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.DTDUtil;

/**
 * A choice of items, "(a | b | c)".
 */
public class DTDChoice extends DTDContainer {

    public DTDChoice() {
        super();
    }

    public boolean equals(Object ob) {
        return ob instanceof DTDChoice && super.equals(ob);
    }

    public void write(DataOutputStream out) throws IOException {
        DTDItem[] items = getItem();
        out.writeInt(items.length);
        for (DTDItem item : items) {
            DTDUtil.writeItem(out, item);
        }
        out.writeInt(cardinal);
    }

    /**
     * Returns a new choice. The count read first sizes the array, so write and read must keep the
     * same field order.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDChoice choice = new DTDChoice();
        int ct = in.readInt();
        DTDItem[] items = new DTDItem[ct];
        for (int i = 0; i < ct; i++) {
            items[i] = DTDUtil.readItem(in, version);
        }
        choice.setItem(items);
        choice.setCardinal(in.readInt());
        return choice;
    }
}
