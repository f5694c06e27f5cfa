/*
 * Scales an image by separable linear interpolation. The constructor grabs the pixels as packed
 * 32-bit ints. resample stretches every row to the new width, then every column of that result to
 * the new height, and builds a new Image from the pixel array. Each of the four bytes of a pixel
 * is interpolated on its own. resample drops the input pixels, so each instance supports one call.
 */
package sellerio.util.internal;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageResample {
  Image           image;
  int             inwidth, inheight;
  int[]           inpixels;

  //-----------------------------------------------------
  // Constructors
  //-----------------------------------------------------
  public ImageResample(Image image) {
    this.image = image;
    inwidth    = image.getWidth(null);
    inheight   = image.getHeight(null);

    // If grabbing is interrupted or fails, the error is ignored and the array keeps whatever was
    // grabbed, with zeros elsewhere.
    inpixels   = new int[inwidth*inheight];
    PixelGrabber grabber = new PixelGrabber(image, 0, 0, inwidth, inheight,
					    inpixels, 0, inwidth);
    try {
      if (!grabber.grabPixels())
	throw new AWTException("Grabber return false :" + grabber.status());
    }
    catch (InterruptedException e) {}
    catch (AWTException e){}
  }

  //-----------------------------------------------------
  // Public Methods
  //-----------------------------------------------------
  public Image resample(int outwidth, int outheight){
    int[]   pixels;
    int     p1, p2;
    int     r1=0, g1=0, b1=0, a1=0, dr=0, dg=0, db=0, da=0;
    double  t, dt;
    int     i, j, lastj, k, w, inlen, outlen;
    double  ratio;

    // horizontal pass: scale each row to the output width
    pixels = new int[outwidth*inheight];
    // Maps the first and last output columns onto the first and last input columns. Shrinking 5
    // columns to 3 gives a ratio of 2 and samples columns 0, 2 and 4. Growing 3 to 5 gives 0.5, so
    // output column 1 lies halfway between input columns 0 and 1.
    ratio  = (double)(inwidth-1) / (double)(outwidth-1);
    w      = inwidth - 1;
    
    for (k=0; k<inheight; k++) {
      lastj  = -1;
      inlen  = k * inwidth;
      outlen = k * outwidth;

      for (i=0; i<outwidth; i++) {
	t = i * ratio;
	// The base pixel and its deltas to the next pixel are recomputed only when the integer
	// position moves on.
	if ((j=(int)t) != lastj) {
	  p1 = inpixels[inlen+j];
	  r1 = p1 & 0xff;
	  g1 = (p1>>8) & 0xff;
	  b1 = (p1>>16) & 0xff;
	  a1 = (p1>>>24) & 0xff;
	  // The last input column has no neighbour, so the deltas are zero and the edge pixel is
	  // repeated.
	  if (j < w) {
	    p2 = inpixels[inlen+j+1];
	    dr = (p2 & 0xff) - r1;
	    dg = ((p2>>8) & 0xff) - g1;
	    db = ((p2>>16) & 0xff) - b1;
	    da = ((p2>>>24) & 0xff) - a1;
	  }
	  else
	    dr = dg = db = da = 0;
	  lastj = j;
	}
	// dt is the fractional distance toward the neighbour. Each channel is truncated after
	// interpolation and masked back into its byte.
	dt = t - j;
	pixels[outlen+i] = (((int)(a1+dt*da))<<24) & 0xff000000 | 
                       ((int)(r1+dt*dr)) & 0xff | 
		       (((int)(g1+dt*dg))<<8) & 0xff00 |
		       (((int)(b1+dt*db))<<16) & 0xff0000;
      }
    }
    // Frees the source pixels.
    inpixels = null;

    // vertical pass: scale each column to the output height
    int[]   outpixels;

    outpixels = new int[outwidth*outheight];
    // Same mapping as the row pass, applied down each column of the intermediate pixels.
    ratio  = (double)(inheight-1) / (double)(outheight-1);
    w      = inheight - 1;

    for (k=0; k<outwidth; k++) {
      lastj  = -1;

      for (i=0; i<outheight; i++) {
	t = i * ratio;
	if ((j=(int)t) != lastj) {
	  p1 = pixels[j*outwidth+k];
	  r1 = p1 & 0xff;
	  g1 = (p1>>8) & 0xff;
	  b1 = (p1>>16) & 0xff;
	  a1 = (p1>>>24) & 0xff;
	  if (j < w) {
	    p2 = pixels[(j+1)*outwidth+k];
	    dr = (p2 & 0xff) - r1;
	    dg = ((p2>>8) & 0xff) - g1;
	    db = ((p2>>16) & 0xff) - b1;
	    da = ((p2>>>24) & 0xff) - a1;
	  }
	  else
	    dr = dg = db = da = 0;
	  lastj = j;
	}
	dt = t - j;
	outpixels[i*outwidth+k] = (((int)(a1+dt*da))<<24) & 0xff000000 | 
                       ((int)(r1+dt*dr)) & 0xff | 
		       (((int)(g1+dt*dg))<<8) & 0xff00 |
		       (((int)(b1+dt*db))<<16) & 0xff0000;
      }
    }
    return Toolkit.getDefaultToolkit().createImage(
	      new MemoryImageSource(outwidth, outheight, outpixels, 0, outwidth));
  }
}
