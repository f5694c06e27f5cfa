/*
 * Turns a vector of ImageMapNode entries into an HTML client-side image map for a chart image.
 * write wraps the stream in a PrintWriter and closes it when done, and exportMap prints a MAP
 * element followed by one area per node whose shape follows the node's geometry object. Linked
 * nodes point at the servlet with the chart file, the node's link text and any ARGV values. Nodes
 * with an empty link get only a tooltip. Subclasses can take over a node's output through
 * isInstanceofFace.
 */
package sellerio.chart;

import java.awt.Polygon;
import java.awt.Rectangle;

import sellerio.common.awt.Arc;
import sellerio.common.util.internal.QbUtil;

/**
 *
 * Base class for storing data of image map. Can be created from a field map.
 */

public class FieldDrillDownMap
{
  protected java.util.Vector vec; //vector of ImageMapNode
  protected String name;

  public FieldDrillDownMap(String name, java.util.Vector vec) {
    // Only the text after the last platform file separator is kept, so with "/" a name such as
    // charts/sales becomes sales; a name without a separator is used whole.
    int i=name.lastIndexOf(System.getProperty("file.separator"));
    if(i>=0)
      this.name=name.substring(i+1);
    else
      this.name=name;
    this.vec=vec;
  }

  public void write(java.io.OutputStream out, String chartFile,
                    String servletLoc, String[] argv)
  {
    java.io.PrintWriter writer = new java.io.PrintWriter(out, true);
    exportMap(chartFile, servletLoc, argv, writer);
    writer.close();
  }

  private void exportMap(String chartFile, String servletLoc,
                         String[] argv, java.io.PrintWriter out) {
    if(vec!=null) {

      // Prepares the location for appending parameters: "/srv" becomes "/srv?", "/srv?a=1" becomes
      // "/srv?a=1&", and "/srv?" is left unchanged.
      if (servletLoc.indexOf('?') < 0) {
        servletLoc += "?";
      }

      if(!servletLoc.endsWith("?")) {
        servletLoc += "&";
      }

      out.println("<MAP NAME=\""+name+"\">");

      // Nodes are written from last to first, so the most recently added node comes first in the
      // map, and browsers match overlapping areas by their order in the map.
      for(int i=vec.size()-1; i>=0; i--){
        ImageMapNode node = (ImageMapNode)vec.elementAt(i);

        String nodeLink = node.link;

        String optionParam = "";
        if (argv != null) {
          for (String element : argv) {
            optionParam += "&ARGV=" + QbUtil.encodeURIComponent(element);
          }
        }

        if(!nodeLink.equals(""))
        {
          nodeLink = servletLoc + "FILENAME="+chartFile+nodeLink
              + optionParam;
          nodeLink = QbUtil.tokenizeAndEscapeGETParameters(nodeLink);
          nodeLink = "href=\"" + nodeLink + "\" title=\"" +
              QbUtil.removeUnsafeChars(node.hint) + "\" alt=\"" +
              QbUtil.removeUnsafeChars(node.hint) + "\""
              // Clears allowOnBeforeUnload in the page when the link is clicked
              + " onclick=\"if(typeof allowOnBeforeUnload != 'undefined') {allowOnBeforeUnload=false;}\"";

              if( node.target != null && ! node.target.equals("") )
              {
                  nodeLink += " target=\"" + node.target + "\"";
              }
        }
        else
        {
          nodeLink = "title=\"" + QbUtil.removeUnsafeChars(node.hint) +
              "\" alt=\"" + QbUtil.removeUnsafeChars(node.hint) + "\"";
        }

        // A true result from the hook skips the shape output for this node; objects that are not
        // Rectangle, Polygon or Arc produce no area at all.
        if(!isInstanceofFace(node, nodeLink, out))
        {
          if(node.obj instanceof Rectangle)
          {
                Rectangle r = (Rectangle)(node.obj);
            // HTML rect coords are two corners, so x=10, y=20, width=30, height=40 becomes
            // 10,20,40,60.
            out.println("<area "+nodeLink+" shape=\"rect\" coords=\""+
                       r.x+","+r.y+","+(r.x+r.width)+","+(r.y+r.height)+
                       "\"/>\n");
          }
          else if(node.obj instanceof Polygon)
          {
            Polygon p = (Polygon)(node.obj);
                int j;

            out.println("<area "+nodeLink+" shape=\"poly\" coords=\"");
            for(j=0; j<p.npoints-1; j++)
                out.println(p.xpoints[j]+","+p.ypoints[j]+",");
            out.println(p.xpoints[j]+","+p.ypoints[j]+
              '\"'+"/>\n");
          }
          else if(node.obj instanceof Arc)
          {
            Arc ar = (Arc)(node.obj);
            // A sweep under 360 degrees is split into polygons, with angles turned into radians
            // and w, h halved to radii; a full sweep becomes one circle whose radius is half the
            // larger of w and h.
            if (ar.angle < 360) {
              outputArc(node, nodeLink, ar.x, ar.y, ar.w / 2, ar.h / 2,
                        ar.startangle * Math.PI / 180,
                        (ar.startangle + ar.angle) * Math.PI / 180,
                        ar.arcLen, out);
            } else {
              out.println("<area "+nodeLink+" shape=\"circle\" coords=\""+
                  ar.x+","+ar.y+","+(Math.max(ar.w,ar.h)/2)+"\"/>");
            }
          }
        }
      }

    }
    out.println("</MAP>");
  }

