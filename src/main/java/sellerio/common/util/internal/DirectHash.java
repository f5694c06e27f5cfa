/*
 * Maps int keys to values through a fixed array of slots chosen by key % capacity. A slot holds a
 * Pair until a second put lands there, which turns it into a Hashtable holding both entries. With
 * the default 300 slots, keys 5 and 305 share slot 5. Keys must be non-negative, since a negative
 * remainder is not a valid slot.
 */
package sellerio.common.util.internal;

import java.util.Hashtable;

public class DirectHash {
    Object[] fonts;

    public DirectHash() {
        this(300);
    }

    public DirectHash(int capacity) {
        fonts = new Object[capacity];
    }

    public synchronized void put(int key, Object value) {
        int dest = key % fonts.length;
        if (fonts[dest] == null)
            fonts[dest] = new Pair(key, value);
        else if (fonts[dest] instanceof Pair) {
            Hashtable h = new Hashtable();
            h.put(new Integer(((Pair) fonts[dest]).key), ((Pair) fonts[dest]).value);
            h.put(new Integer(key), value);
            fonts[dest] = h;
        } else
            ((Hashtable) fonts[dest]).put(new Integer(key), value);
    }

    public synchronized Object get(int key) {
        int dest = key % fonts.length;
        if (fonts[dest] == null)
            return null;

        if (fonts[dest] instanceof Pair)
            return ((Pair) fonts[dest]).key == key ? ((Pair) fonts[dest]).value : null;
        else
            return ((Hashtable) fonts[dest]).get(new Integer(key));
    }

    class Pair {
        int key;
        Object value;

        Pair(int key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
