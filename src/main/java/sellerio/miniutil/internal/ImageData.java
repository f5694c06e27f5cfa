package sellerio.miniutil.internal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;

import sellerio.common.util.internal.ReadDataFile;
import sellerio.util.internal.ImageResample;

/**
 * This class is the holder for the image data with the options for displaying
 * the image.
 */

public class ImageData {
    /** Option constant for drawing in the center of image **/
    public final static int CENTER = 0;
    /** Option constant for drawing the image to fit the image size. **/
    public final static int FIT = 1;
    /** Option constant for drawing tiles of the image. **/
    public final static int TILE = 2;
    /** Option constant for none drawing. **/
    public final static int NONE = 3;

    URL url;
    Image image;
    Image newimage;
    int display_option;
    int im_w, im_h;
    int width;
    int height;
    boolean changed;
    boolean failed;

    /** Constructs the image according to the URL and display option.
        @param url the url.
        @param option the display option.
    */
    public ImageData ( URL url , int option) {
        setOption (option);
        setImage (url);
    }

    public void setImage (URL url) {
        this.url = url;
        image = null;
        changed = true;
        failed = false;
    }

    public void setImage (Image image) {
        if (image == null)
            return;
        this.image = image;
        changed = true;
        failed = false;
    }

    public void setOption (int option) {
        display_option = option;
        changed = true;
    }

    public int getOption () {
        return display_option;
    }
    
    public URL getUrl() {
    	return url;
    }
    
    public Image getImage() {
    	return image;
    }

    /**
     * Draws the image.  Displays it using the current option and the
     * passed in graphics context (parameter 1). Next parameter is 
     * the x position, and parameter 3 is the y position on the graphics 
     * context. The next two parameters are the width and height of the image.
     * The last parameter is the component (typically a panel) for the image
     * observer.
     */
    public void draw (Graphics g, int x, int y, int width, int height, Object comp) {
        // With no URL or the NONE option nothing is drawn, and no load is attempted.
        if ((url == null) || (display_option == NONE))
            return;
        // The failed flag stops a broken URL from being fetched again on every repaint. Only
        // setImage clears it.
        if (image == null  && !failed) {
            image = retrieveImage(url, (Component) comp);
            if (image == null) {
                failed = true;
                return;
            }
         }
        if (image == null)
            return;
	
        im_w = image.getWidth(null);
        im_h = image.getHeight(null);
	changed = true;
        ImageObserver obs = (ImageObserver) comp;
        // A new target size forces a rescale. The unconditional assignment above already sets
        // changed on every call, though.
        if (this.width != width || this.height != height) {
            changed = true;
        }
        this.width = width;
        this.height = height;
        if ( (im_w > width || im_h > height) && display_option != FIT && changed) {
            try {
                // Fits to the width when the image is relatively wider than the box (im_h*width <
                // im_w*height); otherwise fits to the height, keeping the aspect ratio. For
                // example, 200x100 into 100x100 gives 100x50.
                if (im_w > width && (im_w < width || im_h < height || im_h*width < im_w*height))
		    newimage = new ImageResample(image).resample(width, width*im_h/im_w);
		else
		    newimage = new ImageResample(image).resample(height*im_w/im_h, height);
            } catch (Exception ex) {
                // If resampling fails, the image is drawn at its original size.
                newimage = image;
            }
        } else if (display_option == TILE || (display_option == CENTER && changed)) {
            newimage = image;
        }
		
        if (display_option == CENTER) {
   	    // Centers by offsetting half the leftover space. An oversized image gives a negative
   	    // offset and is clipped equally on both sides.
   	    g.drawImage(newimage,
                        x + (width - newimage.getWidth(null))/2,
                        y + (height - newimage.getHeight(null))/2, obs);
        } else if (display_option == TILE) {
            imageTile(g, x, y, width,height, newimage, obs);
        } else {
            try { 
                // FIT and any other option stretch the source to exactly width x height, ignoring
                // the aspect ratio.
                if (changed)
                    newimage = new ImageResample(image).resample(width, height);
            } catch (Exception ex) {
                newimage = image;
            }
            g.drawImage(newimage, x, y, width, height, obs);
        }
        // Cleared so a repeat draw at the same size can reuse newimage. This holds only where
        // changed is not set earlier in the call.
        changed = false;
    }


    private static Image retrieveImage(URL url,Component c) {

        Image image = null;
        try {
            // Toolkit.getImage loads lazily, so MediaTracker blocks until loading finishes. An
            // error status is turned into an exception so it reaches the fallback below.
            image = Toolkit.getDefaultToolkit().getImage(url);
            // wait until the image is fully loaded
            MediaTracker tracker = new MediaTracker(c);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
            if (tracker.isErrorID(0)) throw new IOException("");
        } catch (Exception ex0) {
            // fall back to reading the raw bytes and decoding them
            try {
                // Second attempt: reads the URL through ReadDataFile into memory and decodes the
                // bytes with createImage.
                ReadDataFile readDataFile = new ReadDataFile();
                DataInputStream instream = readDataFile.getInputStream(url.toString(), true);
                ByteArrayOutputStream boutput = new ByteArrayOutputStream(100);
                DataOutputStream dout = new DataOutputStream(boutput);
                byte[] buf = new byte[100];
                int nread;
                for (;;){
                    nread = instream.read(buf, 0, 100);
                    if (nread < 0)
                        break;
                    dout.write(buf, 0, nread);
                }
                image = retrieveImage(boutput.toByteArray(), c);
                readDataFile.close();
	    } catch (Exception ex) {
	        // Both the fallback error and the first load's error are printed. The method returns
	        // null, and the caller marks the image as failed.
	        System.out.println("Failed to load image "+url+" "+ex.getMessage());
                image = null;
                System.out.println("Failed to load image "+url+" "+ex0.getMessage());
                image = null;
	    }
        }
        return (image);
    }

    private static void imageTile(Graphics g, int x, int y, int width, int height, Image image, ImageObserver obs) {
        int w, h;
        w = image.getWidth(obs);
        h = image.getHeight(obs);
        // Zero sizes mean the image is not ready; they would also divide by zero in the tile
        // count.
        if (w == 0 || h == 0)
            return;
        // Rounding up makes the tiles cover the whole area. The last column and row overflow the
        // edge, e.g. width 250 with tiles of 100 gives 3 columns.
        final int col = (int)Math.ceil( (double)width/w );
        final int row = (int)Math.ceil( (double)height/h );
        for (int i=0; i<row; i++) {
            for (int j=0; j<col; j++) {
                g.drawImage(image, j*w+x, i*h+y, w, h, obs);
            }
        }  
    }

    
    private static Image retrieveImage(byte[] array, Component c) {
        Image image = null;
        try {
            image = Toolkit.getDefaultToolkit().createImage(array);
            // wait until the image is fully loaded
            MediaTracker tracker = new MediaTracker(c);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
            if (tracker.isErrorID(0)) throw new IOException("");
        } catch (Exception ex) {
            image = null;
	}
	return(image);
    }
	
			
}
