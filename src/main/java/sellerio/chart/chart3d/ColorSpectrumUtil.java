/*
 * Colors 3D faces by horizontal bands of a color spectrum whose threshold values are converted to
 * y pixels with the y StepSize. addFace keeps a quad whole when its y span stays inside one band
 * and gives it that band's color. Otherwise it has VertexPolygon cut the quad at the thresholds
 * and add the pieces back through this object. With no thresholds, every face gets color[0].
 */
package sellerio.chart.chart3d;

import java.awt.Color;
import java.util.Vector;

import sellerio.chart.StepSize;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.util.ColorSpectrum;

/*******************************************************************************
 * Color spectrum utility class. Colors faces by the y ranges of the spectrum.
 */
public class ColorSpectrumUtil {
	Space									space;
	ColorSpectrum					colorSpectrum;
	int										nValue;
	/**
	 * Spectrum thresholds in y pixels, in the order getValue returns them. getColor and
	 * inSameRange scan them from first to last.
	 */
	float[]									valueInPixel;
	/** Color array corresponding to the ranges of valueInPixel. */
	Color[]									color;
	transient int							nCutPixel;
	transient float[]					cutPixel;
	Vector								vertexList;

	public ColorSpectrumUtil(Space space, ColorSpectrum colorSpectrum,
			StepSize yStepSize) {

		this.space = space;
		this.colorSpectrum = colorSpectrum;

		nValue = colorSpectrum.getValueCount();
		if (nValue > 0) {
			double value[] = colorSpectrum.getValue();

			valueInPixel = new float[nValue];
			for (int i = 0; i < nValue; i++) {
				double val = value[i];

				float px;
				px = (float) yStepSize.interpolatePixel(val);
				valueInPixel[i] = px;
			}
		}
		this.color = colorSpectrum.getColor();
		if (nValue > 0) {
			this.cutPixel = new float[nValue];
		}
	}

	/**
	 * Returns the color of the first threshold that lies above the pixel, or the last color when
	 * none does. This indexes colorArray[nValue], so nValue+1 colors are read. For example, with
	 * thresholds 100 and 200, a pixel of 150 gives color[1] and 250 gives color[2].
	 */
	Color getColor(float pixelValue) {
		Color[] colorArray = colorSpectrum.getColor();

		if (nValue == 0)
			return  colorArray[0];
    
    for (int i = 0; i < nValue; i++) {
      if (pixelValue < valueInPixel[i]) {
        return colorArray[i];
      }
    }
    return  colorArray[nValue];
	}

	public void addFace(Vector faceList, Vertex v1, Vertex v2, Vertex v3,
			Vertex v4, Object object) {

		float min, max;
		min = Math.min(Math.min(v1.y, v2.y), Math.min(v3.y, v4.y));
		max = Math.max(Math.max(v1.y, v2.y), Math.max(v3.y, v4.y));

		if (nValue == 0) {
			faceList.addElement(new Face(v1, v2, v3, v4, color[0],
					space, object));
		} else if (inSameRange(min, max)) {
			// The face gets the color of its lowest y. A span that starts exactly on a threshold
			// takes the band above it.
			faceList.addElement(new Face(v1, v2, v3, v4,
					getColor(min), space, object));
		} else {
			VertexPolygon vp = new VertexPolygon(v1, v2, v3, v4, space, object);
			vp.cutPolygon(valueInPixel);
			vp.addFace(faceList, this);
		}
	}

	/**
	 * Expects y1 ≤ y2. It reports false only when some threshold lies strictly inside the span.
	 * For example, with thresholds 100 and 200, the span 120..180 is true and 80..150 is false.
	 */
	private boolean inSameRange(float y1, float y2) {
		if (y1 == y2)
			return true;

		float val;
		for (int i = 0; i < nValue; i++) {
			val = valueInPixel[i];
			if (y1 <= val && y2 <= val) {
				return true;
			} else if (y1 < val && val < y2) {
				return false;
			}
		}
		return true;
	}
}
