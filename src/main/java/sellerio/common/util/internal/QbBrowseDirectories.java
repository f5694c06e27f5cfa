package sellerio.common.util.internal;

import sellerio.common.client.FileInfo;
import sellerio.common.util.BrowseDirectories;

/**
 * (Internal)
 *
 * Class that maintains the directory locations for the various categories. If
 * no locations are specified, then the current directory is the default
 * location.
 */
public class QbBrowseDirectories implements BrowseDirectories
{
  /**
   * The current directory is resolved lazily on first use and then cached. After that it is never
   * recomputed, even if the working directory changes.
   */
  private String currentDirectory = null;

  /** Path separator, detected from the current directory. */
  private String  sep = "/";

  private String  reportTemplatesDirectory       = "Templates/";

  private String  subReportTemplatesDirectory    = "SubReport/";

  private String  reportDrillDownDirectory       = "DrillDown/";

  private String  chartTemplatesDirectory        = "chart/";

  private String  dataRegistryDirectory          = "DataRegistry/";

  private String  dataSourceXMLDir               = "help/examples/DataSources/XML/";

  private String  dataSourceTextDir              = "help/examples/DataSources/text/";

  private String  applyTemplateDir               = "Templates/";

  private String  imagesDir                      = "images/";

  /**
   * An empty string here means the category resolves to the current directory.
   */
  private String  richTextDir                    = "";

  private String  richTextImagesDir              = "";

  private String  logoImagesDir                  = "";

  private String  fontMappingXmlDir              = "";

  private String  fontMappingFontsDir            = "";

  private String  cssDir                         = "";

  private String  globalFormatDir                = "Templates/GlobalFormat/";

  private String  queryExportDir                 = "help/examples/DataSources/text/";

  private String  formatHyperlinkDir             = "Templates/";

  private String  organizerInsertFilesDir        = "";

  private String  organizerScheduleReportsDir    = "";

  private String  organizerScheduleChartsDir     = "";

  private String  organizerCssDir                = "";

  private String  organizerUrlMappingDir         = "";

  private String  organizerUpdateDirectoryDir    = "";

  private String  schedulerReportExportsDir      = "Templates/";


  /**
   * (Internal)
   *
   * Sets the directories of the categories to the given location.
   *
   * @param dirName Directory name
   */
  @Override
  public void setAllDirectories(String dirName)
  {
    // Each setter converts its argument to a path relative to the current directory. The format
    // hyperlink and scheduler export directories are not included in this call.
    setReportTemplatesDirectory(dirName);
    setSubReportTemplatesDirectory(dirName);
    setReportDrillDownDirectory(dirName);
    setChartTemplatesDirectory(dirName);
    setDataRegistryDirectory(dirName);
    setDataSourceXMLDir(dirName);
    setDataSourceTextDir(dirName);
    setApplyTemplateDir(dirName);
    setImagesDir(dirName);
    setRichTextDir(dirName);
    setRichTextImagesDir(dirName);
    setLogoImagesDir(dirName);
    setFontMappingXmlDir(dirName);
    setFontMappingFontsDir(dirName);
    setCSSDir(dirName);
    setGlobalFormatDir(dirName);
    setQueryExportDir(dirName);

    setOrganizerInsertFilesDir(dirName);
    setOrganizerScheduleReportsDir(dirName);
    setOrganizerScheduleChartsDir(dirName);
    setOrganizerCssDir(dirName);
    setOrganizerUrlMappingDir(dirName);
    setOrganizerUpdateDirectoryDir(dirName);
  }


  /**
   * (Internal):
   * get the current working directory.
   *
   * @return current directory - Directory name
   */
  public String getCurrentDirectory()
  {
    if(currentDirectory != null)
      return currentDirectory;

    // If the current directory cannot be resolved, it falls back to an empty string. An empty
    // prefix then matches every path in getRelativePath.
    try
    {
      FileInfo f = new FileInfo("");

      currentDirectory = f.getAbsolutePath();

      // The separator is guessed from whether the absolute path contains any backslash.
      int idx = currentDirectory.indexOf('\\');

      if(idx >= 0)
        sep = "\\";
      else
        sep = "/";
    }
    catch(Exception ex)
    {
      currentDirectory = "";
    }

    return currentDirectory;
  }


