package sellerio.chart.chart3d.lib3d;

import java.awt.Color;

/**
 * A colour held by reference, so that the pieces of a face split by the hidden surface tree
 * follow every later change of the face's colour.
 */
public class ShareColor {

	/**
	 * Split pieces share this instance. Change the colour here; giving a piece its own ShareColor
	 * would break the link.
	 */
	public Color color;

	public ShareColor() {
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
