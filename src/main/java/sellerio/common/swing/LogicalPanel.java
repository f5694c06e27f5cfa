package sellerio.common.swing;

/**
 * Radio choice among the logical formats, for the chart designer; the report designer's panel
 * does the work.
 */
public class LogicalPanel extends sellerio.reportdesigner.designer.LogicalPanel
{
    /**
     * Adds no behaviour; the superclass constructor builds the whole panel.
     */
    public LogicalPanel()
    {
        super();
    }
}
