package sellerio.common.util.dtd.elements;

/**
 * A piece of the content model of an element: a name, #PCDATA, EMPTY, ANY, or a group of items,
 * with how often it may occur.
 */
public abstract class DTDItem implements DTDOutput {
    /** Occurrence: exactly once. */
    public static final int NONE = 0;
    /** Occurrence: zero or one, "?". */
    public static final int OPTIONAL = 1;
    /** Occurrence: zero or many, "*". */
    public static final int ZEROMANY = 2;
    /** Occurrence: one or many, "+". */
    public static final int ONEMANY = 3;

    /**
     * Each item occurs exactly once unless set.
     */
    protected int cardinal = NONE;

    public int getCardinal() {
        return cardinal;
    }

    public void setCardinal(int cardinal) {
        this.cardinal = cardinal;
    }

    /**
     * Only the cardinal is compared here. Subclasses add their class test and their own fields.
     */
    public boolean equals(Object ob) {
        return ob instanceof DTDItem && ((DTDItem) ob).cardinal == cardinal;
    }

    public int hashCode() {
        return cardinal;
    }
}
