/*
 * Converts an AWT image, a packed ARGB int array or three per-channel byte planes into an
 * indexed-color GIF87a stream. Every constructor ends by filling pixels_ with one palette index
 * per pixel in row-major order, colors_ with RGB triples and numColors_ with the palette size, and
 * write() only serializes those fields. Indexing first tries an exact palette. When a 257th
 * distinct color appears it falls back to doException, which denoises with ColorReduceFilter and
 * quantizes to 256 colors with ColorQuantizer. noiselevel is read only in that fallback, which
 * runs from the constructors.
 */
package sellerio.util.gif;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

/**	GIF87a 形式で画像を圧縮します。
*/
public class GifEncoder87a
{
	/**
	 * Dimensions are stored as short, so a width or height above 32767 wraps when cast.
	 */
	short		width_;
	short		height_;
	// colors_.length = numColors_*3
	// colors_[n*3 + 0] = red
	// colors_[n*3 + 1] = green
	// colors_[n*3 + 2] = blue
	int 	numColors_;
	/**
	 * One palette index per pixel at y * width_ + x; indices above 127 are stored as negative
	 * bytes but keep their 8 bits.
	 */
	byte[]		pixels_;
	byte[]		colors_;
	ScreenDescriptor	sd_;
	ImageDescriptor		id_;
	/**
	 * Strength passed to ColorReduceFilter.reduce on the fallback path.
	 */
	int noiselevel = 1;
	
	public GifEncoder87a(Image image) throws AWTException
	{
		this(image, image.getWidth(null), image.getHeight(null));
	}
	/**
	 * Grabs the whole width × height area as packed ARGB and indexes it; a false result from
	 * grabPixels is reported as an AWTException carrying the grabber status.
	 */
	public GifEncoder87a(Image image, int width, int height) throws AWTException
	{
		width_  = (short)width;
		height_ = (short)height;
		
		PixelGrabber grabber = new PixelGrabber(
			image,0,0, width_,height_,true);
		try
		{
			//ピクセルグラブ
			if (!grabber.grabPixels()) 
				throw new AWTException("Grabber returned false: "+grabber.status());
			int pixels[] = (int [])grabber.getPixels();
			setParams(pixels);
			
		}
		catch (InterruptedException e)
		{}
	}
	/**
	 * Only the box minX ≤ x < maxX, minY ≤ y < maxY is grabbed, and every pixel outside it is
	 * painted with color. For example, width 100 with minX 10 and maxX 90 grabs 80 columns per
	 * row. If the box is empty in either axis, the whole image is grabbed as in the plain
	 * constructor.
	 */
	public GifEncoder87a(Image image, int width, int height, int minX, int minY, int maxX, int maxY, int color) throws AWTException
	{
		width_  = (short)width;
		height_ = (short)height;
		int plotWidth = maxX - minX;
		int plotHeight = maxY - minY;
		
		if (plotWidth == 0 || plotHeight == 0)
		{
			PixelGrabber grabber = new PixelGrabber(
				image,0,0, width_,height_,true);
			try
			{
				//ピクセルグラブ
				if (!grabber.grabPixels()) 
					throw new AWTException("Grabber returned false: "+grabber.status());
				int pixels[] = (int [])grabber.getPixels();
				setParams(pixels);
				
			}
			catch (InterruptedException e)
			{}
		}
		else
		{
			PixelGrabber grabber = new PixelGrabber(
				image,minX,minY, plotWidth,plotHeight,true);
			try
			{
				//ピクセルグラブ
				if (!grabber.grabPixels()) 
					throw new AWTException("Grabber returned false: "+grabber.status());
				int pixels[] = (int [])grabber.getPixels();
				toIndexedColor(pixels,minX,minY,maxX,maxY,color);
			}
			catch (InterruptedException e)
			{}
		}
	}
	/**
	 * Takes pixels already packed as ARGB, width * height entries in row-major order.
	 */
	public GifEncoder87a(int[] pixels, int width, int height)
	{
		this.width_  = (short)width;
		this.height_ = (short)height;
		setParams(pixels);
	}
	/**
	 * pixels holds only the (maxX - minX) × (maxY - minY) box in row-major order; the rest of the
	 * width × height frame is filled with color.
	 */
	public GifEncoder87a(int[] pixels, int width, int height, int minX, int minY, int maxX, int maxY, int color)
	{
		this.width_  = (short)width;
		this.height_ = (short)height;
		toIndexedColor(pixels,minX,minY,maxX,maxY,color);
	}

