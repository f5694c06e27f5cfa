package sellerio.common.swing;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that lists its items in their natural order.
 */
public class SortedComboBoxModel<E extends Comparable<? super E>> extends DefaultComboBoxModel<E>
{
    public SortedComboBoxModel(E[] items)
    {
        super(sorted(items));
    }

    private static <E extends Comparable<? super E>> E[] sorted(E[] items)
    {
        // Sorts a clone, so the caller's array keeps its order; a null item makes the sort throw.
        E[] copy = items.clone();
        Arrays.sort(copy);
        return copy;
    }
}
