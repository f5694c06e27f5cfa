/*
 * Encodes an AWT image as a Windows BMP. The constructor grabs the pixels, reorders the rows
 * bottom-up as BMP stores them, splits the channels and builds a palette of up to 256 colors.
 * write() then emits 8-bit RLE8 data with that palette, or uncompressed 24-bit data once a 257th
 * color has been seen.
 */
package sellerio.util.internal;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
	単一画像をBMPファイルに変換するEncoderです。
	256色以下ならRLE8圧縮の8bit、それを超える場合は24bitで出力します。
*/
public class BMPEncoder
{

	int width ;
	int height;
	int length;
	int[] pixels;
	/**
	 * red is filled from the lowest byte of each ARGB value and blue from bits 16–23, so writing
	 * red, green, blue in that order yields the blue-green-red byte order BMP expects.
	 */
	byte[] red;
	byte[] green;
	byte[] blue;
	// RGBdata of indexed_table
	byte[] redTable;
	byte[] greenTable;
	byte[] blueTable;
	// indexed_data
	byte[] index;
	int nColors;
	boolean trueColor;

	public BMPEncoder(Image image) throws AWTException
	{
		this.width  = image.getWidth(null);
		this.height = image.getHeight(null);
		length = width * height;

		pixels = new int[length];
		PixelGrabber grabber = new PixelGrabber(
			image, 0,0, width,height, pixels, 0, width);
		try
		{
			if (!grabber.grabPixels())
				throw new AWTException("Grabber returned false: "+grabber.status());
		}
		catch (InterruptedException e)
		{
		}
		//	データの変換(2次元→1次元)
		// R,G,B の分離
		red = new byte[length];
		green = new byte[length];
		blue = new byte[length];
		int i;
		int j;
		int p;
		int k = 0;
		// Rows are read from the bottom up, so red, green, blue and index are already in BMP row
		// order.
		for (i = height - 1;i >= 0;i--) // bitmap
		{
			p = i * width;
			for (j = 0;j < width;j++)
			{
				int value = pixels[p + j];
				red[k] = (byte)(value & 0xff);
				green[k] = (byte)((value>>8) & 0xff);
				blue[k] = (byte)((value>>16) & 0xff);
				k++;
			}
		}
		//	インデックス「色テーブル」作成
		redTable = new byte[256];
		greenTable = new byte[256];
		blueTable = new byte[256];
		index = new byte[length];
		nColors = 0;
		for (i = 0;i < length;i++)
		{
			for ( j = 0;j < nColors;j++){
				if ((red[i] == redTable[j] &&
					(green[i] == greenTable[j]) &&
					(blue[i] == blueTable[j])))
					break;
			}
			if (j == nColors) // not found
			{
				// A 257th distinct color pushes nColors to 257 and stops indexing, which marks the
				// image as trueColor; index is then left incomplete and is not written.
				if (nColors >= 256){
					nColors++;
					break;
				}
				redTable[nColors] = red[i];
				greenTable[nColors] = green[i];
				blueTable[nColors] = blue[i];
				index[i] = (byte)(nColors & 0xff);
				nColors++;
			}
			else
			{
				index[i] = (byte)(j & 0xff);
			}
		}
		trueColor = (nColors > 256);
	}

