/*
 * A java.awt.TextField subclass whose two constructors pass their arguments straight to the
 * superclass.
 */
package sellerio.common.paramquery;

import java.awt.TextField;

public  class OurTextField extends TextField {

   public OurTextField(int columns)
   {super(columns);
   }

   public OurTextField(String text, int columns)
   {super( text, columns );
   }

}
