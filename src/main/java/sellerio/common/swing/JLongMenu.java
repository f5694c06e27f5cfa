package sellerio.common.swing;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu for lists that may be longer than the screen is high: once the items no longer fit in one
 * column, the menu shows them in as many columns as it takes.
 */
public class JLongMenu extends JMenu
{
    private LayoutManager columnLayout;

    public JLongMenu(String text)
    {
        super(text);
        // The popup's first layout, kept so removeAll can go back to one column.
        columnLayout = getPopupMenu().getLayout();
    }

    @Override
    public JMenuItem add(JMenuItem item)
    {
        JMenuItem added = super.add(item);
        // Rows that fit the screen, with 50 pixels kept free, measured by the new item's height.
        // For example, a 1050-pixel screen and 20-pixel items give 50 rows. Math.max guards
        // against a zero height.
        int rows = Math.max(1, (Toolkit.getDefaultToolkit().getScreenSize().height - 50)
                               / Math.max(1, item.getPreferredSize().height));
        if (getMenuComponentCount() > rows)
            getPopupMenu().setLayout(new GridLayout(rows, 0));
        return added;
    }

    /**
     * Also goes back to a single column.
     */
    @Override
    public void removeAll()
    {
        super.removeAll();
        getPopupMenu().setLayout(columnLayout);
    }
}
