/*
 * AWT file dialog whose constructor casts an Object owner to Frame.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.FileDialog;
import java.awt.Frame;

public class CFileChooser extends FileDialog
{
   public CFileChooser(Object frame, String title)
   {
      super((Frame) frame, title);
   }
}
