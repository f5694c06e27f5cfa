package sellerio.chartviewer;

/**
 * The chart viewer's name for the rulers drawn along the axes (which are shown, and whether they
 * are labelled).
 */
public class AxisRuler extends sellerio.chartviewer.swing.AxisRuler
{
}
