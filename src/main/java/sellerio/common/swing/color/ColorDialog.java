package sellerio.common.swing.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import sellerio.common.swing.JRGBChooserPanel;
import sellerio.common.swing.JSwatchChooserPanel;

/**
 * Modal color chooser with swatch, HSB and RGB pages.
 */
public class ColorDialog
{
    /**
     * Returns the color chosen with OK, or null when the user cancels or closes the dialog.
     */
    public static Color showDialog(Component parent, String title, Color initColor)
    {
        final JColorChooser chooser = new JColorChooser();
        // Replaces the chooser's default pages, so only these three appear, in this order.
        chooser.setChooserPanels(new AbstractColorChooserPanel[] {
            new JSwatchChooserPanel(null), new DefaultHSBChooserPanel(), new JRGBChooserPanel() });
        if (initColor != null)
            chooser.setColor(initColor);

        // An array so the anonymous listener can store the result; it stays null unless OK is
        // pressed.
        final Color[] chosen = new Color[1];
        JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chosen[0] = chooser.getColor();
            }
        }, null);
        // Modal, so this blocks until the dialog closes.
        dialog.setVisible(true);
        // createDialog makes a new dialog on each call, so each one is freed here.
        dialog.dispose();

        return chosen[0];
    }
}
