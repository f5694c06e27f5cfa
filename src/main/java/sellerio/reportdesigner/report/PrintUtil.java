/*
 * Static helpers over the Java print service lookup: find a service by exact name, list all
 * service names, and read a currency symbol from a LocaleNumericFormat.
 */
package sellerio.reportdesigner.report;

import java.awt.print.PrinterJob;

import javax.print.PrintService;

import sellerio.reportdesigner.util.LocaleNumericFormat;

public class PrintUtil {
    /**
     * Returns the first service whose name equals preferredPrinter exactly, case-sensitively; a
     * null name or no match returns null.
     */
    public static PrintService getPrintService(String preferredPrinter) {
        PrintService[] services = PrinterJob.lookupPrintServices();
        if (services == null) {
            return null;
        }

        for (PrintService service : services) {
            if (service.getName().equals(preferredPrinter)) {
                return service;
            }
        }
        
        return null;
    }

    /**
     * Names are returned in lookup order; null when the lookup yields null.
     */
    public static String[] getAvailPrinters() {
        PrintService[] services = PrinterJob.lookupPrintServices();
        if (services == null) {
            return null;
        }

        String[] tmp = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            tmp[i] = services[i].getName();
        }
        return tmp;
    }
    
    /**
     * Reads the symbol of the currency held by the format's NumberFormat.
     */
    public static String getCurrency(LocaleNumericFormat format) {
        return format.getNumberFormat().getCurrency().getSymbol();
    }
}
