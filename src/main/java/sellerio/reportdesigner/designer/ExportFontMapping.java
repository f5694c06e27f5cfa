/*
 * Saves a Hashtable of font mappings as an XML file. The keys and values are first copied into
 * parallel arrays, then written as one PDFFONTMAPPING element per entry, with Key and Value
 * attributes, inside a PDFFONTMAPPINGTABLE root. The XML is built in memory in
 * ServerMessage.xmlEncoding and handed to WriteDataFile. A null table produces an empty root
 * element.
 */
package sellerio.reportdesigner.designer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.WriteDataFile;

public class ExportFontMapping {
    private static final Logger LOGGER = Logger.getLogger(ExportFontMapping.class.getName());
    public static final String PDFFONTMAPPINGTABLE = "PDFFONTMAPPINGTABLE"; 
    public static final String PDFFONTMAPPING = "PDFFONTMAPPING"; 
    public static final String KEY = "Key"; 
    public static final String VALUE = "Value"; 

	private Hashtable fontMapping = null;
	private PrintStream out;

    public ExportFontMapping( Hashtable fontMapping ) {
        this.fontMapping = fontMapping;
    }
    
    public void exportXML( String fileName ) throws IOException {
        // A null or blank file name is rejected before any work is done.
        if (fileName == null || fileName.trim().equals("")) {
            throw new IOException("No file name selected !");
        }
        
		int fontMappingSize = 0;
		if( fontMapping != null )
			fontMappingSize = fontMapping.size();
		
		// Parallel arrays: entry i of the values array belongs to key i, whatever order the
		// enumeration returns.
		Object[] fontMappingKeys = new Object[fontMappingSize];
		String[] fontMappingValues = new String[fontMappingSize];
		
		if( fontMapping != null ) {
			Enumeration e = fontMapping.keys();
			int index = 0;
			while( e.hasMoreElements() ){
				fontMappingKeys[index] = e.nextElement();
				index++;
			}	
		}

		for( int i = 0; i < fontMappingSize; i++ )
			fontMappingValues[i] = (String)fontMapping.get(fontMappingKeys[i]);
		
        ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
        // The stream uses the same encoding that the XML declaration names, so the bytes match the
        // declared charset.
        out = new PrintStream(outstream, false, ServerMessage.xmlEncoding);

        // start data
        out.println("<?xml version=\"1.0\" encoding=\"" + ServerMessage.xmlEncoding +"\"?>");
        out.println("<" + PDFFONTMAPPINGTABLE + ">");
        
        for( int i = 0; i < fontMappingSize; i++ ) {
            out.print("<" + PDFFONTMAPPING + " ");
            // Keys and values go through XMLUtil.encodeXML before being placed in the quoted
            // attributes.
            out.print(KEY+"=\"" + XMLUtil.encodeXML((String)fontMappingKeys[i]) + "\" ");
            out.print(VALUE+"=\"" + XMLUtil.encodeXML(fontMappingValues[i]) + "\" ");
            out.println("></"+PDFFONTMAPPING+">");
        }
        
        out.println("</"+PDFFONTMAPPINGTABLE+">");
        out.flush();
        out.close();
        
        // save to file
        try {
            WriteDataFile wdfile = new WriteDataFile();
            // ".xml" is appended unless the name already ends with it, so "fonts" becomes
            // "fonts.xml".
            if( !fileName.endsWith(".xml")) { fileName += ".xml"; }
            wdfile.output(null, outstream.toByteArray(), fileName);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Failed to write XML file", e);
            // Any write failure is rethrown as an IOException that keeps only the message; the
            // cause is logged at FINE.
            throw new IOException(e.getMessage());
        } finally {
        	outstream.close();
        }
        
    }
    

}
