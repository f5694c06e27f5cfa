/*
 * Unpacks map paks; it only stores the pak file name for the inherited logic.
 */
package sellerio.maps.pak;

import sellerio.common.pak.AbstractFileUnpacker;

public class MapUnpacker extends AbstractFileUnpacker {

	public MapUnpacker(String pakFileName) {
		this.pakFileName = pakFileName;
	}
	
}
