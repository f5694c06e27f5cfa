/*
 * Writes an HTML client-side image map for a chart image. Each ImageMapNode in vec becomes an area
 * element whose shape comes from its Rectangle, Polygon or Arc and whose href points to a
 * drill-down page with the chart file name, an encoded drill path and optional ARGV values. write
 * wraps the stream in a PrintWriter, runs exportMap and closes the writer. isInstanceofFace is a
 * hook that lets a subclass emit a node itself.
 */
package sellerio.chart;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import sellerio.common.awt.Arc;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.PickData;

public class DrillDownMap
{

    protected Vector vec;
    protected String name;

    /**
     * Keeps only the part after the last platform file separator. Example: on a system using '/',
     * "maps/sales" becomes "sales".
     */
    public DrillDownMap(String name, Vector vec)
    {
    int i = name.lastIndexOf(System.getProperty("file.separator"));
    if(i >= 0)
        this.name = name.substring(i+1);
    else
        this.name = name;
    this.vec = vec;
    }

    public void write(OutputStream out, String chartFileName, String drillDownPgDetails, PickData[] pickDataObjs, String argv[])
    {
    PrintWriter writer = new PrintWriter(out, true);       // <- flush all output
    exportMap(chartFileName, drillDownPgDetails, pickDataObjs, argv, writer);
    // Closing the PrintWriter also closes the OutputStream passed in.
    writer.close();
    }
    private void exportMap(String chartFileName, String drillDownPgDetails, PickData[] pickDataObjs, String argv[], PrintWriter out)
    {
    if(vec != null)
    {
        // The drill prefix is the level, "$_$" and each pick's link joined together. Example: two
        // picks with links "a" and "b" give "3$_$ab".
        int level = 1;
        if(pickDataObjs != null)
        level = pickDataObjs.length+1;
        String prev = level+"$_$";
        if(pickDataObjs != null)
        {
        for(PickData element : pickDataObjs) {
            prev += CGraphics.getDrillDownLink(element).link;
        }
        }
        // Makes the page URL ready for appended parameters: "page.jsp" becomes "page.jsp?",
        // "page.jsp?x=1" becomes "page.jsp?x=1&", and "page.jsp?" is left as it is.
        if(drillDownPgDetails.indexOf('?') < 0)
        drillDownPgDetails += "?";
        if(!drillDownPgDetails.endsWith("?") )
        drillDownPgDetails += "&";
        out.println("<MAP NAME=\""+name+"\">");
        // Nodes are written from last to first. Browsers use the first matching area where areas
        // overlap, so the node added last takes precedence.
        for(int i=vec.size()-1; i>=0; i--)
        {
        ImageMapNode node = (ImageMapNode)vec.elementAt(i);
        String nodeLink = prev+node.link;
        String optionParam = "";
        if(argv != null)
        {
            for(String element : argv) {
            
            optionParam += "&ARGV=" + QbUtil.encodeURIComponent(element);
            }
        }
        // Encode the drill-down parameter so that names containing spaces are handled
        nodeLink = QbUtil.encodeURIComponent(nodeLink);
        // Checks for empty link
        if( !node.link.equals("")) {
            // Builds the full URL from the page, FILENAME, the encoded drill path in PARAM and the
            // ARGV values, then escapes it before it goes into the href attribute.
            nodeLink = drillDownPgDetails+"FILENAME="+ chartFileName+"&PARAM="+nodeLink + optionParam;
            nodeLink = QbUtil.tokenizeAndEscapeGETParameters(nodeLink);
            nodeLink = "href=\""+nodeLink+"\" title=\""+QbUtil.removeUnsafeChars(node.hint)+"\" alt=\""+QbUtil.removeUnsafeChars(node.hint)+"\""+
                " onclick=\"if(typeof allowOnBeforeUnload != 'undefined') {allowOnBeforeUnload=false;}\"";
            //both href and target tags should be placed in the same area
            if(node.target != null && !node.target.equals(""))
            nodeLink += " target=\"" +node.target+ "\"";
        }
        else          // Adds alt and title if the link is missing
            nodeLink = "title=\"" + QbUtil.removeUnsafeChars(node.hint) + "\" alt=\"" + QbUtil.removeUnsafeChars(node.hint) + "\"";
        // Default shapes are written only when the hook returns false. A node whose obj is not a
        // Rectangle, Polygon or Arc produces no area.
        if(isInstanceofFace(node, nodeLink, out) == false)
        {
            if(node.obj instanceof Rectangle)
            {
            Rectangle r = (Rectangle)node.obj;
            out.println("<area "+nodeLink+" shape=\"rect\" coords=\""+r.x+","+r.y+","+(r.x+r.width)+","+(r.y+r.height)+"\"/>\n");
            }
            else if(node.obj instanceof Polygon)
            {
            Polygon p = (Polygon)node.obj;
            out.println("<area "+nodeLink+" shape=\"poly\" coords=\"");
            int j;
            // Prints one coordinate pair per line and leaves the trailing comma off the last pair.
            for(j=0; j<p.npoints-1; j++)
                out.println(p.xpoints[j]+","+p.ypoints[j]+",");
            out.println(p.xpoints[j]+","+p.ypoints[j]+"\"/>\n");
            }
            else if(node.obj instanceof Arc) 
            {
            Arc ar = (Arc)node.obj;
            
            // Arcs under 360 degrees are approximated by polygons, with the degrees converted to
            // radians and ar.x, ar.y used as the centre. A full circle becomes a circle area with
            // radius max(w, h)/2.
            if( ar.angle < 360) 
                outputArc(node, nodeLink, ar.x, ar.y, ar.w/2, ar.h/2, ar.startangle * 3.141592653589793/180,(ar.startangle+ar.angle) * 3.141592653589793/180, ar.arcLen, out);
            else
                out.println("<area "+nodeLink+" shape=\"circle\" coords=\""+ar.x+","+ar.y+","+Math.max(ar.w,ar.h)/2+"\"/>");

            }
        }
        }
    }
    out.println("</MAP>");

    }

