package sellerio.chart;

import java.io.IOException;

/**
 * An image exporter that encodes a pixel buffer with native code. ExportChart loads the
 * implementation, sellerio.chart.NativeExport, by name when a native export is asked for.
 */
public interface INativeExport {

	/**
	 * buffer holds width times height pixels, e.g. 40000 for a 200 by 200 image.
	 */
	void nativeExport(int dtype, int[] buffer, int width, int height, String filename, int quality) throws IOException;
}
