/*
 * Collects LayerObject entries in insertion order; addLayer appends without checking for nulls or
 * duplicates.
 */
package sellerio.common.util.flash;

import java.util.Vector;

public class BlockObject {

   Vector<LayerObject> layerObjects = new Vector<LayerObject>();

   public BlockObject(){
   }

   public void addLayer(LayerObject layerObject){
      layerObjects.add(layerObject);
   }

}
