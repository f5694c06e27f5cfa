/*
 * Extends the back, next and cancel steps of IInterchange with a preset data registry, report
 * flags and a report-tree update.
 */
package sellerio.common.util.internal;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.util.BrowseDirectories;

public interface IDataInterchange extends IInterchange {
	public void setPresetDataRegistry(String name);

	public String getPresetDataRegistry();

	public BrowseDirectories getBrowseDirectories();
	public boolean isReport();
	public void setIsReport(boolean isReport);
	public boolean isDataRegistryManager();

	public void updateReports(DefaultMutableTreeNode root);


	/**
	 * Overloads the no-argument next() from IInterchange rather than replacing it.
	 */
	public void next(boolean chartUpdate, boolean reportUpdate,boolean[] selected, JPanel preSubPanel);


}
