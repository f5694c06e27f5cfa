/*
 * Holds one picture for a chart, given as an absolute URL, a path relative to the chart's files,
 * or raw bytes, together with a display mode, and paints it into a rectangle when drawn. draw
 * resolves the source and hands it straight to IQbGraphics or IFlashGraphics targets. For other
 * targets it loads an AWT Image once, trying the toolkit first, then the raw bytes read through
 * ReadDataFile, then the Jimi PNG decoder. Every setter sets the changed flag, and so does a
 * change of drawing size; that flag decides when the cached newimage is rebuilt through
 * ImageResample, and draw clears it at the end.
 */
package sellerio.util.internal;

import java.awt.Component;
import java.awt.Dimension;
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
import java.util.zip.DataFormatException;

import sellerio.chart.Chart;
import sellerio.chart.ReadDataFile;
import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.reportdesigner.util.internal.PNGJimiDecoder;

public class ImageData {
  /**
   * Display modes for display_option. CENTER and TILE keep the aspect ratio, shrinking an image
   * larger than the rectangle. FIT stretches the image to the rectangle, and NONE makes draw
   * return without painting.
   */
  public static final int CENTER = 0;
  public static final int FIT    = 1;
  public static final int TILE   = 2;
  public static final int NONE   = 3;

  URL    url;
  String relativeURL;
  Image  image;
  /**
   * Image actually painted, either the loaded image or a resampled copy of it, reused across draw
   * calls while changed stays false.
   */
  Image  newimage;
  int    display_option;
  /**
   * Source image size, read again on each AWT draw.
   */
  int    im_w;
  int    im_h;
  int    width;            // Client's display width
  int    height;            // Client's display height
  boolean changed;          // true if image data has been changed.
  boolean failed;           // failed to retrieve the image

  /**
   * Encoded image bytes; when set, draw prefers them over the URL for every graphics target.
   */
  byte[] byteArray;

  /**
   * When true, draw and setImageFromRelativeURL keep the stored url instead of resolving
   * relativeURL. The field initializer runs before any constructor body, so constructors always
   * resolve the relative path.
   */
  boolean isAppletDesigner = false;

  //-----------------------------------------------------
  // Constructors
  //-----------------------------------------------------
  public ImageData(URL url) { this(url, CENTER); }

  public ImageData(URL url, int option) {
    setOption(option);
    setImage(url);
  }

  /**
   * A non-null relativeURL takes precedence and the url argument is then not stored; otherwise
   * this behaves like the two-argument constructor.
   */
  public ImageData(URL url, String relativeURL, int option) {
    setOption(option);
    setRelativeImage(relativeURL);
    if (relativeURL != null) {
        setImageFromRelativeURL();
    } else {
        setImage(url);
    }
  }

  //-----------------------------------------------------
  // Public Methods
  //-----------------------------------------------------
  public void setImage(URL url) {
    // Resetting image and failed makes the next draw load from the new URL.
    this.url = url;
    image    = null;
    changed  = true;
    failed   = false;
  }

  public void setRelativeImage(String relativeURL) {
    this.relativeURL = relativeURL;
  }

  /**
   * Unlike setImage(URL), this keeps url, and draw still needs url to be non-null to paint
   * anything.
   */
  public void setByteArray(byte[] byteArray) {
	  this.byteArray = byteArray;
	  image    = null;
      changed  = true;
      failed   = false;
  }

  public void setImage(Image image) {
    // A null image is ignored, leaving the current image and the flags untouched.
    if (image == null)
      return;
    this.image = image;
    changed    = true;
    failed     = false;
  }

  public void setOption(int option) {
      display_option = option;
      changed        = true;
  }

  public int getOption() { 
      return display_option; 
  }
  
  public URL getUrl() { 
      return url; 
  }
  
  public String getRelativeUrl() { 
      return relativeURL; 
  }
  
  public Image getImage() { 
      return image; 
  }

  public void setImageFromRelativeURL() {
	  // Recomputes url from relativeURL, except in the applet designer, and clears the loaded
	  // image so the next draw reloads it.
	  if (relativeURL == null) return;
	  
      if (!isAppletDesigner) {
    	  url = getURL(relativeURL);
      }
	  
      image  = null;
      changed  = true;
      failed   = false;
  }
  
  /**
   * Names starting with file or http, in any case, are not resolved, and the current url is
   * returned instead. Other names become absolute through FileInfo, and a slash is appended unless
   * the name ends in .gif, .jpg or .png or the path already ends in a separator. So "images"
   * becomes a URL ending in "/", while "logo.png" is left as is. Any failure prints the stack
   * trace and returns url.
   */
  private URL getURL(String relativeURL) {
	if (relativeURL == null) return null;

	if (relativeURL.toLowerCase().startsWith("file") || relativeURL.toLowerCase().startsWith("http")) {
		return url;
	}

	try {
	        FileInfo fileInfo = new FileInfo(relativeURL);
		String filePath = fileInfo.getAbsolutePath();

        if (!relativeURL.toLowerCase().endsWith(".gif") && !relativeURL.toLowerCase().endsWith(".jpg") &&
		    !relativeURL.toLowerCase().endsWith(".png") && !filePath.endsWith("/") && !filePath.endsWith("\\")) {
        	filePath += "/";
        }

	        return new URL(IOUtil.nameToURL3(filePath));

		} catch (Exception ex) {
			ex.printStackTrace();
			return url;
		}
	}


