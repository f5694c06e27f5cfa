/*
 * Base of the content groups. It keeps child items in order in a Vector, compares two groups by
 * type, occurrence and the items in order, and hashes on the items and occurrence.
 */
package sellerio.common.util.dtd.elements;

import java.util.Vector;

/**
 * A group of items in a content model: a sequence, a choice or mixed content.
 */
public abstract class DTDContainer extends DTDItem {
    protected Vector<DTDItem> items;

    public DTDContainer() {
        items = new Vector<DTDItem>();
    }

    public void add(DTDItem item) {
        items.addElement(item);
    }

    /**
     * Removes the first item that is equal by the items' own equals, so a different but
     * structurally equal item is removed too.
     */
    public void remove(DTDItem item) {
        items.removeElement(item);
    }

    /**
     * Returns a copy, so changing the array leaves the group unchanged.
     */
    public DTDItem[] getItems() {
        DTDItem[] retval = new DTDItem[items.size()];
        items.copyInto(retval);
        return retval;
    }

    /**
     * @see #getItems()
     */
    public DTDItem[] getItem() {
        return getItems();
    }

    /**
     * Replaces the whole list; a null array throws here.
     */
    public void setItem(DTDItem[] newItems) {
        items = new Vector<DTDItem>(newItems.length);
        for (DTDItem newItem : newItems) {
            items.addElement(newItem);
        }
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof DTDContainer) || !super.equals(ob)) {
            return false;
        }
        return items.equals(((DTDContainer) ob).items);
    }

    public int hashCode() {
        return items.hashCode() + cardinal;
    }
}
