/*
 * Enumerated attribute values share the notation list's stored layout and only the class differs,
 * so an enumeration equals only another enumeration.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The values that an enumerated attribute may take, "(a | b | c)".
 */
public class DTDEnumeration extends DTDNotationList {

    public DTDEnumeration() {
        super();
    }

    public boolean equals(Object ob) {
        return ob instanceof DTDEnumeration && super.equals(ob);
    }

    /**
     * Reads through the parent's layout, then copies the items into a new enumeration so that the
     * type survives the round trip.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDEnumeration list = new DTDEnumeration();
        list.setItem(((DTDNotationList) super.read(in, version)).getItems());
        return list;
    }
}
