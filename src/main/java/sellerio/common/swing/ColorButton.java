/*
 * Pairs a labelled button with a ColorLabel swatch that shows the current color. Clicking the
 * button fires the inherited action event, and setColor updates both the stored color and the
 * swatch.
 */
package sellerio.common.swing;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import sellerio.common.swing.color.ColorLabel;

public class ColorButton extends PanelAction
{
    ColorLabel samplePanel;
    JButton clickButton;
    Color color = Color.GRAY;

    public ColorButton(String str)
    {
        samplePanel = new ColorLabel(color, 2);
        clickButton = new JButton(str);
        setLayout(new GridLayout(1, 2, 5, 5));
        add(clickButton);
        add(samplePanel);
        clickButton.addActionListener(this);
    }

    public void setColor(Color c)
    {
    	color = c;
        // The null checks cover calls made before the constructor has built the child components.
        if(samplePanel != null)
        {
            samplePanel.setColor(c);
            clickButton.repaint();
            samplePanel.repaint();
        }
    }

    public Color getColor()
    {
        return color;
    }
    
    @Override
	public boolean isEnabled()
    {
        if(clickButton != null)
            return clickButton.isEnabled();
        else
            return super.isEnabled();
    }
    
    @Override
	public void setEnabled(boolean b)
    {
        // Only the inner button is switched; the panel's own enabled state, and so
        // super.isEnabled, is left as it was.
        if(clickButton != null)
            clickButton.setEnabled(b);
    }

    public void actionPerformed(ActionEvent e)
    {
       fireEvent(this, 0);
    }
}
