package sellerio.reportdesigner.report;

import java.awt.Font;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.ColorTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.util.CSSStyle;
import sellerio.reportdesigner.util.HTMLBlock;

public class DHTMLReport
{
    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());    
    
    protected static final String[] ALIGN = {"center", "left", "right"};

    // Number for each separate Div: <div id="DivName<divnameCount>" ...
    protected int divnameCount=0; 
    protected double leftMargin;
    /**
     * Height of the top navigation bar in inches, kept so the layout can account for it.
     */
    protected double linksHeight=0;

    protected Report report;

    // Pagination
    protected String lastFileName = null;
    protected String prefix=null;
    protected String originalFileName = null;
    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;

    protected Writer out;
    
    // Max number of columns on a given page
    protected int columnWrapCount = 0;
    // This flag indicates that we are here to count total page numbers
    protected boolean checkTotalPageNumber = false;
    protected boolean checkFitGroupOnPage = false;
    
    boolean exportSpecificPage = false;
    Hashtable<CSSStyle, String> styleTable = null;
    int styleCount = 0;
    
    protected boolean isSliderFeature = true;
    
    protected String ieStyleString = "";
    
    private boolean useVML = false;
    
    /**
     * Builds the script that computes a VML outline for each rounded style. Each radius is clamped
     * to half the shorter side, so a 100x40 shape has minR 20 and a requested radius of 30 becomes
     * 20. The outline is straight lines joined by quarter arcs ('wa'), running clockwise from the
     * top-left.
     */
    private String writeJavascriptRoundCornersFunctions() 
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<script type=\"text/javascript\">\n");
        buffer.append("function drawPath(type,ltop,rtop,rbot,lbot) {\n");       
        buffer.append("var path = '';\n");
        buffer.append("var d = document;\n");
        buffer.append("var shapeTypeEl = d.getElementById(type);\n");
        buffer.append("if(shapeTypeEl) {\n");
        buffer.append("var shapes = d.getElementsByTagName(\"shape\");\n");
        buffer.append("for(var i=0; i<shapes.length; i++) {\n");
        buffer.append("var shapeEl = shapes[i];\n");
        buffer.append("if(shapeEl && shapeEl.className == (\"QB-round-\" + type + \" \" + type)) {\n");       
        buffer.append("var w = shapeEl.offsetWidth + parseInt(shapeEl.style.paddingLeft ? shapeEl.style.paddingLeft : 0) + parseInt(shapeEl.style.paddingRight ? shapeEl.style.paddingRight : 0);\n");
        buffer.append("var h = shapeEl.offsetHeight + parseInt(shapeEl.style.paddingTop ? shapeEl.style.paddingTop : 0) + parseInt(shapeEl.style.paddingBottom ? shapeEl.style.paddingBottom : 0);\n");
        buffer.append("shapeTypeEl.coordsize = w + ',' + h;\n");
        buffer.append("var minR = w / 2;\n");
        buffer.append("if(minR > h/2) {\n");
        buffer.append("minR = h/2;\n");
        buffer.append("}\n");
        buffer.append("minR = Math.round(minR);\n");
        buffer.append("if (ltop > minR) ltop = minR;\n");
        buffer.append("if (rtop > minR) rtop = minR;\n");
        buffer.append("if (lbot > minR) lbot = minR;\n");
        buffer.append("if (rbot > minR) rbot = minR;\n");
        buffer.append("path+='m ' + a(ltop,0) + ' l ' + a(w-rtop,0);\n");
        buffer.append("path+='wa ' + a(w-2*rtop,0) + a(w,2*rtop) + a(w-rtop,0) + a(w,rtop);\n");
        buffer.append("path+='l ' + a(w,h-rbot);\n");
        buffer.append("path+='wa ' + a(w,h-2*rbot) + a(w-2*rbot,h) + a(w,h-rbot) + a(w-rbot,h);\n");
        buffer.append("path+='l ' + a(lbot,h);\n");
        buffer.append("path+='wa ' + a(2*lbot,h) + a(0,h-2*lbot) + a(lbot,h) + a(0,h-lbot);\n");
        buffer.append("path+='l ' + a(0,ltop);\n");
        buffer.append("path+='wa ' + a(0,2*ltop) + a(2*ltop,0) + a(0,ltop) + a(ltop,0) + ' xe';\n");
        buffer.append("shapeTypeEl.path = path;\n");
        buffer.append("}\n");
        buffer.append("}\n");
        buffer.append("}\n");
        buffer.append("}\n");
        buffer.append("function a(b,c) {\n");         
            buffer.append("return ' ' + b + ',' + c + ' ';\n");
        buffer.append("}\n");
        
        buffer.append("function drawRoundCorners() {\n");
        // With no style table, drawRoundCorners is written with an empty body, so the onload call
        // still resolves.
        if(styleTable!=null){
            Enumeration<CSSStyle> styles = styleTable.keys();
            while(styles.hasMoreElements()){
                CSSStyle style = styles.nextElement();
                if(style.getRoundCornerRadius()>0){
                    buffer.append(writeJavascriptCallOfDrawPathFunction(style, styleTable.get(style)));
                }
            }
        }
        buffer.append("}\n");
        
        buffer.append("</script>\n");
        return buffer.toString();
    }
        
    /**
     * Builds one drawPath call per rounded style. Each entry of the corner array becomes either
     * the radius or 0, in array order, filling drawPath's ltop, rtop, rbot, lbot parameters. For
     * example, radius 8 with {true,false,true,false} gives drawPath("x",8,0,8,0).
     */
    private static String writeJavascriptCallOfDrawPathFunction(CSSStyle style, String styleName) 
    {
        StringBuffer buffer = new StringBuffer();
        
        int bRadius = style.getRoundCornerRadius();
        boolean[] rcArray= style.getRoundCornersArray();
        
        // The leading dot of a class selector is dropped so the first argument matches the
        // shapetype id written by writeVMLShapeTypeString.
        buffer.append("drawPath(\"" + (styleName.startsWith(".")?styleName.substring(1):styleName) + "\"");
        
        for (boolean element : rcArray) {
            buffer.append("," + (element?bRadius:0));
        }
        
        buffer.append(");\n");
        return buffer.toString();
    }
    
    /**
     * Image option 2 becomes the body's background attribute. Any other option is drawn as an
     * absolutely positioned div.
     */
    private void writeBackgroundTag(Writer out) throws IOException
    {
        String bgcolor="#ffffff";
        
        if(report.getBackgroundColor()!=null)
            bgcolor = colorToHTML(report.getBackgroundColor());
        String bgurl = "";
        ReportImage image=report.getBackgroundImage();
        // image option 2: image used as the page background attribute
        if ((image !=null) && (image.getWidth() != 0) && (image.getHeight() != 0) && 
                (image.getImageOption() == 2))
        {
            try
            {
                bgurl=" background=\""+getImageURL(report.getBackgroundImage())+"\" ";
            }
            catch (Exception ex)
            {
                // If the background URL cannot be built, the body is written without a background
                // and only a FINEST log entry records it.
                LOGGER.log(Level.FINEST, "Cann't get background URL image", ex);
            }
        }
        
        // drawRoundCorners runs on load only when VML output is on, and the expand/collapse setup
        // only when the slider feature is on.
        String onloadStr = (useVML?"drawRoundCorners();":"") + (isSliderFeature?"initExpandAndCollapse();":"");
        
        out.write("<body  onload=\"" 
                + onloadStr
                + "\" ");            
        
        if(report.getCenterDHTMLReport())
        {
            out.write("style=\"text-align:center;\" ");            
        }
        
        out.write("topmargin=0 leftmargin=0 bgcolor=\""+bgcolor+"\""+bgurl+">\n");

        if (useVML) {
            out.write(writeVMLRoundCornersStyleSheet());
        }
        
        if ((image !=null) && (image.getWidth() != 0) && (image.getHeight() != 0) && 
                (image.getImageOption() != 2))
        {
            double width=image.getWidth();
            double height=image.getHeight();
            // Unless the image is stretched (option 1), it is centred on the page. A larger image
            // is pinned at 0: a 10in image on an 8.5in page gives x = -0.75, clamped to 0.
            double x=(report.getPageWidth()-width)/2;
            double y=(report.getPageHeight()-height)/2;

            if (image.getImageOption() == 1)
            {
                x=0;
                y=0;
            }        

            if(x<0)
                x=0;
            if(y<0)
                y=0;
            out.write("<div id=\"DivName");
            out.write(Integer.toString(divnameCount));
            out.write("\" style=\"position:absolute; ");
            out.write("px; left:");
            out.write(Integer.toString(QbUtil.toPixel_export(x)));
            out.write("px; top:");
            out.write(Integer.toString(QbUtil.toPixel_export(y)));
            out.write("px; \">\n");
                      
            divnameCount++;

            // The image is resized to the page only for this write and its own size is restored
            // afterwards. Because the write exception is caught, the restore runs even when
            // writing fails.
            if (image.getImageOption() == 1)
            { // Make a background image of width and height of the report
                width=image.getWidth();
                height=image.getHeight();
                image.setWidth(report.getPageWidth());
                image.setHeight(report.getPageHeight());                
                try
                {
                    out.write(writeImage(image, null, 0));
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Cannot write image", ex);
                }
                image.setWidth(width);
                image.setHeight(height);                
            }
            else
            {
                try
                {
                    out.write(writeImage(image, null, 0));
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Cannot write image", ex);
                }
            }
            out.write("\n"+writeCloseDivTag());
        }
    }

    protected void writeTailTag() throws IOException
    {
        // The closing tags are written only when this export wrote the opening head and body, and
        // never during a counting pass.
        if ((!checkTotalPageNumber) && (!checkFitGroupOnPage) && report.isHeadTagIncluded())
            out.write("\n</body></html>");
    }

    protected void writeWaterMark(String text, boolean top) throws Exception
    {
        double y=0;
        if(!top)
            y=getY(null);
        // The watermark appears only in the evaluation build, and never during counting passes. A
        // top mark sits at y 0, any other at the current Y.
        if(ServerMessage.isEvalVersion() && (!checkTotalPageNumber && !checkFitGroupOnPage))
        {
            String tag="<div id=\"DivName"+divnameCount+"\" style=\"position:absolute; width:100%; height:20px; "+
                "left:0px; top:"+QbUtil.toPixel_export(y)+"px; color:"+
                colorToHTML(IOUtil.getRandomColor())+"; font-family:Arial; font-size:"+
                QbUtil.resizeExportFont(12, report.isAdjustFont())+"pt; font-weight:bold; "+
                "font-style:normal; text-align:center;\">";
            tag=tag+text+writeCloseDivTag();
            out.write(tag);
            divnameCount++;
        }
    }
    
    /**
     * Write a div tag for report content.
     * If set to centre report, width and margin-left/right should be set.
     * 
     */
    protected void writeReportContainerDiv(boolean open) throws Exception
    {   
        // The container width falls back to the margin plus one minimum width per column. For
        // example, 50px margin, columnWrapCount 1 and minWidth 300px give 50 + 2*300 = 650, and
        // 690 after the 40px allowance.
        if(open)
        {
            if(report.getCenterDHTMLReport())
            {
                int width = report.getTotalWInPixelForDHTML();
                if(width==0)
                    width = QbUtil.toPixel_export(leftMargin) + (columnWrapCount + 1) *  QbUtil.toPixel_export(report.getMinWidth());
                width = width + 40;
                out.write("<div id=\"reportContainerDiv_" + System.currentTimeMillis() + "\" style=\"width: " + width + "px; margin: 0 auto; text-align: left;\">\n");
            }
            else
            {
                out.write("<div id=\"reportContainerDiv_" + System.currentTimeMillis() + "\">\n");
            }
        }
        else
        {
            out.write(writeCloseDivTag());
        }
        
    }
    
    /**
     * Navigation is never written during the page-count or group-fit passes, since those passes
     * only measure.
     */
    public void writeLinks(boolean top) throws IOException
    {
        if ((!checkTotalPageNumber) && (!checkFitGroupOnPage))
        {
            if (report.getHTMLLinksProvider() == null)
            {    
                if (top)
                { // at the top of the page
                    // The built-in bar is drawn only at the top and only in a full multi-page
                    // export. Its 50px height is kept in linksHeight, and the bar is placed above
                    // the current Y.
                    if (!exportSpecificPage)
                    {
                        linksHeight=QbUtil.toInch_export(50);
                        double y=getY(null)-linksHeight;
                        if(y<0) // avoid negative coordinates
                            y=0;
                        out.write("<div id=\"DivName"+divnameCount+"\" style=\"position:absolute; width:100%; height:50px; left:0px; top:"+
                        QbUtil.toPixel_export(y)+"px; color:#000000; font-family:Arial; font-size:"+
                        QbUtil.resizeExportFont(12, report.isAdjustFont())+
                        "pt; font-style:normal; text-align:CENTER;\" >");
                        out.write("<a href=\""+getRelativeFileName(originalFileName)+"\">FIRST</a> |\n");
                        String prevString=null,nextString=null;
                        // Page 1 is originalFileName, the last page is lastFileName, and the pages
                        // between use prefix-numbered names. With 5 pages, page 3 links to the
                        // files for pages 2 and 4, page 2 links back to originalFileName, and page
                        // 4 links forward to lastFileName. On the first or last page the missing
                        // link is written as plain text.
                        if (currentPageNumber>2)
                        {
                            prevString=getRelativeFileName(getFileName(prefix,currentPageNumber-1,getExtension()));
                        }
                        else if (currentPageNumber==2)
                        {
                            prevString=getRelativeFileName(originalFileName);
                        }
                        if (currentPageNumber<totalPageNumber-1)
                        {
                            nextString=getRelativeFileName(getFileName(prefix,currentPageNumber+1,getExtension()));
                        }
                        else if (currentPageNumber==totalPageNumber-1)
                        {
                            nextString=getRelativeFileName(lastFileName);
                        }
                        if (prevString!=null)
                            out.write("<a href=\""+prevString+"\">PREV</a> |\n");
                        else
                            out.write("PREV |\n");
                        if (nextString!=null)
                            out.write("<a href=\""+nextString+"\">NEXT</a> |\n");
                        else
                            out.write("NEXT |\n");
                        // A single-page export has no lastFileName target, so LAST points at the
                        // original file.
                        if(totalPageNumber==1)
                            out.write(" <a href=\""+getRelativeFileName(originalFileName)+"\">LAST</a>\n");
                        else
                            out.write(" <a href=\""+getRelativeFileName(lastFileName)+"\">LAST</a>\n");
                        out.write(writeBrTag()+"Page "+currentPageNumber+" of "+totalPageNumber+
                                "\n");                             
                        out.write(writeCloseDivTag());
                        divnameCount++;
                    }
                }
            } 
            else
            {
                // A links provider handles both the top and bottom bars. A negative height is
                // treated as 0. A top bar sits above the current Y and a bottom bar starts at it,
                // and both are clamped to 0.
                HTMLBlock block = report.getHTMLLinksProvider().getLinksForDHTML(
                        currentPageNumber, totalPageNumber, 
                        getRelativeFileName(prefix), top);
                double y=0.0;
                double height = QbUtil.toInch_export(block.getHeight());
                if(height<0)
                    height = 0;
                if(top) 
                { // at the top of the page
                    linksHeight=height;
                    y=getY(null)-height;
                }
                else 
                { // at the bottom of the page
                    y=getY(null);
                } //if (top)
                if(y<0) // avoid negative coordinates
                    y=0;
                out.write("<div id=\"DivName"+divnameCount+"\" style=\"position:absolute; width:100%; height:"+QbUtil.toPixel_export(height)+"px; left:0px; top:"+
                        QbUtil.toPixel_export(y)+"px;\" >");
                if(block.getText()!=null)                
                    out.write(block.getText());
                out.write(writeCloseDivTag());
                divnameCount++;
            }
        }
    }
    
    private String writeStyleOpenTag(){
        return "<style>\n";
    }
    
    private String writeStyleCloseTag(){
        return "</style>\n";
    }
    
    /**
     * writeStyleSheet must run before ieStyleString is read, because writeStyle appends the IE
     * rotation rules to it while the sheet is built.
     */
    public String writeInternalStyles(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(writeStyleOpenTag());
        buffer.append("<!--\n");
        buffer.append("html { -webkit-text-size-adjust: none; }\n");
        buffer.append(writeStyleSheet());
        buffer.append("-->\n");
        buffer.append(writeStyleCloseTag());
        
        if(ieStyleString.length()>0){
            buffer.append("<!--[if lt IE 9]>\n"+writeStyleOpenTag()+ieStyleString+writeStyleCloseTag()+"<![endif]-->\n");
        }
        return buffer.toString();
    }
    
    public String writeStyleSheet(){
        StringBuffer buffer = new StringBuffer();

        if (isSliderFeature)
            buffer.append(DHTMLReportWithSlider.STYLE_TAG);
        
        // The table is built lazily. styleCount is reset first so the generated style names start
        // again from zero.
        if (styleTable == null || styleTable.size() == 0){
            styleCount = 0;
            getStyleTable(report);
        }
            
        
       Enumeration<CSSStyle> keys = styleTable.keys();
       while (keys.hasMoreElements()){
           CSSStyle style = keys.nextElement();
           String stylename = styleTable.get(style);
           buffer.append(writeStyle(stylename, style));
       }
       
       return buffer.toString();
    }

    /**
     * The VML rules and shapetypes sit inside an IE 8-and-earlier conditional comment, and a
     * shapetype is written only for styles with a nonzero radius.
     */
    private String writeVMLRoundCornersStyleSheet() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<!--[if lte IE 8]>\n");
            buffer.append(writeStyleOpenTag());
            buffer.append("v\\:shape, v\\:shapetype, v\\:stroke {\n");
            buffer.append("behavior:url(#default#VML);\n");
            buffer.append("background-color:transparent !important;\n");
            buffer.append("border:0px !important;\n");
            buffer.append("antialias:false;\n");
            buffer.append("}\n");
            buffer.append("v\\:shape:{\n");
            buffer.append("display:block;\n");
            buffer.append("}\n");
            buffer.append(writeStyleCloseTag());
            
            if (styleTable != null) {
                Enumeration<CSSStyle> keys = styleTable.keys();
                while (keys.hasMoreElements()) {
                    CSSStyle style = keys.nextElement();
                    if (style.getRoundCornerRadius() != 0) {
                        buffer.append(writeVMLShapeTypeString(style,styleTable.get(style)));
                    }
                }
            }
            buffer.append("<![endif]-->\n");
            return buffer.toString();
         }
             
       /**
        * getRGB returns ARGB. The hex string with its first two characters cut drops the alpha
        * byte, so opaque red 0xFFFF0000 gives "ffff0000" and then "#ff0000".
        */
       private static String writeVMLShapeTypeString(CSSStyle style, String styleName){
         StringBuffer buffer = new StringBuffer();
         String strokeWeight = style.getBorder() + "px";
         String fillColor = (style.getBgColor()!=null ? "#"+Integer.toHexString(style.getBgColor().getRGB()).substring(2) : null);
         String strokeColor = (style.getBorderColor()!=null ? "#"+Integer.toHexString(style.getBorderColor().getRGB()).substring(2) : null);
         // A name that is only "." keeps its dot rather than becoming an empty id.
         String id = styleName.startsWith(".")
                                      ? 	styleName.length()>1 ? styleName.substring(1) : styleName 
                                      : styleName;
         buffer.append( "<v:shapetype id=\"" + id + "\" ");
         // The shape is stroked only for a positive border width and filled only when a background
         // colour exists.
         buffer.append( "stroked=\"" + (style.getBorder() > 0 ) + "\" ");
         buffer.append( "strokeweight=\"" + strokeWeight + "\" ");	
         buffer.append( "filled=\"" + (fillColor != null) + "\" ");	
         if(fillColor != null)
             buffer.append( "fillcolor=\"" + fillColor + "\" ");
         if(strokeColor != null)
            buffer.append( "strokecolor=\"" + strokeColor + "\" ");
         buffer.append( "coordsize=\"" + QbUtil.toPixel_export(style.getWidth()) + "," + QbUtil.toPixel_export(style.getHeight()) + "\">");
         buffer.append( "</v:shapetype>\n");		
         return buffer.toString();
       }
       
       /**
        * Border style 2 draws a double thin line two pixels heavier than the border, and style 3
        * draws a long dash. Other styles get no stroke element and keep the shapetype's solid
        * stroke.
        */
       private static String writeVMLStrokeTag(CSSStyle style){
           StringBuffer buffer = new StringBuffer();
           int borderStyle = style.getBorderStyle();
           // border style 2: thin-thin line, 3: long dash
           if(borderStyle== 2 || borderStyle==3){
               buffer.append("<v:stroke "); 
               if(borderStyle== 2){
                   buffer.append("weight=\"" + (style.getBorder()+2) + "px\" ");
                   buffer.append("linestyle=\"ThinThin\" ");
               }
               if(borderStyle== 3){
                   buffer.append("dashstyle=\"LongDash\" ");
               }
                   
               buffer.append("></v:stroke>\n");     
           }
           return buffer.toString();
       }
       
       /**
        * The class written here, "QB-round-<name> <name>", must equal the className test inside
        * drawPath, or the script never finds the shape and the corners stay square.
        */
       private static String writeOpenVMLShapeTag(String styleName){
           StringBuffer buffer = new StringBuffer();
           buffer.append(writeOpenVMLShape());
           buffer.append("type=\"#").append(styleName).append("\" ");
           buffer.append("class=\"QB-round-").append(styleName).append(" ").append(styleName).append("\" ");
           return buffer.toString();
       }
       
       private static String writeOpenVMLShape(){
           return "<v:shape ";
       }
       
       private static String writeCloseVMLShapeTag(){
           return "</v:shape>\n";
       }
    
    private String writeStyle(String stylename, CSSStyle style){
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(stylename).append("\n");
        buffer.append("{\n");
        
        int rightPadding=0;                
        int leftPadding=0;                
        Font font=style.getFont();
        // The 3px padding is added only on the aligned side, and only for upright fonts. Centred
        // text and italic text get none.
        if (font==null || !font.isItalic())
        {
            final int padding = 3;
            // align 1: left, 2: right
            if (style.getAlign()==1)
                leftPadding = padding;
            else if (style.getAlign()==2)
                rightPadding = padding;
        }
        buffer.append("margin:0px; \n");
        buffer.append("padding:0px ").append(rightPadding).append("px ").append("0px ").append(leftPadding).append("px; \n");
        // getAlign indexes ALIGN directly: 0 is center, 1 left, 2 right. Any other value throws
        // ArrayIndexOutOfBoundsException.
        buffer.append("text-align:").append(ALIGN[style.getAlign()]).append("; \n");
        if(style.getFontColor()!=null)
            buffer.append("color:").append(colorToHTML(style.getFontColor())).append("; \n");                
        // A null font writes an empty family and a size derived from 0.
        buffer.append("font-family:").append((font!=null?font.getName():"")).append("; \n");
        buffer.append("font-size:")
                        .append(QbUtil.resizeExportFont((font!=null?font.getSize():0), report.isAdjustFont()))
                        .append("pt; \n");
        buffer.append("font-weight:");

        if (font!=null && font.isBold())
       {
            buffer.append("bold; \nfont-style:");
       }
        else
        {
            buffer.append("normal; \nfont-style:");
        }
        if (font!=null && font.isItalic())
        {
            buffer.append("italic; \n");
        }
        else
        {
            buffer.append("normal; \n");
        }
        if (style.isUnderline())
            buffer.append("text-decoration:underline; \n");

        int roundCornerRadius = style.getRoundCornerRadius();
        // Rounded styles get their background on the rule at the end of this method, not here, so
        // the rectangular box does not show outside the curved corners.
        if(style.getBgColor() !=null && roundCornerRadius == 0){
            buffer.append("background-color:").append(colorToHTML(style.getBgColor())).append(";\n");
        }

        buffer.append("z-index:1; \n");
        
        // Borders are written only when a border exists and its colour is known. A border without
        // a colour produces no border rule.
        if (style.hasBorder() && style.getBorderColor() != null){
            buffer.append("border-style:solid; ");
            buffer.append("border-top-width:").append(style.getTopBorder()).append("px; ");
            buffer.append("border-right-width:").append(style.getRightBorder()).append("px; ");
            buffer.append("border-bottom-width:").append(style.getBottomBorder()).append("px; ");
            buffer.append("border-left-width:").append(style.getLeftBorder()).append("px; ");
            buffer.append("border-color:");
            buffer.append(ColorTable.colorToHTML(style.getBorderColor()));
            buffer.append("; \n"); 
        }
        
        buffer.append("}\n");
        
        buffer.append("td").append(stylename).append("\n");
        buffer.append("{\n");
        
        // With the transform origin at the top-left, a 90° turn swings the content to the left of
        // its box, so it is moved right by its width. A -90° turn swings it upward, so it is moved
        // down by its height. The IE filter rules rotate in place, so they reset the offset to
        // 0px.
        if(style.getRotation()==90){
            buffer.append("position:absolute;\n");   
            buffer.append("display:block;\n");
            String rotationStr = "rotate(90deg);\n";
            buffer.append("-webkit-transform: ").append(rotationStr);
            buffer.append("-webkit-transform-origin: 0 0;\n");
            buffer.append("-moz-transform: ").append(rotationStr);
            buffer.append("-moz-transform-origin: 0 0;\n");
            buffer.append("-o-transform: ").append(rotationStr);
            buffer.append("-o-transform-origin: 0 0;\n");
            buffer.append("-ms-transform: ").append(rotationStr);
            buffer.append("-ms-transform-origin: 0 0;\n");
            buffer.append("transform: ").append(rotationStr);
            buffer.append("left:" + QbUtil.toPixel_export(style.getWidth()) + "px\n;");
            ieStyleString += "td" + stylename + " {\nfilter: progid:DXImageTransform.Microsoft.BasicImage(rotation=1);\n";
            ieStyleString += "-ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=1)\";\nleft:0px;\n}\n";
        }else if(style.getRotation()==-90){
            buffer.append("position:absolute;\n");
            buffer.append("display:block;\n");
            String rotationStr = "rotate(-90deg);\n";
            buffer.append("-webkit-transform: ").append(rotationStr);
            buffer.append("-webkit-transform-origin: 0 0;\n");
            buffer.append("-moz-transform: ").append(rotationStr);
            buffer.append("-moz-transform-origin: 0 0;\n");
            buffer.append("-o-transform: ").append(rotationStr);
            buffer.append("-o-transform-origin: 0 0;\n");
            buffer.append("-ms-transform: ").append(rotationStr);
            buffer.append("-ms-transform-origin: 0 0;\n");
            buffer.append("transform-origin: 0 0;\n");
            buffer.append("transform: ").append(rotationStr);
            buffer.append("top:").append(QbUtil.toPixel_export(style.getHeight())).append("px;\n");
            ieStyleString += "td" + stylename + " {\nfilter: progid:DXImageTransform.Microsoft.BasicImage(rotation=3);\n";
            ieStyleString += "-ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=3)\";\ntop:0px;\n}\n";
        }
        
        buffer.append("}\n");
        
        // Rounded styles put their positioning and background on the ".QB-round-" class instead of
        // "div.name". That class is built by cutting the first character, so stylename is expected
        // to start with a dot.
        buffer.append((roundCornerRadius > 0 ? ".QB-round-" + stylename.substring(1) : "div"+stylename)).append(" {\n");
        
        buffer.append("position:absolute;\n");
        if(roundCornerRadius != 0){
            buffer.append(createRoundCornerRadiusCSSPropertiesString(roundCornerRadius, style.getRoundCornersArray()));
            buffer.append("background-color:").append(colorToHTML(style.getBgColor())).append(";\n");
        }
        buffer.append("}\n");
        
        return buffer.toString();
    }
}
