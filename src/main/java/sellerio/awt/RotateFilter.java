package sellerio.awt;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * Image filter that turns an image counter-clockwise by an angle in radians, into an image just
 * large enough to hold it. The background color, white, or black after reverseMask, becomes
 * transparent, so that rotated text can be drawn over anything.
 */
public class RotateFilter extends ImageFilter
{
    private double angle;
    /**
     * The background colour, compared without alpha: white unless reverseMask is called.
     */
    private int mask = 0xffffff;
    private int width, height;
    private int[] raster;

    public RotateFilter(double angle)
    {
        this.angle = angle;
    }

    /**
     * Takes black instead of white as the background.
     */
    public void reverseMask()
    {
        mask = 0x000000;
    }

    @Override
    public void setDimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
        // The whole source is kept as ARGB until imageComplete turns it.
        raster = new int[width * height];
        // Absolute values are used because a rectangle turned by a or by -a has the same bounding
        // box.
        double sin = Math.abs(Math.sin(angle)), cos = Math.abs(Math.cos(angle));
        // A 100 by 20 image turned by pi/2 gives 20 by 100; turned by pi/4 it gives 85 by 85.
        consumer.setDimensions(rotatedWidth(sin, cos), rotatedHeight(sin, cos));
    }

    /**
     * The small allowance keeps rounding errors, such as cos(pi/2) not being 0, from adding a
     * pixel.
     */
    private int rotatedWidth(double sin, double cos)
    {
        // At pi/2 a 100 by 20 image gives 100 * 6e-17 + 20, which would become 21 without the
        // allowance; with it, it stays 20.
        return (int) Math.ceil(width * cos + height * sin - 1e-9);
    }

    private int rotatedHeight(double sin, double cos)
    {
        return (int) Math.ceil(width * sin + height * cos - 1e-9);
    }

    @Override
    public void setColorModel(ColorModel model)
    {
        // The target pixels are built from getRGB values, so they are always handed on in the
        // default RGB model.
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    @Override
    public void setHints(int hints)
    {
        // The whole turned image is sent in one call, so these hints hold whatever the source
        // announced.
        consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        // & 0xff reads each byte as an unsigned index into the colour model.
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                raster[(y + j) * width + x + i] = model.getRGB(pixels[off + j * scansize + i] & 0xff);
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                raster[(y + j) * width + x + i] = model.getRGB(pixels[off + j * scansize + i]);
    }

    /**
     * Once the whole source is in, each target pixel takes the source pixel that turns onto it.
     */
    @Override
    public void imageComplete(int status)
    {
        // On an error, an abort, or when no dimensions came, only the status is passed on, with no
        // pixels.
        if (status == IMAGEERROR || status == IMAGEABORTED || raster == null)
        {
            consumer.imageComplete(status);
            return;
        }
        double sin = Math.sin(angle), cos = Math.cos(angle);
        int nw = rotatedWidth(Math.abs(sin), Math.abs(cos));
        int nh = rotatedHeight(Math.abs(sin), Math.abs(cos));
        // A new int array is all zero, which is transparent black, so pixels that are not set stay
        // see-through.
        int[] target = new int[nw * nh];
        double cx = width / 2.0, cy = height / 2.0;
        double ncx = nw / 2.0, ncy = nh / 2.0;
        for (int y = 0; y < nh; y++)
        {
            for (int x = 0; x < nw; x++)
            {
                // Sampling at pixel centres (+0.5) keeps the turn symmetric about the centre of
                // both images.
                double dx = x + 0.5 - ncx, dy = y + 0.5 - ncy;
                // Each target pixel looks up the source pixel that turns onto it, so no target
                // pixel is left as a hole.
                int sx = (int) Math.floor(dx * cos - dy * sin + cx);
                int sy = (int) Math.floor(dx * sin + dy * cos + cy);
                // The corners of the larger target fall outside the source and stay transparent.
                if (sx < 0 || sy < 0 || sx >= width || sy >= height)
                    continue;
                int rgb = raster[sy * width + sx];
                // Background pixels are skipped and stay transparent. The test ignores alpha.
                if ((rgb & 0xffffff) != mask)
                    target[y * nw + x] = rgb;
            }
        }
        consumer.setPixels(0, 0, nw, nh, ColorModel.getRGBdefault(), target, 0, nw);
        consumer.imageComplete(status);
    }
}