  public void draw(Chart chart, Graphics g, int x, int y,
		   int width, int height, Object comp) {
      // Nothing is painted without a url, even when byteArray is set.
      if (url == null || display_option==NONE) {
        return;
      } else {
    	  // The relative path is resolved again on every call, with the stored url as the
    	  // fallback.
    	  URL fullURL = getURL(relativeURL);
    	  if (isAppletDesigner || (fullURL == null)) {
    		  fullURL = url;
    	  }
    	  if (fullURL == null) return;
    	  
          // These targets receive the source itself, bytes before URL, along with the mode, so
          // nothing is loaded or scaled here.
          if (g instanceof IQbGraphics) {
        	if (byteArray == null) {
        		((IQbGraphics)g).drawImage(fullURL, display_option, x, y, width, height);
        	} else {
        		((IQbGraphics)g).drawImage(byteArray, display_option, x, y, width, height);
        	}
            return;
          }
          else if (g instanceof IFlashGraphics) {
	        // A DataFormatException from the Flash target is swallowed, and the image is then
	        // painted through the plain Graphics calls below.
	        try {
	        	if (byteArray == null) {
	        		((IFlashGraphics)g).drawImage(fullURL, display_option, x, y, width, height);
	        	} else {
	        		((IFlashGraphics)g).drawImage(byteArray, display_option, x, y, width, height);
	        	}
	            return;
	        } catch(DataFormatException ex) {
            // Fall back to the generic drawing below.
	        }
          }

        // Loads only once: a success is cached in image and a failure sets failed, so later calls
        // skip loading until a setter resets the flags. Bytes are tried first, then the relative
        // path (passed unresolved), then the resolved URL.
        if (image == null && !failed) {
        	if (byteArray != null) {
        		image = retrieveImage(byteArray, (java.awt.Component)comp);
        	} else if (relativeURL != null) {
                image = retrieveImage(chart, relativeURL, (java.awt.Component)comp);
            } else {
                image = retrieveImage(chart, fullURL.toString(), (java.awt.Component)comp);
            }
            if (image == null) {
                failed = true;    // failed to retrieve.
                return;
            }
        }
        if (image == null)
            return;

          im_w = image.getWidth(null);
          im_h = image.getHeight(null);

          // comp must be both a Component, for loading, and an ImageObserver.
          ImageObserver obs = (ImageObserver) comp;

          if ((this.width != width) || (this.height != height)) {
              // display size changed, so the scaled image must be rebuilt
              changed = true;
          }

          this.width  = width;
          this.height = height;

          // Rescales only when the image is larger than the rectangle in some direction, the mode
          // is not FIT, and something changed. A 400x200 image in a 200x200 box has im_h*width =
          // 40000 below im_w*height = 80000, so the width is matched and the result is 200x100. A
          // 200x400 image in the same box takes the else branch and becomes 100x200.
          if (!(im_w<=width && im_h<=height) && (display_option != FIT) && changed) {
              try {
                  if (im_w>width && (im_w<width || im_h<height || (im_h*width)<(im_w*height)))
                      newimage = (new ImageResample(image)).resample(width, (width*im_h)/im_w);
                  else
                      newimage = (new ImageResample(image)).resample((height*im_w)/im_h, height);
              }
              catch (Exception ex) {
                  // On any resampling error the unscaled image is used.
                  newimage = image;
                  System.out.println("Exception "+ ex.getMessage());
              }
          }
          else {
              // An image that already fits is drawn unscaled; for CENTER, the previous newimage is
              // reused when nothing changed.
              if ((display_option == TILE) || ((display_option==CENTER) && changed))
                  newimage = image;
          }

          // Centers the image by halving the leftover space: a 100x50 image in a 300x200 box is
          // drawn at x+100, y+75.
          if (display_option == CENTER) {
              g.drawImage(newimage, x+(width-newimage.getWidth(null))/2,
                                    y+(height-newimage.getHeight(null))/2, obs);
          }
	  else {
	      if (display_option == TILE) {
		  imageTile(g, x, y, width, height, newimage, obs);
	      } else {// FIT
              try {
                  // FIT stretches the image to exactly width by height, ignoring the aspect ratio,
                  // and rebuilds it only when changed is set.
                  if (changed) newimage = (new ImageResample(image)).resample(width, height);
              }
              catch (Exception ex) {
                  System.out.println("Exception "+ ex.getMessage());
                  newimage = image;
              }
              g.drawImage(newimage, x, y, width, height, obs);
	      }
          }
      }
      // Reached only after a paint; the early returns leave changed set, so the next call still
      // rebuilds.
      changed = false;   // reset the flag
  }

