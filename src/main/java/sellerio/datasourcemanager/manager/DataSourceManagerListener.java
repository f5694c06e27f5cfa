/*
 * Callback that gets the data source JTree and returns the tree to use.
 */
package sellerio.datasourcemanager.manager;

import javax.swing.JTree;

public interface DataSourceManagerListener {

	public JTree modifyDataSourceTree(JTree tree);

}
