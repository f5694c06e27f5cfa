package sellerio.common.swing.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.HexPanel;
import sellerio.common.swing.HexUpdateEvent;
import sellerio.common.swing.HexUpdateEventListener;
import sellerio.common.swing.JSwatchChooserPanel;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Color palette with a sample of the current color, its hex code, which the user may also type,
 * and a button for any other color. Each color the user picks is passed on to the listeners.
 */
public class ColorPanel extends PanelAction implements HexUpdateEventListener
{
    public HexPanel hexPanel;

    private Component parent;
    private Color color;
    private ColorLabel colorLabel;
    private JButton moreButton;
    /**
     * True only while setColor writes the hex field, so any hexUpdated that this causes is ignored
     * and no second event is fired.
     */
    private boolean settingHex = false;

    public ColorPanel(Component parent, Color color, int rows, int cols)
    {
        this.parent = parent;
        this.color = color;

        JPanel palette = new JPanel(new GridLayout(rows, cols, 2, 2));
        // Each swatch keeps its color as its background, which actionPerformed reads back.
        for (Color[] row : JSwatchChooserPanel.palette(rows, cols))
        {
            for (Color c : row)
            {
                JButton swatch = new JButton();
                swatch.setBackground(c);
                // Together with setOpaque, makes the button paint its background as a plain fill.
                swatch.setContentAreaFilled(false);
                swatch.setOpaque(true);
                swatch.setBorder(new LineBorder(Color.gray));
                swatch.addActionListener(this);
                palette.add(swatch);
            }
        }

        colorLabel = new ColorLabel(color, 1);
        hexPanel = new HexPanel(color);
        hexPanel.addHexUpdateEventListener(this);
        moreButton = new JButton(LanguageEncoder.getText("More..."));
        moreButton.addActionListener(this);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottom.add(colorLabel);
        bottom.add(moreButton);

        JPanel borderPanel = new BorderPanel(LanguageEncoder.getText("Color"));
        borderPanel.setLayout(new BorderLayout());
        borderPanel.add("Center", palette);
        borderPanel.add("South", bottom);

        setLayout(new BorderLayout());
        add("Center", borderPanel);
        add("South", hexPanel);
    }

    public Color getColor()
    {
        return color;
    }

    /**
     * Shows color as the current one, and with showHex set also its code in the hex field. No
     * event is fired.
     */
    public void setColor(Color color, boolean showHex)
    {
        this.color = color;
        colorLabel.setColor(color);
        if (showHex)
        {
            settingHex = true;
            hexPanel.updateTxtHexcode(color);
            settingHex = false;
        }
    }

    /**
     * A palette swatch or the More button was pressed.
     */
    public void actionPerformed(ActionEvent e)
    {
        Color c;
        // Any source other than the More button is taken to be a swatch.
        if (e.getSource() == moreButton)
        {
            c = ColorDialog.showDialog(parent, LanguageEncoder.getText("Color"), color);
            // Cancelling the dialog keeps the current color and fires nothing.
            if (c == null)
                return;
        }
        else
            c = ((JButton) e.getSource()).getBackground();
        setColor(c, true);
        // Fired after setColor, so listeners that call getColor see the new color.
        fireEvent(this, 0);
    }

    /**
     * The user typed a valid hex code.
     */
    public void hexUpdated(HexUpdateEvent e)
    {
        if (settingHex)
            return;
        // false because the field already holds the code the user typed.
        setColor(hexPanel.getUpdatedColor(), false);
        fireEvent(this, 0);
    }
}
