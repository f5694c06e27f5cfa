/*
 * Holds the content and styling settings of an HTML parameter form and renders the form through a
 * writer. The constructor fixes the parameters, query info, servlet name, export formats, target,
 * format, reset switch, layout and extra form content. Setters then adjust alignment, table, text,
 * title, background, date-input and button options. toHtmlString and toCssHtmlString hand this
 * object to HtmlParameterPageWriter or CssHtmlParameterPageWriter, which write into a StringWriter
 * whose text is returned. Colors are kept as six-digit hex strings and converted to and from
 * java.awt.Color on access.
 */
package sellerio.common.param;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;

import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * A class representing an HTML form.
 * 
 * @see sellerio.common.param.Parameters
 * @see sellerio.common.param.ParameterSet
 * @see sellerio.common.param.Param
 */
public abstract class ParameterPage
{
   /**
    * Layout codes for the int kept in paramPageLayout, which getTableLayout and setTableLayout
    * read and write.
    */
   public static final int TABLE_LAYOUT_HORIZONTAL = 0, TABLE_LAYOUT_VERTICAL = 1;

   /**
    * Alignment codes for the alignment field, which starts at 0, the center value.
    */
   public static final int ALIGNMENT_CENTER = 0, ALIGNMENT_LEFT = 1, ALIGNMENT_RIGHT = 2;

   protected Parameters params;

   /**
    * The constructor hands this query info over, and this class only stores and returns it.
    */
   private IQueryFileInfo dbInfo;

   private String servletName, targetLoc, extraFormContent;

   private String[] paramPageExportFormats;

   /**
    * The output format code goes to the writers unchanged through getFormat.
    */
   private int format;

   /**
    * Border thickness starts at 1, while alignment starts at 0.
    */
   private int alignment, tableBorderThickness = 1;

   /**
    * Color fields here and below hold six-digit RGB hex strings. Both setter forms write the same
    * field, the hex getter returns the value as stored, and the Color getter parses it on each
    * call.
    */
   private String header, footer, tableBackgroundColor, tableBorderColor;

   /**
    * Button labels start from the localized Submit and Reset texts from LanguageEncoder, and the
    * setters can replace them.
    */
   private String submitDisplayName = LanguageEncoder.getText("Submit"), resetDisplayName = LanguageEncoder.getText("Reset");

   private int paramPageLayout;

   private boolean tableOuterBorderOnly, paramPageResetEnabled;

   private String textColor, textFont;

   /**
    * Body and title text sizes start at -1, and the style starts at 0.
    */
   private int textSize = -1, textStyle = 0;

   private String titleText, titleTextColor, titleTextFont;

   private int titleTextSize = -1, titleTextStyle;

   private String backgroundImage, backgroundColor, docTitle;

   private String paramFormName;

   /**
    * The date options stay off until set, and each datepicker string is stored together with its
    * flag.
    */
   private boolean dateParameterCalendar, dateParameterSelection;

   private String dateParameterCalendarDatepicker;

   private boolean dateVariable;

   private String dateVariableDatepicker;

   /**
    * Only the plain HTML writer receives this path, and only when it is not null.
    */
   private String javaScriptLibPath;

   /**
    * No submit script is set until setOnSubmit is called.
    */
   private String onSubmit = null;
   
   public ParameterPage(Parameters params, IQueryFileInfo dbInfo, String servletName, String[] paramPageExportFormats, String targetLoc, int format, boolean paramPageResetEnabled, int paramPageLayout, String extraFormContent)
   {
      this.params = params;
      this.dbInfo = dbInfo;
      this.servletName = servletName;
      this.paramPageExportFormats = paramPageExportFormats;
      this.targetLoc = targetLoc;
      this.format = format;
      this.paramPageResetEnabled = paramPageResetEnabled;
      this.paramPageLayout = paramPageLayout;
      this.extraFormContent = extraFormContent;
      // The date flags are cleared and the form name gets its default here; all other styling
      // keeps its field defaults until set.
      dateParameterSelection = false;
      dateParameterCalendar = false;
      dateVariable = false;
      paramFormName = "document.runreport";
   }

   public Parameters getParameters()
   {
      return (params);
   }

   public IQueryFileInfo getDbInfo()
   {
      return (dbInfo);
   }

   public String getServletName()
   {
      return (servletName);
   }

   public String[] getParamPageExportFormats()
   {
      return (paramPageExportFormats);
   }

