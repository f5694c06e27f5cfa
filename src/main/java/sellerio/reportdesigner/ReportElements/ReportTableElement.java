/*
 * Holds the table-level settings shared by report table elements and moves them between objects
 * and storage. These settings are background, cell padding and spacing, printing on a new page,
 * skipping first values, an optional HTML border and a designer security flag. copy, deepCopy and
 * applyTemplate each call the matching superclass method first, then copy the same set of table
 * fields through the setters. write and read use a binary layout in a fixed order, and read gates
 * each field on the file version. writeXML and readXML use tagged text, and readXML rejects data
 * that lacks its required tags.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Script;

/**
 * A base class for the report table elements.
 *
 */
public abstract class ReportTableElement extends ReportElement implements Serializable {

        // data members
        private String background = "";

        /**
         * Padding and spacing are plain ints that the setters never range-check; readXML requires
         * both tags and throws if either is missing.
         */
        private int cellPadding = 0, cellSpacing = 0;
        private boolean printOnNewPage;
        private boolean skipFirstValue = false;  //Skip printing first value
        /**
         * The setters keep the rule that skipFirstValue is true whenever this group flag is true,
         * so skipping in a group also skips the overall first value.
         */
        private boolean skipFirstGroupValue = false;  //Skip printing first value for a group
        private boolean hasHTMLTableBorder = false;

        /**
         * Thickness and color matter only while hasHTMLTableBorder is true; binary write stores
         * them only in that case.
         */
        private int htmlTableBorderThickness = 0;
        private Color htmlTableBorderColor = Color.black;

        //Designer security
        private boolean designerSecuredMode = false;

        // constructors
        public ReportTableElement() {
        super();
        }

        public ReportTableElement(String name) {
        super(name);
        }

        public void copy(ReportTableElement _tbl) {
        
            super.copy(_tbl);

            setBackground(_tbl.getBackground());
            setCellPadding(_tbl.getCellPadding());
            setCellSpacing(_tbl.getCellSpacing());
            setPrintOnNewPage(_tbl.isPrintOnNewPage());
          // The direct assignment bypasses setSkipFirstValue, but the next call forces
          // skipFirstValue back to true when the group flag is set, so the rule still holds after
          // a copy.
          this.skipFirstValue = _tbl.isSkipFirstValue();
          this.setSkipFirstGroupValue(_tbl.isSkipFirstGroupValue());
          this.setVisible(_tbl.isVisible());
          this.setHTMLTableBorder(_tbl.hasHTMLTableBorder());
          this.setHTMLTableBorderThickness(_tbl.getHTMLTableBorderThickness());
          this.setHTMLTableBorderColor(_tbl.getHTMLTableBorderColor());

      }

    public void deepCopy(ReportTableElement _tbl) {
      super.deepCopy(_tbl);

      setBackground(_tbl.getBackground());
        setCellPadding(_tbl.getCellPadding());
        setCellSpacing(_tbl.getCellSpacing());
      setPrintOnNewPage(_tbl.isPrintOnNewPage());
      this.skipFirstValue = _tbl.isSkipFirstValue();
      this.setSkipFirstGroupValue(_tbl.isSkipFirstGroupValue());
      this.setVisible(_tbl.isVisible());
      this.setHTMLTableBorder(_tbl.hasHTMLTableBorder());
      this.setHTMLTableBorderThickness(_tbl.getHTMLTableBorderThickness());
      this.setHTMLTableBorderColor(_tbl.getHTMLTableBorderColor());

      }


//************* Report Designer copy function for the property settings *************

   public void copyTemplate(ReportTableElement _tbl) {
        // Identical to copy; it exists as a separately named entry point for copying property
        // settings from a template.
        this.copy(_tbl);
   }

//************* End of Report Designer copy function *************

//****** Report Designer use to reset property setting with a template ***********

   public void applyTemplate(ReportTableElement _tbl) {

          // Copies the same table fields as copy, but starts from the superclass applyTemplate
          // instead of super.copy.
          super.applyTemplate(_tbl);

          setBackground(_tbl.getBackground());
          setCellPadding(_tbl.getCellPadding());
          setCellSpacing(_tbl.getCellSpacing());
          setPrintOnNewPage(_tbl.isPrintOnNewPage());
          this.skipFirstValue = _tbl.isSkipFirstValue();
          this.setSkipFirstGroupValue(_tbl.isSkipFirstGroupValue());
          this.setVisible(_tbl.isVisible());
          this.setHTMLTableBorder(_tbl.hasHTMLTableBorder());
          this.setHTMLTableBorderThickness(_tbl.getHTMLTableBorderThickness());
          this.setHTMLTableBorderColor(_tbl.getHTMLTableBorderColor());

   }

