/*
 * Adds calls to reset a gradient dialog and pass it values to gradient support.
 */
package sellerio.chart.designer;

import sellerio.util.IGradientSupport;

public interface IGradientDialog extends IGradientSupport{
	public void resetGradientDialog();
	public void setValues(GradientDialog dlg);
}