	public void write(OutputStream out) throws IOException
	{
		byte[] bytes = null;

		if (!trueColor)	/* 256色まで */
		{
			// 圧縮
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			DataOutputStream dout = new DataOutputStream(bstream);
			int i;
			int loop;
			int start;
			int end = 0;
			int m;
			int len;
			for (i = 0;i < height;i++)
			{ // BMPでは、逆順に圧縮する
				start = i * width;
				end   = (i + 1) * width;
				// 画像(width/height分)サーチ
				for (loop = start;;loop = m)
				{
					// Extends the run while the index repeats within the row. Runs longer than 255
					// are split, so a run of 600 becomes counts 255, 255 and 90.
					for (m = loop + 1;m < end;m++) /* 連続値のチェック（圧縮） */
						if (index[m] != index[loop])
							break;
					for (len = m - loop;len >= 255;len -= 255)
					{
						dout.writeByte(255);
						dout.writeByte(index[loop]);
					}
					if (len > 0) /* 連続値数 */
					{
						dout.writeByte((byte)len);
						dout.writeByte(index[loop]); /* 連続値インデックス */
					}
					if (m < end)
						continue;
					break;
				}
				// In RLE8 the pair 0,0 ends a line and 0,1 ends the bitmap.
				dout.writeByte(0); /* 行の終わり */
				dout.writeByte(0);
			}
			dout.writeByte(0); /* 終端コード */
			dout.writeByte(1);
			bytes = bstream.toByteArray();
		}
		// files header
		byte[] bm = new byte[2];
		bm[0] = (byte)'B';
		bm[1] = (byte)'M';
		out.write(bm,0,2);
		// zeropack = 行末のパディングバイト数
		int zeropack;
		if (trueColor)
		{
			// Rows are padded to a multiple of 4 bytes; for example width 10 at 24 bits gives 30
			// bytes, remainder 2, so 2 padding bytes. Only the 24-bit path writes them.
			zeropack = 3 * width % 4; /* 4の倍数でないときの余分なバイト数 */
		}
		else
		{
			zeropack = width % 4;
		}
		if (zeropack != 0)
			zeropack = 4 - zeropack;

		if (trueColor){
			writeDWord(out, 54 + (3 * width + zeropack) * height); /* 54+色データ */
		}
		else{
			// 1078 is the 14-byte file header plus the 40-byte info header plus 256 four-byte
			// palette entries; 54 is the two headers alone.
			writeDWord(out, 1078 + bytes.length); /* 1078+圧縮後のインデックスデータ */
		}
		// Two reserved header words.
		writeWord(out, 0);
		writeWord(out, 0);
		if (trueColor){
			writeDWord(out, 54);	// offset 
		}
		else{
			writeDWord(out, 1078); /* 先頭から色データまでのオフセット */
		}
		// Info header size, then width, a positive height meaning bottom-up rows, and one plane.
		writeDWord(out, 40);
		writeDWord(out, width);
		writeDWord(out, height);
		writeWord(out, 1);
		if (trueColor){
			writeWord(out,24); /* ビット数(trueColor) */
			writeDWord(out, 0); /* 圧縮（無し） */
			writeDWord(out, 3 * width * height); /* 圧縮後のデータ数 */
		}
		else
		{
			writeWord(out, 8); /* 256色 */
			writeDWord(out, 1); /* 圧縮（有り） */
			writeDWord(out, bytes.length); /* 圧縮後のインデックスデータ */
		}
		// Horizontal and vertical resolution left as zero.
		writeDWord(out, 0);
		writeDWord(out, 0);
		if (trueColor)
		{
			writeDWord(out, 0); /* 使用色数 */
			writeDWord(out, 0); /* 重要色数 */
		}
		else
		{
			writeDWord(out, 256); /* 使用色数 */
			writeDWord(out, 256); /* 重要色数 */
		}
		// カラーテーブル
		if (!trueColor)
			for (int i = 0;i < 256;i++)
			{
				out.write(redTable[i]);
				out.write(greenTable[i]);
				out.write(blueTable[i]);
				out.write((byte)0);
			}
		if (trueColor) // 24bit data
		{
			int j;
			int k = 0;
			byte[] b = null;
			byte[] c = new byte[3];
			if (zeropack != 0)
				b = new byte[zeropack];
			// i only counts rows, because k already walks the data in bottom-up order.
			for (int i = height - 1;i >= 0;i--)
			{
				for (j = 0;j < width;j++)
				{
					c[0] = red[k];
					c[1] = green[k];
					c[2] = blue[k];
					out.write(c,0,3);
					k++;
				}
				if (zeropack != 0)
					out.write(b,0,zeropack);
			}
		}
		else // 圧縮済み data
		{
			out.write(bytes,0,bytes.length);
		}
	}

	// little endian
	void writeWord(OutputStream out, int w) throws IOException
	{
		// Only the low 16 bits of w are kept.
		short sw = (short)w;
		out.write((byte)(sw & 0xff));
		out.write((byte)((sw>>8) & 0xff));
	}
	void writeDWord(OutputStream out, int w) throws IOException
	{
		out.write((byte)(w & 0xff));
		out.write((byte)((w>>8) & 0xff));
		out.write((byte)((w>>16) & 0xff));
		out.write((byte)((w>>24) & 0xff));
	}
}