   //****** End  ReportDesigner apply Template *******

    // get functions
        public String getBackground() {
        return background;
        }

        public int getCellPadding() { return cellPadding; }

        public int getCellSpacing() { return cellSpacing; }

        public boolean isPrintOnNewPage() { return printOnNewPage; }

        public boolean isSkipFirstValue() {
          return this.skipFirstValue;}

        public boolean isSkipFirstGroupValue() {
          return this.skipFirstGroupValue;}

         public boolean hasHTMLTableBorder() {
          return hasHTMLTableBorder;
         }

         public int getHTMLTableBorderThickness() {
          return htmlTableBorderThickness;
         }
         public Color getHTMLTableBorderColor() {
          // The setter accepts null, so this falls back to black; write and writeXML read the
          // color through here, and writeXML calls getRGB on the result.
          return ((htmlTableBorderColor == null) ? Color.black : htmlTableBorderColor);
         }

    // set functions
        public void setBackground(String bg) {
        // Null becomes the empty string, so background is never null once set through here.
        if(bg == null) bg = "";
        background = bg;
        }

        public void setCellPadding(int newCellPadding) { this.cellPadding = newCellPadding; }

        public void setCellSpacing(int newCellSpacing) { this.cellSpacing = newCellSpacing; }

        public void setPrintOnNewPage(boolean b) { printOnNewPage = b; }

        /**
         * Clearing this has no effect while the group flag is set. For example, with
         * skipFirstGroupValue true, setSkipFirstValue(false) still leaves skipFirstValue true.
         */
        public void setSkipFirstValue(boolean b) {
          this.skipFirstValue = b;

          //If it is set to skip first value in group then also skip first values
          if(this.isSkipFirstGroupValue() == true)  {
            this.skipFirstValue = true;
          }
          }
        /**
         * Setting true cascades to skipFirstValue. Setting false leaves skipFirstValue as it was,
         * so it may stay true.
         */
        public void setSkipFirstGroupValue(boolean b) {
          this.skipFirstGroupValue = b;
          if(b == true)  {
            this.setSkipFirstValue(true);
          }
        }

        public void setHTMLTableBorder(boolean state)  {
          hasHTMLTableBorder = state;
         }
         public void setHTMLTableBorderThickness(int b) {
          htmlTableBorderThickness = b;
         }
         public void setHTMLTableBorderColor(Color c)   {
          htmlTableBorderColor = c;
         }

         /**
          * Enables the border only when thickness is positive and the color is non-null. For
          * example, (0, red) or (2, null) turns the border off and resets the values to 0 and
          * black.
          */
         public void setHTMLTableBorder(int thickness, Color color) {
          if(thickness > 0 && color != null) {
                 setHTMLTableBorder(true);
           setHTMLTableBorderThickness(thickness);
           setHTMLTableBorderColor(color);
          }
          else {
           setHTMLTableBorder(false);
           setHTMLTableBorderThickness(0);
           setHTMLTableBorderColor(Color.black);
          }
         }

         /**
          * Builds a ReportCell that carries only the border color and thickness. It returns null
          * when the flag is off, or when the flag is on but the thickness is 0 or less.
          */
         public ReportCell getHTMLTableBorderObject() {

          if(hasHTMLTableBorder()) {
                 ReportCell oRC = new ReportCell();

           int    thickness = this.getHTMLTableBorderThickness();
           Color  color     = this.getHTMLTableBorderColor();

           oRC.setBorderColor(color);
           oRC.setBorderThickness(thickness);

           // color comes from the null-safe getter, so only a non-positive thickness can trigger
           // this return.
           if(color == null || thickness <= 0)
                return null;

           return oRC;
          }
          return null;
         }

