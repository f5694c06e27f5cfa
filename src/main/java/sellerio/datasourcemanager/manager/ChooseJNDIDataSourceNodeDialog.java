package sellerio.datasourcemanager.manager;

import javax.swing.JFrame;

/**
 * Lists the JNDI data source nodes of a data registry and lets the user pick one.
 */
public class ChooseJNDIDataSourceNodeDialog extends ChooseDatabaseNodeDialog {

	public ChooseJNDIDataSourceNodeDialog(JFrame parent, String fileName, IChangeDataRegistryPlus plus)
			throws Exception {
		// The same list as the database dialog, built from the JNDI data sources folder and
		// JNDIDataSourceNode nodes.
		super(parent, fileName, plus, ReadXMLDataSources.JNDIDATASOURCES, JNDIDataSourceNode.class,
				"Select JNDI Data Source");
	}
}
