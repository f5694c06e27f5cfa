package sellerio.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.util.PickData;
import sellerio.util.gif.GifEncoder;
import sellerio.util.gif.GifEncoder87a;
import sellerio.util.internal.BMPEncoder;
import sellerio.util.internal.ExcelEncoder;
import sellerio.util.internal.FlashEncoder;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.ImageEncoder;
import sellerio.util.internal.PDFEncoder;
import sellerio.util.internal.SVGEncoder;
import sellerio.util.internal.WMFEncoder;

/**
 * This class is the implementation of the export facility available to the EspressChart. The functionality
 * to export a chart is present in this class. <BR>
 * Chart can be exported as CHT, TPL, GIF, JPEG, BMP, WMF, PNG, PDF, SVG, Flash, PAC and Excel files,
 * along with .map files for hyperlinks, drilldown and field drilldown.
 * </BR>
 */
public abstract class ExportChart
{
  
    private static final Logger LOGGER = Logger.getLogger(ExportChart.class.getName());

  public static final int CHT       = 0;   // The constant which is used if the cht file has to be exported
  public static final int GIF       = 1;   // The constant which is used if the gif file has to be exported
  public static final int BMP       = 2;   // The constant which is used if the bmp file has to be exported
  public static final int JPEG_C    = 4;   // The constant which is used if the jpeg file has to be exported as .jpg
  public static final int TPL       = 5;   // The constant which is used if the tpl file has to be exported
  public static final int GIF_C     = 6;   // The constant which is used if the gif file has to be exported
  public static final int JPEG      = 7;   // The constant which is used if the jpeg file has to be exported as .jpg
  public static final int WMF       = 8;   // The constant which is used if the WMF file has to be exported
  public static final int GIF_N     = 9;   // The constant which is used if the gif file has to be exported
  public static final int PNG       = 10;  // The constant which is used if the Png file has to be exported
  public static final int TXT       = 11;  // The constant which is used if the Text file has to be exported
  public static final int XML       = 12;  // The constant which is used if the XML file has to be exported
  public static final int PDF       = 13;  // The constant which is used if the PDF file has to be exported
  public static final int SVG       = 14;  // The constant which is used if the SVG file has to be exported
  public static final int GIF_R     = 1;   // The constant which is used if the gif file has to be exported (same as GIF)
  public static final int FLASH     = 15;  // The constant which is used if the Flash file has to be exported
  public static final int PAC       = 16;  // The constant which is used if the packed cht file has to be exported
  public static final int CHT_DATA  = 17;  // The constant which is used if the CHT with data has to be exported
  public static final int EXCEL     = 18;  // The constant which is used if the EXCEL has to be exported

  /**
   * Compression levels.
   */
  public static final int COMPRESSION_DEFAULT = 0;
  public static final int COMPRESSION_FAST = 1;
  public static final int COMPRESSION_MAX = 2;
  public static final int COMPRESSION_NONE = 3;

  protected Chart ch = null;  // the chart which has to be exported
  /**
   * This is the constructor for the Class ExportChart
   * @param chart the chart which has to be exported
   */
  public ExportChart(Chart chart)
  {
    ch=chart;
  }

  /**
   * Used for doing the direct export
   */
  public void do_directExport (String filename, String mapFilename,
                        int format, int w, int h, Component component
                       ) throws Exception

  {
    do_directExport (filename, mapFilename, null, format, w, h, component, null,
                     null, null, false, 99);
  }


  /**
   * This method is used for doing the direct export of images( with or without drilldown map )
   */
  public void do_directExport (String filename, String mapFilename,
                        int format, int w, int h, Component component,
                        boolean generateDataMapFile, int quality
                        ) throws Exception

  {
    do_directExport (filename, mapFilename, null, format, w, h , component,
                     null, null, null, generateDataMapFile, quality);
  }

  /**
   * This method is used for doing the direct export of images( with drill down map )
   */
  public void do_directExport (String filename, String drillDownChartName,
                        int format, int w, int h, Component component,
                        String servletLoc, PickData[] pickData,
                        String[] argv, int quality
                        ) throws Exception
  {
    do_directExport (filename, filename, drillDownChartName, format, w, h, component,
                     servletLoc, pickData, argv, true, quality);
  }

