/*
 * Loads an image from a URL and paints it into a rectangle using one of four display options:
 * centered, stretched to fit, tiled, or not drawn. The image is fetched lazily on the first draw
 * and cached. A failed fetch is remembered, so later draws skip it. Images larger than the box are
 * scaled down, keeping their aspect ratio, before centering or tiling, and the scaled copy is kept
 * in newimage between calls. Static helpers fetch images over HTTP or through ReadDataFile, decode
 * raw bytes and tile an image across an area.
 */
package sellerio.reportdesigner.util.internal;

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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.common.util.internal.LCKey;
import sellerio.reportdesigner.report.ReadDataFile;

public
class ImageData
{

  /**
   * Values for display_option; any value other than these four reaches the last branch of draw and
   * is stretched like FIT.
   */
  public static final int CENTER = 0;
  public static final int FIT = 1;
  public static final int TILE = 2;
  public static final int NONE = 3;
  URL url;
  Image image;
  Image newimage;
  int display_option;
  int im_w, im_h;
  int width, height;
  /**
   * Set when the source, option or box size changes, telling draw to rebuild newimage.
   */
  boolean changed;
  /**
   * Set after a fetch yields null so draw does not retry until setImage is called again.
   */
  boolean failed;


public
ImageData(URL url)
  {
  this(url, CENTER);
  } 

public
ImageData(URL url, int option)
  {
  setOption(option);
  setImage(url);
  } 

public void
setImage(URL u)
  {
  this.url = u;
  // Clearing the cached image forces the next draw to fetch from the new URL.
  image = null;
  changed = true;
  failed = false;
  } 
public void
setImage(Image image)
  {
  // A null image is ignored, leaving the previous image and URL in place.
  if(image == null) return;
  this.image = image;
  changed = true;
  failed = false;
  } 

public void
setOption(int i)
  {
  display_option = i;
  changed = true;
  } 
public int
getOption() { return display_option;} 


public URL
getUrl()
  {
  return url;
  } 

public Image
getImage()
  {
  return image;
  } 

public void
draw(Graphics g, int x, int y, int width, int height, Object comp)
  {

  // Nothing is drawn without a URL, even if an Image was supplied through setImage(Image).
  if(url == null || display_option == NONE) return;
  // This graphics type paints straight from the URL, so no image is fetched or cached here.
  if(g instanceof IQbGraphics)
    {
    ((IQbGraphics)g).drawImage(url, display_option, x, y, width, height);
    return;
    } 
  if(image == null && !failed)
    {
    // comp must be a Component here and an ImageObserver below.
    image = retrieveImage(url, (Component)comp);
    if(image == null)
      {
      failed = true;
      return;
      } 
    } 
  if(image == null) return;
  im_w = image.getWidth(null);
  im_h = image.getHeight(null);
  changed = true;
  
  ImageObserver obs = (ImageObserver)comp;

  if(this.width != width ||
      this.height != height)
    changed = true;
  this.width = width;
  this.height = height;

  // Shrinking applies to CENTER and TILE; FIT is resized in its own branch below.
  if((im_w > width || im_h > height) &&
     display_option != FIT && changed)
    {
    try
      {
      // Picks the side to scale by. For a 400x200 image in a 200x200 box, 200*200 < 400*200, so
      // the result is 200 wide and 200*200/400 = 100 high. For a 100x400 image in the same box,
      // the width test fails, giving 200*100/400 = 50 wide and 200 high.
      if(im_w > width &&
         (im_w < width || im_h < height || im_h * width < im_w * height))
        {
        newimage = new ImageResample(image).resample
	  (width,
	   width * im_h / im_w);
        } 
      else
        {
        newimage = new ImageResample(image).resample
	  (height * im_w / im_h, height);
        } 
      } 
    catch(Exception ex)
      {
      // If resampling throws, the unscaled image is drawn instead.
      newimage = image;
      } 
    } 
  else
    {
    if(display_option == TILE ||
       (display_option == CENTER  && changed))
      newimage = image;
    } 

  if(display_option == CENTER)
    {
    // A 100-pixel-wide image in a 200-pixel box starts (200-100)/2 = 50 pixels right of x; height
    // is centered the same way.
    g.drawImage(newimage,
                x + (width - newimage.getWidth(null)) / 2,
                y + (height - newimage.getHeight(null)) / 2,
                obs);
    } 
  else
  if(display_option == TILE)
    {
    imageTile(g, x, y, width, height, newimage, obs);
    } 
  else
    {
    try
      {
      // FIT stretches to the exact box size, so the aspect ratio is not kept.
      if(changed)
        newimage = new ImageResample(image).resample
	  (width, height);
      } 
    catch(Exception ex)
      {
      newimage = image;
      } 
    
    g.drawImage(newimage, x, y, width, height, obs);
    } 

  changed = false;
  } 


// retrieve Image from any URL
public static Image
retrieveImage(URL url, Component c)
  {
  Image image = null;
  // The direct HTTP fetch is skipped inside an applet or when LCKey.isERES() is true. A non-HTTP
  // URL fails the cast, and that failure, like any other here, falls through to the stream
  // fallback.
  if(ServerMessage.getApplet() == null && !LCKey.isERES())
    {
    try
      {
      HttpURLConnection uc = (HttpURLConnection)
            url.openConnection();
      uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_5) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.65 Safari/537.31");
      image = ImageIO.read(uc.getInputStream());
      } 
    catch(Exception e)
      {
      // no printStackTrace needed
      }
    }
  if(image == null)
    {
    try
      {
      ReadDataFile rdf = new ReadDataFile();
      DataInputStream instream = rdf.getInputStream(null,
                url.toString(), true, false);

      ByteArrayOutputStream boutput = new ByteArrayOutputStream(100);
      DataOutputStream dout = new DataOutputStream(boutput);
      byte[] buf = new byte[100];

      int nread;
      // Copies the whole stream into memory in 100-byte chunks before decoding.
      while((nread = instream.read(buf, 0, 100)) >= 0)
        dout.write(buf, 0, nread);

      image = retrieveImage
        (boutput.toByteArray(), c);
      rdf.close();
      }
    catch(Exception ex)
      {
      System.out.println("Failed to load image "
                          + url + " " + ex.getMessage());
      }
    }

