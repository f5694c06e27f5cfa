package sellerio.util.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A GIF block that starts with a separator: an image descriptor (',') with the image's place and
 * size, or the trailer (';') alone.
 */
class ImageDescriptor
{
	byte separator_;
	short width_, height_;

	ImageDescriptor(short width, short height, char separator)
	{
		width_ = width;
		height_ = height;
		// Only the low byte of the char is kept, which holds ',' and ';'.
		separator_ = (byte) separator;
	}

	void Write(OutputStream os) throws IOException
	{
		os.write(separator_);
		// The trailer is the separator byte alone; only an image descriptor (',') goes on to
		// place, size and flags.
		if (separator_ != ',')
			return;
		BitUtils.writeWord(os, (short) 0);	// left
		BitUtils.writeWord(os, (short) 0);	// top
		BitUtils.writeWord(os, width_);
		BitUtils.writeWord(os, height_);
		os.write(0);	// no local colour table, not interlaced
	}
}