    protected boolean isInstanceofFace(ImageMapNode node, String nodeLink, PrintWriter out) 
    {
    return false;
    }

    /**
     * Computes both ends of the arc on the ellipse, subtracting from y because screen y grows
     * downward. If the squared chord is under 400, that is shorter than 20 pixels, one polygon is
     * written; otherwise the angle range is halved and each half is handled recursively. Example:
     * a 90-degree arc of radius 100 splits down to 11.25-degree pieces (chord about 19.6), giving
     * eight polygons.
     */
    private void outputArc(ImageMapNode node, String nodeLink, int x, int y, int w, int h, double angle1, double angle2, int arcLen, PrintWriter out) 
    {
    // Approximate the arc with a polygon if the span (2 dimension distance)
    // is smaller than 20.
    int x1 = x+(int)(w*(Math.cos(angle1)));
    int y1 = y-(int)(h*(Math.sin(angle1)));
    int x2 = x+(int)(w*(Math.cos(angle2)));
    int y2 = y-(int)(h*(Math.sin(angle2)));
    if( (y1-y2)*(y1-y2)+(x1-x2)*(x1-x2) < 400)
    {
        // With arcLen 100 the polygon is a triangle from the centre to both ends. With any other
        // value it is a ring segment whose inner points lie at (100 - arcLen) percent of the
        // radius.
        if(arcLen == 100)
        {		// If arcLength is 100, generate a polygon (mapped arc)
        out.println("<area "+nodeLink+" shape=poly coords=\""+x+","+y+","+x2+","+y2+","+x1+","+y1+"\">");
        } 
        else 
        {						// If arcLength is smaller than 100, generate a polygon for the ring segment
        // Example: arcLen 40 and w 100 put the inner edge at radius 60.
        int x3 = x+ (int)(w * (100 - arcLen) / 100 * Math.cos(angle2));
        int y3 = y - (int)(h * (100 - arcLen) / 100 * Math.sin(angle2));
        int x4 = x + (int)(w * (100 - arcLen) / 100 * Math.cos(angle1));
        int y4 = y - (int)(h * (100 - arcLen) / 100 * Math.sin(angle1));
        out.println("<area "+nodeLink+" shape=poly coords=\""+x4 + "," + y4 + "," + x3 + "," + y3 + "," + x2+","+y2+","+x1+","+y1+"\">");

        }
    } 
    else 
    {								// Splits the arc into two if it isn't fine enough
        double half = (angle1 + angle2) / 2;
        outputArc(node, nodeLink, x,y, w, h, angle1, half, arcLen,out);
        outputArc(node, nodeLink, x,y, w, h, half, angle2, arcLen,out);

    }      

    }
}
