/*
 * Declares a runnable sub-report export that exposes a lock object, a finished flag, its vertical
 * position, an output writer, and div, image and barcode counts that can be read and set.
 */
package sellerio.reportdesigner.report;

import java.io.Writer;

public interface ISubReportExport extends Runnable
{
    public Object getLOCK();

    public boolean isFinished();

    public double getY();
    public void setY(double y);

    public void setOut(Writer out);

    public void setDivnameCount(int divnameCount);
    public int getDivnameCount();

    public void setImageCount(int imageCount);
    public int getImageCount();

    public void setBarcodeCount(int barcodeCount);
    public int getBarcodeCount();
}