  public static Image retrieveImage(URL url, Component c){
      return ImageData.retrieveImage(null, url.toString(), c);
  }

  /**
   * Toolkit.getImage treats the string as a file name, and MediaTracker blocks until the image
   * loads or errors. An error is turned into an exception so the fallback runs. The fallback reads
   * the whole resource through ReadDataFile in 100-byte chunks and decodes the bytes. A "file:"
   * prefix first loses its first six characters, so "file:/C:/a.gif" is read as "C:/a.gif".
   * Returns null when the fallback also fails.
   */
  private static Image retrieveImage(Chart chart, String url, Component c) {
      Image    image = null;

      try {
	  image = Toolkit.getDefaultToolkit().getImage(url);
	  MediaTracker tracker = new MediaTracker(c);
	  tracker.addImage(image, 0);
	  tracker.waitForID(0);
    	    
	  if (tracker.isErrorID(0))
	    throw new IOException(""); // use the second image approach
      }
      catch (Exception ex) {  // read the raw bytes instead
	try {
	  ReadDataFile readDataFile = new ReadDataFile();
	  if (url.startsWith("file:")) url = url.substring(6);
	  DataInputStream instream = readDataFile.getInputStream(chart, url);
	  ByteArrayOutputStream boutput = new ByteArrayOutputStream(100);
	  DataOutputStream dout = new DataOutputStream(boutput);
	  byte[] buf = new byte[100];
	  int nread = 0;
	  while((nread=instream.read(buf, 0, 100)) >= 0) {
	    dout.write(buf, 0, nread);
	  }
	  image = ImageData.retrieveImage(boutput.toByteArray(), c);
	  readDataFile.close();
	}
	catch (Exception e) {
	  System.out.println("util/internal/ImageData");
	  System.out.println("Failed to load image "+url+" "+ ex.getMessage());
	  image = null;
	}
      }
      
      return image;
  }

  /**
   * Decodes the bytes with the toolkit and waits for completion. On an error it tries the Jimi PNG
   * decoder, but only when IOUtil reports that Jimi is available.
   */
  private static Image retrieveImage(byte[] byteArray, Component c) {
      Image    image = null;

      try {
	  image = Toolkit.getDefaultToolkit().createImage(byteArray);
	  MediaTracker tracker = new MediaTracker(c);
	  tracker.addImage(image, 0);
	  tracker.waitForID(0);
    	    
	  if (tracker.isErrorID(0))
	    throw new IOException(""); // use the second image approach
      }
      catch (Exception ex) {  // try the Jimi PNG decoder instead
         try {
             if (IOUtil.isJimiIncluded()) {
                 image = PNGJimiDecoder.getImage(byteArray);
             }
         } catch (Exception e2) {
            image = null;
         }
      }

      return image;
  }

  /**
   * Draws enough whole copies to cover the area, rounding up, so the last row and column may
   * extend past it. For example, a width of 250 with 100-pixel tiles gives 3 columns ending at
   * x+300. A zero-sized image draws nothing.
   */
  public static void imageTile(Graphics g, int x, int y, int width, int height,
			       Image image, ImageObserver obs) {
    int    w = image.getWidth(obs), h = image.getHeight(obs);
    int    i, j, col, row;

    if (w==0 || h==0) return;

    col = (int) Math.ceil((double)width / (double)w);
    row = (int) Math.ceil((double)height / (double)h);

    for (i=0; i<row; i++)
      for (j=0; j<col; j++)
	g.drawImage(image, j*w+x, i*h+y, w, h, obs);

    return;
  }

    public boolean isAppletDesigner() {
        return isAppletDesigner;
    }

    public void setAppletDesigner(boolean isAppletDesigner) {
        this.isAppletDesigner = isAppletDesigner;
    }

    /**
     * Loads the image synchronously just to measure it, and returns null if it cannot be loaded.
     */
    public static Dimension getSize(URL url, Component c) {
        Image    image = retrieveImage(url, c);
        if (image == null) return null;

        return new Dimension(image.getWidth(null), image.getHeight(null));
    }

    @Override
    public Object clone() {
        // The copy shares the AWT images but gets its own copy of byteArray. relativeURL is copied
        // without being resolved, and isAppletDesigner starts out false.
        ImageData newImg = new ImageData(url);
        if (relativeURL != null) {
            newImg.relativeURL = relativeURL;
        }
        newImg.image = image;
        newImg.newimage = newimage;
        newImg.display_option = display_option;
        newImg.im_w = im_w;
        newImg.im_h = im_h;
        newImg.width = width;
        newImg.height = height;
        newImg.changed = changed;
        newImg.failed = failed;

        if (byteArray != null) {
        	newImg.byteArray = byteArray.clone();
        }
        
        return newImg;
    }

}
