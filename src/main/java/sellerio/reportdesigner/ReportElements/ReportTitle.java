/*
 * Adds an auto-resize flag and a position code to a report cell for use as a title. The position
 * code is one of the OFF, LEFT, CENTER or RIGHT constants. In binary and XML storage these two
 * fields come before the inherited cell data, and each read method mirrors its write method's
 * order. The static factories build an empty title and fill it from either XML or binary input.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Font;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

public class ReportTitle extends ReportCell 
{
        public boolean autoResize = false;
        /**
         * A plain int that nothing checks against the four constants; read and readXML store
         * whatever value the data holds.
         */
        public int position = OFF;

        static public final int OFF = 0;
        static public final int LEFT = 1;
        static public final int CENTER = 2;
        static public final int RIGHT = 3;

		/**
		 * Used both as the wrapper tag in writeXML and as the required node name in
		 * createReportTitle.
		 */
		static String XMLTAG = "REPORT_TITLE";


    // constructors
        public ReportTitle() {
        super();
    }


        public ReportTitle(String name) 
        {
            super(name);
            // Only this constructor sets the default 19-point base font; the no-arg constructor
            // used by the factories does not set it here.
            setFont( FontTable.newFont("Dialog", Font.PLAIN, QbUtil.getAdjustedFont(19, true)) );
        }

    /**
     * Copies the data from another ReportTitle
     */
    public void copy(ReportTitle rt)   
    {
    	super.copy(rt);

    	autoResize = rt.autoResize;
        position = rt.position;
    }

    /**
     * Deep copies the data from another ReportTitle
     */
    public void deepCopy(ReportTitle rt)   
    {
        super.deepCopy(rt);

        autoResize = rt.autoResize;
        position = rt.position;
    }

        // file storage functions
    public void write(DataOutput out) throws IOException {

        // Unlike the table element, the title's own fields precede the superclass data, so read
        // must take them first.
        out.writeBoolean(autoResize);
        out.writeInt(position);

        super.write(out);
    }

    // xml storage functions
    public void writeXML(Writer out, boolean writeElementTag) throws IOException 
	{
        if (writeElementTag)
            out.write("<" + XMLTAG + ">\n");

        out.write("<REPORTTITLE_AUTO_RESIZE>" + autoResize + "</REPORTTITLE_AUTO_RESIZE>\n");
        out.write("<REPORTTITLE_POSITION>" + position + "</REPORTTITLE_POSITION>\n");

        super.writeXML(out, false);

        if(writeElementTag)
            out.write("</" + XMLTAG + ">\n");
    }

        public void read(DataInput in, int fileversion) throws Exception 
		{
            // There is no version check, so these two fields are expected at the start of every
            // file version.
            autoResize = in.readBoolean();
            position = in.readInt();

            super.read(in, fileversion);
        }

	    /**
	     * Reads the ReportTitle properties from XML data.
	     */
	    public void readXML(Node Node, int fileVersion) throws Exception 
		{
			NodeList nl = Node.getChildNodes();

			for (int i = 0; i < nl.getLength() ; i++ ) 
			{
				Node node = nl.item(i);

				// Only the two title tags are handled here; the same node is then passed whole to
				// the superclass.
				if (node.getNodeName().equalsIgnoreCase("REPORTTITLE_AUTO_RESIZE"))
					autoResize = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(node));
				else if(node.getNodeName().equalsIgnoreCase("REPORTTITLE_POSITION"))
					position = Integer.parseInt(LoadXMLReportHelper.readText(node));
			}
			
	    	super.readXML(Node, fileVersion);
    	}

	    // ===============================================================================================================
	    // Static creation methods
	    // ===============================================================================================================
	    public static ReportTitle createReportTitle(Node Node, int fileVersion) throws Exception 
	    {
	    	// The name match is case-insensitive, and any other element name throws before an
	    	// object is created.
	    	if (!Node.getNodeName().equalsIgnoreCase(XMLTAG))
	            	throw new Exception("'" + XMLTAG + "' element expected, but found '" + Node.getNodeName() + "' element.");
	
	        ReportTitle reportTitle = new ReportTitle();
	
	        reportTitle.readXML(Node, fileVersion);
	
	        return(reportTitle);
	    }

	 // file load functions
	    public static ReportTitle createReportTitle(DataInput in, int fileVersion) throws Exception 
	    {
	    	ReportTitle reportTitle = new ReportTitle();

	    	reportTitle.read(in, fileVersion);
	
	        return(reportTitle);
	    }
}