   public String getTargetLoc()
   {
      return (targetLoc);
   }

   public int getFormat()
   {
      return (format);
   }

   public String getExtraFormContent()
   {
      return (extraFormContent);
   }

   /**
    * Convert the HTML Form to an HTML String by using a
    * {@link sellerio.common.param.HtmlParameterPageWriter}.
    */
   public String toHtmlString() throws IOException
   {
      // Rendering happens in memory: the writer reads its settings from this page, and the
      // collected text is returned. The JavaScript library path is forwarded only when set, so
      // otherwise the writer keeps its own value.
      StringWriter writer = new StringWriter();
      HtmlParameterPageWriter html = new HtmlParameterPageWriter(this, writer);
      if(javaScriptLibPath != null)
          html.setJavaScriptLibPath(javaScriptLibPath);
      html.writePage();
      return (writer.toString());
   }

   /**
    * Convert the HTML Form to an HTML String by using a
    * {@link sellerio.common.param.CssHtmlParameterPageWriter}.
    */
   public String toCssHtmlString(String cssFile) throws IOException
   {
      // The CSS writer receives the stylesheet name but not the JavaScript library path.
      StringWriter writer = new StringWriter();
      CssHtmlParameterPageWriter css = new CssHtmlParameterPageWriter(this, writer);
      css.setCssFile(cssFile);
      css.writePage();
      return (writer.toString());
   }

   public int getAlignment()
   {
      return (alignment);
   }

   public void setAlignment(int alignment)
   {
      this.alignment = alignment;
   }

   public String getHeader()
   {
      return (header);
   }

   public void setHeader(String header)
   {
      this.header = header;
   }

   public String getFooter()
   {
      return (footer);
   }

   public void setFooter(String footer)
   {
      this.footer = footer;
   }

   public Color getTableBackgroundColor()
   {
      // The stored hex must be something Integer.parseInt accepts in base 16; a null or malformed
      // value throws NumberFormatException.
      return (toColor(tableBackgroundColor));
   }

   public void setTableBackgroundColor(Color color)
   {
      this.tableBackgroundColor = toHtmlHexColor(color);
   }

   public String getTableBackgroundColorHex()
   {
      return (tableBackgroundColor);
   }

   public void setTableBackgroundColor(String htmlHex)
   {
      this.tableBackgroundColor = htmlHex;
   }

   public Color getTableBorderColor()
   {
      return (toColor(tableBorderColor));
   }

   public void setTableBorderColor(Color color)
   {
      this.tableBorderColor = toHtmlHexColor(color);
   }

   public String getTableBorderColorHex()
   {
      return (tableBorderColor);
   }

   public void setTableBorderColor(String htmlHex)
   {
      this.tableBorderColor = htmlHex;
   }

   public int getTableBorderThickness()
   {
      return (tableBorderThickness);
   }

   public void setTableBorderThickness(int thickness)
   {
      this.tableBorderThickness = thickness;
   }

   public int getTableLayout()
   {
      return (paramPageLayout);
   }

   public void setTableLayout(int layout)
   {
      this.paramPageLayout = layout;
   }

   public boolean getTableOuterBorderOnly()
   {
      return (tableOuterBorderOnly);
   }

   public void setTableOuterBorderOnly(boolean state)
   {
      this.tableOuterBorderOnly = state;
   }

   public boolean getResetEnabled()
   {
      return (paramPageResetEnabled);
   }

   public void setResetEnabled(boolean state)
   {
      this.paramPageResetEnabled = state;
   }

   public String getTextColorHex()
   {
      return (textColor);
   }

   public void setTextColor(String htmlHex)
   {
      textColor = htmlHex;
   }

   public Color getTextColor()
   {
      return (toColor(textColor));
   }

   public void setTextColor(Color color)
   {
      textColor = toHtmlHexColor(color);
   }

   public String getTextFont()
   {
      return (textFont);
   }

   public void setTextFont(String fontName)
   {
      textFont = fontName;
   }

   public int getTextSize()
   {
      return (textSize);
   }

   public void setTextSize(int size)
   {
      textSize = size;
   }

   public int getTextStyle()
   {
      return (textStyle);
   }

   public void setTextStyle(int style)
   {
      textStyle = style;
   }

   public String getTitleText()
   {
      return (titleText);
   }

