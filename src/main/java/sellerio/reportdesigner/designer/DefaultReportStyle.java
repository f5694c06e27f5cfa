/*
 * A report style whose formatting comes from the server's default global format, fetched once as
 * XML in the constructor. If no XML was obtained, applyFormat does nothing and importGlobalFormat
 * only records the report. Otherwise the XML is imported into the report through
 * ImportGlobalFormat.
 */
package sellerio.reportdesigner.designer;

import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.Report;

public class DefaultReportStyle extends ReportStyle
{ 
	private static final Logger LOGGER = Logger.getLogger(DefaultReportStyle.class.getName());

	Report report;
	String globalFormatXml = null;
	
 	public DefaultReportStyle() 
    {
		try
		{
			globalFormatXml = ServerMessage.getDefaultGlobalFormat();
		}
		catch (Exception e)
		{
			// A failure leaves globalFormatXml null, which makes the methods below skip all
			// formatting work apart from storing the report.
			LOGGER.log(Level.FINEST, "Cannot get default global format", e);
		}
    }

	public void applyFormat(ReportMain reportmain, boolean changingStyle) 
	{  
 		// Missing or blank XML skips the inherited formatting entirely.
 		if (globalFormatXml == null || globalFormatXml.trim().length() == 0)
 			return;
        super.applyFormat(reportmain,changingStyle);
    }   
    
	public void importGlobalFormat(ReportMain reportmain) throws Exception 
    { 
        // The report is stored before the import, even when there is no XML.
        importGlobalFormat(reportmain.report);  
        
        if (globalFormatXml != null)
        {
        	ImportGlobalFormat import_xml = new ImportGlobalFormat(reportmain);
        	import_xml.importXML(globalFormatXml);
        }
    }

    public void importGlobalFormat(Report report) throws Exception
    {
        this.report = report; 
		
    } 
}
