/*
 * A fixed palette grid and an optional row of recent colors are laid out as buttons whose
 * background is their color. A click sets the model's color from the clicked button's background.
 * updateChooser does nothing, so the page does not mark the color that is currently chosen.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Color chooser page of color swatches, with a row of the recently used colors below them.
 * Clicking a swatch selects its color.
 */
public class JSwatchChooserPanel extends AbstractColorChooserPanel implements ActionListener
{
    /**
     * With 12 columns the grid holds 96 swatches.
     */
    private static final int ROWS = 8;
    private static final int COLUMNS = 12;

    private Color[] recentColors;

    public JSwatchChooserPanel(Color[] recentColors)
    {
        // A null array counts as no recent colors, so the recent row is left out.
        this.recentColors = recentColors == null ? new Color[0] : recentColors;
    }

    /**
     * A rows by columns palette: a gray scale from white to black in the first row, then the hues
     * across the columns, pale in the upper rows and dark in the lower ones.
     */
    public static Color[][] palette(int rows, int columns)
    {
        Color[][] colors = new Color[rows][columns];
        for (int c = 0; c < columns; c++)
        {
            // With 12 columns, column 0 is 255 (white), column 1 is 255 - 255 / 11 = 232 and
            // column 11 is 0 (black); the max keeps a single column from dividing by zero.
            int gray = 255 - 255 * c / Math.max(1, columns - 1);
            colors[0][c] = new Color(gray, gray, gray);
        }
        for (int r = 1; r < rows; r++)
        {
            // the middle row is full saturation and brightness
            float level = 2f * r / rows;
            // With 8 rows, row 2 gives level 0.5, so saturation 0.5 and brightness 1, a pale tint;
            // row 6 gives level 1.5, so saturation 1 and brightness 0.5, a dark shade.
            float saturation = Math.min(1f, level);
            float brightness = Math.min(1f, 2f - level);
            for (int c = 0; c < columns; c++)
                colors[r][c] = Color.getHSBColor((float) c / columns, saturation, brightness);
        }
        return colors;
    }

    protected void buildChooser()
    {
        setLayout(new BorderLayout(5, 5));

        JPanel swatches = new JPanel(new GridLayout(ROWS, COLUMNS, 1, 1));
        for (Color[] row : palette(ROWS, COLUMNS))
            for (Color color : row)
                swatches.add(swatch(color));
        // A flow layout keeps the grid at its preferred size instead of stretching the swatches.
        JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
        center.add(swatches);
        add(center, BorderLayout.CENTER);

        if (recentColors.length > 0)
        {
            JPanel recent = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            recent.add(new JLabel(UIManager.getString("ColorChooser.swatchesRecentText", getLocale())));
            for (Color color : recentColors)
                recent.add(swatch(color));
            add(recent, BorderLayout.SOUTH);
        }
    }

    private JButton swatch(Color color)
    {
        JButton button = new JButton();
        button.setBackground(color);
        // The look and feel paints no button face; being opaque, the button fills with its
        // background alone.
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        button.setBorder(new LineBorder(Color.gray));
        button.setPreferredSize(new Dimension(14, 14));
        // The tooltip shows the color's red, green and blue values.
        button.setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only swatch buttons register this listener, so the source is always one.
        getColorSelectionModel().setSelectedColor(((JButton) e.getSource()).getBackground());
    }

    public void updateChooser()
    {
    }

    public String getDisplayName()
    {
        return UIManager.getString("ColorChooser.swatchesNameText", getLocale());
    }

    public Icon getSmallDisplayIcon()
    {
        return null;
    }

    public Icon getLargeDisplayIcon()
    {
        return null;
    }
}
