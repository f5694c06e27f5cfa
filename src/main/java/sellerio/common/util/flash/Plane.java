/*
 * Converts pixel values to scaled integer units by multiplying by unit and subtracting the center
 * offset. unit is static, set once when the class loads: 20, or 15 when os.name starts with "mac
 * os".
 */
package sellerio.common.util.flash;

public class Plane {

   int width = 8000;
   int height = 8000;
   int centerX = 4000;
   int centerY = 4000;
   static int unit = 20;


   static {
     String lcOSName = System.getProperty("os.name").toLowerCase();
     boolean MAC_OS_X = lcOSName.startsWith("mac os");
     if(MAC_OS_X)
       unit =15;
   }

   /**
    * Scales the given pixel size and zeroes the center, overriding the 8000/4000 defaults; with
    * unit 20, Plane(400,300) gives width 8000 and height 6000.
    */
   public Plane(int width, int height){
      this.width = width*unit;
      this.height = height*unit;
      this.centerX = 0;
      this.centerY = 0;
   }

   int getUpperLeftX(){
      return 0 - centerX;
   }

   int getUpperLeftY(){
      return 0 - centerY;
   }

   int getLowerRightX(){
      return width - centerX;
   }

   int getLowerRightY(){
      return height - centerY;
   }

   int getX(int pixel){
      return (pixel*unit) - centerX;
   }

   int getX(double pixel){
     // Truncates after scaling: 2.7 pixels at unit 20 gives 54.
     return ((int)(pixel*unit)) - centerX ;
   }

   int getY(int pixel){
      return (pixel*unit) - centerY;
   }

   int getY(double pixel){
     return ((int) (pixel*unit)) - centerY;
   }

   static int getPoint(int pixel){
      return pixel * unit;
   }

   /**
    * Integer division drops remainders: 30 at unit 20 gives 1.
    */
   int getPixel(int twips){
      return twips/unit;
   }

   int getWidth(){
      return width;
   }

   int getHeight(){
      return height;
   }
}
