/*
 * Canvas that paints an image in one of three modes chosen by display_option: 0 draws it centered,
 * 1 (the default) stretches it to fill the canvas, and 2 tiles it. In modes other than 1, an image
 * larger than the canvas is shrunk with ImageResample, keeping its aspect ratio, and the shrunk
 * copy replaces the image field. The oldimage and sizeimage fields cache resampled copies, so
 * paint does not resample on every repaint.
 */
package sellerio.chart.designer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.ImageData;
import sellerio.util.internal.ImageResample;

/**
 *   Canvas that displays an image centered, resized to fit or tiled.
**/

public class YAImageCanvas extends Canvas {

    private static final Logger LOGGER = Logger.getLogger(YAImageCanvas.class.getName());

    private Image image;
    /**
     * Last resampled copy: the shrunk image in modes 0 and 2, or the stretched image in mode 1.
     */
    private Image oldimage = null;
    /**
     * The image object that oldimage was stretched from in mode 1; a different image triggers a
     * new stretch.
     */
    private Image sizeimage = null;
    private int display_option = 1;

/**
*  Construct image canvas with image loaded from specified URL location
*  @param url_location URL Location of image file
**/
    public YAImageCanvas( URL url_location ) {
	super();

	image = ImageData.retrieveImage( url_location, this );

    }

    public YAImageCanvas( Image image ) {
	this.image = image;
    }


/**
*  Construct image canvas
**/
    public YAImageCanvas() {
	super();

	image = null;
    }

/**
*  Set image to be displayed in the canvas
**/
    public void setImage( URL url_location ) {
	image = ImageData.retrieveImage( url_location, this );
	repaint();
    }

    public Dimension getImageSize() {

	if ( image == null ) {
	    return new Dimension( 0, 0 );
	}

	// Image.getWidth and getHeight return -1 while the size is not yet known.
	return new Dimension( image.getWidth( null ), image.getHeight( null ) );
    }


    public void setImage( Image image ) {
	this.image = image;
	repaint();
    }

/**
* Returns the current image
* @return the current image in this canvas
**/
    public Image getImage() {
	return image;
    }

    public void setDisplayOption( int option ) {
	display_option = option;
	repaint();
    }


    public void update( Graphics g ) {
	// Calls paint directly and skips the default background clear, because paint fills the whole
	// area itself.
	paint( g );
    }

    public void paint( Graphics g ) {

        // Nothing to paint without a graphics context
        if ( g == null ) {
            return;
        }

	int w = super.getSize().width;
	int h = super.getSize().height;

	g.setColor( Color.lightGray );
	g.fillRect( 0, 0, w, h );

	if ( image == null ) {
	    g.setColor( Color.black );
	    g.drawString( LanguageEncoder.getText("No Image"), w/2-30, h/2 );
	    return;
	}

	int w2 = image.getWidth( null );
	int h2 = image.getHeight( null );

	// The canvas is passed as image observer only when the unresampled image is drawn, so it is
	// notified as that image's data arrives.
	Canvas cv = null; // image observer

	// Only a new image that overflows the canvas is shrunk; because the result is stored as both
	// image and oldimage, later paints skip this block.
	if ( image != oldimage && 
	    ( w2 > w || h2 > h ) && display_option != 1 ) {

            try {

                int new_w;
                int new_h;
        
                // Fits the width when the image is wider than the canvas and relatively wider, and
                // otherwise fits the height. With a 200x100 canvas, a 400x100 image gives 100*200
                // < 400*100, so it becomes 200x50; a 150x300 image is not wider, so fitting the
                // height gives 50x100.
                if ( w2 > w && ( w2 < w || h2 < h || h2*w < w2*h ) ) {
                    new_w = w;
                    new_h = w*h2/w2;
                }
                else {
                    new_h = h;
                    new_w = h*w2/h2;
                }

                oldimage = new ImageResample( image ).resample( new_w, new_h );
                image = oldimage;

                w2 = new_w;
                h2 = new_h;
            }
            catch(Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to resample image", ex);
		cv = this; 
            }
	}
	else {
	    cv = this;
	}
	

	switch ( display_option ) {

	    case 0:

		g.drawImage( image, 
			     (w-w2)/2, 
			     (h-h2)/2, 
			     w2, 
			     h2, 
			     cv );

	        break;

	    case 1:

	       try {

		   // The image is resampled only when the image object changes; the same stretched copy is
		   // reused after that.
		   if ( sizeimage != image ) {

		       oldimage = new ImageResample( image ).resample( w, h );

		      sizeimage = image;


                   }
	
		   g.drawImage( oldimage,
 		    	     0,
		 	     0,
			     w,
			     h, null );
        
                }
                catch(Exception ex) {
                    // If stretching fails, the image is drawn centered at its own size instead.
                    LOGGER.log(Level.FINEST, "Failed to resample image", ex);
		    g.drawImage( image, 
			     (w-w2)/2, 
			     (h-h2)/2, 
			     w2, 
			     h2, 
			     cv );
                }

	        break;

	    case 2:

	        ImageData.imageTile( g, 0, 0, w, h, image, cv );
	        break;

	    default:
	}

    }

}
