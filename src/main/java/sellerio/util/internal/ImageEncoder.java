/*
 * Renders a chart off-screen into a BufferedImage and writes images out as JPEG or PNG through
 * ImageIO. createImage temporarily changes chart state and static CGraphics flags for image-map
 * generation, then restores the chart's size and layout proportions. encode accepts any Image and
 * copies it into a BufferedImage when needed.
 */
package sellerio.util.internal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ExportChart;

public class ImageEncoder {
  public enum ExportFormat { JPEG, PNG };

  public static Image createImage(ExportChart exportChart,
	                          int width, int height,
                                  Component component,
	                          boolean isGIFDrillDown,
	                          boolean generateSubFile) throws Exception
  {
    Chart      chart = exportChart.getChart();
    BufferedImage image = new BufferedImage(width, height, chart.getBufferedImageType());
    Graphics   buffer = image.getGraphics();
    int        oldwidth, oldheight;

    // Saved here and written back after drawing, so the chart returns to its on-screen size and
    // proportions.
    oldwidth    = chart.winWidth;
    oldheight   = chart.winHeight;

    float chart_XProp, chart_YProp, chart_widthProp, chart_heightProp;
    chart_XProp        = chart.chart_XProp;
    chart_YProp        = chart.chart_YProp;
    chart_widthProp    = chart.chart_widthProp;
    chart_heightProp   = chart.chart_heightProp;

    // Drill-down exports set one of two static CGraphics flags. The plain drill-down map is used
    // when there is no current node or its root has no children, and the field map otherwise.
    // Being static, both flags are cleared right after the image map is built.
    if(isGIFDrillDown) {
      if (chart.currentNode == null ||
          chart.currentNode.getRoot().getChildCount() < 1) {
        CGraphics.drillDownMap = true;
      }
      else {
        CGraphics.fieldDrillDownMap = true;
      }

    }

    // Image-map data is collected during draw when a sub-file is requested or hyperlinks exist.
    chart.imagemap = generateSubFile ||
    ((chart.getHyperLinkList() != null)  && chart.getHyperLinkList().size() > 0) ;

    chart.draw(buffer, component, width, height);

    if(isGIFDrillDown||chart.imagemap) {
      exportChart.createImageMapForFaceObject(chart, isGIFDrillDown);
    }

    chart.imagemap = false;
    CGraphics.drillDownMap = false;
    CGraphics.fieldDrillDownMap = false;

    buffer.dispose();

    // X and Y proportions are restored only for 2D charts; width and height proportions are always
    // restored.
    if (chart.is2DChart) {
      chart.chart_XProp = chart_XProp;
      chart.chart_YProp = chart_YProp;
    }

    chart.chart_widthProp = chart_widthProp;
    chart.chart_heightProp = chart_heightProp;

    chart.setSize(oldwidth, oldheight);    // reset the size;
    return image;
  }

  public static void encode(ExportFormat exportFormat, Image cImage, OutputStream out, int quality)
  throws Exception
  {
    encode(exportFormat, cImage, out, quality, false);
  }

  public static void encode(ExportFormat exportFormat, Image cImage,
	OutputStream out, int quality, boolean transparent) throws Exception
  {      
	BufferedImage image = null;

	if (cImage instanceof BufferedImage) {
		image = (BufferedImage)cImage;
    }
	else {
        // Non-buffered images are copied into an ARGB buffer first, or an RGB one for an opaque
        // JPEG, since ImageIO writes RenderedImages.
        image = new BufferedImage(cImage.getWidth(null), cImage.getHeight(null),
			(transparent || exportFormat == ExportFormat.PNG) ? BufferedImage.TYPE_INT_ARGB_PRE : BufferedImage.TYPE_INT_RGB);

        Graphics buffer = image.getGraphics();
        buffer.drawImage(cImage, 0, 0, null);
        buffer.dispose();
    }
    // The enum name doubles as the ImageIO format name, and the first registered writer is used.
    ImageWriter writer = ImageIO.getImageWritersByFormatName(exportFormat.toString()).next();

    ImageWriteParam iwp = writer.getDefaultWriteParam();
    
    if (exportFormat.equals(ExportFormat.JPEG)) {
    	iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    	// Quality is a percentage, so 85 becomes a compression quality of 0.85; PNG keeps the
    	// writer's defaults.
    	iwp.setCompressionQuality((quality)/100f);
    }

    MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
    writer.setOutput(ios);
    IIOImage ioimage = new IIOImage(image, null, null); 
    writer.write (null, ioimage, iwp);
    // Closing the cache stream flushes it into out, which itself is left open.
    ios.close();
    writer.dispose();
  }
}
