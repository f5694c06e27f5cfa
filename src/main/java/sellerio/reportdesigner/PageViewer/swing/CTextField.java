package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurTextField;

/**
 * Text field of the Swing page viewer.
 */
public class CTextField extends OurTextField
{
   public CTextField(int columns)
   {
      super(columns);
   }

   /**
    * label is the starting text and length the width, e.g. the current page and 3 in GoToDialog.
    */
   public CTextField(String label, int length)
   {
      super(label, length);
   }
}
