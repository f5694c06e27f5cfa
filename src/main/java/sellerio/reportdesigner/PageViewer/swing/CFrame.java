package sellerio.reportdesigner.PageViewer.swing;

import java.awt.BorderLayout;

import sellerio.chartviewer.swing.OurFrame;

/**
 * Frame of the Swing page viewer; its add calls go to the content pane.
 */
public class CFrame extends OurFrame
{
   public CFrame(String title)
   {
      super(title);
   }

   /**
    * Children of this frame live in the content pane, so the layout is set there.
    */
   public void setBorderLayout()
   {
      getContentPane().setLayout(new BorderLayout());
   }
}
