/*
 * Supplies the HSB page of a Swing color chooser: buildChooser lays out one row per part,
 * updateChooser copies the model's color into the sliders and fields, and stateChanged turns user
 * edits back into a model color. The shared updating flag stops these two paths from re-entering
 * each other, since setting a slider, a field or the model fires change events that lead back
 * here.
 */
package sellerio.common.swing.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.common.swing.JSpinField;

/**
 * Color chooser page that sets the hue (0 to 359 degrees), saturation and brightness (0 to 100
 * percent) of the color, each with a slider and a number field.
 */
public class DefaultHSBChooserPanel extends AbstractColorChooserPanel implements ChangeListener
{
    /**
     * UIManager keys for the row labels, in the same order as MAXIMUM and the sliders and fields:
     * hue, saturation, value.
     */
    private static final String[] NAMES = { "ColorChooser.hsvHueText", "ColorChooser.hsvSaturationText",
                                            "ColorChooser.hsvValueText" };
    private static final int[] MAXIMUM = { 359, 100, 100 };

    private JSlider[] sliders = new JSlider[3];
    private JSpinField[] fields = new JSpinField[3];
    /**
     * True while this panel itself writes the sliders, fields or model, so the change events those
     * writes fire are ignored.
     */
    private boolean updating = false;

    protected void buildChooser()
    {
        setLayout(new GridLayout(3, 1, 5, 5));
        for (int i = 0; i < 3; i++)
        {
            JPanel row = new JPanel(new BorderLayout(5, 5));
            row.add(new JLabel(UIManager.getString(NAMES[i], getLocale())), BorderLayout.WEST);
            sliders[i] = new JSlider(0, MAXIMUM[i], 0);
            sliders[i].addChangeListener(this);
            row.add(sliders[i], BorderLayout.CENTER);
            fields[i] = new JSpinField();
            fields[i].setMinimum(0);
            fields[i].setMaximum(MAXIMUM[i]);
            fields[i].addChangeListener(this);
            row.add(fields[i], BorderLayout.EAST);
            add(row);
        }
    }

    public void updateChooser()
    {
        Color c = getColorFromModel();
        if (c == null || updating)
            return;
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        updating = true;
        // a hue of 360 degrees is the same as 0
        int[] values = { Math.round(hsb[0] * 360) % 360, Math.round(hsb[1] * 100), Math.round(hsb[2] * 100) };
        for (int i = 0; i < 3; i++)
        {
            sliders[i].setValue(values[i]);
            fields[i].setValue(values[i]);
        }
        updating = false;
    }

    /**
     * Keeps the slider and the field of the part that the user changed together, then sets the
     * color from the fields.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (updating)
            return;
        updating = true;
        int[] values = new int[3];
        for (int i = 0; i < 3; i++)
        {
            // A spin field can fire from a component inside it, so a source that descends from the
            // field also counts as that field.
            if (e.getSource() == sliders[i])
                fields[i].setValue(sliders[i].getValue());
            else if (SwingUtilities.isDescendingFrom((Component) e.getSource(), fields[i]))
                sliders[i].setValue(fields[i].getValue());
            // Reading every part from its field, after the changed one is synced, gives the full
            // HSB triple.
            values[i] = fields[i].getValue();
        }
        // Setting the model fires a change that calls updateChooser, which returns at once because
        // updating is still true.
        getColorSelectionModel().setSelectedColor(
            Color.getHSBColor(values[0] / 360f, values[1] / 100f, values[2] / 100f));
        updating = false;
    }

    public String getDisplayName()
    {
        return UIManager.getString("ColorChooser.hsvNameText", getLocale());
    }

    /**
     * Both icon getters return null, so the page has no icon.
     */
    public Icon getSmallDisplayIcon()
    {
        return null;
    }

    public Icon getLargeDisplayIcon()
    {
        return null;
    }
}
