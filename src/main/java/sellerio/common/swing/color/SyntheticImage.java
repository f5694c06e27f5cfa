package sellerio.common.swing.color;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/**
 * Image whose pixels are computed row by row by computeRow; each consumer is fed by its own
 * SyntheticImageGenerator thread.
 */
abstract class SyntheticImage implements ImageProducer
{
    /**
     * The default ARGB model, the layout of the ints that computeRow fills.
     */
    static final ColorModel cm = ColorModel.getRGBdefault();

    int width;
    int height;
    /** set by computeRow to abandon the image */
    boolean aborted;

    /**
     * Head of a list linked through next; each new generator goes in front.
     */
    private SyntheticImageGenerator generators;

    SyntheticImage(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Fills row with the ARGB pixels of row y.
     */
    abstract void computeRow(int y, int[] row);

    boolean isStatic()
    {
        return true;
    }

    public synchronized void addConsumer(ImageConsumer ic)
    {
        // A consumer already fed by a useful generator does not get a second one.
        for (SyntheticImageGenerator g = generators; g != null; g = g.next)
            if (g.ic == ic && g.useful)
                return;
        generators = new SyntheticImageGenerator(ic, generators, this);
        generators.start();
    }

    public synchronized boolean isConsumer(ImageConsumer ic)
    {
        for (SyntheticImageGenerator g = generators; g != null; g = g.next)
            if (g.ic == ic && g.useful)
                return true;
        return false;
    }

    public synchronized void removeConsumer(ImageConsumer ic)
    {
        // Only marks every generator of ic as no longer useful; none is unlinked from the list
        // here.
        for (SyntheticImageGenerator g = generators; g != null; g = g.next)
            if (g.ic == ic)
                g.useful = false;
    }

    public void startProduction(ImageConsumer ic)
    {
        // Same as addConsumer, so a repeat call for a consumer still being fed does nothing.
        addConsumer(ic);
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic)
    {
    }
}
