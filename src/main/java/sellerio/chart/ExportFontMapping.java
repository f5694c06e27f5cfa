package sellerio.chart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;

/**
 * This class is used for exporting font mapping settings to the xml file.
 */
public  class ExportFontMapping
 {
  private static final Logger LOGGER = Logger.getLogger(ExportFontMapping.class.getName());
  public static final String PDFFONTMAPPINGTABLE = "PDFFONTMAPPINGTABLE";
  public static final String PDFFONTMAPPING = "PDFFONTMAPPING";
  public static final String KEY = "Key";
  public static final String VALUE = "Value";

  /**
   * Keys and values are expected to be Strings and are cast when written.
   */
  private Hashtable fontMapping = null; // The variable to store the font mapping
  private PrintStream out;

  /**
   * The constructor for the class ExportFontMapping
   * @param mapping the font mapping table
   */
  public ExportFontMapping(Hashtable mapping)
  {
    fontMapping = mapping;
  }
  /**
   *This method is used for exporting the font mapping to XML file
   *@param file The name of the file to which export has to be done. This is an input from the user.
   */
  public void exportXML(String file) throws IOException
  {
    // A blank or null name is rejected before any XML is built.
    if(file==null || file.trim().equals(""))
      throw new IOException("No file name selected !");

    int fontMappingSize = 0;
    if(fontMapping != null)
      fontMappingSize = fontMapping.size();
    // With a null table both arrays are empty, so the file holds only the empty root element.
    Object[] fontMappingKeys = new Object[fontMappingSize];
    String[] fontMappingValues = new String[fontMappingSize];

    if(fontMapping != null)
    {
      Enumeration e = fontMapping.keys();
      int index = 0;
      while(e.hasMoreElements())
      {
        fontMappingKeys[index] =  e.nextElement();
        index++;
      }
    }
    for(int i=0; i<fontMappingSize; i++)
    {
        fontMappingValues[i] = ((String)fontMapping.get(fontMappingKeys[i]));
    }
    ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
    // The same encoding is used for the byte stream and the XML declaration so that the two match.
    out = new PrintStream(outstream, false, ServerMessage.xmlEncoding);
    out.println("<?xml version=\"1.0\" encoding=\"" + ServerMessage.xmlEncoding +"\"?>");
    out.println("<"+PDFFONTMAPPINGTABLE+">");
    for(int i=0; i<fontMappingSize; i++)
    {
      out.print("<"+PDFFONTMAPPING + " ");
      out.print(KEY+"=" + "\"" + escapeXml((String)fontMappingKeys[i]) + "\" ");
      out.print(VALUE+"=" + "\""+ escapeXml(fontMappingValues[i]) + "\" ");
      out.println("></"+PDFFONTMAPPING+">");
    }
    out.println("</"+PDFFONTMAPPINGTABLE+">");
    out.flush();
    out.close();

    try
    {
      WriteDataFile wdfile = new WriteDataFile();
      // The suffix check is case-sensitive. For example, "fonts.XML" becomes "fonts.XML.xml".
      if(!file.endsWith(".xml")) file = file + ".xml";
      wdfile.output(outstream.toByteArray(), file);
    }
    catch(Exception ex)
    {
      LOGGER.log(Level.SEVERE, "Failed to write XML file", ex);
      throw new IOException(ex.getMessage());
    }
    finally
    {
      outstream.close();
    }
   }

  /**
   * Escapes the characters which are not allowed in an XML attribute value
   */
  private static String escapeXml(String s)
  {
    if(s == null)
      return null;
    // The "&" character must be replaced first. Otherwise the entities added by the later
    // replacements would be escaped again; for example, "<" would become "&amp;lt;".
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
  }
}
