package sellerio.reportdesigner.designer.adapter;

import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.report.crosstab.CrossTabHelper;

/**
 * The rules of the report designer for elements of a report laid out by hand.
 */
public class NormalAdapter extends AbstractAdapter {

	/**
	 * Whether the element selected in the panel keeps its place: the elements of a cross-tab
	 * table's sections are laid out by the table, so they may be resized but not moved.
	 */
	public static boolean isNonMovableElement(ReportElementPanel panel) {
		// Each link in the chain is null-checked, so with nothing selected or no report loaded the
		// answer is false, meaning movable.
		return panel != null && panel.selectedObject != null && panel.reportMain != null
				&& panel.reportMain.report != null
				&& CrossTabHelper.isElementFromCrossTabSection(panel.reportMain.report, panel.selectedObject);
	}
}
