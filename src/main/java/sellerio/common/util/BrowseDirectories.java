/*
 * Declares a String setter and a String getter for each of 25 directory categories, plus
 * setAllDirectories, which takes a single directory name. The interface fixes no default value, no
 * path form and no check on the value; each of these is left to the implementing class.
 */
package sellerio.common.util;

/**
 * The directory locations of the file categories (templates, images, data sources and others)
 * that the designers browse in; QbBrowseDirectories keeps them relative to the current directory.
 */
public interface BrowseDirectories
{
  /**
   * The only member that takes one name for more than a single category; every other setter below
   * names its own category.
   */
  public void setAllDirectories(String dirName);

  /**
   * Each category has its own matching setter and getter, so adding a category means adding both.
   */
  public void setReportTemplatesDirectory(String dir);

  public String getReportTemplatesDirectory();

  public void setSubReportTemplatesDirectory(String dir);

  public String getSubReportTemplatesDirectory();

  public void setReportDrillDownDirectory(String dir);

  public String getReportDrillDownDirectory();

  public void setChartTemplatesDirectory(String dir);

  public String getChartTemplatesDirectory();

  public void setDataRegistryDirectory(String dir);

  public String getDataRegistryDirectory();

  public void setDataSourceXMLDir(String dir);

  public String getDataSourceXMLDir();

  public void setDataSourceTextDir(String dir);

  public String getDataSourceTextDir();

  public void setApplyTemplateDir(String dir);

  public String getApplyTemplateDir();

  /**
   * Images, rich text images and logo images are separate pairs, so each may hold a different
   * directory.
   */
  public void setImagesDir(String dir);

  public String getImagesDir();

  public void setRichTextDir(String dir);

  public String getRichTextDir();

  public void setRichTextImagesDir(String dir);

  public String getRichTextImagesDir();

  public void setLogoImagesDir(String dir);

  public String getLogoImagesDir();

  public void setFontMappingXmlDir(String dir);

  public String getFontMappingXmlDir();

  public void setFontMappingFontsDir(String dir);

  public String getFontMappingFontsDir();

  /**
   * CSSDir and OrganizerCssDir are separate pairs, so they may point to different directories.
   */
  public void setCSSDir(String dir);

  public String getCSSDir();

  public void setGlobalFormatDir(String dir);

  public String getGlobalFormatDir();

  public void setQueryExportDir(String dir);

  public String getQueryExportDir();

  public void setFormatHyperlinkDir(String dir);

  public String getFormatHyperlinkDir();

  public void setOrganizerInsertFilesDir(String dir);

  public String getOrganizerInsertFilesDir();

  public void setOrganizerScheduleReportsDir(String dir);

  public String getOrganizerScheduleReportsDir();

  public void setOrganizerScheduleChartsDir(String dir);

  public String getOrganizerScheduleChartsDir();

  public void setOrganizerCssDir(String dir);

  public String getOrganizerCssDir();

  public void setOrganizerUrlMappingDir(String dir);

  public String getOrganizerUrlMappingDir();

  public void setOrganizerUpdateDirectoryDir(String dir);

  public String getOrganizerUpdateDirectoryDir();

  /**
   * The last pair; each getter returns just the String stored by its setter, with no other rule
   * set here.
   */
  public void setSchedulerReportExportsDir(String dir);

  public String getSchedulerReportExportsDir();
}
