/*
 * Batik transcoder that writes an XHTML map element of polygon area elements instead of pixels. It
 * emits areas for the SVG shapes that carry an xlink:href link or that belong to the drilldown set
 * passed in. transcode lets the superclass set up the context and transform, adds the SvgMap's
 * extra transform, and records the document size and the transformed image size. It then walks a
 * freshly built graphics tree, flattens each selected outline into image coordinates, and writes
 * one area per closed subpath. Drilldown areas get JavaScript handlers that call drilldown with
 * the element id, and linked areas get href and target attributes. The four size getters return -1
 * until transcode has run.
 */
package sellerio.maps.svgmaps;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.dom.svg.SVGGraphicsElement;
import org.apache.batik.gvt.GVTTreeWalker;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.keys.BooleanKey;
import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGElement;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ImageMapTranscoder extends SVGAbstractTranscoder {
    
	private static final Logger LOGGER = Logger.getLogger(ImageMapTranscoder.class.getName());

	/** Whether the image keeps its aspect ratio at the width and height asked for. */
	public static final TranscodingHints.Key KEY_MAINTAIN_ASPECT_RATIO = new BooleanKey();

	private static final String XHTML_URI = "http://www.w3.org/1999/xhtml";
	private static final String CDATA = "CDATA";
    private static final String AREA_TAG = "area";
    private static final String MAP_TAG = "map";
    private static final String TITLE_ATTR = "title";
    private static final String ALT_ATTR = "alt";
    private static final String AREA_TAG_SHAPE_ATTR = "shape";
    private static final String AREA_TAG_SHAPE_ATTR_POLY = "poly";
    private static final String AREA_TAG_COORDS_ATTR = "coords";
    private static final String AREA_TAG_ONMOUSEOVER_ATTR = "onmouseover";
    private static final String AREA_TAG_ONMOUSEOUT_ATTR = "onmouseout";
    private static final String AREA_TAG_ONCLICK_ATTR = "onclick";
    private static final String AREA_TAG_HREF_ATTR = "href";
    private static final String AREA_TAG_TARGET_ATTR = "target";
    private String mapName;
    private SvgMap svgMap;
    /**
     * Membership is tested with contains against the SVGGraphicsElement objects of the document
     * being transcoded, so the set must hold those element objects.
     */
    private Set areaObjects;
    private double docWidth = -1;
    private double docHeight = -1;
    /**
     * Size of the document rectangle after the full transform, that is, the pixel extent of the
     * rendered map.
     */
    private double mapImageWidth = -1;
    private double mapImageHeight = -1;
    
    public ImageMapTranscoder(String mapName, SvgMap svgMap, Set drilldownObjects) {
        this.mapName = mapName;
        this.svgMap = svgMap;
        areaObjects = drilldownObjects;
    }
    
    public double getWidth() {
    	return docWidth;
    }
    
    public double getHeight() {
    	return docHeight;
    }
    
    public double getMapImageWidth() {
    	return mapImageWidth;
    }

	public double getMapImageHeight() {
		return mapImageHeight;
	}
    
    /**
     * Returns the TransformerHandler factory.
     */
    private SAXTransformerFactory getTransformerHandlerFactory() {
        return (SAXTransformerFactory)
            SAXTransformerFactory.newInstance();
    }

    /**
     * Returns null when the factory supports either SAX sources or stream results but not both.
     */
    private TransformerHandler getTransformerHandler(TranscoderOutput output) 
        throws TransformerConfigurationException {
        
        SAXTransformerFactory tfactory = getTransformerHandlerFactory();

        if (tfactory.getFeature(SAXSource.FEATURE) &&
            tfactory.getFeature(StreamResult.FEATURE)) {

            TransformerHandler handler = tfactory.newTransformerHandler();
            handler.setResult(new javax.xml.transform.stream.StreamResult(output.getOutputStream()));
            return handler;
        }
        return null;
    }

    /**
     * The XML declaration is omitted, so the output is a bare map fragment.
     */
    private void configureTransformer(Transformer t) {
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.METHOD, "xml");
    }
    
    /**
     * Adds a title if available to the element.
     */
    private void setTitle(SVGElement element, AttributesImpl att) {
        // An id such as "New_York" becomes the title "New York". A null or empty id adds no title.
        String s = element.getId();
        if ( ( s != null ) && ( ! s.equals( "" ) ) ) {
        	att.addAttribute("", TITLE_ATTR, TITLE_ATTR, CDATA, s.replaceAll("_", " "));
        }
    }
    
    /**
     * Adds an alt to the element.
     */
    private void setAlt(SVGElement element, AttributesImpl att) {
        // Unlike the title, alt is always added, with an empty value when the id is null.
        String s = element.getId();
        if (s == null) s = "";
    	att.addAttribute("", ALT_ATTR, ALT_ATTR, CDATA, s.replaceAll("_", " "));
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '-' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    
    @Override
    protected void transcode(Document document, String uri, TranscoderOutput output) throws TranscoderException {
    	long start = System.currentTimeMillis();
        // Batik's superclass builds the bridge context ctx, the builder and the current transform
        // curTxf that the steps below use.
        super.transcode(document, uri, output);
        
        docWidth = ctx.getDocumentSize().getWidth();
        docHeight = ctx.getDocumentSize().getHeight();
        // Applies the map's extra transform after the existing one, in output space. It receives
        // the document's aspect ratio; for example, 800 by 400 gives 2.0.
        super.curTxf.preConcatenate(svgMap.getAdditionalTransform((float)(docWidth/docHeight)));
		// The bounds of the whole document rectangle after transformation give the image size. For
		// example, a uniform scale of 0.5 turns 800 by 400 into 400 by 200.
		Rectangle2D.Float boundingBox = new Rectangle2D.Float(0, 0, (float)docWidth, (float)docHeight);
		Shape transformedShape = super.curTxf.createTransformedShape(boundingBox);
		Rectangle2D bounds = transformedShape.getBounds2D();
		mapImageWidth = bounds.getWidth();
		mapImageHeight = bounds.getHeight();
		        
        TransformerHandler filter;
        try {
            filter = getTransformerHandler(output);
        } catch(TransformerConfigurationException ex) {
            throw new TranscoderException(ex);
        }
        configureTransformer(filter.getTransformer());
        AttributesImpl myatt = new AttributesImpl();
        if (mapName != null) {
        	myatt.addAttribute("", "name", "name", "CDATA", mapName);
        	myatt.addAttribute("", "id", "id", "CDATA", mapName);
        }
        try {
            filter.startDocument();
            filter.startElement(XHTML_URI, MAP_TAG, MAP_TAG, myatt);
        } catch (SAXException ex) {
            throw new TranscoderException(ex);
        }
        
        // Must be set before the tree below is built, so that ctx keeps the node-to-element
        // bindings that ctx.getElement relies on.
        ctx.setDynamic(true);
        
        // Builds a second graphics tree of its own, separate from the one the superclass built.
        GVTTreeWalker walker = new GVTTreeWalker(builder.build(ctx, document.getDocumentElement()));
        GraphicsNode gn;

        while ((gn = walker.nextGraphicsNode()) != null) {
        	SVGElement tmpE = (SVGElement)ctx.getElement(gn);
        	if (!(tmpE instanceof SVGGraphicsElement)) {
        		continue;
        	}
        	// On an image element, xlink:href names the image source rather than a link, so it is
        	// not treated as one. An empty href is not treated as one either.
        	String linkAttribute = tmpE.getAttributeNS("http://www.w3.org/1999/xlink", "href");
        	if (tmpE.getLocalName().equals("image") || "".equals(linkAttribute)) {
        		linkAttribute = null;
        	}
        	SVGGraphicsElement e = (SVGGraphicsElement)tmpE;
        	if (linkAttribute != null || areaObjects.contains(e)) {
        			// The outline is in the node's own coordinates. The global transform followed
        			// by curTxf maps it into image pixels.
        			Area area = new Area(gn.getOutline());
        			AffineTransform transform = gn.getGlobalTransform();
        			transform.preConcatenate(curTxf);
        			String coords = "";
        			int[] lastpoints = null;
        			// Flatness 1.0 replaces curves with line segments, so only moveto, lineto and
        			// close can occur; the quad and cubic cases therefore throw.
        			PathIterator path = area.getPathIterator(transform, 1.0); //Flatten with flatness 1.0
        			while (!path.isDone()) {
        				float[] points = new float[6];
        				int seg = path.currentSegment(points);
        				// Coordinates are rounded to whole pixels; for example, (10.4, 20.6)
        				// becomes 10,21.
        				int[] newpoints = {Math.round(points[0]), Math.round(points[1])};
        				switch (seg) {
        					// A moveto that arrives while coords is non-empty is ignored, so the
        					// points that follow join the current polygon.
        					case PathIterator.SEG_MOVETO:
        						//Only a moveto at the start of a polygon begins the coordinates
        				        if (coords.equals("")) {
        				        	coords = newpoints[0]+","+newpoints[1];
        				        	lastpoints = newpoints;
        				        }
        				        break;
        					case PathIterator.SEG_LINETO:
        				        if (!coords.equals("")) {
        				        	//Skip a point that repeats the previous one
									if (!Arrays.equals(newpoints, lastpoints)) {
										// For example, coords "10,21" and a lineto at (15,21) give
										// "10,21,15,21".
										coords += ","+newpoints[0]+","+newpoints[1];
									}
									lastpoints = newpoints;
        				        }
        				        else
        				        	throw new TranscoderException("Line segment not allowed at begin of path");
        				        break;
        					case PathIterator.SEG_QUADTO:
        						throw new TranscoderException("Quad segment not allowed in flattened path");
        					case PathIterator.SEG_CUBICTO:
        						throw new TranscoderException("Cubic segment not allowed in flattened path");
        					case PathIterator.SEG_CLOSE:
        						// Emits one area per closed subpath and then resets coords, so an
        						// outline with several pieces, such as a region with islands,
        						// yields several areas.
        						if (!coords.equals("")) {
        							AttributesImpl att = new AttributesImpl();
        							att.addAttribute("", AREA_TAG_SHAPE_ATTR, AREA_TAG_SHAPE_ATTR, CDATA,
        									AREA_TAG_SHAPE_ATTR_POLY);
        							att.addAttribute("", AREA_TAG_COORDS_ATTR, AREA_TAG_COORDS_ATTR, CDATA, coords);
        							// When an element is both in the drilldown set and linked, the
        							// drilldown handlers win and no href is written.
        							if (areaObjects.contains(e)) {
        								att.addAttribute("", AREA_TAG_ONMOUSEOVER_ATTR, AREA_TAG_ONMOUSEOVER_ATTR,
        										CDATA, "if (drilldownUrl != null) this.href='javascript:void(0)'");
        								att.addAttribute("", AREA_TAG_ONMOUSEOUT_ATTR, AREA_TAG_ONMOUSEOUT_ATTR,
        										CDATA, "this.removeAttribute('href')");
        								att.addAttribute("", AREA_TAG_ONCLICK_ATTR, AREA_TAG_ONCLICK_ATTR,
        										CDATA, "drilldown(\""+escapeJsString(e.getId())+"\"); return false");
        								setTitle(e, att);
        								setAlt(e, att);
        							} else if (linkAttribute != null) {
        								att.addAttribute("", AREA_TAG_HREF_ATTR, AREA_TAG_HREF_ATTR, CDATA, linkAttribute);
        								att.addAttribute("", AREA_TAG_TARGET_ATTR, AREA_TAG_TARGET_ATTR, CDATA, "_blank");
        							}
        							try {
        								filter.startElement(XHTML_URI, AREA_TAG, AREA_TAG, att);
        								filter.endElement(XHTML_URI, AREA_TAG, AREA_TAG);
        								coords = "";
        								lastpoints = null;
        							} catch (SAXException ex) {
        								throw new TranscoderException(ex);
        							}
        						}
        						lastpoints = newpoints;
        						break;
        					default:
        						throw new TranscoderException("Unknown segment with type number "+seg);
        				}
        				path.next();
        			}
        	}
        }
        try {
			filter.endElement(XHTML_URI, MAP_TAG, MAP_TAG);
	        filter.endDocument();
		} catch (SAXException ex) {
			throw new TranscoderException(ex);
		}        
		LOGGER.finer("ImageMapTranscoder.transcode took "+(System.currentTimeMillis()-start)+" ms");
	}
}
