/*
 * Finds an installed print service whose name matches the given string exactly, or returns null if
 * none matches.
 */
package sellerio.chart;

import java.awt.print.PrinterJob;

import javax.print.PrintService;

public class PrintUtil {
  public static PrintService getPrintService(String s) {
    PrintService[] pSService = PrinterJob.lookupPrintServices();
    if ( pSService == null)
      return null;

    for ( PrintService p : pSService) {
      if ( p.getName().equals(s))
        return p;
    }
    return null;
  }
}