    // file storage functions
        public void write(DataOutput out) throws IOException {
        // Superclass data comes first, then these fields in the order that read consumes them;
        // reordering either method corrupts every later field.
        super.write(out);

        IOUtil.writeStr(out, background);
        out.writeInt(cellPadding);
        out.writeInt(cellSpacing);
        out.writeBoolean(this.isPrintOnNewPage());
        out.writeBoolean(this.isSkipFirstValue());
        out.writeBoolean(this.isSkipFirstGroupValue());
        out.writeBoolean(hasHTMLTableBorder);
        // Thickness and color follow only when the flag is true, which matches read, which reads
        // the flag and then reads these two only if it is set.
        if(hasHTMLTableBorder()) {
          out.writeInt(htmlTableBorderThickness);
          IOUtil.writeColor(out, this.getHTMLTableBorderColor());
        }
        }


    // xml storage functions
        public void writeXML(Writer out, boolean writeElementTag) throws IOException {

        // writeElementTag lets a subclass supply its own wrapper tag and call this with false, as
        // this method does with the superclass.
        if(writeElementTag)
            out.write("<REPORTTABLEELEMENT>\n");

            super.writeXML(out, false);

            // background is never null after setBackground, so in practice this tag is always
            // written.
            if(background != null)
            out.write("<REPORTTABLEELEMENT_BACKGROUND>" + XMLUtil.encodeCDATA(background) + "</REPORTTABLEELEMENT_BACKGROUND>\n");

            out.write("<REPORTTABLEELEMENT_CELLPADDING>" + cellPadding + "</REPORTTABLEELEMENT_CELLPADDING>\n");
            out.write("<REPORTTABLEELEMENT_CELLSPACING>" + cellSpacing + "</REPORTTABLEELEMENT_CELLSPACING>\n");
            out.write("<REPORTTABLEELEMENT_PRINT_ON_NEW_PAGE>" + this.isPrintOnNewPage() + "</REPORTTABLEELEMENT_PRINT_ON_NEW_PAGE>\n");
            out.write("<REPORTTABLEELEMENT_SKIPFIRSTVALUE>" + this.isSkipFirstValue() + "</REPORTTABLEELEMENT_SKIPFIRSTVALUE>\n");
            out.write("<REPORTTABLEELEMENT_SKIPFIRSTGROUPVALUE>" + this.isSkipFirstGroupValue() + "</REPORTTABLEELEMENT_SKIPFIRSTGROUPVALUE>\n");

            out.write("<REPORTTABLEELEMENT_HASHTMLTABLEBORDER>" + this.hasHTMLTableBorder() + "</REPORTTABLEELEMENT_HASHTMLTABLEBORDER>\n");
            out.write("<REPORTTABLEELEMENT_HTMLTABLEBORDERTHICKNESS>" + this.htmlTableBorderThickness + "</REPORTTABLEELEMENT_HTMLTABLEBORDERTHICKNESS>\n");
            // The color is stored as the packed int from getRGB; readXML rebuilds it with new
            // Color(int), which sets alpha to fully opaque.
            out.write("<REPORTTABLEELEMENT_HTMLTABLEBORDERCOLOR>" + this.getHTMLTableBorderColor().getRGB() + "</REPORTTABLEELEMENT_HTMLTABLEBORDERCOLOR>\n");

        if(writeElementTag)
            out.write("</REPORTTABLEELEMENT>\n");
        }


