/*
 * Serialises a list of clickable chart regions into a binary image map on the given
 * DataOutputStream. Each list element is an ImageMapNode whose shape is written as a short type
 * code and its coordinates, followed by its target, a hint split into two strings, and a link.
 * exportMap may prefix each link with drill-down state. The list ends with a 0 short.
 */
package sellerio.common.server;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.chart.CGraphics;
import sellerio.chart.ImageMapNode;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.common.awt.Arc;
import sellerio.util.PickData;
import sellerio.util.internal.IOUtil;

public class QbImageMap {

  protected Vector vec;
  int winWidth, winHeight;
  DataOutputStream out;

  public QbImageMap(Vector vec, DataOutputStream out) {
    this.vec = vec;
    this.out = out;
  }

  /**
   * Writes the array length as a short and then each value as a short. A null array writes only a
   * 0 length, so the reader sees an empty array. I/O errors are printed and swallowed, and the
   * rest of the map is still written.
   */
  private void writeArray(int arr[]) {
    try {
      if(arr == null) {
        out.writeShort((short) 0);
        return;
      }
      out.writeShort((short) arr.length);
      for (int val : arr) {
          out.writeShort((short) val);
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }


  void exportMap(boolean isDrillDown, PickData pickData[],boolean isFieldDrillDown,String fileName) throws Exception {

    if (vec != null) {
      String prev = "";
      // The prefix is the drill-down level, then "$_$", then the link of each pick entry. For
      // example, two pick entries give "3$_$" followed by both links, and no pick data gives
      // "1$_$".
      if (isDrillDown) {
        int level = 1;
        if (pickData != null)
          level = pickData.length + 1;
        prev = level + "$_$";
        if (pickData != null) {

          for (PickData element : pickData)
            prev += CGraphics.getDrillDownLink(element).link;
        }

      }
      // Field drill-down replaces any drill-down prefix built above rather than adding to it.
      if (isFieldDrillDown)
	prev = "FILENAME=" + fileName;

      // Walks the list backwards, so the node added last is written first.
      for (int i = vec.size() - 1; i >= 0; i--) {
        ImageMapNode node = (ImageMapNode) vec.elementAt(i);
        String nodeLink = prev + node.link;

        // A Face uses the same layout as a polygon (code 1): a count of 4, the four x values, a
        // count of 4, the four y values, then a point count of 4.
        if (node.obj instanceof Face) {
          Face f = (Face) node.obj;
	  out.writeShort ((short) 1);
          out.writeShort ((short) 4);
          out.writeShort ((short) f.v1.screen_x);
          out.writeShort ((short) f.v2.screen_x);
          out.writeShort ((short) f.v3.screen_x);
          out.writeShort ((short) f.v4.screen_x);
          out.writeShort ((short) 4);
          out.writeShort ((short) f.v1.screen_y);
          out.writeShort ((short) f.v2.screen_y);
          out.writeShort ((short) f.v3.screen_y);
          out.writeShort ((short) f.v4.screen_y);
          out.writeShort ((short) 4);
        }
        else if (node.obj instanceof Rectangle) {
          Rectangle r = (Rectangle) node.obj;
	  out.writeShort ((short) 2);
          out.writeShort ((short) r.x);
          out.writeShort ((short) r.y);
          out.writeShort ((short) r.width);
          out.writeShort ((short) r.height);
        }
        else if (node.obj instanceof Polygon) {
	  out.writeShort ((short) 1);
          Polygon p = (Polygon) node.obj;
          writeArray (p.xpoints);
          writeArray (p.ypoints);
          out.writeShort ((short) (p.npoints));
        }
        else if (node.obj instanceof Arc) {
          Arc ar = (Arc) node.obj;
	  out.writeShort ((short) 3);
          out.writeShort ((short) ar.x);
          out.writeShort ((short) ar.y);
          out.writeShort ((short) ar.w);
          out.writeShort ((short) ar.h);
          // Angles are stored in degrees but written in radians as start and end. For example,
          // startangle 90 with angle 45 gives about 1.5708 and 2.3562.
          out.writeFloat ((float) ((ar.startangle * Math.PI) / 180));
          out.writeFloat ((float) (((ar.startangle + ar.angle) * Math.PI) / 180));
        }
        IOUtil.writeString(out, node.target);

	// The hint is split at its last newline. "Sales\nQ1\n120" becomes "Sales\nQ1" and "120". A
	// hint with no newline is written whole, followed by an empty string.
	int hintIndex = node.hint.lastIndexOf('\n');
        if (hintIndex < 0) {
          IOUtil.writeString(out, node.hint);
          IOUtil.writeString(out, "");
        }
        else {
          IOUtil.writeString(out, node.hint.substring(0, hintIndex));
          IOUtil.writeString(out, node.hint.substring(hintIndex + 1));
        }
        IOUtil.writeString(out, nodeLink);
      }
    }
    // The terminating 0 is distinct from the shape codes 1, 2 and 3. It is written even when the
    // list is null.
    out.writeShort((short) 0);
  }
}