  /**
   * (Internal)
   *
   * Get the relative path name if the directory path contains the current
   * working directory
   *
   * @param dir Directory path name
   * @return String Relative path name
   */
  public String getRelativePath(String dir)
  {
    if(dir == null)
      return dir;
    // This call is needed for its side effect: it fills currentDirectory and sep before they are
    // used below.
    getCurrentDirectory();
    // Both slash styles are normalised to sep so that the prefix test can compare the paths.
    dir = dir.replace('\\', sep.charAt(0));
    dir = dir.replace('/', sep.charAt(0));

    // The prefix test ignores case. For example, with a current directory of "C:\app", the input
    // "c:/app/Templates" becomes "\Templates" and is then returned as "Templates\".
    if(dir.toUpperCase().startsWith(currentDirectory.toUpperCase()))
    {
      String subStr = dir.substring(currentDirectory.length());

      // The prefix has to end on a separator boundary. Otherwise "/app" would wrongly strip
      // "/apple".
      if(subStr.length() > 0 && subStr.startsWith(sep))
      {
        dir = dir.substring(currentDirectory.length());

        // Only relative results are forced to end with a separator. Absolute paths keep their
        // original ending.
        if(!dir.endsWith(sep))
          dir = dir + sep;

        if(dir.startsWith(sep))
          dir = dir.substring(1);
      }
    }

    // Doubled trailing separators are collapsed down to one, on both the relative and absolute
    // paths.
    while(dir.endsWith(sep+sep))
      dir = dir.substring(0, dir.length()-1);

    return dir;
  }


  /**
   * (Internal):
   *
   * Set the Report Templates Directory
   *
   * @param dir Report template directory
   */
  @Override
  public void setReportTemplatesDirectory(String dir)
  {
    // A null argument stays null and is stored as null.
    dir = getRelativePath(dir);
    reportTemplatesDirectory = dir;
  }


  /**
   * (Internal)
   *
   * Get the Report Templates Directory
   *
   * @return String Report Templates Directory
   */
  @Override
  public String getReportTemplatesDirectory()
  {
    return reportTemplatesDirectory;
  }


  /**
   * (Internal)
   *
   * Set the sub report templates directory
   *
   * @param dir sub report template directory
   */
  @Override
  public void setSubReportTemplatesDirectory(String dir)
  {
    dir = getRelativePath(dir);
    subReportTemplatesDirectory = dir;
  }


  /**
   * (Internal)
   *
   * Get the sub report template directory
   *
   * @return String Sub Report Template Directory
   */
  @Override
  public String getSubReportTemplatesDirectory()
  {
    return subReportTemplatesDirectory;
  }


  /**
   * (Internal)
   *
   * Set the report drill down directory
   *
   * @param dir Report drill down directory
   */
  @Override
  public void setReportDrillDownDirectory(String dir)
  {
    dir = getRelativePath(dir);
    reportDrillDownDirectory = dir;
  }


  /**
   * (Internal)
   *
   * Get the report drill down directory
   *
   * @return String Report drill down directory
   */
  @Override
  public String getReportDrillDownDirectory()
  {
    return reportDrillDownDirectory;
  }


  /**
   * (Internal)
   *
   * Set the chart template directory
   *
   * @param dir Chart template directory
   */
  @Override
  public void setChartTemplatesDirectory(String dir)
  {
    dir = getRelativePath(dir);
    chartTemplatesDirectory = dir;
  }


  /**
   * (Internal)
   *
   * Get the chart template directory
   *
   * @return String Chart template directory
   */
  @Override
  public String getChartTemplatesDirectory()
  {
    return chartTemplatesDirectory;
  }


  /**
   * (Internal)
   *
   * Set the data registry directory
   *
   * @param dir Directory name
   */
  @Override
  public void setDataRegistryDirectory(String dir)
  {
    dir = getRelativePath(dir);
    dataRegistryDirectory = dir;
  }


  /**
   * (Internal)
   *
   * Get the data registry directory
   *
   * @return String Data registry directory
   */
  @Override
  public String getDataRegistryDirectory()
  {
    return dataRegistryDirectory;
  }


