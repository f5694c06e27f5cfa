package sellerio.util;

import java.awt.Color;

/**
 * <p> Stores a spectrum of colors and the value ranges they present.
 * The color array must have length one longer than the value array, and the
 * value array must be in ascending order. The element in the value array is
 * the upper limit of the value range of the color at the same index; the last
 * color is used for every value above the last element. So value and color array
 * 10, 20, 50
 * crimson, red, yellow, blue
 * present the following color range
 * up to 10 crimson
 * 10 - 20 red
 * 20 - 50 yellow
 * above 50 blue
 * </p>
 */

public class ColorSpectrum {
     double[] value;
     Color[] color;
     int nValue;

 /**
  * Constructor.
  * @param color Color array.
  * @param value Value array.
 * @throws IllegalArgumentException the input array is not valid.
  */

     public ColorSpectrum(Color[] color, double[] value) throws IllegalArgumentException {
          this.color = color;
          this.value = value;
          // verify() runs before nValue is set and throws on invalid arrays. A null value array
          // passes only with exactly one color, which leaves nValue at 0.
          verify();
          nValue = (value == null) ? 0 : value.length;
     }

 /**
  * Get the color array.
  * @return Color Array.
  */

     public Color[] getColor() {
          // Returns the array held by this object, so changes made through it are not checked by
          // verify().
          return color;
     }

 /**
  * Get the value array.
  * @return  Value Array.
  */

     public double[] getValue() {
          return value;
     }

 /**
  * Return the number of values.
  * @return Number of values.
  */

     public int getValueCount() {
          return nValue;
     }

 /**
  * Return the color of a given value.
  * @param target the value to look up.
  * @return the color of the value.
 */

     public Color getColor(double target) {
          // With no values, verify() has ensured there is exactly one color, and it covers every
          // target.
          if (nValue == 0){
        return color[0];
    }
          for (int i = 0; i < nValue; i++) {
               // A value equal to a limit takes the lower range. With limits 10, 20, 50, a target
               // of 20 gives color[1], 20.5 gives color[2] and 60 gives color[3].
               if (value[i] >= target){
            return color[i]; }
          }
          return color[nValue];
     }

     /**
      * Enforces the class rules: at least one color, one more color than values, and values
      * strictly ascending.
      */
     private void verify() {
          if (color == null){
        throw new IllegalArgumentException("A color spectrum must have at least one color");
    }
          if (value == null && color.length == 1){
        return;
    }
          if (value == null){
        throw new IllegalArgumentException("The size of the color array must be 1 when value is null");
    }
          if (color.length != value.length + 1){
        throw new IllegalArgumentException("The color array must have one more element than the value array");
    }
          int nValue = value.length;
          if (nValue > 1) {
               for (int i = 0; i < nValue - 1; i++){
            // Equal neighbours are rejected as well, so every range has a non-zero width.
            if (value[i] >= value[i + 1]){
                throw new IllegalArgumentException("The value array must be in a ascending order");
                    } }
          }
     }
}
