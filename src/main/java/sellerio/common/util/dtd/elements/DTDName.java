/*
 * Refers to a child element by name, with an occurrence of its own. Two names are equal only if
 * both the value and the occurrence match, and the hash mixes the same two fields so that equal
 * names hash alike.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.IOUtil;

/**
 * A child element named in a content model.
 */
public class DTDName extends DTDItem {
    protected String value;

    public DTDName() {
    }

    public DTDName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof DTDName) || !super.equals(ob)) {
            return false;
        }
        String other = ((DTDName) ob).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return (value == null ? 0 : value.hashCode()) + cardinal;
    }

    /**
     * The name string is written through IOUtil and the occurrence code follows; read takes them
     * back in that order.
     */
    public void write(DataOutputStream out) throws IOException {
        IOUtil.writeStr(out, value);
        out.writeInt(cardinal);
    }

    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDName name = new DTDName(IOUtil.readStr(in));
        name.setCardinal(in.readInt());
        return name;
    }
}
