/*
 * Binds a pak file name to the inherited unpacker, adding no behavior.
 */
package sellerio.datasourcemanager.pak;

import sellerio.common.pak.AbstractFileUnpacker;

public class RegistryUnpacker extends AbstractFileUnpacker {
    
	public RegistryUnpacker(String pakFileName) {		
		this.pakFileName = pakFileName;		
	}
}
