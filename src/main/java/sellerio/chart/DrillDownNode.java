package sellerio.chart;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the drill-down tree of a chart. The root stands for the chart itself; each child is a
 * drill-down level kept in its own template file and reached through the column mapping that
 * filters the parent's data.
 */
public class DrillDownNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private String fileName = null;
	private int[] columnMapping = new int[0];
	private Object drillDownChart = null;
	private boolean saved = false;
	private boolean selected = false;

	public DrillDownNode(String name) {
		super(name);
	}

	/** The children of the node, which are all drill-down nodes. */
	@Override
	@SuppressWarnings("rawtypes")
	public Enumeration children() {
		return super.children();
	}

	/** The name of the node, the chart name shown in the tree. */
	public String getName() {
		return (String) getUserObject();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int[] getColumnMapping() {
		return columnMapping;
	}

	public void setColumnMapping(int[] columnMapping) {
		// A null mapping is stored as an empty array, so getColumnMapping never returns null.
		this.columnMapping = columnMapping == null ? new int[0] : columnMapping;
	}

	/** The chart of this level when it is held in memory rather than read from its file. */
	public Object getDrillDownChart() {
		return drillDownChart;
	}

	public void setDrillDownChart(Object drillDownChart) {
		this.drillDownChart = drillDownChart;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Adds a child level. Its template file is named after this node's file and the child's name,
	 * e.g. "sales.cht" with child "Region" gives "sales_Region.tpl".
	 */
	public DrillDownNode createNewChild(String name) {
		DrillDownNode child = new DrillDownNode(name);
		String base = fileName;
		// Only an extension of three characters after a dot is cut off, and only when a name comes
		// before it.
		if (base != null && base.length() > 4 && base.charAt(base.length() - 4) == '.')
			base = base.substring(0, base.length() - 4);
		// Without a file name of its own the child's file is just its name, e.g. "Region.tpl".
		child.setFileName((base == null || base.length() == 0 ? "" : base + "_") + name + ".tpl");
		add(child);
		return child;
	}

	@Override
	public DrillDownNode getChildAt(int index) {
		// The cast assumes every child was added as a DrillDownNode; any other node makes it
		// throw.
		return (DrillDownNode) super.getChildAt(index);
	}

	@Override
	public String toString() {
		return getName();
	}
}
