/*
 * Builds a palette of at most maxColors entries for an image held as three parallel byte arrays,
 * and maps each pixel to a palette index. The getters return null until quantize runs. Quantize
 * counts the pixels of each distinct colour, then splits the boxes of colours by median cut until
 * there are maxColors boxes or no box holds two colours. It then averages each box, weighted by
 * pixel count, into one palette entry and gives every pixel its box's index.
 */
package sellerio.util.gif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses a palette of at most a given number of colours for an image by median cut over its
 * distinct colours, and maps each pixel to its nearest palette entry.
 */
class ColorQuantizer
{
	private byte[] red_, green_, blue_;
	private int count_;
	private int[] indexMap_;
	private byte[] redMap_, greenMap_, blueMap_;

	/**
	 * The arrays are kept, not copied. Each must hold at least count entries, with pixel i made of
	 * red[i], green[i] and blue[i].
	 */
	ColorQuantizer(byte[] red, byte[] green, byte[] blue, int count)
	{
		red_ = red;
		green_ = green;
		blue_ = blue;
		count_ = count;
	}

	void quantize(int maxColors)
	{
		// the distinct colours, each with its number of pixels
		HashMap<Integer, int[]> hist = new HashMap<Integer, int[]>();
		for (int i = 0; i < count_; i++)
		{
			Integer rgb = Integer.valueOf(rgb(i));
			int[] n = hist.get(rgb);
			if (n == null)
				hist.put(rgb, new int[] { 1 });
			else
				n[0]++;
		}
		List<int[]> colors = new ArrayList<int[]>();	// {rgb, count}
		for (Integer key : hist.keySet())
			colors.add(new int[] { key.intValue(), hist.get(key)[0] });

		List<List<int[]>> boxes = new ArrayList<List<int[]>>();
		boxes.add(colors);
		while (boxes.size() < maxColors)
		{
			// split the box with the widest channel range that still holds two colours
			int best = -1, bestRange = -1, bestChannel = 0;
			for (int b = 0; b < boxes.size(); b++)
			{
				List<int[]> box = boxes.get(b);
				if (box.size() < 2)
					continue;
				for (int ch = 0; ch < 3; ch++)
				{
					// The bounds start reversed, so the first colour in the box sets both of them.
					int min = 255, max = 0;
					for (int[] c : box)
					{
						int v = channel(c[0], ch);
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
					if (max - min > bestRange)
					{
						bestRange = max - min;
						best = b;
						bestChannel = ch;
					}
				}
			}
			if (best < 0)
				break;
			List<int[]> box = boxes.remove(best);
			final int ch = bestChannel;
			Collections.sort(box, new Comparator<int[]>() {
				public int compare(int[] a, int[] b) { return channel(a[0], ch) - channel(b[0], ch); }
			});
			// the median by pixel count
			long total = 0;
			for (int[] c : box) total += c[1];
			long half = 0;
			int cut = 1;
			// The loop stops before the last colour, so cut stays between 1 and size-1 and both
			// halves keep a colour. For example, counts 5,1,1 give a total of 7; at i=0 the
			// running sum is 5 and 10 >= 7, so cut is 1 and {5} splits from {1,1}.
			for (int i = 0; i < box.size() - 1; i++)
			{
				half += box.get(i)[1];
				cut = i + 1;
				if (half * 2 >= total)
					break;
			}
			boxes.add(new ArrayList<int[]>(box.subList(0, cut)));
			boxes.add(new ArrayList<int[]>(box.subList(cut, box.size())));
		}

		// The maps have maxColors entries even when fewer boxes exist; the entries past the last
		// box stay 0.
		redMap_ = new byte[maxColors];
		greenMap_ = new byte[maxColors];
		blueMap_ = new byte[maxColors];
		HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();
		for (int b = 0; b < boxes.size(); b++)
		{
			long r = 0, g = 0, bl = 0, n = 0;
			for (int[] c : boxes.get(b))
			{
				r += (long) channel(c[0], 0) * c[1];
				g += (long) channel(c[0], 1) * c[1];
				bl += (long) channel(c[0], 2) * c[1];
				n += c[1];
			}
			// For example, a box with red 200 on 3 pixels and red 100 on 1 pixel gets (600+100)/4
			// = 175.
			redMap_[b] = (byte) (r / n);
			greenMap_[b] = (byte) (g / n);
			blueMap_[b] = (byte) (bl / n);
			for (int[] c : boxes.get(b))
				index.put(Integer.valueOf(c[0]), Integer.valueOf(b));
		}
		indexMap_ = new int[count_];
		for (int i = 0; i < count_; i++)
			indexMap_[i] = index.get(Integer.valueOf(rgb(i))).intValue();
	}

	private int rgb(int i)
	{
		// Packs pixel i as 0xRRGGBB; the & 0xff removes the sign that Java bytes carry.
		return ((red_[i] & 0xff) << 16) | ((green_[i] & 0xff) << 8) | (blue_[i] & 0xff);
	}

	private static int channel(int rgb, int ch)
	{
		// Channel 0 is red, 1 is green and 2 is blue, shifted down by 16, 8 and 0 bits.
		return (rgb >> (16 - 8 * ch)) & 0xff;
	}

	int[] getIndexMap() { return indexMap_; }
	byte[] getRedMap() { return redMap_; }
	byte[] getGreenMap() { return greenMap_; }
	byte[] getBlueMap() { return blueMap_; }
}
