package sellerio.awt;

/**
 * Integer spin box of the AWT programs: a text field with up and down arrows that keeps its value
 * within [min, max] and fires an action event when the value changes. The chart viewer's spin box
 * does the work.
 */
public class SpinBox extends sellerio.chartviewer.SpinBox
{
    public SpinBox(int minvalue, int maxvalue)
    {
        // Each constructor hands its arguments on unchanged.
        super(minvalue, maxvalue);
    }

    public SpinBox(int min, int max, int step)
    {
        super(min, max, step);
    }

    public SpinBox(int minvalue, int maxvalue, int step, int digit)
    {
        super(minvalue, maxvalue, step, digit);
    }
}