   public void setTitleText(String title)
   {
      titleText = title;
   }

   public Color getTitleTextColor()
   {
      return (toColor(titleTextColor));
   }

   public void setTitleTextColor(Color color)
   {
      titleTextColor = toHtmlHexColor(color);
   }

   public String getTitleTextColorHex()
   {
      return (titleTextColor);
   }

   public void setTitleTextColor(String htmlHex)
   {
      titleTextColor = htmlHex;
   }

   public String getTitleTextFont()
   {
      return (titleTextFont);
   }

   public void setTitleTextFont(String fontName)
   {
      titleTextFont = fontName;
   }

   public int getTitleTextSize()
   {
      return (titleTextSize);
   }

   public void setTitleTextSize(int size)
   {
      titleTextSize = size;
   }

   public int getTitleTextStyle()
   {
      return (titleTextStyle);
   }

   public void setTitleTextStyle(int style)
   {
      titleTextStyle = style;
   }

   public String getBackgroundImage()
   {
      return (backgroundImage);
   }

   public void setBackgroundImage(String imagePath)
   {
      backgroundImage = imagePath;
   }

   public String getBackgroundColorHex()
   {
      return (backgroundColor);
   }

   public void setBackgroundColor(String htmlHex)
   {
      backgroundColor = htmlHex;
   }

   public Color getBackgroundColor()
   {
      return (toColor(backgroundColor));
   }

   public void setBackgroundColor(Color color)
   {
      backgroundColor = toHtmlHexColor(color);
   }

   public String getDocumentTitle()
   {
      return (docTitle);
   }

   public void setDocumentTitle(String docTitle)
   {
      this.docTitle = docTitle;
   }

   // For Color
   private static Color toColor(String hexRgb)
   {
      // Parses base-16 RGB into an opaque Color, because the int constructor ignores the top byte.
      // Example: "ff0000" is 0xFF0000, which is pure red.
      return (new Color(Integer.parseInt(hexRgb, 16)));
   }

   private static String toHtmlHexColor(Color color)
   {
      // getRGB packs alpha into the top byte, so an opaque color prints as eight hex digits, and
      // the last six are the RGB part. Example: opaque red gives "ffff0000", which is trimmed to
      // "ff0000".
      String temp = Integer.toHexString(color.getRGB());
      return (temp.substring(temp.length() - 6, temp.length()));
   }

   public void setDateParameterSelection(boolean state)
   {
      dateParameterSelection = state;
   }

   public boolean getDateParameterSelection()
   {
      return dateParameterSelection;
   }
   
   public void setJavaScriptLibPath(String javaScriptLibPath)
   {
       this.javaScriptLibPath = javaScriptLibPath;
   }

   /**
    * The flag and datepicker are set together, so turning the calendar off also replaces the
    * stored datepicker.
    */
   public void setDateParameterCalendar(boolean state, String datepicker)
   {
      dateParameterCalendar = state;
      dateParameterCalendarDatepicker = datepicker;
   }

   public boolean getDateParameterCalendar()
   {
      return dateParameterCalendar;
   }

   public String getDateParameterCalendarDatepicker()
   {
      return dateParameterCalendarDatepicker;
   }

   public void setDateVariable(boolean state, String datepicker)
   {
      dateVariable = state;
      dateVariableDatepicker = datepicker;
   }

   public boolean getDateVariable()
   {
      return dateVariable;
   }

   public String getDateVariableDatepicker()
   {
      return dateVariableDatepicker;
   }

   public void setSubmitDisplayName(String name)
   {
      submitDisplayName = name;
   }

   public String getSubmitDisplayName()
   {
      return submitDisplayName;
   }

   public void setResetDisplayName(String name)
   {
      resetDisplayName = name;
   }

   public String getResetDisplayName()
   {
      return resetDisplayName;
   }
   
   public void setParamFormName(String paramFormName)
   {
       this.paramFormName = paramFormName;
   }
   
   public String getParamFormName()
   {
       // A null or empty name falls back to document.runreport, the same default the constructor
       // sets.
       if(paramFormName == null || paramFormName.equals(""))
           return "document.runreport";
       else
           return paramFormName;
   }
   
   public String getOnSubmit()
   {
       return onSubmit;
   }
   /**
    * Sets the JS onSubmit functionality.
    */
   public void setOnSubmit(String onSubmit)
   {
       this.onSubmit = onSubmit;
   }
}
