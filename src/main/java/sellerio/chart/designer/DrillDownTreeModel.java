package sellerio.chart.designer;

import javax.swing.tree.DefaultTreeModel;

import sellerio.chart.DrillDownNode;

/**
 * Tree model of a chart's drill-down levels, rooted at the given drill-down node; the drill-down
 * navigation frame shows it and the designer saves the tree from its root.
 */
public class DrillDownTreeModel extends DefaultTreeModel {

	/**
	 * The given node becomes the model's root; the designer saves the tree from there.
	 */
	public DrillDownTreeModel(DrillDownNode root) {
		super(root);
	}
}
