package sellerio.maps.svgmaps;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.InputStream;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.CssUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.maps.MapTitle;
import sellerio.maps.QbMap;

/**
 * An SVG map (.sxml): an SVG image of regions, drawn at the map's size (-1 where unset) with its
 * title and its legend of colors beside it, and a drilldown template for its regions. The
 * parameter named by the image id parameter picks one of the images that share the image's file
 * name prefix.
 */
public class SvgMap extends QbMap {

	public static final String TAG = "svgmap";

	private String imagePath;
	private String drilldownUrl;
	private String mapImageIdParameterName;
	/**
	 * -1 means unset. writeXML leaves the attribute out, so reading the file back gives -1 again.
	 */
	private int mapWidth = -1;
	private int mapHeight = -1;
	/**
	 * Stays an empty array when the map has no colors element. writeXML still writes an empty
	 * colors element.
	 */
	Color[] color = new Color[0];
	private SvgMapTitle title;
	private SvgLegend legend;

	/** the SVG image, read when it is first drawn or measured */
	Document svgDoc;
	private SVGSizeGetter size;

	public SvgMap(Element root) throws Exception {
		super(root);
		imagePath = getAttribute(root, "image");
		if (imagePath == null) {
			throw new Exception("Missing image attribute in the " + TAG + " tag");
		}
		mapImageIdParameterName = getAttribute(root, "imageIdParameter");
		if (root.hasAttribute("width")) {
			mapWidth = Integer.parseInt(root.getAttribute("width"));
		}
		if (root.hasAttribute("height")) {
			mapHeight = Integer.parseInt(root.getAttribute("height"));
		}
		Element drilldown = getChild(root, "drilldown");
		if (drilldown != null) {
			drilldownUrl = drilldown.getAttribute("url");
		}
		Element colors = getChild(root, "colors");
		if (colors != null) {
			// Matches color elements at any depth under colors, in document order.
			NodeList list = colors.getElementsByTagName("color");
			color = new Color[list.getLength()];
			for (int i = 0; i < color.length; i++) {
				color[i] = CssUtil.toAwtColor(((Element) list.item(i)).getAttribute("value"));
			}
		}
		MapTitle mapTitle = MapTitle.readXML(root);
		if (mapTitle != null) {
			// The title keeps this map, since it measures its text on svgDoc.
			title = new SvgMapTitle(this, mapTitle);
		}
		legend = SvgLegend.readXML(this, root);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void writeXML(Element root) {
		root.setAttribute("image", imagePath);
		if (mapImageIdParameterName != null) {
			root.setAttribute("imageIdParameter", mapImageIdParameterName);
		}
		// Sizes are written only when set, so an unset size survives a save and reload as -1.
		if (mapWidth != -1) {
			root.setAttribute("width", mapWidth + "");
		}
		if (mapHeight != -1) {
			root.setAttribute("height", mapHeight + "");
		}
		if (drilldownUrl != null) {
			Element drilldown = root.getOwnerDocument().createElement("drilldown");
			root.appendChild(drilldown);
			drilldown.setAttribute("url", drilldownUrl);
		}
		Element colors = root.getOwnerDocument().createElement("colors");
		root.appendChild(colors);
		for (Color c : color) {
			Element e = root.getOwnerDocument().createElement("color");
			colors.appendChild(e);
			e.setAttribute("value", CssUtil.toCssColor(c));
		}
		if (title != null) {
			title.writeXML(root);
		}
		if (legend != null) {
			legend.writeXML(root);
		}
	}

	private SVGSizeGetter getSize() throws Exception {
		// The image is parsed once and kept until setImagePath clears it. The file URI serves as
		// the document's URI, while the bytes come through ReadDataFile.
		if (svgDoc == null) {
			SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
			InputStream in = new ReadDataFile().getInputStream(imagePath);
			try {
				svgDoc = factory.createDocument(new File(imagePath).toURI().toString(), in);
			} finally {
				in.close();
			}
		}
		// Built only after svgDoc is read, because the size getter is given this map.
		if (size == null) {
			size = new SVGSizeGetter(this);
		}
		return size;
	}

	/**
	 * The width in pixels of the image drawn at the map's size.
	 */
	public int getMapImageWidth() {
		try {
			// The width is rounded to whole pixels, for example 299.6 becomes 300.
			return (int) Math.round(getSize().getMapImageWidth());
		} catch (Exception e) {
			// Read failures are rethrown unchecked so that the size getters declare no exceptions.
			throw new IllegalStateException("Cannot read the map image " + imagePath, e);
		}
	}

	public int getMapImageHeight() {
		try {
			return (int) Math.round(getSize().getMapImageHeight());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the map image " + imagePath, e);
		}
	}

	/**
	 * Places the title and the legend, and returns the transform that shrinks the map, keeping the
	 * given aspect ratio, into the room they leave.
	 */
	public AffineTransform getAdditionalTransform(float aspectRatio) {
		// measured first: this reads svgDoc, on which the title and legend measure their text
		int width = getMapImageWidth(), height = getMapImageHeight();
		SvgResizableCanvas canvas = new SvgResizableCanvas();
		if (title != null) {
			title.computePosition();
			canvas.add(title.getResizableCanvas());
		}
		if (legend != null) {
			legend.computePosition();
			canvas.add(legend.getResizableCanvas());
		}
		return canvas.getTransform(width, height, aspectRatio);
	}

	/**
	 * Draws the title and the legend placed by getAdditionalTransform.
	 */
	public void drawAdditionalGraphics(Graphics2D g2d) {
		if (title != null) {
			title.drawTitle(g2d);
		}
		if (legend != null) {
			legend.drawLegend(g2d);
		}
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		// Clears the cached image and size so that the new image is read on next use.
		this.svgDoc = null;
		this.size = null;
	}

	public String getDrilldownUrl() {
		return drilldownUrl;
	}

	public void setDrilldownUrl(String drilldownUrl) {
		this.drilldownUrl = drilldownUrl;
	}

	public String getMapImageIdParameterName() {
		return mapImageIdParameterName;
	}
}