	void setParams(int[] pixels)
	{
		toIndexedColor(pixels);
	}
	/**
	 * Planes are indexed [x][y], so the width comes from the outer length and the height from the
	 * first column's length.
	 */
	public GifEncoder87a(byte[][] red, byte[][] green, byte[][] blue) throws AWTException
	{
		width_  = (short)red.length;
		height_ = (short)red[0].length;
		toIndexedColor(red,green,blue);
	}

	/**
	 * Writes in GIF order: signature, screen descriptor, global color table, image descriptor, LZW
	 * minimum code size, compressed data, block terminator and trailer. A constructor must have
	 * set pixels_, colors_ and numColors_ first. The stream is flushed but not closed.
	 */
	public final void write(OutputStream os) throws IOException
	{
		BitUtils.writeString( os, "GIF87a");	//バージョン文字列
		//スクリーンディスクリプタ書き出し
		ScreenDescriptor sd = new ScreenDescriptor(width_,height_,numColors_);
		sd.Write(os);
		//カラーテーブル (各エントリ RGB 3byte)
		os.write(colors_, 0, colors_.length);
		//イメージディスクリプタ (イメージセパレータ ',')
		ImageDescriptor id = new ImageDescriptor(width_,height_,',');
		id.Write(os); /*image_descriptor*/
		//LZW最小コードサイズ 1byte
		byte codesize = BitUtils.bitsNeeded(numColors_);
		// The GIF LZW minimum code size may not be below 2, so a one-bit palette is raised to 2.
		if (codesize == 1)
			codesize = (byte)(codesize+1);
		os.write(codesize);
		//イメージデータ
		LZWCompressor.LZWCompress( os, codesize, pixels_ ); /*image_data*/
		//ブロック終端
		os.write(0x00);
		// トレーラ ';' の書き出し
		id = new ImageDescriptor((short)0,(short)0,';');
		id.Write( os);
		os.flush();
	}

	/**
	 * On failure, [x][y] channel planes are rebuilt from the ARGB ints, dropping alpha, so that
	 * doException can quantize them.
	 */
	final void toIndexedColor(int[] pixels)
	{
		try
		{
			tryToIndexedColor(pixels);
		}
		catch (Exception e)
		{
			//インデックス色２５６色制限に達した場合
			byte[][] red = new byte[width_][height_];
			byte[][] green = new byte[width_][height_];
			byte[][] blue = new byte[width_][height_];
			int k = 0;
			for (int y = 0;y < height_;y++)
				for (int x = 0;x < width_;x++)
				{
					red[x][y] = (byte)((pixels[k] >> 16) & 0xff);
					green[x][y] = (byte)((pixels[k] >> 8) & 0xff);
					blue[x][y] = (byte)(pixels[k] & 0xff);
					k++;
				}
			doException(red, green, blue);
		}
	}
	final void toIndexedColor(int[] pixels, int minX, int minY, int maxX, int maxY, int color)
	{
		try
		{
			tryToIndexedColor(pixels,minX,minY,maxX,maxY,color);
		}
		catch (Exception e)
		{
			//インデックス色２５６色制限に達した場合
			byte[][] red = new byte[width_][height_];
			byte[][] green = new byte[width_][height_];
			byte[][] blue = new byte[width_][height_];
			int k = 0;
			int tmp;
			for (int ty = 0;ty < height_;ty++)
				for (int tx = 0;tx < width_;tx++)
				{
					// Cells outside the box take color, and only cells inside it advance k through
					// the cropped pixels array.
					if (ty < minY || ty >= maxY || tx < minX || tx >= maxX)
						tmp = color;
					else
					{
						tmp = pixels[k];
						k++;
					}
					red[tx][ty] = (byte)((tmp >> 16) & 0xff);
					green[tx][ty] = (byte)((tmp >> 8) & 0xff);
					blue[tx][ty] = (byte)(tmp & 0xff);
				}
			doException(red, green, blue);
		}
	}


