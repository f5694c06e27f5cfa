package sellerio.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Grid that fills its components in row by row, with the given number of columns. Unlike
 * GridLayout each column is as wide as its widest component and each row as high as its highest,
 * so labels and fields keep their own sizes.
 */
public class SmartGridLayout implements LayoutManager
{
    private static final int GAP = 5;

    private int cols;
    private int rows;

    /**
     * rows is the number of rows planned; more are added when the components need them.
     */
    public SmartGridLayout(int cols, int rows)
    {
        // At least one column, so rowCount and the i / cols and i % cols indexing never divide by
        // zero.
        this.cols = Math.max(1, cols);
        this.rows = rows;
    }

    /**
     * Names are ignored; the order in which components are added alone decides their cells.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    private int rowCount(Container parent)
    {
        // Rounds up: 7 components in 3 columns need 3 rows.
        return (parent.getComponentCount() + cols - 1) / cols;
    }

    /**
     * The width of each column and the height of each row, from the components' preferred sizes.
     */
    private int[][] sizes(Container parent)
    {
        int[] widths = new int[cols];
        // Planned rows that hold no component stay at height 0 and do not enter the preferred
        // height.
        int[] heights = new int[Math.max(rows, rowCount(parent))];
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            Dimension d = parent.getComponent(i).getPreferredSize();
            // Component i goes to column i % cols and row i / cols; with 2 columns, component 5
            // sits in row 2, column 1.
            widths[i % cols] = Math.max(widths[i % cols], d.width);
            heights[i / cols] = Math.max(heights[i / cols], d.height);
        }
        return new int[][] { widths, heights };
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        // The tree lock keeps the component list from changing while sizes are read.
        synchronized (parent.getTreeLock())
        {
            int[][] s = sizes(parent);
            Insets in = parent.getInsets();
            // Every column counts, empty ones too. Widths 80 and 120 with no insets give 80 + 120
            // + 5 = 205.
            int w = in.left + in.right + GAP * (cols - 1);
            for (int x : s[0])
                w += x;
            int n = rowCount(parent);
            // With no components, only the insets remain.
            int h = in.top + in.bottom + GAP * Math.max(0, n - 1);
            for (int r = 0; r < n; r++)
                h += s[1][r];
            return new Dimension(w, h);
        }
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // Minimum equals preferred, so components are never laid out below their preferred size.
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            int[][] s = sizes(parent);
            Insets in = parent.getInsets();
            int y = in.top;
            for (int r = 0; r < rowCount(parent); r++)
            {
                int x = in.left;
                // The last row may be only partly filled.
                for (int c = 0; c < cols && r * cols + c < parent.getComponentCount(); c++)
                {
                    // Each component gets exactly its column's width and its row's height; extra
                    // container space stays empty at the right and bottom.
                    parent.getComponent(r * cols + c).setBounds(x, y, s[0][c], s[1][r]);
                    x += s[0][c] + GAP;
                }
                y += s[1][r] + GAP;
            }
        }
    }
}
