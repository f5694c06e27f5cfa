package sellerio.datasourcemanager.manager;

import java.util.Vector;

/**
 * For retrieving the set of hidden nodes in a data registry.
 */

public interface IChangeDataRegistryPlus {
   
/**
 * Get the set of hidden nodes in a data registry.
 * @param dataRegistry the data registry
 * @return a set of node IDs for that data registry that should remain hidden.
 */
public  Vector getDataRegistryHiddenNodes(String dataRegistry);
}
