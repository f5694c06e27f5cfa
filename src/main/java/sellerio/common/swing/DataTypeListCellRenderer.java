package sellerio.common.swing;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Shows each column of a list with its data type after it, as "name (type)". The types are given
 * in the list's first order; each is tied to its column the first time the list is drawn, so it
 * stays with the column when the list is sorted later. A null type shows the name alone.
 */
public class DataTypeListCellRenderer extends DefaultListCellRenderer
{
    private String[] dataTypes;
    private Map<Object, String> typeOf;

    public DataTypeListCellRenderer(String[] dataTypes)
    {
        this.dataTypes = dataTypes;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        // Built once, on the first draw, from the model's order at that time. Types or items
        // changed later are not picked up.
        if (typeOf == null)
        {
            // Keyed by the elements themselves, so equal elements share one type.
            typeOf = new HashMap<Object, String>();
            ListModel model = list.getModel();
            // Stops at the shorter of the list and the types. Columns past the types show their
            // name alone.
            for (int i = 0; i < model.getSize() && i < dataTypes.length; i++)
                typeOf.put(model.getElementAt(i), dataTypes[i]);
        }
        String type = typeOf.get(value);
        Object text = type == null ? value : value + " (" + type + ")";
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