  //to be override by sub-classes
  protected boolean isInstanceofFace(ImageMapNode node, String nodeLink,
                                     java.io.PrintWriter out) { return false;}

  /* Splits the arc in halves until the chord between its ends is shorter
   * than 20 pixels, then writes each piece as a polygon area.
   */
  private void outputArc(ImageMapNode node, String nodeLink, int x, int y,
                         int w, int h, double angle1, double angle2,
                         int arcLen, java.io.PrintWriter out) {
    // Endpoints lie on the ellipse around x, y; sin is subtracted because screen y grows downward,
    // so angle 0 points right and pi/2 points up.
    int x1 = x + (int)(w * Math.cos(angle1));
    int y1 = y - (int)(h * Math.sin(angle1));
    int x2 = x + (int)(w * Math.cos(angle2));
    int y2 = y - (int)(h * Math.sin(angle2));

    if ( (y1 - y2) * (y1 - y2) + (x1 - x2) * (x1 - x2) < 400) {
      if (arcLen == 100) {
        out.println("<area "+nodeLink+" shape=poly coords=\"" + x + "," + y + "," +
                    x2 + "," + y2 + "," + x1 + "," + y1 + "\">");
      } else {
        // Otherwise each piece is a ring segment whose inner radius is (100 - arcLen) percent of
        // the outer one, computed in integer arithmetic before cos is applied: w=50 with arcLen 35
        // gives 3250/100 = 32.
        int x3 = x + (int) (w * (100 - arcLen) / 100 * Math.cos(angle2));
        int y3 = y - (int) (h * (100 - arcLen) / 100 * Math.sin(angle2));
        int x4 = x + (int) (w * (100 - arcLen) / 100 * Math.cos(angle1));
        int y4 = y - (int) (h * (100 - arcLen) / 100 * Math.sin(angle1));
        out.println("<area "+nodeLink+" shape=poly coords=\"" + x4 + "," + y4 + "," +
                    x3 + "," + y3 + "," + x2 + "," + y2 + "," + x1 + "," + y1 +
                    "\">");
      }
    } else {
      // Bisecting the angle range repeats until every piece is short enough, writing the pieces in
      // order from angle1 to angle2.
      double half = (angle1+angle2) / 2;
      outputArc(node, nodeLink, x, y, w, h, angle1, half, arcLen, out);
      outputArc(node, nodeLink, x, y, w, h, half, angle2, arcLen, out);
    }
  }
}