    /**
     * Matches child tags case-insensitively and ignores unknown tags. Then it throws unless the
     * padding, spacing and new-page tags were seen, plus the skip-first-value tag for files from
     * version 51 on.
     */
    public void readXML(Node Node, int fileVersion) throws Exception {

          super.readXML(Node, fileVersion);

        // These flags track the required tags; background, the group flag, visibility and the
        // border tags are optional.
        boolean printOnNewPage_found 		= false;
        boolean cellPadding_found 		= false;
        boolean cellSpacing_found 		= false;
        boolean skipFirstValue_found 		= false;

      //This element is only required from file version 51, so older files skip this check
      if(fileVersion < 51)
          skipFirstValue_found 		= true;

        NodeList nl = Node.getChildNodes();

          // Tag order does not change the skip flags: if the group tag comes first, a later
          // setSkipFirstValue(false) still keeps skipFirstValue true.
          for (int i = 0; i < nl.getLength() ; i++ ) {
              Node node = nl.item(i);

              if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_BACKGROUND"))
                setBackground(LoadXMLReportHelper.readCDATA(node));
              else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_CELLPADDING")) {
                // Integer.parseInt throws NumberFormatException on non-numeric text, which aborts
                // the whole load.
                setCellPadding(Integer.parseInt(LoadXMLReportHelper.readText(node)));
                cellPadding_found = true;
              }
              else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_CELLSPACING")) {
                setCellSpacing(Integer.parseInt(LoadXMLReportHelper.readText(node)));
                cellSpacing_found = true;
              }
            else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_PRINT_ON_NEW_PAGE")) {
                setPrintOnNewPage(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(node)));
                printOnNewPage_found = true;
            }
            else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_SKIPFIRSTVALUE")) {
              setSkipFirstValue(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(node)));
              skipFirstValue_found = true;
            }
            else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_SKIPFIRSTGROUPVALUE"))
                setSkipFirstGroupValue(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(node)));
            else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_VISIBLE")) {
                //only load this property when reading files prior to version 138
              if(fileVersion < 138)
                this.setVisible(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(node)));
              }
            else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_HASHTMLTABLEBORDER"))
              setHTMLTableBorder(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(node)));
          else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_HTMLTABLEBORDERTHICKNESS"))
            setHTMLTableBorderThickness(Integer.parseInt(LoadXMLReportHelper.readText(node)));
          else if (node.getNodeName().equalsIgnoreCase("REPORTTABLEELEMENT_HTMLTABLEBORDERCOLOR"))
            setHTMLTableBorderColor(new Color(Integer.parseInt(LoadXMLReportHelper.readText(node))));
          }
          // For example, a version 60 file without REPORTTABLEELEMENT_SKIPFIRSTVALUE fails here,
          // while a version 40 file without it passes.
          if(!(cellPadding_found && cellSpacing_found && printOnNewPage_found && skipFirstValue_found))
          {
                throw new Exception("Missing 'REPORTTABLEELEMENT' attributes.");
          }
      }

        // file load functions
        public void read(DataInput in, int fileVersion) throws Exception {

        // Fields must be read in the same order write emits them. Each version check skips fields
        // absent from older files, leaving their current values.
        super.read(in, fileVersion);
        setBackground(IOUtil.readStr(in));
        setCellPadding(in.readInt());
        setCellSpacing(in.readInt());
        if (fileVersion >= 5)
          setPrintOnNewPage(in.readBoolean());

      // skipFirstValue is stored from file version 51 onwards
      if (fileVersion >= 51) {
        setSkipFirstValue(in.readBoolean());
      }
	  
	  // The group flag is stored only from version 170 on; because its setter runs after
	  // setSkipFirstValue, a stored true also forces skipFirstValue true.
	  if (fileVersion >= 170) {
		setSkipFirstGroupValue(in.readBoolean());
	  }
	  
      //Visibility is stored here only in files from version 101 up to 137
      if(fileVersion >= 101 && fileVersion < 138)
           this.setVisible(in.readBoolean());

      // The border block exists in versions 109 to 127 and in 139 onward. For example, version 120
      // or 150 reads it, and version 130 does not.
      if(fileVersion >= 139 || (fileVersion >= 109 && fileVersion <= 127)) {
          boolean hasBorder = in.readBoolean();
          setHTMLTableBorder(hasBorder);
          if(hasBorder) {
            this.setHTMLTableBorderThickness(in.readInt());
            this.setHTMLTableBorderColor(IOUtil.readColor(in));
          }
      }
   }

     /**
      * When the script is associated to an element that saved as a name
      * convert it to a script object
      */
     public void createScriptObjectFromName(java.util.Vector<Script> a_oScripts) 
     {
        // With a null name nothing happens. Otherwise a linear search attaches the first script
        // whose name matches, and no match leaves the script object unchanged.
        if(this.getScriptName() != null)
        {

             for(int i=0; i < a_oScripts.size(); i++)
         {
            Script oScript = a_oScripts.elementAt(i);

            if(this.getScriptName().equals(oScript.getName()))
            {
               this.setScriptObj(oScript);
               break;
            }
         }
          }
        }
        
        
    /**
     * Set a 'designer security mode' feature. <br/>
     */
        public void setDesignerSecuredMode(boolean flag) {
          designerSecuredMode = flag;
        }

    /**
     * Returns a report element only if the 'Designer Security' mode is false,
     * or the element does not have any security level defined.<br/>
     */
    protected ReportElement filterElementForSecurity(ReportElement re) {
          // Returns null only when secured mode is on and the element defines a security level, so
          // callers must handle a null result.
          if (designerSecuredMode && re.isSecurityLevelDefined())
            return (null);
          return (re);
      }
          
}
