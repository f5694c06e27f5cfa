/*
 * Sequence fragment of a DTD that reuses its container's item list and cardinality. It serializes
 * as an item count, each item through DTDUtil, then the cardinality int. read rebuilds a fresh
 * sequence in that exact order.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.DTDUtil;

/**
 * This class holds a DTD fragment that contains a sequence of items.
 */
public class DTDSequence extends DTDContainer {

    public DTDSequence() {
        super();
    }

    /**
     * The type check ensures a sequence never equals another kind of container that holds the same
     * items.
     */
    public boolean equals(Object ob) {
        if (ob == this) {
            return true;
        }
        if (!(ob instanceof DTDSequence)) {
            return false;
        }
        return super.equals(ob);
    }

    public void write(DataOutputStream out) throws IOException {
        DTDItem[] items = getItem();
        int ct = items.length;
        out.writeInt(ct);
        for (int i = 0; i < ct; i++) {
            DTDUtil.writeItem(out, items[i]);
        }
        // Cardinality goes after the items, so read must take it last.
        out.writeInt(cardinal);
    }

    /**
     * Item order from the stream is kept; the version is handed to DTDUtil.readItem for each item.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDSequence seq = new DTDSequence();
        int ct = in.readInt();
        DTDItem[] items = new DTDItem[ct];
        for (int i = 0; i < ct; i++) {
            items[i] = DTDUtil.readItem(in, version);
        }
        seq.setItem(items);
        seq.setCardinal(in.readInt());
        return seq;
    }

}
