/*
 * Paints a single image centred, stretched or tiled, as chosen by setDisplayOption. Images come
 * from a URL or bytes through ImageData, or are passed in directly, and each setter repaints. In
 * centred and tiled modes, an image larger than the panel is resampled once to fit with its aspect
 * ratio kept, and the result replaces the held image. Stretched mode caches a copy resampled to
 * the panel size.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.internal.ImageData;
import sellerio.reportdesigner.util.internal.ImageResample;

public class YAImageCanvas extends JPanel
{
	private static final Logger LOGGER = Logger.getLogger(YAImageCanvas.class.getName());
    private Image image;
    /**
     * Last resampled result; comparing it with image stops the fit step from resampling the same
     * image again.
     */
    private Image oldimage=null;
    /**
     * The image last stretched in mode 1, so the stretch resample runs again only when the image
     * changes.
     */
    private Image sizeimage=null;
    // 0 = centered, 1 = stretched to fit, 2 = tiled
    private int display_option=0;


    public YAImageCanvas(URL url)
    {
        image=ImageData.retrieveImage(url,this);
    }
    public YAImageCanvas(Image image)
    {
        this.image=image;
    }
    public YAImageCanvas()
    {
        image=null;
    }
    public void setImage(byte[] bytes)
    {
        image=ImageData.retrieveImage(bytes,this);
        repaint();
    }
    public void setImage(URL url)
    {
        image=ImageData.retrieveImage(url,this);
        repaint();
    }
    public Image getImage()
    {
        return image;
    }
    public Dimension getImageSize()
    {
    	// With no image the size is zero; otherwise the AWT getters can return -1 while the image
    	// is still loading.
    	if (image==null)
    		return new Dimension(0,0);
        return new Dimension(image.getWidth(null),image.getHeight(null));
    }
    public void setImage(Image image)
    {
        this.image=image;
        repaint();
    }

    public void setDisplayOption(int option)
    {
        display_option=option;
        repaint();
    }
    public void paint(Graphics g)
    {   if (g==null) return;
        int w,h;
        w=super.getSize().width;
        h=super.getSize().height;
        int w2,h2;
        int new_w,new_h;
        g.setColor(Color.lightGray);
        g.fillRect(0,0,w,h);
        if (image==null)
        {
            g.setColor(Color.black);
            g.drawString(LanguageEncoder.getText("No Image"),w/2-30,h/2);
            return;
        }
        w2=image.getWidth(null);
        h2=image.getHeight(null);
        ImageObserver observer;
        // Example: a 400x300 panel and an 800x400 image fail both tests (400*400 < 800*300), so
        // width is fitted to 400x200; a 600x600 image passes (600*400 >= 600*300) and height is
        // fitted to 300x300.
        if (image != oldimage && (w2>w || h2>h) && display_option != 1)
        {
            try
            {
                if (w2<=w || (w2>=w && h2>=h && h2*w>=w2*h))
                {
                    new_h=h;
                    new_w=h*w2/h2;
                }
                else
                {
                    new_w=w;
                    new_h=w*h2/w2;
                }
                oldimage=new ImageResample(image).resample(new_w,new_h);
                image=oldimage;
                // The resampled image is drawn without an observer; if resampling fails, the panel
                // observes the original so it repaints as that image loads.
                observer=null;
                w2=new_w;
                h2=new_h;
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Failed to resample image", ex);
            	observer=this;
            }
        }
        else
        	observer=this;
        switch (display_option)
        {
            case 0:
                g.drawImage(image,(w-w2)/2,(h-h2)/2,w2,h2,observer);
                break;
            case 1:
                try
                {
                    if (sizeimage != image)
                    {
                        // Mode 1 resamples to the panel's current size, stores the result in
                        // oldimage and draws that.
                        oldimage=new ImageResample(image).resample(w,h);
                        sizeimage=image;
                    }
                    g.drawImage(oldimage,0,0,w,h,null);
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Failed to resample image", ex);
                    // If stretching fails, the image is drawn centred at its own size instead.
                    g.drawImage(image,(w-w2)/2,(h-h2)/2,w2,h2,observer);
                }
                break;
            case 2:
                // Tiling fills the whole panel from its top-left corner with copies of the image.
                ImageData.imageTile(g,0,0,w,h,image,observer);
                break;
            default:
                break;
        }
    }
}
