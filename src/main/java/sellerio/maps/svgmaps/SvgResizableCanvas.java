/*
 * Holds the margins that legends and titles take around the map and turns them into a transform.
 * The transform moves the map past the left and top margins and shrinks it into the remaining
 * space. add sums the margins from several sources into one canvas.
 */
package sellerio.maps.svgmaps;

import java.awt.geom.AffineTransform;

public class SvgResizableCanvas {
	
	private float left = 0;
	private float right = 0;
	private float top = 0;
	private float bottom = 0;

	public void setResize(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public AffineTransform getTransform(float width, float height, float aspectRatio){
		AffineTransform result = new AffineTransform();
		// The translation comes first, so points are scaled and then shifted by the left and top
		// margins.
		result.translate(left, top);
		float newWidth = width - left - right;
		float newHeight = height - top - bottom;
		float newRatio = newWidth / newHeight;
		// For example, 800x600 with a 200 right margin leaves 600x600, ratio 1. With aspect ratio
		// 1.5 the height becomes 600/1.5 = 400, giving scale factors 0.75 and about 0.667.
		if (newRatio > aspectRatio) {
			newWidth = newHeight * aspectRatio;
		}
		else {
			newHeight = newWidth / aspectRatio;
		}
		result.scale(newWidth / width, newHeight / height);
		return result;
	}

	public void add(SvgResizableCanvas resizableCanvas) {
		left += resizableCanvas.left;
		right += resizableCanvas.right;
		top += resizableCanvas.top;
		bottom += resizableCanvas.bottom;
	}
}