  /**
   * (Internal)
   *
   * Set the the XML datasource directory
   *
   * @param dir Directory name
   */
  @Override
  public void setDataSourceXMLDir(String dir)
  {
    dir = getRelativePath(dir);
    dataSourceXMLDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the XML datasource directory
   *
   * @return String XML datasource directory
   */
  @Override
  public String getDataSourceXMLDir()
  {
    return dataSourceXMLDir;
  }


  /**
   * (Internal)
   *
   * Set the text datasource directory
   *
   * @param dir Directory name
   */
  @Override
  public void setDataSourceTextDir(String dir)
  {
    dir = getRelativePath(dir);
    dataSourceTextDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the text datasource directory
   *
   * @return String Text datasource directory
   */
  @Override
  public String getDataSourceTextDir()
  {
    return dataSourceTextDir;
  }


  /**
   * (Internal)
   *
   * Set the apply template directory
   *
   * @param dir Apply template directory
   */
  @Override
  public void setApplyTemplateDir(String dir)
  {
    dir = getRelativePath(dir);
    applyTemplateDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the apply template directory
   *
   * @return String Apply template directory
   */
  @Override
  public String getApplyTemplateDir()
  {
    return applyTemplateDir;
  }


  /**
   * (Internal)
   *
   * Set the images directory
   *
   * @param dir Image directory
   */
  @Override
  public void setImagesDir(String dir)
  {
    dir = getRelativePath(dir);
    imagesDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the images directory
   *
   * @return String Image directory
   */
  @Override
  public String getImagesDir()
  {
    return imagesDir;
  }


  /**
   * (Internal)
   *
   * Set the rich text directory
   *
   * @param dir Rich text directory
   */
  @Override
  public void setRichTextDir(String dir)
  {
    dir = getRelativePath(dir);
    richTextDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the rich text directory
   *
   * @return String Rich text directory
   */
  @Override
  public String getRichTextDir()
  {
    return richTextDir;
  }


  /**
   * (Internal)
   *
   * Set the rich text images directory
   *
   * @param dir Rich text images directory
   */
  @Override
  public void setRichTextImagesDir(String dir)
  {
    dir = getRelativePath(dir);
    richTextImagesDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the rich text images directory
   *
   * @return String Rich text images directory
   */
  @Override
  public String getRichTextImagesDir()
  {
    return richTextImagesDir;
  }


  /**
   * (Internal)
   *
   * Set the logo images directory
   *
   * @param dir Logo image directory
   */
  @Override
  public void setLogoImagesDir(String dir)
  {
    dir = getRelativePath(dir);
    logoImagesDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the logo images directory
   *
   * @return String Logo image directory
   */
  @Override
  public String getLogoImagesDir()
  {
    return logoImagesDir;
  }


  /**
   * (Internal)
   *
   * Set the font mapping xml directory
   *
   * @param dir Font mapping xml directory
   */
  @Override
  public void setFontMappingXmlDir(String dir)
  {
    dir = getRelativePath(dir);
    fontMappingXmlDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the font mapping xml directory
   *
   * @return String Font mapping xml directory
   */
  @Override
  public String getFontMappingXmlDir()
  {
    return fontMappingXmlDir;
  }


  /**
   * (Internal)
   *
   * Set the font mapping fonts directory
   *
   * @param dir Font mapping fonts directory
   */
  @Override
  public void setFontMappingFontsDir(String dir)
  {
    dir = getRelativePath(dir);
    fontMappingFontsDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the font mapping fonts directory
   *
   * @return String Font mapping fonts directory
   */
  @Override
  public String getFontMappingFontsDir()
  {
    return fontMappingFontsDir;
  }


  /**
   * (Internal)
   *
   * Set the CSS directory
   *
   * @param dir CSS directory
   */
  @Override
  public void setCSSDir(String dir)
  {
    dir = getRelativePath(dir);
    cssDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the CSS directory
   *
   * @return String CSS directory
   */
  @Override
  public String getCSSDir()
  {
    return cssDir;
  }


  /**
   * (Internal)
   *
   * Set the Global Format directory
   *
   * @param dir Global Format directory
   */
  @Override
  public void setGlobalFormatDir(String dir)
  {
    dir =  getRelativePath (dir);
    globalFormatDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the GlobalFormat directory
   *
   * @return String GlobalFormat directory
   */
  @Override
  public String getGlobalFormatDir()
  {
    return globalFormatDir;
  }


  /**
   * (Internal)
   *
   * Set the QueryExport directory
   *
   * @param dir QueryExport directory
   */
  @Override
  public void setQueryExportDir(String dir)
  {
    dir = getRelativePath(dir);
    queryExportDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the QueryExport directory
   *
   * @return String QueryExport directory
   */
  @Override
  public String getQueryExportDir()
  {
    return queryExportDir;
  }


  /**
   * (Internal)
   *
   * Set the format hyperlink directory
   *
   * @param dir Format hyperlink directory
   */
  @Override
  public void setFormatHyperlinkDir(String dir)
  {
    dir =  getRelativePath (dir);
    formatHyperlinkDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the format hyperlink directory
   *
   * @return String Format hyperlink directory
   */
  @Override
  public String getFormatHyperlinkDir()
  {
    return formatHyperlinkDir;
  }


  /**
   * (Internal)
   *
   * Set the Organizer Insert Files Directory
   *
   * @param dir Organizer Insert Files Directory
   */
  @Override
  public void setOrganizerInsertFilesDir(String dir)
  {
    dir =  getRelativePath (dir);
    organizerInsertFilesDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Organizer Insert Files Directory
   *
   * @return String Organizer Insert Files Directory
   */
  @Override
  public String getOrganizerInsertFilesDir()
  {
    return organizerInsertFilesDir;
  }


  /**
   * (Internal)
   *
   * Set the Organizer Schedule Reports Directory
   *
   * @param dir Organizer Schedule Reports Directory
   */
  @Override
  public void setOrganizerScheduleReportsDir(String dir)
  {
    dir =  getRelativePath(dir);
    organizerScheduleReportsDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Organizer Schedule Reports Directory
   *
   * @return String the Organizer Schedule Reports Directory
   */
  @Override
  public String getOrganizerScheduleReportsDir()
  {
    return organizerScheduleReportsDir;
  }


  /**
   * (Internal)
   *
   * Set the Organizer Schedule Charts Directory
   *
   * @param dir Organizer Schedule Charts Directory
   */
  @Override
  public void setOrganizerScheduleChartsDir(String dir)
  {
    dir =  getRelativePath(dir);
    organizerScheduleChartsDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Organizer Schedule Charts Directory
   *
   * @return String    the Organizer Schedule Charts Directory
   */
  @Override
  public String getOrganizerScheduleChartsDir()
  {
    return organizerScheduleChartsDir;
  }


  /**
   * (Internal)
   *
   * Set the Organizer CSS Directory
   *
   * @param dir Organizer CSS Directory
   */
  @Override
  public void setOrganizerCssDir(String dir)
  {
    dir =  getRelativePath(dir);
    organizerCssDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Organizer CSS Directory
   *
   * @return String the Organizer CSS Directory
   */
  @Override
  public String getOrganizerCssDir()
  {
    return organizerCssDir;
  }


  /**
   * (Internal)
   *
   * Set the Organizer Url Mapping Directory
   *
   * @param dir Organizer Url Mapping Directory
   */
  @Override
  public void setOrganizerUrlMappingDir(String dir)
  {
    dir =  getRelativePath(dir);
    organizerUrlMappingDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Organizer Url Mapping Directory
   *
   * @return String Organizer Url Mapping Directory
   */
  @Override
  public String getOrganizerUrlMappingDir()
  {
    return organizerUrlMappingDir;
  }


  /**
   * (Internal)
   *
   * Set the Organizer Update Directory Directory
   *
   * @param dir Organizer Update Directory Directory
   */
  @Override
  public void setOrganizerUpdateDirectoryDir(String dir)
  {
    dir =  getRelativePath(dir);
    organizerUpdateDirectoryDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Organizer Update Directory Directory
   *
   * @return String Organizer Update Directory Directory
   */
  @Override
  public String getOrganizerUpdateDirectoryDir()
  {
    return organizerUpdateDirectoryDir;
  }


  /**
   * (Internal)
   *
   * Set the Scheduler Report Exports Directory
   *
   * @param dir Scheduler Report Exports Directory
   */
  @Override
  public void setSchedulerReportExportsDir(String dir)
  {
    dir =  getRelativePath(dir);
    schedulerReportExportsDir = dir;
  }


  /**
   * (Internal)
   *
   * Get the Scheduler Report Exports Directory
   *
   * @return String Scheduler Report Exports Directory
   */
  @Override
  public String getSchedulerReportExportsDir()
  {
    return schedulerReportExportsDir;
  }
}