	final void toIndexedColor(byte[][] red, byte[][] green, byte[][] blue)
	{
		try
		{
			tryToIndexedColor(red, green, blue);
		}
		catch (AWTException e){
			doException(red, green, blue);
		}

	}

	/**
	 * Requires pixels_ and colors_ to have been allocated by the failed tryToIndexedColor call
	 * (width_ * height_ indices and 256 triples), and overwrites them in place. The planes are
	 * flattened to row-major order, denoised, then quantized to 0x100 colors.
	 */
	final void doException(byte[][] red, byte[][] green, byte[][] blue)
	{
		int k = 0;
		int pixelCount = width_ * height_;
		byte[] tmpr = new byte[pixelCount];
		byte[] tmpg = new byte[pixelCount];
		byte[] tmpb = new byte[pixelCount];
		for (int y = 0;y < height_;y++)
			for (int x = 0;x < width_;x++)
			{
				tmpr[k] = red[x][y];
				tmpg[k] = green[x][y];
				tmpb[k] = blue[x][y];
				k++;
			}
		//color reduce
		//1.color reduce filter
		ColorReduceFilter cr = new ColorReduceFilter(tmpr, tmpg, tmpb, width_, height_);
		cr.reduce(noiselevel);
		ColorQuantizer cq = new ColorQuantizer(cr.getRed(), cr.getGreen(), cr.getBlue(), pixelCount);
		//2.quantization
		cq.quantize(0x100);
		int[] reimg = cq.getIndexMap();
		for (int i=0;i < pixelCount;i++)
			pixels_[i] = (byte)reimg[i];
			byte[] red2 = cq.getRedMap(); /* 256 */
			byte[] green2 = cq.getGreenMap();
			byte[] blue2 = cq.getBlueMap();
			k = 0;
			// All 256 quantized entries are copied, so numColors_ is derived from 256 rather than
			// from how many colors the image uses.
			for (int i=0;i < 256;i++)
			{
				colors_[k++] = red2[i];
				colors_[k++] = green2[i];
				colors_[k++] = blue2[i];
			}
			numColors_ = (int)(Math.pow(2,(int)BitUtils.bitsNeeded(256)));
	}
	
	/**
		ノイズレベルを設定します。
		ノイズレベルが高いとファイルサイズを効率良く下げることができますが、アーティファクト等による画像の劣化が進みます。
		デフォルトでは1の値が定義されています。0以上の値を設定してください。
		@param level ノイズレベルを指定します。整数値
	*/
	public final void setNoiseLevel(int level){
	    this.noiselevel = level;
	}
    

	/**
	 * Scans column by column (x outer), so palette order follows first appearance in that order
	 * while indices are still stored row-major. Each pixel is matched against the palette by red,
	 * then green, then blue.
	 */
	final void tryToIndexedColor(byte[][] red, byte[][] green, byte[][] blue) throws AWTException
    {
		//色コードをgrab→インデックス化
		pixels_ = new byte[width_ * height_];
		colors_ = new byte[256 * 3];
		byte rr, bb, gg;
		int colornum = 0;
		boolean notfind = true;
		int found;
		int found3;
		for (int x=0;x<width_;x++)
			for (int y=0;y<height_;y++)
			{
				rr = red[x][y];
				bb = blue[x][y];
				gg = green[x][y];
				notfind = true;
				for (found=0;found < colornum;found++)
				{
					if (colors_[found*3] == rr)
					{
						found3 = found * 3;
						if (colors_[++found3] == gg)
						{
							if (colors_[++found3] == bb)
							{
								pixels_[y * width_ + x] = (byte)found;
								notfind = false;
								break;
							}
						}
					}
				}
				if (notfind){
					// Here found equals colornum, so the 257th distinct color gives found 256 and
					// throws, sending the caller to the quantizing fallback.
					if (found > 255)
						throw new AWTException("too many color");
					pixels_[y * width_+ x] = (byte)found;
					colors_[found*3+0] = rr;
					colors_[found*3+1] = gg;
					colors_[found*3+2] = bb;
					colornum++;
				}
			}
		// The palette is rounded up to 2 to the power bitsNeeded(colornum) entries and trimmed to
		// that many triples; entries past colornum stay zero.
		numColors_ = (int)(Math.pow(2,(int)BitUtils.bitsNeeded(colornum)));
		byte[] xx = new byte[numColors_ * 3];
		System.arraycopy(colors_, 0, xx, 0, numColors_ * 3);
		colors_ = xx;
	}

