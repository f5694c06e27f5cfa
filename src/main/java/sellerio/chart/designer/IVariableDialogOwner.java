/*
 * Lists what an owner of a variable dialog supplies: chart window, reset, insertion, bounds.
 */
package sellerio.chart.designer;

import java.awt.Rectangle;

public interface IVariableDialogOwner {
	public ChartMain getChartMain();
	public void resetVariableDialog();
	public void insertSelectedString();
	public Rectangle getBounds();
}
