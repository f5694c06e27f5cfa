package sellerio.datasourcemanager.manager;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The implementor returns the chosen data registry.
 */
public interface IChangeDataRegistry
{

/**
 * Get a registry file
 * @param parent the parent component
 * @param readOnly open the registry file in read-only mode.
 * @return the selected registry
 */
public String getSelectedFile(JFrame parent,boolean readOnly);

/**
 * Get a registry file
 * @param parent the parent component
 * @param readOnly open the registry file in read-only mode.
 * @return the selected registry
 */
public String getSelectedFile(JDialog parent,boolean readOnly);

}