  /**
   * This method is used for doing the direct export of images/data to files
   * (the exported data and the map or XML file are written to the given file names)
   */
  private void do_directExport (String fileName, String subFileName,
                           String chartLocation,
                           int format, int w, int h, Component component,
                           String servletLoc, PickData[] pickData, String[] argv,
                           boolean generateSubFile, int quality) throws Exception
  {
      // The chart is written into in-memory buffers first, so that the file names and which files
      // get written can be decided after the export by format.
      ByteArrayOutputStream image = new ByteArrayOutputStream (1024);

      DataOutputStream out = new DataOutputStream (image);
      ByteArrayOutputStream subFile = new ByteArrayOutputStream (1024);

      DataOutputStream subOut = new DataOutputStream (subFile);
      // Returns true when the server or the native exporter has already written the output file
      // itself. In that case the buffer stays empty and must not be written over that file.
      boolean fileIsCreated = do_directExport (out, subOut, fileName, subFileName,
                                               chartLocation, format, w, h, component,
                                               servletLoc, pickData, argv,
                                               generateSubFile, quality);
      // Streams are closed before toByteArray() so that the DataOutputStream wrappers flush
      // everything into the byte buffers.
      subOut.close();
      subFile.close();
      out.close();
      image.close();
      WriteDataFile writeFile = new WriteDataFile();
      // Each format gets its own extension. Any format without a case here, such as TPL, TXT or
      // XML, falls to default and is written as a .tpl file.
      switch (format)
      {
          case CHT:
              writeFile.output(image.toByteArray(), getFileName(fileName, ".cht"));
              if (generateSubFile)
              {
                  writeFile.output(subFile.toByteArray(), getFileName(subFileName, ".xml"));
              }
              break;
          case BMP:
              writeFile.output(image.toByteArray(), getFileName(fileName, ".bmp"));
              break;
          case WMF:
              writeFile.output(image.toByteArray(), getFileName(fileName, ".wmf"));
              break;
          case PDF:
              if (!fileIsCreated)
              {
                  writeFile.output(image.toByteArray(), getFileName(fileName, ".pdf"));
              }
              break;
          case SVG:
              if (!fileIsCreated)
              {
                  writeFile.output(image.toByteArray(), getFileName(fileName, ".svg"));
              }
              break;
          case FLASH:
              if (!fileIsCreated)
              {
                  writeFile.output(image.toByteArray(), getFileName(fileName, ".swf"));
              }
              break;
          case PAC:
              writeFile.output(image.toByteArray(), getFileName(fileName, ".pac"));
              break;
          case CHT_DATA:
              writeFile.output(image.toByteArray(), getFileName(fileName, ".cht"));
              break;
          case EXCEL:
              if (!fileIsCreated)
              {
                  writeFile.output(image.toByteArray(), getFileName(fileName, ".xls"));
              }
              break;
          case GIF:
          case GIF_C:
          case GIF_N:
          case JPEG:
          case JPEG_C:
          case PNG:
              // subFileName is null only when callers pass null. The three-argument entry points
              // use the image name or a given map name, and getFileName adds ".map".
              if (subFileName != null)
              {
                  subFileName = getFileName(subFileName, ".map");
                  // A .map file is written when a map was asked for, when the chart has
                  // hyperlinks, or when drilldown is set up. These are the same conditions under
                  // which the stream export writes map data.
                  if ((generateSubFile ||(ch.getHyperLinkList() != null &&
                                          ch.getHyperLinkList().size() > 0 &&
                                          subFileName != null) ||
                       (servletLoc != null && chartLocation != null &&
                        subFileName != null)
                      ))
                  {
                      writeFile.output(subFile.toByteArray(), subFileName);
                  }
                  else
                  {
                      // When no map is produced, an old .map file with the same name is deleted so
                      // it is not left paired with the new image.
                      if ((new FileInfo (subFileName)).exists())
                      {
                          (new sellerio.common.util.internal.DeleteFile(subFileName)).delete();
                      }
                  }
              }
              if (!fileIsCreated)
              {
                  if (format == PNG)
                  {
                      writeFile.output(image.toByteArray(), getFileName(fileName, ".png"));
                  }
                  else if (format == JPEG || format == JPEG_C)
                  {
                      writeFile.output(image.toByteArray(), getFileName(fileName, ".jpg"));
                  }
                  else
                  {
                      writeFile.output(image.toByteArray(), getFileName(fileName, ".gif"));
                  }
              }
              break;
          default:
              writeFile.output(image.toByteArray(), getFileName(fileName, ".tpl"));
              if (generateSubFile)
              {
                  writeFile.output(subFile.toByteArray(), getFileName(subFileName, ".xml"));
              }
              break;
      }
  }

