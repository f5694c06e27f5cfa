/*
 * One placed item, either a shape or a text label, with a layer depth, an x/y position and a
 * rotation angle. It builds the Flagstone transform and place-object record that put that item on
 * its layer.
 */
package sellerio.common.util.flash;

import com.flagstone.transform.FSCoordTransform;
import com.flagstone.transform.FSDefineShape3;
import com.flagstone.transform.FSDefineText2;
import com.flagstone.transform.FSPlaceObject2;

public class LayerObject {

   FSDefineShape3 shape;
   int aLayer;
   FSDefineText2 label;
   int xLocation;
   int yLocation;
   int angle;

   /**
    * Leaves label null and angle 0, so placement has no rotation.
    */
   public LayerObject(FSDefineShape3 shape,int aLayer, int xLocation,int yLocation){
      this.shape =shape;
      this.aLayer = aLayer;
      this.xLocation = xLocation;
      this.yLocation = yLocation;
   }

   /**
    * Leaves shape null, so getIdentifier reads the label's identifier.
    */
   public LayerObject(FSDefineText2 label,int aLayer,int xLocation,int yLocation, int angle){
      this.label = label;
      this.aLayer = aLayer;
      this.xLocation = xLocation;
      this.yLocation = yLocation;
      this.angle = angle;
   }

   public FSDefineShape3 getShape(){
      return shape;
   }

   public FSDefineText2 getText(){
      return label;
   }

   /**
    * Prefers the shape when present; with neither set, the label call throws NullPointerException.
    */
   public int getIdentifier(){
      if(shape != null)
        return shape.getIdentifier();
      else
        return label.getIdentifier();

   }

   public int getLayer(){
      return aLayer;
   }

   public int getXLocation(){
      return xLocation;
   }

   public int getYLocation(){
      return yLocation;
   }

   public int getAngle(){
      return angle;
   }

   /**
    * Moves to x/y and then rotates by angle. getCoordTransform builds the same transform, so the
    * two must stay in step.
    */
   public FSPlaceObject2 getPlaceObject(){
     FSCoordTransform coord = new FSCoordTransform(getXLocation(), getYLocation());
     coord.rotate(angle);
     return new  FSPlaceObject2(getIdentifier(), getLayer(), coord);
  }

  public FSCoordTransform getCoordTransform(){
     FSCoordTransform coord = new FSCoordTransform(getXLocation(), getYLocation());
     coord.rotate(angle);
     return coord;
  }

}