	/**
	 * colors keeps each entry's full packed int, alpha included, so pixels with equal RGB but
	 * different alpha get separate entries. The linear search costs up to 256 comparisons per
	 * pixel.
	 */
	final void tryToIndexedColor(int[] pixels) throws AWTException
	{
		//色コードをgrab→インデックス化
		int k = width_ * height_;
		pixels_ = new byte[k];
		colors_ = new byte[256 * 3];
		int[] colors = new int[256];
		int colornum = 0;
		boolean notfind = true;
		int found;
		int tmp;
		for (int i=0;i<k;i++){
			notfind = true;
			for (found=0;found < colornum;found++)
				if (colors[found] == pixels[i])
				{
					pixels_[i] = (byte)found;
					notfind = false;
					break;
				}
			if (notfind)
			{
				if (found > 255)
					throw new AWTException("too many color");
				pixels_[i] = (byte)found;
				tmp = found * 3;
				colors_[tmp] = (byte)((pixels[i] >> 16) & 0xff);
				colors_[++tmp] = (byte)((pixels[i] >> 8) & 0xff);
				colors_[++tmp] = (byte)(pixels[i] & 0xff);
				colors[colornum] = pixels[i];
				colornum++;
			}
		}
		numColors_ = (int)(Math.pow(2,(int)BitUtils.bitsNeeded(colornum)));
		byte[] xx = new byte[numColors_ * 3];
		System.arraycopy(colors_, 0, xx, 0, numColors_ * 3);
		colors_ = xx;
	}

	/**
	 * Walks the whole width_ × height_ frame, while t counts only the pixels inside the box and so
	 * indexes the cropped pixels array.
	 */
	final void tryToIndexedColor(int[] pixels, int minX, int minY, int maxX, int maxY, int color) throws AWTException
	{
		//色コードをgrab→インデックス化
		int i = width_ * height_;
		pixels_ = new byte[i];
		colors_ = new byte[256 * 3];
		int[] colors = new int[256];
		int colornum = 0;
		boolean notfind = true;
		int found;
		int tmp;
		int t = 0;
		int tc;
		for (int ty=0;ty<height_;ty++)
			for (int tx=0;tx<width_;tx++)
			{
				notfind = true;
				i = ty * width_ + tx;
				if (ty < minY || ty >= maxY || tx < minX || tx >= maxX)
					tc = color;
				else{
					tc = pixels[t];
					t++;
				}
				for (found=0;found < colornum;found++)
					if (colors[found] == tc)
					{
						pixels_[i] = (byte)found;
						notfind = false;
						break;
					}
				if (notfind)
				{
					if (found > 255)
						throw new AWTException("too many color");
					pixels_[i] = (byte)found;
					tmp = found * 3;
					colors_[tmp] = (byte)((tc >> 16) & 0xff);
					colors_[++tmp] = (byte)((tc >> 8) & 0xff);
					colors_[++tmp] = (byte)(tc & 0xff);
					colors[colornum] = tc;
					colornum++;
				}
			}
		numColors_ = (int)(Math.pow(2,(int)BitUtils.bitsNeeded(colornum)));
		byte[] xx = new byte[numColors_ * 3];
		System.arraycopy(colors_, 0, xx, 0, numColors_ * 3);
		colors_ = xx;
	}

}
