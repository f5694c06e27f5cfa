package sellerio.awt;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Panel with an optional titled border, for the AWT viewers; the common bordered panel does the
 * work. The gap is the space between the border and the panel's contents.
 */
public class BorderPanel extends sellerio.common.swing.BorderPanel
{
    /**
     * The titled border made by the constructor. It is kept so that each setGap wraps it afresh
     * rather than wrapping the last gap too.
     */
    private Border outer;

    public BorderPanel()
    {
    }

    public BorderPanel(String text)
    {
        super(text);
        outer = getBorder();
    }

    public void setGap(int gap)
    {
        Border inner = new EmptyBorder(gap, gap, gap, gap);
        // Without a title the empty gap alone is the border.
        setBorder(outer == null ? inner : BorderFactory.createCompoundBorder(outer, inner));
    }
}
