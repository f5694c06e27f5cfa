/*
 * Frame record pairing an id with an ordered list of movie objects and a start and end layer
 * number.
 */
package sellerio.common.util.flash;

import com.flagstone.transform.FSMovieObject;

import java.util.Vector;

public class FrameObject {

   int id;

   Vector<FSMovieObject> objects;
   int start_Layer;
   int end_Layer;

   public FrameObject(int id){
      this.id = id;
      objects = new Vector<FSMovieObject>();
   }

   public void setStartLayer(int lyr){
     start_Layer = lyr;
   }

   /**
    * Despite the name, this stores lyr as the end layer.
    */
   public void getEndLayer(int lyr){
     end_Layer = lyr;
   }

   public int getStartLayer(){
     return start_Layer;
   }

   public int getEndLayer(){
     return end_Layer;
   }

   public int size(){
      return objects.size();
   }

   public void add(FSMovieObject obj){
      objects.add(obj);
   }

   /**
    * Index must be within 0 to size()-1, or Vector.elementAt throws.
    */
   public FSMovieObject get(int i){
      return objects.elementAt(i);
   }

   public int getID(){
      return id;
   }
}
