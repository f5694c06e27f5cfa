/*
 * Supplies a dashboard PAK's file name to AbstractFileUnpacker's inherited unpacking behavior.
 */
package sellerio.dashboard3.pak;

import sellerio.common.pak.AbstractFileUnpacker;

public class DashboardUnpacker extends AbstractFileUnpacker{


  public DashboardUnpacker(String pakFileName){
    this.pakFileName = pakFileName;
  }
}
