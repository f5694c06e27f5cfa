/*
 * Holds an ordered list of notation names and serializes it as a count followed by each string,
 * and reads that same layout back. getItems returns a copied array, while getItemsVec hands out
 * the live Vector, so changes through it alter this list. The read method leaves this object
 * untouched and returns a new list built from the stream.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.IOUtil;

/**
 * A class to hold a NOTATION LIST.
 */
public class DTDNotationList implements DTDOutput {
    protected Vector<String> items;

    public DTDNotationList() {
        items = new Vector<String>();
    }

    public void add(String item) {
        items.addElement(item);
    }

    public void remove(String item) {
        items.removeElement(item);
    }

    /**
     * Copies into a fresh array, so callers can change the result without affecting the list.
     */
    public String[] getItems() {
        String[] retval = new String[items.size()];
        items.copyInto(retval);
        return retval;
    }

    public Vector<String> getItemsVec() {
        return items;
    }

    /**
     * Compares item lists element by element in order, so the same names in a different order are
     * not equal.
     */
    public boolean equals(Object ob) {
        if (ob == this) {
            return true;
        }
        if (!(ob instanceof DTDNotationList)) {
            return false;
        }
        DTDNotationList other = (DTDNotationList) ob;
        return items.equals(other.items);
    }

    /**
     * @see #getItems()
     */
    public String[] getItem() {
        return getItems();
    }

    /**
     * Replaces the whole Vector rather than clearing it, so a Vector taken earlier from
     * getItemsVec no longer reflects this list.
     */
    public void setItem(String[] newItems) {
        items = new Vector<String>(newItems.length);
        for (String newItem : newItems) {
            items.addElement(newItem);
        }
    }

    /**
     * Index must already exist (0 to size-1); Vector.setElementAt throws otherwise and never grows
     * the list.
     */
    public void setItem(String item, int i) {
        items.setElementAt(item, i);
    }

    public String getItem(int i) {
        return items.elementAt(i);
    }

    /**
     * Layout is an int count then each item via IOUtil.writeStr; read must consume exactly this
     * order.
     */
    public void write(DataOutputStream out) throws IOException {
        String[] items = getItems();
        out.writeInt(items.length);
        for (String item : items) {
            IOUtil.writeStr(out, item);
        }
    }

    /**
     * Example: a stream holding count 2 then "a", "b" yields a new list ["a","b"].
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDNotationList nlist = new DTDNotationList();
        int ct = in.readInt();
        String[] items = new String[ct];
        for (int i = 0; i < ct; i++) {
            items[i] = IOUtil.readStr(in);
        }
        nlist.setItem(items);
        return nlist;
    }
}