  /**
   * Adds the extension unless the name already ends with it, ignoring case. For example,
   * "sales.PNG" with ".png" stays as it is, while "sales" becomes "sales.png". A null name stays
   * null.
   */
  private String getFileName(String fileName, String ext)
  {
      if (fileName == null)
      {
          return null;
      }
      if (fileName.toLowerCase().endsWith(ext))
      {
          return fileName;
      }
      else
      {
          return fileName + ext;
      }
  }

  /**
   * This method is used for doing the direct export of images/data to given streams
   * Returns true when the file has already been created by the server or by the native export
   */
  public boolean do_directExport (OutputStream out, OutputStream subOut, String fileName,
                                  String subFileName,
                                  String chartLocation,
                                  int format, int w, int h, Component component,
                                  String servletLoc, PickData[] pickData, String[] argv,
                                  boolean generateSubFile, int quality) throws Exception
  {
    // Default base name passed to the map writers when no map name is given.
    if (subFileName == null)
    {
        subFileName = "CHART";
    }

    SaveChart saveChart;
    // The chart is resized to the export size for each format and set back to this size
    // afterwards.
    Dimension currentChartSize = ch.getSize();
    boolean fileIsCreated = false;
    switch (format)
    {
        // CHT with data stores fixed data and replaces annotation and title values with their
        // run-time values first, so the saved file holds the resolved text.
        case CHT_DATA:
        {
            ch.setSize(w, h);
            saveChart = new SaveChart(ch);
            saveChart.saveChartWithFixData(true);
            // The annotations on the chart stay replaced by their run-time values after the
            // export.
            if (ch.annotationSet != null &&
                ch.annotationSet.getAllAnnotations() != null)
            {
                for (int i = 0; i < ch.annotationSet.getAnnotationList().size(); i++)
                {
                    ((CAnnotation)ch.annotationSet.getAnnotationList().elementAt(i)).setValue(
                                            ch.valueTable.getRunTimeValue(
                                            ((CAnnotation)ch.annotationSet.getAnnotationList().elementAt(i)
                                            ).getOriginalValue()));
                }
            }
            ch.mainTitle.setValue(ch.valueTable.getRunTimeValue(ch.mainTitle.getValue()));
            if (out != null)
            {
                DataOutputStream dout = new DataOutputStream(out);
                saveChart.saveToDataOutput(dout, false);
                dout.close();
            }
            ch.setSize(currentChartSize.width, currentChartSize.height);
            break;
        }
        case CHT:
        case PAC:
            ch.setSize(w, h);
            saveChart = new SaveChart(ch);
            if (format == PAC)
            {
                // PAC is the same as CHT except that the SaveChart is packed.
                saveChart.pack = true;
            }
            saveChart.setDrillDownNode(ch.currentNode);
            if (out != null)
            {
                DataOutputStream dout = new DataOutputStream(out);
                saveChart.saveToDataOutput(dout, false);
                dout.close();
            }
            // The XML companion file refers to the chart file by fileName, with ".cht" added unless
            // already present. In the default branch the suffix is ".tpl" instead.
            if (subOut != null && generateSubFile && fileName != null)
            {
                saveChart.createXMLChartFile(subOut, getFileName(fileName, ".cht"));
            }
            ch.setSize(currentChartSize.width, currentChartSize.height);
            break;
        // This default sits in the middle of the switch but still applies only to formats without
        // their own case. It saves a template, passing true where CHT passes false.
        default:
        {
            ch.setSize(w, h);
            saveChart = new SaveChart(ch);
            saveChart.setDrillDownNode(ch.currentNode);
            if (out != null)
            {
                DataOutputStream dout = new DataOutputStream(out);
                saveChart.saveToDataOutput(dout, true);
                dout.close();
            }
            if (subOut != null && generateSubFile && fileName != null)
            {
                saveChart.createXMLChartFile(subOut, fileName + ".tpl");
            }
            ch.setSize(currentChartSize.width, currentChartSize.height);
            break;
        }
        case GIF:
        case GIF_C:
        case GIF_N:
        case BMP:
        case JPEG:
        case JPEG_C:
        case PNG:
        {
            Image image = null;
            boolean origGradientEnabled = false;
            Area desktopArea = ch.getDesktopArea();
            Color originalColor = null;
            // For PNG with a transparent background, the desktop colour is copied with alpha 0 and
            // the gradient is turned off. This holds only while the image is rendered, and both
            // are restored below.
            if (format == PNG)
            {
                if (ch.isBackgroundTransparent())
                {
                    originalColor = desktopArea.areaColor;
                    origGradientEnabled = desktopArea.isGradientEnabled();
                    desktopArea.areaColor = new Color(originalColor.getRed(),
                    originalColor.getGreen(),
                    originalColor.getBlue(), 0);
                    desktopArea.setGradientEnabled(false);
                }
                else
                {
                    // The three-argument Color constructor is fully opaque, so any alpha left on
                    // the desktop colour is dropped for an opaque PNG.
                    desktopArea.areaColor = new Color(desktopArea.areaColor.getRed(),
                        desktopArea.areaColor.getGreen(),
                        desktopArea.areaColor.getBlue());
                }
            }
            // The buffered-image path is used only when there is an output stream. Otherwise the
            // chart is drawn only so the image map can be produced.
            if (ch.isBufferedImageUsed() && out != null)
            {
                image = ImageEncoder.createImage(this, w, h, component,
                                                 servletLoc != null, generateSubFile);
            }
            else
            {
                image = createChartImage(w, h, component, servletLoc != null,
                                         generateSubFile);
            }
            if (originalColor != null)
            {
                desktopArea.areaColor = originalColor;
                desktopArea.setGradientEnabled(origGradientEnabled);
            }
            if (out != null)
            {
                switch (format)
                {
                case GIF_N:
                case GIF:
                    // GIF resets the chart's x/y bounds before encoding, but GIF_N keeps them.
                    // Both pass the min/max bounds to the encoder.
                    if (format != GIF_N)
                    {
                        ch.resetXY();
                    }
                    // The transparent GIF encoder is used only when there is no background image.
                    // It marks the desktop colour as the transparent colour.
                    if (ch.isBackgroundTransparent() && !ch.getbackgroundImageState())
                    {
                        GifEncoder gifEncoder = new GifEncoder(image, w, h,
                                                               ch.getMinX(), ch.getMinY(), ch.getMaxX(),
                                                               ch.getMaxY(), ch.desktopArea.areaColor.getRGB(), out);
                        gifEncoder.setTransparentColor(ch.desktopArea.areaColor);
                        gifEncoder.encode();
                    }
                    else
                    {
                        GifEncoder87a gifEncoder = new GifEncoder87a(
                                image, w, h,
                                ch.getMinX(), ch.getMinY(), ch.getMaxX(), ch.getMaxY(),
                                ch.desktopArea.areaColor.getRGB());
                        gifEncoder.write(out);
                    }
                    break;
                case BMP:
                    (new BMPEncoder(image)).write(out);
                    break;
                case JPEG:
                    if(IOUtil.isJava2D())
                    {
                        ImageEncoder.encode(ImageEncoder.ExportFormat.JPEG, image, out, quality);
                    }
                    else
                    {
                      throw new Exception("Please include ExportLib.jar in your classpath");
                    }
                    break;
                case PNG:
                    if(IOUtil.isJava2D())
                    {
                        ImageEncoder.encode(ImageEncoder.ExportFormat.PNG, image, out, quality, ch.isBackgroundTransparent());
                    }
                    else
                    {
                      throw new Exception("Please include ExportLib.jar in your classpath");
                    }
                    break;
                // Only GIF_C and JPEG_C reach this branch. Encoding is passed on with dtype 1 for
                // GIF_C and 2 for JPEG_C, and the file is written directly under fileName.
                default:
                {
                    int dtype = (format == GIF_C) ? 1 : 2 ;

                    // A native export happens only on a load balancer with no server. Every other
                    // setup exports through the server.
                    if (!ServerMessage.useServer && ServerMessage.isLoadBalancer)
                    {
                        int width = image.getWidth(null);
                        int height = image.getHeight(null);

                        int[] buf = IOUtil.getImageBuffer( width, height, image);
                        nativeExport (dtype, buf, width, height, fileName, quality);
                    }
                    else
                    {
                        IOUtil2.exportToServer(dtype, image, fileName, false, quality);
                    }
                    // The file now exists on disk, so the caller must not write the empty buffer
                    // over it.
                    fileIsCreated = true;
                    break;
                }
                }
            }
            // BMP never gets a map file. Field drilldown takes priority over drilldown, which
            // takes priority over a plain hyperlink image map.
            if (format != BMP  && subOut != null)
            {
                if (ch.isFieldDrillDownEnabled() && servletLoc != null)
                {
                    // Needs the current drilldown node to have at least one child, whose file name
                    // is the drilldown target.
                    String loc = ch.currentNode.getChildAt(0).getFileName();
                    createFieldDrillDownMap(subOut, subFileName, loc, servletLoc, argv);
                }
                else if (servletLoc != null && chartLocation != null)
                {
                    createDrillDownMap(subOut, subFileName, chartLocation, servletLoc, pickData, argv);
                }
                else if (generateSubFile ||(ch.getHyperLinkList() != null && ch.getHyperLinkList().size() > 0 ))
                {
                    createImageMap(subOut, subFileName);
                }
            }
            if (image != null)
            {
                image.flush();
            }
            break;
        }
        case WMF:
            if (out != null)
            {
                WMFEncoder.createWMFImage(this, out, w, h, component);
            }
            break;
        case PDF:
            // With a server, or when not running as a load balancer, PDF is produced on the server
            // under fileName. Without a file name it is always encoded locally into out.
            if ((ServerMessage.useServer || !ServerMessage.isLoadBalancer) && fileName != null)
            {
                IOUtil2.exportToServer(PDF, ch, fileName, w, h, ch.flashFrameCount, ch.flashFrameRate);
                fileIsCreated = true;
            }
            else
            {
                try
                {
                    (new PDFEncoder()).export(ch, out, w, h);
                }
                catch (java.lang.ClassNotFoundException e)
                {
                   LOGGER.log(Level.SEVERE, "JAR file for PDF export not found", e);
                   throw new java.lang.ClassNotFoundException("JAR file for PDF export not found.", e);
                }
            }
            break;
        case SVG:
            // SVG is exported on the server only when the SVG library is missing from the
            // classpath. Otherwise it is always encoded locally.
            if (!IOUtil.isSVGIncluded())
            {
                if ((ServerMessage.useServer || !ServerMessage.isLoadBalancer) && fileName != null)
                {
                    IOUtil2.exportToServer(SVG, ch, fileName, w, h);
                    fileIsCreated = true;
                    // This break leaves the switch, skipping the local SVG encoding below.
                    break;
                }
                else
                {
                    throw new Exception("Please include SVGExport.jar in your classpath");
                }
            }
            SVGEncoder.createSVGImage(this, out, w, h, component);
            break;
        case FLASH:
            // Flash follows the same rule as SVG. The server export is used only when the Flash
            // library is missing.
            if (!IOUtil.isFlashIncluded())
            {
                if ((ServerMessage.useServer || !ServerMessage.isLoadBalancer) && fileName != null)
                {
                    IOUtil2.exportToServer(FLASH, ch, fileName, w, h, ch.flashFrameCount, ch.flashFrameRate);
                    fileIsCreated = true;
                    break;
                }
                else
                {
                    throw new Exception("Please include FlashExport.jar in your classpath");
                }
            }
            // A transparent background is rendered with an alpha 0 desktop colour and no gradient,
            // then restored once the Flash image is created.
            Color originalColor = null;
            boolean origGradientEnabled = false;
            Area desktopArea = ch.getDesktopArea();
            if (ch.isBackgroundTransparent())
            {
              origGradientEnabled = desktopArea.isGradientEnabled();
              originalColor = desktopArea.areaColor;
              desktopArea.areaColor = new Color(originalColor.getRed(),
                                                originalColor.getGreen(),
                                                originalColor.getBlue(), 0);
              desktopArea.setGradientEnabled(false);
            }
            FlashEncoder.createFlashImage(this, out, w, h,
                                          component, (servletLoc != null),
                                          chartLocation, servletLoc, pickData, argv);
            if (originalColor != null)
            {
              desktopArea.areaColor = originalColor;
              desktopArea.setGradientEnabled(origGradientEnabled);
            }
            break;
            case EXCEL:
                if ((ServerMessage.useServer || !ServerMessage.isLoadBalancer) && fileName != null)
                {
                    IOUtil2.exportToServer(EXCEL, ch, fileName, w, h, ch.flashFrameCount, ch.flashFrameRate);
                    fileIsCreated = true;
                }
                else
                {
                    (new ExcelEncoder()).export(ch, out, w, h);
                }
                break;
    }
    return fileIsCreated;
  }
    
