package sellerio.common.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 * Integer field with up and down arrows that keeps its value within [minimum, maximum].
 */
public class JSpinField extends JPanel
{
    private SpinnerNumberModel model;
    private JSpinner spinner;

    public JSpinField()
    {
        super(new BorderLayout());
        // Starts at 0 with the full int range and step 1, so nothing is clamped until setMinimum
        // or setMaximum narrows it.
        model = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        spinner = new JSpinner(model);
        // plain digits, so that a year shows as 2024 rather than 2,024
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
        add(spinner, BorderLayout.CENTER);
    }

    public int getValue()
    {
        return model.getNumber().intValue();
    }

    /**
     * A value outside the range is set to the nearer bound.
     */
    public void setValue(int value)
    {
        // The casts hold because the bounds are always stored as Integer. If min is above max, the
        // result is min.
        int min = ((Integer) model.getMinimum()).intValue();
        int max = ((Integer) model.getMaximum()).intValue();
        model.setValue(Integer.valueOf(Math.max(min, Math.min(max, value))));
    }

    public void setMinimum(int min)
    {
        model.setMinimum(Integer.valueOf(min));
        // Applies the current value again so it moves inside the new bound; a value of 5 becomes
        // 10 after setMinimum(10).
        setValue(getValue());
    }

    public void setMaximum(int max)
    {
        model.setMaximum(Integer.valueOf(max));
        setValue(getValue());
    }

    public void addChangeListener(ChangeListener l)
    {
        spinner.addChangeListener(l);
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        spinner.setEnabled(b);
    }
}
