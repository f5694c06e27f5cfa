/*
 * A plain JPanel whose extra constructors add either a titled border with the given text or a
 * bevel border of the given type.
 */
package sellerio.common.swing;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class BorderPanel extends JPanel 
{
    public BorderPanel()
    {
    }

    public BorderPanel(String text)
    {
        this();
        setBorder(new TitledBorder(text));
    }

    public BorderPanel(int bevelType)
    {
        this();
        setBorder(new BevelBorder(bevelType));
    }
}