  /**
   * Renders the chart to an off-screen image and collects the image map data while drawing. The
   * static CGraphics flags and chart.imagemap are set only for this one rendering and are always
   * cleared before returning.
   */
  public Image createChartImage (int width, int height, Component component,
                                 boolean isGIFDrillDown,
                                 boolean generateSubFile)
  {
    Chart chart = ch;
    if (isGIFDrillDown)
    {
      // If the root of the drilldown tree has children, field drilldown is used. Otherwise plain
      // drilldown is used.
      if(chart.currentNode != null && chart.currentNode.getRoot().getChildCount() > 0)
      {
        CGraphics.fieldDrillDownMap = true;
      }
      else
      {
        CGraphics.drillDownMap = true;
      }
    }
    chart.imagemap = (generateSubFile ||(ch.getHyperLinkList() != null && ch.getHyperLinkList().size() > 0));
    Image image = IOUtil.getOffScreenImage(chart, component, width, height);
    // Map data is gathered only when the chart has valid data and a map or drilldown is wanted.
    if(chart.isDataValid() && (isGIFDrillDown || chart.imagemap))
      createImageMapForFaceObject(chart, isGIFDrillDown);
    chart.imagemap = false;
    CGraphics.drillDownMap = false;
    CGraphics.fieldDrillDownMap = false;
    return image;
  }

