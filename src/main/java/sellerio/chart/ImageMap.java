package sellerio.chart;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.common.awt.Arc;
import sellerio.common.util.internal.QbUtil;

/**
Encapsulated an Image Map.
*/

public class ImageMap {
    private final static Logger LOGGER = Logger.getLogger(ImageMap.class.getName());
    // vector of ImageMapNode
    protected Vector vec;

    protected String name;

    /**
     * Only the last part of the name after a '/' or '\' is kept as the MAP name; a separator at
     * position 0 is not stripped.
     */
    public ImageMap(String name, Vector vec) {
		int idx = name.lastIndexOf('/');

		if (idx < 0) {
			idx = name.lastIndexOf('\\');
		}

		if (idx > 0) {
			this.name = name.substring(idx + 1);
		} else {
			this.name = name;
		}
	this.vec = vec;
    }

    public void write(OutputStream out) {
	final PrintWriter writer = new PrintWriter(out, true);

	exportMap(writer);

	writer.close();
    }

    /**
     * Writes the image map as an HTML MAP element.
       @param out the output writer. 
    */
    public void exportMap(PrintWriter out) {
	if (vec != null) {
	    out.println("<MAP NAME=\"" + name + "\">");

	    // Nodes are written from last to first, so nodes added later come first in the map and
	    // take priority where areas overlap.
	    for (int i = vec.size() - 1; i >= 0; i--) {
		final ImageMapNode node = (ImageMapNode) vec.elementAt(i);
		String nodeLink = null;

		// Any empty link takes this branch; a null link goes to the href branch below.
		if ("".equals(node.link)) {
		    nodeLink = "title=\"" + QbUtil.removeUnsafeChars(node.hint) + "\" alt=\"" + QbUtil.removeUnsafeChars(node.hint) + "\"";
		} else {
		    String target = "";
		    // A javascript: link gets an empty target so the script runs in the current page.
		    if (node.link != null && !node.link.startsWith("javascript:")) {
			target = node.target;
		    }
		    nodeLink = "target=\"" + target + "\" href=\"" + QbUtil.tokenizeAndEscapeGETParameters(node.link) + "\" title=\"" + QbUtil.removeUnsafeChars(node.hint) + "\" alt=\"" + QbUtil.removeUnsafeChars(node.hint) + "\"";
		}

		if (!isInstanceofFace(node, nodeLink, out))
        if (node.obj instanceof Rectangle) {
		    final Rectangle r = (Rectangle) node.obj;
		    out.println("<area " + nodeLink + " shape=\"rect\" coords=\"" + r.x + "," + r.y + "," + (r.x + r.width) + "," + (r.y + r.height) + "\"/>");
		} else {
		    if (node.obj instanceof Polygon) {
			final Polygon p = (Polygon) node.obj;
			out.print("<area " + nodeLink + " shape=\"poly\" coords=\"");

			int j;

			// A polygon with no points fails here, since the last-point write reads index 0.
			for (j = 0; j < p.npoints - 1; j++) {
			    out.print(p.xpoints[j] + "," + p.ypoints[j] + ",");
			}
			out.print(p.xpoints[j] + "," + p.ypoints[j]);

			out.println("\"/>");
		    } else {
			if (node.obj instanceof Arc) {
			    final Arc ar = (Arc) node.obj;

			    // An arc shorter than a full turn becomes polygons; a full circle uses the larger
			    // of the two half axes as its radius.
			    if (ar.angle < 360) {
				outputArc(out, nodeLink, ar.x, ar.y, ar.w / 2, ar.h / 2, ar.startangle * Math.PI / 180, (ar.startangle + ar.angle) * Math.PI / 180, ar.arcLen);
			    } else {
				out.println("<area " + nodeLink + " shape=\"circle\" coords=\"" + ar.x + "," + ar.y + "," + (Math.max(ar.w, ar.h) / 2) + "\"/>");
			    }
			} else {
	          LOGGER.warning("Unknown object" + node.obj);
			}
		    }
		}

	    }
	    out.println("</MAP>");
	    out.flush();
	}
    }

    /**
       Lets subclasses write the area of a node themselves.
       @param node the ImageMapNode instance to write
       @param nodeLink the link string
       @param out the Printwriter to use
       @return true if the node has been written
    */
    protected boolean isInstanceofFace(ImageMapNode node, String nodeLink, PrintWriter out) {
	// Returns false here, so every node goes through the shape handling in exportMap.
	return false;
    }

    // splits the arc in halves until each piece is short enough to be drawn as a polygon
    private void outputArc(PrintWriter out, String nodeLink, int x, int y, int w, int h, double angle1, double angle2, int arcLen) {
	final int x1 = x + (int) (w * Math.cos(angle1));
	// Screen y grows downward, so the sine is subtracted to draw angles counterclockwise.
	final int y1 = y - (int) (h * Math.sin(angle1));
	final int x2 = x + (int) (w * Math.cos(angle2));
	final int y2 = y - (int) (h * Math.sin(angle2));

	// A piece is written once its ends are less than 20 pixels apart (squared distance under 400);
	// longer pieces are split in half.
	if ((y1 - y2) * (y1 - y2) + (x1 - x2) * (x1 - x2) < 400) {
	    // arcLen 100 gives a wedge that reaches the center; lower values cut an inner ring, for
	    // example 30 leaves the inner edge at 70% of the radius.
	    if (arcLen == 100) {
		out.println("<area " + nodeLink + " shape=poly coords=\"" + x + "," + y + "," + x2 + "," + y2 + "," + x1 + "," + y1 + "\">");
	    } else {
		final int x3 = x + (int) (w * (100 - arcLen) / 100 * Math.cos(angle2));
		final int y3 = y - (int) (h * (100 - arcLen) / 100 * Math.sin(angle2));
		final int x4 = x + (int) (w * (100 - arcLen) / 100 * Math.cos(angle1));
		final int y4 = y - (int) (h * (100 - arcLen) / 100 * Math.sin(angle1));

		out.println("<area " + nodeLink + " shape=poly coords=\"" + x4 + "," + y4 + "," + x3 + "," + y3 + "," + x2 + "," + y2 + "," + x1 + "," + y1 + "\">");
	    }
	} else {
	    final double half = (angle1 + angle2) / 2;
	    outputArc(out, nodeLink, x, y, w, h, angle1, half, arcLen);
	    outputArc(out, nodeLink, x, y, w, h, half, angle2, arcLen);
	}
    }

}
