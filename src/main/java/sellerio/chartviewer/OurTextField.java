package sellerio.chartviewer;

/**
 * The chart viewer's name for the AWT text field of the parameter prompts.
 */
public class OurTextField extends sellerio.common.paramquery.OurTextField
{
    /**
     * Both constructors only pass on to the common parameter text field.
     */
    public OurTextField(int columns)
    {
        super(columns);
    }

    public OurTextField(String text, int columns)
    {
        super(text, columns);
    }
}