  /**
   * This method is used for generating the image map data for the face objects of the chart
   */
  public abstract void createImageMapForFaceObject(Chart chart, boolean isGIFDrillDown);
  /**
   * This method is used for generating the image map
   */
    protected abstract void createImageMap(OutputStream subOut, String subFileName) throws Exception;
  /**
   * This method is used for generating the drilldown image map
   */
    protected abstract void createDrillDownMap(OutputStream subOut, String subFileName, String chartLocation,
                                               String servletLoc, PickData[] pickData, String[] argv) throws Exception;
  /**
   * This method is used for generating the image map for field drilldown
   */
  protected abstract void createFieldDrillDownMap(OutputStream subOut, String subFileName, String loc,
                                                  String servletLoc, String[] argv) throws Exception;

    /**
     * export through the native export implementation, loaded by reflection
     */
    public static void nativeExport(int dtype, int[] buffer, int width, int height, String filename, int quality)throws IOException
    {
        // The implementation is loaded by name, so it only has to be present when native export is
        // actually used. A failure to load it is reported as an IOException.
        INativeExport exportObj;
        try
        {
            Class exportClass = Class.forName("sellerio.chart.NativeExport");
            exportObj = (INativeExport)exportClass.newInstance();
        }
        catch (Exception ee)
        {
           LOGGER.log(Level.SEVERE, "Native export failed! Please make sure this version of EspressChart supports native export.", ee);
           throw new IOException ("Native export failed! Please make sure this version of EspressChart supports native export.\n"+ee);
        }
        exportObj.nativeExport(dtype, buffer, width, height, filename, quality);
    }

    public Chart getChart()
    {
        return ch;
    }

}
