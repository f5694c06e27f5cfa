package sellerio.reportdesigner.PageViewer.swing;

import javax.swing.JLabel;

/**
 * Label of the Swing page viewer; LEFT, CENTER and RIGHT are the Swing alignments.
 */
public class CLabel extends JLabel
{
   public CLabel()
   {
      super();
   }

   public CLabel(String label)
   {
      super(label);
   }

   /**
    * alignment is a Swing constant such as SwingConstants.LEFT, not an AWT Label one.
    */
   public CLabel(String text, int alignment)
   {
      super(text, alignment);
   }
}