  return(image);
  } 
public static Dimension
getSize(URL url, Component c)
  {
  Image image = retrieveImage(url, c);
  if(image == null) return null;
  return new Dimension(image.getWidth(null), image.getHeight(null));
  } 

public static void
imageTile(Graphics g, int orix, int oriy, int bwidth, int bheight,
                Image image, ImageObserver obs)
  { 
  int w = image.getWidth(obs);
  int h = image.getHeight(obs);
  // A zero-sized tile would make the counts below meaningless, so nothing is drawn.
  if(w==0 || h==0) return;
  // Counts round up so the area is covered: a 250-pixel width with 100-pixel tiles needs 3
  // columns, the last drawn past the right edge.
  int col = (int)Math.ceil((double)bwidth/w);
  int row = (int)Math.ceil((double)bheight/h);
      
  int x, y;
  int i,j;

  for(i=0; i<row; i++)
    for(j=0; j<col; j++)
      {
      x=orix+j*w; y=oriy+i*h;
      g.drawImage(image, x, y, w, h, obs);
      }          
  } 
public static Image
retrieveImage(byte[] data, Component c)
  {
  Image image = null;
  try
    {
    image = Toolkit.getDefaultToolkit().createImage(data);
    MediaTracker tracker = new MediaTracker(c);
    tracker.addImage(image, 0);
    // Blocks until decoding finishes. An error status is turned into an exception so the fallback
    // decoder below gets a chance.
    tracker.waitForID(0);

    if(tracker.isErrorID(0))
      throw new IOException("");
    } 
  catch(Exception ex)
    {
    try
      {
      // If that decoder is not available, image stays as created by the toolkit.
      if(IOUtil.isJimiIncluded())
	{
	image = PNGJimiDecoder.getImage(data);
	}
      } 
    catch(Exception e)
      {
      image = null;
      } 
    } 
  return(image);
  } 

}
